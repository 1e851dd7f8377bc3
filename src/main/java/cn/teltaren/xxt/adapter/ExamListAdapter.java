/*
 * Shows a flat list of exams, one row for each ExamList item held by WrapBaseAdapter. getView
 * inflates exam_list_item once for each new row view and keeps its three text views in a
 * ViewHolder in the tag. On every bind it fills exam date, name and class name for that position.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.ExamList;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * @category xxt 成绩列表ListView 适配器
 */
public class ExamListAdapter extends WrapBaseAdapter<ExamList> {

	private Activity mActivity;
	private Context mContext;

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private RelativeLayout.LayoutParams relativeParams;

	public ExamListAdapter(Context context, Activity ac) {
		super();
		this.mContext = context;
		this.mActivity = ac;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getDisplayImageOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Recycled rows reuse the holder from the tag, so only the text has to be reset on each
		// bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exam_list_item, null);
			holder = new ViewHolder();

			holder.exam_time = (TextView) convertView
					.findViewById(R.id.exam_time);
			holder.exam_name = (TextView) convertView
					.findViewById(R.id.exam_name);
			holder.exam_classname = (TextView) convertView
					.findViewById(R.id.exam_classname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// getItem comes from WrapBaseAdapter; all three texts are overwritten each bind, so a
		// recycled row never keeps an earlier exam.
		ExamList object = getItem(position);
		holder.exam_time.setText(object.getexamDate());
		holder.exam_name.setText(object.getexamName());
		holder.exam_classname.setText(object.getclassName());

		return convertView;
	}

	public final class ViewHolder {
		TextView exam_time;
		TextView exam_name;
		TextView exam_classname;

	}

}
