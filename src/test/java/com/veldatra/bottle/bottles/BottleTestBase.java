package com.veldatra.bottle.bottles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ServerTest;
import com.veldatra.bottle.SplashActivity;
import com.veldatra.bottle.ui.ChooseBottleActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BottleApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.State;

/** The way into the bottle screens: the app started at a GPS position, and the clicks on their grids, popups and menus. */
abstract class BottleTestBase extends ServerTest {

	static final double SHANGHAI_LAT = 31.2304, SHANGHAI_LNG = 121.4737;

	/**
	 * The app started by a logged-in user whose device is at this position: the splash stores the
	 * server's configuration in the local tables and takes the GPS fix into AppContext, then asks for
	 * HomeActivity (whose satellite menu starts ChooseBottleActivity), which names the position's place.
	 */
	void startAt(State.User user, double lat, double lng) {
		logIn(user);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> !shadowOf(manager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(manager).simulateLocation(fix);
		// the configuration is stored when the splash asks for HomeActivity
		waitFor(() -> AppContext.getInstance().getLatitude() == lat && AppContext.getInstance().getLongitude() == lng
				&& shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// the place of the position, as HomeActivity's loginuser_geocode asks for it and stores it
		String geocode = BottleApplication.getInstance().get_geo_offset("US");
		app.getSharedPreferences("Preferences_userinfo", Context.MODE_PRIVATE).edit().putString("geocode_json", geocode).commit();
	}

	/** ChooseBottleActivity as the satellite menu starts it (type throw, try or match), its grid filled. */
	static ChooseBottleActivity chooseBottle(String type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseBottleActivity.class).putExtra("type", type);
		ChooseBottleActivity activity = Robolectric.buildActivity(ChooseBottleActivity.class, intent).setup().get();
		GridView grid = activity.findViewById(R.id.choose_bottle_grid);
		waitFor(() -> grid.getAdapter() != null);
		return activity;
	}

	/** Taps the grid's type of this name; answers the popup with its description, terms and button. */
	static View tapType(ChooseBottleActivity activity, String name) {
		GridView grid = activity.findViewById(R.id.choose_bottle_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) item.findViewById(R.id.choose_bottle_bottle_name)).getText().toString())) {
				grid.performItemClick(grid, i, i);
				PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				assertNotNull(pop);
				return pop.getContentView();
			}
		}
		throw new AssertionError("no type " + name);
	}

	/** Taps the row of a list whose text view of this id shows this text. */
	static void tapRow(AdapterView<?> list, int textId, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The texts of a list's rows, read from the text view of this id. */
	static String rows(AdapterView<?> list, int textId) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			texts.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(textId)).getText());
		}
		return texts.toString();
	}

	/** The activity the app asked for last, checked to be of this class. */
	static Intent started(Class<? extends Activity> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The home screen the app asked for last, once its bottle tab lists its timeline: the texts of the rows, a row a line. */
	static String homeTimeline() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("app_first_initfig", Context.MODE_PRIVATE).edit()
				.putBoolean("bottle_first_run", false).putBoolean("exchange_first_run", false)
				.putBoolean("photo_first_run", false).commit();
		HomeActivity home = (HomeActivity) launchNext();
		BottleFragment tab = null;
		for (Object f : home.getSupportFragmentManager().getFragments()) {
			tab = f instanceof BottleFragment ? (BottleFragment) f : tab;
		}
		ViewGroup main = tab.getView().findViewById(R.id.mainView);
		waitFor(() -> main.getChildCount() > 0 && main.getChildAt(0) instanceof ListView
				&& ((ListView) main.getChildAt(0)).getAdapter() != null);
		ListView list = (ListView) main.getChildAt(0);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < rows.getCount(); i++) {
			texts(rows.getView(i, null, list), texts);
			texts.append('\n');
		}
		return texts.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
			out.append(((TextView) view).getText()).append(' ');
		} else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** The composer the app asked for with this intent: writes the text, sends it and waits until it is done. */
	static void compose(Intent intent, String text) {
		ExpandEditActivity composer = Robolectric.buildActivity(ExpandEditActivity.class, intent).setup().get();
		((EditText) composer.findViewById(R.id.expand_edit)).setText(text);
		composer.findViewById(R.id.topbar_confirm).performClick();
		waitFor(composer::isFinishing);
	}

	/** The bottle thrown last, as the server holds it. */
	State.Bottle lastThrown() {
		synchronized (server.state()) {
			State.Bottle last = null;
			for (State.Bottle bottle : server.state().bottles.values()) {
				last = bottle;
			}
			return last;
		}
	}

	/** A bottle as the composer's send_bt stores it: thrown by the user at a place, held by its thrower. */
	State.Bottle thrown(State.User thrower, int bttypeid, double lat, double lng, String location) {
		synchronized (server.state()) {
			State.Bottle bottle = bottle(thrower, "A message from " + thrower.nickname);
			bottle.bttypeid = bttypeid;
			bottle.lat = lat;
			bottle.lng = lng;
			bottle.location = location;
			return bottle;
		}
	}
}
