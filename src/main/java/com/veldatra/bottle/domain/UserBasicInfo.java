/*
 * Pairs a response status with the user's basic profile entry in one holder, exposed through plain
 * getters and setters.
 */
package com.veldatra.bottle.domain;

public class UserBasicInfo {
	private ResponseResult results;
	private BasicInfoEntry basic_info;

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public BasicInfoEntry getBasic_info() {
		return basic_info;
	}

	public void setBasic_info(BasicInfoEntry basic_info) {
		this.basic_info = basic_info;
	}

}
