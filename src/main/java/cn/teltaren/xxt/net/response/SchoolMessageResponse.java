/*
 * Holds the reply that polls campus messages: the time of this query, to be sent back with the
 * next one, the latest role codes as a comma-separated string, and one MessageItem per module with
 * its new-message count.
 */
package cn.teltaren.xxt.net.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 校园消息（各模块新消息条数）
 * 
 */
public class SchoolMessageResponse extends BaseResponse {
	// 本次查询时间，下次查询时带上
	private String dateTime;
	// 最新角色权限，逗号分隔
	private String roleCode;
	private ArrayList<MessageItem> items;

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getRoleCode() {
		return roleCode;
	}

	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}

	public ArrayList<MessageItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<MessageItem> items) {
		this.items = items;
	}

	/**
	 * 某一模块的新消息条数（随广播传递，须可序列化）
	 */
	public static class MessageItem implements Serializable {
		private static final long serialVersionUID = 1L;
		// 模块 cmd
		private String cmd;
		/**
		 * Number of new messages for the module named by cmd; 0 until setNewCount is called.
		 */
		private int newCount;

		public String getCmd() {
			return cmd;
		}

		public void setCmd(String cmd) {
			this.cmd = cmd;
		}

		public int getNewCount() {
			return newCount;
		}

		public void setNewCount(int newCount) {
			this.newCount = newCount;
		}
	}
}
