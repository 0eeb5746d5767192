/*
 * Carries one message as plain mutable fields: the sender's id, nickname and avatar, the text
 * content, a time and a place kept as strings with float coordinates, picture strings, and several
 * integer ids and flags. Each field has one getter and one setter that pass the value straight in
 * or out with no validation. An unset int reads 0, a float 0.0 and a string null.
 */
package com.veldatra.bottle.domain;

public class MessageEntry {
	private int uid;
	private String nickname;
	private String avatar;
	private String content;
	/**
	 * isnew is an int rather than a boolean, so any integer is accepted, and this class gives no
	 * meaning to its values.
	 */
	private int isnew;
	private String message_time;
	private String message_location;
	/**
	 * Longitude and latitude are floats, which keep only about seven significant digits, so a
	 * value such as 116.40739 may read back slightly rounded.
	 */
	private float message_lng;
	private float message_lat;
	private String msg_pic;
	private String msg_pic_big;
	private String msg_pokepic;
	private int pmid;
	/**
	 * The three location_ integers are separate from the message's coordinates and location
	 * string, and no method here derives one from the other.
	 */
	private int location_objtype;
	private int location_objid;
	private int location_delete_enable;
	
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
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getIsnew() {
		return isnew;
	}
	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
	public String getMessage_time() {
		return message_time;
	}
	public void setMessage_time(String message_time) {
		this.message_time = message_time;
	}
	public String getMessage_location() {
		return message_location;
	}
	public void setMessage_location(String message_location) {
		this.message_location = message_location;
	}
	public float getMessage_lng() {
		return message_lng;
	}
	public void setMessage_lng(float message_lng) {
		this.message_lng = message_lng;
	}
	public float getMessage_lat() {
		return message_lat;
	}
	public void setMessage_lat(float message_lat) {
		this.message_lat = message_lat;
	}
	public String getMsg_pic() {
		return msg_pic;
	}
	public void setMsg_pic(String msg_pic) {
		this.msg_pic = msg_pic;
	}
	public String getMsg_pic_big() {
		return msg_pic_big;
	}
	public void setMsg_pic_big(String msg_pic_big) {
		this.msg_pic_big = msg_pic_big;
	}
	public String getMsg_pokepic() {
		return msg_pokepic;
	}
	public void setMsg_pokepic(String msg_pokepic) {
		this.msg_pokepic = msg_pokepic;
	}
	public int getPmid() {
		return pmid;
	}
	public void setPmid(int pmid) {
		this.pmid = pmid;
	}
	
	
}
