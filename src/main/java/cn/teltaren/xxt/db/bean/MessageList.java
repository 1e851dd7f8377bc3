/*
 * Models one row of the conversation list: the latest message from a contact, group or official
 * account, with its time, avatar, unread count and content. chatType and msgType are separate
 * codes, and contactId, groupId and pid identify the other party depending on the kind of row.
 * Accessors only store or return values. Some names are lowercase after get/set, such as
 * getchatType and getgroupId, and must be called as spelled.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 会话列表中的一行：一个联系人、群或公众号的最近一条消息
 */
public class MessageList extends BaseBean {
	/**
	 * msgId is text here, unlike the int msgId of the other beans, so comparing it with a numeric
	 * id needs a conversion.
	 */
	private String msgId;
	private String dateTime;
	private String contactAvatarThumb;
	/**
	 * 会话类型：message 表的 messageType，公众号为 2
	 */
	private int chatType;
	private int groupId;
	/**
	 * unReadSum is only stored. This class never increments or clears it, so callers must keep it
	 * in step with the messages.
	 */
	private int unReadSum;
	private int contactId;
	private int contactType;
	private String contactName;
	/**
	 * 1 会话消息，2 公众号消息
	 */
	private int msgType;
	private String content;
	/**
	 * pid, contactId and groupId all default to 0, so a 0 here cannot be told apart from an id
	 * that was never set.
	 */
	private int pid;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getContactAvatarThumb() {
		return contactAvatarThumb;
	}

	public void setContactAvatarThumb(String contactAvatarThumb) {
		this.contactAvatarThumb = contactAvatarThumb;
	}

	public int getchatType() {
		return chatType;
	}

	public void setchatType(int chatType) {
		this.chatType = chatType;
	}

	public int getgroupId() {
		return groupId;
	}

	public void setgroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getUnReadSum() {
		return unReadSum;
	}

	public void setUnReadSum(int unReadSum) {
		this.unReadSum = unReadSum;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public int getContactType() {
		return contactType;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getPid() {
		return pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}
}
