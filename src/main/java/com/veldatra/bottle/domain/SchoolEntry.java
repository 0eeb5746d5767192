package com.veldatra.bottle.domain;

/**
 * One school in the user's school list.
 */
public class SchoolEntry {
	private int schoolid;
	private String school;

	public int getSchoolid() {
		return schoolid;
	}

	public String getSchool() {
		return school;
	}

}
