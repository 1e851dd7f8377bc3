/*
 * Uses the system InputMethodManager to hide the soft keyboard for an Activity's window, or to
 * focus an EditText and ask for the keyboard to appear for it.
 */
package cn.teltaren.xxt.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘工具
 */
public class KeyboardUtility {

	/**
	 * 关闭软键盘
	 */
	public static void closeKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			// When nothing has focus, the decor view still supplies the window token that
			// hideSoftInputFromWindow needs.
			view = activity.getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 为输入框弹出软键盘
	 */
	public static void showkeyboard(EditText editText, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Focus is requested first because the input method only shows for the view that has
		// focus.
		editText.requestFocus();
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
