/*
 * Wraps a list of ClassPictrues items; the field starts null, and setItems keeps the caller's list
 * reference rather than a copy.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ClassPictrues;

import java.util.List;

/**
 * 班级图片List
 * 
 * 
 */
public class ClassPictrueListResponse extends BaseResponse {
	private List<ClassPictrues> items;

	public List<ClassPictrues> getItems() {
		return items;
	}

	public void setItems(List<ClassPictrues> items) {
		this.items = items;
	}

}
