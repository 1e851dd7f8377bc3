/*
 * Lets the user share an existing message into one circle chosen from a spinner, using the id,
 * title and link passed in the launching intent. initView fills the screen and builds the circle
 * choices from userType. A send press shows a progress dialog and runs an AsyncTask that calls
 * ShareApi.shareRequest off the main thread. The result is posted to a Handler created on the main
 * thread, which dismisses the dialog, reports the outcome and, for a parsed reply, finishes with
 * result code SEND_DYNAMIC_RETURN. rangeList and circleList are parallel lists, both read at
 * position typeIndex.
 */
package cn.teltaren.xxt.ui.homeschoolcircle;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.ShareApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

/***
 * 发布动态类
 * 
 */
public class SendPublicMessageActivity extends BaseActivity implements
		View.OnClickListener {
	
	/*** 动态的标题 */
	private String mTitle = "";
	/*** 动态的链接 */
	private String url = "";
	/*** 消息唯一id */
	private String msgId = "";
	
	private ImageView btnBack, share_image;
	private Button btnSend;
	private EditText edittext;
	private ProgressDialog mSendingDialog;
	private Bundle bundle;
	
	/*** 发送完成后的返回码 */
	private static int SEND_DYNAMIC_RETURN = 3;
	/**
	 * Circle codes sent to the server; the spinner position is never sent itself but is mapped to
	 * one of these through circleList.
	 */
	private static int CLASS_CIRCLE = 1;
	private static int TEACHER_CIRCLE = 2;
	private static int SCHOOL_CIRCLE = 3;
	
	/**选择发送的圈子范围*/
	private Spinner spinner;
	/**
	 * rangeList holds the spinner labels and circleList the matching circle codes at the same
	 * positions, so an entry must always be added to both together.
	 */
	private List<String> rangeList;
	private List<Integer> circleList;
	/**
	 * In both lists built by initView, position 1 is the school circle, and initView selects this
	 * position on the spinner, so that circle is the default for every user type.
	 */
	private int typeIndex = 1;//0班级圈 1学校圈 2教师圈
	
	
	public static final String TITLE = "title";
	public static final String URL = "url";
	public static final String MSGID = "msgId";
	private TextView share_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_school_send_public_msg_activity);
		initView();
	}

	private void initView() {
		
		bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey(TITLE)){
			mTitle = bundle.getString(TITLE);
		}
		if(bundle != null && bundle.containsKey(URL)){
			url =bundle.getString(URL);
		}
		if(bundle != null && bundle.containsKey(MSGID)){
			// The id arrives as an int extra and is kept as a string; sendContent parses it back
			// to an int for the request.
			msgId = String.valueOf(bundle.getInt(MSGID));
		}
		
		
		btnBack = (ImageView) this.findViewById(R.id.btn_back);
		btnSend = (Button) this.findViewById(R.id.btn_send);
		btnBack.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		
		share_image =(ImageView) findViewById(R.id.share_image);
		share_content = (TextView) findViewById(R.id.share_content);
		share_content.setText(mTitle);
		edittext = (EditText) findViewById(R.id.edittext);
		edittext.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 未抬起
					UIUtil.setSkin(aContext, userType, true);
					break;
				case MotionEvent.ACTION_UP:
					// 抬起
					UIUtil.setSkin(aContext, userType, false);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the EditText still gets focus
				// and its normal touch handling; the listener only switches the skin on press and
				// release.
				return false;// 放行
			}
		});

		spinner = (Spinner) findViewById(R.id.homeschool_send_spinner);
		rangeList = new ArrayList<String>();
		circleList = new ArrayList<Integer>();

		// userType 1 gets three choices, including the teacher circle; every other user type gets
		// only the class and school circles.
		if (userType == 1) {
			rangeList.add("班级圈");
			circleList.add(CLASS_CIRCLE);
			rangeList.add("校圈");
			circleList.add(SCHOOL_CIRCLE);
			rangeList.add("教师圈");
			circleList.add(TEACHER_CIRCLE);
		} else {
			rangeList.add("班级圈");
			circleList.add(CLASS_CIRCLE);
			rangeList.add("校圈");
			circleList.add(SCHOOL_CIRCLE);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.public_spinner_item, rangeList);
		adapter.setDropDownViewResource(R.layout.public_spinner_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				// Only the position is stored; circleList.get(typeIndex) turns it into the circle
				// code when the request is built.
				typeIndex = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner.setSelection(typeIndex, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			KeyboardUtility.closeKeyboard(aContext);
			finish();
			break;

		case R.id.btn_send:
			sendMessage();
			break;
		}
	}

	/** 发送消息 */
	private void sendMessage() {
		String _Message = edittext.getText().toString();

		// The dialog is indeterminate and cancelable, so the user can close it while the request
		// keeps running; handleMessage still calls dismiss on it later.
		mSendingDialog = ProgressDialog.show(this, null, "消息发送中", true, true);

			sendContent();
	

	}

	/*** 发送文字任务 */
	private void sendContent() {

		// 发送完成后，异步任务
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread, so the dialog, toasts and views can be touched here;
				// what 1 carries a parsed BaseResponse and what -1 an AppException.
				mSendingDialog.dismiss();
				if (msg.what == 1) {
					BaseResponse response = (BaseResponse) msg.obj;
					String msgInfo="";
					if (response.getResultState() == ResultState.SUCCESS) {
						msgInfo="分享成功";
						UIUtil.showToast(aContext, msgInfo);

					} else {
						msgInfo = response.getResultMsg();
						Toast.makeText(aContext, msgInfo, Toast.LENGTH_LONG)
								.show();

					}
					
					
					// A success and a server-side failure both clear the input and close the
					// screen with result code SEND_DYNAMIC_RETURN; only an AppException leaves the
					// screen open for another try.
					edittext.setText("");
					setResult(SEND_DYNAMIC_RETURN);
					KeyboardUtility.closeKeyboard(aContext);
					finish();
					
				} else if (msg.what == -1) {
					AppException e = (AppException) msg.obj;
					AppException.makeToast(aContext, e);

				}
			}
		};

		// 执行异步任务
		AsyncTask<Void, Void, Void> sendContentTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// The finally block posts this message whatever happens in the try, so
				// handleMessage always runs and dismisses the dialog; a message whose what was
				// never set to 1 or -1 does nothing else.
				Message msg = handler.obtainMessage();
				try {
					// 发送分享请求
					BaseResponse response = null;
					// Sends null, the parsed message id, the fixed values 3 and 1, the current
					// role's user name and the circle code picked through typeIndex.
					String responeBody = ShareApi.shareRequest(aContext,
							null, Integer.parseInt(msgId), 3, 1, currentRole.getUserName(), circleList.get(typeIndex));
					response = HttpManager.jsonParse(responeBody,
							BaseResponse.class);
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
		// execute returns at once; the outcome arrives later through the handler.
		sendContentTask.execute();
	}



}
