/*
 * Presents a Delete/Cancel confirmation in a full-window activity and hands the clicked button to
 * a callback held in a private static field. Callers call setDeleteCallBack before starting the
 * activity. Each button click calls the callback first and then closes. A touch outside any
 * consuming view closes the popup without calling the callback.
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

public class DeletePopup extends Activity implements View.OnClickListener{

	public interface OnDeleteCallBack{
		void onDeleteListener(View v);
	}
	
	/**
	 * Static, so it outlives each popup instance and is shared by all of them until it is
	 * replaced.
	 */
	private static OnDeleteCallBack mDeleteCallBack;
	
	private Button mBtnDelete;
	private Button mBtnCancel;
	private LinearLayout mLayout;
	
	public static final String POP_SELECTER_PHONE = "POP_SELECTER_PHONE";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_delete);
		/**对话框铺满窗口**/
		android.view.WindowManager.LayoutParams lay=getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
				
		mBtnDelete = (Button)findViewById(R.id.alert_dialog_btn_delete);
		mBtnCancel = (Button)findViewById(R.id.alert_dialog_btn_cancel);
		mLayout = (LinearLayout)findViewById(R.id.alert_dialog_pop_layout);
		//拦截内容区域的点击，避免触摸时关闭弹窗
		mLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});		
		mBtnCancel.setOnClickListener(this);
		mBtnDelete.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish(); 
        return true;
	}
	
	

	/**
	 * Cancel also reaches the callback, so the receiver tells the buttons apart with v.getId().
	 */
	public void onClick(View v) {
		if(mDeleteCallBack!=null){
			mDeleteCallBack.onDeleteListener(v);
		}
		finish();
	}
	
	

	public static void setDeleteCallBack(OnDeleteCallBack onDeleteCallBack) {
		mDeleteCallBack = onDeleteCallBack;
	}

	
	
}
