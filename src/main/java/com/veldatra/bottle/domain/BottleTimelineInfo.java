/*
 * Bundles one timeline reply: a response result, the tip flags entry, a list of bottle entries and
 * a count, built empty or all at once by the four-argument constructor.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 发现/礼遇信息，用于读取终端时发现或礼遇接口
 */
public class BottleTimelineInfo {

	// 请求结果
	private ResponseResult results;

	// 用户是否需要显示发出、获得新手引导提示
	private BottleTimelineShowTipsEntry showtips;

	// 请求漂流瓶列表数据
	private List<BottleEntry> bts_list;

	// 漂流瓶总数
	private int bts_count;

	public BottleTimelineInfo() {
		super();
	}

	/**
	 * Stores the given references as they are; bts_count is not derived from bts_list, so a caller
	 * can pass a count that differs from the list's size.
	 */
	public BottleTimelineInfo(ResponseResult results,
			BottleTimelineShowTipsEntry showtips, List<BottleEntry> bts_list,
			int bts_count) {
		super();
		this.results = results;
		this.showtips = showtips;
		this.bts_list = bts_list;
		this.bts_count = bts_count;
	}

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public BottleTimelineShowTipsEntry getShowtips() {
		return showtips;
	}

	public void setShowtips(BottleTimelineShowTipsEntry showtips) {
		this.showtips = showtips;
	}

	public List<BottleEntry> getBts_list() {
		return bts_list;
	}

	public void setBts_list(List<BottleEntry> bts_list) {
		this.bts_list = bts_list;
	}

	public int getBts_count() {
		return bts_count;
	}

	public void setBts_count(int bts_count) {
		this.bts_count = bts_count;
	}
}
