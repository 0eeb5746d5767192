package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): friends. The friend lists of BottleFriendActivity
 * and FriendListActivity, the groups of ManagerGroupActivity, friend requests and their answers,
 * the blacklist.
 *
 * - Friends: a friendship is a State.FriendLink on each side (User.friends), filed under one of
 *   the owner's groups, with the owner's memo on the friend.
 * - Groups: every user has eight groups (ManagerGroupActivity edits eight), made on first use,
 *   in State.groups. A group whose name is null has the default name of its place
 *   (data/friend_groups.json, in the request's language); set_groupname gives it a name.
 *   A new friend is filed under the first group.
 * - Requests: apply_friend (the composer) stores a State.FriendRequest and a Notice of type 3 for
 *   the other user. accept_friend, reject_friend, and check_friendapply when the other user has
 *   asked first, answer it: the request and its notices go.
 * - Bottle friends: the users one shares a bottle with, i.e. the thrower, the holders and the
 *   writers of feeds of a bottle that the user threw, holds or wrote on.
 * - People you may know: users who are not friends yet and neither has blacklisted the other,
 *   who are friends of a friend, or share with the user a city to live in, come from or work in,
 *   a school (the basic info and education of the settings), or another platform both linked
 *   (User.platforms). Such a person counts from when the first of these arose (for a common friend
 *   the later of the two friendships, otherwise the later of the two accounts); what arose after
 *   the user last looked (User.seen "maybeknow") is new, as push_notice counts it (HomeApi).
 */
final class FriendApi {

	/** Groups each user has, as ManagerGroupActivity shows them. */
	static final int GROUPS = 8;
	/** Platform names by open_type (PlatformBindConfig), for the relation_* keys. */
	static final String[] PLATFORMS = { null, "sina", "tqq", "qq", "renren", "douban", "twitter", "facebook" };

	private FriendApi() {
	}

	static void register(StubServer server) {
		server.on("get_friends_list", FriendApi::friendsList);
		server.on("get_groups_info", FriendApi::groupsInfo);
		server.on("set_groupname", write(FriendApi::setGroupName));
		server.on("set_friendgroup", write(FriendApi::setFriendGroup));
		server.on("get_btfs_list", FriendApi::bottleFriendsList);
		server.on("get_maybeknows_list", FriendApi::maybeKnowsList);
		server.on("check_ouser_visible", FriendApi::checkVisible);
		server.on("check_friendapply", write(FriendApi::checkFriendApply));
		server.on("accept_friend", write(FriendApi::acceptFriend));
		server.on("reject_friend", write(FriendApi::rejectFriend));
		server.on("cancel_friend", write(FriendApi::cancelFriend));
		server.on("set_blacklist", write(FriendApi::setBlacklist));
		SpaceApi.register(server);
		InviteApi.register(server);
	}

	// ---- friends and groups

	/** GET get_friends_list.json?ouid=&groupid=(-1 all)&count=&page=: ouid's friends, with ouid's groups. */
	static Object friendsList(Request req) {
		State.User me = req.login();
		State state = req.state();
		State.User owner = user(req, "ouid");
		int groupid = req.intParam("groupid", -1);
		List<JsonObject> friends = new ArrayList<>();
		for (Map.Entry<Integer, State.FriendLink> e : owner.friends.entrySet()) {
			State.User f = state.users.get(e.getKey());
			if (f == null || groupid > 0 && e.getValue().groupid != groupid) {
				continue;
			}
			JsonObject o = new JsonObject();
			o.addProperty("fuid", f.uid);
			o.addProperty("fnickname", f.nickname);
			o.addProperty("fsex", f.sex);
			o.addProperty("btf_avatar", PhotoApi.link(req, f.avatar));
			o.addProperty("groupid", e.getValue().groupid);
			o.addProperty("fcountry", text(f.country));
			o.addProperty("fcity", text(f.city));
			// a memo is its writer's own note
			o.addProperty("fmemo", owner == me ? text(e.getValue().memo) : "");
			o.addProperty("fdoing", text(f.doing));
			friends.add(o);
		}
		JsonObject answer = Request.ok();
		answer.add("groups_list", groupsList(req, owner.uid, "groupname"));
		answer.add("friends_list", page(req, friends));
		answer.addProperty("rscount", friends.size());
		return answer;
	}

	/** GET get_groups_info.json: the user's groups, for ManagerGroupActivity. */
	static Object groupsInfo(Request req) {
		State.User me = req.login();
		JsonObject answer = Request.ok();
		answer.add("mygroups_list", groupsList(req, me.uid, "group"));
		return answer;
	}

	/** POST set_groupname.json: groupid, groupname. */
	static Object setGroupName(Request req) {
		State.User me = req.login();
		State.Group group = req.state().groups.get(req.intParam("groupid", 0));
		String name = req.param("groupname", "").trim();
		if (group == null || group.uid != me.uid) {
			return Request.refused(req.text("group_not_found"));
		}
		if (name.isEmpty()) {
			return Request.refused(req.text("group_name_empty"));
		}
		group.name = name;
		return Request.done(req.text("group_renamed"));
	}

	/** POST set_friendgroup.json: ouid, groupid: files the friend under one of the user's groups. */
	static Object setFriendGroup(Request req) {
		State.User me = req.login();
		State.FriendLink link = me.friends.get(req.intParam("ouid", 0));
		State.Group group = req.state().groups.get(req.intParam("groupid", 0));
		if (link == null) {
			return Request.refused(req.text("not_friends"));
		}
		if (group == null || group.uid != me.uid) {
			return Request.refused(req.text("group_not_found"));
		}
		link.groupid = group.groupid;
		return Request.done(req.text("friend_group_set"));
	}

	/** The user's groups (made on first use), in order. */
	static List<State.Group> groupsOf(State state, int uid) {
		List<State.Group> list = new ArrayList<>();
		for (State.Group g : state.groups.values()) {
			if (g.uid == uid) {
				list.add(g);
			}
		}
		while (list.size() < GROUPS) {
			State.Group g = new State.Group(state.nextId("group"), uid, null);
			state.groups.put(g.groupid, g);
			list.add(g);
		}
		return list;
	}

	/** The group's name in the language: its own, or the default of its place. */
	static String groupName(State state, State.Group group, int language) {
		if (group.name != null) {
			return group.name;
		}
		int place = groupsOf(state, group.uid).indexOf(group);
		return Data.localized("friend_groups.json", language).getAsJsonArray().get(place).getAsString();
	}

	private static JsonArray groupsList(Request req, int uid, String nameKey) {
		JsonArray list = new JsonArray();
		for (State.Group g : groupsOf(req.state(), uid)) {
			JsonObject o = new JsonObject();
			o.addProperty("groupid", g.groupid);
			o.addProperty(nameKey, groupName(req.state(), g, req.language()));
			list.add(o);
		}
		return list;
	}

	// ---- requests and friendship

	/**
	 * GET check_friendapply.json?ouid=: whether the user may ask ouid for friendship. check_result 0 no (msg
	 * tells why), 1 already friends, or friends now (ouid had asked the user: that request is accepted),
	 * 2 yes (the app then opens the composer's apply_friend).
	 */
	static Object checkFriendApply(Request req) {
		State.User me = req.login();
		State state = req.state();
		State.User other = state.users.get(req.intParam("ouid", 0));
		int result;
		String msg;
		if (other == null || other == me) {
			result = 0;
			msg = req.text(other == null ? "user_not_found" : "friend_self");
		} else if (state.friends(me.uid, other.uid)) {
			result = 1;
			msg = String.format(req.text("friend_already"), other.nickname);
		} else if (blocked(me, other)) {
			result = 0;
			msg = req.text("friend_blocked");
		} else if (request(state, other.uid, me.uid) != null) {
			befriend(req, me, other);
			result = 1;
			msg = String.format(req.text("friend_accepted"), other.nickname);
		} else if (request(state, me.uid, other.uid) != null) {
			result = 0;
			msg = req.text("friend_request_waiting");
		} else {
			result = 2;
			msg = "";
		}
		JsonObject answer = Request.ok();
		answer.getAsJsonObject("results").addProperty("check_result", result);
		answer.getAsJsonObject("results").addProperty("msg", msg);
		return answer;
	}

	/** POST accept_friend.json: ouid, who asked the user for friendship. */
	static Object acceptFriend(Request req) {
		State.User me = req.login();
		State state = req.state();
		State.User other = state.users.get(req.intParam("ouid", 0));
		if (other == null || request(state, other.uid, me.uid) == null) {
			return Request.refused(req.text("friend_request_none"));
		}
		befriend(req, me, other);
		return Request.done(String.format(req.text("friend_accepted"), other.nickname));
	}

	/** POST reject_friend.json: ouid, who asked the user for friendship. */
	static Object rejectFriend(Request req) {
		State.User me = req.login();
		State state = req.state();
		State.User other = state.users.get(req.intParam("ouid", 0));
		if (other == null || request(state, other.uid, me.uid) == null) {
			return Request.refused(req.text("friend_request_none"));
		}
		dropRequests(state, me.uid, other.uid);
		return Request.done(req.text("friend_rejected"));
	}

	/** POST cancel_friend.json: ouid: ends the friendship on both sides. */
	static Object cancelFriend(Request req) {
		State.User me = req.login();
		State.User other = req.state().users.get(req.intParam("ouid", 0));
		if (other == null || !req.state().friends(me.uid, other.uid)) {
			return Request.refused(req.text("not_friends"));
		}
		me.friends.remove(other.uid);
		other.friends.remove(me.uid);
		return Request.done(String.format(req.text("friend_cancelled"), other.nickname));
	}

	/**
	 * Makes the two users friends (each filed under their first group), drops the requests between
	 * them, and tells the one who asked (a notice of type 2, his new friend's space).
	 */
	static void befriend(Request req, State.User answering, State.User asking) {
		State state = req.state();
		link(state, answering, asking);
		link(state, asking, answering);
		dropRequests(state, answering.uid, asking.uid);
		state.notice(asking.uid, answering.uid, 2, req.text("notice_friend_accepted"));
	}

	private static void link(State state, State.User user, State.User friend) {
		if (!user.friends.containsKey(friend.uid)) {
			State.FriendLink link = new State.FriendLink();
			link.groupid = groupsOf(state, user.uid).get(0).groupid;
			user.friends.put(friend.uid, link);
		}
	}

	/** The waiting request from one user to another, or null. */
	static State.FriendRequest request(State state, int from, int to) {
		for (State.FriendRequest r : state.friendRequests) {
			if (r.from == from && r.to == to) {
				return r;
			}
		}
		return null;
	}

	/** Drops the requests between the two users and the friend-request notices that told of them. */
	private static void dropRequests(State state, int a, int b) {
		state.friendRequests.removeIf(r -> r.from == a && r.to == b || r.from == b && r.to == a);
		state.notices.values().removeIf(n -> n.type == 3 && (n.uid == a && n.fromUid == b || n.uid == b && n.fromUid == a));
	}

	/** Whether either user has blacklisted the other. */
	static boolean blocked(State.User a, State.User b) {
		return a.blacklist.contains(b.uid) || b.blacklist.contains(a.uid);
	}

	/**
	 * POST set_blacklist.json: ouid, optype 1 (with report_type, a reason of reporttypes_list) puts ouid
	 * on the user's blacklist, 0 takes him off. A blacklisted user can't ask for friendship and drops
	 * out of people-you-may-know and bottle friends.
	 */
	static Object setBlacklist(Request req) {
		State.User me = req.login();
		State.User other = req.state().users.get(req.intParam("ouid", 0));
		if (other == null || other == me) {
			return Request.refused(req.text("user_not_found"));
		}
		if (req.intParam("optype", 0) == 1) {
			if (!reportTypeExists(req.intParam("report_type", 0))) {
				return Request.refused(req.text("report_type_unknown"));
			}
			me.blacklist.add(other.uid);
			return Request.done(String.format(req.text("blacklist_added"), other.nickname));
		}
		me.blacklist.remove(other.uid);
		return Request.done(String.format(req.text("blacklist_removed"), other.nickname));
	}

	private static boolean reportTypeExists(int id) {
		for (com.google.gson.JsonElement e : Data.load("report_types.json").getAsJsonArray()) {
			if (e.getAsJsonObject().get("reporttypeid").getAsInt() == id) {
				return true;
			}
		}
		return false;
	}

	/**
	 * GET check_ouser_visible.json?ouid=: visible_info.album_visible, 1 when the user may see ouid's
	 * photos (see albumVisible).
	 */
	static Object checkVisible(Request req) {
		State.User me = req.login();
		State.User other = user(req, "ouid");
		JsonObject info = new JsonObject();
		info.addProperty("album_visible", albumVisible(req.state(), me, other) ? 1 : 0);
		JsonObject answer = Request.ok();
		answer.add("visible_info", info);
		return answer;
	}

	/** One's own photos, a friend's, and those of a user one has exchanged photos with (accepted). */
	static boolean albumVisible(State state, State.User me, State.User other) {
		return me == other || state.friends(me.uid, other.uid) || exchanged(state, me.uid, other.uid, 2);
	}

	/** Whether the two users have an accepted exchange of the type (1 profile, 2 photo). */
	static boolean exchanged(State state, int a, int b, int type) {
		for (State.Exchange x : state.exchanges.values()) {
			if (x.type == type && x.status == 1 && (x.uid == a && x.ouid == b || x.uid == b && x.ouid == a)) {
				return true;
			}
		}
		return false;
	}

	// ---- bottle friends

	/** GET get_btfs_list.json?count=&page=: the user's bottle friends, the latest shared bottle first. */
	static Object bottleFriendsList(Request req) {
		State.User me = req.login();
		State state = req.state();
		List<JsonObject> list = new ArrayList<>();
		for (Map.Entry<Integer, State.Bottle> e : bottleFriends(state, me).entrySet()) {
			State.User f = state.users.get(e.getKey());
			State.Bottle b = e.getValue();
			State.FriendLink link = me.friends.get(f.uid);
			JsonObject o = new JsonObject();
			o.addProperty("btf_uid", f.uid);
			o.addProperty("btf_nickname", f.nickname);
			o.addProperty("btf_sex", f.sex);
			o.addProperty("btf_avatar", PhotoApi.link(req, f.avatar));
			o.addProperty("btf_country", text(f.country));
			o.addProperty("btf_city", text(f.city));
			o.addProperty("btf_memo", link == null ? "" : text(link.memo));
			o.addProperty("btf_doing", text(f.doing));
			o.addProperty("btf_isfriend", link == null ? 0 : 1);
			o.addProperty("btid", b.btid);
			o.addProperty("bttypeid", b.bttypeid);
			// the note: the latest written line of either of them on the bottle, else the bottle
			State.Feed note = null;
			for (State.Feed feed : b.feeds) {
				if ((feed.uid == me.uid || feed.uid == f.uid) && feed.content != null && !feed.content.isEmpty()
						&& (note == null || feed.time >= note.time)) {
					note = feed;
				}
			}
			State.User writer = state.users.get(note != null ? note.uid : b.uid);
			double lat = note != null ? note.lat : b.lat, lng = note != null ? note.lng : b.lng;
			o.addProperty("feed_nickname", writer == null ? "" : writer.nickname);
			o.addProperty("feed_content", text(note != null ? note.content : b.content));
			o.addProperty("feed_time", Request.time(note != null ? note.time : b.time));
			o.addProperty("feed_location", text(note != null ? note.location : b.location));
			o.addProperty("feed_lat", lat);
			o.addProperty("feed_lng", lng);
			o.addProperty("feed_distance", distance(me, lat, lng));
			list.add(o);
		}
		JsonObject answer = Request.ok();
		answer.add("btfs_list", page(req, list));
		answer.addProperty("rscount", list.size());
		return answer;
	}

	/** The user's bottle friends (uid -> the latest bottle shared with him), the latest first. */
	static Map<Integer, State.Bottle> bottleFriends(State state, State.User me) {
		Map<Integer, State.Bottle> shared = new LinkedHashMap<>();
		Map<Integer, Long> latest = new LinkedHashMap<>();
		for (State.Bottle b : state.bottles.values()) {
			List<Integer> people = people(b);
			if (!people.contains(me.uid)) {
				continue;
			}
			long when = lastActivity(b);
			for (int uid : people) {
				State.User other = state.users.get(uid);
				if (other == null || other == me || blocked(me, other)) {
					continue;
				}
				if (!latest.containsKey(uid) || latest.get(uid) <= when) {
					latest.put(uid, when);
					shared.put(uid, b);
				}
			}
		}
		List<Integer> order = new ArrayList<>(shared.keySet());
		order.sort((a, b) -> Long.compare(latest.get(b), latest.get(a)));
		Map<Integer, State.Bottle> sorted = new LinkedHashMap<>();
		for (int uid : order) {
			sorted.put(uid, shared.get(uid));
		}
		return sorted;
	}

	/** Whether the two users share a bottle. */
	static boolean shareBottle(State state, int a, int b) {
		for (State.Bottle bottle : state.bottles.values()) {
			List<Integer> people = people(bottle);
			if (people.contains(a) && people.contains(b)) {
				return true;
			}
		}
		return false;
	}

	private static List<Integer> people(State.Bottle b) {
		List<Integer> people = new ArrayList<>();
		people.add(b.uid);
		for (int uid : b.holders.keySet()) {
			if (!people.contains(uid)) {
				people.add(uid);
			}
		}
		for (State.Feed f : b.feeds) {
			if (!people.contains(f.uid)) {
				people.add(f.uid);
			}
		}
		return people;
	}

	private static long lastActivity(State.Bottle b) {
		long when = b.time;
		for (long t : b.holders.values()) {
			when = Math.max(when, t);
		}
		for (State.Feed f : b.feeds) {
			when = Math.max(when, f.time);
		}
		return when;
	}

	// ---- people you may know

	/** GET get_maybeknows_list.json?count=&page=: people the user may know, the newest relation first. */
	static Object maybeKnowsList(Request req) {
		State.User me = req.login();
		State state = req.state();
		long seen = me.seen.getOrDefault("maybeknow", 0L);
		List<JsonObject> list = new ArrayList<>();
		for (Map.Entry<Integer, Long> e : maybeKnows(state, me).entrySet()) {
			State.User o = state.users.get(e.getKey());
			JsonObject entry = new JsonObject();
			entry.addProperty("mkuid", o.uid);
			entry.addProperty("mknickname", o.nickname);
			entry.addProperty("mksex", o.sex);
			entry.addProperty("mkavatar", PhotoApi.link(req, o.avatar));
			entry.addProperty("mkcountry", text(o.country));
			entry.addProperty("mkcity", text(o.city));
			entry.addProperty("mkmemo", "");
			entry.addProperty("mkdoing", text(o.doing));
			for (Map.Entry<String, String> r : relations(req, me, o).entrySet()) {
				entry.addProperty(r.getKey(), r.getValue());
			}
			entry.addProperty("isnew", e.getValue() > seen ? 1 : 0);
			list.add(entry);
		}
		if (req.intParam("page", 1) <= 1) {
			me.seen.put("maybeknow", System.currentTimeMillis());
		}
		JsonObject answer = Request.ok();
		answer.add("maybeknows_list", page(req, list));
		answer.addProperty("rscount", list.size());
		return answer;
	}

	/**
	 * The people the user may know (see the class comment): uid -> when the relation arose, the newest
	 * first. What arose after me.seen("maybeknow") is new.
	 */
	static Map<Integer, Long> maybeKnows(State state, State.User me) {
		Map<Integer, Long> since = new LinkedHashMap<>();
		for (State.User o : state.users.values()) {
			if (o == me || me.friends.containsKey(o.uid) || blocked(me, o)) {
				continue;
			}
			long when = Long.MAX_VALUE;
			for (Map.Entry<Integer, State.FriendLink> mine : me.friends.entrySet()) {
				State.FriendLink theirs = o.friends.get(mine.getKey());
				if (theirs != null) {
					when = Math.min(when, Math.max(mine.getValue().time, theirs.time));
				}
			}
			if (!relations(null, me, o).isEmpty()) {
				when = Math.min(when, Math.max(me.created, o.created));
			}
			if (when < Long.MAX_VALUE) {
				since.put(o.uid, when);
			}
		}
		List<Integer> order = new ArrayList<>(since.keySet());
		order.sort((a, b) -> Long.compare(since.get(b), since.get(a)));
		Map<Integer, Long> sorted = new LinkedHashMap<>();
		for (int uid : order) {
			sorted.put(uid, since.get(uid));
		}
		return sorted;
	}

	/**
	 * What links the two users, as the relation_* fields of a maybe-know entry or a space (null for a
	 * language-free check): the same city to live in, come from or work in (relation_sameresidecity,
	 * relation_samebirthcity, relation_sameworkcity), a school both went to (relation_schoolmate), and
	 * each other platform both have linked (relation_qq, ...).
	 */
	static Map<String, String> relations(Request req, State.User me, State.User o) {
		Map<String, String> r = new LinkedHashMap<>();
		place(req, r, "relation_sameresidecity", "relation_same_city", me.residecityid, o.residecityid);
		place(req, r, "relation_samebirthcity", "relation_same_birthcity", me.birthcityid, o.birthcityid);
		place(req, r, "relation_sameworkcity", "relation_same_workcity", me.workcityid, o.workcityid);
		for (String school : me.schools.values()) {
			if (!r.containsKey("relation_schoolmate") && o.schools.containsValue(school)) {
				r.put("relation_schoolmate", req == null ? "" : String.format(req.text("relation_schoolmate"), school));
			}
		}
		for (int type : commonPlatforms(me, o)) {
			r.put("relation_" + PLATFORMS[type], req == null ? ""
					: String.format(req.text("relation_platform"), req.text("platform_" + PLATFORMS[type])));
		}
		return r;
	}

	private static void place(Request req, Map<String, String> r, String key, String text, int mine, int theirs) {
		JsonObject city = mine > 0 && mine == theirs ? Cities.localized(mine, req == null ? 0 : req.language()) : null;
		if (city != null) {
			r.put(key, req == null ? "" : String.format(req.text(text), city.get("city").getAsString()));
		}
	}

	private static List<Integer> commonPlatforms(State.User a, State.User b) {
		List<Integer> types = new ArrayList<>();
		for (int type : a.platforms.keySet()) {
			if (b.platforms.containsKey(type) && type > 0 && type < PLATFORMS.length) {
				types.add(type);
			}
		}
		return types;
	}

	// ---- helpers shared by the friends, space and invite endpoints

	/** The user named by the parameter; an unknown one fails the request. */
	static State.User user(Request req, String param) {
		State.User user = req.state().users.get(req.intParam(param, 0));
		if (user == null) {
			throw new Request.Failure(req.text("user_not_found"));
		}
		return user;
	}

	/**
	 * A write endpoint (or check_friendapply): a failed request (the login check) answers success 0 and
	 * check_result 0 too, as the screens read them before authok.
	 */
	static StubServer.Endpoint write(StubServer.Endpoint endpoint) {
		return req -> {
			try {
				return endpoint.answer(req);
			} catch (Request.Failure f) {
				JsonObject answer = Request.results(0, f.getMessage());
				answer.getAsJsonObject("results").addProperty("success", 0);
				answer.getAsJsonObject("results").addProperty("successmsg", "");
				answer.getAsJsonObject("results").addProperty("check_result", 0);
				answer.getAsJsonObject("results").addProperty("msg", "");
				return answer;
			}
		};
	}

	/** The page that the count and page parameters ask for (count 20, page 1 by default). */
	static JsonArray page(Request req, List<JsonObject> all) {
		JsonArray page = new JsonArray();
		req.page(all, 20).forEach(page::add);
		return page;
	}

	static String text(String s) {
		return s == null ? "" : s;
	}

	/** How far a place is from where the user last was ("" when either is unknown). */
	static String distance(State.User me, double lat, double lng) {
		if (me.lat == 0 && me.lng == 0 || lat == 0 && lng == 0) {
			return "";
		}
		double km = HomeApi.km(me.lat, me.lng, lat, lng);
		return km < 1 ? Math.round(km * 1000) + "m" : String.format(Locale.US, "%.1fkm", km);
	}
}
