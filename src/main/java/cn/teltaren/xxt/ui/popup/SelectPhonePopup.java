/*
 * Full-window picker for calling a contact. onCreate reads the Contact from the starting intent,
 * hides the call option when the contact has no number, and fills in the label. A click on the
 * first phone button places the call, while any other click or a touch outside the dialog body
 * just closes the popup. The second phone button and its label are always hidden.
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

public class SelectPhonePopup extends Activity implements View.OnClickListener{

	public static final String POP_SELECTER_PHONE="POP_SELECTER_PHONE";
	private Button mBtnPhone1,mBtnPhone2,mBtnCancel;
	private LinearLayout mLayout;
	private Contact mContact;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_select_phone);
		// As in the message popup, the Contact under POP_SELECTER_PHONE is required: getPhone is
		// called below with no null check.
		mContact=(Contact)getIntent().getExtras().get(POP_SELECTER_PHONE);
		
		WindowManager.LayoutParams lay = this.getWindow().getAttributes();
        lay.height = WindowManager.LayoutParams.MATCH_PARENT;
        lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		mBtnPhone1=(Button) findViewById(R.id.alert_dialog_btn_phone1);
		mBtnPhone2=(Button) findViewById(R.id.alert_dialog_btn_phone2);
		mBtnCancel=(Button) findViewById(R.id.alert_dialog_btn_cancel);
		// A null or empty number hides both the call button and its label, leaving only cancel.
		if(mContact.getPhone()==null||mContact.getPhone().equals("")){
			mBtnPhone1.setVisibility(View.GONE);
			findViewById(R.id.alert_dialog_tv_call_to).setVisibility(View.GONE);
		}
		
		// The second number option is never shown, so only phone1 and cancel can actually be
		// clicked.
		mBtnPhone2.setVisibility(View.GONE);
		findViewById(R.id.alert_dialog_tv_ctd).setVisibility(View.GONE);
		
		mLayout=(LinearLayout) findViewById(R.id.alert_dialog_pop_layout);
		// swallow clicks on the dialog body so they don't close the popup
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mBtnCancel.setOnClickListener(this);
		mBtnPhone1.setOnClickListener(this);
		mBtnPhone2.setOnClickListener(this);
		// The "?" placeholder in the string resource is replaced by the number. For an empty
		// number the text is still set, but the label is already hidden.
		if(mContact.getPhone()!=null){
			((TextView)findViewById(R.id.alert_dialog_tv_call_to)).setText(getResources().getString(R.string.alert_dialog_call_to).replace("?",mContact.getPhone()));
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.alert_dialog_btn_phone1:
				Uri uri = Uri.parse("tel:"+mContact.getPhone());
				// ACTION_CALL dials at once without the dialer's confirmation step, which requires
				// the app to hold the call-phone permission.
				Intent intent = new Intent(Intent.ACTION_CALL,uri);
				startActivity(intent);
			break;
			default:
				break;
		}
		finish();
	}
	
}
