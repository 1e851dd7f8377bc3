/*
 * Shows album actions (new photo, delete album, delete photo, cancel) as a full-window activity,
 * and hands the pressed button to a statically registered callback before closing. A caller first
 * registers through setClickCallBack and then starts this activity. onClick forwards the clicked
 * View, so the receiver tells the buttons apart by view id. A touch that no child view consumes
 * reaches onTouchEvent and closes the popup without calling the callback.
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
import cn.teltaren.xxt.utils.UIUtil;

public class AlbumOptionPopup extends Activity implements View.OnClickListener{

	private Button mBtnNewPhoto;
	private Button mBtnDeleteAlbum;
	private Button mBtnDeletePhoto;
	private Button mBtnCancel;
	private LinearLayout mLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog_album_option);
		UIUtil.setJiaZhangSkin(this);
		/**对话框铺满窗口**/
		android.view.WindowManager.LayoutParams lay=getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
				
		mBtnNewPhoto = (Button)findViewById(R.id.alert_dialog_btn_new_photo);
		mBtnDeleteAlbum = (Button)findViewById(R.id.alert_dialog_btn_delete_album);
		mBtnDeletePhoto = (Button)findViewById(R.id.alert_dialog_btn_delete_photo);
		mBtnCancel = (Button)findViewById(R.id.alert_dialog_btn_cancel);
		mLayout = (LinearLayout)findViewById(R.id.alert_dialog_pop_layout);
		//拦截内容区域的点击，避免触摸时关闭弹窗
		mLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});		
		mBtnCancel.setOnClickListener(this);
		mBtnDeletePhoto.setOnClickListener(this);
		mBtnDeleteAlbum.setOnClickListener(this);
		mBtnNewPhoto.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish(); 
        return true;
	}
	
	public interface OnAlbuOptionClickCallBack{
		void onClickListener(View v);
	}
	
	/**
	 * Static, so every instance shares one callback, and it stays registered until it is replaced.
	 */
	public static OnAlbuOptionClickCallBack mCallBack;
	
	@Override
	public void onClick(View v) {
		// All four buttons, Cancel included, reach the callback, and the callback runs before
		// finish().
		if(mCallBack!=null){
			mCallBack.onClickListener(v);
		}
		finish();
	}
	
	public static void setClickCallBack(OnAlbuOptionClickCallBack clickCallBack){
		mCallBack = clickCallBack;
	}
	
}
