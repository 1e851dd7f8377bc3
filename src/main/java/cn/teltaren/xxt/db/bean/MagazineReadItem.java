/*
 * Read-only pair of an issue number and its reader count. Both default to 0 and have no setters.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 期刊阅读人数（期号，阅读人数）
 */
public class MagazineReadItem {
	private int postId;// [期号]
	private int readNumber;// [阅读人数]

	public int getPostId() {
		return postId;
	}

	public int getReadNumber() {
		return readNumber;
	}
}
