/*
 * Holds one entry of a paged like list: the liking user's id, nickname, avatar and like type, each
 * kept in a plain field with a getter and a setter that pass values through unchanged.
 */
package com.veldatra.bottle.domain;

/**
 * 点赞分页查看列表数据结构
 */
public class BottleLikeEntry {

	// 点赞用户ID
	private int like_uid;

	// 用户昵称
	private String like_nickname;

	// 用户头象
	private String like_avatar;

	// 点赞类型
	private int like_type;


	public int getLike_uid() {
		return like_uid;
	}

	public void setLike_uid(int like_uid) {
		this.like_uid = like_uid;
	}

	public String getLike_nickname() {
		return like_nickname;
	}

	public void setLike_nickname(String like_nickname) {
		this.like_nickname = like_nickname;
	}

	public String getLike_avatar() {
		return like_avatar;
	}

	public void setLike_avatar(String like_avatar) {
		this.like_avatar = like_avatar;
	}

	public int getLike_type() {
		return like_type;
	}

	public void setLike_type(int like_type) {
		this.like_type = like_type;
	}

}
