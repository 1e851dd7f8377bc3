/*
 * Runs the account login screen. It restores saved credentials from a private preferences file and
 * may log in automatically; otherwise it logs in when the button is pressed, through LoginManager
 * with a callback that writes the login state back. When the username field loses focus, a
 * background account check runs, and its stored result can send the login button to an auth-code
 * screen instead. Dynamic-password and forgotten-password requests run on an AsyncTask and report
 * to a UI-thread Handler, with what 1 carrying the parsed response and -1 an AppException.
 * saveLoginState writes the same preference keys that restoreLoginState reads, so the two must
 * stay in step.
 */
package cn.teltaren.xxt.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.manager.LoginManager;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.CheckAccountResponse;
import cn.teltaren.xxt.net.response.DynamicPasswordResponse;
import cn.teltaren.xxt.net.response.LoginResponse;
import cn.teltaren.xxt.ui.MainFrameworkActivity;
import cn.teltaren.xxt.ui.openbusiness.OpenBusinessActivity;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.NetUtil;
import cn.teltaren.xxt.utils.SimpleCrypto;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

/**
 * 账号登陆
 * 
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText etUsername;
	private EditText etPassword;
	private CheckBox cbRememberPassword;
	private CheckBox cbAutomaticLogin;
	private Button btnLogin;
	private TextView tvPorgetPassword;
	/**
	 * Read from the launching intent's "type" extra on every restore. A value of 1 allows auto
	 * login when the saved flag is set, and 2 shows the welcome background and always attempts
	 * auto login. The value is also passed on to LoginManager.login.
	 */
	private int type = 0;
	private SharedPreferences accountPreferences;
	private AsyncTask asyncTask;
	/**
	 * Holds the last parsed reply from either SMS request. It is written on the background thread
	 * and handed to the Handler inside the message.
	 */
	private DynamicPasswordResponse response_psw;
	private ProgressDialog progressDialog;
	/**
	 * Credentials used by login(). They come from the intent extras when the screen is opened from
	 * the teacher page, or from the text fields when the login button is pressed.
	 */
	private String name;
	private String pwd;
	private Activity mContext;
	private TextView tvOpenBusiness, tvgetDynamicPassword;
	LoginManager loginmanager;
	private TextView login_account_hint;
	/**
	 * Result of the latest account check, written by the check's handler. It is null until the
	 * username field first loses focus, and while it stays null login() always takes the normal
	 * login path.
	 */
	private CheckAccountResponse response = null;
	private boolean fromTeacher = false;
	private LinearLayout welcom_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers the activity with AppManager; onDestroy removes it again.
		AppManager.addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		fromTeacher = getIntent().getBooleanExtra("from_teacher", false);
		mContext = this;
		initView();
		// 从老师页面传过来的
		if (fromTeacher) {
			AppContext appContext = null;
			if (appContext == null) {
				appContext = (AppContext) getApplicationContext();
			}
			// With no current role, the intent's name and pwd are kept and later fill the fields
			// in restoreLoginState. If a role already exists, the main framework screen is
			// started, but this activity still goes on to restore its state.
			if (appContext.getCurrentRole() == null) {
				name = this.getIntent().getStringExtra("name");
				pwd = this.getIntent().getStringExtra("pwd");
			} else {
				IntentUtil.startActivity(LoginActivity.this,
						MainFrameworkActivity.class);
			}
		}
		// Must follow initView, because it uses accountPreferences and the views set up there.
		restoreLoginState();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores again on return, so the fields reflect whatever saveLoginState last wrote.
		restoreLoginState();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		UIUtil.setChinese(this);
		loginmanager = new LoginManager();
		// saveLoginState writes to this same file, so the key names here and there must match.
		accountPreferences = getSharedPreferences("accountSharedPrefrences",
				Context.MODE_PRIVATE);
		etUsername = (EditText) findViewById(R.id.login_editText_personName);
		etPassword = (EditText) findViewById(R.id.login_editText_password);
		cbRememberPassword = (CheckBox) findViewById(R.id.login_checkBox_remember_password);
		cbAutomaticLogin = (CheckBox) findViewById(R.id.login_checkBox_automatic_login);
		btnLogin = (Button) findViewById(R.id.login_btn);
		tvPorgetPassword = (TextView) findViewById(R.id.login_forget_password);
		tvgetDynamicPassword = (TextView) findViewById(R.id.login_get_dynamic_password);
		tvOpenBusiness = (TextView) findViewById(R.id.login_open_business);
		login_account_hint = (TextView) findViewById(R.id.login_account_hint);
		welcom_bg = (LinearLayout) findViewById(R.id.welcom_bg);

		btnLogin.setOnClickListener(this);
		tvPorgetPassword.setOnClickListener(this);
		tvOpenBusiness.setOnClickListener(this);
		tvgetDynamicPassword.setOnClickListener(this);

		cbAutomaticLogin
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking automatic login also checks remember password, because auto
						// login needs a stored password. Unchecking automatic login leaves
						// remember password unchanged.
						if (isChecked) {
							cbRememberPassword.setChecked(true);
						}
					}
				});
		etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				String account = etUsername.getText().toString();
				// Losing focus sends the typed text, even an empty string, to the server check.
				// Regaining focus hides the previous hint.
				if (!hasFocus) {
					checkAccount(account);
				} else {
					login_account_hint.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 恢复由SharedPreferences保存的登陆状态
	 */
	private void restoreLoginState() {
		type = getIntent().getIntExtra("type", 0);
		boolean isRememberPassword = accountPreferences.getBoolean(
				"isRememberPassword", false);
		boolean isAutomaticLogin = accountPreferences.getBoolean(
				"isAutomaticLogin", false);
		String userName = accountPreferences.getString("userName", null);
		String password = accountPreferences.getString("password", null);
		// The password is stored encrypted with SimpleCrypto under a fixed seed string. If
		// decryption throws, password keeps the stored text.
		if (password != null) {
			try {
				password = new String(SimpleCrypto.decrypt("CRYPTO_SEED_PLACEHOLDER",
						password));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cbRememberPassword.setChecked(isRememberPassword);
		cbAutomaticLogin.setChecked(isAutomaticLogin);
		etUsername.setText(userName);
		// The password field is filled only when remember password was saved; otherwise it is
		// cleared.
		if (isRememberPassword) {
			etPassword.setText(password);
		} else {
			etPassword.setText(null);
		}
		// Values from the teacher page override the stored ones in the fields. The auto login
		// below still uses the stored userName and password.
		if (fromTeacher) {
			etUsername.setText(name);
			etPassword.setText(pwd);
		}
		// type为2时显示欢迎语
		if (type == 2) {
			welcom_bg.setVisibility(View.VISIBLE);
		} else {
			welcom_bg.setVisibility(View.GONE);
		}
		// 开启了自动登陆且type为1，或type为2时，执行自动登陆
		if ((isAutomaticLogin && type == 1) || type == 2) {
			if (!StringUtil.isEmpty(userName)
					&& !StringUtil.isEmpty(password)) {
				// 调用登陆的方法
				loginmanager.login(mContext, userName, password, type,new LoginManager.LoginCallbackDao() {
					
					@Override
					public void callBack(LoginResponse loginResponse) {
						// A value of 1 marks a dynamic password, and saveLoginState then keeps no
						// password or checkbox flags.
						boolean isTimePwd = loginResponse.getIsTimePwd() == 1;
						// 保存登陆状态
						saveLoginState(etUsername.getText().toString(),
								etPassword.getText().toString(),
								loginResponse.getSessionKey(), isTimePwd);
						
					}
				});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			// Captured just before login(), which sends name and pwd rather than re-reading the
			// fields.
			name = etUsername.getText().toString();
			pwd = etPassword.getText().toString();
			login();
			break;
		case R.id.login_forget_password:
			getPassword();
			break;
		case R.id.login_get_dynamic_password:
			getDynamicPassword();
			break;
		case R.id.login_open_business:
			IntentUtil.startActivity(mContext, OpenBusinessActivity.class);
			break;
		}
	}
	/**
	 * 获取动态密码
	 */
	private void getDynamicPassword() {
		// An empty account gets a toast, and no request or dialog is started.
		if (etUsername.getText().toString().equals("")) {
			UIUtil.showToast(this, "请输入帐号");
			return;
		} else {
			// The Handler is created here on the UI thread, so handleMessage runs there and may
			// dismiss the dialog and show toasts.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						progressDialog.dismiss();
						DynamicPasswordResponse r = (DynamicPasswordResponse) msg.obj;
						if (r.getResultState() == ResultState.SUCCESS) {
							UIUtil.showToast(LoginActivity.this, "密码已经通过短信下发，请稍候");
						} else {
							UIUtil.showToast(LoginActivity.this, "请求失败,请重试一次");
						}
					} else if (msg.what == -1) {
						progressDialog.dismiss();
						AppException.makeToast(mContext, (AppException) msg.obj);
					}
				};
			};
			// The dialog is indeterminate and cannot be cancelled, so it stays up until the
			// handler dismisses it in either branch.
			progressDialog = ProgressDialog.show(this, null, "获取中……", true,
					false);
			// 开始异步查询数据
			asyncTask = new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					Message msg = handler.obtainMessage();
					try {
						String responseBody = LoginApi
								.getDynamicPasswordRequest(mContext,
										etUsername.getText().toString());
						response_psw = HttpManager.jsonParse(responseBody,
								DynamicPasswordResponse.class);
						// 返回结果
						msg.what = 1;
						msg.obj = response_psw;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					// A message is sent on both the success and the AppException path, so the
					// dialog is always dismissed. Only AppException is caught here.
					handler.sendMessage(msg);
					return null;
				}
			};
			asyncTask.execute();
		}
	}

	/**
	 * 忘记密码
	 */
	private void getPassword() {
		if (etUsername.getText().toString().equals("")) {
			UIUtil.showToast(this, "请输入帐号");
			return;
		} else {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						progressDialog.dismiss();
						DynamicPasswordResponse r = (DynamicPasswordResponse) msg.obj;
						if (r.getResultState() == ResultState.SUCCESS) {
							UIUtil.showToast(LoginActivity.this, "密码已经通过短信下发，请稍候");
						} else {
							UIUtil.showToast(LoginActivity.this, "请求失败,请重试一次");
						}
					} else if (msg.what == -1) {
						progressDialog.dismiss();
						AppException.makeToast(mContext, (AppException) msg.obj);
					}
				};
			};
			progressDialog = ProgressDialog.show(this, null, "获取中……", true,
					false);
			// 开始异步查询数据
			asyncTask = new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					Message msg = handler.obtainMessage();
					try {
						// Differs from getDynamicPassword only in this request. The reply is
						// parsed as the same DynamicPasswordResponse type and handled identically.
						String responseBody = LoginApi
								.forgetPasswordRequest_(mContext,
										etUsername.getText().toString());
						response_psw = HttpManager.jsonParse(responseBody,
								DynamicPasswordResponse.class);
						// 返回结果
						msg.what = 1;
						msg.obj = response_psw;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
					return null;
				}
			};
			asyncTask.execute();
		}
	}

	public void login() {
		// Example: a check that returned userType 2 and state 1 opens
		// ForgetPasswordAuthCodeActivity with request code 1 and the account. With userType 1, any
		// other state, or no check yet, the normal login runs instead.
		if (response != null && response.getuserType() != 1
				&& response.getstate() == 1) {
			Bundle bundle = new Bundle();
			bundle.putString("account", etUsername.getText().toString());
			IntentUtil.startActivityForResult(this,
					ForgetPasswordAuthCodeActivity.class, 1, bundle);
		} else {
			// With no network, NetUtil.setNetwork is called instead of attempting login.
			boolean isNetworkAvailable = NetUtil.detectNetStatus(mContext);
			/*
			 * 判断网络是否可用
			 */
			if (isNetworkAvailable) {
				loginmanager.login(mContext, name, pwd, type,new LoginManager.LoginCallbackDao() {
					
					@Override
					public void callBack(LoginResponse loginResponse) {
						boolean isTimePwd = loginResponse.getIsTimePwd() == 1;
						// 保存登陆状态
						saveLoginState(etUsername.getText().toString(),
								etPassword.getText().toString(),
								loginResponse.getSessionKey(), isTimePwd);
					}
				});
			} else {
				NetUtil.setNetwork(mContext);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the auth-code screen started by login(). The returned account fills
		// the field only when it is empty, so a typed account is never replaced.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				if (data != null) {
					String account = data.getStringExtra("account");
					if (etUsername.getText().toString().equals("")) {
						etUsername.setText(account);
					}
				}
				break;
			}
		}
	}
	private void checkAccount(final String account) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					// Stored in the field so that login() can consult it. States 1 and 3 show the
					// server's message as a hint; other states leave the hint as it was.
					response = (CheckAccountResponse) msg.obj;
					if (response.getstate() == 1 || response.getstate() == 3) {
						login_account_hint.setVisibility(View.VISIBLE);
						login_account_hint.setText(response.getResultMsg());
					}
				} else if (msg.what == -1) {
					AppException.makeToast(mContext, (AppException) msg.obj);

				}
			};
		};
		AsyncTask asyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {

					String responseBody = LoginApi.checkAccountRequest(mContext,
							account);
					CheckAccountResponse response = HttpManager.jsonParse(
							responseBody, CheckAccountResponse.class);
					// 返回结果
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					// Returning here still runs the finally block, so the error message is sent as
					// well.
					return null;
				} finally {
					// Sends the message on both paths: what is 1 after a successful parse and -1
					// after an AppException.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();
	}
	
	/**
	 * 保存登陆状态
	 * @param userName 用户名
	 * @param password 密码
	 * @param sessionKey 登陆成功后凭证
	 * @param isTimePwd 是否为动态密码，是则不保存密码
	 */
	private void saveLoginState(String userName,String password,String sessionKey,boolean isTimePwd){
		// The checkbox states are read when the callback saves, not when login started.
		boolean isAutomaticLogin = cbAutomaticLogin.isChecked();
		boolean isRememberPassword = cbRememberPassword.isChecked();
		SharedPreferences.Editor editor = accountPreferences.edit();
		// Clearing first means any key not rewritten below is gone afterwards, for example
		// loginDateTime after a dynamic-password login.
		editor.clear();
		editor.putString("userName", userName);
		editor.putString("sessionKey", sessionKey);
		editor.putBoolean("isTimePwd", isTimePwd);
		// After a dynamic-password login only userName, sessionKey and isTimePwd remain.
		// restoreLoginState then finds no password and leaves both boxes unchecked.
		if (isTimePwd) {
			editor.remove("password");
			editor.remove("isRememberPassword");
			editor.remove("isAutomaticLogin");
		} else {
			/*
			 * 保存登陆时间
			 */
			String loginDateTime = DateUtil.getStandardFormatTimeTo24();
			editor.putString("loginDateTime", loginDateTime);
			// If encryption throws, the password key is removed, so a later restore reads null and
			// skips auto login.
			try {
				editor.putString("password", SimpleCrypto.encrypt(
						"CRYPTO_SEED_PLACEHOLDER", password));
			} catch (Exception e) {
				e.printStackTrace();
				editor.remove("password");
			}
			editor.putBoolean("isRememberPassword", isRememberPassword);
			editor.putBoolean("isAutomaticLogin", isAutomaticLogin);
		}
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		// Pairs with AppManager.addActivity in onCreate.
		AppManager.removeActivity(this);
		super.onDestroy();
	}
}
