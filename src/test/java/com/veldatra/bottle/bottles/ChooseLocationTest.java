package com.veldatra.bottle.bottles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.ChooseLocationTabsActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.ThrowBottleSettingActivity;
import com.veldatra.bottle.ui.fragment.CityFragment;
import com.veldatra.bottle.ui.fragment.CountryFragment;
import com.veldatra.bottle.ui.fragment.GlobalFragment;
import com.veldatra.bottle.ui.fragment.NearByFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.State;

/**
 * J12 and the throw at a chosen place of J9: "throw it somewhere else" (as the bottle rows offer it
 * after get_sendsinglebt_priv) opens ChooseLocationTabsActivity; its tabs list places from the
 * stand-in's Google Places answers; a place leads to ThrowBottleSettingActivity, then the composer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseLocationTest extends BottleTestBase {

	private ChooseLocationTabsActivity tabs;

	@Before
	public void openTabs() {
		startAt(register("ann"), SHANGHAI_LAT, SHANGHAI_LNG);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseLocationTabsActivity.class)
				.putExtra("type", "throw").putExtra("bottleId", 1).putExtra("locationSelect", 4);
		tabs = Robolectric.buildActivity(ChooseLocationTabsActivity.class, intent).setup().get();
	}

	/** Nearby lists the places within 2 km (after the city itself); one of them, the settings and the composer throw a bottle there. */
	@Test
	public void aNearbyPlaceIsThrownAtWithTheChosenSettings() {
		ListView nearby = list(NearByFragment.class, 0, R.id.choose_location_list);
		waitFor(() -> nearby.getAdapter().getCount() > 0);
		assertEquals("People's Square, The Bund", rows(nearby, R.id.choose_location_listitem_name));
		tapRow(nearby, R.id.choose_location_listitem_name, "The Bund");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

		Intent settingIntent = started(ThrowBottleSettingActivity.class);
		assertEquals(1, settingIntent.getIntExtra("bttype_id", 0));
		assertEquals(31.24, settingIntent.getDoubleExtra("bt_geo_lat", 0), 0);
		ThrowBottleSettingActivity setting = Robolectric.buildActivity(ThrowBottleSettingActivity.class, settingIntent)
				.setup().get();
		ListView tagList = setting.findViewById(R.id.throw_setting_tips_list);
		waitFor(() -> tagList.getAdapter() != null);
		EditText tag = setting.findViewById(R.id.throw_setting_tag_edit);
		assertEquals("Chat", tag.getText().toString()); // the type's default tag from get_bttags
		tapRow(tagList, R.id.simple_listitem_name, "Daily life");
		setting.findViewById(R.id.throw_setting_gender_layout).performClick();
		choose("Opposite gender");
		setting.findViewById(R.id.topbar_confirm).performClick();

		Intent composer = started(ExpandEditActivity.class);
		assertEquals("send_bt", composer.getStringExtra("from_type"));
		assertEquals("place:Shanghai:1", composer.getStringExtra("bt_geo_reference"));
		compose(composer, "Greetings from the river");

		State.Bottle bottle = lastThrown();
		assertEquals("1 103 Daily life", bottle.bttypeid + " " + bottle.tagid + " " + bottle.tag);
		assertEquals(31.24, bottle.lat, 1e-9);
		assertEquals(121.49, bottle.lng, 1e-9);
		assertTrue(bottle.location, bottle.location.startsWith("The Bund"));
		assertEquals(Integer.valueOf(2), bottle.settings.get("sex"));
	}

	/** The city, country and global tabs search by the words typed (with the user's city or country). */
	@Test
	public void theOtherTabsSearchByWords() {
		assertEquals(4, ((ViewPager) tabs.findViewById(R.id.pager)).getAdapter().getCount());

		ListView city = list(CityFragment.class, 1, R.id.choose_location_scope_list);
		waitFor(() -> city.getAdapter().getCount() > 0);
		assertEquals("Shanghai, People's Square, The Bund, Shanghai Railway Station", rows(city, R.id.choose_location_scope_item_name));
		search(city, "station");
		assertEquals("Shanghai Railway Station", rows(city, R.id.choose_location_scope_item_name));

		ListView country = list(CountryFragment.class, 2, R.id.choose_location_scope_list);
		waitFor(() -> country.getAdapter().getCount() > 0);
		search(country, "park");
		assertEquals("People's Square, West Lake", rows(country, R.id.choose_location_scope_item_name));

		ListView global = list(GlobalFragment.class, 3, R.id.choose_location_scope_list);
		search(global, "museum");
		assertEquals("British Museum", rows(global, R.id.choose_location_scope_item_name));
		tapRow(global, R.id.choose_location_scope_item_name, "British Museum");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertEquals(51.5194, started(ThrowBottleSettingActivity.class).getDoubleExtra("bt_geo_lat", 0), 0);
	}

	/** The list of the tab of this class (its page shown). */
	private ListView list(Class<? extends Fragment> type, int page, int listId) {
		((ViewPager) tabs.findViewById(R.id.pager)).setCurrentItem(page);
		waitFor(() -> fragment(type) != null && fragment(type).getView() != null);
		return fragment(type).getView().findViewById(listId);
	}

	private Fragment fragment(Class<? extends Fragment> type) {
		for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getClass() == type) {
				return f;
			}
		}
		return null;
	}

	/** Types the words into the tab's search field and taps its search button; waits for the new list. */
	private static void search(ListView list, String words) {
		View page = (View) list.getParent();
		while (page.findViewById(R.id.choose_location_scope_edit) == null) {
			page = (View) page.getParent();
		}
		ListAdapter before = list.getAdapter();
		((EditText) page.findViewById(R.id.choose_location_scope_edit)).setText(words);
		page.findViewById(R.id.choose_location_scope_search).performClick();
		waitFor(() -> list.getAdapter() != before);
	}
}
