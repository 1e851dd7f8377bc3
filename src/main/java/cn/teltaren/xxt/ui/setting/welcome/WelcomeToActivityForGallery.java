/*
 * Shows a swipeable introduction of five pictures with a row of dots marking the current page, and
 * a button on the last page that closes the screen. initView creates one dot per picture, installs
 * GalleryAdapter and a page listener, then calls showPage(0) itself because ViewPager does not
 * report the first page as selected. showPage repaints every dot and the button on each page
 * change.
 */
package cn.teltaren.xxt.ui.setting.welcome;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.BitmapUtil;

/**
 * 功能介绍：左右滑动浏览介绍图片，圆点提示当前页，最后一页点击按钮返回
 */
public class WelcomeToActivityForGallery extends BaseActivity implements View.OnClickListener {

	/**
	 * Drawable names of the introduction pictures, one page each. They are looked up by name, so a
	 * picture the build does not ship leaves its page blank.
	 */
	private static final String[] PICTURES = { "welcome_pic01", "welcome_pic02", "welcome_pic03",
			"welcome_pic04", "welcome_pic05" };

	private ViewPager viewpager;
	private LinearLayout point_hint_layout;
	private Button welcome_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_to_activity_for_gallery);
		initView();
	}

	private void initView() {
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		point_hint_layout = (LinearLayout) findViewById(R.id.point_hint_layout);
		welcome_start = (Button) findViewById(R.id.welcome_start);
		welcome_start.setOnClickListener(this);

		// One dot per picture, 8dp apart.
		int margin = BitmapUtil.dip2px(this, 4);
		for (int i = 0; i < PICTURES.length; i++) {
			ImageView point = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 4dp on both sides of each dot; neighbouring margins add up to the 8dp gap, and the
			// outer dots keep 4dp from the edges.
			params.setMargins(margin, 0, margin, 0);
			point.setLayoutParams(params);
			// Dots start without an image; showPage sets them, so it has to run after this loop.
			point_hint_layout.addView(point);
		}

		viewpager.setAdapter(new GalleryAdapter());
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		showPage(0);
	}

	/**
	 * Marks the dot of the page shown; the button shows only on the last page.
	 */
	private void showPage(int position) {
		// Every dot is reset each time, so only the dot at position is selected, e.g. page 2
		// leaves dots 0, 1, 3 and 4 unselected.
		for (int i = 0; i < point_hint_layout.getChildCount(); i++) {
			((ImageView) point_hint_layout.getChildAt(i)).setImageResource(BitmapUtil.getDrawableIndentifier(this,
					i == position ? "welcome_point_selected" : "welcome_point_unselected"));
		}
		// With five pictures the button shows at position 4 only.
		welcome_start.setVisibility(position == PICTURES.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.welcome_start:
			// The start button just closes this screen, returning to whatever opened it.
			finish();
			break;
		default:
			break;
		}
	}

	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PICTURES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the ImageView itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(WelcomeToActivityForGallery.this);
			// FIT_XY stretches each picture to fill the page, ignoring its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setImageResource(BitmapUtil.getDrawableIndentifier(WelcomeToActivityForGallery.this,
					PICTURES[position]));
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes a page ViewPager no longer keeps, undoing the addView in instantiateItem.
			container.removeView((View) object);
		}
	}
}
