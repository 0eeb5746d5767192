/*
 * Holds one track point of a bottle together with the feed post shown at that point, as plain
 * mutable fields with one getter and one setter each. Nothing is computed or validated: every
 * setter stores its argument as given, and a field never set reads as 0, 0.0f or null. Getter and
 * setter names keep the underscored field names, so JavaBeans-style introspection reports
 * properties such as location_objid and feed_lng.
 */
package com.veldatra.bottle.domain;

/**
 * 航迹点数据结构
 */
public class BottleFeedLocationEntry {

	// 航迹点对应的对象id
	private int location_objid;

	// 航迹点对应的对象类型
	private int location_objtype;

	// 动态对应的用户ID
	private int feed_uid;

	// 动态对应的用户昵称
	private String feed_nickname;

	// 动态对应的用户头像
	private String feed_avatar;

	// 动态内容
	private String feed_content;

	// 动态时间
	private String feed_time;

	// 动态对应的地址
	private String feed_location;

	// 动态对应的经度
	private float feed_lng;

	// 动态对应的纬度
	private float feed_lat;

	// 是否最新
	private int feed_isnew;

	// 是否允许删除
	private int location_delete_enable;

	/**
	 * Returns the raw int; the class gives no meaning to particular values, and a new instance
	 * reports 0.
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

	public int getFeed_uid() {
		return feed_uid;
	}

	public void setFeed_uid(int feed_uid) {
		this.feed_uid = feed_uid;
	}

	public String getFeed_nickname() {
		return feed_nickname;
	}

	public void setFeed_nickname(String feed_nickname) {
		this.feed_nickname = feed_nickname;
	}

	public String getFeed_avatar() {
		return feed_avatar;
	}

	public void setFeed_avatar(String feed_avatar) {
		this.feed_avatar = feed_avatar;
	}

	public String getFeed_content() {
		return feed_content;
	}

	public void setFeed_content(String feed_content) {
		this.feed_content = feed_content;
	}

	public String getFeed_time() {
		return feed_time;
	}

	public void setFeed_time(String feed_time) {
		this.feed_time = feed_time;
	}

	public String getFeed_location() {
		return feed_location;
	}

	public void setFeed_location(String feed_location) {
		this.feed_location = feed_location;
	}

	public float getFeed_lng() {
		return feed_lng;
	}

	/**
	 * Coordinates are float, so near 116 degrees the step between neighbouring values is about
	 * 7.6e-6 degrees; a longitude passed as 116.397428 comes back rounded to the nearest such
	 * step.
	 */
	public void setFeed_lng(float feed_lng) {
		this.feed_lng = feed_lng;
	}

	public float getFeed_lat() {
		return feed_lat;
	}

	public void setFeed_lat(float feed_lat) {
		this.feed_lat = feed_lat;
	}

	public int getFeed_isnew() {
		return feed_isnew;
	}

	/**
	 * Stored without a range check, so any int passes through unchanged.
	 */
	public void setFeed_isnew(int feed_isnew) {
		this.feed_isnew = feed_isnew;
	}
}
