/*
 * A View.OnTouchListener that feeds touches to a GestureDetector and turns each fling into one of
 * four direction callbacks. Subclasses override the directions they need; the defaults return
 * false, so an unhandled swipe is not consumed.
 */
package cn.teltaren.xxt.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动监听：识别上下左右四个方向的滑动，子类覆盖对应方法，返回true表示已处理
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	/**
	 * Both thresholds are raw pixels and pixels per second, not scaled by screen density.
	 */
	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	private final GestureDetector gestureDetector = new GestureDetector(new GestureListener());

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

		/**
		 * The direction is the larger of the two moves; a move under 100 px or slower than 100
		 * px/s is no swipe.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null || e2 == null) {
				return false;
			}
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			// A tie goes to the vertical branch. Example: dx 150, dy -40 and velocityX 800 give
			// onSwipeRight.
			if (Math.abs(diffX) > Math.abs(diffY)) {
				if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
					return diffX > 0 ? onSwipeRight() : onSwipeLeft();
				}
			} else {
				if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
					return diffY > 0 ? onSwipeBottom() : onSwipeTop();
				}
			}
			return false;
		}
	}

	public boolean onSwipeRight() {
		return false;
	}

	public boolean onSwipeLeft() {
		return false;
	}

	public boolean onSwipeTop() {
		return false;
	}

	public boolean onSwipeBottom() {
		return false;
	}
}
