/*
 * Wraps a list of CollectHomeSchoolCircle items behind getItems and setItems; until setItems runs,
 * getItems returns null.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.CollectHomeSchoolCircle;

import java.util.List;

/**
 * 家校圈收藏类
 * 
 * 
 */
public class CollectHomeSchoolCircleListResponse extends BaseResponse {
	private List<CollectHomeSchoolCircle> items;

	public List<CollectHomeSchoolCircle> getItems() {
		return items;
	}

	public void setItems(List<CollectHomeSchoolCircle> items) {
		this.items = items;
	}

}
