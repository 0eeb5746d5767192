/*
 * Holds the text, links, image address and code for one invitation prompt as seven string fields,
 * each with a plain getter and setter that neither check nor transform the value.
 */
package com.veldatra.bottle.domain;

public class InvitePromptEntry {
	private String invite_title;//S	String	邀请标题
	private String invite_content;//S	String	邀请内容
	private String invite_url;//S	String	邀请链接
	private String invite_picurl;//S	String	邀请图片地址
	private String invite_code;//S	String	邀请码
	private String invite_tips;//S	String	邀请提示
	/**
	 * Read as a flag by emptiness rather than by content; an unset field is null, so a check for
	 * whether the code was claimed meets null as well as the empty string.
	 */
	private String invite_status;//S	String	当前用户邀请码领取状态，值不为空则表示已经领取过
	public String getInvite_title() {
		return invite_title;
	}
	public void setInvite_title(String invite_title) {
		this.invite_title = invite_title;
	}
	public String getInvite_content() {
		return invite_content;
	}
	public void setInvite_content(String invite_content) {
		this.invite_content = invite_content;
	}
	public String getInvite_url() {
		return invite_url;
	}
	public void setInvite_url(String invite_url) {
		this.invite_url = invite_url;
	}
	public String getInvite_picurl() {
		return invite_picurl;
	}
	public void setInvite_picurl(String invite_picurl) {
		this.invite_picurl = invite_picurl;
	}
	public String getInvite_code() {
		return invite_code;
	}
	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}
	public String getInvite_tips() {
		return invite_tips;
	}
	public void setInvite_tips(String invite_tips) {
		this.invite_tips = invite_tips;
	}
	public String getInvite_status() {
		return invite_status;
	}
	public void setInvite_status(String invite_status) {
		this.invite_status = invite_status;
	}
}
