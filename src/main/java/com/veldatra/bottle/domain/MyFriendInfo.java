/*
 * Gathers a result object, a list of GroupFriendEntry groups, a list of MyFriendEntry friends and
 * an integer count. The object is built either empty or all at once through the four-argument
 * constructor, and is changed later through setters.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class MyFriendInfo {
	private ResponseResult results;
	private List<GroupFriendEntry> groups_list;
	private List<MyFriendEntry> friends_list;
	private int rscount;
	public MyFriendInfo() {
		super();
	}

	/**
	 * Stores each argument as given, including nulls and the list references themselves. rscount
	 * is not checked against the size of either list.
	 */
	public MyFriendInfo(ResponseResult results,
			List<GroupFriendEntry> groups_list,
			List<MyFriendEntry> friends_list, int rscount) {
		super();
		this.results = results;
		this.groups_list = groups_list;
		this.friends_list = friends_list;
		this.rscount = rscount;
	}

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public List<GroupFriendEntry> getGroups_list() {
		return groups_list;
	}

	public void setGroups_list(List<GroupFriendEntry> groups_list) {
		this.groups_list = groups_list;
	}

	public List<MyFriendEntry> getFriends_list() {
		return friends_list;
	}

	public void setFriends_list(List<MyFriendEntry> friends_list) {
		this.friends_list = friends_list;
	}

	public int getRscount() {
		return rscount;
	}

	public void setRscount(int rscount) {
		this.rscount = rscount;
	}
	
}
