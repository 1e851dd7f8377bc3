/*
 * Last step of the open-business flow: it fetches a ready-made SMS text and a target number for
 * the chosen student, class and business, shows them, and sends that text by SMS when asked.
 * onCreate reads the intent extras, registers the sent and delivered receivers, builds the views
 * and starts loadData. The background task in loadData posts either the parsed reply or an
 * AppException to a main-thread Handler, which fills contentStr, phoneStr and the hint. The send
 * buttons need contentStr; sendOrdinarySMS splits the text and records how many parts are pending.
 * The sent receiver counts those parts down before choosing success or failure, and onDestroy
 * unregisters both receivers.
 */
package cn.teltaren.xxt.ui.openbusiness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.LoginApi;
import cn.teltaren.xxt.net.response.OpenBusinessSmsModelResponse;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenBusinessGetSmsModelActivity extends Activity implements
		View.OnClickListener {

	private ImageView backBtn;
	private Button sureOpenBtn;
	private Button sureSendBtn;
	/**
	 * Set and started once in loadData; nothing else in this class reads it.
	 */
	private AsyncTask asyncTask;
	/**
	 * Written on the background thread with the parsed cmd 10018 reply; the Handler works from the
	 * copy carried in the Message instead.
	 */
	private OpenBusinessSmsModelResponse response;

	private TextView nameText;
	private TextView schoolText;
	private TextView businessText;

	private TextView SmsContent;
	private TextView hintText;

	private EditText edit;

	/**
	 * Extras from the business-selection screen; student, classId and business go into the
	 * request, and student, schoolStr and businessStr are shown as labels.
	 */
	private String areaAbb;
	private String classId;
	private String student;
	private String business;
	private String schoolStr;
	private String businessStr;

	/**
	 * Filled from the reply's getMsn and getPhone; both stay null until a request succeeds, which
	 * is what the send buttons check before sending.
	 */
	private String contentStr;
	private String phoneStr;

	/**
	 * State for one send: sendOrdinarySMS shows the dialog, mPendingParts counts parts whose sent
	 * broadcast is still awaited, and mSendFailed records whether any part reported something
	 * other than RESULT_OK.
	 */
	private ProgressDialog mSendingDialog;
	private int mPendingParts;
	private boolean mSendFailed;
	
	/**
	 * Shared by the PendingIntents built in sendOrdinarySMS and the IntentFilters registered in
	 * onCreate; the strings must match for the receivers to fire.
	 */
	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	

	/**
	 * Runs for SENT_SMS_ACTION, fired through the sent PendingIntent. The dialog is dismissed
	 * once every part has reported; only if all parts report RESULT_OK does it move on to the
	 * finish screen, and otherwise it shows the failure toast. Every part of a split message
	 * carries the same PendingIntent, so this can run once per part.
	 */
	private BroadcastReceiver sendMsgBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// A failure on any part stays recorded, so a later successful part cannot reset the
			// outcome.
			if (getResultCode() != Activity.RESULT_OK) {
				mSendFailed = true;
			}
			// Example: a text split into 3 parts sets the counter to 3; the first two broadcasts
			// leave 2 and 1 and return here, and only the third reaches 0 and goes on.
			if (--mPendingParts > 0) {
				return;
			}
			mSendingDialog.dismiss();

			// Turns the accumulated flag into a result code, so one failed part out of several
			// still takes the failure branch.
			switch (mSendFailed ? Activity.RESULT_CANCELED : Activity.RESULT_OK) {
			case Activity.RESULT_OK:
				Log.d("sendOrdinarySMS", "短信发送成功");
				UIUtil.showToast(OpenBusinessGetSmsModelActivity.this,
						"短信发送成功");
				IntentUtil.startActivity(OpenBusinessGetSmsModelActivity.this,
						OpenBusinessSmsFinishActivity.class);
				break;
			default:
				Log.d("sendOrdinarySMS", "短信发送失败");
				UIUtil.showToast(OpenBusinessGetSmsModelActivity.this,
						"短信发送失败");
				break;
			}
		}
	};

	/**
	 * Fires for each delivery report sent through deliverPI and only logs and shows a toast; it
	 * leaves the pending count and the dialog alone.
	 */
	private BroadcastReceiver deliveredBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.d("sendOrdinarySMS", "收信人已经成功接收");
			UIUtil.showToast(OpenBusinessGetSmsModelActivity.this,
					"收信人已经成功接收");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_business_getsms_model_activity);

		areaAbb = this.getIntent().getStringExtra("areaAbb");
		classId = this.getIntent().getStringExtra("classId");
		student = this.getIntent().getStringExtra("student");
		business = this.getIntent().getStringExtra("business");
		schoolStr = this.getIntent().getStringExtra("schoolStr");
		businessStr = this.getIntent().getStringExtra("businessStr");

		// Both receivers are registered before any send can start and stay registered until
		// onDestroy, so reports for parts still in flight while the screen is open are handled.
		registerReceiver(sendMsgBroadcastReceiver, new IntentFilter(
				SENT_SMS_ACTION));
		registerReceiver(deliveredBroadcastReceiver, new IntentFilter(
				DELIVERED_SMS_ACTION));

		initView();
		loadData();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.open_business_getsms_model_btn_back);
		backBtn.setOnClickListener(this);

		sureOpenBtn = (Button) findViewById(R.id.open_business_getsms_model_open_button);
		sureOpenBtn.setOnClickListener(this);
		sureSendBtn = (Button) findViewById(R.id.open_business_getsms_model_phone_button);
		sureSendBtn.setOnClickListener(this);

		nameText = (TextView) findViewById(R.id.open_business_getsms_model_name_text);
		nameText.setText(student);
		schoolText = (TextView) findViewById(R.id.open_business_getsms_model_school_text);
		schoolText.setText(schoolStr);
		businessText = (TextView) findViewById(R.id.open_business_getsms_model_business_text);
		businessText.setText(businessStr);

		SmsContent = (TextView) findViewById(R.id.open_business_getsms_model_content_text);

		hintText = (TextView) findViewById(R.id.open_business_getsms_model_hint_text);

		edit = (EditText) findViewById(R.id.open_business_getsms_model_edittext);

	}

	/**
	 * Runs the cmd 10018 request off the main thread and hands the outcome to a Handler created
	 * here on the main thread, because views may only be changed there. A message with what 1
	 * carries the parsed reply, and what -1 carries the AppException.
	 */
	private void loadData() {
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					OpenBusinessSmsModelResponse response = (OpenBusinessSmsModelResponse) msg.obj;
					contentStr = response.getMsn();
					SmsContent.setText(contentStr);
					phoneStr = response.getPhone();
					// The hint includes the returned phone number, so the user sees where the open
					// button will send the text.
					String hintStr = "为本机号码开通:以上信息将发送至" + phoneStr + "，我们将为本机开通您所选择的业务，确认无误点击“确认开通”。";
					hintText.setText(hintStr);

				} else if (msg.what == -1) {
					AppException.makeToast(
							OpenBusinessGetSmsModelActivity.this,
							(AppException) msg.obj);
					hintText.setText("发送手机号码获取失败");
				}

			}

		};

		asyncTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					Map<String, Object> mackMap = new HashMap<String, Object>();
					mackMap.put("cmd", "10018");
					mackMap.put("student", student);
					mackMap.put("classId", classId);
					mackMap.put("businessId", business);
					String responeBody = LoginApi.openBusinessInforRequest(
							OpenBusinessGetSmsModelActivity.this, mackMap);
					response = HttpManager.jsonParse(responeBody,
							OpenBusinessSmsModelResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					return null;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();

	}

	/**
	 * Shows a progress dialog the user cannot cancel, builds one sent and one delivered
	 * PendingIntent, splits message with divideMessage and sends each part to phone. The counter
	 * and failure flag are reset before the loop, so the sent receiver starts a fresh count for
	 * this send.
	 */
	private void sendOrdinarySMS(String message, String phone) {
		String mobileNumber = phone;
		System.err.println("mobileNumber = " + mobileNumber);
		mSendingDialog = ProgressDialog.show(this,
				null, "短信发送中", true, false);
		Intent sentIntent = new Intent(SENT_SMS_ACTION);

		PendingIntent sentPI = PendingIntent.getBroadcast(this,
				0, sentIntent, 0);

		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION);
		PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0,
				deliverIntent, 0);

		SmsManager smsManager = SmsManager.getDefault();
		List<String> divideContents = smsManager.divideMessage(message);
		mPendingParts = divideContents.size();
		mSendFailed = false;
		for (String text : divideContents) {
			smsManager.sendTextMessage(mobileNumber, null, text, sentPI,
					deliverPI);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.open_business_getsms_model_btn_back:
			this.finish();
			break;
		case R.id.open_business_getsms_model_open_button:
			// Sends to the number from the reply, so it needs both the text and that number; it
			// only works after a successful load.
			if (!StringUtil.isEmpty(contentStr) && !StringUtil.isEmpty(phoneStr)) {
				sendOrdinarySMS(contentStr, phoneStr);
			} else {
				UIUtil.showToast(OpenBusinessGetSmsModelActivity.this,
						"发送信息不完整，请返回上一步进行操作");
			}

			break;
		case R.id.open_business_getsms_model_phone_button:
			// Sends the same text to a number typed into the edit field instead of phoneStr; it
			// still needs contentStr from the reply.
			String tempStr = edit.getText().toString();
			if (!StringUtil.isEmpty(tempStr) && !StringUtil.isEmpty(contentStr)) {
				sendOrdinarySMS(contentStr, tempStr);
			} else {
				UIUtil.showToast(OpenBusinessGetSmsModelActivity.this,
						"发送信息不完整，请返回上一步进行操作");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receivers registered in onCreate; reports that arrive after this are no
		// longer handled by this screen.
		unregisterReceiver(sendMsgBroadcastReceiver);
		unregisterReceiver(deliveredBroadcastReceiver);
	}
}
