package com.veldatra.bottle.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.FootPrintsEntry;
import com.veldatra.bottle.ui.FootPrintsListActivity;
import com.veldatra.bottle.ui.PathActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.State;

/** J28: my path (PathActivity) and who visited a photo (FootPrintsListActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FootprintsTest extends PhotoTest {

	@Test
	public void pathAndVisitors() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.User cid = register("cid");
		State.Photo lake = photo(bob, "Lake", true);
		State.Photo hill = photo(cid, "", true);
		footprint(cid, lake, 1000);
		footprint(ann, lake, 2000);
		footprint(ann, hill, 3000);
		logIn(ann);
		PathActivity path = Robolectric.buildActivity(PathActivity.class).setup().get();
		ListView list = (ListView) path.findViewById(R.id.notice_list);
		waitFor(() -> rows(list) != null && rows(list).getCount() == 2);
		FootPrintsEntry newest = (FootPrintsEntry) rows(list).getItem(0);
		assertEquals(hill.picid, newest.getFp_picid());
		assertEquals(cid.uid, newest.getFp_uid());
		assertEquals("a photo", newest.getFp_content());
		assertEquals("Lake", ((FootPrintsEntry) rows(list).getItem(1)).getFp_content());

		list.performItemClick(rows(list).getView(1, null, list), 2, 2);
		pick(path.getString(R.string.menu_footprints));
		Intent visitors = nextStarted();
		assertEquals(FootPrintsListActivity.class.getName(), visitors.getComponent().getClassName());
		assertEquals(lake.picid, visitors.getIntExtra("picid", 0));

		logIn(bob); // the owner looks: the visits are new to him once
		FootPrintsListActivity screen = Robolectric.buildActivity(FootPrintsListActivity.class, visitors).setup().get();
		ListView visits = (ListView) screen.findViewById(R.id.notice_list);
		waitFor(() -> rows(visits) != null && rows(visits).getCount() == 2);
		FootPrintsEntry last = (FootPrintsEntry) rows(visits).getItem(0);
		assertEquals(ann.uid, last.getFp_uid());
		assertEquals(1, last.getIsnew());
		View row = rows(visits).getView(0, null, visits);
		assertTrue(((TextView) row.findViewById(R.id.notice_item_nameandcontent)).getText().toString().replace('\u00a0', ' ')
				.startsWith("ann visited this photo"));
		synchronized (server.state()) {
			assertTrue(server.state().footprints.stream().allMatch(f -> f.picid != lake.picid || f.read));
		}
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
		ListAdapter adapter = list.getAdapter();
		return adapter instanceof android.widget.HeaderViewListAdapter
				? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : null;
	}
}
