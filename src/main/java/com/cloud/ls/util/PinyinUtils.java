package com.cloud.ls.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Chinese characters to pinyin, without tones, for the address book: its sort key (full pinyin),
 * its letter groups (first letter upper-cased by the callers) and its search by initials.
 *
 * The pinyin comes from pinyin4j, lower case, no tones, "ü" written as "v"; a character with more
 * than one reading takes the first. Characters it has no pinyin for (letters, digits, symbols) are
 * kept as they are.
 */
public class PinyinUtils {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Full pinyin in lower case, syllables run together: "张三" gives "zhangsan", "Li明" gives
	 * "Liming". Returns the empty string for null.
	 */
	public static String getPingYin(String inputString) {
		if (inputString == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < inputString.length(); i++) {
			char c = inputString.charAt(i);
			String spell = getSpell(c);
			if (spell == null) {
				sb.append(c);
			} else {
				sb.append(spell);
			}
		}
		return sb.toString();
	}

	/**
	 * First letter of each character's pinyin, in lower case: "张三" gives "zs". Other characters
	 * are kept. Returns the empty string for null.
	 */
	public static String getFirstSpell(String chinese) {
		if (chinese == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chinese.length(); i++) {
			char c = chinese.charAt(i);
			String spell = getSpell(c);
			if (spell == null) {
				sb.append(c);
			} else {
				sb.append(spell.charAt(0));
			}
		}
		return sb.toString();
	}

	/**
	 * The first pinyin reading of a Chinese character, or null for any other character.
	 */
	private static String getSpell(char c) {
		if (c < 0x80) {
			return null;
		}
		String[] spells;
		try {
			spells = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
		if (spells == null || spells.length == 0 || spells[0].length() == 0) {
			return null;
		}
		return spells[0];
	}
}
