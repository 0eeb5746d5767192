package com.veldatra.bottle.domain;

/**
 * One photo of an album (albumpics_list).
 */
public class PhotoEntry {
	private int pic_id;
	private String pic_url;
	private int comments_num;
	private int is_doodle;

	public int getPic_id() {
		return pic_id;
	}

	public String getPic_url() {
		return pic_url;
	}

	public int getComments_num() {
		return comments_num;
	}

	public int getIs_doodle() {
		return is_doodle;
	}

}
