/*
 * Lets the user name a new class album and creates it on the server. onCreate reads the class id
 * from the launching intent's extras, wires the views and opens the keyboard. Tapping ok checks
 * the name and calls createAlbum, which shows a progress dialog and runs the request on an
 * AsyncTask. The task posts a Message to a UI-thread handler, which dismisses the dialog and then
 * either returns a locally built ClassAlbum to the caller or shows the error. The album name is
 * kept in a field read by onClick, the task and getAlbumObject.
 */
package cn.teltaren.xxt.ui.classalbum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.ClassAlbum;
import cn.teltaren.xxt.db.dao.ClassAlbumDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ClassAlbumApi;
import cn.teltaren.xxt.net.response.ClassAddAlbumResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.Date;

public class ClassAddAlbumActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView title;
	private TextView ok;
	private ImageView btn_back;

	private EditText edittext;
	private ImageView delete;

	/**
	 * Stays -1 when the launching intent has no CLASSID extra, and that value is passed unchanged
	 * to the create request.
	 */
	private int classId = -1;
	private Bundle bundle;

	/**
	 * Extra key under which callers put the class id when starting this activity.
	 */
	public static final String CLASSID = "classId";

	private ClassAlbumDao dao = new ClassAlbumDao(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_addalbum_activity);
		initClass();
		initView();
	}

	private void initClass() {
		bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey(CLASSID)) {
			classId = bundle.getInt(CLASSID);
		}
	}

	private void initView() {
		title = (TextView) findViewById(com.elvivik.school.demo.R.id.title);
		ok = (TextView) findViewById(R.id.ok);
		btn_back = (ImageView) findViewById(R.id.btn_back);

		delete = (ImageView) findViewById(R.id.delete);
		edittext = (EditText) findViewById(R.id.edittext);
		// Switches the skin for userType while the field is pressed and back on release; returning
		// false lets the EditText still take focus and place the cursor.
		edittext.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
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

		// Focus is requested first so the keyboard opens for this field.
		edittext.requestFocus();
		KeyboardUtility.showkeyboard(edittext, this);

		btn_back.setOnClickListener(this);
		ok.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.ok:
			// Stored in a field because the background task and getAlbumObject read it later; a
			// null or blank name stops here with a toast and sends no request.
			albumname = edittext.getText().toString();
			if (StringUtil.isNulOrBlank(albumname)) {
				UIUtil.showToast(this, "相册名不能为空");
				return;
			}
			createAlbum();
			break;
		case R.id.delete:
			edittext.setText("");
			break;
		}
	}

	private String albumname = "";

	@SuppressLint("HandlerLeak")
	private void createAlbum() {
		// Indeterminate dialog that the handler dismisses on either outcome.
		final ProgressDialog mSendingDialog = ProgressDialog.show(this, null,
				"正在创建相册...", true, false);
		mSendingDialog.setCancelable(true);
		// what: 1 = created, -1 = request failed
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mSendingDialog.dismiss();
				if (msg.what == 1) {
					ClassAddAlbumResponse response = (ClassAddAlbumResponse) msg.obj;
					UIUtil.showToast(aContext, "创建成功");
					ClassAlbum object = getAlbumObject(response);
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("object", object);
					intent.putExtras(b);
					// The caller receives the album built from the response under the "object"
					// extra.
					setResult(Activity.RESULT_OK, intent);
					ClassAddAlbumActivity.this.finish();
				} else if (msg.what == -1) {
					AppException e = (AppException) msg.obj;
					AppException.makeToast(aContext, e);
				}
			}
		};
		createAlbumAsyncTask = new AsyncTask() {
			private String responseBody;
			private ClassAddAlbumResponse response;

			@Override
			protected Object doInBackground(Object... params) {
				Message m = handler.obtainMessage();
				try {
					responseBody = ClassAlbumApi.createAlbumRequest(aContext,
							albumname, classId);
					response = HttpManager.jsonParse(responseBody,
							ClassAddAlbumResponse.class);
					m.what = 1;
					m.obj = response;
				} catch (Exception e) {
					e.printStackTrace();
					m.what = -1;
					// Any exception that is not already an AppException is wrapped, so the handler
					// can cast msg.obj without checking its type.
					m.obj = e instanceof AppException ? e : AppException.runException(e);
					return null;
				} finally {
					handler.sendMessage(m);
				}
				return null;
			}
		};
		createAlbumAsyncTask.execute();
	}

	private AsyncTask createAlbumAsyncTask;

	/**
	 * Only the album id comes from the server. The name is the typed albumname, created is the
	 * current time formatted by DateUtil, the counters are zero and the photo list is empty.
	 */
	protected ClassAlbum getAlbumObject(ClassAddAlbumResponse response) {
		ClassAlbum object = new ClassAlbum();
		object.setalbumId(response.getalbumId());
		object.setclassId(0L);
		object.setcomments(0);
		object.setcreated(DateUtil.dateToString(new Date()));
		object.setlikes(0);
		object.setname(albumname);
		object.setphotos(0);
		object.setphotoItems(new ArrayList<>());
		return object;
	}
}
