/*
 * Models one notice: a user's id, nickname and avatar, the content, an isnew flag, a notice type,
 * two further integer ids, a time string, and small and big picture strings. Every field is plain
 * mutable state with a matching getter and setter and no validation. An unset int reads 0 and an
 * unset string reads null.
 */
package com.veldatra.bottle.domain;

public class NoticeEntry {
	private int uid;
	private String nickname;
	private String avatar;
	private String content;
	private int isnew;
	/**
	 * notice_type is a bare int. This class defines no constants or checks for it, so any int is
	 * stored as given.
	 */
	private int notice_type;
	private int notice_picid;
	private int notice_btid;
	/**
	 * The time is kept as a string, so no parsing or time-zone handling happens here.
	 */
	private String notice_time;
	private String notice_smallpic;
	private String notice_bigpic;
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
	public int getNotice_type() {
		return notice_type;
	}
	public void setNotice_type(int notice_type) {
		this.notice_type = notice_type;
	}
	public int getNotice_picid() {
		return notice_picid;
	}
	public void setNotice_picid(int notice_picid) {
		this.notice_picid = notice_picid;
	}
	public int getNotice_btid() {
		return notice_btid;
	}
	public void setNotice_btid(int notice_btid) {
		this.notice_btid = notice_btid;
	}
	public String getNotice_time() {
		return notice_time;
	}
	public void setNotice_time(String notice_time) {
		this.notice_time = notice_time;
	}
	public String getNotice_smallpic() {
		return notice_smallpic;
	}
	public void setNotice_smallpic(String notice_smallpic) {
		this.notice_smallpic = notice_smallpic;
	}
	public String getNotice_bigpic() {
		return notice_bigpic;
	}
	public void setNotice_bigpic(String notice_bigpic) {
		this.notice_bigpic = notice_bigpic;
	}
	
}
