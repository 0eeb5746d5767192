package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the server stand-in (see StubServer): the user's tasks (TaskActivity: domain.TaskInfo).
 * The tasks are fixed data (server/data/tasks.json); a task is listed while the user has not done
 * it (HomeApi.openTasks), and a task closed through its task_url (set_task_close.json) counts as done.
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
		for (JsonObject task : HomeApi.openTasks(req, me)) {
			task.addProperty("task_url", req.url("openapi/set_task_close.json?task_target=" + task.get("task_target").getAsString()
					+ "&login_uid=" + me.uid + "&login_token=" + req.param("login_token")));
			list.add(task);
		}
		me.seen.put("task", System.currentTimeMillis());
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
}
