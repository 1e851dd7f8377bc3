package cn.teltaren.xxt.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 不滚动的ListView：放在ScrollView中时显示全部条目
 */
public class QTListView extends ListView {

	public QTListView(Context context) {
		super(context);
	}

	public QTListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QTListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Measured with the largest AT_MOST height, so the list is as tall as all its rows and the
	 * enclosing ScrollView does the scrolling.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
