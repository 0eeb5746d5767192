/*
 * Holds one information-exchange reply as plain state: a result status, the other user's details,
 * the session entry, a list of feed entries and a total count. Nothing here computes or validates
 * anything. Callers fill it through the five-argument constructor or through the setters, and
 * readers get each part back through its getter. The list and the nested objects are held by
 * reference, so a change made through a getter's result also shows up in this object.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 信息交流国享
 *
 */
public class ExchangeInformationInfo {
	/**
	 * {"errcode":200,"errmsg":"获取成功"}
	 * errcode：错误号，200时表示成功，其他为失败
errmsg：错误信息*/
	private ResponseResult results;
    /**
OUID_info：国享用户信息内容结构：
ouid：对方用户UID
nickname：对方昵称
avatar：对方头像URL
album_visible：相册是否可见：1=可见，0=不可见
ouid_invisible：对方是不是关闭方，1=对方，0=自己
ouid_or：信息交流国享选项：1：同意交流，0=拒绝交流 */
    private ExPicOuidInfoEntry ouid_info;
    /*"exs_info": {"exsid":2000001 },
exs_info：信息交流对象Session ID信息内容结构：
exsid：信息交流Session，如果0有可能为单方拒绝或重新发起，查询来源请求类要求更改原来的session和cache
其他参数为0*/
    private ExInfoSessionEntry exs_info;
    /*exfeeds_list：信息交流Feeds条目内容结构：
exfeed_id：feed_id，status_id
exfeed_send_uid：发信方的UID
exfeed_send_nickname ：发信方的昵称
exfeed_send_avatar ：发信方的头像URL地址
exfeed_send_content ：动态内容
exfeed_send_time ：动态时间
exfeed_send_comment：动态评论数量
exfeed_send_location：获取位置信息
exfeed_send_lng：位置信息Lng
exfeed_send_lat：位置信息lat
location_objtype:object对象类型（GEO_OBJTYPE_EXCHANGE=10;user=1;tag:=3;bottle=20）
location_objid:objid如果是user，则填写UID;tag：=３ tagid；bottle=20；20 picid
*/
	private List<ExFeedInfoEntry> exfeeds_list;
	/**
	 * 返回总共获取条目数
	 */
	private int rscount;

	public ExchangeInformationInfo() {
	}

	/**
	 * Assigns each argument straight to its field. rscount is taken as given rather than derived
	 * from exfeeds_list.size(), so the two can disagree.
	 */
	public ExchangeInformationInfo(ResponseResult results,
			ExPicOuidInfoEntry ouid_info, ExInfoSessionEntry exs_info,
			List<ExFeedInfoEntry> exfeeds_list, int rscount) {
		this.results = results;
		this.ouid_info = ouid_info;
		this.exs_info = exs_info;
		this.exfeeds_list = exfeeds_list;
		this.rscount = rscount;
	}

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public ExPicOuidInfoEntry getOuid_info() {
		return ouid_info;
	}

	public void setOuid_info(ExPicOuidInfoEntry ouid_info) {
		this.ouid_info = ouid_info;
	}

	public ExInfoSessionEntry getExs_info() {
		return exs_info;
	}

	public void setExs_info(ExInfoSessionEntry exs_info) {
		this.exs_info = exs_info;
	}

	public List<ExFeedInfoEntry> getExfeeds_list() {
		return exfeeds_list;
	}

	public void setExfeeds_list(List<ExFeedInfoEntry> exfeeds_list) {
		this.exfeeds_list = exfeeds_list;
	}

	public int getRscount() {
		return rscount;
	}

	public void setRscount(int rscount) {
		this.rscount = rscount;
	}

}
