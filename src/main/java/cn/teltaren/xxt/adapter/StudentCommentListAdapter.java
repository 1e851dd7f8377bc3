/*
 * Lists StudentCommentIndexListItem entries, showing a name and a date-time text on a background
 * that alternates by position. getView inflates student_comment_index_item only when no row is
 * offered for reuse and keeps its views in a Holder tag. It sets the background and both texts on
 * every call.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.StudentCommentIndexListItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.StringUtil;

public class StudentCommentListAdapter extends WrapBaseAdapter<StudentCommentIndexListItem> {

	private Context mContext;
	private LayoutInflater inflater;
	
	public StudentCommentListAdapter(Context context){
		super();
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Every row reports id 0 instead of the position the base class returns.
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
			convertView=inflater.inflate(R.layout.student_comment_index_item, null);
			holder.student_comment_index_name=(TextView)convertView.findViewById(R.id.student_comment_index_name);
			holder.student_comment_index_dateTime=(TextView)convertView.findViewById(R.id.student_comment_index_dateTime);
			holder.student_comment_index_bg=(LinearLayout)convertView.findViewById(R.id.student_comment_index_bg);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		StudentCommentIndexListItem item=getItem(position);
		// Positions 0, 2 and 4 take the resource named with _odd, and 1, 3 and 5 take the _even
		// one. Both branches set a background, so a recycled row always takes the colour of its
		// new position.
		if(position%2==0){
			holder.student_comment_index_bg.setBackgroundResource(R.color.item_ask_reply_choose_subject_bg_odd);
		}else {
			holder.student_comment_index_bg.setBackgroundResource(R.color.item_ask_reply_choose_subject_bg_even);
		}
		holder.student_comment_index_name.setText(item.getName());
		holder.student_comment_index_dateTime.setText(item.getDateTime());
		return convertView;
	}
	
	/**
	 * Parses the rank text with StringUtil.toInt and shows level1 to level5 for values 1 to 5; any
	 * other value leaves the image as it was.
	 */
	private void setRankIco(ImageView ico,String rankIco){
		int rank=StringUtil.toInt(rankIco);
		switch (rank) {
		case 1:
			ico.setImageResource(R.drawable.level1);
			break;
		case 2:
			ico.setImageResource(R.drawable.level2);
			break;
		case 3:
			ico.setImageResource(R.drawable.level3);
			break;
		case 4:
			ico.setImageResource(R.drawable.level4);
			break;
		case 5:
			ico.setImageResource(R.drawable.level5);
			break;
		}
	}
	
	public static final class Holder {
		public TextView student_comment_index_name;
		public TextView student_comment_index_dateTime;
		public LinearLayout student_comment_index_bg;
	}
	
}
