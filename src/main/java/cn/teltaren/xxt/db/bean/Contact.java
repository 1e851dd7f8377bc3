/*
 * Represents one address-book contact, both for storage and for passing between Android
 * components. The constants and CREATE_TABLE_SQL define the contact table, writeToParcel and
 * CREATOR move the stored fields through a Parcel in a fixed order, and setContactName keeps
 * sortLetter derived from the name. index, sortLetter and isSelected are display state: only index
 * has a table column, and none of the three is parcelled.
 */
package cn.teltaren.xxt.db.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.teltaren.xxt.utils.PingYinUtil;

public class Contact extends BaseBean implements Parcelable {
	public static final String TABLE_NAME = "contact";

	public static final String CONTACT_ID = "contactId";
	public static final String CONTACT_NAME = "contactName";
	public static final String CONTACT_TYPE = "contactType";
	public static final String AVATAR = "avatar";
	public static final String AVATAR_THUMB = "avatarThumb";
	public static final String REMARKS = "remarks";
	public static final String PHONE = "phone";
	public static final String MESSAGE_ENABLE = "messageEnable";
	public static final String DIAL_REQ = "dialReq";
	public static final String GROUP_ID = "groupId";
	public static final String GROUP_NAME = "groupName";
	public static final String GROUP_TYPE = "groupType";
	/**
	 * The column for the index field is named number, not index, so code that maps rows has to
	 * pair INDEX with getIndex and setIndex.
	 */
	public static final String INDEX = "number";


	/**
	 * The key has four parts, userId, userType, contactId and contactType, so the same contactId
	 * can be stored once for each contact type.
	 */
	public static final String CREATE_TABLE_SQL = "create table if not exists "
			+ TABLE_NAME + "(userId integer,userType integer,"
			+ CONTACT_ID + " integer,"
			+ CONTACT_NAME + " varchar,"
			+ CONTACT_TYPE + " integer,"
			+ AVATAR + " varchar,"
			+ AVATAR_THUMB + " varchar,"
			+ REMARKS + " varchar,"
			+ PHONE + " varchar,"
			+ MESSAGE_ENABLE + " integer,"
			+ DIAL_REQ + " varchar," //记录是否有拨打电话的请求
			+ GROUP_ID + " varchar,"
			+ GROUP_NAME + " varchar,"
			+ GROUP_TYPE + " integer,"
			+ INDEX + " integer,"


			+ "primary key(userId,userType,"
			+ CONTACT_ID + "," + CONTACT_TYPE+")" + ");";

	public static final String DROP_TABLE_SQL = "drop table if exists "
			+ TABLE_NAME;

	private int index;//展示时的索引

	private int contactId;
	private String contactName;
	private String avatar;		//头像图片路径
	private String avatarThumb;	//头像缩略图路径
	private int contactType;
	private String remarks;		//备注名,昵称
	private String phone;		//联系方式
	private int messageEnable;	//是否可以发短信
	private String dialReq;//电话请求
	private String groupId;		//所属集合ID
	private String groupName;		//所属集合名称
	private int groupType;		//所属集合类型

	/**
	 * Set only as a side effect of setContactName or directly through setSortLetter. A Contact
	 * built with the no-argument constructor and never given a name keeps it null.
	 */
	private String sortLetter;//展示时首字母

	private boolean isSelected = false;



	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getContactName() {
		return contactName;
	}

	/**
	 * Recomputes sortLetter on every name change: a non-null name goes through
	 * PingYinUtil.converterToSpell, and null gives "#". createFromParcel restores the name through
	 * this setter, so an unparcelled contact has its sortLetter recomputed rather than
	 * transmitted.
	 */
	public void setContactName(String contactName) {
		this.contactName = contactName;
		if (contactName != null) {
			sortLetter = PingYinUtil.converterToSpell(contactName);
		} else {
			sortLetter = "#";
		}
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public int getContactType() {
		return contactType;
	}

	public void setContactType(int contactType) {
		this.contactType = contactType;
	}

	public int getMessageEnable() {
		return messageEnable;
	}

	public void setMessageEnable(int messageEnable) {
		this.messageEnable = messageEnable;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getDialReq() {
		return dialReq;
	}

	public void setDialReq(String dialReq) {
		this.dialReq = dialReq;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}



	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	public Contact() {
	}

	/**
	 * Sets the name last, through setContactName, so sortLetter is filled as well; every other
	 * field keeps its default.
	 */
	public Contact(int contactId, String contactName, String groupId) {
		this.contactId = contactId;
		this.groupId = groupId;
		setContactName(contactName);
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	@Override
	public String toString() {
		return "contactName=" + contactName + ", sortLetter=" + sortLetter + "\r\n";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(contactId);
		dest.writeString(contactName);
		dest.writeString(avatar);
		dest.writeString(avatarThumb);
		dest.writeInt(contactType);
		dest.writeString(remarks);
		dest.writeString(phone);
		dest.writeInt(messageEnable);
		dest.writeString(dialReq);
		dest.writeString(groupId);
		dest.writeString(groupName);
		dest.writeInt(groupType);
	}

	public static final Parcelable.Creator<Contact> CREATOR = new Creator<Contact>() {
		public Contact[] newArray(int size) {
			return new Contact[size];
		}

		public Contact createFromParcel(Parcel source) {
			Contact contact = new Contact();
			contact.setContactId(source.readInt());
			contact.setContactName(source.readString());
			contact.setAvatar(source.readString());
			contact.setAvatarThumb(source.readString());
			contact.setContactType(source.readInt());
			contact.setRemarks(source.readString());
			contact.setPhone(source.readString());
			contact.setMessageEnable(source.readInt());
			contact.setDialReq(source.readString());
			contact.setGroupId(source.readString());
			contact.setGroupName(source.readString());
			contact.setGroupType(source.readInt());
			return contact;
		}
	};

}
