/*
 * Shows one subject's scores by student as a table whose first row carries the column titles.
 * getView inflates or recycles a row, shows the title views only at position 0, and fills student
 * number, name, score and average from the ExamDetail at that position. The title of the subject
 * column comes from setSubjectName, which holds one name for the whole list.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.ExamDetail;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * @category xxt 成绩详情ListView 适配器
 */
public class ExamTeatherDetailAdapter extends WrapBaseAdapter<ExamDetail> {
	/**
	 * Title text for the score column; it is read at each bind, so rows already drawn keep the old
	 * title until they are bound again.
	 */
	private String subjectname;
	private Activity mActivity;
	private Context mContext;

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private RelativeLayout.LayoutParams relativeParams;

	public ExamTeatherDetailAdapter(Context context, Activity ac) {
		super();
		this.mContext = context;
		this.mActivity = ac;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getDisplayImageOptions();
	}

	/**
	 * Call before the list binds its first row, since only the header at position 0 shows this
	 * title.
	 */
	public void setSubjectName(String subject) {
		this.subjectname = subject;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.exam_teather_detail_item,
					null);
			holder = new ViewHolder();

			holder.studentnumber_title = (TextView) convertView
					.findViewById(R.id.studentnumber_title);
			holder.studentnumber = (TextView) convertView
					.findViewById(R.id.studentnumber);

			holder.name_title = (TextView) convertView
					.findViewById(R.id.name_title);
			holder.name = (TextView) convertView.findViewById(R.id.name);

			holder.subject_title = (TextView) convertView
					.findViewById(R.id.subject_title);
			holder.subject = (TextView) convertView.findViewById(R.id.subject);

			holder.average_title = (TextView) convertView
					.findViewById(R.id.average_title);
			holder.average = (TextView) convertView.findViewById(R.id.average);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Titles show only at position 0, so they act as a header; both branches set visibility
		// because a recycled header view can be reused further down, and a lower row can be reused
		// at the top.
		if (position == 0) {
			holder.studentnumber_title.setVisibility(View.VISIBLE);
			holder.name_title.setVisibility(View.VISIBLE);
			holder.subject_title.setVisibility(View.VISIBLE);
			holder.average_title.setVisibility(View.VISIBLE);
		} else {
			holder.studentnumber_title.setVisibility(View.GONE);
			holder.name_title.setVisibility(View.GONE);
			holder.subject_title.setVisibility(View.GONE);
			holder.average_title.setVisibility(View.GONE);
		}

		ExamDetail object = getItem(position);
		holder.studentnumber.setText(object.getstudentNumber());
		holder.name.setText(object.getname());
		// Set on every row, but seen only at position 0, where the title view is visible.
		holder.subject_title.setText(subjectname);
		// The subject column holds the score value of the ExamDetail.
		holder.subject.setText(object.getscore());
		holder.average.setText(object.getaverage());

		return convertView;
	}

	public final class ViewHolder {
		TextView studentnumber_title;
		TextView studentnumber;
		TextView name_title;
		TextView name;
		TextView subject_title;
		TextView subject;
		TextView average_title;
		TextView average;

	}

}
