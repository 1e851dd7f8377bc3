/*
 * Hosts the main screen as five tabs: message, contacts, home-school circle, study and settings. A
 * radio-button bar is kept in step with the TabHost. onCreate reads the logged-in role from
 * AppContext; with no role it only shows the re-login dialog. With a role it builds the tabs,
 * checks for an app update, starts the two IM services and registers one receiver for
 * connectivity, re-login, permission-update and new-message broadcasts. Another screen can store a
 * tab index under CHANGETABINDEX for onRestart to apply once, and Back must be pressed twice
 * within two seconds to send the task to the background.
 */
package cn.teltaren.xxt.ui;

import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.manager.ParentHelper;
import cn.teltaren.xxt.net.IMPushService;
import cn.teltaren.xxt.net.IMService;
import cn.teltaren.xxt.net.api.ApiClient;
import cn.teltaren.xxt.net.response.UpdateAppResponse;
import cn.teltaren.xxt.ui.contacts.ContactsActivity;
import cn.teltaren.xxt.ui.homeschoolcircle.HomeSchoolCircleActivity;
import cn.teltaren.xxt.ui.message.MessageParentActivity;
import cn.teltaren.xxt.ui.message.MessageTeacherActivity;
import cn.teltaren.xxt.ui.setting.SettingActivity;
import cn.teltaren.xxt.ui.study.StudyActivity;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

/**
 * Each tab's content is a separate Activity started from an Intent, so this class only switches
 * tabs and owns the shared bottom bar, services and receiver.
 */
public class MainFrameworkActivity extends TabActivity {
	private static final String TAG = "MainFrameworkActivity";
	/**
	 * 切换TAB的机理
	 */
	public static final String CHANGETABINDEX = "changetabindex";

	/**
	 * 当前页面是否处于可见状态
	 */
	public static boolean isVisible;

	/**
	 * The group's check-change listener moves tabHost, and changeTab checks the matching button,
	 * so icon and page stay in agreement from either side.
	 */
	private RadioGroup rgMainItemGroup;
	private RadioButton rbMainItemMsgList;
	private RadioButton rbMainItemAddress;
	private RadioButton rbMainItemHomeSchool;
	private RadioButton rbMainItemStudy;
	private RadioButton rbMainItemSetting;

	private TabHost tabHost;
	/**
	 * One spec field is reused for each addTab call in initView; it holds only the last tab's spec
	 * afterwards.
	 */
	private TabHost.TabSpec spec;

	private Context aContext;
	/**
	 * Null when not logged in or the session expired; then initView never runs and tabHost, the
	 * radio buttons and msgListUnreadDot stay null.
	 */
	private Role currentRole;
	
	/**
	 * Shown when a new message arrives while another tab is current, hidden again when the message
	 * button is checked.
	 */
	private View msgListUnreadDot;

	private int userId;
	/**
	 * 1 selects the teacher message screen and drawables; any other value selects the parent ones.
	 */
	private int userType;

	private AppContext appContext;
	
	/**
	 * Set only when this activity started IMService itself because it was not alive.
	 */
	private Intent service;

	/**
	 * Default preferences, used by checkVersion for its per-account, per-version first-start flag.
	 */
	private SharedPreferences preference;

	/**
	 * 上次按返回键的时间
	 */
	private long mExitTime;

	/**
	 * Runs on the main thread; message 1 comes from the permission-update broadcast and shows the
	 * re-login dialog over AppManager's current activity rather than over this one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 改变了用户的权限信息
			if (msg.what == 1) {
				UIUtil.reLoginDialog(AppManager.currentActivity(), "权限发生改变,可以使用更多的功能。请重新登录!");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_framework_activity);
		this.appContext = (AppContext) this.getApplicationContext();
		this.aContext = this;
		this.preference = PreferenceManager.getDefaultSharedPreferences(this);
		this.currentRole = appContext.getCurrentRole();
		if (this.currentRole == null) {
			// 未登陆 或者登陆超时
			UIUtil.reLoginDialog(aContext, aContext.getString(R.string.session_over_time));
		} else {
			// is_first_login defaults to true, so the first time this runs it stores false and
			// records the login time; later runs skip both.
			if (SharedPreferencesUtil.getBoolean(aContext, "is_first_login", true)) {
				SharedPreferencesUtil.saveBoolean(aContext, "is_first_login", false);
				SharedPreferencesUtil.saveString(aContext, "first_login_time", DateUtil.dateToString(new Date()));
			}
			this.userId = this.currentRole.getUserId();
			this.userType = this.currentRole.getUserType();
			ParentHelper.init(aContext);
			// Must run before the receiver is registered, because the new-message branch reads
			// tabHost and msgListUnreadDot.
			initView(userType);
			checkVersion();
			// Role info is handed to each service before the isAlive check, so a service that is
			// already running still gets the current user.
			IMService.setRoleInfo(this, userId, userType);
			if (!IMService.isAlive) {
				service = new Intent(this, IMService.class);
				startService(service);
			}
			IMPushService.setRoleInfo(this, userId, userType);
			if (!IMPushService.isAlive) {
				startService(new Intent(this, IMPushService.class));
			}
			// 注册广播
			IntentFilter mFilter = new IntentFilter();
			// The receiver is registered only on this branch; with no role it never is.
			mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			mFilter.addAction("cn.teltaren.xxt.reLogin");
			mFilter.addAction("cn.teltaren.xxt.permission.update");
			mFilter.addAction("cn.teltaren.xxt.new.message");
			registerReceiver(mBroadcastReceiver, mFilter);
		}
	}

	/**
	 * 监听网络状态
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		// Reused across broadcasts; refreshed on each connectivity change.
		private ConnectivityManager connectivityManager;
		private NetworkInfo info;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// HttpManager.isNetAvailable is a shared flag that other code reads; onStart sets it
			// back to true.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				Log.d("mark", "网络状态已经改变");
				connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					String name = info.getTypeName();
					Log.d("mark", "当前网络名称：" + name);
					HttpManager.isNetAvailable = true;
				} else {
					Log.d("mark", "没有可用网络");
					UIUtil.showToast(getBaseContext(), "当前无网络信号");
					HttpManager.isNetAvailable = false;
				}
			} else if ("cn.teltaren.xxt.reLogin".equals(action)) {
				String resultMsg = intent.getStringExtra("resultMsg");
				// A missing or empty resultMsg falls back to the session-over-time string.
				if (StringUtil.isEmpty(resultMsg)) {
					resultMsg = aContext.getResources().getString(R.string.session_over_time);
				}
				UIUtil.reLoginDialog(aContext, resultMsg);
			} else if ("cn.teltaren.xxt.new.message".equals(action)) {
				// 消息更新后修改消息列表的消息状态为未读
				if(MainFrameworkActivity.this.tabHost.getCurrentTab() != 0){
					// Index 0 is the message tab; on it the list is already visible, so no dot is
					// needed.
					MainFrameworkActivity.this.msgListUnreadDot.setVisibility(View.VISIBLE);
				}
			} else if ("cn.teltaren.xxt.permission.update".equals(action)) {
				boolean permissionUpdate = intent.getBooleanExtra("permissionUpdate", false);
				// A missing extra counts as false and is ignored; true goes through handler to
				// show the dialog.
				if (permissionUpdate) {
					handler.sendEmptyMessage(1);
				}
			}
		}
	};

	/**
	 * 检测程序是否需要更新
	 */
	private void checkVersion() {
		// On later starts, the launching intent may carry hasNewVersion, downUrl and desc; if
		// hasNewVersion is set the prompt shows at once, otherwise the server is asked in the
		// background.
		String account = currentRole.getAccount();
		// The preference key joins account and version name, e.g. account "abc" with version "2.1"
		// gives "abc2.1". The key defaults to true and is stored as false on the first start of
		// this version for the account; the check below runs on the starts after that.
		String currentVersion = account + appContext.getVersionName();
		boolean isFirstLogin = preference.getBoolean(currentVersion, true);
		if (isFirstLogin) {
			preference.edit().putBoolean(currentVersion, false).commit();
		} else {
			// 更新版本信息
			Intent intent = getIntent();
			boolean hasNewVersion = intent.getBooleanExtra("hasNewVersion", false);
			String downUrl = intent.getStringExtra("downUrl");
			String desc = intent.getStringExtra("desc");
			if (hasNewVersion) {
				UIUtil.promptUpdateVerion(this, desc, downUrl);
			} else {
				// The fields carry the parsed response to onPostExecute; any exception in the
				// request or parse leaves isHasNew false, so no prompt appears.
				new AsyncTask<Void, Void, Boolean>() {
					String downUrl;
					String desc;
					boolean isHasNew;

					@Override
					protected Boolean doInBackground(Void... params) {
						String appVersion = appContext.getVersionName();
						try {
							String responseBody = ApiClient.updateAppRequest(aContext, appVersion);
							UpdateAppResponse response = HttpManager.jsonParse(responseBody, UpdateAppResponse.class);
							isHasNew = response.isHasNew();
							downUrl = response.getDownUrl();
							desc = response.getDesc();
						} catch (Exception e) {
							e.printStackTrace();
						}
						return isHasNew;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						if (result) {
							UIUtil.promptUpdateVerion(aContext, desc, downUrl);
						}
					}

				}.execute();
			}
		}
	}

	/**
	 * 初始化控件
	 */
	public void initView(int userType) {
		// Tabs are added as message 0, contacts 1, home-school 2, study 3 and settings 4.
		// onCheckedChanged, changeTab, CHANGETABINDEX and the unread-dot checks all rely on these
		// indexes, so reordering them breaks each of those.
		tabHost = super.getTabHost();

		Intent msgIntent;
		// 消息
		if (userType == 1) {
			msgIntent = new Intent(this, MessageTeacherActivity.class);
		} else {
			msgIntent = new Intent(this, MessageParentActivity.class);
		}
		// Indicators are empty strings; the radio buttons found below serve as the visible bar.
		this.spec = tabHost.newTabSpec("message").setIndicator("").setContent(msgIntent);
		tabHost.addTab(spec);

		// 通讯录
		Intent addressIntent = new Intent(this, ContactsActivity.class);
		spec = tabHost.newTabSpec("address").setIndicator("").setContent(addressIntent);
		tabHost.addTab(spec);

		// 家校圈
		Intent homeSchoolIntent = new Intent(this, HomeSchoolCircleActivity.class);
		spec = tabHost.newTabSpec("homeschool").setIndicator("").setContent(homeSchoolIntent);
		tabHost.addTab(spec);

		// 潜心学习
		Intent studyIntent = new Intent(this, StudyActivity.class);
		spec = tabHost.newTabSpec("stydy").setIndicator("").setContent(studyIntent);
		tabHost.addTab(spec);

		// 设置
		Intent settingIntent = new Intent(this, SettingActivity.class);
		spec = tabHost.newTabSpec("settingIntent").setIndicator("").setContent(settingIntent);
		tabHost.addTab(spec);

		rgMainItemGroup = (RadioGroup) findViewById(R.id.radioGroup_main);
		rbMainItemMsgList = (RadioButton) findViewById(R.id.rb_msg_list);
		rbMainItemAddress = (RadioButton) findViewById(R.id.rb_address);
		rbMainItemHomeSchool = (RadioButton) findViewById(R.id.rb_homeschool);
		rbMainItemStudy = (RadioButton) findViewById(R.id.rb_study);
		rbMainItemSetting = (RadioButton) findViewById(R.id.rb_setting);
		msgListUnreadDot = (View)findViewById(R.id.msg_list_dot);

		if (userType == 1) {
			// 教师
			rbMainItemMsgList.setBackgroundResource(R.drawable.main_tab_message_ls);
			rbMainItemAddress.setBackgroundResource(R.drawable.main_tab_address_ls);
			rbMainItemHomeSchool.setBackgroundResource(R.drawable.main_tab_homeschool_ls);
			rbMainItemStudy.setBackgroundResource(R.drawable.main_tab_study_ls);
			rbMainItemSetting.setBackgroundResource(R.drawable.main_tab_setting_ls);
		} else {
			// 家长
			rbMainItemMsgList.setBackgroundResource(R.drawable.main_tab_message_jz);
			rbMainItemAddress.setBackgroundResource(R.drawable.main_tab_address_jz);
			rbMainItemHomeSchool.setBackgroundResource(R.drawable.main_tab_homeschool_jz);
			rbMainItemStudy.setBackgroundResource(R.drawable.main_tab_study_jz);
			rbMainItemSetting.setBackgroundResource(R.drawable.main_tab_setting_jz);
		}

		// Each checked button sets the matching tab index; the home-school case also checks the
		// role's permission.
		rgMainItemGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_msg_list:
					tabHost.setCurrentTab(0);
					// Checking the message button clears the unread dot.
					if(msgListUnreadDot.isShown()){
						msgListUnreadDot.setVisibility(View.GONE);
					}
					break;
				case R.id.rb_address:
					tabHost.setCurrentTab(1);
					break;
				case R.id.rb_homeschool:
					// 权限 暂未开放功能
					if (!TextUtils.isEmpty(currentRole.getRoleCode()) && currentRole.getRoleCode().contains("JiaXiaoQuanV2")) {
						tabHost.setCurrentTab(2);
						rbMainItemHomeSchool.setChecked(true);
					} else {
						// 切换到原来的图标页面
						changeTab(tabHost.getCurrentTab());
						UIUtil.showToast(aContext, aContext.getString(R.string.role_permission_hint_txt));
						rbMainItemHomeSchool.setChecked(false);
					}
					break;
				case R.id.rb_study:
					tabHost.setCurrentTab(3);
					break;
				case R.id.rb_setting:
					tabHost.setCurrentTab(4);
					break;
				default:
					break;
				}
			}
		});
		// 默认显示第一个页面
		changeTab(0);
	}

	/**
	 * 切换页面并改变图标状态
	 * 
	 * @param index
	 */
	public void changeTab(int index) {
		// Sets the page, then checks its button; a button whose state changes fires
		// onCheckedChanged, so index 0 also hides the dot and index 2 passes through the
		// permission check. Indexes other than 0 to 4 check no button.
		tabHost.setCurrentTab(index);
		switch (index) {
		case 0:
			rbMainItemMsgList.setChecked(true);
			break;
		case 1:
			rbMainItemAddress.setChecked(true);
			break;
		case 2:
			rbMainItemHomeSchool.setChecked(true);
			break;
		case 3:
			rbMainItemStudy.setChecked(true);
			break;
		case 4:
			rbMainItemSetting.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		// Network is assumed available until a connectivity broadcast reports otherwise.
		super.onStart();
		Log.v(TAG, "onStart");
		// 默认为网络连接状态
		HttpManager.isNetAvailable = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// -1 means no request; it is reset before switching so a stored index applies only once.
		int index = SharedPreferencesUtil.getInt(this, CHANGETABINDEX, -1);
		if (index != -1) {
			SharedPreferencesUtil.saveInt(this, CHANGETABINDEX, -1);
			changeTab(index);
		}
		Log.v(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		// true from here until onStop, so other code can tell the main screen is showing.
		isVisible = true;
		// Heartbeat runs at IMService.NOMAL_RATE while this screen is in use; onDestroy switches
		// it to SLOW_RATE.
		IMService.setCurrentHeadRat(IMService.NOMAL_RATE);
		// 清除通知栏
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		// Opening the screen clears the new-message notification.
		notificationManager.cancel(IMService.NOTIFICATION_NEW_MESSAGE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
		isVisible = false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.v(TAG, "onSaveInstanceState ");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.v(TAG, "onRestoreInstanceState ");
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");
		// An exception here, such as unregistering after the no-role path in onCreate skipped
		// registration, is caught so super.onDestroy still runs; steps after the failing one are
		// skipped.
		try {
			ImageLoader.getInstance().clearMemoryCache();
			unregisterReceiver(mBroadcastReceiver);
			FileManager.clearTempCache(aContext);
			//降低
			IMService.setCurrentHeadRat(IMService.SLOW_RATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A Back release is routed to onKeyDown and never reaches super, so default back handling
		// does not run. Returning true marks every event as handled.
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			this.onKeyDown(event.getKeyCode(), event);
		} else {
			super.dispatchKeyEvent(event);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// mExitTime starts at 0, so the first press always shows the toast. For example, a
			// press at t=10000 stores 10000; a press at 11500 (diff 1500) sends the task back,
			// while one at 12500 shows the toast again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {
				// The activity and its tabs stay alive instead of finishing.
				moveTaskToBack(true);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	
	// 设置消息未读标记
	public void setMsgListUnreadDotVisible(){
		// msgListUnreadDot is set only in initView, after tabHost, so this null check also guards
		// tabHost on the no-role path.
		if(msgListUnreadDot != null && tabHost.getCurrentTab() != 0){
			msgListUnreadDot.setVisibility(View.VISIBLE);
		}
	}
}
