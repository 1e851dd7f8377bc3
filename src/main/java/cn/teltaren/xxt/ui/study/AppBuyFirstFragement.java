/*
 * Shows a paged list of purchased apps from StudyApi, with pull-down to reload and pull-up for the
 * next page. Each load runs on a new thread that parses the JSON into an AppBuyResponse and posts
 * it to a Handler, which updates the adapter and views. The fields page and isRefreshing are
 * shared by the refresh listener, onActivityResult and the handler: page picks the page to
 * request, and isRefreshing tells the handler to replace the rows rather than append. The first
 * load starts in onActivityCreated, after initView has built the views the handler touches.
 */
package cn.teltaren.xxt.ui.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.AppBuyFirstAdapter;
import cn.teltaren.xxt.db.bean.AppInfo;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.StudyApi;
import cn.teltaren.xxt.net.response.AppBuyResponse;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 学习APP -- 我的已购列表界面
 */

public class AppBuyFirstFragement extends Fragment {
	
	public static final String APP_ID = "appid";
	public static final String OPEN = "open";
	public static final int DETAIL_REQUEST = 100;
	public static final int LEAVE_MESSAGE_RESULTCODE = 1001;
	private static final int REQUESTCODE = 1000;
	
	private Context aContext;
	private View loadingView;
	private View emptyView;
	private PullToRefreshListView mreRefreshListView;
	
	private ListView listView;
	private AppBuyFirstAdapter mAdapter;
	private AppInfo appInfo;
	/**
	 * Page number of the next request, starting at 1; pull-up raises it before loading and a
	 * failed load lowers it back.
	 */
	private  int page=1;
	/**
	 * When true, the next successful response clears the adapter before appending; it starts true
	 * so the initial load replaces the empty list.
	 */
	private boolean isRefreshing = true;
	private final int PAGE_SIZE = 10;
	private static final int LOAD_SUCCEED = 1;
	private static final int LOAD_FAIL = -1;
	
	public boolean isUpdated = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.study_app_square_buyfirst_fragement, container,false);
		aContext = getActivity();
		initView(root);
		return root;
	}
	
	private void initView(View root) {
		loadingView = root.findViewById(R.id.refresh_loading_layout);
		emptyView = root.findViewById(R.id.online_service_empty);
		// The spinner stays up and the list hidden until the handler receives the first result.
		loadingView.setVisibility(View.VISIBLE);
		
		mreRefreshListView = (PullToRefreshListView) root.findViewById(R.id.app_list);
		mreRefreshListView.setVisibility(View.GONE);
		listView = mreRefreshListView.getRefreshableView();
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		mAdapter = new AppBuyFirstAdapter(aContext);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions from the pull-to-refresh list count its header row, so one is
				// subtracted to get the adapter index.
				appInfo = (AppInfo) mAdapter.getItem(position - 1);
				Intent intent = new Intent(getActivity(),AppDetailActivity.class);
				intent.putExtra(APP_ID, String.valueOf(appInfo.getId()));
				if(appInfo.getOpenType() == 3){
					intent.putExtra(OPEN, appInfo.getOpen());
				}
				getActivity().startActivityForResult(intent, DETAIL_REQUEST);
			}
		});
		
		mreRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				isRefreshing = true;
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page is requested; if it fails the handler steps page back, e.g. 3
				// returns to 2, so the next pull-up asks for 3 again.
				page++;
				loadData();
			}
		});
	}
	
	private void loadData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// page is read on the worker thread when the request runs, not when loadData is
				// called.
				Message msg = handler.obtainMessage();
				try {
					String responeBody = StudyApi.getAppListRequest(aContext, page, PAGE_SIZE, "", 1);
					AppBuyResponse response = HttpManager.jsonParse(responeBody, AppBuyResponse.class);
					msg.what = LOAD_SUCCEED;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = LOAD_FAIL;
					msg.obj = e;
				}finally{
					// Sent in finally so the spinner and pull gesture always close; if an
					// exception other than AppException escapes, what stays 0 and no switch case
					// runs.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from page 1 only when the detail screen returned OK with the "updated" extra set
		// to true.
		if(requestCode== AppBuyFirstFragement.DETAIL_REQUEST&& resultCode==Activity.RESULT_OK && data.getBooleanExtra("updated", false)){
			page = 1;
			isRefreshing = true;
			loadData();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loadingView.setVisibility(View.GONE);
			mreRefreshListView.setVisibility(View.VISIBLE);
			
			if(mreRefreshListView.isRefreshing()){
				mreRefreshListView.onRefreshComplete();
			}
			
			switch (msg.what) {
			case LOAD_SUCCEED:
				AppBuyResponse response = (AppBuyResponse) msg.obj;
				List<AppInfo> items = response.getItems();
				// On a reset the empty view is chosen from this page alone; when appending, an
				// empty page keeps the rows and only shows a toast.
				if(isRefreshing){
					if(items.size() > 0){
						emptyView.setVisibility(View.GONE);
						mreRefreshListView.setVisibility(View.VISIBLE);
					}else{
						emptyView.setVisibility(View.VISIBLE);
						mreRefreshListView.setVisibility(View.GONE);
					}
					mAdapter.clear();
					isRefreshing = false;
				}else{
					if(items.size() == 0){
						UIUtil.showToast(aContext, "没有更多的数据了");
					}
				}
				mAdapter.appendToList(items);
				mAdapter.notifyDataSetChanged();
				break;
			case LOAD_FAIL:
				// Page 1 is never lowered, so a failed first load retries page 1.
				if(page > 1){
					page--;
				}
				emptyView.setVisibility(View.VISIBLE);
				AppException.makeToast(aContext, (AppException)msg.obj);
				break;
			}
		}
	};
	
	/**
	 * The lifecycle overrides from here down only call super and add no behavior.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onStart() {
		super.onStart();
		
	}

	@Override
	public void onStop() {
		super.onStop();
		
	}
	
}
