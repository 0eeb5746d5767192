package com.veldatra.bottle.domain;

/**
 * One company in the user's company list.
 */
public class CompanyEntry {
	private int companyid;
	private String company;

	public int getCompanyid() {
		return companyid;
	}

	public String getCompany() {
		return company;
	}

}
