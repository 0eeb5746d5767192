package com.veldatra.bottle.friends;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.ServerTest;
import com.veldatra.bottle.SplashActivity;
import com.veldatra.bottle.db.ReportTypeTable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** What the friends tests share: records made as the other areas make them, and reading the screens. */
abstract class FriendsTest extends ServerTest {

	/** Starts the screen with the intent the app starts it with. */
	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	/** The two users as friends, filed under no group (accept_friend would file them under the first). */
	void friends(State.User a, State.User b) {
		synchronized (server.state()) {
			a.friends.put(b.uid, new State.FriendLink());
			b.friends.put(a.uid, new State.FriendLink());
		}
	}

	/** A friend request from one user to another, as the composer's apply_friend leaves it. */
	void request(State.User from, State.User to, String message) {
		synchronized (server.state()) {
			State.FriendRequest r = new State.FriendRequest();
			r.from = from.uid;
			r.to = to.uid;
			r.message = message;
			server.state().friendRequests.add(r);
			server.state().notice(to.uid, from.uid, 3, message);
		}
	}

	/** Taps the view below root (a button or a text) that says the text. */
	static void click(View root, String text) {
		View view = withText(root, text);
		assertNotNull("nothing says " + text, view);
		view.performClick();
		waitFor(() -> true);
	}

	static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Whether a text below root holds the part (no-break spaces read as spaces). */
	static boolean shows(View root, String part) {
		if (root instanceof TextView && ((TextView) root).getText().toString().replace('\u00a0', ' ').contains(part)) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), part)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether a row of the list's own (laid out or not) shows the part. */
	static boolean hasRow(ListView list, String part) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (shows(adapter.getView(i, null, list), part)) {
				return true;
			}
		}
		return false;
	}

	/** The app started as far as the splash: the stand-in's configuration is in the local tables. */
	static void configured() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> !new ReportTypeTable().getBottleNetTypes().isEmpty());
	}

	/** How many rows of its own the list's adapter has (headers and footers aside); -1 without one. */
	static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter == null ? -1 : adapter.getCount();
	}

	/** The text of the latest toast, or null. */
	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** The activity the app started last, without starting it. */
	static Intent nextIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
