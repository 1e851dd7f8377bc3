/*
 * Static UI helpers: toasts, hint, update and re-login dialogs, a single progress dialog, and the
 * locale switching behind the parent and teacher skins. Two static fields hold the currently open
 * progress and re-login dialogs, so repeat calls replace or skip instead of stacking windows. Skin
 * changes rewrite the Locale in both the given context's Resources and the application's, so
 * strings loaded through either pick up the chosen language.
 */
package cn.teltaren.xxt.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.Toast;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.net.APKDownloadService;

import java.util.Locale;

/**
 * 界面工具：提示、对话框、皮肤
 */
public class UIUtil {

	/** 教师皮肤（中文）的语言 **/
	private static final String LANGUAGE_TEACHER = "zh";

	/** 家长皮肤的语言 **/
	private static final String LANGUAGE_PARENT = "jz";

	/** 当前显示的进度对话框 **/
	private static ProgressDialog progressDialog;

	/** 当前显示的重新登录对话框 **/
	private static AlertDialog reLoginDialog;

	/**
	 * 短时间显示Toast
	 */
	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 切换资源的语言，与AppContext.setSkin相同的方式（不保存）
	 */
	private static void setLanguage(Context context, String language) {
		updateLocale(context.getResources(), language);
		Resources appResources = context.getApplicationContext().getResources();
		// An activity's Resources can be a separate object from the application's; updating only
		// one would leave strings from the other in the previous language.
		if (appResources != context.getResources()) {
			updateLocale(appResources, language);
		}
	}

	private static void updateLocale(Resources resources, String language) {
		Configuration config = resources.getConfiguration();
		config.locale = new Locale(language, "CN");
		// The country is always "CN"; passing null metrics keeps the current display metrics.
		resources.updateConfiguration(config, null);
	}

	/**
	 * 输入框按下时切换皮肤：家长用户按下时临时用中文资源（系统的输入、复制粘贴等界面为中文），
	 * 松开后恢复家长皮肤。教师用户本来就是中文，不做处理
	 * 
	 * @param pressed true 按下，false 松开
	 */
	public static void setSkin(Context context, int userType, boolean pressed) {
		// Other roles are left untouched on both press and release.
		if (userType == AppContext.ROLE_PARENT_TYPE) {
			setLanguage(context, pressed ? LANGUAGE_TEACHER : LANGUAGE_PARENT);
		}
	}

	/**
	 * 使用家长皮肤
	 */
	public static void setJiaZhangSkin(Activity activity) {
		setLanguage(activity, LANGUAGE_PARENT);
	}

	/**
	 * 使用中文（教师皮肤）资源
	 */
	public static void setChinese(Activity activity) {
		setLanguage(activity, LANGUAGE_TEACHER);
	}

	/**
	 * 重新登录对话框：确定后清除登录状态，关闭所有页面并打开登录页
	 * Only one such dialog is shown at a time.
	 */
	public static void reLoginDialog(Context context, String msg) {
		// A showing dialog blocks a new one unless its owner activity is known and already
		// finishing, in which case the stale dialog is replaced.
		if (reLoginDialog != null && reLoginDialog.isShowing()) {
			Activity owner = reLoginDialog.getOwnerActivity();
			if (owner == null || !owner.isFinishing()) {
				return;
			}
		}
		// A dialog needs an activity window; other contexts use the current activity.
		if (!(context instanceof Activity)) {
			// If there is no current activity either, the original context is used as is.
			Activity current = AppManager.currentActivity();
			if (current != null) {
				context = current;
			}
		}
		final Context dialogContext = context;
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("提示");
		builder.setMessage(msg);
		// Not cancelable, so the button is the only way to close it.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cleared first so a later call is not blocked by this instance; then the login
				// state is cleared before the login page opens, and the existing pages are
				// finished last.
				reLoginDialog = null;
				AppContext appContext = (AppContext) dialogContext.getApplicationContext();
				appContext.clearLoginState();
				IntentUtil.gotoLoginActivity(dialogContext, 0);
				AppManager.finishAllActivity();
			}
		});
		reLoginDialog = builder.create();
		reLoginDialog.show();
	}

	/**
	 * 提示更新版本：确定后在后台下载新版本安装包
	 */
	public static void promptUpdateVerion(final Context context, String desc, final String downUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本");
		// An empty or null description falls back to the default prompt.
		builder.setMessage(StringUtil.isEmpty(desc) ? "有新版本可以更新，是否现在下载？" : desc);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download URL and the app name reach APKDownloadService as the "downloadUrl"
				// and "apkName" extras.
				Intent intent = new Intent(context, APKDownloadService.class);
				intent.putExtra("downloadUrl", downUrl);
				intent.putExtra("apkName", context.getString(R.string.app_name));
				context.startService(intent);
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 提示对话框
	 */
	public static void showHintDialog(Context context, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * 显示进度对话框（同一时间只有一个，新的替换旧的）
	 */
	public static void showProgressDialog(Context context, String title, String msg) {
		// Dismissing first keeps the old dialog from staying on screen after its reference is
		// overwritten.
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(msg);
		// Back can cancel it; the field still holds it until dismissProgressDialog, which then
		// finds it not showing and only clears the reference.
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	/**
	 * 关闭进度对话框
	 */
	public static void dismissProgressDialog() {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (IllegalArgumentException e) {
					// the activity's window is already gone
					e.printStackTrace();
				}
			}
			// Cleared whether or not dismiss succeeded, so the next show starts fresh.
			progressDialog = null;
		}
	}
}
