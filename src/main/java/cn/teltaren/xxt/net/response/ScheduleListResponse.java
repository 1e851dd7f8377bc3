/*
 * Holds the class timetable reply as a list of ScheduleItem beans, left null until setItems fills
 * it.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ScheduleItem;

import java.util.List;

/**
 * 课程表
 * 
 */
public class ScheduleListResponse extends BaseResponse {
	private List<ScheduleItem> items;

	public List<ScheduleItem> getItems() {
		return items;
	}

	public void setItems(List<ScheduleItem> items) {
		this.items = items;
	}
}
