/*
 * Holds the notice list reply as a list of Notice beans, set and read through plain accessors.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.Notice;

import java.util.List;

/**
 * 通知公告列表
 * 
 */
public class NoticeListResponse extends BaseResponse {
	private List<Notice> items;

	public List<Notice> getItems() {
		return items;
	}

	public void setItems(List<Notice> items) {
		this.items = items;
	}
}
