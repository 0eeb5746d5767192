/*
 * Matches BottleFeedInfo in shape but holds BottleFeedListEntry items: a ResponseResult,
 * btfeeds_list and an int rscount, filled by the setters or by the three-argument constructor.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class BottleFeedListInfo {

	private ResponseResult results;
	private List<BottleFeedListEntry> btfeeds_list;
	/**
	 * Stored apart from the list and never taken from its size, so the two can differ.
	 */
	private int rscount;
	public BottleFeedListInfo() {
	}
	/**
	 * Keeps the list reference as given, so later changes to the caller's list show through
	 * getBtfeeds_list.
	 */
	public BottleFeedListInfo(ResponseResult results,
			List<BottleFeedListEntry> btfeeds_list, int rscount) {
		super();
		this.results = results;
		this.btfeeds_list = btfeeds_list;
		this.rscount = rscount;
	}
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<BottleFeedListEntry> getBtfeeds_list() {
		return btfeeds_list;
	}
	public void setBtfeeds_list(List<BottleFeedListEntry> btfeeds_list) {
		this.btfeeds_list = btfeeds_list;
	}
	public int getRscount() {
		return rscount;
	}
	public void setRscount(int rscount) {
		this.rscount = rscount;
	}

}
