/*
 * One selectable city, school, class or service with an id and a name. Only pingyingStr is
 * writable, so a sort key can be attached after the item is received.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 开通业务时选择的城市、学校、班级或业务
 */
public class OpenBussinessItem {
	private String id;
	private String name;
	/**
	 * 名称的拼音，只在本地排序时使用
	 */
	private String pingyingStr;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPingyingStr() {
		return pingyingStr;
	}

	public void setPingyingStr(String pingyingStr) {
		this.pingyingStr = pingyingStr;
	}
}
