/*
 * Wraps a result object, a list of NoticeEntry items and an integer count. The default constructor
 * leaves the list null and the count 0, and the count is never derived from the list.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class NoticeInfo {
	private ResponseResult results;
	private List<NoticeEntry> notices_list;
	private int rscount;
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<NoticeEntry> getNotices_list() {
		return notices_list;
	}
	public void setNotices_list(List<NoticeEntry> notices_list) {
		this.notices_list = notices_list;
	}
	public int getRscount() {
		return rscount;
	}
	public void setRscount(int rscount) {
		this.rscount = rscount;
	}
	
}
