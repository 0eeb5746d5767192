package com.veldatra.bottle.domain;

/**
 * One friend in a friend list, also the owner of an album list. button_mode picks what a
 * tap on the row does; selected is the row's check state while choosing friends.
 */
public class FriendEntry {
	private int uid;
	private String nickname;
	private String avatar;
	private int sex;
	private String memo;
	private String doing;
	private String country;
	private String city;
	private int button_mode;
	private int avatar_click;
	private boolean selected;

	public int getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getSex() {
		return sex;
	}

	public String getMemo() {
		return memo;
	}

	public String getDoing() {
		return doing;
	}

	public String getCountry() {
		return country;
	}

	public String getCity() {
		return city;
	}

	public int getButton_mode() {
		return button_mode;
	}

	public int getAvatar_click() {
		return avatar_click;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
