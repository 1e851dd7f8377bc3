/*
 * Shows a paged, searchable list of apps from StudyApi and reloads it when the host activity
 * reports a new search. onCreate casts the host to AppSquareActivity and registers the fragment as
 * its LoadSearchListener, so it can only be attached to that activity. Unlike the purchased list
 * it loads nothing in onActivityCreated; requests start from loadSearch or a pull gesture. Rows
 * are cleared before a request starts and the handler only appends, so the list shows what has
 * accumulated since the last clear.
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
 * 学习APP -- 我的选购列表界面
 */

public class AppChooseFragement extends Fragment implements AppSquareActivity.LoadSearchListener{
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
	private  int page=1;
	private final int PAGE_SIZE = 10;
	private static final int LOAD_SUCCEED = 1;
	private static final int LOAD_FAIL = -1;
	
	public boolean isUpdated = false;
	/**
	 * Search text sent with every request; null until loadSearch first runs.
	 */
	private String searchContent;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set in onCreate, which runs before onCreateView, so initView can build the adapter with
		// it.
		aContext = getActivity();
		((AppSquareActivity)aContext).setLoadSearchListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.study_app_square_choose_fragement, container,false);
		initView(root);
		return root;
	}
	
	private void initView(View root) {
		loadingView = root.findViewById(R.id.refresh_loading_layout);
		emptyView = root.findViewById(R.id.online_service_empty);
		loadingView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		
		mreRefreshListView = (PullToRefreshListView) root.findViewById(R.id.app_list);
		mreRefreshListView.setVisibility(View.GONE);
		listView = mreRefreshListView.getRefreshableView();
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		mAdapter = new AppBuyFirstAdapter(aContext);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
				// Rows are cleared when the pull starts, so the list is empty before page 1
				// arrives.
				mAdapter.clear();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				loadData();
			}
		});
	}
	
	private void loadData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					// Passes the stored search text and 2, where the purchased list passes an
					// empty string and 1.
					String responeBody = StudyApi.getAppListRequest(aContext, page, PAGE_SIZE, searchContent, 2);
					AppBuyResponse response = HttpManager.jsonParse(responeBody, AppBuyResponse.class);
					msg.what = LOAD_SUCCEED;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = LOAD_FAIL;
					msg.obj = e;
				}finally{
					// Posted in finally so the spinner and pull gesture close even when the
					// request fails.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode== AppChooseFragement.DETAIL_REQUEST&& resultCode== Activity.RESULT_OK && data.getBooleanExtra("updated", false)){
			page = 1;
			loadData();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
				// A non-empty page is appended; an empty page shows a toast only if earlier rows
				// exist, e.g. pulling up past the last page.
				if(items.size() > 0){
					emptyView.setVisibility(View.GONE);
					mreRefreshListView.setVisibility(View.VISIBLE);
					mAdapter.appendToList(items);
					mAdapter.notifyDataSetChanged();
				}else if(mAdapter.getCount()>0){
					UIUtil.showToast(aContext, "没有更多的数据了");
				}
				
				// Checked after the append so an empty first page, or a search with no matches,
				// shows the empty view in place of the list.
				if(mAdapter.getCount()<1){
					emptyView.setVisibility(View.VISIBLE);
					mreRefreshListView.setVisibility(View.GONE);
				}
				break;
			case LOAD_FAIL:
				// A failed next page steps page back, e.g. 3 to 2, so the next pull-up asks for 3
				// again; page 1 stays 1.
				if(page > 1){
					page--;
				}
				emptyView.setVisibility(View.VISIBLE);
				AppException.makeToast(aContext, (AppException)msg.obj);
				break;
			}
		}
	};

	@Override
	public void loadSearch(String searchContent) {
		// Stored for loadData; rows are cleared before the request, which asks for page 1.
		this.searchContent = searchContent;
		page = 1;
		// mAdapter is built in onCreateView, so this call needs the view to exist already.
		mAdapter.clear();
		this.loadData();
	}
}
