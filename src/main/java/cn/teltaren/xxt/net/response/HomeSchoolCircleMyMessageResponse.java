/*
 * Wraps a list of HomeSchoolCircleMyMessage items; the field starts null, and setItems keeps the
 * given list reference without copying it.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.HomeSchoolCircleMyMessage;

import java.util.List;

/**
 * 家校圈我的消息
 * 
 * 
 */
public class HomeSchoolCircleMyMessageResponse extends BaseResponse {
	private List<HomeSchoolCircleMyMessage> items;

	public List<HomeSchoolCircleMyMessage> getItems() {
		return items;
	}

	public void setItems(List<HomeSchoolCircleMyMessage> items) {
		this.items = items;
	}

}
