/*
 * Main settings screen: it shows the current role's avatar, name and user type, and routes each
 * row tap to another screen, an invite share sheet or logout. The profile is refreshed in onResume
 * rather than onCreate, so changes made on screens opened from here show up on return. ShareSDK is
 * initialised in onCreate and stopped in onDestroy, bracketing its use by the invite row. Logging
 * out stops the IM service, snapshots the app info into params and clears login state. It then
 * sends the logout request on ExitThread while this screen closes and the login screen opens.
 */
package cn.teltaren.xxt.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.db.dao.PublicMessageDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.IMService;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.collect.CollectListActivity;
import cn.teltaren.xxt.ui.login.ChooseRoleActivity;
import cn.teltaren.xxt.ui.nav.feedback.FeedbackListActivity;
import cn.teltaren.xxt.ui.popup.GuidePagePopup;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Map;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each row layout is registered as clickable and dispatched in onClick by its view id.
	 */
	private LinearLayout setting_base, setting_changerole, setting_collect, setting_more, setting_feedback, setting_about, setting_change_password, setting_invite;
	private TextView setting_name, setting_type, exit_app;
	private ImageView setting_avatar;
	private PublicMessageDao publicmessagedao;
	/**
	 * Set on the main thread just before ExitThread starts; the thread reads it for the logout
	 * request.
	 */
	private Map<String, Object> params;
	/**
	 * Text that the invite row hands to the share sheet.
	 */
	private String INVITE_TXT = "和教育，TA已不止是简单的手机短信，TA已升级为全新手机客户端，让你一手掌握孩子成长精彩，还能免费跟老师、家长通话。我已经在用，你也来体验吧！下载地址：http://download.example/app";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		ShareSDK.initSDK(this);
		initView();
		// Shows the guide overlay for the settings screen, keyed by user id and user type.
		AppManager.startGuideActivity(this, GuidePagePopup.SETTING, userId, userType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, not only when it is first created.
		initData();
	}

	private void initView() {
		publicmessagedao = new PublicMessageDao(aContext);
		setting_base = (LinearLayout) findViewById(R.id.setting_base);
		setting_change_password = (LinearLayout) findViewById(R.id.setting_change_password);
		setting_changerole = (LinearLayout) findViewById(R.id.setting_changerole);
		setting_collect = (LinearLayout) findViewById(R.id.setting_collect);
		setting_more = (LinearLayout) findViewById(R.id.setting_more);
		setting_feedback = (LinearLayout) findViewById(R.id.setting_feedback);
		setting_about = (LinearLayout) findViewById(R.id.setting_about);
		setting_avatar = (ImageView) findViewById(R.id.setting_avatar);
		setting_name = (TextView) findViewById(R.id.setting_name);
		setting_type = (TextView) findViewById(R.id.setting_type);
		setting_invite = (LinearLayout) findViewById(R.id.setting_invite);
		exit_app = (TextView) findViewById(R.id.exit_app);

		setting_base.setOnClickListener(this);
		setting_change_password.setOnClickListener(this);
		setting_changerole.setOnClickListener(this);
		setting_collect.setOnClickListener(this);
		setting_more.setOnClickListener(this);
		setting_feedback.setOnClickListener(this);
		setting_about.setOnClickListener(this);
		setting_invite.setOnClickListener(this);
		exit_app.setOnClickListener(this);
	}

	private void initData() {
		DisplayImageOptions options = ImageUtil.getAvatarDisplayImageOptions();
		imageLoader.displayImage(currentRole.getAvatarThumb(), setting_avatar, options);
		setting_name.setText(currentRole.getUserName());
		// Types 1, 2 and 3 map to the teacher, parent and student labels; any other value leaves
		// whatever text the view already had.
		switch (userType) {
		case 1:
			setting_type.setText("教师用户");
			break;
		case 2:
			setting_type.setText("家长用户");
			break;
		case 3:
			setting_type.setText("学生用户");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_base:
			IntentUtil.startActivity(aContext, SettingAccountActivity.class);
			break;
		case R.id.setting_change_password:
			IntentUtil.startActivity(aContext, SettingAccountChangePasswordActivity.class);
			break;
		case R.id.setting_changerole:
			IntentUtil.startActivity(aContext, ChooseRoleActivity.class);
			break;
		case R.id.setting_collect:
			IntentUtil.startActivity(aContext, CollectListActivity.class);
			break;
		case R.id.setting_more:
			IntentUtil.startActivity(aContext, SettingMore.class);
			break;
		case R.id.setting_feedback:
			IntentUtil.startActivity(aContext, FeedbackListActivity.class);
			break;
		case R.id.setting_about:
			IntentUtil.startActivity(aContext, SettingAbout.class);
			break;
		case R.id.setting_invite:
			OnekeyShare oks = new OnekeyShare();
			// The notification icon and title come from a different R class than the layout ids
			// used here.
			oks.setNotification(com.elvivik.school.demo.R.drawable.ic_launcher, getString(com.elvivik.school.demo.R.string.app_name));
			// 分享文本
			oks.setText(INVITE_TXT);
			oks.setAddress("");
			oks.show(this);
			break;
		case R.id.exit_app:
			IMService.isAlive = false;
			Intent service = new Intent(this, IMService.class);
			stopService(service);
			// The app info is captured before login state is cleared, and reaches ExitThread
			// through the params field.
			params = appContext.getAppInfo();
			appContext.clearLoginState();
			// The logout request runs off the main thread and nothing waits for it, so the app
			// exit, finish and the jump to login all happen immediately.
			ExitThread exitThread = new ExitThread();
			exitThread.start();
			AppManager.AppExit(aContext);
			finish();
			IntentUtil.gotoLoginActivity(aContext,1);
			break;
		default:
			break;
		}
	}

	/**
	 * Background thread for the logout call: any Throwable is printed and swallowed. Login state
	 * is cleared again once the request returns.
	 */
	class ExitThread extends Thread{
		@Override
		public void run() {
			try {
				LoginApi.loginOutRequest(aContext, params);
				appContext.clearLoginState();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
	}
}
