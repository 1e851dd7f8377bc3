/*
 * Shows ScheduleItem rows, each with its sort number, course name and a time range that gettime
 * derives from the item's type and sort. getView reuses rows through the Holder tag. It then
 * styles the divider under each row by comparing the item with the next one, so a thicker divider
 * appears wherever the type changes between neighbouring items.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.ScheduleItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.DisplayUtil;

public class ScheduleAdapter extends WrapBaseAdapter<ScheduleItem>{
	private Context mContext;
	private LayoutInflater inflater;
	
	public ScheduleAdapter(Context context){
		super();
		mContext=context;
		inflater=LayoutInflater.from(mContext);
	}	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Shared scratch reference to the divider's layout params; getView reassigns it on every call,
	 * so it carries nothing from one call to the next.
	 */
	LinearLayout.LayoutParams linearParams;
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.schedule_list_item, null);
			holder.schedule_list_sno=(TextView)convertView.findViewById(R.id.schedule_list_sno);
			holder.schedule_list_time=(TextView)convertView.findViewById(R.id.schedule_list_time);
			holder.schedule_list_course=(TextView)convertView.findViewById(R.id.schedule_list_course);
			holder.schedule_item_line=(ImageView)convertView.findViewById(R.id.schedule_item_line);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		ScheduleItem s=getItem(position);
		// The divider is reset to the 1 dp, line1 style on every call because a recycled row may
		// still carry the 2 dp style from the position it showed before.
		linearParams=(LinearLayout.LayoutParams)holder.schedule_item_line.getLayoutParams();
		linearParams.height=DisplayUtil.dip2px(mContext, 1);
		holder.schedule_item_line.setLayoutParams(linearParams);
		holder.schedule_item_line.setBackgroundColor(mContext.getResources().getColor(R.color.schedule_item_line1));
		// The last-position test comes first so that getItem(position + 1), which returns null
		// past the end, is never dereferenced. For items of types 0, 0, 1, the divider under
		// position 1 becomes 2 dp with the line2 colour.
		if(position!=getCount()-1&&getItem(position+1).gettype()!=s.gettype()){
			linearParams.height=DisplayUtil.dip2px(mContext, 2);
			holder.schedule_item_line.setLayoutParams(linearParams);
			holder.schedule_item_line.setBackgroundColor(mContext.getResources().getColor(R.color.schedule_item_line2));
		}
		holder.schedule_list_sno.setText(s.getSort()+"");
		holder.schedule_list_course.setText(s.getCourse());
		holder.schedule_list_time.setText(gettime(s));
		return convertView;
	}
	
	/**
	 * Maps type 0 with sort 1 to 4, and types 1 and 2 with sort 1 to 3, to fixed time ranges. For
	 * example, type 1 with sort 2 gives 15:25 - 16:10, and any other pair returns an empty string.
	 */
	private String gettime(ScheduleItem s){
		String time="";
		switch (s.gettype()) {
		case 0:
			switch (s.getSort()) {
			case 1:
				time="08:00 - 08:45";
				break;
			case 2:
				time="08:55 - 09:40";
				break;
			case 3:
				time="09:50 - 10:35";
				break;
			case 4:
				time="10:45 - 11:30";
				break;
			}
			break;
		case 1:
			switch (s.getSort()) {
			case 1:
				time="14:30 - 15:15";
				break;
			case 2:
				time="15:25 - 16:10";
				break;
			case 3:
				time="16:20 - 17:05";
				break;
			}
			break;
		case 2:
			switch (s.getSort()) {
			case 1:
				time="19:30 - 20:15";
				break;
			case 2:
				time="20:25 - 21:10";
				break;
			case 3:
				time="21:20 - 22:05";
				break;
			}
			break;
		}
		return time;
	}
	
	public static final class Holder {
		public TextView schedule_list_sno;
		public TextView schedule_list_time;
		public TextView schedule_list_course;
		public ImageView schedule_item_line;
		public boolean divide;
	}
}
