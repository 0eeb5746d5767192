package com.veldatra.bottle.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.PokeActivity;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.widget.TabPageIndicator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.State;

/** The bottle tab (jobs.md J13): get_bt_timeline by filter, paging and refresh; open_bt on a bottle that came unopened. */
@RunWith(RobolectricTestRunner.class)
public class BottleTimelineTest extends HomeCase {

	/** The timeline lists what the user holds, with its story, and the user's matches; the tab's filter menu narrows it. */
	@Test
	public void timelineListsHeldBottlesAndFilters() throws Exception {
		State.User ann = register("ann"), bob = register("bob"), carl = register("carl");
		synchronized (server.state()) {
			State.Match match = new State.Match();
			match.uid = carl.uid;
			match.ouid = ann.uid;
			match.matchtypeid = 1;
			server.state().matches.add(match);
		}
		bottle(ann, "My own words");
		State.Bottle picked = bottle(bob, "Hello from the sea");
		bottle(bob, "Not for ann");
		synchronized (server.state()) {
			picked.holders.put(ann.uid, System.currentTimeMillis());
			picked.opened.add(ann.uid);
			State.Feed reply = new State.Feed();
			reply.uid = bob.uid;
			reply.type = 1;
			reply.content = "Nice to meet you";
			picked.feeds.add(reply);
		}

		HomeActivity home = home(ann);
		List<View> rows = rows(home);
		assertEquals(3, rows.size());
		assertTrue(texts(rows.get(0)), texts(rows.get(0)).contains("bob threw a bottle"));
		assertTrue(texts(rows.get(0)).contains("Hello from the sea"));
		assertTrue(texts(rows.get(0)).contains("Nice to meet you"));
		assertTrue(texts(rows.get(1)).contains("My own words"));
		View match = rows.get(2);
		assertTrue(texts(match).contains("carl was matched with you"));
		clearStarted();
		match.findViewById(R.id.bt_match_poke).performClick();
		Intent poke = started();
		assertEquals(PokeActivity.class.getName(), poke.getComponent().getClassName());
		assertEquals(carl.uid, poke.getIntExtra("objid", 0));
		synchronized (server.state()) {
			assertTrue(ann.seen.containsKey("btfeed"));
		}

		TabPageIndicator tabs = home.findViewById(R.id.indicator);
		View bottleTab = ((android.view.ViewGroup) tabs.getChildAt(0)).getChildAt(1);
		bottleTab.performClick();
		choose("Bottles I threw");
		waitFor(() -> rows(home).size() == 1);
		assertTrue(texts(rows(home).get(0)).contains("My own words"));
		assertEquals(2, BottleFragment.mode);

		bottleTab.performClick();
		choose("Bottles I picked up");
		waitFor(() -> rows(home).size() == 1 && texts(rows(home).get(0)).contains("Hello from the sea"));
	}

	/** Ten bottles a page: scrolling to the end loads the next; the action bar's refresh reloads the first. */
	@Test
	public void pagingAndRefresh() throws Exception {
		State.User ann = register("ann"), bob = register("bob");
		for (int i = 1; i <= 12; i++) {
			bottle(ann, "Bottle " + i);
		}
		HomeActivity home = home(ann);
		assertEquals(10, rows(home).size());
		assertTrue(texts(rows(home).get(0)).contains("Bottle 12"));

		ListView list = timeline(home);
		BottleFragment tab = bottles(home);
		tab.onScroll(list, 3, 10, 13);
		tab.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(home).size() == 12);
		assertTrue(texts(rows(home).get(11)).contains("Bottle 1\n"));

		State.Bottle fresh = bottle(bob, "Just arrived");
		synchronized (server.state()) {
			fresh.holders.put(ann.uid, System.currentTimeMillis() + 1000);
			fresh.opened.add(ann.uid);
		}
		shadowOf(home).clickMenuItem(R.id.action_settings);
		waitFor(() -> texts(rows(home).get(0)).contains("Just arrived"));
		assertEquals(10, rows(home).size());
	}

	/** A picked-up bottle comes closed: its row offers open; open_bt opens it for the user and the row shows it. */
	@Test
	public void openABottleThatCameClosed() throws Exception {
		State.User ann = register("ann"), bob = register("bob");
		State.Bottle picked = bottle(bob, "Secret words");
		synchronized (server.state()) {
			picked.holders.put(ann.uid, System.currentTimeMillis());
		}
		HomeActivity home = home(ann);
		View row = rows(home).get(0);
		assertTrue(texts(row).contains("A bottle from bob"));
		assertFalse(texts(row).contains("Secret words"));

		row.findViewById(R.id.bt_bottle_open).performClick();
		waitFor(() -> "The bottle is open.".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (server.state()) {
			assertTrue(picked.opened.contains(ann.uid));
		}
		assertTrue(texts(rows(home).get(0)).contains("Secret words"));
	}

	/** A row's buttons and menu: another's bottle liked, favourited, thrown back, reported; one's own deleted. */
	@Test
	public void rowActionsReachTheServer() throws Exception {
		State.User ann = register("ann"), bob = register("bob");
		State.Bottle own = bottle(ann, "Mine to delete");
		State.Bottle liked = bottle(bob, "Like me"), dropped = bottle(bob, "Drop me"), reported = bottle(bob, "Report me");
		synchronized (server.state()) {
			for (State.Bottle b : new State.Bottle[] { liked, dropped, reported }) {
				b.holders.put(ann.uid, System.currentTimeMillis());
				b.opened.add(ann.uid);
			}
		}
		HomeActivity home = home(ann);

		row(home, "Like me").findViewById(R.id.comment_button_like).performClick();
		choose(home.getString(R.string.bottle_txt_like_this_bottle));
		held(() -> liked.likes.containsKey(ann.uid));
		row(home, "Like me").findViewById(R.id.iv_bottle_fav).performClick();
		choose(home.getString(R.string.bottle_txt_fav));
		held(() -> ann.favors.contains("0:" + liked.btid));
		row(home, "Drop me").findViewById(R.id.iv_bottle_fav).performClick();
		choose(home.getString(R.string.bottle_txt_menu_drop));
		choose(home.getString(R.string.confirm_yes));
		held(() -> !dropped.holders.containsKey(ann.uid));
		waitFor(() -> rows(home).size() == 3);
		row(home, "Report me").findViewById(R.id.iv_bottle_fav).performClick();
		choose(home.getString(R.string.bottle_txt_menu_report));
		choose(home.getString(R.string.confirm_yes));
		choose("Advertising or spam");
		held(() -> reported.hidden.contains(ann.uid));
		assertEquals(reported.btid, server.state().reports.get(0).objid);
		waitFor(() -> rows(home).size() == 2); // the timeline reloaded without it
		row(home, "Mine to delete").findViewById(R.id.iv_bottle_fav).performClick();
		choose(home.getString(R.string.bottle_txt_menu_delete));
		choose(home.getString(R.string.confirm_yes));
		held(() -> !server.state().bottles.containsKey(own.btid));
	}

	/** Waits until the server's state answers true. */
	private void held(java.util.function.BooleanSupplier condition) {
		waitFor(() -> {
			synchronized (server.state()) {
				return condition.getAsBoolean();
			}
		});
	}

	/** The shown row of the bottle timeline whose texts hold the text. */
	private static View row(HomeActivity home, String text) {
		for (View row : rows(home)) {
			if (texts(row).contains(text)) {
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** The server's refusals show as toasts: a log-in that expired, a bottle that is gone. */
	@Test
	public void refusalsAreShown() throws Exception {
		State.User ann = register("ann"), bob = register("bob");
		State.Bottle picked = bottle(bob, "Gone soon");
		synchronized (server.state()) {
			picked.holders.put(ann.uid, System.currentTimeMillis());
		}
		HomeActivity home = home(ann);
		View row = rows(home).get(0);
		synchronized (server.state()) {
			server.state().bottles.remove(picked.btid);
		}
		row.findViewById(R.id.bt_bottle_open).performClick();
		waitFor(() -> "This bottle is not here any more.".equals(ShadowToast.getTextOfLatestToast()));

		synchronized (server.state()) {
			server.state().tokens.clear();
		}
		shadowOf(home).clickMenuItem(R.id.action_settings);
		waitFor(() -> "Your login has expired. Please log in again.".equals(ShadowToast.getTextOfLatestToast()));
	}
}
