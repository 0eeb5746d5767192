package com.veldatra.bottle.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.BtFriendLevelActivity;
import com.veldatra.bottle.ui.UserSpaceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class LevelTest extends FriendsTest {

	/** Ten bottles thrown are 100 experience: from my space's level button, level 1 goes up to 2. */
	@Test
	public void upgradeFromMySpace() throws Exception {
		State.User me = register("me");
		for (int i = 0; i < 10; i++) {
			bottle(me, "Bottle " + i);
		}
		logIn(me);
		UserSpaceActivity space = start(UserSpaceActivity.class, new Intent().putExtra("ouid", me.uid));
		TextView level = space.findViewById(R.id.user_info_level_value);
		waitFor(() -> "1".equals(level.getText().toString()));
		space.findViewById(R.id.user_info_upgrade).performClick();

		BtFriendLevelActivity screen = (BtFriendLevelActivity) launchNext();
		TextView now = screen.findViewById(R.id.bt_friend_level_credit_and_experience_value);
		waitFor(() -> "20/100".equals(now.getText().toString()));
		assertEquals("30/100", ((TextView) screen.findViewById(R.id.bt_friend_level_ttcredit_and_ttexperience_value)).getText().toString());
		screen.findViewById(R.id.bt_friend_upgrade).performClick();
		waitForToast("You are now at level 2.");

		BtFriendLevelActivity again = start(BtFriendLevelActivity.class, new Intent().putExtra("ouid", me.uid));
		TextView value = again.findViewById(R.id.bt_friend_level_value);
		waitFor(() -> "2".equals(value.getText().toString()));
		assertEquals("30/100", ((TextView) again.findViewById(R.id.bt_friend_level_credit_and_experience_value)).getText().toString());
		assertEquals("40/300", ((TextView) again.findViewById(R.id.bt_friend_level_ttcredit_and_ttexperience_value)).getText().toString());
		assertFalse(again.findViewById(R.id.bt_friend_upgrade).isShown());
	}
}
