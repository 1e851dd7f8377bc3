/*
 * Shows a contact's two dialling choices, the phone number and the dial-request value, with a
 * Cancel button, and hides whichever choice has no value. The caller must put a Contact in the
 * intent extras under POP_SELECTER_CTD. Every button, like any touch that no view consumes, just
 * closes the activity; nothing is returned and no callback is made.
 */
package cn.teltaren.xxt.ui.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.jiezhangjz.R;

public class SelectCTDPopup extends Activity implements View.OnClickListener{

	private Button mBtnPhone1;
	private Button mBtnPhone2;
	private Button mBtnCancel;
	private LinearLayout mLayout;
	
	public static final String POP_SELECTER_CTD = "POP_SELECTER_CTD";
	
	private Contact mContact;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Read before the layout is set; the launching intent must carry extras holding a Contact
        // under this key.
        mContact = (Contact)getIntent().getExtras().get(POP_SELECTER_CTD);
		setContentView(R.layout.alert_dialog_select_ctd);
		/**对话框铺满窗口**/
		android.view.WindowManager.LayoutParams lay=getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
				
		mBtnPhone1 = (Button)findViewById(R.id.alert_dialog_btn_phone1);
		mBtnPhone2 = (Button)findViewById(R.id.alert_dialog_btn_phone2);
		mBtnCancel = (Button)findViewById(R.id.alert_dialog_btn_cancel);
		
		
		// A null or empty phone hides the first button and its label; for example a contact with
		// phone "" but a dial request shows only the second choice.
		if(mContact.getPhone()==null || mContact.getPhone().equals("")){
			mBtnPhone1.setVisibility(View.GONE);
			findViewById(R.id.alert_dialog_tv_call_to).setVisibility(View.GONE);
			
		}
		
		// The same null-or-empty rule applies to the dial request, which controls the second
		// button and its label.
		if(mContact.getDialReq()==null || mContact.getDialReq().equals("")){
			mBtnPhone2.setVisibility(View.GONE);
			findViewById(R.id.alert_dialog_tv_ctd).setVisibility(View.GONE);
			
		}
		
		mLayout = (LinearLayout)findViewById(R.id.alert_dialog_pop_layout);
		//拦截内容区域的点击，避免触摸时关闭弹窗
		mLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});		
		mBtnCancel.setOnClickListener(this);
		mBtnPhone1.setOnClickListener(this);
		mBtnPhone2.setOnClickListener(this);
		
		// Every "#" in the string resource is replaced with the number; an empty phone passes this
		// check, but its label was already hidden above.
		if(mContact.getPhone()!=null){
			TextView textView=(TextView)findViewById(R.id.alert_dialog_tv_call_to);
			textView.setText(getResources().getString(R.string.alert_dialog_call_ctd).replace("#", mContact.getPhone()));
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish(); 
        return true;
	}
	
	

	/**
	 * All three buttons close the activity the same way; hidden buttons are GONE and cannot be
	 * clicked.
	 */
	public void onClick(View v) {
		finish();
	}
	
	
	
}
