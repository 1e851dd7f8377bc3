/*
 * The base class for table beans, holding the account (userId, userType) that owns each row.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 数据库实体基类：每行数据所属的用户（userId, userType）
 */
public class BaseBean {
	/**
	 * Protected so that subclasses can set these directly, and they form the first part of each
	 * table's primary key.
	 */
	protected int userId;
	protected int userType;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
