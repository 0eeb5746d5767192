/*
 * Pairs an emoticon code string with its icon string through two plain getter and setter pairs.
 */
package com.veldatra.bottle.domain;

/**
 * 表情对象
 */
public class EmotionEntry {
    /** 表情编码 */
    private String emcode;
    /** 表情图标 */
    private String emicon;

    public String getEmcode() {
        return emcode;
    }

    public void setEmcode(String emcode) {
        this.emcode = emcode;
    }

    public String getEmicon() {
        return emicon;
    }

    public void setEmicon(String emicon) {
        this.emicon = emicon;
    }

}
