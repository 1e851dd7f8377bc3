/*
 * Response carrying a list of Subject entries on top of the base result fields. items stays null
 * until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.Subject;

import java.util.List;

/**
 * 科目列表
 * 
 */
public class GetSubjectsResponse extends BaseResponse {
	private List<Subject> items;

	public List<Subject> getItems() {
		return items;
	}

	public void setItems(List<Subject> items) {
		this.items = items;
	}
}
