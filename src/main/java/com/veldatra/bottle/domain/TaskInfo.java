/*
 * Combines a ResponseResult, an int rscount and a list of TaskEntry items; rscount is set
 * separately, so nothing here makes it equal the list's size, and the count starts at 0 while the
 * list starts null.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class TaskInfo {
	private ResponseResult results;
	private int rscount;
	private List<TaskEntry> tasks_list;

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public int getRscount() {
		return rscount;
	}

	public void setRscount(int rscount) {
		this.rscount = rscount;
	}

	public List<TaskEntry> getTasks_list() {
		return tasks_list;
	}

	public void setTasks_list(List<TaskEntry> tasks_list) {
		this.tasks_list = tasks_list;
	}
}
