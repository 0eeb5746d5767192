package com.veldatra.bottle.domain;

/**
 * One tag a bottle can be thrown with; is_default is 1 for the type's default tag.
 */
public class BottleTagEntry {
	private int tagid;
	private String content;
	private int is_default;

	public int getTagid() {
		return tagid;
	}

	public String getContent() {
		return content;
	}

	public int getIs_default() {
		return is_default;
	}

}
