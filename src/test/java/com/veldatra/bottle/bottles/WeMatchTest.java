package com.veldatra.bottle.bottles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.ChooseBottleActivity;
import com.veldatra.bottle.ui.fragment.BottleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** J11: "we match" from the satellite menu (ChooseBottleActivity, type match). */
@RunWith(RobolectricTestRunner.class)
public class WeMatchTest extends BottleTestBase {

	/** The first to ask for a star-sign match waits; the next one is paired with her and lands on the bottle tab. */
	@Test
	public void theNextOneAskingIsPairedWithTheOneWaiting() throws Exception {
		State.User ann = register("ann"), ben = register("ben");
		startAt(ann, SHANGHAI_LAT, SHANGHAI_LNG);
		askForMatch("Star signs", "Water signs");
		assertEquals("No one is looking for this match right now. You will be matched with the next one who is.",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		logIn(ben);
		askForMatch("Star signs", "Fire signs");
		assertEquals("You have been matched with ann! Say hello from your bottle list.", ShadowToast.getTextOfLatestToast());
		assertEquals(1, BottleFragment.mode);
		assertTrue(homeTimeline().contains("ann was matched with you"));
		synchronized (server.state()) {
			State.Match pair = server.state().matches.get(0);
			assertEquals(ann.uid + " " + ben.uid + " 2", pair.uid + " " + pair.ouid + " " + pair.matchtypeid);
			assertEquals(1, server.state().matches.size());
			assertEquals(0, server.state().matchRequests.size());
		}
	}

	/** The match type's terms, its tags as the menu, and the answer shown. */
	private static void askForMatch(String type, String tag) {
		ShadowToast.reset();
		ChooseBottleActivity activity = chooseBottle("match");
		assertEquals("Match a bottle", ((TextView) activity.findViewById(R.id.topbar_title)).getText().toString());
		View pop = tapType(activity, type);
		assertEquals("You can ask for 5 matches a day; 5 left today.",
				((TextView) pop.findViewById(R.id.choose_bottle_provision)).getText().toString());
		pop.findViewById(R.id.choose_bottle_button).performClick();
		choose(tag);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}
}
