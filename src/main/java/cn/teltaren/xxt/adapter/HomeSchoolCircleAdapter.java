/*
 * Binds each home-school circle post to a recycled list row showing the avatar, one picture or a
 * grid of pictures, the name, a relative time, the text, and the praise and comment counts.
 * getView fills a cached holder and sets two click listeners. The praise listener calls
 * clickPraise, which sends the request on an AsyncTask. The parsed reply or AppException then goes
 * to a Handler on the calling thread, where a new count is saved through the DAO and the list is
 * redrawn. The comment listener reports the row's list index to the hosting activity and opens the
 * comment screen for a result.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.HomeSchoolCircle;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.dao.HomeSchoolCircleDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.HomeSchoolCircleApi;
import cn.teltaren.xxt.net.response.HomeSchoolCirclePraiseResponse;
import cn.teltaren.xxt.ui.homeschoolcircle.SendCommentActivity;
import cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivity;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 家校圈   -- 适配器
 * 
 */
public class HomeSchoolCircleAdapter extends WrapBaseAdapter<HomeSchoolCircle> {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * mOptions is used for post pictures; userAvatarOptions is used only for avatars.
	 */
	private DisplayImageOptions mOptions;
	private DisplayImageOptions userAvatarOptions;
	/**
	 * Used only after a successful praise, to store the count the server returned.
	 */
	private HomeSchoolCircleDao circleDao;
	
	public HomeSchoolCircleAdapter(Context context){
		this.mContext=context;
		this.inflater=LayoutInflater.from(mContext);
		this.mOptions = ImageUtil.getDisplayImageOptions();
		this.userAvatarOptions = ImageUtil.getAvatarDisplayImageOptions();
		circleDao=new HomeSchoolCircleDao(context);
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is the post's own id, not its position.
		return getItem(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HomeSchoolCircleHolder holder;
		// A row is inflated and its views looked up once; a recycled row gets them back from the
		// holder kept in its tag.
		if(convertView==null){
			convertView=inflater.inflate(R.layout.home_school_circle_list_item, null);
			holder=new HomeSchoolCircleHolder();
			holder.headImage=(ImageView)convertView.findViewById(R.id.home_school_circle_list_item_head);
			holder.praise_icon=(ImageView)convertView.findViewById(R.id.home_school_circle_list_item_praise_icon);
			holder.name=(TextView)convertView.findViewById(R.id.home_school_circle_list_item_name);
			holder.time=(TextView)convertView.findViewById(R.id.home_school_circle_list_item_time);
			holder.content=(TextView)convertView.findViewById(R.id.home_school_circle_list_item_content);
			holder.praise=(TextView)convertView.findViewById(R.id.home_school_circle_list_item_praise);
			holder.reply=(TextView)convertView.findViewById(R.id.home_school_circle_list_item_reply);
			holder.image=(ImageView)convertView.findViewById(R.id.home_school_circle_list_item_image);
			holder.praiseLayout=(LinearLayout)convertView.findViewById(R.id.home_school_circle_list_item_praise_layout);
			holder.replyLayout=(LinearLayout)convertView.findViewById(R.id.home_school_circle_list_item_reply_layout);
			holder.gridView=(GridView)convertView.findViewById(R.id.home_school_weibo_pic_girdview);
			convertView.setTag(holder);
		}else{
			holder=(HomeSchoolCircleHolder)convertView.getTag();
		}
		
		final HomeSchoolCircle  hsc=getItem(position);
		/**头像加载 start*/
		String  avatarUrl=hsc.getAvatarThumb();
		if(!StringUtil.isEmpty(avatarUrl)){
			imageLoader.displayImage(avatarUrl, holder.headImage ,userAvatarOptions);
		}else{
			imageLoader.displayImage("drawable://" + R.drawable.public_user_head_nomal, holder.headImage ,userAvatarOptions);
		}
		/**头像加载  end*/
		/**多张图片加载*/
    	if(hsc.getImages()!=null){
    		// Exactly one picture goes to the single ImageView. Any other size, including an empty
    		// list, shows the grid, which gets a new PicGridAdapter on every bind.
    		if(hsc.getImages().size()==1){
    			holder.image.setVisibility(View.VISIBLE);
        		holder.gridView.setVisibility(View.GONE);
        		final Image image=hsc.getImages().get(0);
        		/**图片加载 start*/
        		if(!StringUtil.isEmpty(image.getThumb())){
        			imageLoader.displayImage(image.getThumb(), holder.image ,mOptions);
        			holder.image.setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					// The row shows only the thumbnail; a click opens the full original.
        					ImageUtil.showPicByUrl(mContext, image.getOriginal());
        				}
        			});
        		}
        		/**图片加载  end*/
    		}else{
    			holder.image.setVisibility(View.GONE);
        		holder.gridView.setVisibility(View.VISIBLE);
        		PicGridAdapter adapter=new PicGridAdapter(mContext);
        		adapter.appendToList(hsc.getImages());
        		holder.gridView.setAdapter(adapter);
    		}
    	}else{
    		// A null picture list hides both the single image and the grid.
    		holder.image.setVisibility(View.GONE);
    		holder.gridView.setVisibility(View.GONE);
    	}
		
		/**姓名*/
		holder.name.setText(hsc.getName());
		/**时间*/
		String dateTime=hsc.getDateTime();
		dateTime=StringUtil.friendly_time(dateTime);
		holder.time.setText(dateTime);
		/**内容*/
		String content=hsc.getContent();
		if(content!=null && !"".equals(content)){
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(content);
		}else{
			holder.content.setVisibility(View.GONE);
		}
		/**点赞*/
		if(hsc.getGoodCount()==0){
			holder.praise_icon.setImageResource(R.drawable.home_school_circle_praise_ico);
		}else{
			holder.praise_icon.setImageResource(R.drawable.home_school_circle_praise_d_ico);
		}
		int goodCount=hsc.getGoodCount();
		// For example, goodCount 0 shows "赞", and goodCount 3 shows "赞(3)".
		if(goodCount==0){
			holder.praise.setText("赞");
		}else{
			holder.praise.setText("赞("+goodCount+")");
		}
		holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only a post whose isPraise is 0 sends a praise request; for any other value the
				// click does nothing.
				if(hsc.getIsPraise()==0){
					clickPraise(position);
				}
			}
		});
		/**评论*/
		int commentCount=hsc.getCommentCount();
		// Same label pattern as praise: 0 shows "评论", and 2 shows "评论(2)".
		if(commentCount==0){
			holder.reply.setText("评论");
		}else{
			holder.reply.setText("评论("+commentCount+")");
		}
		// The post is stored on the layout so the listener reads it from the clicked view.
		holder.replyLayout.setTag(hsc);
		holder.replyLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeSchoolCircle detail = (HomeSchoolCircle)v.getTag();
				// The feed refreshes the row at the reported position when the comment screen returns.
				if (mContext instanceof HomeSchoolCircleActivity) {
					((HomeSchoolCircleActivity) mContext).setPosition(getList().indexOf(detail));
				}
				// circleID tells SendCommentActivity which post to comment on; the result comes
				// back under request code CLICK_GOOD.
				Bundle bundle=new Bundle();
				bundle.putInt("circleID", detail.getId());
				Intent intent=new Intent();
				intent.setClass(mContext, SendCommentActivity.class);
				intent.putExtras(bundle);
				((Activity)mContext).startActivityForResult(intent, HomeSchoolCircleActivity.CLICK_GOOD);
			}
		});
		return convertView;
	}
	
	/**点赞*/
	public void clickPraise(final int position){
		// The post is fetched once, here, so the Handler and the background task below both update
		// this same object.
		final HomeSchoolCircle  hsc=getItem(position);
		// A no-argument Handler binds to the looper of the thread that creates it. Because this
		// runs from a click, handleMessage runs on that thread and may touch views and call
		// notifyDataSetChanged.
		final Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// what 1 carries a parsed response, and what -1 carries the AppException thrown by
				// the request.
				if(msg.what==1){
					HomeSchoolCirclePraiseResponse praiseResponse=
							(HomeSchoolCirclePraiseResponse) msg.obj;
					if(praiseResponse.getResultState()==ResultState.SUCCESS){
						// The server's count replaces the local one and is written to the database
						// under the post's user id and type before the list is redrawn.
						hsc.setGoodCount(praiseResponse.getCount());
						/**更新数据库当前点赞数*/
						circleDao.update(hsc, hsc.getUserId(), hsc.getUserType());
						notifyDataSetChanged();
					}else{
						// Shows the server's own result message when the result state is not
						// SUCCESS.
						UIUtil.showToast(mContext, praiseResponse.getResultMsg());
					}
				}else if(msg.what==-1){
					AppException.makeToast(mContext, (AppException) msg.obj);
				}
			};
		};
		
		AsyncTask<Object, Void, Object> clickPraiseTask=new AsyncTask<Object, Void, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				// The message is obtained before the request so the finally block can send it on
				// either path.
				Message msg=handler.obtainMessage();
				try {
					HomeSchoolCircleApi  api=new HomeSchoolCircleApi();
					int id=hsc.getId();
					String responeBody=api.praiseRequest(mContext, id);
					HomeSchoolCirclePraiseResponse  praiseResponse=
							HttpManager.jsonParse(responeBody, HomeSchoolCirclePraiseResponse.class);
					msg.what=1;
					msg.obj=praiseResponse;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
				}finally{
					// Sent whether the request succeeded or threw AppException, so the Handler
					// above receives the outcome.
					handler.sendMessage(msg);
				}
				return null;
			}
			
		};
		
		clickPraiseTask.execute();
	}
	
	/**
	 * Caches one row's views so getView skips findViewById on recycled rows.
	 */
	static class HomeSchoolCircleHolder{
		ImageView headImage;
		ImageView praise_icon;
		ImageView image;
		TextView name;
		TextView content;
		TextView time;
		TextView reply;
		TextView praise;
		LinearLayout replyLayout;
		LinearLayout praiseLayout;
		GridView gridView;
	}

}
