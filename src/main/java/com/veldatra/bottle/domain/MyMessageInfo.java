/*
 * Holds a result object, a list of MessageEntry messages, an integer count and one OUserInfoEntry.
 * Only the default constructor exists, so all of these are set through setters.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class MyMessageInfo {
	private ResponseResult results;
	private List<MessageEntry> messages_list;
	private int rscount;
	/**
	 * A single OUserInfoEntry sits beside the message list, and it stays null until setOuser_info
	 * is called.
	 */
	private OUserInfoEntry ouser_info;
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<MessageEntry> getMessages_list() {
		return messages_list;
	}
	public void setMessages_list(List<MessageEntry> messages_list) {
		this.messages_list = messages_list;
	}
	public int getRscount() {
		return rscount;
	}
	public void setRscount(int rscount) {
		this.rscount = rscount;
	}
	public OUserInfoEntry getOuser_info() {
		return ouser_info;
	}
	public void setOuser_info(OUserInfoEntry ouser_info) {
		this.ouser_info = ouser_info;
	}
	
}
