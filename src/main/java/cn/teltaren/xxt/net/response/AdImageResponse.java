/*
 * Response body for the study page's advertisement images: the base result fields plus a list of
 * AdImage entries, each with an id, a name, a detail link and two image sizes. items is null until
 * set, so callers check it before iterating.
 */
package cn.teltaren.xxt.net.response;

import java.util.List;

/**
 * 学习页广告图片
 * 
 */
public class AdImageResponse extends BaseResponse {
	private List<AdImage> items;

	public List<AdImage> getItems() {
		return items;
	}

	public void setItems(List<AdImage> items) {
		this.items = items;
	}

	/**
	 * 广告（同 ADList）
	 */
	public static class AdImage {
		/**
		 * Both id and name are kept as text in this entry.
		 */
		private String id;
		private String name;
		// 详情链接地址
		private String url;
		// 原图
		private String original;
		// 缩略图
		private String thumb;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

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
}
