/*
 * Groups pictures from the device gallery under one album title; the picture list starts empty and
 * is filled through the list that getListImageEntity returns, since there is no setter.
 */
package cn.teltaren.xxt.ui.classalbum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本机相册：相册名和其中的图片
 */
public class ImageAlbum implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private List<ImageEntity> listImageEntity = new ArrayList<ImageEntity>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ImageEntity> getListImageEntity() {
		return listImageEntity;
	}

	/**
	 * 相册中的图片数
	 */
	public int count() {
		return listImageEntity.size();
	}
}
