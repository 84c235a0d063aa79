package com.cloud.ls.util;

import java.util.regex.Pattern;

/**
 * Checks a number typed into a customer form.
 */
public class MobileUtils {

	/**
	 * Landline: optional area code (0 and 2 or 3 digits, with or without "-"), 7 or 8 digits,
	 * optional extension after "-".
	 */
	private static final Pattern PHONE = Pattern.compile("^(0\\d{2,3}-?)?\\d{7,8}(-\\d{1,6})?$");

	/**
	 * True when number is a mobile number and mobile ones are allowed, or a landline number and
	 * landline ones are allowed: a contact's phone is checked with (true, false), a fax with
	 * (false, true). Null or empty is false.
	 */
	public static boolean checkMobileNumber(String number, boolean isMobile, boolean isPhone) {
		if (number == null) {
			return false;
		}
		String n = number.trim();
		if (n.isEmpty()) {
			return false;
		}
		if (isMobile && MobileNumber.isMobileNO(n)) {
			return true;
		}
		return isPhone && PHONE.matcher(n).matches();
	}
}
