/*
 * Mutable holder for a session record with two parallel identity groups: exs_uid with exs_nickname
 * and exs_avatar, and exs_ouid with exs_onickname and exs_oavatar. It also holds first-feed text
 * and time, int flags and a title. Every field has one getter and setter that pass the value
 * straight through with no validation, so ints start at 0 and strings at null.
 */
package com.veldatra.bottle.domain;

public class ExInfoSessionEntry {
	/**
	 * Fields within a group are stored independently, so setting exs_uid does not touch
	 * exs_nickname or exs_avatar. A caller must set each field of a group to keep them consistent.
	 */
	private int exsid;
	private int exs_uid;
	private String exs_nickname;
	private String exs_avatar;
	private int exs_ouid;
	private String exs_onickname;
	private String exs_oavatar;
	private String exs_firstfeed;
	/**
	 * The first-feed time is a String taken as given, with no parsing or format check.
	 */
	private String exs_firstfeedtime;
	private int exs_success;
	/**
	 * The four infoex show flags are separate ints with no check that they exclude each other, so
	 * reject and accept can both be nonzero at once.
	 */
	private int exs_infoex_rejectshow;
	private int exs_infoex_acceptshow;
	private int exs_infoex_visibleshow;
	private int exs_infoex_invisibleshow;
	private int exs_favor_status;
	private String exs_title;

	public int getExsid() {
		return exsid;
	}

	public void setExsid(int exsid) {
		this.exsid = exsid;
	}

	public int getExs_uid() {
		return exs_uid;
	}

	public void setExs_uid(int exs_uid) {
		this.exs_uid = exs_uid;
	}

	public String getExs_nickname() {
		return exs_nickname;
	}

	public void setExs_nickname(String exs_nickname) {
		this.exs_nickname = exs_nickname;
	}

	public String getExs_avatar() {
		return exs_avatar;
	}

	public void setExs_avatar(String exs_avatar) {
		this.exs_avatar = exs_avatar;
	}

	public int getExs_ouid() {
		return exs_ouid;
	}

	public void setExs_ouid(int exs_ouid) {
		this.exs_ouid = exs_ouid;
	}

	public String getExs_onickname() {
		return exs_onickname;
	}

	public void setExs_onickname(String exs_onickname) {
		this.exs_onickname = exs_onickname;
	}

	public String getExs_oavatar() {
		return exs_oavatar;
	}

	public void setExs_oavatar(String exs_oavatar) {
		this.exs_oavatar = exs_oavatar;
	}

	public String getExs_firstfeed() {
		return exs_firstfeed;
	}

	public void setExs_firstfeed(String exs_firstfeed) {
		this.exs_firstfeed = exs_firstfeed;
	}

	public String getExs_firstfeedtime() {
		return exs_firstfeedtime;
	}

	public void setExs_firstfeedtime(String exs_firstfeedtime) {
		this.exs_firstfeedtime = exs_firstfeedtime;
	}

	public int getExs_success() {
		return exs_success;
	}

	public void setExs_success(int exs_success) {
		this.exs_success = exs_success;
	}

	public int getExs_infoex_rejectshow() {
		return exs_infoex_rejectshow;
	}

	public void setExs_infoex_rejectshow(int exs_infoex_rejectshow) {
		this.exs_infoex_rejectshow = exs_infoex_rejectshow;
	}

	public int getExs_infoex_acceptshow() {
		return exs_infoex_acceptshow;
	}

	public void setExs_infoex_acceptshow(int exs_infoex_acceptshow) {
		this.exs_infoex_acceptshow = exs_infoex_acceptshow;
	}

	public int getExs_infoex_visibleshow() {
		return exs_infoex_visibleshow;
	}

	public void setExs_infoex_visibleshow(int exs_infoex_visibleshow) {
		this.exs_infoex_visibleshow = exs_infoex_visibleshow;
	}

	public int getExs_infoex_invisibleshow() {
		return exs_infoex_invisibleshow;
	}

	public void setExs_infoex_invisibleshow(int exs_infoex_invisibleshow) {
		this.exs_infoex_invisibleshow = exs_infoex_invisibleshow;
	}

	public int getExs_favor_status() {
		return exs_favor_status;
	}

	public void setExs_favor_status(int exs_favor_status) {
		this.exs_favor_status = exs_favor_status;
	}

	public String getExs_title() {
		return exs_title;
	}

	public void setExs_title(String exs_title) {
		this.exs_title = exs_title;
	}
}
