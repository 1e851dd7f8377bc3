/*
 * First step of password recovery: the user confirms an account, prefilled from the launching
 * intent, and asks the server to send a verification code. On submit, an empty field is rejected
 * with an error and a shake animation. Otherwise a non-cancelable progress dialog is shown and an
 * AsyncTask calls LoginApi.forgetPasswordRequest, posting the parsed DynamicPasswordResponse or an
 * AppException to a main-thread Handler. A success opens the reset screen with the account under
 * PARAM_ACCOUNT and closes this one; going back returns the current field text to the caller under
 * ACCOUNT.
 */
package cn.teltaren.xxt.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

/**
 * 忘记密码流程第一步，验证手机号并获取验证码
 */
public class ForgetPasswordAuthCodeActivity extends Activity implements View.OnClickListener{
	
	private Activity aContext;
	private EditText login_auth_code_edittext_phonenum;
	private Button login_auth_code_btn_submit;
	private ProgressDialog progressDialog;
	private ImageView backBtn;

	/**
	 * Extra key used both to read the prefilled account and to hand the edited text back in
	 * onBackPressed.
	 */
	public static final String ACCOUNT 				= "account";
	private String account;
	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_forget_password_auth_code_activity);
		aContext = this;
		initView();
	}
	
	public void initView()
	{
		bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey(ACCOUNT)) {
			account = bundle.getString(ACCOUNT);
		}
		UIUtil.setChinese(this);
		
		backBtn = (ImageView)findViewById(R.id.login_auth_code_btn_back);
		backBtn.setOnClickListener(this);
		//手机号
		login_auth_code_edittext_phonenum = (EditText)findViewById(R.id.login_auth_code_edittext_phonenum);
		//提交按钮
		login_auth_code_btn_submit = (Button)findViewById(R.id.login_auth_code_btn_submit);
		//下一步
		login_auth_code_btn_submit.setOnClickListener(this);
		
		// If no account extra was given, account is still null and the field starts empty.
		login_auth_code_edittext_phonenum.setText(account);
	}

	@Override
	public void onClick(View view) 
	{
		switch (view.getId()) 
		{
				// 返回
				case R.id.login_auth_code_btn_back:
					onBackPressed();
					break;
					
				// 下一步
				case R.id.login_auth_code_btn_submit:
					loginAuthCodeSubmit();
					break;
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Both the system back key and the back image end here, so the caller always receives
		// RESULT_OK with whatever is in the field, even if it was never submitted.
		Intent data = new Intent();
		data.putExtra(ACCOUNT,login_auth_code_edittext_phonenum.getText().toString());
		ForgetPasswordAuthCodeActivity.this.setResult(RESULT_OK, data);
		finish();
	}
	
	// 申请验证码
	public void loginAuthCodeSubmit()
	{
		// 1.获取手机号
		account = login_auth_code_edittext_phonenum.getText().toString();
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.login_activity_input_shake);
		//2.验证
		if (StringUtil.isEmpty(account)) {
			login_auth_code_edittext_phonenum.setFocusable(true);
			login_auth_code_edittext_phonenum.requestFocus();
			login_auth_code_edittext_phonenum.setFocusableInTouchMode(true);
			login_auth_code_edittext_phonenum.setError(getString(R.string.login_auth_code_hint));
			login_auth_code_edittext_phonenum.setAnimation(shake);
		} 
		else 
		{
			Handler handler = new Handler() 
				{
					@Override
					public void handleMessage(Message msg) 
					{
						if (msg.what == 1) {
							progressDialog.dismiss();
							UIUtil.showToast(ForgetPasswordAuthCodeActivity.this, "验证码发送成功，请查收手机短信");
							
							Bundle bundle = new Bundle();
							// This key must match the one ForgetPasswordResetPasswordActivity
							// reads in onCreate.
							bundle.putString("PARAM_ACCOUNT",account);
							IntentUtil.startActivity(aContext, ForgetPasswordResetPasswordActivity.class,bundle);
							
							
							// This screen finishes after starting the next one, so it does not
							// stay open behind the reset screen.
							finish();

						} else if (msg.what == -1) {
							progressDialog.dismiss();
							AppException e = (AppException) msg.obj;
							AppException.makeToast(aContext, e);
						}
					}
			};
			
			// 加载框
			progressDialog = ProgressDialog.show(ForgetPasswordAuthCodeActivity.this, null, "获取中……", true,false);

			// 创建异步任务
			asyncTask = new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					// 获取数据
					Message msg = handler.obtainMessage();
					// The message is posted after the try/catch, so it reaches the handler when
					// the request returns or throws AppException; those are the only two branches
					// that dismiss the non-cancelable dialog.
					try {
						String responseBody = LoginApi.forgetPasswordRequest(aContext,
								account);
						// The parsed reply is kept in the response field as well as in the
						// message; the handler does not read its content and treats any parsed
						// reply as success.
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
}
