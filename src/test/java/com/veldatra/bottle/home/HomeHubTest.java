package com.veldatra.bottle.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.BindInviteActivity;
import com.veldatra.bottle.ui.BottleFriendActivity;
import com.veldatra.bottle.ui.ChooseBottleActivity;
import com.veldatra.bottle.ui.ChooseFriendActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.FriendFeedActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.MarketListActivity;
import com.veldatra.bottle.ui.MessageListActivity;
import com.veldatra.bottle.ui.NoticeListActivity;
import com.veldatra.bottle.ui.PathActivity;
import com.veldatra.bottle.ui.PhotoSingleActivity;
import com.veldatra.bottle.ui.SetAvatarAndNameActivity;
import com.veldatra.bottle.ui.SettingActivity;
import com.veldatra.bottle.ui.TaskActivity;
import com.veldatra.bottle.ui.UserSpaceActivity;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** The home hub (jobs.md J7): tabs and their filter menus, side drawer, satellite menu, check-in tip, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeHubTest extends HomeCase {

	/** Three tabs, the bottle one shown first; tapping the shown tab again offers its filters. */
	@Test
	public void tabsAndTheirFilterMenus() throws Exception {
		HomeActivity home = home(register("ann"));
		ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals("Exchanges", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("Bottles", ((TextView) tabs.getChildAt(1)).getText().toString());
		assertEquals("Moments", ((TextView) tabs.getChildAt(2)).getText().toString());
		assertEquals(1, home.mViewPager.getCurrentItem());

		tabs.getChildAt(0).performClick();
		assertEquals(0, home.mViewPager.getCurrentItem());
		tabs.getChildAt(0).performClick();
		Dialog menu = dialog();
		assertEquals("All exchanges\nPhoto exchanges\nProfile exchanges\nRequests to me\nMy favorite exchanges\n", items(menu));
		choose("Profile exchanges");
		assertEquals(2, ExchangeFragment.mode);

		tabs.getChildAt(2).performClick();
		tabs.getChildAt(2).performClick();
		choose("Friends' moments");
		assertEquals(1, PhotoTimelineFragment.mode);
	}

	/** Every entry of the side drawer opens its screen. */
	@Test
	public void drawerEntriesOpenTheirScreens() throws Exception {
		State.User ann = register("ann");
		HomeActivity home = home(ann);
		clearStarted();
		assertEquals(ann.uid, assertOpens(home, R.id.more_home_layout, UserSpaceActivity.class).getIntExtra("ouid", 0));
		assertEquals(ann.uid, assertOpens(home, R.id.more_albums_layout, PhotoSingleActivity.class).getIntExtra("pic_uid", 0));
		assertOpens(home, R.id.more_path_layout, PathActivity.class);
		assertOpens(home, R.id.more_task_layout, TaskActivity.class);
		assertEquals(0, assertOpens(home, R.id.more_bottlefriend_layout, BottleFriendActivity.class).getIntExtra("from_type", -1));
		assertEquals(4, assertOpens(home, R.id.more_myfriend_layout, BottleFriendActivity.class).getIntExtra("from_type", -1));
		assertEquals(2, assertOpens(home, R.id.more_maybekown_layout, BottleFriendActivity.class).getIntExtra("from_type", -1));
		assertOpens(home, R.id.more_notification_layout, NoticeListActivity.class);
		assertOpens(home, R.id.more_message_layout, MessageListActivity.class);
		assertOpens(home, R.id.more_friends_feed_layout, FriendFeedActivity.class);
		assertOpens(home, R.id.more_bind_invite_layout, BindInviteActivity.class);
		assertOpens(home, R.id.more_setting_layout, SettingActivity.class);
		assertOpens(home, R.id.more_setting_market_layout, MarketListActivity.class);
	}

	private static Intent assertOpens(HomeActivity home, int entry, Class<?> screen) {
		home.findViewById(entry).performClick();
		Intent intent = started();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Each item of the satellite menu opens its screen (upload and exchange through a choice). */
	@Test
	public void satelliteItemsOpenTheirScreens() throws Exception {
		State.User ann = register("ann");
		HomeActivity home = home(ann);
		clearStarted();
		ViewGroup menu = (ViewGroup) ((ViewGroup) home.findViewById(R.id.menu_layout)).getChildAt(0);

		tapItem(menu, 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialog().isShowing());
		choose("Upload a private photo");
		Intent upload = started();
		assertEquals(ExpandEditActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals("upload_photo", upload.getStringExtra("from_type"));
		assertEquals("0", upload.getStringExtra("sendType"));
		assertEquals(ann.uid, upload.getIntExtra("ouid", 0));

		tapItem(menu, 2);
		waitFor(() -> items(dialog()).contains("Exchange photos"));
		choose("Exchange photos");
		Intent exchange = started();
		assertEquals(ChooseFriendActivity.class.getName(), exchange.getComponent().getClassName());
		assertEquals(3, exchange.getIntExtra("choose_friend_type", 0));

		String[] types = { "try", "throw", "match" };
		for (int i = 0; i < types.length; i++) {
			tapItem(menu, 3 + i);
			waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
			Intent choose = started();
			assertEquals(ChooseBottleActivity.class.getName(), choose.getComponent().getClassName());
			assertEquals(types[i], choose.getStringExtra("type"));
		}
	}

	/** Opens the menu with its main button and taps the item (1: upload, 2: exchange, 3: gain, 4: throw, 5: we-match). */
	private static void tapItem(ViewGroup menu, int item) {
		menu.getChildAt(0).performClick();
		menu.getChildAt(item).performClick();
	}

	/**
	 * After the timeline, loginuser_geocode reports the place (named by the geocoder from the city
	 * table) and the day's tip, the first open task, with the dot that tells of points still to earn;
	 * its button opens the task's screen.
	 */
	@Test
	public void checkInTipAfterLogIn() throws Exception {
		State.User ann = register("ann");
		HomeActivity home = home(ann);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("Set an avatar and a nickname so that others know who threw the bottle.",
				((TextView) tip.getContentView().findViewById(R.id.tv_login_geocode_desc)).getText().toString());
		synchronized (server.state()) {
			assertEquals("Beijing", ann.city);
			assertEquals("China", ann.country);
			assertEquals(LAT, ann.lat, 1e-6);
		}
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("Preferences_userinfo", Context.MODE_PRIVATE)
				.getString("geocode_json", "").contains("\"locality\""));
		assertEquals(View.VISIBLE, home.getActionBar().getCustomView().findViewById(R.id.iv_actionbar_point).getVisibility());

		clearStarted();
		Button button = tip.getContentView().findViewById(R.id.bt_login_geocode_button);
		assertEquals("Set avatar", button.getText().toString());
		button.performClick();
		assertEquals(SetAvatarAndNameActivity.class.getName(), started().getComponent().getClassName());
		assertFalse(tip.isShowing());
	}

	/** Back asks before leaving; "No" stays. */
	@Test
	public void backAsksBeforeExit() throws Exception {
		HomeActivity home = home(register("ann"));
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = dialog();
		assertTrue(texts(ask.getWindow().getDecorView()).contains("Exit the app?"));
		choose("No");
		assertFalse(ask.isShowing());
		assertFalse(home.isFinishing());
	}
}
