/*
 * Application subclass that sets up the image loader and the skin locale at startup and keeps
 * login state in the private "accountSharedPrefrences" preferences file. Role, session key and
 * version name are cached in fields that load lazily from preferences or package data on first
 * read. The setters write both the field and the preferences with a synchronous commit. getAppInfo
 * combines the protocol version with the cached role's fields into a request parameter map.
 * setSkin looks up its language in skinLanguageMapping, so it relies on onCreate having filled
 * that map first.
 */
package cn.teltaren.xxt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.os.StrictMode.VmPolicy;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import cn.teltaren.xxt.config.SkinEnum;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.dao.RoleDao;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * 全局应用程序基础上下文
 */
public class AppContext extends Application {
	
	/**
	 * Preferences file name shared by every login helper here; it holds the sessionKey, userId,
	 * userType, loginDateTime, isAutomaticLogin and password keys.
	 */
	public static final String ACCOUNT_PREFRENCES = "accountSharedPrefrences";

	/**
	 * Cached copy of the "sessionKey" preference; null means not read yet, and getCurrentRole also
	 * refreshes it as a side effect.
	 */
	private String sessionKey;

	/**
	 * Stays null until getCurrentRole restores it from preferences or setCurrentRole sets it;
	 * clearLoginState resets it to null.
	 */
	private Role currentRole;
	
	private String versionName;

	/**
	 * Process-wide map; the synchronized wrapper locks each single call, but a check-then-put
	 * across calls still needs an outer synchronized block on the map.
	 */
	public static Map<String, Object> appBundle = Collections.synchronizedMap(new HashMap<String, Object>());

	/** 当前教师用户 **/
	public static final int ROLE_TEACHER_TYPE = 1;

	/** 当前家长用户 **/
	public static final int ROLE_PARENT_TYPE = 2;
	
	/** 当前学生用户 **/
	public static final int ROLE_STUDENT_TYPE = 3;
	
	/** 当前办公用户 **/
	public static final int ROLE_OA_PERSON_TYPE = 4;
	
	/** 公众账号用户 **/
	public static final int ROLE_PUBLIC_TYPE = 9;
	
	/** 协议版本号 **/
	public static final String PROTOCOL_VERSION = "2.0.6";

	/**
	 * Maps each skin to the language code used for its locale; it is empty until
	 * initSkinLanguageMapping refills it from onCreate.
	 */
	private static HashMap<SkinEnum, String> skinLanguageMapping = new HashMap<SkinEnum, String>();
	

	@Override
	public void onCreate() {
		super.onCreate();
		/** ------------图片imageloader初始化---------------- */
		initImageLoader(getApplicationContext());
		/** ------------皮肤初始化---------------- */
		initSkinLanguageMapping();
	}

	/**
	 * 初始化皮肤
	 */
	private void initSkinLanguageMapping() {
		skinLanguageMapping = new HashMap<SkinEnum, String>();
		skinLanguageMapping.put(SkinEnum.TEACHER_BLUE, "zh");
		skinLanguageMapping.put(SkinEnum.PARENT_PURPLE, "jz");
		SharedPreferences sp = getSharedPreferences("skinType", MODE_PRIVATE);
		// Returns 0 when no skin has been saved yet; any id other than the two known skins falls
		// through to the teacher default.
		int skin = sp.getInt("skinId", 0);
		if (skin == SkinEnum.TEACHER_BLUE.getSkinId()) {
			setSkin(SkinEnum.TEACHER_BLUE);
		} else if (skin == SkinEnum.PARENT_PURPLE.getSkinId()) {
			setSkin(SkinEnum.PARENT_PURPLE);
		} else {
			// setSkin also saves the id, so on first launch the default skin id is written to
			// preferences.
			setSkin(SkinEnum.TEACHER_BLUE);
		}
	}
	
	/**
	 * 设置皮肤
	 */
	public void setSkin(SkinEnum skinEnum){
		// The skin switch works through the locale: for example PARENT_PURPLE gives "jz", so the
		// locale becomes jz_CN and Android resolves resources for that locale.
		String language = skinLanguageMapping.get(skinEnum);
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		config.locale = new Locale(language,"CN");
		// A null DisplayMetrics argument keeps the current display metrics and changes only the
		// configuration.
		resources.updateConfiguration(config,null);
		
		SharedPreferences sp = getSharedPreferences("skinType", MODE_PRIVATE);
		Editor et = sp.edit();
		et.putInt("skinId", skinEnum.getSkinId());
		// commit writes to disk synchronously, so the saved skin id is on disk before this method
		// returns.
		et.commit();
	}
	
	/**
	 * 严苛模式
	 */
	@SuppressLint("NewApi") 
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void strictMode(){
		if(Build.VERSION.SDK_INT>=14){
			// Thread policy: any detected main-thread violation shows a dialog.
			ThreadPolicy tp = new ThreadPolicy.Builder().detectAll()
					.penaltyDialog()
	                .build();
			StrictMode.setThreadPolicy(tp);
			// VM policy: any detected VM violation, such as a leaked closeable, kills the process.
			VmPolicy vmp = new VmPolicy.Builder().detectAll()
					.penaltyDeath()
	                .build();
			StrictMode.setVmPolicy(vmp);
		}
	}

	public static void initImageLoader(Context context) {
		// Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). LIFO loads the newest
		// requests first. Memory keeps one size per image URI, and disk cache files are named by
		// the MD5 hash of the URI. Image URLs go through the server setting (HttpManager.toServer).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory().discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO)
				.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(context) {
					@Override
					protected java.net.HttpURLConnection createConnection(String url) throws java.io.IOException {
						return super.createConnection(HttpManager.toServer(url));
					}
				}).build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Low memory and process termination both shut down the shared HTTP client.
		HttpManager.shutDownHttpClient();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		HttpManager.shutDownHttpClient();
	}

	/**
	 * Never returns null; if the package lookup fails, an empty PackageInfo is returned, and its
	 * versionName is null.
	 */
	public PackageInfo getPackageInfo() {
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
		if (info == null)
			info = new PackageInfo();
		return info;
	}

	public Map<String, Object> getDeviceInfos() {
		String appVersion = "";
		PackageInfo packInfo = getPackageInfo();
		if (packInfo != null) {
			// appVersion can be null here when the package lookup failed, because the fallback
			// PackageInfo has no versionName.
			appVersion = packInfo.versionName;
		}
		Map<String, Object> infos = new HashMap<String, Object>();
		infos.put("platform", "android");
		infos.put("appVersion", appVersion);
		infos.put("sysVersion", Build.VERSION.RELEASE);
		infos.put("manufacturer", Build.MANUFACTURER);
		infos.put("model", Build.MODEL);
		infos.put("appId", "cn.teltaren.xxt.jiezhangjz");
		return infos;
	}

	/**
	 * 获取登录用户
	 */
	public Role getCurrentRole() {
		// The role is restored only when all conditions hold. For example, isAutomaticLogin true,
		// userId 12, userType 2, a non-null sessionKey and a loginDateTime from today lead to
		// queryById(12, 2). Otherwise currentRole stays null and the preferences are read again on
		// the next call.
		if (currentRole == null) {
			SharedPreferences accountPreferences = getSharedPreferences(ACCOUNT_PREFRENCES, MODE_PRIVATE);
			// Overwrites the cached sessionKey even when no role is restored.
			sessionKey = accountPreferences.getString("sessionKey", null);
			int userId = accountPreferences.getInt("userId", 0);
			int userType = accountPreferences.getInt("userType", 0);
			String loginDateTime = accountPreferences.getString("loginDateTime", null);
			boolean isAutomaticLogin = accountPreferences.getBoolean("isAutomaticLogin", false);
			if (isAutomaticLogin && userId != 0 && userType != 0 && sessionKey != null) {
				if (DateUtil.isInToday(loginDateTime)) {
					RoleDao roleDao = new RoleDao(this);
					currentRole = roleDao.queryById(userId, userType);
				}
			}
		}
		return currentRole;
	}

	/**
	 * 保存当前登录用户
	 */
	public void setCurrentRole(Role role) {
		// role must not be null because its ids are read below. Only userId and userType are
		// written; a later getCurrentRole also needs isAutomaticLogin, sessionKey and a same-day
		// loginDateTime.
		this.currentRole = role;
		// 保存用户状态
		SharedPreferences accountPreferences = getSharedPreferences(ACCOUNT_PREFRENCES, MODE_PRIVATE);
		Editor et = accountPreferences.edit();
		et.putInt("userId", role.getUserId());
		et.putInt("userType", role.getUserType());
		et.commit();
	}

	/**
	 * 清除登录状态
	 */
	public void clearLoginState() {
		this.currentRole = null;
		SharedPreferences accountPreferences = getSharedPreferences(ACCOUNT_PREFRENCES, MODE_PRIVATE);
		Editor et = accountPreferences.edit();
		// Removes the four keys getCurrentRole checks; password and loginDateTime are kept.
		et.remove("isAutomaticLogin");
		et.remove("userId");
		et.remove("userType");
		et.remove("sessionKey");
		et.commit();
	}

	/**
	 * 是否自动登录
	 */
	public boolean isAutomaticLogin() {
		SharedPreferences accountPreferences = getSharedPreferences(ACCOUNT_PREFRENCES, MODE_PRIVATE);
		boolean isAutomaticLogin = accountPreferences.getBoolean("isAutomaticLogin", false);
		return isAutomaticLogin;
	}

	/**
	 * 清除登录保存密码
	 */
	public void clearPasswoord() {
		SharedPreferences accountPreferences = getSharedPreferences(ACCOUNT_PREFRENCES, MODE_PRIVATE);
		Editor et = accountPreferences.edit();
		et.remove("password");
		et.commit();
	}

	/**
	 * 获取应用程序宽和高的信息
	 * 
	 * @param ac
	 */
	public void initScreenData(Activity ac) {
		// Needs an Activity to reach its WindowManager; the pixel sizes follow the current
		// orientation.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = ac.getWindowManager();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		SharedPreferencesUtil.saveInt(this, "sp_screenwidth", screenWidth);
		SharedPreferencesUtil.saveInt(this, "sp_screenheight", screenHeight);
	}

	public String getSessionKey() {
		if (sessionKey == null) {
			SharedPreferences accountPreferences = getSharedPreferences(ACCOUNT_PREFRENCES, MODE_PRIVATE);
			sessionKey = accountPreferences.getString("sessionKey", null);
		}
		return sessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
		SharedPreferences accountPreferences = getSharedPreferences(ACCOUNT_PREFRENCES, MODE_PRIVATE);
		Editor et = accountPreferences.edit();
		et.putString("sessionKey", sessionKey);
		et.commit();
	}

	public void removeSessionKey() {
		SharedPreferences accountPreferences = getSharedPreferences(ACCOUNT_PREFRENCES, MODE_PRIVATE);
		Editor et = accountPreferences.edit();
		et.remove("sessionKey");
		et.commit();
	}

	/**
	 * app版本号 
	 */
	public String getVersionName() {
		// Cached after the first non-null read; if the package lookup failed, versionName stays
		// null and the lookup repeats on every call.
		if (versionName == null) {
			PackageInfo packageInfo = getPackageInfo();
			versionName = packageInfo.versionName;
		}
		return versionName;
	}
	
	public Map<String, Object> getAppInfo() {
		// platform and version are always sent; the session and role fields are added only when a
		// role is logged in.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("platform", "android");
		params.put("version", PROTOCOL_VERSION);
		Role role = getCurrentRole();
		if (role != null) {
			params.put("sessionKey", this.getSessionKey());
			params.put("userId", role.getUserId());
			params.put("schoolId", role.getSchoolId());
			params.put("areaAbb", role.getAreaAbb());
			params.put("userType", role.getUserType());
			params.put("account", role.getAccount());
			params.put("classId", role.getClassId());
			// className is left out for teachers (type 1) and sent for every other role type.
			if (role.getUserType() != ROLE_TEACHER_TYPE) {
				params.put("className", role.getClassName());
			}
		}
		return params;
	}
}
