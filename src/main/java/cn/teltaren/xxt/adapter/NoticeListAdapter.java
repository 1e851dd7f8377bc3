/*
 * Lists notices with their title, content and a validity line. A notice counts as valid until the
 * last second of its end date. Valid notices show "有效期至:" with the date and a visible badge;
 * expired ones show "已过期" and the badge is hidden. Row views are reused through a holder stored in
 * the view tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Notice;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.DateUtil;

import java.text.ParseException;
import java.util.Date;

public class NoticeListAdapter extends WrapBaseAdapter<Notice>{
	
	private Context mContext;
	private LayoutInflater inflater;
	
	public NoticeListAdapter(Context context){
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the notice's own id, not its position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NoticeListHolder holder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.notice_list_item, null);
			holder= new NoticeListHolder();
			
			holder.noticeTitle = (TextView) convertView.findViewById(R.id.notice_list_item_title);
			holder.time = (TextView) convertView.findViewById(R.id.notice_list_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.notice_list_item_content);
			holder.noticeValid = (ImageView) convertView.findViewById(R.id.notice_list_item_valid);
			
			convertView.setTag(holder);
		}else{
			holder= (NoticeListHolder) convertView.getTag();
		}
		Notice notice = getItem(position);
		holder.noticeTitle.setText(notice.getTitle());
		holder.content.setText(notice.getContent());
		String dateTime = notice.getEndDate();
		// The end date gets " 23:59:59" appended, so a notice stays valid for the whole of its
		// final day.
		String compareTime = dateTime+" 23:59:59";
		long nowTime = DateUtil.getCurrentTime();
		// 将毫秒转换为日期
		Date nowDate = DateUtil.getDate(nowTime);
		// Now is formatted as a string because DateUtil.compare takes two strings; a positive
		// result means the end is still ahead.
		String nowTimeStr = DateUtil.getStandardFormatTime12(nowDate);
		
		try {
			if (DateUtil.compare( compareTime,nowTimeStr)>0) {//有效期内
				holder.time.setText("有效期至:" + dateTime);
				holder.noticeValid.setVisibility(View.VISIBLE);
			}else {//过期
				holder.time.setText("已过期");
				// INVISIBLE hides the badge but keeps its space, so the row layout does not shift.
				holder.noticeValid.setVisibility(View.INVISIBLE);
			}
		} catch (ParseException e) {
			// On a parse failure the stack trace is printed and the time text and badge keep what
			// a recycled row last showed.
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	static class NoticeListHolder{
		TextView noticeTitle;
		TextView time;
		TextView content;
		ImageView noticeValid;
	}

}
