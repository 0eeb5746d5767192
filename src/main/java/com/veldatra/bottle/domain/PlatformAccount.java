package com.veldatra.bottle.domain;

/**
 * A third-party platform account kept in the platform_account table.
 */
public class PlatformAccount {
	private int openType;
	private String openUid;
	private String nickName;
	private String accessToken;
	private String tokenSecret;
	private int openSex;
	private String openExpire;
	private String openAvatar;

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public String getOpenUid() {
		return openUid;
	}

	public void setOpenUid(String openUid) {
		this.openUid = openUid;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	public void setTokenSecret(String tokenSecret) {
		this.tokenSecret = tokenSecret;
	}

	public int getOpenSex() {
		return openSex;
	}

	public void setOpenSex(int openSex) {
		this.openSex = openSex;
	}

	public String getOpenExpire() {
		return openExpire;
	}

	public void setOpenExpire(String openExpire) {
		this.openExpire = openExpire;
	}

	public String getOpenAvatar() {
		return openAvatar;
	}

	public void setOpenAvatar(String openAvatar) {
		this.openAvatar = openAvatar;
	}

}
