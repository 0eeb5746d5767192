package com.veldatra.bottle.util;

public class StringUtil {

	/** The numbers joined by commas, e.g. {3, 5, 8} gives "3,5,8"; an empty array gives "". */
	public static String intArraysToString(int[] values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(values[i]);
		}
		return sb.toString();
	}
}
