/*
 * Bundles a response result, a friend-entry list and a total count into one reply, with a
 * no-argument constructor for setter-based filling and a three-argument one for building it at
 * once.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 瓶友列表,用于读取终端是获取瓶友列表接口
 */
public class BottleFriendInfo {
	// 请求结果
	private ResponseResult results;

	// 请求瓶友列表数据
	private List<BottleFriendEntry> btfs_list;

	// 瓶友总数
	private int rscount;

	public BottleFriendInfo() {
		super();
	}

	public BottleFriendInfo(ResponseResult results,
			List<BottleFriendEntry> btfs_list, int rscount) {
		super();
		this.results = results;
		// The constructor routes the list through setBtfs_list, so any logic added to that setter
		// also runs at construction.
		setBtfs_list(btfs_list);
		this.rscount = rscount;
	}

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public int getRscount() {
		return rscount;
	}

	public void setRscount(int rscount) {
		this.rscount = rscount;
	}

	public void setBtfs_list(List<BottleFriendEntry> btfs_list) {
		this.btfs_list = btfs_list;
	}

	public List<BottleFriendEntry> getBtfs_list() {
		return btfs_list;
	}

}
