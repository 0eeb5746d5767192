/*
 * Holds the logged-in user's profile summary: avatar, nickname, mood title, one int flag for each
 * of seven linked external accounts, basic-info completion state and two tip texts. All fields are
 * plain values behind getters and setters with no checks or derivation.
 */
package com.veldatra.bottle.domain;

public class LoginUserInfoEntry {
	private String avatar;//String	当前登录用户的头像
	private String nickname;//String	当前登录用户的昵称
	private String doing;//String	此用户当前的心情标题
	/**
	 * The seven *ok ints are flags read by sign: per their notes any value above 0 means linked,
	 * so 0, the default when unset, and any negative value both mean not linked.
	 */
	private int facebookok;//	Int	是否已经绑定facebook，大于0表示已经绑定。
	private int twitterok;//	Int	是否已经绑定twitter，大于0表示已经绑定。
	/**
	 * By its note qqok alone is not the whole answer; a linked state also depends on an extra
	 * mailbox value that this class does not hold.
	 */
	private int qqok;//	Int	是否已经绑定qq帐号，大于0表示已经绑定。（注意:与额外邮箱一起表示绑定成功与否）
	private int sinaok;//	Int	是否已经绑定新浪微博，大于0表示已经绑定。
	private int tqqok;//	Int	是否已经绑定腾讯微博，大于0表示已经绑定。
	private int renrenok;//	Int	是否已经绑定人人网，大于0表示已经绑定。
	private int doubanok;//	Int	是否已经绑定豆瓣，大于0表示已经绑定。
	private String basicinfo_tip;//	String	基本信息填写提示
	/**
	 * Uses the same above-0 rule as the binding flags; an unset entry reads 0, meaning not yet
	 * completed.
	 */
	private int basicinfo_fullfill;//	Int	基本信息是否完善，大于0表示已经完善过。
	private String basicinfo_intro;//Y	String	信息完善后用户所获得的相应积分说明
	/**
	 * Typed as a string although its note describes a yes or no choice, so its values are text,
	 * not the above-0 ints used by the flags.
	 */
	private String show_postpic_tips;//Y	String	发图片帖子是否显示提示语
	public int getBasicinfo_fullfill() {
		return basicinfo_fullfill;
	}
	public void setBasicinfo_fullfill(int basicinfo_fullfill) {
		this.basicinfo_fullfill = basicinfo_fullfill;
	}
	public String getBasicinfo_tip() {
		return basicinfo_tip;
	}
	public void setBasicinfo_tip(String basicinfo_tip) {
		this.basicinfo_tip = basicinfo_tip;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getDoing() {
		return doing;
	}
	public void setDoing(String doing) {
		this.doing = doing;
	}
	public int getFacebookok() {
		return facebookok;
	}
	public void setFacebookok(int facebookok) {
		this.facebookok = facebookok;
	}
	public int getTwitterok() {
		return twitterok;
	}
	public void setTwitterok(int twitterok) {
		this.twitterok = twitterok;
	}
	public int getQqok() {
		return qqok;
	}
	public void setQqok(int qqok) {
		this.qqok = qqok;
	}
	public int getSinaok() {
		return sinaok;
	}
	public void setSinaok(int sinaok) {
		this.sinaok = sinaok;
	}
	public int getTqqok() {
		return tqqok;
	}
	public void setTqqok(int tqqok) {
		this.tqqok = tqqok;
	}
	public int getRenrenok() {
		return renrenok;
	}
	public void setRenrenok(int renrenok) {
		this.renrenok = renrenok;
	}
	public int getDoubanok() {
		return doubanok;
	}
	public void setDoubanok(int doubanok) {
		this.doubanok = doubanok;
	}
	public String getBasicinfo_intro() {
		return basicinfo_intro;
	}
	public void setBasicinfo_intro(String basicinfo_intro) {
		this.basicinfo_intro = basicinfo_intro;
	}
	public String getShow_postpic_tips() {
		return show_postpic_tips;
	}
	public void setShow_postpic_tips(String show_postpic_tips) {
		this.show_postpic_tips = show_postpic_tips;
	}
	
}
