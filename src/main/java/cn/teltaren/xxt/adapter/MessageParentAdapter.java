/*
 * Shows message category rows with an icon, a name and a new-message badge, reusing row views
 * through a holder stored in the tag.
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

public class MessageParentAdapter extends WrapBaseAdapter<NewMessage> {

	private LayoutInflater inflater;
	private Context mContext;

	public MessageParentAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they are unique only within the current list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageParentHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_parent_item, null);
			holder = new MessageParentHolder();
			holder.imgIcon = (ImageView) convertView.findViewById(R.id.msg_icon);
			holder.tvCount = (TextView) convertView.findViewById(R.id.msg_count);
			holder.tvName = (TextView) convertView.findViewById(R.id.msg_name);
			convertView.setTag(holder);
		} else {
			holder = (MessageParentHolder) convertView.getTag();
		}
		NewMessage nm = getItem(position);
        // The icon comes from a drawable resource id stored on the item.
        holder.imgIcon.setImageResource(nm.getMsgResId());
        holder.tvName.setText(nm.getMsgName());
		
		int count = nm.getNewCount();
		// Zero hides the badge and resets its text, so recycled rows show no stale count.
		if(count == 0){
			holder.tvCount.setVisibility(View.GONE);
			holder.tvCount.setText(String.valueOf(0));
		}else {
			holder.tvCount.setVisibility(View.VISIBLE);
			// Counts above 99 are capped in the text; e.g. 150 shows "99+" and 42 shows "42".
			String msgcount = count > 99?"99+":String.valueOf(count);
			holder.tvCount.setText(msgcount);
		}
		return convertView;
	}

	static class MessageParentHolder {
		ImageView imgIcon;
		TextView tvCount, tvName;
	}
}
