/*
 * Renders a history of StudentCommentHistoryItem entries, each row showing the comment text, two
 * renderings of the same date and a rank icon. getView reuses rows through the Holder tag and
 * fills every field on each call, so a recycled row never keeps text from its previous position.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.StudentCommentHistoryItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.nav.studentcomment.TESTDATA;
import cn.teltaren.xxt.utils.StringUtil;

public class StudentCommentHistoryAdapter extends WrapBaseAdapter<StudentCommentHistoryItem> {

	private Context mContext;
	private LayoutInflater inflater;
	
	public StudentCommentHistoryAdapter(Context context){
		super();
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Every row reports id 0, overriding the base class, which returns the position.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.student_comment_history_item, null);
			holder.stu_comments_history_datetime=(TextView)convertView.findViewById(R.id.stu_comments_history_datetime);
			holder.stu_comments_history_time=(TextView)convertView.findViewById(R.id.stu_comments_history_time);
			holder.stu_comments_history_content=(TextView)convertView.findViewById(R.id.stu_comments_history_content);
			holder.stu_comments_history_rankico=(ImageView)convertView.findViewById(R.id.stu_comments_history_rankico);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		StudentCommentHistoryItem item=getItem(position);
		holder.stu_comments_history_content.setText(item.getContent());
		// Both time fields format the same date through different StringUtil formatters. When
		// StringUtil.isEmpty reports the date as empty, both are set to blank instead of calling a
		// formatter.
		holder.stu_comments_history_time.setText((StringUtil.isEmpty(item.getDateTime())?"":StringUtil.friendly_time(item.getDateTime())));
		holder.stu_comments_history_datetime.setText((StringUtil.isEmpty(item.getDateTime())?"":StringUtil.friendly_time2(item.getDateTime())));
		// Choosing the rank icon is delegated to TESTDATA.setRankIco, which receives the item's
		// rank.
		TESTDATA.setRankIco(holder.stu_comments_history_rankico,item.getRank());
		return convertView;
	}
	
	public static final class Holder {
		public TextView stu_comments_history_datetime;
		public TextView stu_comments_history_time;
		public TextView stu_comments_history_content;
		public ImageView stu_comments_history_rankico;
	}
	
}
