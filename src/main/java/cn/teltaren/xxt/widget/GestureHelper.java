/*
 * Wraps a GestureDetector to report sideways flings to one OnFlingListener. The owner must pass
 * every touch event of its view to onTouchEvent; the detector then calls onFling, which checks
 * direction, distance and speed before calling the listener. The listener can be set or replaced
 * at any time and is read on each fling.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 手势辅助类：识别左右滑动（fling），通过OnFlingListener回调
 */
public class GestureHelper {

	/**
	 * A fling counts only when it moves at least this far sideways (50dp).
	 */
	private static final int MIN_DISTANCE_DIP = 50;

	private GestureDetector gestureDetector;
	private OnFlingListener onFlingListener;
	private int minDistance;
	private int minVelocity;

	public GestureHelper(Context context) {
		// 50dp in pixels, rounded: density 2.0 gives 100.5, stored as 100; density 3.0 gives 150.
		minDistance = (int) (MIN_DISTANCE_DIP * context.getResources().getDisplayMetrics().density + 0.5f);
		// The system's minimum fling speed for this screen, in pixels per second.
		minVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

			/**
			 * Only a mostly horizontal fling is taken; anything else is left to the view.
			 */
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// e1 can be null when the detector missed the down event; with no listener the
				// fling is not consumed.
				if (e1 == null || e2 == null || onFlingListener == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) >= minDistance
						&& Math.abs(velocityX) >= minVelocity) {
					// Example at density 2: dx -120, dy 30 and enough speed passes all checks and
					// calls OnFlingLeft.
					if (dx > 0) {
						onFlingListener.OnFlingRight();
					} else {
						onFlingListener.OnFlingLeft();
					}
					return true;
				}
				return false;
			}
		});
	}

	public void setOnFlingListener(OnFlingListener listener) {
		this.onFlingListener = listener;
	}

	/**
	 * Feeds one touch event to the detector. True only when it ended a sideways fling, so the view
	 * keeps its own scrolling and clicks.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public interface OnFlingListener {
		void OnFlingRight();

		void OnFlingLeft();
	}
}
