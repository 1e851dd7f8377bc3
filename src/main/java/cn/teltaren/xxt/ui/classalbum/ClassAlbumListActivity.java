/*
 * Shows a paged list of class photo albums fetched from the server and mirrored into a local album
 * database, which is used for search and as a fallback when a request fails. When userType is 1
 * the class list is loaded first, which fills the class chooser popup and picks the first class;
 * otherwise albums load at once with class id -1. The fields nowpage and currentClassId are shared
 * by every reload path: pull-down, pull-up, clearing the search box, picking a class and returning
 * from a child screen. Background tasks hand their results to Handlers, which update the adapter
 * and the loading and empty views.
 */
package cn.teltaren.xxt.ui.classalbum;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.ClassAlbumListAdapter;
import cn.teltaren.xxt.db.bean.ClassAlbum;
import cn.teltaren.xxt.db.bean.ClassItem;
import cn.teltaren.xxt.db.bean.ClassPictrues;
import cn.teltaren.xxt.db.bean.Role;
import cn.teltaren.xxt.db.dao.ClassAlbumDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.manager.TeacherHelper;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.ClassAlbumApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.ClassAlbumListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册列表
 * 
 * @ClassName: ClassAlbumListActivity
 *
 */
public class ClassAlbumListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private Bundle bundle;
	private TextView title;
	private ImageView btn_back,newalbum,data_load_empty;
	private EditText search_classalbum;
	private ListView listview;
	private PullToRefreshListView pullListView;
	/**
	 * One-based page of the last album request; pull-up increments it and every other reload path
	 * resets it to 1.
	 */
	private int nowpage=1;
	private ClassAlbumListAdapter adapter;
	private ClassAlbumDao dao=new ClassAlbumDao(ClassAlbumListActivity.this);
	/**
	 * Holds only the most recently started list task; each getAlbumList call replaces it.
	 */
	private AsyncTask albumListTask;
	private View refresh_loading_layout;
	/**
	 * Serves only the cache fallback in getDataFromDatabase: message 1 replaces the whole list
	 * with cached albums and hides the loading layout.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				adapter.clear();
				adapter.appendToList((List<ClassAlbum>) msg.obj);
				adapter.notifyDataSetChanged();
				refresh_loading_layout.setVisibility(View.GONE);
			}
		}
	};
	
	//班级选择框
	private PopupWindow groupPopupWindow;
	/**
	 * Index-aligned with classIdList: entry i names the class whose id is at entry i, and the last
	 * entry is the own-uploads item with id 0.
	 */
	private List<String> classNameList;//存储班级名字
	private List<Integer> classIdList;//存储班级ID
	/**
	 * Stays -1 until a teacher's class list loads, so other users always request albums with -1;
	 * it is also passed to the upload and picture screens.
	 */
	private int currentClassId=-1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_albumlist_activity);
		initClass();
		initView();
		// The teacher path defers the first album request until a class id is known; loadClassList
		// starts it.
		if(userType==1){//如果是老师，先加载出班级列表
			loadClassList();
		}else{//如果是家长，直接获取相册列表
			getAlbumList(nowpage,currentClassId);
		}
	}

	private void initClass(){
		bundle = getIntent().getExtras();
		classNameList=new ArrayList<String>();
		classIdList=new ArrayList<Integer>();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		title = (TextView)findViewById(com.elvivik.school.demo.R.id.title);
		// Only userType 1 can open the class popup from the title, so other users lose the title's
		// drawable.
		if(userType!=1){
			title.setCompoundDrawables(null, null, null, null);
		}
		btn_back = (ImageView)findViewById(R.id.btn_back);
		newalbum = (ImageView)findViewById(R.id.newalbum);
		data_load_empty = (ImageView)findViewById(R.id.data_load_empty);
		refresh_loading_layout=(View)findViewById(R.id.refresh_loading_layout);
		title.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		newalbum.setOnClickListener(this);
		search_classalbum=(EditText)findViewById(R.id.search_classalbum);
		search_classalbum.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
							int count) {
						String text=s.toString();
						// Non-empty text filters albums from the local database only, with no
						// server call, and replaces whatever pages were shown.
						if(!text.equals("")){
							List<ClassAlbum> newlist=dao.queryClassAlbumList(text, userId, userType);
							adapter.clear();
							adapter.appendToList(newlist);
							adapter.notifyDataSetChanged();
							if(adapter.getList().size()==0){
								data_load_empty.setVisibility(View.VISIBLE);
							}else{
								data_load_empty.setVisibility(View.GONE);
							}
							refresh_loading_layout.setVisibility(View.GONE);
							// Stops any pull animation still running, because the local query
							// finishes without a network round trip.
							pullListView.onRefreshComplete();
						}else{
							// Clearing the search restarts paging from page 1 on the server for
							// the current class.
							nowpage=1;
							adapter.clear();
							data_load_empty.setVisibility(View.GONE);
							refresh_loading_layout.setVisibility(View.VISIBLE);
							getAlbumList(nowpage,currentClassId);
						}
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
					}
					
					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		
		pullListView = (PullToRefreshListView)findViewById(R.id.listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page number moves forward before the request and is stepped back if the
				// request fails.
				nowpage++;
				getAlbumList(nowpage,currentClassId);
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets to page 1, so the result handler clears the adapter before
				// appending.
				nowpage=1;
				data_load_empty.setVisibility(View.GONE);
				getAlbumList(nowpage,currentClassId);
			}
			
		});
		listview = pullListView.getRefreshableView();
		adapter = new ClassAlbumListAdapter(aContext, this);
		listview.setAdapter(adapter);
		listview.setVisibility(View.VISIBLE);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		SharedPreferences mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		Role user = ((AppContext) getApplication()).getCurrentRole();
		// The reminder flag is kept per user, e.g. user id 42 gives the key "FlowRemindGprs42".
		String key = "FlowRemindGprs" + user.getUserId();
		boolean ifRemind = mSharedPreferences.getBoolean(key, false);
		if (!ifRemind) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("您好！由于照片查看会耗费一定流量，建议在WIFI环境下查看。");
			builder.setTitle("温馨提示");
			builder.setPositiveButton("确认", null);
			builder.create().show();
			// The flag is saved as soon as the dialog is shown, not when it is confirmed, so each
			// user sees the warning once.
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean(key, true);
			mEditor.commit();
		}

	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			onBackPressed();
			break;
		case com.elvivik.school.demo.R.id.title:
			if(userType==1){
				showGroupPopupWindow(v);
			}
			break;
		case R.id.newalbum:
			Bundle data=new Bundle();
			// Request code 2 is shared with the picture list and the popup; onActivityResult
			// reloads if the child returns "upload" as true.
			data.putInt("classId", currentClassId);
			IntentUtil.startActivityForResult(this, ClassUploadPictureActivity.class, 2,data);
			break;
		default:
			break;
		}
	
		
	}


	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The clicked position is shifted down by one before indexing the adapter list, so row 1
		// maps to the first album.
		int position=arg2-1;
		List<ClassAlbum> list=adapter.getList();
		Bundle bundle=new Bundle();
		bundle.putLong("albumId", list.get(position).getalbumId());
		bundle.putString("title", list.get(position).getname());
		bundle.putInt("classId", currentClassId);
		IntentUtil.startActivityForResult(this, ClassPictureListActivity.class, 2,bundle);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		int position=arg2-1;
		ClassAlbum object=adapter.getList().get(position);
		if(userType==1){
			deleteAlbumDialog(position,object.getalbumId());
		}
		// Returning true consumes the long click only for teachers; for other users it is left
		// unconsumed and no dialog appears.
		return userType==1;
	}

	private void deleteAlbumDialog(final int position, final long albumId){
		
		
		new AlertDialog.Builder(this)
        .setTitle("是否要删除该相册?")
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            	deleteAlbum(position,albumId);
            }
        })
        .setNegativeButton("取消", null)
        .show();
	}
	
	

	/**
	 * The server delete runs first; the local row and adapter entry are removed only when the
	 * response is SUCCESS. The position is the one captured when the dialog opened.
	 */
	private void deleteAlbum(final int position,final long albumId) {
		final ProgressDialog mSendingDialog = ProgressDialog.show(this, null, "正在删除...", true, false);
		// The dialog can be dismissed with back while the request keeps running; the handler
		// dismisses it again when the result arrives.
		mSendingDialog.setCancelable(true);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				mSendingDialog.dismiss();
				if (msg.what == 1) {
					BaseResponse response = (BaseResponse) msg.obj;
					if (response.getResultState() == ResultState.SUCCESS) {
						UIUtil.showToast(aContext, "删除成功!");
						dao.deleteAlbum(albumId,userId,userType);
						adapter.remove(position);
						adapter.notifyDataSetChanged();
					} else {
						UIUtil.showToast(aContext, response.getResultMsg());
					}
				} else if (msg.what == -1) {
					
					AppException.makeToast(aContext, (AppException) msg.obj);
				}
			}
		};

		AsyncTask asyncTask = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {

				Message msg = handler.obtainMessage();
				try {
					String responseBody = ClassAlbumApi.deleteAlbumRequest(aContext,String.valueOf(albumId));
					BaseResponse response = HttpManager.jsonParse(responseBody, BaseResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					// The message is sent in every case; if something other than AppException is
					// thrown, what stays 0 and the handler only dismisses the dialog.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		asyncTask.execute();
	}

	/**
	 * 从数据库中获取相册列表
	 */
	protected void getDataFromDatabase(){
		// Used after a failed list request: cached albums replace the list, or the empty image is
		// shown if the cache has none.
		List<ClassAlbum> newlist=dao.queryClassAlbumList(userId,userType);
		if(newlist.size()!=0){
			Message msg =new Message();
			msg.what=1;
			msg.obj=newlist;
			mHandler.sendMessage(msg);
		}else{
			data_load_empty.setVisibility(View.VISIBLE);
			refresh_loading_layout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取班级列表
	 */
	public void loadClassList(){
		TeacherHelper.getClassList(aContext, userId, userType, new TeacherHelper.AjaxHttpRequestListener<ClassItem>() {
			
			@Override
			public void requestSuccess(List<ClassItem> list) {
				for(ClassItem classItem:list){
					classNameList.add(classItem.getName());
					classIdList.add(classItem.getId());
				}
				// The own-uploads entry is added even when the teacher has no classes.
				classNameList.add("我的上传");
				classIdList.add(0);
				// For example, classes A (id 7) and B (id 9) give names [A, B, 我的上传], ids [7, 9,
				// 0] and currentClassId 7 before page 1 is requested.
				if(list.size()!=0){
					currentClassId=list.get(0).getId();
					getAlbumList(nowpage,currentClassId);
				}else{
					UIUtil.showToast(aContext, "没有班级");
					// With no class, the upload button is hidden, since an upload needs a class id
					// to pass on.
					newalbum.setVisibility(View.GONE);
					refresh_loading_layout.setVisibility(View.GONE);
					data_load_empty.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void requestFailed(String errorMessage) {
				UIUtil.showToast(aContext, "班级列表加载失败");
				refresh_loading_layout.setVisibility(View.GONE);
				data_load_empty.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * 获取相册列表
	 * @param page
	 * @param classId
	 */
	private void getAlbumList(final int page,final int classId){
		// The handler binds to the looper of the thread calling getAlbumList, and results from the
		// background task are delivered there.
		final Handler handler = new Handler() {
	        @SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
	        	
	        	if(msg.what==1){
	        		List<ClassAlbum> newlist=(List<ClassAlbum>) msg.obj;
	        		
					// Reads the field nowpage, not the page argument, to choose between clearing
					// and appending.
					if (nowpage == 1) {
						adapter.clear();
					} 
					adapter.appendToList(newlist);
					adapter.notifyDataSetChanged();
					if(adapter.getList().size()==0){
						data_load_empty.setVisibility(View.VISIBLE);
					}
					refresh_loading_layout.setVisibility(View.GONE);
					pullListView.onRefreshComplete();
	        	}else if(msg.what==-1){
	        		// Paging is stepped back on failure: if page 3 fails, nowpage returns to 2 and
	        		// the next pull-up asks for 3 again. Page 1 stays at 1.
	        		if(nowpage>1){
	        			nowpage--;
	        		}
	        		// The fallback replaces the list with every cached album for this user,
	        		// whatever pages had loaded.
	        		getDataFromDatabase();
	        		pullListView.onRefreshComplete();
	        		AppException.makeToast(aContext, (AppException)msg.obj);
	        	}
	        }
		};
	
		albumListTask = new AsyncTask(){

			@Override
			protected Object doInBackground(Object... params) {
				Message msg=handler.obtainMessage();
				try {
					String responseBody=ClassAlbumApi.getClassAlbumListRequest(aContext, page,classId);
					ClassAlbumListResponse response=HttpManager.jsonParse(responseBody, ClassAlbumListResponse.class);
					List<ClassAlbum> newlist=response.getItems();
					// Albums are written to the database before the result is posted, so the
					// search and fallback paths see the newest server data.
					dao.insertClassAlbum(newlist, userId, userType);
					for(ClassAlbum object:newlist){
						for(ClassPictrues pic:object.getphotoItems()){
							// Each photo is stamped with its parent album id before being stored,
							// so pictures can be linked to their album in the database.
							pic.setalbumId(object.getalbumId());
						}
						dao.insertClassPictrues(object.getphotoItems(), userId, userType);
					}
					msg.obj = newlist;				
					msg.what=1;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what=-1;
					msg.obj=e;
				}finally{
					handler.sendMessage(msg);
				}
				return null;
				}	
		};
		albumListTask.execute();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == RESULT_OK){
			switch(requestCode){
			case 2:
				// Only a child that reports an upload triggers a reload from page 1; other results
				// leave the list as it is.
				if(data.getBooleanExtra("upload", false)){
					nowpage=1;
					adapter.clear();
					data_load_empty.setVisibility(View.GONE);
					refresh_loading_layout.setVisibility(View.VISIBLE);
					getAlbumList(nowpage,currentClassId);
				}
				break;
			default:break;
			}
		}
	}
	
	// 选择班级列表
		private void showGroupPopupWindow(View parentView) {

			// The popup is built once and then reused. Its adapter holds the same classNameList
			// object, so it reflects entries added to that list.
			if (groupPopupWindow == null) {
				LayoutInflater lay = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = lay.inflate(R.layout.public_group_popup_window, null);

				ListView actionGroupList = (ListView) v.findViewById(R.id.actionGroupList);
				GroupAdapter groupAdapter = new GroupAdapter(this,classNameList);

				// A fully transparent selector removes the default highlight on rows.
				actionGroupList.setSelector(new ColorDrawable(0));
				actionGroupList.setAdapter(groupAdapter);

				actionGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						if (groupPopupWindow != null) {
							groupPopupWindow.dismiss();
						}

						// The id 0 entry does not change currentClassId; it opens the picture list
						// for own uploads with albumId 0 and classId 0.
						if(classIdList.get(position)==0){
							Bundle bundle=new Bundle();
							bundle.putLong("albumId", 0);
							bundle.putString("title", "我的上传");
							bundle.putInt("classId", 0);
							IntentUtil.startActivityForResult(aContext, ClassPictureListActivity.class, 2,bundle);
						}else{
							// Choosing a real class clears the list and shows the loading layout
							// before requesting page 1 for that class.
							nowpage=1;
							adapter.clear();
							data_load_empty.setVisibility(View.GONE);
							refresh_loading_layout.setVisibility(View.VISIBLE);
							currentClassId=classIdList.get(position);
							getAlbumList(nowpage,currentClassId);
						}
					}

				});

				// 创建一个PopuWidow对象
				groupPopupWindow = new PopupWindow(v, screenWidth/2+20, ViewGroup.LayoutParams.WRAP_CONTENT);
				// 设置动画效果
				groupPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
				groupPopupWindow.setFocusable(true); // 设置PopuWindow可获得焦点
				groupPopupWindow.setOutsideTouchable(true);
				// 设置PopuWindow的背景
				groupPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			}

			// 计算要将PopuWindow显示的位置，使其剧中
			int xPos = parentView.getWidth() / 2 - groupPopupWindow.getWidth() / 2;
			// 以下拉方式显示popuWindow
			groupPopupWindow.showAsDropDown(parentView, xPos + 5, -5);
		}
	    /**
	     * Renders the class names for the popup, one text row per entry; item ids are the row
	     * positions, which line up with classIdList.
	     */
	    public class GroupAdapter extends BaseAdapter {
		    private List<String> data;
		    private Context context;
		    
		    public GroupAdapter(Context context,List<String> weibo_list){
		    		this.context = context;
		    		this.data=weibo_list;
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
				return position;
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup viewGroup) {
				// Recycled rows are reused, and only the text is reset for the new position.
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.public_group_popup_window_item2, null);
				}
				TextView tv = (TextView) convertView.findViewById(R.id.tvActionGroupItem);
				tv.setText(data.get(position));
				return convertView;
			}
	
		}
}
