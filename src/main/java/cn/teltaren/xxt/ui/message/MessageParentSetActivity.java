/*
 * Fetches the parent's message details from the server in the background and fills a list of
 * chats, notices, homework and student comments. onCreate reads the last stored date-time, and the
 * background task sends it with the request, parses the reply and stores the new date-time. The
 * task always posts a Message to a main-thread Handler, which hides the loading view, gives the
 * four lists to the adapter and shows the empty image when nothing loaded. Tapping a chat row
 * opens a chat with the sender found in local contacts, and leaving returns RESULT_OK.
 */
package cn.teltaren.xxt.ui.message;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.MessageParentSetAdapter;
import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.HomeWork;
import cn.teltaren.xxt.db.bean.Notice;
import cn.teltaren.xxt.db.bean.StudentCommentHistoryItem;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.manager.ParentHelper;
import cn.teltaren.xxt.net.api.ApiClient;
import cn.teltaren.xxt.net.response.MessageParentSetResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.util.List;

/**
 * 家长 消息--设置
 */
public class MessageParentSetActivity extends BaseActivity {

	private ImageView imgBack;
	private ImageView imgEmpty;
	private View loadingLayout;
	private ListView listView;
	private MessageParentSetAdapter adapter;
	/**
	 * Read from ParentHelper in onCreate, sent with the request, and replaced by the response's
	 * value, which is stored back only when non-null.
	 */
	private String schoolMessageDateTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_parent_set_activity);

		imgBack = (ImageView) findViewById(R.id.btn_back);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
		loadingLayout = findViewById(R.id.loading_layout);
		imgEmpty = (ImageView) findViewById(R.id.img_load_empty);
		listView = (ListView) findViewById(R.id.parent_msg_listView);

		// userId and userType are inherited fields used to scope the adapter and the contact
		// lookup to the current user.
		adapter = new MessageParentSetAdapter(this.aContext, userId, userType);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// 类型3为聊天消息
					if (adapter.getItemViewType(position) == 3) {
						ChatMessage msg = (ChatMessage) adapter.getItem(position);
						int contactId = msg.getSenderId();
						int contactType = msg.getSenderType();
						ContactsDao contactsDao = new ContactsDao(aContext);
						// The contact is matched by sender id and type within the current user's
						// contacts; null leads to the waiting toast.
						Contact contact = contactsDao.queryById(contactId,contactType, userId, userType);
						if (contact != null) {
							IntentUtil.gotoChatActivity(aContext,
									contact.getContactId(),
									contact.getContactType(),
									contact.getContactName(),
									contact.getAvatarThumb(), 0, 0);
						} else {
							UIUtil.showToast(aContext, "联系人信息加载中，请稍候");
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		schoolMessageDateTime = ParentHelper.getSchoolMessageDateTime(aContext);
		schoolMessageDetailRequest();
	}

	/**
	 * 获取所有消息
	 */
	private void schoolMessageDetailRequest() {

		// Created while onCreate runs on the main thread, so handleMessage can touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				loadingLayout.setVisibility(View.GONE);
				// what is 1 only after a successful parse, -1 after an AppException, and left at
				// its default 0 when parsing returned null.
				if (msg.what == 1) {
					MessageParentSetResponse response = (MessageParentSetResponse) msg.obj;
					MessageParentSetResponse.MessageDetailListItem items = response.getItems();
					if (items != null) {
						hanlderData(items);
					}
				}
			
				// Runs for every outcome, so a failed or empty load also shows the empty image.
				if (adapter.getCount() == 0) {
					imgEmpty.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

				adapter.notifyDataSetChanged();
			}
		};
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Obtained before the try so the finally block can send it on every path.
				Message msg = handler.obtainMessage();

				try {
					String responseBody = ApiClient
							.schoolMessageDetailRequest(aContext,
									schoolMessageDateTime);
					MessageParentSetResponse response = HttpManager.jsonParse(
							responseBody, MessageParentSetResponse.class);
					if (response == null) {
						// Returning inside try still runs finally, so the Handler gets a message
						// with what at 0 and hides the loading view.
						return null;
					}

					msg.what = 1;
					msg.obj = response;

					schoolMessageDateTime = response.getDateTime();
					if (schoolMessageDateTime != null) {
						ParentHelper.setSchoolMessageDateTime(aContext,
								schoolMessageDateTime);
					}

				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
				} finally {
					// Sent on success, failure and early return alike, so the loading view is
					// always dismissed.
					handler.sendMessage(msg);
				}

				return null;
			}

		}.execute();
	}

	private void hanlderData(MessageParentSetResponse.MessageDetailListItem items) {

		List<ChatMessage> cmd_10021 = items.getCmd_10021(); // 聊天消息集合
		List<Notice> cmd_10051 = items.getCmd_10051(); // 通知公告集合
		List<HomeWork> cmd_10061 = items.getCmd_10061(); // 家庭作业通知集合
		List<StudentCommentHistoryItem> cmd_10073 = items.getCmd_10073(); // 个人点评集合

		// Each of the four lists goes to the adapter's matching add method.
		adapter.addChatResponse(cmd_10021);
		adapter.addNoticeList(cmd_10051);
		adapter.addHomeworkList(cmd_10061);
		adapter.addStudentCommentList(cmd_10073);

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Clears the adapter's data before the activity is torn down.
		adapter.clear();
		super.onDestroy();
	}

}
