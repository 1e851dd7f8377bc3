/*
 * A ViewPager adapter for the ad banner on the study page, with one full-bleed ImageView per ad.
 * The list is shared with the activity, which refills it and then calls notifyDataSetChanged.
 * Because getItemPosition always returns POSITION_NONE, every existing page is dropped and rebuilt
 * from the new list. Tapping a page with a link opens it through IntentUtil.gotoBrowserActivity.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.teltaren.xxt.net.response.AdImageResponse;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.StringUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 学习页广告轮播：每页一张广告图，点击在内置浏览器中打开广告链接
 */
public class StudyViewPagerAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * The activity's own list: it is refilled there and then notifyDataSetChanged is called.
	 */
	private ArrayList<AdImageResponse.AdImage> list;
	private Handler mHandler;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	public StudyViewPagerAdapter(Context context, ArrayList<AdImageResponse.AdImage> list, Handler handler) {
		this.mContext = context;
		this.list = list;
		this.mHandler = handler;
		options = ImageUtil.getDisplayImageOptions();
	}

	@Override
	public int getCount() {
		// A null list gives zero pages, so instantiateItem is never asked for a position.
		return list == null ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key that instantiateItem returns is the ImageView itself.
		return view == object;
	}

	/**
	 * Pages are rebuilt after the list changes, so a refreshed ad list shows its new pictures.
	 */
	@Override
	public int getItemPosition(Object object) {
		// For example, if the list goes from 3 ads to 2, all three old pages are removed and two
		// new ones are created and reloaded.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Declared final so that the click listener reads this page's ad.
		final AdImageResponse.AdImage ad = list.get(position);
		ImageView imageView = new ImageView(mContext);
		// FIT_XY stretches the picture to the page size without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The original picture is shown; the thumb only when there is no original.
		String image = StringUtil.isEmpty(ad.getOriginal()) ? ad.getThumb() : ad.getOriginal();
		imageLoader.displayImage(image, imageView, options);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An ad without a link is only a picture.
				if (!StringUtil.isEmpty(ad.getUrl())) {
					// The ad's url and name are both passed to the browser screen.
					IntentUtil.gotoBrowserActivity(mContext, ad.getUrl(), ad.getName());
				}
			}
		});
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same ImageView that instantiateItem added for this page.
		container.removeView((View) object);
	}
}
