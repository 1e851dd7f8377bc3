/*
 * Wraps a list of ExamDetail items, exposed through getItems and setItems; the list is null until
 * set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ExamDetail;

import java.util.List;

/**
 * 老师端考试详情
 * 
 * 
 */
public class ExamTeatherResponse extends BaseResponse {
	private List<ExamDetail> items;
	
	public List<ExamDetail> getItems() {
		return items;
	}
	
	public void setItems(List<ExamDetail> items) {
		this.items = items;
	}
}
