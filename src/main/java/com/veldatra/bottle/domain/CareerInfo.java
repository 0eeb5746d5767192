/*
 * Wraps an industry response: the shared ResponseResult status plus a list of CareerEntry items,
 * both stored and returned as given and null until set.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 行业数据对象
 */
public class CareerInfo {
	/** 公共数据   错误代码 */
	private ResponseResult results;
	/** 行业信息对象   详见行业对象*/
	private List<CareerEntry> careers_list;
	
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<CareerEntry> getCareers_list() {
		return careers_list;
	}
	public void setCareers_list(List<CareerEntry> careers_list) {
		this.careers_list = careers_list;
	}
	
}
