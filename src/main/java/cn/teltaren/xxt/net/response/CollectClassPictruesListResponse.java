/*
 * Wraps a list of CollectClassPictrues items; getItems returns the stored list itself, so changes
 * made through it show up in this response.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.CollectClassPictrues;

import java.util.List;

/**
 * 班级图片收藏List
 * 
 * 
 */
public class CollectClassPictruesListResponse extends BaseResponse {
	private List<CollectClassPictrues> items;

	public List<CollectClassPictrues> getItems() {
		return items;
	}

	public void setItems(List<CollectClassPictrues> items) {
		this.items = items;
	}

}
