package com.veldatra.bottle.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.AlbumsActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.PhotosActivity;
import com.veldatra.bottle.ui.SettingPhotoCategoryActivity;
import com.veldatra.bottle.ui.UserPhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.State;

/** J24: a user's albums (AlbumsActivity, PhotosActivity) and my photo categories (SettingPhotoCategoryActivity). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumsTest extends PhotoTest {

	/** My albums: the default one with its photo opened down to the photo page; an empty one deleted. */
	@Test
	public void albumsOpenAndDelete() throws Exception {
		State.User ann = register("ann");
		State.Photo cat = photo(ann, "My cat", true);
		State.Album trips = album(ann, "Trips");
		logIn(ann);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumsActivity.class).putExtra("ouid", ann.uid);
		AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class, intent).setup().get();
		GridView grid = (GridView) albums.findViewById(R.id.user_album_grid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertEquals("ann's albums", ((TextView) albums.findViewById(R.id.topbar_title)).getText().toString());
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("My photos", ((TextView) first.findViewById(R.id.album_title)).getText().toString());
		assertEquals("1", ((TextView) first.findViewById(R.id.album_count)).getText().toString());

		grid.performItemClick(first, 0, 0);
		PhotosActivity photos = (PhotosActivity) launchNext();
		GridView pictures = (GridView) photos.findViewById(R.id.user_photo_grid);
		waitFor(() -> pictures.getAdapter() != null && pictures.getAdapter().getCount() == 1);
		assertEquals("My photos", ((TextView) photos.findViewById(R.id.topbar_title)).getText().toString());
		pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
		Intent page = org.robolectric.Shadows.shadowOf(photos).getNextStartedActivityForResult().intent;
		assertEquals(UserPhotoActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(cat.picid, page.getIntExtra("picid", 0));

		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		choose(albums.getString(R.string.album_delete));
		choose(albums.getString(R.string.confirm_yes));
		waitFor(() -> "The album was deleted; its photos are back in your default album.".equals(toast()));
		synchronized (server.state()) {
			assertNull(server.state().albums.get(trips.albumid));
		}
	}

	/** My categories from the photo wall: one renamed, one deleted; the add button opens the composer. */
	@Test
	public void categoriesRenameDeleteAdd() throws Exception {
		State.User ann = register("ann");
		State.Album trips = album(ann, "Trips");
		State.Album food = album(ann, "Food");
		logIn(ann);
		SettingPhotoCategoryActivity screen = Robolectric.buildActivity(SettingPhotoCategoryActivity.class).setup().get();
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.setting_company_list);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("My photos", name(list, 0).getText().toString());
		assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.setting_listitem_delete).getVisibility());

		name(list, 1).setText("Journeys");
		View before = list.getChildAt(1);
		list.getChildAt(1).findViewById(R.id.setting_listitem_image).performClick();
		waitFor(() -> "The album was renamed.".equals(toast()));
		waitFor(() -> list.getChildAt(1) != before); // the list is loaded again
		list.getChildAt(2).findViewById(R.id.setting_listitem_delete).performClick();
		choose(screen.getString(R.string.confirm_yes));
		waitFor(() -> "The album was deleted; its photos are back in your default album.".equals(toast()));
		waitFor(() -> list.getChildCount() == 2);
		synchronized (server.state()) {
			assertEquals("Journeys", trips.title);
			assertFalse(server.state().albums.containsKey(food.albumid));
		}
		assertEquals("Journeys", name(list, 1).getText().toString());

		screen.findViewById(R.id.topbar_confirm).performClick();
		Intent add = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(ExpandEditActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("add_album", add.getStringExtra("from_type"));
	}

	/** An empty name is refused by the stand-in; the old name stays. */
	@Test
	public void emptyAlbumNameIsRefused() throws Exception {
		State.User ann = register("ann");
		State.Album trips = album(ann, "Trips");
		logIn(ann);
		SettingPhotoCategoryActivity screen = Robolectric.buildActivity(SettingPhotoCategoryActivity.class).setup().get();
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.setting_company_list);
		waitFor(() -> list.getChildCount() == 2);
		name(list, 1).setText(" ");
		list.getChildAt(1).findViewById(R.id.setting_listitem_image).performClick();
		waitFor(() -> "Please enter the album's name.".equals(toast()));
		synchronized (server.state()) {
			assertEquals("Trips", trips.title);
		}
	}

	private State.Album album(State.User owner, String title) {
		synchronized (server.state()) {
			State.Album album = new State.Album();
			album.albumid = server.state().nextId("album");
			album.uid = owner.uid;
			album.title = title;
			server.state().albums.put(album.albumid, album);
			return album;
		}
	}

	private static EditText name(ViewGroup list, int index) {
		return (EditText) list.getChildAt(index).findViewById(R.id.setting_listitem_name);
	}
}
