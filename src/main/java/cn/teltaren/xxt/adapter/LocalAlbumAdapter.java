/*
 * Shows each local photo album as a row with a cover thumbnail loaded from the device file path,
 * plus the album title and picture count. Rows reuse their views through a holder kept in the view
 * tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.classalbum.ImageAlbum;
import cn.teltaren.xxt.ui.classalbum.ImageEntity;
import cn.teltaren.xxt.utils.ImageUtil;

/**
 * 本地相册List适配器
 */
public class LocalAlbumAdapter extends WrapBaseAdapter<ImageAlbum> {

	private LayoutInflater inflater;

	public LocalAlbumAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_album_ls_item, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.local_album_item_iv_image);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.local_album_item_tv_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageAlbum imageAlbum = getItem(position);
		if (imageAlbum != null) {
			// The cover is the album's last image, at index count()-1; an album of 12 images uses
			// index 11.
			String path = imageAlbum.getListImageEntity()
					.get(imageAlbum.count() - 1).getOriginalPath();
			imageLoader.displayImage("file://" + path,
					holder.ivIcon, ImageUtil.getDisplayImageOptions());
			// The label is the title, a tab and the count in parentheses, so an album titled
			// "Camera" with 12 images shows "Camera", a tab, then "(12)".
			holder.tvName.setText(imageAlbum.getTitle()
					+ "\t("
					+ imageAlbum.count()
					+ ")");
		}

		return convertView;
	}

	/**
	 * Holds the cover image and label of one album row.
	 */
	private static class ViewHolder {

		ImageView ivIcon;
		TextView tvName;
	}

}
