/*
 * Wraps the timeline reply that lists exchange sessions: a result status, the tip switches, a
 * total count and the session entries. It is filled by the four-argument constructor or by the
 * setters.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 瓶子国享i娃列表 interface
 *
 */
public class ExchangeTimelineInfo {
	/**
	 * errcode：错误号，200时表示成功，其他为失败
		errmsg：错误信息
	 */
	private ResponseResult results;
	/**
	
showtips： 瓶子国享 列表 提示选项
        show_infoex_tips：信息教流提示图显示状态  0 不显示 1显示
        show_picex_tips：相片交流提示图显示状态  0 不显示 1显示
	 */
	private ExchangeShowTipsEntry showtips;
	/**
	 * 总共获取条目数
	 */
	private int rscount;
	
	/**
	 * Each entry is one session carrying its own first-feed preview. The list stays null until
	 * set.
	 */
	private List<ExsessionsEntry> exsessions_list;
	
	public ExchangeTimelineInfo() {
	}

	/**
	 * Parameters come in the order results, showtips, list, rscount, which differs from the field
	 * order. Positional calls must follow this signature.
	 */
	public ExchangeTimelineInfo(ResponseResult results ,ExchangeShowTipsEntry showtips
			,List<ExsessionsEntry> exsessions_list,	int rscount) {
		this.results = results;
		this.showtips = showtips;
		this.exsessions_list = exsessions_list;
		this.rscount = rscount;
	}

	public ExchangeShowTipsEntry getShowtips() {
		return showtips;
	}

	public void setShowtips(ExchangeShowTipsEntry showtips) {
		this.showtips = showtips;
	}

	public int getRscount() {
		return rscount;
	}

	public void setRscount(int rscount) {
		this.rscount = rscount;
	}

	public ResponseResult getResults() {
		return results;
	}

	public void setResults(ResponseResult results) {
		this.results = results;
	}


	public void setExsessions_list(List<ExsessionsEntry> exsessions_list) {
		this.exsessions_list = exsessions_list;
	}

	public List<ExsessionsEntry> getExsessions_list() {
		return exsessions_list;
	}

}
