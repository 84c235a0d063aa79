package com.cloud.ls.util;

/**
 * Text prepared for a TextView.
 */
public class TextUtil {

	/**
	 * Full-width brackets and punctuation become their ASCII forms and 『』 are dropped, so a
	 * TextView breaks lines where it should instead of pushing a whole run to the next line; the
	 * result is trimmed. Null stays null.
	 */
	public static String stringFilter(String str) {
		if (str == null) {
			return null;
		}
		str = str.replace("【", "[").replace("】", "]")
				.replace("（", "(").replace("）", ")")
				.replace("！", "!").replace("：", ":")
				.replace("，", ",").replace("；", ";")
				.replace("『", "").replace("』", "");
		return str.trim();
	}
}
