/*
 * Holds a set of independent int counters plus two strings, all read and written through plain
 * getter/setter pairs with no validation or derived values. Every counter starts at 0 and both
 * strings start null until set, so a caller cannot tell an unset count from a real zero.
 */
package com.veldatra.bottle.domain;

public class PushNoticeInfo {
	/**
	 * Unlike the fields below it, this counter has no inline note; like them, it accepts any int,
	 * including negatives.
	 */
	private int new_task_count;
	private int new_notice_count; // 新通知数
	private int new_message_count; // 新私信数
	private int new_btfeed_count; // 新的点滴数
	private int new_exfeed_count; // 新的示爱数
	/**
	 * These two strings are set independently, so nothing ties the content to the avatar or keeps
	 * either in step with new_message_count.
	 */
	private String message_content; // 最新一条私信内容
	private String message_avatar; // 最新一条私信作者头像
	private int new_maybeknow_count;// 可能认识的人数
	private int new_picfeed_count;// 瓶图数

	public int getNew_task_count() {
		return new_task_count;
	}

	public void setNew_task_count(int new_task_count) {
		this.new_task_count = new_task_count;
	}

	public int getNew_notice_count() {
		return new_notice_count;
	}

	public void setNew_notice_count(int new_notice_count) {
		this.new_notice_count = new_notice_count;
	}

	public int getNew_message_count() {
		return new_message_count;
	}

	public void setNew_message_count(int new_message_count) {
		this.new_message_count = new_message_count;
	}

	public int getNew_btfeed_count() {
		return new_btfeed_count;
	}

	public void setNew_btfeed_count(int new_btfeed_count) {
		this.new_btfeed_count = new_btfeed_count;
	}

	public int getNew_exfeed_count() {
		return new_exfeed_count;
	}

	public void setNew_exfeed_count(int new_exfeed_count) {
		this.new_exfeed_count = new_exfeed_count;
	}

	public String getMessage_content() {
		return message_content;
	}

	public void setMessage_content(String message_content) {
		this.message_content = message_content;
	}

	public String getMessage_avatar() {
		return message_avatar;
	}

	public void setMessage_avatar(String message_avatar) {
		this.message_avatar = message_avatar;
	}

	public int getNew_maybeknow_count() {
		return new_maybeknow_count;
	}

	public void setNew_maybeknow_count(int new_maybeknow_count) {
		this.new_maybeknow_count = new_maybeknow_count;
	}

	public int getNew_picfeed_count() {
		return new_picfeed_count;
	}

	public void setNew_picfeed_count(int new_picfeed_count) {
		this.new_picfeed_count = new_picfeed_count;
	}

}
