/*
 * Wraps a list of HomeSchoolCircleReply items; getItems hands back the stored list itself, so
 * edits made through it change this response.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.HomeSchoolCircleReply;

import java.util.List;

/**
 * 家校圈详情
 * 
 * 
 */
public class HomeSchoolCircleReplyResponse extends BaseResponse {
	private List<HomeSchoolCircleReply> items;

	public List<HomeSchoolCircleReply> getItems() {
		return items;
	}

	public void setItems(List<HomeSchoolCircleReply> items) {
		this.items = items;
	}

}
