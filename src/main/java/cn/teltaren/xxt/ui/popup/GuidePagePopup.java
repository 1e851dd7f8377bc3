/*
 * Shows one of seven full-window guide overlays, chosen by the int extra "guideType", and closes
 * on any touch that reaches the activity. onCreate maps the type constant to a layout, inflates it
 * with aContext and sets it as the content. A missing or unrecognised type finishes the activity
 * before any content is set.
 */
package cn.teltaren.xxt.ui.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.BaseActivity;

public class GuidePagePopup extends BaseActivity{

	public static final int MESSAGE_LIST_TEACHER = 1;
	public static final int MESSAGE_LIST_PARENT = 2;
	public static final int MASS_SMS = 3;
	public static final int HOME_SCHOOL = 4;
	public static final int CONTACT = 5;
	public static final int STUDY = 6;
	public static final int SETTING = 7;
	
	/**
	 * Taken from the "guideType" extra; for example 3 (MASS_SMS) selects alert_guide_mass_sms, and
	 * 7 (SETTING) selects alert_guide_setting.
	 */
	int guideType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View guideView = null;
		// -1 is returned when the extra is absent, and it matches no constant.
		guideType = getIntent().getIntExtra("guideType", -1);
		switch (guideType) {
		case MESSAGE_LIST_TEACHER:
			guideView = LayoutInflater.from(aContext).inflate(R.layout.alert_guide_msg_teacher, null);
			break;
		case MESSAGE_LIST_PARENT:
			guideView = LayoutInflater.from(aContext).inflate(R.layout.alert_guide_msg_parent, null);
			break;
		case MASS_SMS:
			guideView = LayoutInflater.from(aContext).inflate(R.layout.alert_guide_mass_sms, null);
			break;
		case HOME_SCHOOL:
			guideView = LayoutInflater.from(aContext).inflate(R.layout.alert_guide_home_school, null);
			break;
		case CONTACT:
			guideView = LayoutInflater.from(aContext).inflate(R.layout.alert_guide_contact, null);
			break;
		case STUDY:
			guideView = LayoutInflater.from(aContext).inflate(R.layout.alert_guide_study, null);
			break;
		case SETTING:
			guideView = LayoutInflater.from(aContext).inflate(R.layout.alert_guide_setting, null);
			break;
		// Covers -1 and any value outside 1 to 7; the return keeps setContentView from being
		// called with a null view.
		default:
			finish();
			return;
		}
		setContentView(guideView);
		/**引导页铺满窗口**/
		android.view.WindowManager.LayoutParams lay=getWindow().getAttributes();
		lay.height = WindowManager.LayoutParams.MATCH_PARENT;
		lay.width = WindowManager.LayoutParams.MATCH_PARENT;
	}

	/**
	 * Any touch that no view in the inflated guide layout consumes dismisses the guide.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish(); 
        return true;
	}
	
}
