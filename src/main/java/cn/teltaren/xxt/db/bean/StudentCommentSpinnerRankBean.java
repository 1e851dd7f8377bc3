/*
 * Plain holder for one rating option: the setters store values as given, without checks, and value
 * and text are read back by getters.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 点评评级选项：图标资源 id、提交给服务器的评级值和显示文字
 */
public class StudentCommentSpinnerRankBean {
	private int id;
	private int value;
	private String text;

	public void setId(int id) {
		this.id = id;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
