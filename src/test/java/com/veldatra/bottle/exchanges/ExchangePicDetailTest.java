package com.veldatra.bottle.exchanges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.ExchangePicDetailActivity;
import com.veldatra.bottle.ui.ExchangePicFeedDetailActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.widget.TryRefreshableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import server.State;
import server.StubServer;

/** J21: a photo exchange's page and one exchanged photo's page. */
@RunWith(RobolectricTestRunner.class)
public class ExchangePicDetailTest extends ExchangeTest {

	private Activity open(State.User other) {
		Intent intent = new Intent().putExtra("ouid", other.uid).putExtra("page", 1);
		return Robolectric.buildActivity(ExchangePicDetailActivity.class, intent).setup().get();
	}

	/** The line of the page that shows this text. */
	private static View line(Activity page, String text) {
		View view = await(page, text);
		while (view.findViewById(R.id.comment_button_like) == null) {
			view = (View) view.getParent();
		}
		return view;
	}

	/**
	 * Ann opens Dan's photo on its own page and likes it; on the exchange's page she marks it as a
	 * personal photo of Dan's, turns doodling on hers off, and reads Dan's comment.
	 */
	@Test
	public void photosAreLikedMarkedAndSet() throws Exception {
		State.Exchange dans = session(dan, ann, 2, 1, "Me at sea");
		State.ExFeed dansPhoto = dans.feeds.get(0);
		State.ExFeed annsPhoto = photo(line(dans, ann, "ex_line_accept_picex", "Me"));
		comment(dans, dan, "Nice one");
		Activity page = open(dan);
		await(page, "Dan Comment: Nice one");

		line(page, "Me at sea").findViewById(R.id.photo).performClick();
		select("View details");
		Activity photo = next(ExchangePicFeedDetailActivity.class);
		await(photo, "Comment: Me at sea");
		photo.findViewById(R.id.comment_button_like).performClick();
		select("Like this photo");
		await(photo, "likes this photo");
		assertTrue(state(s -> dansPhoto.likes.contains(ann.uid)));

		line(page, "Me at sea").findViewById(R.id.photo).performClick();
		select("Mark as personal");
		toast("Your mark is saved.");
		assertEquals(1, (int) state(s -> dansPhoto.personal.get(ann.uid)));

		line(page, "Comment: Me").findViewById(R.id.photo).performClick();
		select("Turn doodling off");
		toast("Doodling on this photo is no longer allowed.");
		assertEquals(2, (int) state(s -> annsPhoto.paint));
	}

	/**
	 * One photo's page whose large image does not come: Doodle has nothing to draw on and does
	 * nothing; a pull while the server is out of reach says so and ends; once the page is closed it
	 * no longer hears the pushes.
	 */
	@Test
	public void photoPageWithoutItsImageOrServer() throws Exception {
		session(dan, ann, 2, 1, "Me at sea");
		line(open(dan), "Me at sea").findViewById(R.id.photo).performClick();
		select("View details");
		ActivityController<ExchangePicFeedDetailActivity> photo = Robolectric
				.buildActivity(ExchangePicFeedDetailActivity.class, started(ExchangePicFeedDetailActivity.class)).setup();
		await(photo.get(), "Comment: Me at sea");
		View image = photo.get().findViewById(R.id.photo);
		waitFor(image::isShown);
		image.performClick();
		select("Doodle");
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null);
		server.stop();
		TryRefreshableView pull = (TryRefreshableView) photo.get().findViewById(R.id.trymyRV);
		long t = SystemClock.uptimeMillis();
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 200, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 1500, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
		assertEquals(4, pull.mRefreshState);
		toast(photo.get().getString(R.string.error_data));
		assertEquals(1, pull.mRefreshState);
		server = StubServer.start(StubServer.DEFAULT_PORT);

		photo.pause().stop().destroy();
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver() instanceof ExchangePicFeedDetailActivity.PushBroadcastReceiver);
		}
	}

	/** The first page holds 10 lines; pulling up at its end adds the next. */
	@Test
	public void pullingUpLoadsTheNextPage() {
		State.Exchange dans = session(dan, ann, 2, 1, "Me at sea");
		for (int i = 1; i <= 10; i++) {
			comment(dans, dan, "Note " + i);
		}
		Activity page = open(dan);
		await(page, "Note 10");
		assertTrue(find(page.getWindow().getDecorView(), "Me at sea") == null);
		TryRefreshableView pull = (TryRefreshableView) page.findViewById(R.id.trymyRV);
		((ScrollView) page.findViewById(R.id.trymySv)).fullScroll(View.FOCUS_DOWN);
		long t = SystemClock.uptimeMillis();
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 1500, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 1400, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
		await(page, "Me at sea");
	}

	/**
	 * Cid's request is declined from its page; a photo that is gone meanwhile is said so; the unread
	 * bar offers the new exchange lines, which open the exchange tab.
	 */
	@Test
	public void declineGoneAndUnread() throws Exception {
		PushNoticeInfo push = new PushNoticeInfo();
		push.setNew_exfeed_count(2);
		push.setMessage_content("Cid sent a photo to exchange");
		new PushNoticeInfoTable().savePushNoticeInfo(push, ann.uid);
		State.Exchange cids = session(cid, ann, 2, 0, "Mine");
		State.Exchange dans = session(dan, ann, 2, 1, "Me at sea");
		Activity page = open(cid);
		await(page, "Comment: Mine");
		assertTrue(line(page, "Comment: Mine").findViewById(R.id.ll_bottle_photo_locked).isShown());
		page.findViewById(R.id.bt_exchange_reject).performClick();
		await(page, "Ann declined the photo exchange");
		assertEquals(2, (int) state(s -> cids.status));

		Activity other = open(dan);
		await(other, "Me at sea");
		synchronized (server.state()) {
			dans.feeds.clear();
		}
		line(other, "Me at sea").findViewById(R.id.comment_button_like).performClick();
		select("Like this photo");
		toast("There is no such photo in this exchange.");

		other.findViewById(R.id.notice_bottom_layout).performClick();
		select("2 new exchange updates");
		started(HomeActivity.class);
	}

}
