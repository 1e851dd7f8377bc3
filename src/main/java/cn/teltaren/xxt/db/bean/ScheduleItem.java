/*
 * Read-only lesson entry: its period of the day, its order within that period and the course name.
 * The period getter is spelled gettype.
 */
package cn.teltaren.xxt.db.bean;

/**
 * 课程表的一节课
 */
public class ScheduleItem {
	/**
	 * 0 上午，1 下午，2 晚上
	 */
	private int type;
	/**
	 * 第几节
	 */
	private int sort;
	private String course;

	public int gettype() {
		return type;
	}

	public int getSort() {
		return sort;
	}

	public String getCourse() {
		return course;
	}
}
