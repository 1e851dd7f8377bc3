/*
 * Holds two int values, state and userType, whose accessors keep the field's lower-case first
 * letter, as in getstate and setuserType.
 */
package cn.teltaren.xxt.net.response;

public class CheckAccountResponse extends BaseResponse {
	private int state;
	private int userType;
	public int getstate() {
		return state;
	}

	public void setstate(int state) {
		this.state = state;
	}

	public int getuserType() {
		return userType;
	}

	public void setuserType(int userType) {
		this.userType = userType;
	}

}
