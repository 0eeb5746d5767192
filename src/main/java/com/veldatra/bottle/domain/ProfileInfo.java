/*
 * Pairs a ResponseResult with a ProfileEntry so one object carries both an outcome and its
 * payload; both fields stay null unless the two-argument constructor or the setters assign them.
 */
package com.veldatra.bottle.domain;

public class ProfileInfo {
	private ResponseResult results;
	private ProfileEntry profile_info;

	public ProfileInfo() {
		super();
	}

	public ProfileInfo(ResponseResult results, ProfileEntry profile_info) {
		super();
		this.results = results;
		this.profile_info = profile_info;
	}

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public ProfileEntry getProfile_info() {
		return profile_info;
	}

	public void setProfile_info(ProfileEntry profile_info) {
		this.profile_info = profile_info;
	}

}
