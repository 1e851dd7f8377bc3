/*
 * Shows and edits one user's push settings: message reminders, the do-not-disturb switch and its
 * start and end times. onCreate loads the stored UserSetting for userId and userType, initView
 * wires every control to onClick, and showSetting copies the values into the views. Each change in
 * onClick writes into userSetting and calls saveSetting, which stores the whole row and repaints,
 * so the screen shows the values just stored.
 */
package cn.teltaren.xxt.ui.setting;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import cn.teltaren.xxt.db.bean.UserSetting;
import cn.teltaren.xxt.db.dao.UserSettingDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.BaseActivity;

/**
 * 推送设置：消息提醒开关、免打扰开关和免打扰时段，保存在UserSetting表中
 */
public class SettingPushActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btn_back;
	private CheckBox push_chatmessage, push_homeschoolcomment, push_classalbumcomment, push_disturb;
	private LinearLayout disturb_time_layout, starttime_layout, endtime_layout;
	private TextView starttime_text, endtime_text;
	private UserSettingDao userSettingDao;
	/**
	 * The current user's row, or the defaults when none is stored yet. Every change is written at
	 * once.
	 */
	private UserSetting userSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_push_activity);
		userSettingDao = new UserSettingDao(this);
		// Loaded before showSetting, which reads it straight away.
		userSetting = userSettingDao.queryUserSetting(userId, userType);
		initView();
		showSetting();
	}

	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		push_chatmessage = (CheckBox) findViewById(R.id.push_chatmessage);
		push_homeschoolcomment = (CheckBox) findViewById(R.id.push_homeschoolcomment);
		push_classalbumcomment = (CheckBox) findViewById(R.id.push_classalbumcomment);
		push_disturb = (CheckBox) findViewById(R.id.push_disturb);
		disturb_time_layout = (LinearLayout) findViewById(R.id.disturb_time_layout);
		starttime_layout = (LinearLayout) findViewById(R.id.starttime_layout);
		endtime_layout = (LinearLayout) findViewById(R.id.endtime_layout);
		starttime_text = (TextView) findViewById(R.id.starttime_text);
		endtime_text = (TextView) findViewById(R.id.endtime_text);

		btn_back.setOnClickListener(this);
		push_chatmessage.setOnClickListener(this);
		push_homeschoolcomment.setOnClickListener(this);
		push_classalbumcomment.setOnClickListener(this);
		push_disturb.setOnClickListener(this);
		starttime_layout.setOnClickListener(this);
		endtime_layout.setOnClickListener(this);
	}

	/**
	 * The quiet period rows are shown only while do-not-disturb is on.
	 */
	private void showSetting() {
		// Flags are stored as ints: any non-zero value counts as on, and onClick writes back 1 or
		// 0.
		push_chatmessage.setChecked(userSetting.getpushChatmessage() != 0);
		push_homeschoolcomment.setChecked(userSetting.getpushHomeschoolcomment() != 0);
		push_classalbumcomment.setChecked(userSetting.getpushClassalbumcomment() != 0);
		push_disturb.setChecked(userSetting.getpushDisturb() != 0);
		// Driven by the stored flag rather than the checkbox, so after each save the time rows
		// follow what was written.
		disturb_time_layout.setVisibility(userSetting.getpushDisturb() != 0 ? View.VISIBLE : View.GONE);
		starttime_text.setText(formatTime(userSetting.getpushStarttimehour(), userSetting.getpushStarttimeminute()));
		endtime_text.setText(formatTime(userSetting.getpushEndtimehour(), userSetting.getpushEndtimeminute()));
	}

	/**
	 * e.g. 8 and 5 give "08:05".
	 */
	private String formatTime(int hour, int minute) {
		return String.format("%02d:%02d", hour, minute);
	}

	/**
	 * DBManager.insert first deletes the user's old row, so this also replaces an existing one.
	 */
	private void saveSetting() {
		// Stamps the owner on the row before every write, so the stored row carries the current
		// user and type whatever the loaded object held.
		userSetting.setUserId(userId);
		userSetting.setUserType(userType);
		userSettingDao.insert(userSetting, userId, userType);
		// Repaints from userSetting so the quiet-period rows appear or hide at once when the
		// switch changes.
		showSetting();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Takes the same path as the system back key.
			onBackPressed();
			break;
		case R.id.push_chatmessage:
			// A CheckBox has already toggled itself when its click listener runs, so isChecked
			// gives the new state.
			userSetting.setpushChatmessage(push_chatmessage.isChecked() ? 1 : 0);
			saveSetting();
			break;
		case R.id.push_homeschoolcomment:
			userSetting.setpushHomeschoolcomment(push_homeschoolcomment.isChecked() ? 1 : 0);
			saveSetting();
			break;
		case R.id.push_classalbumcomment:
			userSetting.setpushClassalbumcomment(push_classalbumcomment.isChecked() ? 1 : 0);
			saveSetting();
			break;
		case R.id.push_disturb:
			userSetting.setpushDisturb(push_disturb.isChecked() ? 1 : 0);
			saveSetting();
			break;
		case R.id.starttime_layout:
			// The picker opens at the stored start time in 24-hour mode; cancelling saves nothing,
			// because only onTimeSet writes.
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					userSetting.setpushStarttimehour(hourOfDay);
					userSetting.setpushStarttimeminute(minute);
					saveSetting();
				}
			}, userSetting.getpushStarttimehour(), userSetting.getpushStarttimeminute(), true).show();
			break;
		case R.id.endtime_layout:
			// The end time is picked the same way, starting from the stored end time, and is saved
			// on its own as soon as it is set.
			new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					userSetting.setpushEndtimehour(hourOfDay);
					userSetting.setpushEndtimeminute(minute);
					saveSetting();
				}
			}, userSetting.getpushEndtimehour(), userSetting.getpushEndtimeminute(), true).show();
			break;
		default:
			break;
		}
	}
}
