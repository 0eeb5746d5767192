package com.veldatra.bottle.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.FriendFeedActivity;
import com.veldatra.bottle.ui.UserPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class FriendFeedTest extends FriendsTest {

	/** Friend updates (drawer): what my friends did, newest first, not a stranger's; a photo row opens the photo. */
	@Test
	public void whatMyFriendsDid() throws Exception {
		State.User me = register("me"), ann = register("ann"), eve = register("eve");
		friends(me, ann);
		bottle(eve, "Not for you");
		bottle(ann, "Hello sea");
		State.Photo photo = new State.Photo();
		synchronized (server.state()) {
			photo.picid = server.state().nextId("photo");
			photo.uid = ann.uid;
			photo.content = "Sunset";
			photo.time += 1000;
			server.state().photos.put(photo.picid, photo);
		}
		logIn(me);
		FriendFeedActivity feed = start(FriendFeedActivity.class, new Intent().putExtra("from", "HomeActivity"));
		ListView list = feed.findViewById(R.id.list_view);
		waitFor(() -> rows(list) == 3);
		assertTrue(hasRow(list, "ann posted a photo: Sunset") && hasRow(list, "ann threw a bottle: Hello sea")
				&& hasRow(list, "ann became friends with me"));
		assertFalse(hasRow(list, "Not for you"));
		synchronized (server.state()) {
			assertTrue(me.seen.containsKey("friendfeed"));
		}

		list.performItemClick(list.getChildAt(1), 1, 0);
		choose("View photo");
		Intent open = nextIntent();
		assertEquals(UserPhotoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(photo.picid, open.getIntExtra("picid", 0));
	}
}
