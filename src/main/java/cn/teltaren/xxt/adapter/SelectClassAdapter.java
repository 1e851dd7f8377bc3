/*
 * Lists ClassItem entries by name, inflating select_class_item once per new row and keeping its
 * TextView in a ViewHolder tag so recycled rows skip the lookup. getView then sets the text from
 * the item at that position.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SelectClassAdapter extends WrapBaseAdapter<ClassItem>{

	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	
	private RelativeLayout.LayoutParams relativeParams;
	public SelectClassAdapter(Context context,Activity ac){
		super();
		mContext = context;
		mActivity = ac;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getDisplayImageOptions();
	}	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.select_class_item, null);
			holder = new ViewHolder();
			// This id comes from com.elvivik.school.demo.R, not the app's own R. findViewById
			// returns null if select_class_item has no view with it.
			holder.classname = (TextView)convertView.findViewById(com.elvivik.school.demo.R.id.classname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	    // getItem returns null for a position outside the list, so this relies on the list calling
	    // getView only for positions below getCount.
	    ClassItem object = getItem(position);
		holder.classname.setText(object.getName());
		return convertView;
	}
	
	/**
	 * Holds the single name view of a row.
	 */
	public final class ViewHolder {
		TextView classname;
	}
}
