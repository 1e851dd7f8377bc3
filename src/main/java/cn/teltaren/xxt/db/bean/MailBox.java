/*
 * Stores the local status of one mailbox letter, matched by msgId, using the status codes in the
 * class comment. The id field has a getter only.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 信箱来信的本地状态（表 MailBox）：0 无记录，1 已回复，2 已读
 */
public class MailBox extends BaseBean {
	private String id;
	private int msgId;
	private int status;

	public String getId() {
		return id;
	}

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
