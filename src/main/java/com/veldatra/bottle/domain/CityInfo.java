/*
 * Carries a city response: a ResponseResult status, a list of CityEntry items and an int count,
 * all stored as given through plain accessors.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 城市数据对象
 */
public class CityInfo {
    /** 公共数据 错误代码 */
    private ResponseResult results;
    /** 城市信息对象 详见城市对象 */
    private List<CityEntry> cities_list;
    /** 记录数 */
    private int rscount;

    public ResponseResult getResults() {
        return results;
    }

    public void setResults(ResponseResult results) {
        this.results = results;
    }

    public List<CityEntry> getCities_list() {
        return cities_list;
    }

    public void setCities_list(List<CityEntry> cities_list) {
        this.cities_list = cities_list;
    }

    /**
     * The count is its own field; nothing here keeps it equal to the size of cities_list.
     */
    public int getRscount() {
        return rscount;
    }

    public void setRscount(int rscount) {
        this.rscount = rscount;
    }
    
}
