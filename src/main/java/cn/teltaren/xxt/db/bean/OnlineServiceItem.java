/*
 * Read-only pair of a customer-service question and its answer, each with its own time text. No
 * setters exist, so instances only carry values filled in elsewhere.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 在线客服留言：提问和客服的回复（未回复时 replyContent 为 null）
 */
public class OnlineServiceItem {
	private String askContent;
	private String askDateTime;
	private String replyContent;
	private String replyDateTime;

	public String getAskContent() {
		return askContent;
	}

	public String getAskDateTime() {
		return askDateTime;
	}

	public String getReplyContent() {
		return replyContent;
	}

	public String getReplyDateTime() {
		return replyDateTime;
	}
}
