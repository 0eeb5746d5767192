package com.veldatra.bottle.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.BottleFriendActivity;
import com.veldatra.bottle.ui.ManagerGroupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class FriendListsTest extends FriendsTest {

	/** My friends (drawer, from_type 4): all of them, then one group; the group renamed on ManagerGroupActivity. */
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
	}
}
