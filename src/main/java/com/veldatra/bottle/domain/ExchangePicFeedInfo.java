/*
 * Carries the reply for a shared-album photo feed: a result status, the detail entry for one
 * photo, the feed entries on it and a total count. It is pure state. The no-argument constructor
 * suits field-by-field filling and the four-argument one builds it in one step. Getters return the
 * stored references, not copies.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 相册候音整和具体接口GetExPicFeeds内容客户端建立相册（国享相册内容）列表的请求结构：
 */
public class ExchangePicFeedInfo {
	/**
	 * {"errcode":200,"errmsg":"获取成功"}
	 * errcode：错误号，200时表示成功，其他为失败
	 * errmsg：错误信息
	 */
	private ResponseResult results;
	/**
     自己或者好友的国享相片的详细内容结构：
	suid：国享相片发送方的UID
	nickname：国享相片发送方的昵称
	avatar：国享相片发送方的头像URL
	exfeed_pic_tuya:可跟图简单地址，如果为空字符串则没有涂鸦跟图不能可以进入涂鸦页面。
	exfeed_pic_allowtuya:条目可否允许在跟图，放国享页读取图片和发送请求
	exfeed_pic_enabletuya:付图显示页如果有付图这个值都是1.
	exfeed_pic_srcpicid:如果为付图，源付图的PICID。目前无用这个可作隐藏或透支或超过多少付图打分。
	exfeed_send_comment：动态评论数量
	exfeed_send_lng：拍摄地点的定位位置(经度)
	exfeed_send_lat：拍摄地点的定位位置(纬度)
	location_delete_enable:是否可以被删除
	location_objtype:object对象类型（GEO_OBJTYPE_EXCHANGE=10;user=1;tag:=3;bottle=20）
	location_objid:objid如果是user，则填写UID;tag：=３ tagid；bottle=20；20 picid*/
	private ExchangePicInfoEntry pic_info;
	/**
	 * exfeeds_list：国享相片Feeds条目内容结构：
exfeed_id：feed_id
exfeed_send_uid：发信方的UID
exfeed_send_nickname ：发信方的昵称
exfeed_send_avatar ：发信方的头像URL地址
exfeed_send_content ：动态内容
exfeed_send_time ：动态时间
exfeed_send_comment：动态评论数量
exfeed_send_location：获取位置信息
exfeed_send_lng：位置信息Lng
exfeed_send_lat：位置信息lat
exfeed_pic:条目图片的URL地址
exfeed_pic_liked：跟图是否可显示相似为1，如果为相同则为0
exfeed_pic_allowtuya:条目可否允许在跟图，放国享页读取图片和发送请求
exfeed_like_enable:客户端是否可点like
exfeed_forward_enable：客户端是否可转发
exfeed_personal_enable：客户端是可进入个人*/
	private List<ExFeedInfoEntry> exfeeds_list;
	/**
	 * 返回总共获取条目数
	 */
	private int rscount;

	/**
	 * Leaves every reference field null and rscount at 0 until the setters run.
	 */
	public ExchangePicFeedInfo() {
	}

	public ExchangePicFeedInfo(ResponseResult results,
			ExchangePicInfoEntry pic_info,
			List<ExFeedInfoEntry> exfeeds_list, int rscount) {
		this.results = results;
		this.pic_info = pic_info;
		this.exfeeds_list = exfeeds_list;
		// rscount is stored as passed and not checked against the list, so a list of 10 entries
		// with rscount 42 is kept as is.
		this.rscount = rscount;
	}

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}

	public ExchangePicInfoEntry getPic_info() {
		return pic_info;
	}

	public void setPic_info(ExchangePicInfoEntry pic_info) {
		this.pic_info = pic_info;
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
