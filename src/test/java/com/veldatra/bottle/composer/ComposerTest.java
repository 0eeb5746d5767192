package com.veldatra.bottle.composer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.veldatra.bottle.R;
import com.veldatra.bottle.ServerTest;
import com.veldatra.bottle.db.StickersPackTable;
import com.veldatra.bottle.domain.BottleFeedEntry;
import com.veldatra.bottle.domain.BottleTimelineInfo;
import com.veldatra.bottle.domain.LoginUserInfo;
import com.veldatra.bottle.domain.MyMessageInfo;
import com.veldatra.bottle.domain.PasterDirConfigEntry;
import com.veldatra.bottle.domain.PhotoTimelineInfo;
import com.veldatra.bottle.ui.AlbumsActivity;
import com.veldatra.bottle.ui.BottleSingleActivity;
import com.veldatra.bottle.ui.ConversationListActivity;
import com.veldatra.bottle.ui.ExchangeInfoDetailActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.HttpUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import server.State;

/**
 * The composer in each family of its modes, started with the extras its callers give it, checked
 * against what the server stand-in then holds.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposerTest extends ServerTest {

	private static final String OPENAPI = "http://203.0.113.10/openapi/";

	/** A quick throw as ChooseBottleActivity starts it (bottle type, place, tag): a bottle that
	 * drifts from its thrower, and back to the bottle tab; another user then picks it up (gain_bt). */
	@Test
	public void throwABottle() throws Exception {
		State.User ann = register("ann");
		logIn(ann);
		Bundle extras = extras("send_bt_quick");
		extras.putInt("bttype_id", 1);
		extras.putDouble("bt_geo_lng", -9.14);
		extras.putDouble("bt_geo_lat", 38.72);
		extras.putInt("tag_bt", 101);
		ExpandEditActivity composer = compose(extras);

		send(composer, "Hello [smile] whoever finds this");

		State.Bottle bottle;
		synchronized (server.state()) {
			bottle = server.state().bottles.values().iterator().next();
		}
		assertEquals(ann.uid, bottle.uid);
		assertEquals(1, bottle.bttypeid);
		assertEquals("Hello [smile] whoever finds this", bottle.content);
		assertEquals("Chat", bottle.tag);
		assertEquals(38.72, bottle.lat, 1e-9);
		assertEquals("Lisbon, Portugal", bottle.location);
		assertEquals(Integer.valueOf(1), bottle.settings.get("pick"));
		assertEquals("[" + ann.uid + "]", bottle.holders.keySet().toString());
		assertEquals("Your bottle is drifting away.", ShadowToast.getTextOfLatestToast());
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(AppContext.getInstance().isRefreshBottleTimeline());

		State.User bob = register("bob");
		logIn(bob);
		HashMap<String, String> gain = new HashMap<String, String>();
		gain.put("login_uid", String.valueOf(bob.uid));
		gain.put("login_token", AppContext.getInstance().getLogin_token());
		gain.put("nettypeid", "4");
		gain.put("bt_geo_lat", "38.7");
		gain.put("bt_geo_lng", "-9.1");
		JSONObject picked = new JSONObject(HttpUtils.doPost(composer, OPENAPI + "gain_bt.json", gain)).getJSONObject("results");
		assertEquals(1, picked.getInt("success"));
		synchronized (server.state()) {
			assertTrue(bottle.holders.containsKey(bob.uid));
		}
	}

	/** A reply with a sticker, from BottleSingleActivity: a line in the bottle's story and a notice for
	 * its thrower; a sticker pack that must be bought stays locked. */
	@Test
	public void replyToABottle() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		State.Bottle bottle = bottle(ann, "Is anyone out there?");
		logIn(bob);
		savePacks();
		Bundle extras = extras("reply_bt");
		extras.putString("return_type", BottleSingleActivity.class.getSimpleName());
		extras.putInt("bttype_id", bottle.btid);
		ExpandEditActivity composer = compose(extras);

		composer.findViewById(R.id.expand_stickers).performClick();
		ViewGroup packs = (ViewGroup) composer.findViewById(R.id.stickers_bottombar);
		packs.getChildAt(1).performClick();
		choose("Unlock");
		waitFor(() -> "This sticker pack has not been bought, and it cannot be bought here.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, new StickersPackTable().getStickDir().get(1).getUnlocked());
		packs.getChildAt(0).performClick();
		final GridView grid = (GridView) composer.findViewById(R.id.expand_sticker_grid);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 6);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 103);
		assertTrue(composer.findViewById(R.id.expand_paster).isShown());
		send(composer, "I am!");

		State.Feed feed = bottle.feeds.get(0);
		assertEquals(bob.uid, feed.uid);
		assertEquals(1, feed.type);
		assertEquals("I am!", feed.content);
		assertEquals("Lisbon, Portugal", feed.location);
		assertTrue(feed.pokepic.endsWith("/files/paster-103.png"));
		assertTrue(fetch(feed.pokepic).length > 0);
		State.Notice notice = server.state().notices.values().iterator().next();
		assertEquals(ann.uid, notice.uid);
		assertEquals(bottle.btid, notice.btid);
		assertEquals(Activity.RESULT_OK, shadowOf(composer).getResultCode());
		assertTrue(shadowOf(composer).getResultIntent().getBooleanExtra("need_refresh", false));
		assertTrue(AppContext.getInstance().isFromBottleSingle());
		// the thrower's bottle shows the reply among its lines
		logIn(ann);
		BottleTimelineInfo mine = new Gson().fromJson(HttpUtils.doGet(OPENAPI + "get_bt_timeline.json?clitype=2&language=0"
				+ "&login_uid=" + ann.uid + "&login_token=" + AppContext.getInstance().getLogin_token()
				+ "&mode=4&btid=" + bottle.btid + "&page=1&count=10&feedscount=5&likescount=5"), BottleTimelineInfo.class);
		BottleFeedEntry line = mine.getBts_list().get(0).getBtfeeds_list().get(0);
		assertEquals("I am!", line.getFeed_content());
		assertEquals(feed.pokepic, line.getFeed_pokepic());
	}

	/** A private message with an emoji, from a conversation (ConversationListActivity): kept for both
	 * users, and the conversation shows it once back. */
	@Test
	public void sendAMessage() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		logIn(ann);
		savePlace();
		ActivityController<ConversationListActivity> talk = Robolectric.buildActivity(ConversationListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ConversationListActivity.class).putExtra("ouid", bob.uid)).setup();
		talk.get().findViewById(R.id.bt_comment).performClick();
		ExpandEditActivity composer = (ExpandEditActivity) launchNext();

		EditText text = (EditText) composer.findViewById(R.id.expand_edit);
		text.setText("See you at the harbour ");
		text.setSelection(text.length());
		composer.findViewById(R.id.expand_emotion).performClick();
		waitFor(() -> emojiGrid(composer) != null);
		GridView emoji = emojiGrid(composer);
		emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
		composer.findViewById(R.id.topbar_confirm).performClick();
		waitFor(composer::isFinishing);

		State.Message message = server.state().messages.values().iterator().next();
		assertEquals(ann.uid, message.from);
		assertEquals(bob.uid, message.to);
		assertEquals("See you at the harbour [smile]", message.content);
		assertEquals("Lisbon, Portugal", message.location);
		talk.pause().resume();
		ListView messages = (ListView) talk.get().findViewById(R.id.notice_list);
		waitFor(() -> rowShowing(messages, "See you at the harbour") >= 0);
		logIn(bob);
		MyMessageInfo info = new Gson().fromJson(HttpUtils.doGet(OPENAPI + "get_mymessageslist.json?clitype=2&language=0&login_uid="
				+ bob.uid + "&login_token=" + AppContext.getInstance().getLogin_token() + "&ouid=" + ann.uid
				+ "&count=10&page=1"), MyMessageInfo.class);
		assertEquals("See you at the harbour [smile]", info.getMessages_list().get(0).getContent());
	}

	/** A photo from the satellite menu's "upload a public photo": picked from the gallery, cropped and
	 * edited, then kept on the server in the user's default album and served back. */
	@Test
	public void uploadAPhoto() throws Exception {
		State.User ann = register("ann");
		logIn(ann);
		Bundle extras = extras("upload_photo");
		extras.putInt("albumid", 0);
		extras.putInt("ouid", ann.uid);
		extras.putString("sendType", "1");
		ExpandEditActivity composer = compose(extras);

		choose("Choose from gallery");
		IntentForResult pick = shadowOf(composer).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "harbour.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			out.write(resource("/server/data/pasters/104.png"));
		}
		shadowOf(composer).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		runStandIn(composer); // CropImage
		runStandIn(composer); // FeatherActivity
		send(composer, "The harbour at dawn");

		State.Photo photo = server.state().photos.values().iterator().next();
		assertEquals(ann.uid, photo.uid);
		assertEquals("The harbour at dawn", photo.content);
		assertEquals(1, photo.isPublic);
		State.Album album = server.state().albums.get(photo.albumid);
		assertTrue(album.isDefault);
		assertEquals(ann.uid, album.uid);
		String name = photo.bigpic.substring(photo.bigpic.indexOf("/files/") + "/files/".length());
		assertTrue(java.util.Arrays.equals(server.state().files.get(name).bytes, fetch(photo.bigpic)));
		assertTrue(AppContext.getInstance().isPhotoTimelineAllRefresh());
		// in the user's moments, in the default album
		PhotoTimelineInfo moments = new Gson().fromJson(HttpUtils.doGet(OPENAPI + "get_photo_timeline.json?clitype=2&language=0"
				+ "&login_uid=" + ann.uid + "&login_token=" + AppContext.getInstance().getLogin_token() + "&mode=6&ouid=" + ann.uid
				+ "&page=1&count=10&feedscount=3&likescount=3"), PhotoTimelineInfo.class);
		assertEquals(photo.picid, moments.getPics_list().get(0).getPicid());
		assertEquals("My photos", moments.getPics_list().get(0).getAlbum_title());
	}

	/** A friend request from UserSpaceActivity and a profile exchange asked from ChooseFriendActivity:
	 * each a notice for the other user; the exchange opens a session, which is shown next. */
	@Test
	public void askForFriendshipAndAnExchange() throws Exception {
		State.User ann = register("ann");
		State.User bob = register("bob");
		logIn(ann);
		Bundle extras = extras("apply_friend");
		extras.putInt("ouid", bob.uid);
		send(compose(extras), "We met on the ferry");

		State.FriendRequest request = server.state().friendRequests.get(0);
		assertEquals(ann.uid, request.from);
		assertEquals(bob.uid, request.to);
		assertEquals("We met on the ferry", request.message);

		extras = extras("reply_infoex");
		extras.putInt("ouid", bob.uid);
		extras.putString("reply_infoex_type", "apply");
		send(compose(extras), "Shall we swap profiles?");

		State.Exchange exchange = server.state().exchanges.values().iterator().next();
		assertEquals(1, exchange.type);
		assertEquals(ann.uid, exchange.uid);
		assertEquals(bob.uid, exchange.ouid);
		assertEquals(0, exchange.status);
		assertEquals("asked to exchange profiles", exchange.feeds.get(0).content);
		assertEquals("Shall we swap profiles?", exchange.feeds.get(0).comment);
		assertEquals(2, server.state().notices.size());
		for (State.Notice notice : server.state().notices.values()) {
			assertEquals(bob.uid, notice.uid);
			assertEquals(ann.uid, notice.fromUid);
		}
		assertEquals(3, server.state().notices.get(1).type);
		Intent session = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ExchangeInfoDetailActivity.class.getName(), session.getComponent().getClassName());
		assertEquals(bob.uid, session.getIntExtra("ouid", 0));
	}

	/** Renaming an album from AlbumsActivity's menu, through submit_form as the category screen does; the
	 * albums are shown again with the new name. */
	@Test
	public void editAnAlbum() throws Exception {
		State.User ann = register("ann");
		logIn(ann);
		State.Album album = new State.Album();
		synchronized (server.state()) {
			album.albumid = server.state().nextId("album");
			album.uid = ann.uid;
			album.title = "Summer";
			server.state().albums.put(album.albumid, album);
		}
		AlbumsActivity albums = Robolectric.buildActivity(AlbumsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AlbumsActivity.class).putExtra("ouid", ann.uid)).setup().get();
		GridView grid = (GridView) albums.findViewById(R.id.user_album_grid);
		waitFor(() -> rowShowing(grid, "Summer") >= 0);
		int row = rowShowing(grid, "Summer");
		grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
		choose(albums.getString(R.string.album_edit));
		IntentForResult edit = shadowOf(albums).getNextStartedActivityForResult();
		ExpandEditActivity composer = Robolectric.buildActivity(ExpandEditActivity.class, edit.intent).setup().get();
		EditText text = (EditText) composer.findViewById(R.id.expand_edit);
		assertEquals("Summer", text.getText().toString());

		send(composer, "Summer by the sea");

		assertEquals("Summer by the sea", album.title);
		shadowOf(albums).receiveResult(edit.intent, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
		waitFor(() -> rowShowing(grid, "Summer by the sea") >= 0);
	}

	/** Empty text where the mode needs it is refused on the spot; a refusal of the server is shown. */
	@Test
	public void refusals() throws Exception {
		State.User ann = register("ann");
		State.Bottle bottle = bottle(ann, "Message in a bottle");
		logIn(ann);
		Bundle extras = extras("reply_bt");
		extras.putInt("bttype_id", bottle.btid);
		ExpandEditActivity composer = compose(extras);

		((EditText) composer.findViewById(R.id.expand_edit)).setText("   ");
		composer.findViewById(R.id.topbar_confirm).performClick();
		assertEquals("Please write something first", ShadowToast.getTextOfLatestToast());
		assertFalse(composer.isFinishing());

		synchronized (server.state()) {
			server.state().bottles.clear();
		}
		((EditText) composer.findViewById(R.id.expand_edit)).setText("Too late?");
		composer.findViewById(R.id.topbar_confirm).performClick();
		waitFor(() -> "This bottle is gone.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(composer.isFinishing());
	}

	// ---- helpers

	private static Bundle extras(String fromType) {
		Bundle extras = new Bundle();
		extras.putString("from_type", fromType);
		return extras;
	}

	/** Starts the composer as its callers do. */
	private static ExpandEditActivity compose(Bundle extras) {
		savePlace();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpandEditActivity.class).putExtras(extras);
		return Robolectric.buildActivity(ExpandEditActivity.class, intent).setup().get();
	}

	/** The user's place as the log-in left it: Lisbon. */
	private static void savePlace() {
		RuntimeEnvironment.getApplication().getSharedPreferences("Preferences_userinfo", Context.MODE_PRIVATE).edit()
				.putString("geocode_json", "{\"results\":[{\"address_components\":["
						+ "{\"long_name\":\"Lisbon\",\"types\":[\"locality\",\"political\"]},"
						+ "{\"long_name\":\"Portugal\",\"types\":[\"country\",\"political\"]}]}]}")
				.commit();
	}

	/** Writes the text and sends it; waits until the composer is done. */
	private static void send(ExpandEditActivity composer, String text) {
		((EditText) composer.findViewById(R.id.expand_edit)).setText(text);
		composer.findViewById(R.id.topbar_confirm).performClick();
		waitFor(composer::isFinishing);
	}

	/** The grid of the emoji panel, once shown. */
	private static GridView emojiGrid(ExpandEditActivity composer) {
		View panel = composer.getSupportFragmentManager().findFragmentById(R.id.emojicons).getView();
		return panel == null || !panel.isShown() ? null : find(panel, GridView.class);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The user's sticker packs (a free one, unlocked, and one to be bought) kept in StickersPackTable
	 * from get_loginuser_info, as the bottle tab does when the app starts. */
	private static void savePacks() {
		LoginUserInfo info = new Gson().fromJson(HttpUtils.doGet(OPENAPI + "get_loginuser_info.json?clitype=2&language=0&login_uid="
				+ AppContext.getInstance().getLogin_uid() + "&login_token=" + AppContext.getInstance().getLogin_token()),
				LoginUserInfo.class);
		StickersPackTable packs = new StickersPackTable();
		packs.clearTalbe();
		for (PasterDirConfigEntry pack : info.getPasterdir_privs_list()) {
			packs.saveStickDir(pack);
		}
		assertEquals(2, packs.getStickDir().size());
	}

	/** Runs the stand-in screen (crop, photo editor) the composer started for a result and hands the
	 * result back. */
	private static void runStandIn(Activity caller) {
		IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
		Class<? extends Activity> type;
		try {
			type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		Activity standIn = Robolectric.buildActivity(type, next.intent).create().get();
		shadowOf(caller).receiveResult(next.intent, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
	}

	private static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static byte[] resource(String path) throws Exception {
		try (InputStream in = ComposerTest.class.getResourceAsStream(path)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}
}
