/*
 * A bean for one contact group: its id, name, type, member count and sort position, plus the
 * contacts that came with it. Only the contact list has no setter.
 */
package cn.teltaren.xxt.db.bean;

import java.util.List;

/**
 * 通讯录分组（表 contactGroup，排序号存在 number 列）
 */
public class ContactGroup extends BaseBean {
	/**
	 * A string, unlike the int ids used in the other beans here.
	 */
	private String groupId;
	private String groupName;
	private int groupType;
	/**
	 * A separate count that nothing here keeps equal to the size of items.
	 */
	private int contactAmount;
	/**
	 * Saved under another column name, so DAO code must map between the two.
	 */
	private int index;
	/**
	 * 组内联系人，只在服务器返回的数据中
	 */
	private List<Contact> items;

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

	public int getContactAmount() {
		return contactAmount;
	}

	public void setContactAmount(int contactAmount) {
		this.contactAmount = contactAmount;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * There is no setter, so this list stays null unless something writes the field directly.
	 */
	public List<Contact> getItems() {
		return items;
	}
}
