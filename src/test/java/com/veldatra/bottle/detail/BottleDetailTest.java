package com.veldatra.bottle.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.veldatra.bottle.ui.BottleDetailActivity;
import com.veldatra.bottle.ui.ChooseBottleActivity;
import com.veldatra.bottle.ui.ChooseFriendActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class BottleDetailTest extends DetailTest {

	/** A timeline row opens the detail (btid, type 1): the bottle, its replies newest first and who liked it. */
	@Test
	public void detailShowsTheBottleItsRepliesAndLikers() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Bottle b = bottle(ann, "Anyone out there?", bob);
		reply(b, bob, "Hello from the sea");
		reply(b, ann, "Hi Bob");
		b.likes.put(bob.uid, 1);
		HomeActivity home = home(bob);

		ListAdapter timeline = timeline(home);
		timeline.getView(0, null, null).findViewById(R.id.tv_nickname).performClick();
		BottleDetailActivity detail = (BottleDetailActivity) launchNext();
		LinearLayout rows = detail.findViewById(R.id.ll_feed_comment_content);
		waitFor(() -> rows.getChildCount() == 2);
		assertTrue(text(detail, R.id.tv_doing).contains("Anyone out there?"));
		assertEquals("Plain bottle", text(detail, R.id.topbar_title));
		assertTrue(rowText(rows, 0).contains("Hi Bob"));
		assertTrue(rowText(rows, 1).contains("Hello from the sea"));
		assertEquals(1, ((AdapterView<?>) detail.findViewById(R.id.like_grid)).getAdapter().getCount());
	}

	/** "Comment" in the menu and "Reply" on a row go through the composer; back on the detail, the replies show. */
	@Test
	public void replyAndAnswerAReplyThroughTheComposer() {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Bottle b = bottle(ann, "Anyone out there?", bob);
		reply(b, ann, "Is the sea calm?");
		signIn(bob);
		BottleDetailActivity detail = open(b, 1);
		LinearLayout rows = detail.findViewById(R.id.ll_feed_comment_content);
		waitFor(() -> rows.getChildCount() == 1);

		detail.findViewById(R.id.topbar_menu).performClick();
		choose("Comment");
		compose(detail, "I am here");
		waitFor(() -> rows.getChildCount() == 2);
		assertTrue(rowText(rows, 0).contains("I am here"));

		rows.getChildAt(1).findViewById(R.id.feed_reply_comment).performClick();
		choose("Reply");
		compose(detail, "Very calm");
		waitFor(() -> rows.getChildCount() == 3);
		assertTrue(rowText(rows, 0).contains("Very calm"));
		assertEquals("Is the sea calm?", text(rows.getChildAt(0), R.id.tv_comment_feed_reply));
		assertEquals(bob.uid, b.feeds.get(2).uid);
	}

	/** "Forward to a friend": the user's friends to choose from, then the composer; the chosen friend gets the bottle. */
	@Test
	public void forwardTheBottleToAFriend() {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.User cat = register("cat");
		State.User dan = register("dan");
		bob.friends.put(cat.uid, new State.FriendLink());
		bob.friends.put(dan.uid, new State.FriendLink());
		State.Bottle b = bottle(ann, "Pass it on", bob);
		signIn(bob);
		BottleDetailActivity detail = loaded(open(b, 1));

		detail.findViewById(R.id.topbar_menu).performClick();
		choose("Forward to a friend");
		ChooseFriendActivity chooser = Robolectric.buildActivity(ChooseFriendActivity.class, nextActivity()).setup().get();
		ListView list = chooser.findViewById(R.id.choose_friend_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4); // header, cat, dan, footer
		chooser.findViewById(R.id.topbar_confirm).performClick();
		assertEquals("Please choose at least one friend", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i <= 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if ("cat".equals(text(row, R.id.choose_friend_listitem_nickname))) {
				row.findViewById(R.id.choose_friend_listitem_isselected).performClick();
			}
		}
		chooser.findViewById(R.id.topbar_confirm).performClick();
		ExpandEditActivity composer = Robolectric.buildActivity(ExpandEditActivity.class, nextActivity()).setup().get();
		((EditText) composer.findViewById(R.id.expand_edit)).setText("You will like this");
		composer.findViewById(R.id.topbar_confirm).performClick();
		waitFor(composer::isFinishing);

		assertTrue(b.holders.containsKey(cat.uid));
		assertFalse(b.holders.containsKey(dan.uid));
		assertTrue(noticeFor(cat, bob, b.btid));
		assertEquals(bob.uid, b.feeds.get(0).uid);
	}

	/** Writes the text in the composer the screen started for a result, sends it and hands its answer back. */
	static void compose(BottleDetailActivity detail, String text) {
		Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
		ExpandEditActivity composer = Robolectric.buildActivity(ExpandEditActivity.class, asked).setup().get();
		((EditText) composer.findViewById(R.id.expand_edit)).setText(text);
		composer.findViewById(R.id.topbar_confirm).performClick();
		waitFor(composer::isFinishing);
		shadowOf(detail).receiveResult(asked, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
	}

	/** Comments made private by the thrower: a writer sees only their own, the thrower sees them all. */
	@Test
	public void privateRepliesShowToTheThrowerAndTheirWriter() {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.User cat = register("cat");
		State.Bottle b = bottle(ann, "Tell me a secret", bob, cat);
		b.settings.put("reply", 0);
		reply(b, bob, "Bob's secret");
		reply(b, cat, "Cat's secret");
		signIn(cat);
		LinearLayout rows = open(b, 1).findViewById(R.id.ll_feed_comment_content);
		waitFor(() -> rows.getChildCount() == 1);
		assertTrue(rowText(rows, 0).contains("Cat's secret"));

		logIn(ann);
		LinearLayout all = open(b, 1).findViewById(R.id.ll_feed_comment_content);
		waitFor(() -> all.getChildCount() == 2);
	}

	/** Pulling up at the end of the replies loads the next page of them, after the first. */
	@Test
	public void pullUpLoadsTheNextReplies() {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Bottle b = bottle(ann, "Anyone out there?", bob);
		for (int i = 1; i <= 16; i++) {
			reply(b, bob, "reply " + i).time = i;
		}
		signIn(bob);
		BottleDetailActivity detail = open(b, 1);
		LinearLayout rows = detail.findViewById(R.id.ll_feed_comment_content);
		waitFor(() -> rows.getChildCount() == 14);

		ScrollView scroll = detail.findViewById(R.id.trymySv);
		scroll.scrollTo(0, rows.getBottom());
		View pull = detail.findViewById(R.id.trymyRV);
		long t = SystemClock.uptimeMillis();
		pull.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 400, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, -500, 0));
		pull.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, -500, 0));
		waitFor(() -> rows.getChildCount() > 14);
		assertEquals(16, rows.getChildCount());
		assertTrue(rowText(rows, 13).contains("reply 3"));
		assertTrue(rowText(rows, 14).contains("reply 2"));
		assertTrue(rowText(rows, 15).contains("reply 1"));
	}

	/** The like button: the like is kept, the thrower hears of it, the likers show it and the button goes. */
	@Test
	public void likeTheBottle() {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Bottle b = bottle(ann, "Anyone out there?", bob);
		signIn(bob);
		BottleDetailActivity detail = loaded(open(b, 1));

		detail.findViewById(R.id.rl_button_like).performClick();
		choose("Like this bottle");
		AdapterView<?> likers = detail.findViewById(R.id.like_grid);
		waitFor(() -> likers.getAdapter() != null && likers.getAdapter().getCount() == 1);
		assertEquals(Integer.valueOf(1), b.likes.get(bob.uid));
		assertTrue(noticeFor(ann, bob, b.btid));
		assertEquals(View.INVISIBLE, detail.findViewById(R.id.rl_button_like).getVisibility());
	}

	/** The thrower deletes a reply, reports another (which deletes it too) and stops a writer from seeing the bottle. */
	@Test
	public void throwerDeletesAndReportsRepliesAndHidesTheBottleFromAWriter() {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.User cat = register("cat");
		State.Bottle b = bottle(ann, "Anyone out there?", bob, cat);
		reply(b, bob, "Hello from Bob");
		State.Feed spam = reply(b, cat, "Buy cheap watches");
		reply(b, cat, "Hello from Cat");
		signIn(ann);
		BottleDetailActivity detail = open(b, 1);
		LinearLayout rows = detail.findViewById(R.id.ll_feed_comment_content);
		waitFor(() -> rows.getChildCount() == 3);

		rows.getChildAt(0).findViewById(R.id.feed_delete_comment).performClick();
		choose("Yes");
		waitFor(() -> rows.getChildCount() == 2);
		assertTrue(rowText(rows, 0).contains("Buy cheap watches"));

		rows.getChildAt(0).findViewById(R.id.feed_report_comment).performClick();
		choose("Yes");
		choose("Advertising or spam");
		waitFor(() -> rows.getChildCount() == 1);
		State.Report report = server.state().reports.get(0);
		assertEquals(1, report.objtype);
		assertEquals(spam.commentid, report.objid);

		rows.getChildAt(0).findViewById(R.id.feed_prohibit_look).performClick();
		choose("Yes");
		waitFor(() -> b.hidden.contains(bob.uid));
		assertFalse(b.holders.containsKey(bob.uid));
		assertEquals(1, b.feeds.size());
	}

	/** The bottle's menu favourites it: the timeline's "My favorite bottles" lists it; taken out again, it is gone. */
	@Test
	public void favouriteABottle() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Bottle b = bottle(ann, "Anyone out there?", bob);
		bottle(ann, "Another one", bob);
		HomeActivity home = home(bob);
		BottleDetailActivity detail = loaded(open(b, 1));

		detail.findViewById(R.id.iv_bottle_fav).performClick();
		choose("Add to favorites");
		waitFor(() -> bob.favors.contains("0:" + b.btid));
		waitFor(() -> "Added to your favorites.".equals(ShadowToast.getTextOfLatestToast()));
		View bottleTab = ((ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1);
		bottleTab.performClick();
		choose("My favorite bottles");
		waitFor(() -> timeline(home).getCount() == 1);
		assertTrue(text(timeline(home).getView(0, null, null), R.id.tv_doing).contains("Anyone out there?"));

		waitFor(() -> opensWith(detail.findViewById(R.id.iv_bottle_fav), "Remove from favorites"));
		choose("Remove from favorites");
		waitFor(() -> !bob.favors.contains("0:" + b.btid));
	}

	/** The bottle's menu throws a bottle that reached the user back into the sea; the home screen follows. */
	@Test
	public void throwTheBottleBack() {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Bottle b = bottle(ann, "Anyone out there?", bob);
		signIn(bob);
		BottleDetailActivity detail = loaded(open(b, 1));

		detail.findViewById(R.id.iv_bottle_fav).performClick();
		choose("Throw back");
		choose("Yes");
		waitFor(detail::isFinishing);
		assertFalse(b.holders.containsKey(bob.uid));
		assertTrue(b.hidden.contains(bob.uid));
		assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	/** Reporting a bottle keeps the report and takes the bottle off the reporter's screens. */
	@Test
	public void reportTheBottle() {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Bottle b = bottle(ann, "Buy cheap watches", bob);
		signIn(bob);
		BottleDetailActivity detail = loaded(open(b, 1));

		detail.findViewById(R.id.iv_bottle_fav).performClick();
		choose("Report");
		choose("Yes");
		choose("Advertising or spam");
		waitFor(detail::isFinishing);
		State.Report report = server.state().reports.get(0);
		assertEquals(0, report.objtype);
		assertEquals(b.btid, report.objid);
		assertEquals(1, report.reportType);
		assertTrue(b.hidden.contains(bob.uid));
	}

	/** The thrower deletes the bottle from its menu and goes back to the timeline. */
	@Test
	public void throwerDeletesTheBottle() {
		State.User ann = register("ann");
		State.Bottle b = bottle(ann, "Anyone out there?");
		signIn(ann);
		BottleDetailActivity detail = loaded(open(b, 1));

		detail.findViewById(R.id.iv_bottle_fav).performClick();
		choose("Delete");
		choose("Yes");
		waitFor(detail::isFinishing);
		assertFalse(server.state().bottles.containsKey(b.btid));
		assertEquals(HomeActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	/** A bottle that is gone: the screen says so. */
	@Test
	public void aBottleThatIsGoneIsSaidToBeGone() {
		State.User ann = register("ann");
		State.Bottle b = bottle(ann, "Anyone out there?");
		server.state().bottles.remove(b.btid);
		signIn(ann);
		open(b, 1);
		waitFor(() -> "This bottle is not here any more.".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** "Location details" shows the route of the bottle and its map; the user takes their own place off it. */
	@Test
	public void routeOfPlacesAndRemoveOwnPlace() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Bottle b = bottle(ann, "Anyone out there?", bob);
		State.Feed pickup = reply(b, bob, "picked it up");
		pickup.type = 2;
		pickup.location = "Pier 3";
		signIn(bob);
		BottleDetailActivity detail = loaded(open(b, 1));

		detail.findViewById(R.id.topbar_menu).performClick();
		choose("Location details");
		BottleDetailActivity route = (BottleDetailActivity) launchNext();
		LinearLayout rows = route.findViewById(R.id.ll_feed_comment_content);
		waitFor(() -> rows.getChildCount() == 2);
		assertTrue(text(rows.getChildAt(0), R.id.tv_comment_feed_time).contains("@Harbour Road"));
		assertTrue(text(rows.getChildAt(1), R.id.tv_comment_feed_time).contains("@Pier 3"));
		ImageView map = route.findViewById(R.id.iv_map);
		waitFor(() -> map.getDrawable() != null);

		rows.getChildAt(1).findViewById(R.id.tv_comment_feed_time).performClick();
		choose("Remove location");
		waitFor(() -> rows.getChildCount() == 1);
		assertNull(pickup.location);
	}

	/** The thrower's picture menu: let others doodle on it, mark it personal; others then see it locked until they reply. */
	@Test
	public void pictureSettings() {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Bottle b = bottle(ann, "My cat", bob);
		b.smallpic = "http://127.0.0.1:8088/files/cat.png";
		b.bigpic = "http://127.0.0.1:8088/files/cat-big.png";
		signIn(ann);
		BottleDetailActivity detail = loaded(open(b, 1));

		detail.findViewById(R.id.photo).performClick();
		choose("Allow doodling");
		waitFor(() -> b.settings.getOrDefault("paint", 0) == 1);
		waitFor(() -> opensWith(detail.findViewById(R.id.photo), "Forbid doodling"));
		choose("Mark as personal photo");
		waitFor(() -> "The picture is marked personal.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Integer.valueOf(1), b.settings.get("personal"));

		logIn(bob);
		BottleDetailActivity seen = loaded(open(b, 1));
		assertEquals(View.VISIBLE, seen.findViewById(R.id.ll_bottle_photo_locked).getVisibility());
		reply(b, bob, "Nice cat");
		BottleDetailActivity again = loaded(open(b, 1));
		assertEquals(View.GONE, again.findViewById(R.id.ll_bottle_photo_locked).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.rl_bottle_content_photo).getVisibility());
	}

	/** The menu shares the bottle's link page to a WeChat friend, WeChat moments and QQ through the Tencent stand-ins. */
	@Test
	public void shareToWeChatAndQQ() {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Bottle b = bottle(ann, "My cat", bob);
		b.smallpic = "http://127.0.0.1:8088/files/cat.png";
		signIn(bob);
		BottleDetailActivity detail = loaded(open(b, 1));
		String link = "http://203.0.113.10/weixin_bottle.php?u=" + ann.uid + "&b=" + b.btid + "&fu=" + bob.uid;

		detail.findViewById(R.id.topbar_menu).performClick();
		choose("Share with a WeChat friend");
		detail.findViewById(R.id.topbar_menu).performClick();
		choose("Share to WeChat Moments");
		List<SendMessageToWX.Req> sent = WXAPIFactory.sentRequests;
		assertEquals(2, sent.size());
		assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
		assertEquals(link, sent.get(1).message.mediaObject.webpageUrl);
		assertEquals("A bottle from ann", sent.get(1).message.title);
		assertEquals("My cat", sent.get(1).message.description);

		detail.findViewById(R.id.topbar_menu).performClick();
		choose("Share to QQ");
		Bundle qq = QQShare.sharedParams.get(QQShare.sharedParams.size() - 1);
		assertEquals(link, qq.getString("targetUrl"));
		assertEquals("A bottle from ann", qq.getString("title"));
		assertTrue(qq.getString("imageUrl").endsWith("/files/cat.png"));
	}

	/** The satellite menu's throw item opens the bottle chooser for throwing. */
	@Test
	public void satelliteMenuThrowsABottle() {
		State.User ann = register("ann");
		State.Bottle b = bottle(ann, "Anyone out there?");
		signIn(ann);
		BottleDetailActivity detail = loaded(open(b, 1));

		ViewGroup menu = detail.findViewById(R.id.menu);
		menu.getChildAt(0).performClick();
		menu.getChildAt(4).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent next = nextActivity();
		assertEquals(ChooseBottleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("throw", next.getStringExtra("type"));
	}

	BottleDetailActivity open(State.Bottle b, int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottleDetailActivity.class);
		intent.putExtra("btid", b.btid);
		intent.putExtra("type", type);
		return Robolectric.buildActivity(BottleDetailActivity.class, intent).setup().get();
	}

	/** The screen once the bottle is on it. */
	static BottleDetailActivity loaded(BottleDetailActivity detail) {
		waitFor(() -> detail.findViewById(R.id.rl_bt_detail_content).getVisibility() == View.VISIBLE);
		return detail;
	}

	static Intent nextActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	boolean noticeFor(State.User to, State.User from, int btid) {
		return server.state().notices.values().stream().anyMatch(n -> n.uid == to.uid && n.fromUid == from.uid && n.btid == btid);
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}


	static String rowText(LinearLayout rows, int i) {
		return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_comment_feed_content)).getText().toString();
	}
}
