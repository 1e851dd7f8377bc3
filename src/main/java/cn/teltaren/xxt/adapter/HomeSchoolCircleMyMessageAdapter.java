/*
 * Binds the user's home-school circle messages to recycled rows showing avatar, name, time,
 * content and an unread marker. Views are found once per inflated row and reused through a holder
 * kept in the row's tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.HomeSchoolCircleMyMessage;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 家校圈   -- 我的消息
 *
 */
public class HomeSchoolCircleMyMessageAdapter extends WrapBaseAdapter<HomeSchoolCircleMyMessage>{

	private LayoutInflater inflater;
	private Context mContext;
	private DisplayImageOptions userAvatarOptions;
	
	public HomeSchoolCircleMyMessageAdapter(Context context){
		this.mContext=context;
		this.inflater=LayoutInflater.from(context);
		this.userAvatarOptions = ImageUtil.getAvatarDisplayImageOptions();
	}
	
	@Override
	public long getItemId(int position) {
		// The row id is the message's own id.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HomeSchoolCircleMyMessageHolder  holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.home_school_circle_my_message_list_item, null);
			holder=new HomeSchoolCircleMyMessageHolder();
			holder.headImage=(ImageView)convertView.findViewById(R.id.home_school_circle_my_message_head);
			holder.newMsg=(ImageView)convertView.findViewById(R.id.home_school_circle_my_message_new);
			holder.name=(TextView)convertView.findViewById(R.id.home_school_circle_my_message_name);
			holder.time=(TextView)convertView.findViewById(R.id.home_school_circle_my_message_time);
			holder.content=(TextView)convertView.findViewById(R.id.home_school_circle_my_message_content);
			convertView.setTag(holder);
		}else{
			holder=(HomeSchoolCircleMyMessageHolder)convertView.getTag();
		}
		HomeSchoolCircleMyMessage messgae=getItem(position);
		/**头像加载  开始*/
		String  imageUrl=messgae.getAvatarThumb();
		// With no avatar URL, the default head resource is set directly on the view.
		if(!StringUtil.isEmpty(imageUrl)){
			imageLoader.displayImage(imageUrl, holder.headImage ,userAvatarOptions);
		}else{
			holder.headImage.setImageResource(R.drawable.public_user_head_nomal);
		}
		/**头像加载    结束*/
		/**姓名*/
		holder.name.setText(messgae.getName());
		/**时间*/
		String timeStr=messgae.getDateTime();
		// Only a non-empty time is converted by friendly_time; an empty or null string is set on
		// the view unchanged.
		if(!StringUtil.isEmpty(timeStr)){
			timeStr=StringUtil.friendly_time(timeStr);
		}
		holder.time.setText(timeStr);
		/**内容*/
		holder.content.setText(messgae.getContent());
		
		/**未读消息显示*/
		if(messgae.getIsRead()==0){
			// isRead 0 marks an unread message; any other value hides the marker with INVISIBLE,
			// which keeps its space so the row layout stays the same whether read or not.
			holder.newMsg.setVisibility(View.VISIBLE);
		}else{
			holder.newMsg.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	
	/**
	 * Holds the five views of one message row, including the unread marker.
	 */
	static class HomeSchoolCircleMyMessageHolder{
		ImageView headImage;
		ImageView newMsg;
		TextView name;
		TextView time;
		TextView content;
	}
}
