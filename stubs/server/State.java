package server;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server stand-in (see StubServer): everything it holds, in memory. Each started
 * server has its own State. Requests are handled while holding this object's lock, so code
 * outside a request (a test checking what the server now holds) locks it too.
 *
 * Each area keeps its records here as a map from id to a small record class, and takes new ids
 * from nextId(kind). Users and login tokens are here now; bottles, replies, likes, friends,
 * groups, exchanges, photos, albums, messages, notices, pokes, tasks, footprints and uploaded
 * files join them as their endpoints are written.
 */
public final class State {

	/** A registered account. */
	public static final class User {
		public final int uid;
		public String username;
		public String email;
		public String password;
		public String nickname;
		/** 0 unknown, 1 male, 2 female. */
		public int sex;
		/** URL of the current avatar, or null. */
		public String avatar;
		public final long created = System.currentTimeMillis();

		User(int uid) {
			this.uid = uid;
		}
	}

	/** Users by uid, in order of registration. */
	public final Map<Integer, User> users = new LinkedHashMap<>();
	/** Issued login tokens and the uid each was issued to. */
	public final Map<String, Integer> tokens = new HashMap<>();

	/** The last id handed out per kind of record ("user", "bottle", ...). */
	private final Map<String, Integer> lastIds = new HashMap<>();

	State() {
		// The account that receives feedback, under the uid that other_config.feedback_uid names.
		JsonObject config = Data.load("config.json").getAsJsonObject();
		JsonObject feedback = config.getAsJsonObject("feedback_account");
		User user = addUser(config.getAsJsonObject("other_config").get("feedback_uid").getAsInt());
		user.username = feedback.get("username").getAsString();
		user.nickname = feedback.get("nickname").getAsString();
	}

	/** A fresh id for a record of this kind: 1, 2, 3 ... */
	public int nextId(String kind) {
		return lastIds.merge(kind, 1, Integer::sum);
	}

	/** Registers a user under a fresh uid. */
	public User addUser() {
		return addUser(nextId("user"));
	}

	private User addUser(int uid) {
		lastIds.merge("user", uid, Math::max);
		User user = new User(uid);
		users.put(uid, user);
		return user;
	}

	/** The user whose user name or e-mail address this is (case ignored), or null. */
	public User findUser(String nameOrEmail) {
		if (nameOrEmail == null) {
			return null;
		}
		for (User user : users.values()) {
			if (nameOrEmail.equalsIgnoreCase(user.username) || nameOrEmail.equalsIgnoreCase(user.email)) {
				return user;
			}
		}
		return null;
	}

	/** Issues a new login token for the user. */
	public String issueToken(int uid) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, uid);
		return token;
	}

	/** Ends a login: the token is no longer accepted. */
	public void revokeToken(String token) {
		tokens.remove(token);
	}

	/** The user the token was issued to, when that is uid; otherwise null. */
	public User userForToken(int uid, String token) {
		Integer owner = token == null ? null : tokens.get(token);
		if (owner == null || owner != uid) {
			return null;
		}
		return users.get(uid);
	}
}
