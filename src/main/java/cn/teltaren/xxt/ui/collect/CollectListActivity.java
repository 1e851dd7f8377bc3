/*
 * Lists the user's saved items of two kinds, type 1 home-school circle entries and type 2 class
 * pictures, in one pull-to-refresh list, with a popup on the title to switch kind. currentType and
 * currentpage are shared state: every fetch sends both, pull-down resets the page to 1, pull-up
 * increments it, and a failed fetch rolls the increment back. Each fetch method makes its request
 * on an AsyncTask and posts the parsed response or AppException to a Handler made on the calling
 * thread. There, page 1 replaces the adapter's rows and installs that adapter on the list, while
 * later pages append. onCreate loads type 1, page 1.
 */
package cn.teltaren.xxt.ui.collect;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.CollectClassPictruesListAdapter;
import cn.teltaren.xxt.adapter.CollectHomeSchoolCircleListAdapter;
import cn.teltaren.xxt.db.bean.CollectClassPictrues;
import cn.teltaren.xxt.db.bean.CollectHomeSchoolCircle;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.CollectApi;
import cn.teltaren.xxt.net.response.CollectClassPictruesListResponse;
import cn.teltaren.xxt.net.response.CollectHomeSchoolCircleListResponse;
import cn.teltaren.xxt.ui.BaseActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class CollectListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
 	
	private Bundle bundle;
	private ImageView btn_back;
	private TextView title;
	/**
	 * 1 selects home-school circle favorites and 2 selects class pictures; the same value is sent
	 * as the type argument of CollectApi.getCollectListRequest.
	 */
	private int currentType=1;//默认为家校圈收藏
	private CollectClassPictruesListAdapter   classPictruesadapter;
	private CollectHomeSchoolCircleListAdapter homeSchoolCircleadapter;
	//下拉刷新更多数据
	private ListView listview;
	private PullToRefreshListView   pullListView;
	/**
	 * One-based page number used by the next or current request.
	 */
	private int currentpage=1;
	//PopupWindow作为下拉选择框
	private	PopupWindow groupPopupWindow;
	private View refresh_loading_layout;//加载layout
	/**
	 * Shown only after a successful load leaves the current adapter with no rows; only the popup
	 * choices hide it again.
	 */
	private ImageView data_load_empty;//加载为空数据状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_list_activity);
		initClass();
		initView();
		//默认获取家校圈收藏数据
		getCollectHomeSchoolCircleData();
		
	}
	
	
	private void initClass() {
		bundle=getIntent().getExtras();
	}

	private void initView() {
		title=(TextView) findViewById(com.elvivik.school.demo.R.id.title);
		btn_back=(ImageView) findViewById(R.id.btn_back);
		data_load_empty=(ImageView) findViewById(R.id.data_load_empty);
		refresh_loading_layout=findViewById(R.id.refresh_loading_layout);
		btn_back.setOnClickListener(this);
		title.setOnClickListener(this);
		
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// The page is raised before the request; the error branch of either handler
					// lowers it again.
					currentpage++;
					if(currentType==1){
						getCollectHomeSchoolCircleData();
					}else{
						getCollectClassPictruesData();
					}
			}
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Page 1 makes the success handler clear the adapter instead of appending to it.
				currentpage=1;
				if(currentType==1){
					getCollectHomeSchoolCircleData();
				}else{
					getCollectClassPictruesData();
				}
			}
		});
		
		listview=pullListView.getRefreshableView();
		// Both adapters are created once and swapped on the same ListView; the circle adapter is
		// installed first to match the default type.
		classPictruesadapter = new CollectClassPictruesListAdapter(this.aContext,this);
		homeSchoolCircleadapter = new CollectHomeSchoolCircleListAdapter(this.aContext,this);
		//设置adapter
		listview.setAdapter(homeSchoolCircleadapter);
		listview.setVisibility(View.VISIBLE);
		//设置listview条目点击事件
		listview.setOnItemClickListener(this);
	}
	 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.title:
			showPopupWindow(v);
			break;
		}
	}
	//弹出下拉
	private void showPopupWindow(View parentView) {

		// The popup is built once and reused; its listeners read the fields when tapped, so they
		// always see the current type and page.
		if (groupPopupWindow == null) {

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			// 加载popupWindow的布局文件
			View view = inflater.inflate(R.layout.collect_popup, null);
			//我的家校圈收藏
			LinearLayout collect_homeschoolcircle = (LinearLayout) view.findViewById(R.id.collect_homeschoolcircle);
			//我的班级相册收藏
			LinearLayout collect_classalbum = (LinearLayout) view.findViewById(R.id.collect_classalbum);
			
			collect_homeschoolcircle.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (groupPopupWindow != null) {
						//取消下拉
						groupPopupWindow.dismiss();
					}
					//并列表数据-加载对应收藏数据
					title.setText("家校圈收藏");
					// With currentType just set to 1, the branch below clears the picture adapter
					// and fetches circle data. The circle adapter's own rows are replaced by the
					// success handler, because the page is 1.
					currentType=1;
					currentpage=1;
					refresh_loading_layout.setVisibility(View.VISIBLE);
					data_load_empty.setVisibility(View.GONE);
					/**加载数据的时候清楚掉原来的数据**/
					if(currentType==1){
						classPictruesadapter.clear();
						getCollectHomeSchoolCircleData();
					}else{
						homeSchoolCircleadapter.clear();
						getCollectClassPictruesData();
					}
				}
			});
			
			
			collect_classalbum.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (groupPopupWindow != null) {
						groupPopupWindow.dismiss();
					}
					//并列表数据-加载对应收藏数据
					title.setText("相片收藏");
					// With currentType set to 2, the else branch runs: the circle adapter is
					// cleared and picture data fetched.
					currentType=2;
					currentpage=1;
					refresh_loading_layout.setVisibility(View.VISIBLE);
					data_load_empty.setVisibility(View.GONE);
					if(currentType==1){
						classPictruesadapter.clear();
						getCollectHomeSchoolCircleData();
					}else{
						homeSchoolCircleadapter.clear();
						getCollectClassPictruesData();
					}
				}
			});
			
			groupPopupWindow = new PopupWindow(view,
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			groupPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			// 使其聚集
			groupPopupWindow.setFocusable(true);
			// 设置允许在外点击消失
			groupPopupWindow.setOutsideTouchable(true);
			// 这个是为了点击“返回Back”也能使其消失,并且并不会影响你的背景
			groupPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// 控制弹出位置，此处是在按钮底部
		groupPopupWindow.showAsDropDown(parentView,0, 0);
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	}
	
	
	/**
	 * 获取个人收藏的我的家校圈收藏内容 所有ID
	 */
	private void getCollectHomeSchoolCircleData() {
		// Created on the thread that calls this method, the UI thread here, so handleMessage runs
		// there and may touch views.
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// what 1 carries a parsed response; -1 carries the AppException thrown by the
				// request or the parse.
				if (msg.what == 1) {
					CollectHomeSchoolCircleListResponse response=(CollectHomeSchoolCircleListResponse) msg.obj;
					List<CollectHomeSchoolCircle> newlist=response.getItems();
					// On page 1 the adapter is also set on the list again, which swaps it in after
					// the picture adapter was shown.
					if(currentpage==1){
						//清掉数据
						homeSchoolCircleadapter.clear();
						listview.setAdapter(homeSchoolCircleadapter);
					}
					homeSchoolCircleadapter.appendToList(newlist);
					homeSchoolCircleadapter.notifyDataSetChanged();
					//数据加载完毕
					pullListView.onRefreshComplete();
					refresh_loading_layout.setVisibility(View.GONE);
					//判断是否有数据
					if(homeSchoolCircleadapter.getList().size()==0){
						data_load_empty.setVisibility(View.VISIBLE);
					}
				} else if (msg.what == -1) {
					AppException.makeToast(aContext, (AppException) msg.obj);
					// Undoes the pull-up increment so the next pull-up asks for the same page
					// again; page 1 is never lowered.
					if(currentpage>1){
						currentpage--;
					}
					pullListView.onRefreshComplete();
					refresh_loading_layout.setVisibility(View.GONE);
				}
			}
		};
		AsyncTask asyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				String responseBody = "{}";
				try {
					responseBody = CollectApi.getCollectListRequest(aContext,currentType,currentpage);
					CollectHomeSchoolCircleListResponse response=HttpManager.jsonParse(responseBody, CollectHomeSchoolCircleListResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					// Returning from the catch still runs the finally block, so the error message
					// is delivered.
					return null;
				} finally {
					// The message is sent on both paths. If any exception other than AppException
					// escapes, it goes out with the default what of 0, which handleMessage does
					// not act on.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();
	}
	
	
	/**
	 * 获取个人收藏的班级相册收藏内容 所有ID
	 */
	private void getCollectClassPictruesData() {
		// Same flow as the circle fetch, but the response is parsed as the class-picture list and
		// feeds the picture adapter.
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					 CollectClassPictruesListResponse response=(CollectClassPictruesListResponse) msg.obj;
					 List<CollectClassPictrues> newlist=response.getItems();
					if(currentpage==1){
						//清掉数据
						classPictruesadapter.clear();
						listview.setAdapter(classPictruesadapter);
					}
						classPictruesadapter.appendToList(newlist);
						classPictruesadapter.notifyDataSetChanged();
						//数据加载完毕
						pullListView.onRefreshComplete();
						refresh_loading_layout.setVisibility(View.GONE);
						//判断是否有数据
						if(classPictruesadapter.getList().size()==0){
							data_load_empty.setVisibility(View.VISIBLE);
						}
				} else if (msg.what == -1) {
					AppException.makeToast(aContext, (AppException) msg.obj);
					if(currentpage>1){
						currentpage--;
					}
					pullListView.onRefreshComplete();
					refresh_loading_layout.setVisibility(View.GONE);
				}
			}
		};
		AsyncTask asyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				String responseBody = "{}";
				try {
		            // The same request as the circle fetch; only currentType, which is 2 on this
		            // path, tells the server which favorites to return.
		            responseBody = CollectApi.getCollectListRequest(aContext,currentType,currentpage);
		        	CollectClassPictruesListResponse   classPicturesResponse=HttpManager.jsonParse(responseBody,CollectClassPictruesListResponse.class);
		            msg.what = 1;
		            msg.obj = classPicturesResponse;
		        } catch (AppException e) {
		            e.printStackTrace();
		            msg.what = -1;
		            msg.obj = e;
		            return null;
		        }finally{
		        	handler.sendMessage(msg);
		        }
				return null;
			}
		};
		asyncTask.execute();
	}

 
	/**
	 * Reads the message's what value without acting on it; each fetch method uses its own local
	 * Handler instead.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
		}
	};
	
}
