package com.veldatra.bottle.domain;

/**
 * One album of a user, as listed in albums_list.
 */
public class AlbumEntry {
	private int album_id;
	private String album_title;
	private String album_cover;
	private int album_picnum;

	public int getAlbum_id() {
		return album_id;
	}

	public String getAlbum_title() {
		return album_title;
	}

	public String getAlbum_cover() {
		return album_cover;
	}

	public int getAlbum_picnum() {
		return album_picnum;
	}

}
