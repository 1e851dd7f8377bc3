/*
 * Shows the user's contacts as a grouped, expandable list with a pinned group header, a letter
 * side bar and a search filter. On load it compares the role's ctdEnable with the value saved in
 * shared preferences. If they differ, or the local database has no contacts, it runs
 * ContactsManager.refreshContacts; otherwise it reads the groups from ContactsGroupDao. Either way
 * the contacts are then loaded per group on an AsyncTask. ContactsManager's refreshing flag is
 * shared state: every refresh path sets it first, refreshCallback clears it, and onCreate and the
 * refresh menu item check it so that two refreshes do not overlap. Adapter rows post messages to
 * mHandler, which gates the CTD flow on the role code.
 */
package cn.teltaren.xxt.ui.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.adapter.ContactsAdapterN;
import cn.teltaren.xxt.db.bean.BaseBean;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.db.dao.ContactsGroupDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.ContactsManager;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.ctd.ZJOpenCTDPhoneActivity;
import cn.teltaren.xxt.ui.message.GroupChatActivity;
import cn.teltaren.xxt.ui.message.PublicMessageListAcitivity;
import cn.teltaren.xxt.ui.popup.GuidePagePopup;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.LogUtil;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;
import cn.teltaren.xxt.widget.PinnedHeaderExpandableListView;
import cn.teltaren.xxt.widget.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnHeaderUpdateListener so the pinned-header list asks this activity for a header view
 * and asks it to refresh that view while scrolling.
 */
public class ContactsActivity extends BaseActivity implements
		PinnedHeaderExpandableListView.OnHeaderUpdateListener {

	private ImageView btn_add;

	/**
	 * imgGroupLoadEmpty is shown when a finished load leaves the adapter with zero groups.
	 */
	private ImageView imgSearchEmpty, imgGroupLoadEmpty;
	private View contactLayout;
	private RadioGroup mTabGroup;
	private EditText etSearch;

	private PopupWindow groupPopupWindow;
	private PinnedHeaderExpandableListView contactslistView;
	
	
	private ContactsAdapterN contactsAdapter;
	private SideBar sideBar;
	private TextView mTextDialog;

	/**
	 * refreshLoadingLayout, contentLayout and tvContentEmpty are toggled together to switch
	 * between the loading, content and empty states.
	 */
	private View refreshLoadingLayout, contentLayout;;
	private ImageView tvContentEmpty;

	private ProgressDialog initDialog;

	private Dialog mDialog;

	/**
	 * Groups last read from ContactsGroupDao; this list is what loadConatcts receives.
	 */
	private List<ContactGroup> mGroupData;

	private HashMap<Character, Integer> sections;
	private String mSelectGroupId;
	/**
	 * ContactsAdapterN is given this handler in initContactslistView, so row actions in the
	 * adapter arrive here on the main thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// An empty role code means no permission, so only a hint toast is shown.
			if(TextUtils.isEmpty(currentRole.getRoleCode())){
				UIUtil.showToast(aContext,
		                aContext.getString(R.string.role_permission_hint_txt));
			}else{
				// Only role codes containing "QunLiaoCtdV2" go further; a message with what 1
				// carries a Contact in obj and opens the CTD flow through showCTDDialog, and any
				// other what value is ignored.
				if(currentRole.getRoleCode().contains("QunLiaoCtdV2")){
					switch (msg.what) {
					case 1:
						if (userType == 1) {
							showCTDDialog((Contact) msg.obj);
						} else {
							showCTDDialog((Contact) msg.obj);
						}

						break;

					default:
						break;
					}
				}else{
					UIUtil.showToast(aContext,
			                aContext.getString(R.string.role_permission_hint_txt));
				}	
			}
			
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_activity);

		// Whenever PublicMessageListAcitivity reports a deleted pid, this activity reloads its
		// contact groups.
		PublicMessageListAcitivity.setDeletePidListener(new PublicMessageListAcitivity.DeletePidListener() {
			
			@Override
			public void deletePid() {
				LogUtil.showLog("ContactsActivity", "-------deletePid------", 0);
				loadContactGroup();
			}
		});
		
		// The order matters: initTitleView binds the state views and initContactGroup creates the
		// DAOs, and loadContactGroup uses both; initSideBar adds an overlay window that onDestroy
		// removes.
		initTitleView();
		initSearch();
		initContactGroup();
		initContactslistView();
		initSideBar();

		// While another refresh is already running, only the loading state is shown and no load is
		// started here.
		if(ContactsManager.isRefreshing()==true){
			refreshLoadingLayout.setVisibility(View.VISIBLE);
			tvContentEmpty.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
		}
		else{
			loadContactGroup();
		}
		AppManager.startGuideActivity(ContactsActivity.this, GuidePagePopup.CONTACT, userId, userType);
		
	}

	/**
	 * Binds the three state views and makes the add button open the popup menu.
	 */
	private void initTitleView() {

		refreshLoadingLayout = findViewById(R.id.refresh_loading_layout);

		tvContentEmpty = (ImageView) findViewById(R.id.img_load_empty);
		
		contentLayout = findViewById(R.id.content_layout);

		btn_add = (ImageView) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
	}

	private void initSearch() {

		contactLayout = findViewById(R.id.contact_layout);
		imgSearchEmpty = (ImageView) findViewById(R.id.img_search_empty);
		etSearch = (EditText) findViewById(R.id.et_search);
		// Switches the skin on press and on release; returning false lets the EditText still
		// handle the touch, so it keeps its focus and cursor behaviour.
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
				return false;
			}
		});

		// Every edit re-runs the adapter's Filter with the untrimmed text; clearing the text, as
		// the refresh menu item does, therefore resets the filter too.
		etSearch.addTextChangedListener(new TextWatcher() {
			List<Contact> searchList;
			String searchStr = null;

			@Override
			public void afterTextChanged(Editable s) {
				searchStr = s.toString().trim();
				contactsAdapter.getFilter().filter(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

		});

	}

	/**
	 * Creates the DAOs; this must run before any load or any row callback that uses contactsDao.
	 */
	private void initContactGroup() {
		contactsGroupDao = new ContactsGroupDao(aContext);
		contactsDao = new ContactsDao(aContext);
	}

	private void initContactslistView() {
		imgGroupLoadEmpty = (ImageView) findViewById(R.id.img_group_load_empty);
		contactslistView = (PinnedHeaderExpandableListView) findViewById(R.id.contacts_istView);
		contactsAdapter = new ContactsAdapterN(appContext, aContext, userType, mHandler,
				contactslistView);
		// Stores maxValue + 1 as the contact's index so that it exceeds the current maximum; for
		// example, a maxValue of 5 is saved as 6.
		contactsAdapter.setOnFirstListener(new ContactsAdapterN.onFirstListener() {

			@Override
			public void onClick(Contact c,int maxValue) {
				contactsDao.updateIndexById(c.getContactId(),maxValue+1,userId,userType);
			}
		});
		contactslistView.setAdapter(contactsAdapter);
		contactslistView.setOnHeaderUpdateListener(this);

		// Every child click, whether group type 9 or not, opens PersonalDetailsActivity with the
		// contact under the key "contact"; returning true consumes the click.
		contactslistView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Contact c = (Contact) contactsAdapter
								.getChild(groupPosition, childPosition);
						if (c.getGroupType() == 9) {
							Bundle bundle = new Bundle();
							bundle.putParcelable("contact", c);
							IntentUtil.startActivity(aContext,
									PersonalDetailsActivity.class, bundle);
						} else {
							Bundle bundle = new Bundle();
							bundle.putParcelable("contact", c);
							IntentUtil.startActivity(aContext,
									PersonalDetailsActivity.class, bundle);
						}
						return true;
					}
				});

	}

	/**
	 * 显示侧边栏
	 * */
	private void initSideBar() {
		// mTextDialog is added straight to the window as a fixed-size, translucent overlay that
		// can't be touched or focused, so it never blocks the list; SideBar shows the current
		// letter in it.
		sideBar = (SideBar) findViewById(R.id.sideBar1);

		mTextDialog = (TextView) LayoutInflater.from(this).inflate(
				R.layout.contact_sidebar_text_dialog, null);
		mTextDialog.setVisibility(View.GONE);
		int size = getResources().getDimensionPixelSize(
				R.dimen.contact_side_bar_text_dialog_size);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(size,
				size, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// A view added through WindowManager outlives the layout, so onDestroy has to remove it
		// again or the window leaks.
		windowManager.addView(mTextDialog, lp);
		sideBar.setTextDialog(mTextDialog);
		// A touched letter jumps to the first contact whose sort letter starts with it.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				// Scans groups in order, then children in order, and stops at the first match; for
				// example, if letter "B" has no match in group 0 and matches child 3 of group 1,
				// group 1 is expanded and child 3 selected; if nothing matches, nothing changes.
				for (int g = 0; g < contactsAdapter.getGroupCount(); g++) {
					for (int c = 0; c < contactsAdapter.getChildrenCount(g); c++) {
						Object child = contactsAdapter.getChild(g, c);
						// Children that are not Contact instances, and contacts without a sort
						// letter, are skipped.
						if (child instanceof Contact && ((Contact) child).getSortLetter() != null
								&& ((Contact) child).getSortLetter().startsWith(letter)) {
							contactslistView.expandGroup(g);
							contactslistView.setSelectedChild(g, c, true);
							return;
						}
					}
				}
			}
		});

	}

	/**
	 * Written by loadContactGroup and read later by refreshCallback, which saves ctdEnable under
	 * key once a refresh succeeds.
	 */
	private int ctdEnable = 0;
	private String key = "";
	private int sharedCtdEnable = 0;

	/**
	 * Decides between a network refresh and a local load; the refresh callbacks end in
	 * refreshCallback.
	 */
	private void loadContactGroup() {
		Log.d("ContactsActivity", "loadContactGroup");
		refreshLoadingLayout.setVisibility(View.VISIBLE);
		tvContentEmpty.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		
		ctdEnable = currentRole.getCtdEnable();
		// The key is unique per area, user and type; for example, area "AB", user 100 and type 2
		// give "CTDENABLE_AB_100_2".
		key = "CTDENABLE_"+currentRole.getAreaAbb() + "_" +  currentRole.getUserId() + "_" + currentRole.getUserType();
		sharedCtdEnable = SharedPreferencesUtil.getInt(aContext, key, 0);

		// A mismatch forces a full refresh; when nothing is saved yet, the stored value defaults
		// to 0, so a role whose ctdEnable is non-zero refreshes.
		if (sharedCtdEnable != ctdEnable) {
			Log.i("ContactsActivity","CTD状态有改变，刷新通讯录");
			// 当前角色的ctdEnable与sp中的不一样，刷新通讯录
			initDialog = ProgressDialog.show(ContactsActivity.this, null,
					"正在更新通讯录，大约需要几分钟，请耐心等待...", true, false);
			// The flag is set before the refresh starts so that onCreate and the refresh menu item
			// see the refresh as running.
			ContactsManager.setRefreshing(true);
			ContactsManager.refreshContacts(aContext, userId, userType,
					new ContactsManager.refreshContactsCallBackDao() {
						@Override
						public void callBack(boolean isSuccess) {
							// The dialog is dismissed before refreshCallback reloads the list.
							initDialog.dismiss();
							refreshCallback(isSuccess);
						}
					});
		} else {
			// 如果相同，从数据库中获取是否存在通讯录，不存在则刷新通讯录
			boolean isEmpty = ContactsManager.isEmpty(aContext, userId, userType);
			if (isEmpty) {
				Log.i("ContactsActivity", "通讯录为空");
				initDialog = ProgressDialog.show(ContactsActivity.this, null,
						"首次使用，程序正在初始化，大约需要几分钟，请耐心等待...", true, false);
				ContactsManager.setRefreshing(true);
				ContactsManager.refreshContacts(aContext, userId, userType,
						new ContactsManager.refreshContactsCallBackDao() {
							@Override
							public void callBack(boolean isSuccess) {
								initDialog.dismiss();
								refreshCallback(isSuccess);
							}
						});
			} else {// 存在
				mGroupData = contactsGroupDao.queryAllGroup(userId, userType);
				// A null group list and an empty one both show the empty image instead of the
				// content.
				if (mGroupData == null || mGroupData.size() == 0) {
					contentLayout.setVisibility(View.GONE);
					tvContentEmpty.setVisibility(View.VISIBLE);
				} else {
					// The adapter's lists are cleared and redrawn before the async load, so rows
					// from an earlier load are not shown during the wait.
					contactsAdapter.getGroupList().clear();
					contactsAdapter.getChildList().clear();
					contactsAdapter.notifyDataSetChanged();
					loadConatcts(mGroupData);
				}
			}
		}
	}

	/**
	 * Database-only counterpart of loadContactGroup: it skips the ctdEnable check and the
	 * emptiness check, so it never starts a refresh.
	 */
	private void loadLocalContactGroup() {
		Log.d("ContactsActivity", "刷新通讯录失败，加载本地通讯录");
		refreshLoadingLayout.setVisibility(View.VISIBLE);
		tvContentEmpty.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		mGroupData = contactsGroupDao.queryAllGroup(userId, userType);
		if (mGroupData == null || mGroupData.size() == 0) {
			contentLayout.setVisibility(View.GONE);
			tvContentEmpty.setVisibility(View.VISIBLE);
		} else {
			contactsAdapter.getGroupList().clear();
			contactsAdapter.getChildList().clear();
			contactsAdapter.notifyDataSetChanged();
			loadConatcts(mGroupData);
		}
	}

	/**
	 * The flag is cleared first so later loads can run. On success ctdEnable is saved, then the
	 * stored data is read without starting another refresh.
	 */
	protected void refreshCallback(boolean isSuccess) {
		ContactsManager.setRefreshing(false);
		Log.i("ContactsActivity", "收到更新通讯刷新完毕广播 isSuccess = " + isSuccess);
		if (isSuccess) {
			SharedPreferencesUtil.saveInt(aContext, key, ctdEnable);
			tvContentEmpty.setVisibility(View.GONE);
			loadLocalContactGroup();
			UIUtil.showToast(aContext, "通讯录刷新完毕");
		} else {
			// After a failure, local data is still shown if any exists; otherwise the empty image
			// is shown.
			boolean isEmpty = ContactsManager.isEmpty(aContext, userId, userType);
			if (isEmpty) {
				tvContentEmpty.setVisibility(View.VISIBLE);
			} else {
				loadLocalContactGroup();
			}
			UIUtil.showToast(aContext, "通讯录刷新失败，请检查网络连接后重试");
		}

	}

	/**
	 * Filled in onPostExecute and handed to the adapter through setChildList; index i of childList
	 * belongs to index i of groupList.
	 */
	private List<ContactGroup> groupList = new ArrayList<ContactGroup>();
	private List<List<? extends BaseBean>> childList = new ArrayList<List<? extends BaseBean>>();

	private ContactsDao contactsDao;

	private ContactsGroupDao contactsGroupDao;

	/**
	 * The database reads run in doInBackground and all view changes run in onPreExecute and
	 * onPostExecute on the main thread.
	 */
	private void loadConatcts(final List<ContactGroup> group) {
		new AsyncTask<Object, Object, Object>() {
			@Override
			protected void onPreExecute() {
				if (imgGroupLoadEmpty.isShown()) {
					imgGroupLoadEmpty.setVisibility(View.GONE);
				}
			};

			@Override
			protected Object doInBackground(Object... params) {
				List<List<Contact>> data = new ArrayList<List<Contact>>();
				// Builds one contact list per group in the same order as group, so onPostExecute
				// can pair data.get(i) with group.get(i).
				for (ContactGroup item : group) {
					List<Contact> contactsData = contactsDao.queryByGroupId(
							item.getGroupId(), userId, userType);
					// A null result becomes an empty list so that the indexes stay aligned.
					if (contactsData == null)
						contactsData = new ArrayList<Contact>();
					// A group of type 9 keeps the order that the DAO returned; every other group
					// is sorted with PinyinComparator.
					if (item.getGroupType() != 9) {// groupType为9的分组不按拼音排序
						Collections.sort(contactsData, new PinyinComparator());
					}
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
					// Also gives each group's contacts to the adapter's filter source, so search
					// covers them.
					contactsAdapter.addFilterContactInfo(data.get(i));
				}
				contactsAdapter.setChildList(childList, groupList);
				refreshLoadingLayout.setVisibility(View.GONE);
				// Zero groups shows imgGroupLoadEmpty and hides the content.
				if (contactsAdapter.getGroupCount() == 0) {
					imgGroupLoadEmpty.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
				} else {
					tvContentEmpty.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
					contactsAdapter.notifyDataSetChanged();
				}
			};
		}.execute();
	}

	/**
	 * Asks the user to confirm, then dials the contact's phone through IntentUtil.getDialIntent;
	 * an empty number only shows a toast.
	 */
	public void showCallDialog(final Contact c) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("使用手机拨打联系人：" + c.getContactName() + " ?");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String phoneNum = c.getPhone();
				if (StringUtil.isEmpty(phoneNum)) {
					UIUtil.showToast(ContactsActivity.this, "未提供该联系人的电话号码");

				} else {
					Intent dialIntent = IntentUtil.getDialIntent(phoneNum);
					startActivity(dialIntent);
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

	/**
	 * With ctdEnable 0 it opens ZJOpenCTDPhoneActivity; otherwise it opens CTDActivity with the
	 * contact under the key "object".
	 */
	public void showCTDDialog(final Contact c) {
		if(currentRole.getCtdEnable() == 0){
			IntentUtil.startActivity(aContext, ZJOpenCTDPhoneActivity.class);
		}else{
			Bundle bundle = new Bundle();
			bundle.putParcelable("object", c);
			IntentUtil.startActivity(this, CTDActivity.class, bundle);
		}
	}

	@SuppressWarnings("deprecation")
	private void showPopupWindow(View parentView) {
		// The popup and its click handlers are built on first use and then reused for every later
		// press.
		if (groupPopupWindow == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.contacts_popup, null);
			LinearLayout add_group = (LinearLayout) view
					.findViewById(R.id.add_group);
			LinearLayout refresh = (LinearLayout) view
					.findViewById(R.id.refresh);
			add_group.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (groupPopupWindow != null)
						groupPopupWindow.dismiss();
					
					// Same role-code gate as mHandler: only "QunLiaoCtdV2" roles may open
					// GroupChatActivity.
					if(TextUtils.isEmpty(currentRole.getRoleCode())){
						UIUtil.showToast(aContext,
				                aContext.getString(R.string.role_permission_hint_txt));
					}else{
						if(currentRole.getRoleCode().contains("QunLiaoCtdV2")){
							//group chat
							IntentUtil.startActivity(aContext, GroupChatActivity.class);
						}else{
							UIUtil.showToast(aContext,
					                aContext.getString(R.string.role_permission_hint_txt));
						}
					}	
					

				}
			});
			refresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (groupPopupWindow != null)
						groupPopupWindow.dismiss();
					KeyboardUtility.closeKeyboard(aContext);
					// A manual refresh is refused while any refresh is running.
					if (ContactsManager.isRefreshing() == true) {
						UIUtil.showToast(aContext, "正在刷新通讯录");
					} else {
						// Clearing the search text resets the adapter filter through the
						// TextWatcher before the refresh begins.
						etSearch.setText(null);
						contentLayout.setVisibility(View.GONE);
						tvContentEmpty.setVisibility(View.GONE);
						refreshLoadingLayout.setVisibility(View.VISIBLE);
						ContactsManager.setRefreshing(true);
						// Unlike loadContactGroup, this path shows the loading layout instead of a
						// progress dialog, so its callback has no dialog to dismiss.
						ContactsManager.refreshContacts(aContext, userId, userType, new ContactsManager.refreshContactsCallBackDao() {
								@Override
								public void callBack(boolean isSuccess) {
									refreshCallback(isSuccess);
								}
							});
					}
				}
			});

			groupPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			groupPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			groupPopupWindow.setFocusable(true);
			groupPopupWindow.setOutsideTouchable(true);
			// A non-null background lets touches outside the popup dismiss it.
			groupPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		int i = parentView.getWidth() / 2 - groupPopupWindow.getWidth() / 2;
		// The popup opens as a drop-down anchored under the add button.
		groupPopupWindow.showAsDropDown(parentView);
	}

	@Override
	protected void onDestroy() {
		// Removes the side-bar overlay added in initSideBar, and dismisses a progress dialog that
		// is still showing, so neither leaks its window.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(mTextDialog);
		if (initDialog != null && initDialog.isShowing()) {
			initDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Contacts whose sort letter is "#" or null go after all others. Any exception leaves the
	 * pair treated as equal.
	 */
	public static class PinyinComparator implements Comparator<Contact> {

		public int compare(Contact o1, Contact o2) {
			int answer = 0;
			try {
				String char1 = o1.getSortLetter();
				String char2 = o2.getSortLetter();

				boolean last1 = char1 == null || "#".equals(char1);
				boolean last2 = char2 == null || "#".equals(char2);
				if (last1 && last2)
					answer = 0;
				else if (last1)
					answer = 1;
				else if (last2)
					answer = -1;
				else
					answer = char1.compareTo(char2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return answer;
		}

	}

	@Override
	public View getPinnedHeader() {
		// Each call inflates a new header from the group row layout, set to full width and wrapped
		// height.
		ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(
				R.layout.group_chat_group_item, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	@Override
	public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
		// A negative position means no group is visible, and the header is left unchanged.
		if (firstVisibleGroupPos >= 0) {
			ContactGroup firstVisibleGroup = (ContactGroup) contactsAdapter.getGroup(firstVisibleGroupPos);
			boolean isExpanded = contactslistView
					.isGroupExpanded(firstVisibleGroupPos);
			TextView textView = (TextView) headerView
					.findViewById(R.id.group_chat_group_item_tv_group_name);
			ImageView imageView = (ImageView) headerView
					.findViewById(R.id.group_chat_group_item_iv_icon);
			textView.setText(firstVisibleGroup.getGroupName());
			// The arrow points down when the first visible group is expanded and right when it is
			// collapsed, so the header matches that group's row.
			imageView.setImageResource(isExpanded ? R.drawable.chat_ls_down
					: R.drawable.chat_ls_right);
		}
	}
}
