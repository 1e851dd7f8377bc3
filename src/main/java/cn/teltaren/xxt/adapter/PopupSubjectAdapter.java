/*
 * Shows subject names as rows of the filter popup on the Q&A list. Recycled rows reuse the shared
 * one-TextView layout, and the subject name is written into it on every bind.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Subject;
import cn.teltaren.xxt.jiezhangjz.R;

/**
 * 答疑列表筛选弹出框：科目条目
 */
public class PopupSubjectAdapter extends WrapBaseAdapter<Subject> {

	private LayoutInflater inflater;

	public PopupSubjectAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.public_group_popup_window_item2, null);
		}
		// The view is looked up on each bind because the row keeps no holder.
		TextView tv = (TextView) convertView.findViewById(R.id.tvActionGroupItem);
		tv.setText(getItem(position).getName());
		return convertView;
	}
}
