/*
 * An ExpandableListView that draws one extra header view pinned at its top. The listener supplies
 * that view once; the list measures and lays it out with its own children, and draws it after them
 * so it sits on top. On every scroll the list asks the listener to fill it for the group of the
 * first visible row.
 */
package cn.teltaren.xxt.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 可固定组头的ExpandableListView，组头视图由OnHeaderUpdateListener提供
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	private OnHeaderUpdateListener mHeaderUpdateListener;
	private View mHeaderView;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Registers the listener that supplies the header view and fills it for the first visible
	 * group; the header is then drawn over the top of the list while it scrolls.
	 */
	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		mHeaderView = listener == null ? null : listener.getPinnedHeader();
		// The list registers itself as its own scroll listener, replacing any other one set
		// before; null removes it.
		setOnScrollListener(listener == null ? null : this);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView != null) {
			// Measured with the list's own specs, so it is at most as wide as the list.
			measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView != null) {
			// Placed at the list's top-left corner at its measured size.
			mHeaderView.layout(0, 0, mHeaderView.getMeasuredWidth(), mHeaderView.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderView != null && getFirstVisiblePosition() >= 0 && getChildCount() > 0) {
			// Drawn only once rows exist; drawing after super puts it over the rows.
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	/**
	 * Required by OnScrollListener; nothing here depends on the scroll state.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mHeaderView == null) {
			return;
		}
		// Flat position to group: with no list headers and group 0 expanded with four children,
		// flat position 5 is group 1's row, so group is 1.
		int group = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
		mHeaderUpdateListener.updatePinnedHeader(mHeaderView, group);
		// Relayout because the refilled header may change size, then redraw.
		requestLayout();
		invalidate();
	}

	/**
	 * Supplies the pinned header view and fills it for the first visible group.
	 */
	public interface OnHeaderUpdateListener {
		View getPinnedHeader();

		void updatePinnedHeader(View header, int firstVisibleGroupPos);
	}
}
