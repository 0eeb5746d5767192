package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * Part of the server stand-in (see StubServer): what a user may do with bottles and the bottles the
 * sea hands out.
 * - get_sendbt_priv, get_sendsinglebt_priv, get_usenet_priv, get_usematch_priv: whether the user may
 *   still throw a bottle of each type, pick one up, ask for a match today (a daily number each), with
 *   the terms and the tags to choose from (server/data/bottle_types.json, match_types.json).
 * - get_bttags: the tags of a bottle type.
 * - gain_bt: hands the user a bottle another user threw, of the place the net type asks for, that
 *   nobody else holds now; the user then holds it (it stands in their timeline) and its story gets a
 *   pick-up line (a Feed of type FEED_PICKED).
 * - we_match: pairs the user with another user who asked for a match of the same type (the same tag
 *   first): one State.Match for the pair (uid the one who waited, ouid the other), which the bottle
 *   timelines show; with no one waiting, the request waits for the next one in State.matchRequests.
 * The Google Places requests of the place tabs are answered by PlaceApi, bound here too.
 */
final class BottleApi {

	/** Bottles of one type a user may throw a day. */
	static final int THROW_PER_DAY = 10;
	/** Bottles a user may pick up a day. */
	static final int GAIN_PER_DAY = 20;
	/** Matches a user may ask for a day. */
	static final int MATCH_PER_DAY = 5;
	/** Feed.type of a pick-up line. */
	static final int FEED_PICKED = 2;
	/** "Nearby" (net type 1) reaches this far (km). */
	static final double NEARBY_KM = 10;

	private BottleApi() {
	}

	static void register(StubServer server) {
		server.on("get_sendbt_priv", BottleApi::sendPriv);
		server.on("get_sendsinglebt_priv", BottleApi::sendSinglePriv);
		server.on("get_bttags", BottleApi::tags);
		server.on("get_usenet_priv", BottleApi::netPriv);
		server.on("gain_bt", BottleApi::gain);
		server.on("get_usematch_priv", BottleApi::matchPriv);
		server.on("we_match", BottleApi::match);
		PlaceApi.register(server);
	}

	/** POST get_sendbt_priv.json: each bottle type with enable, reason, bttype_useterm and bttags_list. */
	static Object sendPriv(Request req) {
		State.User user = req.login();
		JsonArray privs = new JsonArray();
		for (JsonElement e : Data.localized("bottle_types.json", req.language()).getAsJsonArray()) {
			JsonObject type = e.getAsJsonObject();
			if (type.get("bttype_isshow").getAsInt() != 1) {
				continue;
			}
			int bttypeid = type.get("bttypeid").getAsInt();
			JsonObject priv = priv(req, "throw", THROW_PER_DAY, thrownToday(req.state(), user.uid, bttypeid));
			priv.addProperty("bttypeid", bttypeid);
			priv.add("bttype_useterm", priv.remove("useterm"));
			priv.add("bttags_list", type.get("bttype_tags"));
			privs.add(priv);
		}
		JsonObject answer = Request.ok();
		answer.add("sendbt_privs_list", privs);
		return answer;
	}

	/** GET get_sendsinglebt_priv.json?bttypeid=: may the user throw one more of this type. */
	static Object sendSinglePriv(Request req) {
		State.User user = req.login();
		int bttypeid = type(req, "bottle_types.json", "bttypeid", req.intParam("bttypeid", 0)).get("bttypeid").getAsInt();
		JsonObject priv = priv(req, "throw", THROW_PER_DAY, thrownToday(req.state(), user.uid, bttypeid));
		priv.remove("useterm");
		JsonObject answer = Request.ok();
		answer.add("sendsinglebt_priv", priv);
		return answer;
	}

	/** POST get_bttags.json?bttypeid=: the type's tags (tagid, content, is_default). */
	static Object tags(Request req) {
		req.login();
		JsonObject type = type(req, "bottle_types.json", "bttypeid", req.intParam("bttypeid", 0));
		JsonObject answer = Request.ok();
		answer.add("bttags_list", type.get("bttype_tags"));
		return answer;
	}

	/** POST get_usenet_priv.json: each net type with enable, reason and nettype_useterm. */
	static Object netPriv(Request req) {
		State.User user = req.login();
		int gained = gainedToday(req.state(), user.uid);
		JsonArray privs = new JsonArray();
		for (JsonElement e : Data.load("net_types.json").getAsJsonArray()) {
			JsonObject type = e.getAsJsonObject();
			if (type.get("nettype_isshow").getAsInt() != 1) {
				continue;
			}
			JsonObject priv = priv(req, "gain", GAIN_PER_DAY, gained);
			priv.addProperty("nettypeid", type.get("nettypeid").getAsInt());
			priv.add("nettype_useterm", priv.remove("useterm"));
			privs.add(priv);
		}
		JsonObject answer = Request.ok();
		answer.add("usenet_privs_list", privs);
		return answer;
	}

	/**
	 * POST gain_bt.json: nettypeid, bt_geo_lat, bt_geo_lng (where the user picks up: here or the chosen
	 * place), bt_geo_reference (the chosen place) or geocode_json (here). The oldest bottle that fits.
	 */
	static Object gain(Request req) {
		State.User user = req.login();
		State state = req.state();
		int lang = req.language();
		int nettypeid = type(req, "net_types.json", "nettypeid", req.intParam("nettypeid", 0)).get("nettypeid").getAsInt();
		int gained = gainedToday(state, user.uid);
		if (gained >= GAIN_PER_DAY) {
			return done(0, String.format(req.text("gain_limit"), gained));
		}
		double lat = req.doubleParam("bt_geo_lat", 0), lng = req.doubleParam("bt_geo_lng", 0);
		State.Bottle found = null;
		for (State.Bottle bottle : state.bottles.values()) {
			if (inSeaFor(state, bottle, user, nettypeid, lat, lng) && (found == null || bottle.time < found.time)) {
				found = bottle;
			}
		}
		if (found == null) {
			return done(0, req.text("gain_none"));
		}
		long now = System.currentTimeMillis();
		found.holders.put(user.uid, now);
		State.Feed feed = new State.Feed();
		feed.commentid = state.nextId("feed");
		feed.btid = found.btid;
		feed.uid = user.uid;
		feed.type = FEED_PICKED;
		feed.content = req.text("gain_feed");
		PlaceApi.Entry place = PlaceApi.find(req.param("bt_geo_reference", ""));
		if (place == null) {
			place = PlaceApi.cityAt(lat, lng);
		}
		feed.location = place == null ? "" : place.name(lang);
		feed.lat = lat;
		feed.lng = lng;
		feed.time = now;
		found.feeds.add(feed);

		State.User thrower = state.users.get(found.uid);
		String typeName = type(req, "bottle_types.json", "bttypeid", found.bttypeid).get("bttype_name").getAsString();
		String from = found.location;
		if (from == null || from.isEmpty()) {
			PlaceApi.Entry city = PlaceApi.cityAt(found.lat, found.lng);
			from = city == null ? "" : city.name(lang);
		}
		String msg = from.isEmpty() ? String.format(req.text("gain_msg_nowhere"), name(thrower), typeName)
				: String.format(req.text("gain_msg"), name(thrower), typeName, from);
		JsonObject answer = done(1, req.text("gain_ok"));
		JsonObject results = answer.getAsJsonObject("results");
		results.addProperty("gainbt_type", found.bttypeid);
		results.addProperty("gainbt_msg", msg);
		return answer;
	}

	/** POST get_usematch_priv.json: each match type with enable, reason, matchtype_useterm and matchtags_list. */
	static Object matchPriv(Request req) {
		State.User user = req.login();
		int asked = matchedToday(req.state(), user.uid);
		JsonArray privs = new JsonArray();
		for (JsonElement e : Data.localized("match_types.json", req.language()).getAsJsonArray()) {
			JsonObject type = e.getAsJsonObject();
			JsonObject priv = priv(req, "match", MATCH_PER_DAY, asked);
			priv.addProperty("matchtypeid", type.get("matchtypeid").getAsInt());
			priv.add("matchtype_useterm", priv.remove("useterm"));
			priv.add("matchtags_list", type.get("matchtype_tags"));
			privs.add(priv);
		}
		JsonObject answer = Request.ok();
		answer.add("usematch_privs_list", privs);
		return answer;
	}

	/** POST we_match.json: match_typeid, match_tagid. Answers the partner's uid, nickname and avatar. */
	static Object match(Request req) {
		State.User user = req.login();
		State state = req.state();
		JsonObject type = type(req, "match_types.json", "matchtypeid", req.intParam("match_typeid", 0));
		int typeid = type.get("matchtypeid").getAsInt();
		int tagid = req.intParam("match_tagid", 0);
		boolean tagOfType = false;
		for (JsonElement tag : type.getAsJsonArray("matchtype_tags")) {
			tagOfType |= tag.getAsJsonObject().get("tagid").getAsInt() == tagid;
		}
		if (!tagOfType) {
			throw new Request.Failure(req.text("unknown_type"));
		}
		State.Match waiting = null;
		for (State.Match m : state.matchRequests) {
			if (m.uid == user.uid && m.matchtypeid == typeid) {
				return done(0, req.text("match_waiting"));
			}
			if (m.matchtypeid == typeid && !blocked(state, user.uid, m.uid) && !paired(state, user.uid, m.uid, typeid)
					&& (waiting == null || (m.tagid == tagid && waiting.tagid != tagid))) {
				waiting = m;
			}
		}
		int asked = matchedToday(state, user.uid);
		if (asked >= MATCH_PER_DAY) {
			return done(0, String.format(req.text("match_limit"), asked));
		}
		if (waiting == null) {
			State.Match request = new State.Match();
			request.uid = user.uid;
			request.matchtypeid = typeid;
			request.tagid = tagid;
			state.matchRequests.add(request);
			return done(0, req.text("match_waiting"));
		}
		// one record for the pair: the one who waited, and this user
		state.matchRequests.remove(waiting);
		waiting.ouid = user.uid;
		waiting.time = System.currentTimeMillis();
		state.matches.add(waiting);
		State.User partner = state.users.get(waiting.uid);
		JsonObject answer = done(1, String.format(req.text("match_ok"), name(partner)));
		JsonObject results = answer.getAsJsonObject("results");
		results.addProperty("uid", partner.uid);
		results.addProperty("nickname", name(partner));
		results.addProperty("avatar", partner.avatar == null ? "" : partner.avatar);
		return answer;
	}

	// ---- helpers

	/** Whether the bottle drifts in the sea for this user at the place the net type asks for. */
	private static boolean inSeaFor(State state, State.Bottle bottle, State.User user, int nettypeid, double lat, double lng) {
		State.User thrower = state.users.get(bottle.uid);
		if (thrower == null || bottle.uid == user.uid || bottle.hidden.contains(user.uid)
				|| blocked(state, user.uid, bottle.uid) || setting(bottle, "pick") == 0) {
			return false;
		}
		for (int holder : bottle.holders.keySet()) {
			if (holder != bottle.uid) {
				return false; // someone holds it now
			}
		}
		int sex = setting(bottle, "sex");
		if ((sex == 1 || sex == 2) && (user.sex == 0 || thrower.sex == 0 || (user.sex == thrower.sex) != (sex == 1))) {
			return false;
		}
		PlaceApi.Entry here = PlaceApi.cityAt(lat, lng);
		PlaceApi.Entry there = PlaceApi.cityAt(bottle.lat, bottle.lng);
		if (setting(bottle, "samecity") == 1 && !same(here, there, "city")
				|| setting(bottle, "samearea") == 1 && !same(here, there, "province")) {
			return false;
		}
		switch (nettypeid) { // as server/data/net_types.json names them
		case 1: // nearby
			return HomeApi.km(lat, lng, bottle.lat, bottle.lng) <= NEARBY_KM;
		case 2: // the same city
			return same(here, there, "city");
		case 3: // the same country
			return same(here, there, "country");
		default: // anywhere
			return true;
		}
	}

	/** Whether both positions lie in cities that agree on this field (city, province, country). */
	private static boolean same(PlaceApi.Entry a, PlaceApi.Entry b, String field) {
		return a != null && b != null && PlaceApi.text(a.city, field, 0).equals(PlaceApi.text(b.city, field, 0));
	}

	/** A throw option of ThrowBottleSettingActivity, or -1 when not set. */
	private static int setting(State.Bottle bottle, String name) {
		Integer value = bottle.settings.get(name);
		return value == null ? -1 : value;
	}

	/** Whether either user has blacklisted the other. */
	private static boolean blocked(State state, int uid, int ouid) {
		State.User a = state.users.get(uid), b = state.users.get(ouid);
		return a != null && a.blacklist.contains(ouid) || b != null && b.blacklist.contains(uid);
	}

	/** Whether the two users were already matched for this match type. */
	private static boolean paired(State state, int uid, int ouid, int typeid) {
		for (State.Match m : state.matches) {
			if (m.matchtypeid == typeid && (m.uid == uid && m.ouid == ouid || m.uid == ouid && m.ouid == uid)) {
				return true;
			}
		}
		return false;
	}

	/** {enable, reason, useterm} for a daily number: kind is throw, gain or match (texts KIND_useterm, KIND_limit). */
	private static JsonObject priv(Request req, String kind, int perDay, int usedToday) {
		boolean enable = usedToday < perDay;
		JsonObject priv = new JsonObject();
		priv.addProperty("enable", enable ? 1 : 0);
		priv.addProperty("reason", enable ? "" : String.format(req.text(kind + "_limit"), usedToday));
		priv.addProperty("useterm", String.format(req.text(kind + "_useterm"), perDay, Math.max(perDay - usedToday, 0)));
		return priv;
	}

	/** The entry of a data file (bottle_types, net_types, match_types) with this id, in the request language. */
	private static JsonObject type(Request req, String file, String idField, int id) {
		for (JsonElement e : Data.localized(file, req.language()).getAsJsonArray()) {
			if (e.getAsJsonObject().get(idField).getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		throw new Request.Failure(req.text("unknown_type"));
	}

	/** {"results":{"authok":1,"success":..,"successmsg"|"errmsg":msg}} as the write endpoints answer. */
	private static JsonObject done(int success, String msg) {
		JsonObject answer = Request.ok();
		JsonObject results = answer.getAsJsonObject("results");
		results.addProperty("success", success);
		results.addProperty(success == 1 ? "successmsg" : "errmsg", msg);
		return answer;
	}

	private static String name(State.User user) {
		return user.nickname != null && !user.nickname.isEmpty() ? user.nickname : user.username;
	}

	private static long startOfToday() {
		return LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** Bottles of this type the user threw today (forwards and copies not counted). */
	private static int thrownToday(State state, int uid, int bttypeid) {
		long today = startOfToday();
		int n = 0;
		for (State.Bottle bottle : state.bottles.values()) {
			if (bottle.uid == uid && bottle.bttypeid == bttypeid && bottle.srcBtid == 0 && bottle.time >= today) {
				n++;
			}
		}
		return n;
	}

	/** Bottles the user picked up today. */
	private static int gainedToday(State state, int uid) {
		long today = startOfToday();
		int n = 0;
		for (State.Bottle bottle : state.bottles.values()) {
			for (State.Feed feed : bottle.feeds) {
				if (feed.uid == uid && feed.type == FEED_PICKED && feed.time >= today) {
					n++;
				}
			}
		}
		return n;
	}

	/** Matches the user asked for today: waiting, or paired today. */
	private static int matchedToday(State state, int uid) {
		long today = startOfToday();
		int n = 0;
		for (State.Match m : state.matchRequests) {
			if (m.uid == uid && m.time >= today) {
				n++;
			}
		}
		for (State.Match m : state.matches) {
			if ((m.uid == uid || m.ouid == uid) && m.time >= today) {
				n++;
			}
		}
		return n;
	}
}
