package com.veldatra.bottle.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.PhotoTimelineEntry;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.PhotoSingleActivity;
import com.veldatra.bottle.ui.PhotosActivity;
import com.veldatra.bottle.util.HttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.State;

/** J25: uploading a photo from the satellite menu (the "new camera photo" notification: home.UnreadCountsTest). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends PhotoTest {

	/** The satellite menu offers a public upload to the composer; the photo stored then shows everywhere. */
	@Test
	public void uploadFromTheSatelliteMenu() throws Exception {
		State.User ann = register("ann");
		logIn(ann);
		HomeActivity home = MomentsTest.openMoments();
		MomentsTest.waitForRows(home, 0);
		ViewGroup satellite = (ViewGroup) ((ViewGroup) home.findViewById(R.id.menu_layout)).getChildAt(0);
		satellite.getChildAt(0).performClick();
		satellite.getChildAt(1).performClick();
		waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
		choose(home.getString(R.string.menu_upload_photo_public));
		Intent compose = nextStarted();
		assertEquals(ExpandEditActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals("upload_photo", compose.getStringExtra("from_type"));
		assertEquals("1", compose.getStringExtra("sendType"));
		assertEquals(0, compose.getIntExtra("albumid", -1));

		State.Photo sent = photo(ann, "First photo", true); // as the composer stores it (albumid 0)
		MomentsTest.tab(home, 2).performClick();
		choose(home.getResources().getStringArray(R.array.moment_menu_item)[1]);
		PhotoTimelineEntry row = (PhotoTimelineEntry) MomentsTest.waitForRows(home, 1).getItem(0);
		assertEquals(sent.picid, row.getPicid());
		assertEquals("My photos", row.getAlbum_title());
		assertNotNull(HttpUtils.getBitmapFromUrl(home, row.getPic_smallpic()));

		PhotoSingleActivity wall = PhotoWallTest.open(ann);
		waitFor(() -> PhotoWallTest.rows(wall) != null && PhotoWallTest.rows(wall).getCount() == 1);
		Intent albumIntent = new Intent(home, PhotosActivity.class).putExtra("ouid", ann.uid).putExtra("albumid", row.getAlbum_id());
		PhotosActivity album = Robolectric.buildActivity(PhotosActivity.class, albumIntent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.user_photo_grid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
	}
}
