/*
 * Holds one past feed item as mutable fields: author id, nickname and avatar, content and comment
 * text, a string id, picture ids and URLs, several int flags, time and location with float
 * coordinates, and a list of ExPicFeedEntry items with a separate count. Each accessor reads or
 * writes one field with no validation or side effect. Ints read 0, floats 0.0 and strings and the
 * list null until set. The picture list setter takes an ArrayList while the field and getter use
 * List.
 */
package com.veldatra.bottle.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * 往期动态对象
 */
public class ExFeedEntry {
    /** 发布人UID */
    private int exfeed_uid;
    /** 动态类型 */
    private int exfeed_type;
    /** 发布人昵称 */
    private String exfeed_nickname;
    /** 发布人头像 */
    private String exfeed_avatar;
    /** 动态内容 */
    private String exfeed_content;
    /** 动态评论 */
    private String exfeed_comment;
    /**漂流瓶标识（漂流瓶有效）*/
	private String exfeed_id;
    /** 动态图片ID */
    private int exfeed_picid;
    /** 动态图片（小图） */
    private String exfeed_pic;
    /** 动态图片（高清图） */
    private String exfeed_pic_big;
    /** 该图片是否赞过了 */
    private int exfeed_pic_liked;
    /** 该图片是否锁定 */
    private int exfeed_pic_locked;
    /** 是否可以赞 */
    private int exfeed_like_enable;
    /** 动态发布时间 */
    private String exfeed_time;
    /** 是否可以转发 */
    private int exfeed_forward_enable;
    /** 动态地理位置 */
    private String exfeed_location;
    /** 动态经度 */
    private float exfeed_lng;
    /** 动态纬度 */
    private float exfeed_lat;
    /** 往期图片动态对象 */
    private List<ExPicFeedEntry> expicfeeds_list;
    /** 往期图片信息数量 */
    private int expicfeeds_count;
    /** 标识此动态是否为最新 */
    private int exfeed_isnew;
    /** 贴图数据 */
    private String exfeed_pic_tuya;
    /** 是否允许贴图 */
    private int exfeed_pic_allowtuya;
    /** 图片是否有贴图 */
    private int exfeed_pic_enabletuya;
    /** 贴图原始图片ID */
    private int exfeed_pic_srcpicid;
    /** 是否允许删除 */
    private int exfeed_delete_enable;
    
    /** 戳一下图片小图地址*/
    private String exfeed_pic_poke;
    
    /** 是否显示个人评论 */
    private int exfeed_personal_enable;
    
    /**
     * Returns 0 when never set, the same as an explicit uid of 0.
     */
    public int getExfeed_uid() {
        return exfeed_uid;
    }

    public void setExfeed_uid(int exfeed_uid) {
        this.exfeed_uid = exfeed_uid;
    }

    /**
     * The type is a bare int that this class never interprets.
     */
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

    /**
     * Independent of exfeed_pic_srcpicid; setting one leaves the other unchanged.
     */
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

    /**
     * Stored as an int, so values other than 0 and 1 are kept as given.
     */
    public int getExfeed_pic_liked() {
        return exfeed_pic_liked;
    }

    public void setExfeed_pic_liked(int exfeed_pic_liked) {
        this.exfeed_pic_liked = exfeed_pic_liked;
    }

    /**
     * The locked flag is a separate field from the liked and like-enable flags, with no rule
     * linking them.
     */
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

    /**
     * A String with no parsing, kept in whatever format the setter received.
     */
    public String getExfeed_time() {
        return exfeed_time;
    }

    public void setExfeed_time(String exfeed_time) {
        this.exfeed_time = exfeed_time;
    }

    public int getExfeed_forward_enable() {
        return exfeed_forward_enable;
    }

    public void setExfeed_forward_enable(int exfeed_forward_enable) {
        this.exfeed_forward_enable = exfeed_forward_enable;
    }

    public String getExfeed_location() {
        return exfeed_location;
    }

    public void setExfeed_location(String exfeed_location) {
        this.exfeed_location = exfeed_location;
    }

    /**
     * A float keeps about seven significant digits, so a longitude such as 116.397128 is held only
     * to within about 0.000004; unset reads 0.0.
     */
    public float getExfeed_lng() {
        return exfeed_lng;
    }

    public void setExfeed_lng(float exfeed_lng) {
        this.exfeed_lng = exfeed_lng;
    }

    /**
     * Same float precision and 0.0 default as the longitude.
     */
    public float getExfeed_lat() {
        return exfeed_lat;
    }

    public void setExfeed_lat(float exfeed_lat) {
        this.exfeed_lat = exfeed_lat;
    }

    /**
     * Stored separately from expicfeeds_list and never computed from it, so it can differ from the
     * list's size.
     */
    public void setExpicfeeds_count(int expicfeeds_count) {
        this.expicfeeds_count = expicfeeds_count;
    }

    public int getExpicfeeds_count() {
        return expicfeeds_count;
    }

    /**
     * Only an ArrayList can be passed, although the field is a List; a list of another type must
     * first be copied into an ArrayList.
     */
    public void setExpicfeeds_list(ArrayList<ExPicFeedEntry> expicfeeds_list) {
        this.expicfeeds_list = expicfeeds_list;
    }

    /**
     * Returns the stored list reference itself, not a copy, or null if never set.
     */
    public List<ExPicFeedEntry> getExpicfeeds_list() {
        return expicfeeds_list;
    }

    /**
     * Another bare int flag with no range check.
     */
    public int getExfeed_isnew() {
        return exfeed_isnew;
    }

    public void setExfeed_isnew(int exfeed_isnew) {
        this.exfeed_isnew = exfeed_isnew;
    }

    /**
     * Stored as a plain string; it is not checked against the two tuya flags below.
     */
    public String getExfeed_pic_tuya() {
        return exfeed_pic_tuya;
    }

    public void setExfeed_pic_tuya(String exfeed_pic_tuya) {
        this.exfeed_pic_tuya = exfeed_pic_tuya;
    }

    /**
     * Separate from exfeed_pic_enabletuya; the two tuya flags are never reconciled here.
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

    /**
     * Returns 0 when no source picture id was set.
     */
    public int getExfeed_pic_srcpicid() {
        return exfeed_pic_srcpicid;
    }

    public void setExfeed_pic_srcpicid(int exfeed_pic_srcpicid) {
        this.exfeed_pic_srcpicid = exfeed_pic_srcpicid;
    }

    /**
     * An int rather than a boolean, so any value is returned unchanged.
     */
    public int getExfeed_delete_enable() {
        return exfeed_delete_enable;
    }

    public void setExfeed_delete_enable(int exfeed_delete_enable) {
        this.exfeed_delete_enable = exfeed_delete_enable;
    }

    /**
     * Unlike the int ids here, this id is a String, so a value such as "007" keeps its leading
     * zeros.
     */
    public String getExfeed_id() {
        return exfeed_id;
    }

    public void setExfeed_id(String exfeed_id) {
        this.exfeed_id = exfeed_id;
    }

    /**
     * Null until set; stored apart from the other picture URLs.
     */
    public String getExfeed_pic_poke() {
        return exfeed_pic_poke;
    }

    public void setExfeed_pic_poke(String exfeed_pic_poke) {
        this.exfeed_pic_poke = exfeed_pic_poke;
    }

    /**
     * Another bare int flag with no range check; 0 when never set.
     */
    public int getExfeed_personal_enable() {
        return exfeed_personal_enable;
    }

    public void setExfeed_personal_enable(int exfeed_personal_enable) {
        this.exfeed_personal_enable = exfeed_personal_enable;
    }
}
