/*
 * Holds a user's stamina and experience figures alongside what the next level needs, the level
 * image address, and an upgrade flag. It has plain getters and setters and no logic.
 */
package com.veldatra.bottle.domain;

/**用户体力实体类*/
public class UserBtLevelEntry {
	private int credit;//总体力
	private int exp;//经验值
	private int ttcredit;//下个等级所需体力
	private int ttexp;//下个等级所需经验
	private String level_url;//等级图
	/**
	 * An int rather than a boolean, so test for 1 explicitly; the note defines only the values 1
	 * and 0.
	 */
	private int show_upgrade;//体力上限是否升级：1 升级|||0 没有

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
	public String getLevel_url() {
		return level_url;
	}
	public void setLevel_url(String level_url) {
		this.level_url = level_url;
	}
	public int getShow_upgrade() {
		return show_upgrade;
	}
	public void setShow_upgrade(int show_upgrade) {
		this.show_upgrade = show_upgrade;
	}
}
