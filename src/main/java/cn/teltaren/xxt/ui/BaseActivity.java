/*
 * Common base for the app's screens. onCreate registers each screen with AppManager and fills
 * static fields (display size, user id and type, current role) from the application's AppContext.
 * It asks for a new login when no role is set. Because those fields are static, every subclass
 * instance reads the values written by the most recently created screen. The user id and type
 * survive process restarts through the saved-state bundle.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Activity的基类，所有子类需继承BaseActivity
 * 
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Static fields shared by all subclasses; onCreate and onRestoreInstanceState overwrite them.
	 */
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Measured only once per process, on the first onCreate, so later screens and rotations reuse
	 * the first reading.
	 */
	protected static DisplayMetrics metric;
	protected static int screenWidth;
	protected static int screenHeight;
	protected static float screenScale;
	protected static AppContext appContext;
	protected static int userId;
	protected static int userType;
	protected Activity aContext;
	protected static String sessionKey; //session key
	protected static Role currentRole; //当前登录的角色

	/**
	 * Lays guideImage over the whole screen as a separate window. The first touch anywhere removes
	 * it and then runs the optional callback.
	 */
	protected void setGuidePage(Context context,int guideImage, final IGuidePageCallBack guidePageCallBack) {
		final ImageView guideImg = new ImageView(context);
		WindowManager.LayoutParams lay= getWindow().getAttributes();
		guideImg.setLayoutParams(lay);
		guideImg.setScaleType(ImageView.ScaleType.FIT_XY);
		guideImg.setImageResource(guideImage);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, 2, 0, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(guideImg, layoutParams);
		guideImg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((WindowManager) getSystemService(Context.WINDOW_SERVICE))
						.removeView(guideImg);
				if (guidePageCallBack != null) {
					guidePageCallBack.guidePageCallBack();
				}
				// Returning true consumes the touch so it does not reach the screen underneath.
				return true;
			}
		});
	}

	public interface IGuidePageCallBack {
		void guidePageCallBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, so the screen is already tracked when subclass setup
		// runs.
		AppManager.addActivity(this);
		super.onCreate(savedInstanceState);
		if (metric == null) {
			metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
		}
		aContext = this;
		if (appContext == null) {
			appContext = (AppContext) getApplicationContext();
		}
		currentRole=appContext.getCurrentRole();
		// With no role, only the re-login dialog is shown and the user and screen fields keep the
		// values from earlier screens.
		if(currentRole==null){
			UIUtil.reLoginDialog(aContext,aContext.getString(R.string.session_over_time));
		}else{
			userId = currentRole.getUserId();
			userType = currentRole.getUserType();
			screenWidth = metric.widthPixels;
			screenHeight = metric.heightPixels;
			screenScale = metric.scaledDensity;			
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the ids written by onSaveInstanceState, since the static fields are empty again
		// after the process is recreated.
		userId=savedInstanceState.getInt("_userId");
		userType=savedInstanceState.getInt("_userType");
		if(appContext==null){
			appContext = (AppContext) getApplicationContext();
		}
		if(currentRole==null){
			currentRole=appContext.getCurrentRole();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        outState.putInt("_userId", userId);
        outState.putInt("_userType", userType);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with addActivity in onCreate so AppManager drops finished screens.
		AppManager.removeActivity(this);
	}
}
