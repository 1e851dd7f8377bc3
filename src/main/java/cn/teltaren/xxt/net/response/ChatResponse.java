/*
 * Result of sending a chat message: the id and time returned for the sent message, both as text,
 * on top of the base result state.
 */
package cn.teltaren.xxt.net.response;

/**
 * 发送聊天消息
 * 
 */
public class ChatResponse extends BaseResponse {
	private String msgId;
	private String dateTime;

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
}
