/*
 * Holds one conversation message: sender and receiver, text content, optional images, audios and a
 * pubMsg, the group and chat it belongs to, and a read flag, with its owner taken from BaseBean.
 * Three transient booleans track sending state for the screen only. Several accessors use
 * lowercase names such as getmessageType, getpubMsg and getgroupId, and callers depend on those
 * exact names.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

/**
 * 会话消息（表 message）
 */
public class ChatMessage extends BaseBean {
	/**
	 * A string id, unlike the int ids used for senders, receivers and groups.
	 */
	private String msgId;
	private int senderId;
	private int senderType;
	private String senderName;
	private String avatar;
	private String avatarThumb;
	private String content;
	/**
	 * 0 单聊，1 群发短信，2 分享链接，3 群聊
	 */
	private int messageType;
	/**
	 * Either list can be null when the message has no pictures or no voice clips.
	 */
	private List<Image> images;
	private List<Audio> audios;
	/**
	 * A separate object for message content that is not plain text or media.
	 */
	private PubMsg pubMsg;
	private String dateTime;
	private int groupId;
	/**
	 * 群名称，只由服务器下发，不入库
	 */
	private String groupName;
	private int receiverId;
	private int receiverType;
	private String receiverName;
	/**
	 * A string that identifies the conversation, kept next to the separate sender and receiver
	 * ids.
	 */
	private String chatId;
	private String chatAvatarThumb;
	/**
	 * A long, so it can hold values beyond the int range.
	 */
	private long sortGist;
	/**
	 * 1 未读，0 已读；收到的消息默认未读
	 */
	private int isReaded = 1;

	// 发送状态，只在界面上使用
	private transient boolean sending;
	private transient boolean notSend;
	private transient boolean sendFailed;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getSenderId() {
		return senderId;
	}

	public void setSenderId(int senderId) {
		this.senderId = senderId;
	}

	public int getSenderType() {
		return senderType;
	}

	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getmessageType() {
		return messageType;
	}

	public void setmessageType(int messageType) {
		this.messageType = messageType;
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public List<Audio> getAudios() {
		return audios;
	}

	public void setAudios(List<Audio> audios) {
		this.audios = audios;
	}

	public PubMsg getpubMsg() {
		return pubMsg;
	}

	public void setpubMsg(PubMsg pubMsg) {
		this.pubMsg = pubMsg;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getgroupId() {
		return groupId;
	}

	public void setgroupId(int groupId) {
		this.groupId = groupId;
	}

	/**
	 * There is no setter, so only code that writes the field directly can fill it.
	 */
	public String getGroupName() {
		return groupName;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(int receiverId) {
		this.receiverId = receiverId;
	}

	public int getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(int receiverType) {
		this.receiverType = receiverType;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getChatId() {
		return chatId;
	}

	public void setChatId(String chatId) {
		this.chatId = chatId;
	}

	public String getChatAvatarThumb() {
		return chatAvatarThumb;
	}

	public void setChatAvatarThumb(String chatAvatarThumb) {
		this.chatAvatarThumb = chatAvatarThumb;
	}

	public long getSortGist() {
		return sortGist;
	}

	public void setSortGist(long sortGist) {
		this.sortGist = sortGist;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	/**
	 * These three flags are separate, so nothing here stops more than one of them from being true
	 * at once.
	 */
	public boolean isSending() {
		return sending;
	}

	public void setSending(boolean sending) {
		this.sending = sending;
	}

	public boolean isNotSend() {
		return notSend;
	}

	public void setNotSend(boolean notSend) {
		this.notSend = notSend;
	}

	public boolean isSendFailed() {
		return sendFailed;
	}

	public void setSendFailed(boolean sendFailed) {
		this.sendFailed = sendFailed;
	}
}
