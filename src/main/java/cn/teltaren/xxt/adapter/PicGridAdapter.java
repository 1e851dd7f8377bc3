/*
 * Fills an album grid with thumbnails and opens the full-size viewer on a tap. getView loads each
 * Image's thumb URL through the inherited imageLoader, using options from ImageUtil. It attaches a
 * click listener that gathers every item's original URL and starts BrowserPicActivity at the
 * tapped index.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.study.BrowserPicActivity;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 班级相册图片适配器图片宫格
 */

public class PicGridAdapter extends WrapBaseAdapter<Image> {
	private Context mContext;
	private LayoutInflater inflater;
	private RelativeLayout.LayoutParams relativeParams;
	private DisplayImageOptions options;

	public PicGridAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getDisplayImageOptions();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_picturelist_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.album_pictrue = (ImageView) convertView
					.findViewById(R.id.album_pictrue);
			viewHolder.album_pictrue.setScaleType(ImageView.ScaleType.FIT_CENTER);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final Image image = getItem(position);
		
		// The background and click listener are set on every bind, not only on inflation, because
		// a recycled cell must drop the listener of the image it showed before.
		viewHolder.album_pictrue.setBackgroundResource(R.drawable.home_school_item_image_bg);
		viewHolder.album_pictrue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, BrowserPicActivity.class);
				ArrayList<String> items = new ArrayList<String>();

				// The viewer receives the whole list of originals plus the index. In a grid of 4
				// images, tapping the third sends four URLs and position 2.
				for (int i = 0; i < getList().size(); i++) {
					items.add(getList().get(i).getOriginal());
				}

				intent.putExtra("items", items);
				intent.putExtra("position", position);
				mContext.startActivity(intent);
			}
		});

		imageLoader.displayImage(image.getThumb(), viewHolder.album_pictrue,
				options);
			return convertView;
	}

	public final class ViewHolder {
		ImageView album_pictrue;
	}
}
