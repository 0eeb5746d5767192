package com.veldatra.bottle.domain;

import java.util.List;

/**
 * No constructor is declared, so only the implicit no-arg one exists. All fields start null or 0
 * and are filled through setters. exs_info is an ExPicSessionEntry here, and list items are
 * ExFeedPicEntry, not the types in ExchangeInformationInfo.
 */
public class ExchangePicInfo {
	private ResponseResult results;
	
	/**
	 * 对象用户信息内容结构：
     * 	ouid：对方用户UID
	nickname：对方昵称
	avatar：对方头像URL
	album_visible：相册是否可见：1=可见，0=不可见
	ouid_invisible：对方是不是关闭方，1=对方，0=自己
	ouid_or：信息交流国享选项：1：同意交流，0=拒绝交流
	 */
	private ExPicOuidInfoEntry ouid_info;
	/**
	 * 国享相片交流会话信息内容结构：
	exsid：信息交流Session
	ssid_waitreply：等待SID回复
	exs_success：连接信息隧道的建立是否成功,1=成功，0=不成功
	exs_infoex_rejectfail：信息交流被建立者，被动拒绝信息交流次数
	exs_infoex_rejectsucc：信息交流被建立者，主动拒绝信息交流次数
	exs_infoex_closefail：信息交流建立者，被动关闭信息交流次数
	exs_infoex_closesucc：信息交流建立者，主动关闭信息交流次数
	exs_picex_rejectfail：国享相片被建立者，被动拒绝信息交流次数
	exs_picex_rejectsucc：国享相片被建立者，主动拒绝信息交流次数
	exs_picex_closefail：国享相片建立者，被动关闭信息交流次数
	exs_picex_closesucc：国享相片建立者，主动关闭信息交流次数
	 */
	private ExPicSessionEntry exs_info;
	/**
	 * 返回总共获取条目数
	 */
	private int rscount;
	/**
	 * 国享相片交流Feeds条目内容结构：
    exfeed_id：国享Feed
	exfeed_pic：相片图片地址
	exfeed_pic_big：大图地址
	exfeed_pic_last：缩略图地址
	exfeed_pic_liked：相同相片赞美
	exfeed_pic_allow：是否允许付图1=允许，0=不允许
	exfeed_pic_discuss：留言的评论数量
	exfeed_send_uid：发送方的UID
	exfeed_send_nickname：发送方的昵称
	exfeed_send_lat：发送方的位置lat
	exfeed_send_lng：发送方的位置lng
	exfeed_send_avatar：发送方的头像信息
	exfeed_recv_uid：接受方UID
	exfeed_recv_nickname：接受方昵称
	exfeed_recv_lat：接受方地址lat
	exfeed_recv_lng：接受方地址lng
	exfeed_recv_avatar：接受方头像
	status_like_uid：相片喜欢的UID
	exfeed_status：动态更新状态(1=读取，0=未读)
	exfeed_pic_width：图片宽
	exfeed_pic_height：图片高
	exfeed_pic_share：是否允许分享(1=允许，0=不允许) */
	private List<ExFeedPicEntry> exfeeds_list;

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

	public ExPicSessionEntry getExs_info() {
		return exs_info;
	}

	public void setExs_info(ExPicSessionEntry exs_info) {
		this.exs_info = exs_info;
	}

	public List<ExFeedPicEntry> getExfeeds_list() {
		return exfeeds_list;
	}

	public void setExfeeds_list(List<ExFeedPicEntry> exfeeds_list) {
		this.exfeeds_list = exfeeds_list;
	}

	/**
	 * rscount is independent of exfeeds_list. A count of 10 beside a list of 3 items is allowed.
	 */
	public int getRscount() {
		return rscount;
	}

	public void setRscount(int rscount) {
		this.rscount = rscount;
	}

}
