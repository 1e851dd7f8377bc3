/*
 * Shows one row per NewMessage with its icon resource and name. A dot image is visible only when
 * the message's new count is not zero, and the count itself is never printed. Row views are reused
 * through a holder stored in the view tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.NewMessage;
import cn.teltaren.xxt.jiezhangjz.R;

public class MessageTeacherAdapter extends WrapBaseAdapter<NewMessage>{
	private Context mContext;
	private LayoutInflater inflater;
	public MessageTeacherAdapter(Context context){
		mContext = context;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageNavHolder holder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.message_teacher_item, null);
			holder = new MessageNavHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.msg_icon);
			// This is an ImageView used as an indicator dot; it is only shown or hidden.
			holder.tvCount = (ImageView) convertView.findViewById(R.id.new_msg_pot);
			holder.tvName = (TextView) convertView.findViewById(R.id.msg_name);
			convertView.setTag(holder);
		}else{
			holder =(MessageNavHolder) convertView.getTag();
		}
			NewMessage nm = getItem(position);
			holder.imgIcon.setImageResource(nm.getMsgResId());
			holder.tvName.setText(nm.getMsgName());
			
			int count = nm.getNewCount();
			// Any non-zero count, negative ones included, shows the dot.
			if (count == 0) {
				holder.tvCount.setVisibility(View.GONE);
			} else {
				holder.tvCount.setVisibility(View.VISIBLE);
			}
			
		return convertView;
	}
	
	static class MessageNavHolder{
		ImageView imgIcon;
		ImageView tvCount;
		TextView tvName;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
