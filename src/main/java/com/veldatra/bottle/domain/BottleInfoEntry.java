/*
 * Carries the full detail of one bottle for display: its author and feed post, title, tag, text
 * and picture addresses, a set of int permission and state flags, the source bottle's author, post
 * and coordinates, and an earlier finder's post, place and distance. The class only stores values:
 * each field has one getter and one setter that pass it through unchanged, with no checks across
 * fields, so a bt_srcbtid of 0 does not stop the src fields from holding data. Unset ints read 0,
 * floats 0.0f and strings null.
 */
package com.veldatra.bottle.domain;

/**
 * 瓶子基本信息数据结构
 */
public class BottleInfoEntry {

	// 漂流瓶作者用户ID
	private int bt_uid;

	// 漂流瓶作者用户昵称
	private String bt_nickname;

	// 漂流瓶作者用户头象
	private String bt_avatar;

	// 漂流瓶动态内容
	private String bt_feed;

	// 漂流瓶动态时间
	private String bt_time;

	// 漂流瓶动态地址
	private String bt_location;

	// 漂流瓶动态经度
	private float bt_lng;

	// 漂流瓶动态纬度
	private float bt_lat;

	// 漂流瓶的标签名
	private String bt_tag;

	// 漂流瓶的标题
	private String bt_title;

	// 漂流瓶的转发标题
	private String forward_title;

	// 漂流瓶的转发描述
	private String forward_desc;

	// 漂流瓶的内容
	private String bt_content;

	// 漂流瓶做什么
	private String bt_doing;

	// 缩略图地址
	private String bt_smallpic;

	// 大图地址
	private String bt_bigpic;

	// 是否显示地址
	private int bt_showaddress;

	// 是否允许转发
	private int bt_allow_spread;

	// 是否允许复制
	private int bt_copy_enable;

	// 是否允许点赞
	private int bt_like_enable;

	// 图片是否锁定
	private int bt_pic_locked;

	// 是否点过赞
	private int bt_liked;

	// 是否允许涂鸦
	private int bt_allow_tuya;

	// 是否允许查看涂鸦
	private int bt_enable_tuya;

	// 漂流瓶的类型ID
	private int bttypeid;

	// 原漂流瓶ID
	private int bt_srcbtid;

	// 原漂流瓶动态
	private String bt_srcfeed;

	// 原漂流瓶时间
	private String bt_srctime;

	// 原漂流瓶作者用户ID
	private int bt_srcuid;

	// 原漂流瓶经度
	private float bt_srclng;

	// 原漂流瓶作者头像
	private String bt_srcavatar;

	// 原漂流瓶作者昵称
	private String bt_srcnickname;

	// 原漂流瓶地址
	private String bt_srclocation;

	// 原漂流瓶纬度
	private float bt_srclat;

	// 原发现者动态
	private String bt_opfeed;

	// 原发现者时间
	private String bt_optime;

	// 原发现者id
	private int bt_opuid;

	// 原发现者头像
	private String bt_opavatar;

	// 原发现者昵称
	private String bt_opnickname;

	// 原发现者地点
	private String bt_oplocation;

	// 原发现者所处经度
	private float bt_oplng;

	// 原发现者所处纬度
	private float bt_oplat;

	// 用户与原发现者的距离
	private String bt_opdistance;

	// 复制备注文字
	private String bt_copy_info;

	// 关注状态
	private int bt_favor_status;

	// 是否允许放回原处
	private int bt_drop_enable;

	// 是否允许举报
	private int bt_report_enable;

	// 是否允许删除
	private int bt_delete_enable;

	//个人中心是否允许
	private int bt_personal_enable;

	/**
	 * Flag getters here return the raw int; because a fresh instance holds 0 in every int field, a
	 * reader cannot tell an explicit 0 from a field the caller never set.
	 */
	public int getBt_drop_enable() {
		return bt_drop_enable;
	}

	public void setBt_drop_enable(int bt_drop_enable) {
		this.bt_drop_enable = bt_drop_enable;
	}

	public int getBt_report_enable() {
		return bt_report_enable;
	}

	public void setBt_report_enable(int bt_report_enable) {
		this.bt_report_enable = bt_report_enable;
	}

	public int getBt_delete_enable() {
		return bt_delete_enable;
	}

	/**
	 * Like the other enable flags, any int is accepted, including negatives; nothing maps it to a
	 * boolean.
	 */
	public void setBt_delete_enable(int bt_delete_enable) {
		this.bt_delete_enable = bt_delete_enable;
	}

	public int getBttypeid() {
		return bttypeid;
	}

	/**
	 * The type id is stored as given; the class does not tie it to any set of known types.
	 */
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

	/**
	 * bt_feed and bt_content are separate strings; setting one never changes the other.
	 */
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

	/**
	 * Coordinates are float: near 116 degrees the step between neighbouring values is about 7.6e-6
	 * degrees, so finer decimal places are rounded to that step.
	 */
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

	/**
	 * The thumbnail and large picture addresses are independent strings; nothing requires one when
	 * the other is set.
	 */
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

	public int getBt_like_enable() {
		return bt_like_enable;
	}

	public void setBt_like_enable(int bt_like_enable) {
		this.bt_like_enable = bt_like_enable;
	}

	public int getBt_pic_locked() {
		return bt_pic_locked;
	}

	/**
	 * Stored alone; setting it leaves bt_smallpic and bt_bigpic untouched, so their getters return
	 * the addresses whatever this value is.
	 */
	public void setBt_pic_locked(int bt_pic_locked) {
		this.bt_pic_locked = bt_pic_locked;
	}

	public int getBt_liked() {
		return bt_liked;
	}

	/**
	 * bt_liked and bt_like_enable are set separately, so the class allows any liked value
	 * alongside any like_enable value.
	 */
	public void setBt_liked(int bt_liked) {
		this.bt_liked = bt_liked;
	}

	public int getBt_showaddress() {
		return bt_showaddress;
	}

	public void setBt_showaddress(int bt_showaddress) {
		this.bt_showaddress = bt_showaddress;
	}

	public int getBt_allow_tuya() {
		return bt_allow_tuya;
	}

	public void setBt_allow_tuya(int bt_allow_tuya) {
		this.bt_allow_tuya = bt_allow_tuya;
	}

	public int getBt_enable_tuya() {
		return bt_enable_tuya;
	}

	public void setBt_enable_tuya(int bt_enable_tuya) {
		this.bt_enable_tuya = bt_enable_tuya;
	}

	public int getBt_srcbtid() {
		return bt_srcbtid;
	}

	/**
	 * The src fields are filled one by one and no setter here copies or clears the others, so a
	 * caller reusing an instance for another source bottle has to reset each src field it relies
	 * on.
	 */
	public void setBt_srcbtid(int bt_srcbtid) {
		this.bt_srcbtid = bt_srcbtid;
	}

	public String getBt_srcfeed() {
		return bt_srcfeed;
	}

	public void setBt_srcfeed(String bt_srcfeed) {
		this.bt_srcfeed = bt_srcfeed;
	}

	public String getBt_srctime() {
		return bt_srctime;
	}

	public void setBt_srctime(String bt_srctime) {
		this.bt_srctime = bt_srctime;
	}

	public int getBt_srcuid() {
		return bt_srcuid;
	}

	public void setBt_srcuid(int bt_srcuid) {
		this.bt_srcuid = bt_srcuid;
	}

	public float getBt_srclng() {
		return bt_srclng;
	}

	/**
	 * Source longitude and bt_srclat are separate floats with no pairing check.
	 */
	public void setBt_srclng(float bt_srclng) {
		this.bt_srclng = bt_srclng;
	}

	public String getBt_srcavatar() {
		return bt_srcavatar;
	}

	public void setBt_srcavatar(String bt_srcavatar) {
		this.bt_srcavatar = bt_srcavatar;
	}

	public String getBt_srcnickname() {
		return bt_srcnickname;
	}

	public void setBt_srcnickname(String bt_srcnickname) {
		this.bt_srcnickname = bt_srcnickname;
	}

	public String getBt_srclocation() {
		return bt_srclocation;
	}

	public void setBt_srclocation(String bt_srclocation) {
		this.bt_srclocation = bt_srclocation;
	}

	public float getBt_srclat() {
		return bt_srclat;
	}

	public void setBt_srclat(float bt_srclat) {
		this.bt_srclat = bt_srclat;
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

	/**
	 * The op fields parallel the src fields but are stored separately; an op user id can be set
	 * while the matching op name, avatar and place stay null.
	 */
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

	/**
	 * Distance is text, not a number, so no unit conversion or comparison happens here; it is
	 * returned exactly as set.
	 */
	public void setBt_opdistance(String bt_opdistance) {
		this.bt_opdistance = bt_opdistance;
	}

	public String getBt_copy_info() {
		return bt_copy_info;
	}

	/**
	 * Stored even when bt_copy_enable is 0; the two fields have no link inside this class.
	 */
	public void setBt_copy_info(String bt_copy_info) {
		this.bt_copy_info = bt_copy_info;
	}

	public int getBt_favor_status() {
		return bt_favor_status;
	}

	/**
	 * Any int is accepted; the class defines no states for it.
	 */
	public void setBt_favor_status(int bt_favor_status) {
		this.bt_favor_status = bt_favor_status;
	}

	public String getBt_title() {
		return bt_title;
	}

	public void setBt_title(String bt_title) {
		this.bt_title = bt_title;
	}

	public String getForward_title() {
		return forward_title;
	}

	/**
	 * forward_title and forward_desc are independent of bt_title; setting the bottle title leaves
	 * both forward strings as they were.
	 */
	public void setForward_title(String forward_title) {
		this.forward_title = forward_title;
	}

	public String getForward_desc() {
		return forward_desc;
	}

	public void setForward_desc(String forward_desc) {
		this.forward_desc = forward_desc;
	}

	public int getBt_personal_enable() {
		return bt_personal_enable;
	}

	/**
	 * Like the other enable flags it is stored as given and starts at 0 on a new instance.
	 */
	public void setBt_personal_enable(int bt_personal_enable) {
		this.bt_personal_enable = bt_personal_enable;
	}

}
