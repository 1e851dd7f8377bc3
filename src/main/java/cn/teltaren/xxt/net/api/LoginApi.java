/*
 * Sends login and account requests: each method fills a HashMap with a cmd code plus its fields,
 * posts it to the login endpoint with HttpManager.httpPost, and returns the response String. Login
 * also merges device details from the AppContext application object. setClientMcodeRequest
 * assembles device identity and screen size from DisplayUtil, Build and SharedPreferencesUtil. The
 * methods keep no state of their own, but wherever getDeviceInfos is used the context's
 * application object must be an AppContext.
 */
package cn.teltaren.xxt.net.api;

import android.content.Context;
import android.os.Build;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.utils.DisplayUtil;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class LoginApi{
	
	/**
	 * 登录请求接口
	 * 
	 * @param context
	 * @param account
	 * @param pwd
	 * @return
	 * @throws AppException
	 */
	public static final String loginRequest(Context context,String account,String pwd,String screenSize) throws AppException {

		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10011");
		params.put("account", account);
		params.put("pwd", pwd);
		params.put("screenSize",screenSize);
		
		// The cast throws ClassCastException if the application object is not an AppContext.
		AppContext appContext = (AppContext)context.getApplicationContext();
		// Merged last, so any device-info key that matches cmd, account, pwd or screenSize
		// replaces the value put above.
		params.putAll(appContext.getDeviceInfos());
		
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/login";
		return HttpManager.httpPost(context, url, "10011", params);
	}
	
	/**
	 * 退出登录请求
	 * 
	 * @param context
	 * @param params
	 * @return
	 * @throws AppException
	 */
	public static final String loginOutRequest(Context context, Map<String, Object> params) throws AppException {
		// cmd is written into the caller's own map, which is changed and then sent as it stands.
		params.put("cmd", "10012");
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/login";
		return HttpManager.httpPost(context, url, "10012", params);
	}

	/**
	 * 忘记密码
	 * 
	 * @param context
	 * @param account
	 * @return
	 * @throws AppException
	 */
	public static final String forgetPasswordRequest(Context context, String account) throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10013");
		params.put("account", account);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/login";
		return HttpManager.httpPost(context, url, "10013", params);
	}
	
	/**
	 * Same command 10013 and body as forgetPasswordRequest, with an extra version field added.
	 */
	public static final String forgetPasswordRequest_(Context context, String account) throws AppException {
	    Map<String,Object> params = new HashMap<String, Object>();
	    params.put("cmd", "10013");
	    params.put("account", account);
	    params.put("version", "2.0.6");
	    String url = "http://203.0.113.10:3005/mobile/pull/combineV2/login";
	    return HttpManager.httpPost(context, url, "10013", params);
	  }
	
	/**
	 * 获取动态密码接口
	 * 
	 * @param context
	 * @param account
	 * @return
	 * @throws AppException
	 */
	public static final String getDynamicPasswordRequest(Context context, String account) throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10014");
		params.put("account", account);
		// version is sent alongside the account on this command.
		params.put("version", "2.0.6");
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/login";
		return HttpManager.httpPost(context, url, "10014", params);
	}
	
	/**
	 * 设置请求账户接口
	 * 
	 * @param context
	 * @param args
	 * @return
	 * @throws AppException
	 */
	public static final String settingAccountRequest(Context context, Map<String, Object> args) throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10015");
		// args are added after cmd, so an args entry named cmd replaces 10015 in the body; the
		// caller's map itself is not changed.
		params.putAll(args);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/login";
		return HttpManager.httpPost(context, url, "10015", params);
	}

	/**
	 * 修改账户密码
	 * 
	 * @param context
	 * @param account
	 * @param oldPwd
	 * @param validCode
	 * @param newPwd
	 * @return
	 * @throws AppException
	 */
	public static final String changePasswordRequest(Context context, String account, String oldPwd, String validCode, String newPwd) throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10016");
		params.put("validCode", validCode);
		params.put("account", account);
		params.put("oldPwd", oldPwd);
		params.put("newPwd", newPwd);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/login";
		return HttpManager.httpPost(context, url, "10016", params);
	}

	/**
	 * 开通业务接口
	 * 
	 * @param context
	 * @param args
	 * @return
	 * @throws AppException
	 */
	public static final String openBusinessInforRequest(Context context, Map<String, Object> args) throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10017");
		// As in settingAccountRequest, a cmd key in args takes precedence over 10017.
		params.putAll(args);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/login";
		return HttpManager.httpPost(context, url, "10017", params);
	}
	
	/**
	 * 二代开通业务请求数据模型接口
	 * 
	 * @param context
	 * @param args
	 * @return
	 * @throws AppException
	 */
	public static final String openBusGetModelRequest(Context context, Map<String, Object> args) throws AppException {
		Map<String,Object> params = new HashMap<String, Object>();
		params.put("cmd", "10017");
		// The body's cmd is 10017 from this map unless args override it, while the code given to
		// httpPost is 10015.
		params.putAll(args);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/login";
		return HttpManager.httpPost(context, url, "10015", params);
	}

	/**
	 * 检查账号
	 * 
	 * @param context
	 * @param account
	 * @return
	 * @throws AppException
	 */
	public static final String checkAccountRequest(Context context, String account) throws AppException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10019");
		params.put("account", account);
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/login";
		return HttpManager.httpPost(context, url, "10019", params);
	}
	
	/**
	 * Reports device identity: token is the value DisplayUtil.getIMEI gives for this context, and
	 * sysVersion and model come from Build.
	 */
	public static final String setClientMcodeRequest(Context context) throws AppException{
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "100110");
		params.put("token", DisplayUtil.getIMEI(context));
		params.put("sysVersion", Build.VERSION.RELEASE);
		params.put("model", Build.MODEL);
		// screenSize is height then width joined by an asterisk, read from stored preferences;
		// with nothing stored the defaults give "1280*720", and a stored height of 1920 with width
		// 1080 gives "1920*1080".
		params.put("screenSize", SharedPreferencesUtil.getInt(context, "sp_screenheight", 1280)+"*"+SharedPreferencesUtil.getInt(context, "sp_screenwidth", 720));
		String url = "http://203.0.113.10:3005/mobile/pull/combineV2/login";
		return HttpManager.httpPost(context, url, "100110", params);
	}
}
