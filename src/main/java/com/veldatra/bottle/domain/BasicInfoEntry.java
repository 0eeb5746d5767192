package com.veldatra.bottle.domain;

/**
 * The logged-in user's basic profile (basic_info of get_basic_info): name, places with
 * their city ids, career, marriage, blood type, birth date and login account.
 */
public class BasicInfoEntry {
	private String nickname;
	private String residecountry;
	private String resideprovince;
	private String residecity;
	private int residecityid;
	private String birthcountry;
	private String birthprovince;
	private String birthcity;
	private int birthcityid;
	private String workcountry;
	private String workprovince;
	private String workcity;
	private int workcityid;
	private String career_class;
	private int career_classid;
	private String career_subclass;
	private int career_subclassid;
	private int marry;
	private String blood;
	private int birthyear;
	private int birthmonth;
	private int birthday;
	private String login_user;
	private String login_email;

	public String getNickname() {
		return nickname;
	}

	public String getResidecountry() {
		return residecountry;
	}

	public String getResideprovince() {
		return resideprovince;
	}

	public String getResidecity() {
		return residecity;
	}

	public int getResidecityid() {
		return residecityid;
	}

	public String getBirthcountry() {
		return birthcountry;
	}

	public String getBirthprovince() {
		return birthprovince;
	}

	public String getBirthcity() {
		return birthcity;
	}

	public int getBirthcityid() {
		return birthcityid;
	}

	public String getWorkcountry() {
		return workcountry;
	}

	public String getWorkprovince() {
		return workprovince;
	}

	public String getWorkcity() {
		return workcity;
	}

	public int getWorkcityid() {
		return workcityid;
	}

	public String getCareer_class() {
		return career_class;
	}

	public int getCareer_classid() {
		return career_classid;
	}

	public String getCareer_subclass() {
		return career_subclass;
	}

	public int getCareer_subclassid() {
		return career_subclassid;
	}

	public int getMarry() {
		return marry;
	}

	public String getBlood() {
		return blood;
	}

	public int getBirthyear() {
		return birthyear;
	}

	public int getBirthmonth() {
		return birthmonth;
	}

	public int getBirthday() {
		return birthday;
	}

	public String getLogin_user() {
		return login_user;
	}

	public String getLogin_email() {
		return login_email;
	}

}
