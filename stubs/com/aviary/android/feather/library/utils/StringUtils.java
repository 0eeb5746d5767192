// Stand-in for the Aviary editor's string helpers (com.aviary.android.feather.library.utils.StringUtils), a
// discontinued SDK not served by Maven Central. Small working replacement of the one helper the app calls.
package com.aviary.android.feather.library.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

	private StringUtils() {
	}

	/** The SHA-256 digest of the text's UTF-8 bytes, as 64 lower-case hex digits. */
	public static String getSha256(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
