/*
 * Holds a profile as seven fields: nickname, integer sex, avatar, country, city, memo and doing
 * text. Each is kept as mutable state with one plain getter and one plain setter.
 */
package com.veldatra.bottle.domain;

public class OUserInfoEntry {
	private String onickname;
	/**
	 * osex is an int with no range check, so any value set is returned unchanged.
	 */
	private int osex;
	private String oavatar;
	private String ocountry;
	private String ocity;
	private String omemo;
	private String odoing;
	public String getOnickname() {
		return onickname;
	}
	public void setOnickname(String onickname) {
		this.onickname = onickname;
	}
	public int getOsex() {
		return osex;
	}
	public void setOsex(int osex) {
		this.osex = osex;
	}
	public String getOavatar() {
		return oavatar;
	}
	public void setOavatar(String oavatar) {
		this.oavatar = oavatar;
	}
	public String getOcountry() {
		return ocountry;
	}
	public void setOcountry(String ocountry) {
		this.ocountry = ocountry;
	}
	public String getOcity() {
		return ocity;
	}
	public void setOcity(String ocity) {
		this.ocity = ocity;
	}
	public String getOmemo() {
		return omemo;
	}
	public void setOmemo(String omemo) {
		this.omemo = omemo;
	}
	public String getOdoing() {
		return odoing;
	}
	public void setOdoing(String odoing) {
		this.odoing = odoing;
	}
	
	
}
