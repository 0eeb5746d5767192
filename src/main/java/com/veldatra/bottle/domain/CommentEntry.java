/*
 * Holds one comment as mutable fields: ids of the comment and its author, author nickname and
 * avatar, text, a time string, a location string with float longitude and latitude, tuya picture
 * fields, a poke picture string and a delete flag. A second group of location_*_2 fields carries
 * an object type, object id and delete flag of its own. Each accessor reads or writes one field
 * with no validation, so ints default to 0, floats to 0.0 and strings to null until set.
 */
package com.veldatra.bottle.domain;

/**
 * 评论对象
 */
public class CommentEntry {
    /** 二次定位类型 */
    private int location_objtype_2;
    /** 二次定位对象ID */
    private int location_objid_2;
    /** 是否可以删除 */
    private int location_delete_enable_2;

    /** 评论ID */
    private int commentid;
    /** 评论类型 */
    private int comment_type;
    /** 发布人ID */
    private int comment_uid;
    /** 发布人昵称 */
    private String comment_nickname;
    /** 发布人头像 */
    private String comment_avatar;
    /** 评论内容 */
    private String comment_content;
    /** 评论内部评论 */
    private String comment_replycomment;
    /** 评论时间 */
    private String comment_time;
    /** 评论用户发表的地理位置 */
    private String comment_location;
    /** 评论用户发表的地理位置经度 */
    private float comment_lng;
    /** 评论用户发表的地理位置纬度 */
    private float comment_lat;
    /** 是否可以删除 */
    private int comment_delete_enable;
    /** 回复贴图ID */
    private int comment_tuyapicid;
    /** 回复贴图小图 */
    private String comment_tuyapic_small;
    /** 回复贴图大图 */
    private String comment_tuyapic_big;
    /** 回复贴图数据 */
    private String comment_tuyapic_tuya;
    
    /** 戳一下图片地址*/
    private String comment_pokepic;
    
    /**
     * The type is a bare int that this class never interprets, so any value is stored and returned
     * unchanged.
     */
    public int getComment_type() {
        return comment_type;
    }

    public void setComment_type(int comment_type) {
        this.comment_type = comment_type;
    }

    /**
     * Reads 0 when no tuya picture id was set; the small, big and tuya strings below are separate
     * fields and are not tied to this id.
     */
    public int getComment_tuyapicid() {
        return comment_tuyapicid;
    }

    public void setComment_tuyapicid(int comment_tuyapicid) {
        this.comment_tuyapicid = comment_tuyapicid;
    }

    public String getComment_tuyapic_small() {
        return comment_tuyapic_small;
    }

    public void setComment_tuyapic_small(String comment_tuyapic_small) {
        this.comment_tuyapic_small = comment_tuyapic_small;
    }

    public String getComment_tuyapic_big() {
        return comment_tuyapic_big;
    }

    public void setComment_tuyapic_big(String comment_tuyapic_big) {
        this.comment_tuyapic_big = comment_tuyapic_big;
    }

    public String getComment_tuyapic_tuya() {
        return comment_tuyapic_tuya;
    }

    public void setComment_tuyapic_tuya(String comment_tuyapic_tuya) {
        this.comment_tuyapic_tuya = comment_tuyapic_tuya;
    }

    /**
     * A separate flag from comment_delete_enable; setting one leaves the other unchanged.
     */
    public int getLocation_delete_enable_2() {
        return location_delete_enable_2;
    }

    public void setLocation_delete_enable_2(int location_delete_enable_2) {
        this.location_delete_enable_2 = location_delete_enable_2;
    }

    /**
     * Part of the _2 group, which has no link to the comment's own id or type fields.
     */
    public int getLocation_objtype_2() {
        return location_objtype_2;
    }

    public void setLocation_objtype_2(int location_objtype_2) {
        this.location_objtype_2 = location_objtype_2;
    }

    public int getLocation_objid_2() {
        return location_objid_2;
    }

    public void setLocation_objid_2(int location_objid_2) {
        this.location_objid_2 = location_objid_2;
    }

    /**
     * Returns 0 when never set, the same as an explicit id of 0.
     */
    public int getCommentid() {
        return commentid;
    }

    public void setCommentid(int commentid) {
        this.commentid = commentid;
    }

    public int getComment_uid() {
        return comment_uid;
    }

    public void setComment_uid(int comment_uid) {
        this.comment_uid = comment_uid;
    }

    public String getComment_nickname() {
        return comment_nickname;
    }

    public void setComment_nickname(String comment_nickname) {
        this.comment_nickname = comment_nickname;
    }

    public String getComment_avatar() {
        return comment_avatar;
    }

    public void setComment_avatar(String comment_avatar) {
        this.comment_avatar = comment_avatar;
    }

    public String getComment_content() {
        return comment_content;
    }

    public void setComment_content(String comment_content) {
        this.comment_content = comment_content;
	}

    /**
     * Held as a plain String, not as a nested CommentEntry, so it carries only text.
     */
    public String getComment_replycomment() {
        return comment_replycomment;
    }

    public void setComment_replycomment(String comment_replycomment) {
        this.comment_replycomment = comment_replycomment;
    }

    /**
     * Kept as a String with no parsing, so its format is whatever the setter received.
     */
    public String getComment_time() {
        return comment_time;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    public String getComment_location() {
        return comment_location;
    }

    public void setComment_location(String comment_location) {
        this.comment_location = comment_location;
    }

    /**
     * A float keeps about seven significant digits: a longitude such as 116.397128 is stored only
     * to within about 0.000004, and an unset value reads 0.0, the same as a real zero coordinate.
     */
    public float getComment_lng() {
        return comment_lng;
    }

    public void setComment_lng(float comment_lng) {
        this.comment_lng = comment_lng;
    }

    /**
     * Same float precision and 0.0 default as the longitude.
     */
    public float getComment_lat() {
        return comment_lat;
    }

    public void setComment_lat(float comment_lat) {
        this.comment_lat = comment_lat;
    }

    /**
     * An int rather than a boolean, so values other than 0 and 1 are kept as given.
     */
    public int getComment_delete_enable() {
        return comment_delete_enable;
    }

    public void setComment_delete_enable(int comment_delete_enable) {
        this.comment_delete_enable = comment_delete_enable;
    }

    /**
     * Null until set; stored apart from the tuya picture fields.
     */
    public String getComment_pokepic() {
        return comment_pokepic;
    }

    public void setComment_pokepic(String comment_pokepic) {
        this.comment_pokepic = comment_pokepic;
    }

}
