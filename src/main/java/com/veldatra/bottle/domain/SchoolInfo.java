/*
 * Wraps an EducationInfo with the ResponseResult that goes with it, in the same
 * results-plus-payload shape as ProfileInfo and SpaceInfo; both fields start null.
 */
package com.veldatra.bottle.domain;

public class SchoolInfo {

	private ResponseResult results;
	private EducationInfo edu_info;

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public EducationInfo getEdu_info() {
		return edu_info;
	}

	public void setEdu_info(EducationInfo edu_info) {
		this.edu_info = edu_info;
	}

}
