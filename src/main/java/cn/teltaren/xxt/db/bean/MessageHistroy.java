/*
 * Represents one sent message with its receivers, text, attached images and audio, and a type tag.
 * The same class also carries letters received in the parent mailbox, which use the sender fields.
 * All members are plain accessors without validation, so unset lists stay null and unset ints stay
 * 0.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

/**
 * 已发送的消息（发件箱，表 messagehistory），也用于家长信箱的来信列表
 */
public class MessageHistroy extends BaseBean {
	private int msgId;
	private String receiver;
	/**
	 * receiverCount is stored separately from the receiver text and is never derived from it here.
	 */
	private int receiverCount;
	private String content;
	/**
	 * The list setters keep the given list itself, not a copy, so later changes to that list show
	 * through the getters.
	 */
	private List<Image> images;
	private List<Audio> audios;
	private String dateTime;
	/**
	 * 1 家校消息，2 OA 消息；由客户端按所在标签填写
	 */
	private int type;

	// 信箱来信
	private int senderId;
	/**
	 * senderId, senderName and imageUrl have getters only, so this class never sets them. isReply,
	 * by contrast, can be changed by callers.
	 */
	private String senderName;
	private String imageUrl;
	private int isReply;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public int getReceiverCount() {
		return receiverCount;
	}

	public void setReceiverCount(int receiverCount) {
		this.receiverCount = receiverCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getSenderId() {
		return senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getIsReply() {
		return isReply;
	}

	public void setIsReply(int isReply) {
		this.isReply = isReply;
	}
}
