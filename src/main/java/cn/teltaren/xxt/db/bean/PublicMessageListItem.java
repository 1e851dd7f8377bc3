/*
 * Holds one article within a group of official-account messages: id, title, summary, link and
 * image, plus the groupId that ties it to its group. Accessor names are irregular, for example
 * gettitle, setsummary and getGroupid, and must be used as spelled.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 公众号一组消息中的一篇文章（表 PublicMessageListItem）
 */
public class PublicMessageListItem extends BaseBean {
	private int msgId;
	private String title;
	private String summary;
	private String url;
	private String imgUrl;
	/**
	 * 所属的组（PublicMessageList.groupId），由客户端填写
	 */
	private long groupId;

	public int getMsgId() {
		return msgId;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public String gettitle() {
		return title;
	}

	public void settitle(String title) {
		this.title = title;
	}

	public String getsummary() {
		return summary;
	}

	public void setsummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public long getGroupid() {
		return groupId;
	}

	public void setGroupid(long groupId) {
		this.groupId = groupId;
	}
}
