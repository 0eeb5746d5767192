/*
 * Holds one tip card for the logged-in user: an image address, text, a button label, a target and
 * address for the linked view, and an int count of extra credits.
 */
package com.veldatra.bottle.domain;

public class LoginUserTipsEntry {
	private String tips_picurl;//String	提示图片地址。
	private String tips_desc;// String是提示内容描。
	private String tips_button;//String	相关按钮提示。
	private String tips_target;//String	相应UI的来源目标对象。
	private String tips_url;//	String	相应UI的来源目标地址。
	/**
	 * The only numeric field; left unset it reads 0, so such a card reports no extra credits.
	 */
	private int tips_more;//	Int	可获更多爱心积分的数值
	public String getTips_picurl() {
		return tips_picurl;
	}
	public void setTips_picurl(String tips_picurl) {
		this.tips_picurl = tips_picurl;
	}
	public String getTips_desc() {
		return tips_desc;
	}
	public void setTips_desc(String tips_desc) {
		this.tips_desc = tips_desc;
	}
	public String getTips_button() {
		return tips_button;
	}
	public void setTips_button(String tips_button) {
		this.tips_button = tips_button;
	}
	public String getTips_target() {
		return tips_target;
	}
	public void setTips_target(String tips_target) {
		this.tips_target = tips_target;
	}
	public String getTips_url() {
		return tips_url;
	}
	public void setTips_url(String tips_url) {
		this.tips_url = tips_url;
	}
	public int getTips_more() {
		return tips_more;
	}
	public void setTips_more(int tips_more) {
		this.tips_more = tips_more;
	}
}
