package com.veldatra.bottle.domain;

/**
 * A user's profile as shown on the space screen; info_visible 0 hides it.
 */
public class ProfileEntry {
	private int info_visible;
	private String hometown;
	private String residecity;
	private String workcity;
	private String birthday;
	private String marriagestatus;
	private String blood;
	private String career;
	private String company;
	private String school;
	private String edustatus;

	public int getInfo_visible() {
		return info_visible;
	}

	public String getHometown() {
		return hometown;
	}

	public String getResidecity() {
		return residecity;
	}

	public String getWorkcity() {
		return workcity;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getMarriagestatus() {
		return marriagestatus;
	}

	public String getBlood() {
		return blood;
	}

	public String getCareer() {
		return career;
	}

	public String getCompany() {
		return company;
	}

	public String getSchool() {
		return school;
	}

	public String getEdustatus() {
		return edustatus;
	}

}
