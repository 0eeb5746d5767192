package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the server stand-in (see StubServer): profile (type 1) and photo (type 2) exchanges, the
 * State.Exchange sessions and their State.ExFeed lines. Lists for the exchange timeline, a session's
 * page (get_infoex, get_picex) and one exchanged photo's page (get_picex_picfeeds), the users to ask
 * (get_selectusers), and the answers to a session (accept, reject, show, hide, like, doodling,
 * personal mark, deleting one's photo). What a user sees of the other follows the session: a profile
 * once the profile exchange is accepted, a photo once the photo exchange is (before that it is
 * locked), neither while the other user hides their side. Requests and replies (the composer's
 * modes) make the sessions and lines.
 */
final class ExchangeApi {

	static final int PROFILE = 1, PHOTO = 2;
	/** location_objtype of a line's place (delete_location). */
	static final int GEO_OBJTYPE_EXCHANGE = 10;

	private ExchangeApi() {
	}

	static void register(StubServer server) {
		server.on("get_ex_timeline", ExchangeApi::timeline);
		server.on("get_has_exs", ExchangeApi::hasExs);
		server.on("get_selectusers", ExchangeApi::selectUsers);
		server.on("get_infoex", ExchangeApi::infoex);
		server.on("get_picex", ExchangeApi::picex);
		server.on("get_picex_picfeeds", ExchangeApi::picfeeds);
		server.on("accept_infoex", Request.action(ExchangeApi::accept));
		server.on("reject_infoex", Request.action(req -> reject(req, PROFILE)));
		server.on("reject_picex", Request.action(req -> reject(req, PHOTO)));
		server.on("visible_infoex", Request.action(req -> hide(req, PROFILE, false)));
		server.on("invisible_infoex", Request.action(req -> hide(req, PROFILE, true)));
		server.on("visible_picex", Request.action(req -> hide(req, PHOTO, false)));
		server.on("invisible_picex", Request.action(req -> hide(req, PHOTO, true)));
		server.on("likeop_picex", Request.action(ExchangeApi::like));
		server.on("set_expic_paint", Request.action(ExchangeApi::paint));
		server.on("set_expic_personal", Request.action(ExchangeApi::personal));
		server.on("delete_expicupload", Request.action(ExchangeApi::deleteUpload));
	}

	// ---- sessions

	/** The session of this type between the two users (either asked), or null. */
	static State.Exchange session(State state, int uid, int ouid, int type) {
		for (State.Exchange ex : state.exchanges.values()) {
			if (ex.type == type && (ex.uid == uid && ex.ouid == ouid || ex.uid == ouid && ex.ouid == uid)) {
				return ex;
			}
		}
		return null;
	}

	/** The other user of a session. */
	static int other(State.Exchange ex, int uid) {
		return ex.uid == uid ? ex.ouid : ex.uid;
	}

	/** When anything last happened in the session. */
	private static long lastTime(State.Exchange ex) {
		long last = ex.time;
		for (State.ExFeed f : ex.feeds) {
			last = Math.max(last, f.time);
			for (State.ExFeed c : f.comments) {
				last = Math.max(last, c.time);
			}
		}
		return last;
	}

	/** Whether a user sees the other's profile: their profile exchange is accepted and not hidden. */
	private static boolean profileVisible(State state, int uid, int ouid) {
		State.Exchange ex = session(state, uid, ouid, PROFILE);
		return ex != null && ex.status == 1 && !ex.hidden.contains(ouid);
	}

	/** The session's photo line with this picid; fails when there is none. */
	private static State.ExFeed photo(Request req, State.Exchange ex, int picid) {
		for (State.ExFeed f : ex.feeds) {
			if (f.pic != null && f.picid == picid) {
				return f;
			}
		}
		throw new Request.Failure(req.text("ex_no_photo"));
	}

	/** The login user's session of this type with ouid; fails when there is none. */
	private static State.Exchange mySession(Request req, State.User me, int type) {
		State.Exchange ex = session(req.state(), me.uid, req.intParam("ouid", 0), type);
		if (ex == null) {
			throw new Request.Failure(req.text("ex_no_session"));
		}
		return ex;
	}

	/** Whether a photo line is locked for this viewer: someone else's photo before the exchange is accepted. */
	private static boolean locked(State.Exchange ex, State.ExFeed f, int viewer) {
		return f.uid != viewer && ex.status != 1;
	}

	/** Adds a type 0 line of what the user did to the session. */
	private static void addLine(Request req, State.Exchange ex, int uid, String textKey) {
		State.ExFeed f = new State.ExFeed();
		f.exfeedid = req.state().nextId("exfeed");
		f.exsid = ex.exsid;
		f.uid = uid;
		f.type = 0;
		f.content = req.text(textKey);
		ex.feeds.add(f);
	}

	// ---- lists

	/**
	 * get_ex_timeline.json: mode 0 all sessions, 1 photo exchanges, 2 profile exchanges, 3 requests to
	 * the user still open, 4 the one session exsid, 5 the user's favourites; newest activity first,
	 * count a page. Each session carries its feedscount latest lines, a photo line its picfeedscount
	 * latest lines. Looking at the timeline marks the exchange news as seen.
	 */
	static Object timeline(Request req) {
		State state = req.state();
		State.User me = req.login();
		int mode = req.intParam("mode", 0);
		long seen = me.seen.getOrDefault("exfeed", 0L);
		List<State.Exchange> list = new ArrayList<>();
		boolean hasProfile = false, hasPhoto = false;
		for (State.Exchange ex : state.exchanges.values()) {
			if (ex.uid != me.uid && ex.ouid != me.uid) {
				continue;
			}
			hasProfile |= ex.type == PROFILE;
			hasPhoto |= ex.type == PHOTO;
			boolean in;
			switch (mode) {
			case 1:
				in = ex.type == PHOTO;
				break;
			case 2:
				in = ex.type == PROFILE;
				break;
			case 3:
				in = ex.ouid == me.uid && ex.status == 0;
				break;
			case 4:
				in = ex.exsid == req.intParam("exsid", 0);
				break;
			case 5:
				in = me.favors.contains("1:" + ex.exsid);
				break;
			default:
				in = true;
			}
			if (in) {
				list.add(ex);
			}
		}
		list.sort(Comparator.comparingLong(ExchangeApi::lastTime).reversed());
		if (mode != 4 && req.intParam("page", 1) <= 1) {
			me.seen.put("exfeed", System.currentTimeMillis());
		}
		int feedsCount = req.intParam("feedscount", 5), picFeedsCount = req.intParam("picfeedscount", 5);
		JsonArray sessions = new JsonArray();
		for (State.Exchange ex : req.page(list, 10)) {
			JsonObject s = session(req, me, ex);
			JsonArray lines = new JsonArray();
			for (State.ExFeed f : latest(ex.feeds, feedsCount)) {
				lines.add(line(req, me, ex, f, seen, picFeedsCount));
			}
			s.add("exfeeds_list", lines);
			sessions.add(s);
		}
		JsonObject answer = Request.ok();
		JsonObject tips = new JsonObject();
		tips.addProperty("show_infoex_tips", hasProfile ? 0 : 1);
		tips.addProperty("show_picex_tips", hasPhoto ? 0 : 1);
		answer.add("showtips", tips);
		answer.addProperty("rscount", list.size());
		answer.add("exsessions_list", sessions);
		return answer;
	}

	/** get_has_exs.json?ouid: whether the user has a profile / photo exchange with ouid. */
	static Object hasExs(Request req) {
		State.User me = req.login();
		int ouid = req.intParam("ouid", 0);
		JsonObject has = new JsonObject();
		has.addProperty("has_infoexs", session(req.state(), me.uid, ouid, PROFILE) != null ? 1 : 0);
		has.addProperty("has_picexs", session(req.state(), me.uid, ouid, PHOTO) != null ? 1 : 0);
		JsonObject answer = Request.ok();
		answer.add("has_exs", has);
		return answer;
	}

	/**
	 * get_selectusers.json: the users ChooseFriendActivity offers. list_type 0: the user's friends
	 * (groupid > 0: of that group) with the groups, to pick several (select_mode 1, button_mode 4) or
	 * one (button_mode 5). list_type 1: everyone the user has met (friends, users of the same bottles,
	 * exchange partners), to exchange with (exchange_type 1 profiles, 0 photos): button_mode 2 / 0 opens
	 * the session they have, 3 / 1 asks for one.
	 */
	static Object selectUsers(Request req) {
		State state = req.state();
		State.User me = req.login();
		int listType = req.intParam("list_type", 0);
		Set<Integer> uids = new LinkedHashSet<>();
		JsonArray groups = new JsonArray();
		int buttonMode;
		if (listType == 0) {
			int groupid = req.intParam("groupid", 0);
			for (Map.Entry<Integer, State.FriendLink> e : me.friends.entrySet()) {
				if (groupid <= 0 || e.getValue().groupid == groupid) {
					uids.add(e.getKey());
				}
			}
			for (State.Group g : state.groups.values()) {
				if (g.uid == me.uid) {
					JsonObject group = new JsonObject();
					group.addProperty("groupid", g.groupid);
					group.addProperty("groupname", g.name);
					groups.add(group);
				}
			}
			buttonMode = req.intParam("select_mode", 0) == 1 ? 4 : 5;
		} else {
			uids.addAll(me.friends.keySet());
			for (State.Bottle b : state.bottles.values()) {
				Set<Integer> met = new LinkedHashSet<>(b.holders.keySet());
				met.add(b.uid);
				for (State.Feed f : b.feeds) {
					met.add(f.uid);
				}
				if (met.contains(me.uid)) {
					uids.addAll(met);
				}
			}
			for (State.Exchange ex : state.exchanges.values()) {
				if (ex.uid == me.uid || ex.ouid == me.uid) {
					uids.add(other(ex, me.uid));
				}
			}
			uids.remove(me.uid);
			uids.removeAll(me.blacklist);
			buttonMode = -1;
		}
		List<State.User> users = new ArrayList<>();
		for (int uid : uids) {
			State.User u = state.users.get(uid);
			if (u != null) {
				users.add(u);
			}
		}
		boolean profiles = req.intParam("exchange_type", 0) == 1;
		JsonArray list = new JsonArray();
		for (State.User u : req.page(users, 20)) {
			JsonObject o = new JsonObject();
			o.addProperty("uid", u.uid);
			o.addProperty("nickname", u.nickname);
			o.addProperty("avatar", u.avatar);
			o.addProperty("sex", u.sex);
			State.FriendLink link = me.friends.get(u.uid);
			o.addProperty("memo", link == null ? null : link.memo);
			o.addProperty("doing", u.doing);
			o.addProperty("country", u.country);
			o.addProperty("city", u.city);
			int mode = buttonMode;
			if (listType != 0) {
				boolean has = session(state, me.uid, u.uid, profiles ? PROFILE : PHOTO) != null;
				mode = (profiles ? 2 : 0) + (has ? 0 : 1);
			}
			o.addProperty("button_mode", mode);
			o.addProperty("avatar_click", 1);
			list.add(o);
		}
		JsonObject answer = Request.ok();
		answer.add("users_list", list);
		answer.add("groups_list", groups);
		answer.addProperty("rscount", users.size());
		answer.add("show_config", new JsonObject());
		return answer;
	}

	/** get_infoex.json?ouid: the profile exchange with ouid: their profile as far as it shows, the lines (count a page). */
	static Object infoex(Request req) {
		State.User me = req.login();
		State.Exchange ex = mySession(req, me, PROFILE);
		long seen = me.seen.getOrDefault("exfeed", 0L);
		JsonObject answer = Request.ok();
		answer.add("ouid_info", ouidInfo(req, me, other(ex, me.uid)));
		answer.add("exs_info", session(req, me, ex));
		JsonArray lines = new JsonArray();
		for (State.ExFeed f : req.page(latest(ex.feeds, ex.feeds.size()), 10)) {
			lines.add(line(req, me, ex, f, seen, 0));
		}
		answer.add("exfeeds_list", lines);
		answer.addProperty("rscount", ex.feeds.size());
		return answer;
	}

	/** get_picex.json?ouid: the photo exchange with ouid: the lines (count a page), each photo with picfeedscount of its lines. */
	static Object picex(Request req) {
		State.User me = req.login();
		State.Exchange ex = mySession(req, me, PHOTO);
		long seen = me.seen.getOrDefault("exfeed", 0L);
		JsonObject answer = Request.ok();
		answer.add("ouid_info", ouidInfo(req, me, other(ex, me.uid)));
		answer.add("exs_info", session(req, me, ex));
		JsonArray lines = new JsonArray();
		int picFeedsCount = req.intParam("picfeedscount", 5);
		for (State.ExFeed f : req.page(latest(ex.feeds, ex.feeds.size()), 10)) {
			lines.add(line(req, me, ex, f, seen, picFeedsCount));
		}
		answer.add("exfeeds_list", lines);
		answer.addProperty("rscount", ex.feeds.size());
		return answer;
	}

	/** get_picex_picfeeds.json?ouid&picid: one exchanged photo and its lines (count a page). */
	static Object picfeeds(Request req) {
		State state = req.state();
		State.User me = req.login();
		State.Exchange ex = mySession(req, me, PHOTO);
		State.ExFeed f = photo(req, ex, req.intParam("picid", 0));
		long seen = me.seen.getOrDefault("exfeed", 0L);
		JsonObject line = line(req, me, ex, f, seen, 0);
		State.User sender = state.users.get(f.uid), receiver = state.users.get(other(ex, f.uid));
		JsonObject pic = new JsonObject();
		pic.addProperty("suid", sender.uid);
		pic.addProperty("snickname", sender.nickname);
		pic.addProperty("savatar", sender.avatar);
		pic.addProperty("ruid", receiver.uid);
		pic.addProperty("rnickname", receiver.nickname);
		pic.addProperty("ravatar", receiver.avatar);
		pic.addProperty("exfeed_send_content", f.content);
		pic.addProperty("exfeed_send_comment", f.comment);
		pic.addProperty("exfeed_send_time", Request.time(f.time));
		pic.addProperty("exfeed_send_location", f.location);
		pic.addProperty("exfeed_send_lng", f.lng);
		pic.addProperty("exfeed_send_lat", f.lat);
		for (String key : new String[] { "exfeed_pic", "exfeed_pic_big", "exfeed_pic_liked", "exfeed_like_enable",
				"exfeed_forward_enable", "exfeed_personal_enable", "exfeed_pic_srcpicid", "exfeed_pic_enabletuya",
				"exfeed_pic_allowtuya", "exfeed_pic_tuya", "location_objtype", "location_objid",
				"location_delete_enable" }) {
			pic.add(key, line.get(key));
		}
		JsonArray lines = new JsonArray();
		for (State.ExFeed c : req.page(latest(f.comments, f.comments.size()), 10)) {
			lines.add(subLine(req, me, f, c, seen));
		}
		JsonObject answer = Request.ok();
		answer.add("pic_info", pic);
		answer.add("exfeeds_list", lines);
		answer.addProperty("rscount", f.comments.size());
		return answer;
	}

	// ---- answers to a session

	/** accept_infoex.json?ouid: the asked user accepts a profile exchange; both profiles show. */
	static Object accept(Request req) {
		State.User me = req.login();
		State.Exchange ex = mySession(req, me, PROFILE);
		if (ex.ouid != me.uid || ex.status != 0) {
			throw new Request.Failure(req.text("ex_not_allowed"));
		}
		ex.status = 1;
		addLine(req, ex, me.uid, "ex_line_accept_infoex");
		return Request.done(req.text("ex_accepted"));
	}

	/** reject_infoex.json / reject_picex.json?ouid: the asked user declines the request. */
	static Object reject(Request req, int type) {
		State.User me = req.login();
		State.Exchange ex = mySession(req, me, type);
		if (ex.ouid != me.uid || ex.status != 0) {
			throw new Request.Failure(req.text("ex_not_allowed"));
		}
		ex.status = 2;
		addLine(req, ex, me.uid, type == PROFILE ? "ex_line_reject_infoex" : "ex_line_reject_picex");
		return Request.done(req.text("ex_rejected"));
	}

	/** (in)visible_infoex.json / (in)visible_picex.json?ouid: hides the user's side of an accepted exchange, or shows it again. */
	static Object hide(Request req, int type, boolean hide) {
		State.User me = req.login();
		State.Exchange ex = mySession(req, me, type);
		if (ex.status != 1 || ex.hidden.contains(me.uid) == hide) {
			throw new Request.Failure(req.text("ex_not_allowed"));
		}
		if (hide) {
			ex.hidden.add(me.uid);
		} else {
			ex.hidden.remove(me.uid);
		}
		return Request.done(req.text(hide ? "ex_hidden" : "ex_shown"));
	}

	/** likeop_picex.json?ouid&picid&liketype: likes (0) or dislikes (1) the other user's photo, once. */
	static Object like(Request req) {
		State.User me = req.login();
		State.Exchange ex = mySession(req, me, PHOTO);
		State.ExFeed f = photo(req, ex, req.intParam("picid", 0));
		if (f.uid == me.uid || locked(ex, f, me.uid)) {
			throw new Request.Failure(req.text("ex_not_allowed"));
		}
		if (!f.likes.add(me.uid)) {
			throw new Request.Failure(req.text("ex_rated_already"));
		}
		boolean like = req.intParam("liketype", 0) == 0;
		State.ExFeed c = new State.ExFeed();
		c.exfeedid = req.state().nextId("exfeed");
		c.exsid = ex.exsid;
		c.uid = me.uid;
		c.type = like ? 2 : 3;
		c.content = req.text(like ? "ex_line_like" : "ex_line_dislike");
		f.comments.add(c);
		return Request.done(req.text("ex_rated"));
	}

	/** set_expic_paint.json?ouid&picid&optype: the sender of a photo forbids (1) or allows (0) doodling on it. */
	static Object paint(Request req) {
		State.User me = req.login();
		State.ExFeed f = photo(req, mySession(req, me, PHOTO), req.intParam("picid", 0));
		if (f.uid != me.uid) {
			throw new Request.Failure(req.text("ex_not_allowed"));
		}
		f.paint = req.intParam("optype", 0) == 1 ? 2 : 1;
		return Request.done(req.text(f.paint == 1 ? "ex_paint_on" : "ex_paint_off"));
	}

	/** set_expic_personal.json?ouid&picid&optype: marks the other user's photo as a personal photo of them (1) or not (0). */
	static Object personal(Request req) {
		State.User me = req.login();
		State.Exchange ex = mySession(req, me, PHOTO);
		State.ExFeed f = photo(req, ex, req.intParam("picid", 0));
		if (f.uid == me.uid || locked(ex, f, me.uid)) {
			throw new Request.Failure(req.text("ex_not_allowed"));
		}
		f.personal.put(me.uid, req.intParam("optype", 0) == 1 ? 1 : 0);
		return Request.done(req.text("ex_marked"));
	}

	/** delete_expicupload.json?exfeedid: the user deletes a photo they sent in an exchange. */
	static Object deleteUpload(Request req) {
		State.User me = req.login();
		int exfeedid = req.intParam("exfeedid", 0);
		for (State.Exchange ex : req.state().exchanges.values()) {
			for (State.ExFeed f : ex.feeds) {
				if (f.exfeedid == exfeedid && f.pic != null && f.uid == me.uid) {
					ex.feeds.remove(f);
					return Request.done(req.text("ex_photo_deleted"));
				}
			}
		}
		throw new Request.Failure(req.text("ex_no_photo"));
	}

	// ---- answer parts

	/** The n latest lines, newest first. */
	private static List<State.ExFeed> latest(List<State.ExFeed> lines, int n) {
		List<State.ExFeed> list = new ArrayList<>();
		for (int i = lines.size() - 1; i >= 0 && list.size() < n; i--) {
			list.add(lines.get(i));
		}
		return list;
	}

	/** A session as ExsessionsEntry / ExInfoSessionEntry / ExPicSessionEntry read it, for the viewer. */
	private static JsonObject session(Request req, State.User me, State.Exchange ex) {
		State state = req.state();
		State.User asker = state.users.get(ex.uid), asked = state.users.get(ex.ouid);
		int ouid = other(ex, me.uid);
		boolean asking = ex.ouid == me.uid && ex.status == 0, accepted = ex.status == 1;
		boolean hidden = ex.hidden.contains(me.uid);
		String prefix = ex.type == PROFILE ? "exs_infoex_" : "exs_picex_";
		JsonObject s = new JsonObject();
		s.addProperty("exsid", ex.exsid);
		s.addProperty("exs_type", ex.type);
		s.addProperty("exs_uid", asker.uid);
		s.addProperty("exs_nickname", asker.nickname);
		s.addProperty("exs_avatar", asker.avatar);
		s.addProperty("exs_ouid", asked.uid);
		s.addProperty("exs_onickname", asked.nickname);
		s.addProperty("exs_oavatar", asked.avatar);
		State.ExFeed first = ex.feeds.isEmpty() ? null : ex.feeds.get(0);
		s.addProperty("exs_firstfeed", first == null ? "" : first.content);
		s.addProperty("exs_firstfeedtime", Request.time(first == null ? ex.time : first.time));
		s.addProperty("exs_success", accepted ? 1 : 0);
		s.addProperty(prefix + "rejectshow", asking ? 1 : 0);
		if (ex.type == PROFILE) {
			s.addProperty("exs_infoex_acceptshow", asking ? 1 : 0);
		}
		s.addProperty(prefix + "visibleshow", accepted && hidden ? 1 : 0);
		s.addProperty(prefix + "invisibleshow", accepted && !hidden ? 1 : 0);
		s.addProperty("exfeeds_count", ex.feeds.size());
		s.addProperty("exs_favor_status", me.favors.contains("1:" + ex.exsid) ? 1 : 0);
		s.addProperty("exs_oalbum_visible", profileVisible(state, me.uid, ouid) ? 1 : 0);
		s.addProperty("exs_title", req.text(ex.type == PROFILE ? "ex_title_infoex" : "ex_title_picex"));
		return s;
	}

	/** The other user as ExPicOuidInfoEntry reads them: their profile only when the viewer may see it. */
	private static JsonObject ouidInfo(Request req, State.User me, int ouid) {
		State.User o = req.state().users.get(ouid);
		boolean visible = profileVisible(req.state(), me.uid, ouid);
		JsonObject info = new JsonObject();
		info.addProperty("onickname", o.nickname);
		info.addProperty("oavatar", o.avatar);
		info.addProperty("oprofile_visible", visible ? 1 : 0);
		info.addProperty("oalbum_visible", visible ? 1 : 0);
		if (visible) {
			State.FriendLink link = me.friends.get(ouid);
			info.addProperty("osex", o.sex);
			info.addProperty("ocountry", o.country);
			info.addProperty("ocity", o.city);
			info.addProperty("odoing", o.doing);
			info.addProperty("omemo", link == null ? null : link.memo);
		}
		return info;
	}

	/** A line of a session as ExFeedEntry / ExFeedPicEntry / ExFeedInfoEntry read it, for the viewer. */
	private static JsonObject line(Request req, State.User me, State.Exchange ex, State.ExFeed f, long seen,
			int picFeedsCount) {
		State.User u = req.state().users.get(f.uid);
		boolean mine = f.uid == me.uid, isPhoto = f.pic != null;
		boolean locked = isPhoto && locked(ex, f, me.uid);
		boolean shown = isPhoto && (mine || !ex.hidden.contains(f.uid));
		JsonObject o = new JsonObject();
		o.addProperty("exfeed_id", String.valueOf(f.exfeedid));
		o.addProperty("exfeed_uid", f.uid);
		o.addProperty("exfeed_type", f.type);
		o.addProperty("exfeed_nickname", u.nickname);
		o.addProperty("exfeed_avatar", u.avatar);
		o.addProperty("exfeed_content", f.content);
		o.addProperty("exfeed_comment", f.comment);
		o.addProperty("exfeed_time", Request.time(f.time));
		o.addProperty("exfeed_isnew", !mine && f.time > seen ? 1 : 0);
		o.addProperty("exfeed_pic_poke", f.pokepic);
		place(o, f, mine, "");
		place(o, f, mine, "_2");
		if (!isPhoto) {
			return o;
		}
		String tuya = "";
		for (State.ExFeed c : f.comments) {
			if (c.pic != null) {
				tuya = c.picBig != null ? c.picBig : c.pic;
			}
		}
		o.addProperty("exfeed_picid", f.picid);
		o.addProperty("exfeed_pic", shown ? f.pic : "");
		o.addProperty("exfeed_pic_big", shown ? f.picBig : "");
		o.addProperty("exfeed_pic_locked", locked ? 1 : 0);
		o.addProperty("exfeed_pic_liked", f.likes.contains(me.uid) ? 1 : 0);
		o.addProperty("exfeed_like_enable", !mine && !locked && !f.likes.contains(me.uid) ? 1 : 0);
		o.addProperty("exfeed_forward_enable", mine ? 1 : 0);
		o.addProperty("exfeed_delete_enable", mine ? 1 : 0);
		o.addProperty("exfeed_personal_enable", !mine && !locked ? 1 : 0);
		o.addProperty("exfeed_pic_allowtuya", mine || f.paint == 1 ? 1 : 0);
		o.addProperty("exfeed_pic_enabletuya", mine ? f.paint : 0);
		o.addProperty("exfeed_pic_srcpicid", 0);
		o.addProperty("exfeed_pic_tuya", tuya);
		JsonArray sub = new JsonArray();
		for (State.ExFeed c : latest(f.comments, picFeedsCount)) {
			sub.add(subLine(req, me, f, c, seen));
		}
		o.add("expicfeeds_list", sub);
		o.addProperty("expicfeeds_count", f.comments.size());
		return o;
	}

	/** A line under a photo, as ExPicFeedEntry (expicfeed_*) and ExFeedInfoEntry (exfeed_*) read it. */
	private static JsonObject subLine(Request req, State.User me, State.ExFeed photo, State.ExFeed c, long seen) {
		State.User u = req.state().users.get(c.uid), recv = req.state().users.get(photo.uid);
		boolean mine = c.uid == me.uid;
		JsonObject o = new JsonObject();
		for (String prefix : new String[] { "expicfeed_", "exfeed_" }) {
			o.addProperty(prefix + "uid", c.uid);
			o.addProperty(prefix + "type", c.type);
			o.addProperty(prefix + "nickname", u.nickname);
			o.addProperty(prefix + "avatar", u.avatar);
			o.addProperty(prefix + "content", c.content);
			o.addProperty(prefix + "comment", c.comment);
			o.addProperty(prefix + "time", Request.time(c.time));
			o.addProperty(prefix + "location", c.location);
			o.addProperty(prefix + "lng", c.lng);
			o.addProperty(prefix + "lat", c.lat);
			o.addProperty(prefix + "isnew", !mine && c.time > seen ? 1 : 0);
		}
		o.addProperty("expicfeed_recv_uid", recv.uid);
		o.addProperty("expicfeed_recv_nickname", recv.nickname);
		place(o, c, mine, "");
		place(o, c, mine, "_2");
		return o;
	}

	/** A line's place: its name and coordinates, and whether its writer may delete it (delete_location). */
	private static void place(JsonObject o, State.ExFeed f, boolean mine, String suffix) {
		if (suffix.isEmpty()) {
			o.addProperty("exfeed_location", f.location);
			o.addProperty("exfeed_lng", f.lng);
			o.addProperty("exfeed_lat", f.lat);
		}
		o.addProperty("location_objtype" + suffix, GEO_OBJTYPE_EXCHANGE);
		o.addProperty("location_objid" + suffix, f.exfeedid);
		o.addProperty("location_delete_enable" + suffix, mine && f.location != null && !f.location.isEmpty() ? 1 : 0);
	}
}
