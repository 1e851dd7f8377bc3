/*
 * Groups a magazine directory with its chapter items: directory id, logo and name plus a list of
 * MagazineChapterItem. CREATE_TABLE_SQL defines the MAGAZINECHAPTERITEM table, whose columns
 * describe single chapters (issue, directory, chapter id, category, title, head image and head
 * flag) rather than this class's fields. Its owner columns BELONG_USER_ID and ACCOUNT_TYPE are NOT
 * NULL, and it declares no primary key, so identical rows are not rejected.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

// Table : MAGAZINECHAPTERITEM [目录]
public class MagazineChapterMain 
{
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS [MAGAZINECHAPTERITEM] ("
			+ " [POST_ID] INTEGER ,"// [期号]
			+ " [DIRECTORY_ID] INTEGER ,"// [目录Id]
			+ " [CHAPTER_ID] INTEGER ,"// [章节ID]
			+ " [CATEGORY] TEXT ,"// [名称]
			+ " [TITLE] TEXT ,"// [标题]
			+ " [HEAD_IMAGE] TEXT ,"// [头图地址]
			+ " [IS_HEAD] INTEGER ,"// [是否为头图,1=是,0=否]
			+ " [BELONG_USER_ID] INTEGER NOT NULL ,"// [所属用户ID]
			+ " [ACCOUNT_TYPE] INTEGER NOT NULL );"; // [账户身份]
	private Integer directoryId;// [目录Id]
	private String directoryLogo;// [目录图标]
	private String directoryName;// [目录名称]

	/**
	 * The list is null until setChapters is called, and the getter returns the stored list object
	 * itself.
	 */
	private List<MagazineChapterItem> chapters;// [内容列表]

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
