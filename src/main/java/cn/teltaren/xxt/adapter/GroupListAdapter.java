/*
 * A list adapter for groups that shows each group's avatar and name. It recycles rows through a
 * ViewHolder and loads avatars with the inherited imageLoader. When a group has no thumbnail, the
 * built-in group avatar is loaded explicitly, so the image call always runs and the recycled row
 * is always redrawn.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.GroupList;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 群组列表适配器：群头像和群名称
 */
public class GroupListAdapter extends WrapBaseAdapter<GroupList> {
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public GroupListAdapter(Context context, Activity ac) {
		mContext = context;
		mActivity = ac;
		inflater = LayoutInflater.from(context);
		// The display options are built around the default group avatar drawable, the same
		// resource used as the fallback below.
		options = ImageUtil.getDisplayImageOptions(R.drawable.public_group_avatar);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_list_adapter_item, null);
			holder = new ViewHolder();
			holder.group_avatar = (ImageView) convertView.findViewById(R.id.group_avatar);
			holder.group_name = (TextView) convertView.findViewById(R.id.group_name);
			// The holder is kept in the tag so that a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GroupList object = getItem(position);
		holder.group_name.setText(object.getname());
		// A group without a picture shows the default group avatar, so a recycled row never keeps
		// another group's picture.
		if (!StringUtil.isEmpty(object.getthumb())) {
			imageLoader.displayImage(object.getthumb(), holder.group_avatar, options);
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.public_group_avatar, holder.group_avatar, options);
		}
		return convertView;
	}

	public final class ViewHolder {
		ImageView group_avatar;
		TextView group_name;
	}
}
