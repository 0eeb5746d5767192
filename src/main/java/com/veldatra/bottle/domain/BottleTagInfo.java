/*
 * Pairs a response result with a tag-entry list; with only the implicit constructor, both start
 * null, and getBttags_list returns whatever list reference was last set.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 标签列表
 */
public class BottleTagInfo {

	// 请求结果
	private ResponseResult results;

	// 请求标签列表数据
	private List<BottleTagEntry> bttags_list;

	public List<BottleTagEntry> getBttags_list() {
		return bttags_list;
	}

	public void setBttags_list(List<BottleTagEntry> bttags_list) {
		this.bttags_list = bttags_list;
	}

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

}
