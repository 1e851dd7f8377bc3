/*
 * Formats, parses and compares times held as "yyyy-MM-dd HH:mm:ss" strings. Most readers go
 * through timeStrToDate, so input that cannot be parsed becomes null, 0, false or the original
 * text instead of an exception. compare is the only method that lets ParseException out. The
 * relative display and the today check compare "yyyy-MM-dd" strings of the date and of the device
 * clock, so they follow calendar days in the default time zone.
 */
package cn.teltaren.xxt.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DateUtil {

	/** 标准时间格式（24小时制） **/
	public static final String STANDARD_FORMAT_24 = "yyyy-MM-dd HH:mm:ss";

	/** 标准时间格式（12小时制） **/
	public static final String STANDARD_FORMAT_12 = "yyyy-MM-dd hh:mm:ss";

	/** 工作时间：每天开始的小时（含） **/
	private static final int WORK_START_HOUR = 6;

	/** 工作时间：每天结束的小时（不含） **/
	private static final int WORK_END_HOUR = 24;

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getStandardFormatTimeTo24() {
		return dateToString(new Date(), STANDARD_FORMAT_24);
	}

	/**
	 * 时间格式 yyyy-MM-dd hh:mm:ss（12小时制）
	 */
	public static String getStandardFormatTime12(Date date) {
		return dateToString(date, STANDARD_FORMAT_12);
	}

	/**
	 * 日期转字符串，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String dateToString(Date date) {
		return dateToString(date, STANDARD_FORMAT_24);
	}

	/**
	 * 日期转字符串，date为null时返回空串
	 */
	public static String dateToString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		// A new SimpleDateFormat is built on every call because instances are not thread safe. The
		// default locale and time zone apply.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 字符串(yyyy-MM-dd HH:mm:ss)转日期，无法解析时返回null
	 */
	public static Date timeStrToDate(String time) {
		if (StringUtil.isNulOrBlank(time)) {
			return null;
		}
		try {
			// parse reads from the start and ignores anything after the seconds. Its default
			// lenient mode rolls out-of-range fields forward instead of failing.
			return new SimpleDateFormat(STANDARD_FORMAT_24).parse(time.trim());
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 当前时间毫秒数
	 */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * 毫秒数转日期
	 */
	public static Date getDate(long time) {
		return new Date(time);
	}

	/**
	 * 比较两个时间(yyyy-MM-dd HH:mm:ss)：time1晚于time2返回正数，相同返回0，早于返回负数
	 */
	public static int compare(String time1, String time2) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(STANDARD_FORMAT_24);
		Date date1 = format.parse(time1);
		Date date2 = format.parse(time2);
		return date1.compareTo(date2);
	}

	/**
	 * 时间(yyyy-MM-dd HH:mm:ss)转毫秒数，无法解析时返回0
	 */
	public static long geLongTime(String time) {
		Date date = timeStrToDate(time);
		// Failure maps to 0, the same value as the epoch itself, so callers cannot tell the two
		// apart.
		return date == null ? 0 : date.getTime();
	}

	/**
	 * 时间(yyyy-MM-dd HH:mm:ss)去掉秒显示为 yyyy-MM-dd HH:mm，无法解析时原样返回
	 */
	public static String getDateTimeString(String time) {
		Date date = timeStrToDate(time);
		if (date == null) {
			// A null input comes back as an empty string, and any other unparsable text comes back
			// unchanged.
			return time == null ? "" : time;
		}
		return dateToString(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 按日期远近显示：今天 HH:mm、昨天 HH:mm、MM-dd HH:mm（今年）、yyyy-MM-dd HH:mm，
	 * 无法解析时原样返回
	 */
	public static String getDynamicFormateDate(String time) {
		Date date = timeStrToDate(time);
		if (date == null) {
			return time == null ? "" : time;
		}
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String day = dateToString(date, "yyyy-MM-dd");
		// Matching whole day strings means calendar days, not a 24-hour window. A time at 23:50 on
		// the previous day shows as "昨天 23:50" even when it is only minutes old.
		if (day.equals(dateToString(now.getTime(), "yyyy-MM-dd"))) {
			return "今天 " + dateToString(date, "HH:mm");
		}
		Calendar yesterday = Calendar.getInstance();
		// Calendar.add crosses month and year boundaries, so on the first of a month this still
		// finds the last day of the previous month.
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		if (day.equals(dateToString(yesterday.getTime(), "yyyy-MM-dd"))) {
			return "昨天 " + dateToString(date, "HH:mm");
		}
		// Later days in the current year also end up here, shown as "MM-dd HH:mm".
		if (cal.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return dateToString(date, "MM-dd HH:mm");
		}
		return dateToString(date, "yyyy-MM-dd HH:mm");
	}

	/**
	 * 时间(yyyy-MM-dd HH:mm:ss)是否在今天，null或无法解析时返回false
	 */
	public static boolean isInToday(String time) {
		Date date = timeStrToDate(time);
		if (date == null) {
			return false;
		}
		return dateToString(date, "yyyy-MM-dd").equals(dateToString(new Date(), "yyyy-MM-dd"));
	}

	/**
	 * 两个时间(yyyy-MM-dd HH:mm:ss)是否相差不到两分钟，任一无法解析时返回false
	 */
	public static boolean isIntervalTwoMinute(String time1, String time2) {
		Date date1 = timeStrToDate(time1);
		Date date2 = timeStrToDate(time2);
		if (date1 == null || date2 == null) {
			return false;
		}
		// The difference is absolute, so the order of the arguments does not matter. Times 119
		// seconds apart give true, and exactly 120000 ms apart gives false.
		return Math.abs(date2.getTime() - date1.getTime()) < 2 * 60 * 1000;
	}

	/**
	 * 当前是否在工作时间（每天6点到24点）内
	 */
	public static boolean isWorkingTime() {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// HOUR_OF_DAY runs from 0 to 23, so the upper bound of 24 never excludes anything. Hours 0
		// to 5 give false and hours 6 to 23 give true.
		return hour >= WORK_START_HOUR && hour < WORK_END_HOUR;
	}
}
