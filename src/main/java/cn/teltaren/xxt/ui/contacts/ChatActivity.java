/*
 * Runs a one-to-one or group chat screen. It reads the conversation identity from the launching
 * intent, shows stored history from the local database page by page, and lets the user add text,
 * picture and recorded-voice messages. Each new message is built by bulidBaseChatMessage, flagged
 * as not sent and handed to ChatAdapter, which holds the visible list; hasMsgSending reads that
 * list to block new input while a message is still sending. Lifecycle calls come in pairs: onStart
 * registers the new-message receiver and onStop unregisters it, and initRecord adds a floating
 * recording overlay to the window that onDestroy removes. The unsent draft is read in initEditView
 * and written back in onDestroy under the same key.
 */
package cn.teltaren.xxt.ui.contacts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.ChatAdapter;
import cn.teltaren.xxt.db.bean.Audio;
import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.bean.ChatMessageDraft;
import cn.teltaren.xxt.db.bean.Contact;
import cn.teltaren.xxt.db.bean.GroupList;
import cn.teltaren.xxt.db.bean.Image;
import cn.teltaren.xxt.db.dao.ChatMessageDao;
import cn.teltaren.xxt.db.dao.ContactsDao;
import cn.teltaren.xxt.db.dao.GroupDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.FileManager;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.IMService;
import cn.teltaren.xxt.net.api.GroupApi;
import cn.teltaren.xxt.net.response.GroupInfoResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.message.GroupInfoActivity;
import cn.teltaren.xxt.ui.popup.PreviewPopup;
import cn.teltaren.xxt.ui.popup.SelectPicPopup;
import cn.teltaren.xxt.ui.popup.SelectPicPopup.OnSelectPicClickCallBack;
import cn.teltaren.xxt.utils.AudioUtility;
import cn.teltaren.xxt.utils.AudioUtility.AudioStatusListener;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.utils.IntentUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener, picture-chooser callback and recorder listener, so
 * SelectPicPopup and AudioUtility call straight back into this activity.
 */
public class ChatActivity extends BaseActivity implements OnClickListener,
		OnSelectPicClickCallBack, AudioStatusListener {
	private static final String TAG = "ChatActivity";
	/**
	 * Request code for the group info screen; OPEN_ALBUM and OPEN_CAMERA below are the codes for
	 * the picture preview screen, and onActivityResult switches on these values, so they must stay
	 * distinct.
	 */
	private static final byte GROUPINFO = 6;
	/**
	 * Static and public so other code can ask whether a chat screen is in the foreground; it is
	 * true from onResume until onStop.
	 */
	public static boolean isVisible = false;
	private static final byte OPEN_ALBUM = 3;
	private static final byte OPEN_CAMERA = 4;
	private static final byte PHOTO_CAPTURE = 5;
	private LinearLayout buttomLayout;
	private Button btnAddPic1, btnAddPic2;
	private Button butWriteTxtIcon;
	private Button btnChatRecordIcon;
	private ViewSwitcher vs;
	private Button btnSend;
	private EditText editText;
	private ImageView btnContactsDetail, btnGroupDetail;
	private File mPicFile;
	private Uri imageUri;
	private ImageView btnBack;
	private ListView listView;
	private int contactId;
	private int contactType;
	private String contactAvatar;
	private String contactName;
	private Contact contact;
	private Bundle bundle;
	private int messageType;
	private TextView tvTitle;
	private PullToRefreshListView mPullList;
	private int groupId;
	private int pageStart;
	private ChatAdapter chatAdapter;
	private ChatMessageDao chatdao;
	private ContactsDao contactsDao;
	private GroupDao groupdao;
	private GroupList group;
	private IntentFilter intentFilter;
	private AudioUtility mAudioUtility;
	private Toast mRecAudioShortToast;
	private View mRecAudioDialog;
	private ImageView mRecAudioDialogImg;
	private TextView mRecAudioDialogTxt;
	private File mRecordFile;
	private Button btnChatRecord;
	/**
	 * Set on the first press of the record button so a repeated ACTION_DOWN does not start a
	 * second recording; cleared on ACTION_UP.
	 */
	private boolean isAudioBtnTouch = false;
	private int mRecordTime;
	private ChatMessageDraft chatMessageDraft = null;
	private AnimationDrawable mRecAudioImgAnim, mAudioBtnSmallLeft,
			mAudioBtnAnimRight;
	private boolean isgroupchat = false;

	/**
	 * On each new-message broadcast, reloads the newest page of history from offset 0 through
	 * loadChatHistory, which clears the adapter and scrolls to the bottom.
	 */
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Log.i(TAG, "收到新消息广播");
			new AsyncTask<Void, Void, Void>() {
				List<ChatMessage> chatList = null;

				@Override
				protected Void doInBackground(Void... params) {
					loadChatHistory(contactId, contactType, 0, false);
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					if (chatList != null) {
						chatAdapter.appendToTopList(chatList);
					}
					chatAdapter.notifyDataSetChanged();
				}
			}.execute();
		}
	};

	/**
	 * Order matters: the DAOs must exist before initBundle queries them, initBundle must set
	 * isgroupchat, group and contact before initTitle reads them, and initListView must create
	 * chatAdapter before initEditView, initRecord and the first history load use it.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_chat_activity);

		chatdao = new ChatMessageDao(aContext);
		groupdao = new GroupDao(aContext);
		contactsDao = new ContactsDao(aContext);

		initBundle();
		initTitle();
		initListView();
		initEditView();
		initRecord();

		loadChatHistory(contactId, contactType, pageStart, false);
	}

	/**
	 * Walks the adapter from the newest item downwards and refuses to leave while a message there
	 * is still flagged as sending, showing a toast instead.
	 */
	public void onBackPressed() {
		int num = chatAdapter.getCount() - 1;
		for (int i = num; i > 0; i--) {
			ChatMessage cm = chatAdapter.getItem(i);
			if (cm != null && cm.isSending()) {
				UIUtil.showToast(aContext, "消息正在发送,请稍后再退出!");
				return;
			}
		}
		super.onBackPressed();
	}

	private void initBundle() {
		// Precondition: the launching intent carries extras; int keys that are absent read as 0.
		bundle = getIntent().getExtras();
		messageType = bundle.getInt("messageType");
		groupId = bundle.getInt("groupId");
		contactId = bundle.getInt("contactId");
		contactType = bundle.getInt("contactType");
		contactAvatar = bundle.getString("contactAvatar");
		contactName = bundle.getString("contactName");

		//消息类型为3时为群聊
		if (messageType == 3) {
			isgroupchat = true;
		}

		//群聊获取群组信息，否则查询联系人
		if (isgroupchat) {
			//查询本地群组，为空则使用默认值，再从网络获取

			group = groupdao.queryGroup(groupId, userId, userType);

			// The placeholder makes the current user the creator and leaves the image paths empty,
			// so group is not null when initTitle and bulidBaseChatMessage read it.
			if (group == null) {
				group = new GroupList();
				group.setcreatorId(userId);
				group.setcreatorType(userType);
				group.setid(groupId);
				group.setname("群组");
				group.setoriginal("");
				group.setstatus(1);
				group.setthumb("");
			}

			// Runs in the background and later only replaces the group field and the local row;
			// the title set by initTitle keeps the placeholder or cached name.
			getGroupInfo();

		} else {
			//查询联系人
			contact = contactsDao.queryById(contactId, contactType, userId,
					userType);

			// Falls back to the name, avatar and ids passed in the intent, so contact is not null
			// for initTitle, onClick and bulidBaseChatMessage.
			if (contact == null) {

				contact = new Contact();
				contact.setContactName(contactName);
				contact.setAvatarThumb(contactAvatar);
				contact.setContactId(contactId);
				contact.setContactType(contactType);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registered with priority 1000 on every onStart and released in onStop, so the receiver
		// only works while the screen is visible.
		intentFilter = new IntentFilter("cn.teltaren.xxt.new.message");
		intentFilter.setPriority(1000);
		ChatActivity.this.registerReceiver(newMessageReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isVisible = true;
		// Raises the IM service heartbeat rate while the chat is in front; onStop sets it back to
		// the normal rate.
		IMService.setCurrentHeadRat(IMService.QUICK_RATE);
	}

	private void initTitle() {
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnContactsDetail = (ImageView) findViewById(R.id.btn_contacts_detail);
		btnGroupDetail = (ImageView) findViewById(R.id.btn_group_detail);
		btnContactsDetail.setOnClickListener(this);
		btnGroupDetail.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		// 如果是群聊
		if (isgroupchat) {
			tvTitle.setText(group.getname());

			btnContactsDetail.setVisibility(View.GONE);
			btnGroupDetail.setVisibility(View.VISIBLE);
		} else {
			// 如果是联系人
			tvTitle.setText(contact.getContactName());
			btnContactsDetail.setVisibility(View.VISIBLE);
			btnGroupDetail.setVisibility(View.GONE);
		}

		// Registers this activity as the static callback target of SelectPicPopup, so the choice
		// made there arrives in onSelectPicClickListener.
		SelectPicPopup.setClickCallBack(this);
	}

	private void initListView() {
		mPullList = (PullToRefreshListView) findViewById(R.id.chat_listview);
		mPullList
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> arg0) {
						// 下拉加载会话历史
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								// The next page starts after the items already shown: with 20
								// messages loaded the query starts at offset 20, and because
								// isPull is true the result is prepended.
								pageStart = chatAdapter.getCount();
								loadChatHistory(contactId, contactType,
										pageStart, true);
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								mPullList.onRefreshComplete();
							}
						}.execute();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> arg0) {
					}
				});
		listView = mPullList.getRefreshableView();
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		String areaAbb = this.currentRole.getAreaAbb();
		chatAdapter = new ChatAdapter(this, aContext, userId, userType, areaAbb);
		chatAdapter.setIsgroupchat(isgroupchat);
		listView.setAdapter(chatAdapter);
	}

	private void initEditView() {
		buttomLayout = (LinearLayout) findViewById(R.id.buttom_layout);
		vs = (ViewSwitcher) findViewById(R.id.viewSwitcher1);
		editText = (EditText) findViewById(R.id.chat_edit);
		// Calls UIUtil.setSkin with true on press and false on release; returning false lets the
		// EditText still handle the touch as usual.
		editText.setOnTouchListener(new OnTouchListener() {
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

		// The draft key is the ids joined as decimal text: group 12, contact 3, type 1 give "1231"
		// in a group chat and "31" in a one-to-one chat; onDestroy must write with the same format
		// or the draft is not found again.
		chatMessageDraft = chatdao.queryDraftById(isgroupchat ? "" + groupId + contactId + contactType
				: "" + contactId + contactType, userId, userType);
		if (chatMessageDraft != null) {
			editText.setText(chatMessageDraft.gettext());
			editText.setSelection(editText.getEditableText().length());
		}

		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// While the input has focus the list scrolls to the bottom whenever items are
					// added, so the newest message stays in view.
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				} else {
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				}
			}
		});
		btnAddPic1 = (Button) findViewById(R.id.btn_chat_add_image1);
		btnAddPic1.setOnClickListener(this);
		btnChatRecordIcon = (Button) findViewById(R.id.btn_chat_add_audio);
		btnChatRecordIcon.setOnClickListener(this);
		btnAddPic2 = (Button) findViewById(R.id.btn_chat_add_image2);
		btnAddPic2.setOnClickListener(this);
		butWriteTxtIcon = (Button) findViewById(R.id.btn_chat_add_txt);
		butWriteTxtIcon.setOnClickListener(this);

		btnSend = (Button) findViewById(R.id.chat_btn_send);
		btnSend.setOnClickListener(this);
		// Sending is allowed only when the current role code contains "TongXunLuV2"; otherwise the
		// text box, first picture button, record toggle and send button are disabled and a long
		// toast explains why.
		if (!TextUtils.isEmpty(currentRole.getRoleCode())
				&& currentRole.getRoleCode().contains("TongXunLuV2")) {
			editText.setEnabled(true);
			btnAddPic1.setEnabled(true);
			btnChatRecordIcon.setEnabled(true);
			btnSend.setEnabled(true);
		} else {
			editText.setEnabled(false);
			btnAddPic1.setEnabled(false);
			btnChatRecordIcon.setEnabled(false);
			btnSend.setEnabled(false);
			Toast.makeText(aContext, "您没有权限发送消息,此功能仅针对和教育收费用户开放。",
					Toast.LENGTH_LONG).show();
		}
	}

	private void initRecord() {
		mAudioUtility = new AudioUtility(this, this);
		// The three animations are loaded once and reused: onRecordStart plays the first,
		// onPlayCompletion stops the two playback ones.
		mRecAudioImgAnim = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_record_audio_dialog_anim);
		mAudioBtnSmallLeft = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_audio_playing_left_anim);
		mAudioBtnAnimRight = (AnimationDrawable) getResources().getDrawable(
				R.anim.chat_audio_playing_right_anim);
		mRecAudioDialog = LayoutInflater.from(this).inflate(
				R.layout.chat_record_audio_dialog, null);
		mRecAudioDialogImg = (ImageView) mRecAudioDialog
				.findViewById(R.id.record_audio_dialog_img);
		mRecAudioDialogTxt = (TextView) mRecAudioDialog
				.findViewById(R.id.record_audio_dialog_txt);
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		// The overlay goes directly into the window rather than the layout, with not-focusable and
		// not-touchable flags so the finger on the record button keeps receiving events; it starts
		// invisible and onDestroy must remove it.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,
				LayoutParams.TYPE_APPLICATION,
				LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).addView(
				mRecAudioDialog, layoutParams);

		//为了按下录音按钮，判断是否还有未发送完成消息，有消息，不能操作
		btnChatRecord = (Button) findViewById(R.id.btn_chat_record);
		btnChatRecord.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Playback is stopped on every touch event, before the sending check.
				chatAdapter.stopPlayAudio();
				if (hasMsgSending()) {
					UIUtil.showToast(aContext, "消息正在发送,请稍候!");
					return false;
				}
				// Masking the action drops the pointer-index bits, so only plain down and up start
				// and end recording; returning false leaves the event to the button.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					if (isAudioBtnTouch == false) {
						mAudioUtility.recordAudioBegin();
						isAudioBtnTouch = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					mAudioUtility.recordAudioEnd();
					isAudioBtnTouch = false;
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	// 分页从数据库加载会话历史, 是否下拉
	private void loadChatHistory(final int contactId, final int contactType,
			final int pageStart, final boolean isPull) {
		// Queries the page and marks the conversation read off the UI thread, then updates the
		// adapter on the UI thread. In a group chat the contactId and contactType parameters are
		// not used; the groupId field selects the history.
		new AsyncTask<Void, Void, Void>() {
			List<ChatMessage> chatList = null;

			@Override
			protected Void doInBackground(Void... params) {
				Log.d(TAG, "loadChatHistory");

				// 如果是群聊
				if (isgroupchat) {
					chatList = chatdao.queryGroupHistory(groupId, userId,
							userType, pageStart);
					chatdao.setReaded(groupId, userId, userType);

				}
				// 如果是联系人
				else {
					chatList = chatdao.queryChatHistory(contactId,
							contactType, userId, userType, pageStart);
					chatdao.setReaded(contactId, contactType, userId, userType);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (chatList != null) {
					// 避免已经有历史消息了，再从第一条开始加载得临时处理。
					if (isPull == false) {
						// A non-pull load replaces the whole list with the newest page; a pull
						// keeps what is shown and puts the older page on top.
						chatAdapter.clear();
					}
					chatAdapter.appendToTopList(chatList);
				}
				chatAdapter.notifyDataSetChanged();
				// Only a fresh load jumps to the last row; a pull keeps the current position.
				if (!isPull) {
					listView.setSelection(chatAdapter.getCount());
				}
			}
		}.execute();
	}

	/**
	 * Checks one item only, at index count minus header views: with 5 messages and one header view
	 * it looks at index 4, the newest message.
	 */
	private boolean hasMsgSending() {
		boolean isSending = false;
		ChatMessage cm = chatAdapter.getItem(chatAdapter.getCount()
				- listView.getHeaderViewsCount());
		if (cm != null && cm.isSending()) {
			isSending = true;
		}
		return isSending;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			KeyboardUtility.closeKeyboard(aContext);
			onBackPressed();
			break;
		case R.id.btn_contacts_detail:
			// 查看联系人详细信息
			Bundle bundle_contacts = new Bundle();
			bundle_contacts.putParcelable("contact", contact);
			IntentUtil.startActivity(aContext, PersonalDetailsActivity.class,
					bundle_contacts);
			break;
		case R.id.btn_group_detail:
			// 查看群组详细信息
			Bundle bundle_group = new Bundle();
			bundle_group.putInt("groupId", groupId);
			// Opened for a result so onActivityResult can react to changed group details (type 1)
			// or leaving the chat (type 2).
			IntentUtil.startActivityForResult(aContext, GroupInfoActivity.class,
					GROUPINFO, bundle_group);
			break;
		case R.id.btn_chat_add_image1:
		case R.id.btn_chat_add_image2:
			if (!hasMsgSending()) {
				chatAdapter.stopPlayAudio();
				startActivity(new Intent(aContext, SelectPicPopup.class));
			} else {
				UIUtil.showToast(aContext, "消息正在发送,请稍候!");
			}
			break;
		case R.id.btn_chat_add_audio:
			// Both toggle buttons call showNext on the switcher, which alternates its two
			// children, swapping between text input and the voice button; the record button is
			// shown or hidden to match.
			btnChatRecord.setVisibility(View.VISIBLE);
			vs.showNext();
			break;
		case R.id.chat_btn_send:
			if (!hasMsgSending()) {
				chatAdapter.stopPlayAudio();
				sendTxt();
			} else {
				UIUtil.showToast(aContext, "消息正在发送,请稍候!");
			}
			break;
		case R.id.btn_chat_add_txt:
			KeyboardUtility.closeKeyboard(aContext);
			btnChatRecord.setVisibility(View.GONE);
			vs.showNext();
			break;
		default:
			break;
		}
	}

	/**
	 * Fills the fields common to every outgoing message: sender from the current role, unread, not
	 * yet sent, the time as text and sortGist as epoch milliseconds for ordering.
	 */
	private ChatMessage bulidBaseChatMessage() {
		ChatMessage msg = new ChatMessage();
		msg.setUserId(userId);
		msg.setUserType(userType);
		msg.setIsReaded(0);
		msg.setNotSend(true);
		msg.setDateTime(DateUtil.dateToString(new Date()));
		msg.setSortGist(new Date().getTime());
		msg.setAvatar(currentRole.getAvatar());
		msg.setAvatarThumb(currentRole.getAvatarThumb());
		msg.setSenderName(currentRole.getUserName());
		msg.setSenderId(currentRole.getUserId());
		msg.setSenderType(currentRole.getUserType());
		msg.setgroupId(groupId);
		msg.setReceiverId(contactId);
		msg.setReceiverType(contactType);

		// Group messages get chatId "groupId" followed by the id and messageType 3; one-to-one
		// messages get the contact id and type joined, for example "31", and messageType 0. This
		// differs from the draft key format.
		if (isgroupchat) {
			msg.setChatId("groupId" + groupId);
			msg.setReceiverName(group.getname());
			msg.setChatAvatarThumb(group.getthumb());
			msg.setmessageType(3);
		} else {
			msg.setChatId("" + contactId + contactType);
			msg.setReceiverName(contact.getContactName());
			msg.setChatAvatarThumb(contact.getAvatarThumb());
			msg.setmessageType(0);
		}

		return msg;
	}

	/**
	 * Rejects empty text and anything over 250 characters (250 passes, 251 shows a toast);
	 * otherwise clears the box and appends the message flagged not sent. This class makes no
	 * network call for it.
	 */
	private void sendTxt() {
		String content = editText.getText().toString();
		if (StringUtil.isEmpty(content)) {
			UIUtil.showToast(aContext, "消息内容不能为空");
		} else if (content.length() > 250) {
			UIUtil.showToast(aContext, "消息不可超过250字符");
		} else {
			editText.setText(null);
			ChatMessage msg = bulidBaseChatMessage();
			msg.setContent(content);
			chatAdapter.appendToList(msg);
			chatAdapter.notifyDataSetChanged();
			listView.setSelection(chatAdapter.getCount());
		}
	}

	/**
	 * Writes the bitmap as a JPEG into the image cache, named from the current time; if saving
	 * throws, nothing is appended. The message keeps the local file path as its original image.
	 */
	private void uploadImage(Bitmap bitmap) {
		String fileName = DateUtil.getCurrentTime() + ".jpg";
		String filePath = FileManager.getImageCachePath(aContext)
				+ File.separator + fileName;
		try {
			ImageUtil.saveBitmapToFile(bitmap, filePath);
		} catch (Exception e) {
			e.printStackTrace();

			return;
		}

		Image img = new Image();
		img.setOriginal(filePath);
		List<Image> images = new ArrayList<Image>();
		images.add(img);
		ChatMessage msg = bulidBaseChatMessage();
		msg.setImages(images);

		chatAdapter.appendToList(msg);
		chatAdapter.notifyDataSetChanged();
		listView.setSelection(chatAdapter.getCount());
	}

	@Override
	public void onRecordPrepare() {
		// Prepare shows the overlay with a still image; onRecordStart then swaps in the running
		// animation.
		mRecAudioDialog.setVisibility(View.VISIBLE);
		mRecAudioDialogImg.setImageResource(R.drawable.record_audio_start00);
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_prepare);
	}

	@Override
	public void onRecordStart() {
		mRecAudioDialog.setVisibility(View.VISIBLE);
		mRecAudioDialogImg.setImageDrawable(mRecAudioImgAnim);
		mRecAudioDialogTxt.setText(R.string.record_audio_dialog_start);
		mRecAudioImgAnim.start();
	}

	@Override
	public void onRecordStop(final String recAudioFileName, int duration) {
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		// Builds the path from the audio cache folder and the reported name; only an existing file
		// becomes a voice message with that duration, otherwise a toast asks to retry.
		mRecordFile = new File(FileManager.getAudioCachePath(aContext)
				+ File.separator + recAudioFileName);
		if (mRecordFile.exists()) {
			mRecordTime = duration;
			uploadAudio(mRecordFile, mRecordTime);
		} else {
			UIUtil.showToast(aContext, "录音失败，请重试");
			mRecordFile = null;
		}
	}

	@Override
	public void onRecordError() {
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		intiRecToast(R.string.record_audio_dialog_error);
		mRecAudioShortToast.show();
	}

	/**
	 * Builds a fresh centred toast on each call, reusing the overlay layout with the too-short
	 * image and the given text.
	 */
	private void intiRecToast(int resid) {
		View toastLayout = LayoutInflater.from(this).inflate(
				R.layout.chat_record_audio_dialog, null);
		ImageView toastImg = (ImageView) toastLayout
				.findViewById(R.id.record_audio_dialog_img);
		TextView toastTxt = (TextView) toastLayout
				.findViewById(R.id.record_audio_dialog_txt);
		toastImg.setImageResource(R.drawable.record_audio_too_short);
		toastTxt.setText(resid);
		mRecAudioShortToast = new Toast(aContext);
		mRecAudioShortToast.setGravity(Gravity.CENTER, 0, 0);
		mRecAudioShortToast.setDuration(Toast.LENGTH_SHORT);
		mRecAudioShortToast.setView(toastLayout);
	}

	@Override
	public void onRecordTooShort() {
		mRecAudioImgAnim.stop();
		mRecAudioDialog.setVisibility(View.INVISIBLE);
		intiRecToast(R.string.record_audio_dialog_too_short);
		mRecAudioShortToast.show();
	}

	@Override
	public void onPlayStart() {
		chatAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPlayCompletion() {
		// Stops both playback animations and refreshes the list so the rows redraw in their idle
		// state.
		mAudioBtnSmallLeft.stop();
		mAudioBtnAnimRight.stop();
		chatAdapter.notifyDataSetChanged();
	}

	private void uploadAudio(final File audioFile, int audioDuration) {
		Audio audio = new Audio();
		audio.setDuration(audioDuration);
		// The audio url is the local absolute path of the recording; the list holds exactly one
		// entry.
		audio.setUrl(audioFile.getAbsolutePath());
		List<Audio> audios = new ArrayList<Audio>(1);
		audios.add(audio);
		ChatMessage msg = bulidBaseChatMessage();
		msg.setAudios(audios);
		chatAdapter.appendToList(msg);
		chatAdapter.notifyDataSetChanged();
		listView.setSelection(chatAdapter.getCount());
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case OPEN_ALBUM:
			case OPEN_CAMERA:
				// Album and camera both return from PreviewPopup with the picture path in the
				// "imagePath" extra; the file must exist before it is decoded.
				String imagePath = null;
				if (data != null) {
					imagePath = data.getStringExtra("imagePath");
					mPicFile = new File(imagePath);
				}

				if (mPicFile != null && mPicFile.exists()) {
					//图片按400*600采样解码
					Bitmap bitmap = ImageUtil
							.decodeSampledBitmapFromFile(imagePath, 400, 600);

					if (bitmap != null) {
						uploadImage(bitmap);
					} else {
						Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			case PHOTO_CAPTURE:
				if (mPicFile.exists()) {
					//图片按400*600采样解码
					Bitmap temp = ImageUtil.decodeSampledBitmapFromFile(
							imageUri.getPath(), 400, 600);
					if (temp == null) {
						Toast.makeText(this, "添加图片失败，请重试", Toast.LENGTH_LONG)
								.show();
					}
				}
				break;
			case GROUPINFO:
				// Type 1 means group details changed, so the group is reread from the local table
				// and the title refreshed; type 2 passes type 2 back to the caller and closes this
				// chat, as exitActivity does.
				int type = data.getIntExtra("type", -1);
				if (type == 1) {
					if (isgroupchat) {
						group = groupdao.queryGroup(groupId, userId, userType);
						tvTitle.setText(group.getname());
					}
				} else if (type == 2) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("type", 2);
					intent.putExtras(bundle);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	// 照片选取
	@Override
	public void onSelectPicClickListener(View v) {
		// Both choices open PreviewPopup with an "openMethod" extra; the request code decides
		// which branch of onActivityResult receives the picture.
		switch (v.getId()) {
		// 拍照
		case R.id.alert_dialog_btn_capture:
			Intent intentCapture = new Intent(this, PreviewPopup.class);
			intentCapture.putExtra("openMethod", "camera");
			startActivityForResult(intentCapture, OPEN_CAMERA);
			break;
		// 从系统相册选择
		case R.id.alert_dialog_btn_pick:
			Intent intentPick = new Intent(this, PreviewPopup.class);
			intentPick.putExtra("openMethod", "album");
			startActivityForResult(intentPick, OPEN_ALBUM);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isVisible = false;
		IMService.setCurrentHeadRat(IMService.NOMAL_RATE);
		unregisterReceiver(newMessageReceiver);
		chatAdapter.stopPlayAudio();
	}

	@Override
	protected void onDestroy() {
		// 保存会话未发送的草稿
		String content = editText.getText().toString();
		// Built even when the text is empty, keyed like the lookup in initEditView, then handed to
		// the DAO.
		ChatMessageDraft object = new ChatMessageDraft();

		if (isgroupchat) {
			object.setchatId("" + groupId + contactId + contactType);
		} else {
			object.setchatId("" + contactId + contactType);
		}
		object.setcreated(DateUtil.getStandardFormatTimeTo24());
		object.setmsgtype(1);
		object.settext(content);
		object.setUserId(userId);
		object.setUserType(userType);

		chatdao.insert(object, "chatId", contactId, userId,
				userType);
		chatAdapter.clear();

		((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.removeView(mRecAudioDialog);
		super.onDestroy();
	}

	private void getGroupInfo() {
		// Created on the calling UI thread, so handleMessage runs there; the task posts its
		// message from a finally block, so it is sent on success (what 1 with the parsed response)
		// and on AppException (what -1).
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					GroupInfoResponse response = (GroupInfoResponse) msg.obj;
					// On success the group field is replaced by a new object built from the
					// response and saved for this user, for later queryGroup calls.
					group = new GroupList();
					group.setid(groupId);
					group.setcreatorId(response.getcreatorId());
					group.setcreatorType(response.getcreatorType());
					group.setname(response.getname());
					group.setoriginal(response.getoriginal());
					group.setstatus(response.getstatus());
					group.setthumb(response.getthumb());
					// 保存群组信息到本地
					groupdao.insert(group, userId, userType);
				} else if (msg.what == -1) {
					AppException e = (AppException) msg.obj;
					AppException.makeToast(aContext, e);
				}
			}
		};
		AsyncTask task = new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {
				Message msg = handler.obtainMessage();
				try {
					String responseBody = GroupApi
							.getGroupInfoRequest(aContext, groupId);
					GroupInfoResponse response = HttpManager
							.jsonParse(responseBody, GroupInfoResponse.class);
					msg.what = 1;
					msg.obj = response;
				} catch (AppException e) {
					e.printStackTrace();
					msg.what = -1;
					msg.obj = e;
					// This early return still passes through finally, so the error message is
					// posted.
					return null;
				} finally {
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		task.execute();
	}

	/**
	 * Sends the same result as the type 2 branch of onActivityResult, RESULT_OK with type 2, then
	 * finishes.
	 */
	public void exitActivity() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("type", 2);
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
