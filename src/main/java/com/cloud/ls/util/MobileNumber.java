package com.cloud.ls.util;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mobile numbers of mainland China.
 */
public class MobileNumber {

	/**
	 * 11 digits starting 13x, 14[57], 15x (not 154), 17[678] or 18x, optionally after 0, 86 or
	 * 17951; the same rule as the address book import.
	 */
	private static final Pattern MOBILE = Pattern
			.compile("^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");

	/**
	 * A run of digits long enough to be a phone number (7 to 12), e.g. a landline without area
	 * code or a mobile number.
	 */
	private static final Pattern NUMBER = Pattern.compile("(?<!\\d)\\d{7,12}(?!\\d)");

	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	/**
	 * The phone numbers in a text, in order of appearance, each once: "call 13800138000 or
	 * 84561234" gives [13800138000, 84561234]. Empty for null.
	 */
	public static ArrayList<String> getNumbers(String content) {
		ArrayList<String> numbers = new ArrayList<String>();
		if (content == null) {
			return numbers;
		}
		Matcher m = NUMBER.matcher(content);
		while (m.find()) {
			String number = m.group();
			if (!numbers.contains(number)) {
				numbers.add(number);
			}
		}
		return numbers;
	}
}
