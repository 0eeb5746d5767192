package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the server stand-in (see StubServer): the user's tasks (TaskActivity: domain.TaskInfo).
 * The tasks are fixed data (server/data/tasks.json); a task is listed while the user has not done
 * it, as their state shows, and has not closed it through its task_url (set_task_close.json).
 */
final class TaskApi {

	private TaskApi() {
	}

	static void register(StubServer server) {
		server.on("get_tasks_list", TaskApi::tasks);
		server.on("set_task_close", TaskApi::close);
	}

	static Object tasks(Request req) {
		State.User me = req.login();
		JsonArray list = new JsonArray();
		for (JsonObject task : open(req.state(), me, req.language())) {
			task.addProperty("task_url", req.url("openapi/set_task_close.json?task_target=" + task.get("task_target").getAsString()
					+ "&login_uid=" + me.uid + "&login_token=" + req.param("login_token")));
			list.add(task);
		}
		JsonObject answer = Request.ok();
		answer.addProperty("rscount", list.size());
		answer.add("tasks_list", list);
		return answer;
	}

	static Object close(Request req) {
		State.User me = req.login();
		me.closedTasks.add(req.require("task_target"));
		return MessageApi.done(req, 1, "task_closed");
	}

	/** The tasks the user has neither done nor closed, in the language given. */
	static List<JsonObject> open(State state, State.User user, int language) {
		List<JsonObject> open = new ArrayList<>();
		for (JsonElement e : Data.localized("tasks.json", language).getAsJsonArray()) {
			JsonObject task = e.getAsJsonObject();
			String target = task.get("task_target").getAsString();
			if (!user.closedTasks.contains(target) && !done(state, user, target)) {
				open.add(task);
			}
		}
		return open;
	}

	private static boolean done(State state, State.User user, String target) {
		switch (target) {
		case "set_avatar_nickname":
			return user.avatar != null && !user.avatar.isEmpty();
		case "send_bt":
			return state.bottles.values().stream().anyMatch(b -> b.uid == user.uid);
		case "gain_bt":
			return state.bottles.values().stream().anyMatch(b -> b.uid != user.uid && b.holders.containsKey(user.uid));
		case "upload_photo":
			return state.photos.values().stream().anyMatch(p -> p.uid == user.uid);
		case "exchange_photo":
			return state.exchanges.values().stream().anyMatch(x -> x.type == 2 && (x.uid == user.uid || x.ouid == user.uid));
		case "friends_list":
			return !user.friends.isEmpty();
		default:
			return false;
		}
	}
}
