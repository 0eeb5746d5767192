package com.veldatra.bottle.bottles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.BottleSingleActivity;
import com.veldatra.bottle.ui.ChooseBottleActivity;
import com.veldatra.bottle.ui.ChooseLocationTabsActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.widget.MenuDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** J9: throwing a bottle from the satellite menu's "throw" (ChooseBottleActivity) and from a bottle's page. */
@RunWith(RobolectricTestRunner.class)
public class ThrowBottleTest extends BottleTestBase {

	/** A type, its terms and tags from get_sendbt_priv, a tag picked, the words written: the server holds the bottle. */
	@Test
	public void aBottleIsThrownWithTypeTagAndPosition() {
		State.User ann = register("ann");
		startAt(ann, SHANGHAI_LAT, SHANGHAI_LNG);
		thrown(ann, 1, SHANGHAI_LAT, SHANGHAI_LNG, "Shanghai");

		ChooseBottleActivity activity = chooseBottle("throw");
		assertEquals("Throw a bottle", ((TextView) activity.findViewById(R.id.topbar_title)).getText().toString());
		View pop = tapType(activity, "Plain bottle");
		assertEquals("Write what is on your mind and let it drift to someone.",
				((TextView) pop.findViewById(R.id.choose_bottle_desc)).getText().toString());
		assertEquals("You can throw 10 bottles of this kind a day; 9 left today.",
				((TextView) pop.findViewById(R.id.choose_bottle_provision)).getText().toString());
		pop.findViewById(R.id.choose_bottle_button).performClick();
		choose("Secrets");
		Intent composer = started(ExpandEditActivity.class);
		assertEquals("send_bt_quick", composer.getStringExtra("from_type"));
		compose(composer, "Anyone out there?");

		State.Bottle bottle = lastThrown();
		assertEquals(ann.uid + " 1 102 Secrets Anyone out there?",
				bottle.uid + " " + bottle.bttypeid + " " + bottle.tagid + " " + bottle.tag + " " + bottle.content);
		assertEquals(SHANGHAI_LAT, bottle.lat, 1e-9);
		assertEquals(SHANGHAI_LNG, bottle.lng, 1e-9);
		assertEquals("Shanghai, China", bottle.location);
	}

	/** "Throw the same type" from a bottle's page: get_sendsinglebt_priv allows it; "somewhere else" opens the place tabs. */
	@Test
	public void theSameTypeIsThrownSomewhereElseFromABottlesPage() {
		State.User ann = register("ann"), ben = register("ben");
		State.Bottle anns = thrown(ann, 2, SHANGHAI_LAT, SHANGHAI_LNG, "Shanghai");
		synchronized (server.state()) {
			anns.holders.put(ben.uid, System.currentTimeMillis());
		}
		startAt(ben, SHANGHAI_LAT, SHANGHAI_LNG);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottleSingleActivity.class).putExtra("btid", anns.btid);
		BottleSingleActivity page = Robolectric.buildActivity(BottleSingleActivity.class, intent).setup().get();
		waitFor(() -> page.findViewById(R.id.iv_bottle_type) != null);

		page.findViewById(R.id.iv_bottle_type).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof MenuDialog && ShadowDialog.getLatestDialog().isShowing());
		choose("Throw it somewhere else");
		Intent tabs = started(ChooseLocationTabsActivity.class);
		assertEquals("throw", tabs.getStringExtra("type"));
		assertEquals(2, tabs.getIntExtra("bottleId", 0));
		assertEquals(3, tabs.getIntExtra("locationSelect", 0));
	}

	/** At the day's number of bottles of a type, the type is refused with the server's reason. */
	@Test
	public void aTypeThrownTooOftenTodayIsRefused() {
		State.User ann = register("ann");
		startAt(ann, SHANGHAI_LAT, SHANGHAI_LNG);
		for (int i = 0; i < 10; i++) {
			thrown(ann, 2, SHANGHAI_LAT, SHANGHAI_LNG, "Shanghai");
		}

		ChooseBottleActivity activity = chooseBottle("throw");
		tapType(activity, "Question bottle").findViewById(R.id.choose_bottle_button).performClick();
		assertEquals("You have thrown 10 bottles of this kind today, the most a day. Come back tomorrow.",
				ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** An expired log-in: the permission request's error is shown. */
	@Test
	public void anExpiredLoginIsShown() {
		State.User ann = register("ann");
		startAt(ann, SHANGHAI_LAT, SHANGHAI_LNG);
		synchronized (server.state()) {
			server.state().tokens.clear();
		}
		chooseBottle("throw");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Your login has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
	}
}
