/*
 * Shows the comments on one public-account message, identified by the msgId int extra, in a
 * pull-to-refresh list, and lets the user post a new comment. getCommentList fetches one page of
 * 10 on a background task, and a Handler made for that call applies the result on the main thread.
 * currentpage decides whether a page replaces or extends the list. Pulling down resets it to 1,
 * pulling up increments it, and a successful sendComment clears the input and reloads from page 1
 * the same way.
 */
package cn.teltaren.xxt.ui.message;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.PublicCommentListAdapter;
import cn.teltaren.xxt.db.bean.PublicComment;
import cn.teltaren.xxt.db.dao.PublicMessageDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.PublicMsgApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.PublicCommentListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class PublicCommentListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Extra key read by initClass as an int and kept as a String in msgId.
	 */
	public static final String MSGID = "msgId";
	
	private ImageView btn_back;
	private PullToRefreshListView pullListView;
	private ListView listview;
	private LinearLayout edittext_layout;
	private TextView title;
	private EditText edittext;
	private ImageView data_load_empty;
	private PublicCommentListAdapter adapter;
	private Button send_comment;
	private Bundle bundle;
	private ProgressDialog mSendingDialog;
	/**
	 * Stays empty when the extra is missing and is passed unchanged to both the list and the send
	 * requests.
	 */
	private String msgId = "";
	/**
	 * 1-based page number shared by the refresh listeners, the send handler and the background
	 * request in getCommentList.
	 */
	private int currentpage = 1;
	private View refresh_loading_layout;
	private PublicMessageDao dao;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_commentlist_activity);
		initClass();
		initView();
		getCommentList(msgId);
	}
	
	private void initClass() {
		this.bundle = this.getIntent().getExtras();
		if (bundle.containsKey(MSGID)) {
			msgId = String.valueOf(bundle.getInt(MSGID));
		}
	}

	private void initView() {
		title = (TextView) findViewById(com.elvivik.school.demo.R.id.title);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		this.data_load_empty = (ImageView) findViewById(R.id.data_load_empty);
		this.refresh_loading_layout = findViewById(R.id.refresh_loading_layout);
		btn_back.setOnClickListener(this);

		// 获取ListView对象
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request so the next page is fetched and appended rather
				// than replacing the list.
				currentpage++;
				getCommentList(msgId);
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				currentpage = 1;
				getCommentList(msgId);
			}
		});
		listview = pullListView.getRefreshableView();

		adapter = new PublicCommentListAdapter(aContext, this);
		listview.setAdapter(adapter);
		listview.setVisibility(View.VISIBLE);
		listview.setOnItemClickListener(this);

		edittext_layout = (LinearLayout) findViewById(R.id.edittext_layout);
		edittext = (EditText) findViewById(R.id.edittext);
		// Calls setSkin with true on press and false on release. Returning false leaves the touch
		// to the EditText, so focusing and typing still work.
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

				default:
					break;
				}
				return false;
			}
		});

		send_comment = (Button) findViewById(R.id.send_comment);
		send_comment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.send_comment:
			sendComment(msgId);
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};

	public void sendComment( final String msgId) {
		// The text is trimmed before the check, so input of only spaces gets a toast and no
		// request is made.
		final String content_str = edittext.getText().toString().trim();
		if (StringUtil.isEmpty(content_str)) {
			UIUtil.showToast(aContext, "分享内容不能为空");
		} else {
			// Back can dismiss the progress dialog but an outside touch cannot; nothing here
			// cancels the request either way.
			this.mSendingDialog = ProgressDialog.show(this, null, "评论发送中", true, false);
			this.mSendingDialog.setCancelable(true);
			this.mSendingDialog.setCanceledOnTouchOutside(false);
			// A new Handler per send, created on the main thread; it receives what 1 on success,
			// or -1 with the AppException as obj.
			Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 1) {
						mSendingDialog.cancel();
						KeyboardUtility.closeKeyboard(aContext);
						edittext.setText("");
						UIUtil.showToast(aContext, "评论成功");
						currentpage = 1; // 默认当前页数为1
						getCommentList(msgId);
					} else if (msg.what == -1) {
						mSendingDialog.cancel();
						AppException.makeToast(aContext, (AppException) msg.obj);
					}
				};
			};
			AsyncTask sendCommentAsyncTask = new AsyncTask() {
				@Override
				protected Object doInBackground(Object... params) {
					// what starts at 0 and the finally block always sends msg; only AppException
					// is turned into -1.
					Message msg = handler.obtainMessage();
					try {
						String responseBody;
						responseBody = PublicMsgApi.commentPublicMsgRequest(aContext, msgId, content_str,
								currentRole.getUserName());
						BaseResponse response = HttpManager.jsonParse(responseBody, BaseResponse.class);
						msg.what = 1;
						msg.obj = response.getResultMsg();
						return null;
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
						return null;
					} finally {
						handler.sendMessage(msg);
					}
				}
			};
			sendCommentAsyncTask.execute();
		}
	}

	public void getCommentList(final String msgId) {
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					PublicCommentListResponse response = (PublicCommentListResponse) msg.obj;
					List<PublicComment> newlist = response.getItems();
					// Page 1 clears the adapter first, so a refresh replaces the list. With
					// currentpage 2, up to ten new comments follow the first ten.
					if (currentpage == 1) {
						adapter.clear();
					}
					adapter.appendToList(newlist);
					adapter.notifyDataSetChanged();
					pullListView.onRefreshComplete();
					refresh_loading_layout.setVisibility(View.GONE);
					// The empty image appears when the adapter still holds no comments after the
					// append.
					if (adapter.getList().size() == 0) {
						data_load_empty.setVisibility(View.VISIBLE);
					}
				} else if (msg.what == -1) {
					pullListView.onRefreshComplete();
					AppException.makeToast(aContext, (AppException) msg.obj);
				}
			};
		};
		AsyncTask sendCommentAsyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					String responseBody;
					// currentpage is read on the background thread when the task runs, with 10 as
					// the page size.
					responseBody = PublicMsgApi.getPublicMsgCommemtListRequest(aContext, msgId, 10, currentpage);
					PublicCommentListResponse response = HttpManager.jsonParse(responseBody,
							PublicCommentListResponse.class);
					msg.what = 1;
					msg.obj = response;
					return null;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					return null;
				} finally {
					handler.sendMessage(msg);
				}
			}
		};
		sendCommentAsyncTask.execute();
	}

}
