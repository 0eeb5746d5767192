package com.veldatra.bottle.photos;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.veldatra.bottle.ServerTest;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Request;
import server.State;

/** What the photo tests share: photos put on the stand-in as the composer stores them, screens run for a result. */
public abstract class PhotoTest extends ServerTest {

	@Before
	public void photoDefaults() {
		// as the splash leaves it; the moments tab's filter is kept in a static; the guides are seen
		AppContext.setContext(RuntimeEnvironment.getApplication());
		PhotoTimelineFragment.mode = 0;
		RuntimeEnvironment.getApplication().getSharedPreferences("app_first_initfig", Context.MODE_PRIVATE).edit()
				.putBoolean("photo_first_run", false).putBoolean("bottle_first_run", false)
				.putBoolean("exchange_first_run", false).commit();
	}

	/** A photo of the user as the composer stores it: its picture uploaded to the stand-in. */
	protected State.Photo photo(State.User owner, String content, boolean isPublic) {
		synchronized (server.state()) {
			State state = server.state();
			String path = state.store(new Request.Upload("pic", "photo.jpg", "image/jpeg", jpeg(Color.BLUE, 64, 48)));
			State.Photo p = new State.Photo();
			p.picid = state.nextId("photo");
			p.uid = owner.uid;
			p.content = content;
			p.smallpic = path;
			p.bigpic = path;
			p.isPublic = isPublic ? 1 : 0;
			state.photos.put(p.picid, p);
			return p;
		}
	}

	protected void befriend(State.User a, State.User b) {
		synchronized (server.state()) {
			a.friends.put(b.uid, new State.FriendLink());
			b.friends.put(a.uid, new State.FriendLink());
		}
	}

	protected static byte[] jpeg(int color, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits, without running the main thread, until a message with this code is queued for it (5 s at most). */
	protected static void awaitQueued(int what) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			StringBuilder queued = new StringBuilder();
			Looper.getMainLooper().dump(line -> queued.append(line).append('\n'), "");
			if (queued.indexOf(" what=" + what + " ") >= 0) {
				return;
			}
		}
	}

	/** The next screen the app started: the intent it was started with. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Runs the screen the activity started for a result and hands that result back to it. */
	protected static Intent runForResult(Activity activity) throws Exception {
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertNotNull("nothing started for a result", started);
		Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
		int code = shadowOf(screen).getResultCode();
		Intent data = shadowOf(screen).getResultIntent();
		shadowOf(activity).receiveResult(started.intent, code, data);
		return started.intent;
	}
}
