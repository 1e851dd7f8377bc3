/*
 * Response listing children as Student items, plus a separate count. count is taken as given and
 * never checked against the size of items.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.Student;

import java.util.List;

/**
 * 获取孩子列表
 * 
 */
public class GetChildrenResponse extends BaseResponse {
	private int count;
	private List<Student> items;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<Student> getItems() {
		return items;
	}

	public void setItems(List<Student> items) {
		this.items = items;
	}
}
