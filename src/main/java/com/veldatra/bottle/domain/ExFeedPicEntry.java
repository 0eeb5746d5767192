/*
 * Mutable holder of exfeed_ and location fields plus a nested list of ExPicFeedEntry objects,
 * built only from private fields and plain getter and setter pairs. Setters store arguments
 * without checks and getters return the stored value, so unset ints read 0, floats 0.0f, and
 * strings and the list null. The nested list and its separate count field are independent: nothing
 * here derives one from the other.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/*
 * Ext Feed Pic
 */
public class ExFeedPicEntry {
	/**
	 * The id is a String while exfeed_uid and exfeed_picid are int, so code moving values between
	 * these fields must convert explicitly.
	 */
	private String exfeed_id;
	private int exfeed_uid;
	private int exfeed_type;
	private String exfeed_nickname;
	private String exfeed_avatar;
	private String exfeed_content;
	private String exfeed_comment;
	private int exfeed_picid;
	/**
	 * Two picture strings are held, exfeed_pic and exfeed_pic_big; neither is derived from the
	 * other and either may be null.
	 */
	private String exfeed_pic;
	private String exfeed_pic_big;
	private int exfeed_pic_liked;
	private int exfeed_pic_locked;
	private int exfeed_like_enable;
	private int exfeed_forward_enable;
	private int exfeed_pic_allowtuya;
	private int exfeed_pic_enabletuya;
	private int exfeed_pic_srcpicid;

	private String exfeed_time;
	private String exfeed_location;
	private float exfeed_lng;
	private float exfeed_lat;
	/**
	 * The count is set on its own and is not tied to expicfeeds_list.size(). After storing a list
	 * of three entries, the count still reads 0 unless setExpicfeeds_count(3) is also called.
	 */
	private int expicfeeds_count;
	private List<ExPicFeedEntry> expicfeeds_list;
	private int exfeed_isnew;
	private int exfeed_delete_enable;
	private String exfeed_pic_poke;
	private int exfeed_personal_enable;
	/**
	 * Only the unsuffixed location trio appears here, whereas ExPicFeedEntry carries only a _2
	 * trio, so the two classes are read through different accessor names.
	 */
	private int location_delete_enable;
	private int location_objtype;
	private int location_objid;

	/**
	 * The tuya flags and the source picture id are plain ints with no link between them; setting
	 * one does not change the others.
	 */
	public int getExfeed_pic_allowtuya() {
		return exfeed_pic_allowtuya;
	}

	public void setExfeed_pic_allowtuya(int exfeed_pic_allowtuya) {
		this.exfeed_pic_allowtuya = exfeed_pic_allowtuya;
	}

	public int getExfeed_pic_enabletuya() {
		return exfeed_pic_enabletuya;
	}

	public void setExfeed_pic_enabletuya(int exfeed_pic_enabletuya) {
		this.exfeed_pic_enabletuya = exfeed_pic_enabletuya;
	}

	public int getExfeed_pic_srcpicid() {
		return exfeed_pic_srcpicid;
	}

	public void setExfeed_pic_srcpicid(int exfeed_pic_srcpicid) {
		this.exfeed_pic_srcpicid = exfeed_pic_srcpicid;
	}

	public int getLocation_delete_enable() {
		return location_delete_enable;
	}

	public void setLocation_delete_enable(int location_delete_enable) {
		this.location_delete_enable = location_delete_enable;
	}

	public int getLocation_objtype() {
		return location_objtype;
	}

	public void setLocation_objtype(int location_objtype) {
		this.location_objtype = location_objtype;
	}

	public int getLocation_objid() {
		return location_objid;
	}

	public void setLocation_objid(int location_objid) {
		this.location_objid = location_objid;
	}

	public int getExfeed_uid() {
		return exfeed_uid;
	}

	public void setExfeed_uid(int exfeed_uid) {
		this.exfeed_uid = exfeed_uid;
	}

	public int getExfeed_type() {
		return exfeed_type;
	}

	public void setExfeed_type(int exfeed_type) {
		this.exfeed_type = exfeed_type;
	}

	public String getExfeed_nickname() {
		return exfeed_nickname;
	}

	public void setExfeed_nickname(String exfeed_nickname) {
		this.exfeed_nickname = exfeed_nickname;
	}

	public String getExfeed_avatar() {
		return exfeed_avatar;
	}

	public void setExfeed_avatar(String exfeed_avatar) {
		this.exfeed_avatar = exfeed_avatar;
	}

	public String getExfeed_content() {
		return exfeed_content;
	}

	public void setExfeed_content(String exfeed_content) {
		this.exfeed_content = exfeed_content;
	}

	public String getExfeed_comment() {
		return exfeed_comment;
	}

	public void setExfeed_comment(String exfeed_comment) {
		this.exfeed_comment = exfeed_comment;
	}

	public int getExfeed_picid() {
		return exfeed_picid;
	}

	public void setExfeed_picid(int exfeed_picid) {
		this.exfeed_picid = exfeed_picid;
	}

	public String getExfeed_pic() {
		return exfeed_pic;
	}

	public void setExfeed_pic(String exfeed_pic) {
		this.exfeed_pic = exfeed_pic;
	}

	public String getExfeed_pic_big() {
		return exfeed_pic_big;
	}

	public void setExfeed_pic_big(String exfeed_pic_big) {
		this.exfeed_pic_big = exfeed_pic_big;
	}

	public int getExfeed_pic_liked() {
		return exfeed_pic_liked;
	}

	public void setExfeed_pic_liked(int exfeed_pic_liked) {
		this.exfeed_pic_liked = exfeed_pic_liked;
	}

	public int getExfeed_pic_locked() {
		return exfeed_pic_locked;
	}

	public void setExfeed_pic_locked(int exfeed_pic_locked) {
		this.exfeed_pic_locked = exfeed_pic_locked;
	}

	public int getExfeed_like_enable() {
		return exfeed_like_enable;
	}

	public void setExfeed_like_enable(int exfeed_like_enable) {
		this.exfeed_like_enable = exfeed_like_enable;
	}

	public int getExfeed_forward_enable() {
		return exfeed_forward_enable;
	}

	public void setExfeed_forward_enable(int exfeed_forward_enable) {
		this.exfeed_forward_enable = exfeed_forward_enable;
	}

	public String getExfeed_time() {
		return exfeed_time;
	}

	public void setExfeed_time(String exfeed_time) {
		this.exfeed_time = exfeed_time;
	}

	public String getExfeed_location() {
		return exfeed_location;
	}

	public void setExfeed_location(String exfeed_location) {
		this.exfeed_location = exfeed_location;
	}

	public float getExfeed_lng() {
		return exfeed_lng;
	}

	/**
	 * Same float precision as the other coordinate fields: near latitude 40 the step is 2^-18,
	 * about 0.0000038, so finer values are rounded.
	 */
	public void setExfeed_lng(float exfeed_lng) {
		this.exfeed_lng = exfeed_lng;
	}

	public float getExfeed_lat() {
		return exfeed_lat;
	}

	public void setExfeed_lat(float exfeed_lat) {
		this.exfeed_lat = exfeed_lat;
	}

	public int getExpicfeeds_count() {
		return expicfeeds_count;
	}

	public void setExpicfeeds_count(int expicfeeds_count) {
		this.expicfeeds_count = expicfeeds_count;
	}

	/**
	 * Returns the stored list reference, not a copy, so adding or removing entries through the
	 * result changes this object's list. It is null until setExpicfeeds_list is called, so callers
	 * iterating it must check for null.
	 */
	public List<ExPicFeedEntry> getExpicfeeds_list() {
		return expicfeeds_list;
	}

	/**
	 * Keeps the caller's list by reference, so later changes the caller makes to that list show
	 * through this object; passing null clears it.
	 */
	public void setExpicfeeds_list(List<ExPicFeedEntry> expicfeeds_list) {
		this.expicfeeds_list = expicfeeds_list;
	}

	public int getExfeed_isnew() {
		return exfeed_isnew;
	}

	public void setExfeed_isnew(int exfeed_isnew) {
		this.exfeed_isnew = exfeed_isnew;
	}

	public int getExfeed_delete_enable() {
		return exfeed_delete_enable;
	}

	public void setExfeed_delete_enable(int exfeed_delete_enable) {
		this.exfeed_delete_enable = exfeed_delete_enable;
	}

	public String getExfeed_id() {
		return exfeed_id;
	}

	public void setExfeed_id(String exfeed_id) {
		this.exfeed_id = exfeed_id;
	}

	public String getExfeed_pic_poke() {
		return exfeed_pic_poke;
	}

	public void setExfeed_pic_poke(String exfeed_pic_poke) {
		this.exfeed_pic_poke = exfeed_pic_poke;
	}

	/**
	 * Int flag with no range check; any int is kept as given.
	 */
	public int getExfeed_personal_enable() {
		return exfeed_personal_enable;
	}

	public void setExfeed_personal_enable(int exfeed_personal_enable) {
		this.exfeed_personal_enable = exfeed_personal_enable;
	}
}
