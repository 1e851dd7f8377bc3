/*
 * Holds the reply listing a message's recipients as plain name strings, besides what BaseResponse
 * carries.
 */
package cn.teltaren.xxt.net.response;

import java.util.List;

/**
 * 消息接收人
 * 
 */
public class MessageHistoryReceiveResponse extends BaseResponse {
	// 接收人姓名
	private List<String> items;

	public List<String> getItems() {
		return items;
	}

	public void setItems(List<String> items) {
		this.items = items;
	}
}
