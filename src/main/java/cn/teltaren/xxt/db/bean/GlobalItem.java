/*
 * A key-value pair that is cached as a single row in the global table.
 */
package cn.teltaren.xxt.db.bean;

// Table : GLOBAL [缓存的键值]
public class GlobalItem {
	private String key;// [键]
	private String value;// [值]

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
