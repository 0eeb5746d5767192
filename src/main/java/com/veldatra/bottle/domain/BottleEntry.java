/*
 * Holds one bottle record as flat fields: ids, a nickname and avatar, text and picture link
 * strings, a location string with float longitude and latitude, a parallel bt_op* group, int
 * switches, counts and nested like and feed lists. Every method is a plain getter or setter with
 * no validation or derived value, so each field holds what its setter last received, or the Java
 * default of 0, 0.0f or null. The counts are stored apart from the lists and are never recomputed
 * from them.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class BottleEntry {

	/**
	 * btid, bttypeid, bt_uid and ouid are plain ints; an unset one reads 0, which looks the same
	 * as a real 0.
	 */
	private int btid;
	private int bttypeid;
	private int bt_uid;
	private String bt_nickname;
	private String bt_avatar;
	private String bt_feed;
	/**
	 * Times are kept as strings, so nothing here parses them or handles time zones.
	 */
	private String bt_time;
	private int ouid;
	private String bt_location;
	/**
	 * A float keeps about seven significant digits, so a value like 116.407394 comes back only
	 * close to what was sent.
	 */
	private float bt_lng;
	private float bt_lat;
	private String bt_tag;
	private String bt_copy_info;
	/**
	 * The bt_op* fields form a second set beside the feed, time, nickname, avatar and location
	 * fields above; setting one set never touches the other.
	 */
	private String bt_opfeed;
	private String bt_optime;
	private int bt_opuid;
	private String bt_opnickname;
	private String bt_opavatar;
	private String bt_oplocation;
	private float bt_oplng;
	private float bt_oplat;
	/**
	 * Unlike the coordinates this is a String, so no distance is computed from bt_oplng and
	 * bt_oplat here.
	 */
	private String bt_opdistance;
	private String bt_content;
	private String bt_doing;
	private String bt_smallpic;
	private String bt_bigpic;
	/**
	 * These int switches take any int the setter gets; none is limited to a range in this class.
	 */
	private int bt_allow_spread;
	private int bt_copy_enable;
	private int bt_allow_tuya;
	private int bt_liked;
	private int bt_like_enable;
	private int bt_pic_locked;

	/**
	 * Set independently of the lists below, so a btlikes_count of 30 can sit beside a btlikes_list
	 * of 10 entries.
	 */
	private int btlikes_count;
	private int btfeeds_count;
	/**
	 * Both lists stay null until set, and the getters return the stored list object, so a caller
	 * that adds to it changes this entry.
	 */
	private List<BottleLikeEntry> btlikes_list;
	private List<BottleFeedEntry> btfeeds_list;
	private int bt_showaddress;
	private int bt_enable_tuya;
	/**
	 * An unset field reads 0, which is neither of the two values noted on these three fields.
	 */
	private int bt_favor_status;//1 未收藏,2已收藏
	private int bt_personal_enable;//1可转发, 2不可转发
	private int bt_open_drop_show;//1,2，不显示默认值1 可显示
	
	public int getBtid() {
		return btid;
	}

	public void setBtid(int btid) {
		this.btid = btid;
	}

	public int getBttypeid() {
		return bttypeid;
	}

	public void setBttypeid(int bttypeid) {
		this.bttypeid = bttypeid;
	}

	public int getBt_uid() {
		return bt_uid;
	}

	public void setBt_uid(int bt_uid) {
		this.bt_uid = bt_uid;
	}

	public String getBt_nickname() {
		return bt_nickname;
	}

	public void setBt_nickname(String bt_nickname) {
		this.bt_nickname = bt_nickname;
	}

	public String getBt_avatar() {
		return bt_avatar;
	}

	public void setBt_avatar(String bt_avatar) {
		this.bt_avatar = bt_avatar;
	}

	public String getBt_feed() {
		return bt_feed;
	}

	public void setBt_feed(String bt_feed) {
		this.bt_feed = bt_feed;
	}

	public String getBt_time() {
		return bt_time;
	}

	public void setBt_time(String bt_time) {
		this.bt_time = bt_time;
	}

	public String getBt_location() {
		return bt_location;
	}

	public void setBt_location(String bt_location) {
		this.bt_location = bt_location;
	}

	public float getBt_lng() {
		return bt_lng;
	}

	public void setBt_lng(float bt_lng) {
		this.bt_lng = bt_lng;
	}

	public float getBt_lat() {
		return bt_lat;
	}

	public void setBt_lat(float bt_lat) {
		this.bt_lat = bt_lat;
	}

	public String getBt_tag() {
		return bt_tag;
	}

	public void setBt_tag(String bt_tag) {
		this.bt_tag = bt_tag;
	}

	public String getBt_copy_info() {
		return bt_copy_info;
	}

	public void setBt_copy_info(String bt_copy_info) {
		this.bt_copy_info = bt_copy_info;
	}

	public String getBt_content() {
		return bt_content;
	}

	public void setBt_content(String bt_content) {
		this.bt_content = bt_content;
	}

	public String getBt_doing() {
		return bt_doing;
	}

	public void setBt_doing(String bt_doing) {
		this.bt_doing = bt_doing;
	}

	public String getBt_smallpic() {
		return bt_smallpic;
	}

	public void setBt_smallpic(String bt_smallpic) {
		this.bt_smallpic = bt_smallpic;
	}

	public String getBt_bigpic() {
		return bt_bigpic;
	}

	public void setBt_bigpic(String bt_bigpic) {
		this.bt_bigpic = bt_bigpic;
	}

	public int getBt_allow_spread() {
		return bt_allow_spread;
	}

	public void setBt_allow_spread(int bt_allow_spread) {
		this.bt_allow_spread = bt_allow_spread;
	}

	public int getBt_copy_enable() {
		return bt_copy_enable;
	}

	public void setBt_copy_enable(int bt_copy_enable) {
		this.bt_copy_enable = bt_copy_enable;
	}

	public int getBt_allow_tuya() {
		return bt_allow_tuya;
	}

	public void setBt_allow_tuya(int bt_allow_tuya) {
		this.bt_allow_tuya = bt_allow_tuya;
	}

	public int getBt_liked() {
		return bt_liked;
	}

	public void setBt_liked(int bt_liked) {
		this.bt_liked = bt_liked;
	}

	/**
	 * Accessor pairs do not follow field order; this pair belongs to bt_open_drop_show, declared
	 * with the fields above.
	 */
	public int getBt_open_drop_show() {
		return bt_open_drop_show;
	}

	public void setBt_open_drop_show(int bt_open_drop_show) {
		this.bt_open_drop_show = bt_open_drop_show;
	}

	public int getBt_like_enable() {
		return bt_like_enable;
	}

	public void setBt_like_enable(int bt_like_enable) {
		this.bt_like_enable = bt_like_enable;
	}

	public int getBt_pic_locked() {
		return bt_pic_locked;
	}

	public void setBt_pic_locked(int bt_pic_locked) {
		this.bt_pic_locked = bt_pic_locked;
	}

	public String getBt_opfeed() {
		return bt_opfeed;
	}

	public void setBt_opfeed(String bt_opfeed) {
		this.bt_opfeed = bt_opfeed;
	}

	public String getBt_optime() {
		return bt_optime;
	}

	public void setBt_optime(String bt_optime) {
		this.bt_optime = bt_optime;
	}

	public int getBt_opuid() {
		return bt_opuid;
	}

	public void setBt_opuid(int bt_opuid) {
		this.bt_opuid = bt_opuid;
	}

	public String getBt_opnickname() {
		return bt_opnickname;
	}

	public void setBt_opnickname(String bt_opnickname) {
		this.bt_opnickname = bt_opnickname;
	}

	public String getBt_opavatar() {
		return bt_opavatar;
	}

	public void setBt_opavatar(String bt_opavatar) {
		this.bt_opavatar = bt_opavatar;
	}

	public String getBt_oplocation() {
		return bt_oplocation;
	}

	public void setBt_oplocation(String bt_oplocation) {
		this.bt_oplocation = bt_oplocation;
	}

	public float getBt_oplng() {
		return bt_oplng;
	}

	public void setBt_oplng(float bt_oplng) {
		this.bt_oplng = bt_oplng;
	}

	public float getBt_oplat() {
		return bt_oplat;
	}

	public void setBt_oplat(float bt_oplat) {
		this.bt_oplat = bt_oplat;
	}

	public String getBt_opdistance() {
		return bt_opdistance;
	}

	public void setBt_opdistance(String bt_opdistance) {
		this.bt_opdistance = bt_opdistance;
	}

	public int getBtlikes_count() {
		return btlikes_count;
	}

	public void setBtlikes_count(int btlikes_count) {
		this.btlikes_count = btlikes_count;
	}

	public int getBtfeeds_count() {
		return btfeeds_count;
	}

	public void setBtfeeds_count(int btfeeds_count) {
		this.btfeeds_count = btfeeds_count;
	}

	/**
	 * Can return null when no list was ever set, so callers should check before iterating.
	 */
	public List<BottleLikeEntry> getBtlikes_list() {
		return btlikes_list;
	}

	public void setBtlikes_list(List<BottleLikeEntry> btlikes_list) {
		this.btlikes_list = btlikes_list;
	}

	public List<BottleFeedEntry> getBtfeeds_list() {
		return btfeeds_list;
	}

	public void setBtfeeds_list(List<BottleFeedEntry> btfeeds_list) {
		this.btfeeds_list = btfeeds_list;
	}

	public int getBt_showaddress() {
		return bt_showaddress;
	}

	public void setBt_showaddress(int bt_showaddress) {
		this.bt_showaddress = bt_showaddress;
	}

	public int getBt_enable_tuya() {
		return bt_enable_tuya;
	}

	public void setBt_enable_tuya(int bt_enable_tuya) {
		this.bt_enable_tuya = bt_enable_tuya;
	}

	public int getBt_favor_status() {
		return bt_favor_status;
	}

	public void setBt_favor_status(int bt_favor_status) {
		this.bt_favor_status = bt_favor_status;
	}

	public int getOuid() {
		return ouid;
	}

	public void setOuid(int ouid) {
		this.ouid = ouid;
	}

	public int getBt_personal_enable() {
		return bt_personal_enable;
	}

	public void setBt_personal_enable(int bt_personal_enable) {
		this.bt_personal_enable = bt_personal_enable;
	}

	/**
	 * Declared after the accessors but still ordinary instance fields, null until their setters
	 * run.
	 */
	private String forward_title;//转发消息标题
	private String forward_desc;//转发消息描述

	public String getForward_title() {
		return forward_title;
	}

	public void setForward_title(String forward_title) {
		this.forward_title = forward_title;
	}

	public String getForward_desc() {
		return forward_desc;
	}

	public void setForward_desc(String forward_desc) {
		this.forward_desc = forward_desc;
	}
}
