/*
 * Activity that only shows the grow_class_trend layout; it loads no data and handles no input.
 */
package cn.teltaren.xxt.ui.grow;

import android.os.Bundle;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.BaseActivity;

public class ClassTrendTree extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grow_class_trend);
	}
}
