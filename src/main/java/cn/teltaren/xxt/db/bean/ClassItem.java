/*
 * A bean for one class that belongs to a user, made of an id and a name.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 班级（表 class）
 */
public class ClassItem extends BaseBean {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
