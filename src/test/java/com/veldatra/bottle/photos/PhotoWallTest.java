package com.veldatra.bottle.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.ui.PhotoSingleActivity;
import com.veldatra.bottle.ui.SettingActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import server.State;

/** J23: a user's photo wall (PhotoSingleActivity): its header, albums, rows and a new cover; J48: the crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoWallTest extends PhotoTest {

	/** A friend's wall: all photos, then one album's; a photo liked from its row. */
	@Test
	public void friendsWallByAlbum() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		befriend(ann, bob);
		photo(bob, "Home", true);
		State.Photo hill = photo(bob, "On the hill", true);
		synchronized (server.state()) {
			State.Album trips = new State.Album();
			trips.albumid = server.state().nextId("album");
			trips.uid = bob.uid;
			trips.title = "Trips";
			server.state().albums.put(trips.albumid, trips);
			hill.albumid = trips.albumid;
		}
		logIn(ann);
		PhotoSingleActivity wall = open(bob);
		waitFor(() -> rows(wall) != null && rows(wall).getCount() == 2);
		assertEquals("bob", ((TextView) wall.findViewById(R.id.tv_photo_user)).getText().toString());
		assertEquals("All", ((TextView) wall.findViewById(R.id.tv_album_type)).getText().toString());

		wall.findViewById(R.id.layout_header).performClick();
		choose("Trips");
		waitFor(() -> rows(wall).getCount() == 1);
		assertEquals(hill.picid, ((com.veldatra.bottle.domain.PhotoTimelineEntry) rows(wall).getItem(0)).getPicid());

		row(wall, 0).findViewById(R.id.comment_button_like_icon).performClick();
		choose(wall.getString(R.string.photo_like_tips));
		waitFor(() -> "You like this photo.".equals(toast()));
		synchronized (server.state()) {
			assertTrue(hill.likes.contains(ann.uid));
		}
	}

	/** My own wall: a cover picked from the gallery, cropped to 600x600, through the Aviary stand-in, uploaded. */
	@Test
	public void newCoverThroughTheCropScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		State.User ann = register("ann");
		logIn(ann);
		PhotoSingleActivity wall = open(ann);
		waitFor(() -> wall.findViewById(R.id.take_photo_header).getVisibility() == View.VISIBLE);

		wall.findViewById(R.id.photo_header).performClick();
		choose(wall.getResources().getStringArray(R.array.photo_header_menu_item_no_cover)[1]);
		File picked = new File(wall.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(jpeg(Color.RED, 800, 400));
		out.close();
		org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(wall).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(wall).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals("eu.janmuller.android.simplecropimage.CropImage", runForResult(wall).getComponent().getClassName());
		assertEquals("com.aviary.android.feather.FeatherActivity", runForResult(wall).getComponent().getClassName());

		waitFor(() -> coverOf(ann) != null);
		String cover = coverOf(ann);
		byte[] bytes;
		synchronized (server.state()) {
			bytes = server.state().files.get(cover.substring("files/".length())).bytes;
		}
		Bitmap stored = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertEquals(600, stored.getWidth());
		assertEquals(600, stored.getHeight());
		waitFor(() -> wall.findViewById(R.id.take_photo_header).getVisibility() == View.GONE);
	}

	/** The satellite menu's profile exchange with my basic info incomplete: the wall stays and asks me to complete it. */
	@Test
	public void profileExchangeAsksForTheProfileFirst() throws Exception {
		State.User ann = register("ann");
		logIn(ann);
		LoginUserInfoEntry entry = new LoginUserInfoEntry();
		entry.setBasicinfo_fullfill(0);
		new LoginUserInfoTable().saveLoginUserInfo(entry, ann.uid);
		PhotoSingleActivity wall = open(ann);
		ViewGroup menu = wall.findViewById(R.id.menu);
		menu.getChildAt(0).performClick();
		menu.getChildAt(2).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		choose(wall.getString(R.string.exchange_bt_ex_profile));
		assertFalse(wall.isFinishing());
		choose(wall.getString(R.string.confirm_yes));
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	private String coverOf(State.User user) {
		synchronized (server.state()) {
			return user.cover;
		}
	}

	/** The wall as the drawer's "my albums" and the rows' owner menus open it. */
	static PhotoSingleActivity open(State.User owner) {
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), PhotoSingleActivity.class);
		intent.putExtra("pic_uid", owner.uid);
		return Robolectric.buildActivity(PhotoSingleActivity.class, intent).setup().get();
	}

	static ListAdapter rows(PhotoSingleActivity wall) {
		ListView list = (ListView) wall.findViewById(R.id.notice_list);
		return list.getAdapter() instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : null;
	}

	static View row(PhotoSingleActivity wall, int position) {
		return rows(wall).getView(position, null, (ListView) wall.findViewById(R.id.notice_list));
	}
}
