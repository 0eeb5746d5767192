package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 好友的足迹问题列表客户端读取好友的足迹问题列表显示信息的请求结构
 * 例子：
POST内容：{"head":{"command":"GetFootPrintsFeeds"},
"params":{"client_reqid":99 , "client_access_token":"x" ,
          "parent_interface_param":[ 
		{"uid": 120000003, "resfeed_type":2,  "start":0, "count":10}] }}
返回：
{"results":{"errcode":200,"errmsg":"获取成功"},"footprints_list":[{"fp_fromuid":4554,"fp_content":"aksjldlkajd","fp_time":"2013-10-08 17:32","fp_uid":"13","fp_nickname":"","fp_avatar":"","fp_smallpic":""}],"rscount":-1}
接口参数说明：
param：参数内容
uid:国享用户UID，
resfeed_type:1代表一代，2代表二代，
start:资讯起始的记录，
count：获取的条目数，如果为-1时则为获取全部。*/
public class FootPrintsInfo {
	/**
	 * {"errcode":200,"errmsg":"获取成功"}
	 * errcode：错误号，200时表示成功，其他为失败
	 * errmsg：错误信息
	 */
	private ResponseResult results;
	/*
     * 好友的足迹列表显示信息内容结构：
     •fp_fromuid: 发送方的用户UID
     •fp_uid：如果为0，则代表为系统问题
     •fp_nickname ：发送方的昵称
     •fp_avatar: 发送方的头像URL地址
     •fp_content:动态文字内容
	•fp_picid: PICID，这个因为回复两个都是PICID所以填写风格需要
     •fp_time：发送时间
     •fp_smallpic：图片URL地址,如果为空表示只是显示纯文本
     •isnew: 如果为1，代表新来的*/
	private List<FootPrintsEntry> footprints_list;
	/**
     •rscount：返回总共获取条目数
	 */
    private int rscount;
	/**
	 * results, footprints_list and rscount are null or 0 until set. A missing list is null, which
	 * is not the same as an empty one.
	 */
	public ResponseResult getResults() {
		return results;
	}
	public void setResults(ResponseResult results) {
		this.results = results;
	}
	public List<FootPrintsEntry> getFootprints_list() {
		return footprints_list;
	}
	public void setFootprints_list(List<FootPrintsEntry> footprints_list) {
		this.footprints_list = footprints_list;
	}
	/**
	 * rscount is a signed int, so the -1 in the sample reply fits. Check for negatives before
	 * using it as a size or index.
	 */
	public int getRscount() {
		return rscount;
	}
	public void setRscount(int rscount) {
		this.rscount = rscount;
	}
	
}
