/*
 * Fills sent-message history rows with the recipient, a friendly time and the content, and
 * alternates row background colors by position. Row views are reused through a holder stored in
 * the tag, so every field and the background are set again on each bind.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.MessageHistroy;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.StringUtil;

public class MessageHistoryAdapter extends WrapBaseAdapter<MessageHistroy> {
	private Context mContext;
	private LayoutInflater inflater;

	public MessageHistoryAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageHistoryHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_history_item, null);
			holder = new MessageHistoryHolder();
			holder.Name = (TextView) convertView
					.findViewById(R.id.item_message_history_name);
			holder.msgTime = (TextView) convertView
					.findViewById(R.id.item_message_history_time);
			holder.back = (LinearLayout) convertView
					.findViewById(R.id.item_message_history_back);
			holder.content = (TextView) convertView
					.findViewById(R.id.item_message_history_content);
			convertView.setTag(holder);
		} else {
			holder = (MessageHistoryHolder) convertView.getTag();
		}
		String nameStr = getItem(position).getReceiver();
		// With more than one receiver the name gets a count suffix; e.g. a receiver count of 3
		// adds " 等3人" after the receiver.
		if(getItem(position).getReceiverCount() > 1){
			nameStr += " 等"+getItem(position).getReceiverCount()+"人";
		}
		holder.Name.setText(nameStr);
		String dateString = getItem(position).getDateTime();
		// A null or empty time is shown as it is; only non-empty strings go through friendly_time.
		if (!StringUtil.isEmpty(dateString)) {
			dateString = StringUtil.friendly_time(dateString);
		}
		holder.msgTime.setText(dateString);
		holder.content.setText(getItem(position).getContent());
		// Odd positions (1, 3, 5...) use the odd color and all others the even one; both branches
		// set it because recycled rows keep their old background.
		if (position%2==1) {
			holder.back.setBackgroundResource(R.color.msg_history_list_odd);
		}else{
			holder.back.setBackgroundResource(R.color.msg_history_list_even);
		}
		return convertView;
	}

	static class MessageHistoryHolder {
		public TextView Name, msgTime, content;
		public LinearLayout back;
	}

}
