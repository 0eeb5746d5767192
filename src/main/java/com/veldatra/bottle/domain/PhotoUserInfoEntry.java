package com.veldatra.bottle.domain;

/**
 * The owner of an album shown above its photos, with the album's title.
 */
public class PhotoUserInfoEntry {
	private int ouid;
	private String nickname;
	private String avatar;
	private int sex;
	private String memo;
	private String doing;
	private String country;
	private String city;
	private String album_title;

	public int getOuid() {
		return ouid;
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

	public String getAlbum_title() {
		return album_title;
	}

}
