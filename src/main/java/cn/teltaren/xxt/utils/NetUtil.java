/*
 * Checks whether the device has a connected network and can show a dialog offering to open the
 * system wireless settings. setNetwork builds an AlertDialog, so its context has to be one that
 * can show dialogs, normally an Activity.
 */
package cn.teltaren.xxt.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/**
 * 网络状态工具
 */
public class NetUtil {

	/**
	 * 当前是否有可用网络
	 */
	public static boolean detectNetStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Having no active network gives a null info, and that case is reported as false, the same
		// as an active network that is not connected.
		return info != null && info.isConnected();
	}

	/**
	 * 提示网络不可用，并可进入系统网络设置
	 */
	public static void setNetwork(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("网络设置提示");
		builder.setMessage("网络连接不可用，是否进行设置？");
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
				// NEW_TASK lets the settings screen start even when context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
