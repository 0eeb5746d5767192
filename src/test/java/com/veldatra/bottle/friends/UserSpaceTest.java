package com.veldatra.bottle.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.UserSpaceActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

@RunWith(RobolectricTestRunner.class)
public class UserSpaceTest extends FriendsTest {

	/** A friend's space: mood and news; a memo written in the composer; the friend filed under another group from the title. */
	@Test
	public void friendsSpaceNewsAndGroup() throws Exception {
		State.User me = register("me"), ann = register("ann");
		friends(me, ann);
		bottle(ann, "Message in a bottle");
		synchronized (server.state()) {
			ann.doing = "sailing";
			State.Photo photo = new State.Photo();
			photo.picid = server.state().nextId("photo");
			photo.uid = ann.uid;
			photo.content = "Sunset";
			server.state().photos.put(photo.picid, photo);
		}
		logIn(me);
		UserSpaceActivity space = start(UserSpaceActivity.class, new Intent().putExtra("ouid", ann.uid));
		TextView type = space.findViewById(R.id.user_space_title);
		ListView list = space.findViewById(R.id.refresh_view);
		waitFor(() -> type.getText().toString().startsWith("Friend(") && hasRow(list, "ann threw a bottle: Message in a bottle"));
		assertTrue(hasRow(list, "ann posted a photo: Sunset"));
		assertEquals("Mood: sailing", ((TextView) space.findViewById(R.id.user_space_doing)).getText().toString());

		space.findViewById(R.id.user_space_more).performClick();
		choose("Set memo");
		Intent edit = nextIntent();
		ExpandEditActivity composer = Robolectric.buildActivity(ExpandEditActivity.class, edit).setup().get();
		((EditText) composer.findViewById(R.id.expand_edit)).setText("met at sea");
		composer.findViewById(R.id.topbar_confirm).performClick();
		waitFor(composer::isFinishing);
		shadowOf(space).receiveResult(edit, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
		TextView memo = space.findViewById(R.id.user_space_memo);
		waitFor(() -> "-met at sea".equals(memo.getText().toString()));
		synchronized (server.state()) {
			assertEquals("met at sea", me.friends.get(ann.uid).memo);
		}

		type.performClick();
		choose("Family");
		waitForToast("Friend moved to the group.");
		assertEquals("Friend(Family)", type.getText().toString());
		synchronized (server.state()) {
			State.Group second = server.state().groups.values().stream().filter(g -> g.uid == me.uid).skip(1).findFirst().get();
			assertEquals(second.groupid, me.friends.get(ann.uid).groupid);
		}
	}

	/** A bottle friend's space: our bottle; he goes on my blacklist; the see-through eye opens his profile. */
	@Test
	public void bottleFriendsSpaceBlacklistAndEye() throws Exception {
		State.User me = register("me"), bob = register("bob");
		bottle(bob, "Anyone there?", me);
		synchronized (server.state()) {
			bob.birthcityid = 2;
			bob.blood = "AB";
		}
		logIn(me);
		configured();
		UserSpaceActivity space = start(UserSpaceActivity.class, new Intent().putExtra("ouid", bob.uid));
		TextView type = space.findViewById(R.id.user_space_title);
		ListView list = space.findViewById(R.id.refresh_view);
		waitFor(() -> "Bottle friend".equals(type.getText().toString()) && hasRow(list, "bob Anyone there?"));

		space.findViewById(R.id.user_space_more).performClick();
		choose("Add to blacklist");
		choose("Yes");
		choose("Fraud");
		waitForToast("bob is on your blacklist now.");
		synchronized (server.state()) {
			assertTrue(me.blacklist.contains(bob.uid));
		}

		space.findViewById(R.id.user_space_profile).performClick();
		waitFor(() -> space.findViewById(R.id.user_info_excange) != null);
		space.findViewById(R.id.user_info_excange).performClick();
		choose("Use the see-through eye");
		assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Use the perspective eye to see bob's profile"));
		ShadowDialog.getLatestDialog().dismiss();

		View exchange = space.findViewById(R.id.user_space_excange);
		assertTrue(exchange.isShown());
		exchange.performClick();
		choose("Use the see-through eye");
		choose("Yes");
		waitForToast("You can see bob's profile now.");
		waitFor(() -> !exchange.isShown());
		space.findViewById(R.id.user_space_profile).performClick();
		waitFor(() -> space.findViewById(R.id.user_info_hometown) != null);
		assertEquals("Shanghai", ((TextView) space.findViewById(R.id.user_info_hometown)).getText().toString());
		assertEquals("AB", ((TextView) space.findViewById(R.id.user_info_blood_type)).getText().toString());
	}

	/** My space: a first avatar from the gallery (crop, editor, set_avatar), a second one, then the second made the main one. */
	@Test
	public void myAvatars() throws Exception {
		State.User me = register("me");
		logIn(me);
		UserSpaceActivity space = start(UserSpaceActivity.class, new Intent().putExtra("ouid", me.uid));
		TextView type = space.findViewById(R.id.user_space_title);
		waitFor(() -> "My space".equals(type.getText().toString()));

		addAvatar(space, R.id.user_space_useravatar1);
		String first;
		synchronized (server.state()) {
			first = me.avatar;
		}
		assertNotNull(first);
		addAvatar(space, R.id.user_space_useravatar2);
		synchronized (server.state()) {
			assertEquals(first, me.avatar);
			assertEquals(2, me.avatars.size());
			for (String avatar : me.avatars.values()) {
				assertNotNull(server.state().files.get(avatar.substring(avatar.lastIndexOf('/') + 1)));
			}
		}

		View frame = space.findViewById(R.id.user_space_useravatar_bg2);
		waitFor(() -> frame.getBackground() != null
				&& shadowOf(frame.getBackground()).getCreatedFromResId() == R.drawable.frame_avatar2_bg);
		space.findViewById(R.id.user_space_useravatar2).performClick();
		choose("Set as main avatar");
		waitForToast("Avatar set as your current one.");
		synchronized (server.state()) {
			assertNotEquals(first, me.avatar);
		}
	}

	/** Taps a free avatar place and goes through the gallery and the photo editor as a user would. */
	private void addAvatar(UserSpaceActivity space, int place) throws Exception {
		space.findViewById(place).performClick();
		choose("Choose from gallery");
		Intent pick = nextIntent();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Uri out = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(new File(out.getPath()))) {
			Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		shadowOf(space).receiveResult(pick, Activity.RESULT_OK, new Intent());
		Intent edit = nextIntent();
		FeatherActivity editor = Robolectric.buildActivity(FeatherActivity.class, edit).setup().get();
		shadowOf(space).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		waitForToast("Your avatar has been changed.");
		ShadowToast.reset();
	}
}
