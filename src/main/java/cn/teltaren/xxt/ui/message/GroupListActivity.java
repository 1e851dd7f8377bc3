/*
 * Shows the user's discussion groups in a pull-to-refresh list backed by a local table keyed by
 * userId and userType. Each server call runs in an AsyncTask and posts a Message to a Handler
 * built on the UI thread: what 1 carries the response and -1 carries an AppException. That handler
 * then updates the dialogs, the database and the adapter. Fetched lists are written to the
 * database and then re-read from it, so the adapter shows stored rows. Creating a group passes its
 * id through the fromNewGroup and newGroupId fields to the next list fetch, which opens the new
 * chat.
 */
package cn.teltaren.xxt.ui.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.AppContext;
import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.GroupListAdapter;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactSelecter;
import cn.teltaren.xxt.db.bean.GroupList;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.db.dao.GroupDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.GroupApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.GroupCreateResponse;
import cn.teltaren.xxt.net.response.GroupListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener
{
	private ImageView btn_back;
	private LinearLayout create_group;
	private ListView listview;
	private Bundle bundle;
	private TextView title;
	private GroupListAdapter adapter;
	private PullToRefreshListView pullListView;
	private ProgressDialog mSendingDialog;
	private ImageView data_load_empty;
	private ChatMessageDao chatMessageDao;
	private GroupDao dao;
	private View refresh_loading_layout;
	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			
			int what = msg.what;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		chatMessageDao = new ChatMessageDao(aContext);
		dao = new GroupDao(this);
		setContentView(R.layout.group_list_activity);
		initClass();
		initView();
		// The network fetch starts here, and onResume runs right after and fills the list from the
		// database, so cached groups appear before the reply.
		getGroupList();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		// Reloading on each resume picks up rows stored while this screen was hidden.
		getGroupListFromDataBase();
	}

	private void initClass()
	{
		bundle = getIntent().getExtras();
	}
	
	/**
	 * @description:初始化视图
	 */
	private void initView()
	{
		title = (TextView) findViewById(com.elvivik.school.demo.R.id.title);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		create_group = (LinearLayout) findViewById(R.id.create_group);
		data_load_empty = (ImageView) findViewById(R.id.data_load_empty);
		refresh_loading_layout = findViewById(R.id.refresh_loading_layout);
		
		btn_back.setOnClickListener(this);
		create_group.setOnClickListener(this);
		
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing first leaves the list empty until the reply has been stored and
				// re-read, or until the failure path shows the cached rows.
				adapter.clear();
				//从网络拉取
				getGroupList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		
		listview = pullListView.getRefreshableView();

		adapter = new GroupListAdapter(aContext,this);
		listview.setAdapter(adapter);
		listview.setVisibility(View.VISIBLE);
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			onBackPressed();

			break;

		case R.id.create_group:
			Intent intent = new Intent(aContext,ChooseReceiverActivity.class);
			// Request code 1 is the one onActivityResult matches to build and create the group.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3)
	{
		int userId = this.userId;
		int userType = this.userType;
		String userName = "";
		String receiverIds = "";
		// Positions are one higher than list indexes because the pull-to-refresh list counts its
		// header row as position 0, so tapping the first group arrives as position 1 and reads
		// index 0.
		int groupId = this.adapter.getList().get(position-1).getid();
		// 群聊消息类型
		int receiveType = 3;
		IntentUtil.gotoChatActivity(aContext, userId, userType, userName, receiverIds, groupId, receiveType);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as backing out of the chooser, creates nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			
			case 1:

				// The chooser leaves its selection in the shared AppContext.appBundle, and
				// removing it right after reading keeps a later result from reusing this
				// selection.
				List<ContactSelecter> mGroupSelecterList = (List<ContactSelecter>) AppContext.appBundle.get("groupSelecterList");
				AppContext.appBundle.remove("groupSelecterList");
				
				// 收件人列表
				ArrayList<Contact> contactList = new ArrayList<Contact>();
				
				// A selector marked all-selected contributes every contact, otherwise only its
				// selected ones. Each contact is copied with just id, type and name, and null
				// lists are skipped.
				for (ContactSelecter mSelecter : mGroupSelecterList) {
					if (mSelecter.isSelectedAll()) {
						if (mSelecter.getContacts() != null)
							for (Contact mContact : mSelecter.getContacts()) {
								Contact c = new Contact();
								c.setContactId(mContact.getContactId());
								c.setContactType(mContact.getContactType());
								c.setContactName(mContact.getContactName());
								contactList.add(c);
							}
					} else {
						if (mSelecter.getSelectedContacts() != null)
							for (Contact mContact : mSelecter.getSelectedContacts()) {
								Contact c = new Contact();
								c.setContactId(mContact.getContactId());
								c.setContactType(mContact.getContactType());
								c.setContactName(mContact.getContactName());
								contactList.add(c);
							}
					}
				}
				
				// The name puts the current user first and ends every name with a comma, so user A
				// choosing B and C gives "A,B,C,".
				String groupName = currentRole.getUserName() + ",";
				
				for (Contact contact : contactList) {
					groupName += contact.getContactName() + ",";
				}
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("users", contactList);
				
				//发起网络请求 创建讨论组
				createGroup(params, groupName);
				
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Set only after a successful create and read by the getGroupList handler, which opens the
	 * chat for newGroupId once and then clears the flag.
	 */
	private boolean fromNewGroup;
	/**
	 * Holds the parsed gid. If the gid is not a number, the parse error is only printed and the
	 * previous value stays.
	 */
	private int newGroupId;
	/**
	 * 创建群聊
	 */
	private void createGroup(final Map<String, Object> params,final String name){
		 mSendingDialog = ProgressDialog.show(this, null, "正在创建群组...", true, false);
	     // Cancelling the dialog only hides it. The request keeps running, and its handler still
	     // dismisses the dialog and acts on the result.
	     mSendingDialog.setCancelable(true);
	     
	     final Handler handler = new Handler(){
	    	 public void handleMessage(android.os.Message msg) {
	    		mSendingDialog.dismiss();
	    		 if(msg.what == 1){
	    			 BaseResponse response = (BaseResponse) msg.obj;
	    			 if(response.getResultState() == ResultState.SUCCESS){
	    				 UIUtil.showToast(aContext, "创建成功");
	    				 // The list is refetched rather than given a new row, so the new group
	    				 // arrives from the server with all its fields, and the flag makes that
	    				 // fetch open its chat.
	    				 fromNewGroup = true;
	    				 adapter.clear();
	    				 getGroupList();
	    			 }else{
	    				 UIUtil.showToast(aContext, response.getResultMsg());
	    			 }
	    		 }else if (msg.what == -1) {
	    			AppException.makeToast(aContext, (AppException) msg.obj);
	    		}
	    	};
	     };
	     
	     new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... args) {
				Message msg = handler.obtainMessage();
				try{
					String responseBody = GroupApi.createGroupRequest(aContext, params,name);
					GroupCreateResponse response = HttpManager.jsonParse(responseBody, GroupCreateResponse.class);
					try {
						newGroupId = Integer.parseInt(response.getgid());
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					msg.what = 1;
					msg.obj = response;
				}catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					// The message is posted from finally, so it is sent even when an unchecked
					// exception escapes. In that case what stays 0, and the handler only dismisses
					// the dialog.
					handler.sendMessage(msg);
				}
				return null;
			}
		}.execute();
	}
	
	/**
	 * @description:获取群组列表	用群组userid+usertype的模式区分管理群组
	 */
	private void getGroupListFromDataBase()
	{
		//将获取的List数据库查询出来
		List<GroupList> newlist = dao.queryGroupList(userId,userType);
		
		// The adapter is rebuilt from the table each time, so rows cleared before a fetch come
		// back even if the fetch fails.
		adapter.clear();
		adapter.appendToList(newlist);
		adapter.notifyDataSetChanged();
		
		// The success and failure paths of getGroupList both end here, so this stops the
		// pull-to-refresh indicator in either case.
		pullListView.onRefreshComplete();
		refresh_loading_layout.setVisibility(View.GONE);
		
		if(adapter.getList().size() == 0){
			data_load_empty.setVisibility(View.VISIBLE);
		}else{
			data_load_empty.setVisibility(View.GONE);
		}
	}

	/**
	 * @description:获取群组列表	
	 */
	private void getGroupList()
	{
		// The empty marker is hidden while loading and set again by getGroupListFromDataBase once
		// the stored rows are counted.
		data_load_empty.setVisibility(View.GONE);
		Handler handler = new Handler(){
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GroupListResponse response = (GroupListResponse) msg.obj;
					
					final List<GroupList> newlist = response.getItems();
					
					// Rows are stored under the current userId and userType, the same keys the
					// database query filters on.
					dao.insert(newlist, userId,userType);
					
					getGroupListFromDataBase();
					
					if(fromNewGroup){
						int userId = GroupListActivity.this.userId;
						int userType = GroupListActivity.this.userType;
						String userName = "";
						String receiverIds = "";
						// Opens the group that cmd 10191 answered. Then fromNewGroup is cleared, so
						// later refreshes don't open a chat again.
						int groupId = newGroupId;
						// 群聊消息类型
						int receiveType = 3;
						IntentUtil.gotoChatActivity(aContext, userId, userType, userName, receiverIds, groupId, receiveType);
						fromNewGroup = false;
					}
					
				} else if (msg.what == -1) {
					AppException.makeToast(aContext, (AppException) msg.obj);
					// On failure the cached rows are still shown, which refills the list after the
					// clear done before the fetch.
					getGroupListFromDataBase();
				} 
			};
	    };
	    
	    new AsyncTask<Object, Object, Object>(){
			@Override
			protected Object doInBackground(Object... args) {
				Message msg = handler.obtainMessage();
				try{
					String responseBody = GroupApi.getGroupListRequest(aContext);
					GroupListResponse response = HttpManager.jsonParse(responseBody, GroupListResponse.class);
					msg.what = 1;
					msg.obj = response;
				}catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		}.execute();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
		// Uses the same one-step position shift as onItemClick, because of the header row.
		final GroupList groupList = adapter.getList().get(position-1);
		
		// Only the creator, matched on both id and type, gets the dissolve dialog. For other
		// groups, returning false leaves the long press unconsumed.
		if(groupList.getcreatorId() == userId && groupList.getcreatorType() == userType){
			deleteGroupDialog(adapter.getList().get(position-1).getid());
			return true;
		}
		return false;
	}
	
	private void deleteGroupDialog(final int groupId) {
		new AlertDialog.Builder(this)
				.setTitle("是否要解散该群?")
				.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								deleteGroup(groupId);
							}
						}).setNegativeButton("取消", null).show();
	}
	
	private void deleteGroup(final int groupId) {
		// This local dialog hides the field of the same name, so a create and a delete running at
		// once each dismiss their own dialog.
		final ProgressDialog mSendingDialog = ProgressDialog.show(this, null,"正在删除...", true, false);
		mSendingDialog.setCancelable(true);
		
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				mSendingDialog.dismiss();
				if (msg.what == 1) {
					BaseResponse response = (BaseResponse) msg.obj;
					if (response.getResultState() == ResultState.SUCCESS) {
						
						UIUtil.showToast(aContext, "解散成功!");
						
						// Local data changes only after the server confirms. Messages are keyed by
						// "groupId" plus the id, so group 42 drops the rows stored under
						// "groupId42".
						dao.deleteGroup(groupId,userId, userType);
						chatMessageDao.deleteMessage("groupId"+groupId, userId, userType);
						
						int removeIndex = -1 ;
						// The scan keeps the last matching index, and if the group is no longer in
						// the list, nothing is removed.
						for(int i = 0 ;i <adapter.getList().size();i++){
							GroupList grouplist = adapter.getList().get(i); 
							if(grouplist.getid() == groupId){
								removeIndex = i;
							}
						}
						if(removeIndex != -1){
							adapter.remove(removeIndex);
						}
						adapter.notifyDataSetChanged();
					} else {
						UIUtil.showToast(aContext, response.getResultMsg());
					}
				} else if (msg.what == -1) {
					AppException.makeToast(aContext, (AppException) msg.obj);
				}
			};
		};

		new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					String responseBody = GroupApi.deleteGroupRequest(aContext, groupId);
					BaseResponse response = HttpManager.jsonParse(responseBody, BaseResponse.class);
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
		}.execute();
	}
	
}
