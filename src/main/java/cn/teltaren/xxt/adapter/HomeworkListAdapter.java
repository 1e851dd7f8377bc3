/*
 * Lists homework entries grouped by day. The first entry of each day shows a header naming every
 * subject given that day, and every row shows title, content, a formatted time, a subject icon
 * loaded from a fixed server path, and an optional thumbnail that opens the original. getView
 * decides whether to show the header by comparing the entry with the one before it.
 * returnSubjectStr builds the header text by scanning the entries after it.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.HomeWork;
import cn.teltaren.xxt.db.dao.SubjectDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 作业列表  --  适配器
 * 
 *
 */
public class HomeworkListAdapter extends WrapBaseAdapter<HomeWork> {

	private Context mContext;
	private LayoutInflater inflater;
	private int userId;
	private int userType;
	private SubjectDao subjectDao;
	private DisplayImageOptions mOptions;

	public HomeworkListAdapter(Context context, int useId, int useType) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.userId = useId;
		this.userType = useType;
		this.mOptions = ImageUtil.getDisplayImageOptions();
		subjectDao = new SubjectDao(mContext);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the homework id, not the position.
		return getItem(position).getHomeworkId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HomeworkListHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.homework_list_item, null);
			holder = new HomeworkListHolder();
			holder.logo_ico=(ImageView)convertView.findViewById(R.id.homework_item_logo);
			holder.subject_name = (TextView) convertView
					.findViewById(R.id.homework_item_subject_name);
			holder.title = (TextView) convertView
					.findViewById(R.id.homework_item_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.homework_item_content);
			holder.content_image = (ImageView) convertView
					.findViewById(R.id.homework_item_image);
			holder.time = (TextView) convertView
					.findViewById(R.id.homework_item_time);
			holder.timeSubject_layout = (LinearLayout) convertView
					.findViewById(R.id.homework_item_timesub_layout);
			convertView.setTag(holder);
		} else {
			holder = (HomeworkListHolder) convertView.getTag();
		}
		final HomeWork homeWork = getItem(position);

		/** 判断是否显示顶部栏，同一天只显示一次 */
		HomeWork temp = getItem(position - 1);
		// When the previous entry is null or falls on another day, the header is shown; otherwise
		// it is hidden so each day has one header. For entries A (Mon), B (Mon) and C (Tue), A and
		// C show headers and B does not.
		if (temp != null
				&& StringUtil.isOneDay(temp.getDateTime(),
						homeWork.getDateTime())) {
			holder.timeSubject_layout.setVisibility(View.GONE);
		} else {
			holder.timeSubject_layout.setVisibility(View.VISIBLE);
			// The header lists this entry's subject plus those of later entries on the same day.
			String timeSubStr = this.returnSubjectStr(position);
			holder.subject_name.setText(timeSubStr);
		}
		/** 标题、内容 */
		holder.title.setText(homeWork.getTitle());
		holder.content.setText(homeWork.getContent());
		/** 时间 */
		String dateTime = homeWork.getDateTime();
		// friendly_time3 formats the stored date-time for the row.
		dateTime = StringUtil.friendly_time3(dateTime);
		holder.time.setText(dateTime);
		// The icon URL is chosen from the subject name by getSubjectIconUrl.
		imageLoader.displayImage(getSubjectIconUrl(homeWork.getSubject()), holder.logo_ico, mOptions);
		String thumbUrl = homeWork.getThumb();
		/** 图片加载 start */
		if (!StringUtil.isEmpty(thumbUrl)) {
			holder.content_image.setVisibility(View.VISIBLE);
			imageLoader.displayImage(thumbUrl, holder.content_image, mOptions);
			// A new listener is set on each bind so a click opens this entry's original image, not
			// one from a previous bind.
			holder.content_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageUtil.showPicByUrl(mContext, homeWork.getOriginal());
				}
			});

		} else {
			holder.content_image.setVisibility(View.GONE);
		}
		/** 图片加载  end*/
		return convertView;
	}

	/**
	 * Maps nine subject names to their own png; any other name, and an empty or null name, maps to
	 * bookico.png. The file name is appended to a fixed base path, so "数学" gives the base followed
	 * by "shuxue.png".
	 */
	private  String getSubjectIconUrl(String subjectName){
		String url ="http://203.0.113.29:3005/mobile/html5/resources/images/";
		String icon="";
		if(!StringUtil.isEmpty(subjectName)){
			if(subjectName.equals("语文")){
				icon="yuwen.png";
			}else if(subjectName.equals("数学")){
				icon="shuxue.png";
			}else if(subjectName.equals("英语")){
				icon="yingyu.png";
			}else if(subjectName.equals("物理")){
				icon="wuli.png";
			}else if(subjectName.equals("化学")){
				icon="huaxue.png";
			}else if(subjectName.equals("生物")){
				icon="shengwu.png";
			}else if(subjectName.equals("政治")){
				icon="zhengzhi.png";
			}else if(subjectName.equals("历史")){
				icon="lishi.png";
			}else if(subjectName.equals("地理")){
				icon="dili.png";
			}else{
				icon="bookico.png";
			}
		}else{
			icon="bookico.png";
		}
		return url+icon;
	}

	/**
	 * Caches one homework row's views, including the day header layout.
	 */
	static class HomeworkListHolder {
		ImageView logo_ico;
		TextView subject_name;
		TextView title;
		TextView time;
		TextView content;
		ImageView content_image;
		LinearLayout timeSubject_layout;
	}

	/** 显示学科,并剔除重复的 */
	public String returnSubjectStr(int position) {
		// Builds the day header text, starting from this entry's subject; a null subject starts
		// from an empty string.
		HomeWork homeWork = getItem(position);
		String subjectStr = homeWork.getSubject() == null ? "" : homeWork.getSubject();
		// The scan starts at the next position and stops only when getItem returns null. It checks
		// every later entry, not just the ones from the same day.
		int i = position+1;
		flag:
		while(true){
			HomeWork temp = getItem(i);
			if(temp==null){
				break flag;
			}
			String time1 = homeWork.getDateTime();
			String time2 = temp.getDateTime();
			String subStr = temp.getSubject();
			// A later subject is added, two spaces apart, only if both times are present, both
			// fall on the same day and the subject text is not already in the string. indexOf is a
			// substring test, so entries 语文, 数学, 语文 on one day give "语文  数学".
			if (!StringUtil.isEmpty(subStr)
					&& !StringUtil.isEmpty(time1)
					&& !StringUtil.isEmpty(time2)
					&& StringUtil.isOneDay(time1, time2)
					&& subjectStr.indexOf(subStr) == -1) {
				subjectStr += "  " + temp.getSubject();
			}
			i++;
		}
		return subjectStr;
	}

}
