/*
 * Describes one magazine issue and the MAGAZINE table that stores it: name, issue id, category,
 * cover thumbnail and original, chapter count, publish date, display status and reader count. Rows
 * are keyed by owner user id, account type and issue id, so each account keeps its own copy of an
 * issue. The STATUS constants give the status values 0 to 3, and the class is Serializable with a
 * fixed serialVersionUID.
 */
package cn.teltaren.xxt.db.bean;

import java.io.Serializable;

// Table : MAGAZINE [期刊Item]
public class MagazineItem implements Serializable 
{
	/**
	 * 数据表
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS [MAGAZINE] ("
			+ " [NAME] TEXT, "// [名 称]
			+ " [POST_ID] INTEGER ,"// [期 号]
			+ " [CATEGORY] TEXT ,"// [所属分类]
			+ " [COVER_THUMB] TEXT ,"// [封面缩略图地址]
			+ " [COVER_ORIGINAL] TEXT ,"// [封面原图地址]
			+ " [POSTNUMBER] INTEGER,"
			+ " [POSTDATE] TEXT ,"// [发表日期]
			+ " [STATUS] INTEGER ," // [阅读状态]0=隐藏,1=展示,2=最新,3=更新
			+ " [READ_NUMBER] INTEGER ," // [阅读人数]
			+ " [BELONG_USER_ID] INTEGER NOT NULL ,"// [所属用户ID]
			+ " [ACCOUNT_TYPE] INTEGER NOT NULL ," // [账户身份]
			+ "CONSTRAINT PK PRIMARY KEY ([BELONG_USER_ID],[ACCOUNT_TYPE],[POST_ID]));"; // [设置主键]

	/**
	 * 阅读状态
	 */
	public static final int STATUS_HIDE = 0; // 隐藏
	public static final int STATUS_SHOW = 1; // 展示
	public static final int STATUS_NEW = 2; // 最新
	public static final int STATUS_UPDATE = 3; // 更新

	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 4545367147171690930L;

	private String name;// [名 称]
	private int postId;// [期 号]
	private String category;// [所属分类]
	private String coverThumb;// [封面缩略图地址]
	private String coverOriginal;// [封面原图地址]
	/**
	 * Chapter count and reader count are ints defaulting to 0 until set.
	 */
	private int postNumber;// [章节数量]
	private String postDate;// [发表日期]
	private int status;// 阅读状态 0=隐藏,1=展示,2=最新,3=更新
	private int readNumber;// [阅读人数]

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPostId() {
		return postId;
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCoverThumb() {
		return coverThumb;
	}

	public void setCoverThumb(String coverThumb) {
		this.coverThumb = coverThumb;
	}

	public String getCoverOriginal() {
		return coverOriginal;
	}

	public void setCoverOriginal(String coverOriginal) {
		this.coverOriginal = coverOriginal;
	}

	public int getPostNumber() {
		return postNumber;
	}

	public void setPostNumber(int postNumber) {
		this.postNumber = postNumber;
	}

	public String getPostDate() {
		return postDate;
	}

	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getReadNumber() {
		return readNumber;
	}

	public void setReadNumber(int readNumber) {
		this.readNumber = readNumber;
	}
}
