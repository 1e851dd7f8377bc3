/*
 * Carries the logged-in user's profile as a Serializable and Cloneable value object. Unlike the
 * table beans, it does not extend BaseBean and has no SQL. Its Integer fields can be null, but
 * getUserId, getSchoolId and getAccountType return 0 in that case, while getNewMsgNum and
 * getCtdEnable pass null through.
 */
package cn.teltaren.xxt.db.bean;

import java.io.Serializable;

/**
 * 用户信息
 * 
 */
public class UserInfo implements Serializable, Cloneable {

	/**
	 * Java serialization checks this value, so changing it makes previously serialized instances
	 * fail to deserialize.
	 */
	private static final long serialVersionUID = 8169683055665016036L;
	/**
	 * id
	 */
	private Integer userId;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 原始大小的头像
	 */
	private String orgUserPic;
	/**
	 * 头像缩略图
	 */
	private String thumbAvatar;
	/**
	 * 学校名
	 */
	private String schoolName;
	/**
	 * 学校id
	 */
	private Integer schoolId;
	/**
	 * 地区缩写
	 */
	private String areaAbb;
	/**
	 * 用户类型
	 */
	private Integer accountType;
	/**
	 * 新信息数
	 */
	private Integer newMsgNum;

	/**
	 * ctd开关
	 */
	private Integer ctdEnable;
	/**
	 * 扩展页面URL
	 */
	private String extendPageURL;

	private String account;
	
	private String transactionType;
	
	/**
	 * As a primitive, classId defaults to 0 rather than null.
	 */
	private int classId ;

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public UserInfo() {
	}
	
	@Override
	public UserInfo clone() throws CloneNotSupportedException {
		return  (UserInfo)super.clone();
	}

	public int getUserId() {
		// Unboxes with a fallback, so a user id that was never set reads as 0 instead of throwing.
		return userId == null ? 0 : userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrgUserPic() {
		return orgUserPic;
	}

	public void setOrgUserPic(String orgUserPic) {
		this.orgUserPic = orgUserPic;
	}

	public String getThumbAvatar() {
		return thumbAvatar;
	}

	public void setThumbAvatar(String thumbAvatar) {
		this.thumbAvatar = thumbAvatar;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getSchoolId() {
		return schoolId == null ? 0 : schoolId;
	}

	public void setSchoolId(Integer schoolId) {
		this.schoolId = schoolId;
	}

	public String getAreaAbb() {
		return areaAbb;
	}

	public void setAreaAbb(String areaAbb) {
		this.areaAbb = areaAbb;
	}

	public int getAccountType() {
		return accountType == null ? 0 : accountType;
	}

	public void setAccountType(Integer type) {
		this.accountType = type;
	}

	/**
	 * Unlike the user id getter, this returns the boxed value and can return null.
	 */
	public Integer getNewMsgNum() {
		return newMsgNum;
	}

	public void setNewMsgNum(Integer newMsgNum) {
		this.newMsgNum = newMsgNum;
	}

	public Integer getCtdEnable() {
		return ctdEnable;
	}

	public void setCtdEnable(Integer ctdEnable) {
		this.ctdEnable = ctdEnable;
	}

	public String getExtendPageURL() {
		return extendPageURL;
	}

	public void setExtendPageURL(String extendPageURL) {
		this.extendPageURL = extendPageURL;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}


}
