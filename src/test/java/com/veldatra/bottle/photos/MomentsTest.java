package com.veldatra.bottle.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.BottleTipsActivity;
import com.veldatra.bottle.ui.ChooseFriendActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.UserPhotoActivity;
import com.veldatra.bottle.ui.UserSpaceActivity;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import server.State;
import server.StubServer;

/** J22: the moments tab of the home screen and the actions of its rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MomentsTest extends PhotoTest {

	/** All moments, then friends' only; a friend's photo liked from its row; the row's taps to the photo, its
	 * comments and its owner. */
	@Test
	public void momentsListAndLike() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.User cid = register("cid");
		befriend(ann, bob);
		State.Photo beach = photo(bob, "At the beach", true);
		photo(cid, "Rain again", true);
		photo(cid, "Only mine", false);
		logIn(ann);
		HomeActivity home = openMoments();
		assertEquals(2, waitForRows(home, 2).getCount());

		tab(home, 2).performClick(); // the tab again: its filter menu
		choose(home.getResources().getStringArray(R.array.moment_menu_item)[2]);
		ListAdapter rows = waitForRows(home, 1);
		assertEquals("bob posted a photo", text(row(home, 0), R.id.photo_timeline_nickname));
		assertEquals(beach.picid, ((com.veldatra.bottle.domain.PhotoTimelineEntry) rows.getItem(0)).getPicid());

		row(home, 0).findViewById(R.id.photo_timeline_like).performClick();
		choose(home.getString(R.string.photo_like_tips));
		waitFor(() -> row(home, 0).findViewById(R.id.photo_timeline_like).getVisibility() == View.GONE);
		assertEquals("You like this photo.", toast());
		synchronized (server.state()) {
			assertTrue(beach.likes.contains(ann.uid));
			assertEquals(1, server.state().notices.size());
		}
		assertEquals(View.VISIBLE, row(home, 0).findViewById(R.id.photo_timeline_like_grid).getVisibility());
		assertTrue(text(row(home, 0), R.id.photo_timeline_comments).contains("ann likes this photo"));

		row(home, 0).findViewById(R.id.photo_timeline_photo).performClick();
		Intent photo = nextStarted();
		assertEquals(UserPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(beach.picid, photo.getIntExtra("picid", 0));
		assertEquals(bob.uid, photo.getIntExtra("ouid", 0));
		row(home, 0).findViewById(R.id.photo_timeline_comments_more).performClick();
		assertEquals(beach.picid, nextStarted().getIntExtra("picid", 0));
		row(home, 0).findViewById(R.id.photo_timeline_avatar).performClick();
		Intent space = nextStarted();
		assertEquals(UserSpaceActivity.class.getName(), space.getComponent().getClassName());
		assertEquals(bob.uid, space.getIntExtra("ouid", 0));
	}

	/** My photo forwarded from its row to one friend, chosen alone: she gets a notice of it. */
	@Test
	public void forwardAPhotoToAFriend() throws Exception {
		State.User ann = register("ann"), cid = register("cid");
		befriend(ann, cid);
		State.Photo beach = photo(ann, "At the beach", true);
		logIn(ann);
		HomeActivity home = openMoments();
		waitForRows(home, 1);

		row(home, 0).findViewById(R.id.photo_timeline_forward).performClick();
		choose(home.getString(R.string.bottle_txt_forward_to_friend));
		ChooseFriendActivity chooser = Robolectric.buildActivity(ChooseFriendActivity.class, nextStarted()).setup().get();
		ListView list = chooser.findViewById(R.id.choose_friend_list);
		waitFor(() -> rowShowing(list, "cid") > 0);
		list.getAdapter().getView(rowShowing(list, "cid"), null, list)
				.findViewById(R.id.choose_friend_listitem_isselected).performClick();
		chooser.findViewById(R.id.topbar_confirm).performClick();
		waitFor(chooser::isFinishing);
		synchronized (server.state()) {
			State.Notice notice = server.state().notices.values().iterator().next();
			assertEquals(cid.uid, notice.uid);
			assertEquals(beach.picid, notice.picid);
		}
	}

	/** My own photo's row: made private, doodling for friends only, filed in another album, sent as a bottle. */
	@Test
	public void ownPhotoActions() throws Exception {
		State.User ann = register("ann");
		State.Photo mine = photo(ann, "My cat", true);
		State.Album trips;
		synchronized (server.state()) {
			trips = new State.Album();
			trips.albumid = server.state().nextId("album");
			trips.uid = ann.uid;
			trips.title = "Trips";
			server.state().albums.put(trips.albumid, trips);
		}
		logIn(ann);
		HomeActivity home = openMoments();
		waitForRows(home, 1);

		row(home, 0).findViewById(R.id.photo_timeline_privacy).performClick();
		choose(home.getString(R.string.menu_set_photo_private));
		waitFor(() -> "The photo is private now.".equals(toast()));
		row(home, 0).findViewById(R.id.photo_timeline_privacy).performClick();
		choose(home.getString(R.string.menu_photo_draw_friend_only));
		waitFor(() -> "Who may doodle on the photo was saved.".equals(toast()));
		row(home, 0).findViewById(R.id.photo_timeline_album_layout).performClick();
		choose(home.getString(R.string.photo_class_edit));
		choose("Trips");
		waitFor(() -> "The photo was moved to the album.".equals(toast()));
		waitFor(() -> text(row(home, 0), R.id.photo_timeline_album_title).endsWith("Trips"));
		synchronized (server.state()) {
			assertEquals(0, mine.isPublic);
			assertEquals(1, mine.paintMode);
			assertEquals(trips.albumid, mine.albumid);
		}

		row(home, 0).findViewById(R.id.photo_timeline_forward).performClick();
		choose(home.getString(R.string.photo_forward_bottle));
		choose(home.getString(R.string.confirm_yes));
		waitFor(() -> "Your photo is drifting in a bottle.".equals(toast()));
		Intent tips = nextStarted();
		assertEquals(BottleTipsActivity.class.getName(), tips.getComponent().getClassName());
		assertEquals(5, tips.getIntExtra("bottleId", 0));
		synchronized (server.state()) {
			State.Bottle bottle = server.state().bottles.values().iterator().next();
			assertEquals(ann.uid, bottle.uid);
			assertEquals("My cat", bottle.content);
			assertEquals(mine.bigpic, bottle.bigpic);
		}
	}

	/** A photo deleted meanwhile: liking it shows the stand-in's answer. */
	@Test
	public void likingAGonePhotoIsRefused() throws Exception {
		State.User ann = register("ann");
		State.Photo gone = photo(register("bob"), "Soon gone", true);
		logIn(ann);
		HomeActivity home = openMoments();
		waitForRows(home, 1);
		synchronized (server.state()) {
			server.state().photos.remove(gone.picid);
		}
		row(home, 0).findViewById(R.id.photo_timeline_like).performClick();
		choose(home.getString(R.string.photo_like_tips));
		waitFor(() -> "This photo no longer exists.".equals(toast()));
	}

	/** Twenty moments a page: scrolling to the end fetches the next, whose rows reach the list on the main thread. */
	@Test
	public void scrollingLoadsTheNextPage() throws Exception {
		State.User ann = register("ann"), cid = register("cid");
		for (int i = 1; i <= 21; i++) {
			photo(cid, "Photo " + i, true);
		}
		logIn(ann);
		HomeActivity home = openMoments();
		ListAdapter rows = waitForRows(home, 20);
		PhotoTimelineFragment tab = (PhotoTimelineFragment) home.getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof PhotoTimelineFragment).findFirst().get();
		tab.onScroll(list(home), 3, 20, 23);
		tab.onScrollStateChanged(list(home), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		awaitQueued(19); // the next page, handed to the main thread
		assertEquals(20, rows.getCount());
		waitFor(() -> rows.getCount() == 21);
	}

	/** A pull while the server is out of reach: the error is said and the list is ready for the next pull. */
	@Test
	public void aFailedPullEndsTheRefresh() throws Exception {
		State.User ann = register("ann");
		photo(register("cid"), "At sea", true);
		logIn(ann);
		HomeActivity home = openMoments();
		waitForRows(home, 1);
		server.stop();
		pullDown(list(home));
		assertTrue(refreshing(list(home)));
		waitFor(() -> home.getString(R.string.error_data).equals(toast()));
		assertTrue(!refreshing(list(home)));
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	/** The screen turned: the kept tab puts its list into the new screen, and a pull there refreshes it. */
	@Test
	public void turningTheScreenKeepsTheList() throws Exception {
		State.User ann = register("ann");
		photo(register("cid"), "At sea", true);
		logIn(ann);
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		tab(screen.get(), 2).performClick();
		waitForRows(screen.get(), 1);
		HomeActivity turned = screen.recreate().get();
		waitForRows(turned, 1);
		pullDown(list(turned));
		waitFor(() -> !refreshing(list(turned)));
	}

	/** The home screen of the logged-in user with the moments tab open. */
	static HomeActivity openMoments() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		tab(home, 2).performClick();
		return home;
	}

	static View tab(HomeActivity home, int index) {
		return ((ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(index);
	}

	/** Waits until the moments list holds this many rows; its adapter. */
	static ListAdapter waitForRows(HomeActivity home, int count) {
		waitFor(() -> adapter(home) != null && adapter(home).getCount() == count);
		return adapter(home);
	}

	/** The row at this position as the adapter draws it now. */
	static View row(HomeActivity home, int position) {
		return adapter(home).getView(position, null, list(home));
	}

	/** The texts shown in the view and the views inside it. */
	static String text(View row, int id) {
		return texts(row.findViewById(id));
	}

	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder all = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(texts(((ViewGroup) view).getChildAt(i))).append('\n');
		}
		return all.toString();
	}

	private static ListAdapter adapter(HomeActivity home) {
		ListView list = list(home);
		if (list == null || !(list.getAdapter() instanceof HeaderViewListAdapter)) {
			return null;
		}
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static ListView list(HomeActivity home) {
		for (android.support.v4.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
			if (f instanceof PhotoTimelineFragment && f.getView() != null) {
				ViewGroup main = (ViewGroup) f.getView().findViewById(R.id.mainView);
				return main.getChildCount() > 0 && main.getChildAt(0) instanceof ListView ? (ListView) main.getChildAt(0) : null;
			}
		}
		return null;
	}
}
