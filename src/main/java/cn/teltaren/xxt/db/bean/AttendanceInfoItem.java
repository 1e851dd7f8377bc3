/*
 * Plain holder for one attendance card-swipe record, with a getter and setter for each field.
 * Unlike the other beans here, it does not extend BaseBean and declares no table constants.
 */
package cn.teltaren.xxt.db.bean;

public class AttendanceInfoItem {
	//考勤信息对象
	private String name;//学生名字
	private String icno;//学生IC卡号
	/**
	 * stuType and inOrout are plain ints with no range check in this class, so any value a caller
	 * sets is kept.
	 */
	private int stuType;//学生类型
	private String time;//刷卡时间
	private int inOrout;//进出标识
	private String deviceid;//考勤设备唯一标识
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIcno() {
		return icno;
	}
	public void setIcno(String icno) {
		this.icno = icno;
	}
	public int getStuType() {
		return stuType;
	}
	public void setStuType(int stuType) {
		this.stuType = stuType;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getInOrout() {
		return inOrout;
	}
	public void setInOrout(int inOrout) {
		this.inOrout = inOrout;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	

}
