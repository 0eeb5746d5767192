package com.veldatra.bottle.exchanges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.ExchangeInfoDetailActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** J20: a profile exchange's page: the other user's profile as far as the exchange shows it, its lines and answers. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeInfoDetailTest extends ExchangeTest {

	private Activity open(State.User other) {
		Intent intent = new Intent().putExtra("ouid", other.uid).putExtra("page", 1);
		return Robolectric.buildActivity(ExchangeInfoDetailActivity.class, intent).setup().get();
	}

	/** Ann accepts Bob's request: his profile shows; she hides hers and shows it again, then asks for photos. */
	@Test
	public void acceptingShowsTheProfiles() throws Exception {
		synchronized (server.state()) {
			bob.doing = "Sailing";
			bob.country = "Norway";
			bob.city = "Bergen";
		}
		State.Exchange bobs = session(bob, ann, 1, 0, "Hi Ann");
		Activity page = open(bob);
		await(page, "Comment: Hi Ann");
		await(page, "Bob asked to exchange profiles");
		assertTrue(page.findViewById(R.id.tv_feed_time).isShown());
		assertFalse(page.findViewById(R.id.tv_odoing).isShown());

		page.findViewById(R.id.bt_exchange_accept).performClick();
		await(page, "Mood: Sailing");
		assertEquals("NorwayBergen", ((TextView) page.findViewById(R.id.tv_olocation)).getText().toString());
		assertEquals(1, (int) state(s -> bobs.status));
		await(page, "Ann accepted the profile exchange");

		page.findViewById(R.id.bt_exchange_invisible).performClick();
		waitFor(() -> page.findViewById(R.id.bt_exchange_visible).isShown());
		assertTrue(state(s -> bobs.hidden.contains(ann.uid)));
		page.findViewById(R.id.bt_exchange_visible).performClick();
		waitFor(() -> page.findViewById(R.id.bt_exchange_invisible).isShown());
		assertTrue(state(s -> bobs.hidden.isEmpty()));

		page.findViewById(R.id.bt_ex_profile).performClick();
		Intent intent = started(ExpandEditActivity.class);
		assertEquals("apply_picex", intent.getStringExtra("from_type"));
		assertEquals(bob.uid, intent.getIntExtra("ouid", 0));
	}

	/** With her profile incomplete, accepting asks her to fill it in and leaves the request open; a session that is not there is said so. */
	@Test
	public void acceptingNeedsACompleteProfile() {
		State.Exchange bobs = session(bob, ann, 1, 0, "Hi Ann");
		profileComplete(0);
		Activity page = open(bob);
		await(page, "Comment: Hi Ann");
		page.findViewById(R.id.bt_exchange_accept).performClick();
		dialogShows("Fill in your profile first.");
		select("No");
		assertEquals(0, (int) state(s -> bobs.status));

		open(cid);
		toast("There is no such exchange.");
	}

	/** Ann keeps Bob's exchange among her favourites, then reports it, which takes her home. */
	@Test
	public void favouriteAndReport() throws Exception {
		State.Exchange bobs = session(bob, ann, 1, 1, "Hi Ann");
		Activity page = open(bob);
		await(page, "Comment: Hi Ann");
		page.findViewById(R.id.iv_bottle_fav).performClick();
		select("Add to favorites");
		waitFor(() -> state(s -> ann.favors.contains("1:" + bobs.exsid)));
		reopen(() -> page.findViewById(R.id.iv_bottle_fav), "Remove from favorites");

		page.findViewById(R.id.topbar_menu).performClick();
		select("Report");
		select("Yes");
		select("Advertising or spam");
		started(HomeActivity.class);
		State.Report report = state(s -> s.reports.get(0));
		assertEquals(2, report.objtype);
		assertEquals(bobs.exsid, report.objid);
	}
}
