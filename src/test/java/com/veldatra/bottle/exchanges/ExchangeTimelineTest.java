package com.veldatra.bottle.exchanges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.ExchangeInfoDetailActivity;
import com.veldatra.bottle.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.State;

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
}
