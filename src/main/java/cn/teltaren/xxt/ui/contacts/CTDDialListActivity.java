/*
 * Shows the current role's contacts as a pinned-header expandable list for placing calls, together
 * with used and remaining package minutes fetched from the server. onCreate wires the views and
 * starts the minutes request, then loadContactGroup either refreshes the local contacts store from
 * the server or reads it directly. A refresh ends in refreshCallback, which reloads from the
 * database or falls back to what is stored locally. loadConatcts reads and sorts each group's
 * contacts off the main thread and hands them to the adapter, and the search box filters that
 * adapter as the user types.
 */
package cn.teltaren.xxt.ui.contacts;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.BaseBean;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.db.dao.ContactsGroupDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.ContactsManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.ContactsApi;
import cn.teltaren.xxt.net.response.CTDMealResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;
import cn.teltaren.xxt.widget.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CTDDialListActivity extends BaseActivity implements PinnedHeaderExpandableListView.OnHeaderUpdateListener{
	private TextView tvTimeContent;
	private ImageView ivBack;
	private EditText etSearch;
	private ImageView tvContentEmpty;
	private View contentLayout;
	private PinnedHeaderExpandableListView contactslistView;
	private View refreshLoadingLayout;
	private CTDDialListAdapter contactsAdapter;
	private List<ContactGroup> mGroupData;
	/**
	 * groupList and childList are parallel: childList.get(i) holds the contacts of
	 * groupList.get(i), because loadConatcts appends to both in the same loop.
	 */
	private List<ContactGroup> groupList = new ArrayList<ContactGroup>();// 组数据
	private List<List<? extends BaseBean>> childList = new ArrayList<List<? extends BaseBean>>();// 数据
	private ContactsGroupDao contactsGroupDao;
	private ContactsDao contactsDao;
	private ProgressDialog initDialog;
	private Dialog mDialog;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (userType == 1) {
					showCTDDialog((Contact) msg.obj);
				} else {
					showCallDialog((Contact) msg.obj);
				}
			}
		}
	};
	/**
	 * ctdEnable is the role's current flag, and sharedCtdEnable is the value saved under key after
	 * the last successful refresh; a mismatch between the two forces a new refresh.
	 */
	private int ctdEnable=0;
	/**
	 * Built as "CTDENABLE_" + area + "_" + user id + "_" + user type, so each role keeps its own
	 * saved flag.
	 */
	private String key = "";
	private int sharedCtdEnable = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ctd_dial_list_activity);
		if (userType == 2) {
			UIUtil.setJiaZhangSkin(this);
		} 
		// The order matters: getCtdMeal writes to tvTimeContent, which initTitleView finds.
		// loadContactGroup also needs the DAOs from initContactGroup and the adapter from
		// initContactslistView.
		initTitleView();
		initSearch();
		getCtdMeal();
		initContactGroup();
		initContactslistView();
		loadContactGroup();
	}
	
	private void initTitleView(){
		refreshLoadingLayout=findViewById(R.id.refresh_loading_layout);
		tvContentEmpty=(ImageView) findViewById(R.id.img_load_empty);
		contentLayout=findViewById(R.id.content_layout);
		// Stays hidden until loadConatcts finds at least one group.
		contentLayout.setVisibility(View.GONE);
		tvTimeContent = (TextView) findViewById(R.id.ctd_tv_time_content);
		ivBack=(ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initSearch(){
		etSearch=(EditText) findViewById(R.id.et_search);
		
		etSearch.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					UIUtil.setSkin(aContext, userType, true);
					break;
				case MotionEvent.ACTION_UP:
					UIUtil.setSkin(aContext, userType, false);
					break;
				}
				// Returning false lets the EditText still receive the touch, so focus and the
				// cursor behave normally; the listener only switches the skin on press and
				// release.
				return false;
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Filtering is done by the adapter's Filter over the contacts that loadConatcts
				// registered through addFilterContactInfo.
				contactsAdapter.getFilter().filter(s);
			}
		});
	}
	
	private void initContactGroup(){
		contactsGroupDao = new ContactsGroupDao(aContext);
		contactsDao = new ContactsDao(aContext);
	}
	
	private void getCtdMeal() {
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				try {
					String responeBody = ContactsApi.getCTDMeal(aContext);
					CTDMealResponse response = HttpManager.jsonParse(responeBody, CTDMealResponse.class);
					return response;
				} catch (AppException e) {
					return e;
				}
			}
			
			protected void onPostExecute(Object result) {
				if(result instanceof AppException){
					AppException.makeToast(aContext, (AppException) result);
					tvTimeContent.setVisibility(View.GONE);
				}else{
					CTDMealResponse ctdMeal=(CTDMealResponse) result;
					int allTime = ctdMeal.getPackageTime();
					int remainTime = ctdMeal.getRemainTime();
					// For example, with a package of 300 and 120 remaining, used is 180, and the
					// text reads 180 minutes used and 120 minutes remaining.
					int hasUsedTime = allTime - remainTime;
					String str1 = "分钟";
					String packageTime = String.valueOf(hasUsedTime)+str1;
					
					String remainTimeStr = String.valueOf(remainTime)+str1;
					String time = "<font color='#555555'>已用时长:</font><font color='#ff9046'>"+packageTime+"</font>";
					String remain = "<font color='#555555'>剩余时长:</font><font color='#ff9046'>"+remainTimeStr+"</font>";
					// The two coloured segments are joined by two tabs and rendered as styled text
					// through Html.fromHtml.
					String timeTxt = time + "\t\t" + remain;
					tvTimeContent.setText(Html.fromHtml(timeTxt));
				}
				
				
			};

		}.execute();
	}
	
	private void initContactslistView(){
		contactslistView = (PinnedHeaderExpandableListView) findViewById(R.id.ctd_contacts_listView);
		contactsAdapter = new CTDDialListAdapter(aContext,contactslistView);
		contactslistView.setAdapter(contactsAdapter);
		
		contactslistView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Returning true marks the tap as handled, so tapping a row does nothing more;
				// calls start from the row's call icon in the adapter.
				return true;
			}
		});
	}
	
	private void loadContactGroup(){
		Log.d("ContactsActivity", "loadContactGroup");
		ctdEnable = currentRole.getCtdEnable();
		key = "CTDENABLE_"+currentRole.getAreaAbb()+"_"+currentRole.getUserId()+"_"+currentRole.getUserType();
		// The default is 0 when nothing is saved yet. A role whose flag is also 0 therefore skips
		// the forced refresh and goes straight to the emptiness check.
		sharedCtdEnable = SharedPreferencesUtil.getInt(aContext, key, 0);
		if(sharedCtdEnable != ctdEnable){
			Log.i("ContactsActivity", "通讯录为空");
			initDialog = ProgressDialog.show(this, null, "正在更新通讯录，大约需要几分钟，请耐心等待...",
					true, false);
			contentLayout.setVisibility(View.GONE);
			refreshLoadingLayout.setVisibility(View.VISIBLE);

			// Marks a refresh as running before it starts; refreshCallback clears the mark on both
			// success and failure.
			ContactsManager.setRefreshing(true);
			ContactsManager.refreshContacts(aContext, userId, userType,
					new ContactsManager.refreshContactsCallBackDao() {
						@Override
						public void callBack(boolean isSuccess) {
							// The progress dialog is modal and not cancelable, so the callback
							// must dismiss it before any reload.
							initDialog.dismiss();
							refreshCallback(isSuccess);// 加载完成用户操作后回调
						}
					});
		} else {
			boolean isEmpty = ContactsManager.isEmpty(aContext,userId, userType);
			if (isEmpty) {
				Log.i("ContactsActivity", "通讯录为空");
				initDialog = ProgressDialog.show(this, null, "首次使用，程序正在初始化，大约需要几分钟，请耐心等待...",
						true, false);
				contentLayout.setVisibility(View.GONE);
				refreshLoadingLayout.setVisibility(View.VISIBLE);
				ContactsManager.setRefreshing(true);
				ContactsManager.refreshContacts(aContext, userId, userType,
						new ContactsManager.refreshContactsCallBackDao() {
							@Override
							public void callBack(boolean isSuccess) {
								initDialog.dismiss();
								refreshCallback(isSuccess);// 加载完成用户操作后回调
							}
						});
			} else {
				mGroupData = contactsGroupDao.queryAllGroup(userId, userType);
				if (mGroupData != null && !(mGroupData.size() == 0)) {
					// Iterating from the end keeps the indexes of unvisited elements valid while
					// removing. A group is dropped only when both its name and group type 9 match.
					for(int i=mGroupData.size()-1;i>=0;i--){
						ContactGroup g = mGroupData.get(i);
						if(g.getGroupName().equals("公众号") && g.getGroupType() == 9){
							mGroupData.remove(g);
						}
					}
					loadConatcts(mGroupData);
				} else {
					contentLayout.setVisibility(View.GONE);
					tvContentEmpty.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void loadLocalContactGroup() {
		Log.d("ContactsActivity", "刷新通讯录失败，加载本地通讯录");
		refreshLoadingLayout.setVisibility(View.VISIBLE);
		tvContentEmpty.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		// Reloads from the database whatever the refresh left behind. The adapter's lists are
		// cleared first so the old rows are not shown alongside the reloaded ones.
		mGroupData = contactsGroupDao.queryAllGroup(userId, userType);
		if (mGroupData != null && !(mGroupData.size() == 0)) {
			contactsAdapter.getGroupList().clear();
			contactsAdapter.getChildList().clear();
			contactsAdapter.notifyDataSetChanged();
			loadConatcts(mGroupData);
		} else {
			contentLayout.setVisibility(View.GONE);
			tvContentEmpty.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 通讯录加载完成用户操作后回调
	 * 
	 * @param isSuccess
	 *            true正常加载完毕或无需要加载,false需要加载但是因为网络原因未加载到
	 */
	protected void refreshCallback(boolean isSuccess) {
		ContactsManager.setRefreshing(false);
		Log.i("ContactsActivity", "收到更新通讯刷新完毕广播 isSuccess = " + isSuccess);
		if (isSuccess) {
			// Saved before reloading, so loadContactGroup now sees matching flags and reads the
			// database. An empty store shows the empty image instead of starting the same refresh
			// again.
			SharedPreferencesUtil.saveInt(aContext, key, ctdEnable);
			tvContentEmpty.setVisibility(View.GONE);
			if (ContactsManager.isEmpty(aContext, userId, userType)) {
				refreshLoadingLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
				tvContentEmpty.setVisibility(View.VISIBLE);
			} else {
				loadContactGroup();
			}
			UIUtil.showToast(aContext, "通讯录刷新完毕");
		} else {
			// The flag is saved only on success, so while it still differs, the next
			// loadContactGroup tries the refresh again.
			boolean isEmpty = ContactsManager.isEmpty(aContext, userId, userType);
			if (isEmpty) {
				tvContentEmpty.setVisibility(View.VISIBLE);
			} else {
				loadLocalContactGroup();
			}
			UIUtil.showToast(aContext, "通讯录刷新失败，请检查网络连接后重试");
		}
	}

	private void loadConatcts(final List<ContactGroup> group) {
		// doInBackground returns one sorted list per group in the same order as group, so
		// onPostExecute can pair them by index.
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				List<List<Contact>> data = new ArrayList<List<Contact>>();
				for (ContactGroup item : group) {
					List<Contact> contactsData = contactsDao.queryByGroupId(item.getGroupId(), userId, userType);
					// Each group's contacts are sorted with ContactsActivity.PinyinComparator
					// before display.
					Collections.sort(contactsData, new ContactsActivity.PinyinComparator());
					data.add(contactsData);
				}
				return data;
			}
			@SuppressWarnings("unchecked")
			@Override
			protected void onPostExecute(Object result) {
				List<List<Contact>> data = (List<List<Contact>>) result;
				for (int i = 0; i < group.size(); i++) {
					groupList.add(group.get(i));
					childList.add(data.get(i));
					contactsAdapter.addFilterContactInfo(data.get(i));
				}
				contactsAdapter.setChildList(childList, groupList);
				refreshLoadingLayout.setVisibility(View.GONE);
				// No groups at all shows the empty image. Otherwise the content is shown and the
				// first group is expanded so some contacts are visible at once.
				if (contactsAdapter.getGroupCount() == 0) {
					tvContentEmpty.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
				} else {
					tvContentEmpty.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					contactsAdapter.notifyDataSetChanged();
					contactslistView.expandGroup(0);
				}
			}
		}.execute();
	}
	
	/**
	 * Confirming starts the system dial intent only when the contact has a non-empty phone;
	 * otherwise the dialog simply closes.
	 */
	public void showCallDialog(final Contact c){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("使用手机拨打联系人："+c.getContactName()+" ?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String phoneNum = c.getPhone();
				if (!StringUtil.isEmpty(phoneNum)) {
					Intent dialIntent = IntentUtil.getDialIntent(phoneNum);
					CTDDialListActivity.this.startActivity(dialIntent);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void showCTDDialog(final Contact c) {
		// The custom content is set after show(), and both option rows are then looked up through
		// the dialog itself.
		mDialog = new Dialog(this, R.style.theme_dialog_alert);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		mDialog.setContentView(R.layout.dialog_call);
		LinearLayout ctd_layout = (LinearLayout)mDialog.findViewById(R.id.ctd_layout);
		LinearLayout call_layout = (LinearLayout)mDialog.findViewById(R.id.call_layout);
		
		ctd_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				Bundle bundle = new Bundle();
				bundle.putParcelable("object", c);
				// Passes the contact to CTDActivity under the "object" key, the same key the
				// adapter's call icon uses.
				IntentUtil.startActivity(aContext, CTDActivity.class, bundle);
			}
		});
		call_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				String phoneNum = c.getPhone();
				if (!StringUtil.isEmpty(phoneNum)) {
					Intent dialIntent = IntentUtil.getDialIntent(phoneNum);
					CTDDialListActivity.this.startActivity(dialIntent);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Closes the refresh progress dialog if the activity is destroyed while a refresh is still
		// running.
		if (initDialog != null && initDialog.isShowing()) {
			initDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public View getPinnedHeader() {
		// Uses the group row layout so the pinned header looks like a group row;
		// updatePinnedHeader fills it with the first visible group's data.
		ViewGroup headerView= (ViewGroup) getLayoutInflater().inflate(R.layout.group_chat_group_item, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 
				AbsListView.LayoutParams.WRAP_CONTENT));
		return headerView;
	}
	
	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		// A negative position means no group is visible, and the header is left unchanged.
		if (firstVisibleGroupPos >= 0) {
			ContactGroup firstVisibleGroup = (ContactGroup) contactsAdapter.getGroup(firstVisibleGroupPos);
			boolean isExpanded = contactslistView.isGroupExpanded(firstVisibleGroupPos);
			TextView textView = (TextView) headerView.findViewById(R.id.group_chat_group_item_tv_group_name);
			ImageView imageView = (ImageView) headerView.findViewById(R.id.group_chat_group_item_iv_icon);
			textView.setText(firstVisibleGroup.getGroupName());
			imageView.setImageResource(isExpanded ? R.drawable.chat_ls_down : R.drawable.chat_ls_right);
		}
	}

}
