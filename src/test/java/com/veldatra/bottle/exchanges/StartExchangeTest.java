package com.veldatra.bottle.exchanges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.ChooseFriendActivity;
import com.veldatra.bottle.ui.ExchangeInfoDetailActivity;
import com.veldatra.bottle.ui.ExchangePicDetailActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.State;

/** J19: the satellite menu's exchange items lead to the users to exchange with; a session they have opens, else a request is asked for. */
@RunWith(RobolectricTestRunner.class)
public class StartExchangeTest extends ExchangeTest {

	/** A satellite menu's item, by its place (1 upload photo, 2 exchange, ...). */
	private static void satellite(Activity screen, int item) {
		SatelliteMenu menu = satelliteMenu(screen.getWindow().getDecorView());
		menu.getChildAt(0).performClick();
		menu.getChildAt(item).performClick();
	}

	private static SatelliteMenu satelliteMenu(View view) {
		if (view instanceof SatelliteMenu) {
			return (SatelliteMenu) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			SatelliteMenu menu = satelliteMenu(((ViewGroup) view).getChildAt(i));
			if (menu != null) {
				return menu;
			}
		}
		return null;
	}

	/** The button of the user's row. */
	private static View button(Activity chooser, String nickname) {
		View view = await(chooser, nickname);
		while (view.findViewById(R.id.choose_friend_listitem_isselected) == null) {
			view = (View) view.getParent();
		}
		return view.findViewById(R.id.choose_friend_listitem_isselected);
	}

	/**
	 * Profiles, from the satellite menu of Dan's photo exchange page: Cid's session opens, Dan is asked.
	 * Photos, from the home screen's: Dan's session opens, Bob (a friend) is asked.
	 */
	@Test
	public void satelliteMenusLeadToTheUsersToExchangeWith() throws Exception {
		synchronized (server.state()) {
			ann.friends.put(bob.uid, new State.FriendLink());
		}
		session(dan, ann, 2, 1, "Me at sea");
		session(cid, ann, 1, 0, "Hi");
		Intent intent = new Intent().putExtra("ouid", dan.uid).putExtra("page", 1);
		Activity page = Robolectric.buildActivity(ExchangePicDetailActivity.class, intent).setup().get();
		await(page, "Me at sea");
		satellite(page, 2);
		select("Exchange profiles");
		Activity profiles = next(ChooseFriendActivity.class);
		button(profiles, "Cid").performClick();
		assertEquals(cid.uid, started(ExchangeInfoDetailActivity.class).getIntExtra("ouid", 0));
		button(profiles, "Dan").performClick();
		intent = started(ExpandEditActivity.class);
		assertEquals("reply_infoex", intent.getStringExtra("from_type"));
		assertEquals("apply", intent.getStringExtra("reply_infoex_type"));
		assertEquals(dan.uid, intent.getIntExtra("ouid", 0));

		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		satellite(home, 2);
		select("Exchange photos");
		intent = started(ChooseFriendActivity.class);
		assertEquals(3, intent.getIntExtra("choose_friend_type", 0));
		Activity photos = Robolectric.buildActivity(ChooseFriendActivity.class, intent).setup().get();
		button(photos, "Dan").performClick();
		assertEquals(dan.uid, started(ExchangePicDetailActivity.class).getIntExtra("ouid", 0));
		button(photos, "Bob").performClick();
		intent = started(ExpandEditActivity.class);
		assertEquals("apply_picex", intent.getStringExtra("from_type"));
		assertEquals(bob.uid, intent.getIntExtra("ouid", 0));
	}

	/** From a match row of the bottle timeline: Ann's photo exchange with Dan opens; with Bob, one is asked for. */
	@Test
	public void matchRowsAskWhetherASessionIsThere() throws Exception {
		session(dan, ann, 2, 1, "Me at sea");
		synchronized (server.state()) {
			for (State.User other : new State.User[] { bob, dan }) {
				State.Match match = new State.Match();
				match.uid = other.uid;
				match.ouid = ann.uid;
				match.matchtypeid = 1;
				server.state().matches.add(match);
			}
		}
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		matchRow(home, dan).performClick();
		select("Exchange photos");
		assertEquals(dan.uid, started(ExchangePicDetailActivity.class).getIntExtra("ouid", 0));
		matchRow(home, bob).performClick();
		select("Exchange photos");
		Intent intent = started(ExpandEditActivity.class);
		assertEquals("apply_picex", intent.getStringExtra("from_type"));
		assertEquals(bob.uid, intent.getIntExtra("ouid", 0));
	}

	/** The exchange button of the user's match row. */
	private static View matchRow(Activity home, State.User other) {
		View row = await(home, other.nickname + " was matched with you");
		while (row.findViewById(R.id.bt_match_exchange_pic) == null) {
			row = (View) row.getParent();
		}
		return row.findViewById(R.id.bt_match_exchange_pic);
	}

	/** A user who has met nobody gets the configuration's tip and the way to pick up a bottle. */
	@Test
	public void nobodyToExchangeWithShowsTheTip() throws Exception {
		Intent intent = new Intent().putExtra("choose_friend_type", 3);
		Activity chooser = Robolectric.buildActivity(ChooseFriendActivity.class, intent).setup().get();
		waitFor(() -> chooser.findViewById(R.id.rl_nodata_tip).isShown());
		assertTrue(((android.widget.TextView) chooser.findViewById(R.id.tv_nodata_tips)).getText().length() > 0);
	}
}
