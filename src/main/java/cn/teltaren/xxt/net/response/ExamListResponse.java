/*
 * Wraps a list of ExamList items; getItems returns null until setItems has stored a list.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ExamList;

import java.util.List;

/**
 * 考试列表
 * 
 * 
 */
public class ExamListResponse extends BaseResponse {
	private List<ExamList> items;

	public List<ExamList> getItems() {
		return items;
	}

	public void setItems(List<ExamList> items) {
		this.items = items;
	}
}
