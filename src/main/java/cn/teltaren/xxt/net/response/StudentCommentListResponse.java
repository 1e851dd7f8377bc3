/*
 * Wraps a list of StudentCommentIndexListItem items which, unlike the other list responses here,
 * starts as an empty ArrayList.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.StudentCommentIndexListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取评语列表
 * 
 * 
 */
public class StudentCommentListResponse extends BaseResponse {
	/**
	 * So getItems is non-null until someone passes null to setItems.
	 */
	private List<StudentCommentIndexListItem> items = new ArrayList<StudentCommentIndexListItem>();

	public List<StudentCommentIndexListItem> getItems() {
		return items;
	}

	public void setItems(List<StudentCommentIndexListItem> items) {
		this.items = items;
	}

}
