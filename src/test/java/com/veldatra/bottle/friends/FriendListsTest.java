package com.veldatra.bottle.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.BottleFriendActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.ManagerGroupActivity;
import com.veldatra.bottle.ui.PhotoSingleActivity;
import com.veldatra.bottle.util.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Data;
import server.State;

@RunWith(RobolectricTestRunner.class)
public class FriendListsTest extends FriendsTest {

	/** My friends (drawer, from_type 4): all of them, then one group; the group renamed on ManagerGroupActivity, an empty name refused. */
	@Test
	public void myFriendsByGroupAndRenamedGroup() throws Exception {
		State.User me = register("me"), ann = register("ann"), bob = register("bob");
		friends(me, ann);
		friends(me, bob);
		logIn(me);
		BottleFriendActivity screen = start(BottleFriendActivity.class, new Intent().putExtra("from_type", 4));
		ListView list = screen.findViewById(R.id.notice_list);
		waitFor(() -> rows(list) == 2);

		synchronized (server.state()) {
			// bob goes to the second group, as set_friendgroup files him
			int family = server.state().groups.values().stream().filter(g -> g.uid == me.uid).skip(1).findFirst().get().groupid;
			me.friends.get(bob.uid).groupid = family;
		}
		screen.findViewById(R.id.ll_type_friend).performClick();
		choose("Family");
		waitFor(() -> rows(list) == 1);
		assertTrue(withText(list, "bob") != null && withText(list, "ann") == null);

		screen.findViewById(R.id.ll_type_friend).performClick();
		choose("Manage groups");
		ManagerGroupActivity groups = (ManagerGroupActivity) launchNext();
		EditText second = groups.findViewById(R.id.setting_group_edit2);
		waitFor(() -> "Family".equals(second.getText().toString()));
		second.setText("Sailors");
		groups.findViewById(R.id.setting_group_confirm2).performClick();
		waitForToast("Group renamed.");
		synchronized (server.state()) {
			assertEquals("Sailors", server.state().groups.get(me.friends.get(bob.uid).groupid).name);
		}
		second.setText("");
		groups.findViewById(R.id.setting_group_confirm2).performClick();
		waitForToast("Please enter a group name.");
	}

	/** Bottle friends (from_type 0): who shares my bottles, with the latest line; a friend's photos open his album. */
	@Test
	public void bottleFriendsAndAFriendsAlbum() throws Exception {
		State.User me = register("me"), ann = register("ann"), bob = register("bob");
		register("cara");
		State.Bottle bottle = bottle(me, "Anyone out there?", ann, bob);
		synchronized (server.state()) {
			State.Feed line = new State.Feed();
			line.uid = ann.uid;
			line.type = 1;
			line.content = "Hello from the sea";
			bottle.feeds.add(line);
		}
		friends(me, ann);
		logIn(me);
		BottleFriendActivity screen = start(BottleFriendActivity.class, new Intent().putExtra("from_type", 0));
		ListView list = screen.findViewById(R.id.notice_list);
		waitFor(() -> rows(list) == 2);
		View annRow = row(list, "ann"), bobRow = row(list, "bob");
		assertTrue(withText(annRow, "ann:Hello from the sea #" + timeOf(line(bottle))) != null);
		assertTrue(withText(bobRow, "me:Anyone out there? #" + timeOf(bottle.time)) != null);
		assertTrue(withText(bobRow, "Exchange photos") != null);

		click(annRow, "Photos");
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent album = nextIntent();
		assertEquals(PhotoSingleActivity.class.getName(), album.getComponent().getClassName());
		assertEquals(ann.uid, album.getIntExtra("pic_uid", 0));
	}

	/** People I may know (from_type 2): a friend's friend and a neighbour; one of them asked through the composer, twice refused. */
	@Test
	public void peopleIMayKnowAndAskingTwice() throws Exception {
		State.User me = register("me"), ann = register("ann"), dan = register("dan"), cara = register("cara");
		register("eve");
		synchronized (server.state()) {
			me.residecityid = 1;
			cara.residecityid = 1;
		}
		friends(me, ann);
		friends(ann, dan);
		logIn(me);
		BottleFriendActivity screen = start(BottleFriendActivity.class, new Intent().putExtra("from_type", 2));
		ListView list = screen.findViewById(R.id.notice_list);
		waitFor(() -> rows(list) == 2);
		assertTrue(row(list, "cara") != null && row(list, "dan") != null);

		row(list, "dan").findViewById(R.id.bt_add_friend).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ExpandEditActivity composer = (ExpandEditActivity) launchNext();
		assertEquals("apply_friend", composer.getIntent().getStringExtra("from_type"));
		((EditText) composer.findViewById(R.id.expand_edit)).setText("Hi dan, ann's friend here");
		composer.findViewById(R.id.topbar_confirm).performClick();
		waitFor(composer::isFinishing);
		synchronized (server.state()) {
			assertEquals("Hi dan, ann's friend here", server.state().friendRequests.get(0).message);
			assertTrue(server.state().notices.values().stream().anyMatch(n -> n.uid == dan.uid && n.fromUid == me.uid && n.type == 3));
		}

		row(list, "dan").findViewById(R.id.bt_add_friend).performClick();
		waitForToast("Your friend request is waiting for an answer.");
	}

	/** Bottle friends come 20 a page: each time the list's end is reached the next page is fetched; a refused list is said. */
	@Test
	public void bottleFriendsPageAfterPageAndARefusal() throws Exception {
		State.User me = register("me");
		State.User[] holders = new State.User[41];
		for (int i = 0; i < holders.length; i++) {
			holders[i] = register("sailor" + i);
		}
		bottle(me, "Anyone out there?", holders);
		logIn(me);
		BottleFriendActivity screen = start(BottleFriendActivity.class, new Intent().putExtra("from_type", 0));
		ListView list = screen.findViewById(R.id.notice_list);
		waitFor(() -> rows(list) == 20);
		for (int shown : new int[] { 20, 40 }) {
			screen.onScroll(list, 3, shown, shown + 3);
			screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			waitFor(() -> rows(list) > shown);
		}
		assertEquals(41, rows(list));

		screen.onScroll(list, 0, 10, 44);
		AppContext.getInstance().setLogin_token("expired");
		pullDown(list);
		waitForToast(Data.text("auth_failed", 0));
		assertFalse(refreshing(list));
	}

	private static View row(ListView list, String nickname) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), nickname) != null) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private long line(State.Bottle bottle) {
		synchronized (server.state()) {
			return bottle.feeds.get(0).time;
		}
	}

	private static String timeOf(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(millis));
	}
}
