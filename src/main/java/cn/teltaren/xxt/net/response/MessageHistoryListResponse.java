/*
 * Holds one page of the sent-message list reply: the history items and the page number, alongside
 * the fields inherited from BaseResponse.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.MessageHistroy;

import java.util.List;

/**
 * 已发消息列表
 * 
 */
public class MessageHistoryListResponse extends BaseResponse {
	private List<MessageHistroy> items;
	private int page;

	public List<MessageHistroy> getItems() {
		return items;
	}

	public void setItems(List<MessageHistroy> items) {
		this.items = items;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
