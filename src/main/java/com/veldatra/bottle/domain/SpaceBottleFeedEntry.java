/*
 * Describes one feed item: an int id, the posting user's id, nickname and avatar, the text
 * content, time and place strings, and a float coordinate pair. Values pass through the getters
 * and setters unchanged, with no parsing or range checks.
 */
package com.veldatra.bottle.domain;

public class SpaceBottleFeedEntry {

	private int btid;
	private int btfeed_uid;
	private String btfeed_nickname;
	private String btfeed_avatar;
	private String btfeed_content;
	/**
	 * The time is kept as a String, so this class does no date parsing or ordering.
	 */
	private String btfeed_time;
	private String btfeed_location;
	/**
	 * Longitude and latitude are floats that default to 0.0, so an entry whose coordinates were
	 * never set reads as the point 0,0 rather than as missing.
	 */
	private float btfeed_lng;
	private float btfeed_lat;

	public int getBtid() {
		return btid;
	}

	public void setBtid(int btid) {
		this.btid = btid;
	}

	public int getBtfeed_uid() {
		return btfeed_uid;
	}

	public void setBtfeed_uid(int btfeed_uid) {
		this.btfeed_uid = btfeed_uid;
	}

	public String getBtfeed_nickname() {
		return btfeed_nickname;
	}

	public void setBtfeed_nickname(String btfeed_nickname) {
		this.btfeed_nickname = btfeed_nickname;
	}

	public String getBtfeed_avatar() {
		return btfeed_avatar;
	}

	public void setBtfeed_avatar(String btfeed_avatar) {
		this.btfeed_avatar = btfeed_avatar;
	}

	public String getBtfeed_content() {
		return btfeed_content;
	}

	public void setBtfeed_content(String btfeed_content) {
		this.btfeed_content = btfeed_content;
	}

	public String getBtfeed_time() {
		return btfeed_time;
	}

	public void setBtfeed_time(String btfeed_time) {
		this.btfeed_time = btfeed_time;
	}

	public String getBtfeed_location() {
		return btfeed_location;
	}

	public void setBtfeed_location(String btfeed_location) {
		this.btfeed_location = btfeed_location;
	}

	public float getBtfeed_lng() {
		return btfeed_lng;
	}

	public void setBtfeed_lng(float btfeed_lng) {
		this.btfeed_lng = btfeed_lng;
	}

	public float getBtfeed_lat() {
		return btfeed_lat;
	}

	public void setBtfeed_lat(float btfeed_lat) {
		this.btfeed_lat = btfeed_lat;
	}

}
