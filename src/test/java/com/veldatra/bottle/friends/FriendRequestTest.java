package com.veldatra.bottle.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.ui.FriendListActivity;
import com.veldatra.bottle.ui.NoticeListActivity;
import com.veldatra.bottle.ui.UserSpaceActivity;
import com.veldatra.bottle.util.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest extends FriendsTest {

	/**
	 * ann asked me; in her space I tap "Add friend" (check_friendapply accepts her request); then her
	 * friends (FriendListActivity, from her space's menu) hold me, and she is told.
	 */
	@Test
	public void acceptedInTheAskersSpaceAndBothListsFollow() throws Exception {
		State.User me = register("me"), ann = register("ann");
		request(ann, me, "Let's be friends");
		logIn(me);
		LoginUserInfoEntry info = new LoginUserInfoEntry();
		info.setBasicinfo_fullfill(1);
		new LoginUserInfoTable().saveLoginUserInfo(info, me.uid);

		UserSpaceActivity space = start(UserSpaceActivity.class, new Intent().putExtra("ouid", ann.uid));
		TextView type = space.findViewById(R.id.user_space_title);
		waitFor(() -> "Stranger".equals(type.getText().toString()));
		Button add = space.findViewById(R.id.user_space_addfriend);
		assertTrue(add.isShown());
		add.performClick();
		waitForToast("You and ann are friends now.");
		synchronized (server.state()) {
			assertTrue(me.friends.containsKey(ann.uid) && ann.friends.containsKey(me.uid));
			assertTrue(server.state().friendRequests.isEmpty());
			assertFalse(server.state().notices.values().stream().anyMatch(n -> n.type == 3));
			assertTrue(server.state().notices.values().stream().anyMatch(n -> n.uid == ann.uid && n.fromUid == me.uid && n.type == 2));
		}

		UserSpaceActivity again = (UserSpaceActivity) launchNext();
		TextView type2 = again.findViewById(R.id.user_space_title);
		waitFor(() -> "Friend(Friends)".equals(type2.getText().toString()));
		again.findViewById(R.id.user_space_more).performClick();
		choose("Friends");
		FriendListActivity hers = (FriendListActivity) launchNext();
		ListView list = hers.findViewById(R.id.list_view);
		waitFor(() -> rows(list) == 1);
		assertNotNull(withText(list, "me"));
		String token = AppContext.getInstance().getLogin_token();
		assertTrue(ShadowLog.getLogs().stream().noneMatch(line -> line.msg.contains(token)));
	}

	/** A friend removed from his space's menu: gone from both sides. */
	@Test
	public void removedFromTheSpaceMenu() throws Exception {
		State.User me = register("me"), ann = register("ann");
		friends(me, ann);
		logIn(me);
		UserSpaceActivity space = start(UserSpaceActivity.class, new Intent().putExtra("ouid", ann.uid));
		TextView type = space.findViewById(R.id.user_space_title);
		waitFor(() -> type.getText().toString().startsWith("Friend("));
		space.findViewById(R.id.user_space_more).performClick();
		choose("Remove friend");
		choose("Yes");
		waitForToast("ann is no longer your friend.");
		Button add = space.findViewById(R.id.user_space_addfriend);
		waitFor(() -> "Add friend".equals(add.getText().toString()));
		assertEquals("Stranger", type.getText().toString());
		synchronized (server.state()) {
			assertFalse(me.friends.containsKey(ann.uid) || ann.friends.containsKey(me.uid));
		}
	}

	/** Friend requests answered on the notices (drawer): ann's accepted, bob's turned down; each goes from the list. */
	@Test
	public void answeredOnTheNotices() throws Exception {
		State.User me = register("me"), ann = register("ann"), bob = register("bob");
		request(ann, me, "Hi, it's ann");
		request(bob, me, "Hi, it's bob");
		logIn(me);
		NoticeListActivity notices = start(NoticeListActivity.class, new Intent().putExtra("from", "HomeActivity"));
		ListView list = notices.findViewById(R.id.notice_list);
		waitFor(() -> rows(list) == 2);

		list.performItemClick(list.getChildAt(2), 2, 0);
		choose("Accept");
		waitForToast("You and ann are friends now.");
		waitFor(() -> rows(list) == 1);
		list.performItemClick(list.getChildAt(1), 1, 0);
		choose("Reject");
		waitForToast("Friend request declined.");
		waitFor(() -> rows(list) == 0);
		synchronized (server.state()) {
			assertTrue(me.friends.containsKey(ann.uid) && ann.friends.containsKey(me.uid));
			assertFalse(me.friends.containsKey(bob.uid) || bob.friends.containsKey(me.uid));
			assertTrue(server.state().friendRequests.isEmpty());
		}
	}
}
