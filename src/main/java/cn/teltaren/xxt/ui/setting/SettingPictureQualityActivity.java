/*
 * Lets the user pick normal or HD picture quality separately for uploads and downloads. initClass
 * loads this user's UserSetting before initView runs, because initView uses it to set the initial
 * checkmarks. Each row tap goes through setuploadPirtueQuality or setdownloadPirtueQuality, which
 * shows one of the two arrow icons and records the mode in a field. onClick then writes both
 * fields back through saveSetting.
 */
package cn.teltaren.xxt.ui.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.UserSetting;
import cn.teltaren.xxt.db.dao.UserSettingDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.BaseActivity;

public class SettingPictureQualityActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout upload_hd_layout, upload_normal_layout,
			download_hd_layout, download_normal_layout;
	private ImageView upload_hd_arrow, upload_normal_arrow, download_hd_arrow,
			download_normal_arrow, btn_back;
	private TextView title;
	private Bundle bundle;
	/**
	 * Mode 1 is normal quality and mode 2 is HD. Both are read from and saved to the user's
	 * UserSetting row.
	 */
	private int uploadmode = 1, downloadmode = 1;
	private UserSettingDao userSettingDao;
	private UserSetting userSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_picture_quality_activity);
		initClass();
		initView();
	}

	private void initClass() {
		bundle = getIntent().getExtras();
		userSettingDao = new UserSettingDao(this);
		// The setting is looked up by both user id and user type.
		userSetting = userSettingDao.queryUserSetting(userId, userType);
	}

	private void initView() {
		title = (TextView) findViewById(com.elvivik.school.demo.R.id.title);
		btn_back = (ImageView) findViewById(R.id.btn_back);

		upload_hd_layout = (LinearLayout) findViewById(R.id.upload_hd_layout);
		upload_normal_layout = (LinearLayout) findViewById(R.id.upload_normal_layout);
		download_hd_layout = (LinearLayout) findViewById(R.id.download_hd_layout);
		download_normal_layout = (LinearLayout) findViewById(R.id.download_normal_layout);

		upload_hd_arrow = (ImageView) findViewById(R.id.upload_hd_arrow);
		upload_normal_arrow = (ImageView) findViewById(R.id.upload_normal_arrow);
		download_hd_arrow = (ImageView) findViewById(R.id.download_hd_arrow);
		download_normal_arrow = (ImageView) findViewById(R.id.download_normal_arrow);

		btn_back.setOnClickListener(this);
		upload_hd_layout.setOnClickListener(this);
		upload_normal_layout.setOnClickListener(this);
		download_hd_layout.setOnClickListener(this);
		download_normal_layout.setOnClickListener(this);
		// Stored values set the initial state. Any stored value other than 1 is shown as HD and
		// kept as HD, so a stored 0 becomes mode 2 on the next save.
		setuploadPirtueQuality(userSetting.getuploadmode());
		setdownloadPirtueQuality(userSetting.getdownloadmode());
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.upload_hd_layout:
			setuploadPirtueQuality(2);
			break;
		case R.id.upload_normal_layout:
			setuploadPirtueQuality(1);
			break;
		case R.id.download_hd_layout:
			setdownloadPirtueQuality(2);
			break;
		case R.id.download_normal_layout:
			setdownloadPirtueQuality(1);
			break;
		default:
			break;
		}
		// The save runs after the switch for every click, the back button included, so leaving the
		// screen also rewrites the row with the current modes.
		saveSetting();
	}

	/**
	 * DBManager.insert first deletes the user's old row, so this replaces it.
	 */
	private void saveSetting() {
		userSetting.setuploadmode(uploadmode);
		userSetting.setdownloadmode(downloadmode);
		// Id and type are set on the row each time, so the insert targets this user and type.
		userSetting.setUserId(userId);
		userSetting.setUserType(userType);
		userSettingDao.insert(userSetting, userId, userType);
	}

	private void setuploadPirtueQuality(int select) {
		/* select表示选择 1:普清 2：高清 */
		if (select == 1) {
			upload_normal_arrow.setVisibility(View.VISIBLE);
			upload_hd_arrow.setVisibility(View.GONE);
			uploadmode = 1;
		} else {
			upload_normal_arrow.setVisibility(View.GONE);
			upload_hd_arrow.setVisibility(View.VISIBLE);
			uploadmode = 2;
		}
	}

	private void setdownloadPirtueQuality(int select) {
		/* select表示选择 1:普清 2：高清 */
		if (select == 1) {
			download_normal_arrow.setVisibility(View.VISIBLE);
			download_hd_arrow.setVisibility(View.GONE);
			downloadmode = 1;
		} else {
			download_normal_arrow.setVisibility(View.GONE);
			download_hd_arrow.setVisibility(View.VISIBLE);
			downloadmode = 2;
		}
	}

}
