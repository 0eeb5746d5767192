package com.veldatra.bottle.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.PhotoDetailActivity;
import com.veldatra.bottle.ui.TranslucentActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import server.State;

/** J27: the full-size viewer (PhotoDetailActivity): footprint, zoom, save, doodle; TranslucentActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerTest extends PhotoTest {

	/** From a moments row's weather picture: a footprint is left, the picture zooms and is saved on the device. */
	@Test
	public void viewLeavesFootprintZoomAndSave() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		State.User ann = register("ann");
		State.Photo lake = photo(register("bob"), "Lake", true);
		synchronized (server.state()) {
			lake.location = "West Lake";
		}
		logIn(ann);
		HomeActivity home = MomentsTest.openMoments();
		MomentsTest.waitForRows(home, 1);
		MomentsTest.row(home, 0).findViewById(R.id.photo_timeline_photo_weather).performClick();
		Intent intent = nextStarted();
		assertEquals(lake.picid, intent.getIntExtra("footprintsId", 0));
		PhotoDetailActivity viewer = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
		waitFor(() -> "You left a footprint on this photo.".equals(toast()));
		synchronized (server.state()) {
			State.Footprint footprint = server.state().footprints.get(0);
			assertEquals(ann.uid, footprint.uid);
			assertEquals(lake.picid, footprint.picid);
		}

		ViewGroup zoom = (ViewGroup) viewer.findViewById(R.id.zoomCtrl);
		waitFor(() -> zoom.getChildAt(1).hasOnClickListeners());
		zoom.getChildAt(1).performClick();
		viewer.findViewById(R.id.topbar_confirm).performClick();
		waitFor(() -> "Download Finish！".equals(toast()));
		String url = intent.getStringExtra("pic_big");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "mobibottle/download/" + url.hashCode() + ".jpg").length() > 0);
	}

	/** Doodling from a moments row: the picture goes through the Aviary stand-in, then to the composer. */
	@Test
	public void doodleGoesThroughAviaryToTheComposer() throws Exception {
		State.User ann = register("ann");
		State.Photo wall = photo(register("bob"), "Blank wall", true);
		synchronized (server.state()) {
			wall.paintMode = 2;
		}
		logIn(ann);
		HomeActivity home = MomentsTest.openMoments();
		MomentsTest.waitForRows(home, 1);
		MomentsTest.row(home, 0).findViewById(R.id.photo_timeline_paint).performClick();
		PhotoDetailActivity viewer = Robolectric.buildActivity(PhotoDetailActivity.class, nextStarted()).setup().get();
		waitFor(() -> shadowOf(viewer).peekNextStartedActivityForResult() != null);
		assertEquals("com.aviary.android.feather.FeatherActivity", runForResult(viewer).getComponent().getClassName());
		Intent compose = nextStarted();
		assertEquals(ExpandEditActivity.class.getName(), compose.getComponent().getClassName());
		assertEquals("paint_photo", compose.getStringExtra("from_type"));
		assertEquals(wall.picid, compose.getIntExtra("picid", 0));
		assertTrue(viewer.isFinishing());
	}

	/** The overlay for a picture: the big picture is fetched from the stand-in; a tap closes it. */
	@Test
	public void translucentShowsTheBigPicture() throws Exception {
		State.Photo poke = photo(register("bob"), "Poke", true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TranslucentActivity.class);
		intent.putExtra("pic_big", "http://127.0.0.1:8088/" + poke.bigpic);
		TranslucentActivity overlay = Robolectric.buildActivity(TranslucentActivity.class, intent).setup().get();
		waitFor(() -> overlay.findViewById(R.id.translucent_picture_progress).getVisibility() == View.GONE);
		assertNotNull(((ImageView) overlay.findViewById(R.id.translucent_picture_image)).getDrawable());
		overlay.findViewById(R.id.translucent_picture_root).performClick();
		assertTrue(overlay.isFinishing());
	}
}
