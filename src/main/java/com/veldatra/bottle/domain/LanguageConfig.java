/*
 * Holds the prompt texts shown for individual events, such as uploading photos, throwing or
 * picking up bottles, exchanging profile cards and photos, and empty friend lists, plus a link to
 * the service terms. Each of the twenty-three string fields is set and read only through its own
 * setter and getter, which store the text exactly as passed. Nothing in the class picks between a
 * text and its _2 variant; that choice is made by whatever reads these values.
 */
package com.veldatra.bottle.domain;

public class LanguageConfig {
	private String exchange_photo_prompt;//S	String	交换图片爱心积分提示语
	private String excredit_prompt;//S	String	互动礼物爱心积分提示语
	private String photo_upload_tips;//S	String	上传照片时的提示语
	/**
	 * Each _2 field sits beside its base field as a separate value; setting one never fills or
	 * changes the other, so a missing variant reads null rather than falling back to the base
	 * text.
	 */
	private String photo_upload_tips_2;//S	String	第2次上传照片时的提示语
	/**
	 * Throw and gain tips each come as a base and a _2 text; the notes tie the _2 texts to a
	 * second consecutive action, but no counter of consecutive actions exists in this class.
	 */
	private String bottle_throw_tips;//S	String	扔瓶子时的提示语
	private String bottle_throw_tips_2;//S	String	连续扔两个瓶子时的提示语
	private String bottle_gain_tips;//S	String	捡瓶子时的提示语
	private String bottle_gain_tips_2;//S	String	连续捡两个瓶子时的提示语
	private String exchange_profile_tip;//S	String	主人发送数据卡时的提示语
	private String exchange_profile_tip_2;//S	String	客人发送数据卡时的提示语
	private String exchange_profile_intro;//S	String	点击数据卡时的提示语
	private String exchange_photo_tip;//S	String	提示主人发送照片的提示语
	private String exchange_photo_tip_2;//S	String	提示客人发送照片的提示语
	private String exchange_photo_intro;//S	String	点击照片时的提示语
	/**
	 * The four without_* tips form two pairs with overlapping notes; nothing here decides which
	 * one applies in a given case, so keep the four values distinct when editing.
	 */
	private String without_btfriend_tip;//S	String	没有扔瓶子的好友，提示用户扔瓶子的提示语
	private String without_btfriend_tip_2;//S	String	没有其他好友，提示用户扔瓶子的提示语
	private String without_friend_tip;//S	String	没有扔瓶子时，提示用户扔瓶子的提示语
	private String without_friend_tip_2;//S	String	没有好友时，提示用户扔瓶子的提示语
	/**
	 * The maybeknow fields are separate pieces of one empty-state view, a message, a button label,
	 * a setup hint and an import hint, and each is set on its own, so showing the message with its
	 * button takes both being set.
	 */
	private String without_maybeknow_tip;//S	String	没有可能认识的人时，显示的提示语
	private String without_maybeknow_tip_invite;//S	String	没有可能认识的人时，显示提示语的邀请按钮文字
	private String without_maybeknow_tip_setup;//S	String	没有可能认识的人时，提示用户点击设置按钮
	private String without_maybeknow_tip_mobile;//S	String	可能认识的人，从手机导入时提示用户进入我定义默认好友分组的提示语
	/**
	 * Holds an address as an ordinary string; nothing here checks its form.
	 */
	private String service_term;//S	String	服务条款链接地址
	/**
	 * Accessors are not in field order: the service_term pair comes first and the two _prompt
	 * pairs come last, so search by name when adding or changing a field.
	 */
	public String getService_term() {
		return service_term;
	}
	public void setService_term(String service_term) {
		this.service_term = service_term;
	}
	/**
	 * Each getter returns null for a text never set; no getter substitutes a default.
	 */
	public String getPhoto_upload_tips() {
		return photo_upload_tips;
	}
	public void setPhoto_upload_tips(String photo_upload_tips) {
		this.photo_upload_tips = photo_upload_tips;
	}
	public String getPhoto_upload_tips_2() {
		return photo_upload_tips_2;
	}
	public void setPhoto_upload_tips_2(String photo_upload_tips_2) {
		this.photo_upload_tips_2 = photo_upload_tips_2;
	}
	public String getBottle_throw_tips() {
		return bottle_throw_tips;
	}
	public void setBottle_throw_tips(String bottle_throw_tips) {
		this.bottle_throw_tips = bottle_throw_tips;
	}
	public String getBottle_throw_tips_2() {
		return bottle_throw_tips_2;
	}
	public void setBottle_throw_tips_2(String bottle_throw_tips_2) {
		this.bottle_throw_tips_2 = bottle_throw_tips_2;
	}
	public String getBottle_gain_tips() {
		return bottle_gain_tips;
	}
	public void setBottle_gain_tips(String bottle_gain_tips) {
		this.bottle_gain_tips = bottle_gain_tips;
	}
	public String getBottle_gain_tips_2() {
		return bottle_gain_tips_2;
	}
	public void setBottle_gain_tips_2(String bottle_gain_tips_2) {
		this.bottle_gain_tips_2 = bottle_gain_tips_2;
	}
	public String getExchange_profile_tip() {
		return exchange_profile_tip;
	}
	public void setExchange_profile_tip(String exchange_profile_tip) {
		this.exchange_profile_tip = exchange_profile_tip;
	}
	public String getExchange_profile_tip_2() {
		return exchange_profile_tip_2;
	}
	public void setExchange_profile_tip_2(String exchange_profile_tip_2) {
		this.exchange_profile_tip_2 = exchange_profile_tip_2;
	}
	public String getExchange_profile_intro() {
		return exchange_profile_intro;
	}
	public void setExchange_profile_intro(String exchange_profile_intro) {
		this.exchange_profile_intro = exchange_profile_intro;
	}
	public String getExchange_photo_tip() {
		return exchange_photo_tip;
	}
	public void setExchange_photo_tip(String exchange_photo_tip) {
		this.exchange_photo_tip = exchange_photo_tip;
	}
	public String getExchange_photo_tip_2() {
		return exchange_photo_tip_2;
	}
	public void setExchange_photo_tip_2(String exchange_photo_tip_2) {
		this.exchange_photo_tip_2 = exchange_photo_tip_2;
	}
	public String getExchange_photo_intro() {
		return exchange_photo_intro;
	}
	public void setExchange_photo_intro(String exchange_photo_intro) {
		this.exchange_photo_intro = exchange_photo_intro;
	}
	public String getWithout_btfriend_tip() {
		return without_btfriend_tip;
	}
	public void setWithout_btfriend_tip(String without_btfriend_tip) {
		this.without_btfriend_tip = without_btfriend_tip;
	}
	public String getWithout_btfriend_tip_2() {
		return without_btfriend_tip_2;
	}
	public void setWithout_btfriend_tip_2(String without_btfriend_tip_2) {
		this.without_btfriend_tip_2 = without_btfriend_tip_2;
	}
	public String getWithout_friend_tip() {
		return without_friend_tip;
	}
	public void setWithout_friend_tip(String without_friend_tip) {
		this.without_friend_tip = without_friend_tip;
	}
	public String getWithout_friend_tip_2() {
		return without_friend_tip_2;
	}
	public void setWithout_friend_tip_2(String without_friend_tip_2) {
		this.without_friend_tip_2 = without_friend_tip_2;
	}
	public String getWithout_maybeknow_tip() {
		return without_maybeknow_tip;
	}
	public void setWithout_maybeknow_tip(String without_maybeknow_tip) {
		this.without_maybeknow_tip = without_maybeknow_tip;
	}
	public String getWithout_maybeknow_tip_invite() {
		return without_maybeknow_tip_invite;
	}
	public void setWithout_maybeknow_tip_invite(String without_maybeknow_tip_invite) {
		this.without_maybeknow_tip_invite = without_maybeknow_tip_invite;
	}
	public String getWithout_maybeknow_tip_setup() {
		return without_maybeknow_tip_setup;
	}
	public void setWithout_maybeknow_tip_setup(String without_maybeknow_tip_setup) {
		this.without_maybeknow_tip_setup = without_maybeknow_tip_setup;
	}
	public String getWithout_maybeknow_tip_mobile() {
		return without_maybeknow_tip_mobile;
	}
	public void setWithout_maybeknow_tip_mobile(String without_maybeknow_tip_mobile) {
		this.without_maybeknow_tip_mobile = without_maybeknow_tip_mobile;
	}
	/**
	 * Getters return the stored reference, and since String is immutable callers cannot change the
	 * held text through it.
	 */
	public String getExchange_photo_prompt() {
		return exchange_photo_prompt;
	}
	public void setExchange_photo_prompt(String exchange_photo_prompt) {
		this.exchange_photo_prompt = exchange_photo_prompt;
	}
	public String getExcredit_prompt() {
		return excredit_prompt;
	}
	public void setExcredit_prompt(String excredit_prompt) {
		this.excredit_prompt = excredit_prompt;
	}
	
}
