package com.veldatra.bottle.domain;

/**
 * One poke type.
 */
public class PokeTypeEntry {
	private int poketype_id;
	private String poketype_title;

	public int getPoketype_id() {
		return poketype_id;
	}

	public void setPoketype_id(int poketype_id) {
		this.poketype_id = poketype_id;
	}

	public String getPoketype_title() {
		return poketype_title;
	}

	public void setPoketype_title(String poketype_title) {
		this.poketype_title = poketype_title;
	}

}
