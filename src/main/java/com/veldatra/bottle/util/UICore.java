package com.veldatra.bottle.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the screens' work off the main thread: eventTask calls event.execute(what, value) on a
 * worker thread, which sends what it finds back to its screen through the screen's Handler. A
 * non-empty message is shown in a progress dialog until the work is done.
 */
public class UICore {

	private static UICore instance;
	private static final ExecutorService worker = Executors.newCachedThreadPool();

	public static synchronized UICore getInstance() {
		if (instance == null) {
			instance = new UICore();
		}
		return instance;
	}

	public static void eventTask(final BasicUIEvent event, Context context, final int what,
			String message, final Object value) {
		final ProgressDialog dialog;
		if (!TextUtils.isEmpty(message) && context instanceof Activity
				&& !((Activity) context).isFinishing()) {
			dialog = ProgressDialog.show(context, null, message, true, false);
		} else {
			dialog = null;
		}
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					event.execute(what, value);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (dialog != null) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
					}
				}
			}
		});
	}
}
