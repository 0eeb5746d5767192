package com.veldatra.bottle.domain;

/**
 * One poke: its type, title and picture.
 */
public class PokesEntry {
	private int pokeid;
	private int poketypeid;
	private String poke_title;
	private String poke_pic_url;

	public int getPokeid() {
		return pokeid;
	}

	public void setPokeid(int pokeid) {
		this.pokeid = pokeid;
	}

	public int getPoketypeid() {
		return poketypeid;
	}

	public void setPoketypeid(int poketypeid) {
		this.poketypeid = poketypeid;
	}

	public String getPoke_title() {
		return poke_title;
	}

	public void setPoke_title(String poke_title) {
		this.poke_title = poke_title;
	}

	public String getPoke_pic_url() {
		return poke_pic_url;
	}

	public void setPoke_pic_url(String poke_pic_url) {
		this.poke_pic_url = poke_pic_url;
	}

}
