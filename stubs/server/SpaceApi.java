package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Part of the server stand-in (see StubServer): a user's space (UserSpaceActivity), the news of
 * friends (FriendFeedActivity), avatars, the "perspective eye" and the bottle-friend level
 * (BtFriendLevelActivity).
 *
 * - Space type: 3 one's own, 0 a friend, 1 a bottle friend (FriendApi.shareBottle), 2 a stranger.
 * - The profile (info_visible) shows to oneself, to friends, after an accepted profile exchange,
 *   and to a user who used the perspective eye (trick_profile) on it.
 * - Avatars (User.avatars): a user keeps up to four (set_avatar adds or replaces one,
 *   set_default_avatar picks the one that is User.avatar). Modes as the space shows them: 1 the
 *   current one, 2 another one, 3 locked (the profile is not visible to the viewer), 4 a free
 *   place (one's own space).
 * - News: what a user did, newest first: bottles thrown, written lines on bottles, public photos
 *   posted, comments on other users' photos, new friendships. The friend feed holds the news of
 *   the user's friends; what came after the user last looked (User.seen "friendfeed") is new, as
 *   get_more_info counts it (HomeApi).
 * - Level: experience comes from what the user did (10 a bottle thrown, 5 a written line on a
 *   bottle, 5 a photo, 10 a friend); level L needs 50*L*(L+1) to go up (btlevel_upgrade), and
 *   gives a stamina (credit) of 10 + 10*L. Every user starts at level 1.
 * Levels and used perspective eyes are kept here, per State.
 */
final class SpaceApi {

	static final int AVATARS = 4;

	/** What this area keeps for a State. */
	static final class Spaces {
		final Map<Integer, Integer> levels = new HashMap<>();
		/** uid -> the users whose profile he looked at with the perspective eye. */
		final Map<Integer, Set<Integer>> tricks = new HashMap<>();
	}

	private static final Map<State, Spaces> SPACES = new WeakHashMap<>();

	private SpaceApi() {
	}

	static void register(StubServer server) {
		server.on("get_space_info", SpaceApi::spaceInfo);
		server.on("get_user_profileinfo", SpaceApi::profileInfo);
		server.on("get_user_btfeedslist", SpaceApi::userBottleFeeds);
		server.on("get_user_feedslist", SpaceApi::userFeeds);
		server.on("get_my_feedslist", SpaceApi::myFeeds);
		server.on("trick_profile", FriendApi.write(SpaceApi::trickProfile));
		server.on("set_avatar", FriendApi.write(SpaceApi::setAvatar));
		server.on("set_default_avatar", FriendApi.write(SpaceApi::setDefaultAvatar));
		server.on("get_user_btlevel", SpaceApi::userLevel);
		server.on("btlevel_upgrade", FriendApi.write(SpaceApi::upgradeLevel));
	}

	static synchronized Spaces of(State state) {
		return SPACES.computeIfAbsent(state, s -> new Spaces());
	}

	// ---- the space

	/** GET get_space_info.json?ouid=: space_info of ouid as the user sees it, and the user's groups. */
	static Object spaceInfo(Request req) {
		State.User me = req.login();
		State state = req.state();
		State.User o = FriendApi.user(req, "ouid");
		boolean own = o == me;
		State.FriendLink link = me.friends.get(o.uid);
		boolean visible = infoVisible(state, me, o);
		JsonObject s = new JsonObject();
		s.addProperty("uid", o.uid);
		s.addProperty("nickname", o.nickname);
		s.addProperty("sex", o.sex);
		s.addProperty("space_type", own ? 3 : link != null ? 0 : FriendApi.shareBottle(state, me.uid, o.uid) ? 1 : 2);
		s.addProperty("album_visible", FriendApi.albumVisible(state, me, o) ? 1 : 0);
		s.addProperty("avatar", PhotoApi.link(req, o.avatar));
		s.addProperty("avatar_small", PhotoApi.link(req, o.avatar));
		s.addProperty("country", FriendApi.text(o.country));
		s.addProperty("city", FriendApi.text(o.city));
		s.addProperty("memo", link == null ? "" : FriendApi.text(link.memo));
		s.addProperty("doing", FriendApi.text(o.doing));
		if (!own) {
			for (Map.Entry<String, String> r : FriendApi.relations(req, me, o).entrySet()) {
				s.addProperty(r.getKey(), r.getValue());
			}
		}
		State.Group group = link == null ? null : state.groups.get(link.groupid);
		s.addProperty("groupname", group == null ? "" : FriendApi.groupName(state, group, req.language()));
		level(req, s, o);
		s.addProperty("picex_show", own ? 0 : exchanging(state, me.uid, o.uid, 2) ? 1 : 2);
		s.addProperty("infoex_show", own ? 0 : exchanging(state, me.uid, o.uid, 1) ? 1 : 2);
		s.addProperty("friend_show", own || FriendApi.blocked(me, o) && link == null ? 0
				: link != null ? 3 : FriendApi.request(state, o.uid, me.uid) != null ? 2 : 1);
		s.addProperty("blacklist_show", own ? 0 : me.blacklist.contains(o.uid) ? 2 : 1);
		s.addProperty("sendmsg_mode", own ? 0 : talked(state, me.uid, o.uid) ? 1 : 2);
		s.addProperty("info_visible", visible ? 1 : 0);
		s.addProperty("trick_prompt", String.format(req.text("trick_prompt"), o.nickname));
		int exchanges = 0;
		for (State.Exchange x : state.exchanges.values()) {
			if (x.status == 1 && (x.uid == o.uid || x.ouid == o.uid)) {
				exchanges++;
			}
		}
		// the stand-in keeps no ratings of exchanges
		s.addProperty("excredit_count", exchanges);
		s.addProperty("excredit_goodcount", 0);
		s.addProperty("excredit_badcount", 0);
		JsonArray avatars = new JsonArray();
		for (Map.Entry<Integer, String> a : avatars(state, o).entrySet()) {
			boolean current = a.getValue().equals(o.avatar);
			JsonObject e = new JsonObject();
			e.addProperty("avatarid", a.getKey());
			e.addProperty("avatar_mode", current ? 1 : visible ? 2 : 3);
			e.addProperty("avatar_middlepic", current || visible ? a.getValue() : "");
			e.addProperty("avatar_bigpic", current || visible ? a.getValue() : "");
			avatars.add(e);
		}
		for (int i = avatars.size(); own && i < AVATARS; i++) {
			JsonObject e = new JsonObject();
			e.addProperty("avatarid", 0);
			e.addProperty("avatar_mode", 4);
			avatars.add(e);
		}
		s.add("avatars_list", avatars);
		JsonObject answer = Request.ok();
		answer.add("space_info", s);
		JsonArray groups = new JsonArray();
		for (State.Group g : FriendApi.groupsOf(state, me.uid)) {
			JsonObject e = new JsonObject();
			e.addProperty("groupid", g.groupid);
			e.addProperty("groupname", FriendApi.groupName(state, g, req.language()));
			groups.add(e);
		}
		answer.add("groups_list", groups);
		return answer;
	}

	/** Whether the user sees o's profile (see the class comment). */
	static boolean infoVisible(State state, State.User me, State.User o) {
		return me == o || state.friends(me.uid, o.uid) || FriendApi.exchanged(state, me.uid, o.uid, 1)
				|| of(state).tricks.getOrDefault(me.uid, Set.of()).contains(o.uid);
	}

	/** Whether the two users have an exchange of the type that was not turned down. */
	private static boolean exchanging(State state, int a, int b, int type) {
		for (State.Exchange x : state.exchanges.values()) {
			if (x.type == type && x.status != 2 && (x.uid == a && x.ouid == b || x.uid == b && x.ouid == a)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the two users have written to each other. */
	private static boolean talked(State state, int a, int b) {
		for (State.Message m : state.messages.values()) {
			if (m.from == a && m.to == b || m.from == b && m.to == a) {
				return true;
			}
		}
		return false;
	}

	/**
	 * GET get_user_profileinfo.json?ouid=: profile_info, from the basic info, education and companies of
	 * the settings; only the city to live in shows while the profile is not visible.
	 */
	static Object profileInfo(Request req) {
		State.User me = req.login();
		State.User o = FriendApi.user(req, "ouid");
		int lang = req.language();
		boolean visible = infoVisible(req.state(), me, o);
		JsonObject p = new JsonObject();
		p.addProperty("info_visible", visible ? 1 : 0);
		p.addProperty("residecity", city(o.residecityid, lang));
		if (visible) {
			p.addProperty("hometown", city(o.birthcityid, lang));
			p.addProperty("workcity", city(o.workcityid, lang));
			p.addProperty("birthday", o.birthyear > 0 ? String.format("%04d-%02d-%02d", o.birthyear, o.birthmonth, o.birthday) : "");
			p.addProperty("marriagestatus", o.marry > 0 ? req.text("marry_" + o.marry) : "");
			p.addProperty("blood", FriendApi.text(o.blood));
			JsonObject career = SettingsApi.career(o.careerClassid, o.careerSubclassid, lang);
			p.addProperty("career", career == null ? "" : career.get("career_subclass").getAsString());
			p.addProperty("company", String.join(", ", o.companies.values()));
			p.addProperty("school", String.join(", ", o.schools.values()));
			String edu = "";
			for (com.google.gson.JsonElement level : Data.localized("edu_levels.json", lang).getAsJsonArray()) {
				if (level.getAsJsonObject().get("status").getAsInt() == o.eduStatus) {
					edu = level.getAsJsonObject().get("name").getAsString();
				}
			}
			p.addProperty("edustatus", edu);
		}
		JsonObject answer = Request.ok();
		answer.add("profile_info", p);
		return answer;
	}

	/** The city's name in the language ("" for none). */
	private static String city(int cityid, int language) {
		JsonObject city = Cities.localized(cityid, language);
		return city == null ? "" : city.get("city").getAsString();
	}

	/** GET trick_profile.json?ouid=: the perspective eye, the user sees ouid's profile from now on. */
	static Object trickProfile(Request req) {
		State.User me = req.login();
		State.User o = req.state().users.get(req.intParam("ouid", 0));
		if (o == null || o == me) {
			return Request.refused(req.text("user_not_found"));
		}
		if (infoVisible(req.state(), me, o)) {
			return Request.refused(String.format(req.text("trick_visible"), o.nickname));
		}
		of(req.state()).tricks.computeIfAbsent(me.uid, k -> new LinkedHashSet<>()).add(o.uid);
		return Request.done(String.format(req.text("trick_done"), o.nickname));
	}

	// ---- bottles and news of a user

	/**
	 * GET get_user_btfeedslist.json?ouid=&count=&page=: ouid's bottles and written lines on bottles,
	 * newest first; in another's space only those on bottles the user shares with him.
	 */
	static Object userBottleFeeds(Request req) {
		State.User me = req.login();
		State state = req.state();
		State.User o = FriendApi.user(req, "ouid");
		List<Object[]> items = new ArrayList<>();
		for (State.Bottle b : state.bottles.values()) {
			if (o != me && !(b.uid == me.uid || b.holders.containsKey(me.uid))) {
				continue;
			}
			if (b.uid == o.uid) {
				items.add(new Object[] { b.time, b, b.content, b.location, b.lat, b.lng });
			}
			for (State.Feed f : b.feeds) {
				if (f.uid == o.uid && f.content != null && !f.content.isEmpty()) {
					items.add(new Object[] { f.time, b, f.content, f.location, f.lat, f.lng });
				}
			}
		}
		items.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
		List<JsonObject> list = new ArrayList<>();
		for (Object[] item : items) {
			JsonObject e = new JsonObject();
			e.addProperty("btid", ((State.Bottle) item[1]).btid);
			e.addProperty("btfeed_uid", o.uid);
			e.addProperty("btfeed_nickname", o.nickname);
			e.addProperty("btfeed_avatar", PhotoApi.link(req, o.avatar));
			e.addProperty("btfeed_content", FriendApi.text((String) item[2]));
			e.addProperty("btfeed_time", Request.time((Long) item[0]));
			e.addProperty("btfeed_location", FriendApi.text((String) item[3]));
			e.addProperty("btfeed_lat", (Double) item[4]);
			e.addProperty("btfeed_lng", (Double) item[5]);
			list.add(e);
		}
		JsonObject answer = Request.ok();
		answer.add("btfeeds_list", FriendApi.page(req, list));
		answer.addProperty("rscount", list.size());
		return answer;
	}

	/** GET get_user_feedslist.json?ouid=&count=&page=: ouid's news, for himself and his friends. */
	static Object userFeeds(Request req) {
		State.User me = req.login();
		State.User o = FriendApi.user(req, "ouid");
		List<JsonObject> list = new ArrayList<>();
		if (o == me || req.state().friends(me.uid, o.uid)) {
			for (Object[] n : news(req.state(), req, o, me)) {
				list.add((JsonObject) n[1]);
			}
		}
		JsonObject answer = Request.ok();
		answer.add("feeds_list", FriendApi.page(req, list));
		answer.addProperty("rscount", list.size());
		return answer;
	}

	/** GET get_my_feedslist.json?count=&page=: the news of the user's friends, newest first. */
	static Object myFeeds(Request req) {
		State.User me = req.login();
		long seen = me.seen.getOrDefault("friendfeed", 0L);
		List<Object[]> all = new ArrayList<>();
		for (int uid : me.friends.keySet()) {
			State.User f = req.state().users.get(uid);
			if (f != null) {
				all.addAll(news(req.state(), req, f, me));
			}
		}
		all.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
		List<JsonObject> list = new ArrayList<>();
		for (Object[] n : all) {
			JsonObject e = (JsonObject) n[1];
			e.addProperty("isnew", (Long) n[0] > seen ? 1 : 0);
			list.add(e);
		}
		if (req.intParam("page", 1) <= 1) {
			me.seen.put("friendfeed", System.currentTimeMillis());
		}
		JsonObject answer = Request.ok();
		answer.add("feeds_list", FriendApi.page(req, list));
		answer.addProperty("rscount", list.size());
		return answer;
	}

	/** How many pieces of news of the user's friends came after he last looked at them. */
	static int newFriendNews(State state, State.User me) {
		long seen = me.seen.getOrDefault("friendfeed", 0L);
		int n = 0;
		for (int uid : me.friends.keySet()) {
			State.User f = state.users.get(uid);
			for (Object[] item : f == null ? List.<Object[]>of() : news(state, null, f, me)) {
				n += (Long) item[0] > seen ? 1 : 0;
			}
		}
		return n;
	}

	/**
	 * What o did (see the class comment) as FriendFeedEntry items, as {time, entry}, newest first; without
	 * a request only the times are there.
	 */
	private static List<Object[]> news(State state, Request req, State.User o, State.User viewer) {
		List<Object[]> news = new ArrayList<>();
		for (State.Bottle b : state.bottles.values()) {
			if (b.uid == o.uid) {
				news.add(item(req, o, b.time, line(req, "feed_bottle", FriendApi.text(b.content)), 0, null, null));
			}
			for (State.Feed f : b.feeds) {
				if (f.uid == o.uid && f.type == 1 && f.content != null && !f.content.isEmpty()) {
					news.add(item(req, o, f.time, line(req, "feed_bottle_reply", f.content), 0, null, null));
				}
			}
		}
		for (State.Photo p : state.photos.values()) {
			boolean shown = p.isPublic == 1 || viewer == o || viewer.uid == p.uid;
			if (p.uid == o.uid && shown) {
				news.add(item(req, o, p.time, line(req, "feed_photo", FriendApi.text(p.content)), p.picid, p, null));
			}
			for (State.Comment c : p.comments) {
				State.User owner = state.users.get(p.uid);
				if (c.uid == o.uid && p.uid != o.uid && owner != null && shown) {
					news.add(item(req, o, c.time, line(req, "feed_photo_comment", owner.nickname,
							FriendApi.text(c.content)), p.picid, p, owner));
				}
			}
		}
		for (Map.Entry<Integer, State.FriendLink> e : o.friends.entrySet()) {
			State.User f = state.users.get(e.getKey());
			if (f != null) {
				news.add(item(req, o, e.getValue().time, line(req, "feed_friend", f.nickname), 0, null, f));
			}
		}
		news.sort((x, y) -> Long.compare((Long) y[0], (Long) x[0]));
		return news;
	}

	private static String line(Request req, String key, Object... args) {
		return req == null ? null : String.format(req.text(key), args);
	}

	private static Object[] item(Request req, State.User o, long time, String content, int picid, State.Photo photo,
			State.User related) {
		if (req == null) {
			return new Object[] { time, null };
		}
		JsonObject e = new JsonObject();
		e.addProperty("feed_content", content);
		e.addProperty("feed_picid", picid);
		e.addProperty("feed_time", Request.time(time));
		e.addProperty("feed_smallpic", photo == null ? "" : PhotoApi.link(req, photo.smallpic));
		e.addProperty("feed_bigpic", photo == null ? "" : PhotoApi.link(req, photo.bigpic));
		e.addProperty("feed_uid", o.uid);
		e.addProperty("feed_nickname", o.nickname);
		e.addProperty("feed_avatar", PhotoApi.link(req, o.avatar));
		e.addProperty("feed_related_uid", related == null ? 0 : related.uid);
		e.addProperty("feed_related_nickname", related == null ? "" : related.nickname);
		e.addProperty("isnew", 0);
		return new Object[] { time, e };
	}

	// ---- avatars

	/** The user's avatars (User.avatars); User.avatar, when set without one, is one of them. */
	static Map<Integer, String> avatars(State state, State.User user) {
		if (user.avatar != null && !user.avatar.isEmpty() && !user.avatars.containsValue(user.avatar)) {
			user.avatars.put(state.nextId("avatar"), user.avatar);
		}
		return user.avatars;
	}

	/**
	 * POST set_avatar.json (multipart): the picture "pic"; avatarid names the avatar it replaces, 0 asks
	 * for a free place. Without avatarid (the settings screen) it becomes the current avatar, and the
	 * oldest other one goes when there are more than four.
	 */
	static Object setAvatar(Request req) {
		State.User me = req.login();
		State state = req.state();
		Request.Upload pic = req.file("pic");
		if (pic == null || pic.bytes.length == 0) {
			return Request.refused(req.text("avatar_missing"));
		}
		Map<Integer, String> list = avatars(state, me);
		int avatarid = req.intParam("avatarid", -1);
		if (avatarid > 0 && !list.containsKey(avatarid)) {
			return Request.refused(req.text("avatar_not_found"));
		}
		if (avatarid == 0 && list.size() >= AVATARS) {
			return Request.refused(req.text("avatar_no_place"));
		}
		String url = req.url(state.store(pic));
		if (avatarid > 0) {
			if (list.put(avatarid, url).equals(me.avatar)) {
				me.avatar = url;
			}
		} else {
			list.put(state.nextId("avatar"), url);
			if (avatarid < 0 || me.avatar == null || me.avatar.isEmpty()) {
				me.avatar = url;
			}
			for (Iterator<String> it = list.values().iterator(); list.size() > AVATARS && it.hasNext();) {
				if (!it.next().equals(me.avatar)) {
					it.remove();
				}
			}
		}
		return Request.done(req.text("avatar_saved"));
	}

	/** POST set_default_avatar.json: avatarid (one of the user's own; ouid is the user): the current avatar. */
	static Object setDefaultAvatar(Request req) {
		State.User me = req.login();
		String pic = avatars(req.state(), me).get(req.intParam("avatarid", 0));
		if (pic == null || req.intParam("ouid", me.uid) != me.uid) {
			return Request.refused(req.text("avatar_not_found"));
		}
		me.avatar = pic;
		return Request.done(req.text("avatar_default_set"));
	}

	// ---- level

	/** GET get_user_btlevel.json: the user's level, experience and stamina. */
	static Object userLevel(Request req) {
		State.User me = req.login();
		JsonObject level = new JsonObject();
		level(req, level, me);
		level.addProperty("level", levelOf(req.state(), me));
		level.addProperty("level_url", "");
		level.addProperty("show_upgrade", experience(req.state(), me) >= nextExperience(levelOf(req.state(), me)) ? 1 : 0);
		JsonObject answer = Request.ok();
		answer.add("user_btlevel", level);
		return answer;
	}

	/** POST btlevel_upgrade.json: goes up a level when the experience is there. */
	static Object upgradeLevel(Request req) {
		State.User me = req.login();
		int level = levelOf(req.state(), me);
		int missing = nextExperience(level) - experience(req.state(), me);
		if (missing > 0) {
			return Request.refused(String.format(req.text("level_missing"), missing));
		}
		of(req.state()).levels.put(me.uid, level + 1);
		return Request.done(String.format(req.text("level_up"), level + 1));
	}

	/** Adds credit, exp, ttcredit, ttexp, level (text) and level_star of the user. */
	private static void level(Request req, JsonObject o, State.User user) {
		int level = levelOf(req.state(), user);
		o.addProperty("credit", stamina(level));
		o.addProperty("exp", experience(req.state(), user));
		o.addProperty("ttcredit", stamina(level + 1));
		o.addProperty("ttexp", nextExperience(level));
		o.addProperty("level", String.valueOf(level));
		o.addProperty("level_star", Math.min(level, 5));
	}

	static int levelOf(State state, State.User user) {
		return of(state).levels.getOrDefault(user.uid, 1);
	}

	private static int stamina(int level) {
		return 10 + 10 * level;
	}

	private static int nextExperience(int level) {
		return 50 * level * (level + 1);
	}

	static int experience(State state, State.User user) {
		int exp = 10 * user.friends.size();
		for (State.Bottle b : state.bottles.values()) {
			exp += b.uid == user.uid ? 10 : 0;
			for (State.Feed f : b.feeds) {
				exp += f.uid == user.uid && f.type == 1 ? 5 : 0;
			}
		}
		for (State.Photo p : state.photos.values()) {
			exp += p.uid == user.uid ? 5 : 0;
		}
		return exp;
	}
}
