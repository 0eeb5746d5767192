/*
 * Holds one intimacy-level record as a mutable bean: each of the seven fields has a getter that
 * returns it and a setter that overwrites it, with no checks and nothing derived.
 */
package com.veldatra.bottle.domain;

public class FriendLevelEntry {
	private int flevel_id;//N	Int	亲密度等级id。
	private String flevel_name_cn;//S	String	级度名称（中文）
	private String flevel_name_en;//S	String	级度名称（英文）
	/**
	 * An entry whose level was never set reads 0 here, a value the field note says the levels do
	 * not include.
	 */
	private int flevel_level;//N	Int	级度次序。 注意没有包含0级,即初始没有和好友建立任何亲密度的情况
	private int flevel_credit;//N	Int	此亲密度等级下的积分级度
	/**
	 * Stored as given, not computed: no code here sums flevel_credit across levels, so a list of
	 * these holds consistent running totals only if whoever fills it makes them so.
	 */
	private int flevel_ttcredit;//N	Int	此亲密度等级下总计积分级度，是与之前所有积分级度之和
	private String flevel_cron;//S	String	此积分级度下的作用和意义说明。
	public int getFlevel_id() {
		return flevel_id;
	}
	public void setFlevel_id(int flevel_id) {
		this.flevel_id = flevel_id;
	}
	public String getFlevel_name_cn() {
		return flevel_name_cn;
	}
	public void setFlevel_name_cn(String flevel_name_cn) {
		this.flevel_name_cn = flevel_name_cn;
	}
	public String getFlevel_name_en() {
		return flevel_name_en;
	}
	public void setFlevel_name_en(String flevel_name_en) {
		this.flevel_name_en = flevel_name_en;
	}
	public int getFlevel_level() {
		return flevel_level;
	}
	public void setFlevel_level(int flevel_level) {
		this.flevel_level = flevel_level;
	}
	public int getFlevel_credit() {
		return flevel_credit;
	}
	public void setFlevel_credit(int flevel_credit) {
		this.flevel_credit = flevel_credit;
	}
	public int getFlevel_ttcredit() {
		return flevel_ttcredit;
	}
	public void setFlevel_ttcredit(int flevel_ttcredit) {
		this.flevel_ttcredit = flevel_ttcredit;
	}
	public String getFlevel_cron() {
		return flevel_cron;
	}
	public void setFlevel_cron(String flevel_cron) {
		this.flevel_cron = flevel_cron;
	}
}
