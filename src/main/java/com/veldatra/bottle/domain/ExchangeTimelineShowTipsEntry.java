package com.veldatra.bottle.domain;

/**
 * 下面发送瓶子提示，领瓶子提示用client纪录。有显示点击后就需要隐藏
 *
 */
public class ExchangeTimelineShowTipsEntry {
	/**
	 * 发送瓶子提示，如果为0不用显示
	 */
	private int show_sendbt_tips;
	/**
	 * 领瓶子提示，如果为0不用显示
	 */
	private int show_gainbt_tips;
	/**
	 * @return the show_sendbt_tips
	 */
	public int getShow_sendbt_tips() {
		return show_sendbt_tips;
	}
	/**
	 * @param show_sendbt_tips the show_sendbt_tips to set
	 */
	public void setShow_sendbt_tips(int show_sendbt_tips) {
		// This only stores the int. Hiding a tip after it is tapped means setting it back to 0
		// here; nothing does that automatically.
		this.show_sendbt_tips = show_sendbt_tips;
	}
	/**
	 * @return the show_gainbt_tips
	 */
	public int getShow_gainbt_tips() {
		return show_gainbt_tips;
	}
	/**
	 * @param show_gainbt_tips the show_gainbt_tips to set
	 */
	public void setShow_gainbt_tips(int show_gainbt_tips) {
		this.show_gainbt_tips = show_gainbt_tips;
	}
	
	
}
