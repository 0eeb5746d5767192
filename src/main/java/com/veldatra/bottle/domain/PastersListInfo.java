/*
 * Pairs a result object with a list of StickEntry items. The list is stored by reference and is
 * null until setPasters_list is called.
 */
package com.veldatra.bottle.domain;

import java.util.List;

public class PastersListInfo {
	private ResponseResult results;
	private List<StickEntry> pasters_list;
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<StickEntry> getPasters_list() {
		return pasters_list;
	}
	public void setPasters_list(List<StickEntry> pasters_list) {
		this.pasters_list = pasters_list;
	}
	
}
