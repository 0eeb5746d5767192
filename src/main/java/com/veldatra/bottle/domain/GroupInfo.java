/*
 * Pairs a result block with a list of group entries; the list is stored by reference, so changes
 * made to the list the getter returns show in this object too.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class GroupInfo {
	private ResponseResult results;//O	结果集内容
	private List<GroupEntry> mygroups_list;//O	List	群组列表
	
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<GroupEntry> getMygroups_list() {
		return mygroups_list;
	}
	public void setMygroups_list(List<GroupEntry> mygroups_list) {
		this.mygroups_list = mygroups_list;
	}
	
}
