/*
 * Bundles three lists, of MagazineItem, MagazineReadItem and MagazineAdItem, with an updateTime
 * string; each field has its own getter and setter and starts null.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.MagazineAdItem;
import cn.teltaren.xxt.db.bean.MagazineItem;
import cn.teltaren.xxt.db.bean.MagazineReadItem;

import java.util.List;

/**
 * 获取杂志封面
 * 
 * 
 */
public class MagazineResponse extends BaseResponse {
	private List<MagazineItem> items;
	/**
	 * Kept as a String, so any parsing or comparison of the time happens in the callers, not here.
	 */
	private String updateTime;
	private List<MagazineReadItem> readItems;
	private List<MagazineAdItem> adItems;
	
	public List<MagazineItem> getItems() {
		return items;
	}
	
	public void setItems(List<MagazineItem> items) {
		this.items = items;
	}
	
	public String getUpdateTime() {
		return updateTime;
	}
	
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public List<MagazineReadItem> getReadItems() {
		return readItems;
	}

	public void setReadItems(List<MagazineReadItem> readItems) {
		this.readItems = readItems;
	}

	public List<MagazineAdItem> getAdItems() {
		return adItems;
	}

	public void setAdItems(List<MagazineAdItem> adItems) {
		this.adItems = adItems;
	}

}
