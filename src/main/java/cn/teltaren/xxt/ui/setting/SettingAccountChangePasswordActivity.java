/*
 * Lets the signed-in user change their account password. submit() checks the three text fields in
 * a fixed order and stops at the first check that fails, showing a toast. When every check passes,
 * it shows a blocking progress dialog and runs the request on an AsyncTask. The background work
 * parses the reply and, through its finally block, always posts one Message to handler: what is 1
 * on success, or -1 carrying the AppException. handler runs on the main thread, dismisses the
 * dialog, and on success clears the stored login state and password before asking for a fresh
 * login.
 */
package cn.teltaren.xxt.ui.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.SettingAccountChangePasswordResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

/**
 * 修改账号密码
 */
public class SettingAccountChangePasswordActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private ImageView setting_account_btn_back;
	private Button setting_account_btn_submit;

	private EditText setting_account_change_password_old;
	private EditText setting_account_change_password_new;
	private EditText setting_account_change_password_new_re;

	private ProgressDialog mSendingDialog;

	private SettingAccountChangePasswordResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_account_change_password_activity);
		initView();
		loadData();
	}

	public void initView() {
		setting_account_btn_back = (ImageView) findViewById(R.id.setting_account_btn_back);
		setting_account_btn_back.setOnClickListener(this);
		setting_account_btn_submit = (Button) findViewById(R.id.setting_account_btn_submit);
		setting_account_btn_submit.setOnClickListener(this);

		setting_account_change_password_old = (EditText) findViewById(R.id.setting_account_change_password_old);
		setting_account_change_password_new = (EditText) findViewById(R.id.setting_account_change_password_new);
		setting_account_change_password_new_re = (EditText) findViewById(R.id.setting_account_change_password_new_re);

		setting_account_change_password_old.setOnTouchListener(this);
		setting_account_change_password_new.setOnTouchListener(this);
		setting_account_change_password_new_re.setOnTouchListener(this);
	}

	public void loadData() {

	}

	public void submit() {
		// Inputs are trimmed, so leading and trailing spaces are neither counted by the length
		// check nor sent.
		final String _old = setting_account_change_password_old.getText().toString().trim();
		final String _new = setting_account_change_password_new.getText().toString().trim();
		final String _new_re = setting_account_change_password_new_re.getText().toString().trim();

		if (StringUtil.isEmpty(_old)) {
			UIUtil.showToast(aContext, "请输入原密码");
		} else if (StringUtil.isEmpty(_new)) {
			UIUtil.showToast(aContext, "请输入新密码");
		} else if (StringUtil.isEmpty(_new_re)) {
			UIUtil.showToast(aContext, "请再次输入新密码");
		} else if (_new.length() < 8) {
			UIUtil.showToast(aContext, "请输入大于8位的密码");
		} else if (!_new_re.equals(_new)) {
			UIUtil.showToast(aContext, "两次输入的新密码不一致，请检查");
		} else if (_old.equals(_new)) {
			UIUtil.showToast(aContext, "新密码不能与原密码相同");
		} else if (_new.equals(currentRole.getAccount())) {
			UIUtil.showToast(aContext, "密码不能与帐户名相同");
		} else {
			// The dialog is indeterminate and not cancelable, so the screen stays blocked until
			// handler dismisses it.
			mSendingDialog = ProgressDialog.show(this, null, "请稍后...", true, false);
			AsyncTask asyncTask = new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					// The message is obtained before the try so the finally block can send it
					// whether the request succeeded or threw.
					Message msg = handler.obtainMessage();
					try {
						String responseBody = LoginApi.changePasswordRequest(aContext, currentRole.getAccount(), _old, null, _new);
						response = (SettingAccountChangePasswordResponse) HttpManager.jsonParse(responseBody, SettingAccountChangePasswordResponse.class);
						msg.what = 1;
						msg.obj = response;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
						// Returning from inside catch still runs finally, so the -1 message is
						// sent before the task ends.
						return null;
					} finally {
						handler.sendMessage(msg);
					}
					return null;
				}
			};
			asyncTask.execute();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.setting_account_btn_back:
			finish();
			break;
		case R.id.setting_account_btn_submit:
			submit();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			UIUtil.setSkin(aContext, userType, true);
			break;
		case MotionEvent.ACTION_UP:
			UIUtil.setSkin(aContext, userType, false);
			break;
		default:
			break;
		}
		// Returning false leaves the touch unconsumed, so the EditText still handles it normally.
		return false;
	}

	/**
	 * The handler is created on the main thread during construction, so it binds to the main
	 * looper and its handleMessage can safely touch views and dialogs.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mSendingDialog.dismiss();
			if (msg.what == 1) {
				// Login state and the saved password are cleared before the re-login dialog is
				// shown.
				appContext.clearLoginState();
				appContext.clearPasswoord();
				UIUtil.reLoginDialog(aContext,"密码修改成功，请重新登录");
			} else if (msg.what == -1) {
				AppException.makeToast(aContext, (AppException) msg.obj);
			}
		};
	};
}
