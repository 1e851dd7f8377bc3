/*
 * A list adapter for the user's collected class-album photos. Each row shows the album name, a
 * relative time and a thumbnail. Rows are recycled through a ViewHolder kept in the view tag, and
 * the imageLoader field used here comes from WrapBaseAdapter. Tapping the thumbnail opens the
 * original picture through ImageUtil.showPicByUrl.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.CollectClassPictrues;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 
 * 描述：收藏的班级相册照片列表
 * 
 */
public class CollectClassPictruesListAdapter extends WrapBaseAdapter<CollectClassPictrues> {
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private DisplayImageOptions mOptions;

	public CollectClassPictruesListAdapter(Context context, Activity ac) {
		this.mContext = context;
		mActivity = ac;
		inflater = LayoutInflater.from(context);
		mOptions = ImageUtil.getDisplayImageOptions();
	}

	/**
	 * Shows the album name, the relative upload time and the thumbnail of each collected photo.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collect_class_pictrues_list_adapter_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			// Keeping the holder in the tag means findViewById runs only when a row is first
			// inflated, not on every scroll.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Declared final so that the click listener below captures the item of this bind.
		final CollectClassPictrues object = getItem(position);

		holder.name.setText(object.getalbumname());
		// The created value goes through StringUtil.friendly_time, so the row shows a relative
		// time instead of the raw string.
		holder.time.setText(StringUtil.friendly_time(object.getcreated()));
		// The list loads only the thumbnail, and the full image is fetched only when the thumbnail
		// is tapped.
		imageLoader.displayImage(object.getthumb(), holder.image, mOptions);

		// Set again on every bind, so a recycled row opens this item's original picture.
		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageUtil.showPicByUrl(mContext, object.getoriginal());
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		ImageView image;
		TextView name;
		TextView time;
	}
}
