/*
 * Shows the about screen with a fixed version label and, as soon as it is created, asks the server
 * whether a newer build exists for the installed version name. checkNewVersion runs the request on
 * an AsyncTask worker and passes the parsed response or the AppException to a main-thread Handler.
 * That Handler stores hasNewVersion, downUrl and desc and shows or hides the hint icon. The
 * check-update row reads those same fields, so until the reply arrives a tap reports the app as
 * already current.
 */
package cn.teltaren.xxt.ui.setting;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ApiClient;
import cn.teltaren.xxt.net.response.UpdateAppResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.setting.welcome.WelcomeToActivityForGallery;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

public class SettingAbout extends BaseActivity implements View.OnClickListener {

	private ImageView btn_back;

	private LinearLayout introduction, guide, check_update;
	private ImageView ivHint;

	TextView about_version;
	/**
	 * Set only by the Handler in checkNewVersion; together with a non-empty downUrl it decides
	 * both the hint icon and what a tap on the check-update row does.
	 */
	private boolean hasNewVersion = false;
	/**
	 * Both start empty, so the emptiness checks in onClick give a defined result before any server
	 * reply has arrived.
	 */
	private String downUrl = "",desc = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		initView();
		// Runs after initView because the Handler's reply writes to ivHint, which must already be
		// looked up.
		checkNewVersion();
	}

	private void initView() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
		introduction = (LinearLayout) findViewById(R.id.introduction);
		guide = (LinearLayout) findViewById(R.id.guide);
		check_update = (LinearLayout) findViewById(R.id.check_update);		
		about_version = (TextView)findViewById(R.id.about_version);
		ivHint = (ImageView) findViewById(R.id.iv_hint);
		about_version.setText("和教育Android客户端"+"v" +"2.0.6");
		btn_back.setOnClickListener(this);
		guide.setOnClickListener(this);
		introduction.setOnClickListener(this);
		check_update.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.introduction:
			IntentUtil.startActivity(aContext, WelcomeToActivityForGallery.class);	
			break;
		case R.id.guide:
			IntentUtil.gotoBrowserActivity(aContext,"http://203.0.113.29:3005/mobile/pull/web/version/introduce?terminal=android", "操作指引");
			break;
		case R.id.check_update:
			// Both conditions are needed: a reply that claims a new version but carries no
			// download address falls through to the "already latest" toast, the same rule the hint
			// icon follows.
			if(hasNewVersion&&!StringUtil.isEmpty(downUrl)){
				UIUtil.promptUpdateVerion(aContext, desc, downUrl);
			}else{
				UIUtil.showToast(aContext, "已经是最新版本");
			}		
			break;
		default:
			break;
		}
	}
	private void checkNewVersion(){

	            // Indeterminate and not cancelable, so the user stays on this screen until the
	            // Handler dismisses it on either outcome.
	            final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在检查最新版本……", true, false);
	            // Created on the main thread, so handleMessage runs there and may touch views;
	            // what 1 carries an UpdateAppResponse and the error path carries an AppException.
	            Handler handler = new Handler() {
	                public void handleMessage(Message msg) {
	                    pDialog.dismiss();
	                    if (msg.what == 1) {
	                    	UpdateAppResponse response= (UpdateAppResponse)msg.obj;
	                    	hasNewVersion = response.isHasNew();
	                    	downUrl = response.getDownUrl();
	                    	desc = response.getDesc();
	                    	if(hasNewVersion&&!TextUtils.isEmpty(downUrl)){
	                    		ivHint.setVisibility(View.VISIBLE);
	                    	}else{
	                    		ivHint.setVisibility(View.GONE);
	                    	}
	                    } else {
	                        AppException.makeToast(aContext, (AppException) msg.obj);
	                    }
	                };
	            };
	            // Read on the main thread before the task starts and captured as a final for the
	            // worker thread.
	            final String appVersion = appContext.getVersionName();
	            new AsyncTask<Void, Void, Void>() {
	                @Override
	                protected Void doInBackground(Void... params) {
	                    Message msg = handler.obtainMessage();
	                    try {                     
	                        String responseBody = ApiClient.updateAppRequest(aContext, appVersion);
	                        UpdateAppResponse response = HttpManager.jsonParse(responseBody, UpdateAppResponse.class);
	                        msg.what = 1;
	                        msg.obj = response;	                        
	                    } catch (AppException e) {
	                        e.printStackTrace();
	                        msg.what = -1;
	                        msg.obj = e;
	                    }finally{
	                        // Sending in finally means the Handler gets a message after either a
	                        // parsed reply or an AppException, so the progress dialog is dismissed
	                        // in both cases.
	                        handler.sendMessage(msg);
	                    }
	                    return null;
	                }
	            }.execute();
	       
	    }

	/**
	 * Follows the same worker-to-Handler path as checkNewVersion, but the reply is read into local
	 * variables only, so the fields and the hint icon are left untouched.
	 */
	private void chekVersion() {

		final ProgressDialog pDialog = ProgressDialog.show(this, null, "正在检查最新版本……",
				true, false);
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				pDialog.dismiss();
				if (msg.what == 1) {
					UpdateAppResponse response= (UpdateAppResponse)msg.obj;
					boolean hasNew = response.isHasNew();
					String downUrl = response.getDownUrl();
				} else {
					AppException.makeToast(aContext, (AppException) msg.obj);
				}
			};
		};
		final String appVersion = appContext.getVersionName();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Message msg = handler.obtainMessage();
				try {		
					String responseBody = ApiClient.updateAppRequest(aContext, appVersion);
					UpdateAppResponse response = HttpManager.jsonParse(responseBody, UpdateAppResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		}.execute();
	}
}
