/*
 * Describes one message category entry: a display name, an icon given as a resource id or an icon
 * name, a command code, a target class, a count of new items and a checked flag. It has no table
 * constants, and of the three constructors one fills nothing, one fills only name and icon id, and
 * one also sets the class and checked state.
 */
package cn.teltaren.xxt.db.bean;

public class NewMessage {
	private String msgName;// 消息名
	private int msgResId;// 消息icon
	private String iconName;// 消息icon
	private String cmd;// 消息code
	private Class<?> cls;// 消息activity
	/**
	 * The count is 0 until setNewCount is called.
	 */
	private int newCount;// 消息新数据条数
	/**
	 * Starts unchecked unless the four-argument constructor sets it.
	 */
	private boolean isChecked = false;

	public NewMessage() {

	}

	public NewMessage(String msgName, int msgResId) {
		this.msgName = msgName;
		this.msgResId = msgResId;
	}

	public NewMessage(String msgName, int msgResId, Class<?> clazz,
			boolean isChecked) {
		this.msgName = msgName;
		this.msgResId = msgResId;
		this.cls = clazz;
		this.isChecked = isChecked;
	}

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

	public int getMsgResId() {
		return msgResId;
	}

	public void setMsgResId(int msgResId) {
		this.msgResId = msgResId;
	}

	public String getMsgName() {
		return msgName;
	}

	public void setMsgName(String msgName) {
		this.msgName = msgName;
	}

	public Class<?> getCls() {
		return cls;
	}

	public void setCls(Class<?> cls) {
		this.cls = cls;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public String getIconName() {
		return iconName;
	}

	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

}
