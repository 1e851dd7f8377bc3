/*
 * Offers clearing of cached pictures, cached audio or both, plus cancel, as a full-window
 * activity. The clicked button is passed to a static callback, and then the activity closes. The
 * caller registers through setClickCallBack before launching and does the actual clearing itself,
 * choosing the work by the button's id. A touch outside any consuming view ends the popup through
 * onTouchEvent and does not call the callback.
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

public class ClearCachePopup extends Activity implements View.OnClickListener{

	private Button mBtnClearPic;
	private Button mBtnClearAudio;
	private Button mBtnClearAll;
	private Button mBtnCancel;
	private LinearLayout mLayout;
	
	
	public interface OnClearCacheClickCallBack{
		void onClickListener(View v);
	}
	
	/**
	 * Static and shared by all instances, so the last registration wins and stays set after the
	 * popup closes.
	 */
	public static OnClearCacheClickCallBack mCallBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_clear_cache);
		/**对话框铺满窗口**/
		android.view.WindowManager.LayoutParams lay=getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
				
		mBtnClearPic = (Button)findViewById(R.id.alert_dialog_btn_clear_pic);
		mBtnClearAudio = (Button)findViewById(R.id.alert_dialog_btn_clear_audio);
		mBtnClearAll = (Button)findViewById(R.id.alert_dialog_btn_clear_all);
		mBtnCancel = (Button)findViewById(R.id.alert_dialog_btn_cancel);
		mLayout = (LinearLayout)findViewById(R.id.alert_dialog_pop_layout);
		//拦截内容区域的点击，避免触摸时关闭弹窗
		mLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});		
		mBtnCancel.setOnClickListener(this);
		mBtnClearPic.setOnClickListener(this);
		mBtnClearAudio.setOnClickListener(this);
		mBtnClearAll.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish(); 
        return true;
	}
	
	

	/**
	 * Cancel is forwarded too, so the callback must ignore the cancel id; finish() follows the
	 * callback.
	 */
	public void onClick(View v) {
		if(mCallBack!=null){
			mCallBack.onClickListener(v);
		}
		finish();
	}
	
	
	public static void setClickCallBack(OnClearCacheClickCallBack clickCallBack){
		mCallBack = clickCallBack;
	}
	
}
