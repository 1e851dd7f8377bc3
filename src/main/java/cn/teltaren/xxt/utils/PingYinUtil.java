/*
 * Uses pinyin4j to turn Chinese text into pinyin for searching and sorting. Each character is
 * converted on its own: Chinese characters become lowercase pinyin without tones, and anything
 * else is kept and lowercased. getPingYin gives full spellings and getPinYinHeadChar gives first
 * letters. converterToSpell gives an uppercase key that files names not starting with a letter
 * under "#".
 */
package cn.teltaren.xxt.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PingYinUtil {

	private static HanyuPinyinOutputFormat getFormat() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// The output is lowercase with no tone marks, and ü is written as "v", so 女 gives "nv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		return format;
	}

	/**
	 * 单个字的拼音（多音字取第一个读音），不是汉字时返回null
	 */
	private static String toPinyin(char c, HanyuPinyinOutputFormat format) {
		try {
			// This returns null for characters that are not Chinese. For a character with several
			// readings, the first reading is taken, which may not be the one meant in context.
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			if (pinyins != null && pinyins.length > 0) {
				return pinyins[0];
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 全拼（小写），非汉字原样保留（字母转小写），如"张三abc" → "zhangsanabc"
	 */
	public static String getPingYin(String str) {
		if (str == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = getFormat();
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String pinyin = toPinyin(c, format);
			if (pinyin != null) {
				sb.append(pinyin);
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/**
	 * 每个字的拼音首字母（小写），非汉字原样保留（字母转小写），如"张三" → "zs"
	 */
	public static String getPinYinHeadChar(String str) {
		if (str == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = getFormat();
		StringBuilder sb = new StringBuilder();
		for (char c : str.toCharArray()) {
			String pinyin = toPinyin(c, format);
			if (pinyin != null) {
				// Each pinyin starts with a letter, so its first char serves as the initial; for
				// example, "张三abc" gives "zsabc".
				sb.append(pinyin.charAt(0));
			} else {
				sb.append(Character.toLowerCase(c));
			}
		}
		return sb.toString();
	}

	/**
	 * 排序用的拼音：大写全拼，如"张三" → "ZHANGSAN"；首字不是字母（转换后）时返回"#"，
	 * 这样的名字排在最后
	 */
	public static String converterToSpell(String str) {
		// trim only removes whitespace at the ends, so " 张三" still gives "ZHANGSAN".
		String spell = getPingYin(str).trim().toUpperCase();
		if (spell.length() == 0) {
			return "#";
		}
		char first = spell.charAt(0);
		// Digits, punctuation and other non-letters at the start give "#". For example, "123"
		// becomes "#" while "abc" becomes "ABC".
		if (first < 'A' || first > 'Z') {
			return "#";
		}
		return spell;
	}
}
