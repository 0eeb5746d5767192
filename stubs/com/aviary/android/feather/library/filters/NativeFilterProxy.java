// Stand-in for the Aviary editor's native filter library (com.aviary.android.feather.library.filters.NativeFilterProxy),
// a discontinued SDK not served by Maven Central. Plain stand-in: there is no native library to load.
package com.aviary.android.feather.library.filters;

import android.content.Context;

public class NativeFilterProxy {

	private NativeFilterProxy() {
	}

	/** The second argument is not used (the caller passes null). */
	public static void init(Context context, Object options) {
	}
}
