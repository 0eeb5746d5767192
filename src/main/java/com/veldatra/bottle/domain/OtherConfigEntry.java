/*
 * Collects settings as plain fields. There are three version and feature strings, eight integer
 * *_enable switches for registration and seven named services, and an integer feedback user id.
 * Each field has a getter and setter that store and return values unchanged. No method reads one
 * field to compute another, so acting on the switches and versions is left to whatever reads them.
 */
package com.veldatra.bottle.domain;

public class OtherConfigEntry {
	/**
	 * Versions are stored as strings, so comparing them needs parsing by the reader. Plain string
	 * order puts "1.10" before "1.9".
	 */
	private String last_android_version;
	private String last_poke_version;
	private String android_version_feature;
	/**
	 * The enable switches are ints, not booleans. Nothing here limits them to 0 and 1, and an
	 * unset switch reads 0.
	 */
	private int register_enable;
	private int facebook_enable;
	private int twitter_enable;
	private int douban_enable;
	private int renren_enable;
	private int tencent_enable;
	private int weibo_enable;
	private int qq_enable;
	/**
	 * feedback_uid is stored on its own and reads 0 when unset.
	 */
	private int feedback_uid;
	
	public String getLast_poke_version() {
		return last_poke_version;
	}
	public void setLast_poke_version(String last_poke_version) {
		this.last_poke_version = last_poke_version;
	}
	public String getAndroid_version_feature() {
		return android_version_feature;
	}
	public void setAndroid_version_feature(String android_version_feature) {
		this.android_version_feature = android_version_feature;
	}
	public int getFeedback_uid() {
		return feedback_uid;
	}
	public void setFeedback_uid(int feedback_uid) {
		this.feedback_uid = feedback_uid;
	}
	public int getQq_enable() {
		return qq_enable;
	}
	public void setQq_enable(int qq_enable) {
		this.qq_enable = qq_enable;
	}
	public int getWeibo_enable() {
		return weibo_enable;
	}
	public void setWeibo_enable(int weibo_enable) {
		this.weibo_enable = weibo_enable;
	}
	public int getTencent_enable() {
		return tencent_enable;
	}
	public void setTencent_enable(int tencent_enable) {
		this.tencent_enable = tencent_enable;
	}
	public int getRenren_enable() {
		return renren_enable;
	}
	public void setRenren_enable(int renren_enable) {
		this.renren_enable = renren_enable;
	}
	public int getDouban_enable() {
		return douban_enable;
	}
	public void setDouban_enable(int douban_enable) {
		this.douban_enable = douban_enable;
	}
	public int getTwitter_enable() {
		return twitter_enable;
	}
	public void setTwitter_enable(int twitter_enable) {
		this.twitter_enable = twitter_enable;
	}
	public int getFacebook_enable() {
		return facebook_enable;
	}
	public void setFacebook_enable(int facebook_enable) {
		this.facebook_enable = facebook_enable;
	}
	public int getRegister_enable() {
		return register_enable;
	}
	public void setRegister_enable(int register_enable) {
		this.register_enable = register_enable;
	}
	public String getLast_android_version() {
		return last_android_version;
	}
	public void setLast_android_version(String last_android_version) {
		this.last_android_version = last_android_version;
	}
	
	
}
