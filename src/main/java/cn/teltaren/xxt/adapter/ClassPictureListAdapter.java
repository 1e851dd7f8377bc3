/*
 * Binds class photos to grid cells that each show one thumbnail, reusing inflated cells through a
 * ViewHolder kept in the view tag. Each cell is made square at a quarter of the screen width
 * before its thumbnail is loaded.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.teltaren.xxt.db.bean.ClassPictrues;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.DisplayUtil;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ClassPictureListAdapter extends WrapBaseAdapter<ClassPictrues> {
	private LayoutInflater inflater;
	private Context mContext;
	private Activity mActivity;
	private RelativeLayout.LayoutParams relativeParams;
	private DisplayImageOptions options;

	public ClassPictureListAdapter(Context context, Activity ac) {
		mContext = context;
		mActivity = ac;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getDisplayImageOptions();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.class_picturelist_item, null);
			holder = new ViewHolder();

			holder.album_pictrue = (ImageView) convertView
					.findViewById(R.id.album_pictrue);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ClassPictrues object = getItem(position);
        
		// The square side is a quarter of the screen width; for example, a 1080-pixel-wide screen
		// gives 270 by 270 cells. It is recomputed on every bind.
		int wdith = DisplayUtil.getScreenWidth(mContext)/4;
		// The cast requires the picture's parent in class_picturelist_item to be a RelativeLayout;
		// any other parent type throws ClassCastException.
		relativeParams = (RelativeLayout.LayoutParams) holder.album_pictrue.getLayoutParams();
		relativeParams.height = wdith;
		relativeParams.width = wdith;
		// Setting the params back makes the view lay itself out again at the new size.
		holder.album_pictrue.setLayoutParams(relativeParams);
		
		// Grid cells load thumbnails, not originals.
		imageLoader.displayImage(object.getthumb(), holder.album_pictrue,
				options);

		return convertView;
	}

	public final class ViewHolder {
		ImageView album_pictrue;
	}

}
