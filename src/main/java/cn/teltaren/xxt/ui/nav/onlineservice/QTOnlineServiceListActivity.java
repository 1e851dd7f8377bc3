/*
 * Shows the user's messages in a pull-to-refresh list fetched page by page, 25 items per page,
 * from a background thread. loadData reads the shared page field and posts either the parsed
 * response or the AppException to the handler. The handler updates the loading and empty views
 * and, depending on isRefreshing, either replaces the adapter's items or appends to them. Pulling
 * down resets to page 1 and replaces, while pulling up advances page and appends. The add button
 * opens the leave-message screen for a result, and a returned non-null Intent triggers a reload
 * from page 1.
 */
package cn.teltaren.xxt.ui.nav.onlineservice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.OnlineServiceAdapter;
import cn.teltaren.xxt.db.bean.OnlineServiceItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.OnlineserviceApi;
import cn.teltaren.xxt.net.response.OnlineServiceResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/***
 * 在线服务主界面，主要显示留言列表
 */
public class QTOnlineServiceListActivity extends BaseActivity implements
		View.OnClickListener {

	/** 返回 **/
	private ImageView ivBack;
	/** 添加留言 **/
	private ImageView ivAdd;

	/**
	 * loadingView stays visible from initView until the first handler message; emptyView is shown
	 * when a reload yields no items or when any load fails.
	 */
	private View loadingView;
	private View emptyView;

	/** 留言列表 **/
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private OnlineServiceAdapter adapter;

	private static final int LOAD_FAIL = -1;
	private static final int LOAD_SUCCEED = 1;

	/**
	 * page is read by the loading thread when it calls the API, so it must be set before loadData
	 * is called; it is decremented after a failed pull-up so the same page is requested again.
	 */
	private int page = 1;
	private int pageSize = 25;

	/** 是否重新加载列表（替换现有数据） **/
	private boolean isRefreshing = true;

	/** 跳转到留言界面 **/
	private static final int REQUESTCODE = 1000;
	/**
	 * Public so the leave-message screen can return it; that screen returns it both after sending
	 * and after a plain back.
	 */
	public static final int LEAVE_MESSAGE_RESULTCODE = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_online_service);

		initView();
		loadData();

	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivAdd = (ImageView) findViewById(R.id.online_service_iv_add);
		ivAdd.setOnClickListener(this);
		ivBack.setOnClickListener(this);

		// 初始化,加载提示显示
		loadingView = (View) findViewById(R.id.refresh_loading_layout);
		emptyView = (View) findViewById(R.id.online_service_empty);
		loadingView.setVisibility(View.VISIBLE);

		refreshListView = (PullToRefreshListView) findViewById(R.id.online_service_list);
		listView = refreshListView.getRefreshableView();
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

		adapter = new OnlineServiceAdapter(aContext);
		listView.setAdapter(adapter);
		refreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 下拉
						page = 1;
						// Only page and isRefreshing change here; the current items stay visible
						// until the response arrives and the handler clears the adapter.
						isRefreshing = true;
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 上拉加载更多
						page += 1;
						// isRefreshing is left as it is, so the result is appended unless an
						// earlier reload failed and left it true.
						loadData();
					}
				});

	}

	private void loadData() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				// obtainMessage binds the message to this handler, so sendMessage delivers it on
				// the main thread.
				Message msg = handler.obtainMessage();

				try {

					String responeBody = OnlineserviceApi.getOlworkList(
							aContext, page, pageSize);

					OnlineServiceResponse response = HttpManager.jsonParse(
							responeBody, OnlineServiceResponse.class);

					msg.what = LOAD_SUCCEED;
					msg.obj = response;

				} catch (AppException e) {
					e.printStackTrace();
					// 失败
					msg.what = LOAD_FAIL;
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
				}

			}

		}).start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			loadingView.setVisibility(View.GONE);

			// Stops the pull-to-refresh spinner on both success and failure, and is skipped for
			// loads that no pull started.
			if (refreshListView.isRefreshing()) {
				refreshListView.onRefreshComplete();
			}

			List<OnlineServiceItem> items = null;

			switch (msg.what) {
			case LOAD_SUCCEED:
				// 成功
				OnlineServiceResponse response = (OnlineServiceResponse) msg.obj;

				items = response.getItems();

				// On a reload, the empty view follows the item count and the old items are cleared
				// before the append below; isRefreshing is reset only here, after a successful
				// reload.
				if (isRefreshing) {
					if (items.size() > 0) {
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
					}

					adapter.clear();
					isRefreshing = false;
				} else {
					// An empty page on a pull-up only shows a toast; page stays advanced, so after
					// an empty page 3 the next pull-up asks for page 4.
					if (items.size() == 0) {
						UIUtil.showToast(aContext, "没有更多的数据了");
					}
				}

				adapter.appendToList(items);
				adapter.notifyDataSetChanged();
				break;
			// Example: a pull-up from page 2 to 3 that fails returns page to 2, so the next
			// pull-up requests page 3 again; a failed reload keeps page at 1.
			case LOAD_FAIL:
				// 失败
				if (page > 1) {
					// 如果失败，恢复加载前的page值
					page--;
				}

				// The empty view is shown on every failure, whether or not earlier items are still
				// listed.
				emptyView.setVisibility(View.VISIBLE);

				AppException e = (AppException) msg.obj;
				AppException.makeToast(aContext, e);
				break;
			}

		}
	};

	@Override
	protected void  onActivityResult(int requestCode, int resultCode,
			 Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both outcomes of the leave-message screen return this result code; only a successful
		// send attaches data, so the null check decides whether to reload from page 1 with the
		// loading view shown.
		if (requestCode == REQUESTCODE && resultCode == LEAVE_MESSAGE_RESULTCODE) {
			// 从留言界面返回

			if (data != null) {
				// 有修改发送成功

				isRefreshing = true;
				page = 1;

				loadingView.setVisibility(View.VISIBLE);

				loadData();
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			// 返回
			onBackPressed();
			break;
		// Starting it for a result with REQUESTCODE is what lets onActivityResult recognise the
		// return from the leave-message screen.
		case R.id.online_service_iv_add:
			// 添加留言
			IntentUtil.startActivityForResult(aContext,
					QTLeaveMessageActivity.class, REQUESTCODE, null);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Applies the same right-slide exit animation as the leave-message screen.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
