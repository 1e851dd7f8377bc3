/*
 * Describes a group with a name, a long creatorId, int creatorType and status values, original and
 * thumb strings, and a list of GroupMember users. Every accessor keeps the field's lower-case
 * first letter, such as getcreatorId.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.GroupMember;

import java.util.List;

/**
 * 获取群信息
 * 
 * 
 */
public class GroupInfoResponse extends BaseResponse {
	private String name;
	private long creatorId;
	private int creatorType;
	private int status;
	private String original;
	private String thumb;
	/**
	 * Named users rather than items, unlike the list fields of the other responses here, so its
	 * accessors are getusers and setusers.
	 */
	private List<GroupMember> users;

	public String getname() {
		return name;
	}

	public void setname(String name) {
		this.name = name;
	}

	public long getcreatorId() {
		return creatorId;
	}

	public void setcreatorId(long creatorId) {
		this.creatorId = creatorId;
	}

	public int getcreatorType() {
		return creatorType;
	}

	public void setcreatorType(int creatorType) {
		this.creatorType = creatorType;
	}

	public int getstatus() {
		return status;
	}

	public void setstatus(int status) {
		this.status = status;
	}

	public String getoriginal() {
		return original;
	}

	public void setoriginal(String original) {
		this.original = original;
	}

	public String getthumb() {
		return thumb;
	}

	public void setthumb(String thumb) {
		this.thumb = thumb;
	}

	public List<GroupMember> getusers() {
		return users;
	}

	public void setusers(List<GroupMember> users) {
		this.users = users;
	}
}
