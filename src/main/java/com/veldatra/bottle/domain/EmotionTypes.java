/*
 * Describes one emoticon category: an int id, path, name and icon strings, and a list of
 * EmotionEntry items, each kept behind a plain accessor with no checks.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 表情分类对象
 */
public class EmotionTypes {
    /** 表情分类ID */
    private int etid;
    /** 表情分类路径 */
    private String etpath;
    /** 表情分类名称 */
    private String etname;
    /** 表情对象列表，详见表情对象 */
    private List<EmotionEntry> emos_list;
    /** 表情分类图标 */
    private String eticon;

    public int getEtid() {
        return etid;
    }

    public void setEtid(int etid) {
        this.etid = etid;
    }

    public String getEtpath() {
        return etpath;
    }

    public void setEtpath(String etpath) {
        this.etpath = etpath;
    }

    public String getEtname() {
        return etname;
    }

    public void setEtname(String etname) {
        this.etname = etname;
    }

    /**
     * Returns the stored list reference itself, so changes to it show in this object; null until
     * set.
     */
    public List<EmotionEntry> getEmos_list() {
        return emos_list;
    }

    public void setEmos_list(List<EmotionEntry> emos_list) {
        this.emos_list = emos_list;
    }

    public String getEticon() {
        return eticon;
    }

    /**
     * Stores the given string as is, including null.
     */
    public void setEticon(String eticon) {
        this.eticon = eticon;
    }
}
