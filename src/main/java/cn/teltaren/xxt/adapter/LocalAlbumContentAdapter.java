/*
 * Binds local image entries to square grid cells, three per row, and marks the ones whose path is
 * in the album activity's shared selection. The constructor works out the cell size once. getView
 * then inflates or reuses a cell, loads the image from its file path and calls setSelectVisible,
 * which shows or hides the check mark and shade based on LocalAlbumAcitvity.selectFilePath.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.classalbum.ImageEntity;
import cn.teltaren.xxt.ui.classalbum.LocalAlbumAcitvity;
import cn.teltaren.xxt.utils.BitmapUtil;
import cn.teltaren.xxt.utils.DisplayUtil;
import cn.teltaren.xxt.utils.ImageUtil;

public class LocalAlbumContentAdapter extends WrapBaseAdapter<ImageEntity> {

	/**
	 * Side length in pixels of each square cell, used by both the cell layout and the image.
	 */
	private int width;
	private LayoutInflater inflater;
	private AbsListView.LayoutParams params;
	
	public LocalAlbumContentAdapter(Context context) {
		inflater = LayoutInflater.from(context);
        // Screen width minus four 1dp gaps, split three ways; e.g. 1080px wide at 3px per dp gives
        // (1080 - 12) / 3 = 356.
        width = (DisplayUtil.getScreenWidth(context) - BitmapUtil.dip2px(context, 1) * 4) / 3;
        
        params = new AbsListView.LayoutParams(width,width);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumHolderView holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_album_content_grid_item, null);
			
			holder = new AlbumHolderView();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.local_album_content_item_iv_image);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.local_album_content_item_iv_select);
			holder.ivShade = (ImageView) convertView.findViewById(R.id.local_album_content_item_iv_shade);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.local_album_content_item_rl);
			// Only new cells get the size here; recycled cells already carry it.
			holder.layout.setLayoutParams(params);
			
			RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) holder.ivImage.getLayoutParams();
			// Changes the image's existing layout params in place, so the next layout pass applies
			// the square size.
			imageParams.width = width;
			imageParams.height = width;
			
			convertView.setTag(holder);
		} else {
			holder = (AlbumHolderView) convertView.getTag();
		}

		ImageEntity imageEntity = getItem(position);
		
		if(imageEntity != null){
			String path = imageEntity.getOriginalPath();
			
			imageLoader.displayImage(("file://" + path), holder.ivImage, ImageUtil.getDisplayImageOptions());
			setSelectVisible(holder, path);
		}

		return convertView;
	}

	public void setSelectVisible(AlbumHolderView holder, String path) {

		// The check mark and shade always change together; with no selection list, every cell
		// shows as unselected.
		if (LocalAlbumAcitvity.selectFilePath != null
				&& LocalAlbumAcitvity.selectFilePath.indexOf(path) >= 0) {
			holder.ivSelect.setVisibility(View.VISIBLE);
			holder.ivShade.setVisibility(View.VISIBLE);
		} else {
			holder.ivSelect.setVisibility(View.GONE);
			holder.ivShade.setVisibility(View.GONE);
		}
	}

	public static class AlbumHolderView {
		ImageView ivImage;
		ImageView ivSelect;
		ImageView ivShade;
		RelativeLayout layout;
	}
}
