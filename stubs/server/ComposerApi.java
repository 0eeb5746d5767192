package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Part of the server stand-in (see StubServer): what the composer (ui.ExpandEditActivity) sends, one
 * endpoint a mode, named after it (openapi/FROM_TYPE.json; an album is renamed through the photos area's
 * submit_form.json, form_type edit_album, as SettingPhotoCategoryActivity does), and the stickers it
 * offers (get_pasters_list.json, pasterdir_pay.json). A write answers
 * {"results":{"authok":..,"success":1|0,"errmsg":..,"successmsg":..}} and stores into the shared records
 * of State, where the listing endpoints find it.
 *
 * Every post carries login_uid and login_token, the text (content, or message / doing / memo / albumname
 * where the mode says), optionally a photo (multipart field "pic"), a sticker ("paster_id") and a place
 * (lat, lng and location; a new bottle's position is bt_geo_lat / bt_geo_lng), and the caller's extras
 * under their own names (btid, ouid, picid, commentid, albumid, fuids, ...).
 *
 * Ids as the other areas take them: a bottle's line nextId("feed"), a photo's comment nextId("comment"),
 * an exchange line nextId("exfeed"), an exchanged photo's picid nextId("expic").
 */
final class ComposerApi {

	/** State.Feed.type of what this area writes into a bottle's story: 1 a written reply (as State says);
	 * handed to friends, copied, passed on to the sea (2 is a pick-up, the bottles area's). The content of
	 * these others is the server's wording, with the user's words after it. */
	static final int FEED_REPLY = 1, FEED_FORWARD = 3, FEED_COPY = 4, FEED_TRANSMIT = 5;
	/** State.ExFeed.type, as State says: 0 what the user did (server wording in content, their words in
	 * comment), 1 a comment (their words in comment). */
	static final int EXFEED_DONE = 0, EXFEED_COMMENT = 1;
	/** State.Notice.type, as State says. */
	static final int NOTICE_PHOTO = 0, NOTICE_BOTTLE = 1, NOTICE_SPACE = 2, NOTICE_FRIEND = 3;
	/** State.Exchange.type. */
	static final int EX_PROFILE = 1, EX_PHOTO = 2;

	/** A write of a logged-in user. */
	interface Write {
		Object answer(Request req, State.User me) throws Exception;
	}

	private ComposerApi() {
	}

	static void register(StubServer server) {
		bind(server, "send_bt", ComposerApi::sendBt);
		bind(server, "send_bt_quick", ComposerApi::sendBt);
		bind(server, "reply_bt", ComposerApi::replyBt);
		bind(server, "paint_bt", ComposerApi::paintBt);
		bind(server, "reply_comment", ComposerApi::replyComment);
		bind(server, "copymanual_bt", ComposerApi::copymanualBt);
		bind(server, "transmit_bt", ComposerApi::transmitBt);
		bind(server, "forward_bt", ComposerApi::forwardBt);
		bind(server, "upload_photo", ComposerApi::uploadPhoto);
		bind(server, "reply_photo", ComposerApi::replyPhoto);
		bind(server, "paint_photo", ComposerApi::paintPhoto);
		bind(server, "edit_photo", ComposerApi::editPhoto);
		bind(server, "forward_photo", ComposerApi::forwardPhoto);
		bind(server, "recommend_photo", ComposerApi::forwardPhoto); // ChooseFriendActivity, one friend, no words
		bind(server, "add_album", ComposerApi::addAlbum);
		bind(server, "send_message", ComposerApi::sendMessage);
		bind(server, "apply_friend", ComposerApi::applyFriend);
		bind(server, "set_doing", ComposerApi::setDoing);
		bind(server, "edit_memo", ComposerApi::editMemo);
		bind(server, "reply_infoex", ComposerApi::replyInfoex);
		bind(server, "apply_picex", ComposerApi::applyPicex);
		bind(server, "reply_picex", ComposerApi::replyPicex);
		bind(server, "replypic_picex", ComposerApi::replypicPicex);
		bind(server, "paint_picex", ComposerApi::paintPicex);
		bind(server, "forwardpic_picex", ComposerApi::forwardpicPicex);
		server.on("get_pasters_list", ComposerApi::pastersList);
		bind(server, "pasterdir_pay", ComposerApi::pasterdirPay);
		servePasterFiles(server.state());
	}

	/** Binds a write: a login that fails, or a Request.Failure, answers success 0 with its message. */
	private static void bind(StubServer server, String name, Write write) {
		server.on(name, req -> {
			State.User me = req.state().userForToken(req.intParam("login_uid", 0), req.param("login_token"));
			if (me == null) {
				return answer(0, 0, req.text("auth_failed"), "");
			}
			try {
				return write.answer(req, me);
			} catch (Request.Failure f) {
				return answer(1, 0, f.getMessage(), "");
			}
		});
	}

	private static JsonObject answer(int authok, int success, String errmsg, String successmsg) {
		JsonObject results = new JsonObject();
		results.addProperty("authok", authok);
		results.addProperty("success", success);
		results.addProperty("errmsg", errmsg);
		results.addProperty("successmsg", successmsg);
		JsonObject answer = new JsonObject();
		answer.add("results", results);
		return answer;
	}

	private static JsonObject done(Request req, String key) {
		return answer(1, 1, "", req.text(key));
	}

	private static Request.Failure fail(Request req, String key) {
		return new Request.Failure(req.text(key));
	}

	// ---- bottles

	/** send_bt (with ThrowBottleSettingActivity's options) and send_bt_quick (with the type's own): a new
	 * bottle, held by its thrower until others pick it up. */
	static Object sendBt(Request req, State.User me) {
		State state = req.state();
		int bttypeid = req.intParam("bttype_id", 0);
		JsonObject type = bottleType(bttypeid);
		if (type == null) {
			throw fail(req, "composer_no_bttype");
		}
		String content = text(req, "content", type.get("bttype_message_must").getAsInt() == 1);
		String pic = pic(req, type.get("bttype_pic_must").getAsInt() == 1);
		State.Bottle b = newBottle(state, me, bttypeid, content);
		b.smallpic = pic;
		b.bigpic = pic;
		b.lat = req.doubleParam("bt_geo_lat", 0);
		b.lng = req.doubleParam("bt_geo_lng", 0);
		// a place chosen in ChooseLocationTabsActivity names the bottle's place; else the writer's own
		PlaceApi.Entry place = PlaceApi.find(req.param("bt_geo_reference", ""));
		b.location = place != null ? place.name(req.language()) : location(req);
		b.tagid = req.intParam("bt_tagid", req.intParam("tag_bt", 0));
		b.tag = req.param("bt_tag");
		if (b.tag == null && b.tagid != 0) {
			for (JsonElement tag : type.getAsJsonArray("bttype_tags")) {
				if (tag.getAsJsonObject().get("tagid").getAsInt() == b.tagid) {
					b.tag = Data.localize(tag.getAsJsonObject().get("content"), req.language()).getAsString();
				}
			}
		}
		// an option the thrower was not offered (-1, or a quick throw) takes the type's own
		String[][] options = { { "pick", "bt_allowpick", "bttype_allow_pick" }, { "spread", "bt_allowspread", "bttype_allow_spread" },
				{ "samecity", "bt_samecity", "bttype_samecity" }, { "samearea", "bt_samearea", "bttype_samearea" },
				{ "age", "bt_age", "bttype_needage" }, { "sex", "bt_sex", "bttype_needsex" },
				{ "feed", "bt_showfeed", "bttype_otheruserfeed" }, { "reply", "bt_showreply", "bttype_otheruserreply" } };
		for (String[] option : options) {
			int value = req.intParam(option[1], -1);
			b.settings.put(option[0], value == -1 ? type.get(option[2]).getAsInt() : value);
		}
		b.settings.put("showaddress", req.intParam("bt_showaddress", b.location != null ? 1 : 0));
		return done(req, "composer_bt_sent");
	}

	/** A written reply to a bottle, with a photo, a sticker and a place if given. */
	static Object replyBt(Request req, State.User me) {
		State.Bottle b = bottle(req);
		String content = text(req, "content", true);
		State.Feed f = feed(req, b, me, FEED_REPLY, content);
		f.pic = pic(req, false);
		f.picBig = f.pic;
		f.pokepic = sticker(req);
		return done(req, "composer_reply_sent");
	}

	/** A doodle on the bottle's photo (the picture PhotoDetailActivity had edited), as a reply. */
	static Object paintBt(Request req, State.User me) {
		State.Bottle b = bottle(req);
		String tuya = pic(req, true);
		State.Feed f = feed(req, b, me, FEED_REPLY, text(req, "content", false));
		f.pic = b.smallpic;
		f.picBig = b.bigpic;
		f.tuya = tuya;
		return done(req, "composer_reply_sent");
	}

	/** A reply to a comment (commentid): a line of a bottle's story (objtype 1) or a comment under a
	 * photo (objtype 0), as Notice.type numbers them. */
	static Object replyComment(Request req, State.User me) {
		State state = req.state();
		int commentid = req.intParam("commentid", 0);
		String content = text(req, "content", true);
		boolean ofPhoto = req.intParam("objtype", NOTICE_BOTTLE) == NOTICE_PHOTO;
		for (State.Bottle b : ofPhoto ? java.util.List.<State.Bottle>of() : state.bottles.values()) {
			for (State.Feed target : b.feeds) {
				if (target.commentid == commentid) {
					State.Feed f = feed(req, b, me, FEED_REPLY, content);
					f.replycomment = target.content;
					f.pokepic = sticker(req);
					if (target.uid != b.uid && target.uid != me.uid) {
						state.notice(target.uid, me.uid, NOTICE_BOTTLE, content).btid = b.btid;
					}
					return done(req, "composer_reply_sent");
				}
			}
		}
		for (State.Photo p : ofPhoto ? state.photos.values() : java.util.List.<State.Photo>of()) {
			for (State.Comment target : p.comments) {
				if (target.commentid == commentid) {
					State.Comment c = comment(req, p, me, content);
					c.replycomment = target.content;
					c.pokepic = sticker(req);
					if (target.uid != p.uid && target.uid != me.uid) {
						State.Notice n = state.notice(target.uid, me.uid, NOTICE_PHOTO, content);
						n.picid = p.picid;
						n.smallpic = p.smallpic;
						n.bigpic = p.bigpic;
					}
					return done(req, "composer_comment_sent");
				}
			}
		}
		throw fail(req, "composer_no_comment");
	}

	/** The bottle written out again by hand: a bottle of the copier's, of the same type. */
	static Object copymanualBt(Request req, State.User me) {
		State.Bottle src = bottle(req);
		String content = text(req, "content", true);
		State.Bottle b = newBottle(req.state(), me, src.bttypeid, content);
		b.srcBtid = src.btid;
		b.smallpic = src.smallpic;
		b.bigpic = src.bigpic;
		place(req, b);
		b.settings.putAll(src.settings);
		feed(req, src, me, FEED_COPY, said(req, "composer_feed_copy", ""));
		return done(req, "composer_bt_sent");
	}

	/** The bottle passed on to the sea as it is; the word added stays in its story. */
	static Object transmitBt(Request req, State.User me) {
		State.Bottle src = bottle(req);
		String content = text(req, "content", false);
		State.Bottle b = newBottle(req.state(), me, src.bttypeid, src.content);
		b.srcBtid = src.btid;
		b.smallpic = src.smallpic;
		b.bigpic = src.bigpic;
		b.tagid = src.tagid;
		b.tag = src.tag;
		place(req, b);
		b.settings.putAll(src.settings);
		feed(req, src, me, FEED_TRANSMIT, said(req, "composer_feed_transmit", content));
		return done(req, "composer_forwarded");
	}

	/** The bottle handed to friends (fuids): it arrives in their timelines. */
	static Object forwardBt(Request req, State.User me) {
		State state = req.state();
		State.Bottle b = bottle(req);
		String content = text(req, "content", false);
		int[] fuids = uids(req, "fuids");
		long now = System.currentTimeMillis();
		for (int fuid : fuids) {
			b.holders.put(fuid, now);
			b.hidden.remove(fuid);
			State.Notice n = state.notice(fuid, me.uid, NOTICE_BOTTLE, content);
			n.btid = b.btid;
			n.smallpic = b.smallpic;
			n.bigpic = b.bigpic;
		}
		feed(req, b, me, FEED_FORWARD, said(req, "composer_feed_forward", content));
		return done(req, "composer_forwarded");
	}

	private static State.Bottle newBottle(State state, State.User me, int bttypeid, String content) {
		State.Bottle b = new State.Bottle();
		b.btid = state.nextId("bottle");
		b.bttypeid = bttypeid;
		b.uid = me.uid;
		b.content = content;
		b.doing = me.doing;
		b.holders.put(me.uid, b.time);
		state.bottles.put(b.btid, b);
		return b;
	}

	/** A line in the bottle's story; its owner hears of it. */
	private static State.Feed feed(Request req, State.Bottle b, State.User me, int type, String content) {
		State state = req.state();
		State.Feed f = new State.Feed();
		f.commentid = state.nextId("feed");
		f.btid = b.btid;
		f.uid = me.uid;
		f.type = type;
		f.content = content;
		f.location = location(req);
		f.lat = req.doubleParam("lat", 0);
		f.lng = req.doubleParam("lng", 0);
		b.feeds.add(f);
		if (b.uid != me.uid) {
			State.Notice n = state.notice(b.uid, me.uid, NOTICE_BOTTLE, content);
			n.btid = b.btid;
			n.smallpic = b.smallpic;
			n.bigpic = b.bigpic;
		}
		return f;
	}

	/** The server's wording of what the user did, with the user's words after it. */
	private static String said(Request req, String key, String words) {
		return words.isEmpty() ? req.text(key) : req.text(key) + ": " + words;
	}

	private static State.Bottle bottle(Request req) {
		State.Bottle b = req.state().bottles.get(req.intParam("btid", 0));
		if (b == null) {
			throw fail(req, "composer_no_bottle");
		}
		return b;
	}

	/** The bottle type of init_config's list (server/data/bottle_types.json), or null. */
	private static JsonObject bottleType(int bttypeid) {
		for (JsonElement type : Data.load("bottle_types.json").getAsJsonArray()) {
			if (type.getAsJsonObject().get("bttypeid").getAsInt() == bttypeid) {
				return type.getAsJsonObject();
			}
		}
		return null;
	}

	private static void place(Request req, State.Bottle b) {
		b.location = location(req);
		b.lat = req.doubleParam("lat", 0);
		b.lng = req.doubleParam("lng", 0);
	}

	// ---- photos and albums

	/** A new photo of the user's, in the album asked for (0: the user's default album). */
	static Object uploadPhoto(Request req, State.User me) {
		State state = req.state();
		String pic = pic(req, true);
		int albumid = req.intParam("albumid", 0);
		State.Album album = albumid == 0 ? PhotoApi.defaultAlbum(state, me.uid) : state.albums.get(albumid);
		if (album == null || album.uid != me.uid) {
			throw fail(req, "composer_no_album");
		}
		State.Photo p = newPhoto(state, me, pic, text(req, "content", false));
		p.albumid = album.albumid;
		p.isPublic = "0".equals(req.param("sendType")) ? 0 : 1;
		p.location = location(req);
		p.lat = req.doubleParam("lat", 0);
		p.lng = req.doubleParam("lng", 0);
		return done(req, "composer_photo_uploaded");
	}

	/** A comment on a photo. */
	static Object replyPhoto(Request req, State.User me) {
		State.Photo p = photo(req);
		State.Comment c = comment(req, p, me, text(req, "content", true));
		c.pokepic = sticker(req);
		return done(req, "composer_comment_sent");
	}

	/** A doodle on a photo: a photo of the painter's that holds it, and a comment on the photo for it. */
	static Object paintPhoto(Request req, State.User me) {
		State.Photo p = photo(req);
		String tuya = pic(req, true);
		State.Photo doodle = newPhoto(req.state(), me, tuya, null);
		doodle.srcPicid = p.picid;
		State.Comment c = comment(req, p, me, text(req, "content", false));
		c.tuyaPicid = doodle.picid;
		c.pic = tuya;
		c.picBig = tuya;
		return done(req, "composer_comment_sent");
	}

	/** The owner's new description of a photo. */
	static Object editPhoto(Request req, State.User me) {
		State.Photo p = photo(req);
		if (p.uid != me.uid) {
			throw fail(req, "composer_no_photo");
		}
		p.content = text(req, "content", false);
		return done(req, "composer_saved");
	}

	/** A photo forwarded: to the friends named (fuids), who get a notice of it, or else to the user's own
	 * wall, as a photo that forwards it. */
	static Object forwardPhoto(Request req, State.User me) {
		State state = req.state();
		State.Photo p = photo(req);
		String content = text(req, "content", false);
		if (req.param("fuids") != null) {
			for (int fuid : uids(req, "fuids")) {
				State.Notice n = state.notice(fuid, me.uid, NOTICE_PHOTO, content.isEmpty() ? req.text("photo_feed_forward") : content);
				n.picid = p.picid;
				n.smallpic = p.smallpic;
				n.bigpic = p.bigpic;
			}
		} else {
			State.Photo forward = newPhoto(state, me, p.smallpic, content);
			forward.bigpic = p.bigpic;
			forward.srcPicid = p.picid;
			if (p.uid != me.uid) {
				State.Notice n = state.notice(p.uid, me.uid, NOTICE_PHOTO, content);
				n.picid = p.picid;
				n.smallpic = p.smallpic;
				n.bigpic = p.bigpic;
			}
		}
		return done(req, "composer_forwarded");
	}

	static Object addAlbum(Request req, State.User me) {
		State.Album album = new State.Album();
		album.albumid = req.state().nextId("album");
		album.uid = me.uid;
		album.title = text(req, "albumname", true);
		req.state().albums.put(album.albumid, album);
		return done(req, "composer_album_added");
	}

	private static State.Photo newPhoto(State state, State.User me, String pic, String content) {
		State.Photo p = new State.Photo();
		p.picid = state.nextId("photo");
		p.uid = me.uid;
		p.smallpic = pic;
		p.bigpic = pic;
		p.content = content;
		state.photos.put(p.picid, p);
		return p;
	}

	/** A comment (type 0, a written one) on the photo; its owner hears of it. */
	private static State.Comment comment(Request req, State.Photo p, State.User me, String content) {
		State state = req.state();
		State.Comment c = new State.Comment();
		c.commentid = state.nextId("comment");
		c.picid = p.picid;
		c.uid = me.uid;
		c.content = content;
		p.comments.add(c);
		if (p.uid != me.uid) {
			State.Notice n = state.notice(p.uid, me.uid, NOTICE_PHOTO, content);
			n.picid = p.picid;
			n.smallpic = p.smallpic;
			n.bigpic = p.bigpic;
		}
		return c;
	}

	private static State.Photo photo(Request req) {
		State.Photo p = req.state().photos.get(req.intParam("picid", 0));
		if (p == null) {
			throw fail(req, "composer_no_photo");
		}
		return p;
	}

	// ---- messages, friends, profile

	/** A private message: words, a photo or a sticker. */
	static Object sendMessage(Request req, State.User me) {
		State state = req.state();
		State.User to = user(req);
		State.Message m = new State.Message();
		m.pic = pic(req, false);
		m.picBig = m.pic;
		m.pokepic = sticker(req);
		m.content = text(req, "content", m.pic == null && m.pokepic == null);
		m.pmid = state.nextId("message");
		m.from = me.uid;
		m.to = to.uid;
		m.location = location(req);
		m.lat = req.doubleParam("lat", 0);
		m.lng = req.doubleParam("lng", 0);
		state.messages.put(m.pmid, m);
		return done(req, "composer_msg_sent");
	}

	/** A request for friendship, and a notice of it for the other user. */
	static Object applyFriend(Request req, State.User me) {
		State state = req.state();
		State.User to = user(req);
		if (to.uid == me.uid || state.friends(me.uid, to.uid)) {
			throw fail(req, "composer_already_friend");
		}
		String message = text(req, "message", false);
		State.FriendRequest request = null;
		for (State.FriendRequest r : state.friendRequests) {
			if (r.from == me.uid && r.to == to.uid) {
				request = r;
			}
		}
		if (request == null) {
			request = new State.FriendRequest();
			request.from = me.uid;
			request.to = to.uid;
			state.friendRequests.add(request);
		}
		request.message = message;
		request.time = System.currentTimeMillis();
		state.notice(to.uid, me.uid, NOTICE_FRIEND, message);
		return done(req, "composer_request_sent");
	}

	/** The mood line. */
	static Object setDoing(Request req, State.User me) {
		me.doing = text(req, "doing", false);
		return done(req, "composer_saved");
	}

	/** The memo kept on a friend. */
	static Object editMemo(Request req, State.User me) {
		State.FriendLink link = me.friends.get(req.intParam("ouid", 0));
		if (link == null) {
			throw fail(req, "composer_not_friend");
		}
		link.memo = text(req, "memo", false);
		return done(req, "composer_saved");
	}

	// ---- exchanges (lines as State.ExFeed says; two users have one session of each type)

	/** reply_infoex_type "apply": asks the user (ouid) for a profile exchange; otherwise ("replay") a
	 * comment in the session. */
	static Object replyInfoex(Request req, State.User me) {
		State.User other = user(req);
		String words = text(req, "content", true);
		if ("apply".equals(req.param("reply_infoex_type"))) {
			State.Exchange x = ask(req, me, other, EX_PROFILE);
			exLine(req, x, me, EXFEED_DONE, req.text("ex_line_apply_infoex"), words);
			notice(req, me, other, words);
			return done(req, "composer_request_sent");
		}
		exLine(req, exchange(req, me, other, EX_PROFILE), me, EXFEED_COMMENT, null, words);
		notice(req, me, other, words);
		return done(req, "composer_reply_sent");
	}

	/** Asks the user (ouid) for a photo exchange by sending a photo of one's own. */
	static Object applyPicex(Request req, State.User me) {
		State.User other = user(req);
		String pic = pic(req, true);
		String words = text(req, "content", false);
		State.Exchange x = ask(req, me, other, EX_PHOTO);
		exPhoto(req, exLine(req, x, me, EXFEED_DONE, req.text("ex_line_apply_picex"), words), pic);
		notice(req, me, other, words);
		return done(req, "composer_request_sent");
	}

	/** reply_picex_type "accept": the asked user sends a photo back, which opens the exchange; otherwise
	 * ("reply") a comment in the session. */
	static Object replyPicex(Request req, State.User me) {
		State.User other = user(req);
		State.Exchange x = exchange(req, me, other, EX_PHOTO);
		if ("accept".equals(req.param("reply_picex_type"))) {
			String pic = pic(req, true);
			String words = text(req, "content", false);
			exPhoto(req, exLine(req, x, me, EXFEED_DONE, req.text("ex_line_accept_picex"), words), pic);
			x.status = 1;
			notice(req, me, other, words);
			return done(req, "composer_reply_sent");
		}
		String words = text(req, "content", true);
		exLine(req, x, me, EXFEED_COMMENT, null, words);
		notice(req, me, other, words);
		return done(req, "composer_reply_sent");
	}

	/** A comment under a photo (picid) of the exchange. */
	static Object replypicPicex(Request req, State.User me) {
		State.User other = user(req);
		State.ExFeed photo = exchangePhoto(req, exchange(req, me, other, EX_PHOTO));
		String words = text(req, "content", true);
		underPhoto(req, photo, me, EXFEED_COMMENT, null, words);
		notice(req, me, other, words);
		return done(req, "composer_comment_sent");
	}

	/** A doodle on a photo (picid) of the exchange: a line under it that holds the doodled picture. */
	static Object paintPicex(Request req, State.User me) {
		State.User other = user(req);
		State.ExFeed photo = exchangePhoto(req, exchange(req, me, other, EX_PHOTO));
		String tuya = pic(req, true);
		String words = text(req, "content", false);
		State.ExFeed line = underPhoto(req, photo, me, EXFEED_DONE, req.text("ex_line_paint_picex"), words);
		line.pic = tuya;
		line.picBig = tuya;
		notice(req, me, other, words);
		return done(req, "composer_comment_sent");
	}

	/** One's own photo (picid) of an exchange passed on to a friend (fuid): a private message with it, and a
	 * line under the photo. */
	static Object forwardpicPicex(Request req, State.User me) {
		State state = req.state();
		int picid = req.intParam("picid", 0);
		State.ExFeed photo = null;
		for (State.Exchange x : state.exchanges.values()) {
			for (State.ExFeed f : x.feeds) {
				if (f.pic != null && f.picid == picid && f.uid == me.uid) {
					photo = f;
				}
			}
		}
		if (photo == null) {
			throw fail(req, "composer_no_photo");
		}
		State.User to = state.users.get(req.intParam("fuid", 0));
		if (to == null) {
			throw fail(req, "composer_no_user");
		}
		String words = text(req, "content", false);
		State.Message m = new State.Message();
		m.pmid = state.nextId("message");
		m.from = me.uid;
		m.to = to.uid;
		m.content = words;
		m.pic = photo.pic;
		m.picBig = photo.picBig;
		state.messages.put(m.pmid, m);
		underPhoto(req, photo, me, EXFEED_DONE, String.format(req.text("composer_line_forward_picex"), to.nickname), words);
		return done(req, "composer_forwarded");
	}

	/** The session of that type between the two users, which must exist. */
	private static State.Exchange exchange(Request req, State.User me, State.User other, int type) {
		State.Exchange x = session(req.state(), me, other, type);
		if (x == null) {
			throw fail(req, "composer_no_exchange");
		}
		return x;
	}

	/** The session of that type between the two users, or null. */
	private static State.Exchange session(State state, State.User me, State.User other, int type) {
		for (State.Exchange x : state.exchanges.values()) {
			if (x.type == type && ((x.uid == me.uid && x.ouid == other.uid) || (x.uid == other.uid && x.ouid == me.uid))) {
				return x;
			}
		}
		return null;
	}

	/** The session of that type between the two, asked by me: a new one, or one rejected before, asked
	 * again; an open one stays as it is. */
	private static State.Exchange ask(Request req, State.User me, State.User other, int type) {
		if (other.uid == me.uid) {
			throw fail(req, "composer_no_user");
		}
		State.Exchange x = session(req.state(), me, other, type);
		if (x == null) {
			x = new State.Exchange();
			x.exsid = req.state().nextId("exchange");
			x.type = type;
			x.uid = me.uid;
			x.ouid = other.uid;
			req.state().exchanges.put(x.exsid, x);
		} else if (x.status == 2) {
			x.uid = me.uid;
			x.ouid = other.uid;
			x.status = 0;
		}
		return x;
	}

	/** A line of the session. */
	private static State.ExFeed exLine(Request req, State.Exchange x, State.User me, int type, String content, String words) {
		State.ExFeed f = line(req, x.exsid, me, type, content, words);
		x.feeds.add(f);
		return f;
	}

	/** A line under a photo of the session. */
	private static State.ExFeed underPhoto(Request req, State.ExFeed photo, State.User me, int type, String content,
			String words) {
		State.ExFeed f = line(req, photo.exsid, me, type, content, words);
		photo.comments.add(f);
		return f;
	}

	private static State.ExFeed line(Request req, int exsid, State.User me, int type, String content, String words) {
		State.ExFeed f = new State.ExFeed();
		f.exfeedid = req.state().nextId("exfeed");
		f.exsid = exsid;
		f.uid = me.uid;
		f.type = type;
		f.content = content;
		f.comment = words.isEmpty() ? null : words;
		f.location = location(req);
		f.lat = req.doubleParam("lat", 0);
		f.lng = req.doubleParam("lng", 0);
		return f;
	}

	/** Makes the line a photo line: the picture and its picid. */
	private static void exPhoto(Request req, State.ExFeed line, String pic) {
		line.picid = req.state().nextId("expic");
		line.pic = pic;
		line.picBig = pic;
	}

	/** The photo line (picid) of the session. */
	private static State.ExFeed exchangePhoto(Request req, State.Exchange x) {
		int picid = req.intParam("picid", 0);
		for (State.ExFeed f : x.feeds) {
			if (f.pic != null && f.picid == picid) {
				return f;
			}
		}
		throw fail(req, "composer_no_photo");
	}

	/** What happens in an exchange tells the other user, and shows the way to the one who did it. */
	private static void notice(Request req, State.User me, State.User other, String words) {
		req.state().notice(other.uid, me.uid, NOTICE_SPACE, words);
	}

	// ---- stickers (server/data/pasters.json; their pictures are files of this server)

	/** get_pasters_list.json?pasterdir_id=: the stickers of a pack the user may use, as
	 * domain.PastersListInfo. */
	static Object pastersList(Request req) {
		req.login();
		JsonObject pack = pack(req.intParam("pasterdir_id", 0));
		if (pack == null) {
			throw fail(req, "composer_no_pack");
		}
		if (!pack.get("free").getAsBoolean()) {
			throw fail(req, "composer_pack_locked");
		}
		JsonArray list = new JsonArray();
		for (JsonElement paster : pack.getAsJsonArray("pasters")) {
			int id = paster.getAsJsonObject().get("paster_id").getAsInt();
			JsonObject entry = new JsonObject();
			entry.addProperty("paster_id", id);
			entry.addProperty("paster_url", req.url(pasterPath(paster.getAsJsonObject())));
			list.add(entry);
		}
		JsonObject answer = Request.ok();
		answer.add("pasters_list", list);
		return answer;
	}

	/** pasterdir_pay.json: buying is not offered here, so a pack to be bought stays unpaid. */
	static Object pasterdirPay(Request req, State.User me) {
		JsonObject pack = pack(req.intParam("pasterdir_id", 0));
		if (pack == null) {
			throw fail(req, "composer_no_pack");
		}
		if (pack.get("free").getAsBoolean()) {
			return done(req, "composer_pack_free");
		}
		throw fail(req, "composer_pack_unpaid");
	}

	/**
	 * The sticker packs as get_loginuser_info's pasterdir_privs_list (domain.PasterDirConfigEntry): a free
	 * pack is unlocked, a pack to be bought is not (nothing is ever bought here).
	 */
	static JsonArray pasterDirs(Request req) {
		JsonArray list = new JsonArray();
		for (JsonElement e : Data.load("pasters.json").getAsJsonArray()) {
			JsonObject pack = e.getAsJsonObject();
			JsonObject entry = new JsonObject();
			entry.addProperty("pasterdir_id", pack.get("pasterdir_id").getAsInt());
			entry.addProperty("pasterdir_name", Data.localize(pack.get("pasterdir_name"), req.language()).getAsString());
			entry.addProperty("pasterdir_coverurl", req.url("files/paster-" + pack.get("cover").getAsString()));
			entry.addProperty("unlocked", pack.get("free").getAsBoolean() ? 1 : 0);
			entry.addProperty("useterm", Data.localize(pack.get("useterm"), req.language()).getAsString());
			entry.addProperty("btf_level", pack.get("btf_level").getAsInt());
			entry.addProperty("ttcredit", pack.get("ttcredit").getAsInt());
			entry.addProperty("credit", pack.get("credit").getAsInt());
			list.add(entry);
		}
		return list;
	}

	/** The URL of the sticker (paster_id) sent with a post, or null; a sticker of a locked pack is refused. */
	private static String sticker(Request req) {
		int id = req.intParam("paster_id", 0);
		if (id == 0) {
			return null;
		}
		for (JsonElement e : Data.load("pasters.json").getAsJsonArray()) {
			JsonObject pack = e.getAsJsonObject();
			for (JsonElement paster : pack.getAsJsonArray("pasters")) {
				if (paster.getAsJsonObject().get("paster_id").getAsInt() == id) {
					if (!pack.get("free").getAsBoolean()) {
						throw fail(req, "composer_pack_locked");
					}
					return req.url(pasterPath(paster.getAsJsonObject()));
				}
			}
		}
		throw fail(req, "composer_no_pack");
	}

	private static JsonObject pack(int pasterdirId) {
		for (JsonElement e : Data.load("pasters.json").getAsJsonArray()) {
			if (e.getAsJsonObject().get("pasterdir_id").getAsInt() == pasterdirId) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String pasterPath(JsonObject paster) {
		return "files/paster-" + paster.get("file").getAsString();
	}

	/** Puts the sticker pictures (server/data/pasters/) among the files this server serves back. */
	private static void servePasterFiles(State state) {
		for (JsonElement e : Data.load("pasters.json").getAsJsonArray()) {
			for (JsonElement paster : e.getAsJsonObject().getAsJsonArray("pasters")) {
				String file = paster.getAsJsonObject().get("file").getAsString();
				String path = "/server/data/pasters/" + file;
				try (InputStream in = ComposerApi.class.getResourceAsStream(path)) {
					if (in == null) {
						throw new IllegalStateException("missing data file " + path + " on the class path");
					}
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					in.transferTo(out);
					state.files.put("paster-" + file, new State.Upload("paster-" + file, "image/png", out.toByteArray()));
				} catch (IOException ex) {
					throw new IllegalStateException("cannot read " + path, ex);
				}
			}
		}
	}

	// ---- the parts of a post

	/** The text under that name, trimmed; refused when it must be there and is empty. */
	private static String text(Request req, String name, boolean must) {
		String text = req.param(name, "").trim();
		if (must && text.isEmpty()) {
			throw fail(req, "composer_content_empty");
		}
		return text;
	}

	/** The photo sent as "pic", kept and served back: its URL, or null; refused when it must be there. */
	private static String pic(Request req, boolean must) {
		Request.Upload upload = req.file("pic");
		if (upload == null || upload.bytes.length == 0) {
			if (must) {
				throw fail(req, "composer_pic_missing");
			}
			return null;
		}
		return req.url(req.state().store(upload));
	}

	/** The name of the place sent with the post, or null. */
	private static String location(Request req) {
		String location = req.param("location");
		return location == null || location.trim().isEmpty() ? null : location.trim();
	}

	private static State.User user(Request req) {
		State.User user = req.state().users.get(req.intParam("ouid", 0));
		if (user == null) {
			throw fail(req, "composer_no_user");
		}
		return user;
	}

	/** The uids of a comma-separated list (StringUtil.intArraysToString); at least one. */
	private static int[] uids(Request req, String name) {
		String list = req.param(name, "").trim();
		if (list.isEmpty()) {
			throw fail(req, "composer_no_friends_chosen");
		}
		String[] parts = list.split(",");
		int[] uids = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			try {
				uids[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				throw fail(req, "composer_no_user");
			}
			if (!req.state().users.containsKey(uids[i])) {
				throw fail(req, "composer_no_user");
			}
		}
		return uids;
	}
}
