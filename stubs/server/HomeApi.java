package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): the home screen's endpoints. The unread counts
 * (push_notice, get_more_info), the check-in after log-in with its tip (loginuser_geocode, the open
 * tasks of data/tasks.json), the position's offset (get_geo_offset) and Google's geocoding request
 * (maps/api/geocode/json) answered from the city table data/cities.json, and the bottle timeline
 * (get_bt_timeline, open_bt).
 */
public final class HomeApi {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	private HomeApi() {
	}

	static void register(StubServer server) {
		server.on("push_notice", HomeApi::pushNotice);
		server.on("get_more_info", HomeApi::moreInfo);
		server.on("loginuser_geocode", HomeApi::loginuserGeocode);
		server.on("get_geo_offset", HomeApi::geoOffset);
		server.on("get_bt_timeline", HomeApi::btTimeline);
		server.on("open_bt", HomeApi::openBt);
	}

	// ---- unread counts

	/** One piece of news for a user: when, from whom, what. */
	private static final class News {
		final long time;
		final int fromUid;
		final String text;

		News(long time, int fromUid, String text) {
			this.time = time;
			this.fromUid = fromUid;
			this.text = text;
		}
	}

	/** GET push_notice.json: the user's new counts and the newest piece of news (text, sender's avatar). */
	static Object pushNotice(Request req) {
		State state = req.state();
		State.User me = req.login();
		List<News> news = new ArrayList<>();
		int bt = count(newBottleFeeds(state, me), news);
		int ex = count(newExchangeFeeds(state, me), news);
		int pic = count(newPhotoFeeds(state, me), news);
		int msg = count(unreadMessages(state, me), news);
		int notice = count(unreadNotices(state, me), news);
		News newest = news.stream().max(Comparator.comparingLong(n -> n.time)).orElse(null);
		State.User from = newest == null ? null : state.users.get(newest.fromUid);

		JsonObject push = new JsonObject();
		push.addProperty("new_btfeed_count", bt);
		push.addProperty("new_exfeed_count", ex);
		push.addProperty("new_picfeed_count", pic);
		push.addProperty("new_message_count", msg);
		push.addProperty("new_notice_count", notice);
		push.addProperty("new_maybeknow_count", newMayKnow(state, me));
		push.addProperty("new_task_count", newTasks(state, me));
		push.addProperty("message_content", newest == null ? "" : newest.text != null && !newest.text.isEmpty() ? newest.text : req.text("news"));
		push.addProperty("message_avatar", from == null || from.avatar == null ? "" : from.avatar);
		JsonObject answer = Request.ok();
		answer.add("push_notice", push);
		return answer;
	}

	/** GET get_more_info.json: the counts on the side drawer's entries. */
	static Object moreInfo(Request req) {
		State state = req.state();
		State.User me = req.login();
		int friendFeeds = SpaceApi.newFriendNews(state, me);
		int board = 0;
		for (State.Notice n : state.notices.values()) {
			if (n.uid == me.uid && !n.read && n.type == 2) {
				board++;
			}
		}
		int footprints = 0;
		for (State.Footprint f : state.footprints) {
			State.Photo p = state.photos.get(f.picid);
			if (p != null && p.uid == me.uid && f.uid != me.uid && !f.read) {
				footprints++;
			}
		}
		JsonObject more = new JsonObject();
		more.addProperty("new_feedcount", friendFeeds);
		more.addProperty("new_msgcount", unreadMessages(state, me).size());
		more.addProperty("new_maybeknowcount", newMayKnow(state, me));
		more.addProperty("new_noticecount", unreadNotices(state, me).size());
		more.addProperty("new_boardcount", board);
		more.addProperty("new_footprintcount", footprints);
		more.addProperty("new_taskcount", newTasks(state, me));
		JsonObject answer = Request.ok();
		answer.add("more_info", more);
		return answer;
	}

	private static int count(List<News> found, List<News> all) {
		all.addAll(found);
		return found.size();
	}

	/** Bottles that reached the user's timeline, and lines others added to bottles there, since "btfeed". */
	private static List<News> newBottleFeeds(State state, State.User me) {
		long seen = me.seen.getOrDefault("btfeed", 0L);
		List<News> news = new ArrayList<>();
		for (State.Bottle b : state.bottles.values()) {
			Long arrived = b.holders.get(me.uid);
			if (arrived == null || b.hidden.contains(me.uid)) {
				continue;
			}
			if (b.uid != me.uid && arrived > seen) {
				news.add(new News(arrived, b.uid, b.content));
			}
			for (State.Feed f : b.feeds) {
				if (f.uid != me.uid && f.time > seen) {
					news.add(new News(f.time, f.uid, f.content));
				}
			}
		}
		return news;
	}

	/** Lines (and comments on them) the other side added to the user's exchanges since "exfeed". */
	private static List<News> newExchangeFeeds(State state, State.User me) {
		long seen = me.seen.getOrDefault("exfeed", 0L);
		List<News> news = new ArrayList<>();
		for (State.Exchange e : state.exchanges.values()) {
			if (e.uid != me.uid && e.ouid != me.uid) {
				continue;
			}
			for (State.ExFeed f : e.feeds) {
				if (f.uid != me.uid && f.time > seen) {
					news.add(new News(f.time, f.uid, f.content));
				}
				for (State.ExFeed c : f.comments) {
					if (c.uid != me.uid && c.time > seen) {
						news.add(new News(c.time, c.uid, c.comment != null ? c.comment : c.content));
					}
				}
			}
		}
		return news;
	}

	/** Friends' public photos and others' comments on the user's photos since "picfeed". */
	private static List<News> newPhotoFeeds(State state, State.User me) {
		long seen = me.seen.getOrDefault("picfeed", 0L);
		List<News> news = new ArrayList<>();
		for (State.Photo p : state.photos.values()) {
			if (me.friends.containsKey(p.uid) && p.isPublic == 1 && p.time > seen) {
				news.add(new News(p.time, p.uid, p.content));
			}
			if (p.uid == me.uid) {
				for (State.Comment c : p.comments) {
					if (c.uid != me.uid && c.time > seen) {
						news.add(new News(c.time, c.uid, c.content));
					}
				}
			}
		}
		return news;
	}

	private static List<News> unreadMessages(State state, State.User me) {
		List<News> news = new ArrayList<>();
		for (State.Message m : state.messages.values()) {
			if (m.to == me.uid && !m.read && !m.deletedBy.contains(me.uid)) {
				news.add(new News(m.time, m.from, m.content));
			}
		}
		return news;
	}

	private static List<News> unreadNotices(State state, State.User me) {
		List<News> news = new ArrayList<>();
		for (State.Notice n : state.notices.values()) {
			if (n.uid == me.uid && !n.read) {
				news.add(new News(n.time, n.fromUid, n.content));
			}
		}
		return news;
	}

	/** People the user may know, as get_maybeknows_list lists them (FriendApi.maybeKnows): uid -> since when. */
	public static Map<Integer, Long> mayKnow(State state, State.User me) {
		return FriendApi.maybeKnows(state, me);
	}

	private static int newMayKnow(State state, State.User me) {
		long seen = me.seen.getOrDefault("maybeknow", 0L);
		int n = 0;
		for (long since : mayKnow(state, me).values()) {
			if (since > seen) {
				n++;
			}
		}
		return n;
	}

	// ---- tasks

	/**
	 * The user's open tasks, as data/tasks.json lists them (in the request's language), each in the
	 * shape of domain.TaskEntry plus its "points": a task is open while the user has not done what
	 * its target asks.
	 */
	public static List<JsonObject> openTasks(Request req, State.User me) {
		State state = req.state();
		List<JsonObject> open = new ArrayList<>();
		for (JsonElement e : Data.localized("tasks.json", req.language()).getAsJsonArray()) {
			JsonObject task = e.getAsJsonObject();
			if (!taskDone(state, me, task.get("task_target").getAsString())) {
				open.add(task);
			}
		}
		return open;
	}

	private static boolean taskDone(State state, State.User me, String target) {
		if (me.closedTasks.contains(target)) {
			return true;
		}
		switch (target) {
		case "set_avatar_nickname":
			return me.avatar != null && !me.avatar.isEmpty();
		case "set_profile":
			return me.sex != 0;
		case "send_bt":
			return state.bottles.values().stream().anyMatch(b -> b.uid == me.uid);
		case "gain_bt":
			return state.bottles.values().stream().anyMatch(b -> b.uid != me.uid && b.holders.containsKey(me.uid));
		case "upload_photo":
			return state.photos.values().stream().anyMatch(p -> p.uid == me.uid);
		case "exchange_photo":
			return state.exchanges.values().stream().anyMatch(x -> x.type == 2 && (x.uid == me.uid || x.ouid == me.uid));
		default:
			throw new IllegalStateException("unknown task target " + target);
		}
	}

	/** The open tasks are new until the user looks at the task list ("task"); they all open at registration. */
	private static int newTasks(State state, State.User me) {
		if (me.seen.getOrDefault("task", 0L) >= me.created) {
			return 0;
		}
		int n = 0;
		for (JsonElement e : Data.load("tasks.json").getAsJsonArray()) {
			if (!taskDone(state, me, e.getAsJsonObject().get("task_target").getAsString())) {
				n++;
			}
		}
		return n;
	}

	// ---- check-in

	/**
	 * POST loginuser_geocode.json: the logged-in user's position (lat, lng and, when the app had it
	 * looked up, geocode_json from the geocoder) names the user's place; the answer hands the place back
	 * and, once a day, the first open task as a tip. tips_more: the points the user's open tasks can
	 * still earn.
	 */
	static Object loginuserGeocode(Request req) {
		State.User me;
		try {
			me = req.login();
		} catch (Request.Failure f) {
			return denied(f);
		}
		String geocode = req.param("geocode_json", "");
		if (req.param("lat") != null && req.param("lng") != null) {
			me.lat = req.doubleParam("lat", 0);
			me.lng = req.doubleParam("lng", 0);
			String[] place = placeOf(geocode);
			if (place == null) {
				JsonObject city = nearestCity(me.lat, me.lng);
				if (city != null) {
					city = Data.localize(city, req.language()).getAsJsonObject();
					place = new String[] { city.get("country").getAsString(), city.get("province").getAsString(),
							city.get("city").getAsString() };
				}
			}
			if (place != null) {
				me.country = place[0];
				me.province = place[1];
				me.city = place[2];
			}
		}
		List<JsonObject> open = openTasks(req, me);
		int points = 0;
		for (JsonObject task : open) {
			points += task.get("points").getAsInt();
		}
		JsonObject answer = done(1, "", "");
		JsonObject results = answer.getAsJsonObject("results");
		results.addProperty("geocode_json", geocode);
		long now = System.currentTimeMillis();
		JsonObject tip = null;
		if (!open.isEmpty() && now - me.seen.getOrDefault("tips", 0L) >= DAY) {
			tip = open.get(0);
			me.seen.put("tips", now);
		}
		results.addProperty("tips_picurl", "");
		results.addProperty("tips_desc", tip == null ? "" : tip.get("task_desc").getAsString());
		results.addProperty("tips_button", tip == null ? "" : tip.get("task_button").getAsString());
		results.addProperty("tips_target", tip == null ? "" : tip.get("task_target").getAsString());
		results.addProperty("tips_url", "");
		results.addProperty("tips_more", points);
		return answer;
	}

	/** Country, province and city named in a geocoder answer, or null when it names none. */
	private static String[] placeOf(String geocodeJson) {
		try {
			JsonArray results = JsonParser.parseString(geocodeJson).getAsJsonObject().getAsJsonArray("results");
			String[] place = new String[3];
			for (JsonElement c : results.get(0).getAsJsonObject().getAsJsonArray("address_components")) {
				JsonObject component = c.getAsJsonObject();
				String name = component.get("long_name").getAsString();
				for (JsonElement type : component.getAsJsonArray("types")) {
					switch (type.getAsString()) {
					case "country":
						place[0] = name;
						break;
					case "administrative_area_level_1":
						place[1] = name;
						break;
					case "locality":
						place[2] = name;
						break;
					default:
						break;
					}
				}
			}
			return place[2] == null ? null : place;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * POST get_geo_offset.json (lat, lng, location_mode; no log-in): the offset position for the map
	 * mode. This stand-in has no offset table: the position comes back as it was sent, and with no
	 * geocode_json, so the app asks the geocoder (maps/api/geocode/json) itself.
	 */
	static Object geoOffset(Request req) {
		JsonObject offset = new JsonObject();
		offset.addProperty("lat", req.doubleParam("lat", 0));
		offset.addProperty("lng", req.doubleParam("lng", 0));
		offset.addProperty("geo_mode", req.intParam("location_mode", 0));
		offset.addProperty("geocode_json", "");
		JsonObject answer = Request.ok();
		answer.add("offset", offset);
		return answer;
	}

	// ---- Google's geocoding

	/** The city of the table nearest to the point, when one lies within 100 km; otherwise null. */
	public static JsonObject nearestCity(double lat, double lng) {
		JsonObject best = null;
		double bestKm = 100;
		for (JsonElement e : Data.load("cities.json").getAsJsonArray()) {
			JsonObject city = e.getAsJsonObject();
			double km = km(lat, lng, city.get("lat").getAsDouble(), city.get("lng").getAsDouble());
			if (km <= bestKm) {
				best = city;
				bestKm = km;
			}
		}
		return best;
	}

	/**
	 * GET maps/api/geocode/json?latlng=LAT,LNG&sensor=..&language=en|zh-cn|zh-tw, as Google's geocoder
	 * answers it: the nearest city of the table as locality, province and country; ZERO_RESULTS when
	 * no city is near.
	 */
	static void geocode(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			String lang = query.getOrDefault("language", "en").toLowerCase();
			int language = lang.equals("zh-cn") ? 1 : lang.equals("zh-tw") ? 2 : 0;
			JsonObject city = null;
			try {
				String[] latlng = query.getOrDefault("latlng", "").split(",");
				city = nearestCity(Double.parseDouble(latlng[0].trim()), Double.parseDouble(latlng[1].trim()));
			} catch (RuntimeException e) {
				// no point given: no city
			}
			JsonObject answer = new JsonObject();
			JsonArray results = new JsonArray();
			if (city != null) {
				JsonObject c = Data.localize(city, language).getAsJsonObject();
				JsonArray components = new JsonArray();
				components.add(component(c.get("city").getAsString(), c.get("city").getAsString(), "locality"));
				components.add(component(c.get("province").getAsString(), c.get("province").getAsString(),
						"administrative_area_level_1"));
				components.add(component(c.get("country").getAsString(), c.get("code").getAsString(), "country"));
				JsonObject result = new JsonObject();
				result.add("address_components", components);
				result.addProperty("formatted_address", c.get("city").getAsString() + ", " + c.get("province").getAsString()
						+ ", " + c.get("country").getAsString());
				JsonObject location = new JsonObject();
				location.add("lat", c.get("lat"));
				location.add("lng", c.get("lng"));
				JsonObject geometry = new JsonObject();
				geometry.add("location", location);
				result.add("geometry", geometry);
				JsonArray types = new JsonArray();
				types.add("locality");
				types.add("political");
				result.add("types", types);
				results.add(result);
			}
			answer.add("results", results);
			answer.addProperty("status", city == null ? "ZERO_RESULTS" : "OK");
			StubServer.send(exchange, 200, "application/json; charset=UTF-8",
					StubServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static JsonObject component(String longName, String shortName, String type) {
		JsonObject c = new JsonObject();
		c.addProperty("long_name", longName);
		c.addProperty("short_name", shortName);
		JsonArray types = new JsonArray();
		types.add(type);
		types.add("political");
		c.add("types", types);
		return c;
	}

	// ---- the bottle timeline

	/**
	 * GET get_bt_timeline.json (mode, page, count, likescount, feedscount; btid for mode 4): the
	 * user's bottles as domain.BottleTimelineInfo. Modes: 0 all the user holds (thrown, picked up,
	 * received) and the user's matches (rows with btid 0), newest first; 6 the same, latest activity
	 * first; 1 thrown by the user; 2 picked up or received; 3 the user's favourites; 5 thrown by the
	 * user's friends; 4 the one bottle btid. A list's first page marks the bottle news seen
	 * ("btfeed"); lines newer than the last look come with feed_isnew 1.
	 */
	static Object btTimeline(Request req) {
		State state = req.state();
		State.User me = req.login();
		int mode = req.intParam("mode", 0);
		int likescount = req.intParam("likescount", 5);
		int feedscount = req.intParam("feedscount", 5);
		long seen = me.seen.getOrDefault("btfeed", 0L);
		// each row: its time in the list's order, a tie-breaker, and how to write it
		List<Object[]> rows = new ArrayList<>();
		if (mode == 4) {
			State.Bottle b = state.bottles.get(req.intParam("btid", 0));
			if (b == null) {
				throw new Request.Failure(req.text("bt_not_found"));
			}
			rows.add(new Object[] { 0L, 0, b });
		} else {
			for (State.Bottle b : state.bottles.values()) {
				if (!b.hidden.contains(me.uid) && inMode(me, b, mode)) {
					rows.add(new Object[] { mode == 6 ? lastActivity(b, me) : arrival(b, me), b.btid, b });
				}
			}
			if (mode == 0 || mode == 6) {
				for (State.Match m : state.matches) {
					if (m.uid == me.uid || m.ouid == me.uid) {
						rows.add(new Object[] { m.time, 0, m });
					}
				}
			}
			Comparator<Object[]> order = Comparator.comparingLong(r -> (Long) r[0]);
			rows.sort(order.thenComparingInt(r -> (Integer) r[1]).reversed());
		}
		int count = Math.max(1, req.intParam("count", 10));
		int page = Math.max(1, req.intParam("page", 1));
		JsonArray entries = new JsonArray();
		for (int i = (page - 1) * count; i < Math.min(rows.size(), page * count); i++) {
			Object row = rows.get(i)[2];
			entries.add(row instanceof State.Bottle ? bottleEntry(req, (State.Bottle) row, me, likescount, feedscount, seen)
					: matchEntry(req, (State.Match) row, me));
		}
		if (mode != 4 && page == 1) {
			me.seen.put("btfeed", System.currentTimeMillis());
		}
		JsonObject showtips = new JsonObject();
		showtips.addProperty("show_sendbt_tips", taskDone(state, me, "send_bt") ? 0 : 1);
		showtips.addProperty("show_gainbt_tips", taskDone(state, me, "gain_bt") ? 0 : 1);
		JsonObject answer = Request.ok();
		answer.add("showtips", showtips);
		answer.add("bts_list", entries);
		answer.addProperty("bts_count", rows.size());
		return answer;
	}

	/** A match as a timeline row: btid 0, the match type as bttypeid, the other user as thrower and ouid. */
	private static JsonObject matchEntry(Request req, State.Match m, State.User me) {
		int other = m.uid == me.uid ? m.ouid : m.uid;
		State.User o = req.state().users.get(other);
		JsonObject e = new JsonObject();
		e.addProperty("btid", 0);
		e.addProperty("bttypeid", m.matchtypeid);
		e.addProperty("bt_uid", other);
		e.addProperty("ouid", other);
		e.addProperty("bt_nickname", nickname(o));
		e.addProperty("bt_avatar", avatar(o));
		e.addProperty("bt_feed", " " + req.text("bt_feed_match"));
		e.addProperty("bt_time", Request.time(m.time));
		e.addProperty("bt_location", o == null || o.city == null ? "" : o.city);
		e.addProperty("bt_open_drop_show", 2);
		return e;
	}

	private static boolean inMode(State.User me, State.Bottle b, int mode) {
		switch (mode) {
		case 1:
			return b.uid == me.uid;
		case 2:
			return b.uid != me.uid && b.holders.containsKey(me.uid);
		case 3:
			return me.favors.contains("0:" + b.btid);
		case 5:
			return me.friends.containsKey(b.uid);
		default:
			return b.holders.containsKey(me.uid);
		}
	}

	/** When the bottle reached the user (or was thrown, for a bottle the user does not hold). */
	private static long arrival(State.Bottle b, State.User me) {
		return b.holders.getOrDefault(me.uid, b.time);
	}

	private static long lastActivity(State.Bottle b, State.User me) {
		long last = arrival(b, me);
		for (State.Feed f : b.feeds) {
			last = Math.max(last, f.time);
		}
		return last;
	}

	/**
	 * A bottle as domain.BottleEntry sees it from the viewer: its thrower, content and place, the
	 * latest line of its story (bt_op..), its likes and newest lines, and what the viewer may do.
	 * Bottle.settings read here: "spread" (forwarding allowed, default 1), "showaddress" (default 1),
	 * "paint" (doodling on its picture allowed, default 0), "personal" (its picture private, default 0).
	 */
	public static JsonObject bottleEntry(Request req, State.Bottle b, State.User me, int likescount, int feedscount, long seen) {
		State state = req.state();
		boolean mine = b.uid == me.uid;
		boolean hasPic = b.smallpic != null && !b.smallpic.isEmpty();
		State.User owner = state.users.get(b.uid);
		JsonObject e = new JsonObject();
		e.addProperty("btid", b.btid);
		e.addProperty("bttypeid", b.bttypeid);
		e.addProperty("bt_uid", b.uid);
		e.addProperty("ouid", b.uid);
		e.addProperty("bt_nickname", nickname(owner));
		e.addProperty("bt_avatar", avatar(owner));
		e.addProperty("bt_feed", " " + req.text(b.srcBtid != 0 ? "bt_feed_copy" : "bt_feed_throw"));
		e.addProperty("bt_time", Request.time(b.time));
		e.addProperty("bt_location", b.location == null ? "" : b.location);
		e.addProperty("bt_lat", b.lat);
		e.addProperty("bt_lng", b.lng);
		e.addProperty("bt_tag", b.tag == null ? "" : b.tag);
		State.Bottle src = b.srcBtid == 0 ? null : state.bottles.get(b.srcBtid);
		e.addProperty("bt_copy_info", src == null || src.content == null ? "" : src.content);
		e.addProperty("bt_content", b.content == null ? "" : b.content);
		e.addProperty("bt_doing", b.doing == null ? "" : b.doing);
		e.addProperty("bt_smallpic", hasPic ? b.smallpic : "");
		e.addProperty("bt_bigpic", b.bigpic == null ? "" : b.bigpic);

		State.Feed last = b.feeds.isEmpty() ? null : b.feeds.get(b.feeds.size() - 1);
		if (last != null) {
			State.User op = state.users.get(last.uid);
			e.addProperty("bt_opuid", last.uid);
			e.addProperty("bt_opnickname", nickname(op));
			e.addProperty("bt_opavatar", avatar(op));
			e.addProperty("bt_opfeed", " " + (last.content != null && !last.content.isEmpty() ? last.content : req.text("bt_op_feed")));
			e.addProperty("bt_optime", Request.time(last.time));
			e.addProperty("bt_oplocation", last.location == null ? "" : last.location);
			e.addProperty("bt_oplat", last.lat);
			e.addProperty("bt_oplng", last.lng);
			e.addProperty("bt_opdistance", String.format("%.1f km", km(me.lat, me.lng, last.lat, last.lng)));
		}

		int favored = me.favors.contains("0:" + b.btid) ? 1 : 2;
		int paint = b.settings.getOrDefault("paint", 0);
		int personal = b.settings.getOrDefault("personal", 0);
		e.addProperty("bt_allow_spread", b.settings.getOrDefault("spread", 1));
		e.addProperty("bt_showaddress", b.settings.getOrDefault("showaddress", 1));
		e.addProperty("bt_copy_enable", mine ? 0 : 1);
		e.addProperty("bt_liked", b.likes.getOrDefault(me.uid, 0));
		e.addProperty("bt_like_enable", !mine && !b.likes.containsKey(me.uid) ? 1 : 0);
		e.addProperty("bt_allow_tuya", hasPic && !mine && paint == 1 ? 1 : 0);
		e.addProperty("bt_enable_tuya", hasPic && mine ? (paint == 1 ? 2 : 1) : 0);
		e.addProperty("bt_pic_locked", hasPic && !mine && personal == 1 ? 1 : 0);
		e.addProperty("bt_personal_enable", hasPic && mine ? 1 : 2);
		e.addProperty("bt_favor_status", favored);
		boolean unopened = !mine && b.holders.containsKey(me.uid) && !b.opened.contains(me.uid);
		e.addProperty("bt_open_drop_show", unopened ? 1 : 2);
		e.addProperty("forward_title", req.text("bt_forward_title").replace("%s", nickname(owner)));
		e.addProperty("forward_desc", b.content == null ? "" : b.content);

		JsonArray likes = new JsonArray();
		for (Map.Entry<Integer, Integer> like : b.likes.entrySet()) {
			if (likes.size() >= likescount) {
				break;
			}
			State.User liker = state.users.get(like.getKey());
			JsonObject l = new JsonObject();
			l.addProperty("like_uid", like.getKey());
			l.addProperty("like_nickname", nickname(liker));
			l.addProperty("like_avatar", avatar(liker));
			l.addProperty("like_type", like.getValue());
			likes.add(l);
		}
		e.addProperty("btlikes_count", b.likes.size());
		e.add("btlikes_list", likes);

		JsonArray feeds = new JsonArray();
		for (int i = b.feeds.size() - 1; i >= 0 && feeds.size() < feedscount; i--) {
			State.Feed f = b.feeds.get(i);
			State.User writer = state.users.get(f.uid);
			JsonObject o = new JsonObject();
			o.addProperty("commentid", f.commentid);
			o.addProperty("feed_uid", f.uid);
			o.addProperty("feed_type", f.type);
			o.addProperty("feed_nickname", nickname(writer));
			o.addProperty("feed_avatar", avatar(writer));
			o.addProperty("feed_content", f.content == null ? "" : f.content);
			o.addProperty("feed_time", Request.time(f.time));
			o.addProperty("feed_location", f.location == null ? "" : f.location);
			o.addProperty("feed_lat", f.lat);
			o.addProperty("feed_lng", f.lng);
			o.addProperty("feed_isnew", f.uid != me.uid && f.time > seen ? 1 : 0);
			o.addProperty("feed_replycomment", f.replycomment == null ? "" : f.replycomment);
			o.addProperty("feed_commentpic", f.pic == null ? "" : f.pic);
			o.addProperty("feed_commentpic_big", f.picBig == null ? "" : f.picBig);
			o.addProperty("feed_commentpic_tuya", f.tuya == null ? "" : f.tuya);
			o.addProperty("feed_pokepic", f.pokepic == null ? "" : f.pokepic);
			o.addProperty("feed_personal_enable", mine && f.pic != null && !f.pic.isEmpty() ? 1 : 2);
			feeds.add(o);
		}
		e.addProperty("btfeeds_count", b.feeds.size());
		e.add("btfeeds_list", feeds);
		return e;
	}

	/**
	 * GET open_bt.json (btid): the user opens a bottle that reached them unopened (picked up or sent to
	 * them); its content then shows in their timeline.
	 */
	static Object openBt(Request req) {
		State.User me;
		try {
			me = req.login();
		} catch (Request.Failure f) {
			return denied(f);
		}
		State.Bottle b = req.state().bottles.get(req.intParam("btid", 0));
		if (b == null || b.uid == me.uid || !b.holders.containsKey(me.uid) || b.hidden.contains(me.uid)) {
			return done(0, req.text("bt_not_found"), "");
		}
		if (!b.opened.add(me.uid)) {
			return done(0, req.text("bt_already_open"), "");
		}
		return done(1, "", req.text("bt_opened"));
	}

	// ---- helpers

	/** {"results":{"authok":1,"success":..,"errmsg":..,"successmsg":..}}: the answer of an action. */
	static JsonObject done(int success, String errmsg, String successmsg) {
		JsonObject answer = Request.results(1, errmsg);
		answer.getAsJsonObject("results").addProperty("success", success);
		answer.getAsJsonObject("results").addProperty("successmsg", successmsg);
		return answer;
	}

	/** The answer of an action asked without a valid log-in (authok 0, success 0). */
	static JsonObject denied(Request.Failure f) {
		JsonObject answer = done(0, f.getMessage(), "");
		answer.getAsJsonObject("results").addProperty("authok", 0);
		return answer;
	}

	private static String nickname(State.User user) {
		return user == null || user.nickname == null ? "" : user.nickname;
	}

	private static String avatar(State.User user) {
		return user == null || user.avatar == null ? "" : user.avatar;
	}

	/** Great-circle distance in kilometres. */
	static double km(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
