/*
 * Wraps a list of ClassItem items; setItems stores the given list reference, and getItems returns
 * it unchanged.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ClassItem;

import java.util.List;

/**
 * 班级列表list
 * 
 * 
 */
public class GetClassListResponse extends BaseResponse {
	private List<ClassItem> items;

	public List<ClassItem> getItems() {
		return items;
	}

	public void setItems(List<ClassItem> items) {
		this.items = items;
	}
}
