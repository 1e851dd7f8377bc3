/*
 * Shows StudyList entries as rows with an icon and a marquee name. getView reuses rows through the
 * ViewHolder tag. On every call it then sizes the icon as a square and starts an image load from
 * the item's original URL, using the options from ImageUtil.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.teltaren.xxt.db.bean.StudyList;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.DisplayUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.widget.AlwaysMarqueeTextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class StudyListAdapter extends WrapBaseAdapter<StudyList>{

	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	
	private LinearLayout.LayoutParams linearParams;
	public StudyListAdapter(Context context,Activity ac){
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
			convertView = inflater.inflate(R.layout.study_list_item, null);
			holder = new ViewHolder();
			holder.study_icon = (ImageView)convertView.findViewById(R.id.study_icon);
			holder.study_name = (AlwaysMarqueeTextView)convertView.findViewById(R.id.study_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	    StudyList object = getItem(position);
		holder.study_name.setText(object.getname());
		// The size is a fifth of the screen width in pixels, truncated; a 1080 px wide screen
		// gives 216 px for both width and height. It is recomputed and reapplied on every bind,
		// even for reused rows.
		int wdith=DisplayUtil.getScreenWidth(mContext)/5;
		linearParams=(LinearLayout.LayoutParams)holder.study_icon.getLayoutParams();
		linearParams.height=wdith;
		linearParams.width=wdith;
		holder.study_icon.setLayoutParams(linearParams);
		// Uses the imageLoader instance inherited from WrapBaseAdapter.
		imageLoader.displayImage(object.getoriginal(), holder.study_icon, options);		 	
		return convertView;
	}
	
	public final class ViewHolder {
		ImageView study_icon;
		AlwaysMarqueeTextView study_name;
	}
}
