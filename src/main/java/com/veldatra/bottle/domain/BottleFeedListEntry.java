/*
 * Holds one feed list entry with every field that BottleFeedEntry has, plus three permission
 * switches and three location_* ints. BottleFeedListInfo carries a list of these. The two classes
 * share no parent type, so moving data from one to the other means copying field by field. Every
 * method is an unchecked getter or setter, and fields sit between the accessors in no fixed order,
 * which leaves their defaults of 0, 0.0f or null unchanged.
 */
package com.veldatra.bottle.domain;

/**
 * 评论实体
 *
 */
public class BottleFeedListEntry {



    /**
     * Declared first, though its accessors appear further down.
     */
    private int feed_uid;

    /**
     * Accessors for the three switches come before the fields they read and write.
     */
    public int getFeed_report_enable() {
		return feed_report_enable;
	}

	public void setFeed_report_enable(int feed_report_enable) {
		this.feed_report_enable = feed_report_enable;
	}

	public int getFeed_delete_enable() {
		return feed_delete_enable;
	}

	public void setFeed_delete_enable(int feed_delete_enable) {
		this.feed_delete_enable = feed_delete_enable;
	}

	public int getFeed_invisible_enable() {
		return feed_invisible_enable;
	}

	public void setFeed_invisible_enable(int feed_invisible_enable) {
		this.feed_invisible_enable = feed_invisible_enable;
	}

	/**
	 * An unset switch reads 0, which is neither of the two values noted on each of these three
	 * fields.
	 */
	private int feed_delete_enable;//1，可删除，2不可删除
    private int feed_invisible_enable;//1,可隐身，2不可隐身
    private int feed_report_enable;//1,可被采集，2不可被采集

	public int getFeed_uid() {
        return feed_uid;
    }

    public void setFeed_uid(int feed_uid) {
        this.feed_uid = feed_uid;
    }

    public int getFeed_type() {
        return feed_type;
    }

    public void setFeed_type(int feed_type) {
        this.feed_type = feed_type;
    }

    private int feed_type;

    public String getFeed_nickname() {
        return feed_nickname;
    }

    public void setFeed_nickname(String feed_nickname) {
        this.feed_nickname = feed_nickname;
    }

    public String getFeed_avatar() {
        return feed_avatar;
    }

    public void setFeed_avatar(String feed_avatar) {
        this.feed_avatar = feed_avatar;
    }

    private String feed_nickname;
    private String feed_avatar;
    /**
     * commentid and location_objid are separate ints; neither is ever set from the other.
     */
    private int commentid;

    public int getCommentid() {
        return commentid;
    }

    public void setCommentid(int commentid) {
        this.commentid = commentid;
    }

    public String getFeed_content() {
        return feed_content;
    }

    public void setFeed_content(String feed_content) {
        this.feed_content = feed_content;
    }

    public String getFeed_replycomment() {
        return feed_replycomment;
    }

    public void setFeed_replycomment(String feed_replycomment) {
        this.feed_replycomment = feed_replycomment;
    }

    public String getFeed_commentpic() {
        return feed_commentpic;
    }

    public void setFeed_commentpic(String feed_commentpic) {
        this.feed_commentpic = feed_commentpic;
    }

    public String getFeed_commentpic_big() {
        return feed_commentpic_big;
    }

    public void setFeed_commentpic_big(String feed_commentpic_big) {
        this.feed_commentpic_big = feed_commentpic_big;
    }

    /**
     * Content, reply and the two picture links are independent strings; setting one leaves the
     * others as they were.
     */
    private String feed_content;
    private String feed_replycomment;
    private String feed_commentpic;
    private String feed_commentpic_big;


    private String feed_time;
    private String feed_location;
    /**
     * Floats hold about seven significant digits, so a set coordinate comes back only
     * approximately.
     */
    private float feed_lng;
    private float feed_lat;
    /**
     * Kept as an int rather than a boolean; the setter stores any value unchanged.
     */
    private int feed_isnew;

    public String getFeed_commentpic_tuya() {
        return feed_commentpic_tuya;
    }

    public void setFeed_commentpic_tuya(String feed_commentpic_tuya) {
        this.feed_commentpic_tuya = feed_commentpic_tuya;
    }

    private String feed_commentpic_tuya;//图涂雅图片

    public int getLocation_delete_enable() {
        return location_delete_enable;
    }

    public void setLocation_delete_enable(int location_delete_enable) {
        this.location_delete_enable = location_delete_enable;
    }

    /**
     * Separate from feed_delete_enable; setting one leaves the other as it was.
     */
    private int location_delete_enable;

    public int getLocation_objtype() {
        return location_objtype;
    }

    public void setLocation_objtype(int location_objtype) {
        this.location_objtype = location_objtype;
    }

    /**
     * location_objtype and location_objid are stored side by side, but nothing here checks that
     * both are set together.
     */
    private int location_objtype;

    public int getLocation_objid() {
        return location_objid;
    }

    public void setLocation_objid(int location_objid) {
        this.location_objid = location_objid;
    }

    private int location_objid;//漂流瓶id


    /**
     * Like the other picture links, null until its setter runs.
     */
    public String getFeed_pokepic() {
        return feed_pokepic;
    }

    public void setFeed_pokepic(String feed_pokepic) {
        this.feed_pokepic = feed_pokepic;
    }

    private String feed_pokepic;
    private int feed_personal_enable;//1可转发, 2不可转发

    public int getFeed_personal_enable() {
        return feed_personal_enable;
    }

    public void setFeed_personal_enable(int feed_personal_enable) {
        this.feed_personal_enable = feed_personal_enable;
    }


    public String getFeed_time() {
        return feed_time;
    }

    public void setFeed_time(String feed_time) {
        this.feed_time = feed_time;
    }

    public String getFeed_location() {
        return feed_location;
    }

    public void setFeed_location(String feed_location) {
        this.feed_location = feed_location;
    }

    public float getFeed_lng() {
        return feed_lng;
    }

    public void setFeed_lng(float feed_lng) {
        this.feed_lng = feed_lng;
    }

    public float getFeed_lat() {
        return feed_lat;
    }

    public void setFeed_lat(float feed_lat) {
        this.feed_lat = feed_lat;
    }

    public int getFeed_isnew() {
        return feed_isnew;
    }

    public void setFeed_isnew(int feed_isnew) {
        this.feed_isnew = feed_isnew;
    }

}
