/*
 * Gathers one user's space data in flat mutable fields: identity and avatars, location and text, a
 * block of relation strings, scoring counters, several int settings and a list of avatar history
 * entries. Every field is read and written through a plain getter/setter pair with no validation,
 * conversion or derived value, so the class keeps no rule that links one field to another. Ints
 * start at 0 and references at null until set, so a setting that was never filled looks the same
 * as one set to 0.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class SpaceEntry {
	/**
	 * uid is an int, so it defaults to 0, and a zero here may only mean the field was never
	 * filled.
	 */
	private int uid;// 用户id
	private String nickname;// 昵称
	/**
	 * This class accepts any int for sex and defines no constants for the allowed values.
	 */
	private int sex;// 性别
	/**
	 * Stored as an int rather than a boolean, so values other than the two cases the note implies
	 * are accepted without complaint.
	 */
	private int space_type;// 是否只看只看有图片的瓶图
	private int album_visible;// 相册的显示设置
	/**
	 * avatar and avatar_small are independent strings; setting one never updates the other.
	 */
	private String avatar;// 大头像
	private String avatar_small;//小头像
	/**
	 * country and city share the same note but are separate fields, each set on its own.
	 */
	private String country;// 来自
	private String city;// 来自
	private String memo;// 签名
	private String doing;// 这一刻的想法
	/**
	 * Each relation_ field from here down to relation_sameworkcity is an independent String, null
	 * until set, with its own get/set methods.
	 */
	private String relation_twitter;// twitter
	private String relation_facebook;// facebook
	private String relation_sina;// 新浪微博
	private String relation_tqq;// 腾讯微博
	private String relation_renren;// 人人网
	private String relation_douban;// 豆瓣
	private String relation_qq;// QQ
	private String relation_mobile;// 手机号
	private String relation_schoolmate;// 同学
	private String relation_sameresidecity;// 同居地
	private String relation_samebirthcity;// 同出生地
	private String relation_sameworkcity;// 同上班地
	private String groupname;// 用户组
	/**
	 * credit, exp, ttcredit and ttexp are separate int counters; none is computed from another,
	 * and all of them accept negative values.
	 */
	private int credit;// 积分
	private int exp;// 经验值
	private int ttcredit;// 听听校园币
	private int ttexp;// 听听校园经验值
	/**
	 * level is a String while level_star is an int, and this class never converts one into the
	 * other.
	 */
	private String level;// 当前等级
	/**
	 * The int settings from picex_show through info_visible work as switches or modes but are
	 * stored as plain ints, so callers must agree on which values mean what.
	 */
	private int picex_show;// 瓶图新鲜度开关
	private int infoex_show;// 资料新鲜度开关
	private int friend_show;// 显示好友的开关
	private int blacklist_show;// 显示黑名单的开关
	private int sendmsg_mode;// 发送私信的模式设置
	private int info_visible;// 百科档案是否显示
	/**
	 * trick_prompt has no note beside it; it is a plain String with the same get/set access as the
	 * other fields.
	 */
	private String trick_prompt;
	/**
	 * excredit_count is stored, not derived, so nothing keeps it equal to excredit_goodcount plus
	 * excredit_badcount; it can hold 5, for example, while the two parts are 3 and 1.
	 */
	private int excredit_count;//评分计数
	private int excredit_goodcount;//好评数
	private int excredit_badcount;//差评数
	private int level_star;//等级星级
	/**
	 * The list reference is stored and returned as given, so a caller that changes the list it
	 * passed in or got back also changes this entry's history; the field is null until set.
	 */
	private List<AvatarEntry> avatars_list;// 头像历史

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getSpace_type() {
		return space_type;
	}

	public void setSpace_type(int space_type) {
		this.space_type = space_type;
	}

	public int getAlbum_visible() {
		return album_visible;
	}

	public void setAlbum_visible(int album_visible) {
		this.album_visible = album_visible;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getDoing() {
		return doing;
	}

	public void setDoing(String doing) {
		this.doing = doing;
	}

	public String getRelation_twitter() {
		return relation_twitter;
	}

	public void setRelation_twitter(String relation_twitter) {
		this.relation_twitter = relation_twitter;
	}

	public String getRelation_facebook() {
		return relation_facebook;
	}

	public void setRelation_facebook(String relation_facebook) {
		this.relation_facebook = relation_facebook;
	}

	public String getRelation_sina() {
		return relation_sina;
	}

	public void setRelation_sina(String relation_sina) {
		this.relation_sina = relation_sina;
	}

	public String getRelation_tqq() {
		return relation_tqq;
	}

	public void setRelation_tqq(String relation_tqq) {
		this.relation_tqq = relation_tqq;
	}

	public String getRelation_renren() {
		return relation_renren;
	}

	public void setRelation_renren(String relation_renren) {
		this.relation_renren = relation_renren;
	}

	public String getRelation_douban() {
		return relation_douban;
	}

	public void setRelation_douban(String relation_douban) {
		this.relation_douban = relation_douban;
	}

	public String getRelation_qq() {
		return relation_qq;
	}

	public void setRelation_qq(String relation_qq) {
		this.relation_qq = relation_qq;
	}

	public String getRelation_schoolmate() {
		return relation_schoolmate;
	}

	public void setRelation_schoolmate(String relation_schoolmate) {
		this.relation_schoolmate = relation_schoolmate;
	}

	public String getRelation_sameresidecity() {
		return relation_sameresidecity;
	}

	public void setRelation_sameresidecity(String relation_sameresidecity) {
		this.relation_sameresidecity = relation_sameresidecity;
	}

	public String getRelation_samebirthcity() {
		return relation_samebirthcity;
	}

	public void setRelation_samebirthcity(String relation_samebirthcity) {
		this.relation_samebirthcity = relation_samebirthcity;
	}

	public String getRelation_sameworkcity() {
		return relation_sameworkcity;
	}

	public void setRelation_sameworkcity(String relation_sameworkcity) {
		this.relation_sameworkcity = relation_sameworkcity;
	}

	public String getGroupname() {
		return groupname;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	/**
	 * These accessors sit out of declaration order, which changes nothing, since each pair touches
	 * only its own field.
	 */
	public String getAvatar_small() {
		return avatar_small;
	}

	public void setAvatar_small(String avatar_small) {
		this.avatar_small = avatar_small;
	}

	public String getRelation_mobile() {
		return relation_mobile;
	}

	public void setRelation_mobile(String relation_mobile) {
		this.relation_mobile = relation_mobile;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public int getTtcredit() {
		return ttcredit;
	}

	public void setTtcredit(int ttcredit) {
		this.ttcredit = ttcredit;
	}

	public int getTtexp() {
		return ttexp;
	}

	public void setTtexp(int ttexp) {
		this.ttexp = ttexp;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public int getPicex_show() {
		return picex_show;
	}

	public void setPicex_show(int picex_show) {
		this.picex_show = picex_show;
	}

	public int getInfoex_show() {
		return infoex_show;
	}

	public void setInfoex_show(int infoex_show) {
		this.infoex_show = infoex_show;
	}

	public int getFriend_show() {
		return friend_show;
	}

	public void setFriend_show(int friend_show) {
		this.friend_show = friend_show;
	}

	public int getBlacklist_show() {
		return blacklist_show;
	}

	public void setBlacklist_show(int blacklist_show) {
		this.blacklist_show = blacklist_show;
	}

	public int getSendmsg_mode() {
		return sendmsg_mode;
	}

	public void setSendmsg_mode(int sendmsg_mode) {
		this.sendmsg_mode = sendmsg_mode;
	}

	public int getInfo_visible() {
		return info_visible;
	}

	public void setInfo_visible(int info_visible) {
		this.info_visible = info_visible;
	}

	public List<AvatarEntry> getAvatars_list() {
		return avatars_list;
	}

	public void setAvatars_list(List<AvatarEntry> avatars_list) {
		this.avatars_list = avatars_list;
	}

	public String getTrick_prompt() {
		return trick_prompt;
	}

	public void setTrick_prompt(String trick_prompt) {
		this.trick_prompt = trick_prompt;
	}

	public int getExcredit_count() {
		return excredit_count;
	}

	public void setExcredit_count(int excredit_count) {
		this.excredit_count = excredit_count;
	}

	public int getExcredit_goodcount() {
		return excredit_goodcount;
	}

	public void setExcredit_goodcount(int excredit_goodcount) {
		this.excredit_goodcount = excredit_goodcount;
	}

	public int getExcredit_badcount() {
		return excredit_badcount;
	}

	public void setExcredit_badcount(int excredit_badcount) {
		this.excredit_badcount = excredit_badcount;
	}

	public int getLevel_star() {
		return level_star;
	}

	public void setLevel_star(int level_star) {
		this.level_star = level_star;
	}

}
