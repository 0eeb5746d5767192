/*
 * Holds one subclass as an int id and a name string; nothing here links it to a parent class or
 * checks that the id and the name belong together.
 */
package com.veldatra.bottle.domain;

public class SubCareerEntry {
	private int career_subclassid;
	private String career_subclass;

	public int getCareer_subclassid() {
		return career_subclassid;
	}

	public void setCareer_subclassid(int career_subclassid) {
		this.career_subclassid = career_subclassid;
	}

	public String getCareer_subclass() {
		return career_subclass;
	}

	public void setCareer_subclass(String career_subclass) {
		this.career_subclass = career_subclass;
	}
}
