/*
 * Holds one footprint item from a friend's trail: text, picture id, time, sender identity, a small
 * picture address and a new-item flag. Only the default constructor exists, so strings start null
 * and ints start 0.
 */
package com.veldatra.bottle.domain;

/**
 * 听不到 footPrints_list：客户端读取好友的足迹列表显示信息内容结构：
fp_content:动态文字内容
fp_picid: PICID，这个因为回复两个都是PICID所以填写风格需要
fp_time:动态时间
fp_uid:发送方的用户UID
fp_nickname ：发送方的昵称
fp_avatar：发送方的头像URL地址
fp_smallpic：发送方的图片URL地址,如果为空表示只是显示纯文本
isnew: 如果为1，代表新来的
*/
public class FootPrintsEntry {
	private String fp_content;
	/**
	 * The picture id is an int that reads 0 when unset. Nothing here tells that apart from an id
	 * set to 0.
	 */
	private int fp_picid;
	private String fp_time;
	private int fp_uid;
	private String fp_nickname;
	private String fp_avatar;
	private String fp_smallpic;
	/**
	 * 如果为1，代表新来的
	 */
	private int isnew;
	/**
	 * The accessors start with the sender fields but cover all eight fields one to one, with no
	 * checks.
	 */
	public int getFp_uid() {
		return fp_uid;
	}
	public void setFp_uid(int fp_uid) {
		this.fp_uid = fp_uid;
	}
	public String getFp_nickname() {
		return fp_nickname;
	}
	public void setFp_nickname(String fp_nickname) {
		this.fp_nickname = fp_nickname;
	}
	public String getFp_avatar() {
		return fp_avatar;
	}
	public void setFp_avatar(String fp_avatar) {
		this.fp_avatar = fp_avatar;
	}

	public String getFp_content() {
		return fp_content;
	}
	public void setFp_content(String fp_content) {
		this.fp_content = fp_content;
	}
	public int getFp_picid() {
		return fp_picid;
	}
	public void setFp_picid(int fp_picid) {
		this.fp_picid = fp_picid;
	}
	public String getFp_time() {
		return fp_time;
	}
	public void setFp_time(String fp_time) {
		this.fp_time = fp_time;
	}
	/**
	 * The class comment says an empty address marks a text-only item. An unset field is null
	 * rather than empty, so a check should cover both.
	 */
	public String getFp_smallpic() {
		return fp_smallpic;
	}
	public void setFp_smallpic(String fp_smallpic) {
		this.fp_smallpic = fp_smallpic;
	}
	/**
	 * 如果为1，代表新来的
	 */
	public int getIsnew() {
		return isnew;
	}
	/**
	 * 如果为1，代表新来的
	 */
	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
	
	
	
}
