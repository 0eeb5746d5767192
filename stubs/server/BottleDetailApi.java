package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Part of the server stand-in (see StubServer): one bottle as its detail screens see it
 * (BottleDetailActivity, BottleSingleActivity) and what they do with it; favourites, reports and
 * stored places of bottles, exchanges and photos; pokes; the static-map picture.
 *
 * Codes the answers and requests use:
 * - favor_op type (as User.favors): 0 a bottle, 1 an exchange, 2 a photo.
 * - report_op objtype (as State.Report): 0 a bottle, 1 a line of a bottle, 2 an exchange, 3 a photo.
 * - delete_location objtype (location_objtype in answers): 0 a bottle, 1 a line of a bottle (Feed),
 *   3 a photo, 4 a message, 10 a line of an exchange (ExFeed).
 * - poke_op type: 0 a user, 1 a bottle, 2 a photo exchange and 3 a profile exchange with the user objid,
 *   4 a line of a bottle, 5 a photo, 6 a comment on a photo. A poke in an exchange is a line of it (type 0:
 *   the poke's title in content, the words in comment, its picture in pokepic).
 * Bottle.settings read and written here: "paint" (others may doodle on its picture, default 0),
 * "personal" (its picture is personal: others see it once they have replied, default 0), "reply" and
 * "feed" (others' lines public, default 1; see shown(..)).
 * New lines of bottles take ids of the kind "feed", new comments on photos of the kind "comment".
 */
final class BottleDetailApi {

	private BottleDetailApi() {
	}

	static void register(StubServer server) {
		server.on("get_btinfo", BottleDetailApi::btInfo);
		server.on("get_bt_feedslist", BottleDetailApi::feedsList);
		server.on("get_bt_likeslist", BottleDetailApi::likesList);
		server.on("get_bt_feedslocation", BottleDetailApi::feedsLocation);
		server.on("likeop_bt", action(BottleDetailApi::likeOp));
		server.on("favor_op", action(BottleDetailApi::favorOp));
		server.on("discard_bt", action(BottleDetailApi::discard));
		server.on("delete_bt", action(BottleDetailApi::deleteBottle));
		server.on("report_op", action(BottleDetailApi::reportOp));
		server.on("invisible_bt", action(BottleDetailApi::invisible));
		server.on("delete_btcomment", action(BottleDetailApi::deleteComment));
		server.on("delete_location", action(BottleDetailApi::deleteLocation));
		server.on("set_btpic_paint", action(BottleDetailApi::setPaint));
		server.on("set_btpic_personal", action(BottleDetailApi::setPersonal));
		server.on("get_pokeslist", BottleDetailApi::pokesList);
		server.on("poke_op", action(BottleDetailApi::pokeOp));
	}

	// ---- what the detail screen reads

	/**
	 * GET get_btinfo.json (btid): the bottle as domain.BottleInfoEntry, seen by the user: the timeline's
	 * entry (HomeApi.bottleEntry) with the bottle's type as title, the bottle it copies (bt_src..) and what
	 * the user may do with it. A personal picture unlocks for a user who has replied.
	 */
	static Object btInfo(Request req) {
		State.User me = req.login();
		State.Bottle b = bottle(req, me);
		State state = req.state();
		boolean mine = b.uid == me.uid;
		JsonObject e = HomeApi.bottleEntry(req, b, me, 0, 0, 0);
		e.addProperty("bt_title", typeName(req, b.bttypeid));
		State.Bottle src = b.srcBtid == 0 ? null : state.bottles.get(b.srcBtid);
		if (src != null) {
			State.User srcOwner = state.users.get(src.uid);
			e.addProperty("bt_srcbtid", src.btid);
			e.addProperty("bt_srcuid", src.uid);
			e.addProperty("bt_srcnickname", nickname(srcOwner));
			e.addProperty("bt_srcavatar", PhotoApi.link(req, srcOwner == null ? null : srcOwner.avatar));
			e.addProperty("bt_srcfeed", " " + req.text("bt_feed_throw"));
			e.addProperty("bt_srctime", Request.time(src.time));
			e.addProperty("bt_srclocation", str(src.location));
			e.addProperty("bt_srclat", src.lat);
			e.addProperty("bt_srclng", src.lng);
		}
		if (e.get("bt_pic_locked").getAsInt() == 1 && replied(b, me.uid)) {
			e.addProperty("bt_pic_locked", 0);
		}
		e.addProperty("bt_drop_enable", !mine && b.holders.containsKey(me.uid) ? 1 : 2);
		e.addProperty("bt_report_enable", mine ? 2 : 1);
		e.addProperty("bt_delete_enable", mine ? 1 : 2);
		JsonObject answer = Request.ok();
		answer.add("btinfo", e);
		return answer;
	}

	/** GET get_bt_feedslist.json (btid, page, count): the lines of the bottle, newest first. */
	static Object feedsList(Request req) {
		State.User me = req.login();
		State.Bottle b = bottle(req, me);
		State state = req.state();
		long seen = me.seen.getOrDefault("btfeed", 0L);
		List<State.Feed> feeds = new ArrayList<>();
		for (State.Feed f : b.feeds) {
			if (shown(b, f, me)) {
				feeds.add(0, f);
			}
		}
		JsonArray list = new JsonArray();
		for (State.Feed f : req.page(feeds, 10)) {
			State.User writer = state.users.get(f.uid);
			boolean written = f.type == 1;
			boolean showPic = f.personal == 0 || me.uid == f.uid || me.uid == b.uid;
			JsonObject o = new JsonObject();
			o.addProperty("commentid", f.commentid);
			o.addProperty("feed_uid", f.uid);
			o.addProperty("feed_type", f.type);
			o.addProperty("feed_nickname", nickname(writer));
			o.addProperty("feed_avatar", PhotoApi.link(req, writer == null ? null : writer.avatar));
			o.addProperty("feed_content", str(f.content));
			o.addProperty("feed_replycomment", str(f.replycomment));
			o.addProperty("feed_commentpic", showPic ? PhotoApi.link(req, f.pic) : "");
			o.addProperty("feed_commentpic_big", showPic ? PhotoApi.link(req, f.picBig) : "");
			o.addProperty("feed_commentpic_tuya", showPic ? PhotoApi.link(req, f.tuya) : "");
			o.addProperty("feed_pokepic", PhotoApi.link(req, f.pokepic));
			o.addProperty("feed_time", Request.time(f.time));
			o.addProperty("feed_location", str(f.location));
			o.addProperty("feed_lat", f.lat);
			o.addProperty("feed_lng", f.lng);
			o.addProperty("feed_isnew", f.uid != me.uid && f.time > seen ? 1 : 0);
			o.addProperty("location_objtype", 1);
			o.addProperty("location_objid", f.commentid);
			o.addProperty("location_delete_enable", f.uid == me.uid && !empty(f.location) ? 1 : 2);
			o.addProperty("feed_delete_enable", written && (f.uid == me.uid || b.uid == me.uid) ? 1 : 2);
			o.addProperty("feed_invisible_enable", written && b.uid == me.uid && f.uid != me.uid ? 1 : 2);
			o.addProperty("feed_report_enable", written && f.uid != me.uid ? 1 : 2);
			o.addProperty("feed_personal_enable", b.uid == me.uid && !empty(f.pic) ? 1 : 2);
			list.add(o);
		}
		JsonObject answer = Request.ok();
		answer.add("btfeeds_list", list);
		answer.addProperty("rscount", feeds.size());
		return answer;
	}

	/** GET get_bt_likeslist.json (btid, page, count): who rated the bottle, in order. */
	static Object likesList(Request req) {
		State.User me = req.login();
		State.Bottle b = bottle(req, me);
		JsonArray list = new JsonArray();
		for (Map.Entry<Integer, Integer> like : req.page(new ArrayList<>(b.likes.entrySet()), 10)) {
			State.User liker = req.state().users.get(like.getKey());
			JsonObject o = new JsonObject();
			o.addProperty("like_uid", like.getKey());
			o.addProperty("like_nickname", nickname(liker));
			o.addProperty("like_avatar", PhotoApi.link(req, liker == null ? null : liker.avatar));
			o.addProperty("like_type", like.getValue());
			list.add(o);
		}
		JsonObject answer = Request.ok();
		answer.add("btlikes_list", list);
		answer.addProperty("btlikes_count", b.likes.size());
		return answer;
	}

	/** GET get_bt_feedslocation.json (btid, page, count): the route, the places the bottle passed, oldest first. */
	static Object feedsLocation(Request req) {
		State.User me = req.login();
		State.Bottle b = bottle(req, me);
		State state = req.state();
		long seen = me.seen.getOrDefault("btfeed", 0L);
		List<JsonObject> places = new ArrayList<>();
		if (!empty(b.location)) {
			places.add(place(req, 0, b.btid, state.users.get(b.uid), b.uid, " " + req.text("bt_feed_throw"), b.time,
					b.location, b.lat, b.lng, me, seen));
		}
		for (State.Feed f : b.feeds) {
			if (!empty(f.location) && shown(b, f, me)) {
				String content = empty(f.content) ? " " + req.text("bt_op_feed") : f.content;
				places.add(place(req, 1, f.commentid, state.users.get(f.uid), f.uid, content, f.time, f.location, f.lat,
						f.lng, me, seen));
			}
		}
		JsonArray list = new JsonArray();
		req.page(places, 10).forEach(list::add);
		JsonObject answer = Request.ok();
		answer.add("btfeedslocation_list", list);
		answer.addProperty("rscount", places.size());
		return answer;
	}

	private static JsonObject place(Request req, int objtype, int objid, State.User user, int uid, String content,
			long time, String location, double lat, double lng, State.User me, long seen) {
		JsonObject o = new JsonObject();
		o.addProperty("location_objtype", objtype);
		o.addProperty("location_objid", objid);
		o.addProperty("feed_uid", uid);
		o.addProperty("feed_nickname", nickname(user));
		o.addProperty("feed_avatar", PhotoApi.link(req, user == null ? null : user.avatar));
		o.addProperty("feed_content", content);
		o.addProperty("feed_time", Request.time(time));
		o.addProperty("feed_location", location);
		o.addProperty("feed_lat", lat);
		o.addProperty("feed_lng", lng);
		o.addProperty("feed_isnew", uid != me.uid && time > seen ? 1 : 0);
		o.addProperty("location_delete_enable", uid == me.uid ? 1 : 2);
		return o;
	}

	// ---- what the screens do with a bottle (each answers {"results":{..,"success","errmsg","successmsg"}})

	/** GET likeop_bt.json (btid, liketype 1 like, 2 dislike): the thrower hears of it. */
	static String likeOp(Request req, State.User me) {
		State.Bottle b = bottle(req, me);
		int type = req.intParam("liketype", 1) == 2 ? 2 : 1;
		if (b.uid == me.uid) {
			throw new Request.Failure(req.text("bt_like_own"));
		}
		if (b.likes.putIfAbsent(me.uid, type) != null) {
			throw new Request.Failure(req.text("bt_like_twice"));
		}
		State.Notice n = req.state().notice(b.uid, me.uid, 1, req.text(type == 1 ? "notice_bt_liked" : "notice_bt_disliked"));
		n.btid = b.btid;
		return req.text(type == 1 ? "bt_liked" : "bt_disliked");
	}

	/** GET favor_op.json (type, optype 1 add, 0 remove, objid): a bottle, exchange or photo in the favourites. */
	static String favorOp(Request req, State.User me) {
		int type = req.intParam("type", -1);
		int objid = req.intParam("objid", 0);
		State state = req.state();
		boolean exists = type == 0 ? state.bottles.containsKey(objid)
				: type == 1 ? state.exchanges.containsKey(objid) : type == 2 && state.photos.containsKey(objid);
		if (req.intParam("optype", 1) == 0) {
			me.favors.remove(type + ":" + objid);
			return req.text("favor_removed");
		}
		if (!exists) {
			throw new Request.Failure(req.text("not_found"));
		}
		me.favors.add(type + ":" + objid);
		return req.text("favor_added");
	}

	/** GET discard_bt.json (btid): the user throws a bottle that reached them back into the sea. */
	static String discard(Request req, State.User me) {
		State.Bottle b = bottle(req, me);
		if (b.uid == me.uid || b.holders.remove(me.uid) == null) {
			throw new Request.Failure(req.text("bt_not_held"));
		}
		b.hidden.add(me.uid);
		return req.text("bt_discarded");
	}

	/** GET delete_bt.json (btid): the thrower deletes the bottle. */
	static String deleteBottle(Request req, State.User me) {
		State.Bottle b = bottle(req, me);
		if (b.uid != me.uid) {
			throw new Request.Failure(req.text("bt_not_yours"));
		}
		req.state().bottles.remove(b.btid);
		return req.text("bt_deleted");
	}

	/**
	 * GET report_op.json (objtype, objid, report_type): the report is kept. A reported bottle leaves the
	 * reporter's lists; a line of the reporter's own bottle is deleted with the report.
	 */
	static String reportOp(Request req, State.User me) {
		State state = req.state();
		int objtype = req.intParam("objtype", -1);
		int objid = req.intParam("objid", 0);
		int reportType = req.intParam("report_type", 0);
		boolean known = false;
		for (JsonElement t : Data.load("report_types.json").getAsJsonArray()) {
			known |= t.getAsJsonObject().get("reporttypeid").getAsInt() == reportType;
		}
		if (!known) {
			throw new Request.Failure(req.text("report_type_unknown"));
		}
		if (objtype == 0 && state.bottles.containsKey(objid)) {
			state.bottles.get(objid).hidden.add(me.uid);
			state.bottles.get(objid).holders.remove(me.uid);
		} else if (objtype == 1 && line(state, objid) != null) {
			State.Feed f = line(state, objid);
			if (state.bottles.get(f.btid).uid == me.uid) {
				state.bottles.get(f.btid).feeds.remove(f);
			}
		} else if (!(objtype == 2 && state.exchanges.containsKey(objid) || objtype == 3 && state.photos.containsKey(objid))) {
			throw new Request.Failure(req.text("not_found"));
		}
		State.Report report = new State.Report();
		report.uid = me.uid;
		report.objtype = objtype;
		report.objid = objid;
		report.reportType = reportType;
		state.reports.add(report);
		return req.text("report_done");
	}

	/** GET invisible_bt.json (btid, ouid): the thrower stops the other user from seeing the bottle. */
	static String invisible(Request req, State.User me) {
		State.Bottle b = bottle(req, me);
		int ouid = req.intParam("ouid", 0);
		if (b.uid != me.uid || ouid == me.uid) {
			throw new Request.Failure(req.text("bt_not_yours"));
		}
		b.hidden.add(ouid);
		b.holders.remove(ouid);
		return req.text("bt_invisible");
	}

	/** GET delete_btcomment.json (commentid): its writer or the bottle's thrower deletes a line. */
	static String deleteComment(Request req, State.User me) {
		State.Feed f = line(req.state(), req.intParam("commentid", 0));
		if (f == null) {
			throw new Request.Failure(req.text("comment_not_found"));
		}
		State.Bottle b = req.state().bottles.get(f.btid);
		if (f.uid != me.uid && b.uid != me.uid) {
			throw new Request.Failure(req.text("comment_not_yours"));
		}
		b.feeds.remove(f);
		return req.text("comment_deleted");
	}

	/** GET delete_location.json (objtype, objid): the user takes the place off what they sent. */
	static String deleteLocation(Request req, State.User me) {
		State state = req.state();
		int objid = req.intParam("objid", 0);
		switch (req.intParam("objtype", -1)) {
		case 0:
			State.Bottle b = state.bottles.get(objid);
			if (b != null && b.uid == me.uid) {
				b.location = null;
				b.lat = b.lng = 0;
				return req.text("location_deleted");
			}
			break;
		case 1:
			State.Feed f = line(state, objid);
			if (f != null && f.uid == me.uid) {
				f.location = null;
				f.lat = f.lng = 0;
				return req.text("location_deleted");
			}
			break;
		case ExchangeApi.GEO_OBJTYPE_EXCHANGE:
			for (State.Exchange ex : state.exchanges.values()) {
				for (State.ExFeed xf : ex.feeds) {
					for (State.ExFeed x : withComments(xf)) {
						if (x.exfeedid == objid && x.uid == me.uid) {
							x.location = null;
							x.lat = x.lng = 0;
							return req.text("location_deleted");
						}
					}
				}
			}
			break;
		case 3:
			State.Photo p = state.photos.get(objid);
			if (p != null && p.uid == me.uid) {
				p.location = null;
				p.lat = p.lng = 0;
				return req.text("location_deleted");
			}
			break;
		case MessageApi.LOCATION_OF_MESSAGE:
			State.Message m = state.messages.get(objid);
			if (m != null && m.from == me.uid) {
				m.location = null;
				m.lat = m.lng = 0;
				return req.text("location_deleted");
			}
			break;
		default:
			break;
		}
		throw new Request.Failure(req.text("location_not_yours"));
	}

	private static List<State.ExFeed> withComments(State.ExFeed xf) {
		List<State.ExFeed> all = new ArrayList<>(xf.comments);
		all.add(0, xf);
		return all;
	}

	/** GET set_btpic_paint.json (btid, optype 1 allow, 0 forbid): may others doodle on the picture. */
	static String setPaint(Request req, State.User me) {
		State.Bottle b = ownPicture(req, me);
		int optype = req.intParam("optype", 0) == 1 ? 1 : 0;
		b.settings.put("paint", optype);
		return req.text(optype == 1 ? "paint_allowed" : "paint_forbidden");
	}

	/**
	 * GET set_btpic_personal.json (btid, commentid, optype 1 personal, 0 not): the thrower marks the
	 * bottle's picture (commentid 0) or the picture of a line of it personal.
	 */
	static String setPersonal(Request req, State.User me) {
		State.Bottle b = ownPicture(req, me);
		int optype = req.intParam("optype", 0) == 1 ? 1 : 0;
		int commentid = req.intParam("commentid", 0);
		if (commentid == 0) {
			b.settings.put("personal", optype);
		} else {
			State.Feed f = line(req.state(), commentid);
			if (f == null || f.btid != b.btid || empty(f.pic)) {
				throw new Request.Failure(req.text("no_picture"));
			}
			f.personal = optype;
		}
		return req.text(optype == 1 ? "personal_on" : "personal_off");
	}

	private static State.Bottle ownPicture(Request req, State.User me) {
		State.Bottle b = bottle(req, me);
		if (b.uid != me.uid) {
			throw new Request.Failure(req.text("bt_not_yours"));
		}
		if (empty(b.smallpic) && req.intParam("commentid", 0) == 0) {
			throw new Request.Failure(req.text("no_picture"));
		}
		return b;
	}

	// ---- pokes

	/** GET get_pokeslist.json (ptid 0 all, page, count): the pokes one may send and their types (server/data/pokes.json). */
	static Object pokesList(Request req) {
		req.login();
		JsonObject pokes = Data.localized("pokes.json", req.language()).getAsJsonObject();
		int ptid = req.intParam("ptid", 0);
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement p : pokes.getAsJsonArray("pokes")) {
			JsonObject poke = p.getAsJsonObject();
			if (ptid == 0 || poke.get("poketypeid").getAsInt() == ptid) {
				poke.addProperty("poke_pic_url", req.url(poke.remove("poke_pic").getAsString()));
				found.add(poke);
			}
		}
		JsonArray list = new JsonArray();
		req.page(found, 10).forEach(list::add);
		JsonObject answer = Request.ok();
		answer.add("pokes_list", list);
		answer.add("poketypes_list", pokes.get("poketypes"));
		return answer;
	}

	/**
	 * POST poke_op.json (pokeid, message, type, objid). The poked user hears of it; a poke on a bottle or
	 * a photo (or a line of it) also shows there, as a line with the poke's picture.
	 */
	static String pokeOp(Request req, State.User me) {
		State state = req.state();
		JsonObject poke = null;
		for (JsonElement p : Data.localized("pokes.json", req.language()).getAsJsonObject().getAsJsonArray("pokes")) {
			if (p.getAsJsonObject().get("pokeid").getAsInt() == req.intParam("pokeid", 0)) {
				poke = p.getAsJsonObject();
			}
		}
		if (poke == null) {
			throw new Request.Failure(req.text("poke_not_found"));
		}
		String title = poke.get("poke_title").getAsString();
		String message = req.param("message", "").trim();
		String text = message.isEmpty() ? title : message;
		int objid = req.intParam("objid", 0);
		int type = req.intParam("type", -1);
		int to;
		State.Notice notice;
		switch (type) {
		case 0:
		case 2:
		case 3:
			to = objid;
			if (!state.users.containsKey(to)) {
				throw new Request.Failure(req.text("not_found"));
			}
			State.Exchange ex = type == 0 ? null
					: ExchangeApi.session(state, me.uid, to, type == 2 ? ExchangeApi.PHOTO : ExchangeApi.PROFILE);
			if (ex != null && to != me.uid) {
				State.ExFeed line = new State.ExFeed();
				line.exfeedid = state.nextId("exfeed");
				line.exsid = ex.exsid;
				line.uid = me.uid;
				line.content = title;
				line.comment = message.isEmpty() ? null : message;
				line.pokepic = req.url(poke.get("poke_pic").getAsString());
				ex.feeds.add(line);
			}
			notice = pokeNotice(req, me, to, 2, text);
			break;
		case 1:
		case 4:
			State.Feed target = type == 4 ? line(state, objid) : null;
			State.Bottle b = state.bottles.get(type == 4 ? (target == null ? 0 : target.btid) : objid);
			if (b == null) {
				throw new Request.Failure(req.text(type == 4 ? "comment_not_found" : "bt_not_found"));
			}
			to = type == 4 ? target.uid : b.uid;
			State.Feed f = new State.Feed();
			f.commentid = state.nextId("feed");
			f.btid = b.btid;
			f.uid = me.uid;
			f.type = 1;
			f.content = text;
			f.replycomment = target == null ? null : target.content;
			f.pokepic = req.url(poke.get("poke_pic").getAsString());
			b.feeds.add(f);
			notice = pokeNotice(req, me, to, 1, text);
			notice.btid = b.btid;
			break;
		case 5:
		case 6:
			State.Comment targetComment = null;
			State.Photo photo = type == 5 ? state.photos.get(objid) : null;
			for (State.Photo p : type == 6 ? state.photos.values() : List.<State.Photo>of()) {
				for (State.Comment c : p.comments) {
					if (c.commentid == objid) {
						photo = p;
						targetComment = c;
					}
				}
			}
			if (photo == null) {
				throw new Request.Failure(req.text("not_found"));
			}
			to = targetComment == null ? photo.uid : targetComment.uid;
			State.Comment c = new State.Comment();
			c.commentid = state.nextId("comment");
			c.picid = photo.picid;
			c.uid = me.uid;
			c.content = text;
			c.replycomment = targetComment == null ? null : targetComment.content;
			c.pokepic = req.url(poke.get("poke_pic").getAsString());
			photo.comments.add(c);
			notice = pokeNotice(req, me, to, 0, text);
			notice.picid = photo.picid;
			break;
		default:
			throw new Request.Failure(req.text("not_found"));
		}
		if (notice == null) {
			throw new Request.Failure(req.text("poke_self"));
		}
		return req.text("poke_sent");
	}

	/** The notice of a poke for the user, or null (and nothing noticed) when it is the poker. */
	private static State.Notice pokeNotice(Request req, State.User me, int to, int type, String text) {
		return to == me.uid ? null : req.state().notice(to, me.uid, type, req.text("notice_poke").replace("%s", text));
	}

	// ---- the static map

	/**
	 * GET maps/api/staticmap?center=..&size=WxH&..: a placeholder picture of the asked size (at most
	 * 640 x 640), a plain sea-coloured field with one marker disc at its centre; no map is drawn.
	 */
	static void staticMap(HttpExchange exchange) throws IOException {
		try {
			int width = 320, height = 160;
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("size=")) {
					String[] wh = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8).split("x");
					try {
						width = Integer.parseInt(wh[0].trim());
						height = Integer.parseInt(wh[1].trim());
					} catch (RuntimeException e) {
						// keep the default size
					}
				}
			}
			width = Math.max(1, Math.min(width, 640));
			height = Math.max(1, Math.min(height, 640));
			StubServer.send(exchange, 200, "image/png", png(width, height));
		} finally {
			exchange.close();
		}
	}

	/** An RGB PNG: a light blue field with a red disc in the middle. */
	private static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		int r = Math.max(2, Math.min(width, height) / 10);
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < height; y++) {
				z.write(0);
				for (int x = 0; x < width; x++) {
					int dx = x - width / 2, dy = y - height / 2;
					boolean disc = dx * dx + dy * dy <= r * r;
					z.write(disc ? 0xD0 : 0xAA);
					z.write(disc ? 0x30 : 0xD3);
					z.write(disc ? 0x30 : 0xDF);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
				.put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(name);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	// ---- helpers

	/** An action of a logged-in user, answering with a success text or failing with Request.Failure. */
	private interface Action {
		String run(Request req, State.User me);
	}

	/** {"results":{"authok","success","errmsg","successmsg"}} around an action; a failure answers success 0. */
	private static StubServer.Endpoint action(Action action) {
		return req -> {
			JsonObject answer;
			try {
				answer = Request.ok();
				answer.getAsJsonObject("results").addProperty("successmsg", action.run(req, req.login()));
				answer.getAsJsonObject("results").addProperty("success", 1);
			} catch (Request.Failure f) {
				boolean in = req.state().userForToken(req.intParam("login_uid", 0), req.param("login_token")) != null;
				answer = Request.results(in ? 1 : 0, f.getMessage());
				answer.getAsJsonObject("results").addProperty("success", 0);
				answer.getAsJsonObject("results").addProperty("successmsg", "");
			}
			return answer;
		};
	}

	/** The bottle the request names (btid), when the user may see it. */
	private static State.Bottle bottle(Request req, State.User me) {
		State.Bottle b = req.state().bottles.get(req.intParam("btid", 0));
		if (b == null || b.hidden.contains(me.uid) && b.uid != me.uid) {
			throw new Request.Failure(req.text("bt_not_found"));
		}
		return b;
	}

	/** The line of a bottle with this commentid, or null. */
	private static State.Feed line(State state, int commentid) {
		for (State.Bottle b : state.bottles.values()) {
			for (State.Feed f : b.feeds) {
				if (f.commentid == commentid) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Whether the user sees the line: the thrower's throw settings "reply" (others' written lines) and
	 * "feed" (what others did with it) are 1 public (the default) or 0 private, for the thrower and the
	 * line's writer only.
	 */
	private static boolean shown(State.Bottle b, State.Feed f, State.User me) {
		return b.settings.getOrDefault(f.type == 1 ? "reply" : "feed", 1) != 0 || me.uid == b.uid || me.uid == f.uid
				|| f.uid == b.uid;
	}

	/** Whether the user wrote a line on the bottle. */
	private static boolean replied(State.Bottle b, int uid) {
		for (State.Feed f : b.feeds) {
			if (f.uid == uid && f.type == 1) {
				return true;
			}
		}
		return false;
	}

	private static String typeName(Request req, int bttypeid) {
		for (JsonElement t : Data.localized("bottle_types.json", req.language()).getAsJsonArray()) {
			if (t.getAsJsonObject().get("bttypeid").getAsInt() == bttypeid) {
				return t.getAsJsonObject().get("bttype_name").getAsString();
			}
		}
		return "";
	}

	private static String nickname(State.User user) {
		return user == null ? "" : str(user.nickname);
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

}
