// Stand-in for the Aviary editor's platform checks (com.aviary.android.feather.library.utils.SystemUtils), a
// discontinued SDK not served by Maven Central. Small working replacement.
package com.aviary.android.feather.library.utils;

import android.os.Build;

public class SystemUtils {

	private SystemUtils() {
	}

	/** Android 3.0 (Honeycomb) or later. */
	public static boolean isHoneyComb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/** Android 4.0 (Ice Cream Sandwich) or later. */
	public static boolean isIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
