package com.veldatra.bottle.domain;

import java.util.List;

/**
 * The user's education (edu_info): the education status and the list of schools.
 */
public class EducationInfo {
	private String status;
	private List<SchoolEntry> myschools_list;

	public String getStatus() {
		return status;
	}

	public List<SchoolEntry> getMyschools_list() {
		return myschools_list;
	}

}
