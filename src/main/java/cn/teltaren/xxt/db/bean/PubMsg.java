/*
 * Read-only title, link and image of a shared link. The accessors are lowercase after get, such as
 * gettitle and geturl, and must be called as spelled.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 会话中分享的链接（message 表 pubMsg 列中的 JSON）
 */
public class PubMsg {
	private String title;
	private String url;
	private String image;

	public String gettitle() {
		return title;
	}

	public String geturl() {
		return url;
	}

	public String getimage() {
		return image;
	}
}
