/*
 * Holds the comment template reply as StudentCommentTemplate beans; the list stays null until
 * setItems is called.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.StudentCommentTemplate;

import java.util.List;

/**
 * 评语模板
 * 
 */
public class StudentCommentTemplateResponse extends BaseResponse {
	private List<StudentCommentTemplate> items;

	public List<StudentCommentTemplate> getItems() {
		return items;
	}

	public void setItems(List<StudentCommentTemplate> items) {
		this.items = items;
	}
}
