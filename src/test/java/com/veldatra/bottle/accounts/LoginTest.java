package com.veldatra.bottle.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.ForgetPasswordActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Data;
import server.State;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountsTest {

	/** Splash, "I have an account", name and password: the stand-in hands out uid and token, the app keeps them and opens home. */
	@Test
	public void logInOpensHome() throws Exception {
		State.User alice = register("alice");
		splash().findViewById(R.id.splash_has_account).performClick();
		Activity login = launchNext();
		assertTrue(login instanceof LoginActivity);

		setText(login, R.id.login_account, "alice@mail.example");
		setText(login, R.id.login_password, "secret");
		login.findViewById(R.id.login).performClick();

		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(alice.uid, savedUid());
		String token = prefs("Preferences_userinfo").getString("login_token", null);
		synchronized (server.state()) {
			assertEquals(Integer.valueOf(alice.uid), server.state().tokens.get(token));
		}
	}

	/** A wrong password shows the stand-in's message; empty fields are refused before asking. */
	@Test
	public void wrongPasswordAndEmptyFieldsAreRefused() throws Exception {
		register("alice");
		splash().findViewById(R.id.splash_has_account).performClick();
		Activity login = launchNext();

		login.findViewById(R.id.login).performClick();
		waitForToast(login.getString(R.string.login_txt_register_error_account));
		setText(login, R.id.login_account, "alice");
		login.findViewById(R.id.login).performClick();
		waitForToast(login.getString(R.string.login_txt_reset_error));

		setText(login, R.id.login_password, "not the password");
		login.findViewById(R.id.login).performClick();
		waitForToast(Data.text("wrong_password", 0));
		assertEquals(0, savedUid());
		assertFalse(login.isFinishing());
	}

	/** "Forgot password": the stand-in mails a new password, which then logs in. */
	@Test
	public void resetPasswordMailsANewOne() throws Exception {
		State.User alice = register("alice");
		splash().findViewById(R.id.splash_has_account).performClick();
		Activity login = launchNext();
		login.findViewById(R.id.login_forget).performClick();
		Activity forget = launchNext();
		assertTrue(forget instanceof ForgetPasswordActivity);

		setText(forget, R.id.forget_password_email, "nobody@mail.example");
		forget.findViewById(R.id.forget_password_reset).performClick();
		waitForToast(Data.text("no_email", 0));

		setText(forget, R.id.forget_password_email, "alice@mail.example");
		forget.findViewById(R.id.forget_password_reset).performClick();
		waitForToast(Data.text("reset_sent", 0));
		String password;
		synchronized (server.state()) {
			List<String> mails = server.state().mails.get("alice@mail.example");
			password = mails.get(0).substring(Data.text("reset_mail", 0).length());
			assertEquals(alice.password, password);
		}

		forget.finish();
		setText(login, R.id.login_account, "alice");
		setText(login, R.id.login_password, password);
		login.findViewById(R.id.login).performClick();
		assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals(alice.uid, savedUid());
	}
}
