/*
 * Checks the user name and password, sends the login request on an AsyncTask, and passes the
 * parsed result or the AppException back through a Handler, which dismisses the wait dialog and
 * routes the user. On success it stores the session key and saves the role list to the local
 * database. With exactly one role it sets that role and a skin and opens the main screen;
 * otherwise it opens the role chooser. In both cases it finishes the calling activity.
 * hasNewVersion and compareVersions decide whether the server reports a newer version, and that
 * result travels on as intent extras.
 */
package cn.teltaren.xxt.manager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.config.SkinEnum;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.LoginResponse;
import cn.teltaren.xxt.ui.MainFrameworkActivity;
import cn.teltaren.xxt.ui.login.ChooseRoleActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.List;

/**
 * 登录管理类
 */
public class LoginManager {
	/**
	 * Set by the handler from the message object, so it holds the last response that arrived for
	 * this instance.
	 */
	LoginResponse loginResponse = null;
	
	/**
	 * Kept between calls, so if validation fails on a later call, the dialog from an earlier call
	 * is cancelled.
	 */
	ProgressDialog loginDialog = null;

	/**
	 * 用户登录操作
	 * 
	 * @param mContext
	 *            上下文对象
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @param type
	 *            登录类型，为2时不显示等待框
	 * @param callback
	 *            登录后的异步回调接口
	 */
	public void login(final Activity mContext, final String userName,
						final String password,
						final int type, 
						final LoginCallbackDao  callback) {

		// Empty input returns before any dialog is shown or any request is sent.
		if (StringUtil.isEmpty(userName)) {
			UIUtil.showToast(mContext, "请输入用户名");
			if (loginDialog != null) {
				loginDialog.cancel();
			}
			return ;
		}
		if (StringUtil.isEmpty(password)) {
			UIUtil.showToast(mContext, "请输入密码");
			if (loginDialog != null) {
				loginDialog.cancel();
			}
			return ;
		}
		
		//type为2时不显示等待框
		if(type!=2){
			// The last two arguments make it indeterminate and not cancelable, so it stays up
			// until the handler dismisses it.
			loginDialog= ProgressDialog.show(mContext, null, "登录中……", true,false);
		}
		// 创建一个Handler对象
		final Handler handler = new Handler() {
			// Runs on the thread that created the handler. Here `what` 1 carries a LoginResponse
			// and -1 carries an AppException.
			public void handleMessage(Message msg) {
				//处理登录结果消息
				if(loginDialog!=null){
					loginDialog.dismiss();
				}

				if (msg.what == 1) {
					loginResponse = (LoginResponse) msg.obj;
					// Any value other than 1 counts as failure and shows the server's message, or
					// a default text when that message is empty.
					if (loginResponse.getIsLoginSucc() == 1) {// 登录成功
						String sessionKey = loginResponse.getSessionKey();
						if(callback != null){
							// The caller's callback runs before the session key, the roles and the
							// version check are handled.
							callback.callBack(loginResponse);
						}
						// 获取当前application对象
						AppContext appContext = (AppContext) (mContext
								.getApplicationContext());
						appContext.initScreenData(mContext);
						appContext.setSessionKey(sessionKey);
						String downUrl = loginResponse.getDownUrl();
						// Computed before navigation so that the flag and the download url can be
						// passed as extras on either path.
						boolean hasNewVersion = hasNewVersion(mContext, loginResponse.getAppVersion(), downUrl);
						
						// 缓存用户角色信息到当前应用
						RoleDao roleDao=new RoleDao(mContext);
						List<Role> roleList=loginResponse.getItems();
						//保存角色列表到本地数据库
						roleDao.insert(roleList);
						
						Role role =null;
						boolean isOneLogin=false;
						// Exactly one role goes straight to the main screen. Zero or several roles
						// leave role null and go to ChooseRoleActivity.
						if(roleList.size()==1){
							role = roleList.get(0);
							appContext.setCurrentRole(role);
							isOneLogin =true;
						}
						if(isOneLogin){
							// User type 1 gets the teacher skin; every other type gets the parent
							// skin.
							if(role.getUserType()==1){
								appContext.setSkin(SkinEnum.TEACHER_BLUE);
							}else{
								appContext.setSkin(SkinEnum.PARENT_PURPLE);
							}
							Intent intent = new Intent(mContext, MainFrameworkActivity.class);
							// CLEAR_TASK together with NEW_TASK empties the back stack, so Back
							// does not return to the login screen.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							if(hasNewVersion){
								intent.putExtra("hasNewVersion", hasNewVersion);
								intent.putExtra("downUrl", downUrl);
								intent.putExtra("desc", loginResponse.getDesc());
							}
							mContext.startActivity(intent);
							mContext.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							mContext.finish();
						}else{
							// Only the single-role path also passes desc. The chooser gets just
							// the flag and the url.
							if(hasNewVersion){
								Bundle bundle = new Bundle();
								bundle.putBoolean("hasNewVersion", hasNewVersion);
								bundle.putString("downUrl", downUrl);
								IntentUtil.startActivity(mContext, ChooseRoleActivity.class, bundle);
							}else{
								IntentUtil.startActivity(mContext, ChooseRoleActivity.class);
							}
							mContext.finish();
						}
						
					} else { //登录失败
						String loginFailedMsg = loginResponse.getResultMsg();
						if(StringUtil.isEmpty(loginFailedMsg)){
							loginFailedMsg = "登录失败";
						}
						UIUtil.showToast(mContext, loginFailedMsg);	
					}
				} else if(msg.what == -1){
					//有异常
					AppException e = (AppException) msg.obj;
					AppException.makeToast(mContext, e);
				}
			};
		};
		
		// Sent with the request with height first, for example "1280 * 720" when neither value has
		// been stored.
		final String screenSize = SharedPreferencesUtil.getInt(mContext, "sp_screenheight", 1280)+ " * " + SharedPreferencesUtil.getInt(mContext, "sp_screenwidth", 720);
		AsyncTask asyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				// Obtained before the try so that the finally block sends exactly one message,
				// whether parsing succeeded or an AppException was thrown.
				Message msg = handler.obtainMessage();
				try {
					//请求登录网络接口
					String result = LoginApi.loginRequest(mContext, userName, password, screenSize);
					//解析结果序列化
					LoginResponse response = HttpManager.jsonParse(result , LoginResponse.class);
					msg.what = 1;
					msg.obj = response;
					
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					//发送消息
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();
		
	}

	/**
	 * 异步回调
	 */
	public interface LoginCallbackDao {
		/**
		 * 登录成功后回调方法
		 */
		public void callBack(LoginResponse response);
	}
	
	/**
	 * 判断是否有最新版本发布
	 * @param mContext
	 * @param appVersion
	 * @param downUrl
	 * @return
	 */
	public boolean hasNewVersion(Activity mContext, String appVersion, String downUrl){
		boolean hasNewVersion = false;
		// A missing or blank version or download url means there is no update to offer.
		if(appVersion == null || "".equals(appVersion.trim()) || downUrl == null || "".equals(downUrl.trim())){
			return hasNewVersion;
		}
		AppContext app = (AppContext) mContext.getApplicationContext();
		String currentVersion = app.getVersionName();
		Log.d("LoginActivity", "hasNewVersion 客户端版本："+currentVersion+" 服务端版本appVersion = "+appVersion);
		// The versions are compared part by part between dots, numerically where both parts are
		// numbers, so newer means the server version ranks after the local version name.
		if(compareVersions(appVersion, currentVersion) > 0){
			Log.i("LoginActivity", "有新版本发布");
			hasNewVersion = true;
		}
		return hasNewVersion;
	}

	/**
	 * Returns a negative, zero or positive result. Example: "1.10" against "1.9" gives 1, because
	 * 10 > 9 as numbers. Missing parts count as "0", so "2.0" equals "2".
	 */
	private static int compareVersions(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String x = i < pa.length ? pa[i].trim() : "0";
			String y = i < pb.length ? pb[i].trim() : "0";
			int c;
			// The 18-digit limit keeps Long.parseLong within range. Longer or non-numeric parts
			// are compared as strings, for example "2a" against "2b".
			if (x.matches("\\d{1,18}") && y.matches("\\d{1,18}")) {
				long lx = Long.parseLong(x);
				long ly = Long.parseLong(y);
				c = lx < ly ? -1 : (lx == ly ? 0 : 1);
			} else {
				c = x.compareTo(y);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

}
