/*
 * Pairs a result object with a list of MyAlbumEntry items. The setter stores the caller's list
 * reference, so later changes to that list show through the getter.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class MyAlbumInfo {
	private ResponseResult results;
	private List<MyAlbumEntry> myalbums_list;
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<MyAlbumEntry> getMyalbums_list() {
		return myalbums_list;
	}
	public void setMyalbums_list(List<MyAlbumEntry> myalbums_list) {
		this.myalbums_list = myalbums_list;
	}
	
}
