/*
 * Bundles a ResponseResult, a FriendEntry under user_info, a list of AlbumEntry and the int
 * rscount, each with a plain getter and setter and no checks.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class AlbumListInfo {
	private ResponseResult results;
	private FriendEntry user_info;
	/**
	 * Null until set; the getter returns the stored list itself, so changes made through it show
	 * up here.
	 */
	private List<AlbumEntry> albums_list;
	private int rscount;

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public FriendEntry getUser_info() {
		return user_info;
	}

	public void setUser_info(FriendEntry user_info) {
		this.user_info = user_info;
	}

	public List<AlbumEntry> getAlbums_list() {
		return albums_list;
	}

	public void setAlbums_list(List<AlbumEntry> albums_list) {
		this.albums_list = albums_list;
	}

	public int getRscount() {
		return rscount;
	}

	public void setRscount(int rscount) {
		this.rscount = rscount;
	}

}
