/*
 * Carries a ResponseResult, a list of SpaceBottleFeedEntry and an int rscount, filled either one
 * field at a time through the setters or all at once through the three-argument constructor.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class BottleFeedInfo {
	private ResponseResult results;
	private List<SpaceBottleFeedEntry> btfeeds_list;
	private int rscount;

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public List<SpaceBottleFeedEntry> getBtfeeds_list() {
		return btfeeds_list;
	}

	public void setBtfeeds_list(List<SpaceBottleFeedEntry> btfeeds_list) {
		this.btfeeds_list = btfeeds_list;
	}

	public int getRscount() {
		return rscount;
	}

	public void setRscount(int rscount) {
		this.rscount = rscount;
	}

	/**
	 * Leaves results and the list null and rscount 0 until the setters fill them.
	 */
	public BottleFeedInfo() {
	}

	/**
	 * Stores the list reference as given, so later changes to the caller's list show through
	 * getBtfeeds_list.
	 */
	public BottleFeedInfo(ResponseResult results,
			List<SpaceBottleFeedEntry> btfeeds_list, int rscount) {
		super();
		this.results = results;
		this.btfeeds_list = btfeeds_list;
		this.rscount = rscount;
	}

}
