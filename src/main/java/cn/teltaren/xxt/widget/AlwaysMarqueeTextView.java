/*
 * A TextView that scrolls its text as a single-line marquee whether or not it has focus, set up
 * the same way by every constructor.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终滚动的TextView：跑马灯效果不需要获得焦点
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
		init();
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// Single line and MARQUEE are both required for the text to scroll; -1 repeats it without
		// end.
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * The marquee only runs on a focused view, so the view always reports itself focused.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
