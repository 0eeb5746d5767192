/*
 * Holds the reply for a friend feed list: a result status, a list of FriendFeedEntry items and a
 * total count. Each is exposed through a getter and setter with no checks.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class FriendFeedInfo {
	/*
	 * errcode：错误号，200时表示成功，其他为失败，直接显示此内容，此错误为接口或服务器端的错误
		errmsg：错误信息 */
	private ResponseResult results;
	/**
	 * 瓶子，领取和发送的列表
	 */
	private List<FriendFeedEntry> feeds_list;
	/**
	 * rscount：返回总共获取条目数
	 */
	private int rscount;
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<FriendFeedEntry> getFeeds_list() {
		return feeds_list;
	}
	public void setFeeds_list(List<FriendFeedEntry> feeds_list) {
		this.feeds_list = feeds_list;
	}
	public int getRscount() {
		return rscount;
	}
	/**
	 * rscount is stored as given and is not derived from the size of feeds_list.
	 */
	public void setRscount(int rscount) {
		this.rscount = rscount;
	}
	
}
