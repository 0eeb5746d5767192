/*
 * Holds the settings of one bottle type as plain mutable properties: an int id, two icon strings,
 * name, description and tips text, a list of BottleTagEntry tags, and many int flags. Most of the
 * flags come in pairs, a value plus a matching _show flag, and each pair is stored as two
 * independent fields. Every accessor reads or writes a single field with no check, conversion or
 * side effect, so any int or null is kept exactly as given. Until a setter runs, int fields read 0
 * and String and list fields read null, as Java defaults.
 */
package com.veldatra.bottle.domain;

import java.util.List;

/**
 * 瓶子类型对象
 */
public class BottleTypeEntry {
    /**瓶子类型ID*/
    private int bttypeid;
    /**漂瓶图标*/
    private String bttype_sjdicon;
    /**捡瓶图标*/
    private String bttype_sjwicon;
    /**是否显示同城瓶*/
    private int bttype_samecity;
    /**是否显示同城切换选项*/
    private int bttype_samecity_show;
    /**是否显示同片区瓶*/
    private int bttype_samearea;
    /**是否显示同片区切换选项*/
    private int bttype_samearea_show;
    /**性别限制*/
    private int bttype_needsex;
    /**是否显示性别限制选项*/
    private int bttype_needsex_show;
    /**是否显示年龄限制选项*/
    private int bttype_needage_show;
    /**年龄限制*/
    private int bttype_needage;
    /**是否可以发送好友邀请*/
    private int bttype_allow_sendfriend;
    /**是否允许捡瓶*/
    private int bttype_allow_pick;
    /**是否显示捡瓶选项*/
    private int bttype_pick_show;
    /**是否允许扩散*/
    private int bttype_allow_spread;
    /**是否显示扩散选项*/
    private int bttype_spread_show;
    /**是否显示把你说的话写进瓶子选项*/
    private int bttype_message_show;
    /**是否必须输入把你说的话写进瓶子*/
    private int bttype_message_must;
    /**是否显示插上一张图片选项*/
    private int bttype_pic_show;
    /**是否必须插上一张图片*/
    private int bttype_pic_must;
    /**是否显示动态选项*/
    private int bttype_doing_show;
    /**是否必须输入动态*/
    private int bttype_doing_must;
    /**是否显示投票选项*/
    private int bttype_poll_show;
    /**是否必须投票*/
    private int bttype_poll_must;
    /**是否显示其它人动态选项*/
    private int bttype_otheruserfeed_show;
    /**是否显示其它人动态*/
    private int bttype_otheruserfeed;
    /**是否显示其它人回复选项*/
    private int bttype_otheruserreply_show;
    /**是否显示其它人回复*/
    private int bttype_otheruserreply;
    /**是否显示类型*/
    private int bttype_isshow;
    /**地理位置选择*/
    private int bttype_location_select;
    /**类型名称*/
    private String bttype_name;
    /**类型描述*/
    private String bttype_desc;
    /**类型提示文案*/
    private String bttype_tips;

    /** 标签数据 */
    private List<BottleTagEntry> bttype_tags;
    /**
     * Returns 0 when no id was ever set, which looks the same as an explicit id of 0.
     */
    public int getBttypeid() {
        return bttypeid;
    }
    public void setBttypeid(int bttypeid) {
        this.bttypeid = bttypeid;
    }
    /**
     * Returns null until set; no fallback icon is substituted here, and the same holds for the
     * other icon getter.
     */
    public String getBttype_sjdicon() {
        return bttype_sjdicon;
    }
    public void setBttype_sjdicon(String bttype_sjdicon) {
        this.bttype_sjdicon = bttype_sjdicon;
    }
    public String getBttype_sjwicon() {
        return bttype_sjwicon;
    }
    public void setBttype_sjwicon(String bttype_sjwicon) {
        this.bttype_sjwicon = bttype_sjwicon;
    }
    /**
     * The flag is an int, not a boolean, and the class never interprets it, so values such as 2 or
     * -1 pass through unchanged.
     */
    public int getBttype_samecity() {
        return bttype_samecity;
    }
    public void setBttype_samecity(int bttype_samecity) {
        this.bttype_samecity = bttype_samecity;
    }
    /**
     * Independent of the bttype_samecity value: setting either one leaves the other as it was.
     */
    public int getBttype_samecity_show() {
        return bttype_samecity_show;
    }
    public void setBttype_samecity_show(int bttype_samecity_show) {
        this.bttype_samecity_show = bttype_samecity_show;
    }
    /**
     * Like the same-city pair, the same-area value and its _show flag are two separate fields with
     * no link between them.
     */
    public int getBttype_samearea() {
        return bttype_samearea;
    }
    public void setBttype_samearea(int bttype_samearea) {
        this.bttype_samearea = bttype_samearea;
    }
    public int getBttype_samearea_show() {
        return bttype_samearea_show;
    }
    public void setBttype_samearea_show(int bttype_samearea_show) {
        this.bttype_samearea_show = bttype_samearea_show;
    }
    /**
     * Accepts any int with no range check; what each number means is not defined in this class.
     */
    public int getBttype_needsex() {
        return bttype_needsex;
    }
    public void setBttype_needsex(int bttype_needsex) {
        this.bttype_needsex = bttype_needsex;
    }
    public int getBttype_needsex_show() {
        return bttype_needsex_show;
    }
    public void setBttype_needsex_show(int bttype_needsex_show) {
        this.bttype_needsex_show = bttype_needsex_show;
    }
    /**
     * No bounds are applied, so a negative or very large age limit is stored as given and returned
     * as given.
     */
    public int getBttype_needage() {
        return bttype_needage;
    }
    public void setBttype_needage(int bttype_needage) {
        this.bttype_needage = bttype_needage;
    }
    public int getBttype_needage_show() {
        return bttype_needage_show;
    }
    public void setBttype_needage_show(int bttype_needage_show) {
        this.bttype_needage_show = bttype_needage_show;
    }
    /**
     * This flag has no _show partner among the fields, unlike most of the others.
     */
    public int getBttype_allow_sendfriend() {
        return bttype_allow_sendfriend;
    }
    public void setBttype_allow_sendfriend(int bttype_allow_sendfriend) {
        this.bttype_allow_sendfriend = bttype_allow_sendfriend;
    }
    /**
     * Read apart from getBttype_pick_show; the two are never reconciled here.
     */
    public int getBttype_allow_pick() {
        return bttype_allow_pick;
    }
    public void setBttype_allow_pick(int bttype_allow_pick) {
        this.bttype_allow_pick = bttype_allow_pick;
    }
    public int getBttype_pick_show() {
        return bttype_pick_show;
    }
    public void setBttype_pick_show(int bttype_pick_show) {
        this.bttype_pick_show = bttype_pick_show;
    }
    public int getBttype_allow_spread() {
        return bttype_allow_spread;
    }
    public void setBttype_allow_spread(int bttype_allow_spread) {
        this.bttype_allow_spread = bttype_allow_spread;
    }
    public int getBttype_spread_show() {
        return bttype_spread_show;
    }
    public void setBttype_spread_show(int bttype_spread_show) {
        this.bttype_spread_show = bttype_spread_show;
    }
    public int getBttype_message_show() {
        return bttype_message_show;
    }
    public void setBttype_message_show(int bttype_message_show) {
        this.bttype_message_show = bttype_message_show;
    }
    /**
     * Not checked against the message _show flag, so an instance can hold must = 1 with show = 0,
     * and whoever reads it sees both values as set.
     */
    public int getBttype_message_must() {
        return bttype_message_must;
    }
    public void setBttype_message_must(int bttype_message_must) {
        this.bttype_message_must = bttype_message_must;
    }
    public int getBttype_pic_show() {
        return bttype_pic_show;
    }
    public void setBttype_pic_show(int bttype_pic_show) {
        this.bttype_pic_show = bttype_pic_show;
    }
    /**
     * Like the message pair, the picture _must flag is stored separately from its _show flag with
     * no consistency rule.
     */
    public int getBttype_pic_must() {
        return bttype_pic_must;
    }
    public void setBttype_pic_must(int bttype_pic_must) {
        this.bttype_pic_must = bttype_pic_must;
    }
    public int getBttype_doing_show() {
        return bttype_doing_show;
    }
    public void setBttype_doing_show(int bttype_doing_show) {
        this.bttype_doing_show = bttype_doing_show;
    }
    /**
     * The doing pair follows the same pattern: two ints, no check that _must implies _show.
     */
    public int getBttype_doing_must() {
        return bttype_doing_must;
    }
    public void setBttype_doing_must(int bttype_doing_must) {
        this.bttype_doing_must = bttype_doing_must;
    }
    public int getBttype_poll_show() {
        return bttype_poll_show;
    }
    public void setBttype_poll_show(int bttype_poll_show) {
        this.bttype_poll_show = bttype_poll_show;
    }
    /**
     * The poll pair likewise stores its _must flag independently of its _show flag.
     */
    public int getBttype_poll_must() {
        return bttype_poll_must;
    }
    public void setBttype_poll_must(int bttype_poll_must) {
        this.bttype_poll_must = bttype_poll_must;
    }
    /**
     * The getters and setters of this pair appear in a different order from the field
     * declarations, which does not change behaviour.
     */
    public int getBttype_otheruserfeed() {
        return bttype_otheruserfeed;
    }
    public void setBttype_otheruserfeed(int bttype_otheruserfeed) {
        this.bttype_otheruserfeed = bttype_otheruserfeed;
    }
    public int getBttype_otheruserfeed_show() {
        return bttype_otheruserfeed_show;
    }
    public void setBttype_otheruserfeed_show(int bttype_otheruserfeed_show) {
        this.bttype_otheruserfeed_show = bttype_otheruserfeed_show;
    }
    public int getBttype_otheruserreply() {
        return bttype_otheruserreply;
    }
    public void setBttype_otheruserreply(int bttype_otheruserreply) {
        this.bttype_otheruserreply = bttype_otheruserreply;
    }
    public int getBttype_otheruserreply_show() {
        return bttype_otheruserreply_show;
    }
    public void setBttype_otheruserreply_show(int bttype_otheruserreply_show) {
        this.bttype_otheruserreply_show = bttype_otheruserreply_show;
    }
    /**
     * Returns the same list object the setter stored, not a copy, so adding to or removing from it
     * changes this entry; it is null until set.
     */
    public List<BottleTagEntry> getBttype_tags() {
        return bttype_tags;
    }
    /**
     * Keeps the reference it is given, including null; later changes to the caller's list are
     * visible through the getter.
     */
    public void setBttype_tags(List<BottleTagEntry> bttype_tags) {
        this.bttype_tags = bttype_tags;
    }
    /**
     * Another single int flag with no _show partner; 0 when never set.
     */
    public int getBttype_isshow() {
        return bttype_isshow;
    }
    public void setBttype_isshow(int bttype_isshow) {
        this.bttype_isshow = bttype_isshow;
    }
    /**
     * Kept as a plain int with no range check; its allowed values are not defined in this class.
     */
    public int getBttype_location_select() {
        return bttype_location_select;
    }
    public void setBttype_location_select(int bttype_location_select) {
        this.bttype_location_select = bttype_location_select;
    }
    /**
     * Null until set; the description and tips getters below behave the same way.
     */
    public String getBttype_name() {
        return bttype_name;
    }
    public void setBttype_name(String bttype_name) {
        this.bttype_name = bttype_name;
    }
    public String getBttype_desc() {
        return bttype_desc;
    }
    public void setBttype_desc(String bttype_desc) {
        this.bttype_desc = bttype_desc;
    }
    public String getBttype_tips() {
        return bttype_tips;
    }
    public void setBttype_tips(String bttype_tips) {
        this.bttype_tips = bttype_tips;
    }
    

}
