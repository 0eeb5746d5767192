/*
 * Pairs a response result with one bottle's detail entry; it has only the implicit no-argument
 * constructor, so both fields stay null until their setters run.
 */
package com.veldatra.bottle.domain;

/**
 * 瓶子基本信息,用于读取终端是获取瓶子信息接口
 */
public class BottleInfo {

	// 请求结果
	private ResponseResult results;

	// 瓶子基本信息
	private BottleInfoEntry btinfo;

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public void setBtinfo(BottleInfoEntry btinfo) {
		this.btinfo = btinfo;
	}

	public BottleInfoEntry getBtinfo() {
		return btinfo;
	}
}
