/*
 * Combines a result object, a PhotoHeaderEntry, a list of AlbumEntry items and an album count. The
 * object is built empty or all at once by the four-argument constructor, and is changed through
 * setters afterwards.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class PhotoHeaderInfo {
	private ResponseResult results;
	private PhotoHeaderEntry user_info;
	private List<AlbumEntry> albums_list;
	/**
	 * albums_count is stored separately from albums_list. A list of 3 entries with a count of 10
	 * is accepted, so the count may describe more albums than the list holds.
	 */
	private int albums_count;
	
	public PhotoHeaderInfo(ResponseResult results,
			PhotoHeaderEntry user_info, List<AlbumEntry> albums_list,
			int albums_count) {
		super();
		this.results = results;
		this.user_info = user_info;
		this.albums_list = albums_list;
		this.albums_count = albums_count;
	}
	public List<AlbumEntry> getAlbums_list() {
		return albums_list;
	}
	public void setAlbums_list(List<AlbumEntry> albums_list) {
		this.albums_list = albums_list;
	}
	public int getAlbums_count() {
		return albums_count;
	}
	public void setAlbums_count(int albums_count) {
		this.albums_count = albums_count;
	}
	public PhotoHeaderInfo() {
		super();
	}
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public PhotoHeaderEntry getUser_info() {
		return user_info;
	}
	public void setUser_info(PhotoHeaderEntry user_info) {
		this.user_info = user_info;
	}
	
}
