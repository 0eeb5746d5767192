/*
 * Holds two int switches that tell the client whether to show the information-exchange and
 * photo-exchange tip images. Both default to 0, which the field comments define as not shown.
 */
package com.veldatra.bottle.domain;

public class ExchangeShowTipsEntry {
    /**
     * 0 不显示 1显示
     */
	private int show_infoex_tips;
	   /**
     * 0 不显示 1显示
     */
	private int show_picex_tips;
	public int getShow_infoex_tips() {
		return show_infoex_tips;
	}
	public void setShow_infoex_tips(int show_infoex_tips) {
		this.show_infoex_tips = show_infoex_tips;
	}
	public int getShow_picex_tips() {
		return show_picex_tips;
	}
	public void setShow_picex_tips(int show_picex_tips) {
		this.show_picex_tips = show_picex_tips;
	}

}
