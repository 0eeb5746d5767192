// Stand-in for the Aviary editor's UI helpers (com.aviary.android.feather.utils.UIUtils), a discontinued SDK not
// served by Maven Central. Small working replacement: init keeps the screen, on which the modal loader shows.
package com.aviary.android.feather.utils;

import android.content.Context;

import com.aviary.android.feather.widget.IToast;

import java.lang.ref.WeakReference;

public class UIUtils {

	private static WeakReference<Context> context = new WeakReference<Context>(null);

	private UIUtils() {
	}

	public static void init(Context screen) {
		context = new WeakReference<Context>(screen);
	}

	public static IToast createModalLoaderToast() {
		return new IToast(context.get());
	}
}
