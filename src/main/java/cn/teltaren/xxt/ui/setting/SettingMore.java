/*
 * Secondary settings menu. Most rows open other screens, and the business row's label depends on
 * whether the user type is 1 (teacher). Tapping the cache row opens ClearCachePopup as an
 * activity. Because onCreate registers this activity through the popup's static setClickCallBack,
 * the popup's button taps come back to onClickListener, which dispatches picture, audio or full
 * cache clearing. Each clear method shows a success toast only when its FileManager call returns
 * true, and shows nothing otherwise.
 */
package cn.teltaren.xxt.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.nav.business.BusinessActivity;
import cn.teltaren.xxt.ui.popup.ClearCachePopup;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 更多设置
 */
public class SettingMore extends BaseActivity implements View.OnClickListener, ClearCachePopup.OnClearCacheClickCallBack {
	private ImageView btn_back;
	private LinearLayout push_setting, bussiness, picture_quality, clear_cache;
	private TextView bussiness_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_more);
		initView();
		// Registers this instance through a static setter so the popup activity can reach it with
		// its button taps.
		ClearCachePopup.setClickCallBack(this);
	}

	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		push_setting = (LinearLayout) findViewById(R.id.push_setting);
		bussiness = (LinearLayout) findViewById(R.id.bussiness);
		bussiness_text = (TextView) findViewById(R.id.bussiness_text);
		picture_quality = (LinearLayout) findViewById(R.id.picture_quality);
		clear_cache = (LinearLayout) findViewById(R.id.clear_cache);

		push_setting.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		bussiness.setOnClickListener(this);
		picture_quality.setOnClickListener(this);
		clear_cache.setOnClickListener(this);

		// Type 1 is the teacher role, which sees a different label for the same business screen.
		if (userType == 1) {
			bussiness_text.setText("业务协办");
		} else {
			bussiness_text.setText("业务中心");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.push_setting:
			IntentUtil.startActivity(aContext, SettingPushActivity.class);
			break;
		case R.id.bussiness:
			IntentUtil.startActivity(aContext, BusinessActivity.class);
			break;
		case R.id.picture_quality:
			IntentUtil.startActivity(aContext, SettingPictureQualityActivity.class);
			break;
		case R.id.clear_cache:
			startActivity(new Intent(this, ClearCachePopup.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 清除图片缓存
	 */
	private void clearPicCache() {
		// Clears the image loader's disk cache first, then the app's own image files; only the
		// second call's result decides whether the toast appears.
		ImageLoader.getInstance().clearDiscCache();
		if (FileManager.clearImageCache(aContext)) {
			UIUtil.showToast(aContext, "清除成功");
		}
	}

	/**
	 * 清除语音缓存
	 */
	private void clearAudioCache() {
		if (FileManager.clearAudioCache(aContext)) {
			UIUtil.showToast(aContext, "清除成功");
		}
	}

	/**
	 * 清除压缩文件缓存
	 */
	private void clearZipCache() {
		if (FileManager.clearFileCache(aContext)) {
			UIUtil.showToast(aContext, "清除成功");
		}
	}

	/**
	 * 清除录音缓存
	 */
	private void clearCommonCache() {
		// Clears the same audio cache that clearAudioCache clears.
		if (FileManager.clearAudioCache(aContext)) {
			UIUtil.showToast(aContext, "清除成功");
		}
	}

	/**
	 * 清除所有缓存
	 */
	private void clearAllCache() {
		if (FileManager.clearAllCache(aContext)) {
			UIUtil.showToast(aContext, "清除成功");
		}
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.alert_dialog_btn_clear_pic:
			clearPicCache();
			break;
		case R.id.alert_dialog_btn_clear_audio:
			clearAudioCache();
			break;
		case R.id.alert_dialog_btn_clear_all:
			clearAllCache();
			break;
		default:
			break;
		}
	}
}
