/*
 * Response carrying a list of FeedbackItem entries on top of the base result fields. items stays
 * null until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.FeedbackItem;

import java.util.List;

/**
 * 反馈列表
 * 
 */
public class FeedbackListResponse extends BaseResponse {
	private List<FeedbackItem> items;

	public List<FeedbackItem> getItems() {
		return items;
	}

	public void setItems(List<FeedbackItem> items) {
		this.items = items;
	}
}
