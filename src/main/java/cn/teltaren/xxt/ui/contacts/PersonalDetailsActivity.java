/*
 * Shows one contact's details and offers call, SMS and chat actions for it, using the Contact
 * passed in the intent. onCreate requires that contact before initView and initData run, because
 * both dereference it. initData picks a layout from the inherited userType and the contact type.
 * One branch fills the teacher layout straight from the Contact. The other starts an AsyncTask
 * whose single Handler message fills the student layout from a server response. onClick routes
 * each action button by view id to a dialog, to SendSMSActivity, or to a chat screen.
 */
package cn.teltaren.xxt.ui.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ContactsApi;
import cn.teltaren.xxt.net.response.ContactsStudentDetailResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.message.PublicMessageListAcitivity;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 联系人详情
 * 
 */
public class PersonalDetailsActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView imgBack;
	private ImageView imgHead;
	private TextView tvName;
	private TextView tvGrade;
	private TextView tvPhoto;
	private Contact contact;
	private ImageView imgCall;
	private ImageView imgSms;
	private ImageView imgChat;
	private LinearLayout photoLayout;
	private LinearLayout callLayout;
	private LinearLayout smsLayout;
	private LinearLayout chatLayout;
	private View line;

	private LinearLayout teacher_layout;
	private LinearLayout student_layout;
	private TextView contactType;
	private TextView contactName;
	private TextView stuName;
	private TextView stuNo;
	private TextView relation;
	private TextView phone;
	private LinearLayout info_layout;
	private View refresh_loading_layout;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_personal_details_activity);

		// The Contact arrives as a Parcelable extra named "contact", the same key this activity
		// uses when it opens SendSMSActivity. Without it the activity finishes before any view is
		// bound.
		contact = getIntent().getParcelableExtra("contact");
		if (contact == null) {
			UIUtil.showToast(aContext, "无法获取联系人信息，请检查网络连接后重试");
			finish();
		} else {
			initView();
			initData();
		}
	}

	/**
	 * 初始化
	 */
	public void initView() {
		info_layout = (LinearLayout) findViewById(R.id.info_layout);
		teacher_layout = (LinearLayout) findViewById(R.id.teacher_layout);
		student_layout = (LinearLayout) findViewById(R.id.student_layout);
		refresh_loading_layout = (View) findViewById(R.id.refresh_loading_layout);
		imgBack = (ImageView) findViewById(R.id.btn_back);
		imgHead = (ImageView) findViewById(R.id.img_head);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvGrade = (TextView) findViewById(R.id.tv_grade);
		tvPhoto = (TextView) findViewById(R.id.tv_photo);
		contactType = (TextView) findViewById(R.id.contactType);
		contactName = (TextView) findViewById(R.id.contactName);
		stuName = (TextView) findViewById(R.id.stuName);
		stuNo = (TextView) findViewById(R.id.stuNo);
		relation = (TextView) findViewById(R.id.relation);
		phone = (TextView) findViewById(R.id.phone);
		imgCall = (ImageView) findViewById(R.id.img_call);
		imgSms = (ImageView) findViewById(R.id.img_sms);
		imgChat = (ImageView) findViewById(R.id.img_chat);

		// Only these four image views get listeners; the layouts found below are used only for
		// visibility.
		imgBack.setOnClickListener(this);
		imgCall.setOnClickListener(this);
		imgSms.setOnClickListener(this);
		imgChat.setOnClickListener(this);

		photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
		callLayout = (LinearLayout) findViewById(R.id.call_layout);
		smsLayout = (LinearLayout) findViewById(R.id.sms_layout);
		chatLayout = (LinearLayout) findViewById(R.id.chat_layout);
		line = (View) findViewById(R.id.line);

		// When userType is anything but 1, the phone row, the call and SMS entries and the divider
		// are hidden, so at most the chat entry remains.
		if (userType != 1) {
			photoLayout.setVisibility(View.GONE);
			callLayout.setVisibility(View.GONE);
			smsLayout.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}

		// Contact type 1 hides the chat entry, and this applies to every userType.
		if (contact.getContactType() == 1) {
			chatLayout.setVisibility(View.GONE);
		}
	}

	private void initData() {
		// With userType 1 and any contact type other than 1, info_layout stays hidden and the
		// loading view shows until the Handler in getContactsInfo receives its message. Every
		// other combination fills name, group and phone at once and never touches the network.
		if ((userType == 1)
				&& (contact.getContactType() != 1)) {
			info_layout.setVisibility(View.GONE);
			teacher_layout.setVisibility(View.GONE);
			student_layout.setVisibility(View.VISIBLE);
			refresh_loading_layout.setVisibility(View.VISIBLE);
			getContactsInfo();
		} else {
			info_layout.setVisibility(View.VISIBLE);
			teacher_layout.setVisibility(View.VISIBLE);
			student_layout.setVisibility(View.GONE);
			refresh_loading_layout.setVisibility(View.GONE);
			tvName.setText(contact.getContactName());
			tvGrade.setText(contact.getGroupName());
			tvPhoto.setText(contact.getPhone());
		}
		
		// The avatar thumbnail loads in both branches through the inherited imageLoader.
		DisplayImageOptions options = ImageUtil.getAvatarDisplayImageOptions();
		imageLoader.displayImage(contact.getAvatarThumb(), imgHead, options);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.img_call:
			// With userType 1, a two-choice dialog opens (CTD screen or direct dial); with any
			// other userType, a confirm dialog opens that only dials.
			if (userType == 1) {
				showCTDDialog(contact);
			}else{
				showCallDialog(contact);
			}
			break;
		case R.id.img_sms:
			Intent intent = new Intent(aContext, SendSMSActivity.class);
			intent.putExtra("contact", contact);
			aContext.startActivity(intent);
			break;
		case R.id.img_chat:
			// Type 9 opens the public message list with pid, name and avatar. Every other type
			// needs a non-empty role code containing "TongXunLuV2", or it gets the permission
			// toast. The isEmpty check runs first, so contains is only called on a non-empty code.
			if(contact.getContactType()==9){
				Bundle b = new Bundle();
				b.putInt("pid", contact.getContactId());
				b.putString("name", contact.getContactName());
				b.putString("avatar", contact.getAvatarThumb());
				IntentUtil.startActivity(aContext, PublicMessageListAcitivity.class,b);
			}else {
				if(!TextUtils.isEmpty(currentRole.getRoleCode()) && currentRole.getRoleCode().contains("TongXunLuV2")){
					IntentUtil.gotoChatActivity(aContext, contact.getContactId(),
							contact.getContactType(), contact.getContactName(),
							contact.getAvatarThumb(), 0, 0);
				}else{
					UIUtil.showToast(aContext, aContext.getString(R.string.role_permission_hint_txt));
				}
			}
			break;
		}
	}

	/**
	 * 拨打
	 */
	public void showCallDialog(final Contact c) {
		// Dialing happens only on the positive button. An empty phone number shows a toast instead
		// of starting the dialer.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("使用手机拨打联系人：" + c.getContactName() + " ?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String phoneNum = c.getPhone();
				if (StringUtil.isEmpty(phoneNum)) {
					UIUtil.showToast(aContext, "未提供该联系人的电话号码");
				} else {
					Intent dialIntent = IntentUtil.getDialIntent(phoneNum);
					startActivity(dialIntent);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void showCTDDialog(final Contact c) {
		// The dialog is kept in a field so both row listeners can dismiss it before acting.
		mDialog = new Dialog(this, R.style.theme_dialog_alert);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		mDialog.setContentView(R.layout.dialog_call);
		LinearLayout ctd_layout = (LinearLayout) mDialog
				.findViewById(R.id.ctd_layout);
		LinearLayout call_layout = (LinearLayout) mDialog
				.findViewById(R.id.call_layout);
		// The CTD row passes the contact under the key "object". The call row repeats the
		// empty-phone check from showCallDialog.
		ctd_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putParcelable("object", c);
				IntentUtil.startActivity(aContext, CTDActivity.class, bundle);
			}
		});
		call_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mDialog.dismiss();
				String phoneNum = c.getPhone();
				if (StringUtil.isEmpty(phoneNum)) {
					UIUtil.showToast(aContext, "未提供该联系人的电话号码");
				} else {
					Intent dialIntent = IntentUtil.getDialIntent(phoneNum);
					startActivity(dialIntent);
				}
			}
		});
	}

	private void getContactsInfo() {
		// The Handler is created on the UI thread, so handleMessage may touch the views. Message
		// code 1 carries the parsed response and -1 carries the AppException; any other code is
		// ignored and leaves the loading view showing.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ContactsStudentDetailResponse response = (ContactsStudentDetailResponse) msg.obj;
					info_layout.setVisibility(View.VISIBLE);
					refresh_loading_layout.setVisibility(View.GONE);
					// The label follows the contact's type: 2 shows "家长", anything else shows "学生".
					if (contact.getContactType() == 2) {
						contactType.setText("家长");
					} else {
						contactType.setText("学生");
					}
					contactName.setText(response.getuserName());
					stuName.setText(response.getstuName());
					stuNo.setText(response.getstuNo());
					relation.setText(response.getrelation());
					phone.setText(response.getphone());
				} else if (msg.what == -1) {
					AppException.makeToast(aContext, (AppException) msg.obj);
				}
			}
		};
		AsyncTask asyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				// The message is obtained before the request and sent in finally, so each fetch
				// posts exactly one message. If the failure is not an AppException, what stays 0
				// and nothing on screen changes.
				Message msg = handler.obtainMessage();
				try {
					String responseBody = ContactsApi.getStudentDetailRequest(
							aContext, contact.getContactId(),
							contact.getContactType());
					ContactsStudentDetailResponse response = HttpManager
							.jsonParse(responseBody,
									ContactsStudentDetailResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();
	}
}
