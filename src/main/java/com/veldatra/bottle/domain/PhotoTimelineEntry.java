package com.veldatra.bottle.domain;

import java.util.List;

/**
 * One photo of the photo timeline with its owner, album, place, settings, the photo
 * it was drawn on (the _src fields), its likes and its comments.
 */
public class PhotoTimelineEntry {
	private int picid;
	private int pic_uid;
	private String pic_nickname;
	private String pic_avatar;
	private String pic_date;
	private String pic_time;
	private String pic_content;
	private String pic_feed;
	private String pic_location;
	private float pic_lng;
	private float pic_lat;
	private String pic_smallpic;
	private String pic_bigpic;
	private String pic_smallpic_weather;
	private String pic_bigpic_weather;
	private int pic_public;
	private int pic_paint_mode;
	private int pic_paint_show;
	private int pic_like_mode;
	private int pic_favor_status;
	private int album_id;
	private String album_title;
	private int picid_src;
	private int pic_uid_src;
	private String pic_nickname_src;
	private String pic_avatar_src;
	private String pic_smallpic_src;
	private String pic_time_src;
	private String forward_title;
	private String forward_desc;
	private int comments_count;
	private List<PhotoFeedEntry> comments_list;
	private List<BottleLikeEntry> piclikes_list;

	public int getPicid() {
		return picid;
	}

	public int getPic_uid() {
		return pic_uid;
	}

	public String getPic_nickname() {
		return pic_nickname;
	}

	public String getPic_avatar() {
		return pic_avatar;
	}

	public String getPic_date() {
		return pic_date;
	}

	public String getPic_time() {
		return pic_time;
	}

	public String getPic_content() {
		return pic_content;
	}

	public String getPic_feed() {
		return pic_feed;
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

	public String getPic_smallpic() {
		return pic_smallpic;
	}

	public String getPic_bigpic() {
		return pic_bigpic;
	}

	public String getPic_smallpic_weather() {
		return pic_smallpic_weather;
	}

	public String getPic_bigpic_weather() {
		return pic_bigpic_weather;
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

	public int getPic_favor_status() {
		return pic_favor_status;
	}

	public int getAlbum_id() {
		return album_id;
	}

	public String getAlbum_title() {
		return album_title;
	}

	public int getPicid_src() {
		return picid_src;
	}

	public int getPic_uid_src() {
		return pic_uid_src;
	}

	public String getPic_nickname_src() {
		return pic_nickname_src;
	}

	public String getPic_avatar_src() {
		return pic_avatar_src;
	}

	public String getPic_smallpic_src() {
		return pic_smallpic_src;
	}

	public String getPic_time_src() {
		return pic_time_src;
	}

	public String getForward_title() {
		return forward_title;
	}

	public String getForward_desc() {
		return forward_desc;
	}

	public int getComments_count() {
		return comments_count;
	}

	public List<PhotoFeedEntry> getComments_list() {
		return comments_list;
	}

	public List<BottleLikeEntry> getPiclikes_list() {
		return piclikes_list;
	}

}
