/*
 * Describes one chapter entry of a magazine issue, identified by issue, directory and chapter ids,
 * with a category, title and head image. The Integer wrapper fields stay null until set, so
 * unboxing a getter result into an int before a value arrives throws NullPointerException.
 */
package cn.teltaren.xxt.db.bean;

// Table : MAGAZINECHAPTERITEM [章节]
public class MagazineChapterItem 
{
	private Integer postId;// [期号]
	private Integer directoryId;// [目录ID]
	private Integer chapterId;// [章节ID]
	private String category;// [名称]
	private String title;// [标题]
	private String headImage;// [头图地址]
	/**
	 * Compare isHead with equals, or with intValue after a null check. Using == between two
	 * Integer objects compares references outside the small cached range.
	 */
	private Integer isHead;// [是否为头图,1=是,0=否]

	public Integer getPostId() {
		return postId;
	}

	public void setPostId(Integer postId) {
		this.postId = postId;
	}

	public void setDirectoryId(Integer directoryId) {
		this.directoryId = directoryId;
	}

	public Integer getChapterId() {
		return chapterId;
	}

	public void setChapterId(Integer chapterId) {
		this.chapterId = chapterId;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public Integer getIsHead() {
		return isHead;
	}

	public void setIsHead(Integer isHead) {
		this.isHead = isHead;
	}
}
