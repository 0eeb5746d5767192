package com.veldatra.bottle.domain;

/**
 * One task: its texts, the screen it leads to (task_target) and its link.
 */
public class TaskEntry {
	private String task_title;
	private String task_desc;
	private String task_button;
	private String task_target;
	private String task_url;

	public String getTask_title() {
		return task_title;
	}

	public String getTask_desc() {
		return task_desc;
	}

	public String getTask_button() {
		return task_button;
	}

	public String getTask_target() {
		return task_target;
	}

	public String getTask_url() {
		return task_url;
	}

}
