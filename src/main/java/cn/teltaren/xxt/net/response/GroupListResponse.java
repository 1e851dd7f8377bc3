/*
 * Wraps a list of GroupList items; getItems returns null until setItems stores a list.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.GroupList;

import java.util.List;

public class GroupListResponse extends BaseResponse {
	private List<GroupList> items;

	public List<GroupList> getItems() {
		return items;
	}

	public void setItems(List<GroupList> items) {
		this.items = items;
	}
}
