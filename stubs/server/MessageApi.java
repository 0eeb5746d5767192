package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the server stand-in (see StubServer): private messages and notices. The sessions list
 * (MessageListActivity: domain.MessageInfo), one conversation (ConversationListActivity:
 * domain.MyMessageInfo), deleting messages, and the notices list (NoticeListActivity:
 * domain.NoticeInfo). Lists are newest first; reading a conversation or the notices marks them read.
 */
final class MessageApi {

	/** The location objtype of a message's place, as delete_location.json gets it back (BottleDetailApi). */
	static final int LOCATION_OF_MESSAGE = 4;

	private MessageApi() {
	}

	static void register(StubServer server) {
		server.on("get_mymessage_sessionslist", MessageApi::sessions);
		server.on("get_mymessageslist", MessageApi::conversation);
		server.on("delete_pms", MessageApi::deletePms);
		server.on("get_mynoticeslist", MessageApi::notices);
	}

	/** The user's conversations, one entry per other user: the last message and whether any is unread. */
	static Object sessions(Request req) {
		State.User me = req.login();
		State state = req.state();
		Map<Integer, State.Message> last = new LinkedHashMap<>();
		Map<Integer, Boolean> unread = new LinkedHashMap<>();
		for (State.Message m : newestFirst(state)) {
			if (!visibleTo(m, me.uid)) {
				continue;
			}
			int other = m.from == me.uid ? m.to : m.from;
			last.putIfAbsent(other, m);
			if (m.to == me.uid && !m.read) {
				unread.put(other, true);
			}
		}
		JsonArray list = new JsonArray();
		for (State.Message m : req.page(new ArrayList<>(last.values()), 20)) {
			int other = m.from == me.uid ? m.to : m.from;
			JsonObject entry = message(req, m, state.users.get(other), me.uid);
			entry.addProperty("isnew", unread.containsKey(other) ? 1 : 0);
			list.add(entry);
		}
		JsonObject answer = Request.ok();
		answer.add("message_sessions_list", list);
		answer.addProperty("rscount", last.size());
		return answer;
	}

	/** The messages between the user and ouid, newest first; those to the user are now read. */
	static Object conversation(Request req) {
		State.User me = req.login();
		State state = req.state();
		State.User other = state.users.get(req.intParam("ouid", 0));
		if (other == null) {
			throw new Request.Failure(req.text("no_user"));
		}
		List<State.Message> between = new ArrayList<>();
		for (State.Message m : newestFirst(state)) {
			if (visibleTo(m, me.uid) && (m.from == other.uid && m.to == me.uid || m.from == me.uid && m.to == other.uid)) {
				between.add(m);
			}
		}
		JsonArray list = new JsonArray();
		for (State.Message m : req.page(between, 20)) {
			list.add(message(req, m, state.users.get(m.from), me.uid));
			if (m.to == me.uid) {
				m.read = true;
			}
		}
		JsonObject ouser = new JsonObject();
		ouser.addProperty("onickname", other.nickname);
		ouser.addProperty("osex", other.sex);
		ouser.addProperty("oavatar", other.avatar);
		ouser.addProperty("ocountry", other.country);
		ouser.addProperty("ocity", other.city);
		State.FriendLink link = me.friends.get(other.uid);
		ouser.addProperty("omemo", link == null ? null : link.memo);
		ouser.addProperty("odoing", other.doing);
		JsonObject answer = Request.ok();
		answer.add("messages_list", list);
		answer.addProperty("rscount", between.size());
		answer.add("ouser_info", ouser);
		return answer;
	}

	/** Deletes a message for the user (the other side keeps it). */
	static Object deletePms(Request req) {
		State.User me = req.login();
		State.Message m = req.state().messages.get(req.intParam("pmid", 0));
		if (m == null || !visibleTo(m, me.uid)) {
			return done(req, 0, "no_message");
		}
		m.deletedBy.add(me.uid);
		return done(req, 1, "pms_deleted");
	}

	/** The user's notices, newest first; they are read once listed. */
	static Object notices(Request req) {
		State.User me = req.login();
		State state = req.state();
		List<State.Notice> mine = new ArrayList<>();
		for (State.Notice n : state.notices.values()) {
			if (n.uid == me.uid) {
				mine.add(0, n);
			}
		}
		JsonArray list = new JsonArray();
		for (State.Notice n : req.page(mine, 20)) {
			State.User from = state.users.get(n.fromUid);
			JsonObject entry = new JsonObject();
			entry.addProperty("uid", n.fromUid);
			entry.addProperty("nickname", from == null ? "" : from.nickname);
			entry.addProperty("avatar", from == null ? null : from.avatar);
			entry.addProperty("content", n.content);
			entry.addProperty("isnew", n.read ? 0 : 1);
			entry.addProperty("notice_type", n.type);
			entry.addProperty("notice_picid", n.picid);
			entry.addProperty("notice_btid", n.btid);
			entry.addProperty("notice_time", Request.time(n.time));
			entry.addProperty("notice_smallpic", n.smallpic);
			entry.addProperty("notice_bigpic", n.bigpic);
			list.add(entry);
			n.read = true;
		}
		JsonObject answer = Request.ok();
		answer.add("notices_list", list);
		answer.addProperty("rscount", mine.size());
		return answer;
	}

	/** A message as domain.MessageEntry, shown under the user who is `who`. */
	private static JsonObject message(Request req, State.Message m, State.User who, int me) {
		JsonObject entry = new JsonObject();
		entry.addProperty("uid", who.uid);
		entry.addProperty("nickname", who.nickname);
		entry.addProperty("avatar", who.avatar);
		entry.addProperty("content", m.content);
		entry.addProperty("isnew", m.to == me && !m.read ? 1 : 0);
		entry.addProperty("message_time", Request.time(m.time));
		entry.addProperty("message_location", m.location);
		entry.addProperty("message_lng", m.lng);
		entry.addProperty("message_lat", m.lat);
		entry.addProperty("msg_pic", m.pic);
		entry.addProperty("msg_pic_big", m.picBig);
		entry.addProperty("msg_pokepic", m.pokepic);
		entry.addProperty("pmid", m.pmid);
		entry.addProperty("location_objtype", LOCATION_OF_MESSAGE);
		entry.addProperty("location_objid", m.pmid);
		entry.addProperty("location_delete_enable", m.from == me && m.location != null && !m.location.isEmpty() ? 1 : 0);
		return entry;
	}

	private static boolean visibleTo(State.Message m, int uid) {
		return (m.from == uid || m.to == uid) && !m.deletedBy.contains(uid);
	}

	private static List<State.Message> newestFirst(State state) {
		List<State.Message> all = new ArrayList<>(state.messages.values());
		Collections.reverse(all);
		return all;
	}

	/** {"results":{"success":..,"errmsg":..,"successmsg":..}} as the app's write endpoints answer. */
	static JsonObject done(Request req, int success, String textKey) {
		JsonObject answer = Request.ok();
		JsonObject results = answer.getAsJsonObject("results");
		results.addProperty("success", success);
		results.addProperty("errmsg", success == 1 ? "" : req.text(textKey));
		results.addProperty("successmsg", success == 1 ? req.text(textKey) : "");
		return answer;
	}
}
