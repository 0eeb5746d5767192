package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/**
 * Part of the server stand-in (see StubServer): photos, their albums, comments, likes and footprints.
 * Answers the moments tab and a user's photo wall (get_photo_timeline, get_photo_header, the cover), the
 * albums screens, the single photo page, the viewer's footprints and the lists of them (the visits to my
 * photos: PathActivity; the visits to one photo: FootPrintsListActivity), in the shapes of
 * domain.PhotoTimelineInfo, PhotoHeaderInfo, AlbumListInfo, PhotoInfo, MyAlbumInfo, PictrueInfo and
 * FootPrintsInfo. Actions answer {"results":{"success":1|0,"errmsg":..,"successmsg":..}}.
 *
 * What a viewer sees: a user's own photos, and other users' public ones (a private photo is its owner's
 * alone). A photo with albumid 0 lies in its owner's default album (see State.Album). A photo taken at a
 * place has a "weather version" (the picture with the weather of that place): the stand-in has no weather
 * service, so that version is the picture itself.
 */
final class PhotoApi {

	/** Photos from further away than this do not count as nearby (moments mode 11). */
	private static final double NEARBY_KM = 50;
	/** The "newest" filter of a photo wall (mode 8): photos of the last week. */
	private static final long NEWEST_MS = 7L * 24 * 3600 * 1000;
	/** Bottle type of a bottle that carries a photo (bottle_types.json). */
	private static final int PHOTO_BOTTLE_TYPE = 5;
	/** Report and location codes of a photo, as UserPhotoActivity sends objtype for report_op. */
	private static final int OBJTYPE_PHOTO = 3;

	private PhotoApi() {
	}

	static void register(StubServer s) {
		s.on("get_photo_timeline", PhotoApi::timeline);
		s.on("get_photo_header", PhotoApi::header);
		s.on("get_pic_info", PhotoApi::picInfo);
		s.on("get_albums_list", PhotoApi::albumsList);
		s.on("get_albumpics_list", PhotoApi::albumPics);
		s.on("get_myalbums_list", PhotoApi::myAlbums);
		s.on("get_footprints_list", PhotoApi::myFootprints);
		s.on("get_footprints_photo", PhotoApi::photoFootprints);
		s.on("like_photo", Request.action(PhotoApi::like));
		s.on("forward_photo_bottle", Request.action(PhotoApi::forwardToBottle));
		s.on("photoclass_modify", Request.action(PhotoApi::classify));
		s.on("set_photo_public", Request.action(PhotoApi::setPublic));
		s.on("set_photo_paint", Request.action(PhotoApi::setPaint));
		s.on("set_weather_default", Request.action(PhotoApi::setWeatherDefault));
		s.on("set_phototimeline_cover", Request.action(PhotoApi::setCover));
		s.on("delete_pic", Request.action(PhotoApi::deletePhoto));
		s.on("delete_photocomment", Request.action(PhotoApi::deleteComment));
		s.on("delete_album", Request.action(PhotoApi::deleteAlbum));
		s.on("submit_form", Request.action(PhotoApi::submitForm));
		s.on("add_photo_footprint", Request.action(PhotoApi::addFootprint));
	}

	// ---- lists

	/**
	 * GET get_photo_timeline.json: mode 0 all moments, 1 friends' (and mine), 10 same city, 11 nearby,
	 * 5 the photo picid, 6 the photos of ouid, 7 the album albumid, 8 the photos of ouid of the last week;
	 * newest first, page/count. Also my albums and whether to invite me to post my first photo.
	 */
	static Object timeline(Request req) {
		State s = req.state();
		State.User me = req.login();
		int mode = req.intParam("mode", 0);
		int ouid = req.intParam("ouid", 0);
		Predicate<State.Photo> filter;
		switch (mode) {
		case 1:
			filter = p -> p.uid == me.uid || me.friends.containsKey(p.uid);
			break;
		case 5:
			int picid = req.intParam("picid", 0);
			filter = p -> p.picid == picid;
			break;
		case 6:
			filter = p -> p.uid == ouid;
			break;
		case 7:
			State.Album album = s.albums.get(req.intParam("albumid", 0));
			filter = p -> album != null && p.uid == album.uid && albumOf(s, p) == album.albumid;
			break;
		case 8:
			long since = System.currentTimeMillis() - NEWEST_MS;
			filter = p -> p.uid == ouid && p.time >= since;
			break;
		case 10:
			filter = p -> me.city != null && !me.city.isEmpty() && me.city.equals(s.users.get(p.uid).city);
			break;
		case 11:
			filter = p -> (p.lat != 0 || p.lng != 0) && HomeApi.km(me.lat, me.lng, p.lat, p.lng) <= NEARBY_KM;
			break;
		default:
			filter = p -> true;
			break;
		}
		List<State.Photo> photos = photos(s, me, filter);
		long seen = me.seen.getOrDefault("picfeed", 0L);
		if ((mode == 0 || mode == 1 || mode == 10 || mode == 11) && req.intParam("page", 1) == 1) {
			// the moments tab was looked at: what came before now is no longer new
			me.seen.put("picfeed", System.currentTimeMillis());
		}
		JsonArray pics = new JsonArray();
		for (State.Photo p : req.page(photos, 20)) {
			pics.add(timelineEntry(req, me, p, req.intParam("likescount", 10), req.intParam("feedscount", 5), seen));
		}
		JsonObject answer = Request.ok();
		JsonObject tips = new JsonObject();
		tips.addProperty("show_postpic_tips", photos(s, me, p -> p.uid == me.uid).isEmpty() ? 1 : 0);
		answer.add("showtips", tips);
		answer.add("myalbums_list", myAlbumEntries(req, me));
		answer.add("pics_list", pics);
		return answer;
	}

	/** GET get_photo_header.json?ouid: the owner of a photo wall, its cover and albums. */
	static Object header(Request req) {
		State s = req.state();
		State.User me = req.login();
		State.User owner = user(req, req.intParam("ouid", 0));
		JsonObject info = new JsonObject();
		info.addProperty("nickname", owner.nickname);
		info.addProperty("avatar", link(req, owner.avatar));
		info.addProperty("cover_url", link(req, owner.cover));
		JsonArray albums = new JsonArray();
		for (State.Album album : albums(s, owner.uid)) {
			albums.add(albumEntry(req, me, album));
		}
		JsonObject answer = Request.ok();
		answer.add("user_info", info);
		answer.add("albums_list", albums);
		answer.addProperty("albums_count", albums.size());
		return answer;
	}

	/** GET get_albums_list.json?ouid&page&count: a user's albums with their covers and picture counts. */
	static Object albumsList(Request req) {
		State s = req.state();
		State.User me = req.login();
		State.User owner = user(req, req.intParam("ouid", 0));
		List<State.Album> albums = albums(s, owner.uid);
		JsonArray list = new JsonArray();
		for (State.Album album : req.page(albums, 20)) {
			list.add(albumEntry(req, me, album));
		}
		JsonObject answer = Request.ok();
		answer.add("user_info", person(req, me, owner, "uid"));
		answer.add("albums_list", list);
		answer.addProperty("rscount", albums.size());
		return answer;
	}

	/** GET get_albumpics_list.json?ouid&albumid&page&count: an album's pictures (albumid 0: ouid's default album). */
	static Object albumPics(Request req) {
		State s = req.state();
		State.User me = req.login();
		int albumid = req.intParam("albumid", 0);
		State.Album album = albumid == 0 ? defaultAlbum(s, user(req, req.intParam("ouid", 0)).uid) : s.albums.get(albumid);
		if (album == null) {
			throw new Request.Failure(req.text("album_not_found"));
		}
		State.User owner = s.users.get(album.uid);
		List<State.Photo> photos = photos(s, me, p -> p.uid == album.uid && albumOf(s, p) == album.albumid);
		JsonArray list = new JsonArray();
		for (State.Photo p : req.page(photos, 20)) {
			JsonObject entry = new JsonObject();
			entry.addProperty("pic_id", p.picid);
			entry.addProperty("pic_url", link(req, p.smallpic));
			entry.addProperty("comments_num", p.comments.stream().filter(c -> c.type == 0).count());
			entry.addProperty("is_doodle", doodle(s, p) ? 1 : 0);
			list.add(entry);
		}
		JsonObject info = person(req, me, owner, "ouid");
		info.addProperty("album_title", title(req, album));
		JsonObject answer = Request.ok();
		answer.add("user_info", info);
		answer.add("albumpics_list", list);
		answer.addProperty("rscount", photos.size());
		return answer;
	}

	/** GET get_myalbums_list.json: my albums, to file photos in. */
	static Object myAlbums(Request req) {
		JsonObject answer = Request.ok();
		answer.add("myalbums_list", myAlbumEntries(req, req.login()));
		return answer;
	}

	/** GET get_pic_info.json?picid&page&count: one photo with its owner and its comments (newest first). */
	static Object picInfo(Request req) {
		State s = req.state();
		State.User me = req.login();
		State.Photo p = photo(req, me);
		State.User owner = s.users.get(p.uid);
		boolean own = p.uid == me.uid;
		JsonObject info = new JsonObject();
		info.addProperty("ouid", owner.uid);
		info.addProperty("nickname", owner.nickname);
		info.addProperty("avatar", link(req, owner.avatar));
		info.addProperty("sex", owner.sex);
		info.addProperty("memo", memo(me, owner.uid));
		info.addProperty("albumid", albumOf(s, p));
		info.addProperty("album_title", title(req, s.albums.get(albumOf(s, p))));
		info.addProperty("pic_url", link(req, p.bigpic));
		info.addProperty("pic_url_weather", weather(p) ? link(req, p.bigpic) : "");
		info.addProperty("pic_tuya_url", doodle(s, p) ? link(req, p.bigpic) : "");
		info.addProperty("pic_desc", p.content);
		info.addProperty("pic_time", Request.time(p.time));
		info.addProperty("pic_location", p.location);
		info.addProperty("pic_lng", p.lng);
		info.addProperty("pic_lat", p.lat);
		info.addProperty("pic_public", p.isPublic);
		info.addProperty("pic_paint_mode", p.paintMode);
		info.addProperty("pic_paint_show", mayPaint(s, me, p) ? 1 : 0);
		info.addProperty("pic_like_mode", likeMode(me, p));
		info.addProperty("pic_srcpicid", p.srcPicid);
		info.addProperty("pic_weahter_default", weather(p) ? p.weatherDefault : 0);
		// the owner may choose which version shows: 1 offers the weather version, 2 the original
		info.addProperty("set_weather_default", own && weather(p) ? (p.weatherDefault == 1 ? 2 : 1) : 0);
		info.addProperty("show_weather_menu", weather(p) ? 1 : 0);
		info.addProperty("location_objtype", OBJTYPE_PHOTO);
		info.addProperty("location_objid", p.picid);
		info.addProperty("location_delete_enable", own && p.location != null && !p.location.isEmpty() ? 1 : 0);
		info.addProperty("forward_title", String.format(req.text("photo_share_title"), owner.nickname));
		info.addProperty("forward_desc", shareText(req, p));
		List<State.Comment> comments = newestFirst(p.comments);
		JsonArray list = new JsonArray();
		for (State.Comment c : req.page(comments, 20)) {
			list.add(comment(req, me, p, c, Long.MAX_VALUE));
		}
		JsonObject answer = Request.ok();
		answer.add("pic_info", info);
		answer.add("comments_list", list);
		return answer;
	}

	/** GET get_footprints_list.json?page&count: the footprints others left on my photos (newest first); the
	 * unseen ones are new, and are seen once listed. */
	static Object myFootprints(Request req) {
		State s = req.state();
		State.User me = req.login();
		List<State.Footprint> visits = footprints(s, me, f -> f.uid != me.uid && s.photos.get(f.picid).uid == me.uid);
		JsonArray list = new JsonArray();
		for (State.Footprint f : req.page(visits, 20)) {
			list.add(footprint(req, f, s.users.get(f.uid), req.text("footprint_visited_yours"),
					link(req, s.photos.get(f.picid).smallpic), f.read ? 0 : 1));
			f.read = true;
		}
		return footprintsAnswer(list, visits.size());
	}

	/** GET get_footprints_photo.json?picid&page&count: who visited the photo; for its owner, the unseen visits are new. */
	static Object photoFootprints(Request req) {
		State s = req.state();
		State.User me = req.login();
		State.Photo p = photo(req, me);
		List<State.Footprint> visits = footprints(s, me, f -> f.picid == p.picid);
		JsonArray list = new JsonArray();
		for (State.Footprint f : req.page(visits, 20)) {
			boolean fresh = p.uid == me.uid && !f.read;
			list.add(footprint(req, f, s.users.get(f.uid), req.text("footprint_visited"), link(req, p.smallpic), fresh ? 1 : 0));
			if (p.uid == me.uid) {
				f.read = true;
			}
		}
		return footprintsAnswer(list, visits.size());
	}

	// ---- actions

	/** GET like_photo.json?picid: I like the photo; its owner is told, and its comments show the like. */
	static Object like(Request req) {
		State s = req.state();
		State.User me = req.login();
		State.Photo p = photo(req, me);
		if (p.uid == me.uid || p.likes.contains(me.uid)) {
			throw new Request.Failure(req.text(p.uid == me.uid ? "photo_like_own" : "photo_already_liked"));
		}
		p.likes.add(me.uid);
		State.Comment like = new State.Comment();
		like.commentid = s.nextId("comment");
		like.picid = p.picid;
		like.uid = me.uid;
		like.type = 1;
		p.comments.add(like);
		State.Notice notice = s.notice(p.uid, me.uid, 0, req.text("photo_like_notice"));
		notice.picid = p.picid;
		notice.smallpic = p.smallpic;
		notice.bigpic = p.bigpic;
		return Request.done(req.text("photo_liked"));
	}

	/** forward_photo_bottle.json?picid&geo_lat&geo_lng: my photo drifts off in a photo bottle thrown here. */
	static Object forwardToBottle(Request req) {
		State s = req.state();
		State.User me = req.login();
		State.Photo p = ownPhoto(req, me);
		State.Bottle b = new State.Bottle();
		b.btid = s.nextId("bottle");
		b.bttypeid = PHOTO_BOTTLE_TYPE;
		b.uid = me.uid;
		b.content = p.content;
		b.smallpic = p.smallpic;
		b.bigpic = p.bigpic;
		b.lat = req.doubleParam("geo_lat", p.lat);
		b.lng = req.doubleParam("geo_lng", p.lng);
		b.location = p.location;
		b.holders.put(me.uid, b.time);
		s.bottles.put(b.btid, b);
		JsonObject answer = Request.done(req.text("photo_bottle_thrown"));
		answer.getAsJsonObject("results").addProperty("sendbt_type", PHOTO_BOTTLE_TYPE);
		answer.getAsJsonObject("results").addProperty("sendbt_msg", req.text("photo_bottle_tips"));
		answer.getAsJsonObject("results").addProperty("btid", b.btid);
		return answer;
	}

	/** GET photoclass_modify.json?picid&albumid: files my photo in another of my albums. */
	static Object classify(Request req) {
		State.User me = req.login();
		State.Photo p = ownPhoto(req, me);
		State.Album album = ownAlbum(req, me);
		p.albumid = album.albumid;
		return Request.done(req.text("photo_classified"));
	}

	/** GET set_photo_public.json?picid&mode: 1 public, 0 private (mine alone). */
	static Object setPublic(Request req) {
		State.Photo p = ownPhoto(req, req.login());
		p.isPublic = req.intParam("mode", 1) == 0 ? 0 : 1;
		return Request.done(req.text(p.isPublic == 1 ? "photo_now_public" : "photo_now_private"));
	}

	/** GET set_photo_paint.json?picid&mode: who may doodle on my photo: 2 everyone, 1 my friends, 0 nobody. */
	static Object setPaint(Request req) {
		State.Photo p = ownPhoto(req, req.login());
		p.paintMode = Math.max(0, Math.min(2, req.intParam("mode", 0)));
		return Request.done(req.text("photo_paint_saved"));
	}

	/** GET set_weather_default.json?picid&mode: 1 my photo shows its weather version first, 0 the original. */
	static Object setWeatherDefault(Request req) {
		State.Photo p = ownPhoto(req, req.login());
		if (!weather(p)) {
			throw new Request.Failure(req.text("photo_no_weather"));
		}
		p.weatherDefault = req.intParam("mode", 0) == 1 ? 1 : 0;
		return Request.done(req.text("photo_weather_saved"));
	}

	/** POST (multipart) set_phototimeline_cover.json, file pic: the cover of my photo wall. */
	static Object setCover(Request req) {
		State.User me = req.login();
		Request.Upload pic = req.file("pic");
		if (pic == null || pic.bytes.length == 0) {
			throw new Request.Failure(req.text("cover_missing"));
		}
		me.cover = req.state().store(pic);
		return Request.done(req.text("cover_saved"));
	}

	/** POST delete_pic.json?picid: my photo goes, with the footprints on it and the favourites of it. */
	static Object deletePhoto(Request req) {
		State s = req.state();
		State.Photo p = ownPhoto(req, req.login());
		s.photos.remove(p.picid);
		s.footprints.removeIf(f -> f.picid == p.picid);
		for (State.User u : s.users.values()) {
			u.favors.remove("2:" + p.picid);
		}
		return Request.done(req.text("photo_deleted"));
	}

	/** GET delete_photocomment.json?commentid: the comment's writer or the photo's owner removes it. */
	static Object deleteComment(Request req) {
		State.User me = req.login();
		int commentid = req.intParam("commentid", 0);
		for (State.Photo p : req.state().photos.values()) {
			for (State.Comment c : p.comments) {
				if (c.commentid == commentid) {
					if (c.uid != me.uid && p.uid != me.uid) {
						throw new Request.Failure(req.text("comment_not_yours"));
					}
					p.comments.remove(c);
					if (c.type == 1) {
						p.likes.remove(c.uid);
					}
					return Request.done(req.text("comment_deleted"));
				}
			}
		}
		throw new Request.Failure(req.text("comment_not_found"));
	}

	/** POST delete_album.json?albumid: my album goes; its photos go back to my default album. */
	static Object deleteAlbum(Request req) {
		State s = req.state();
		State.Album album = ownAlbum(req, req.login());
		if (album.isDefault) {
			throw new Request.Failure(req.text("album_default_kept"));
		}
		for (State.Photo p : s.photos.values()) {
			if (p.albumid == album.albumid) {
				p.albumid = 0;
			}
		}
		s.albums.remove(album.albumid);
		return Request.done(req.text("album_deleted"));
	}

	/** POST submit_form.json: form_type edit_album renames my album albumid to message. */
	static Object submitForm(Request req) {
		State.User me = req.login();
		if (!"edit_album".equals(req.param("form_type"))) {
			throw new Request.Failure(req.text("missing_param") + "form_type");
		}
		String title = req.param("message", "").trim();
		if (title.isEmpty()) {
			throw new Request.Failure(req.text("album_title_empty"));
		}
		ownAlbum(req, me).title = title;
		return Request.done(req.text("album_renamed"));
	}

	/** GET add_photo_footprint.json?picid: I viewed the photo; a visit to my own photo leaves no footprint. */
	static Object addFootprint(Request req) {
		State s = req.state();
		State.User me = req.login();
		State.Photo p = photo(req, me);
		if (p.uid != me.uid) {
			s.footprints.removeIf(f -> f.uid == me.uid && f.picid == p.picid);
			State.Footprint f = new State.Footprint();
			f.uid = me.uid;
			f.picid = p.picid;
			s.footprints.add(f);
		}
		return Request.done(req.text("footprint_added"));
	}

	// ---- records

	/** The user's default album, made the first time it is needed (see State.Album). */
	static State.Album defaultAlbum(State s, int uid) {
		for (State.Album album : s.albums.values()) {
			if (album.uid == uid && album.isDefault) {
				return album;
			}
		}
		State.Album album = new State.Album();
		album.albumid = s.nextId("album");
		album.uid = uid;
		album.isDefault = true;
		s.albums.put(album.albumid, album);
		return album;
	}

	/** The album the photo lies in. */
	static int albumOf(State s, State.Photo p) {
		return p.albumid != 0 && s.albums.containsKey(p.albumid) ? p.albumid : defaultAlbum(s, p.uid).albumid;
	}

	/** A user's albums: the default one first, then the others in the order made. */
	private static List<State.Album> albums(State s, int uid) {
		defaultAlbum(s, uid);
		List<State.Album> albums = new ArrayList<>();
		for (State.Album album : s.albums.values()) {
			if (album.uid == uid) {
				albums.add(album);
			}
		}
		albums.sort(Comparator.comparing((State.Album a) -> !a.isDefault).thenComparingInt(a -> a.albumid));
		return albums;
	}

	/** The photos the viewer may see that pass the filter, newest first. */
	private static List<State.Photo> photos(State s, State.User me, Predicate<State.Photo> filter) {
		List<State.Photo> photos = new ArrayList<>();
		for (State.Photo p : s.photos.values()) {
			if ((p.uid == me.uid || p.isPublic == 1) && filter.test(p)) {
				photos.add(p);
			}
		}
		photos.sort(Comparator.comparingLong((State.Photo p) -> p.time).thenComparingInt(p -> p.picid).reversed());
		return photos;
	}

	/** The footprints that pass the filter and lie on photos the viewer may see, newest first. */
	private static List<State.Footprint> footprints(State s, State.User me, Predicate<State.Footprint> filter) {
		List<State.Footprint> list = new ArrayList<>();
		for (State.Footprint f : s.footprints) {
			State.Photo p = s.photos.get(f.picid);
			if (p != null && (p.uid == me.uid || p.isPublic == 1) && filter.test(f)) {
				list.add(f);
			}
		}
		list.sort(Comparator.comparingLong((State.Footprint f) -> f.time).reversed());
		return list;
	}

	/** The photo picid, when the viewer may see it. */
	private static State.Photo photo(Request req, State.User me) {
		State.Photo p = req.state().photos.get(req.intParam("picid", 0));
		if (p == null || (p.uid != me.uid && p.isPublic != 1)) {
			throw new Request.Failure(req.text("photo_not_found"));
		}
		return p;
	}

	private static State.Photo ownPhoto(Request req, State.User me) {
		State.Photo p = photo(req, me);
		if (p.uid != me.uid) {
			throw new Request.Failure(req.text("photo_not_yours"));
		}
		return p;
	}

	private static State.Album ownAlbum(Request req, State.User me) {
		State.Album album = req.state().albums.get(req.intParam("albumid", 0));
		if (album == null || album.uid != me.uid) {
			throw new Request.Failure(req.text("album_not_found"));
		}
		return album;
	}

	private static State.User user(Request req, int uid) {
		State.User user = req.state().users.get(uid);
		if (user == null) {
			throw new Request.Failure(req.text("no_user"));
		}
		return user;
	}

	/** Whether the photo has a weather version: it was taken at a place. */
	private static boolean weather(State.Photo p) {
		return (p.location != null && !p.location.isEmpty()) || p.lat != 0 || p.lng != 0;
	}

	/** Whether the photo is a doodle on another (its own picture); one that forwards another shows that one's. */
	private static boolean doodle(State s, State.Photo p) {
		State.Photo src = s.photos.get(p.srcPicid);
		return p.srcPicid != 0 && (src == null || !java.util.Objects.equals(src.smallpic, p.smallpic));
	}

	/** Whether the viewer may doodle on the photo: its owner always, others as its paint mode says. */
	private static boolean mayPaint(State s, State.User me, State.Photo p) {
		return p.uid == me.uid || p.paintMode == 2 || (p.paintMode == 1 && s.friends(p.uid, me.uid));
	}

	/** 0 the viewer's own photo (no like), 1 may like it, 2 likes it. */
	private static int likeMode(State.User me, State.Photo p) {
		return p.uid == me.uid ? 0 : p.likes.contains(me.uid) ? 2 : 1;
	}

	private static String memo(State.User me, int uid) {
		State.FriendLink link = me.friends.get(uid);
		return link == null ? "" : link.memo;
	}

	private static String title(Request req, State.Album album) {
		return album.title != null ? album.title : album.isDefault ? req.text("default_album") : "";
	}

	private static String shareText(Request req, State.Photo p) {
		return p.content != null && !p.content.isEmpty() ? p.content : req.text("photo_share_desc");
	}

	// ---- answers

	/** One row of a photo timeline (domain.PhotoTimelineEntry). seen: comments after it are new to the photo's owner. */
	private static JsonObject timelineEntry(Request req, State.User me, State.Photo p, int likesCount, int feedsCount,
			long seen) {
		State s = req.state();
		State.User owner = s.users.get(p.uid);
		JsonObject e = new JsonObject();
		e.addProperty("picid", p.picid);
		e.addProperty("pic_uid", p.uid);
		e.addProperty("pic_nickname", owner.nickname);
		e.addProperty("pic_avatar", link(req, owner.avatar));
		e.addProperty("pic_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(p.time)));
		e.addProperty("pic_time", new SimpleDateFormat("HH:mm").format(new Date(p.time)));
		e.addProperty("pic_content", p.content);
		e.addProperty("pic_feed", req.text(p.srcPicid == 0 ? "photo_feed_upload" : doodle(s, p) ? "photo_feed_paint" : "photo_feed_forward"));
		e.addProperty("pic_location", p.location);
		e.addProperty("pic_lng", p.lng);
		e.addProperty("pic_lat", p.lat);
		e.addProperty("pic_smallpic", link(req, p.smallpic));
		e.addProperty("pic_bigpic", link(req, p.bigpic));
		e.addProperty("pic_smallpic_weather", weather(p) ? link(req, p.smallpic) : "");
		e.addProperty("pic_bigpic_weather", weather(p) ? link(req, p.bigpic) : "");
		e.addProperty("pic_public", p.isPublic);
		e.addProperty("pic_paint_mode", p.paintMode);
		e.addProperty("pic_paint_show", mayPaint(s, me, p) ? 1 : 0);
		e.addProperty("pic_like_mode", likeMode(me, p));
		e.addProperty("pic_favor_status", me.favors.contains("2:" + p.picid) ? 1 : 0);
		e.addProperty("album_id", albumOf(s, p));
		e.addProperty("album_title", title(req, s.albums.get(albumOf(s, p))));
		State.Photo src = s.photos.get(p.srcPicid);
		if (src != null) {
			State.User srcOwner = s.users.get(src.uid);
			e.addProperty("picid_src", src.picid);
			e.addProperty("pic_uid_src", src.uid);
			e.addProperty("pic_nickname_src", srcOwner.nickname);
			e.addProperty("pic_avatar_src", link(req, srcOwner.avatar));
			e.addProperty("pic_smallpic_src", link(req, src.smallpic));
			e.addProperty("pic_time_src", Request.time(src.time));
		}
		e.addProperty("forward_title", String.format(req.text("photo_share_title"), owner.nickname));
		e.addProperty("forward_desc", shareText(req, p));
		e.addProperty("comments_count", p.comments.size());
		JsonArray comments = new JsonArray();
		for (State.Comment c : newestFirst(p.comments).subList(0, Math.min(feedsCount, p.comments.size()))) {
			comments.add(comment(req, me, p, c, seen));
		}
		e.add("comments_list", comments);
		JsonArray likes = new JsonArray();
		List<Integer> likers = new ArrayList<>(p.likes);
		for (int i = likers.size() - 1; i >= 0 && likes.size() < likesCount; i--) {
			State.User liker = s.users.get(likers.get(i));
			JsonObject like = new JsonObject();
			like.addProperty("like_uid", liker.uid);
			like.addProperty("like_nickname", liker.nickname);
			like.addProperty("like_avatar", link(req, liker.avatar));
			like.addProperty("like_type", 1);
			likes.add(like);
		}
		e.add("piclikes_list", likes);
		return e;
	}

	/** A comment (domain.PhotoFeedEntry / CommentEntry); type 0 written, 1 a like. */
	private static JsonObject comment(Request req, State.User me, State.Photo p, State.Comment c, long seen) {
		State.User writer = req.state().users.get(c.uid);
		JsonObject e = new JsonObject();
		e.addProperty("commentid", c.commentid);
		e.addProperty("comment_type", c.type);
		e.addProperty("comment_uid", c.uid);
		e.addProperty("comment_nickname", writer == null ? "" : writer.nickname);
		e.addProperty("comment_avatar", writer == null ? "" : link(req, writer.avatar));
		e.addProperty("comment_content", c.type == 1 && c.content == null ? req.text("photo_like_comment") : c.content);
		e.addProperty("comment_replycomment", c.replycomment);
		e.addProperty("comment_tuyapicid", c.tuyaPicid);
		e.addProperty("comment_tuyapic_small", link(req, c.pic));
		e.addProperty("comment_tuyapic_big", link(req, c.picBig));
		e.addProperty("comment_tuyapic_tuya", link(req, c.picBig));
		e.addProperty("comment_pokepic", link(req, c.pokepic));
		e.addProperty("comment_time", Request.time(c.time));
		e.addProperty("comment_location", "");
		e.addProperty("comment_isnew", p.uid == me.uid && c.uid != me.uid && c.time > seen ? 1 : 0);
		e.addProperty("comment_delete_enable", c.uid == me.uid || p.uid == me.uid ? 1 : 0);
		return e;
	}

	/** An album (domain.AlbumEntry): the newest picture the viewer may see as its cover, and how many there are. */
	private static JsonObject albumEntry(Request req, State.User me, State.Album album) {
		State s = req.state();
		List<State.Photo> photos = photos(s, me, p -> p.uid == album.uid && albumOf(s, p) == album.albumid);
		JsonObject e = new JsonObject();
		e.addProperty("album_id", album.albumid);
		e.addProperty("album_title", title(req, album));
		e.addProperty("album_cover", photos.isEmpty() ? "" : link(req, photos.get(0).smallpic));
		e.addProperty("album_picnum", photos.size());
		return e;
	}

	private static JsonArray myAlbumEntries(Request req, State.User me) {
		JsonArray list = new JsonArray();
		for (State.Album album : albums(req.state(), me.uid)) {
			JsonObject e = new JsonObject();
			e.addProperty("myalbum_id", album.albumid);
			e.addProperty("myalbum_title", title(req, album));
			e.addProperty("myalbum_isdefault", album.isDefault ? 1 : 0);
			list.add(e);
		}
		return list;
	}

	/** The owner shown above albums and their pictures (FriendEntry / PhotoUserInfoEntry; the uid under idKey). */
	private static JsonObject person(Request req, State.User me, State.User user, String idKey) {
		JsonObject e = new JsonObject();
		e.addProperty(idKey, user.uid);
		e.addProperty("nickname", user.nickname);
		e.addProperty("avatar", link(req, user.avatar));
		e.addProperty("sex", user.sex);
		e.addProperty("memo", memo(me, user.uid));
		e.addProperty("doing", user.doing == null ? "" : user.doing);
		e.addProperty("country", user.country);
		e.addProperty("city", user.city);
		return e;
	}

	private static JsonObject footprint(Request req, State.Footprint f, State.User user, String content, String pic,
			int isnew) {
		JsonObject e = new JsonObject();
		e.addProperty("fp_uid", user.uid);
		e.addProperty("fp_nickname", user.nickname);
		e.addProperty("fp_avatar", link(req, user.avatar));
		e.addProperty("fp_content", content);
		e.addProperty("fp_picid", f.picid);
		e.addProperty("fp_time", Request.time(f.time));
		e.addProperty("fp_smallpic", pic);
		e.addProperty("isnew", isnew);
		return e;
	}

	private static JsonObject footprintsAnswer(JsonArray list, int total) {
		JsonObject answer = Request.ok();
		answer.add("footprints_list", list);
		answer.addProperty("rscount", total);
		return answer;
	}

	// ---- helpers

	private static List<State.Comment> newestFirst(List<State.Comment> comments) {
		List<State.Comment> list = new ArrayList<>(comments);
		list.sort(Comparator.comparingLong((State.Comment c) -> c.time).thenComparingInt(c -> c.commentid).reversed());
		return list;
	}

	/** A picture as the app loads it: a path on this server (State.store) becomes a URL; none is "" (the
	 * screens then show their placeholder; some fetch the address without checking it first). */
	static String link(Request req, String picture) {
		if (picture == null || picture.isEmpty()) {
			return "";
		}
		return picture.startsWith("http://") || picture.startsWith("https://") ? picture : req.url(picture);
	}
}
