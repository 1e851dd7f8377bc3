/*
 * Shows one group's details and members for the groupId passed in the intent extras, and lets the
 * user rename the group, add or remove members, or leave or dissolve it. onCreate reads the id,
 * wires the views and starts getGroupInfo, whose background result fills the shared group and
 * isMaster fields on the main thread; the rename, member and exit actions rely on those fields.
 * Each network call runs in an AsyncTask that posts a Message to a Handler: what 1 carries the
 * parsed response and -1 an AppException. The activity finishes through setCallBack, which returns
 * a type value to its caller.
 */
package cn.teltaren.xxt.ui.message;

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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.GroupInfoAdapter;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactSelecter;
import cn.teltaren.xxt.db.bean.GroupList;
import cn.teltaren.xxt.db.bean.GroupMember;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.db.dao.GroupDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.GroupApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.GroupInfoResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupInfoActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private int groupId;
	/**
	 * Null until getGroupInfo's handler succeeds; isMaster is set in the same handler run, so the
	 * actions gated by isMaster can read it.
	 */
	private GroupList group;
	private Bundle bundle;
	/**
	 * True only when both creatorId and creatorType match userId and userType; it picks the exit
	 * wording and request and enables rename, add and remove.
	 */
	private boolean isMaster=false;
	private ChatMessageDao chatMessageDao;
	private TextView exit_group;
	private GroupDao dao;
	private LinearLayout view_layout;
	private LinearLayout name_layout;
	private TextView group_name;
	private LinearLayout gridview_layout;
	private GridView gridview;
	private GroupInfoAdapter adapter;
	private ImageView btn_back;
	private TextView title;
	/**
	 * Loading overlay, hidden only once the member list has been filled.
	 */
	private View refresh_loading_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatMessageDao = new ChatMessageDao(aContext);
		dao = new GroupDao(this);
		// The layout must be set before initView looks up views, and initClass must run before
		// getGroupInfo because the request needs groupId.
		setContentView(R.layout.groupinfo_activity);
		initClass();
		initView();
		getGroupInfo();
	}
	

	/**
	 * 初始化内容
	 */
	private void initClass(){
		bundle=getIntent().getExtras();
		// Bundle.getInt returns 0 when the key is absent.
		groupId=bundle.getInt("groupId");
	}
	
	
	/**
	 * 初始化View
	 */
	private void initView(){
		title=(TextView) findViewById(com.elvivik.school.demo.R.id.title);
		btn_back=(ImageView) findViewById(R.id.btn_back);
		refresh_loading_layout=findViewById(R.id.refresh_loading_layout);
		btn_back.setOnClickListener(this);
		view_layout=(LinearLayout) findViewById(R.id.view_layout);
		name_layout=(LinearLayout) findViewById(R.id.name_layout);
		group_name=(TextView) findViewById(R.id.group_name);
		gridview_layout=(LinearLayout) findViewById(R.id.gridview_layout);
		exit_group=(TextView) findViewById(R.id.exit_group);
		name_layout.setOnClickListener(this);
		exit_group.setOnClickListener(this);
		// The adapter gets mHandler so its tiles can post what 1 (add) and what 2 (delete,
		// position in arg1).
		adapter=new GroupInfoAdapter(aContext, this, mHandler);
		gridview=(GridView) findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		gridview.setVisibility(View.VISIBLE);
		gridview.setOnItemClickListener(this);
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.name_layout:
			// Renaming is open to the creator only; other users' taps do nothing.
			if (isMaster) {
				setname(group.getname());
			}
			break;
		case R.id.exit_group:
			quitgroupDialog();
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Handles messages from the adapter: 1 opens ChooseReceiverActivity with request code 1,
	 * answered in onActivityResult, and 2 asks to delete the member at position arg1. Non-creators
	 * are ignored in both cases.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (isMaster) {
					Intent intent = new Intent(aContext,
							ChooseReceiverActivity.class);
					startActivityForResult(intent, 1);
				}
			} else if (msg.what == 2) {
				if (isMaster) {
					deletemember(msg.arg1);
				}
			}
		};
	};


	@Override
	public void onBackPressed() {
		// Back does not finish directly; it reports type 1 so the caller knows the group still
		// exists.
		setCallBack(1);
	}
	
	
	/**
	 * 回退
	 */
	private void setCallBack(int i){
		// Packs the type into a RESULT_OK result and finishes; 1 means plain back, 2 means the
		// group was left, dissolved or is no longer available.
		Intent data=new Intent();
		Bundle bundle=new Bundle();
		bundle.putInt("type", i);
		data.putExtras(bundle);
		setResult(RESULT_OK, data);
		finish();
	}
	

	/** 退出群对话框 */
	private void quitgroupDialog() {
		// Creators dissolve the group, everyone else leaves it, and deleteGroup makes the same
		// choice.
		String title = "是否要退出该群?";
		if (isMaster) {
			title = "是否要解散该群?";
		}
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteGroup();
							}
						}).setNegativeButton("取消", null).show();
	}

	/** 删除群成员 */
	private void deletemember(final int position) {
		new AlertDialog.Builder(this)
				.setTitle("是否要删除该成员？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The member is removed locally first; the server then receives
								// the whole remaining list with the unchanged name. For example,
								// removing position 1 from [A, B, C, add] sends A and C.
								adapter.getList().remove(position);
								adapter.notifyDataSetChanged();
								groupUpdateInfo(group.getname());
							}
						}).setNegativeButton("取消", null).show();
	}

	private void setname(String group_name) {
		final EditText et = new EditText(this);
		et.setText(group_name);
		new AlertDialog.Builder(this).setTitle("群组名").setView(et)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// An empty name is rejected with a toast; the dialog still closes, so the
						// user has to open it again.
						if (StringUtil.isEmpty(et.getText().toString())) {
							UIUtil.showToast(aContext, "群组名不能为空");
						} else {
							// 数据库保存
							groupUpdateInfo(et.getText().toString());
						}
					}
				}).setNegativeButton("取消", null).show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
	
	
	/**
	 * 获取群组信息
	 */
	private void getGroupInfo(){
		// Created on the main thread, so handleMessage runs there and may touch views.
		final Handler handler=new Handler(){
			public void handleMessage(android.os.Message msg) {
				if (msg.what==1) {
					GroupInfoResponse data=(GroupInfoResponse) msg.obj;
					if (data == null) {
						return;
					}
					if (data!=null) {
						if (data.getstatus() == 2) {
							UIUtil.showToast(aContext, "");
						}
					}
					if (data.getcreatorId() == userId
							&& data.getcreatorType() == userType) {
						isMaster = true;
					}
					view_layout.setVisibility(View.VISIBLE);
					group=new GroupList();
					group.setid(groupId);
					group.setcreatorId(data.getcreatorId());
					group.setcreatorType(data.getcreatorType());
					group.setname(data.getname());
					group.setoriginal(data.getoriginal());
					group.setstatus(data.getstatus());
					group.setthumb(data.getthumb());
					
					group_name.setText(group.getname());
					// Clearing first keeps a repeated load from duplicating tiles.
					adapter.clear();
					
					List<GroupMember> newlist = data.getusers();// 更新后的群成员
					// Status 2 (user has left) and 3 (dissolved) finish with type 2 before any
					// member is shown, although group and the title have already been set.
					if (data != null) {
						if (data.getstatus() == 2) {
							UIUtil.showToast(aContext, "你已退出该群");
							setCallBack(2);
							return;
						} else if (data.getstatus() == 3) {
							UIUtil.showToast(aContext, "群已解散");
							setCallBack(2);
							return;
						}
					}
					
					// Mode 2 marks real members; the add tile uses mode 3 and is appended last.
					for (GroupMember groupmember : newlist) {
						groupmember.setmode(2);
						adapter.appendToList(groupmember);
					}
					adapter.setIsMaster(isMaster);
					adapter.appendToList(getAddGroupMember());
					adapter.notifyDataSetChanged();
					refresh_loading_layout.setVisibility(View.GONE);
					if(isMaster==true){
						exit_group.setText("解散该群");
					}
				}else if (msg.what==-1) {
					// On failure the loading overlay stays visible and only the error toast is
					// shown.
					AppException e=(AppException)msg.obj;
					e.makeToast(aContext, e);
				}
			};
		};
		AsyncTask asyncTask=new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				// The finally block sends the message on success and on AppException, so the
				// handler receives one result for each request.
				Message msg=handler.obtainMessage();
				try {
					String data=GroupApi.getGroupInfoRequest(aContext, groupId);
					GroupInfoResponse result=HttpManager.jsonParse(data, GroupInfoResponse.class);
					msg.what=1;
					msg.obj=result;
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
		asyncTask.execute();
	}
	
	protected GroupMember getAddGroupMember()
	{
		GroupMember object = new GroupMember();
		object.setcontactName("添加");
		object.setavatarThumb("drawable://" + R.drawable.group_add_member);
		object.setmode(3);
		return object;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 正常返回情况
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The chooser hands its selection over through appContext.appBundle; removing the
				// entry after reading keeps a later result from picking up a stale list.
				List<ContactSelecter> mGroupSelecterList = (List) appContext.appBundle.get("groupSelecterList");
				appContext.appBundle.remove("groupSelecterList");
				ArrayList<Contact> contactList = new ArrayList<Contact>();
				for (ContactSelecter item : mGroupSelecterList) {
					// A fully selected item contributes all its contacts, otherwise only its
					// selected ones. For example, one item with 3 contacts all selected plus
					// another with 1 of 5 selected gives 4 contacts.
					if(item.isSelectedAll()){
						if(item.getContacts()!=null){
							for(Contact object:item.getContacts()){
								Contact tValue = new Contact();
								tValue.setContactId(object.getContactId());
								tValue.setContactType(object.getContactType());
								tValue.setContactName(object.getContactName());
								contactList.add(tValue);
							}
						}
					}else{
						if(item.getSelectedContacts()!=null){
							for(Contact object:item.getSelectedContacts()){
								Contact tValue = new Contact();
								tValue.setContactId(object.getContactId());
								tValue.setContactType(object.getContactType());
								tValue.setContactName(object.getContactName());
								contactList.add(tValue);
							}
						}
					}
				}
				
				// Each chosen contact becomes a mode 2 member and is added through
				// appendToTopList.
				for (Contact contact : contactList) {
					GroupMember groupmember = new GroupMember();
					groupmember.setcontactId(contact.getContactId());
					groupmember.setcontactType(contact.getContactType());
					groupmember.setcontactName(contact.getContactName());
					groupmember.setavatar(contact.getAvatar());
					groupmember.setavatarThumb(contact.getAvatarThumb());
					groupmember.setmode(2);
					adapter.appendToTopList(groupmember);
				}
				adapter.notifyDataSetChanged();
				// The full updated list is sent with the current name, so adding members goes
				// through the same update request as renaming.
				groupUpdateInfo(group.getname());
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 修改群组信息
	 */
	private void groupUpdateInfo(final String name){
		// Only id and type are sent per member. The current user is left out by contactId alone,
		// without comparing the type, and so is the "add" tile (mode 3).
		List<GroupMember> list = new ArrayList<GroupMember>();
		for (GroupMember i : adapter.getList()) {
			GroupMember mGroupMember = new GroupMember();
			mGroupMember.setcontactId(i.getcontactId());
			mGroupMember.setcontactType(i.getcontactType());
			if (i.getcontactId() != userId && i.getmode() != 3)
			{
				list.add(mGroupMember);
			}
		}
		// The filtered members travel under the "users" key, and name and groupId are passed
		// separately.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("users", list);
		final ProgressDialog mSendingDialog = ProgressDialog.show(this,
				null, "正在操作...", true, false);
		// Shown as non-cancelable, then made cancelable so the user can dismiss it while the
		// request runs.
		mSendingDialog.setCancelable(true);
		final Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				mSendingDialog.dismiss();
				if (msg.what==1) {
					BaseResponse data=(BaseResponse)msg.obj;
					// Only a SUCCESS result updates the title, the group field and the local
					// database; any other state shows nothing.
					if (data.getResultState()==ResultState.SUCCESS) {
						group_name.setText(name);
						group.setname(name);
						// The local copy is stored per user, keyed by userId and userType.
						dao.update(group, userId, userType);
						UIUtil.showToast(aContext, "修改成功");
					}
				}else if (msg.what==-1) {
					AppException e=(AppException) msg.obj;
					e.makeToast(aContext, e);
				}
			};
		};
		AsyncTask asyncTask=new AsyncTask() {
			@Override
			protected Object doInBackground(Object... object) {
				Message msg=handler.obtainMessage();
				try {
					String info=GroupApi.groupUpdateInfoRequest(aContext, params, groupId, name);
					BaseResponse data=HttpManager.jsonParse(info, BaseResponse.class);
					msg.what=1;
					msg.obj=data;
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
		asyncTask.execute();
	}
	
	/**
	 * 解散群组、退出群组
	 */
	private void deleteGroup(){
		final ProgressDialog mSendingDialog = ProgressDialog.show(
				this, null, "正在操作...", true, false);
		mSendingDialog.setCancelable(true);
		final Handler handler=new Handler(){
			public void handleMessage(Message msg) {
				mSendingDialog.dismiss();
				if (msg.what==1) {
					BaseResponse data=(BaseResponse) msg.obj;
					if (data.getResultState()==ResultState.SUCCESS) {
						if(isMaster==true){
							UIUtil.showToast(aContext, "解散成功");
						}else{
							UIUtil.showToast(aContext, "退出成功");
						}
						// On success the local group row and its chat history are removed; the
						// chat key is "groupId" followed by the id, for example "groupId15" for
						// group 15, and the activity then finishes with type 2.
						dao.deleteGroup(groupId, userId, userType);
						chatMessageDao.deleteMessage("groupId"+groupId, userId, userType);
						setCallBack(2);
					}
				}else if (msg.what==-1) {
					AppException e=(AppException) msg.obj;
					e.makeToast(aContext, e);
				}
			};
		};
		AsyncTask asyncTask=new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				String data = null;
				Message msg=handler.obtainMessage();
				try {
					// isMaster is read at request time, so the same flag picks both the
					// confirmation title and the request sent.
					if(isMaster==true){
						data=GroupApi.deleteGroupRequest(aContext, groupId);
					}else{
						data=GroupApi.quitGroupRequest(aContext, groupId);
					}
					BaseResponse response=HttpManager.jsonParse(data, BaseResponse.class);
					msg.what=1;
					msg.obj=response;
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
		asyncTask.execute();
	}
}
