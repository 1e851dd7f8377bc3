/*
 * Holds the public account's reply text on top of the BaseResponse fields.
 */
package cn.teltaren.xxt.net.response;

/**
 * 公众号回复
 * 
 */
public class ReplyResponse extends BaseResponse {
	// 回复内容
	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
