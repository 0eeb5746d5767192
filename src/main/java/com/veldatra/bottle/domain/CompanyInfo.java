package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 公司数据对象
 */
public class CompanyInfo {
	/** 公共数据   错误代码 */
	private ResponseResult results;
	/** 我的公司  详见公司对象*/
	private List<CompanyEntry> mycompanies_list;
	
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<CompanyEntry> getMycompanies_list() {
		return mycompanies_list;
	}
	public void setMycompanies_list(List<CompanyEntry> mycompanies_list) {
		this.mycompanies_list = mycompanies_list;
	}
	
}
