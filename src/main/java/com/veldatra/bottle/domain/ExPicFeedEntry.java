/*
 * Mutable holder for the elements of the list held by ExFeedPicEntry. It has no link back to that
 * entry, so its owner is known only from the list it sits in. It keeps two identity groups,
 * expicfeed_uid with nickname and avatar, and expicfeed_recv_uid with recv_nickname and no avatar
 * field, plus text, time, coordinates and a location trio. Setters store values unchecked, so ints
 * start at 0, floats at 0.0f and strings at null.
 */
package com.veldatra.bottle.domain;

public class ExPicFeedEntry {
	private int expicfeed_uid;
	private int expicfeed_type;
	private String expicfeed_nickname;
	private String expicfeed_avatar;
	private int expicfeed_recv_uid;
	private String expicfeed_recv_nickname;
	private String expicfeed_content;
	private String expicfeed_comment;
	private String expicfeed_time;
	private String expicfeed_location;
	/**
	 * Float coordinates hold about seven significant digits. Near 116 the step is about 0.0000076,
	 * so a longitude given to six decimals is rounded to that step.
	 */
	private float expicfeed_lng;
	private float expicfeed_lat;
	private int expicfeed_isnew;
	/**
	 * Only the _2 location fields exist here, so code shared with ExFeedPicEntry must use
	 * getLocation_objid_2 and the like; the unsuffixed accessors are absent.
	 */
	private int location_delete_enable_2;
	private int location_objtype_2;
	private int location_objid_2;

	public int getLocation_delete_enable_2() {
		return location_delete_enable_2;
	}

	public void setLocation_delete_enable_2(int location_delete_enable_2) {
		this.location_delete_enable_2 = location_delete_enable_2;
	}

	public int getLocation_objtype_2() {
		return location_objtype_2;
	}

	public void setLocation_objtype_2(int location_objtype_2) {
		this.location_objtype_2 = location_objtype_2;
	}

	public int getLocation_objid_2() {
		return location_objid_2;
	}

	public void setLocation_objid_2(int location_objid_2) {
		this.location_objid_2 = location_objid_2;
	}

	public int getExpicfeed_uid() {
		return expicfeed_uid;
	}

	public void setExpicfeed_uid(int expicfeed_uid) {
		this.expicfeed_uid = expicfeed_uid;
	}

	public int getExpicfeed_type() {
		return expicfeed_type;
	}

	public void setExpicfeed_type(int expicfeed_type) {
		this.expicfeed_type = expicfeed_type;
	}

	public String getExpicfeed_nickname() {
		return expicfeed_nickname;
	}

	public void setExpicfeed_nickname(String expicfeed_nickname) {
		this.expicfeed_nickname = expicfeed_nickname;
	}

	public String getExpicfeed_avatar() {
		return expicfeed_avatar;
	}

	public void setExpicfeed_avatar(String expicfeed_avatar) {
		this.expicfeed_avatar = expicfeed_avatar;
	}

	public String getExpicfeed_content() {
		return expicfeed_content;
	}

	public void setExpicfeed_content(String expicfeed_content) {
		this.expicfeed_content = expicfeed_content;
	}

	public String getExpicfeed_comment() {
		return expicfeed_comment;
	}

	public void setExpicfeed_comment(String expicfeed_comment) {
		this.expicfeed_comment = expicfeed_comment;
	}

	public String getExpicfeed_time() {
		return expicfeed_time;
	}

	public void setExpicfeed_time(String expicfeed_time) {
		this.expicfeed_time = expicfeed_time;
	}

	/**
	 * Int with no range check, so any value is stored and returned unchanged.
	 */
	public int getExpicfeed_isnew() {
		return expicfeed_isnew;
	}

	public void setExpicfeed_isnew(int expicfeed_isnew) {
		this.expicfeed_isnew = expicfeed_isnew;
	}

	public String getExpicfeed_location() {
		return expicfeed_location;
	}

	public void setExpicfeed_location(String expicfeed_location) {
		this.expicfeed_location = expicfeed_location;
	}

	public float getExpicfeed_lng() {
		return expicfeed_lng;
	}

	public void setExpicfeed_lng(float expicfeed_lng) {
		this.expicfeed_lng = expicfeed_lng;
	}

	public float getExpicfeed_lat() {
		return expicfeed_lat;
	}

	public void setExpicfeed_lat(float expicfeed_lat) {
		this.expicfeed_lat = expicfeed_lat;
	}

	public int getExpicfeed_recv_uid() {
		return expicfeed_recv_uid;
	}

	/**
	 * The recv uid is independent of expicfeed_recv_nickname; setting one leaves the other
	 * unchanged.
	 */
	public void setExpicfeed_recv_uid(int expicfeed_recv_uid) {
		this.expicfeed_recv_uid = expicfeed_recv_uid;
	}

	public String getExpicfeed_recv_nickname() {
		return expicfeed_recv_nickname;
	}

	public void setExpicfeed_recv_nickname(String expicfeed_recv_nickname) {
		this.expicfeed_recv_nickname = expicfeed_recv_nickname;
	}
}
