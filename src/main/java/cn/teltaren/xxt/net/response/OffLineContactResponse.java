/*
 * Holds one String downUrl, which is null until setDownUrl stores a value.
 */
package cn.teltaren.xxt.net.response;

/**
 * 联系人离线包接口
 * 
 * 
 */
public class OffLineContactResponse extends BaseResponse {
	private String downUrl;

	public String getDownUrl() {
		return downUrl;
	}

	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
}
