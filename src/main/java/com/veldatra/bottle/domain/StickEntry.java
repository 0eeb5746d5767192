/*
 * Pairs an int id with a URL string, each stored as given; the id defaults to 0 and the URL to
 * null.
 */
package com.veldatra.bottle.domain;

public class StickEntry {

	private int paster_id;
	private String paster_url;

	public String getPaster_url() {
		return paster_url;
	}

	public void setPaster_url(String paster_url) {
		this.paster_url = paster_url;
	}

	public int getPaster_id() {
		return paster_id;
	}

	public void setPaster_id(int paster_id) {
		this.paster_id = paster_id;
	}

}
