/*
 * Shows the picture addresses passed in the intent as a swipeable gallery, starting at a given
 * index, with an index/total counter. onCreate reads ITEMS and POSITION, falling back to an empty
 * list and page 0, then initView installs PicPagerAdapter, jumps to the start page and shows its
 * number. Each page is an ImageView filled by imageLoader.
 */
package cn.teltaren.xxt.ui.study;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.ImageUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * 图片浏览：左右滑动查看一组图片（http或file://地址），点击图片关闭
 */
public class BrowserPicActivity extends BaseActivity implements View.OnClickListener {

	public static final String ITEMS = "items";
	public static final String POSITION = "position";

	private ArrayList<String> items;
	private int position = 0;
	private ViewPager viewpager;
	private TextView page_index;
	private ImageView btn_back;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser_pic_activity);
		items = getIntent().getStringArrayListExtra(ITEMS);
		if (items == null) {
			// An empty list keeps getCount and showPageIndex working when the extra is missing.
			items = new ArrayList<String>();
		}
		position = getIntent().getIntExtra(POSITION, 0);
		options = ImageUtil.getDisplayImageOptions();
		initView();
	}

	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		page_index = (TextView) findViewById(R.id.page_index);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		btn_back.setOnClickListener(this);
		viewpager.setAdapter(new PicPagerAdapter());
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				showPageIndex(position);
			}
		});
		viewpager.setCurrentItem(position);
		// Reads the page back from the pager instead of using position, since setCurrentItem
		// clamps an out-of-range index, e.g. 7 with 3 items shows 3/3.
		showPageIndex(viewpager.getCurrentItem());
	}

	/**
	 * e.g. the third of five pictures shows "3/5".
	 */
	private void showPageIndex(int index) {
		// An empty list shows no counter instead of "1/0".
		page_index.setText(items.size() == 0 ? "" : (index + 1) + "/" + items.size());
	}

	@Override
	public void onClick(View v) {
		// Both the back icon and every picture use this listener, so any tap closes the screen.
		finish();
	}

	private class PicPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(BrowserPicActivity.this);
			// FIT_CENTER keeps the whole picture visible at its own aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageLoader.displayImage(items.get(position), imageView, options);
			imageView.setOnClickListener(BrowserPicActivity.this);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
