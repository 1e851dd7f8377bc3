/*
 * Holds one long albumId, which stays 0 until setalbumId is called.
 */
package cn.teltaren.xxt.net.response;

/**
 * 新增班级相册
 * 
 * 
 */
public class ClassAddAlbumResponse extends BaseResponse {
	private long albumId;

	public long getalbumId() {
		return albumId;
	}

	public void setalbumId(long albumId) {
		this.albumId = albumId;
	}
}
