/*
 * Binds contacts to list rows that show each contact's name and avatar, reusing inflated rows
 * through a ViewHolder stored in the view tag.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CTDListAdapter extends WrapBaseAdapter<Contact> {
	private LayoutInflater inflater;
	private Context mContext;
	private Activity mActivity;
	private RelativeLayout.LayoutParams relativeParams;
	private DisplayImageOptions options;
	public CTDListAdapter(Context context,Activity ac) {
		mContext = context;
		mActivity = ac;
		inflater = LayoutInflater.from(context);
		// Uses the same ImageUtil avatar options that AskReplyListAdapter uses for its avatars.
		options = ImageUtil.getAvatarDisplayImageOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its children looked up only when no recycled view is passed
		// in; otherwise the holder cached in the tag is reused.
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ctd_list_item, null);
			holder = new ViewHolder();

			holder.ctd_select = (ImageView) convertView
					.findViewById(R.id.ctd_select);

			holder.ctd_avatar = (ImageView) convertView
					.findViewById(R.id.ctd_avatar);

			holder.ctd_name = (TextView) convertView.findViewById(R.id.ctd_name);

			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
			
		}

		Contact object = getItem(position);
		
		holder.ctd_name.setText(object.getContactName());
		// The avatar loads asynchronously through the imageLoader inherited from WrapBaseAdapter.
		imageLoader.displayImage(object.getAvatarThumb(),holder.ctd_avatar,options);

		return convertView;
	}

	public final class ViewHolder {
		ImageView ctd_select;
		ImageView ctd_avatar;
		TextView ctd_name;
	}

	

}
