/*
 * Describes one paster directory with an integer id, a name, a cover URL string, an unlocked value
 * and a useterm string. It also holds three integers, btf_level, ttcredit and credit. All of them
 * are exposed through direct getters and setters with no checks.
 */
package com.veldatra.bottle.domain;

public class PasterDirConfigEntry {
	private int pasterdir_id;
	private String pasterdir_name;
	private String pasterdir_coverurl;
	/**
	 * unlocked is an int with no range check. This class never derives it from btf_level or the
	 * credit fields, so it changes only through setUnlocked.
	 */
	private int unlocked;
	private String useterm;
	private int btf_level;
	private int ttcredit;
	private int credit;
	public int getCredit() {
		return credit;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public int getTtcredit() {
		return ttcredit;
	}
	public void setTtcredit(int ttcredit) {
		this.ttcredit = ttcredit;
	}
	public int getBtf_level() {
		return btf_level;
	}
	public void setBtf_level(int btf_level) {
		this.btf_level = btf_level;
	}
	public String getUseterm() {
		return useterm;
	}
	public void setUseterm(String useterm) {
		this.useterm = useterm;
	}
	public int getUnlocked() {
		return unlocked;
	}
	public void setUnlocked(int unlocked) {
		this.unlocked = unlocked;
	}
	public int getPasterdir_id() {
		return pasterdir_id;
	}
	public void setPasterdir_id(int pasterdir_id) {
		this.pasterdir_id = pasterdir_id;
	}
	public String getPasterdir_coverurl() {
		return pasterdir_coverurl;
	}
	public void setPasterdir_coverurl(String pasterdir_coverurl) {
		this.pasterdir_coverurl = pasterdir_coverurl;
	}
	public String getPasterdir_name() {
		return pasterdir_name;
	}
	public void setPasterdir_name(String pasterdir_name) {
		this.pasterdir_name = pasterdir_name;
	}
	
}
