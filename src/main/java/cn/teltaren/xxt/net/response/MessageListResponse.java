/*
 * Collects message data: a list of ChatMessage items, two separate PublicMessage lists
 * (publicItems and cpPublicItems), an int mailboxNum, the strings operationTime and
 * groupIdStrRemore, and three int fields h, m and l. Each field has its own getter and setter, and
 * none depends on another.
 */
package cn.teltaren.xxt.net.response;

import cn.teltaren.xxt.db.bean.ChatMessage;
import cn.teltaren.xxt.db.bean.PublicMessage;

import java.util.List;

/**
 * 消息列表List
 * 
 * 
 */
public class MessageListResponse extends BaseResponse {
	/**
	 * All three are plain ints, 0 until their setters run; getH, getM and getL capitalise the
	 * field name.
	 */
	private int h;
	private int m;
	private int l;
	private int mailboxNum;
	private List<ChatMessage> items;
	/**
	 * Shares its element type with publicItems but is stored separately; only publicItems uses the
	 * lower-case accessor form getpublicItems.
	 */
	private List<PublicMessage> publicItems;
	private List<PublicMessage> cpPublicItems;
	private String operationTime;
	private String groupIdStrRemore;
	
	
	public String getGroupIdStrRemore() {
		return groupIdStrRemore;
	}

	public void setGroupIdStrRemore(String groupIdStrRemore) {
		this.groupIdStrRemore = groupIdStrRemore;
	}

	public List<ChatMessage> getItems() {
		return items;
	}
	
	public void setItems(List<ChatMessage> items) {
		this.items = items;
	}
	
	public List<PublicMessage> getpublicItems() {
		return publicItems;
	}
	
	public void setpublicItems(List<PublicMessage> publicItems) {
		this.publicItems = publicItems;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public int getM() {
		return m;
	}

	public void setM(int m) {
		this.m = m;
	}

	public int getL() {
		return l;
	}

	public void setL(int l) {
		this.l = l;
	}

	public String getoperationTime() {
		return operationTime;
	}

	public void setoperationTime(String operationTime) {
		this.operationTime = operationTime;
	}

	public int getMailboxNum() {
		return mailboxNum;
	}

	public void setMailboxNum(int mailboxNum) {
		this.mailboxNum = mailboxNum;
	}

	public List<PublicMessage> getCpPublicItems() {
		return cpPublicItems;
	}

	public void setCpPublicItems(List<PublicMessage> cpPublicItems) {
		this.cpPublicItems = cpPublicItems;
	}
	
}
