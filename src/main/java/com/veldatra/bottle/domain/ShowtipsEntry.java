/*
 * Holds a single string setting, which is null until setShow_config assigns it.
 */
package com.veldatra.bottle.domain;

public class ShowtipsEntry {
	private String show_config;

	public String getShow_config() {
		return show_config;
	}

	public void setShow_config(String show_config) {
		this.show_config = show_config;
	}
}
