/*
 * A ViewPager adapter that shows one full-size class-album photo per page. Each page is a plain
 * ImageView, filled asynchronously by the shared ImageLoader. The page view is also the key that
 * ViewPager tracks, and destroyItem removes that same view. A long press on a page is not handled
 * here: it is passed to the owning activity through the Handler given to the constructor.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.teltaren.xxt.db.bean.ClassPictrues;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 班级相册图片详情：ViewPager中每页显示一张原图，长按弹出收藏/分享面板
 */
public class ClassPictureDetailAdapter extends PagerAdapter {
	private Context mContext;
	private List<ClassPictrues> list;
	/**
	 * Receives the long-press messages that instantiateItem sends. It must not be null once pages
	 * are created.
	 */
	private Handler mHandler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public ClassPictureDetailAdapter(Context context, List<ClassPictrues> list, Handler handler) {
		this.mContext = context;
		this.list = list;
		this.mHandler = handler;
		options = ImageUtil.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		// A null list counts as zero pages, so no page is created and list.get is never reached.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the view itself, so an identity check is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The original image is loaded, not the thumbnail, because this is the detail view.
		imageLoader.displayImage(list.get(position).getoriginal(), imageView, options);
		// A long press asks the activity for the collect/share panel: what 1, the page as the
		// anchor in obj and the photo position in arg2.
		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Message msg = mHandler.obtainMessage();
				msg.what = 1;
				msg.obj = v;
				msg.arg2 = position;
				mHandler.sendMessage(msg);
				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
