/*
 * Carries the logged-in user's response: a result block, the user's profile entry and a list of
 * paster directory privileges.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class LoginUserInfo {
	private ResponseResult results;
	private LoginUserInfoEntry loginuser_info;
	private List<PasterDirConfigEntry> pasterdir_privs_list;

	public LoginUserInfo() {
		super();
	}

	/**
	 * Sets only the result and the profile entry; pasterdir_privs_list stays null until
	 * setPasterdir_privs_list is called, so readers must handle a null list.
	 */
	public LoginUserInfo(ResponseResult results,
			LoginUserInfoEntry loginuser_info) {
		super();
		this.results = results;
		this.loginuser_info = loginuser_info;
	}

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public LoginUserInfoEntry getLoginuser_info() {
		return loginuser_info;
	}

	public void setLoginuser_info(LoginUserInfoEntry loginuser_info) {
		this.loginuser_info = loginuser_info;
	}

	public List<PasterDirConfigEntry> getPasterdir_privs_list() {
		return pasterdir_privs_list;
	}

	public void setPasterdir_privs_list(
			List<PasterDirConfigEntry> pasterdir_privs_list) {
		this.pasterdir_privs_list = pasterdir_privs_list;
	}

	
}
