/*
 * Couples an int id with a name string; the id starts at 0 and the name at null, and neither
 * setter checks its argument.
 */
package com.veldatra.bottle.domain;

public class ReportTypes {
	private int reporttypeid;
	private String reporttype_name;

	public int getReporttypeid() {
		return reporttypeid;
	}

	public void setReporttypeid(int reporttypeid) {
		this.reporttypeid = reporttypeid;
	}

	public String getReporttype_name() {
		return reporttype_name;
	}

	public void setReporttype_name(String reporttype_name) {
		this.reporttype_name = reporttype_name;
	}

}
