package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * Part of the server stand-in (see StubServer): accounts. Log-in with a password (login.json),
 * with another platform's account (check_bind.json, bind_login.json), registration
 * (bind_register.json), a new password by e-mail (reset_password.json), log-out (logout.json),
 * the logged-in user's own data (get_loginuser_info.json) and the avatar and nickname set right
 * after registering (set_avatar_nickname.json).
 *
 * The log-in answers are read by LoginActivity, LoginPlatformActivity, BindLoginActivity and
 * BindRegisterActivity: results.login_uid (0 when refused, with errmsg), login_token and
 * geocode_json. The other writes answer results.success (1 with successmsg, 0 with errmsg).
 */
final class AccountApi {

	/** The open_type of each platform (domain.PlatformBindConfig) and its flag in loginuser_info. */
	private static final String[] BIND_FLAGS = { null, "sinaok", "tqqok", "qqok", "renrenok", "doubanok", "twitterok",
			"facebookok" };

	private static final SecureRandom RANDOM = new SecureRandom();

	private AccountApi() {
	}

	static void register(StubServer server) {
		server.on("login", logIn(AccountApi::login));
		server.on("check_bind", logIn(AccountApi::checkBind));
		server.on("bind_login", logIn(AccountApi::bindLogin));
		server.on("bind_register", logIn(AccountApi::bindRegister));
		server.on("reset_password", Request.action(AccountApi::resetPassword));
		server.on("logout", Request.action(AccountApi::logout));
		server.on("get_loginuser_info", AccountApi::loginUserInfo);
		server.on("set_avatar_nickname", Request.action(AccountApi::setAvatarNickname));
	}

	// ---- answers

	/** A log-in endpoint: a refusal answers login_uid 0 with the reason. */
	static StubServer.Endpoint logIn(StubServer.Endpoint endpoint) {
		return req -> {
			try {
				return endpoint.answer(req);
			} catch (Request.Failure f) {
				JsonObject answer = Request.results(0, f.getMessage());
				answer.getAsJsonObject("results").addProperty("login_uid", 0);
				return answer;
			}
		};
	}

	/** Logs the user in on this device: a new token, the reported position kept. */
	private static JsonObject loggedIn(Request req, State.User user) {
		double lat = req.doubleParam("lat", 0), lng = req.doubleParam("lng", 0);
		if (lat != 0 || lng != 0) {
			user.lat = lat;
			user.lng = lng;
		}
		JsonObject answer = Request.ok();
		JsonObject results = answer.getAsJsonObject("results");
		results.addProperty("login_uid", user.uid);
		results.addProperty("login_token", req.state().issueToken(user.uid));
		// The place of the position is looked up later (HomeActivity's loginuser_geocode and the
		// geocoding it falls back on); the log-in answer carries none.
		results.addProperty("geocode_json", "");
		return answer;
	}

	// ---- log-in

	/** POST login.json: username (or e-mail) and password. */
	static Object login(Request req) {
		State.User user = req.state().findUser(req.require("username"));
		if (user == null) {
			throw new Request.Failure(req.text("no_account"));
		}
		if (!req.require("password").equals(user.password)) {
			throw new Request.Failure(req.text("wrong_password"));
		}
		return loggedIn(req, user);
	}

	/** POST check_bind.json: the user the platform account is bound to is logged in; else login_uid 0. */
	static Object checkBind(Request req) {
		State.User user = boundUser(req.state(), req.intParam("open_type", 0), req.require("open_uid"));
		if (user == null) {
			JsonObject answer = Request.ok();
			answer.getAsJsonObject("results").addProperty("login_uid", 0);
			return answer;
		}
		return loggedIn(req, user);
	}

	/** POST bind_login.json: username and password of an existing user, and the platform account to bind. */
	static Object bindLogin(Request req) {
		State.User user = req.state().findUser(req.require("username"));
		if (user == null) {
			throw new Request.Failure(req.text("no_account"));
		}
		if (!req.require("password").equals(user.password)) {
			throw new Request.Failure(req.text("wrong_password"));
		}
		bind(req, user);
		return loggedIn(req, user);
	}

	/** POST bind_register.json: a new user (username, email, password, sex, invite_code), bound to the
	 * platform account when one is sent. */
	static Object bindRegister(Request req) {
		State state = req.state();
		String username = req.require("username").trim();
		String email = req.require("email").trim();
		String password = req.require("password");
		if (state.findUser(username) != null) {
			throw new Request.Failure(req.text("account_taken"));
		}
		if (state.findUser(email) != null) {
			throw new Request.Failure(req.text("email_taken"));
		}
		if (password.length() < 6) {
			throw new Request.Failure(req.text("password_short"));
		}
		int openType = req.intParam("open_type", 0);
		String openUid = req.param("open_uid", "");
		if (openType > 0 && !openUid.isEmpty() && boundUser(state, openType, openUid) != null) {
			throw new Request.Failure(req.text("platform_bound"));
		}
		State.User user = state.addUser();
		user.username = username;
		user.email = email;
		user.password = password;
		user.sex = req.intParam("sex", 0);
		String nickname = req.param("nickname", "").trim();
		user.nickname = nickname.isEmpty() ? null : nickname;
		String invite = req.param("invite_code", "").trim();
		user.inviteCode = invite.isEmpty() ? null : invite;
		bind(req, user);
		return loggedIn(req, user);
	}

	/** Binds the platform account that the request sends (open_type, open_uid), if any, to the user. */
	private static void bind(Request req, State.User user) {
		int openType = req.intParam("open_type", 0);
		String openUid = req.param("open_uid", "");
		if (openType <= 0 || openUid.isEmpty()) {
			return;
		}
		State.User other = boundUser(req.state(), openType, openUid);
		if (other != null && other != user) {
			throw new Request.Failure(req.text("platform_bound"));
		}
		user.platforms.put(openType, openUid);
	}

	/** The user a platform account is bound to, or null. */
	private static State.User boundUser(State state, int openType, String openUid) {
		for (State.User user : state.users.values()) {
			if (openUid.equals(user.platforms.get(openType))) {
				return user;
			}
		}
		return null;
	}

	/** POST reset_password.json: email. The user gets a new password, sent to that address. */
	static Object resetPassword(Request req) {
		String email = req.require("email").trim();
		State.User user = null;
		for (State.User candidate : req.state().users.values()) {
			if (email.equalsIgnoreCase(candidate.email)) {
				user = candidate;
			}
		}
		if (user == null) {
			throw new Request.Failure(req.text("no_email"));
		}
		StringBuilder password = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
		}
		user.password = password.toString();
		req.state().mails.computeIfAbsent(user.email, k -> new ArrayList<>()).add(req.text("reset_mail") + password);
		return Request.done(req.text("reset_sent"));
	}

	/** POST logout.json: the token is no longer accepted. */
	static Object logout(Request req) {
		req.login();
		req.state().revokeToken(req.param("login_token"));
		return Request.done(req.text("logged_out"));
	}

	// ---- the logged-in user

	/** GET get_loginuser_info.json: domain.LoginUserInfo. */
	static Object loginUserInfo(Request req) {
		State.User user = req.login();
		JsonObject info = new JsonObject();
		info.addProperty("avatar", user.avatar == null ? "" : user.avatar);
		info.addProperty("nickname", user.nickname == null ? "" : user.nickname);
		info.addProperty("doing", user.doing == null ? "" : user.doing);
		for (int openType = 1; openType < BIND_FLAGS.length; openType++) {
			info.addProperty(BIND_FLAGS[openType], user.platforms.containsKey(openType) ? 1 : 0);
		}
		info.addProperty("basicinfo_tip", req.text("basicinfo_tip"));
		info.addProperty("basicinfo_fullfill", SettingsApi.basicInfoFull(user) ? 1 : 0);
		info.addProperty("basicinfo_intro", req.text("basicinfo_intro"));
		boolean hasPhoto = false;
		for (State.Photo photo : req.state().photos.values()) {
			hasPhoto |= photo.uid == user.uid;
		}
		// the tip on posting a photo is for users who have posted none yet
		info.addProperty("show_postpic_tips", hasPhoto ? "0" : "1");
		JsonObject answer = Request.ok();
		answer.add("loginuser_info", info);
		// The sticker packs the user may use (the composer's, server/data/pasters.json).
		answer.add("pasterdir_privs_list", ComposerApi.pasterDirs(req));
		return answer;
	}

	/** POST (multipart) set_avatar_nickname.json: nickname, and pic when the user picked one. */
	static Object setAvatarNickname(Request req) {
		State.User user = req.login();
		user.nickname = req.require("nickname").trim();
		Request.Upload pic = req.file("pic");
		if (pic != null) {
			addAvatar(req, user, pic);
		}
		return Request.done(req.text("saved"));
	}

	/** Keeps the picture as a new avatar of the user and makes it the default one. */
	static void addAvatar(Request req, State.User user, Request.Upload pic) {
		String url = req.url(req.state().store(pic));
		user.avatars.put(req.state().nextId("avatar"), url);
		user.avatar = url;
	}
}
