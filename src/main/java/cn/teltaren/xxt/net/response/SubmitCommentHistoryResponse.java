/*
 * Holds a parsed homework comment history reply whose items are StudentCommentHistoryItem entries,
 * on top of BaseResponse.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.StudentCommentHistoryItem;

import java.util.List;

/**
 * 
 * @Description:作业历史评论
 */

public class SubmitCommentHistoryResponse extends BaseResponse {

	private List<StudentCommentHistoryItem> items;

	public List<StudentCommentHistoryItem> getItems() {
		return items;
	}

	public void setItems(List<StudentCommentHistoryItem> items) {
		this.items = items;
	}

}
