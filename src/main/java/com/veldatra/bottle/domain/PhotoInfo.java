/*
 * Groups a result object, a PhotoUserInfoEntry, a list of PhotoEntry pictures and an integer
 * count. Only the default constructor exists, so everything starts null or 0 until the setters
 * run.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class PhotoInfo {
	private ResponseResult results;
	private PhotoUserInfoEntry user_info;
	private List<PhotoEntry> albumpics_list;
	/**
	 * rscount is independent of the size of albumpics_list.
	 */
	private int rscount;
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public PhotoUserInfoEntry getUser_info() {
		return user_info;
	}
	public void setUser_info(PhotoUserInfoEntry user_info) {
		this.user_info = user_info;
	}
	
	public List<PhotoEntry> getAlbumpics_list() {
		return albumpics_list;
	}
	public void setAlbumpics_list(List<PhotoEntry> albumpics_list) {
		this.albumpics_list = albumpics_list;
	}
	public int getRscount() {
		return rscount;
	}
	public void setRscount(int rscount) {
		this.rscount = rscount;
	}
	
}
