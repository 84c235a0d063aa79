package com.cloud.ls.util;

import java.util.regex.Pattern;

public class Email {

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * name@domain.tld, e.g. "a.b@mail.example.com". Null is not an e-mail address.
	 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
