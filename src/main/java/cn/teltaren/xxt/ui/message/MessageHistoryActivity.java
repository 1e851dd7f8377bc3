/*
 * Shows a paged history of sent messages for two message types, 1 and 2, chosen with two tab
 * views. It fills the list from a local database first and then asks the server for newer or older
 * entries. loadData reads the cached rows, then loadDataFromNet runs an AsyncTask that builds
 * request parameters from the adapter's first or last item, stores the returned items in the
 * database and posts them to handler, which updates the adapter on the UI thread. The fields
 * isPull, page, isFirstRefresh and messageType are shared across these steps and read by both
 * threads. A search box filters cached rows into a second list that replaces the main one while it
 * holds text.
 */
package cn.teltaren.xxt.ui.message;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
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
import cn.teltaren.xxt.adapter.MessageHistoryAdapter;
import cn.teltaren.xxt.db.bean.MessageHistroy;
import cn.teltaren.xxt.db.dao.MessageHistoryDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.net.response.MessageHistoryListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageHistoryActivity extends BaseActivity implements View.OnClickListener {

	private Button newBtn;
	private ImageView backBtn;
	private TextView homeschoolMsg, OAMsg;
	private LinearLayout nodata;

	private PullToRefreshListView messageHistoryListView;
	private List<MessageHistroy> messageHistoryList;
	private MessageHistoryAdapter adapter,searchAdapter;
	private ListView listView,searchListView;
	private MessageHistoryDao msgDao;
	private MessageHistoryListResponse response;
	private AsyncTask messageHistorytAsyncTask;
	private int messageType;
	/**
	 * 1 means a pull-down for newer items placed on top, 0 means a pull-up for older items
	 * appended; it is set before each loadDataFromNet call and read again when the reply is
	 * handled.
	 */
	private int isPull;
	/**
	 * Sent only on load-more requests; it is overwritten with the page the server returns and
	 * reset to 1 on a tab switch.
	 */
	private int page;
	private int pageSize;
	/**
	 * Set to 1 by loadData until the first matching server reply, so the request sends an empty
	 * dateTime and the handler drops the cached rows before adding the server list.
	 */
	private int isFirstRefresh ;
	/**
	 * Request code for the compose screen; onActivityResult reloads only when the result code
	 * equals SEND_MESSAGE_RETURN.
	 */
	private static int SEND_MESSAGE = 1;
	private static int SEND_MESSAGE_RETURN = 3;
	
	private View refreshLoadingLayout;
	
	private EditText searchEdit; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_history_activity);
		// initView must run before loadData, which uses msgDao, adapter and refreshLoadingLayout
		// created there.
		initView();
		loadData();
	}

	private void initView() {
		isPull = 1;
		page = 1;
		pageSize = 10;
		backBtn = (ImageView) findViewById(R.id.message_history_btn_back);
		backBtn.setOnClickListener(this);
		newBtn = (Button) findViewById(R.id.message_history_btn_new);
		newBtn.setOnClickListener(this);
		// Only userType 1 can compose a new message; for any other type the button is removed from
		// the layout.
		if (userType != 1)
			newBtn.setVisibility(View.GONE);
		homeschoolMsg = (TextView) findViewById(R.id.message_history_homeschool);
		homeschoolMsg.setOnClickListener(this);
		OAMsg = (TextView) findViewById(R.id.message_history_oa);
		OAMsg.setOnClickListener(this);

		searchListView=(ListView) findViewById(R.id.message_history_search_listview);
		messageHistoryListView = (PullToRefreshListView) findViewById(R.id.message_history_listview);
		// 用内置的ListView,不用自带的
		listView = messageHistoryListView.getRefreshableView();

		messageHistoryList = new ArrayList<MessageHistroy>();
		adapter = new MessageHistoryAdapter(aContext);
		searchAdapter=new MessageHistoryAdapter(aContext);

		listView.setAdapter(adapter);  
		searchListView.setAdapter(searchAdapter);
		initListView();
		setRefreshList();

		nodata = (LinearLayout) findViewById(R.id.message_history_no_data);
		// Starts on type 1, the tab bound to homeschoolMsg.
		messageType = 1;
		msgDao = new MessageHistoryDao(aContext);
		
		searchEdit=(EditText) findViewById(R.id.et_search);
		
		searchEdit.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				
				case MotionEvent.ACTION_DOWN :
					UIUtil.setSkin(aContext,userType, true);
					break;
				case MotionEvent.ACTION_UP :
					UIUtil.setSkin(aContext,userType, false);
					break;
				}
				// Returning false leaves the event unconsumed, so the EditText still takes focus
				// and places the cursor; the listener only swaps the skin on press and release.
				return false;
			}
		});
		searchEdit.addTextChangedListener(new searchResult());
		((LinearLayout) findViewById(R.id.searchLayout)).setVisibility(View.GONE);
		refreshLoadingLayout = findViewById(R.id.refresh_loading_layout);
	}

	void initListView() {

		listView.setOnItemClickListener (new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// The refreshable list counts a leading header row before the adapter's items, so
				// the position is shifted down by one; the search list uses its position as is.
				bundle.putInt("messageId", adapter.getItem(position-1).getMsgId());
				bundle.putInt("messageType", messageType);
				IntentUtil.startActivity(aContext, MessageReceiveStatusActivity.class, bundle);
			}
		});
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("messageId", searchAdapter.getItem(position).getMsgId());
				bundle.putInt("messageType", messageType);
				IntentUtil.startActivity(aContext, MessageReceiveStatusActivity.class, bundle);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SEND_MESSAGE && resultCode == SEND_MESSAGE_RETURN) {
			isPull = 1;
			adapter.clear();
			loadData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadData() {
		isFirstRefresh=1;
		refreshLoadingLayout.setVisibility(View.VISIBLE);
		// 先从本地读
		messageHistoryList.clear();
		List<MessageHistroy> queryList = msgDao.queryByPage(userId, userType, messageType);
		if (queryList != null && queryList.size() > 0) {
			messageHistoryList.addAll(queryList);
			adapter.appendToList(messageHistoryList);
			adapter.notifyDataSetChanged();
		}
		loadDataFromNet();
	}

	private void loadDataFromNet() {
		// The tab type is captured at request time and returned in arg1; the handler ignores the
		// items if the user has switched tabs since, though the loading view still hides.
		final int requestType = messageType;
		messageHistorytAsyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... args) {
				Message msg = handler.obtainMessage();
				try {					
					String updateTime = "";		
					// A pull-down sends the newest item's dateTime and a load-more sends the
					// oldest; if the adapter is empty the value stays an empty string.
					if (isPull == 1) {
						if (adapter.getFirstItem() != null)
							updateTime = adapter.getFirstItem().getDateTime();
					} else if (isPull == 0) {
						if (adapter.getLastItem() != null)
							updateTime = adapter.getLastItem().getDateTime();
					}
					// On the first refresh the dateTime is always empty, so the server answers
					// from its first page whatever the cache holds.
					if(isFirstRefresh==1){
						updateTime ="";
					}
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("dateTime", updateTime);
					params.put("isPull", isPull);
					params.put("pageSize", pageSize);
					params.put("type", requestType);
					// For example, a load-more with page 2 sends page 2 with isPull 0, while a
					// pull-down always sends page 1.
					if (isPull == 0) {
						params.put("page", page);
					} else if (isPull == 1) {
						params.put("page", 1);
					}
					String responseBody = MessageApi.messageHistoryRequest(aContext, params);
					// what is set to 1 before parsing, so a reply without items still counts as a
					// success, with obj left null.
					msg.what = 1;
					msg.arg1 = requestType;
					response = HttpManager.jsonParse(responseBody,MessageHistoryListResponse.class);
					if (response != null && response.getItems() != null) {
						List<MessageHistroy> list = response.getItems();
						// Each item is stamped with the request type before it is stored, so later
						// local queries by type find it.
						for (int i = 0; i < list.size(); i++) {
							list.get(i).setType(requestType);
						}
						msgDao.insert(list, userId, userType);
						msg.obj = list;
					}
					// 加载更多时记录服务器返回的页码
					if (isPull == 0 && response != null) {
						page = response.getPage();
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					// The finally block posts the message on every path, so the handler always
					// hides the loading view and ends the refresh animation.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		messageHistorytAsyncTask.execute();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread.
	 */
	final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			refreshLoadingLayout.setVisibility(View.GONE);
			messageHistoryListView.onRefreshComplete();
			if (msg.what == 1 && msg.arg1 == messageType) {
				List<MessageHistroy> list = (List<MessageHistroy>) msg.obj;
				if(isFirstRefresh==1){
					isFirstRefresh=0;
					// Any cached rows added by loadData are discarded here, once, before the first
					// server list is added.
					if(adapter.getCount()>0){
						adapter.clear();
					}
				}
				// Newer items from a pull-down go on top; older items from a load-more go at the
				// bottom.
				if (isPull == 1) {
					adapter.appendToTopList(list);
				} else if (isPull == 0) {
					adapter.appendToList(list);
				}
				adapter.notifyDataSetChanged();
				// The no-data view is shown only after a successful matching reply leaves the
				// adapter empty.
				if (adapter.getCount() >= 1) {
					nodata.setVisibility(View.GONE);
				} else {
					nodata.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == -1) {
				AppException.makeToast(aContext, (AppException) msg.obj);
			}
		}
	};

	public void setRefreshList() {
		messageHistoryListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The last-updated label shows the current date and time in abbreviated
						// form.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						isPull = 1;
						loadDataFromNet();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载更多
						isPull = 0;
						loadDataFromNet();
					}
				});
	}
	
	/*按钮点击方法*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_history_btn_back:
			finish();
			break;
		case R.id.message_history_btn_new:
			Intent intent = new Intent();
			intent.setClass(aContext, MassSMSActivity.class);
			// Launched for a result so that a message sent there can trigger a reload through
			// onActivityResult.
			startActivityForResult(intent, SEND_MESSAGE);
			break;
		case R.id.message_history_homeschool:
			// Switching tabs resets paging, clears the list and reloads cache then server for the
			// new type; the two tab cases differ only in the type and which tab looks selected.
			page = 1;
			messageType = 1;
			nodata.setVisibility(View.GONE);
			homeschoolMsg
					.setBackgroundResource (R.drawable.message_history_tab_down);
			OAMsg.setBackgroundResource(R.drawable.message_history_tab_normal);
			homeschoolMsg.setTextColor(getResources().getColor(com.elvivik.school.demo.R.color.white));
			OAMsg.setTextColor(getResources().getColor(R.color.gray));
			adapter.clear();
			loadData();
			break;
		case R.id.message_history_oa:
			page = 1;
			messageType = 2;
			nodata.setVisibility(View.GONE);
			OAMsg.setBackgroundResource(R.drawable.message_history_tab_down);
			homeschoolMsg
					.setBackgroundResource (R.drawable.message_history_tab_normal);
			OAMsg.setTextColor(getResources().getColor(com.elvivik.school.demo.R.color.white));
			homeschoolMsg.setTextColor(getResources().getColor(R.color.gray));
			adapter.clear();
			loadData();
			break;
		}
	}

	/**
	 * Swaps the main list for local search results while the box holds text, and swaps back when
	 * it is emptied.
	 */
	class searchResult implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Reads the whole field, not just the change, and queries the database on the UI
			// thread for each change.
			String keyStr=searchEdit.getText().toString();
					if(!StringUtil.isEmpty(keyStr)){
						searchListView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						// The search adapter is cleared first, so a query with no matches leaves
						// the search list empty.
						searchAdapter.clear();
						List<MessageHistroy> resultList = msgDao.queryByKeyStr(
								userId, userType, messageType, keyStr);
						if (resultList != null && resultList.size() > 0) {
							searchAdapter.appendToList(resultList);
							searchAdapter.notifyDataSetChanged();
						}
					}else{
							// Emptying the box closes the keyboard and brings back the main list
							// unchanged.
							KeyboardUtility.closeKeyboard(aContext);
							searchListView.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
					}
				}
		}
}
