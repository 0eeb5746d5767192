package com.veldatra.bottle.domain;

/**
 * One of the user's own friend groups, as edited on the group manager screen.
 */
public class GroupEntry {
	private int groupid;
	private String group;

	public int getGroupid() {
		return groupid;
	}

	public String getGroup() {
		return group;
	}

}
