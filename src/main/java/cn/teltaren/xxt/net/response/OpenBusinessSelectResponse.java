/*
 * Holds one selection list for opening a business, whether of cities, schools, classes or
 * businesses, all as OpenBussinessItem beans.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.OpenBussinessItem;

import java.util.List;

/**
 * 开通业务-城市/学校/班级/业务列表
 * 
 */
public class OpenBusinessSelectResponse extends BaseResponse {
	private List<OpenBussinessItem> items;

	public List<OpenBussinessItem> getItems() {
		return items;
	}

	public void setItems(List<OpenBussinessItem> items) {
		this.items = items;
	}
}
