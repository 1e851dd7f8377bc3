/*
 * Shows a full-window confirmation for texting one contact. onCreate reads the Contact passed in
 * the starting intent and prints its number. The OK button hands that number to the system SMS
 * composer, and any button press or touch outside the dialog body closes the popup. Callers must
 * put a Contact under POP_SELECTER_PHONE before starting it.
 */
package cn.teltaren.xxt.ui.popup;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.jiezhangjz.R;

public class SelectMessagePopup extends Activity implements View.OnClickListener{

	public static final String POP_SELECTER_PHONE="POP_SELECTER_PHONE";
	private Button mBtnOk,mBtnCancel;
	private LinearLayout mLayout;
	private  Contact mContact;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Precondition: the extras must hold a Contact under POP_SELECTER_PHONE. Nothing is
		// null-checked, so a missing bundle fails here and a missing entry fails at getPhone
		// below.
		mContact=(Contact)getIntent().getExtras().get(POP_SELECTER_PHONE);
		setContentView(R.layout.alert_dialog_select_message);
		
		WindowManager.LayoutParams lay = this.getWindow().getAttributes();
        lay.height = WindowManager.LayoutParams.MATCH_PARENT;
        lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		mBtnOk=(Button) findViewById(R.id.alert_dialog_btn_ok);
		mBtnCancel=(Button) findViewById(R.id.alert_dialog_btn_cancel);
		
		mLayout=(LinearLayout) findViewById(R.id.alert_dialog_pop_layout);
		// swallow clicks on the dialog body so they don't close the popup
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		
		((TextView)(findViewById(R.id.alert_dialog_tv_message_to))).setText(getResources().getString(R.string.alert_dialog_send_message_to)+mContact.getPhone());
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent is reached only for touches that no view consumed, meaning outside
		// the dialog body, so those touches close the popup.
		finish();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.alert_dialog_btn_ok:
			Uri uri = Uri.parse("smsto:"+mContact.getPhone());
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			startActivity(it);
			break;
			default:
				break;
		}
		finish();
	}
}
