/*
 * Holds a String msgId and four int counts, for SMS sent successfully and unsuccessfully and for
 * messages read and unread, each with a standard getter and setter.
 */
package cn.teltaren.xxt.net.response;

/**
 * 外网_发送消息（群发短信，带短信模板）
 * 
 */
public class SendMassSMSResponse extends BaseResponse {
	private String msgId ;
	/**
	 * The counts are stored as given; nothing here checks that they are non-negative or that each
	 * pair adds up to any total.
	 */
	private int smsSuccessCount;
	private int smsUnSuccessCount;
	private int msgReadCount;
	private int msgUnReadCount;
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	
	public int getSmsSuccessCount() {
		return smsSuccessCount;
	}

	public void setSmsSuccessCount(int smsSuccessCount) {
		this.smsSuccessCount = smsSuccessCount;
	}
	public int getSmsUnSuccessCount() {
		return smsUnSuccessCount;
	}

	public void setSmsUnSuccessCount(int smsUnSuccessCount) {
		this.smsUnSuccessCount = smsUnSuccessCount;
	}
	public int getMsgReadCount() {
		return msgReadCount;
	}

	public void setMsgReadCount(int msgReadCount) {
		this.msgReadCount = msgReadCount;
	}

	public int getMsgUnReadCount() {
		return msgUnReadCount;
	}

	public void setMsgUnReadCount(int msgUnReadCount) {
		this.msgUnReadCount = msgUnReadCount;
	}

}
