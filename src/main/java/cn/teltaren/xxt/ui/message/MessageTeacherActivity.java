/*
 * Shows a teacher's message home screen: a header holding a compose button, an eight-entry
 * shortcut grid and an empty-state image, above a pull-to-refresh list of conversations. List
 * contents come from the local database through queryAllMessage, which merges chat and
 * public-account entries. The network is used only by getNewMessageFromNet, whose background task
 * stores fetched messages and then posts to handler so the list is rebuilt on the main thread. The
 * list is also rebuilt in onStart and on each new-message broadcast, and a long press deletes an
 * entry from both the database and the adapter.
 */
package cn.teltaren.xxt.ui.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.teltaren.xxt.AppManager;
import cn.teltaren.xxt.adapter.MessageListAdapter;
import cn.teltaren.xxt.adapter.MessageTeacherAdapter;
import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.bean.MessageList;
import cn.teltaren.xxt.db.bean.NewMessage;
import cn.teltaren.xxt.db.bean.PublicMessage;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.db.dao.GroupDao;
import cn.teltaren.xxt.db.dao.PublicMessageDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.IMService;
import cn.teltaren.xxt.net.InstanceMessageHelper;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.net.response.MessageListResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.nav.askreply.AskReplyListAcitivity;
import cn.teltaren.xxt.ui.nav.attendance.QTAttendanceActivity;
import cn.teltaren.xxt.ui.nav.exam.ExamListActivity;
import cn.teltaren.xxt.ui.nav.homework.HomeworkListActivity;
import cn.teltaren.xxt.ui.nav.notice.NoticeListAcitivity;
import cn.teltaren.xxt.ui.nav.schedule.ScheduleActivity;
import cn.teltaren.xxt.ui.nav.studentcomment.StudentCommentListActivity;
import cn.teltaren.xxt.ui.popup.GuidePagePopup;
import cn.teltaren.xxt.ui.popup.SendMsgPopup;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.SharedPreferencesUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 即时通信列表容器类
 */
public class MessageTeacherActivity extends BaseActivity {

	private static final String TAG = "MessageTeacher";

	private PullToRefreshListView pullListView;
	private ListView listView;
	private View headerView;
	private MessageListAdapter messageListAdapter;
	private ChatMessageDao chatMessagedao;
	private PublicMessageDao publicMessagedao;
	private GroupDao groupDao;
	private AsyncTask refreshAsyncTask, publicAsyncTask;

	private GridView gridView;
	private MessageTeacherAdapter messageNavAdapter;

	private ImageView imgAddIcon;
	private ImageView imgLoadEmpty;

	/**
	 * Created while the activity is constructed, so it runs on the main thread. It stops the
	 * refresh animation for every message, rebuilds the list when what is 1, and otherwise shows a
	 * no-new-messages toast, as when an exception leaves what at its default 0.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pullListView.onRefreshComplete();
			if (msg.what == 1) {
				// 查询全部消息
				queryAllMessage();
			} else {
				UIUtil.showToast(aContext, "暂无新消息");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_teacher_activity);
		initView();
		initGridView();
		initListview();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity; priority 1 only matters for ordered broadcasts.
		intentFilter = new IntentFilter("cn.teltaren.xxt.new.message");
		intentFilter.setPriority(1);
		registerReceiver(newMessageReceiver, intentFilter);
		// 自动获取最新消息
		getNewMessageFromNet();
		// 检查新手引导页面
		AppManager.startGuideActivity(this, GuidePagePopup.MESSAGE_LIST_TEACHER, userId, userType);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		publicMessagedao = new PublicMessageDao(aContext);
		chatMessagedao = new ChatMessageDao(aContext);
		groupDao = new GroupDao(aContext);
		// Inflated without a parent and later added to the list as a header, so the grid, compose
		// icon and empty image scroll with the conversations.
		headerView = getLayoutInflater().inflate(R.layout.message_teacher_head, null);
		imgLoadEmpty = (ImageView) headerView.findViewById(R.id.img_load_empty);

		imgAddIcon = (ImageView) headerView.findViewById(R.id.img_add_icon);
		imgAddIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(aContext, SendMsgPopup.class));
			}
		});
	}

	private void initGridView() {
		gridView = (GridView) headerView.findViewById(R.id.teacher_gridView1);
		messageNavAdapter = new MessageTeacherAdapter(MessageTeacherActivity.this);
		gridView.setAdapter(messageNavAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = intentForPosition(position);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// A grid position indexes clazzs directly, so position 3, the outbox entry, opens
		// MessageHistoryActivity.
		List<NewMessage> list = new ArrayList<NewMessage>();
		NewMessage nm1 = new NewMessage("作业", R.drawable.t_new_homework);
		NewMessage nm2 = new NewMessage("通知", R.drawable.t_new_notice);
		NewMessage nm3 = new NewMessage("点评", R.drawable.t_new_stu_comment);
		NewMessage nm4 = new NewMessage("发件箱", R.drawable.t_new_sms_history);
		NewMessage nm5 = new NewMessage("答疑", R.drawable.p_new_ask_reply);
		NewMessage nm6 = new NewMessage("考勤", R.drawable.p_new_attendance);
		NewMessage nm7 = new NewMessage("课程表", R.drawable.p_new_schedule);
		NewMessage nm8 = new NewMessage("成绩", R.drawable.p_new_exam);
		list.add(nm1);
		list.add(nm2);
		list.add(nm3);
		list.add(nm4);
		list.add(nm5);
		list.add(nm6);
		list.add(nm7);
		list.add(nm8);
		messageNavAdapter.appendToList(list);
		messageNavAdapter.notifyDataSetChanged();
	}

	/**
	 * Order must match the grid items: homework, notice, comment, outbox, questions, attendance,
	 * timetable, exams.
	 */
	private Class<?>[] clazzs = { HomeworkListActivity.class, NoticeListAcitivity.class,
			StudentCommentListActivity.class, MessageHistoryActivity.class, AskReplyListAcitivity.class,
			QTAttendanceActivity.class, ScheduleActivity.class, ExamListActivity.class };

	protected Intent intentForPosition(int position) {
		return new Intent(this, clazzs[position]);
	}

	private void initListview() {
		pullListView = (PullToRefreshListView) findViewById(R.id.teacher_listview);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> arg0) {
				getNewMessageFromNet();
			}
		});
		listView = pullListView.getRefreshableView();
		listView.addHeaderView(headerView);
		messageListAdapter = new MessageListAdapter(aContext, currentRole);
		listView.setAdapter(messageListAdapter);
		listView.setDividerHeight(0);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Subtracting 2 turns the list row into an adapter index, so row 2 is the first
				// conversation; normal clicks below use the same offset.
				deleteDialog(arg2 - 2);
				// Returning true consumes the long press so the item click does not also fire.
				return true;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// msgType 1 opens a one-to-one or group chat from the entry's contact and group
				// fields; any other type opens the public-account list with pid, unread count and
				// name in a Bundle.
				MessageList msg = messageListAdapter.getItem(position - 2);
				if (msg != null) {
					if (msg.getMsgType() == 1) {
						int ContactId = msg.getContactId();
						int ContactType = msg.getContactType();
						String ContactName = msg.getContactName();
						String ContactAvatar = msg.getContactAvatarThumb();
						int groupId = msg.getgroupId();
						int chatType = msg.getchatType();
						IntentUtil.gotoChatActivity(aContext, ContactId, ContactType, ContactName, ContactAvatar,
								groupId, chatType);
					} else {
						Bundle b = new Bundle();
						b.putInt("pid", msg.getPid());
						b.putInt("unReadSum", msg.getUnReadSum());
						b.putString("name", msg.getContactName());
						IntentUtil.startActivity(aContext, PublicMessageListAcitivity.class, b);
					}
				}
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding on every onStart makes the list reflect database changes made while another
		// screen was in front.
		queryAllMessage();
	}

	private void queryAllMessage() {
		// Public-account entries are appended after the chat entries. The merged list is re-sorted
		// only when at least one public entry exists; otherwise the chat DAO's own order is kept.
		List<MessageList> list = chatMessagedao.queryAllMessage(groupDao, userId, userType);
		List<MessageList> publicList = publicMessagedao.queryAllMessage(userId, userType);
		list.addAll(publicList);
		if (publicList != null && publicList.size() != 0) {
			Collections.sort(list, new Comparator<MessageList>() {
				@Override
				public int compare(MessageList arg0, MessageList arg1) {
					// Comparing arg1 to arg0 reverses the natural order, so the entry with the
					// later dateTime is placed first.
					return arg1.getDateTime().compareTo(arg0.getDateTime());
				}
			});
		}
		// Clearing before appending makes each call replace the whole list instead of adding
		// duplicates; the empty image then follows the final count.
		messageListAdapter.clear();
		messageListAdapter.appendToList(list);
		messageListAdapter.notifyDataSetChanged();
		if (messageListAdapter.getCount() == 0) {
			imgLoadEmpty.setVisibility(View.VISIBLE);
		} else {
			imgLoadEmpty.setVisibility(View.GONE);
		}
	}

	/**
	 * 从网络获取消息，并插入数据库
	 */
	private void getNewMessageFromNet() {
		// Runs the fetch off the main thread. msg is obtained up front with what 0, and the
		// finally block always sends it, so the refresh spinner stops whether the request succeeds
		// or throws.
		refreshAsyncTask = new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					String responseBody;
					// Sends the timestamp saved after an earlier fetch, or the default when none
					// has been saved yet.
					String newMessageDt = SharedPreferencesUtil.getString(aContext, "sp_newmessage", "");
					responseBody = MessageApi.getSMSListRequest(aContext, newMessageDt);
					MessageListResponse response = HttpManager.jsonParse(responseBody, MessageListResponse.class);
					IMService.reSetHeadRate(response.getH(), response.getM(), response.getL());
					List<ChatMessage> chatMessagelist = response.getItems();
					if (chatMessagelist != null && chatMessagelist.size() != 0) {
						// 把消息插入数据库
						InstanceMessageHelper.insertReceiverMessage(aContext, chatMessagelist, userId, userType);
						// 反馈消息已读
						InstanceMessageHelper.feedbackMessageReaded(aContext, chatMessagelist);
					}
					List<PublicMessage> publicMessagelist = response.getpublicItems();
					if (publicMessagelist != null && publicMessagelist.size() != 0) {
						// Each public message's unread count is the count already stored for its
						// pid plus one, read before the insert; for example, 3 stored unread gives
						// 4.
						for (int i = 0; i < publicMessagelist.size(); i++) {
							int unReadSum = publicMessagedao.queryPublicMessageUnreadsum(publicMessagelist.get(i)
									.getPid(), userId, userType);
							publicMessagelist.get(i).setUnReadSum(unReadSum + 1);
							publicMessagedao.insertPublicMessage(publicMessagelist.get(i), userId, userType);
						}
						// Saved only inside this branch, so a response with chat items but no
						// public items leaves the stored timestamp unchanged.
						SharedPreferencesUtil.saveString(aContext, "sp_newmessage",
								response.getoperationTime()); // 保存时间戳
					}
					// Reached only when nothing above threw, so the handler rebuilds the list even
					// when both item lists were empty.
					msg.what = 1;
					return null;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		refreshAsyncTask.execute();
	}

	/**
	 * 删除弹框
	 * @param position
	 */
	private void deleteDialog(final int position) {
		final MessageList msg = messageListAdapter.getItem(position);
		if (msg != null) {
			String content = "";
			// Picks the single menu label: group chat (chatType 3), other chat, or public account.
			// Any other msgType gets an empty label, but tapping it still removes the row from the
			// list.
			switch (msg.getMsgType()) {
			case 1:
				if (msg.getchatType() == 3) {
					content = "删除该群组聊天";
				} else {
					content = "删除该聊天";
				}
				break;
			case 2:
				content = "删除该公众号";
				break;
			default:
				break;
			}

			Dialog alertDialog = new AlertDialog.Builder(this).setItems(new String[] { content },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (msg.getMsgType()) {
							case 1:
								if (msg.getchatType() == 3) {
									// Deletion keys differ by kind. A group chat uses "groupId"
									// plus the group id. Another chat joins contact id and contact
									// type as text, so contact 12 of type 3 gives "123". A public
									// account uses its pid as a string.
									chatMessagedao.deleteMessage("groupId" + msg.getgroupId(), userId, userType);
								} else {
									chatMessagedao.deleteMessage("" + msg.getContactId() + msg.getContactType(),
											userId, userType);
								}
								break;
							case 2:
								publicMessagedao.deletePublicMessage(msg.getPid() + "", userId, userType);
								break;
							default:
								break;

							}
							// Removes the row in place rather than re-querying, using the adapter
							// index captured when the dialog was built.
							messageListAdapter.getList().remove(position);
							messageListAdapter.notifyDataSetChanged();
						}
					}).create();
			alertDialog.show();

		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; without it the receiver would stay registered
		// after the activity is gone.
		unregisterReceiver(newMessageReceiver);
		super.onDestroy();
	}

	/**
	 * 定义系统消息广播
	 */
	private IntentFilter intentFilter;
	/**
	 * On each broadcast, rebuilds the list from the local database without contacting the network.
	 */
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "收都新消息广播");
			queryAllMessage();
		}
	};

}
