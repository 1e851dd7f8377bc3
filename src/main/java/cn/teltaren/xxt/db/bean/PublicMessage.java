/*
 * Holds the newest message from one official account, identified by pid, with its name, text,
 * image address and time text dt. Only unReadSum has a setter, so a caller can adjust the unread
 * count while the other fields stay as received.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 公众号最新消息（表 PublicMessage，未读数存在 num 列）
 */
public class PublicMessage extends BaseBean {
	private int id;
	private int pid;
	private String name;
	private String content;
	private String imgUrl;
	private String dt;
	private int unReadSum;

	public int getId() {
		return id;
	}

	public int getPid() {
		return pid;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getDt() {
		return dt;
	}

	public int getUnReadSum() {
		return unReadSum;
	}

	public void setUnReadSum(int unReadSum) {
		this.unReadSum = unReadSum;
	}
}
