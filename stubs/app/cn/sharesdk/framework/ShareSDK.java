/*
 * Stand-in for the ShareSDK sharing service's cn.sharesdk.framework.ShareSDK, which no registry
 * serves here. Sharing goes through Android's own share intent (see OnekeyShare), so there is no
 * SDK state to start or stop.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/**
	 * Empty here, while ShareSDK's own initSDK sets the SDK up for sharing.
	 */
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
