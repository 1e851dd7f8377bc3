/*
 * Shows the user's school notices in a pull-to-refresh list that is backed by a local database. On
 * creation it shows any cached rows at once. It then runs a background request and stores the
 * returned items in the database. The main-thread handler reads rows back from the database,
 * relative to the newest or oldest item shown, and adds them to the adapter. The shared fields
 * isPull and isFirst steer both the request and the read-back, so they must be set before loadData
 * runs. Users with userType 1 also get a button that opens the publish screen, and a successful
 * return from it triggers another pull-down load.
 */
package cn.teltaren.xxt.ui.nav.notice;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.NoticeListAdapter;
import cn.teltaren.xxt.db.bean.Notice;
import cn.teltaren.xxt.db.dao.NoticeDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.NoticeApi;
import cn.teltaren.xxt.net.response.NoticeListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.StringUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 校园通知
 * 
 */
public class NoticeListAcitivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Notice type sent with every list request in loadData.
	 */
	public static int SCHOOL_NOTICE = 1;
	public static int CLASS_NOTICE = 2;
	private NoticeDao noticeDao;
	private NoticeListResponse noticeListResponse;
	private NoticeListAdapter adapter;
	private Button noticeNew;
	private ImageView noticeBack;
	private PullToRefreshListView noticeListView;
	private ListView listView;
	private View refreshLoadingLayout;
	/**
	 * pageSize is the number of rows requested or read per page (10). isFirst stays 1 until the
	 * first successful response has cleared the adapter. isPull gives the direction: 1 loads newer
	 * items above the first row, 0 loads older items below the last.
	 */
	private int pageSize, isFirst, isPull;
	/**
	 * Request code for the publish screen and the result code it returns; the same value 3 is
	 * declared in PublishNoticeAcitivity.
	 */
	private static final int PUBLISH_NOTICE = 1, PUBLISH_SUCCESS = 3;
	private ImageView line,dataEmpty;

	private AsyncTask noticeListAsyncTask;

	/**
	 * Runs on the main thread after each background load. A what of 1 means the server items are
	 * already in the database; -1 carries an AppException.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			// Done for every outcome, so the loading layout and the refresh indicator never stay
			// up after a load.
			refreshLoadingLayout.setVisibility(View.GONE);
			noticeListView.setVisibility(View.VISIBLE);
			noticeListView.onRefreshComplete();
			if (msg.what == 1) {
				// The first response replaces the cached rows shown by initView. The adapter is
				// emptied once, so the reads below find no first item and fall back to queryAll.
				if (isFirst == 1) {
					isFirst = 0;
					adapter.clear();
				}
				List<Notice> list = null;
				String updateTime = "";
				if (isPull == 1) {
					if (adapter.getFirstItem() != null) {
						updateTime = adapter.getFirstItem()
								.getDateTime();
					}
					// With a first item dated T, only rows newer than T are read and put on top.
					// With no timestamp, the first pageSize rows (10) are read instead.
					if (!StringUtil.isEmpty(updateTime)) {
						list = noticeDao.queryByTime(updateTime, isPull,
								userId, userType);
						adapter.appendToTopList(list);

					} else {
						list = noticeDao.queryAll(pageSize, userId, userType);
						adapter.appendToList(list);
					}
					adapter.notifyDataSetChanged();
				} else if (isPull == 0) {

					if (adapter.getLastItem() != null) {
						updateTime = adapter.getLastItem()
								.getDateTime();
					}
					// A pull-up on an empty list has no timestamp, so it loads the first pageSize rows.
					if (!StringUtil.isEmpty(updateTime)) {
						list = noticeDao.queryByTime(updateTime, isPull, userId, userType);
						adapter.appendToList(list);
					} else {
						list = noticeDao.queryAll(pageSize, userId, userType);
						adapter.appendToList(list);
					}
					adapter.notifyDataSetChanged();
				}

			} else if (msg.what == -1) {
				// On failure the list keeps its current rows and only the error toast is shown.
				AppException.makeToast(aContext, (AppException) msg.obj);
			}
			// Checked after every message, including failures, so the empty image follows the
			// adapter's real content.
			if(adapter.getCount()>0){
				dataEmpty.setVisibility(View.GONE);
			}else{
				dataEmpty.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list_activity);
		initView();
		// The list stays hidden behind the loading layout until the first handler message arrives.
		refreshLoadingLayout.setVisibility(View.VISIBLE);
		noticeListView.setVisibility(View.GONE);
		loadData();
	}

	private void initView() {
		noticeBack = (ImageView) findViewById(R.id.notice_list_btn_back);
		noticeBack.setOnClickListener(this);
		noticeNew = (Button) findViewById(R.id.notice_list_btn_new);
		noticeNew.setOnClickListener(this);
		line = (ImageView) findViewById(R.id.notice_list_btn_line);

		// Only userType 1 gets the new-notice button and its divider line.
		if (userType != 1) {
			noticeNew.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
		noticeListView = (PullToRefreshListView) findViewById(R.id.notice_list_view);
		listView = noticeListView.getRefreshableView();
		adapter = new NoticeListAdapter(aContext);
		listView.setAdapter(adapter);
		dataEmpty = (ImageView) findViewById(R.id.data_load_empty);
		noticeDao = new NoticeDao(aContext);
		pageSize = 10;
		// The first load counts as a pull-down and as the first load.
		isFirst = 1;
		isPull = 1;
		refreshLoadingLayout = findViewById(R.id.refresh_loading_layout);
		setRefreshList();

		// Cached rows appear before the network load finishes and are replaced when the first
		// successful response is handled.
		if (noticeDao.queryCount(userId, userType) > 0) {
			dataEmpty.setVisibility(View.GONE);
			List<Notice> noticeList = null;
			noticeList = noticeDao.queryAll(pageSize, userId, userType);
			adapter.appendToList(noticeList);
			adapter.notifyDataSetChanged();

		}
	}

	private void loadData() {
		// Each call creates and executes a new task. The task reads the adapter, isPull and
		// isFirst from a worker thread.
		noticeListAsyncTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {

				Message msg = handler.obtainMessage();
				try {
					String updateTime = "";
					// Sends the first item's time for a pull-down or the last item's for a
					// pull-up, so the server returns items newer or older than those shown.
					if (isPull == 1) {
						if (adapter.getFirstItem() != null)
							updateTime = adapter.getFirstItem()
									.getDateTime();
					} else if (isPull == 0) {
						if (adapter.getLastItem() != null)
							updateTime = adapter.getLastItem()
									.getDateTime();
					}
					// The first load sends no timestamp, even when cached rows are on screen.
					if (isFirst == 1) {
						updateTime = "";
					}
					String responseBody = NoticeApi.noticeListRequest(aContext,
							SCHOOL_NOTICE, pageSize, updateTime, isPull);
					noticeListResponse = HttpManager.jsonParse(responseBody,
							NoticeListResponse.class);
					msg.what = 1;
					msg.obj = noticeListResponse.getResultMsg();
					// Items are stored before the message is sent, so the handler's database
					// queries already see them.
					noticeDao.insert(noticeListResponse.getItems(), userId,
							userType);
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					// Sent from finally, so the handler also runs when an AppException occurs. The
					// message is obtained with what 0, so if no branch sets it only the visibility
					// updates run.
					handler.sendMessage(msg);
				}

				return null;
			}
		};
		noticeListAsyncTask.execute();
	}

	void setRefreshList() {
		noticeListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Shows the current date and time as the last-updated label of the
						// pull-down header.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Must be set before loadData, because both the task and the handler read
						// it.
						isPull = 1;
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPull = 0;
						loadData();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful publish reloads newer items, so the new notice appears at the top.
		if (requestCode == PUBLISH_NOTICE && resultCode == PUBLISH_SUCCESS) {
			isPull=1;
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.notice_list_btn_back:

			finish();

			break;

		case R.id.notice_list_btn_new:
			Intent intent = new Intent();
			intent.setClass(aContext,
					PublishNoticeAcitivity.class);
			// Started for a result, so onActivityResult can refresh the list after publishing.
			startActivityForResult(intent, PUBLISH_NOTICE);
			break;

		default:
			break;
		}
	}
}
