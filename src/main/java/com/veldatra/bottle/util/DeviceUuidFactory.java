package com.veldatra.bottle.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A stable id of this install: made at random on first use and kept in SharedPreferences, so it
 * stays the same until the app's data is cleared.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	public static synchronized String getDeviceUuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String uuid = prefs.getString(PREFS_DEVICE_ID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_DEVICE_ID, uuid).commit();
		}
		return uuid;
	}
}
