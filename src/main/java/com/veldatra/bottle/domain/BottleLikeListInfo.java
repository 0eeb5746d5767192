/*
 * Bundles a response result, a list of like entries and the total like count into one reply
 * object, filled either through the three-argument constructor or through setters.
 */
package com.veldatra.bottle.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 点赞列表,用于读取终端是获取点赞列表接口
 */
public class BottleLikeListInfo {

	// 请求结果
	private ResponseResult results;

	// 点赞列表数据
	private List<BottleLikeEntry> btlikes_list;

	// 点赞总人数
	private int btlikes_count;

	public BottleLikeListInfo() {
		super();
	}

	/**
	 * The constructor and setBtlikes_list accept only an ArrayList, while the field and getter use
	 * List, so a caller holding another List type must copy it into an ArrayList first.
	 */
	public BottleLikeListInfo(ResponseResult results,
			ArrayList<BottleLikeEntry> btlikes_list, int btlikes_count) {
		super();
		this.results = results;
		this.btlikes_list = btlikes_list;
		this.btlikes_count = btlikes_count;
	}

	public List<BottleLikeEntry> getBtlikes_list() {
		return btlikes_list;
	}

	public void setBtlikes_list(ArrayList<BottleLikeEntry> btlikes_list) {
		this.btlikes_list = btlikes_list;
	}

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public void setBtlikes_count(int btlikes_count) {
		this.btlikes_count = btlikes_count;
	}

	public int getBtlikes_count() {
		return btlikes_count;
	}

}
