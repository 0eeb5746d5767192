package com.veldatra.bottle.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RadioGroup;

import com.veldatra.bottle.MediaProvider;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.ui.BindLoginActivity;
import com.veldatra.bottle.ui.BindRegisterActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.LoginPlatformActivity;
import com.veldatra.bottle.ui.SetAvatarAndNameActivity;

import java.io.File;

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
public class PlatformTest extends AccountsTest {

	/** QQ sign-in not bound yet: bind it to an existing account with its password; the next QQ sign-in logs straight in. */
	@Test
	public void bindQQToAnAccountThenLogInWithIt() throws Exception {
		State.User alice = register("alice");
		Activity platform = signInWithQQ(splash());
		platform.findViewById(R.id.login_platform_bind_login).performClick();
		Activity bind = launchNext();
		assertTrue(bind instanceof BindLoginActivity);

		setText(bind, R.id.bind_login_account, "alice");
		setText(bind, R.id.bind_login_password, "wrong");
		bind.findViewById(R.id.bind_login_bind).performClick();
		waitForToast(Data.text("wrong_password", 0));
		setText(bind, R.id.bind_login_password, "secret");
		bind.findViewById(R.id.bind_login_bind).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(alice.uid, savedUid());
		synchronized (server.state()) {
			assertEquals(1, alice.platforms.size());
			assertTrue(alice.platforms.containsKey(3)); // open_type of QQ
		}

		// logged out on this device; QQ still signs in as the same QQ user
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		prefs("Preferences_userinfo").edit().clear().commit();
		Activity again = launchNextOf(splash(), R.id.splash_login_with_other);
		again.findViewById(R.id.login_platform_qq).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(alice.uid, savedUid());
	}

	/** After another user logged out on this device, QQ sign-in, "register": a new account bound to QQ, then a photo
	 * from the camera and a nickname, then home. */
	@Test
	public void registerThenSetAvatarAndNickname() throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		logIn(register("alice"));
		Activity platform = signInWithQQ(logOutFromHome());
		platform.findViewById(R.id.login_platform_bind_register).performClick();
		Activity register = launchNext();
		assertTrue(register instanceof BindRegisterActivity);

		setText(register, R.id.bind_register_account, "bob");
		setText(register, R.id.bind_register_email, "bob@mail.example");
		((RadioGroup) register.findViewById(R.id.bind_register_radioGroup)).check(R.id.bind_register_male);
		setText(register, R.id.bind_register_password, "bobsecret");
		setText(register, R.id.bind_register_repassword, "bobsecret");
		register.findViewById(R.id.bind_register_bind).performClick();
		Activity name = launchNextWhenStarted();
		assertTrue(name instanceof SetAvatarAndNameActivity);
		State.User bob;
		synchronized (server.state()) {
			bob = server.state().findUser("bob");
			assertEquals("bob@mail.example", bob.email);
			assertEquals(1, bob.sex);
			assertTrue(bob.platforms.containsKey(3));
		}
		assertEquals(bob.uid, savedUid());

		name.findViewById(R.id.set_avatar_image).performClick();
		dialog();
		choose(name.getString(R.string.expand_edit_take_photo));
		ShadowActivity.IntentForResult camera = startedForResult(name);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(name).receiveResult(camera.intent, Activity.RESULT_OK, null);
		runForResult(name); // the crop screen

		setText(name, R.id.set_avatar_nickname_edit, "Bobby");
		name.findViewById(R.id.set_avatar_done).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		String avatar;
		synchronized (server.state()) {
			assertEquals("Bobby", bob.nickname);
			avatar = bob.avatar;
			assertNotNull(server.state().files.get(avatar.substring(avatar.lastIndexOf('/') + 1)));
		}
		// the app read the new user's data back from get_loginuser_info
		LoginUserInfoEntry saved = new LoginUserInfoTable().getLoginUserInfo(bob.uid);
		assertEquals("Bobby", saved.getNickname());
		assertEquals(avatar, saved.getAvatar());
		assertEquals(1, saved.getQqok());
	}

	/** The register form refuses empty and short fields before asking; a taken name gets the stand-in's message. */
	@Test
	public void registerRefusals() throws Exception {
		register("alice");
		Activity platform = signInWithQQ(splash());
		platform.findViewById(R.id.login_platform_bind_register).performClick();
		Activity register = launchNext();

		register.findViewById(R.id.bind_register_bind).performClick();
		waitForToast(register.getString(R.string.login_txt_register_error_account));
		setText(register, R.id.bind_register_account, "alice");
		setText(register, R.id.bind_register_email, "alice2@mail.example");
		register.findViewById(R.id.bind_register_bind).performClick();
		waitForToast(register.getString(R.string.login_txt_register_error_sex));
		((RadioGroup) register.findViewById(R.id.bind_register_radioGroup)).check(R.id.bind_register_female);
		setText(register, R.id.bind_register_password, "abc");
		setText(register, R.id.bind_register_repassword, "abc");
		register.findViewById(R.id.bind_register_bind).performClick();
		waitForToast(register.getString(R.string.login_txt_error_pwd_not_enough));

		setText(register, R.id.bind_register_password, "abcdef");
		setText(register, R.id.bind_register_repassword, "abcdef");
		register.findViewById(R.id.bind_register_bind).performClick();
		waitForToast(Data.text("account_taken", 0));
		synchronized (server.state()) {
			assertEquals(2, server.state().users.size()); // the feedback account and alice
		}
		assertFalse(register.isFinishing());
	}

	/** Splash, "log in with another account", QQ: the QQ account is not bound, so the screen offers bind or register. */
	private Activity signInWithQQ(Activity splash) throws Exception {
		Activity platform = launchNextOf(splash, R.id.splash_login_with_other);
		assertTrue(platform instanceof LoginPlatformActivity);
		platform.findViewById(R.id.login_platform_qq).performClick();
		waitFor(() -> platform.findViewById(R.id.login_platform_bind_layout).getVisibility() == View.VISIBLE);
		assertTrue(textOf(platform, R.id.login_platform_nickname).startsWith(platform.getString(R.string.login_txt_hello)));
		return platform;
	}

	private static Activity launchNextOf(Activity screen, int button) throws Exception {
		screen.findViewById(button).performClick();
		return launchNext();
	}

	private static Activity launchNextWhenStarted() throws Exception {
		nextStarted();
		return launchNext();
	}
}
