/*
 * Splash screen that inflates its layout, records the screen size and starts a background client
 * request while a fade animation plays. After the animation ends and a further 200 ms delay, it
 * opens the main screen for a restored auto-login role or the login screen otherwise, then
 * finishes. The request and the navigation run on their own; the request's result only leads to a
 * toast when it fails.
 */
package cn.teltaren.xxt;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.DBManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.MainFrameworkActivity;
import cn.teltaren.xxt.ui.login.LoginActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

/**
 * APP启动页面
 * 
 * */
public class AppStartActivity extends Activity 
{
	/**
	 * Created on the main thread, so the delayed navigation runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private SharedPreferences accountPreferences;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.app_start_activity, null);
		setContentView(view);

		accountPreferences = getSharedPreferences(AppContext.ACCOUNT_PREFRENCES, Activity.MODE_PRIVATE);
		appContext = (AppContext) getApplicationContext();
		// 初始化屏幕数据
		appContext.initScreenData(this);
		HttpManager.isNetAvailable=true;
		setClientMcodeRequest();
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.alpha);
		view.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() 
		{
			@Override
			public void onAnimationStart(Animation arg0) {}

			@Override
			public void onAnimationRepeat(Animation arg0) {}

			@Override
			public void onAnimationEnd(Animation arg0) 
			{
				// Navigation waits 200 ms after the fade ends.
				mHandler.postDelayed(new Runnable() 
				{
					@Override
					public void run() 
					{
						boolean isAutomaticLogin = accountPreferences.getBoolean("isAutomaticLogin", false);
						Role role = appContext.getCurrentRole();
						// getCurrentRole already needs isAutomaticLogin, so both checks must pass
						// for the main screen.
						if (role != null && isAutomaticLogin) {
							// Parents get the parent skin before the main screen opens.
							if(role.getUserType() == AppContext.ROLE_PARENT_TYPE){
								UIUtil.setJiaZhangSkin(AppStartActivity.this);
							}
							IntentUtil.startActivity(AppStartActivity.this, MainFrameworkActivity.class);
						} else {
							IntentUtil.startActivity(AppStartActivity.this, LoginActivity.class);
						}
						// finish removes the splash screen so Back does not return to it.
						finish();
					}
				}, 200);
			}
		});
	}

	public void setClientMcodeRequest()
	{
		// Built on the main thread, so results are handled on the UI thread; what 1 (success) is
		// ignored and what -1 shows the error.
		Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				if (msg.what == 1) 
				{
				} 
				else if (msg.what == -1) 
				{
					AppException app = (AppException) msg.obj;
					AppException.makeToast(AppStartActivity.this, app);
				}
			}
		};

		AsyncTask at = new AsyncTask() 
		{
			Message msg;

			@Override
			protected Object doInBackground(Object... params)
			{
				msg = handler.obtainMessage();
				try
				{
					// The database manager is set up before the request runs.
					DBManager.getDBManager(AppStartActivity.this);
					String responseBody = LoginApi.setClientMcodeRequest(AppStartActivity.this);
					BaseResponse response = HttpManager.jsonParse(responseBody, BaseResponse.class);
					msg.what = 1;
					msg.obj = response.getResultMsg();
				}
				catch (AppException e)
				{
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}
				finally
				{
					// Sending the message in finally means both the success and the AppException
					// paths report back to the handler.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		at.execute();
	}
}
