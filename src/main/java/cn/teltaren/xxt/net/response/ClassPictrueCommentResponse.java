/*
 * Holds one long commentId, read and written through getcommentId and setcommentId; it is 0 until
 * set.
 */
package cn.teltaren.xxt.net.response;

/**
 * 新增图片评论
 * 
 * 
 */
public class ClassPictrueCommentResponse extends BaseResponse {
	private long commentId;

	public long getcommentId() {
		return commentId;
	}

	public void setcommentId(long commentId) {
		this.commentId = commentId;
	}
}
