/*
 * Base for every response type: a numeric result state and a message text that each subclass
 * inherits beside its own payload. A response whose state was never filled reads 0.
 */
package cn.teltaren.xxt.net.response;

/**
 * 所有接口返回的基类
 * 
 */
public class BaseResponse {
	// 结果状态，见 ResultState（1 成功，9 成功但短信下发失败）
	private int resultState;
	// 结果说明
	private String resultMsg;

	public int getResultState() {
		return resultState;
	}

	public void setResultState(int resultState) {
		this.resultState = resultState;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
