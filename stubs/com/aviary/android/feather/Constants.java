// Stand-in for the Aviary editor's settings (com.aviary.android.feather.Constants), a discontinued SDK not served
// by Maven Central. Plain stand-in: the editor is not rebuilt, so there is nothing to set up.
package com.aviary.android.feather;

import android.content.Context;

public class Constants {

	private Constants() {
	}

	public static void init(Context context) {
	}
}
