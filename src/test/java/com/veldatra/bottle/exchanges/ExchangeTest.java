package com.veldatra.bottle.exchanges;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldatra.bottle.ServerTest;
import com.veldatra.bottle.SplashActivity;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.LoginUserInfoEntry;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Data;
import server.State;

/**
 * The exchange tests' start: the configuration the splash downloads, users Ann (logged in, profile
 * complete), Bob, Cid and Dan, sessions and lines put into the stand-in the way the composer stores
 * them, and taps on views, dialogs and menus by their texts. The screen is tall, so that lists
 * show all their rows.
 */
@Config(qualifiers = "w360dp-h2400dp")
public abstract class ExchangeTest extends ServerTest {

	protected State.User ann, bob, cid, dan;

	@Before
	public void startApp() throws Exception {
		ann = register("Ann");
		bob = register("Bob");
		cid = register("Cid");
		dan = register("Dan");
		logIn(ann);
		// with a saved log-in the splash, once the configuration is stored, asks for the home screen
		Robolectric.buildActivity(SplashActivity.class).setup();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		profileComplete(1);
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Ann's basic info on the stand-in complete (1) or not (0), and the log-in answer's account of it as
	 * LoginActivity stores it. */
	protected void profileComplete(int fullfill) {
		synchronized (server.state()) {
			ann.residecityid = ann.birthcityid = ann.workcityid = ann.careerSubclassid = fullfill;
			ann.marry = fullfill;
			ann.blood = fullfill == 1 ? "A" : null;
			ann.birthyear = fullfill == 1 ? 1990 : 0;
		}
		LoginUserInfoEntry entry = new LoginUserInfoEntry();
		entry.setNickname(ann.nickname);
		entry.setBasicinfo_fullfill(fullfill);
		entry.setBasicinfo_tip("Fill in your profile first.");
		new LoginUserInfoTable().saveLoginUserInfo(entry, ann.uid);
	}

	/** A session as the composer makes it: asker's request line, with their words. */
	protected State.Exchange session(State.User asker, State.User asked, int type, int status, String words) {
		synchronized (server.state()) {
			State.Exchange ex = new State.Exchange();
			ex.exsid = server.state().nextId("exchange");
			ex.type = type;
			ex.uid = asker.uid;
			ex.ouid = asked.uid;
			ex.status = status;
			server.state().exchanges.put(ex.exsid, ex);
			State.ExFeed f = line(ex, asker, type == 1 ? "ex_line_apply_infoex" : "ex_line_apply_picex", words);
			if (type == 2) {
				photo(f);
			}
			return ex;
		}
	}

	/** A type 0 line of what the user did, with their words. */
	protected State.ExFeed line(State.Exchange ex, State.User user, String textKey, String words) {
		synchronized (server.state()) {
			State.ExFeed f = new State.ExFeed();
			f.exfeedid = server.state().nextId("exfeed");
			f.exsid = ex.exsid;
			f.uid = user.uid;
			f.content = Data.text(textKey, 0);
			f.comment = words;
			f.time = System.currentTimeMillis() + ex.feeds.size();
			ex.feeds.add(f);
			return f;
		}
	}

	/** A type 1 line: a comment, the user's words alone. */
	protected State.ExFeed comment(State.Exchange ex, State.User user, String words) {
		synchronized (server.state()) {
			State.ExFeed f = line(ex, user, "ex_line_like", words);
			f.type = 1;
			f.content = null;
			return f;
		}
	}

	/** Makes a line a photo line. */
	protected State.ExFeed photo(State.ExFeed f) {
		synchronized (server.state()) {
			f.picid = server.state().nextId("expic");
			f.pic = "http://127.0.0.1:8088/files/expic" + f.picid + ".jpg";
			f.picBig = f.pic;
			return f;
		}
	}

	/** Reads the stand-in's state under its lock. */
	protected <T> T state(java.util.function.Function<State, T> read) {
		synchronized (server.state()) {
			return read.apply(server.state());
		}
	}

	// ---- the screen

	/** The shown view under root whose text is exactly this (or contains it, if none is exact). */
	protected static View find(View root, String text) {
		View view = find(root, text, true);
		return view != null ? view : find(root, text, false);
	}

	private static View find(View view, String text, boolean exact) {
		if (!view.isShown()) {
			return null;
		}
		if (view instanceof TextView) {
			String s = ((TextView) view).getText().toString();
			if (exact ? s.equals(text) : s.contains(text)) {
				return view;
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text, exact);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the screen shows the text, then returns its view. */
	protected static View await(Activity activity, String text) {
		waitFor(() -> find(activity.getWindow().getDecorView(), text) != null);
		return find(activity.getWindow().getDecorView(), text);
	}

	/** Taps the view showing this text. */
	protected static void tap(Activity activity, String text) {
		View view = await(activity, text);
		assertTrue(text, view.performClick());
		waitFor(() -> true);
	}

	/** Waits for a dialog showing the text, then chooses that entry or button. */
	protected static void select(String text) {
		waitFor(() -> dialogView(text) != null);
		choose(text);
	}

	/** Waits for a dialog showing the text. */
	protected static void dialogShows(String text) {
		waitFor(() -> dialogView(text) != null);
	}

	/** Taps the view until the menu it opens offers the item (the screen reloads its data after an answer). */
	protected static void reopen(java.util.function.Supplier<View> view, String item) {
		waitFor(() -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				if (dialogView(item) != null) {
					return true;
				}
				dialog.dismiss();
			}
			view.get().performClick();
			return false;
		});
	}

	private static View dialogView(String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog == null || !dialog.isShowing()) {
			return null;
		}
		return find(dialog.getWindow().getDecorView(), text);
	}

	/** Waits for a toast with this text. */
	protected static void toast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The activity the app started last, once it is one of this class, started as Android would. */
	protected static Activity next(Class<? extends Activity> type) throws Exception {
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** The intent of the activity the app started last, once it is one of this class; not started. */
	protected static Intent started(Class<? extends Activity> type) {
		waitFor(() -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return intent != null && intent.getComponent().getClassName().equals(type.getName());
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
