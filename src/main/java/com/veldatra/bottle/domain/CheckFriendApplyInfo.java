/*
 * Carries the result of a friend-invite check: a ResponseResult status, a list of MaybeFriendEntry
 * items and an int record count, each behind a plain getter and setter.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 检测是否可以发送好友邀请返回数据对象
 */
public class CheckFriendApplyInfo {
    /** 公共数据   错误代码 */
    private ResponseResult results;
    /** 可能认识好友对象列表*/
    private List<MaybeFriendEntry> maybeknows_list;
    /**数据记录数*/
    private int rscount;

    public ResponseResult getResults() {
        return results;
    }

    public void setResults(ResponseResult results) {
        this.results = results;
    }

    public List<MaybeFriendEntry> getMaybeknows_list() {
        return maybeknows_list;
    }

    public void setMaybeknows_list(List<MaybeFriendEntry> maybeknows_list) {
        this.maybeknows_list = maybeknows_list;
    }

    /**
     * Set separately from the list and never derived from it, so this count can differ from
     * maybeknows_list's size.
     */
    public int getRscount() {
        return rscount;
    }

    public void setRscount(int rscount) {
        this.rscount = rscount;
    }
    
    
}
