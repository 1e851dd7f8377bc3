/*
 * Shows the user's feedback messages in a pull-to-refresh list, loaded from the feedback API in
 * pages of pageSize items. The first load and pulling down set isPull to 1 and use the first
 * item's date as updateTime; pulling up sets 0 and uses the last item's date. GetFeedbackListTask
 * reads these shared fields in the background and posts the parsed response to the handler. The
 * handler puts the items at the top or bottom and toggles the empty-list notice. The add button
 * opens FeedbackActivity for a result; RESULT_OK triggers a reload.
 */
package cn.teltaren.xxt.ui.nav.feedback;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.FeedbackAdapter;
import cn.teltaren.xxt.db.bean.FeedbackItem;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.FeedbackApi;
import cn.teltaren.xxt.net.response.FeedbackListResponse;
import cn.teltaren.xxt.ui.BaseActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈消息类
 */
public class FeedbackListActivity extends BaseActivity implements View.OnClickListener {

	public static final String TAG = FeedbackListActivity.class.getSimpleName();
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int callBackCode = 101;
	/** 声明所需控件 */
	private ImageView feedback_list_btn_back;
	private Button feedback_list_btn_add;
	private PullToRefreshListView mPullList;
	private ListView mListView;
	private RelativeLayout no_message_layout;
	private TextView no_message_txt;
	private View refreshLoadingLayout;

	private List<FeedbackItem> mListData;
	private FeedbackAdapter mAdapter;
	/**
	 * 1 puts the fetched items at the top and 0 appends them at the bottom; both the task and the
	 * handler read it, so it must not change while a load runs.
	 */
	private Integer isPull = 1;
	private Integer pageSize = 5;
	/**
	 * Date cursor sent with each request; it stays "" until the list holds an item.
	 */
	private String updateTime = "";
	/**
	 * Assigned on the background thread by the list task.
	 */
	private FeedbackListResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_list_activity);
		initView();
		loadData();
	}

	public void initView() {
		/** 初始化控件 添加 监听器 初始化适配器 */
		refreshLoadingLayout = findViewById(R.id.refresh_loading_layout);
		no_message_layout = (RelativeLayout) findViewById(R.id.no_message_layout);
		no_message_txt = (TextView) findViewById(R.id.no_message_txt);
		
		feedback_list_btn_back = (ImageView) findViewById(R.id.feedback_list_btn_back);
		feedback_list_btn_add = (Button) findViewById(R.id.feedback_list_btn_add);
		feedback_list_btn_back.setOnClickListener(this);
		feedback_list_btn_add.setOnClickListener(this);

		mListData = new ArrayList<FeedbackItem>();
		mPullList = (PullToRefreshListView) findViewById(R.id.feedback_list);
		// The adapter and item listener go on the inner ListView that the pull-to-refresh wrapper
		// hosts.
		mListView = mPullList.getRefreshableView();

		mAdapter = new FeedbackAdapter(aContext);

		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
		//添加上拉下拉刷新事件监听器
		mPullList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					//下拉事件
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isPull = 1;
						//取得信息列表中第一条信息的时间
						if(mAdapter.getList() != null && mAdapter.getList().size() > 0){
							// The size check keeps getFirstItem off an empty list; in that case
							// updateTime keeps its previous value.
							updateTime = mAdapter.getFirstItem().getDateTime();
						}
						// A new task is created for each pull because an AsyncTask instance can be
						// executed only once.
						new GetFeedbackListTask().execute();
					}
					
					//上拉事件
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 当前为上拉加载
						isPull = 0;
						//取得信息列表中最后一条信息的时间
						if(mAdapter.getList() != null && mAdapter.getList().size() > 0){
							// The oldest shown item's date is the cursor for fetching the next
							// older page.
							updateTime = mAdapter.getLastItem().getDateTime();
						}
						new GetFeedbackListTask().execute();
					}
				});

	}
    /**
     * 刷新数据
     */
	public void loadData() {
		// The loading overlay stays visible until the handler hides it after the request finishes.
		refreshLoadingLayout.setVisibility(View.VISIBLE);
		isPull = 1;
		//取得信息列表中第一条信息的时间
		if(mAdapter.getList() != null && mAdapter.getList().size() > 0){
			updateTime = mAdapter.getFirstItem().getDateTime();
		}
		new GetFeedbackListTask().execute();
	}
	/**
	 * 声明获取反馈信息列表接口后台任务异步加载类
	 *  
	 */
	private class GetFeedbackListTask extends AsyncTask<Object, Integer, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			Log.v(TAG, "doInBackground");
			Message msg = handler.obtainMessage();
			try {
				// isPull, pageSize and updateTime are read here when the task runs, not when it
				// was created.
				String responseBody = FeedbackApi.listRequest(aContext,isPull,pageSize,updateTime);
				response = HttpManager.jsonParse(responseBody,
						FeedbackListResponse.class);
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
	}
	/**
	 * 声明Handler处理异步任务，并刷新界面 
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			//执行取消刷新动作
			refreshLoadingLayout.setVisibility(View.GONE);
			// Called on both success and failure so the pull indicator always stops.
			mPullList.onRefreshComplete();
			if (msg.what == 1) {
				FeedbackListResponse mResponse = (FeedbackListResponse) msg.obj;
				List<FeedbackItem> items = mResponse.getItems();
				// Uses isPull as it is when the message arrives, matching the direction the
				// request was made for.
				if (isPull==1) {
					mAdapter.appendToTopList(items);
				}else if (isPull==0) {
					mAdapter.appendToList(items);
				}
				mAdapter.notifyDataSetChanged();
			} else if (msg.what == -1) {
				AppException.makeToast(aContext, (AppException) msg.obj);
			}
			//更新空列表提示信息
			no_message_txt.setText(mAdapter.getList().size() == 0? R.string.load_empty:R.string.load_full);
			//当列表为空，显示提示信息
			no_message_layout.setVisibility(mAdapter.getList().size() == 0?View.VISIBLE:View.GONE);
		}
	};

	/**
	 * 处理返回和添加反馈按钮的点击
	 */
	@Override
	public void onClick(View view) {
		/** 点击返回关闭界面; 点击添加跳转到发送界面 */
		switch (view.getId()) {
		case R.id.feedback_list_btn_back:
			finish();
			break;

		case R.id.feedback_list_btn_add:
			Intent intent = new Intent(aContext, FeedbackActivity.class);
			// startActivityForResult --用来启动Intent,当Intent执行完毕,可开启一个回调函数
			//（requestCode 传101用来回调; resultCode为返回码）
			startActivityForResult(intent, callBackCode);
			break;
		}
	}
/**
 * 接收回调函数，根据resultCode判断是否成功，根据requestCode调用更新函数，执行异步任务加载。
 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or back-pressed send screen returns here without reloading the list.
		if (resultCode != RESULT_OK) {
			Log.e(TAG, "resultCode != this.RESULT_OK");
			return;
		}
		switch (requestCode) {

		case callBackCode:
			// loadData overwrites this with the first item's date when the adapter has items, so
			// the empty value reaches the request only when the list is empty.
			updateTime = "";
			loadData();
			break;
		}

	}
}
