/*
 * Holds two int tip flags, one for sending and one for gaining, each with a plain getter and
 * setter; a fresh instance reports 0 for both.
 */
package com.veldatra.bottle.domain;

/**
 * 用户是否显示新手引导,用于读取终端是获取瓶子列表接口
 */
public class BottleTimelineShowTipsEntry {
	// 是否需要显示发出提示
	private int show_sendbt_tips;

	// 是否需要显示获得提示
	private int show_gainbt_tips;

	public int getShow_sendbt_tips() {
		return show_sendbt_tips;
	}

	public void setShow_sendbt_tips(int show_sendbt_tips) {
		this.show_sendbt_tips = show_sendbt_tips;
	}

	public int getShow_gainbt_tips() {
		return show_gainbt_tips;
	}

	public void setShow_gainbt_tips(int show_gainbt_tips) {
		this.show_gainbt_tips = show_gainbt_tips;
	}

}
