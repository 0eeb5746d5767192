/*
 * Holds one possibly-known user suggestion: basic profile fields prefixed mk, eleven relation
 * label strings, each naming one way the user is connected, and an isnew flag. Every field has a
 * plain getter and setter that store and return the value unchanged.
 */
package com.veldatra.bottle.domain;

public class MaybeFriendEntry {
	/**
	 * An unset id reads 0; nothing here checks that it matches an existing user.
	 */
	private int mkuid;//N	Int	用户id。
	private String mknickname;//S	String	昵称。
	/**
	 * Stored as a raw int code; the note names only 1, so any other value, including 0 when unset,
	 * has no meaning fixed here.
	 */
	private int mksex;//N	Int	性别。1为男
	private String mkavatar;//S	String	头像地址。
	private String mkcountry;//S	String	所在国家。
	private String mkcity;//S	String	所在城市
	private String mkmemo;//S	String	图签。
	private String mkdoing;//S	String	心情。
	/**
	 * Each relation_* field is an independent label, not a flag; several can be set at once, and
	 * each one left unset reads null, so a caller listing relations meets null for every missing
	 * one.
	 */
	private String relation_twitter;//S	String	相应跟用户的关联关系标签。
	private String relation_facebook;//S	String	相应跟用户的关联关系标签。
	private String relation_sina;//S	String	相应跟用户的关联关系标签。
	private String relation_tqq;//S	String	相应跟用户的关联关系标签。
	private String relation_renren;//S	String	相应跟用户的关联关系标签。
	private String relation_douban;//S	String	相应跟用户的关联关系标签。
	private String relation_qq;//S	String	相应跟用户的关联关系标签。
	/**
	 * Per their notes the last four relation fields describe a shared school or city rather than a
	 * linked account, yet they use the same string type and accessor pattern.
	 */
	private String relation_schoolmate;//S	String	相应跟用户的关联关系标签。（同一所学校）
	private String relation_sameresidecity ;//S	String	相应跟用户的关联关系标签。（同一居住地）
	private String relation_samebirthcity;//S	String	相应跟用户的关联关系标签。（同一故乡）
	private String relation_sameworkcity;//S	String	相应跟用户的关联关系标签。（同一工作地）
	/**
	 * The note names only 1 as new; an unset entry reads 0, not 1, so it does not count as new.
	 */
	private int isnew;//N	Int	是否为新建立的可能认识关系。（1标识为新）
	/**
	 * The accessors follow field order, one getter and setter pair per field, and the fields are
	 * private, so a new field needs its own pair to be reachable.
	 */
	public int getMkuid() {
		return mkuid;
	}
	public void setMkuid(int mkuid) {
		this.mkuid = mkuid;
	}
	public String getMknickname() {
		return mknickname;
	}
	public void setMknickname(String mknickname) {
		this.mknickname = mknickname;
	}
	public int getMksex() {
		return mksex;
	}
	public void setMksex(int mksex) {
		this.mksex = mksex;
	}
	public String getMkavatar() {
		return mkavatar;
	}
	public void setMkavatar(String mkavatar) {
		this.mkavatar = mkavatar;
	}
	public String getMkcountry() {
		return mkcountry;
	}
	public void setMkcountry(String mkcountry) {
		this.mkcountry = mkcountry;
	}
	public String getMkcity() {
		return mkcity;
	}
	public void setMkcity(String mkcity) {
		this.mkcity = mkcity;
	}
	public String getMkmemo() {
		return mkmemo;
	}
	public void setMkmemo(String mkmemo) {
		this.mkmemo = mkmemo;
	}
	public String getMkdoing() {
		return mkdoing;
	}
	public void setMkdoing(String mkdoing) {
		this.mkdoing = mkdoing;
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
	public int getIsnew() {
		return isnew;
	}
	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}
	
}
