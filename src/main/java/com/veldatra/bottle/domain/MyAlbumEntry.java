/*
 * Holds an album's integer id, its title and an integer isdefault value behind plain accessors.
 */
package com.veldatra.bottle.domain;

public class MyAlbumEntry {
	private int myalbum_id;
	private String myalbum_title;
	/**
	 * This is an int, not a boolean, and nothing here limits it to 0 or 1.
	 */
	private int myalbum_isdefault;
	public int getMyalbum_id() {
		return myalbum_id;
	}
	public void setMyalbum_id(int myalbum_id) {
		this.myalbum_id = myalbum_id;
	}
	public String getMyalbum_title() {
		return myalbum_title;
	}
	public void setMyalbum_title(String myalbum_title) {
		this.myalbum_title = myalbum_title;
	}
	public int getMyalbum_isdefault() {
		return myalbum_isdefault;
	}
	public void setMyalbum_isdefault(int myalbum_isdefault) {
		this.myalbum_isdefault = myalbum_isdefault;
	}
	
}
