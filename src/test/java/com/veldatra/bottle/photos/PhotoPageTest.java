package com.veldatra.bottle.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.BottleTipsActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.UserPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.State;
import server.StubServer;

/** J26: the page of one photo (UserPhotoActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoPageTest extends PhotoTest {

	/** A friend's photo: its text and comments; liked; my comment deleted; a comment of mine goes to the composer. */
	@Test
	public void friendsPhotoLikeAndComments() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Photo lake = photo(bob, "Lake view", true);
		State.Comment mine = comment(lake, ann, "Lovely");
		comment(lake, register("cid"), "Nice!");
		logIn(ann);
		UserPhotoActivity page = open(lake);
		waitFor(() -> comments(page) != null && comments(page).getCount() == 2);
		assertTrue(text(page, R.id.user_photo_comment_textview).endsWith("Lake view"));
		assertEquals("bob", text(page, R.id.user_photo_detail_nickname));

		page.findViewById(R.id.rl_button_like).performClick();
		waitFor(() -> "You like this photo.".equals(toast()));
		waitFor(() -> comments(page).getCount() == 3);
		synchronized (server.state()) {
			assertTrue(lake.likes.contains(ann.uid));
		}

		View myComment = commentRow(page, "Lovely");
		assertEquals(View.VISIBLE, myComment.findViewById(R.id.feed_delete_comment).getVisibility());
		myComment.findViewById(R.id.feed_delete_comment).performClick();
		choose(page.getString(R.string.confirm_yes));
		waitFor(() -> "The comment was deleted.".equals(toast()));
		waitFor(() -> comments(page).getCount() == 2);
		synchronized (server.state()) {
			assertFalse(lake.comments.contains(mine));
		}

		page.findViewById(R.id.bt_user_photo_comment).performClick();
		choose(page.getString(R.string.bottle_txt_message));
		Intent compose = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(ExpandEditActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals("reply_photo", compose.getStringExtra("from_type"));
		assertEquals(lake.picid, compose.getIntExtra("picid", 0));
	}

	/** My photo taken at a place: private, weather version first, sent as a bottle, then deleted. */
	@Test
	public void ownPhotoSettingsBottleAndDelete() throws Exception {
		State.User ann = register("ann");
		State.Photo park = photo(ann, "Park", true);
		synchronized (server.state()) {
			park.location = "City Park";
			park.lat = 31.2;
			park.lng = 121.5;
		}
		logIn(ann);
		UserPhotoActivity page = open(park);
		waitFor(() -> page.findViewById(R.id.user_photo_image).getVisibility() == View.VISIBLE);

		page.findViewById(R.id.topbar_home).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_set_photo_private).performClick();
		waitFor(() -> "The photo is private now.".equals(toast()));
		page.findViewById(R.id.user_photo_image).performClick();
		choose(page.getString(R.string.user_space_default_pic_weather));
		waitFor(() -> "The picture shown first was saved.".equals(toast()));
		synchronized (server.state()) {
			assertEquals(0, park.isPublic);
			assertEquals(1, park.weatherDefault);
		}

		page.findViewById(R.id.bt_bottle_forward).performClick();
		choose(page.getString(R.string.photo_forward_bottle));
		choose(page.getString(R.string.confirm_yes));
		waitFor(() -> "Your photo is drifting in a bottle.".equals(toast()));
		Intent tips = nextStarted();
		assertEquals(BottleTipsActivity.class.getName(), tips.getComponent().getClassName());
		assertEquals(5, tips.getIntExtra("bottleId", 0));

		page.findViewById(R.id.topbar_home).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_delete).performClick();
		choose(page.getString(R.string.confirm_yes));
		waitFor(page::isFinishing);
		assertEquals("The photo was deleted.", toast());
		synchronized (server.state()) {
			assertFalse(server.state().photos.containsKey(park.picid));
		}
	}

	/** A photo that is gone: the page shows the stand-in's answer. */
	@Test
	public void gonePhotoShowsTheAnswer() throws Exception {
		State.User ann = register("ann");
		State.Photo gone = photo(register("bob"), "Gone", false);
		logIn(ann);
		open(gone);
		waitFor(() -> "This photo no longer exists.".equals(toast()));
	}

	/**
	 * A pull while the server is out of reach says so and ends; the page hears the pushes once however
	 * often it reloads, and not after it is closed.
	 */
	@Test
	public void failedPullAndThePushReceiver() throws Exception {
		State.User ann = register("ann");
		State.Photo lake = photo(register("bob"), "Lake view", true);
		logIn(ann);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPhotoActivity.class)
				.putExtra("picid", lake.picid).putExtra("ouid", lake.uid);
		ActivityController<UserPhotoActivity> screen = Robolectric.buildActivity(UserPhotoActivity.class, intent).setup();
		UserPhotoActivity page = screen.get();
		ListView list = (ListView) page.findViewById(R.id.refresh_view);
		waitFor(() -> comments(page) != null);
		page.findViewById(R.id.rl_button_like).performClick();
		waitFor(() -> comments(page).getCount() == 1);
		pullDown(list);
		waitFor(() -> !refreshing(list));
		assertEquals(1, pushReceivers());

		server.stop();
		pullDown(list);
		assertTrue(refreshing(list));
		waitFor(() -> page.getString(R.string.error_data).equals(toast()));
		assertFalse(refreshing(list));
		server = StubServer.start(StubServer.DEFAULT_PORT);
		screen.pause().stop().destroy();
		assertEquals(0, pushReceivers());
	}

	private static long pushReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getBroadcastReceiver() instanceof UserPhotoActivity.PushBroadcastReceiver).count();
	}

	private State.Comment comment(State.Photo photo, State.User writer, String content) {
		synchronized (server.state()) {
			State.Comment c = new State.Comment();
			c.commentid = server.state().nextId("comment");
			c.picid = photo.picid;
			c.uid = writer.uid;
			c.content = content;
			photo.comments.add(c);
			return c;
		}
	}

	/** The page as the rows of the moments, the wall and the albums open it. */
	static UserPhotoActivity open(State.Photo photo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPhotoActivity.class);
		intent.putExtra("picid", photo.picid);
		intent.putExtra("ouid", photo.uid);
		return Robolectric.buildActivity(UserPhotoActivity.class, intent).setup().get();
	}

	private static ListAdapter comments(UserPhotoActivity page) {
		ListView list = (ListView) page.findViewById(R.id.refresh_view);
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : null;
	}

	private static View commentRow(UserPhotoActivity page, String content) {
		ListView list = (ListView) page.findViewById(R.id.refresh_view);
		for (int i = 0; i < comments(page).getCount(); i++) {
			View row = comments(page).getView(i, null, list);
			if (((TextView) row.findViewById(R.id.user_photo_comment_item_nameandcontent)).getText().toString().endsWith(content)) {
				return row;
			}
		}
		throw new AssertionError("no comment " + content);
	}

	private static String text(UserPhotoActivity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}
}
