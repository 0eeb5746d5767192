package com.veldatra.bottle.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.PhotoTimelineEntry;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.PhotoSingleActivity;
import com.veldatra.bottle.ui.PhotosActivity;
import com.veldatra.bottle.util.BottlePushService;
import com.veldatra.bottle.util.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.State;

/** J25: uploading a photo, from the satellite menu and from the "new camera photo" notification. */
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

	/** A new picture in the media store while the app is in the background: the notification opens the composer with it. */
	@Test
	public void newCameraPhotoNotification() throws Exception {
		logIn(register("ann"));
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("app_first_initfig", 0).edit().putBoolean("home_activity_exit", true).commit();
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
		Images images = Robolectric.setupContentProvider(Images.class, "media");
		images.add(app, "old.jpg");
		BottlePushService service = Robolectric.buildService(BottlePushService.class).create().get();

		String path = images.add(app, "new.jpg");
		app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.photo_share), shadowOf(notification).getContentTitle().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ExpandEditActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("upload_photo", open.getStringExtra("from_type"));
		assertEquals(path, open.getStringExtra("imgPath"));
		service.onDestroy();
	}

	/** The device's picture table, as the media store answers it: id, orientation, file, name, type, size. */
	public static class Images extends ContentProvider {
		private final List<Object[]> rows = new ArrayList<>();

		String add(Context context, String name) throws Exception {
			File file = new File(context.getCacheDir(), name);
			FileOutputStream out = new FileOutputStream(file);
			out.write(jpeg(Color.GREEN, 32, 32));
			out.close();
			rows.add(0, new Object[] { rows.size() + 1, "0", file.getPath(), name, "image/jpeg", (int) file.length(), null });
			return file.getPath();
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			String[] all = { MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
					MediaStore.Images.Media.MINI_THUMB_MAGIC };
			MatrixCursor cursor = new MatrixCursor(all);
			for (Object[] row : rows) { // newest first, as asked by _ID DESC
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
