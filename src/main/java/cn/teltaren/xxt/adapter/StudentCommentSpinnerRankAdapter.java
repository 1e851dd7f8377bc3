/*
 * Supplies rank choices as image-only rows: setRankIco turns the value of each
 * StudentCommentSpinnerRankBean into a level drawable, and rows are reused through the Holder tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.teltaren.xxt.db.bean.StudentCommentSpinnerRankBean;
import cn.teltaren.xxt.jiezhangjz.R;

public class StudentCommentSpinnerRankAdapter extends WrapBaseAdapter<StudentCommentSpinnerRankBean> {

	private Context mContext;
	private LayoutInflater inflater;
	
	public StudentCommentSpinnerRankAdapter(Context context){
		super();
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * Every row reports id 0 rather than its position.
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
			convertView=inflater.inflate(R.layout.student_comment_submit_popup_window_item, null);
			holder.rank_img=(ImageView)convertView.findViewById(R.id.rank_img);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		// getItem returns null past the end of the list, so this expects only positions below
		// getCount.
		StudentCommentSpinnerRankBean item=getItem(position);
		setRankIco(holder.rank_img,item.getValue());
		return convertView;
	}
	
	/**
	 * Values 1 to 5 map to level1 to level5. Any other value sets nothing, so a reused view keeps
	 * the icon of the rank it showed before.
	 */
	private void setRankIco(ImageView ico,int rank){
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
		public ImageView rank_img;
	}
	
}
