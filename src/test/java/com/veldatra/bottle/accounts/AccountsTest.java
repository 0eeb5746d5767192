package com.veldatra.bottle.accounts;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ServerTest;
import com.veldatra.bottle.SplashActivity;
import com.veldatra.bottle.db.OtherConfigTable;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.SettingActivity;
import com.veldatra.bottle.ui.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** What the account and settings tests share: the way to the splash, dialogs, toasts, the saved login. */
abstract class AccountsTest extends ServerTest {

	/** The app started again (not its first run) up to the splash, its configuration downloaded. */
	static SplashActivity splash() throws Exception {
		prefs(StartActivity.PREFS_NAME).edit().putBoolean(StartActivity.FIRST_RUN_TAG, false).commit();
		Robolectric.buildActivity(StartActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		SplashActivity splash = (SplashActivity) launchNext();
		final OtherConfigTable config = new OtherConfigTable();
		waitFor(() -> config.getBottleOtherConfig() != null);
		return splash;
	}

	/** The user logged in, the app started (its configuration in), then settings as the drawer opens it,
	 * showing the user's mood once it has read the user's data. */
	SettingActivity settings(State.User user) throws Exception {
		synchronized (server.state()) {
			user.doing = "Sunny day";
		}
		logIn(user);
		splash();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// home, which the saved login opens
		}
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
		waitFor(() -> textOf(settings, R.id.setting_doing_value).equals("Sunny day"));
		return settings;
	}

	/** The home screen opened, then "more", settings and log-out: the splash that log-out opens. */
	static Activity logOutFromHome() throws Exception {
		Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.more_setting_layout).performClick();
		Activity settings = launchUntil(SettingActivity.class);
		settings.findViewById(R.id.logout).performClick();
		dialog();
		choose(settings.getString(R.string.confirm_yes));
		return launchUntil(SplashActivity.class);
	}

	/** Launches the next screen of that class the app asked for, passing over others it asked for first (coach marks). */
	static Activity launchUntil(Class<? extends Activity> type) throws Exception {
		while (!type.getName().equals(nextStarted().getComponent().getClassName())) {
			shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return launchNext();
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** The saved login (Preferences_userinfo.login_uid). */
	static int savedUid() {
		return prefs("Preferences_userinfo").getInt("login_uid", 0);
	}

	/** Waits until the app asks for another screen, and answers its intent (left for launchNext). */
	static Intent nextStarted() {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** The next screen the caller started for a result (taken off both lists of started screens). */
	static ShadowActivity.IntentForResult startedForResult(Activity caller) {
		ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
		assertTrue("nothing started for a result", started != null);
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return started;
	}

	/** Runs the screen the caller started for a result (the app's or a stand-in's) and hands its result back. */
	static void runForResult(Activity caller) throws Exception {
		Intent intent = startedForResult(caller).intent;
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(caller).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** A picture file, as the camera or the gallery would leave it. */
	static File picture(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(30, 120, 200));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Waits for a toast with the text (shown since the last wait). */
	static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Waits until a dialog is showing. */
	static Dialog dialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Whether the dialog shows the text. */
	static boolean shows(Dialog dialog, String text) {
		return find(dialog.getWindow().getDecorView(), text) != null;
	}



	static void setText(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
