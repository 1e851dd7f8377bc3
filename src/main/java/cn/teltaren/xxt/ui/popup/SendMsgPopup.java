/*
 * Full-window menu of five image buttons, each opening one compose or management screen through
 * IntentUtil, using the context inherited from BaseActivity. After any click, or a touch that no
 * button consumed, the popup finishes, so it never stays behind the screen it opened.
 */
package cn.teltaren.xxt.ui.popup;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.message.GroupListActivity;
import cn.teltaren.xxt.ui.message.MassSMSActivity;
import cn.teltaren.xxt.ui.nav.homework.AssignHomeworkActivity;
import cn.teltaren.xxt.ui.nav.notice.PublishNoticeAcitivity;
import cn.teltaren.xxt.ui.nav.studentcomment.SubmitCommentActivity;
import cn.teltaren.xxt.utils.IntentUtil;

public class SendMsgPopup extends BaseActivity implements View.OnClickListener{
	private ImageView add_mass_sms, add_group, add_homework, add_notice, add_stu_comment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_send_msg);
		
		WindowManager.LayoutParams lay = this.getWindow().getAttributes();
        lay.height = WindowManager.LayoutParams.MATCH_PARENT;
        lay.width = WindowManager.LayoutParams.MATCH_PARENT;
		add_mass_sms=(ImageView) findViewById(R.id.add_mass_sms);
		add_group=(ImageView) findViewById(R.id.add_group);
		add_homework=(ImageView) findViewById(R.id.add_homework);
		add_notice=(ImageView) findViewById(R.id.add_notice);
		add_stu_comment=(ImageView) findViewById(R.id.add_stu_comment);
		add_mass_sms.setOnClickListener(this);
		add_group.setOnClickListener(this);
		add_homework.setOnClickListener(this);
		add_notice.setOnClickListener(this);
		add_stu_comment.setOnClickListener(this);	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Called only for touches that no clickable view consumed, such as the area around the
		// icons.
		finish();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// The switch maps view ids to target activities. An id not listed starts nothing but still
		// reaches finish below.
		switch(v.getId()){		
		case R.id.add_mass_sms:			
			IntentUtil.startActivity(aContext, MassSMSActivity.class);
			break;
		
		case R.id.add_group:
			IntentUtil.startActivity(aContext, GroupListActivity.class);
			break;
		
		case R.id.add_homework:
			IntentUtil.startActivity(aContext, AssignHomeworkActivity.class);
			break;
		
		case R.id.add_notice:
			IntentUtil.startActivity(aContext, PublishNoticeAcitivity.class);
			break;
		
		case R.id.add_stu_comment:
			IntentUtil.startActivity(aContext, SubmitCommentActivity.class);
			break;
		default:
			break;
		}
		// This runs after startActivity in every case, so pressing back from the opened screen
		// returns past this popup rather than to it.
		finish();
	}
}
