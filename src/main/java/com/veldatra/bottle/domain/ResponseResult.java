/*
 * Carries an int authok flag and an error string, and serves as the results field of the
 * ProfileInfo, SchoolInfo, SpaceInfo and TaskInfo wrappers.
 */
package com.veldatra.bottle.domain;

public class ResponseResult {
	private int authok;
	private String errmsg;

	public int getAuthok() {
		return authok;
	}

	public void setAuthok(int authok) {
		this.authok = authok;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}
}
