/*
 * Pairs a list of MagazineMenu items with a headChapterIds string; the two are set separately, and
 * nothing here ties one to the other.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.MagazineMenu;

import java.util.List;

/**
 * 获取目录页
 * 
 * 
 */
public class MagazineGetMenuResponse extends BaseResponse {
	private List<MagazineMenu> items;
	private String headChapterIds;

	public String getHeadChapterIds() {
		return headChapterIds;
	}

	public void setHeadChapterIds(String headChapterIds) {
		this.headChapterIds = headChapterIds;
	}

	public List<MagazineMenu> getItems() {
		return items;
	}

	public void setItems(List<MagazineMenu> items) {
		this.items = items;
	}

}
