/*
 * Describes one bottle friend as shown in a friend list: the friend's profile fields, a friendship
 * flag, the related bottle's id and type, and a feed post with its place and coordinates. Every
 * field has a plain getter and setter that store and return values unchanged; unset ints read as
 * 0, floats as 0.0f and strings as null.
 */
package com.veldatra.bottle.domain;

/**
 * 瓶友组数据结构
 */
public class BottleFriendEntry {
	// 用户ID
	private int btf_uid;

	// 用户昵称
	private String btf_nickname;

	// 用户性别
	private int btf_sex;

	// 用户头象
	private String btf_avatar;

	// 用户所在国家
	private String btf_country;

	// 用户所在地区
	private String btf_city;

	// 用户在亲友上显示的备注
	private String btf_memo;

	// 用户做什么
	private String btf_doing;

	// 是否是亲友关系
	private int btf_isfriend;

	// 漂流瓶id
	private int btid;

	// 漂流瓶类型id
	private int bttypeid;

	// 发布动态昵称
	private String feed_nickname;

	// 发布动态内容
	private String feed_content;

	// 发布动态时间
	private String feed_time;

	// 发布动态地址
	private String feed_location;

	// 发布动态经度
	private float feed_lng;

	// 发布动态纬度
	private float feed_lat;

	// 距离用户的距离
	private String feed_distance;

	public int getBtf_uid() {
		return btf_uid;
	}

	public void setBtf_uid(int btf_uid) {
		this.btf_uid = btf_uid;
	}

	public String getBtf_nickname() {
		return btf_nickname;
	}

	public void setBtf_nickname(String btf_nickname) {
		this.btf_nickname = btf_nickname;
	}

	public int getBtf_sex() {
		return btf_sex;
	}

	public void setBtf_sex(int btf_sex) {
		this.btf_sex = btf_sex;
	}

	public String getBtf_avatar() {
		return btf_avatar;
	}

	public void setBtf_avatar(String btf_avatar) {
		this.btf_avatar = btf_avatar;
	}

	public String getBtf_country() {
		return btf_country;
	}

	public void setBtf_country(String btf_country) {
		this.btf_country = btf_country;
	}

	public String getBtf_city() {
		return btf_city;
	}

	public void setBtf_city(String btf_city) {
		this.btf_city = btf_city;
	}

	public String getBtf_memo() {
		return btf_memo;
	}

	public void setBtf_memo(String btf_memo) {
		this.btf_memo = btf_memo;
	}

	public String getBtf_doing() {
		return btf_doing;
	}

	public void setBtf_doing(String btf_doing) {
		this.btf_doing = btf_doing;
	}

	public int getBtf_isfriend() {
		return btf_isfriend;
	}

	/**
	 * Takes any int; the class itself keeps no rule about which values mark a friendship.
	 */
	public void setBtf_isfriend(int btf_isfriend) {
		this.btf_isfriend = btf_isfriend;
	}

	public int getBtid() {
		return btid;
	}

	/**
	 * Ids are plain int, and 0 is also what a fresh instance holds, so a stored 0 and an id that
	 * was never set look the same to readers.
	 */
	public void setBtid(int btid) {
		this.btid = btid;
	}

	public int getBttypeid() {
		return bttypeid;
	}

	public void setBttypeid(int bttypeid) {
		this.bttypeid = bttypeid;
	}

	public String getFeed_nickname() {
		return feed_nickname;
	}

	public void setFeed_nickname(String feed_nickname) {
		this.feed_nickname = feed_nickname;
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

	public void setFeed_lng(float feed_lng) {
		this.feed_lng = feed_lng;
	}

	public float getFeed_lat() {
		return feed_lat;
	}

	/**
	 * Latitude in float keeps about seven significant digits; near 39 degrees the step between
	 * values is about 3.8e-6 degrees.
	 */
	public void setFeed_lat(float feed_lat) {
		this.feed_lat = feed_lat;
	}

	public String getFeed_distance() {
		return feed_distance;
	}

	/**
	 * Distance is kept as a String, not a number, so this class does no arithmetic or unit
	 * handling on it; whatever text the caller built is returned unchanged.
	 */
	public void setFeed_distance(String feed_distance) {
		this.feed_distance = feed_distance;
	}
}
