/*
 * A read-only bean for one feedback entry and its reply, with each one's time kept as a string.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 意见反馈：反馈内容和回复
 */
public class FeedbackItem {
	private String content;
	private String dateTime;
	private String answer;
	private String answerTime;

	public String getContent() {
		return content;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getAnswer() {
		return answer;
	}

	public String getAnswerTime() {
		return answerTime;
	}
}
