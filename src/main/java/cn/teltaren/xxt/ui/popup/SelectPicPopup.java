/*
 * Full-window chooser whose capture, pick and cancel buttons all forward the clicked view to a
 * static callback and then close. The caller tells the choices apart by view id. The callback must
 * be registered with setClickCallBack before this activity starts, and a touch outside the dialog
 * body closes the popup without calling back.
 */
package cn.teltaren.xxt.ui.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.teltaren.xxt.jiezhangjz.R;

public class SelectPicPopup extends Activity implements View.OnClickListener{
	private Button mBtnCapture,mBtnPick,mBtnCancel;
	private LinearLayout mLayout;
	/**
	 * The field is static, so it outlives each popup instance and keeps the last callback set
	 * until it is replaced. While it is null, clicks only close the popup.
	 */
	public static OnSelectPicClickCallBack mCallBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_select_pic);
		
		WindowManager.LayoutParams lay = this.getWindow().getAttributes();
        lay.height = WindowManager.LayoutParams.MATCH_PARENT;
        lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		mBtnCapture=(Button) findViewById(R.id.alert_dialog_btn_capture);
		mBtnPick=(Button) findViewById(R.id.alert_dialog_btn_pick);
		mBtnCancel=(Button) findViewById(R.id.alert_dialog_btn_cancel);
		
		mLayout=(LinearLayout) findViewById(R.id.alert_dialog_pop_layout);
		// swallow clicks on the dialog body so they don't close the popup
		mLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		mBtnCancel.setOnClickListener(this);
		mBtnCapture.setOnClickListener(this);
		mBtnPick.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if(mCallBack!=null){
			// Cancel is forwarded too, so the receiver sees its id along with capture and pick.
			mCallBack.onSelectPicClickListener(v);
		}
		finish();
	}

	public interface OnSelectPicClickCallBack{
		public void onSelectPicClickListener(View v);
	}
	
	public static void setClickCallBack(OnSelectPicClickCallBack back){
		mCallBack=back;
	}
}
