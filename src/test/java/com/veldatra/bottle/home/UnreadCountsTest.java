package com.veldatra.bottle.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.veldatra.bottle.MediaProvider;
import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.MessageListActivity;
import com.veldatra.bottle.util.BottlePushService;
import com.veldatra.bottle.util.BottleService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.os.Looper;

import server.State;

/** Unread counts and notifications (jobs.md J8): the services HomeActivity runs, push_notice, the "push" broadcast, the bars. */
@RunWith(RobolectricTestRunner.class)
public class UnreadCountsTest extends HomeCase {

	/**
	 * What others did after the user last looked is counted by push_notice; BottleService, which the
	 * home screen starts and binds, sends it in the "push" broadcast, and the bottom bar shows the sum
	 * and the newest news; its chooser opens the list; news looked at is no longer counted. The drawer
	 * shows its own counts (get_more_info). Exit stops the service.
	 */
	@Test
	public void newsReachesTheBarsThroughThePushBroadcast() throws Exception {
		State.User ann = register("ann"), bob = register("bob"), carl = register("carl");
		State.Bottle mine = bottle(ann, "My bottle");
		synchronized (server.state()) {
			ann.friends.put(bob.uid, new State.FriendLink());
			bob.friends.put(ann.uid, new State.FriendLink());
			bob.friends.put(carl.uid, new State.FriendLink());
			carl.friends.put(bob.uid, new State.FriendLink());
			mine.feeds.add(feed(bob, "Seen already"));
		}
		HomeActivity home = home(ann);
		StartedServices app = new StartedServices();
		Intent service = app.startedService(BottleService.class);
		assertNotNull("BottleService not started", service);
		assertNotNull("BottlePushService not started", app.startedService(BottlePushService.class));
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());

		synchronized (server.state()) {
			State s = server.state();
			mine.feeds.add(feed(bob, "A new reply"));
			State.Exchange ex = new State.Exchange();
			ex.exsid = s.nextId("exchange");
			ex.type = 2;
			ex.uid = bob.uid;
			ex.ouid = ann.uid;
			State.ExFeed exFeed = new State.ExFeed();
			exFeed.uid = bob.uid;
			exFeed.content = "Here is my photo";
			ex.feeds.add(exFeed);
			s.exchanges.put(ex.exsid, ex);
			State.Photo photo = new State.Photo();
			photo.picid = s.nextId("photo");
			photo.uid = bob.uid;
			photo.content = "Sunset";
			s.photos.put(photo.picid, photo);
			s.notice(ann.uid, bob.uid, 2, "bob visited your space");
			State.Message message = new State.Message();
			message.pmid = s.nextId("message");
			message.from = bob.uid;
			message.to = ann.uid;
			message.content = "Lunch?";
			message.time += 1;
			s.messages.put(message.pmid, message);
		}
		// As Android would: the started service runs; it asks push_notice and broadcasts the counts.
		ServiceController<BottleService> running = Robolectric.buildService(BottleService.class, service).create();
		// 1 bottle line (the older one was seen with the timeline), 1 exchange line, 1 photo, 1 notice,
		// 1 message, carl whom ann may know, 4 open tasks (avatar, pick up, photo, profile).
		TextView total = home.findViewById(R.id.notice_number);
		waitFor(() -> "10".contentEquals(total.getText()));
		assertEquals(View.VISIBLE, home.findViewById(R.id.notice_bottom_layout).getVisibility());
		assertEquals("Lunch?", ((TextView) home.findViewById(R.id.notice_text)).getText().toString());

		home.findViewById(R.id.notice_bottom_layout).performClick();
		Dialog chooser = dialog();
		assertEquals("1 new bottle updates\n1 new exchange updates\n1 notices\n1 messages\n1 new people you may know\n"
				+ "1 new photo updates\n4 new tasks\n", items(chooser));
		clearStarted();
		choose("1 messages");
		assertEquals(MessageListActivity.class.getName(), started().getComponent().getClassName());

		// Looking at the bottle timeline again marks its news seen; the tab asks push_notice itself.
		shadowOf(home).clickMenuItem(R.id.action_settings);
		waitFor(() -> "9".contentEquals(total.getText()));

		DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
		home.getActionBar().getCustomView().findViewById(R.id.actionbar_custom_view).performClick();
		for (int i = 0; i < 20 && !drawer.isDrawerOpen(home.findViewById(R.id.drawer_list)); i++) {
			// the drawer slides as the screen is drawn
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.drawer_list)));
		TextView messages = home.findViewById(R.id.more_message_count);
		waitFor(() -> messages.getVisibility() == View.VISIBLE && "1".contentEquals(messages.getText()));
		assertEquals("1", ((TextView) home.findViewById(R.id.more_maybekown_count)).getText().toString());
		assertEquals("4", ((TextView) home.findViewById(R.id.more_task_count)).getText().toString());

		home.doExit();
		assertEquals(BottleService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		running.destroy();
	}

	private static State.Feed feed(State.User by, String content) {
		State.Feed feed = new State.Feed();
		feed.uid = by.uid;
		feed.type = 1;
		feed.content = content;
		return feed;
	}

	/**
	 * A photo taken while the app is in the background: BottlePushService's watcher sees it and
	 * ImageUploader posts the notification that offers to share it; a tap opens the composer with it.
	 */
	@Test
	public void newCameraPhotoOffersToShare() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		MediaProvider.add("/sdcard/DCIM/old.jpg");
		home(register("ann"));
		Intent push = new StartedServices().startedService(BottlePushService.class);
		ServiceController<BottlePushService> running = Robolectric.buildService(BottlePushService.class, push).create()
				.startCommand(0, 1);
		ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
				RuntimeEnvironment.getApplication().getPackageName(), 1, null);
		background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(background));

		MediaProvider.add("/sdcard/DCIM/new.jpg");
		RuntimeEnvironment.getApplication().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).getNotification(R.drawable.ic_stickers) != null);
		Notification notification = shadowOf(manager).getNotification(R.drawable.ic_stickers);
		assertEquals("Share your new photo", shadowOf(notification).getContentTitle().toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ExpandEditActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("upload_photo", tap.getStringExtra("from_type"));
		assertEquals("/sdcard/DCIM/new.jpg", tap.getStringExtra("imgPath"));
		running.destroy();
	}

	/** The services the app asked to start. */
	private static final class StartedServices {
		private final List<Intent> started = new ArrayList<>();

		StartedServices() {
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				started.add(intent);
			}
		}

		Intent startedService(Class<?> type) {
			for (Intent intent : started) {
				if (intent.getComponent().getClassName().equals(type.getName())) {
					return intent;
				}
			}
			return null;
		}
	}
}
