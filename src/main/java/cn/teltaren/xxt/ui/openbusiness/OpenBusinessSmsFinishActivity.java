/*
 * Shows a fixed confirmation message and a button that goes back to the login screen.
 */
package cn.teltaren.xxt.ui.openbusiness;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.login.LoginActivity;
import cn.teltaren.xxt.utils.IntentUtil;

public class OpenBusinessSmsFinishActivity extends Activity{
	
	Button returnBtn;
	TextView textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_business_sms_finish_activity);
		
		returnBtn=(Button) findViewById(R.id.open_business_sms_finish_return_button);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens LoginActivity through IntentUtil. This code does not call finish() on the
				// current screen.
				IntentUtil.startActivity(OpenBusinessSmsFinishActivity.this, LoginActivity.class);
			}
		});
		
		textView=(TextView) findViewById(R.id.open_business_sms_finish_hint_text);
		// The text thanks the user and says a confirmation SMS will be sent to this phone. The
		// user must reply to it as instructed to turn the service on.
		textView.setText("感谢您使用和教育业务，稍后系统将给您的本机下发确认开通短信，请按提示回复开通。");
	}
}
