/*
 * Shows grade names as rows of the filter popup on the Q&A list. It reuses the shared layout
 * public_group_popup_window_item2 and writes only the grade name into its one TextView.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Grade;
import cn.teltaren.xxt.jiezhangjz.R;

/**
 * 答疑列表筛选弹出框：年级条目
 */
public class PopupGradeAdapter extends WrapBaseAdapter<Grade> {

	private LayoutInflater inflater;

	public PopupGradeAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.public_group_popup_window_item2, null);
		}
		// There is no holder, so the TextView is looked up again on every bind, which is cheap for
		// a single-view row.
		TextView tv = (TextView) convertView.findViewById(R.id.tvActionGroupItem);
		tv.setText(getItem(position).getName());
		return convertView;
	}
}
