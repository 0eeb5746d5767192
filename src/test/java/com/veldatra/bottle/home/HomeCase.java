package com.veldatra.bottle.home;

import static org.junit.Assert.assertNotNull;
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

import com.veldatra.bottle.R;
import com.veldatra.bottle.ServerTest;
import com.veldatra.bottle.SplashActivity;
import com.veldatra.bottle.adapter.PublicActivityAdapter;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** Reaching the home screen as a logged-in user does, and reading what it shows. */
abstract class HomeCase extends ServerTest {

	/** Beijing, a city of the stand-in's table. */
	static final double LAT = 39.91, LNG = 116.40;

	/**
	 * Logs the user in, starts the splash as the launcher leaves it, follows it to the home screen
	 * and waits until the bottle tab has shown its timeline. The tab guides count as seen.
	 */
	HomeActivity home(State.User user) throws Exception {
		BottleFragment.mode = 1;
		ExchangeFragment.mode = 0;
		PhotoTimelineFragment.mode = 0;
		AppContext.FIRTH_INIT = false;
		AppContext.getInstance().setTips_more(0);
		AppContext.getInstance().setLatitude(LAT);
		AppContext.getInstance().setLongitude(LNG);
		RuntimeEnvironment.getApplication().getSharedPreferences("app_first_initfig", Context.MODE_PRIVATE).edit()
				.putBoolean("bottle_first_run", false).putBoolean("exchange_first_run", false)
				.putBoolean("photo_first_run", false).commit();
		logIn(user);
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(HomeActivity.class.getName());
		});
		HomeActivity home = (HomeActivity) launchNext();
		waitFor(() -> timeline(home) != null);
		return home;
	}

	static BottleFragment bottles(HomeActivity home) {
		for (Object f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof BottleFragment) {
				return (BottleFragment) f;
			}
		}
		throw new AssertionError("no bottle tab");
	}

	/** The bottle tab's list once it is shown, else null. */
	static ListView timeline(HomeActivity home) {
		View view = bottles(home).getView();
		ViewGroup main = view == null ? null : (ViewGroup) view.findViewById(R.id.mainView);
		if (main == null || main.getChildCount() == 0 || !(main.getChildAt(0) instanceof ListView)) {
			return null;
		}
		ListView list = (ListView) main.getChildAt(0);
		return list.getAdapter() == null ? null : list;
	}

	/** The rows of the bottle timeline, as its adapter draws them. */
	static List<View> rows(HomeActivity home) {
		ListView list = timeline(home);
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assert adapter instanceof PublicActivityAdapter;
		List<View> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/** The texts of the shown views under the view, one a line. */
	static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The dialog shown last (the app's MenuDialog). */
	static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return dialog;
	}

	/** The items of the dialog's list, one a line. */
	static String items(Dialog dialog) {
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	/** The activity the app asked to start next (taken), or null. */
	static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Forgets the activities started so far. */
	static void clearStarted() {
		while (started() != null) {
			// taken
		}
	}

	static <T extends View> T find(View root, Class<T> type) {
		List<T> found = all(root, type);
		assertNotNull("no " + type.getSimpleName(), found.isEmpty() ? null : found.get(0));
		return found.get(0);
	}

	static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** A bottle thrown by the user in Beijing. */
	State.Bottle bottle(State.User thrower, String content) {
		synchronized (server.state()) {
			State.Bottle b = super.bottle(thrower, content);
			b.location = "Beijing";
			b.lat = LAT;
			b.lng = LNG;
			return b;
		}
	}
}
