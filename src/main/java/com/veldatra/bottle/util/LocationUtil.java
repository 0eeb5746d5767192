package com.veldatra.bottle.util;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veldatra.bottle.BasicActivity;

/**
 * Starts a location fix: the position lands in AppContext, and a screen that asked for it gets
 * locateSuccess() on its main thread. Callable from any thread (e.g. a UICore task).
 */
public class LocationUtil {

	/** LocationThread's message: a new fix was stored. */
	private static final int LOCATION_FIX = 1000003;

	private Context context;

	public LocationUtil(Context context) {
		this.context = context;
	}

	public void locate() {
		// The main looper, since the caller's thread may have none.
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == LOCATION_FIX && context instanceof BasicActivity
						&& !((BasicActivity) context).isFinishing()) {
					((BasicActivity) context).locateSuccess();
				}
				return true;
			}
		});
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		new LocationThread(handler, manager).start();
	}
}
