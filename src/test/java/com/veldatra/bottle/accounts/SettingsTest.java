package com.veldatra.bottle.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.ui.BrowserActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.MarketListActivity;
import com.veldatra.bottle.ui.MoreActivity;
import com.veldatra.bottle.ui.SettingActivity;
import com.veldatra.bottle.ui.SettingBasicActivity;
import com.veldatra.bottle.ui.SettingCompanyActivity;
import com.veldatra.bottle.ui.SettingEducationActivity;
import com.veldatra.bottle.ui.SettingPasswordActivity;
import com.veldatra.bottle.util.BottlePushService;
import com.veldatra.bottle.util.BottleService;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import server.Data;
import server.State;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AccountsTest {

	/** The hub shows the user's data from get_loginuser_info; a gallery picture, cropped, becomes the new avatar. */
	@Test
	public void hubShowsTheUserAndChangesTheAvatar() throws Exception {
		State.User alice = register("alice");
		SettingActivity settings = settings(alice);
		assertEquals("alice", new LoginUserInfoTable().getLoginUserInfo(alice.uid).getNickname());

		settings.findViewById(R.id.setting_avatar_layout).performClick();
		dialog();
		choose(settings.getString(R.string.expand_edit_choose_photo));
		ShadowActivity.IntentForResult gallery = startedForResult(settings);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		File picked = picture(new File(settings.getCacheDir(), "gallery.jpg"));
		shadowOf(settings).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		runForResult(settings); // the crop screen
		runForResult(settings); // the photo editor
		waitForToast(Data.text("avatar_saved", 0));
		String avatar;
		synchronized (server.state()) {
			avatar = alice.avatar;
			assertNotNull(server.state().files.get(avatar.substring(avatar.lastIndexOf('/') + 1)));
		}
		waitFor(() -> avatar.equals(new LoginUserInfoTable().getLoginUserInfo(alice.uid).getAvatar()));
	}

	/** The hub's rows open their screens; the public page shows the stand-in's terms; about opens the site. */
	@Test
	public void entriesOpenTheirScreens() throws Exception {
		SettingActivity settings = settings(register("alice"));
		assertEquals(SettingBasicActivity.class.getName(), opened(settings, R.id.setting_basic_profile_layout));
		assertEquals(SettingPasswordActivity.class.getName(), opened(settings, R.id.setting_password_layout));
		assertEquals(SettingEducationActivity.class.getName(), opened(settings, R.id.setting_education_layout));
		assertEquals(SettingCompanyActivity.class.getName(), opened(settings, R.id.setting_work_layout));

		// feedback: the composer, writing to the feedback account of the configuration
		settings.findViewById(R.id.setting_feed_layout).performClick();
		Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ExpandEditActivity.class.getName(), feedback.getComponent().getClassName());
		assertEquals("send_message", feedback.getStringExtra("from_type"));
		assertEquals(Data.load("config.json").getAsJsonObject().getAsJsonObject("other_config").get("feedback_uid")
				.getAsInt(), feedback.getIntExtra("ouid", 0));

		settings.findViewById(R.id.setting_aboutus_layout).performClick();
		Intent about = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, about.getAction());
		assertEquals("http://www.appsite.example", about.getDataString());

		settings.findViewById(R.id.setting_public_layout).performClick();
		Activity browser = launchNext();
		assertTrue(browser instanceof BrowserActivity);
		WebView page = (WebView) browser.findViewById(R.id.browser_webview);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h1>Terms of service</h1>"));
		assertEquals(View.GONE, browser.findViewById(R.id.browser_progress).getVisibility());
	}

	/** Log out from the drawer's settings: the token ends, the saved login is cleared, the services stop, the splash shows. */
	@Test
	public void logOut() throws Exception {
		State.User alice = register("alice");
		logIn(alice);
		String token = prefs("Preferences_userinfo").getString("login_token", null);
		Activity splash = logOutFromHome();
		assertTrue(splash.getIntent().getBooleanExtra("init", false));
		assertEquals(0, savedUid());
		assertNull(prefs("Preferences_userinfo").getString("login_token", null));
		waitFor(() -> {
			synchronized (server.state()) {
				return !server.state().tokens.containsKey(token);
			}
		});
		Set<String> stopped = new HashSet<>();
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null) {
			stopped.add(service.getComponent().getClassName());
		}
		assertTrue(stopped.contains(BottleService.class.getName()));
		assertTrue(stopped.contains(BottlePushService.class.getName()));
		assertFalse(splash.isFinishing());
	}

	/** The more page opens settings and the app wall; the drawer's app wall, through the ad stand-in, lists no apps. */
	@Test
	public void moreAndTheAppWall() throws Exception {
		logIn(register("alice"));
		Activity more = Robolectric.buildActivity(MoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MoreActivity.class)).setup().get();
		assertEquals(SettingActivity.class.getName(), opened(more, R.id.more_setting_layout));
		assertEquals(MarketListActivity.class.getName(), opened(more, R.id.more_setting_market_layout));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.more_setting_market_layout).performClick();
		Activity market = launchUntil(MarketListActivity.class);
		assertEquals(0, ((ListView) market.findViewById(R.id.list_1)).getCount());
		market.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(market.isFinishing());
	}

	/** Clicks the view and answers the screen it opened (taken off the list). */
	private static String opened(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}
}
