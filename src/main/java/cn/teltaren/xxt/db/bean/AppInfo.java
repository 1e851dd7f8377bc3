/*
 * Describes one app in the app square: how it is opened, its install details, whether it is paid,
 * and the current user's order state. Most fields only have getters. The name and order status can
 * be changed in place.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 应用广场中的一个应用
 */
public class AppInfo {
	private int id;
	private String name;
	private String icon;
	/**
	 * 打开方式：1 H5 链接，2 Android 应用，3 公众号（open 为公众号 pid）
	 */
	private int openType;
	/**
	 * Read together with openType, because what this string holds depends on that field.
	 */
	private String open;
	private String androidPackagename;
	private String androidDownload;
	private String appToken;
	/**
	 * 0 免费
	 */
	private int isCharge;
	/**
	 * Held as a string, so nothing here turns it into a number.
	 */
	private String fee;
	/**
	 * 2 已订购，3 退订中
	 */
	private int odStatus;
	/**
	 * Stored as a raw string, the same way as the other date fields in these beans.
	 */
	private String orderDate;
	/**
	 * 1 资讯，2 视频，3 互动
	 */
	private int type;
	/**
	 * A count of orders for this app, held as a plain int that nothing here checks or updates.
	 */
	private int orderCounter;
	/**
	 * 1 已订购
	 */
	private int isOrder;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public int getOpenType() {
		return openType;
	}

	public String getOpen() {
		return open;
	}

	public String getAndroidPackagename() {
		return androidPackagename;
	}

	public String getAndroidDownload() {
		return androidDownload;
	}

	public String getAppToken() {
		return appToken;
	}

	public int getIsCharge() {
		return isCharge;
	}

	public String getFee() {
		return fee;
	}

	public int getOdStatus() {
		return odStatus;
	}

	/**
	 * Lets a screen update the order state locally, for example after an unsubscribe, without
	 * reloading the app.
	 */
	public void setOdStatus(int odStatus) {
		this.odStatus = odStatus;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public int getType() {
		return type;
	}

	public int getOrderCounter() {
		return orderCounter;
	}

	public int getIsOrder() {
		return isOrder;
	}
}
