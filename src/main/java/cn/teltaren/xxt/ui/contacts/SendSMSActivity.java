/*
 * Composes a text for one Contact and sends it by one of two routes chosen with a radio group. The
 * platform route uses SmsManager to send to the contact's phone. It tracks the sent and delivered
 * broadcasts through two receivers and the counters mPendingParts and mSendFailed. The server
 * route posts receiver id, type and content through MessageApi on an AsyncTask and reports back
 * through a Handler. Both routes show a non-cancelable progress dialog that only their result
 * callback dismisses, and both finish the activity on success. Receivers are unregistered before
 * each new platform send and in onDestroy.
 */
package cn.teltaren.xxt.ui.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.net.response.SendMassSMSResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发送短信
 * 
 */
public class SendSMSActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The limit counts String length in the editor. divideMessage later splits the text into SMS
	 * parts on its own terms.
	 */
	private static final int MAX_WORD_NUM = 250; // 短信最大字数

	private ImageView imgBack;
	private Button btnSend;
	private TextView tvReceiver;
	private EditText etContent;
	private TextView tvWordCount;
	private static RadioGroup rgGroup;
	/**
	 * This stays false until the ordinary radio button is checked, so sendSMS uses the server
	 * route by default.
	 */
	private boolean isOrdinarySms;
	private static RadioButton rbXxtSms;
	private static RadioButton rbOrdinarySms;
	private TextView tvSendPrompt;
	private Contact contact;

	private ProgressDialog mSendingDialog;

	/**
	 * The receivers are kept so they can be unregistered before a repeated send and in onDestroy.
	 */
	private BroadcastReceiver mSentReceiver;
	private BroadcastReceiver mDeliverReceiver;
	/**
	 * mPendingParts counts the sent broadcasts still expected for the current send, and
	 * mSendFailed records any non-OK result among them. Both are reset just before the parts go
	 * out.
	 */
	private int mPendingParts;
	private boolean mSendFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_sms_activity);

		Intent intent = getIntent();
		// This reads the Parcelable that PersonalDetailsActivity puts under "contact".
		contact = (Contact) intent.getExtras().getParcelable("contact");
		if (contact == null) {
			UIUtil.showToast(aContext, "无法获取联系人信息，请检查网络连接后重试");
			finish();
		} else {
			initTitle();
			initReceiver();
			initRadioButton();
			initInput();
		}
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		imgBack = (ImageView) findViewById(R.id.btn_back);
		imgBack.setOnClickListener(this);
		btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);
	}

	/**
	 * 初始化短信收件人
	 */
	private void initReceiver() {
		tvReceiver = (TextView) findViewById(R.id.send_sms_receiver);
		String receiver = contact.getContactName() + " " + contact.getPhone();
		tvReceiver.setText(receiver);
	}

	/**
	 * 初始化短信类型
	 */
	private void initRadioButton() {
		rgGroup = (RadioGroup) findViewById(R.id.rg_group);
		rbXxtSms = (RadioButton) findViewById(R.id.rb_xxt_sms);
		rbOrdinarySms = (RadioButton) findViewById(R.id.rb_ordinary_sms);
		tvSendPrompt = (TextView) findViewById(R.id.tv_send_prompt);
		rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_xxt_sms:
					isOrdinarySms = false;
					tvSendPrompt.setText(R.string.xx_sms_prompt);
					break;
				case R.id.rb_ordinary_sms:
					isOrdinarySms = true;
					tvSendPrompt.setText(R.string.ordinary_sms_prompt);
					break;
				}
			}
		});
	}

	/**
	 * 初始化输入框
	 */
	private void initInput() {
		etContent = (EditText) findViewById(R.id.send_sms_ed_content);
		etContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The skin switches on touch down and back on touch up. Returning false lets the
				// EditText still take focus and place the cursor.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					UIUtil.setSkin(aContext, userType, true);
					break;
				case MotionEvent.ACTION_UP:
					UIUtil.setSkin(aContext, userType, false);
					break;
				}
				return false;
			}
		});
		tvWordCount = (TextView) findViewById(R.id.send_sms_word_count);
		etContent.addTextChangedListener(new TextWatcher() {
			// This snapshot is taken before every edit, so afterTextChanged can roll an oversized
			// edit back as a whole.
			String oldContent = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				oldContent = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing one character into 250 gives 251, so the 250-character snapshot is
				// restored and a toast shows. Pasting 10 characters into 245 reverts the entire
				// paste. The restoring setText fires this watcher again with the old length, which
				// refreshes the count.
				int count = s.length();
				if (count <= MAX_WORD_NUM) {
					tvWordCount.setText(new StringBuilder().append(count)
							.toString());
				} else {
					etContent.setText(oldContent);
					UIUtil.showToast(getApplicationContext(), "消息不可超过"
							+ MAX_WORD_NUM + "字符");
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.btn_send:
			sendSMS();
			break;
		}

	}

	/**
	 * 发送短信
	 */
	private void sendSMS() {
		final String content = etContent.getText().toString();
		if (StringUtil.isEmpty(content)) {
			UIUtil.showToast(aContext, "短信内容不能为空");
			return;
		} else {
			Log.d("sendSMS", "发送文本参数");
			if (isOrdinarySms) {
				sendOrdinarySMS(content);
			} else {
				sendXxtSMS(content);
			}
		}
	}

	/**
	 * 点对点短信(客户端对普通手机发送)
	 * 
	 * @param content
	 */
	private void sendOrdinarySMS(final String content) {
		String mobileNumber = contact.getPhone();
		System.err.println("mobileNumber = " + mobileNumber);
		// A number that fails this check stops the send before any dialog, receiver or
		// PendingIntent is created.
		if (!StringUtil.isMobileNumber(mobileNumber)) {
			UIUtil.showToast(aContext, "手机号码格式不正确，短信发送失败");
			return;
		}

		// 发送状态广播回执
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		// The sent and delivered PendingIntents share request code 0 but differ by action, so they
		// stay distinct.
		Intent sentIntent = new Intent(SENT_SMS_ACTION);
		// 设置状态回执内容
		PendingIntent sentPI = PendingIntent.getBroadcast(aContext, 0,
				sentIntent, 0);

		// 建立动画框
		mSendingDialog = ProgressDialog.show(this, null, "短信发送中", true, false);
		// Dropping earlier receivers keeps a repeated send from having two receivers count down
		// the same broadcasts.
		unregisterSmsReceivers();
		// 注册内部类(一般为匿名内部类)来接受发送状态
		mSentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (getResultCode() != Activity.RESULT_OK) {
					mSendFailed = true;
				}
				// If the content divides into 3 parts, mPendingParts starts at 3. The first two
				// broadcasts return here at 2 and 1; the third reaches 0 and decides the outcome.
				// On failure the activity stays open with the text intact, ready to retry.
				if (--mPendingParts > 0) {
					return;
				}
				// 动画框取消
				mSendingDialog.dismiss();
				// Every part of a multi-part message reuses sentPI, so this runs once per part and
				// acts only on the last one. If any part failed, it only shows a failure toast.
				switch (mSendFailed ? Activity.RESULT_CANCELED : Activity.RESULT_OK) {
				// 发送成功
				case Activity.RESULT_OK:
					Log.d("sendOrdinarySMS", "短信发送成功");
					UIUtil.showToast(aContext, "短信发送成功");
					finish();
					break;
				// 发送失败
				default:
					Log.d("sendOrdinarySMS", "短信发送失败");
					UIUtil.showToast(aContext, "短信发送失败");
				}
			}
		};
		aContext.registerReceiver(mSentReceiver, new IntentFilter(SENT_SMS_ACTION));
		// 发送到达广播回执;
		String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		// 设置发送状态;
		PendingIntent deliverPI = PendingIntent.getBroadcast(aContext, 0,
				deliverIntent, 0);
		// 注册内部类(一般为匿名内部类):
		mDeliverReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// 短信已经成功接收;
				Log.d("sendOrdinarySMS", "收信人已经成功接收");
				// This fires once per delivery report, so a multi-part message can show the toast
				// several times. It neither dismisses the dialog nor finishes the activity.
				UIUtil.showToast(aContext, "收信人已经成功接收");
			}
		};
		aContext.registerReceiver(mDeliverReceiver, new IntentFilter(DELIVERED_SMS_ACTION));
		// 得到SmsManager实例
		SmsManager smsManager = SmsManager.getDefault();
		// 分段发送信息(参数一:手机号码，参数二:服务中心(null为当前),参数三:内容，参数四:发送回执,参数五,发送到达)
		List<String> divideContents = smsManager.divideMessage(content);
		// The count comes from the split list, so it matches the number of sendTextMessage calls
		// and therefore the number of sent broadcasts.
		mPendingParts = divideContents.size();
		mSendFailed = false;
		for (String text : divideContents) {
			smsManager.sendTextMessage(mobileNumber, null, text, sentPI,
					deliverPI);
		}
	}

	/**
	 * 通过服务端接口发送短信
	 * 
	 * @param content
	 *            发送内容
	 */
	private void sendXxtSMS(String content) {
		// 建立动画框
		mSendingDialog = ProgressDialog.show(this, null, "短信发送中", true, false);
		// 定义参数
		Map<String, Object> params = new HashMap<String, Object>();
		// 接收者ID
		params.put("receiverId", contact.getContactId());
		// 接收者类型
		params.put("receiverType", contact.getContactType());
		// 短信内容
		params.put("content", content);

		// The dialog is dismissed for every message. On -1 the activity stays open for another
		// attempt.
		Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 动画框取消
				mSendingDialog.dismiss();
				if (msg.what == 1) {
					UIUtil.showToast(aContext, "发送成功");
					finish();
				} else if (msg.what == -1) {
					AppException.makeToast(aContext, (AppException) msg.obj);
				}
			}
		};

		new AsyncTask() {
			protected Object doInBackground(Object... args) {
				Message msg = mHandler.obtainMessage();
				try {
					String responeBody = MessageApi.sendXxtSmsRequest(aContext,
							params);
					SendMassSMSResponse response = HttpManager.jsonParse(
							responeBody, SendMassSMSResponse.class);
					// Code 1 is reached only when both the request and the JSON parse finish
					// without an AppException; only the code travels to the Handler.
					msg.what = 1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					mHandler.sendMessage(msg);
				}
				return null;
			}
		}.execute();
	}

	/**
	 * The null checks let this run when nothing is registered, as on the first platform send or
	 * after server-route sends. Nulling the fields makes a second call do nothing.
	 */
	private void unregisterSmsReceivers() {
		if (mSentReceiver != null) {
			aContext.unregisterReceiver(mSentReceiver);
			mSentReceiver = null;
		}
		if (mDeliverReceiver != null) {
			aContext.unregisterReceiver(mDeliverReceiver);
			mDeliverReceiver = null;
		}
	}

	@Override
	protected void onDestroy() {
		unregisterSmsReceivers();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// With a non-empty draft, a confirm dialog opens. Its negative button only closes the
		// dialog, and its positive button finishes the activity directly, bypassing this override.
		// An empty draft falls through to the default back behaviour.
		if (!StringUtil.isEmpty(etContent.getText().toString())) {
			new AlertDialog.Builder(this)
					.setMessage(R.string.message_add_back_alert_context)
					.setTitle(R.string.prompt)
					.setNegativeButton(R.string.message_add_cancel, null)
					.setPositiveButton(R.string.action_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									SendSMSActivity.this.finish();
								}
							}).show();
		} else {
			super.onBackPressed();
		}
	}
}
