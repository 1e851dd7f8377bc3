/*
 * Builds one row view per ClassAlbum for a list by inflating class_albumlist_item and caching its
 * child views in a ViewHolder stored as the row's tag. When the list passes a previously built row
 * as convertView, getView reads the holder back instead of searching the view tree again. The
 * album items themselves live in the list kept by WrapBaseAdapter.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.ClassAlbum;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SampleListAdapter extends WrapBaseAdapter<ClassAlbum>{

	private RelativeLayout.LayoutParams relativeParams;
	private Context mContext;
	private Activity mActivity;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public SampleListAdapter(Context context,Activity ac){
		super();
		mContext = context;
		mActivity = ac;
		inflater = LayoutInflater.from(mContext);
		options = ImageUtil.getDisplayImageOptions();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created only when a new row is inflated; on reuse it comes from the tag
		// set below, so every row this adapter returns carries a ViewHolder.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.class_albumlist_item, null);
			holder = new ViewHolder();
			holder.album_name = (TextView)convertView.findViewById(R.id.album_name);
			holder.album_createtime = (TextView)convertView.findViewById(R.id.album_createtime);
			holder.album_goodcount = (TextView)convertView.findViewById(R.id.album_goodcount);
			holder.album_commentcount = (TextView)convertView.findViewById(R.id.album_commentcount);
			holder.album_image1 = (ImageView)convertView.findViewById(R.id.album_image1);
			holder.album_image_layout = (LinearLayout)convertView.findViewById(R.id.album_image_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		return convertView;
	}
	
	/**
	 * View references are looked up once per inflated row, so handing back a recycled row needs no
	 * further findViewById calls.
	 */
	public final class ViewHolder {
		TextView album_name;
		TextView album_createtime;
		TextView album_goodcount;
		TextView album_commentcount;
		ImageView album_image1;
		ImageView album_image2;
		ImageView album_image3;
		ImageView album_image4;
		ImageView album_image5;
		LinearLayout album_image_layout;
	}
}
