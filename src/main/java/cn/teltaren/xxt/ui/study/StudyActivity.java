/*
 * Builds the study-tutoring screen from three independent network loads: an auto-advancing ad
 * carousel, a grid of the user's subscribed apps, and a grid of square apps. Each load runs in its
 * own AsyncTask that returns either a parsed response or the AppException it caught, and
 * onPostExecute branches on that type to toggle the matching views. onResume clears both grid
 * adapters and restarts all three loads, so returning from the square or subscription screens
 * shows fresh data. The carousel shares currentItem between a single-thread scheduler, which
 * advances it, and mHandler, which applies it on the UI thread.
 */
package cn.teltaren.xxt.ui.study;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.adapter.StudyGridAdapter;
import cn.teltaren.xxt.adapter.StudyListAdapter;
import cn.teltaren.xxt.adapter.StudyViewPagerAdapter;
import cn.teltaren.xxt.db.bean.AppInfo;
import cn.teltaren.xxt.db.bean.StudyList;
import cn.teltaren.xxt.db.dao.ADDao;
import cn.teltaren.xxt.db.dao.StudyDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.StudyApi;
import cn.teltaren.xxt.net.response.AdImageResponse;
import cn.teltaren.xxt.net.response.SubscibeResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.message.PublicMessageListAcitivity;
import cn.teltaren.xxt.ui.popup.GuidePagePopup;
import cn.teltaren.xxt.utils.BitmapUtil;
import cn.teltaren.xxt.utils.DisplayUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.LogUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;
import cn.teltaren.xxt.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 学科辅导模块
 */
public class StudyActivity extends BaseActivity implements View.OnClickListener {
	
    /**
     * Request codes for the square and subscription screens; onActivityResult matches them against
     * the incoming requestCode.
     */
    private static final int ADD_REQUEST = 1000;
    private static final int SUBSCRIBE_REQUEST = 1001;
    private static final int SUBSCRIBE_PAGE_SIZE = 10;//“我的订阅”表格显示的有效应用数
	private LinearLayout addot_layout;
	private RelativeLayout pagerLayout;
	private RelativeLayout failLayout;
	private TextView tvFailHint;
	private MyGridView gridview;
	private TextView business_text;
	private  StudyListAdapter adapter;
	/**
	 * Backing list for the ad ViewPager adapter, which receives this same instance; it is refilled
	 * in place so the adapter sees new items after notifyDataSetChanged.
	 */
	private ArrayList<AdImageResponse.AdImage> list = new ArrayList<AdImageResponse.AdImage>();
	private ProgressBar progressBar;

	private GridView gridSubscribe;// 我的订阅
	private TextView tvSubscribeMore;
	private TextView tvSquareMore;
	private GridView gridSquare; // 应用广场
	private LinearLayout llAdd; // 无订阅图标
	private ImageView ivAdd;

	private StudyGridAdapter subscribeAdapter;
	private StudyGridAdapter squareAdapter;
	
	private ImageView ivDefault;
	private static final String PC_SHOW = "该产品暂不支持手机端服务，请通过电脑登录www.school-platform.example 和教育平台使用";
	
	StudyDao studydao = new StudyDao(aContext);
	ADDao addao = new ADDao(aContext);
	
	private  ViewPager viewPager;
	private StudyViewPagerAdapter adAdapter;
	/**
	 * Index of the shown ad page, written by user swipes in onPageSelected and by ViewPagerTask on
	 * the scheduler thread, then applied by mHandler.
	 */
	private int currentItem = 0;
	
	private ScheduledExecutorService scheduledExecutorService;
	// 当前的广告轮播任务
	private ScheduledFuture<?> adTask;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_list_activity);
		// The scheduler must exist before any ad load completes, because onPostExecute both
		// schedules on it and uses isShutdown() as its "activity destroyed" check.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(); 
		initViewPager();
		initView();
		AppManager.startGuideActivity(this, GuidePagePopup.STUDY,userId,userType);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps items from piling up, since the square load appends to its adapter
		// rather than replacing the list.
		subscribeAdapter.clear();
		squareAdapter.clear();
		getADListFromDataBase();
		getMySubscribeList();
		getSquareAppList();
	}

	@Override
	protected void onDestroy() {
		// Stops the carousel so ViewPagerTask no longer posts page changes, and drops any
		// page-change messages already queued for the destroyed views.
		scheduledExecutorService.shutdownNow();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ADD_REQUEST && resultCode == RESULT_OK) {
			data.getBooleanExtra("updated", false);
		} else if (requestCode == SUBSCRIBE_REQUEST && resultCode == RESULT_OK) {
			data.getBooleanExtra("subscribe", false);
		}
	}

	// 获取学科辅导 本地数据
	private void getStudyListFromDataBase() {
		// Reads the cached study list for the current user and type, then swaps it into the list
		// adapter, clearing without a refresh so only one notifyDataSetChanged redraws the result.
		List<StudyList> newlist = studydao.queryStudyList(userId, userType);
		adapter.clearNoRefresh();
		if (newlist != null) {
			adapter.appendToList(newlist);
		}
		adapter.notifyDataSetChanged();
	}

	private void getADListFromDataBase() {
		new AsyncTask<Void,Void,Object>(){
			@Override
			protected Object doInBackground(Void... arg0) {
				try {
					String result = StudyApi.getAdImages(aContext);
					AdImageResponse response = HttpManager.jsonParse(result,AdImageResponse.class);
					return response;
				} catch (AppException e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// After onDestroy the scheduler is shut down; returning here avoids touching
				// destroyed views and avoids scheduleWithFixedDelay throwing
				// RejectedExecutionException.
				if (scheduledExecutorService.isShutdown()) {
					return;
				}
				progressBar.setVisibility(View.GONE);
				if(result instanceof AppException){
					AppException.makeToast(aContext, (AppException) result);
					failLayout.setVisibility(View.VISIBLE);
					tvFailHint.setVisibility(View.VISIBLE);
					pagerLayout.setVisibility(View.GONE);
					tvFailHint.setText("广告获取失败,点击刷新");
					return;
				}
				AdImageResponse response = (AdImageResponse)result;
				List<AdImageResponse.AdImage> adList = response.getItems();
				// An empty or missing item list is shown like a failure, with a tappable hint that
				// retries through onClick.
				if(adList == null || adList.size() == 0){
					failLayout.setVisibility(View.VISIBLE);
					tvFailHint.setVisibility(View.VISIBLE);
					tvFailHint.setText("暂无广告图片,点击刷新");
					pagerLayout.setVisibility(View.GONE);
					return;
				}
				list.clear();
				// Exactly one indicator dot is inflated per ad, so dot index i always matches
				// pager position i, which onPageSelected relies on; the first dot starts focused
				// because the pager shows item 0.
				addot_layout.removeAllViews();
				for (AdImageResponse.AdImage studylistbase : adList) {
					list.add(studylistbase);
					addot_layout.addView(getLayoutInflater().inflate(R.layout.main, null));
				}
				((ImageView)addot_layout.getChildAt(0).findViewById(R.id.dot)).setImageResource(R.drawable.dot_focused);
				adAdapter.notifyDataSetChanged();
				// 只保留一个轮播任务，避免每次刷新后翻页加速
				if (adTask != null) {
					adTask.cancel(false);
				}
				// The first automatic page turn comes 3 seconds after loading, then 3 seconds
				// after each previous run finishes.
				adTask = scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS); 
				pagerLayout.setVisibility(View.VISIBLE);
				failLayout.setVisibility(View.GONE);
				tvFailHint.setVisibility(View.GONE);
			}
		}.execute();
		
	}

	// 初始化控件
	private void initView() {
		ivDefault = (ImageView) findViewById(R.id.study_id);
		pagerLayout = (RelativeLayout) findViewById(R.id.framelayout);
		failLayout = (RelativeLayout) findViewById(R.id.study_fail_layout);
		tvFailHint = (TextView) findViewById(R.id.study_tv_fail_hint);
		tvFailHint.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.study_ad_load_pb);
		gridSubscribe = (GridView) findViewById(R.id.study_grid_my_subscribe);
		subscribeAdapter = new StudyGridAdapter(aContext);
		gridSubscribe.setAdapter(subscribeAdapter);
		tvSubscribeMore = (TextView) findViewById(R.id.study_subscribe_tv_more);
		tvSubscribeMore.setOnClickListener(this);
		// Dispatches on the app's open type: 1 opens the in-app browser with id and name, 2
		// launches the installed Android package or opens its download link in the system browser,
		// 3 opens a public-account message list, and any other value shows the PC-only hint
		// dialog.
		gridSubscribe.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppInfo info = (AppInfo) subscribeAdapter.getItem(position);
				if (info.getOpenType() == 1) { // H5链接
					Bundle data = new Bundle();
					data.putInt("id", info.getId());
					data.putString("name", info.getName());
					IntentUtil.startActivity(aContext, StudyBrowserActivity.class, data);
				} else if (info.getOpenType() == 2) {// Android
					if (IntentUtil.checkApkExist(aContext,
							info.getAndroidPackagename())) {
						IntentUtil.startCpApp(aContext, info.getAndroidPackagename(), info.getOpen(), appContext.getCurrentRole(), info.getAppToken());
					} else {
						Intent it=IntentUtil.getSystemBrowserIntent(info.getAndroidDownload());
						startActivity(it);
					}
				} else if (info.getOpenType() == 3) {
					if (!StringUtil.isNulOrBlank(info.getOpen())) {
						Bundle b = new Bundle();
						// For open type 3 the open field holds the public account id, parsed as an
						// integer; a blank value shows a "not opened" toast instead.
						b.putInt("pid",Integer.parseInt(info.getOpen()));
						b.putString("name",info.getName());
						b.putString("avatar",info.getIcon());
						IntentUtil.startActivity(aContext, PublicMessageListAcitivity.class, b);
					} else {
						UIUtil.showToast(aContext, "公众号未开放");
					}
				} else {
					UIUtil.showHintDialog(aContext, PC_SHOW);
				}
			}
		});

		gridSquare = (GridView) findViewById(R.id.study_grid_square);
		squareAdapter = new StudyGridAdapter(aContext);
		gridSquare.setAdapter(squareAdapter);
		tvSquareMore = (TextView) findViewById(R.id.study_square_tv_more);
		tvSquareMore.setOnClickListener(this);
		gridSquare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AppInfo appInfo = (AppInfo) squareAdapter.getItem(position);
				// Square items open a detail page rather than the app itself; the open value is
				// forwarded only for public-account apps (type 3).
				Intent intent = new Intent(aContext, AppDetailActivity.class);
				intent.putExtra("appid", String.valueOf(appInfo.getId()));
				if(appInfo.getOpenType() == 3){
					intent.putExtra("open",appInfo.getOpen());
				}
				startActivityForResult(intent, ADD_REQUEST);
			}
		});

		ivAdd = (ImageView) findViewById(R.id.study_iv_add);
		llAdd = (LinearLayout) findViewById(R.id.study_ll_add);
		ivAdd.setOnClickListener(this);
	}
	
	private void initViewPager(){
		addot_layout = (LinearLayout) findViewById(R.id.addot_layout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		adAdapter = new StudyViewPagerAdapter(aContext, list, mHandler);
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
		//设置高宽比333:140
		relativeParams.height = 140*DisplayUtil.getScreenWidth(this)/333;
		viewPager.setLayoutParams(relativeParams);
		viewPager.setAdapter(adAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Resets every dot, then highlights the selected one; storing the position lets
				// the auto carousel continue from wherever the user swiped.
				for(int i = 0; i < list.size(); i ++){
					((ImageView)addot_layout.getChildAt(i).findViewById(R.id.dot)).setImageResource(R.drawable.dot_normal);
				}
				((ImageView)addot_layout.getChildAt(position).findViewById(R.id.dot)).setImageResource(R.drawable.dot_focused);
				currentItem = position;
			}
			
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.study_iv_add:
		// The empty-subscription add icon and the square "more" link fall through to the same
		// case, opening the app square under ADD_REQUEST.
		case R.id.study_square_tv_more: {
			Intent addIntent = new Intent(this, AppSquareActivity.class);
			startActivityForResult(addIntent, ADD_REQUEST);
		}
			break;
		case R.id.study_subscribe_tv_more: {
			Intent subIntent = new Intent(this, StudyMySubscribeActivity.class);
			startActivityForResult(subIntent, SUBSCRIBE_REQUEST);
		}
			break;
		case R.id.study_tv_fail_hint:
			// A retry shows the spinner and hides the hint until the new ad load finishes and
			// onPostExecute updates the views again.
			progressBar.setVisibility(View.VISIBLE);
			tvFailHint.setVisibility(View.GONE);
			getADListFromDataBase();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取已订阅列表
	 */
	private void getMySubscribeList() {
		new AsyncTask<Void,Void,Object>(){
			@Override
			protected Object doInBackground(Void... arg0) {
				try {
					// Fetches the first page, limited to SUBSCRIBE_PAGE_SIZE items.
					String result = StudyApi.getMysubscribeList(aContext, 1, SUBSCRIBE_PAGE_SIZE, "", null);
					SubscibeResponse response = HttpManager.jsonParse(result,SubscibeResponse.class);
					return response;
				} catch (AppException e) {
					return e;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if(result instanceof AppException){
					AppException.makeToast(aContext, (AppException) result);
					// On failure only the "more" link is hidden; the grid keeps whatever it showed
					// before.
					tvSubscribeMore.setVisibility(View.GONE);
					return;
				}
				SubscibeResponse response = (SubscibeResponse)result;
				ArrayList<AppInfo> appList = response.getItems();
				// With subscriptions the list is replaced and the grid resized to its rows;
				// without any, the add placeholder replaces the grid and the "more" link becomes
				// INVISIBLE, keeping its space, unlike the GONE used on failure.
				if (appList != null && appList.size() > 0) {
					// 有我的订阅
					llAdd.setVisibility(View.GONE);
					gridSubscribe.setVisibility(View.VISIBLE);
					tvSubscribeMore.setVisibility(View.VISIBLE);
					subscribeAdapter.getList().clear();
					subscribeAdapter.appendToList(appList);
					subscribeAdapter.notifyDataSetChanged();
					setGridViewHeightBasedOnChildren(gridSubscribe);
				} else {
					llAdd.setVisibility(View.VISIBLE);
					gridSubscribe.setVisibility(View.GONE);
					tvSubscribeMore.setVisibility(View.INVISIBLE);
				}
				
			}
		}.execute();
	}

	/**
	 * 获取应用广场数据
	 */
	private void getSquareAppList() {
		new AsyncTask<Void,Void,Object>(){
			@Override
			protected Object doInBackground(Void... arg0) {
				try {
					String result = StudyApi.getAppListRequest(aContext, 1, 5, "", 1);
					SubscibeResponse response = HttpManager.jsonParse(result,SubscibeResponse.class);
					return response;
				} catch (AppException e) {
					return e;
				}
			}
			@Override
			protected void onPostExecute(Object result) {
				if(result instanceof AppException){
					tvSquareMore.setVisibility(View.GONE);
					AppException.makeToast(aContext, (AppException) result);
					return;
				}
				SubscibeResponse response = (SubscibeResponse)result;
				ArrayList<AppInfo> appList = response.getItems();
				if (appList != null && appList.size() > 0) {
					tvSquareMore.setVisibility(View.VISIBLE);
					// Appending is safe here only because onResume clears squareAdapter before
					// each load.
					squareAdapter.appendToList(appList);
					squareAdapter.notifyDataSetChanged();
					setGridViewHeightBasedOnChildren(gridSquare);
				} else {
					tvSquareMore.setVisibility(View.GONE);
				}
			}
		}.execute();
	}

	/**
	 * 
	  * @Description: 重新计算GridView的高度。
	  * @param gridView
	 */
	private void setGridViewHeightBasedOnChildren(GridView gridView) {
		// A GridView inside a scrolling page does not size itself to its content, so this sets an
		// explicit height from the measured items.
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		// 获取列表项总数
		int count = listAdapter.getCount();
		// 获取列表项列数
		int column = ((StudyGridAdapter) listAdapter).getNumColumn();
		int num = 0;

		// Only the first item of each row adds its height, so the row height comes from that item.
		// With 5 items and 4 columns, items 0 and 4 are counted, num becomes 2, and the height is
		// their two heights plus two 15dp gaps.
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, gridView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			if (i % (column) == 0) {
				totalHeight += listItem.getMeasuredHeight(); // 每行累加一次行高

				++num;
			}
		}
		LogUtil.showLog("StudyActivity --- > totalHeight ",
				totalHeight + "", 0);
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		// 每行额外加上15dp的行间距
		params.height = totalHeight + BitmapUtil.dip2px(this, 15) * (num);
		gridView.setLayoutParams(params);
	}
	
	
	private Handler mHandler = new Handler(){
		// The progress dialog is dismissed for every message. what 0 shows a timeout toast, 1 does
		// nothing, and any other value, such as the 2 sent by ViewPagerTask, moves the pager to
		// currentItem.
		public void handleMessage(Message msg) {
			UIUtil.dismissProgressDialog();
			switch (msg.what){
			case 0:
				UIUtil.showToast(aContext, "请求超时");
				break;
			case 1:
				break;
			default:
				viewPager.setCurrentItem(currentItem);
				break;
			}
		}
	};
	
	/**
	 * Runs on the scheduler thread, so it only computes the next index and leaves the view change
	 * to mHandler on the UI thread.
	 */
	private class ViewPagerTask implements Runnable {

		@Override
		public void run() {
			// Wraps to the first page after the last one; with 3 ads, index 2 becomes (2+1)%3 = 0.
			currentItem = (currentItem + 1)%adAdapter.getCount();
			mHandler.sendEmptyMessage(2);
		}
	}
}
