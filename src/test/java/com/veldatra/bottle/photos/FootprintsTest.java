package com.veldatra.bottle.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.FootPrintsEntry;
import com.veldatra.bottle.ui.FootPrintsListActivity;
import com.veldatra.bottle.ui.PathActivity;
import com.veldatra.bottle.ui.UserPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.State;
import server.StubServer;

/** J28: the footprints on my photos (PathActivity, from the drawer) and the visitors of one photo (FootPrintsListActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FootprintsTest extends PhotoTest {

	@Test
	public void visitsToMyPhotos() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.User cid = register("cid");
		State.Photo lake = photo(bob, "Lake", true);
		State.Photo hill = photo(bob, "Hill", true);
		footprint(cid, lake, 1000);
		footprint(ann, lake, 2000);
		footprint(ann, hill, 3000);
		footprint(bob, photo(cid, "Cid's", true), 4000); // bob's own visit: not on his list
		logIn(bob);
		PathActivity path = Robolectric.buildActivity(PathActivity.class).setup().get();
		ListView list = (ListView) path.findViewById(R.id.notice_list);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 3);
		FootPrintsEntry newest = (FootPrintsEntry) rows(list).getItem(0);
		assertEquals(hill.picid, newest.getFp_picid());
		assertEquals(ann.uid, newest.getFp_uid());
		assertEquals(1, newest.getIsnew());
		View row = rows(list).getView(0, null, list);
		assertTrue(((TextView) row.findViewById(R.id.notice_item_nameandcontent)).getText().toString().replace('\u00a0', ' ')
				.startsWith("ann visited your photo"));
		synchronized (server.state()) {
			assertTrue(server.state().footprints.stream().allMatch(f -> f.uid == bob.uid || f.read));
		}

		list.performItemClick(rows(list).getView(1, null, list), 2, 2);
		choose(path.getString(R.string.bottle_txt_feed_comment_pic));
		Intent photo = nextStarted();
		assertEquals(UserPhotoActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(lake.picid, photo.getIntExtra("picid", 0));
		assertEquals(bob.uid, photo.getIntExtra("ouid", 0));
		list.performItemClick(rows(list).getView(1, null, list), 2, 2);
		choose(path.getString(R.string.menu_footprints));
		Intent visitors = nextStarted();
		assertEquals(FootPrintsListActivity.class.getName(), visitors.getComponent().getClassName());

		FootPrintsListActivity screen = Robolectric.buildActivity(FootPrintsListActivity.class, visitors).setup().get();
		ListView visits = (ListView) screen.findViewById(R.id.notice_list);
		waitFor(() -> rows(visits) != null && rows(visits).getCount() == 2);
		assertEquals(ann.uid, ((FootPrintsEntry) rows(visits).getItem(0)).getFp_uid());
		assertEquals(cid.uid, ((FootPrintsEntry) rows(visits).getItem(1)).getFp_uid());
		assertEquals(0, ((FootPrintsEntry) rows(visits).getItem(1)).getIsnew());
	}

	/** A photo no one visited: its visitor list has no rows, and scrolling it leaves the screen open. */
	@Test
	public void scrollingAnEmptyVisitorList() throws Exception {
		State.User bob = register("bob");
		State.Photo lake = photo(bob, "Lake", true);
		logIn(bob);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FootPrintsListActivity.class).putExtra("picid", lake.picid);
		FootPrintsListActivity screen = Robolectric.buildActivity(FootPrintsListActivity.class, intent).setup().get();
		ListView visits = (ListView) screen.findViewById(R.id.notice_list);
		shadowOf(visits).getOnScrollListener().onScrollStateChanged(visits, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(rows(visits) == null && !screen.isFinishing());
	}

	/**
	 * A photo with 21 visitors and news of a comment: the bar offers the news; the end of the list
	 * fetches this photo's next visitor, whose row reaches the list on the main thread; a pull while
	 * the server is out of reach says so and ends.
	 */
	@Test
	public void nextVisitorsNewsAndAFailedPull() throws Exception {
		State.User bob = register("bob");
		State.Photo lake = photo(bob, "Lake", true);
		for (int i = 1; i <= 21; i++) {
			footprint(register("visitor" + i), lake, 100000 - i);
		}
		State.User cid = register("cid");
		footprint(bob, photo(cid, "Cid's", true), 200000); // another photo's visit
		synchronized (server.state()) {
			State.Comment c = new State.Comment();
			c.uid = cid.uid;
			c.content = "Nice lake";
			lake.comments.add(c);
		}
		logIn(bob);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FootPrintsListActivity.class).putExtra("picid", lake.picid);
		FootPrintsListActivity screen = Robolectric.buildActivity(FootPrintsListActivity.class, intent).setup().get();
		ListView visits = (ListView) screen.findViewById(R.id.notice_list);
		waitFor(() -> rows(visits) != null && rows(visits).getCount() == 20);
		screen.findViewById(R.id.notice_bottom_layout).performClick();
		choose("1" + screen.getString(R.string.photo_txt_new_picfeed));

		AbsListView.OnScrollListener scroll = shadowOf(visits).getOnScrollListener();
		scroll.onScroll(visits, 2, 20, 23);
		scroll.onScrollStateChanged(visits, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		awaitQueued(7); // the next page, handed to the main thread
		assertEquals(20, rows(visits).getCount());
		waitFor(() -> rows(visits).getCount() == 21);
		assertEquals("visitor21", ((FootPrintsEntry) rows(visits).getItem(20)).getFp_nickname());

		server.stop();
		pullDown((ListView) visits);
		assertTrue(refreshing(visits));
		waitFor(() -> screen.getString(R.string.error_data).equals(toast()));
		assertTrue(!refreshing(visits));
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	private void footprint(State.User visitor, State.Photo photo, long time) {
		synchronized (server.state()) {
			State.Footprint f = new State.Footprint();
			f.uid = visitor.uid;
			f.picid = photo.picid;
			f.time = time;
			server.state().footprints.add(f);
		}
	}

	private static ListAdapter rows(ListView list) {
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : null;
	}
}
