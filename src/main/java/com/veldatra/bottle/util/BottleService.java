package com.veldatra.bottle.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.veldatra.bottle.R;
import com.veldatra.bottle.SplashActivity;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.HomeActivity;

import org.json.JSONObject;

/**
 * Unread counts: started by HomeActivity, it asks the server's push_notice for the logged-in user's counts at
 * an interval, saves them in PushNoticeInfoTable and sends the "push" broadcast (the screens'
 * PushBroadcastReceivers update their unread bar from it); with news while the app is not in the foreground
 * it also posts a notification. Stopped on exit and log-out.
 */
public class BottleService extends Service implements BasicUIEvent {

	/** How often the unread counts are asked for, in milliseconds. */
	private static final long POLL_INTERVAL = 60 * 1000;

	private final int get_push_notice = 1;

	private final IBinder binder = new Binder();
	private Handler handler;
	private boolean running;

	private final Runnable poll = new Runnable() {
		@Override
		public void run() {
			if (running) {
				UICore.eventTask(BottleService.this, BottleService.this, get_push_notice, "", null);
				handler.postDelayed(this, POLL_INTERVAL);
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
		running = true;
		handler.post(poll);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		running = false;
		handler.removeCallbacks(poll);
		super.onDestroy();
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case get_push_notice:
			getPushNotice();
			break;
		default:
			break;
		}
	}

	private void getPushNotice() {
		int login_uid = AppContext.getInstance().getLogin_uid();
		String login_token = AppContext.getInstance().getLogin_token();
		if (login_uid == 0 || login_token == null) {
			SharedPreferences preferences = getSharedPreferences("Preferences_userinfo", Context.MODE_APPEND);
			login_uid = preferences.getInt("login_uid", 0);
			login_token = preferences.getString("login_token", null);
		}
		if (login_uid == 0 || login_token == null) {
			return;
		}
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/push_notice.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + login_uid);
		url.append("&login_token=" + login_token);
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result == null) {
				return;
			}
			JSONObject obj = new JSONObject(result);
			if (obj.getJSONObject("results").getInt("authok") != 1) {
				return;
			}
			JSONObject pushObj = obj.getJSONObject("push_notice");
			PushNoticeInfo pushInfo = new PushNoticeInfo();
			pushInfo.setMessage_avatar(pushObj.getString("message_avatar"));
			pushInfo.setMessage_content(pushObj.getString("message_content"));
			pushInfo.setNew_btfeed_count(pushObj.getInt("new_btfeed_count"));
			pushInfo.setNew_exfeed_count(pushObj.getInt("new_exfeed_count"));
			pushInfo.setNew_picfeed_count(pushObj.getInt("new_picfeed_count"));
			pushInfo.setNew_message_count(pushObj.getInt("new_message_count"));
			pushInfo.setNew_notice_count(pushObj.getInt("new_notice_count"));
			pushInfo.setNew_maybeknow_count(pushObj.getInt("new_maybeknow_count"));
			pushInfo.setNew_task_count(pushObj.getInt("new_task_count"));
			// the screens' unread bars read this table
			PushNoticeInfoTable table = new PushNoticeInfoTable();
			table.clearTable();
			table.savePushNoticeInfo(pushInfo, login_uid);

			Intent intent = new Intent("push");
			intent.putExtra("bottle_feed_count", pushInfo.getNew_btfeed_count());
			intent.putExtra("exchange_feed_count", pushInfo.getNew_exfeed_count());
			intent.putExtra("new_picfeed_count", pushInfo.getNew_picfeed_count());
			intent.putExtra("message_count", pushInfo.getNew_message_count());
			intent.putExtra("notice_count", pushInfo.getNew_notice_count());
			intent.putExtra("maybe_kown_count", pushInfo.getNew_maybeknow_count());
			intent.putExtra("newMaybeKownCount", pushInfo.getNew_maybeknow_count());
			intent.putExtra("new_task_count", pushInfo.getNew_task_count());
			intent.putExtra("message_content", pushInfo.getMessage_content());
			intent.putExtra("message_avatar", pushInfo.getMessage_avatar());
			intent.setPackage(getPackageName());
			sendBroadcast(intent);

			int total = pushInfo.getNew_btfeed_count() + pushInfo.getNew_exfeed_count()
					+ pushInfo.getNew_picfeed_count() + pushInfo.getNew_message_count()
					+ pushInfo.getNew_notice_count() + pushInfo.getNew_maybeknow_count()
					+ pushInfo.getNew_task_count();
			if (total > 0 && !Util.isAppOnForeground(this)) {
				showNotification(pushInfo.getMessage_content(), total);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The news notification (id R.string.app_name, cancelled on exit and log-out); it opens the home screen, or
	 * SplashActivity (which logs in) when the home screen was exited.
	 */
	private void showNotification(String content, int total) {
		SharedPreferences app_first_initfig = getSharedPreferences("app_first_initfig", 0);
		Intent intent;
		if (app_first_initfig.getBoolean("home_activity_exit", false)) {
			intent = new Intent(this, HomeActivity.class);
		} else {
			intent = new Intent(this, SplashActivity.class);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		String title = getString(R.string.app_name) + " (" + total + ")";
		Notification notification = new NotificationCompat.Builder(this).setWhen(System.currentTimeMillis())
				.setSmallIcon(R.drawable.logo).setContentTitle(title).setContentText(content).setTicker(content)
				.setAutoCancel(true).setContentIntent(contentIntent).build();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(R.string.app_name, notification);
	}
}
