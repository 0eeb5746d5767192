package com.veldatra.bottle.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.List;

/**
 * Helpers of the log-in screens and of the photo service: the app's version, a picture from the
 * SD card, and whether the service may work now.
 */
public class Util {

	/** The app's versionName from its manifest; "" when it cannot be read. */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The picture at that path decoded; null when there is no such file or it is no picture. */
	public static Bitmap getBitmapFromSdCard(String path) {
		if (path == null || !new File(path).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}

	/** Whether a network connection is up for the service's uploads. */
	public static boolean canConnect(Context context) {
		return ServiceUtils.isConnectInternet(context);
	}

	/** Whether one of the app's screens is in the foreground. */
	public static boolean isAppOnForeground(Context context) {
		android.app.ActivityManager activityManager = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<android.app.ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (android.app.ActivityManager.RunningAppProcessInfo process : processes) {
			if (packageName.equals(process.processName)
					&& process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
