/*
 * Holds one feed item of a bottle as plain fields: feed_uid, feed_type, a nickname and avatar,
 * content and time strings, a location string with float longitude and latitude, a feed_isnew int,
 * several picture link strings, commentid and a forwarding switch. BottleEntry keeps a list of
 * these in btfeeds_list. Every method is an unchecked getter or setter. Fields are declared in
 * scattered places between the accessors, which does not change how they behave or their defaults.
 */
package com.veldatra.bottle.domain;

public class BottleFeedEntry {
	private int feed_uid;

	public int getFeed_uid() {
		return feed_uid;
	}

	public void setFeed_uid(int feed_uid) {
		this.feed_uid = feed_uid;
	}

	public int getFeed_type() {
		return feed_type;
	}

	public void setFeed_type(int feed_type) {
		this.feed_type = feed_type;
	}

	/**
	 * Declared after its accessors; placement makes no difference, it still defaults to 0.
	 */
	private int feed_type;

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

	private String feed_nickname;
	private String feed_avatar;

	private String feed_content;
	private String feed_time;
	private String feed_location;
	/**
	 * Floats keep only about seven significant digits, so coordinates come back close to, not
	 * exactly, what was set.
	 */
	private float feed_lng;
	private float feed_lat;
	/**
	 * Stored as an int, not a boolean, so any value the setter receives is kept unchanged.
	 */
	private int feed_isnew;
	private String feed_replycomment;
	/**
	 * The three picture links here are held apart; none is derived from another.
	 */
	private String feed_commentpic;
	private String feed_commentpic_big;
	private String feed_commentpic_tuya;//图涂雅评论图片链接。
	private String feed_pokepic;
	/**
	 * Separate from feed_uid; an unset commentid reads 0.
	 */
	private int commentid;
	private int feed_personal_enable;//1可转发, 2不可转发

	
	
	
	
	public int getFeed_personal_enable() {
		return feed_personal_enable;
	}

	public void setFeed_personal_enable(int feed_personal_enable) {
		this.feed_personal_enable = feed_personal_enable;
	}

	public int getCommentid() {
		return commentid;
	}

	public void setCommentid(int commentid) {
		this.commentid = commentid;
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

	public void setFeed_lat(float feed_lat) {
		this.feed_lat = feed_lat;
	}

	public int getFeed_isnew() {
		return feed_isnew;
	}

	public void setFeed_isnew(int feed_isnew) {
		this.feed_isnew = feed_isnew;
	}

	public String getFeed_replycomment() {
		return feed_replycomment;
	}

	public void setFeed_replycomment(String feed_replycomment) {
		this.feed_replycomment = feed_replycomment;
	}

	public String getFeed_commentpic() {
		return feed_commentpic;
	}

	public void setFeed_commentpic(String feed_commentpic) {
		this.feed_commentpic = feed_commentpic;
	}

	public String getFeed_commentpic_big() {
		return feed_commentpic_big;
	}

	public void setFeed_commentpic_big(String feed_commentpic_big) {
		this.feed_commentpic_big = feed_commentpic_big;
	}

	public String getFeed_commentpic_tuya() {
		return feed_commentpic_tuya;
	}

	public void setFeed_commentpic_tuya(String feed_commentpic_tuya) {
		this.feed_commentpic_tuya = feed_commentpic_tuya;
	}

	public String getFeed_pokepic() {
		return feed_pokepic;
	}

	public void setFeed_pokepic(String feed_pokepic) {
		this.feed_pokepic = feed_pokepic;
	}
}
