package com.veldatra.bottle.bottles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.BottleTipsActivity;
import com.veldatra.bottle.ui.ChooseBottleActivity;
import com.veldatra.bottle.ui.ChooseLocationTabsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** J10: picking up a bottle from the satellite menu's "pick up" (ChooseBottleActivity, type try). */
@RunWith(RobolectricTestRunner.class)
public class GainBottleTest extends BottleTestBase {

	/** "Pick up here" hands over another user's bottle thrown nearby, then none is left: not one's own, not one for the other sex, not a blacklisted user's. */
	@Test
	public void aBottleIsPickedUpHereUntilNoneIsLeft() throws Exception {
		State.User ann = register("ann"), ben = register("ben"), carl = register("carl");
		ben.blacklist.add(carl.uid);
		ann.sex = 2;
		ben.sex = 2;
		State.Bottle forOtherSex = thrown(ann, 4, 31.24, 121.49, "The Bund");
		forOtherSex.settings.put("sex", 2);
		State.Bottle anns = thrown(ann, 1, 31.24, 121.49, "The Bund");
		thrown(ben, 1, 31.2317, 121.4753, "People's Square");
		thrown(carl, 1, 31.2317, 121.4753, "People's Square");
		startAt(ben, SHANGHAI_LAT, SHANGHAI_LNG);

		ChooseBottleActivity activity = chooseBottle("try");
		pickUpHere(activity);
		assertEquals("You picked up a bottle!", ShadowToast.getTextOfLatestToast());
		Intent tips = started(BottleTipsActivity.class);
		assertEquals(1, tips.getIntExtra("bottleId", 0));
		synchronized (server.state()) {
			assertTrue(anns.holders.containsKey(ben.uid)); // it stands in ben's timeline
			assertEquals(ben.uid, anns.feeds.get(0).uid);
			assertFalse(forOtherSex.holders.containsKey(ben.uid));
		}
		BottleTipsActivity shown = Robolectric.buildActivity(BottleTipsActivity.class, tips).setup().get();
		TextView text = shown.findViewById(R.id.bottle_tips);
		waitFor(() -> text.getText().length() > 0);
		assertEquals("ann threw this Plain bottle in The Bund. It is waiting in your bottle list.", text.getText().toString());
		shown.findViewById(R.id.bottle_tips_gotit).performClick();
		assertTrue(homeTimeline().contains("ann")); // the bottle stands in ben's timeline

		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		pickUpHere(activity);
		assertEquals("No bottle drifted by. Try again later, or somewhere else.", ShadowToast.getTextOfLatestToast());
	}

	/** "Pick up somewhere else": a place of the nearby tab; a bottle of that city comes, not an older one elsewhere. */
	@Test
	public void aBottleIsPickedUpAtAChosenPlace() throws Exception {
		State.User ann = register("ann"), carl = register("carl"), ben = register("ben");
		State.Bottle beijing = thrown(ann, 2, 39.9147, 116.411, "Wangfujing");
		State.Bottle shanghai = thrown(carl, 2, 31.2497, 121.4555, "Shanghai Railway Station");
		startAt(ben, SHANGHAI_LAT, SHANGHAI_LNG);

		ChooseBottleActivity activity = chooseBottle("try");
		tapType(activity, "Same city").findViewById(R.id.choose_bottle_button).performClick();
		choose("Pick up somewhere else");
		Intent intent = started(ChooseLocationTabsActivity.class);
		assertEquals(2, intent.getIntExtra("locationSelect", 0));
		ChooseLocationTabsActivity tabs = Robolectric.buildActivity(ChooseLocationTabsActivity.class, intent).setup().get();
		waitFor(() -> !tabs.getSupportFragmentManager().getFragments().isEmpty());
		ListView nearby = tabs.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.choose_location_list);
		waitFor(() -> nearby.getAdapter().getCount() > 0);
		tapRow(nearby, R.id.choose_location_listitem_name, "The Bund");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

		assertEquals("carl threw this Question bottle in Shanghai Railway Station. It is waiting in your bottle list.",
				started(BottleTipsActivity.class).getStringExtra("gainbt_msg"));
		synchronized (server.state()) {
			assertTrue(shanghai.holders.containsKey(ben.uid));
			assertFalse(beijing.holders.containsKey(ben.uid));
			assertEquals("The Bund", shanghai.feeds.get(0).location);
		}
	}

	/** Taps "Nearby", its button and "Pick up here"; waits for the answer. */
	private static void pickUpHere(ChooseBottleActivity activity) {
		ShadowToast.reset();
		tapType(activity, "Nearby").findViewById(R.id.choose_bottle_button).performClick();
		choose("Pick up here");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}
}
