/*
 * Binds the replies to a home-school circle post to recycled rows showing avatar, name, relative
 * time and reply text. Views are found once per inflated row and kept in a holder stored as the
 * row's tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.HomeSchoolCircleReply;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 家校圈  -- 评论列表
 * 
 */
public class HomeSchoolCircleCommentAdapter extends WrapBaseAdapter<HomeSchoolCircleReply>{

	private LayoutInflater inflater;
	private Context mContext;
	private DisplayImageOptions userAvatarOptions;
	
	public HomeSchoolCircleCommentAdapter(Context context){
		this.mContext=context;
		this.inflater=LayoutInflater.from(context);
		this.userAvatarOptions = ImageUtil.getAvatarDisplayImageOptions();
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is the reply's own id.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeSchoolCircleCommentHolder  holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.home_school_circle_comment_list_item, null);
			holder=new HomeSchoolCircleCommentHolder();
			holder.headImage=(ImageView)convertView.findViewById(R.id.home_school_circle_comment_head);
			holder.content=(TextView)convertView.findViewById(R.id.home_school_circle_comment_content);
			holder.name=(TextView)convertView.findViewById(R.id.home_school_circle_comment_name);
			holder.time=(TextView)convertView.findViewById(R.id.home_school_circle_comment_time);
			convertView.setTag(holder);
		}else{
			holder=(HomeSchoolCircleCommentHolder)convertView.getTag();
		}
		HomeSchoolCircleReply reply=getItem(position);
		/**头像加载*/
		String avatarUrl=reply.getAvatarThumb();
		// With no avatar URL, the default head resource is set directly on the view instead of
		// going through the loader.
		if(!StringUtil.isEmpty(avatarUrl)){
			imageLoader.displayImage(avatarUrl, holder.headImage ,userAvatarOptions);
		}else{
			holder.headImage.setImageResource(R.drawable.public_user_head_nomal);
		}
		/**姓名*/
		holder.name.setText(reply.getName());
		/**时间*/
		String timeStr=reply.getDateTime();
		// friendly_time is applied to whatever string the reply holds, with no emptiness check
		// first.
		timeStr=StringUtil.friendly_time(timeStr);
		holder.time.setText(timeStr);
		/**回复内容*/
		holder.content.setText(reply.getContent());
		return convertView;
	}
	
	
	/**
	 * Holds the four views of one reply row for reuse.
	 */
	static class HomeSchoolCircleCommentHolder{
		ImageView headImage;
		TextView name;
		TextView time;
		TextView content;
	}
}
