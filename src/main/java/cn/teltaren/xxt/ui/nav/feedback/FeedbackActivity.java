/*
 * Lets the user write a feedback message of at most 250 characters and send it in the background.
 * A text watcher keeps a live character count and undoes any edit that would go past the limit.
 * The send button copies the text into qContent, shows a progress dialog the user cannot cancel,
 * and starts GetFeedbackSubmitTask, which calls the feedback API off the main thread and posts the
 * outcome to the handler. The handler closes the dialog and keyboard; on success it returns
 * RESULT_OK to the caller and finishes.
 */
package cn.teltaren.xxt.ui.nav.feedback;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.FeedbackApi;
import cn.teltaren.xxt.net.response.FeedbackSendResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

/**
 * 发送反馈消息类
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = FeedbackActivity.class.getSimpleName();
	private static final int MAX_WORD_NUM = 250;

	private EditText etContext;
	private TextView tvWordCount;
	private Button btnSend;
	private ImageView btnBack;
	private ProgressDialog mSendingDialog;
	/**
	 * Written on the main thread in sendMessage before the task starts, then read by the
	 * background task, so it must be set before execute.
	 */
	private String qContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		initView();
		loadData();
	}

	public void initView() {

		btnBack = (ImageView) findViewById(R.id.feedback_btn_back);
		btnSend = (Button) findViewById(R.id.feedback_btn_send);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		/** 监听器获得输入条数，重新设置文字 */
		etContext = (EditText) findViewById(R.id.message_ed_content);
		// Returning false leaves the touch unconsumed, so the EditText still gets focus and cursor
		// handling after the skin change.
		etContext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					UIUtil.setSkin(aContext, userType, true);
					break;
				case MotionEvent.ACTION_UP:
					UIUtil.setSkin(aContext, userType, false);
					break;
				default:
					break;
				}
				return false;
			}
		});
		tvWordCount = (TextView) findViewById(R.id.message_word_count);
		etContext.addTextChangedListener(new TextWatcher() {
			// Snapshot of the text taken just before each edit, used to restore the field when an
			// edit goes over the limit.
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
				int count = s.length();

				if (count <= MAX_WORD_NUM) {
					tvWordCount.setText(new StringBuilder().append(count)
							.toString());
				} else {
					// Restoring fires the watcher again with the old, shorter text, so the count
					// refreshes without looping; for example, pasting 10 characters into 245 gives
					// 255, and the field reverts to the 245-character text.
					etContext.setText(oldContent);
					UIUtil.showToast(getApplicationContext(), "消息不可超过" + MAX_WORD_NUM + "字符");
				}
			}
		});

	}

	public void loadData() {

	}

	private class GetFeedbackSubmitTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			Log.v(TAG, "doInBackground");
			// The message comes from the handler built on the main thread, so the result is
			// handled there.
			Message msg = handler.obtainMessage();
			try {
				String responeBody = FeedbackApi.sendRequest(aContext,
						qContent);
				FeedbackSendResponse response = HttpManager.jsonParse(
						responeBody, FeedbackSendResponse.class);

				// The handler reads 1 as success carrying the parsed response and -1 as failure
				// carrying the AppException.
				msg.what = 1;
				msg.obj = response;
			} catch (AppException e) {
				e.printStackTrace();
				msg.what = -1;
				msg.obj = e;
			} finally {
				// Sending in finally means the progress dialog is dismissed on every path out of
				// the try.
				handler.sendMessage(msg);
			}
			return null;
		}

	}

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// mSendingDialog is always assigned in sendMessage before the task that triggers this
			// handler runs.
			mSendingDialog.dismiss();
			KeyboardUtility.closeKeyboard(aContext);//收起键盘
			if (msg.what == 1) {
				UIUtil.showToast(aContext, "发送成功");

				Intent data = new Intent(aContext, FeedbackListActivity.class);
				setResult(RESULT_OK, data);
				finish();
			} else if (msg.what == -1) {
				AppException.makeToast(aContext, (AppException) msg.obj);
			}
		}
	};

	/**
	 * 点击发送，先检测发送内容是否为空，不为空，弹出发送中的dialog，调用接口发送消息。
	 */
	private void sendMessage() {
		qContent = etContext.getText().toString();
		if (StringUtil.isEmpty(qContent)) {
			UIUtil.showToast(aContext, "内容不能为空");
		} else {
			// The dialog is indeterminate and cannot be cancelled, which blocks repeated sends
			// until the handler dismisses it.
			mSendingDialog = ProgressDialog.show(this, null, "消息发送中", true, false);
			new GetFeedbackSubmitTask().execute();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feedback_btn_back:
			finish();
			break;
		case R.id.feedback_btn_send:
			sendMessage();
			break;
		default:
			break;
		}
	}

}
