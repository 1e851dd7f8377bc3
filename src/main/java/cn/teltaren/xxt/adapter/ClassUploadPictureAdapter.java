/*
 * Fills a grid of class-album slots, each one square image showing either an uploaded thumbnail or
 * an add-picture placeholder. Taps are not handled here but forwarded to the Handler given by the
 * owner. A slot of upload type 1 sends message 2, and any other slot sends message 3 with its
 * position in arg1.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

public class ClassUploadPictureAdapter extends WrapBaseAdapter<ClassPictrues> {
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private RelativeLayout.LayoutParams relativeParams;
	private DisplayImageOptions options;
	private Handler mHandler;

	/**
	 * The handler must be non-null before any image is tapped, because every click posts to it.
	 */
	public ClassUploadPictureAdapter(Context context, Activity ac,
			Handler handler) {
		mHandler = handler;
		mContext = context;
		mActivity = ac;
		inflater = LayoutInflater.from(context);
		options = ImageUtil.getDisplayImageOptions();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_uploadpicture_item,
					null);
			holder = new ViewHolder();
			holder.album_pictrue = (ImageView) convertView
					.findViewById(R.id.album_pictrue);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ClassPictrues object = getItem(position);
		// Each image becomes a square whose side is the screen width divided by 3.5, truncated, so
		// a 1080-pixel-wide screen gives 308 pixels. The cast below requires the image's parent in
		// the layout to be a RelativeLayout.
		int wdith = (int) ((DisplayUtil.getScreenWidth(mContext)) / 3.5);
		relativeParams = (RelativeLayout.LayoutParams) holder.album_pictrue
				.getLayoutParams();
		relativeParams.height = wdith;
		relativeParams.width = wdith;
		holder.album_pictrue.setLayoutParams(relativeParams);

		// upload type 2 is an uploaded picture; anything else shows the "add" placeholder
		if (object.getuploadtype() == 2) {
			imageLoader.displayImage(object.getthumb(), holder.album_pictrue,
					options);
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.classalbum_add_picture,
					holder.album_pictrue, options);
		}

		holder.album_pictrue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 2 decides the picture, while type 1 decides the click message. Message 3
				// carries the row position in arg1, which is why position is declared final for
				// this listener.
				if (object.getuploadtype() == 1) {
					mHandler.sendEmptyMessage(2);
				} else {
					Message msg = mHandler.obtainMessage();
					msg.what = 3;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		ImageView album_pictrue;
	}
}
