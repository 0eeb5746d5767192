/*
 * Bundles a result object, a list of MaybeFriendEntry items and a separate integer count into one
 * mutable holder, read and written through paired getters and setters that do no checks.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class MaybeKnowFriendInfo {
	private ResponseResult results;
	private List<MaybeFriendEntry> maybeknows_list;
	/**
	 * rscount is set on its own, and nothing here ties it to the list's size.
	 */
	private int rscount;
	public MaybeKnowFriendInfo() {
		super();
	}

	public MaybeKnowFriendInfo(ResponseResult results,
			List<MaybeFriendEntry> maybeknows_list, int rscount) {
		super();
		this.results = results;
		this.maybeknows_list = maybeknows_list;
		this.rscount = rscount;
	}
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<MaybeFriendEntry> getMaybeknows_list() {
		return maybeknows_list;
	}
	public void setMaybeknows_list(List<MaybeFriendEntry> maybeknows_list) {
		this.maybeknows_list = maybeknows_list;
	}
	public int getRscount() {
		return rscount;
	}
	public void setRscount(int rscount) {
		this.rscount = rscount;
	}

}
