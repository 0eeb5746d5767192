/*
 * Bundles a ResponseResult, one SpaceEntry and a list of GroupFriendEntry items; all three start
 * null and are set independently, and the list reference is kept as passed rather than copied.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class SpaceInfo {

	private ResponseResult results;
	private SpaceEntry space_info;
	private List<GroupFriendEntry> groups_list;

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public SpaceEntry getSpace_info() {
		return space_info;
	}

	public void setSpace_info(SpaceEntry space_info) {
		this.space_info = space_info;
	}

	public List<GroupFriendEntry> getGroups_list() {
		return groups_list;
	}

	public void setGroups_list(List<GroupFriendEntry> groups_list) {
		this.groups_list = groups_list;
	}
}
