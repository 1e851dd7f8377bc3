/*
 * Response carrying a list of HomeWork entries on top of the base result fields. items stays null
 * until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.HomeWork;

import java.util.List;

/**
 * 作业列表
 * 
 */
public class HomeworkListResponse extends BaseResponse {
	private List<HomeWork> items;

	public List<HomeWork> getItems() {
		return items;
	}

	public void setItems(List<HomeWork> items) {
		this.items = items;
	}
}
