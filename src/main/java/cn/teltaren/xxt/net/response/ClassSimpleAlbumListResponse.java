/*
 * Wraps a list of ClassAlbum items, the same element type that ClassAlbumListResponse holds;
 * getItems is null until set.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ClassAlbum;

import java.util.List;

/**
 * 班级相册
 * 
 * 
 */
public class ClassSimpleAlbumListResponse extends BaseResponse {
	private List<ClassAlbum> items;

	public List<ClassAlbum> getItems() {
		return items;
	}

	public void setItems(List<ClassAlbum> items) {
		this.items = items;
	}

}
