package com.veldatra.bottle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.util.AppContext;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.State;
import server.StubServer;

/** Starts the server stand-in on the setting's port (res/values server_url) around each test. */
public abstract class ServerTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	/** Stops the server, then runs the main looper a while: answers that came in late reach their screens
	 * within this test, not at the next test's start. */
	@After
	public void stopServer() throws InterruptedException {
		server.stop();
		for (long end = System.currentTimeMillis() + 150; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A user registered on the stand-in, with password "secret". */
	protected State.User register(String name) {
		synchronized (server.state()) {
			State.User user = server.state().addUser();
			user.username = name;
			user.email = name + "@mail.example";
			user.password = "secret";
			user.nickname = name;
			return user;
		}
	}

	/** The user logged in on this device, as LoginActivity leaves it: the saved uid and token. */
	protected void logIn(State.User user) {
		String token;
		synchronized (server.state()) {
			token = server.state().issueToken(user.uid);
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("Preferences_userinfo", Context.MODE_PRIVATE).edit()
				.putInt("login_uid", user.uid).putString("login_token", token).commit();
		AppContext.getInstance().setLogin_uid(user.uid);
		AppContext.getInstance().setLogin_token(token);
	}

	/** A bottle (type 1) thrown by the user, held by the others given, as the server keeps it. */
	protected State.Bottle bottle(State.User thrower, String content, State.User... holders) {
		synchronized (server.state()) {
			State.Bottle b = new State.Bottle();
			b.btid = server.state().nextId("bottle");
			b.bttypeid = 1;
			b.uid = thrower.uid;
			b.content = content;
			b.holders.put(thrower.uid, b.time);
			for (State.User holder : holders) {
				b.holders.put(holder.uid, b.time);
			}
			server.state().bottles.put(b.btid, b);
			return b;
		}
	}

	/** Starts the activity that the app asked for last, as Android would. */
	public static Activity launchNext() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Picks, in the dialog on top, the list entry or the button that shows this text. */
	public static void choose(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue("no dialog shows " + text, dialog != null && dialog.isShowing() && pick(dialog.getWindow().getDecorView(), text));
		waitFor(() -> true);
	}

	private static boolean pick(View view, String text) {
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			Adapter adapter = list.getAdapter();
			for (boolean exact : new boolean[] { true, false }) {
				for (int i = 0; i < adapter.getCount(); i++) {
					View row = adapter.getView(i, null, list);
					if (shows(row, text, exact)) {
						return list.performItemClick(row, i, adapter.getItemId(i));
					}
				}
			}
		} else if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
			return view.performClick();
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (pick(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The position of the list's row that shows this text (headers counted), or -1. */
	public static int rowShowing(AdapterView<?> list, String text) {
		Adapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (shows(adapter.getView(i, null, list), text, false)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the list's row that shows this text. */
	public static void tapRow(AdapterView<?> list, String text) {
		int i = rowShowing(list, text);
		assertTrue("no row shows " + text, i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
		waitFor(() -> true);
	}

	/** Whether a text view in the view shows the text (exactly, or within a longer text). */
	private static boolean shows(View view, String text, boolean exact) {
		if (view instanceof TextView) {
			String shown = ((TextView) view).getText().toString();
			return exact ? shown.equals(text) : shown.contains(text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text, exact)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Pulls the list down from its top and lets go, as a user asks for a refresh. */
	public static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 1010, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 1010, 0));
	}

	/** Whether the list's state row says that a refresh runs. */
	public static boolean refreshing(ListView list) {
		return rowShowing(list, list.getContext().getString(R.string.widget_refreshing)) >= 0;
	}

	/** Runs the main looper until the condition holds (work on UICore's threads included). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
