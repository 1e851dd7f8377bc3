/*
 * Screen where the child's name is typed. The back image closes the screen. When the field is not
 * empty, next opens the city-selection screen with the typed text in the "school" extra; when it
 * is empty, next only shows a toast.
 */
package cn.teltaren.xxt.ui.openbusiness;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

public class OpenBusinessInputNameActivity extends Activity {

	private ImageView backBtn;
	private EditText nameEdit;
	private Button nextBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_business_input_name_activity);

		nameEdit = (EditText) findViewById(R.id.open_business_input_name_edittext);

		backBtn = (ImageView) findViewById(R.id.open_business_input_name_btn_back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OpenBusinessInputNameActivity.this.finish();
			}
		});

		nextBtn = (Button) findViewById(R.id.open_business_input_name_next_btn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read when the button is clicked, so edits made after the screen
				// opened are included; StringUtil.isEmpty decides whether it counts as empty.
				String nameStr = nameEdit.getText().toString();
				if (!StringUtil.isEmpty(nameStr)) {
					Intent intent = new Intent();
					intent.putExtra("school", nameStr);
					intent.setClass(OpenBusinessInputNameActivity.this,
							OpenBusinessSelectCityActivity.class);
					OpenBusinessInputNameActivity.this.startActivity(intent);
				} else {
					UIUtil.showToast(OpenBusinessInputNameActivity.this,
							"请输入孩子姓名");
				}

			}

		});
	}
}
