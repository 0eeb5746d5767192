package com.veldatra.bottle.domain;

/**
 * One friend group (groups_list): its id and name.
 */
public class GroupFriendEntry {
	private int groupid;
	private String groupname;

	public int getGroupid() {
		return groupid;
	}

	public String getGroupname() {
		return groupname;
	}

}
