package cn.teltaren.xxt.ui.homeschoolcircle;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.adapter.HomeSchoolCircleAdapter;
import cn.teltaren.xxt.db.bean.HomeSchoolCircle;
import cn.teltaren.xxt.db.bean.HomeSchoolCircleMyMessage;
import cn.teltaren.xxt.db.bean.HomeSchoolCircleReply;
import cn.teltaren.xxt.db.dao.HomeSchoolCircleDao;
import cn.teltaren.xxt.db.dao.HomeSchoolCircleMyMessageDao;
import cn.teltaren.xxt.db.dao.HomeSchoolCircleReplyDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.CollectApi;
import cn.teltaren.xxt.net.api.HomeSchoolCircleApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.HomeSchoolCircleMyMessageResponse;
import cn.teltaren.xxt.net.response.HomeSchoolCircleResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.classalbum.ClassAlbumListActivity;
import cn.teltaren.xxt.ui.popup.GuidePagePopup;
import cn.teltaren.xxt.ui.popup.SharePopup;
import cn.teltaren.xxt.utils.BitmapUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家校圈
 */
public class HomeSchoolCircleActivity extends BaseActivity implements View.OnClickListener{
	private HomeSchoolCircleAdapter adapter;
	private ListView listView;
	public static final int CLICK_GOOD = 2;
	/**
	 * SEND_DYNAMIC, CLICK_GOOD and MY_MESSAGE are request codes and must differ for
	 * onActivityResult to tell them apart. The circle constants are type codes sent to the server.
	 */
	private static final int SEND_DYNAMIC = 1;//发布动态
	private static final int CLASS_CIRCLE = 1;//班级圈
	private static final int TEACHER_CIRCLE = 2;//教师圈
	private static final int SCHOOL_CIRCLE = 3;//学校圈
	private static final int MY_CIRCLE = 4;//我的圈子
	private static final int MY_MESSAGE = 4;//我的消息
	private static final int SEND_DYNAMIC_RETURN = 3;
	private int themeIndex;//主题索引
	private List<String> themeList;//家校圈主题列表
	private List<Integer> circleList;//家校圈列表
	private TextView themeText;
	private ImageView classAlbum;//班级相册
	private ImageView sendButton;//发送按钮
	private ImageView headImage;//用户头像
	private TextView userName;//用户名
	private TextView myMessageTxt;//消息提示文本
	private LinearLayout myMessageButton;//我的消息按钮
	private ImageView imgLoadEmpty;
	
	//下拉刷新
	private PullToRefreshListView pullListView;
	/**
	 * 1 means pull-down for newer items and 0 means pull-up for older ones. The value is also sent
	 * to the server as isPull.
	 */
	private int isPull;
	private DisplayImageOptions userAvatarOptions;//用户头像
	private View refreshLoadingLayout;
	private ProgressDialog mSendingDialog;
	private HomeSchoolCircleMyMessageDao myMessageDao;
	private HomeSchoolCircleDao circleDao;
	private HomeSchoolCircleReplyDao replyDao;
	/** 判断是否首次加载 */
	private boolean isFirst = true;
	/** 弹出框 */
	private PopupWindow groupPopupWindow;
	private PopupWindow operationPopupWindow;
	private int position;//点击的位置
	int operationPosition;//操作面板
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_school_circle_activity);
		initCircle();
		initView();
		this.loadMyMessageNumber();
		AppManager.startGuideActivity(this, GuidePagePopup.HOME_SCHOOL, userId, userType);
	}
	
	@TargetApi(9)
	private void initView() {
		myMessageDao = new HomeSchoolCircleMyMessageDao(aContext);
		circleDao = new HomeSchoolCircleDao(aContext);
		replyDao = new HomeSchoolCircleReplyDao(aContext);
		userAvatarOptions = ImageUtil.getAvatarDisplayImageOptions();
		refreshLoadingLayout = findViewById(R.id.refresh_loading_layout);
		sendButton = (ImageView) this.findViewById(R.id.home_school_circle_btnSend);//发表信息
		classAlbum = (ImageView) this.findViewById(R.id.home_school_classalbum_btn);//班级相册
		sendButton.setOnClickListener(this);//发表动态
		classAlbum.setOnClickListener(this);//班级相册
		themeText = (TextView) this.findViewById(R.id.home_school_circle_title);//圈子标示
		themeText.setOnClickListener(this);
		
		//设置下拉刷新
		isPull = 1;
		pullListView = (PullToRefreshListView) findViewById(R.id.home_school_circle_list);
		listView = pullListView.getRefreshableView();
		// setOverScrollMode exists from API 9 on, which is also why initView is marked
		// @TargetApi(9).
		if(Build.VERSION.SDK_INT > 8){
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		//注册adapter
		adapter = new HomeSchoolCircleAdapter(aContext);
		
		//设置listview模式 注册item长按和点击事件
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The list has two header rows ahead of the adapter items, so list position 5 is
				// adapter item 3. The index is kept in position for the CLICK_GOOD result.
				if(arg2 >= 2){//头部占多个位置   
					position = arg2 - 2;
					HomeSchoolCircle detail = adapter.getItem(position);
					Bundle bundle = new Bundle();
					bundle.putInt("circleID",detail.getId());
					Intent intent = new Intent();
					intent.setClass(aContext,SendCommentActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent,CLICK_GOOD);
				}	
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Returning false on a header row leaves the long press unconsumed and shows no
				// panel.
				if(arg2 < 2){//头部不弹出操作面板
					return false;
				}
				showOperationPanle(arg1, arg2 - 2);
				return true;
			}
		});
		setListHead();
		setRefreshList();
		setThemeShow(themeIndex);
	}
	
	private void setListHead(){
		//初始化头像和消息提示
		View headerView = getLayoutInflater().inflate(R.layout.home_school_circle_head, null);
		imgLoadEmpty = (ImageView) headerView.findViewById(R.id.img_load_empty);
		userName = (TextView) headerView.findViewById(R.id.home_school_circle_username);
		userName.setText(currentRole.getUserName());//用户名
		headImage = (ImageView) headerView.findViewById(R.id.home_school_circle_head_image);
		myMessageButton = (LinearLayout) headerView.findViewById(R.id.home_school_circle_my_message_btn);
		myMessageButton.setOnClickListener(this);
		myMessageTxt = (TextView) headerView.findViewById(R.id.home_school_circle_my_message_text);
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 初始化家校圈
	 */
	private void initCircle(){
		themeList = new ArrayList<String>();
		circleList = new ArrayList<Integer>();
		// themeList and circleList are parallel, so themeIndex picks both the title and the type
		// code sent as "type". userType 1 gets a third entry and starts at index 1. Other users
		// start at index 0.
		if(userType == 1){
			themeIndex = 1;
			themeList.add("班级圈");
			circleList.add(CLASS_CIRCLE);
			themeList.add("学校圈");
			circleList.add(SCHOOL_CIRCLE);
			themeList.add("教师圈");
			circleList.add(TEACHER_CIRCLE);
		}else{
			themeIndex = 0;
			themeList.add("班级圈");
			circleList.add(CLASS_CIRCLE);
			themeList.add("学校圈");
			circleList.add(SCHOOL_CIRCLE);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		String avatarUrl = currentRole.getAvatarThumb();
        if (!StringUtil.isEmpty(avatarUrl)) {
        	imageLoader.displayImage(avatarUrl, headImage, userAvatarOptions);
		}
        // Redraws rows when the screen comes back to the front.
        if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 加载数据更新UI
	 */
	private void loadData(){
		//加载本地数据
		List<HomeSchoolCircle> list = circleDao.queryCircleList(userId, userType,circleList.get(themeIndex));
		if(list != null && list.size() > 0){
			adapter.appendToList(list);
			adapter.notifyDataSetChanged();
		}
		loadDataFromNet();
	}
	
	/**
	 * 加载网络数据
	 */
	private void loadDataFromNet(){
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					String updateTime = "";
					if(isPull == 1){//下拉
						HomeSchoolCircle circle = adapter.getFirstItem();
						if(circle != null){
							updateTime = circle.getDateTime();//下拉取当前最上面的时间
						}
					}else if(isPull == 0){
						HomeSchoolCircle circle = adapter.getLastItem();//上拉取当前最下面的时间
						if(circle != null){
							updateTime = circle.getDateTime();
						}
					}
					// isFirst overrides the cursor with an empty updateTime, so the server returns
					// its newest page whatever the adapter holds. The flag is cleared only in the
					// handler after a successful reply, so a failed request leaves it set and the
					// next load again asks from the top.
					if(isFirst){
						updateTime = "";//进来或者初始换类型  最新的时间为空
					}
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("cmd", "10041");//协议编号
					map.put("type",circleList.get(themeIndex));//圈子标示
					map.put("updateTime", updateTime);//更新时间
					map.put("isPull", isPull);//下拉标示
					// At most 20 items per request.
					map.put("pageSize", 20);//每页条数
					map.put("classId", currentRole.getClassId());//班级id
					String responeBody = HomeSchoolCircleApi.dynamicListRequest(aContext,map);
					
					HomeSchoolCircleResponse homeSchoolCircleResponse = HttpManager.jsonParse(responeBody, HomeSchoolCircleResponse.class);
					msg.what = 1;
					msg.obj = homeSchoolCircleResponse;
					List<HomeSchoolCircle> tempList = homeSchoolCircleResponse.getItems();
					if(tempList != null && tempList.size() != 0){
						// Before caching this page, the server is asked which circle ids between
						// the page's first and last id were deleted, and those are purged locally.
						// The handler rebuilds the list from the local database, so without this
						// step deleted posts would come back. This is a blocking network call on
						// the worker thread, and its failures are only logged.
						getDeleteCircleMsgIds(tempList.get(0).getId(),tempList.get(tempList.size() - 1).getId());
						insertDao(tempList);
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}finally{
					// Sent from finally so the refresh indicator is always closed. A message whose
					// what is neither 1 nor -1 only resets the views.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		task.execute();
	}
	
	private void insertDao(List<HomeSchoolCircle> list){
		for (HomeSchoolCircle homeSchoolCircle : list) {
			List<HomeSchoolCircleReply> templist = homeSchoolCircle.getComments();
			if(templist != null && templist.size() != 0){
				//建立联系
				for (HomeSchoolCircleReply homeSchoolCircleReply : templist) {
					// Each reply is tied to its circle's id so the replies can later be found and
					// deleted by circle id.
					homeSchoolCircleReply.setParentId(homeSchoolCircle.getId());
				}
			}
			//插入数据库
			replyDao.insert(templist, userId, userType);
		}
		//插入圈子数据
		circleDao.insert(list, userId, userType);
	}
	
	final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			setRefreshList();
			refreshLoadingLayout.setVisibility(View.GONE);
			pullListView.setVisibility(View.VISIBLE);
			pullListView.onRefreshComplete();
			
			// On success the rows shown are re-read from the local database, not taken from the
			// response. The response items reach the screen only through insertDao.
			if(msg.what == 1){
				// First reply after entering or switching theme: drop whatever loadData showed
				// from the cache and rebuild from the database.
				if(isFirst){
					adapter.clear();
					isFirst = false;
				}
				//设置未读提示
				int unread = myMessageDao.queryUnReadNum(userId, userType);
				setUnReadView(unread);
				
				List<HomeSchoolCircle> list = null;
				// Pull-down reads rows newer than the current top item and puts them in front.
				// Pull-up reads rows older than the current bottom item and appends them. With an
				// empty adapter, either direction falls back to the whole cached list for this
				// circle type.
				if(isPull == 1){
					if(adapter.getFirstItem() != null){
						String time = adapter.getFirstItem().getDateTime();
						list = circleDao.queryCircleList(userId, userType,circleList.get(themeIndex),isPull,time);
					}else{
						list = circleDao.queryCircleList(userId, userType,circleList.get(themeIndex));
					}
					if(list != null && list.size() > 0){
						adapter.appendToTopList(list);
					}
				}else if(isPull == 0){
					if(adapter.getLastItem() != null){
						String time = adapter.getLastItem().getDateTime();
						list = circleDao.queryCircleList(userId, userType,circleList.get(themeIndex),isPull,time);
					}else{
						list = circleDao.queryCircleList(userId, userType,circleList.get(themeIndex));
					}
						adapter.appendToList(list);
				}
				adapter.notifyDataSetChanged();
			}else if(msg.what == -1){
				AppException e = (AppException)msg.obj;
				e.makeToast(aContext, e);
			}
			// An empty adapter shows the empty image in the header and removes the dividers.
			if(adapter.getCount() == 0){
				imgLoadEmpty.setVisibility(View.VISIBLE);
				listView.setDividerHeight(0);
			}else{
				imgLoadEmpty.setVisibility(View.GONE);
				listView.setDividerHeight(2);
			}
		};
	};
	
	private void setRefreshList(){
		//下拉刷新
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Do work to update the pull_listview here
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isPull = 1;
				isFirst = true;
				loadDataFromNet();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPull = 0;
				loadDataFromNet();
			}
		});
	}
	
	/**
	 * Created with the operation panel and kept so its visibility can be switched for each row.
	 */
	private TextView delete = null;
	
	/**
	 * 展示内容
	 * @param index
	 */
	private void setThemeShow(int index){
		// Switching theme hides the list behind the loading layout, clears the adapter and resets
		// the cursor state. Cached rows are then shown at once while the network load runs.
		pullListView.setOnClickListener(null);
		refreshLoadingLayout.setVisibility(View.VISIBLE);
		pullListView.setVisibility(View.GONE);
		listView.setSelection(0);
		themeText.setText(themeList.get(index));
		adapter.clear();
		adapter.notifyDataSetChanged();
		isPull = 1;
		isFirst = true;
		loadData();//加载数据更新
		//更新未读信息
		this.loadMyMessageNumber();
	}
	
	/**
	 * 显示操作面板
	 * @param parentView
	 */
	private void showOperationPanle(View parentView,int position){
		// Kept in a field because the panel's listeners are built once, on first show, and must
		// read the row of the latest long press when clicked.
		operationPosition = position;
		if (operationPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.home_school_circle_operation, null);
			LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
			TextView copy = (TextView) view.findViewById(R.id.copy);
			TextView collect = (TextView) view.findViewById(R.id.collect);
			TextView share = (TextView) view.findViewById(R.id.share);
			//编辑和删除
			delete = new TextView(this);
			delete.setText(getResources().getString(R.string.alert_dialog_delete));
			delete.setTextColor(getResources().getColor(com.elvivik.school.demo.R.color.white));
			delete.setBackgroundResource(R.drawable.item_press_black_selector);
			int padding = BitmapUtil.dip2px(aContext, 5);
			delete.setPadding(padding,padding,padding,padding);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = BitmapUtil.dip2px(aContext, 2);
			delete.setLayoutParams(params);
			layout.addView(delete);
			delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//通过协议删除
					deleteWeiBoById(operationPosition,adapter.getItem(operationPosition).getId());
					operationPopupWindow.dismiss();
				}
			});
			copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//复制
				    String text = adapter.getList().get(operationPosition).getContent();
				    StringUtil.copy(text, aContext);
			        UIUtil.showToast(aContext, "成功复制到粘贴板");
					operationPopupWindow.dismiss();
				}
			});
			//执行收藏
			collect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					collectRequest(adapter.getList().get(operationPosition).getId());
				}
			});
			//进入到分享页面
			share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HomeSchoolCircle object = adapter.getList().get(operationPosition);
					Intent intent = new Intent(aContext,SharePopup.class);
					Bundle data = new Bundle();
					data.putInt("fromType", 1);
					data.putInt("Id", object.getId());
					String content = object.getContent();
					// If images exist, the first image's original URL is appended to the shared
					// text.
					if(object.getImages() != null && !object.getImages().isEmpty()){
						content += object.getImages().get(0).getOriginal();
					}
					data.putString("content", content);
					intent.putExtras(data);
					startActivity(intent);
				}
			});
			operationPopupWindow = new PopupWindow(view, screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT);
			operationPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			// Focusable with a background drawable lets a touch outside, or the back key, dismiss
			// the popup.
			operationPopupWindow.setFocusable(true);
			operationPopupWindow.setOutsideTouchable(true);
			operationPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		}
		//只可删除自己发布的消息
		if(delete != null){
			HomeSchoolCircle circle = adapter.getItem(operationPosition);
			if(circle.getSenderId() == userId){//可以删除
				delete.setVisibility(View.VISIBLE);
			}else{
				delete.setVisibility(View.GONE);
			}
		}
		// Offset from the anchor's left edge. On a 1080 px wide screen the panel is 540 px wide
		// and is shifted 270 px.
		int xPos = screenWidth / 2 - operationPopupWindow.getWidth() / 2;
		// A negative offset lifts the panel from below the pressed row to above it.
		int yPos = -parentView.getHeight() - operationPopupWindow.getHeight();
		operationPopupWindow.showAsDropDown(parentView, xPos, yPos);
	}
	
	/**
	 * 删除某条微博
	 */
	private void deleteWeiBoById(final int position,final int weiboId){
		AsyncTask<Void,Void,Object> task = new AsyncTask<Void,Void,Object>(){
			@Override
			protected Object doInBackground(Void... params) {
				try {
					//通过协议删除
					String responeBody = HomeSchoolCircleApi.deleteCircleMsgById(aContext,weiboId);
					BaseResponse response = HttpManager.jsonParse(responeBody, BaseResponse.class);
					return response;
				} catch (AppException e) {
					return e;
				}
			}
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if(result instanceof BaseResponse){
					UIUtil.showToast(aContext, ((BaseResponse)result).getResultMsg());
					deleteInfo(userId, userType, weiboId);
					int unread = myMessageDao.queryUnReadNum(userId, userType);// 通过userid和usertype获取未读消息的条数
					setUnReadView(unread);
					adapter.remove(position);
					adapter.notifyDataSetChanged();
				}else{
					AppException.makeToast(aContext, (AppException)result);
				}
			}
		};
		task.execute();
	}
	
	private void getDeleteCircleMsgIds(int fid,int lid){
		try {
			String responeBody = HomeSchoolCircleApi.getDeleteCircleMsgIds(aContext, fid, lid);
			JSONObject jsonObject = new JSONObject(responeBody);
			JSONArray arrays = jsonObject.getJSONArray("items");
			for(int i = 0; i < arrays.length(); i++){
				int weiboId = arrays.getInt(i);
				deleteInfo(userId, userType, weiboId);
			}
		} catch (AppException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 分别在本地库中删除数据
	 */
	private void deleteInfo(int userId,int userType,int weiboId){
		circleDao.deleteMsgById(userId, userType, weiboId);
		replyDao.deleteByCircleMsgId(userId, userType, weiboId);
		myMessageDao.deleteByCircleMsgId(userId, userType, weiboId);
	}
	
	/**
	 * 收藏
	 */
	private void collectRequest(final int id){
		// Cancelable loading dialog. The handler closes it and the operation panel on both success
		// and failure.
		mSendingDialog = ProgressDialog.show(HomeSchoolCircleActivity.this, null, "正在收藏中...", true, true);//新建一个loding的进度条
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				mSendingDialog.cancel();//cancel loding的进度条
				operationPopupWindow.dismiss();
				if(msg.what == 1){
					UIUtil.showToast(aContext, "收藏成功");
				}else if(msg.what == -1){
					AppException.makeToast(aContext, (AppException) msg.obj);
				}
			}
		};
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					String responeBody = CollectApi.collectRequest(aContext, 1, id);//圈子
					BaseResponse baseResponse = HttpManager.jsonParse(responeBody, BaseResponse.class);
					msg.what = 1;
					msg.obj = baseResponse.getResultMsg();
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}finally{
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		task.execute();
	}
	
	/**
	 * 显示弹窗
	 * @param parentView
	 */
	private void showGroupPopupWindow(View parentView) {
		if (groupPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.public_group_popup_window, null);
			ListView actionGroupList = (ListView) view.findViewById(R.id.actionGroupList);
			GroupAdapter groupAdapter = new GroupAdapter(this, themeList);
			actionGroupList.setSelector(new ColorDrawable(0));
			actionGroupList.setAdapter(groupAdapter);
			actionGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if (groupPopupWindow != null) {
						groupPopupWindow.dismiss();
					}
					if(themeIndex != position){
						themeIndex = position;
						//刷新显示
						imgLoadEmpty.setVisibility(View.GONE);
						setThemeShow(themeIndex);
					}
				}
			});
			// Half the screen width plus 20 px.
			groupPopupWindow = new PopupWindow(view, screenWidth / 2 + 20, LinearLayout.LayoutParams.WRAP_CONTENT);
			groupPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			groupPopupWindow.setFocusable(true);
			groupPopupWindow.setOutsideTouchable(true);
			groupPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		}
		// Centres the popup under the title bar, then nudges it 5 px right and 5 px up.
		int xPos = parentView.getWidth() / 2 - groupPopupWindow.getWidth() / 2;
		groupPopupWindow.showAsDropDown(parentView, xPos + 5, -5);
	}
	
	/**
	 * 获取信息列表
	 */
	public void loadMyMessageNumber(){
		int unread = myMessageDao.queryUnReadNum(userId, userType);// 通过userid和usertype获取未读消息的条数
		setUnReadView(unread);
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				
				if(msg.what == 1){
					int unreadnum = myMessageDao.queryUnReadNum(userId, userType);
					setUnReadView(unreadnum);
				}else if(msg.what == -1){
					AppException e = (AppException)msg.obj;
					e.makeToast(aContext, e);
				}
			}
		};
		AsyncTask<Object, Object, Object> getMessageTask = new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					String time = myMessageDao.queryNewDateTime(userId, userType);//获取我得消息最新时间
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("cmd", "10046");//协议编号
					map.put("updateTime", time);//更新时间
					String responeBody = HomeSchoolCircleApi.myMessageListRequest(aContext,map);
					HomeSchoolCircleMyMessageResponse listResponse = HttpManager.jsonParse(responeBody, HomeSchoolCircleMyMessageResponse.class);
					msg.what = 1;
					List<HomeSchoolCircleMyMessage> list = listResponse.getItems();
					if(list != null && list.size() > 0 ){
						for(int i = 0; i < list.size(); i++){
							list.get(i).setIsRead(0);
						}
						myMessageDao.insert(list, userId, userType);
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				}finally{
					handler.sendMessage(msg);
				}
				return null;
			}
			
		};
		
		getMessageTask.execute();
	}
	
	/**
	 * 设置未读提示
	 * @param unread
	 */
	private void setUnReadView(int unread){
		// Zero or less hides the badge. 1 to 99 shows the number. 100 and above shows "99+".
		if(unread > 0){
    		myMessageTxt.setVisibility(View.VISIBLE);
			if(unread < 100){
				myMessageTxt.setText("" + unread);
			}else{
				myMessageTxt.setText("99+");
			}
		}else{
			myMessageTxt.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.home_school_circle_title:
			showGroupPopupWindow(findViewById(R.id.titleLayout));
			break;
		case R.id.home_school_classalbum_btn:
			IntentUtil.startActivity(this, ClassAlbumListActivity.class);
			break;
		case R.id.home_school_circle_btnSend://发布动态
			Intent intent = new Intent();
			intent.putExtra("typeIndex",themeIndex);
			intent.setClass(aContext, SendDynamicMessageActivity.class);
			//从发布动态界面返回到界面
			startActivityForResult(intent,SEND_DYNAMIC);
			break;
		case R.id.home_school_circle_my_message_btn:
			Intent intent1 = new Intent();
			intent1.setClass(aContext, HomeSchoolCircleMyMessageAcitvity.class);
			//从我的消息页面到本页面
			startActivityForResult(intent1, MY_MESSAGE);
			break;
		default:
			break;
		}
	}
	
	/** The row whose comment screen was opened (from the row's reply area). */
	public void setPosition(int position) {
		this.position = position;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case SEND_DYNAMIC://从发布动态界面返回
			// Only result code SEND_DYNAMIC_RETURN triggers a pull-down. isFirst stays false, so
			// the request starts from the current top item.
			if(resultCode == SEND_DYNAMIC_RETURN){
				isPull = 1;
				loadDataFromNet();
			}
			break;
		case CLICK_GOOD://从点赞回复界面返回
			// Re-reads the circle last opened from the list and copies its praise and comment
			// counts onto the adapter item.
			HomeSchoolCircle item = adapter.getItem(position);
			//更新数据
			item = circleDao.queryById(userId, userType, item.getId());
			adapter.getItem(position).setGoodCount(item.getGoodCount());
			adapter.getItem(position).setCommentCount(item.getCommentCount());
			adapter.getItem(position).setIsPraise(item.getIsPraise());
			adapter.notifyDataSetChanged();
			break;
		case MY_MESSAGE://从我的消息界面返回
			int unread = myMessageDao.queryUnReadNum(userId, userType);// 通过userid和usertype获取未读消息的条数
			setUnReadView(unread);
			break;
      }
	}
	
	@Override
	protected void onResume() {
		this.loadMyMessageNumber();
		super.onResume();
	}
	
	/**
	 * 分组适配器
	 *
	 */
	public class GroupAdapter extends BaseAdapter{
		
		private Context context;
		private List<String> data;
		
		public GroupAdapter(Context context, List<String> weibo_list) {
	        this.context = context;
	        this.data = weibo_list;
	    }
		
	    @Override
	    public int getCount() {
	        return data.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return data.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // Row ids are just positions in themeList.
	        return position;
	    }
	    
	    @Override
	    public View getView(final int position, View convertView, ViewGroup viewGroup) {		    	
	        if (convertView == null) {	        
	            LayoutInflater inflater = LayoutInflater.from(context);
	            convertView =  inflater.inflate(R.layout.public_group_popup_window_item2, null);
	        }
	        TextView tv = (TextView)convertView.findViewById(R.id.tvActionGroupItem);
	        tv.setText(data.get(position));
	        return convertView;
	    } 
	}
}
