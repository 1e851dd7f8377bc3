/*
 * Holds the SMS template reply for opening a business: the message text in msn and the number to
 * send it to.
 */
package cn.teltaren.xxt.net.response;

/**
 * 开通业务-获取短信模板
 * 
 */
public class OpenBusinessSmsModelResponse extends BaseResponse {
	// 短信内容
	private String msn;
	// 短信发送号码
	private String phone;

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
