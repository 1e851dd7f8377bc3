/*
 * Shows status choices as rows of the Q&A list filter popup, using the same row layout as the
 * grade and subject filters. Only the display text is shown; the key stays on the item for the
 * caller to read.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.AskReplyStatus;
import cn.teltaren.xxt.jiezhangjz.R;

/**
 * 答疑列表筛选弹出框：状态条目
 */
public class PopupStatusAdapter extends WrapBaseAdapter<AskReplyStatus> {

	private LayoutInflater inflater;

	public PopupStatusAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.public_group_popup_window_item2, null);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tvActionGroupItem);
		// This is getValue, the display text, not the key that is sent to the server.
		tv.setText(getItem(position).getValue());
		return convertView;
	}
}
