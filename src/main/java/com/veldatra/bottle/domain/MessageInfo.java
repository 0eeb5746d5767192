/*
 * Groups a result object, a list of MessageEntry sessions and an integer count. There is only the
 * implicit no-argument constructor, so the list starts null and the count 0 until the setters run.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class MessageInfo {
	private ResponseResult results;
	private List<MessageEntry> message_sessions_list;
	private int rscount;
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<MessageEntry> getMessage_sessions_list() {
		return message_sessions_list;
	}
	public void setMessage_sessions_list(List<MessageEntry> message_sessions_list) {
		this.message_sessions_list = message_sessions_list;
	}
	public int getRscount() {
		return rscount;
	}
	public void setRscount(int rscount) {
		this.rscount = rscount;
	}
}
