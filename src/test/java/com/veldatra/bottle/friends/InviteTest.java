package com.veldatra.bottle.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.BindInviteActivity;
import com.veldatra.bottle.ui.BottleFriendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class InviteTest extends FriendsTest {

	/**
	 * Invite friends (drawer): my invite code and who joined with it; linking QQ (sign-in stand-in), syncing and
	 * inviting its friends (zoe, on QQ too, is someone I may know), unlinking it.
	 */
	@Test
	public void inviteCodeAndLinkingQq() throws Exception {
		State.User me = register("me"), zoe = register("zoe"), joe = register("joe");
		String mine = Integer.toString(1000000 + me.uid, 36).toUpperCase();
		synchronized (server.state()) {
			zoe.platforms.put(3, "ZOE-QQ");
			joe.inviteCode = mine;
		}
		logIn(me);
		BindInviteActivity invite = start(BindInviteActivity.class, new Intent());
		TextView code = invite.findViewById(R.id.invite_friends_code);
		waitFor(() -> code.getText().length() > 0);
		assertEquals(mine, code.getText().toString());
		assertEquals("Friends who joined with your code: 1",
				((TextView) invite.findViewById(R.id.invite_friends_status)).getText().toString());

		View platforms = invite.findViewById(R.id.invite_friends_platforms);
		click(platforms, "Link");
		waitForToast("Your QQ account is linked.");
		synchronized (server.state()) {
			assertNotNull(me.platforms.get(3));
		}
		waitFor(() -> withText(platforms, "Sync friends") != null);
		click(platforms, "Sync friends");
		waitForToast("1 of your QQ contacts are here; see them among the people you may know.");
		click(platforms, "Invite");
		waitForToast("Your QQ friends are invited.");

		BottleFriendActivity known = start(BottleFriendActivity.class, new Intent().putExtra("from_type", 2));
		ListView list = known.findViewById(R.id.notice_list);
		waitFor(() -> rows(list) == 1);
		assertTrue(hasRow(list, "zoe") && hasRow(list, "Your QQ contact"));

		click(platforms, "Unlink");
		waitForToast("Your QQ account is no longer linked.");
		synchronized (server.state()) {
			assertTrue(me.platforms.isEmpty());
		}
	}
}
