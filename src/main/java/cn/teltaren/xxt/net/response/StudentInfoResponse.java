/*
 * Holds five strings, userName, stuName, stuNo, relation and phone, plus an int userType, each
 * with a getter and setter that keep the field's lower-case first letter.
 */
package cn.teltaren.xxt.net.response;

/**
 * 获取家长账号
 * 
 */
public class StudentInfoResponse extends BaseResponse {
	private String userName;
	private String stuName;
	private String stuNo;
	private String relation;
	private String phone;
	/**
	 * An int here, whereas ContactsStudentDetailResponse keeps userType as a String, so copying
	 * between the two needs a conversion.
	 */
	private int userType;

	public String getuserName() {
		return userName;
	}

	public void setuserName(String userName) {
		this.userName = userName;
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

	public int getuserType() {
		return userType;
	}

	public void setuserType(int userType) {
		this.userType = userType;
	}
}
