package com.veldatra.bottle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.veldatra.bottle.util.AppContext;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.State;
import server.StubServer;

/** Starts the server stand-in on the setting's port (res/values server_url) around each test. */
public abstract class ServerTest {

	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start(StubServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** A user registered on the stand-in, with password "secret". */
	protected State.User register(String name) {
		synchronized (server.state()) {
			State.User user = server.state().addUser();
			user.username = name;
			user.email = name + "@mail.example";
			user.password = "secret";
			user.nickname = name;
			return user;
		}
	}

	/** The user logged in on this device, as LoginActivity leaves it: the saved uid and token. */
	protected void logIn(State.User user) {
		String token;
		synchronized (server.state()) {
			token = server.state().issueToken(user.uid);
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("Preferences_userinfo", Context.MODE_PRIVATE).edit()
				.putInt("login_uid", user.uid).putString("login_token", token).commit();
		AppContext.getInstance().setLogin_uid(user.uid);
		AppContext.getInstance().setLogin_token(token);
	}

	/** Starts the activity that the app asked for last, as Android would. */
	public static Activity launchNext() throws ClassNotFoundException {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (work on UICore's threads included). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
