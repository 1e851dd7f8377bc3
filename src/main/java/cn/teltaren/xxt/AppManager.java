/*
 * Keeps every open activity in one static stack, so the app can find the top screen, close all
 * screens at once, and show each guide screen only once per user. Each activity is expected to add
 * itself when it opens and remove itself when it is destroyed. Because of that removal,
 * finishAllActivity loops over a copy of the stack. startGuideActivity keeps a boolean flag per
 * guide and per user through SharedPreferencesUtil.
 */
package cn.teltaren.xxt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.teltaren.xxt.ui.popup.GuidePagePopup;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;

import java.util.Stack;

/**
 * 应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {

	/**
	 * Shared by all callers in the process and kept in push order, so the last element is the
	 * screen opened most recently that is still on the stack.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * 添加Activity到堆栈
	 */
	public static void addActivity(Activity activity) {
		// The same activity can be added twice, because nothing here checks whether it is already
		// on the stack.
		activityStack.add(activity);
	}

	/**
	 * 从堆栈移除Activity
	 */
	public static void removeActivity(Activity activity) {
		// Removes only the first matching entry, so an activity that was added twice leaves one
		// copy behind.
		activityStack.remove(activity);
	}

	/**
	 * 获取当前Activity（堆栈中最后一个压入的），没有时返回null
	 */
	public static Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/**
	 * 结束所有Activity
	 */
	public static void finishAllActivity() {
		// A copy, because each finished activity removes itself in onDestroy.
		Activity[] activities = activityStack.toArray(new Activity[activityStack.size()]);
		for (Activity activity : activities) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		// Empties the stack right away, without waiting for each onDestroy to remove its own
		// entry.
		activityStack.clear();
	}

	/**
	 * 退出应用程序
	 * Only the activities are closed; the process keeps running, so work started just before
	 * (the logout request) still completes and a new screen can be opened right after.
	 */
	public static void AppExit(Context context) {
		finishAllActivity();
	}

	/**
	 * 显示引导页，每个用户的每种引导页只显示一次
	 * 
	 * @param guideType GuidePagePopup中的引导页类型
	 */
	public static void startGuideActivity(Activity activity, int guideType, int userId, int userType) {
		// The key ties the guide to one user, for example guide 3 for user 42 of type 1 gives
		// "guide_3_42_1".
		String key = "guide_" + guideType + "_" + userId + "_" + userType;
		if (!SharedPreferencesUtil.getBoolean(activity, key, false)) {
			// The flag is saved before the guide is started, so even a guide that never opened is
			// not offered again for this key.
			SharedPreferencesUtil.saveBoolean(activity, key, true);
			Intent intent = new Intent(activity, GuidePagePopup.class);
			intent.putExtra("guideType", guideType);
			activity.startActivity(intent);
		}
	}
}
