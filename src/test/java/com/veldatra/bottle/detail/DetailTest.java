package com.veldatra.bottle.detail;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.ServerTest;
import com.veldatra.bottle.SplashActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.fragment.BottleFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** Bottles and their lines put into the stand-in the way the throw and the composer leave them; the app's dialogs answered. */
abstract class DetailTest extends ServerTest {

	/** The user logged in, and the app started: the splash screen has stored the stand-in's configuration and
	 * asked for the home screen. */
	Intent signIn(State.User user) {
		logIn(user);
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		return home;
	}

	/** Signed in, on the home screen, its bottle tab showing the timeline (all the user holds). */
	HomeActivity home(State.User user) {
		BottleFragment.mode = 1;
		RuntimeEnvironment.getApplication().getSharedPreferences("app_first_initfig", Context.MODE_PRIVATE).edit()
				.putBoolean("bottle_first_run", false).putBoolean("exchange_first_run", false)
				.putBoolean("photo_first_run", false).commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, signIn(user)).setup().get();
		waitFor(() -> timeline(home) != null);
		return home;
	}

	/** The rows of the home screen's bottle timeline, once it shows one. */
	static ListAdapter timeline(HomeActivity home) {
		for (Object f : home.getSupportFragmentManager().getFragments()) {
			View view = f instanceof BottleFragment ? ((BottleFragment) f).getView() : null;
			ListView list = view == null ? null : find(view, ListView.class, null);
			if (list != null && list.getAdapter() != null) {
				return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			}
		}
		return null;
	}

	/** A bottle thrown by the user at a place, held by the others given. */
	@Override
	protected State.Bottle bottle(State.User thrower, String content, State.User... holders) {
		synchronized (server.state()) {
			State.Bottle b = super.bottle(thrower, content, holders);
			b.location = "Harbour Road";
			b.lat = 22.3;
			b.lng = 114.2;
			return b;
		}
	}

	/** A written line (type 1) of the user on the bottle, as the composer keeps a reply. */
	State.Feed reply(State.Bottle b, State.User writer, String content) {
		synchronized (server.state()) {
			State.Feed f = new State.Feed();
			f.commentid = server.state().nextId("feed");
			f.btid = b.btid;
			f.uid = writer.uid;
			f.type = 1;
			f.content = content;
			b.feeds.add(f);
			return f;
		}
	}

	/** Whether a tap on the view opens a dialog that offers the text (an entry of its list or a view); a dialog
	 * without it is closed again. */
	static boolean opensWith(View view, String text) {
		view.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class, null);
		for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				return true;
			}
		}
		if (find(dialog.getWindow().getDecorView(), TextView.class, text) != null) {
			return true;
		}
		dialog.dismiss();
		return false;
	}

	/** The first shown view of the class (with the text, when given) under the root, or null. */
	static <T extends View> T find(View root, Class<T> type, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
