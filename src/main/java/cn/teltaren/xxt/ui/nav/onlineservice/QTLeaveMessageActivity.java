/*
 * Lets the user type a message of at most 140 characters, optionally asking for a reply, and sends
 * it from a background thread. The thread posts its outcome to the handler, which dismisses the
 * progress dialog and then either shows the server's message and closes the screen or shows the
 * error. Closing always sets the result code the list screen expects, but an Intent is attached
 * only after a successful send, and the list screen uses that Intent as its signal to reload.
 */
package cn.teltaren.xxt.ui.nav.onlineservice;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.OnlineserviceApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.UIUtil;

/***
 * 在线留言发送界面
 */
public class QTLeaveMessageActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backBtn;
	private TextView sendBtn;

	/** 是否希望回复的复选框 **/
	private CheckBox checkReply;
	/** 输入文本框 **/
	private EditText msg_inputbox;
	/** 留言内容字数计算 **/
	private TextView word_count;

	/**
	 * Created once in initView and reused for every over-limit edit instead of making a new toast
	 * each time.
	 */
	private Toast toast;
	/** 发送留言结果 **/
	private boolean isSendSucceed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_leave_message);
		// userType is compared with 2 to choose the alternate skin; initView runs after
		// setContentView so findViewById can resolve the layout's views.
		if (userType == 2) {
			UIUtil.setJiaZhangSkin(this);
		}
		initView();
	}

	@SuppressLint("ShowToast")
	private void initView() {
		backBtn = (ImageView) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		sendBtn = (TextView) findViewById(R.id.send_btn);
		sendBtn.setOnClickListener(this);

		checkReply = (CheckBox) findViewById(R.id.olwork_new_message_call_back);

		msg_inputbox = (EditText) findViewById(R.id.olwork_new_message_inputbox);
		word_count = (TextView) findViewById(R.id.olwork_new_message_word_count);
		word_count.setText("0");

		toast = Toast.makeText(this, "最多输入140个字符", Toast.LENGTH_SHORT);

		setTextChangedListener();
	}

	private void setTextChangedListener() {
		// 实时监听输入字数计算
		msg_inputbox.addTextChangedListener(new TextWatcher() {

			// Snapshot taken before each edit so an edit that pushes the length past 140 can be
			// rolled back.
			private String oldContent = "";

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

				// Example: pasting 10 characters into 135 gives 145, so the text is reset to the
				// 135-character snapshot; that setText fires this watcher again, and its length of
				// 135 then updates the counter.
				int count = s.length();
				if (count <= 140) {
					word_count.setText(count + "");
				} else {
					msg_inputbox.setText(oldContent);
					toast.show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			KeyboardUtility.closeKeyboard(aContext);
			onBackPressed();
			break;
		case R.id.send_btn:
			// Whitespace is trimmed, so input of only spaces counts as empty and is rejected with
			// a toast instead of being sent.
			String content = msg_inputbox.getText().toString().trim();
			if (content == null || content.trim().equals("")) {
				Toast.makeText(QTLeaveMessageActivity.this, "内容不能为空", 0)
						.show();
			} else {
				mSendingDialog = ProgressDialog.show(this, null, "留言发送中",
						true, false);
				// The dialog can be closed with the back key, but that does not stop the thread;
				// its result still reaches the handler.
				mSendingDialog.setCancelable(true);
				mSendingDialog.setCanceledOnTouchOutside(false);

				// 调用发送留言接口
				final String leaveContent = content;
				// The request runs off the main thread, and checkReply is read inside the thread
				// at send time.
				new Thread(new Runnable() {

					@Override
					public void run() {

						Message msg = handler.obtainMessage();

						try {

							String responeBody = OnlineserviceApi
									.olworkSendMsg(aContext,
											leaveContent,
											checkReply.isChecked());

							BaseResponse response = HttpManager.jsonParse(
									responeBody, BaseResponse.class);

							msg.what = 1;
							msg.obj = response;

						} catch (AppException e) {
							e.printStackTrace();
							msg.what = -1;
							msg.obj = e;
						} finally {
							// Sent from finally so the handler, which dismisses the dialog first,
							// runs whatever the outcome; a message whose what is neither 1 nor -1
							// only dismisses the dialog.
							handler.sendMessage(msg);
						}

					}
				}).start();

			}
			break;
		default:
			break;
		}

	}// end onClick

	private ProgressDialog mSendingDialog;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// The handler was created on the main thread with the activity, so the UI updates here
			// run on that thread.
			if (mSendingDialog != null) {
				mSendingDialog.dismiss();
			}

			switch (msg.what) {

			case 1:
				// 成功
				BaseResponse response = (BaseResponse) msg.obj;
				UIUtil.showToast(aContext, response.getResultMsg());

				// Setting isSendSucceed before onBackPressed makes the returned result carry an
				// Intent, which tells the list screen to reload from page 1.
				msg_inputbox.setText("");
				isSendSucceed = true;

				onBackPressed();

				break;
			case -1:
				// 失败
				AppException e = (AppException) msg.obj;
				AppException.makeToast(aContext, e);
				break;
			}

		}

	};

	@Override
	public void onBackPressed() {

		// Both branches use the same result code; only the presence of the Intent differs, and the
		// list screen checks it for null.
		if (isSendSucceed) {
			Intent data = new Intent();
			setResult(QTOnlineServiceListActivity.LEAVE_MESSAGE_RESULTCODE, data);

		} else {
			setResult(QTOnlineServiceListActivity.LEAVE_MESSAGE_RESULTCODE);
		}

		super.onBackPressed();
		// Called after super.onBackPressed so the right-slide animation replaces the default
		// closing transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void ShowMsgBox(String txt) {

		Toast.makeText(this, txt, Toast.LENGTH_SHORT).show();
	}

}
