/*
 * Wraps a list of HomeSchoolCircle items through getItems and setItems; the list is null until
 * setItems is called.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.HomeSchoolCircle;

import java.util.List;

/**
 * 家校圈
 * 
 * 
 */
public class HomeSchoolCircleResponse extends BaseResponse {
	private List<HomeSchoolCircle> items;

	public List<HomeSchoolCircle> getItems() {
		return items;
	}

	public void setItems(List<HomeSchoolCircle> items) {
		this.items = items;
	}

}
