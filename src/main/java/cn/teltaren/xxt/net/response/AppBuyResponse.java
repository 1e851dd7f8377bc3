/*
 * Response carrying a list of AppInfo entries on top of the base result fields. items stays null
 * until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.AppInfo;

import java.util.List;

/**
 * 应用列表
 * 
 */
public class AppBuyResponse extends BaseResponse {
	private List<AppInfo> items;

	public List<AppInfo> getItems() {
		return items;
	}

	public void setItems(List<AppInfo> items) {
		this.items = items;
	}
}
