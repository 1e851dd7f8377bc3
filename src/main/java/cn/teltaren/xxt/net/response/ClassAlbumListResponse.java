/*
 * Wraps a list of ClassAlbum items; getItems returns null until setItems stores a list.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ClassAlbum;

import java.util.List;

/**
 * 班级相册List
 * 
 * 
 */
public class ClassAlbumListResponse extends BaseResponse {
	private List<ClassAlbum> items;

	public List<ClassAlbum> getItems() {
		return items;
	}

	public void setItems(List<ClassAlbum> items) {
		this.items = items;
	}

}
