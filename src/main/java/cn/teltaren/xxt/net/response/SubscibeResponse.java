/*
 * Holds the my-subscriptions reply: the AppInfo entries as an ArrayList and a separate total
 * count, which this class never checks against the list size.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.AppInfo;

import java.util.ArrayList;

/**
 * 我的订阅
 * 
 */
public class SubscibeResponse extends BaseResponse {
	private ArrayList<AppInfo> items;
	private int total;

	public ArrayList<AppInfo> getItems() {
		return items;
	}

	public void setItems(ArrayList<AppInfo> items) {
		this.items = items;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
