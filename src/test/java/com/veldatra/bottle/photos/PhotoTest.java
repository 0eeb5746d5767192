package com.veldatra.bottle.photos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.ServerTest;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Request;
import server.State;

/** What the photo tests share: photos put on the stand-in as the composer stores them, and dialog taps. */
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

	/** Taps the item with this text in the dialog shown last. */
	protected static void pick(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView label = row instanceof TextView ? (TextView) row : find(row, TextView.class);
			if (label != null && text.equals(label.getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		fail("no item " + text);
	}

	/** Presses the button with this text in the dialog shown last. */
	protected static void press(String text) {
		View button = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull("no button " + text, button);
		button.performClick();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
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

	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return (T) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
