/*
 * Stand-in for the ShareSDK sharing service's cn.sharesdk.onekeyshare.OnekeyShare, which no
 * registry serves here. It hands the text on to Android's own share sheet (ACTION_SEND), titled
 * with the notification title.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title;
	private String text;
	private String address;

	/**
	 * The icon argument is dropped here; OnekeyShare shows it in its sharing notification.
	 */
	public void setNotification(int icon, String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The receiver's address; an empty one lets the user choose in the share sheet. */
	public void setAddress(String address) {
		this.address = address;
	}

	public void show(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (address != null && address.length() > 0) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		}
		Intent chooser = Intent.createChooser(intent, title);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(chooser);
	}
}
