/*
 * Holds six string fields about an account and a student: userName, userType, stuName, stuNo,
 * relation and phone. Each has a getter and a setter that keep the field's lower-case first
 * letter, such as getstuNo.
 */
package cn.teltaren.xxt.net.response;

/**
 * 获取家长账号详情
 * 
 */
public class ContactsStudentDetailResponse extends BaseResponse {
	private String userName;
	/**
	 * A String here, while StudentInfoResponse and CheckAccountResponse hold userType as an int.
	 */
	private String userType;
	private String stuName;
	private String stuNo;
	private String relation;
	private String phone;

	public String getuserName() {
		return userName;
	}

	public void setuserName(String userName) {
		this.userName = userName;
	}

	public String getuserType() {
		return userType;
	}

	public void setuserType(String userType) {
		this.userType = userType;
	}

	public String getstuName() {
		return stuName;
	}

	public void setstuName(String stuName) {
		this.stuName = stuName;
	}

	public String getstuNo() {
		return stuNo;
	}

	public void setstuNo(String stuNo) {
		this.stuNo = stuNo;
	}

	public String getrelation() {
		return relation;
	}

	public void setrelation(String relation) {
		this.relation = relation;
	}

	public String getphone() {
		return phone;
	}

	public void setphone(String phone) {
		this.phone = phone;
	}
}
