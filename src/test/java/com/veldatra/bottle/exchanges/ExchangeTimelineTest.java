package com.veldatra.bottle.exchanges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LanguageConfigTable;
import com.veldatra.bottle.ui.ChooseFriendActivity;
import com.veldatra.bottle.ui.ExchangeInfoDetailActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.State;
import server.StubServer;

/** J18: the exchange tab of the home screen lists the user's sessions, and each row's answers work. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTimelineTest extends ExchangeTest {

	private Activity openTab() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		tap(home, "Exchanges");
		return home;
	}

	/** The row of the session that shows this text. */
	private static View row(Activity home, String text) {
		View view = await(home, text);
		while (view.findViewById(R.id.bt_exchange_accept) == null) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static void tapIn(View row, int id) {
		assertTrue(row.findViewById(id).isShown());
		row.findViewById(id).performClick();
	}

	/** Bob's request is accepted from its row, then Ann hides her profile and shows it again; Cid's is declined. */
	@Test
	public void profileRowsAnswerTheRequests() {
		State.Exchange bobs = session(bob, ann, 1, 0, "Hi Ann");
		State.Exchange cids = session(cid, ann, 1, 0, "Hello");
		Activity home = openTab();
		assertEquals("Comment: Hi Ann", ((android.widget.TextView) await(home, "Comment: Hi Ann")).getText().toString());

		tapIn(row(home, "Hi Ann"), R.id.bt_exchange_accept);
		toast("You accepted the exchange.");
		assertEquals(1, (int) state(s -> bobs.status));
		await(home, "Ann accepted the profile exchange");
		tapIn(row(home, "Hi Ann"), R.id.bt_exchange_invisible);
		toast("The other user no longer sees it.");
		assertTrue(state(s -> bobs.hidden.contains(ann.uid)));
		waitFor(() -> row(home, "Hi Ann").findViewById(R.id.bt_exchange_visible).isShown());
		tapIn(row(home, "Hi Ann"), R.id.bt_exchange_visible);
		toast("The other user sees it again.");
		assertTrue(state(s -> bobs.hidden.isEmpty()));

		tapIn(row(home, "Hello"), R.id.bt_exchange_reject);
		toast("You declined the exchange.");
		assertEquals(2, (int) state(s -> cids.status));

		row(home, "Hi Ann").findViewById(R.id.ll_feed_comment_layout).performClick();
		Intent intent = started(ExchangeInfoDetailActivity.class);
		assertEquals(bob.uid, intent.getIntExtra("ouid", 0));
	}

	/** With no language configuration stored, the photo-exchange tip shows the app's own words and the rows still show. */
	@Test
	public void rowsShowWithoutTheLanguageConfiguration() {
		session(bob, ann, 1, 0, "Hi Ann");
		new LanguageConfigTable().clearTable();
		Activity home = openTab();
		await(home, "Comment: Hi Ann");
		await(home, home.getString(R.string.exchange_photo_tip));
	}

	/** The line (of a row) that shows this text. */
	private static View line(Activity home, String text) {
		View view = await(home, text);
		while (view.findViewById(R.id.comment_button_like) == null) {
			view = (View) view.getParent();
		}
		return view;
	}

	/** Ann likes Dan's photo, turns doodling on hers off and on, hides her photos and deletes hers; Cid's request is declined. */
	@Test
	public void photoRowsAnswerTheExchange() {
		State.Exchange dans = session(dan, ann, 2, 1, "Me at sea");
		State.ExFeed annsPhoto = photo(line(dans, ann, "ex_line_accept_picex", "Me"));
		State.Exchange cids = session(cid, ann, 2, 0, "Mine");
		Activity home = openTab();
		assertTrue(line(home, "Mine").findViewById(R.id.ll_bottle_photo_locked).isShown());

		tapIn(line(home, "Me at sea"), R.id.comment_button_like);
		select("Like this photo");
		toast("You rated the photo.");
		assertTrue(state(s -> dans.feeds.get(0).likes.contains(ann.uid)));
		await(home, "Ann likes this photo");

		tapIn(line(home, "Comment: Me"), R.id.photo);
		select("Turn doodling off");
		toast("Doodling on this photo is no longer allowed.");
		assertEquals(2, (int) state(s -> annsPhoto.paint));
		reopen(() -> line(home, "Comment: Me").findViewById(R.id.photo), "Turn doodling on");
		select("Turn doodling on");
		toast("Doodling on this photo is allowed.");
		assertEquals(1, (int) state(s -> annsPhoto.paint));

		tapIn(row(home, "Me at sea"), R.id.bt_exchange_invisible);
		toast("The other user no longer sees it.");
		assertTrue(state(s -> dans.hidden.contains(ann.uid)));

		tapIn(line(home, "Comment: Me"), R.id.photo);
		select("Delete");
		select("Yes");
		toast("The photo was deleted.");
		assertEquals(1, (int) state(s -> dans.feeds.size()));

		tapIn(row(home, "Mine"), R.id.bt_exchange_reject);
		toast("You declined the exchange.");
		assertEquals(2, (int) state(s -> cids.status));
	}

	/**
	 * Through the composer: Bob asks Ann from the users to exchange with; the request shows on her
	 * exchange tab, she accepts it and replies from the row.
	 */
	@Test
	public void aRequestAndAReplyThroughTheComposer() throws Exception {
		synchronized (server.state()) {
			bob.friends.put(ann.uid, new State.FriendLink());
		}
		logIn(bob);
		Intent intent = new Intent().putExtra("choose_friend_type", 2);
		Activity chooser = Robolectric.buildActivity(ChooseFriendActivity.class, intent).setup().get();
		View row = await(chooser, "Ann");
		while (row.findViewById(R.id.choose_friend_listitem_isselected) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.choose_friend_listitem_isselected).performClick();
		compose(next(ExpandEditActivity.class), "Shall we swap profiles?");
		State.Exchange asked = state(s -> s.exchanges.values().iterator().next());
		assertEquals(bob.uid, asked.uid);
		assertEquals(ann.uid, asked.ouid);

		logIn(ann);
		Activity home = openTab();
		tapIn(row(home, "Comment: Shall we swap profiles?"), R.id.bt_exchange_accept);
		toast("You accepted the exchange.");
		tapIn(row(home, "Comment: Shall we swap profiles?"), R.id.bt_exchange_comment);
		select("Reply");
		compose(next(ExpandEditActivity.class), "Gladly");
		assertEquals(1, (int) state(s -> asked.feeds.get(asked.feeds.size() - 1).type));
		tap(home, "Exchanges");
		select("All exchanges");
		await(home, "Gladly");
	}

	/** A pull while the server is out of reach: the error is said and the list is ready for the next pull. */
	@Test
	public void aFailedPullEndsTheRefresh() throws Exception {
		session(bob, ann, 1, 0, "Hi Ann");
		Activity home = openTab();
		await(home, "Comment: Hi Ann");
		server.stop();
		pullDown(list(home));
		assertTrue(refreshing(list(home)));
		toast(home.getString(R.string.error_data));
		assertTrue(!refreshing(list(home)));
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	/** The screen turned: the kept tab puts its list into the new screen, and a pull there refreshes it. */
	@Test
	public void turningTheScreenKeepsTheList() {
		session(bob, ann, 1, 0, "Hi Ann");
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		tap(screen.get(), "Exchanges");
		await(screen.get(), "Comment: Hi Ann");
		HomeActivity turned = screen.recreate().get();
		await(turned, "Comment: Hi Ann");
		pullDown(list(turned));
		waitFor(() -> !refreshing(list(turned)));
	}

	/** The exchange tab's list. */
	private static ListView list(Activity home) {
		for (Fragment f : ((HomeActivity) home).getSupportFragmentManager().getFragments()) {
			if (f instanceof ExchangeFragment) {
				return (ListView) ((ViewGroup) f.getView().findViewById(R.id.mainView)).getChildAt(0);
			}
		}
		throw new AssertionError("no exchange tab");
	}

	/** Writes the words in the composer and sends them. */
	private static void compose(Activity composer, String words) {
		((EditText) composer.findViewById(R.id.expand_edit)).setText(words);
		composer.findViewById(R.id.topbar_confirm).performClick();
		waitFor(composer::isFinishing);
	}
}
