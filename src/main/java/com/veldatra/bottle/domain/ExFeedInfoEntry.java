/*
 * Mutable holder of exfeed_ and location fields, built only from private fields with one getter
 * and setter each and no logic between fields. Setters store arguments unchecked and getters
 * return them, so ints read 0, floats 0.0f and strings null until set. It carries both an
 * unsuffixed and a _2 location trio side by side.
 */
package com.veldatra.bottle.domain;

public class ExFeedInfoEntry {
	private int exfeed_uid;
	private int exfeed_type;
	private String exfeed_nickname;
	private String exfeed_avatar;
	private String exfeed_content;
	private String exfeed_comment;
	private String exfeed_time;
	private String exfeed_location;
	/**
	 * Coordinates are float, which keeps about seven significant digits. Near 116 the step between
	 * representable values is 2^-17, about 0.0000076, so 116.397128 is held only to within about
	 * 0.0000038.
	 */
	private float exfeed_lng;
	private float exfeed_lat;
	private int exfeed_isnew;
	private String exfeed_pic_poke;
	/**
	 * This trio and the _2 trio below are set and read separately, and nothing copies one group
	 * into the other. A caller filling only one group leaves the other at 0.
	 */
	private int location_delete_enable;
	private int location_objtype;
	private int location_objid;
	private int location_delete_enable_2;
	private int location_objtype_2;
	private int location_objid_2;

	/**
	 * The accessors follow the JavaBeans pattern, so introspection derives property names such as
	 * location_delete_enable that match the fields, underscores included. Renaming an accessor
	 * pair changes the property name such tools see.
	 */
	public int getLocation_delete_enable() {
		return location_delete_enable;
	}

	public void setLocation_delete_enable(int location_delete_enable) {
		this.location_delete_enable = location_delete_enable;
	}

	public int getLocation_objtype() {
		return location_objtype;
	}

	public void setLocation_objtype(int location_objtype) {
		this.location_objtype = location_objtype;
	}

	public int getLocation_objid() {
		return location_objid;
	}

	public void setLocation_objid(int location_objid) {
		this.location_objid = location_objid;
	}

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

	public int getExfeed_uid() {
		return exfeed_uid;
	}

	public void setExfeed_uid(int exfeed_uid) {
		this.exfeed_uid = exfeed_uid;
	}

	public int getExfeed_type() {
		return exfeed_type;
	}

	public void setExfeed_type(int exfeed_type) {
		this.exfeed_type = exfeed_type;
	}

	public String getExfeed_nickname() {
		return exfeed_nickname;
	}

	public void setExfeed_nickname(String exfeed_nickname) {
		this.exfeed_nickname = exfeed_nickname;
	}

	public String getExfeed_avatar() {
		return exfeed_avatar;
	}

	public void setExfeed_avatar(String exfeed_avatar) {
		this.exfeed_avatar = exfeed_avatar;
	}

	public String getExfeed_content() {
		return exfeed_content;
	}

	public void setExfeed_content(String exfeed_content) {
		this.exfeed_content = exfeed_content;
	}

	public String getExfeed_comment() {
		return exfeed_comment;
	}

	public void setExfeed_comment(String exfeed_comment) {
		this.exfeed_comment = exfeed_comment;
	}

	public String getExfeed_time() {
		return exfeed_time;
	}

	/**
	 * The time is kept as a String, so no parsing, format check or zone handling happens here; the
	 * text set is the text returned.
	 */
	public void setExfeed_time(String exfeed_time) {
		this.exfeed_time = exfeed_time;
	}

	public String getExfeed_location() {
		return exfeed_location;
	}

	public void setExfeed_location(String exfeed_location) {
		this.exfeed_location = exfeed_location;
	}

	public float getExfeed_lng() {
		return exfeed_lng;
	}

	public void setExfeed_lng(float exfeed_lng) {
		this.exfeed_lng = exfeed_lng;
	}

	public float getExfeed_lat() {
		return exfeed_lat;
	}

	public void setExfeed_lat(float exfeed_lat) {
		this.exfeed_lat = exfeed_lat;
	}

	public int getExfeed_isnew() {
		return exfeed_isnew;
	}

	/**
	 * Stored as int with no range check, so any int, not only 0 or 1, is kept and returned.
	 */
	public void setExfeed_isnew(int exfeed_isnew) {
		this.exfeed_isnew = exfeed_isnew;
	}

	public String getExfeed_pic_poke() {
		return exfeed_pic_poke;
	}

	public void setExfeed_pic_poke(String exfeed_pic_poke) {
		this.exfeed_pic_poke = exfeed_pic_poke;
	}
}
