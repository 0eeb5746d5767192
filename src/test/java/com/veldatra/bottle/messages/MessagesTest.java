package com.veldatra.bottle.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ServerTest;
import com.veldatra.bottle.ui.BottleDetailActivity;
import com.veldatra.bottle.ui.ChooseBottleActivity;
import com.veldatra.bottle.ui.ConversationListActivity;
import com.veldatra.bottle.ui.MapViewActivity;
import com.veldatra.bottle.ui.MessageListActivity;
import com.veldatra.bottle.ui.NoticeListActivity;
import com.veldatra.bottle.ui.TaskActivity;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.HttpUtils;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends ServerTest {

	/** Drawer → messages → a conversation: both users' messages newest first, read once open; one of mine deleted. */
	@Test
	public void readAConversationAndDeleteAMessage() throws Exception {
		State.User me = register("ann");
		State.User bob = register("bob");
		logIn(me);
		message(bob, me, "hello ann");
		State.Message mine = message(me, bob, "hi bob");
		State.Message last = message(bob, me, "how are you");

		Activity sessions = open(MessageListActivity.class);
		ListView list = (ListView) sessions.findViewById(R.id.notice_list);
		waitFor(() -> rowShowing(list, "how are you") > 0);
		tapRow(list, "bob");

		Activity talk = launchNext();
		assertTrue(talk instanceof ConversationListActivity);
		ListView messages = (ListView) talk.findViewById(R.id.notice_list);
		waitFor(() -> rowShowing(messages, "hello ann") > 0);
		assertTrue(rowShowing(messages, "how are you") < rowShowing(messages, "hi bob"));
		synchronized (server.state()) {
			assertTrue(last.read);
		}
		String counts = HttpUtils.doGet("http://203.0.113.10/openapi/push_notice.json?clitype=2&language=0&login_uid="
				+ me.uid + "&login_token=" + AppContext.getInstance().getLogin_token());
		assertEquals("read: no unread messages left", 0,
				new JSONObject(counts).getJSONObject("push_notice").getInt("new_message_count"));

		tapRow(messages, "hi bob");
		choose(talk.getString(R.string.delete_pms));
		choose(talk.getString(R.string.confirm_yes));
		waitFor(() -> rowShowing(messages, "hi bob") < 0);
		synchronized (server.state()) {
			assertTrue(mine.deletedBy.contains(me.uid));
		}
	}

	/** A place in my message: "check location" opens its map; "clean location" takes it off the message. */
	@Test
	public void aPlaceInAMessageOpensItsMapAndIsTakenOff() throws Exception {
		State.User me = register("ann");
		State.User bob = register("bob");
		logIn(me);
		State.Message mine = message(me, bob, "meet me here");
		synchronized (server.state()) {
			mine.location = "Harbour";
			mine.lat = 31.2;
			mine.lng = 121.5;
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class)
				.putExtra("ouid", bob.uid);
		Activity talk = Robolectric.buildActivity(ConversationListActivity.class, intent).setup().get();
		ListView messages = (ListView) talk.findViewById(R.id.notice_list);
		waitFor(() -> rowShowing(messages, "meet me here") > 0);
		View place = messages.getAdapter().getView(rowShowing(messages, "meet me here"), null, messages)
				.findViewById(R.id.notice_item_timeandlocation);

		place.performClick();
		choose(talk.getString(R.string.bottle_txt_check_location));
		Intent map = org.robolectric.Shadows.shadowOf(talk).getNextStartedActivity();
		assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("Harbour", map.getStringExtra("location"));
		assertEquals(31.2f, map.getFloatExtra("latidute", 0), 0);

		place.performClick();
		choose(talk.getString(R.string.bottle_txt_clean_location));
		waitFor(() -> {
			synchronized (server.state()) {
				return mine.location == null;
			}
		});
	}

	/** Drawer → notices: what other users did, each opening its screen. */
	@Test
	public void aNoticeOpensItsBottle() throws Exception {
		State.User me = register("ann");
		State.User bob = register("bob");
		logIn(me);
		State.Notice notice;
		synchronized (server.state()) {
			notice = server.state().notice(me.uid, bob.uid, 1, "replied to your bottle");
			notice.btid = 42;
		}
		Activity notices = open(NoticeListActivity.class);
		ListView list = (ListView) notices.findViewById(R.id.notice_list);
		waitFor(() -> rowShowing(list, "replied to your bottle") > 0);
		synchronized (server.state()) {
			assertTrue(notice.read);
		}
		tapRow(list, "replied to your bottle");
		Intent next = org.robolectric.Shadows.shadowOf(notices).getNextStartedActivity();
		assertEquals(BottleDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(42, next.getIntExtra("btid", 0));
	}

	/** Drawer → tasks: only what the user has not done; a task's button reports to its URL and goes where it says. */
	@Test
	public void tasksFollowWhatTheUserHasDone() throws Exception {
		State.User me = register("ann");
		logIn(me);
		synchronized (server.state()) {
			me.avatar = "files/1-face.png";
		}
		Activity tasks = open(TaskActivity.class);
		ListView list = (ListView) tasks.findViewById(R.id.notice_list);
		waitFor(() -> rowShowing(list, "Throw your first bottle") > 0);
		assertTrue("the avatar is set", rowShowing(list, "Show your face") < 0);

		int row = rowShowing(list, "Throw your first bottle");
		list.getAdapter().getView(row, null, list).findViewById(R.id.bt_task).performClick();
		Intent next = org.robolectric.Shadows.shadowOf(tasks).getNextStartedActivity();
		assertEquals(ChooseBottleActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("throw", next.getStringExtra("type"));
		waitFor(() -> {
			synchronized (server.state()) {
				return me.closedTasks.contains("send_bt");
			}
		});
	}

	/** A session that is no longer valid shows the server's message instead of a list. */
	@Test
	public void anExpiredLoginShowsTheServersMessage() throws Exception {
		State.User me = register("ann");
		logIn(me);
		synchronized (server.state()) {
			server.state().tokens.clear();
		}
		open(MessageListActivity.class);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Your login has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
	}

	private Activity open(Class<? extends Activity> screen) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("from", "HomeActivity");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private State.Message message(State.User from, State.User to, String content) {
		synchronized (server.state()) {
			State.Message m = new State.Message();
			m.pmid = server.state().nextId("message");
			m.from = from.uid;
			m.to = to.uid;
			m.content = content;
			m.time = System.currentTimeMillis() + m.pmid;
			server.state().messages.put(m.pmid, m);
			return m;
		}
	}
}
