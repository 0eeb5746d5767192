/*
 * Describes one exchange session in the timeline: the user who opened it, the other party, the
 * session type, a first-feed preview and connection success. It also holds several counters, a
 * preview list of feed entries, a reply status and the other party's album visibility. The class
 * has only the default constructor and plain accessors. Coded states are ints with ranges given
 * only in the field comments, and no setter checks them.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class ExsessionsEntry {
	/**
	 * 第一条Feed Session
	 */
	private int exsid;
	/**
	 * 第一条Feed UID
	 */
	private int exs_uid;
	/**
	 * 第一条Feed 昵称
	 */
	private String exs_nickname;
	/**
	 * 第一条Feedavatar
	 */
	private String exs_avatar;
	/**
	 * 对方用户UID
	 */
	private int exs_ouid;
	/**
	 * 对方用户昵称
	 */
	private String exs_onickname;
	/**
	 * 对方头像信息
	 */
	private String exs_oavatar;
	/**
	 * Session类型，信息交流：0，相片交流：1
	 */
	private int exs_type;
	/**
	 * 第一条Feed内容
	 */
	private String exs_firstfeed;
	/**
	 *第一条Feed时间
	 */
	private String exs_firstfeedtime;
	/**
	 * 连接信息隧道的建立是否成功, 1=成功，0=不成功
	 */
	private int exs_success;
	/**
	 * 信息交流被建立者，被动拒绝信息交流次数
	 */
	private int exs_infoex_rejectshow  ;
	/**
	 * 信息交流被建立者，主动回应信息交流次数
	 */
	private int exs_infoex_acceptshow;
	/**
	 * 信息交流被建立者，主动关闭对方数
	 */
	private int exs_infoex_visibleshow;
	/**
	 * 信息交流被建立者，被动关闭对方数
	 */
	private int exs_infoex_invisibleshow;
	/**
	 * 国享相片被建立者,被动拒绝信息交流次数
	 */
	private int exs_picex_rejectshow;
	/**
	 * 国享相片被建立者,主动回应信息交流次数
	 */
	private int exs_picex_visibleshow  ;
	/**
	 * 国享相片被建立者,被动关闭信息交流次数
	 */
	private int exs_picex_invisibleshow  ;
	/**
	 * 模块里面有几个动态
	 */
	private int exfeeds_count ;
	/**
     *feedsCount=1,那么第一条肯定是需要；第二条，我们默认显示三条给Android，客户端读取到有图的则为图片模式，没有则为12条m例
	 */
	private List<ExFeedEntry> exfeeds_list;
	/**0没回，1自己，2对方，3双方都回了
	 * */
	private int exs_favor_status;
	/**
	 * 对方的相簿信息 0仅对方可见，1所有人可见，2不公开
	 */
	private int exs_oalbum_visible;
	
	public int getExsid() {
		return exsid;
	}
	public void setExsid(int exsid) {
		this.exsid = exsid;
	}
	public int getExs_uid() {
		return exs_uid;
	}
	public void setExs_uid(int exs_uid) {
		this.exs_uid = exs_uid;
	}
	public String getExs_nickname() {
		return exs_nickname;
	}
	public void setExs_nickname(String exs_nickname) {
		this.exs_nickname = exs_nickname;
	}
	public String getExs_avatar() {
		return exs_avatar;
	}
	public void setExs_avatar(String exs_avatar) {
		this.exs_avatar = exs_avatar;
	}
	public int getExs_ouid() {
		return exs_ouid;
	}
	public void setExs_ouid(int exs_ouid) {
		this.exs_ouid = exs_ouid;
	}
	public String getExs_onickname() {
		return exs_onickname;
	}
	public void setExs_onickname(String exs_onickname) {
		this.exs_onickname = exs_onickname;
	}
	public String getExs_oavatar() {
		return exs_oavatar;
	}
	public void setExs_oavatar(String exs_oavatar) {
		this.exs_oavatar = exs_oavatar;
	}
	/**
	 * Returns 0 for an information-exchange session and 1 for a photo exchange, per the field
	 * comment. An entry whose type was never set reads 0, the information-exchange type.
	 */
	public int getExs_type() {
		return exs_type;
	}
	public void setExs_type(int exs_type) {
		this.exs_type = exs_type;
	}
	public String getExs_firstfeed() {
		return exs_firstfeed;
	}
	public void setExs_firstfeed(String exs_firstfeed) {
		this.exs_firstfeed = exs_firstfeed;
	}
	public String getExs_firstfeedtime() {
		return exs_firstfeedtime;
	}
	public void setExs_firstfeedtime(String exs_firstfeedtime) {
		this.exs_firstfeedtime = exs_firstfeedtime;
	}
	public int getExs_success() {
		return exs_success;
	}
	public void setExs_success(int exs_success) {
		this.exs_success = exs_success;
	}
	public int getExs_infoex_rejectshow() {
		return exs_infoex_rejectshow;
	}
	/**
	 * The parameter is named exs_infoex_rejectsuc, but the value is stored in
	 * exs_infoex_rejectshow. The name does not select a different field.
	 */
	public void setExs_infoex_rejectshow(int exs_infoex_rejectsuc) {
		this.exs_infoex_rejectshow = exs_infoex_rejectsuc;
	}
	public int getExs_infoex_acceptshow() {
		return exs_infoex_acceptshow;
	}
	/**
	 * The value lands in exs_infoex_acceptshow despite the parameter name exs_infoex_closesucc.
	 */
	public void setExs_infoex_acceptshow(int exs_infoex_closesucc) {
		this.exs_infoex_acceptshow = exs_infoex_closesucc;
	}
	public int getExs_infoex_visibleshow() {
		return exs_infoex_visibleshow;
	}
	/**
	 * The value lands in exs_infoex_visibleshow despite the parameter name exs_ouid_close.
	 */
	public void setExs_infoex_visibleshow(int exs_ouid_close) {
		this.exs_infoex_visibleshow = exs_ouid_close;
	}
	public int getExs_infoex_invisibleshow() {
		return exs_infoex_invisibleshow;
	}
	/**
	 * The value lands in exs_infoex_invisibleshow despite the parameter name exs_infoex_closefail.
	 */
	public void setExs_infoex_invisibleshow(int exs_infoex_closefail) {
		this.exs_infoex_invisibleshow = exs_infoex_closefail;
	}
	public int getExs_picex_rejectshow() {
		return exs_picex_rejectshow;
	}
	/**
	 * The value lands in exs_picex_rejectshow despite the parameter name exs_picex_rejectsucc.
	 */
	public void setExs_picex_rejectshow(int exs_picex_rejectsucc) {
		this.exs_picex_rejectshow = exs_picex_rejectsucc;
	}
	public int getExs_picex_visibleshow() {
		return exs_picex_visibleshow;
	}
	/**
	 * The value lands in exs_picex_visibleshow despite the parameter name exs_picex_acceptsucc.
	 */
	public void setExs_picex_visibleshow(int exs_picex_acceptsucc) {
		this.exs_picex_visibleshow = exs_picex_acceptsucc;
	}
	public int getExs_picex_invisibleshow() {
		return exs_picex_invisibleshow;
	}
	/**
	 * The value lands in exs_picex_invisibleshow despite the parameter name exs_picex_closefail.
	 */
	public void setExs_picex_invisibleshow(int exs_picex_closefail) {
		this.exs_picex_invisibleshow = exs_picex_closefail;
	}
	public int getExfeeds_count() {
		return exfeeds_count;
	}
	/**
	 * Setting the count does not touch exfeeds_list, so a count of 3 with a one-entry list is kept
	 * as given.
	 */
	public void setExfeeds_count(int exfeeds_count) {
		this.exfeeds_count = exfeeds_count;
	}
	public List<ExFeedEntry> getExfeeds_list() {
		return exfeeds_list;
	}
	/**
	 * The list is stored by reference, so later changes made through the caller's list also change
	 * this entry.
	 */
	public void setExfeeds_list(List<ExFeedEntry> exfeeds_list) {
		this.exfeeds_list = exfeeds_list;
	}
	/**0没回，1自己，2对方，3双方都回了
	 * 
	 */
	public int getExs_favor_status() {
		return exs_favor_status;
	}
	/**
	 * 0没回，1自己，2对方，3双方都回了
	 * @param exs_favor_status
	 */
	public void setExs_favor_status(int exs_favor_status) {
		this.exs_favor_status = exs_favor_status;
	}
	/**
	 * 对方的相簿信息 0仅对方可见，1所有人可见，2不公开
	 */
	public int getExs_oalbum_visible() {
		return exs_oalbum_visible;
	}
	/**
	 * 对方的相簿信息 0仅对方可见，1所有人可见，2不公开
	 * @param exs_oalbum_visible
	 */
	public void setExs_oalbum_visible(int exs_oalbum_visible) {
		this.exs_oalbum_visible = exs_oalbum_visible;
	}
	
}
