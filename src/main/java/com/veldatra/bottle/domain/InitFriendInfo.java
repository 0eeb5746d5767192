/*
 * Carries a friend-list response: a result block, the friends, the friend group names, a friend
 * count and a display-tips config.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class InitFriendInfo {
	/**
	 * These four fields have package access, so other classes in this package can read or change
	 * them directly, not only through the accessors.
	 */
	ResponseResult results;//O	复合类型	结果集内容
	List<FriendEntry> users_list;//O	复合类型组。	好友列表
	List<GroupFriendEntry> groups_list;//O	复合类型组。	好友分组名称列表
	/**
	 * Kept apart from users_list; nothing here sets it from the list's size, so the two agree only
	 * if the caller makes them agree.
	 */
	int rscount;//O	Int	好友数量
	private ShowtipsEntry show_config;//OShowtipsEntry
	public InitFriendInfo() {
		super();
	}
	/**
	 * Leaves show_config null; it can be set only through setShow_config.
	 */
	public InitFriendInfo(ResponseResult results,
			List<FriendEntry> users_list,
			List<GroupFriendEntry> groups_list, int rscount) {
		super();
		this.results = results;
		this.users_list = users_list;
		this.groups_list = groups_list;
		this.rscount = rscount;
	}
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<FriendEntry> getUsers_list() {
		return users_list;
	}
	public void setUsers_list(List<FriendEntry> users_list) {
		this.users_list = users_list;
	}
	public List<GroupFriendEntry> getGroups_list() {
		return groups_list;
	}
	public void setGroups_list(List<GroupFriendEntry> groups_list) {
		this.groups_list = groups_list;
	}
	public int getRscount() {
		return rscount;
	}
	public void setRscount(int rscount) {
		this.rscount = rscount;
	}
	public ShowtipsEntry getShow_config() {
		return show_config;
	}
	public void setShow_config(ShowtipsEntry show_config) {
		this.show_config = show_config;
	}
}
