/*
 * Holds the version-check reply: whether a newer build exists, the address to download it from and
 * its description text.
 */
package cn.teltaren.xxt.net.response;

/**
 * 检查版本更新
 * 
 */
public class UpdateAppResponse extends BaseResponse {
	// JSON 布尔值
	private boolean hasNew;
	private String downUrl;
	private String desc;

	/**
	 * Bean-style getter name for the boolean hasNew, which is false until setHasNew is called.
	 */
	public boolean isHasNew() {
		return hasNew;
	}

	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
