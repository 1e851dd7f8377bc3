/*
 * Holds the comment detail reply as a list of Student beans, read back through getItems.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.Student;

import java.util.List;

/**
 * 评语详情
 * 
 */
public class StudentCommentDetailResponse extends BaseResponse {
	private List<Student> items;

	public List<Student> getItems() {
		return items;
	}

	public void setItems(List<Student> items) {
		this.items = items;
	}
}
