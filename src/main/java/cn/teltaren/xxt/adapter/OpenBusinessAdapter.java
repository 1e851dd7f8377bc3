/*
 * Shows the name of each OpenBussinessItem in a one-line list row. getView reuses recycled rows
 * through an OpenbussinessListHolder stored in the view's tag, so open_business_list_item is
 * inflated and searched only when the ListView hands back no row.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.OpenBussinessItem;
import cn.teltaren.xxt.jiezhangjz.R;

/** 
* 开通业务
*/

public class OpenBusinessAdapter extends WrapBaseAdapter<OpenBussinessItem> {
	private   Context mContext;
	private LayoutInflater inflater;
	
	public OpenBusinessAdapter(Context context){
		this.mContext = context;
		inflater = LayoutInflater.from(context);
	}
  
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OpenbussinessListHolder viewHolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.open_business_list_item, null);
			viewHolder = new OpenbussinessListHolder();
			//初始化控件
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.open_business_list_item_text);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (OpenbussinessListHolder) convertView.getTag();
		}

		// getItem is expected to return a non-null item here, and its name replaces whatever text
		// a recycled row held.
		OpenBussinessItem item = getItem(position);
		viewHolder.nameText.setText(item.getName());
		return convertView;
	}

	static class OpenbussinessListHolder{
		TextView nameText;
	}
}
