/*
 * Static helpers for blank checks, lenient int parsing, mobile-number matching, clipboard copy and
 * date display. The three friendly_time methods and isOneDay all parse through toDate, which tries
 * a full, a minute and a date-only layout in turn. The relative forms use daysBeforeToday to
 * compare calendar days rather than elapsed hours. Unparseable input yields an empty string or
 * false, never an exception.
 */
package cn.teltaren.xxt.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtil {

	/** 手机号码：1开头的11位数字 **/
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 是否为null或空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否为null、空串或只含空白
	 */
	public static boolean isNulOrBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * List转数组
	 */
	public static String[] ListToString(List<String> list) {
		// Throws on a null list; the array handed to toArray already has the exact size, so it is
		// filled and returned.
		return list.toArray(new String[list.size()]);
	}

	/**
	 * int转字符串
	 */
	public static String getString(int value) {
		return String.valueOf(value);
	}

	/**
	 * 字符串转int，不是数字时返回0
	 */
	public static int toInt(String str) {
		// Whitespace is trimmed before parsing, so " 42 " gives 42; "4.2", "abc" and values beyond
		// int range such as "3000000000" all end in the catch and give 0.
		if (isNulOrBlank(str)) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * 是否为手机号码
	 */
	public static boolean isMobileNumber(String mobile) {
		if (mobile == null) {
			return false;
		}
		// After trimming, the pattern needs exactly 11 digits, the first 1 and the second 3 to 9;
		// a leading country code or spaces inside the number do not match.
		return MOBILE_PATTERN.matcher(mobile.trim()).matches();
	}

	/**
	 * 复制文本到剪贴板
	 */
	public static void copy(String text, Context context) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label is null; only the text is used.
		clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	/**
	 * 解析"yyyy-MM-dd HH:mm:ss"（也接受"yyyy-MM-dd HH:mm"和"yyyy-MM-dd"），失败时返回null
	 */
	private static Date toDate(String time) {
		if (isNulOrBlank(time)) {
			return null;
		}
		// Longest layout first: parse stops once the pattern is satisfied and ignores trailing
		// text, so trying "yyyy-MM-dd" first would drop the time from a full timestamp and give
		// midnight.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				// Uses the default locale and time zone, with a new formatter for each attempt.
				return new SimpleDateFormat(pattern).parse(time.trim());
			} catch (ParseException e) {
				// try the next pattern
			}
		}
		return null;
	}

	/**
	 * 与今天相差的天数：0今天，1昨天，2前天，负数为将来
	 */
	private static int daysBeforeToday(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		// Both calendars are cut to midnight, so only the calendar day counts: 23:00 yesterday and
		// 00:10 today are one day apart.
		long diff = today.getTimeInMillis() - day.getTimeInMillis();
		// Rounding instead of truncating absorbs a 23- or 25-hour day across a daylight-saving
		// change, e.g. 23 hours gives 0.96, rounded to 1.
		return (int) Math.round(diff / (24 * 60 * 60 * 1000.0));
	}

	private static boolean isThisYear(Date date) {
		Calendar cal = Calendar.getInstance();
		// The current year is read before setTime overwrites the calendar.
		int year = cal.get(Calendar.YEAR);
		cal.setTime(date);
		return cal.get(Calendar.YEAR) == year;
	}

	/**
	 * 友好的时间显示：刚刚、N分钟前、N小时前（今天）、昨天 HH:mm、前天 HH:mm，
	 * 更早为 MM-dd HH:mm（今年）或 yyyy-MM-dd。无法解析时返回空串
	 */
	public static String friendly_time(String time) {
		Date date = toDate(time);
		if (date == null) {
			return "";
		}
		int days = daysBeforeToday(date);
		if (days == 0) {
			// Minutes are elapsed time, not a calendar difference: 90 minutes ago gives "1小时前" by
			// integer division. A time later today gives a negative count and so "刚刚"; future days
			// give a negative days value and fall through to the date formats.
			long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else {
				return (minutes / 60) + "小时前";
			}
		} else if (days == 1) {
			return "昨天 " + new SimpleDateFormat("HH:mm").format(date);
		} else if (days == 2) {
			return "前天 " + new SimpleDateFormat("HH:mm").format(date);
		} else if (isThisYear(date)) {
			return new SimpleDateFormat("MM-dd HH:mm").format(date);
		} else {
			return new SimpleDateFormat("yyyy-MM-dd").format(date);
		}
	}

	/**
	 * 日期显示 yyyy-MM-dd（与friendly_time的相对时间一起显示）。无法解析时返回空串
	 */
	public static String friendly_time2(String time) {
		Date date = toDate(time);
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * 按天显示：今天 HH:mm、昨天 HH:mm、前天 HH:mm，更早为 MM月dd日 HH:mm（今年）或
	 * yyyy年MM月dd日。无法解析时返回空串
	 */
	public static String friendly_time3(String time) {
		Date date = toDate(time);
		if (date == null) {
			return "";
		}
		int days = daysBeforeToday(date);
		// The hour and minute are formatted once and shared by the three relative branches.
		String hm = new SimpleDateFormat("HH:mm").format(date);
		if (days == 0) {
			return "今天 " + hm;
		} else if (days == 1) {
			return "昨天 " + hm;
		} else if (days == 2) {
			return "前天 " + hm;
		} else if (isThisYear(date)) {
			return new SimpleDateFormat("MM月dd日 HH:mm").format(date);
		} else {
			return new SimpleDateFormat("yyyy年MM月dd日").format(date);
		}
	}

	/**
	 * 两个时间是否在同一天，任一无法解析时返回false
	 */
	public static boolean isOneDay(String time1, String time2) {
		Date date1 = toDate(time1);
		Date date2 = toDate(time2);
		if (date1 == null || date2 == null) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Comparing yyyy-MM-dd strings in the default time zone decides sameness by calendar day,
		// ignoring the time of day.
		return format.format(date1).equals(format.format(date2));
	}
}
