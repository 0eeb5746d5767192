/*
 * Holds one industry as an int id, a name string and a list of SubCareerEntry items, each read and
 * written through a plain getter and setter pair.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 行业对象
 */
public class CareerEntry {
	/** 行业ID */
	private int career_classid;
	/** 行业名称 */
	private String career_class;
	/** 子行业对象 */
	private List<SubCareerEntry> subcareers_list;
	
	public int getCareer_classid() {
		return career_classid;
	}
	public void setCareer_classid(int career_classid) {
		this.career_classid = career_classid;
	}
	public String getCareer_class() {
		return career_class;
	}
	public void setCareer_class(String career_class) {
		this.career_class = career_class;
	}
	/**
	 * Returns the stored list reference itself, or null if it was never set.
	 */
	public List<SubCareerEntry> getSubcareers_list() {
		return subcareers_list;
	}
	public void setSubcareers_list(List<SubCareerEntry> subcareers_list) {
		this.subcareers_list = subcareers_list;
	}
	
	
}
