/*
 * Lists SMS templates in which each row holds two layouts, a normal one and an expanded one, each
 * with its own copy of the template text. The list_flag list given to the constructor runs
 * parallel to the data, and the value at a row's position picks which layout is visible. Rows are
 * striped by position, and recycled rows are reused through an SMSTemplateHolder tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.SMSTemplate;
import cn.teltaren.xxt.jiezhangjz.R;

import java.util.List;

public class SMSTemplateAdapter extends WrapBaseAdapter<SMSTemplate> {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Must hold at least as many entries as the adapter has items, or get(position) throws
	 * IndexOutOfBoundsException. Only the value 1 selects the expanded layout.
	 */
	List<Integer> list_flag;
	static class SMSTemplateHolder{
		public TextView msg_info1;
		public TextView msg_info2;
		public LinearLayout button;
		public LinearLayout click_layout;
		public LinearLayout normal_layout;
	}

	public SMSTemplateAdapter(Context context,List<Integer> list_flag){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list_flag = list_flag;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0, whatever its position.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SMSTemplateHolder viewHolder;
		if(convertView == null){
			viewHolder = new SMSTemplateHolder();
			convertView = inflater.inflate(R.layout.sms_template_list_item, null);
			viewHolder.click_layout = (LinearLayout) convertView.findViewById(R.id.sms_template_detail_layout1);
			viewHolder.normal_layout = (LinearLayout) convertView.findViewById(R.id.sms_template_detail_layout2);
			viewHolder.msg_info1 = (TextView) convertView.findViewById(R.id.sms_template_item_msgInfo1);
			viewHolder.button = (LinearLayout) convertView.findViewById(R.id.sms_template_item_button);
			viewHolder.msg_info2 = (TextView) convertView.findViewById(R.id.sms_template_item_msgInfo2);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (SMSTemplateHolder) convertView.getTag();
		}

		// Stripes alternate by index: positions 0, 2 and 4 take sms_template_list_odd and
		// positions 1, 3 and 5 take sms_template_list_even, so counting from one the first row is
		// odd.
		if (position % 2 == 0) {
			viewHolder.normal_layout.setBackgroundResource(R.color.sms_template_list_odd);
		}else {
			viewHolder.normal_layout.setBackgroundResource(R.color.sms_template_list_even);
		}

		// Both text views get the same content because only one of the two layouts is visible at a
		// time.
		viewHolder.msg_info1.setText(getItem(position).getContent());
		viewHolder.msg_info2.setText(getItem(position).getContent());	
		
		if (list_flag.get(position).equals(1)){
			viewHolder.normal_layout.setVisibility(View.GONE);
			viewHolder.click_layout.setVisibility(View.VISIBLE);
			
			final SMSTemplateHolder tmpView = viewHolder;
			viewHolder.msg_info1.post(new Runnable() {				
				@Override
				public void run() {
					if(tmpView.msg_info1.getLineCount()<=2){
						Bundle bundle = new Bundle();
					}
				}
			});
		}
		else {
			viewHolder.click_layout.setVisibility(View.GONE);
			viewHolder.normal_layout.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

}
