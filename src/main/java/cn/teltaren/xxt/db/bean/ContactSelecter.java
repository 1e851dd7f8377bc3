/*
 * Tracks which contacts of one group are selected, keeping a selected list beside the full contact
 * list and an all-selected flag. Click handlers toggle one contact, by position or by object,
 * adding it if absent and removing it otherwise, and update the flag on each add or remove.
 * selectedAll and cleanAllSelected reset the whole selection at once. The selected list stays null
 * while the contact list is empty, so the count and lookup methods treat null as nothing selected.
 */
package cn.teltaren.xxt.db.bean;

import java.util.ArrayList;
import java.util.List;

public class ContactSelecter {
	private ContactGroup group;
	private List<Contact> contacts;
	/*选中的联系人*/
	private List<Contact> selectedContacts;
	/*标记是否全选*/
	private boolean isSelectAll;
	
	/**
	 * The contact list must be non-null because its size is read here; for an empty list the
	 * selected list stays null until setContacts gets a non-empty one.
	 */
	public ContactSelecter(ContactGroup group,List<Contact> contacts){
		this.group = group;
		this.contacts = contacts ;
		// 只有联系人不为空时才创建已选列表
		if(contacts.size() != 0){
			this.selectedContacts = new ArrayList<Contact>();
		}
		isSelectAll = false;
	}
	
	public ContactGroup getGroup() {
		return group;
	}
	public void setGroup(ContactGroup group) {
		this.group = group;
	}
	public List<Contact> getContacts() {
		return contacts;
	}
	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
		// The selected list is only created when none exists, so a selection already made survives
		// a new contact list, while a null or empty list leaves a missing selected list null.
		if(selectedContacts == null && contacts != null && contacts.size() != 0){
			this.selectedContacts = new ArrayList<Contact>();
		}
	}
	public List<Contact> getSelectedContacts() {
		return selectedContacts;
	}
	public void setSelectedContacts(List<Contact> selectedContacts) {
		this.selectedContacts = selectedContacts;
	}
	/**
	 *返回已选中的数量
	 * 
	 * @return
	 */
	public int getSelectedCount(){
		return selectedContacts == null?0:selectedContacts.size();
	}
	
	/**
	 *是否全部选中
	 * 
	 * @return
	 */
	public boolean isSelectedAll(){
		return isSelectAll;
	}
	
	/**
	 *判断指定联系人是否已经选中
	 * 
	 * @param contact 联系人
	 * @return 该联系人是否选中
	 */
	public boolean isSelected(Contact contact){
		// indexOf compares with equals, so a contact counts as selected when any equal object is
		// in the list.
		return selectedContacts != null && selectedContacts.indexOf(contact) >= 0;
	}

	/**
	 *清除选择，恢复初始状态（主要用于再次刷新数据重新选择前的清理工作）
	 * 
	 */
	public void cleanAllSelected(){
		if(selectedContacts != null){
			if(selectedContacts.size() != 0)
				selectedContacts.clear();
		}
		isSelectAll = false;
	}
	
	/**
	 *全部选中
	 * 
	 */
	public void selectedAll(){
		// Clearing first keeps contacts from being added twice; with a null selected list nothing
		// is added and the flag stays false.
		cleanAllSelected();
        if(selectedContacts != null){
        	selectedContacts.addAll(contacts);
        	isSelectAll = true;
        }
	}
	
	/**
	 *点击操作，根据位置添加或删除选择项目，并检查是否为全选
	 * 
	 * @param position 索引位置
	 * @return 为false则该数组为空，否则为true
	 */
	public boolean selectedItem(int position){
		boolean result = true;
		if(contacts.size() == 0){
			result = false;
		}else{
			// The position must lie between 0 and size-1, or get throws.
			Contact c = contacts.get(position);
			// Toggle: an absent contact is added, a present one goes through removeSelectedItem,
			// which also clears the flag. With 3 contacts and 2 selected, adding the third makes 3
			// == 3 and sets the flag.
			if(selectedContacts.indexOf(c) < 0){
				selectedContacts.add(c);
				if(selectedContacts.size() == contacts.size()){
					isSelectAll = true;
				}
			}else{
				removeSelectedItem(position);
			}
		}
		return result;
	}
	
	/**
	 *点击操作，根据联系人添加或删除选择项目，并检查是否为全选
	 * 
	 * @param contact 联系人
	 * @return 是否所选的人在当前的联系人中
	 */
	public boolean selectedItem(Contact contact){
		boolean result = false;
		// Unlike the position form, a contact not in the list is ignored and false is returned.
		if(contacts.size() != 0 && contacts.indexOf(contact) >= 0){
				result = true;
				if(selectedContacts.indexOf(contact) < 0){
					selectedContacts.add(contact);
					if(selectedContacts.size() == contacts.size()){
						isSelectAll = true;
					}
				}else{
					removeSelectedItem(contact);
				}
		}
		return result;
	}

	/**
	 *移除一个选项并检查是否少于一个（如果已选队列长度小于总数长度，则取消全选状态）
	 *
	 *@param position 索引
	 */
	public void removeSelectedItem(int position){
		if(contacts.size() != 0){
			Contact c = contacts.get(position);
			int index = selectedContacts.indexOf(c);
			if(index >= 0){
				// The flag is only cleared when the sizes match before removal: with 3 of 3
				// selected, removing one clears the flag and leaves 2 selected.
				if(selectedContacts.size() == contacts.size()){
					isSelectAll = false;
				}
				selectedContacts.remove(index);
			}
		}
	}
	
	/**
	 *移除一个选项并检查是否少于一个（如果已选队列长度小于总数长度，则取消全选状态）
	 *
	 *@param contact 联系人
	 */
	public void removeSelectedItem(Contact contact){
		if(contacts.size() != 0){
			int index = selectedContacts.indexOf(contact);
			if(index >= 0){
				if(selectedContacts.size() == contacts.size()){
					isSelectAll = false;
				}
				selectedContacts.remove(index);
			}
		}
	}

	@Override
	public String toString() {
		return "ContactSelecter [group=" + group + ", contacts=" + contacts
				+ ", selectedContacts=" + selectedContacts + ", isSelectAll="
				+ isSelectAll + "]";
	}


}
