/*
 * Offers play, delete and cancel for an audio item as a full-window activity, passing the clicked
 * button to a static callback and then closing. Register the callback with setClickCallBack before
 * starting the activity, because onClick reads it at click time. A touch outside any consuming
 * view closes the popup through onTouchEvent without calling the callback.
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

public class AudioPopup extends Activity implements View.OnClickListener{

	private Button mBtnPlay;
	private Button mBtnDelete;
	private Button mBtnCancel;
	private LinearLayout mLayout;
	
	
	public interface OnAudioPopupClickCallBack{
		
		void onClickListener(View v);
		
	}
	
	public static OnAudioPopupClickCallBack mCallBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_audio);
		/**对话框铺满窗口**/
		android.view.WindowManager.LayoutParams lay=getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
				
		mBtnPlay = (Button)findViewById(R.id.alert_dialog_btn_play);
		mBtnDelete = (Button)findViewById(R.id.alert_dialog_btn_delete);
		mBtnCancel = (Button)findViewById(R.id.alert_dialog_btn_cancel);
		mLayout = (LinearLayout)findViewById(R.id.alert_dialog_pop_layout);
		//拦截内容区域的点击，避免触摸时关闭弹窗
		mLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});		
		mBtnCancel.setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish(); 
        return true;
	}
	
	

	/**
	 * Every button, Cancel included, is forwarded by view id before finish(); if no callback is
	 * registered, the popup only closes.
	 */
	public void onClick(View v) {
		if(mCallBack!=null){
			mCallBack.onClickListener(v);
		}
		finish();
	}
	
	
	public static void setClickCallBack(OnAudioPopupClickCallBack clickCallBack){
		mCallBack = clickCallBack;
	}
	
}
