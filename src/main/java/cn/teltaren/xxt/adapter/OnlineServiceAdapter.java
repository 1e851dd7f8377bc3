/*
 * Binds online-service questions and their answers into list rows. getView inflates
 * online_service_ls_item only when the ListView has no row to reuse and caches its five views in a
 * ViewHolder kept as the view's tag. It then fills the question text and time and shows or hides
 * the reply block depending on whether an answer exists.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.OnlineServiceItem;
import cn.teltaren.xxt.jiezhangjz.R;

/** 
* 在线服务
*/

public class OnlineServiceAdapter extends WrapBaseAdapter<OnlineServiceItem> {
	private LayoutInflater inflater;
	
	public OnlineServiceAdapter(Context context){
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		
		// A null convertView means there is no recycled row, so the views are looked up once here;
		// reused rows take the cached holder from the tag instead of calling findViewById again.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.online_service_ls_item, null);
			viewHolder = new ViewHolder();
			viewHolder.rlReply = (RelativeLayout) convertView.findViewById(R.id.online_service_rl_reply);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.online_service_tv_content);
			viewHolder.tvReply = (TextView) convertView.findViewById(R.id.online_service_tv_reply);
			viewHolder.tvContntTime = (TextView) convertView.findViewById(R.id.online_service_tv_content_time);
			viewHolder.tvReplyTime = (TextView) convertView.findViewById(R.id.online_service_tv_reply_time);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		OnlineServiceItem item = getItem(position);
		
		if(item != null){
			//显示在线服务咨询问题
			viewHolder.tvContent.setText(item.getAskContent());
			//显示咨询提问时间
			viewHolder.tvContntTime.setText(item.getAskDateTime());
			String article = item.getReplyContent();
			
			// Only a null reply hides the block, and an empty string still shows it. The block is
			// set VISIBLE again in this branch because a reused row may come from an unanswered
			// question where it was GONE.
			if(article != null){
				viewHolder.rlReply.setVisibility(View.VISIBLE);
				viewHolder.tvReply.setText(item.getReplyContent());
				viewHolder.tvReplyTime.setText(item.getReplyDateTime());
			}else{
				viewHolder.rlReply.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	private static class ViewHolder{
		RelativeLayout rlReply;
		TextView tvContent;
		TextView tvReply;
		TextView tvContntTime;
		TextView tvReplyTime;
	}

}
