/*
 * Wraps a response result, a list of track-point entries and a count into one reply object, built
 * either empty and filled by setters or all at once by the three-argument constructor.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 某瓶子的航迹点列表,用于读取终端是获取某瓶子航迹点列表接口
 */
public class BottleFeedLocationInfo {

	// 请求结果
	private ResponseResult results;

	// 请求航迹点列表数据
	private List<BottleFeedLocationEntry> btfeedslocation_list;

	// 航迹点总数
	private int rscount;

	public BottleFeedLocationInfo() {
		super();
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through
	 * getBtfeedslocation_list; rscount is stored on its own and never checked against the list
	 * size.
	 */
	public BottleFeedLocationInfo(ResponseResult results,
			List<BottleFeedLocationEntry> btfeedslocation_list, int rscount) {
		super();
		this.results = results;
		this.btfeedslocation_list = btfeedslocation_list;
		this.rscount = rscount;
	}

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public List<BottleFeedLocationEntry> getBtfeedslocation_list() {
		return btfeedslocation_list;
	}

	public void setBtfeedslocation_list(
			List<BottleFeedLocationEntry> btfeedslocation_list) {
		this.btfeedslocation_list = btfeedslocation_list;
	}

	public int getRscount() {
		return rscount;
	}

	public void setRscount(int rscount) {
		this.rscount = rscount;
	}
}
