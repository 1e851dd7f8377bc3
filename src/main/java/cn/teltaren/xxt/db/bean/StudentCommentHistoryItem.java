/*
 * Read-only record of one comment a student received: its text, time text and rank. rank reads 0
 * if it was never filled.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 学生收到的一条点评（点评历史）
 */
public class StudentCommentHistoryItem extends BaseBean {
	private String content;
	private String dateTime;
	/**
	 * 评级 1..5
	 */
	private int rank;

	public String getContent() {
		return content;
	}

	public String getDateTime() {
		return dateTime;
	}

	public int getRank() {
		return rank;
	}
}
