/*
 * Holds a parsed study-list reply: a list of ADList entries under advertisements and a list of
 * StudyList items, alongside whatever BaseResponse carries.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ADList;
import cn.teltaren.xxt.db.bean.StudyList;

import java.util.List;

public class StudyListResponse extends BaseResponse {
	private List<ADList> advertisements;
	private List<StudyList> items;

	public List<ADList> getadvertisements() {
		return advertisements;
	}

	public void setadvertisements(List<ADList> advertisements) {
		this.advertisements = advertisements;
	}

	public List<StudyList> getItems() {
		return items;
	}

	public void setItems(List<StudyList> items) {
		this.items = items;
	}
}
