/*
 * Holds the online customer-service message list reply as OnlineServiceItem beans; the list is
 * null until setItems is called.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.OnlineServiceItem;

import java.util.List;

/**
 * 在线客服留言列表
 * 
 */
public class OnlineServiceResponse extends BaseResponse {
	private List<OnlineServiceItem> items;

	public List<OnlineServiceItem> getItems() {
		return items;
	}

	public void setItems(List<OnlineServiceItem> items) {
		this.items = items;
	}
}
