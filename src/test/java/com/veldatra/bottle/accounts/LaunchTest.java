package com.veldatra.bottle.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.veldatra.bottle.R;
import com.veldatra.bottle.SplashActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.MainGuideActivity;
import com.veldatra.bottle.ui.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Data;
import server.StubServer;
import server.State;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AccountsTest {

	/** With a saved login the splash, once the configuration is in, goes on to home. */
	@Test
	public void savedLoginGoesOnToHome() throws Exception {
		logIn(register("alice"));
		splash();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** With the server out of reach the splash gets no configuration; the saved login still goes on to home. */
	@Test
	public void savedLoginGoesOnToHomeWithoutTheConfiguration() throws Exception {
		logIn(register("alice"));
		server.stop();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	/** A newer version on the stand-in: the splash offers it first; Back goes on to home with the saved login. */
	@Test
	public void newerVersionIsOfferedFirst() throws Exception {
		logIn(register("alice"));
		synchronized (server.state()) {
			server.state().lastAndroidVersion = "1.1";
		}
		Activity splash = splash();
		Dialog offer = dialog();
		String feature = Data.localized("config.json", 0).getAsJsonObject().getAsJsonObject("other_config")
				.get("android_version_feature").getAsString();
		assertTrue(shows(offer, splash.getString(R.string.new_version_tips) + "1.1"));
		assertTrue(shows(offer, feature));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		offer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(offer.isShowing());
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	/** "Download" in the new-version dialog opens the new package in the browser, over https. */
	@Test
	public void downloadOpensTheNewVersion() throws Exception {
		synchronized (server.state()) {
			server.state().lastAndroidVersion = "2.0";
		}
		Activity splash = splash();
		dialog();
		choose(splash.getString(R.string.public_txt_download));
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getData().toString().endsWith("/download/mobibottle.apk"));
		assertEquals("https", view.getData().getScheme());
	}

	/** Each home tab opens its coach marks on its first run; Settings' help shows them all again. */
	@Test
	public void coachMarksOnFirstRunAndAfterTheReset() throws Exception {
		State.User alice = register("alice");
		logIn(alice);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		ViewPager tabs = (ViewPager) home.findViewById(R.id.pager);
		closeGuide(1); // the bottle tab shows first
		tabs.setCurrentItem(0);
		closeGuide(2);
		tabs.setCurrentItem(2);
		closeGuide(3);
		tabs.setCurrentItem(0);
		tabs.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// the drawer's settings, then "help"
		home.findViewById(R.id.more_setting_layout).performClick();
		SettingActivity settings = (SettingActivity) launchNext();
		settings.findViewById(R.id.setting_feed_help).performClick();
		Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		settings.finish();
		controller.pause().resume();
		closeGuide(1);
		tabs.setCurrentItem(0);
		closeGuide(2);
		tabs.setCurrentItem(2);
		closeGuide(3);
	}

	/** The coach marks the app opened show the tab's pages; their start button closes them for good. */
	private static void closeGuide(int index) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Activity guide = launchNext();
		assertTrue(guide instanceof MainGuideActivity);
		assertEquals(index, guide.getIntent().getIntExtra("index", 0));
		guide.findViewById(R.id.startBtn).performClick();
		assertTrue(guide.isFinishing());
		String tab = index == 1 ? "bottle" : index == 2 ? "exchange" : "photo";
		assertFalse(prefs("app_first_initfig").getBoolean(tab + "_first_run", true));
		assertFalse(prefs("app_first_initfig").getBoolean(tab + "_re_run", false));
	}
}
