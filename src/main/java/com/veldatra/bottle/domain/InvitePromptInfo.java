/*
 * Wraps one invitation prompt with its result block for a single response; both are stored and
 * returned by reference through plain accessors.
 */
package com.veldatra.bottle.domain;

public class InvitePromptInfo {
	private ResponseResult results;//结果集内容
	private InvitePromptEntry invite_prompt;//OInvitePromptEntry	邀请提示

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public InvitePromptEntry getInvite_prompt() {
		return invite_prompt;
	}

	public void setInvite_prompt(InvitePromptEntry invite_prompt) {
		this.invite_prompt = invite_prompt;
	}
	
}
