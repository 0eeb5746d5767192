/*
 * Holds one friend feed item: content text, picture id, time, small and big picture addresses, the
 * poster's id, nickname and avatar, a related user's id and nickname, and a new-item int flag. It
 * is a bean with only the default constructor and one getter and setter per field. None of these
 * check or convert values.
 */
package com.veldatra.bottle.domain;

public class FriendFeedEntry {
	private String feed_content;
	private int feed_picid	;
	private String feed_time;
	private String feed_smallpic	;
	private String feed_bigpic;
	private int feed_uid;
	private String feed_nickname	;
	private String feed_avatar;
	/**
	 * The related-user pair is separate from the poster pair. Both ids default to 0 when unset.
	 */
	private int feed_related_uid;
	private String feed_related_nickname;
	/**
	 * Plain int flag, read as 0 when never set.
	 */
	private int isnew;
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
	public int getFeed_picid() {
		return feed_picid;
	}
	public void setFeed_picid(int feed_picid) {
		this.feed_picid = feed_picid;
	}
	public String getFeed_time() {
		return feed_time;
	}
	public void setFeed_time(String feed_time) {
		this.feed_time = feed_time;
	}
	/**
	 * The small and big picture addresses are independent strings, and either may be null when
	 * unset.
	 */
	public String getFeed_smallpic() {
		return feed_smallpic;
	}
	public void setFeed_smallpic(String feed_smallpic) {
		this.feed_smallpic = feed_smallpic;
	}
	public String getFeed_bigpic() {
		return feed_bigpic;
	}
	public void setFeed_bigpic(String feed_bigpic) {
		this.feed_bigpic = feed_bigpic;
	}
	public int getFeed_related_uid() {
		return feed_related_uid;
	}
	public void setFeed_related_uid(int feed_related_uid) {
		this.feed_related_uid = feed_related_uid;
	}
	public String getFeed_related_nickname() {
		return feed_related_nickname;
	}
	public void setFeed_related_nickname(String feed_related_nickname) {
		this.feed_related_nickname = feed_related_nickname;
	}
	public int getIsnew() {
		return isnew;
	}
	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
	
	
	
}
