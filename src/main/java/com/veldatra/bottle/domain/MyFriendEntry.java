/*
 * Describes one friend as mutable fields for id, nickname, sex, avatar, group id, country, city,
 * memo and doing text. Each field is read and written through a direct getter and setter that do
 * no checks.
 */
package com.veldatra.bottle.domain;

public class MyFriendEntry {
	private int fuid;
	private String fnickname;
	private int fsex;
	/**
	 * The field is named btf_avatar, but its accessors are getFavatar and setFavatar.
	 * JavaBeans-style introspection therefore derives the property name favatar from these
	 * methods, not btf_avatar.
	 */
	private String btf_avatar;
	private int groupid;
	private String fcountry;
	private String fcity;
	private String fmemo;
	private String fdoing;

	public int getFuid() {
		return fuid;
	}

	public void setFuid(int fuid) {
		this.fuid = fuid;
	}

	public String getFnickname() {
		return fnickname;
	}

	public void setFnickname(String fnickname) {
		this.fnickname = fnickname;
	}

	public int getFsex() {
		return fsex;
	}

	public void setFsex(int fsex) {
		this.fsex = fsex;
	}

	public String getFavatar() {
		return btf_avatar;
	}

	public void setFavatar(String btf_avatar) {
		this.btf_avatar = btf_avatar;
	}

	public int getGroupid() {
		return groupid;
	}

	public void setGroupid(int groupid) {
		this.groupid = groupid;
	}

	public String getFcountry() {
		return fcountry;
	}

	public void setFcountry(String fcountry) {
		this.fcountry = fcountry;
	}

	public String getFcity() {
		return fcity;
	}

	public void setFcity(String fcity) {
		this.fcity = fcity;
	}

	public String getFmemo() {
		return fmemo;
	}

	public void setFmemo(String fmemo) {
		this.fmemo = fmemo;
	}

	public String getFdoing() {
		return fdoing;
	}

	public void setFdoing(String fdoing) {
		this.fdoing = fdoing;
	}
	
}
