package server;

import com.google.gson.JsonObject;

/**
 * Part of the server stand-in (see StubServer): inviting friends and the accounts of other
 * platforms linked to a user (BindInviteActivity).
 *
 * - Each user has an invite code, made from his uid; the invitation says how many users gave it
 *   at registration (User.inviteCode).
 * - open_syncfriends with an account (open_uid ...) links that platform account to the user
 *   (User.platforms, open_type -> open uid), one user per account; without one it syncs the linked
 *   platform: the other users who linked the same platform become people the user may know
 *   (FriendApi). The platforms themselves are sign-in stand-ins that keep no friend lists.
 * - open_invite invites the friends of a linked platform (the platform stand-in has nobody to
 *   tell, so only the link is checked); open_unbind takes the link away.
 */
final class InviteApi {

	private InviteApi() {
	}

	static void register(StubServer server) {
		server.on("get_invite_prompt", InviteApi::invitePrompt);
		server.on("open_syncfriends", FriendApi.write(InviteApi::syncFriends));
		server.on("open_invite", FriendApi.write(InviteApi::invite));
		server.on("open_unbind", FriendApi.write(InviteApi::unbind));
	}

	/** The user's invite code. */
	static String inviteCode(int uid) {
		return Integer.toString(1000000 + uid, 36).toUpperCase();
	}

	/** GET get_invite_prompt.json: invite_prompt, the invitation the user shares. */
	static Object invitePrompt(Request req) {
		State.User me = req.login();
		String code = inviteCode(me.uid);
		JsonObject p = new JsonObject();
		p.addProperty("invite_title", String.format(req.text("invite_title"), me.nickname));
		p.addProperty("invite_content", String.format(req.text("invite_content"), code));
		p.addProperty("invite_url", req.baseUrl() + "?invite_code=" + code);
		p.addProperty("invite_picurl", PhotoApi.link(req, me.avatar));
		p.addProperty("invite_code", code);
		p.addProperty("invite_tips", req.text("invite_tips"));
		int joined = 0;
		for (State.User u : req.state().users.values()) {
			joined += code.equalsIgnoreCase(u.inviteCode) ? 1 : 0;
		}
		p.addProperty("invite_status", joined == 0 ? "" : String.format(req.text("invite_status"), joined));
		JsonObject answer = Request.ok();
		answer.add("invite_prompt", p);
		return answer;
	}

	/** POST open_syncfriends.json: open_type, and open_uid, nickname, access_token ... to link an account. */
	static Object syncFriends(Request req) {
		State.User me = req.login();
		int type = req.intParam("open_type", 0);
		if (type <= 0 || type >= FriendApi.PLATFORMS.length) {
			return Request.refused(req.text("platform_unknown"));
		}
		String platform = req.text("platform_" + FriendApi.PLATFORMS[type]);
		String openUid = req.param("open_uid", "").trim();
		if (!openUid.isEmpty()) {
			for (State.User u : req.state().users.values()) {
				if (u != me && openUid.equals(u.platforms.get(type))) {
					return Request.refused(String.format(req.text("platform_taken"), platform));
				}
			}
			me.platforms.put(type, openUid);
			return Request.done(String.format(req.text("platform_linked"), platform));
		}
		if (!me.platforms.containsKey(type)) {
			return Request.refused(String.format(req.text("platform_not_linked"), platform));
		}
		int found = 0;
		for (State.User u : req.state().users.values()) {
			found += u != me && u.platforms.containsKey(type) ? 1 : 0;
		}
		return Request.done(String.format(req.text("platform_synced"), found, platform));
	}

	/** POST open_invite.json: open_type, a linked platform whose friends are invited. */
	static Object invite(Request req) {
		State.User me = req.login();
		int type = req.intParam("open_type", 0);
		if (type <= 0 || type >= FriendApi.PLATFORMS.length) {
			return Request.refused(req.text("platform_unknown"));
		}
		String platform = req.text("platform_" + FriendApi.PLATFORMS[type]);
		if (!me.platforms.containsKey(type)) {
			return Request.refused(String.format(req.text("platform_not_linked"), platform));
		}
		return Request.done(String.format(req.text("platform_invited"), platform));
	}

	/** POST open_unbind.json: open_type: the platform's account is no longer linked. */
	static Object unbind(Request req) {
		State.User me = req.login();
		int type = req.intParam("open_type", 0);
		if (type <= 0 || type >= FriendApi.PLATFORMS.length) {
			return Request.refused(req.text("platform_unknown"));
		}
		String platform = req.text("platform_" + FriendApi.PLATFORMS[type]);
		if (me.platforms.remove(type) == null) {
			return Request.refused(String.format(req.text("platform_not_linked"), platform));
		}
		return Request.done(String.format(req.text("platform_unlinked"), platform));
	}
}
