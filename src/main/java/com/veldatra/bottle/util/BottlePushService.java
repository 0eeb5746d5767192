package com.veldatra.bottle.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push service: started by HomeActivity when notices are on (actionStart), stopped at log-out (actionStop).
 * It registers the camera-roll watcher ImageTableObserver: a new photo (while the app is not in the foreground)
 * is handled on its queue by ImageUploader, which offers to share it. The largest image id handled so far
 * (maxId) is kept in the DemoPushService preferences.
 */
public class BottlePushService extends Service {

	private static final String PREFS_NAME = "DemoPushService";
	private static final String PREF_MAX_ID = "maxId";

	/** The user the service runs for; 0 once nobody is logged in. */
	public static int login_uid;

	private ImageTableObserver observer;
	private ExecutorService queue;

	public static void actionStart(Context ctx) {
		login_uid = AppContext.getInstance().getLogin_uid();
		ctx.startService(new Intent(ctx, BottlePushService.class));
	}

	public static void actionStop(Context ctx) {
		ctx.stopService(new Intent(ctx, BottlePushService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		queue = Executors.newSingleThreadExecutor();
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (!prefs.contains(PREF_MAX_ID)) {
			// the photos there when watching starts are not offered
			setMaxId(getNewestImageId());
		}
		observer = new ImageTableObserver(new Handler(), this, queue);
		getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (login_uid == 0) {
			// e.g. after the process restarted: the saved log-in
			login_uid = getSharedPreferences("Preferences_userinfo", Context.MODE_APPEND).getInt("login_uid", 0);
		}
		if (login_uid == 0) {
			stopSelf();
			return START_NOT_STICKY;
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(observer);
		queue.shutdown();
		super.onDestroy();
	}

	/** The largest image id handled so far. */
	public int getMaxId() {
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(PREF_MAX_ID, 0);
	}

	public void setMaxId(int maxId) {
		getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(PREF_MAX_ID, maxId).commit();
	}

	/** The id of the newest picture in the media store; 0 when there is none. */
	private int getNewestImageId() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID }, null, null, MediaStore.Images.Media._ID + " DESC");
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}
}
