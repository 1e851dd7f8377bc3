/*
 * Shows one mailbox letter and the user's replies to it as a chat screen, and sends new replies to
 * the letter's sender. onCreate reads the letter from the intent extras into a list header, builds
 * the adapter, then fills it with the replies stored for this letter and user. A typed reply is
 * appended with its notSend flag set. The adapter's redraw sees that flag and starts a background
 * send, whose Handler updates the flags on the UI thread. The shared isSend field records that a
 * reply went through; it makes the letter be marked read only once and decides the result returned
 * on back.
 */
package cn.teltaren.xxt.ui.mailbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.teltaren.xxt.AppException;
import cn.teltaren.xxt.adapter.WrapBaseAdapter;
import cn.teltaren.xxt.db.bean.BoxmailMessage;
import cn.teltaren.xxt.db.bean.MailBoxReply;
import cn.teltaren.xxt.db.dao.MailBoxDao;
import cn.teltaren.xxt.db.dao.MailBoxReplyDao;
import cn.teltaren.xxt.jiezhangjz.R;
import cn.teltaren.xxt.manager.HttpManager;
import cn.teltaren.xxt.net.api.MessageApi;
import cn.teltaren.xxt.net.response.BaseResponse;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.utils.DateUtil;
import cn.teltaren.xxt.utils.KeyboardUtility;
import cn.teltaren.xxt.utils.StringUtil;
import cn.teltaren.xxt.utils.UIUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信箱聊天页面
 */
public class MailBoxDetailActivity extends BaseActivity implements View.OnClickListener {
	private ImageView btnBack;
	private EditText chat_edit;
	private Button chat_btn_send;
	private ListView listView;
	/**
	 * Read from the intent extras in initHead. msgId selects which stored replies load and which
	 * mailbox row is marked read, and position is handed back to the caller after a send.
	 */
	private int senderId, msgId,position;
	MailBoxDao mailBoxDao;
	MailBoxReplyDao mailBoxReplyDao;
	private String senderName;
	private View headerView;
	/**
	 * Built on the first long press and reused afterwards.
	 */
	private PopupWindow operationPopupWindow;
	private ProgressDialog mSendingDialog;
	private MailBoxAdapter mailBoxAdapter;
	//列表MAIL_BOX保存表key值
	private String MAILBOX_LIST_KEY;
	//单个信箱内容key值
	private String MAILBOX_KEY;
	//信箱存储文件;
	private final String MAILBOX_PREFRENCES = "mailboxSharedPrefrences";
	//是否发送信件
	private boolean isSend = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qt_mailbox_detail);
		// initHead must run first because initView adds the header view it inflates, and loadData
		// needs the adapter that initView creates.
		initHead();
		initView();
		loadData();
	}

	private void initHead() {
		final String content = getIntent().getExtras().getString("content");
		senderName = getIntent().getExtras().getString("sendName");
		String dateTime = getIntent().getExtras().getString("dateTime");
		senderId = getIntent().getExtras().getInt("senderId");
		msgId = getIntent().getExtras().getInt("msgId");
		position = getIntent().getExtras().getInt("position");
		String imageUrl = getIntent().getExtras().getString("imageUrl");
		//初始化MAIL_BOX表key值；
		MAILBOX_LIST_KEY =currentRole.getUserId()+"messagesList"+msgId;
		MAILBOX_KEY =currentRole.getUserId()+"messages"+msgId;
		// Inflated without a parent because initView adds it to the list as a header, so it
		// scrolls together with the replies.
		headerView = getLayoutInflater().inflate(R.layout.qt_mailbox_teacher,null);
		TextView chat_teacher_name = (TextView) headerView.findViewById(R.id.chat_teacher_name);
		chat_teacher_name.setText(senderName);
		TextView chat_teacher_datetime = (TextView) headerView.findViewById(R.id.chat_teacher_datetime);
		chat_teacher_datetime.setText(dateTime);
		TextView chat_teacher_content = (TextView) headerView.findViewById(R.id.chat_teacher_content);
		chat_teacher_content.setText(content);

		ImageView chat_teacher_icon = (ImageView) headerView.findViewById(R.id.chat_teacher_icon);
		imageLoader
				.displayImage(imageUrl, chat_teacher_icon);
		// A long press on the header offers to copy the letter's text; returning true consumes the
		// press.
		headerView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				showOperationPanle(v,content);
				return true;
			}
		});
	}

	private void initView() {
		mailBoxReplyDao = new MailBoxReplyDao(aContext);
		mailBoxDao = new MailBoxDao(aContext);
		chat_edit = (EditText) findViewById(R.id.chat_edit);
		chat_btn_send = (Button) findViewById(R.id.chat_btn_send);
		chat_btn_send.setOnClickListener(this);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.chat_listview);
		listView.addHeaderView(headerView);
		mailBoxAdapter = new MailBoxAdapter();
		listView.setAdapter(mailBoxAdapter);
		mailBoxAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 展示操作面板
	 */
	private void showOperationPanle(View parent,final String text) {
		// The popup and its copy listener are created only once, so the listener keeps the text of
		// the first call. The header is the only caller and always passes the same letter text.
		if (operationPopupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.home_school_circle_operation, null);
			TextView copy = (TextView) view.findViewById(R.id.copy);
			TextView collect = (TextView) view.findViewById(R.id.collect);
			TextView share = (TextView) view.findViewById(R.id.share);
			// Only the copy action of this shared layout is used here.
			collect.setVisibility(View.GONE);
			share.setVisibility(View.GONE);
			copy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StringUtil.copy(text, aContext);
					UIUtil.showToast(aContext, "成功复制到粘贴板");
					operationPopupWindow.dismiss();
				}
			});
			// 创建PopupWindow实例
			operationPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			operationPopupWindow.setAnimationStyle(R.style.PopupAnimStyle);
			operationPopupWindow.setFocusable(true);
			operationPopupWindow.setOutsideTouchable(true);
			// Setting a background drawable together with outside-touchable lets a tap outside the
			// popup dismiss it.
			operationPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		}

		// Centres the popup horizontally on the screen and shifts it up by the anchor's height, so
		// it appears over the pressed header rather than under it.
		int xPos = screenWidth / 2 - operationPopupWindow.getWidth() / 2;
		int yPos = -parent.getHeight() - operationPopupWindow.getHeight();
		operationPopupWindow.showAsDropDown(parent, xPos, yPos);
	}

	private void loadData() {
		// Replies are kept per letter and per user id and type. They were stored with all send
		// flags cleared, so reloaded rows draw as sent and start no new send.
		List<MailBoxReply> list = mailBoxReplyDao.queryAll(msgId,currentRole.getUserId(),currentRole.getUserType());
		if(list!=null && list.size()>0){
			mailBoxAdapter.appendToList(list);
			mailBoxAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Lists the user's replies under the header. Drawing a row is also what starts a pending send,
	 * through handleText.
	 */
	private class MailBoxAdapter extends WrapBaseAdapter<MailBoxReply> {
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(MailBoxDetailActivity.this).inflate(R.layout.qt_mailbox_detail_list,null);
				holder.chat_date_time = (TextView) convertView.findViewById(R.id.chat_date_time);
				holder.pbLoading = (ProgressBar) convertView.findViewById(R.id.chat_item_progressBar);
				holder.send_failed = (ImageView) convertView.findViewById(R.id.send_failed);
				holder.chat_content = (TextView) convertView.findViewById(R.id.chat_content);
				holder.chat_user_avatar = (ImageView) convertView.findViewById(R.id.chat_user_avatar);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// A position beyond the list returns the recycled view unchanged instead of crashing.
			final MailBoxReply item;
			try {
				 item = getItem(position);
			}catch(IndexOutOfBoundsException e){
				e.printStackTrace();
				return convertView;
			}
			holder.chat_content.setText(item.getContent());

			holder.chat_date_time.setVisibility(View.VISIBLE);
			// Times come in the yyyy-MM-dd HH:mm:ss form that sendContent writes. Characters 0–16
			// give the minute, 0–10 the day and 11–16 the hour and minute, so a reply from today
			// shows as 今天 followed by HH:mm.
			String datetime = item.getDateTime();
			String time1 = "";
			if (StringUtil.isNulOrBlank(datetime))
				time1 = "";
			else {
				time1 = datetime.substring(0, 16);
				String date = datetime.substring(0, 10);
				String now = DateUtil.dateToString(new Date(), "yyyy-MM-dd");
				if (date.equals(now)) {
					holder.chat_date_time.setText("今天 " + datetime.subSequence(11, 16));
				} else {
					holder.chat_date_time.setText(datetime);
				}
			}
			// Consecutive replies in the same minute share one time label. If time1 equals the
			// first 16 characters of the previous row's time, the label is hidden, so replies at
			// 09:15:02 and 09:15:40 on one day show the time once.
			if (position > 0) {
				//防止异常
				try {
					int previousPosition = position - 1;
					MailBoxReply lastItem = getItem(previousPosition);
					String last_datetime = lastItem.getDateTime();
					if (!StringUtil.isNulOrBlank(last_datetime)) {
						String time2 = last_datetime.substring(0, 16);
						if (time1.equals(time2)) {
							holder.chat_date_time.setVisibility(View.GONE);
						}
					}
				}catch(IndexOutOfBoundsException e){
					e.printStackTrace();
				}
			}
			imageLoader.displayImage(currentRole.getAvatarThumb(),holder.chat_user_avatar);
			
			handleText(holder, item);
			return convertView;
		}

		private void handleText(Holder holder, final MailBoxReply item) {
			// The flags are checked in this order, so a reply marked sending keeps its current
			// indicators and is not sent a second time when the list redraws.
			if(item.getSending() == 1) {
				// 正在发送中，不改变状态
			}else if(item.getNotSend() == 1){
				// A reply with notSend set is sent on its first draw. sendMessage sets sending at
				// once, so later redraws fall into the first branch until the result arrives.
				holder.pbLoading.setVisibility(View.VISIBLE);
				holder.send_failed.setVisibility(View.GONE);
				sendMessage(item);
			}else if(item.getSendfailed() == 1){
				holder.pbLoading.setVisibility(View.GONE);
				holder.send_failed.setVisibility(View.VISIBLE);
			}else{
				holder.pbLoading.setVisibility(View.GONE);
				holder.send_failed.setVisibility(View.GONE);
			}
		}
		public final class Holder {
			private TextView chat_date_time;
			private TextView chat_content;
			private ImageView chat_user_avatar;
			private ProgressBar pbLoading;
			private ImageView send_failed;
		}

		/**
		 * 发送消息
		 * 
		 * @param message
		 */
		public void sendMessage(MailBoxReply message) {
			// Set before the task starts so that redraws during the request skip this reply in
			// handleText.
			message.setSending(1);
			// Created on the UI thread from getView, so handleMessage runs there and may touch
			// views. A what of 1 means success; any other value carries the AppException in obj.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(msg.what == 1) {
						message.setSending(0);
						message.setNotSend(0);
						message.setSendfailed(0);
						notifyDataSetChanged();
						// The header takes list position 0, so the adapter count is the last row:
						// with three replies, setSelection(3) shows the newest one.
						listView.setSelection(mailBoxAdapter.getCount());
					} else {
						message.setSending(0);
						// On failure the reply is marked failed, so the redraw shows send_failed.
						message.setNotSend(0);
						message.setSendfailed(1);
						notifyDataSetChanged();
						UIUtil.showToast(aContext, "消息发送失败，请重试");
						AppException.makeToast(aContext, (AppException)msg.obj);
					}
				}
			};
			new AsyncTask<Object, Void, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					// The finally block hands this message to the handler whether the request
					// returns or throws AppException.
					Message msg = handler.obtainMessage();
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("receiveName",senderName);
						map.put("receiveId",senderId);
						map.put("receiveType", 1);
						map.put("content",message.getContent());
						map.put("userName", currentRole.getUserName());
						map.put("areaAbb", currentRole.getAreaAbb());// 地域
						map.put("schoolId", currentRole.getSchoolId());// 学校id
						map.put("userId", currentRole.getUserId());// 用户id
						
						// Success here means the call returned and was parsed without an
						// AppException. The parsed response is passed along in obj, but its
						// content is not examined.
						String responeBody = MessageApi.sendXxtMailBoxRequest(aContext, map);
						BaseResponse response = HttpManager.jsonParse(responeBody,BaseResponse.class);
						
						msg.what = 1;
						msg.obj = response;
						//判断mailbox表对应msgid的信件是否已读，如果没有读过则更新mailbox表的对应msgid内容;
						if(!isSend){
							int status = mailBoxDao.queryStatusByMsgId(msgId, userId,userType);
							if(status!=1){
								mailBoxDao.updateStatusByMsgId(1, msgId, userId,userType);
							}
						}
						isSend = true;
						//往回复表更新对应内容
						message.setSending(0);
						message.setSendfailed(0);
						message.setNotSend(0);
						message.setMsgId(msgId);  
						mailBoxReplyDao.insert(message,currentRole.getUserId(),currentRole.getUserType());
						
					} catch (AppException e) {
						e.printStackTrace();
						msg.what = -1;
						msg.obj = e;
					}finally{
						handler.sendMessage(msg);
					}
					return null;
				}
			}.execute();
		}
	}
	
	private List<BoxmailMessage> String2List(String encoded) {
		List<BoxmailMessage> messages = null;
		byte[] serialized = Base64.decode(encoded.getBytes(),
				Base64.DEFAULT);
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				serialized);
		ObjectInputStream objectInputStream = null;
		try {
			objectInputStream = new ObjectInputStream(byteArrayInputStream);
			messages = (List<BoxmailMessage>) objectInputStream.readObject();
		} catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (objectInputStream != null) {
				try {
					objectInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return messages;
	}

	private String list2String(List<BoxmailMessage> messages) {
		String encoded = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		ObjectOutputStream objectOutputStream;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();
			objectOutputStream = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutputStream.writeObject(messages);
			encoded = new String(Base64.encode(
					byteArrayOutputStream.toByteArray(), Base64.DEFAULT));
			objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return encoded;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.chat_btn_send:
			sendContent();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		KeyboardUtility.closeKeyboard(aContext);
		// Result code 5 with the letter's list position tells the caller that a reply was sent;
		// otherwise the code is 1.
		if(isSend){
			Intent intent = new Intent();
			Bundle bundle  = new Bundle();
			bundle.putInt("position", position);
			intent.putExtras(bundle);
			setResult(5, intent);
		}else{
			setResult(1);
		}
		super.onBackPressed();
		// Called after finishing to replace the default exit animation.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	

	
	/**
	 * 发送内容
	 */
	private void sendContent() {
		final String content = chat_edit.getText().toString();
		// Blank input only shows a hint, and nothing is appended.
		if(StringUtil.isNulOrBlank(content)){
			UIUtil.showToast(aContext, "请输入内容");
		}else{
			chat_edit.setText("");
			KeyboardUtility.closeKeyboard(aContext);
			MailBoxReply m = new MailBoxReply();
			m.setContent(content);
			m.setDateTime(DateUtil.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
			m.setSending(0);
			// The reply is only queued here. A notSend of 1 makes the next draw in handleText
			// start the actual send, and the notifyDataSetChanged below triggers that draw.
			m.setNotSend(1);
			mailBoxAdapter.appendToList(m);
			mailBoxAdapter.notifyDataSetChanged();
			// Scrolls to the new reply, using the same header offset as the send handler.
			listView.setSelection(mailBoxAdapter.getCount());
		}
		
	}
}
