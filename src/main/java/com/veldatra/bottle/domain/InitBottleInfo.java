/*
 * Bundles the start-up configuration for bottles into one response object: a result block, lists
 * of bottle types, throw ranges, intimacy levels, report types, emotion types and match types, and
 * two single config objects. Each field is reached only through its getter and setter, which store
 * and return references as given without copying.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class InitBottleInfo {
	private ResponseResult results;//O	复合类型	结果集内容
	private List<BottleTypeEntry> bttypes_list;//O	复合类型组。	瓶子类型列表
	private List<BottleNetTypeEntry> nettypes_list;//O	复合类型组。	扔瓶子的范围列表
	private List<FriendLevelEntry> flevels_list;//O	复合类型组。	初始亲密度积分级度
	private OtherConfigEntry other_config;//O	复合类型组。	其它基本静态配置信息
	private LanguageConfig language_config;//N	语言提示配置， 每个事件的语言提示
	private List<ReportTypes> reporttypes_list;//N List 举报类型列表.
	private List<EmotionTypes> emotypes_list;//N List 图片表情类型列表
	private List<MatchTypeEntry> matchtypes_list;//匹配类型列表
	
	public List<MatchTypeEntry> getMatchtypes_list() {
		return matchtypes_list;
	}
	public void setMatchtypes_list(List<MatchTypeEntry> matchtypes_list) {
		this.matchtypes_list = matchtypes_list;
	}
	public List<ReportTypes> getReporttypes_list() {
		return reporttypes_list;
	}
	public void setReporttypes_list(List<ReportTypes> reporttypes_list) {
		this.reporttypes_list = reporttypes_list;
	}
	public List<EmotionTypes> getEmotypes_list() {
		return emotypes_list;
	}
	public void setEmotypes_list(List<EmotionTypes> emotypes_list) {
		this.emotypes_list = emotypes_list;
	}
	public LanguageConfig getLanguage_config() {
		return language_config;
	}
	public void setLanguage_config(LanguageConfig language_config) {
		this.language_config = language_config;
	}
	/**
	 * Sets only five fields; language_config, reporttypes_list, emotypes_list and matchtypes_list
	 * stay null until their setters are called, so callers using this constructor must set those
	 * separately or handle null.
	 */
	public InitBottleInfo(ResponseResult results,
			List<BottleTypeEntry> bttypes_list,
			List<BottleNetTypeEntry> nettypes_list,
			List<FriendLevelEntry> flevels_list, OtherConfigEntry other_config) {
		super();
		this.results = results;
		this.bttypes_list = bttypes_list;
		this.nettypes_list = nettypes_list;
		this.flevels_list = flevels_list;
		this.other_config = other_config;
	}
	/**
	 * Leaves every field null; each must then be filled through its setter.
	 */
	public InitBottleInfo() {
		super();
	}
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<BottleTypeEntry> getBttypes_list() {
		return bttypes_list;
	}
	public void setBttypes_list(List<BottleTypeEntry> bttypes_list) {
		this.bttypes_list = bttypes_list;
	}
	public List<BottleNetTypeEntry> getNettypes_list() {
		return nettypes_list;
	}
	public void setNettypes_list(List<BottleNetTypeEntry> nettypes_list) {
		this.nettypes_list = nettypes_list;
	}
	public List<FriendLevelEntry> getFlevels_list() {
		return flevels_list;
	}
	/**
	 * Stored by reference: the list passed here is the same one getFlevels_list later returns, so
	 * later edits to it are visible through this object.
	 */
	public void setFlevels_list(List<FriendLevelEntry> flevels_list) {
		this.flevels_list = flevels_list;
	}
	public OtherConfigEntry getOther_config() {
		return other_config;
	}
	public void setOther_config(OtherConfigEntry other_config) {
		this.other_config = other_config;
	}
}
