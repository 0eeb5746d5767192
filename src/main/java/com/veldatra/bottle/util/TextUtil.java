package com.veldatra.bottle.util;

import android.content.Context;
import android.util.Patterns;

/**
 * Text helpers of the screens: localized strings by name, HTML escaping, checks.
 */
public class TextUtil {

	/**
	 * The app's string resource of that name in the current language (e.g. R("no_more_data") gives
	 * R.string.no_more_data); the name itself when the app has no such string.
	 */
	public static String R(String key) {
		Context context = BottleApplication.getInstance();
		int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
		if (id == 0) {
			return key;
		}
		return context.getString(id);
	}

	/** The text with &amp; &lt; &gt; &quot; and ' escaped, to put into markup for Html.fromHtml; "" for null. */
	public static String htmlEncode(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&#39;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** Whether the text is an e-mail address (name@domain.tld). */
	public static boolean isValidEmail(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}

	/** Whether the text is neither null nor empty. */
	public static boolean notEmpty(String s) {
		return s != null && s.length() > 0;
	}

	/**
	 * The text with full-width characters turned into their half-width forms (the ideographic
	 * space into a space, U+FF01..U+FF5E into ASCII '!'..'~'), so mixed text wraps evenly.
	 */
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}
}
