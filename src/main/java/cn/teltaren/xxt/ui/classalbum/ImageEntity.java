/*
 * Describes one device picture by its media id, original path and thumbnail path; it is
 * Serializable so that an ImageAlbum holding it can be serialized too.
 */
package cn.teltaren.xxt.ui.classalbum;

import java.io.Serializable;

/**
 * 本机相册中的一张图片：媒体库 id、原图路径和缩略图路径
 */
public class ImageEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String originalPath;
	private String thumbnailPath;

	public void setId(int id) {
		this.id = id;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
}
