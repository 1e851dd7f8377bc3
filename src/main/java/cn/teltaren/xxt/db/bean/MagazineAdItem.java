/*
 * Read-only holder of one advertisement image address. No setter exists, so nothing in this class
 * changes it.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 期刊页的广告图
 */
public class MagazineAdItem {
	private String adImage;// [广告图片地址]

	public String getAdImage() {
		return adImage;
	}
}
