/*
 * A vertical index of 26 letters and "#" in equal slices. onDraw paints them with the touched one
 * highlighted; dispatchTouchEvent turns the finger's height into a slice index, shows that letter
 * in the optional text view and tells the listener. choose links the two: a touch sets it and
 * requests a redraw, a release resets it to -1.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧字母索引条，触摸时在提示框中显示当前字母
 */
public class SideBar extends View {

	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	/**
	 * Index of the letter under the finger; -1 while not touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private TextView mTextDialog;
	private OnTouchingLetterChangedListener mLetterListener;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * The view that shows the touched letter; it is made visible while touching and hidden again
	 * on release.
	 */
	public void setTextDialog(TextView textDialog) {
		this.mTextDialog = textDialog;
	}

	/**
	 * Told each letter the finger moves onto.
	 */
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.mLetterListener = listener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		if (height == 0) {
			return;
		}
		// Integer division: height 540 gives slices of 20 px; any remainder is left blank at the
		// bottom.
		int singleHeight = height / LETTERS.length;
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < LETTERS.length; i++) {
			// Reset so each letter starts from the same paint settings.
			paint.reset();
			paint.setAntiAlias(true);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			// 80% of a slice, capped at 14dp; at density 2 with 20 px slices this is 16 px.
			paint.setTextSize(Math.min(singleHeight * 0.8f, 14 * density));
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xff) : Color.rgb(0x66, 0x66, 0x66));
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			// The baseline sits at the bottom of the letter's slice.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Position scaled to an index: y 270 on a 540 px bar gives 13.5, truncated to 13, "N".
		// Just above the top truncates to 0; at or below the bottom gives 27 or more and is
		// ignored.
		final int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			choose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.GONE);
			}
			invalidate();
			break;
		default:
			// The text view and listener act only when the letter changes, not on every move.
			if (choose != c && c >= 0 && c < LETTERS.length) {
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				if (mLetterListener != null) {
					mLetterListener.onTouchingLetterChanged(LETTERS[c]);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Every event is consumed, including the down, so the bar keeps getting the move and up
		// events of the gesture.
		return true;
	}
}
