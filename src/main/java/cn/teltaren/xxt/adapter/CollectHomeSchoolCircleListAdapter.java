/*
 * Binds favourited home-school circle posts to list rows: poster name, a friendly form of the post
 * time, text content, an avatar and at most one picture. Rows are recycled through a view holder
 * kept in the view tag, so each call overwrites the fields of a reused view. Tapping the picture
 * opens the original-size image through ImageUtil.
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

import cn.teltaren.xxt.db.bean.CollectHomeSchoolCircle;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 
 * 描述：收藏的校园圈列表
 * 
 */

public class CollectHomeSchoolCircleListAdapter extends WrapBaseAdapter<CollectHomeSchoolCircle> {
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private DisplayImageOptions mOptions;
	private RelativeLayout.LayoutParams relativeParams;
	private DisplayImageOptions userAvatarOptions;

	public CollectHomeSchoolCircleListAdapter(Context context, Activity ac) {
		this.mContext = context;
		mActivity = ac;
		inflater = LayoutInflater.from(context);
		// Two option sets are kept: general picture options for post images and avatar options for
		// the poster's head.
		mOptions = ImageUtil.getDisplayImageOptions();
		userAvatarOptions = ImageUtil.getAvatarDisplayImageOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collect_list_item, null);
			holder = new ViewHolder();
			holder.head = (ImageView) convertView.findViewById(R.id.head);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final CollectHomeSchoolCircle object = getItem(position);

		holder.name.setText(object.getName());
		holder.time.setText(StringUtil.friendly_time(object.getDateTime()));
		holder.content.setText(object.getContent());

		// A post with no avatar thumbnail falls back to the bundled default head drawable, loaded
		// with the same avatar options.
		if (!StringUtil.isEmpty(object.getAvatarThumb())) {
			imageLoader.displayImage(object.getAvatarThumb(), holder.head,
					userAvatarOptions);
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.public_user_head_nomal,
					holder.head, userAvatarOptions);
		}

		// A null or empty image list hides the picture view entirely. Otherwise only element 0 is
		// used, so a post with three images shows just the first.
		if (object.getImages() != null && !object.getImages().isEmpty()) {
			holder.image.setVisibility(View.VISIBLE);
			final Image image = object.getImages().get(0);
			// The thumbnail is what is drawn, while the click opens the original URL of the same
			// image.
			if (!StringUtil.isEmpty(image.getThumb())) {
				imageLoader.displayImage(image.getThumb(), holder.image,
						mOptions);

				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ImageUtil.showPicByUrl(mContext,
								image.getOriginal());
					}
				});

			}
		} else {
			holder.image.setVisibility(View.GONE);
		}

		return convertView;
	}

	public final class ViewHolder {
		ImageView head;
		ImageView image;
		TextView name;
		TextView time;
		TextView content;
	}
}
