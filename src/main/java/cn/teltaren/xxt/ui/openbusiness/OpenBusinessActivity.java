/*
 * Entry screen of the open-business flow: it inflates its layout, wires a back image and an open
 * button to one shared click handler, and either closes itself or opens the screen where the
 * child's name is typed.
 */
package cn.teltaren.xxt.ui.openbusiness;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.IntentUtil;

public class OpenBusinessActivity extends Activity implements
		View.OnClickListener {

	private ImageView backBtn;
	private Button openBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_business_activity);

		backBtn = (ImageView) findViewById(R.id.open_business_btn_back);
		backBtn.setOnClickListener(this);

		openBtn = (Button)findViewById(R.id.open_business_open_button);
		openBtn.setOnClickListener(this);
	}

	/**
	 * Dispatches on the clicked view's id; any id other than the two wired buttons falls to
	 * default and does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_business_btn_back:
			this.finish();
			break;
		case R.id.open_business_open_button:
			IntentUtil.startActivity(OpenBusinessActivity.this,
					OpenBusinessInputNameActivity.class);
			break;
		default:
			break;
		}

	}

}
