/*
 * Mutable holder for nine o-prefixed fields, with text values as Strings and osex and the two
 * visibility values as ints. Each has a getter and setter that pass the value straight through, so
 * ints start at 0 and strings at null.
 */
package com.veldatra.bottle.domain;

public class ExPicOuidInfoEntry {
	private String onickname;
	private int osex;
	private String oavatar;
	private String ocountry;
	private String ocity;
	private String omemo;
	private String odoing;
	/**
	 * The two visibility values are independent ints with no range check, so any int, including
	 * negatives, is stored and returned.
	 */
	private int oalbum_visible;
	private int oprofile_visible;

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

	public int getOalbum_visible() {
		return oalbum_visible;
	}

	public void setOalbum_visible(int oalbum_visible) {
		this.oalbum_visible = oalbum_visible;
	}

	public int getOprofile_visible() {
		return oprofile_visible;
	}

	public void setOprofile_visible(int oprofile_visible) {
		this.oprofile_visible = oprofile_visible;
	}
}
