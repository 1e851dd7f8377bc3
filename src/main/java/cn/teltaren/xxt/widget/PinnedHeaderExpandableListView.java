package cn.teltaren.xxt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * 可固定组头的ExpandableListView，组头视图由OnHeaderUpdateListener提供
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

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
	 * Supplies the pinned header view and fills it for the first visible group.
	 */
	public interface OnHeaderUpdateListener {
		View getPinnedHeader();

		void updatePinnedHeader(View header, int firstVisibleGroupPos);
	}
}
