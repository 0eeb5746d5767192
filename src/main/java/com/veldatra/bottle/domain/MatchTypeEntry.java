/*
 * Describes one match type by id, display name, description and icon address, as a plain bean
 * whose setters store values unchecked.
 */
package com.veldatra.bottle.domain;

public class MatchTypeEntry {
	/**
	 * An unset id reads 0; nothing here keeps ids unique across a list of entries.
	 */
	private int matchtypeid;//N	Int	匹配类型ID
	private String matchtype_name;//S	String 	匹配类型名称，即显示描述
	private String matchtype_desc;//S	String 	匹配类型的描述
	private String matchtype_sjwicon;//S	String  	匹配类型的封面小图标url
	public int getMatchtypeid() {
		return matchtypeid;
	}
	public void setMatchtypeid(int matchtypeid) {
		this.matchtypeid = matchtypeid;
	}
	public String getMatchtype_name() {
		return matchtype_name;
	}
	public void setMatchtype_name(String matchtype_name) {
		this.matchtype_name = matchtype_name;
	}
	public String getMatchtype_desc() {
		return matchtype_desc;
	}
	public void setMatchtype_desc(String matchtype_desc) {
		this.matchtype_desc = matchtype_desc;
	}
	public String getMatchtype_sjwicon() {
		return matchtype_sjwicon;
	}
	public void setMatchtype_sjwicon(String matchtype_sjwicon) {
		this.matchtype_sjwicon = matchtype_sjwicon;
	}
	
	
}
