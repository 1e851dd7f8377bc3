/*
 * Wraps a list of PublicComment items; getItems returns null until setItems stores a list, and
 * returns that same reference afterwards.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.PublicComment;

import java.util.List;

/**
 * 获取评论
 * 
 * 
 */
public class PublicCommentListResponse extends BaseResponse {
	private List<PublicComment> items;

	public List<PublicComment> getItems() {
		return items;
	}

	public void setItems(List<PublicComment> items) {
		this.items = items;
	}

}
