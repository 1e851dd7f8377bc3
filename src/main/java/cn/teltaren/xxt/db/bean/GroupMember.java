/*
 * Holds one member of a group: contact id and name, a message-enable value, contact type, remarks,
 * phone, avatar and avatar thumbnail, a dial request string and a mode value. It defines no table
 * constants, only getters and setters named from each field's lower-case start.
 */
package cn.teltaren.xxt.db.bean;

public class GroupMember extends BaseBean{
	private long contactId;
	private String contactName;
	/**
	 * Both messageEnable and contactType are plain ints with no checked range here.
	 */
	private int messageEnable;
	private int contactType;
	private String remarks;
	private String phone;
	private String avatar;
	private String avatarThumb;
	private String dialReq;
	
	/**
	 * The mode is held beside the member data and is 0 until set.
	 */
	private int mode;
	
	public int getmode() {
		return mode;
	}
	public void setmode(int mode) {
		this.mode = mode;
	}
	public long getcontactId() {
		return contactId;
	}
	public void setcontactId(long contactId) {
		this.contactId = contactId;
	}
	public String getcontactName() {
		return contactName;
	}
	public void setcontactName(String contactName) {
		this.contactName = contactName;
	}
	public int getmessageEnable() {
		return messageEnable;
	}
	public void setmessageEnable(int messageEnable) {
		this.messageEnable = messageEnable;
	}
	public int getcontactType() {
		return contactType;
	}
	public void setcontactType(int contactType) {
		this.contactType = contactType;
	}
	public String getremarks() {
		return remarks;
	}
	public void setremarks(String remarks) {
		this.remarks = remarks;
	}
	public String getphone() {
		return phone;
	}
	public void setphone(String phone) {
		this.phone = phone;
	}
	public String getavatar() {
		return avatar;
	}
	public void setavatar(String avatar) {
		this.avatar = avatar;
	}
	
	public String getavatarThumb() {
		return avatarThumb;
	}
	public void setavatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}
	public String getdialReq() {
		return dialReq;
	}
	public void setdialReq(String dialReq) {
		this.dialReq = dialReq;
	}
	
	
	
}
