/*
 * Lets the user pick contacts from locally stored contact groups and then either open a one-to-one
 * chat or create a chat group on the server; existing chat groups are listed too and open
 * directly. Chat groups are fetched on a worker thread through GroupApi and posted to a Handler,
 * which stores them with GroupDao; getGroupList then rebuilds the first list section from the
 * database. Contacts are loaded by an AsyncTask into the shared groupList/childList pair, which
 * the adapter reads directly and which search filtering rebuilds. selectList holds the chosen
 * contacts, is mirrored as avatars and a count on the confirm button, and is capped at
 * SELECT_MAX_SIZE.
 */
package cn.teltaren.xxt.ui.message;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.db.bean.BaseBean;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.ContactGroup;
import cn.teltaren.xxt.db.bean.GroupList;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.db.dao.ContactsGroupDao;
import cn.teltaren.xxt.db.dao.GroupDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.ContactsManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.ResultState;
import cn.teltaren.xxt.net.api.GroupApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.net.response.GroupCreateResponse;
import cn.teltaren.xxt.net.response.GroupListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.BitmapUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.PingYinUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupChatActivity extends BaseActivity implements View.OnClickListener,
        ExpandableListView.OnChildClickListener {
    /**
     * Handler message codes: LOAD_GROUP_SUCCEED carries a GroupListResponse, CREATE_GROUP_SUCCEED
     * carries the creation response, and LOAD_DATE_FAIL carries the AppException thrown by either
     * worker thread.
     */
    private static final int LOAD_GROUP_SUCCEED = 1;
    private static final int CREATE_GROUP_SUCCEED = 2;
    private static final int LOAD_DATE_FAIL = -1;
    /**
     * Cap on selectList, checked both in onChildClick and in the selection icon listener bound in
     * getChildView.
     */
    private static final int SELECT_MAX_SIZE = 60;
    private ImageView ivBack;
    private ImageView ivSearch;
    private EditText etSearch;
    private Button btnSure;
    private LinearLayout selectContainer;
    private ExpandableListView eListView;
    private GroupDao dao;
    /**
     * Synthetic section header for existing chat groups with group id "0"; publishResults relies
     * on that id to place GroupList rows under it. It stays null until the database holds groups,
     * and it is reset to null when the server reports none.
     */
    private ContactGroup contactGroup;
    private ContactsGroupDao contactsGroupDao;
    /**
     * Set when a create request succeeds. It is consumed by the LOAD_GROUP_SUCCEED branch to open
     * the new chat, and by getGroupList to clear the selection.
     */
    private boolean createNew = false;
    /**
     * Written by createGroup's worker thread from the response gid and read on the main thread
     * once createNew is set.
     */
    private int newGroupId;
    private View loadingView;
    private View emptyView;
    private GroupChatAdapter groupAdapter;
    /**
     * groupList and childList are parallel: childList.get(i) holds the rows of groupList.get(i),
     * and the adapter reads both directly, so every insert or remove must touch the same index in
     * each. Index 0 holds the chat group section when it exists.
     */
    private List<ContactGroup> groupList = new ArrayList<ContactGroup>();
    private List<List<? extends BaseBean>> childList = new ArrayList<List<? extends BaseBean>>();
    /**
     * Contacts currently chosen, in the order they were picked; each one also has its selected
     * flag set, and the two must be kept in step.
     */
    private List<Contact> selectList = new ArrayList<Contact>();
    /**
     * Name passed to queryByGroupName to choose which contact groups are listed.
     */
    private final String SPECIAL_GROUP = "家长";
    private AsyncTask<Void, Void, Void> task;
    private ProgressDialog initDialog;
    /**
     * Set true in onResume and false in onStop, so it reports whether this screen is in the
     * foreground.
     */
    public static boolean isVisible;
    private ProgressDialog mSendingDialog;
    private IntentFilter intentFilter;

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the main
     * thread and may touch views and the shared lists posted by worker threads.
     */
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case LOAD_GROUP_SUCCEED:
                    GroupListResponse response = (GroupListResponse) msg.obj;
                    List<GroupList> groups = response.getItems();
                    // An empty answer removes the chat section, which is assumed to sit at index 0
                    // of both groupList and childList.
                    if (groups == null || groups.size() == 0) {
                        UIUtil.showToast(aContext, "没有群,请创建群");
                        if (contactGroup != null) {
                            groupList.remove(contactGroup);
                            childList.remove(0);
                            groupAdapter.notifyDataSetChanged();
                            contactGroup = null;
                        }
                    } else {
                        // Server groups are stored first, and getGroupList then rereads them from
                        // the database, so the list always shows the stored copy.
                        dao.insert(groups, userId, userType);
                        getGroupList();
                    }

                    // After a group is created, the group that cmd 10191 answered is opened as the
                    // group chat (msgType 3).
                    if (createNew) {
                        int id = userId;
                        int type = userType;
                        int groupId = newGroupId;
                        int msgType = 3;
                        IntentUtil.gotoChatActivity(aContext, id, type, "", "", groupId, msgType);
                        createNew = false;
                    }

                    break;
                case CREATE_GROUP_SUCCEED:
                    // mSendingDialog is created only by createGroup, and this message is sent only
                    // from createGroup's thread, so the dialog exists here.
                    mSendingDialog.dismiss();
                    BaseResponse res = (BaseResponse) msg.obj;
                    if (res.getResultState() == ResultState.SUCCESS) {
                        UIUtil.showToast(aContext, "创建成功");
                        createNew = true;
                        // Reloads groups so the new one appears; because createNew is now set, the
                        // LOAD_GROUP_SUCCEED branch then opens its chat.
                        getGroupFromNet();
                    } else {
                        UIUtil.showToast(aContext, res.getResultMsg());
                    }
                    break;
                case LOAD_DATE_FAIL:
                    // The null check is needed because a failure can come from getGroupFromNet
                    // before createGroup has ever shown the dialog.
                    if (mSendingDialog != null) {
                        mSendingDialog.dismiss();
                    }
                    AppException.makeToast(aContext, (AppException) msg.obj);
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAOs and views must exist before getGroupFromNet and loadContactGroup, whose
        // callbacks use them. addSelectContact runs with an empty selection, which disables the
        // confirm button from the start.
        dao = new GroupDao(this);
        contactsGroupDao = new ContactsGroupDao(aContext);
        setContentView(R.layout.group_chat_activity);
        initView();
        initListener();
        addSelectContact();
        getGroupFromNet();
        loadContactGroup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered here and unregistered in onStop, so group reloads on
        // broadcast happen only while the screen is started; the priority only matters for ordered
        // broadcasts.
        intentFilter = new IntentFilter("cn.teltaren.xxt.group");
        intentFilter.setPriority(1000);
        registerReceiver(newMessageReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // Rereads the chat group section from the database on each return to the screen; if the
        // database is empty, this starts a network fetch.
        getGroupList();
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
        unregisterReceiver(newMessageReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) stops onPostExecute from running, so the finished task does not touch the
        // views of a destroyed activity.
        if (task != null)
            task.cancel(true);

    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.group_chat_iv_back);
        ivSearch = (ImageView) findViewById(R.id.group_chat_iv_search);
        btnSure = (Button) findViewById(R.id.group_chat_btn_sure);
        etSearch = (EditText) findViewById(R.id.group_chat_et_search);
        selectContainer = (LinearLayout) findViewById(R.id.group_chat_ll_container);
        loadingView = findViewById(R.id.group_chat_loading_layout);
        emptyView = findViewById(R.id.group_chat_load_empty);
        eListView = (ExpandableListView) findViewById(R.id.group_chat_elv);
        // The list stays hidden until contact loading finishes in onPostExecute or
        // refreshCallback.
        eListView.setVisibility(View.GONE);
        groupAdapter = new GroupChatAdapter(this);
        eListView.setAdapter(groupAdapter);
    }

    private void initListener() {
        ivBack.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        eListView.setOnChildClickListener(this);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit reruns the adapter filter; empty text restores every row from
                // allInfoList.
                groupAdapter.getFilter().filter(s);
            }
        });

    }

    /**
     * Performs the network call on a plain thread. The message is sent in finally, so the handler
     * gets a success or failure result for each AppException-or-success outcome.
     */
    private void getGroupFromNet() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();

                try {
                    String data = GroupApi.getGroupListRequest(aContext);
                    GroupListResponse response = HttpManager.jsonParse(data,
                            GroupListResponse.class);
                    msg.what = LOAD_GROUP_SUCCEED;
                    msg.obj = response;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = LOAD_DATE_FAIL;
                    msg.obj = e;
                } finally {

                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Rebuilds section 0 from the groups stored for this user and role; if none are stored, it
     * falls back to getGroupFromNet, whose handler calls back here only when the server returned
     * groups.
     */
    private void getGroupList() {
        List<GroupList> groups = dao.queryGroupList(userId, userType);
        if (groups != null && groups.size() != 0) {

            if (contactGroup == null) {
                contactGroup = new ContactGroup();
                contactGroup.setGroupName("选择已有群");
                contactGroup.setGroupId("0");
            }

            // An existing chat section is taken to be at index 0 and is dropped from both lists
            // before reinsertion, so repeated calls from onResume or the receiver do not stack
            // duplicate sections.
            if (groupList.size() > 0 && groupList.contains(contactGroup)) {
                groupList.remove(0);
                if (childList.size() > 0) {
                    childList.remove(0);
                }
            }

            groupList.add(0, contactGroup);
            childList.add(0, groups);

            // After a group is created, clears each contact's selected flag and the selection bar
            // so the next pick starts empty.
            if (createNew) {
                for (Contact con : selectList) {
                    con.setSelected(false);
                }
                selectList.clear();
                addSelectContact();
            }
            // Replaces the previous batch of chat groups in the search pool with the freshly read
            // one.
            groupAdapter.addFilterGroupInfo(groups);
            groupAdapter.notifyDataSetChanged();
        } else {
            getGroupFromNet();
        }
    }

    /**
     * Takes one of two paths: if the local address book is empty, it triggers a full refresh and
     * returns here through refreshCallback; otherwise it reads contact groups from the database on
     * a background task.
     */
    private void loadContactGroup() {
        boolean isEmpty = ContactsManager.isEmpty(aContext, userId, userType);
        if (isEmpty) {
            Log.i("ContactsActivity", "通讯录为空");
            initDialog = ProgressDialog.show(this, null, "首次使用，程序正在初始化，大约需要几分钟，请耐心等待...", true,
                    false);
            eListView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            // Marked as refreshing until refreshCallback clears the flag, whether the refresh
            // succeeded or failed.
            ContactsManager.setRefreshing(true);
            ContactsManager.refreshContacts(aContext, userId, userType,
                    new ContactsManager.refreshContactsCallBackDao() {

                @Override
                public void callBack(boolean isSuccess) {
                    // The blocking dialog is dismissed before refreshCallback, which may call
                    // loadContactGroup again.
                    initDialog.dismiss();
                    refreshCallback(isSuccess);
                }
            });
        } else {

            // Rows are gathered into local lists on the background thread and merged into the
            // shared lists only in onPostExecute on the main thread, so the adapter never sees
            // half-filled data.
            final List<ContactGroup> loadedGroups = new ArrayList<ContactGroup>();
            final List<List<Contact>> loadedChildren = new ArrayList<List<Contact>>();
            task = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    ContactsDao contactsDao = new ContactsDao(aContext);
                    List<ContactGroup> contactGroupList = contactsGroupDao.queryByGroupName(SPECIAL_GROUP,
                            userId, userType);
                    // Returning early leaves both local lists empty; onPostExecute then shows the
                    // empty view only if childList is also empty. For example, a chat section
                    // already at index 0 keeps the list visible.
                    if (contactGroupList == null || contactGroupList.size() == 0) {
                        return null;
                    }

                    for (ContactGroup group : contactGroupList) {

                        List<Contact> list = contactsDao.queryByGroupId(group
                                .getGroupId(), userId, userType);
                        List<Contact> contactList = new ArrayList<Contact>();
                        for (Contact c : list) {
                            // Contacts of type 4 are left out of every section and so are never
                            // searchable or selectable.
                            if (c.getContactType() != 4) {
                                contactList.add(c);
                            }
                        }
                        loadedGroups.add(group);
                        loadedChildren.add(contactList);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    groupList.addAll(loadedGroups);
                    childList.addAll(loadedChildren);
                    // The search index is filled only when contact groups were loaded;
                    // setChildList then indexes every Contact in childList and snapshots
                    // groupList, including the chat section if it is already there.
                    if (!loadedGroups.isEmpty()) {
                        for (List<Contact> contacts : loadedChildren) {
                            groupAdapter.addFilterContactInfo(contacts);
                        }
                        groupAdapter.setChildList(childList, groupList);
                    }
                    // With nothing to show, groupList is cleared as well so the adapter reports
                    // zero sections.
                    if (childList.size() == 0) {
                        groupList.clear();
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        groupAdapter.notifyDataSetChanged();
                        // Expands the first section, or the first two when there are at least two,
                        // so the chat section and the first contact group start open.
                        if (groupList.size() == 1)
                            eListView.expandGroup(0);
                        else if (groupList.size() >= 2) {
                            eListView.expandGroup(0);
                            eListView.expandGroup(1);
                        }
                        eListView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    loadingView.setVisibility(View.GONE);
                }
            };

            task.execute();
        }
    }

    /**
     * Handles the end of a first-time contact refresh: it always clears the refreshing flag and
     * hides the loading view.
     */
    protected void refreshCallback(boolean isSuccess) {
        ContactsManager.setRefreshing(false);
        loadingView.setVisibility(View.GONE);
        Log.i("ContactsActivity", "收到更新通讯刷新完毕广播 isSuccess = " + isSuccess);
        if (isSuccess) {

            emptyView.setVisibility(View.GONE);
            eListView.setVisibility(View.VISIBLE);
            loadContactGroup();
            UIUtil.showToast(aContext, "通讯录刷新完毕");
        } else {
            // On failure, contacts may still have been written partly, so the local store is
            // checked again: if it is still empty, the empty view is shown; otherwise what exists
            // is loaded.
            boolean isEmpty = ContactsManager.isEmpty(aContext, userId, userType);
            if (isEmpty) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                loadContactGroup();
            }
            UIUtil.showToast(aContext, "通讯录刷新失败，请检查网络连接后重试");
        }
    }

    /**
     * Rebuilds the selection bar from scratch on every change. It walks selectList backwards, so
     * the most recent pick shows first.
     */
    private void addSelectContact() {
        selectContainer.removeAllViews();

        for (int i = selectList.size() - 1; i >= 0; i--) {
            Contact contact = selectList.get(i);
            ImageView image = newImageView();
            selectContainer.addView(image);

            ImageLoader.getInstance().displayImage(contact.getAvatar(), image, ImageUtil
                    .getDisplayImageOptions(R.drawable.public_group_avatar));
        }
        String btnTxt = "";
        if (selectList.size() == 0) {
            btnTxt = getResources().getString(R.string.action_ok);
            btnSure.setEnabled(false);
        } else {
            // For example, three selected contacts give the label action_ok followed by "(3)". A
            // zero count disables the button, so onClick's confirm branch always sees at least one
            // contact.
            btnTxt = getResources().getString(R.string.action_ok) + "(" + selectList.size() + ")";
            btnSure.setEnabled(true);
        }


        btnSure.setText(btnTxt);
    }


    /**
     * Builds one 46dp square avatar slot with a 5dp right margin for the selection bar.
     */
    private ImageView newImageView() {
        ImageView icon = new ImageView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(BitmapUtil.dip2px(this, 46),
                BitmapUtil.dip2px(this, 46));
        params.setMargins(0, 0, BitmapUtil.dip2px(this, 5), 0);
        icon.setLayoutParams(params);
        return icon;
    }

    /**
     * Shows a progress dialog, builds the group name, and sends the selected contacts to the
     * server on a worker thread; the result comes back as a handler message.
     */
    private void createGroup() {
        mSendingDialog = ProgressDialog.show(this, null, "正在创建群组...", true, false);
        // Overrides the non-cancelable flag passed to show, so back can dismiss the dialog while
        // the request keeps running.
        mSendingDialog.setCancelable(true);
        // The name starts with the current user and adds each selected contact, comma-separated.
        // For example, user A with contacts B and C gives "A,B,C," and then the substring below
        // trims it to "A,B,C".
        String name = currentRole.getUserName() + ",";
        for (Contact contact : selectList) {
            name = name + contact.getContactName() + ",";
        }
        final String groupName = name.substring(0, name.length() - 1);

        final Map<String, Object> params = new HashMap<String, Object>();
        // The Contact objects themselves go to the request under "users"; GroupApi decides how
        // they are sent.
        params.put("users", selectList);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    String data = GroupApi.createGroupRequest(aContext, params, groupName);
                    GroupCreateResponse response = HttpManager.jsonParse(data, GroupCreateResponse.class);
                    if (response.getResultState() == ResultState.SUCCESS) {
                        // The gid is parsed only on success, so newGroupId keeps its previous
                        // value after a failed create.
                        newGroupId = Integer.parseInt(response.getgid());
                    }
                    msg.what = CREATE_GROUP_SUCCEED;
                    msg.obj = response;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = LOAD_DATE_FAIL;
                    msg.obj = e;
                } finally {

                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.group_chat_iv_back:
                finish();
                break;
            case R.id.group_chat_btn_sure:
                // One contact opens a one-to-one chat, passing groupId 0 and msgType 0. Because
                // the button is disabled at zero, the else branch always means two or more
                // contacts, which become a new group.
                if (selectList.size() == 1) {
                    Contact c = selectList.get(0);
                    IntentUtil.gotoChatActivity(aContext, c.getContactId(),
                            c.getContactType(), c.getContactName(), c.getAvatarThumb(), 0, 0);
                    selectList.clear();
                    addSelectContact();
                    // The selected flag is cleared after the list is emptied; the contact object
                    // is still held in c, so the row's check icon resets on the next notify.
                    c.setSelected(false);
                    groupAdapter.notifyDataSetChanged();
                } else {
                    createGroup();
                }
                break;
        }
    }

    /**
     * Reads the activity's groupList and childList directly for display. Its own lists form the
     * search pool from which the filter rebuilds those two lists.
     */
    private class GroupChatAdapter extends BaseExpandableListAdapter implements Filterable {
        private LayoutInflater inflater;
        /**
         * Unfiltered pool returned for empty search text: chat groups are kept at the front and
         * contacts are appended after them.
         */
        private List<BaseBean> allInfoList;
        /**
         * nameList, pinyinList, headerCharList and contactList are parallel and share indexes, so
         * entry i of each describes the same contact.
         */
        private List<String> nameList;
        private List<String> pinyinList;
        private List<String> headerCharList;
        private List<Contact> contactList;
        /**
         * Snapshot of sections used to rebuild groupList after filtering; a section missing here
         * never reappears through the filter.
         */
        private List<ContactGroup> contactGroups;
        /**
         * Remembers the last batch of chat groups so the next call can remove exactly those rows
         * from allInfoList.
         */
        private List<GroupList> oldGroupList;

        public GroupChatAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            nameList = new ArrayList<String>();
            pinyinList = new ArrayList<String>();
            headerCharList = new ArrayList<String>();
            contactList = new ArrayList<Contact>();
            contactGroups = new ArrayList<ContactGroup>();
            allInfoList = new ArrayList<BaseBean>();
        }

        /**
         * Swaps the chat group rows in allInfoList. removeAll uses the beans' equals, and the new
         * batch is inserted at index 0.
         */
        public void addFilterGroupInfo(List<GroupList> newGroupLists) {
            if (oldGroupList != null)
                allInfoList.removeAll(oldGroupList);
            allInfoList.addAll(0, newGroupLists);
            oldGroupList = newGroupLists;
        }

        public void addFilterContactInfo(List<Contact> contacts) {
            allInfoList.addAll(contacts);
        }

        /**
         * Indexes only Contact rows; GroupList rows are skipped, so non-empty search text can
         * never match a chat group. A null or empty contact name is indexed as "" and matches only
         * through its pinyin forms.
         */
        public void setChildList(List<List<? extends BaseBean>> childList,
                                 List<ContactGroup> groupList) {
            for (List<? extends BaseBean> list : childList) {
                for (BaseBean baseBean : list) {
                    if (baseBean instanceof Contact) {
                        Contact contact = (Contact) baseBean;
                        contactList.add(contact);
                        String s;
                        if (StringUtil.isEmpty(contact.getContactName())) {
                            s = "";
                        } else {
                            s = contact.getContactName();
                        }
                        nameList.add(s);

                        String headerChar;
                        headerChar = PingYinUtil.getPinYinHeadChar(s);
                        headerCharList.add(headerChar);
                        String pinyin = PingYinUtil
                                .getPingYin(s);
                        pinyinList.add(pinyin);
                    }
                }
            }
            for (ContactGroup group : groupList) {
                contactGroups.add(group);
            }
        }

        @Override
        public int getGroupCount() {
            return groupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return childList.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childList.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, so after filtering reorders rows, the same id can refer to
            // a different item.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GroupView groupView;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.group_chat_group_item, null);
                groupView = new GroupView();
                groupView.ivIcon = (ImageView) convertView
                        .findViewById(R.id.group_chat_group_item_iv_icon);
                groupView.tvName = (TextView) convertView
                        .findViewById(R.id.group_chat_group_item_tv_group_name);
                convertView.setTag(groupView);
            } else {
                groupView = (GroupView) convertView.getTag();
            }

            // Sets the section title and shows a down arrow when the section is expanded and a
            // right arrow when it is collapsed.
            ContactGroup group = (ContactGroup) getGroup(groupPosition);
            if (group != null) {
                groupView.tvName.setText(group.getGroupName());
            }

            if (isExpanded) {
                groupView.ivIcon.setImageResource(R.drawable.chat_ls_down);
            } else {
                groupView.ivIcon.setImageResource(R.drawable.chat_ls_right);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            ChildView childView;

            if (convertView == null) {
                childView = new ChildView();
                convertView = inflater.inflate(R.layout.group_chat_child_item, null);
                childView.tvName = (TextView) convertView
                        .findViewById(R.id.group_chat_child_item_tv_name);
                childView.tvPlace = (TextView) convertView
                        .findViewById(R.id.group_chat_child_item_tv_place);
                childView.ivSelected = (ImageView) convertView
                        .findViewById(R.id.group_chat_child_item_iv_selected);
                childView.ivAvatar = (ImageView) convertView
                        .findViewById(R.id.group_chat_child_item_iv_avatar);
                childView.rlChildInfo = (RelativeLayout) convertView
                        .findViewById(R.id.group_chat_child_item_rl_child);
                childView.tvGroupName = (TextView) convertView
                        .findViewById(R.id.group_chat_child_item_group_tv_name);
                convertView.setTag(childView);
            } else {
                childView = (ChildView) convertView.getTag();
            }

            BaseBean bean = (BaseBean) getChild(groupPosition, childPosition);
            // The row kind follows the bean type: a GroupList shows only its name and thumbnail,
            // while a Contact shows name, group name, avatar and a selection icon.
            if (bean instanceof GroupList) {
                GroupList groupList = (GroupList) bean;
                childView.rlChildInfo.setVisibility(View.GONE);
                childView.tvGroupName.setVisibility(View.VISIBLE);
                if (groupList != null) {
                    ImageLoader.getInstance().displayImage(
                            groupList.getthumb(),
                            childView.ivAvatar,
                            ImageUtil.getDisplayImageOptions(R.drawable.public_group_avatar));
                    childView.tvGroupName.setText(groupList.getname());
                }

            } else {
                Contact contact = (Contact) bean;
                childView.tvGroupName.setVisibility(View.GONE);
                childView.rlChildInfo.setVisibility(View.VISIBLE);
                if (contact != null) {
                    childView.tvName.setText(contact.getContactName());
                    childView.tvPlace.setText(contact.getGroupName());
                    ImageLoader.getInstance().displayImage(
                            contact.getAvatar(),
                            childView.ivAvatar,
                            ImageUtil.getAvatarDisplayImageOptions());
                    if (contact.isSelected()) {
                        childView.ivSelected
                                .setImageResource(R.drawable.choose_checked);
                    } else {
                        childView.ivSelected
                                .setImageResource(R.drawable.choose_normal);
                    }
                    // The contact is stored on the icon and a new listener is bound each time, so
                    // a recycled row acts on the contact it currently shows.
                    childView.ivSelected.setTag(contact);
                    childView.ivSelected.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same toggle and cap as onChildClick, applied when the icon itself is
                            // tapped.
                            Contact con = (Contact) v.getTag();
                            if (con.isSelected()) {
                                selectList.remove(con);
                                con.setSelected(false);
                            } else {
                                if (selectList.size() < SELECT_MAX_SIZE) {
                                    selectList.add(con);
                                    con.setSelected(true);
                                } else {
                                    UIUtil.showToast(aContext, "最多60个联系人");
                                }
                            }
                            addSelectContact();
                            notifyDataSetChanged();
                        }
                    });
                }
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Filter getFilter() {

            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {

                    FilterResults results = new FilterResults();

                    if (constraint == null || constraint.length() == 0) {
                        results.values = allInfoList;
                        results.count = allInfoList.size();
                    } else {
                        // The text is lowercased and trimmed, and a contact matches when it is a
                        // substring of its header letters, its pinyin or its raw name. Names are
                        // not lowercased, so an uppercase name matches only through the pinyin
                        // forms.
                        String prefixString = constraint.toString().toLowerCase().trim();
                        final int count = contactList.size();
                        final ArrayList<Contact> showContacts = new ArrayList<Contact>();

                        for (int i = 0; i < count; i++) {
                            String headerChar = headerCharList.get(i);
                            String pinyin = pinyinList.get(i);
                            String name = nameList.get(i);
                            Contact contact = contactList.get(i);
                            if (headerChar.contains(prefixString) || pinyin.contains(prefixString)
                                    || name.contains(prefixString)) {
                                showContacts.add(contact);
                            }
                        }
                        results.values = showContacts;
                        results.count = showContacts.size();
                    }

                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Rebuilds the shared lists section by section: contacts go under the saved
                    // section whose group id equals theirs, and GroupList rows go only under the
                    // section with id "0". Sections with no matching rows are left out entirely.
                    childList.clear();
                    groupList.clear();
                    List<BaseBean> list = (List<BaseBean>) results.values;

                    for (ContactGroup group : contactGroups) {
                        List<BaseBean> contacts = new ArrayList<BaseBean>();

                        for (BaseBean bean : list) {
                            if (bean instanceof Contact) {
                                Contact con = (Contact) bean;
                                if (con.getGroupId().equals(group.getGroupId())) {
                                    contacts.add(con);
                                }
                            } else if (bean instanceof GroupList) {
                                GroupList groupList = (GroupList) bean;
                                if (group.getGroupId().equals("0")) {
                                    contacts.add(groupList);
                                }
                            }
                        }

                        if (contacts.size() != 0) {
                            groupList.add(group);
                            childList.add(contacts);
                            // Every section kept so far is expanded, so results are visible
                            // without tapping headers.
                            for (int x = 0; x < groupList.size(); x++) {
                                eListView.expandGroup(x);
                            }
                        }

                    }

                    notifyDataSetChanged();
                }
            };
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Contact rows toggle selection up to SELECT_MAX_SIZE and refresh the selection bar; any
        // other row is a GroupList, which opens that group's chat with msgType 3.
        BaseBean bean = (BaseBean) groupAdapter.getChild(groupPosition, childPosition);
        if (bean instanceof Contact) {
            Contact contact = (Contact) bean;
            if (contact.isSelected()) {
                selectList.remove(contact);
                contact.setSelected(false);
            } else {
                if (selectList.size() < SELECT_MAX_SIZE) {
                    selectList.add(contact);
                    contact.setSelected(true);
                } else {
                    UIUtil.showToast(aContext, "最多60个联系人");
                }
            }
            addSelectContact();
            groupAdapter.notifyDataSetChanged();
        } else {
            GroupList groupList = (GroupList) bean;
            int id_ = userId;
            int type = userType;
            int groupId = groupList.getid();
            int msgType = 3;
            IntentUtil.gotoChatActivity(aContext, id_, type, "", "", groupId, msgType);
        }

        // Returns false, so the list's default click handling still runs after this.
        return false;
    }

    /**
     * View holders stored in each row's tag so recycled rows skip repeated findViewById lookups.
     */
    private static class ChildView {
        TextView tvName;
        TextView tvPlace;
        ImageView ivSelected;
        ImageView ivAvatar;
        RelativeLayout rlChildInfo;
        TextView tvGroupName;
    }

    private static class GroupView {
        ImageView ivIcon;
        TextView tvName;
    }

    /**
     * Any matching broadcast received while the screen is started rereads the chat group section
     * from the database.
     */
    private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i("", "收都新消息广播");
            getGroupList();
        }
    };
}
