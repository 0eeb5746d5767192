package com.veldatra.bottle.domain;

/**
 * The owner shown at the head of a photo timeline: name, avatar and cover picture.
 */
public class PhotoHeaderEntry {
	private String nickname;
	private String avatar;
	private String cover_url;

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getCover_url() {
		return cover_url;
	}

}
