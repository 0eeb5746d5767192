/*
 * Holds one comment as plain fields: an id and an integer type, and the commenting user's id,
 * nickname and avatar. It also holds content and reply text, a group of tuyapic fields (an integer
 * id and three strings), a pokepic string, time and location strings, an isnew flag and float
 * coordinates. Each field has one getter and one setter that pass the value through unchanged. An
 * unset int reads 0, a float 0.0 and a string null.
 */
package com.veldatra.bottle.domain;

public class PhotoFeedEntry {
	private int commentid;
	/**
	 * comment_type is a bare int, and nothing here checks it against the other fields. A comment
	 * can therefore hold content text and tuyapic values at the same time.
	 */
	private int comment_type;
	private int comment_uid;
	private String comment_nickname;
	private String comment_avatar;
	private String comment_content;
	/**
	 * comment_replycomment is a String, not an id or a nested PhotoFeedEntry, so no link to
	 * another entry is kept here.
	 */
	private String comment_replycomment;
	/**
	 * The tuyapic id and its three strings are set independently, and nothing keeps them
	 * consistent. For example, an id of 0 with non-null strings is accepted.
	 */
	private int comment_tuyapicid;
	private String comment_tuyapic_small;
	private String comment_tuyapic_big;
	private String comment_tuyapic_tuya;
	private String comment_pokepic;
	private String comment_time;
	private String comment_location;
	private int comment_isnew;
	/**
	 * Coordinates are floats, so only about seven significant digits survive, and a value such as
	 * 39.9087654 may read back slightly rounded.
	 */
	private float comment_lng;
	private float comment_lat;
	
	public int getCommentid() {
		return commentid;
	}
	public void setCommentid(int commentid) {
		this.commentid = commentid;
	}
	public int getComment_type() {
		return comment_type;
	}
	public void setComment_type(int comment_type) {
		this.comment_type = comment_type;
	}
	public int getComment_uid() {
		return comment_uid;
	}
	public void setComment_uid(int comment_uid) {
		this.comment_uid = comment_uid;
	}
	public String getComment_nickname() {
		return comment_nickname;
	}
	public void setComment_nickname(String comment_nickname) {
		this.comment_nickname = comment_nickname;
	}
	public String getComment_avatar() {
		return comment_avatar;
	}
	public void setComment_avatar(String comment_avatar) {
		this.comment_avatar = comment_avatar;
	}
	public String getComment_content() {
		return comment_content;
	}
	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}
	public String getComment_replycomment() {
		return comment_replycomment;
	}
	public void setComment_replycomment(String comment_replycomment) {
		this.comment_replycomment = comment_replycomment;
	}
	public int getComment_tuyapicid() {
		return comment_tuyapicid;
	}
	public void setComment_tuyapicid(int comment_tuyapicid) {
		this.comment_tuyapicid = comment_tuyapicid;
	}
	public String getComment_tuyapic_small() {
		return comment_tuyapic_small;
	}
	public void setComment_tuyapic_small(String comment_tuyapic_small) {
		this.comment_tuyapic_small = comment_tuyapic_small;
	}
	public String getComment_tuyapic_big() {
		return comment_tuyapic_big;
	}
	public void setComment_tuyapic_big(String comment_tuyapic_big) {
		this.comment_tuyapic_big = comment_tuyapic_big;
	}
	public String getComment_tuyapic_tuya() {
		return comment_tuyapic_tuya;
	}
	public void setComment_tuyapic_tuya(String comment_tuyapic_tuya) {
		this.comment_tuyapic_tuya = comment_tuyapic_tuya;
	}
	public String getComment_pokepic() {
		return comment_pokepic;
	}
	public void setComment_pokepic(String comment_pokepic) {
		this.comment_pokepic = comment_pokepic;
	}
	public String getComment_time() {
		return comment_time;
	}
	public void setComment_time(String comment_time) {
		this.comment_time = comment_time;
	}
	public String getComment_location() {
		return comment_location;
	}
	public void setComment_location(String comment_location) {
		this.comment_location = comment_location;
	}
	public int getComment_isnew() {
		return comment_isnew;
	}
	public void setComment_isnew(int comment_isnew) {
		this.comment_isnew = comment_isnew;
	}
	public float getComment_lng() {
		return comment_lng;
	}
	public void setComment_lng(float comment_lng) {
		this.comment_lng = comment_lng;
	}
	public float getComment_lat() {
		return comment_lat;
	}
	public void setComment_lat(float comment_lat) {
		this.comment_lat = comment_lat;
	}
	
	
}
