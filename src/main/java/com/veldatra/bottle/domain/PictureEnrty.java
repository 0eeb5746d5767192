package com.veldatra.bottle.domain;

/**
 * One photo with its owner, album, place, settings and sharing texts.
 */
public class PictureEnrty {
	private int ouid;
	private String nickname;
	private String avatar;
	private int sex;
	private String memo;
	private int albumid;
	private String album_title;
	private String pic_url;
	private String pic_url_weather;
	private String pic_tuya_url;
	private String pic_desc;
	private String pic_time;
	private String pic_location;
	private float pic_lng;
	private float pic_lat;
	private int pic_public;
	private int pic_paint_mode;
	private int pic_paint_show;
	private int pic_like_mode;
	private int pic_srcpicid;
	private int pic_weahter_default;
	private int set_weather_default;
	private int show_weather_menu;
	private int location_objtype;
	private int location_objid;
	private int location_delete_enable;
	private String forward_title;
	private String forward_desc;

	public int getOuid() {
		return ouid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getSex() {
		return sex;
	}

	public String getMemo() {
		return memo;
	}

	public int getAlbumid() {
		return albumid;
	}

	public String getAlbum_title() {
		return album_title;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getPic_url_weather() {
		return pic_url_weather;
	}

	public String getPic_tuya_url() {
		return pic_tuya_url;
	}

	public String getPic_desc() {
		return pic_desc;
	}

	public String getPic_time() {
		return pic_time;
	}

	public String getPic_location() {
		return pic_location;
	}

	public float getPic_lng() {
		return pic_lng;
	}

	public float getPic_lat() {
		return pic_lat;
	}

	public int getPic_public() {
		return pic_public;
	}

	public int getPic_paint_mode() {
		return pic_paint_mode;
	}

	public int getPic_paint_show() {
		return pic_paint_show;
	}

	public int getPic_like_mode() {
		return pic_like_mode;
	}

	public int getPic_srcpicid() {
		return pic_srcpicid;
	}

	public int getPic_weahter_default() {
		return pic_weahter_default;
	}

	public int getSet_weather_default() {
		return set_weather_default;
	}

	public int getShow_weather_menu() {
		return show_weather_menu;
	}

	public int getLocation_objtype() {
		return location_objtype;
	}

	public int getLocation_objid() {
		return location_objid;
	}

	public int getLocation_delete_enable() {
		return location_delete_enable;
	}

	public String getForward_title() {
		return forward_title;
	}

	public String getForward_desc() {
		return forward_desc;
	}

}
