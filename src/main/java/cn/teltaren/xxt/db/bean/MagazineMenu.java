/*
 * Holds one directory entry of an issue's menu: issue id, directory id, logo and name, plus its
 * chapter items. CREATE_TABLE_SQL builds the MAGAZINEMENU table with one column per scalar field
 * and two NOT NULL owner columns, and the chapter list has no column. The ids are boxed Integers,
 * so they stay null until set.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

// Table : MAGAZINEMENU [期刊菜单]
public class MagazineMenu 
{
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS [MAGAZINEMENU] ("
			+ " [POST_ID] INTEGER ," // [期号]
			+ " [DIRECTORY_ID] INTEGER ,"// [目录ID]
			+ " [DIRECTORY_LOGO] TEXT ,"// [目录LOGO]
			+ " [DIRECTORY_NAME] TEXT ,"// [目录名]
			+ " [BELONG_USER_ID] INTEGER NOT NULL ,"// [所属用户ID]
			+ " [ACCOUNT_TYPE] INTEGER NOT NULL );";// [账户身份]
	private Integer postId; // [期号]
	private Integer directoryId;// [目录ID]
	private String directoryLogo;// [目录LOGO]
	private String directoryName;// [目录名]

	/**
	 * Uses the same element type as MagazineChapterMain's list; it is stored and returned as the
	 * same object.
	 */
	private List<MagazineChapterItem> chapters;// [章节列表]

	public Integer getPostId() {
		return postId;
	}

	public void setPostId(Integer postId) {
		this.postId = postId;
	}

	public Integer getDirectoryId() {
		return directoryId;
	}

	public void setDirectoryId(Integer directoryId) {
		this.directoryId = directoryId;
	}

	public String getDirectoryLogo() {
		return directoryLogo;
	}

	public void setDirectoryLogo(String directoryLogo) {
		this.directoryLogo = directoryLogo;
	}

	public String getDirectoryName() {
		return directoryName;
	}

	public void setDirectoryName(String directoryName) {
		this.directoryName = directoryName;
	}

	public List<MagazineChapterItem> getChapters() {
		return chapters;
	}

	public void setChapters(List<MagazineChapterItem> chapters) {
		this.chapters = chapters;
	}

}
