/*
 * Plain holder for one avatar: an int id, an int avatar_mode and two picture strings, middle and
 * big, each read and written through an unchecked getter and setter.
 */
package com.veldatra.bottle.domain;

/**
 * 
 * 我的所拥有的头像
 *
 */
public class AvatarEntry {
	private int avatarid;
	/**
	 * No range is enforced; any int given to the setter is kept as is, and an unset one reads 0.
	 */
	private int avatar_mode;
	private String avatar_middlepic;
	private String avatar_bigpic;

	public int getAvatarid() {
		return avatarid;
	}

	public void setAvatarid(int avatarid) {
		this.avatarid = avatarid;
	}

	public int getAvatar_mode() {
		return avatar_mode;
	}

	public void setAvatar_mode(int avatar_mode) {
		this.avatar_mode = avatar_mode;
	}

	public String getAvatar_middlepic() {
		return avatar_middlepic;
	}

	public void setAvatar_middlepic(String avatar_middlepic) {
		this.avatar_middlepic = avatar_middlepic;
	}

	public String getAvatar_bigpic() {
		return avatar_bigpic;
	}

	public void setAvatar_bigpic(String avatar_bigpic) {
		this.avatar_bigpic = avatar_bigpic;
	}
}
