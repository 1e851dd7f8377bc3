/*
 * Pairs a list of PublicMessageList items with two strings, dt and operationTime, each behind its
 * own getter and setter.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.PublicMessageList;

import java.util.List;

/**
 * 公共消息List
 * 
 * 
 */
public class PublicMessageListResponse extends BaseResponse {
	private List<PublicMessageList> items;
	private String dt;
	private String operationTime;

	public List<PublicMessageList> getItems() {
		return items;
	}

	public void setItems(List<PublicMessageList> items) {
		this.items = items;
	}

	/**
	 * Like getoperationTime, this accessor keeps the field's lower-case spelling, so callers must
	 * use getdt exactly.
	 */
	public String getdt() {
		return dt;
	}

	public void setdt(String dt) {
		this.dt = dt;
	}

	public String getoperationTime() {
		return operationTime;
	}

	public void setoperationTime(String operationTime) {
		this.operationTime = operationTime;
	}

}
