/*
 * Shows the user's inbox messages in a pull-to-refresh list, loading them from the server one page
 * at a time. Each load runs in an AsyncTask that builds request parameters from the current role,
 * the page counter and a shown message's time. It stores the parsed reply in a shared field and
 * posts a message to the handler, which appends the items on the UI thread. An item's read state
 * comes from its reply flag, a local DAO status, or a comparison with a stored first-login time.
 * Opening an item marks it read in the DAO and starts the detail screen for a result that can mark
 * it replied.
 */
package cn.teltaren.xxt.ui.mailbox;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.WrapBaseAdapter;
import cn.teltaren.xxt.db.bean.MailBox;
import cn.teltaren.xxt.db.bean.MessageHistroy;
import cn.teltaren.xxt.db.dao.MailBoxDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.manager.ParentHelper;
import cn.teltaren.xxt.net.IMService;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.net.response.MessageHistoryListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 站内信
 * 
 */
public class MailBoxActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btnBack;
	private PullToRefreshListView mPullList;
	private MailBoxAdapter mailBoxAdapter;
	private final String MAILBOX_PREFRENCES = "mailboxSharedPrefrences";
	private String MAILBOX_KEY;
	/**
	 * Number of messages asked for per request; sent as the pageSize parameter.
	 */
	private int pageSize = 10;// 每页显示数据量
	/**
	 * One-based page number; a pull-down resets it to 1 and a pull-up adds one.
	 */
	private int page = 1;// 当前页数
	/**
	 * 1 means a reload from the top, 0 means the next page; loadData uses it to take the time from
	 * the first or last shown item.
	 */
	private int isPull = 1;
	private MailBoxDao mailBoxDao;
	private ProgressDialog mDialog;
	/**
	 * True only until the first loadData call, so the blocking progress dialog appears only on the
	 * first load.
	 */
	private boolean isFirst = true;
	private AsyncTask mAsyncTask;
	/**
	 * Written by the background task and read by the handler after the message with what == 1
	 * arrives, so it holds the latest reply.
	 */
	private MessageHistoryListResponse response;
	private RelativeLayout noMessageLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_mailbox);

		// Without a role there is nothing to build request parameters from, so the screen shows a
		// re-login prompt and skips view setup and loading.
		if (currentRole == null) {
			UIUtil.reLoginDialog(aContext,
					aContext.getString(R.string.session_over_time));
		} else {
			// 消息管理里的站内信读取数量置为0
			ParentHelper.setMsgUnReadNumByCmd(aContext, "10026", 0);
			MAILBOX_KEY = currentRole.getUserId() + "" + "messages";
			// Must run before loadData, which uses the adapter and the empty-state layout that
			// initView creates.
			initView();
			loadData();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
		// Removes the new-message notification whenever the screen becomes visible, since the
		// inbox is now on screen.
		mNotificationManager.cancel(IMService.NOTIFICATION_NEW_MESSAGE);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 消息管理里的站内信读取数量置为0
		ParentHelper.setMsgUnReadNumByCmd(aContext, "10026", 0);
		// A new intent restarts the list from page 1 with an empty adapter, the same as a
		// pull-down.
		isPull = 1;
		page = 1;
		mailBoxAdapter.clear();
		loadData();
	}

	private void initView() {
		mailBoxDao = new MailBoxDao(aContext);
		noMessageLayout = (RelativeLayout) findViewById(R.id.no_message_layout);
		isPull = 1;
		page = 1;
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		mPullList = (PullToRefreshListView) findViewById(R.id.mailbox_listview);
		mPullList.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		mPullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clears the unread count for the "10026" command again, because a pull-down
				// fetches the newest messages.
				ParentHelper.setMsgUnReadNumByCmd(aContext, "10026", 0);
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isPull = 1;
				page = 1;
				// Empties the adapter first so the fresh first page is not appended after old
				// rows.
				mailBoxAdapter.clear();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isPull = 0;
				// Moves to the next page without clearing, so the handler appends the new rows
				// under the existing ones.
				page += 1;
				loadData();
			}
			 
		});
		mPullList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle b = new Bundle();
				// The list's click positions run one ahead of the adapter's indices, so one is
				// subtracted, clamped to 0; position 3 reads adapter item 2.
				MessageHistroy message = mailBoxAdapter.getItem(position > 0 ? position-1: 0);
				b.putInt("msgId", message.getMsgId());
				b.putInt("senderId", message.getSenderId());
				b.putString("sendName", message.getSenderName());
				b.putString("content", message.getContent());
				b.putString("dateTime", message.getDateTime());
				b.putString("imageUrl", message.getImageUrl());
				b.putInt("position", position > 0 ? position-1 : 0);
				int status = mailBoxDao.queryStatusByMsgId(message.getMsgId(), userId, userType);
				// Status 0 means the DAO has no read or replied mark for this message, so it is
				// stored with status 2, which getView shows as read.
				if (status == 0) {
					MailBox mailBox = new MailBox();
					mailBox.setMsgId(message.getMsgId());
					mailBox.setStatus(2);
					mailBoxDao.insert(mailBox, userId, userType);
				}
				// Request code 1; onActivityResult uses the "position" extra sent here to find the
				// row to mark as replied.
				IntentUtil.startActivityForResult(aContext,
						cn.teltaren.xxt.ui.mailbox.MailBoxDetailActivity.class, 1,
						b);
			}
		});

		mailBoxAdapter = new MailBoxAdapter();
		mPullList.setAdapter(mailBoxAdapter);
		mailBoxAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Result code 5 from the detail screen marks the row at the returned position as replied.
		// The adapter is refreshed for any result, so read marks added on click appear.
		if (resultCode == 5) {
			int position = data.getExtras().getInt("position");
			mailBoxAdapter.getItem(position).setIsReply(1);
		}
		mailBoxAdapter.notifyDataSetChanged();
	}

	private void loadData() {
		if (isFirst) {
			mDialog = ProgressDialog.show(MailBoxActivity.this, null, "数据加载中",
					true, false);
			// The dialog is created non-cancelable and then made cancelable, so the back key can
			// close it.
			mDialog.setCancelable(true);
		}
		noMessageLayout.setVisibility(View.GONE);
		isFirst = false;
		mAsyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... obj) {
				Message msg = handler.obtainMessage();
				try {
					String updateTime = "";
					// On a reload the newest shown item's time is sent, and on a next-page load
					// the oldest shown item's time.
					if (isPull == 1 && mailBoxAdapter.getFirstItem() != null) {
						updateTime = mailBoxAdapter.getFirstItem().getDateTime();
					} else if (isPull == 0 && mailBoxAdapter.getLastItem() != null) {
						updateTime = mailBoxAdapter.getLastItem().getDateTime();
					}
					// With an empty adapter no time is sent, whichever way the list was pulled.
					if (mailBoxAdapter.getCount() < 1) {
						updateTime = "";
					}
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("dateTime", updateTime);
					params.put("schoolId", currentRole.getSchoolId());
					params.put("userId", currentRole.getUserId());
					params.put("areaAbb", currentRole.getAreaAbb());
					params.put("userType", currentRole.getUserType());
					params.put("pageSize", pageSize);
					params.put("page", page);

					String responseBody = MessageApi
							.messageHistoryRequest(aContext, params);
					response = HttpManager.jsonParse(responseBody,
							MessageHistoryListResponse.class);
					// A reply that does not parse to a response counts as a failure, the same as
					// an AppException.
					if (response != null) {
						msg.what = 1;
					} else {
						msg.what = -1;
					}
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
				} finally {
					// Posting in finally means the handler always runs, so the refresh indicator
					// and dialog are closed even after an error.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		mAsyncTask.execute();
	}

	/**
	 * Builds each row from a MessageHistroy item, choosing its status label, color and background
	 * from the checks below.
	 */
	private class MailBoxAdapter extends WrapBaseAdapter<MessageHistroy> {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A recycled row keeps its Holder in the tag, so the view lookups run only when a row
			// is first inflated.
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(MailBoxActivity.this).inflate(
						R.layout.qt_mailbox_list, null);
				holder.mailbox_content_layout = (RelativeLayout) convertView
						.findViewById(R.id.mailbox_content_layout);
				holder.mailbox_content = (TextView) convertView
						.findViewById(R.id.mailbox_content);
				holder.mailbox_datetime = (TextView) convertView
						.findViewById(R.id.mailbox_datetime);
				holder.mailbox_name = (TextView) convertView
						.findViewById(R.id.mailbox_name);
				holder.mailbox_status = (TextView) convertView
						.findViewById(R.id.mailbox_status);
				holder.mailbox_icon = (ImageView) convertView
						.findViewById(R.id.mailbox_icon);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			MessageHistroy item;
			try {
				item = getItem(position);
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				return convertView;
			}

			// The in-memory reply flag, set by onActivityResult, wins over the DAO status.
			if (item.getIsReply() == 1) {
				holder.mailbox_status.setText("已回复");
				holder.mailbox_status.setTextColor(Color.parseColor("#4B7CA2"));
				holder.mailbox_content_layout
						.setBackgroundResource(R.drawable.mailbox_messages);

			} else {
				int status = mailBoxDao.queryStatusByMsgId(item.getMsgId(),
						userId, userType);
				if (status == 1) {
					holder.mailbox_status.setText("已回复");
					holder.mailbox_status.setTextColor(Color
							.parseColor("#4B7CA2"));
					holder.mailbox_content_layout
							.setBackgroundResource(R.drawable.mailbox_messages);
				} else if (status == 2) {
					holder.mailbox_status.setText("已读");
					holder.mailbox_status.setTextColor(getResources().getColor(
							R.color.gray));
					holder.mailbox_content_layout
							.setBackgroundResource(R.drawable.mailbox_messages);
				} else {
					// Lexical string comparison; it matches time order only when both strings use
					// the same fixed-width date format. An equal time gives 0 and counts as
					// unread.
					int value = item.getDateTime().compareTo(
							SharedPreferencesUtil.getString(aContext,
									"first_login_time", ""));
					if (value >= 0) {
						holder.mailbox_content_layout
								.setBackgroundResource(R.drawable.mailbox_messages_new);
						holder.mailbox_status.setText("未读");
						holder.mailbox_status.setTextColor(0xffff0000);
					} else {
						holder.mailbox_status.setText("已读");
						holder.mailbox_status.setTextColor(getResources()
								.getColor(R.color.gray));
						holder.mailbox_content_layout
								.setBackgroundResource(R.drawable.mailbox_messages);
					}
				}
			}

			// A blank image URL falls back to the default head picture; otherwise imageLoader
			// fetches it into the row's icon.
			if (StringUtil.isNulOrBlank(item.getImageUrl())) {
				holder.mailbox_icon
						.setImageResource(R.drawable.public_user_head_nomal);
			} else {
				imageLoader.displayImage(item.getImageUrl(),
						holder.mailbox_icon);
			}
			holder.mailbox_content.setText(item.getContent());
			holder.mailbox_name.setText(item.getSenderName());
			holder.mailbox_datetime.setText(item.getDateTime());
			return convertView;
		}

		/**
		 * Caches the row's child views so getView fills them without searching the layout again.
		 */
		public class Holder {
			private RelativeLayout mailbox_content_layout;
			private TextView mailbox_content;
			private TextView mailbox_name;
			private TextView mailbox_status;
			private TextView mailbox_datetime;
			private ImageView mailbox_icon;
		}
	}

	/**
	 * Runs on the UI thread: it stops the refresh animation, closes the dialog, and on what == 1
	 * appends the page.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPullList.onRefreshComplete();
			mDialog.dismiss();
			if (msg.what == 1) {
				List<MessageHistroy> list = response.getItems();
				mailBoxAdapter.appendToList(list);
				mailBoxAdapter.notifyDataSetChanged();
			} else if (msg.what == -1) {
				AppException.makeToast(aContext, (AppException) msg.obj);
			}
			// Shows the empty-state layout only when no rows remain after this load, including
			// after a failed one.
			if (mailBoxAdapter.getCount() > 0) {
				noMessageLayout.setVisibility(View.GONE);
			} else {
				noMessageLayout.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Closes the keyboard before leaving the screen.
			KeyboardUtility.closeKeyboard(aContext);
			finish();
			break;
		default:
			break;

		}
	}

}
