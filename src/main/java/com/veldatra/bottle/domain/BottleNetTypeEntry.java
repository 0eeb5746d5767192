/*
 * Describes one network type: id, icon, name, description and two int flags for showing it and for
 * choosing it by location, each stored in a field with a pass-through getter and setter.
 */
package com.veldatra.bottle.domain;

/**
 * 类型对象
 */
public class BottleNetTypeEntry {

	// 网络类型ID
	private int nettypeid;

	// 网络类型图标
	private String nettype_sjwicon;

	// 网络类型名称
	private String nettype_name;

	// 是否显示
	private int nettype_isshow;

	// 是否根据地址选择
	private int nettype_location_select;

	// 介绍
	private String nettype_desc;
	
	public int getNettypeid() {
		return nettypeid;
	}

	public void setNettypeid(int nettypeid) {
		this.nettypeid = nettypeid;
	}
	
	public String getNettype_sjwicon() {
		return nettype_sjwicon;
	}

	public void setNettype_sjwicon(String nettype_sjwicon) {
		this.nettype_sjwicon = nettype_sjwicon;
	}

	public int getNettype_isshow() {
		return nettype_isshow;
	}

	/**
	 * Any int is stored; a new instance holds 0 here and in nettype_location_select until set.
	 */
	public void setNettype_isshow(int nettype_isshow) {
		this.nettype_isshow = nettype_isshow;
	}

	public int getNettype_location_select() {
		return nettype_location_select;
	}

	public void setNettype_location_select(int nettype_location_select) {
		this.nettype_location_select = nettype_location_select;
	}

	public String getNettype_name() {
		return nettype_name;
	}

	public void setNettype_name(String nettype_name) {
		this.nettype_name = nettype_name;
	}

	public String getNettype_desc() {
		return nettype_desc;
	}

	public void setNettype_desc(String nettype_desc) {
		this.nettype_desc = nettype_desc;
	}
}
