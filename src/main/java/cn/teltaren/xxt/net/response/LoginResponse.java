/*
 * Login result: a success flag, the session key, the latest app version with its download link and
 * description, a dynamic-password flag and the user's role list. The int flags default to 0, which
 * reads as neither logged in nor dynamic-password. The version text is only stored here, so
 * comparing it with the installed version is left to callers.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.Role;

import java.util.List;

/**
 * 登录
 * 
 */
public class LoginResponse extends BaseResponse {
	// 1 登录成功
	private int isLoginSucc;
	private String sessionKey;
	// 服务端最新版本号
	private String appVersion;
	/**
	 * downUrl and desc belong with appVersion: they give where to get that version and what it
	 * changes.
	 */
	private String downUrl;
	// 新版本说明
	private String desc;
	// 1 动态密码登录
	private int isTimePwd;
	// 角色列表
	private List<Role> items;

	public int getIsLoginSucc() {
		return isLoginSucc;
	}

	public void setIsLoginSucc(int isLoginSucc) {
		this.isLoginSucc = isLoginSucc;
	}

	public String getSessionKey() {
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIsTimePwd() {
		return isTimePwd;
	}

	public void setIsTimePwd(int isTimePwd) {
		this.isTimePwd = isTimePwd;
	}

	public List<Role> getItems() {
		return items;
	}

	public void setItems(List<Role> items) {
		this.items = items;
	}
}
