/*
 * A single filter choice that pairs a value for the server with a label for the screen.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 问答状态筛选项：key 为提交给服务器的状态值，value 为显示文字
 */
public class AskReplyStatus {
	/**
	 * An Integer, so the key can be null.
	 */
	private Integer key;
	private String value;

	public Integer getKey() {
		return key;
	}

	public void setKey(Integer key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
