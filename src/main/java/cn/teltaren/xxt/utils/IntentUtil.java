/*
 * Builds and starts Intents for the app's own screens and for system actions. Screen launches go
 * through startActivity, which adds extras from a Bundle, plus the new-task flag when the context
 * is not an Activity. The getXxxIntent methods only build an Intent and leave starting it, with or
 * without a result, to the caller. gotoLoginActivity clears the back stack. startCpApp opens
 * another installed app and passes the current user's details and a token as extras.
 */
package cn.teltaren.xxt.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.contacts.ChatActivity;
import cn.teltaren.xxt.ui.login.LoginActivity;

/**
 * 页面跳转与系统Intent工具
 */
public class IntentUtil {

	/** 头像裁剪输出的边长(px) **/
	private static final int CROP_SIZE = 200;

	/**
	 * 打开页面
	 */
	public static void startActivity(Context context, Class<?> cls) {
		startActivity(context, cls, null);
	}

	/**
	 * 打开页面，bundle(可为null)作为extras传入
	 */
	public static void startActivity(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		// Starting an activity from a non-Activity context, such as a Service or the Application,
		// needs FLAG_ACTIVITY_NEW_TASK; otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 打开页面并等待返回结果，bundle(可为null)作为extras传入
	 */
	public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 回到登录页，清空其它页面
	 * 
	 * @param type 1 退出后登录（开启自动登录时自动登录），2 重置密码后自动登录
	 */
	public static void gotoLoginActivity(Context context, int type) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("type", type);
		// CLEAR_TASK only works together with NEW_TASK. It finishes every activity in the task, so
		// the login screen is the only one left and Back exits.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}

	/**
	 * 内置浏览器打开网页
	 */
	public static void gotoBrowserActivity(Context context, String url, String title) {
		Bundle bundle = new Bundle();
		// The keys come from BrowserActivity's constants, so the sender and the receiver share the
		// same names.
		bundle.putString(BrowserActivity.URL, url);
		bundle.putString(BrowserActivity.TITLE, title);
		startActivity(context, BrowserActivity.class, bundle);
	}

	/**
	 * 内置浏览器打开公众号消息，可分享和评论
	 */
	public static void gotoBrowserActivity(Context context, Activity activity, String url, int msgId, String title) {
		Bundle bundle = new Bundle();
		bundle.putString(BrowserActivity.URL, url);
		bundle.putString(BrowserActivity.TITLE, title);
		// Type 2 is a public account message: BrowserActivity then shows the share button.
		bundle.putInt(BrowserActivity.TYPE, 2);
		bundle.putInt(BrowserActivity.MSGID, msgId);
		// The Activity is preferred so that no new-task flag is added. The plain context is used
		// only when activity is null.
		startActivity(activity != null ? activity : context, BrowserActivity.class, bundle);
	}

	/**
	 * 打开聊天页面
	 * 
	 * @param contactId 联系人id
	 * @param contactType 联系人类型
	 * @param groupId 群组id（群聊时）
	 * @param messageType 消息类型，3为群聊
	 */
	public static void gotoChatActivity(Context context, int contactId, int contactType, String contactName,
			String contactAvatar, int groupId, int messageType) {
		Bundle bundle = new Bundle();
		// These are plain string keys, which ChatActivity must read under exactly the same names.
		bundle.putInt("contactId", contactId);
		bundle.putInt("contactType", contactType);
		bundle.putString("contactName", contactName);
		bundle.putString("contactAvatar", contactAvatar);
		bundle.putInt("groupId", groupId);
		bundle.putInt("messageType", messageType);
		startActivity(context, ChatActivity.class, bundle);
	}

	/**
	 * 裁剪图片（正方形），结果以Bitmap放在返回Intent的"data"中
	 */
	public static Intent getCropImageIntent(Bitmap bitmap) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");
		// This overload passes the picture itself in the "data" extra as the crop input, instead
		// of a Uri.
		intent.putExtra("data", bitmap);
		putCropExtras(intent);
		return intent;
	}

	/**
	 * 裁剪图片（正方形），结果以Bitmap放在返回Intent的"data"中
	 */
	public static Intent getCropImageIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		putCropExtras(intent);
		return intent;
	}

	private static void putCropExtras(Intent intent) {
		intent.putExtra("crop", "true");
		// An aspect of 1:1 with 200x200 output gives a square. return-data asks for the cropped
		// bitmap in the result Intent rather than in a file.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
	}

	/**
	 * 拍照，照片保存到uri
	 */
	public static Intent getOpenCameraIntent(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT, the camera writes the full-size photo to uri instead of returning it
		// in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		return intent;
	}

	/**
	 * 安装APK（可从Service启动）
	 */
	public static Intent getInstallAPKIntent(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK lets a Service or another non-Activity context start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * 用系统分享发送文本
	 */
	public static void shareTextToSystem(Context context, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		Intent chooser = Intent.createChooser(intent, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}

	/**
	 * 拨号
	 */
	public static Intent getDialIntent(String phone) {
		// ACTION_DIAL only opens the dialer with the number filled in. The user still has to place
		// the call, so no call permission is needed.
		return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
	}

	/**
	 * 用系统浏览器打开网址
	 */
	public static Intent getSystemBrowserIntent(String url) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	/**
	 * 是否已安装指定包名的应用
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// An empty name returns false without asking the PackageManager.
		if (StringUtil.isEmpty(packageName)) {
			return false;
		}
		try {
			// This throws NameNotFoundException when no app with this package is installed. The
			// returned info itself is not used.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 打开合作方(CP)应用，并传入当前用户信息和应用令牌
	 * 
	 * @param open 要打开的Activity类名，为空时打开应用的启动页
	 */
	public static void startCpApp(Context context, String packageName, String open, Role role, String appToken) {
		Intent intent;
		if (StringUtil.isEmpty(open)) {
			// The result is null when the package is not installed or has no launcher activity. In
			// that case nothing starts and no error is shown.
			intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			if (intent == null) {
				return;
			}
		} else {
			intent = new Intent(Intent.ACTION_MAIN);
			// open must be the full class name of an activity inside packageName. If that activity
			// does not exist, startActivity throws ActivityNotFoundException.
			intent.setComponent(new ComponentName(packageName, open));
		}
		// The token is always sent. The user fields are added only when role is not null.
		intent.putExtra("appToken", appToken);
		if (role != null) {
			intent.putExtra("userId", role.getUserId());
			intent.putExtra("userType", role.getUserType());
			intent.putExtra("account", role.getAccount());
			intent.putExtra("userName", role.getUserName());
			intent.putExtra("schoolId", role.getSchoolId());
			intent.putExtra("classId", role.getClassId());
			intent.putExtra("areaAbb", role.getAreaAbb());
		}
		// A new task is always used, since the target belongs to another app and context may not
		// be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
