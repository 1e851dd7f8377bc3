/*
 * Second step of password recovery: the user enters the verification code and a new password twice
 * for the account passed as PARAM_ACCOUNT. resetPasswordSubmit validates the fields in a fixed
 * order and marks only the first one that fails. When all checks pass, it shows a progress dialog
 * and runs an AsyncTask that calls LoginApi.changePasswordRequest and posts the result to a
 * main-thread Handler. On a parsed reply, savePassword writes the password and account to the
 * accountSharedPrefrences file and the login screen is opened; an AppException is shown as a toast
 * and the form stays open.
 */
package cn.teltaren.xxt.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.DynamicPasswordResponse;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.SimpleCrypto;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

/**
 * 忘记密码流程第二步，输入验证码并重置密码
 * 
 */
public class ForgetPasswordResetPasswordActivity extends Activity implements View.OnClickListener {
	private final static String TAG = ForgetPasswordResetPasswordActivity.class.getSimpleName();
	private Activity aContext;
	private EditText login_auth_code_edittext_auth_code;
	private EditText login_auth_code_edittext_new;
	private EditText login_auth_code_edittext_renew;
	private Button login_auth_code_btn_submit;
	private ProgressDialog progressDialog;
	private ImageView backBtn;

	/**
	 * Account from the first step; it is sent with the request, compared against the new password
	 * and stored as userName.
	 */
	private String PARAM_ACCOUNT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forget_password_reset_password_activity);
		aContext = this;
		// Null if the launching intent has no PARAM_ACCOUNT extra; in that case the equals check
		// against the new password never matches.
		PARAM_ACCOUNT= getIntent().getStringExtra("PARAM_ACCOUNT");
		initView();
	}

	public void initView() {
		UIUtil.setChinese(this);

		backBtn = (ImageView) findViewById(R.id.login_forget_password_btn_back);
		backBtn.setOnClickListener(this);
		// 验证码
		login_auth_code_edittext_auth_code = (EditText) findViewById(R.id.login_auth_code_edittext_auth_code);
		// 新密码
		login_auth_code_edittext_new = (EditText) findViewById(R.id.login_auth_code_edittext_new);
		// 重复新密码
		login_auth_code_edittext_renew = (EditText) findViewById(R.id.login_auth_code_edittext_renew);
		// 提交按钮
		login_auth_code_btn_submit = (Button) findViewById(R.id.login_auth_code_btn_submit);
		// 下一步
		login_auth_code_btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {				
		// 下一步
		case R.id.login_auth_code_btn_submit:
			// The keyboard is closed on every submit press, whether or not validation then passes.
			KeyboardUtility.closeKeyboard(aContext);
			resetPasswordSubmit();
			break;
			// 返回
		case R.id.login_forget_password_btn_back:
			finish();
			break;
		}
	}

	// 提交重置密码
	public void resetPasswordSubmit()
	{
		//1.获取验证码
		String auth_code		= login_auth_code_edittext_auth_code.getText().toString();
		//2.获取新密码
		String new_password		= login_auth_code_edittext_new.getText().toString();
		//3.获取重复新密码
		String renew_password 	= login_auth_code_edittext_renew.getText().toString();
		// The checks form an else-if chain, so each press reports at most one error, in this
		// order: code empty, new password empty, new password shorter than 8, repeat empty, repeat
		// different, new password equal to the account.
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.login_activity_input_shake);
		
		//1.验证码不能为空
		if(StringUtil.isEmpty(auth_code))
		{
			login_auth_code_edittext_auth_code.setFocusable(true);
			login_auth_code_edittext_auth_code.requestFocus();
			login_auth_code_edittext_auth_code.setFocusableInTouchMode(true);
			login_auth_code_edittext_auth_code.setError(getString(R.string.login_forget_password_error_please_input_auth_code));
			login_auth_code_edittext_auth_code.setAnimation(shake);
		}
		//2.密码不能为空
		else if(StringUtil.isEmpty(new_password))
		{
			login_auth_code_edittext_new.setFocusable(true);
			login_auth_code_edittext_new.requestFocus();
			login_auth_code_edittext_new.setFocusableInTouchMode(true);
			login_auth_code_edittext_new.setError(getString(R.string.login_forget_password_error_please_input_new_password));
			login_auth_code_edittext_new.setAnimation(shake);
		}
		else if(new_password.length()<8)
		{
			// A 7-character password such as abcdefg stops here; any 8 or more characters pass,
			// and no character classes are checked.
			login_auth_code_edittext_new.setFocusable(true);
			login_auth_code_edittext_new.requestFocus();
			login_auth_code_edittext_new.setFocusableInTouchMode(true);
			login_auth_code_edittext_new.setError(getString(R.string.login_forget_password_error_input_8password));
			login_auth_code_edittext_new.setAnimation(shake);
		}
		else if(StringUtil.isEmpty(renew_password))
		{
			login_auth_code_edittext_renew.setFocusable(true);
			login_auth_code_edittext_renew.requestFocus();
			login_auth_code_edittext_renew.setFocusableInTouchMode(true);
			login_auth_code_edittext_renew.setError(getString(R.string.login_forget_password_error_please_input_renew_password));
			login_auth_code_edittext_renew.setAnimation(shake);
		}
		//3.判断两次密码是否一致
		else if(!new_password.equals(renew_password))
		{
			// Compared with equals, so case and spaces count: abc12345 and abc12345 followed by a
			// space differ and fail here.
			login_auth_code_edittext_renew.setFocusable(true);
			login_auth_code_edittext_renew.requestFocus();
			login_auth_code_edittext_renew.setFocusableInTouchMode(true);
			login_auth_code_edittext_renew.setError(getString(R.string.login_forget_password_error_input_two_password_is_different));
			login_auth_code_edittext_renew.setAnimation(shake);
		}
		else if(new_password.equals(PARAM_ACCOUNT))
		{
			// A new password equal to the account is rejected, with the error shown on the repeat
			// field rather than the new-password field.
			login_auth_code_edittext_renew.setFocusable(true);
			login_auth_code_edittext_renew.requestFocus();
			login_auth_code_edittext_renew.setFocusableInTouchMode(true);
			login_auth_code_edittext_renew.setError(getString(R.string.login_forget_password_error_plesae_different_account_and_newpassword));
			login_auth_code_edittext_renew.setAnimation(shake);
		}
		else 
		{
			// 后台返回数据,UI变化
			Handler handler = new Handler() 
				{
					@Override
					public void handleMessage(Message msg) {
						if (msg.what == 1) {
							progressDialog.dismiss();
							savePassword();
							// savePassword reads the repeat field, so it runs first, while this
							// activity still holds the entered text, and only then is the login
							// screen opened.
							IntentUtil.gotoLoginActivity(aContext, 2);
						} else if (msg.what == -1) {
							progressDialog.dismiss();
							AppException e = (AppException) msg.obj;
							AppException.makeToast(aContext, e);
						}
					}
			};
			
			// 加载框
			progressDialog = ProgressDialog.show(ForgetPasswordResetPasswordActivity.this, null, "正在修改……", true, true);

			// 创建异步任务
			asyncTask = new AsyncTask<Object, Object, Object>() 
			{
				@Override
				protected Object doInBackground(Object... params) {
					// 获取数据
					Message msg = handler.obtainMessage();
					// The request sends PARAM_ACCOUNT, null, the verification code and the new
					// password captured when validation passed.
					try {
						String responseBody = LoginApi.changePasswordRequest(aContext,PARAM_ACCOUNT,null,
								auth_code, new_password);
						// Any reply that parses is reported as what 1; the handler saves the
						// password without inspecting the response.
						response = HttpManager.jsonParse(responseBody, DynamicPasswordResponse.class);
						msg.what = 1;
						msg.obj = response;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}
					handler.sendMessage(msg);
					return null;
				}
			};

			// 执行异步任务
			asyncTask.execute();
		}
	}

	private AsyncTask asyncTask;

	private DynamicPasswordResponse response;

	/**
	 * 
	 * @Description 保存密码和账号
	 */
	public void savePassword() {

		// Reads the repeat field, which equals the new-password field here because submit required
		// them to match.
		String password = login_auth_code_edittext_renew.getText().toString();

		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences accountPreferences = getSharedPreferences("accountSharedPrefrences", 0);
		SharedPreferences.Editor editor = accountPreferences.edit();
//		用默认的密匙加密，存入sharedpreference中
		try 
		{
			editor.putString("password",SimpleCrypto.encrypt("CRYPTO_SEED_PLACEHOLDER", password));
		} 
		catch (Exception e) 
		{
			editor.putString("password", password);
		}
		editor.putString("userName", PARAM_ACCOUNT);
		// commit writes the edits synchronously on the main thread, before the handler opens the
		// login screen.
		editor.commit();
	}
}
