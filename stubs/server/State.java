package server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Part of the server stand-in (see StubServer): everything it holds, in memory. Each started
 * server has its own State. Requests are handled while holding this object's lock, so code
 * outside a request (a test checking what the server now holds) locks it too.
 *
 * Each kind of record is a map from id to a small record class with public fields; new ids come
 * from nextId(kind). Areas of endpoints add the fields they need to these records; what only one
 * area needs may live in that area's class.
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
		/** The mood line ("doing"). */
		public String doing;
		/** The last reported position and the place named for it. */
		public double lat, lng;
		public String country, province, city;
		/** Friends of this user: friend uid -> the link (group, memo). */
		public final Map<Integer, FriendLink> friends = new LinkedHashMap<>();
		/** Users this user has blacklisted. */
		public final Set<Integer> blacklist = new LinkedHashSet<>();
		/** Favourites: "type:objid" (0 bottle, 1 exchange, 2 photo). */
		public final Set<String> favors = new LinkedHashSet<>();
		/** When the user last looked at each kind of news: what came later counts as new in push_notice and
		 * get_more_info (HomeApi). The list endpoint that shows it puts the time of the request under its key:
		 * "btfeed" get_bt_timeline (a list's first page): bottles reaching the user, lines others add to them;
		 * "exfeed" get_ex_timeline (first page): lines and comments the other side adds to the user's exchanges;
		 * "picfeed" get_photo_timeline (first page): friends' public photos, others' comments on the user's photos;
		 * "maybeknow" get_maybeknows_list: people the user may know (FriendApi.maybeKnows);
		 * "friendfeed" get_my_feedslist (FriendFeedActivity): the news of friends (SpaceApi.newFriendNews);
		 * "task" get_tasks_list: the open tasks (HomeApi.openTasks) are new until then;
		 * "tips" loginuser_geocode itself: the day's tip was given.
		 * Unread notices and messages are not timed: get_mynoticeslist sets Notice.read on the notices it
		 * lists, get_mymessageslist sets Message.read on the messages to the user it lists, and
		 * get_footprints_list sets Footprint.read on the visits to the user's photos it lists. */
		public final Map<String, Long> seen = new HashMap<>();
		/** Tasks the user closed from the task list (their task_target). */
		public final Set<String> closedTasks = new LinkedHashSet<>();
		public final long created = System.currentTimeMillis();

		User(int uid) {
			this.uid = uid;
		}

		/** The avatars the user uploaded: avatarid -> URL; avatar above is the default one. */
		public final Map<Integer, String> avatars = new LinkedHashMap<>();
		/** Accounts of other platforms bound to this user: open_type -> open_uid. */
		public final Map<Integer, String> platforms = new LinkedHashMap<>();
		/** The invite code given at registration, or null. */
		public String inviteCode;
		/** Basic info: places as cityid of server/data/cities.json (0 none), career ids of careers.json,
		 * marry 0 unset / 1 single / 2 not single, the blood group, the birth date (0 unset). */
		public int residecityid, birthcityid, workcityid, careerClassid, careerSubclassid, marry;
		public String blood;
		public int birthyear, birthmonth, birthday;
		/** Education level (status of server/data/edu_levels.json, 0 unset), schools and companies by id. */
		public int eduStatus;
		public final Map<Integer, String> schools = new LinkedHashMap<>();
		public final Map<Integer, String> companies = new LinkedHashMap<>();
		/** Contact info. */
		public String mobile, qq, msn;
		/** The cover of the user's photo wall: a path from store(..) or a URL; null when none was set. */
		public String cover;
	}

	/** One side of a friendship: the group the friend is filed under and the memo kept on them. */
	public static final class FriendLink {
		public int groupid;
		public String memo;
		/** When the friendship began (people the user may know date from it). */
		public long time = System.currentTimeMillis();
	}

	/** A friend group of a user. */
	public static final class Group {
		public final int groupid;
		public final int uid;
		public String name;

		public Group(int groupid, int uid, String name) {
			this.groupid = groupid;
			this.uid = uid;
			this.name = name;
		}
	}

	/** A request for friendship, waiting for the other user's answer. */
	public static final class FriendRequest {
		public int from, to;
		public String message;
		public long time = System.currentTimeMillis();
	}

	/** A thrown bottle. */
	public static final class Bottle {
		public int btid, bttypeid, uid;
		public String content, doing, smallpic, bigpic;
		public String location;
		public double lat, lng;
		public int tagid;
		public String tag;
		/** The throw options of ThrowBottleSettingActivity, by name (pick, spread, feed, reply, ...). */
		public final Map<String, Integer> settings = new HashMap<>();
		/** The bottle this one forwards or copies, or 0. */
		public int srcBtid;
		public long time = System.currentTimeMillis();
		/** Users who hold it in their timeline (thrower, pickers, receivers) -> when it arrived. */
		public final Map<Integer, Long> holders = new LinkedHashMap<>();
		/** Users who hid it from their timeline. */
		public final Set<Integer> hidden = new LinkedHashSet<>();
		/** Likes: uid -> like type. */
		public final Map<Integer, Integer> likes = new LinkedHashMap<>();
		public final List<Feed> feeds = new ArrayList<>();
		/** Holders other than the thrower who opened it (open_bt): one that reaches a user (picked up, sent
		 * to them) comes unopened, showing only open and drop in their timeline. */
		public final Set<Integer> opened = new LinkedHashSet<>();
	}

	/** A line of a bottle's story: a reply, a comment, a pick-up or forward at a place.
	 * type as BottleFeedListEntry.feed_type: 1 a written reply/comment (the screens offer reply actions
	 * on it); other values are what a user did with the bottle (picked up, forwarded, ...). */
	public static final class Feed {
		public int commentid, btid, uid, type;
		public String content, replycomment, pic, picBig, pokepic;
		public String location;
		public double lat, lng;
		public long time = System.currentTimeMillis();
		/** A doodle on the bottle's photo (pic and picBig are then the photo doodled on), or null. */
		public String tuya;
		/** 1 when the bottle's thrower marked its picture personal (set_btpic_personal): only the two of them
		 * see it. */
		public int personal;
	}

	/** A photo on a user's wall. */
	public static final class Photo {
		public int picid, uid, albumid;
		public String content, smallpic, bigpic;
		public String location;
		public double lat, lng;
		/** 1 public, 0 private. */
		public int isPublic = 1;
		public int paintMode;
		/** The photo this one forwards, or 0. */
		public int srcPicid;
		public long time = System.currentTimeMillis();
		public final Set<Integer> likes = new LinkedHashSet<>();
		public final List<Comment> comments = new ArrayList<>();
		/** 1 when the photo shows its weather version first (a photo taken at a place has one), 0 the original. */
		public int weatherDefault;
	}

	/** A comment on a photo. type as the photo screens read comment_type: 0 a written comment (they offer
	 * a reply to it), 1 a like (shown with a heart; like_photo adds one). */
	public static final class Comment {
		public int commentid, picid, uid, type;
		public String content, replycomment, pic, picBig, pokepic;
		public long time = System.currentTimeMillis();
		/** A doodle on the photo: the Photo that holds it (its srcPicid is this photo; pic and picBig then
		 * show the doodle), or 0. */
		public int tuyaPicid;
	}

	/** A photo album of a user. Each user has one default album (isDefault; title null shows a default
	 * name): it is made the first time it is needed (PhotoApi.defaultAlbum: when the user's albums are
	 * listed or a photo of theirs is filed) and cannot be deleted. A photo with albumid 0 lies in it. */
	public static final class Album {
		public int albumid, uid;
		public String title;
		public boolean isDefault;
	}

	/** A private message. */
	public static final class Message {
		public int pmid, from, to;
		public String content, pic, picBig, pokepic, location;
		public double lat, lng;
		public boolean read;
		public final Set<Integer> deletedBy = new LinkedHashSet<>();
		public long time = System.currentTimeMillis();
	}

	/** A notice for a user about what another user did. type as NoticeListActivity opens it:
	 * 0 a photo (picid), 1 a bottle (btid), 2 the other user's space, 3 a friend request. */
	public static final class Notice {
		public int id, uid, fromUid, type, btid, picid;
		public String content, smallpic, bigpic;
		public boolean read;
		public long time = System.currentTimeMillis();
	}

	/** A profile (type 1) or photo (type 2) exchange: uid asked ouid; exsid from nextId("exchange"). Two
	 * users have at most one session of each type (ExchangeApi.session finds it; the endpoints name it by
	 * the other user's uid). Its first line is the request. */
	public static final class Exchange {
		public int exsid, type, uid, ouid;
		/** 0 asked (a request, or a request again after a rejection), 1 accepted (profiles: ouid's
		 * accept_infoex; photos: ouid sent a photo back, reply_picex "accept"), 2 rejected. */
		public int status;
		/** Users who hid their side from the other (invisible_infoex: their profile; invisible_picex: their
		 * photos); visible_* shows it again. */
		public final Set<Integer> hidden = new LinkedHashSet<>();
		public final List<ExFeed> feeds = new ArrayList<>();
		public long time = System.currentTimeMillis();
	}

	/** A line of an exchange (Exchange.feeds), or a line under an exchanged photo (its comments); ids from
	 * nextId("exfeed"). type, as the screens draw it (ExchangePicFeedDetailActivity, expicfeed_type):
	 * 0 what the user did, in content, with the words they added in comment (or null): a request
	 *   (reply_infoex "apply", apply_picex), an accept or reject, a photo sent (apply_picex, reply_picex
	 *   "accept"), a poke (the poke's picture in pokepic); under a photo, a doodle on it (paint_picex: the
	 *   doodled picture in pic/picBig) or a forward of it;
	 * 1 a comment: the words in comment, content null (reply_infoex "replay", reply_picex "reply" on the
	 *   session, replypic_picex under a photo);
	 * 2 liked the photo, 3 disliked it (likeop_picex liketype 0 / 1): content says so; only under a photo.
	 * content is the server's wording (texts.json ex_line_*, e.g. ex_line_apply_infoex) in the language of
	 * the request that made the line. A photo line (pic, picBig set) has picid = nextId("expic"); the
	 * users who rated it (liked or disliked) are in likes. The other user sees it once the exchange is
	 * accepted (locked before) and while its sender does not hide their side. delete_location objtype 10
	 * names a line's place by exfeedid. */
	public static final class ExFeed {
		public int exfeedid, exsid, uid, type, picid;
		public String content, comment, pic, picBig;
		public String location;
		public double lat, lng;
		public final Set<Integer> likes = new LinkedHashSet<>();
		public final List<ExFeed> comments = new ArrayList<>();
		public long time = System.currentTimeMillis();
		/** A poke's picture (type 0 line of a poke in an exchange). */
		public String pokepic;
		/** A photo line: whether the other user may doodle on it, 1 yes, 2 no (set_expic_paint). */
		public int paint = 1;
		/** A photo line: what the other user marked it as (set_expic_personal): uid -> 1 a personal photo
		 * of its sender, 0 not. */
		public final Map<Integer, Integer> personal = new LinkedHashMap<>();
	}

	/** A visit of a user to a photo. */
	public static final class Footprint {
		public int uid, picid;
		public boolean read;
		public long time = System.currentTimeMillis();
	}

	/** Two users brought together by we_match (one record for the pair): a row (btid 0) in both users'
	 * bottle timelines, offering a poke and an exchange with the other. */
	public static final class Match {
		public int uid, ouid, matchtypeid, tagid;
		public long time = System.currentTimeMillis();
	}

	/** An uploaded file, served back from files/NAME on this server. */
	public static final class Upload {
		public final String name, contentType;
		public final byte[] bytes;

		Upload(String name, String contentType, byte[] bytes) {
			this.name = name;
			this.contentType = contentType;
			this.bytes = bytes;
		}
	}

	/** Users by uid, in order of registration. */
	public final Map<Integer, User> users = new LinkedHashMap<>();
	/** Issued login tokens and the uid each was issued to. */
	public final Map<String, Integer> tokens = new HashMap<>();

	public final Map<Integer, Group> groups = new LinkedHashMap<>();
	public final List<FriendRequest> friendRequests = new ArrayList<>();
	public final Map<Integer, Bottle> bottles = new LinkedHashMap<>();
	public final Map<Integer, Photo> photos = new LinkedHashMap<>();
	public final Map<Integer, Album> albums = new LinkedHashMap<>();
	public final Map<Integer, Message> messages = new LinkedHashMap<>();
	public final Map<Integer, Notice> notices = new LinkedHashMap<>();
	public final Map<Integer, Exchange> exchanges = new LinkedHashMap<>();
	public final List<Footprint> footprints = new ArrayList<>();
	public final List<Match> matches = new ArrayList<>();
	/** we_match requests still waiting for a partner (ouid 0), oldest first. */
	public final List<Match> matchRequests = new ArrayList<>();
	/** Uploaded files by name. */
	public final Map<String, Upload> files = new LinkedHashMap<>();
	/** Mails the server sent (new passwords), by address, oldest first. */
	public final Map<String, List<String>> mails = new LinkedHashMap<>();
	/** The newest Android version of the app that the server offers (other_config.last_android_version). */
	public String lastAndroidVersion = Data.load("config.json").getAsJsonObject().getAsJsonObject("other_config")
			.get("last_android_version").getAsString();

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

	/** Keeps an uploaded file; its path on this server (for Request.url) is returned. */
	public String store(Request.Upload upload) {
		String name = nextId("file") + "-" + upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(name, new Upload(name, upload.contentType, upload.bytes));
		return "files/" + name;
	}

	/** Tells the user about what another user did. */
	public Notice notice(int uid, int fromUid, int type, String content) {
		Notice notice = new Notice();
		notice.id = nextId("notice");
		notice.uid = uid;
		notice.fromUid = fromUid;
		notice.type = type;
		notice.content = content;
		notices.put(notice.id, notice);
		return notice;
	}

	/** Whether the two users are friends. */
	public boolean friends(int uid, int ouid) {
		User user = users.get(uid);
		return user != null && user.friends.containsKey(ouid);
	}

	/** The user the token was issued to, when that is uid; otherwise null. */
	public User userForToken(int uid, String token) {
		Integer owner = token == null ? null : tokens.get(token);
		if (owner == null || owner != uid) {
			return null;
		}
		return users.get(uid);
	}

	/** A report of content (report_op). objtype 0 a bottle, 1 a line of a bottle, 2 an exchange, 3 a photo;
	 * reportType a reporttypeid of init_config's reporttypes_list. */
	public static final class Report {
		public int uid, objtype, objid, reportType;
		public long time = System.currentTimeMillis();
	}

	public final List<Report> reports = new ArrayList<>();
}
