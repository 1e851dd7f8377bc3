/*
 * Response holding the question-and-answer list items on top of the base result fields. The list
 * is stored and returned as the same object.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.AskReplyListItem;

import java.util.List;

/**
 * 问答列表
 * 
 */
public class AskReplyListResponse extends BaseResponse {
	private List<AskReplyListItem> items;

	public List<AskReplyListItem> getItems() {
		return items;
	}

	public void setItems(List<AskReplyListItem> items) {
		this.items = items;
	}
}
