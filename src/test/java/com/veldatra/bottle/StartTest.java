package com.veldatra.bottle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.ui.GuideActivity;
import com.veldatra.bottle.ui.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Data;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {

	/** A first run: launcher, guide, splash; the splash stores the stand-in's configuration and offers log-in. */
	@Test
	public void firstRunGoesThroughTheGuideToTheSplash() throws Exception {
		Robolectric.buildActivity(StartActivity.class).setup();
		Activity guide = launchNext();
		assertTrue(guide instanceof GuideActivity);

		guide.findViewById(R.id.guide_start).performClick();
		assertFalse(prefs().getBoolean(StartActivity.FIRST_RUN_TAG, true));
		Activity splash = launchNext();
		assertTrue(splash instanceof SplashActivity);

		final BottleTypeTable types = new BottleTypeTable();
		waitFor(() -> types.getBottleTypes().size() == Data.load("bottle_types.json").getAsJsonArray().size());
		assertEquals("Plain bottle", types.getBottleTypes().get(0).getBttype_name());
		assertTrue(splash.findViewById(R.id.splash_has_account).isShown());
		assertTrue(splash.findViewById(R.id.splash_login_with_other).isShown());
	}

	/** Once the app has run, the launcher shows its start picture and goes straight to the splash. */
	@Test
	public void laterStartGoesStraightToTheSplash() throws Exception {
		prefs().edit().putBoolean(StartActivity.FIRST_RUN_TAG, false).commit();
		Robolectric.buildActivity(StartActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1800));
		assertTrue(launchNext() instanceof SplashActivity);
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(StartActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}
}
