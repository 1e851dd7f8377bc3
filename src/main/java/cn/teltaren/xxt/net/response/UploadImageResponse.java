/*
 * Holds the image upload reply: the address of the stored original picture and that of its
 * thumbnail.
 */
package cn.teltaren.xxt.net.response;

/**
 * 上传图片
 * 
 */
public class UploadImageResponse extends BaseResponse {
	// 原图地址
	private String original;
	// 缩略图地址
	private String thumb;

	public String getOriginal() {
		return original;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
