package com.veldatra.bottle.domain;

import java.util.List;

/**
 * Answer of the poke list request: the pokes and the poke types.
 */
public class PokeInfo {
	private ResponseResult results;
	private List<PokesEntry> pokes_list;
	private List<PokeTypeEntry> poketypes_list;

	public ResponseResult getResults() {
		return results;
	}

	public List<PokesEntry> getPokes_list() {
		return pokes_list;
	}

	public List<PokeTypeEntry> getPoketypes_list() {
		return poketypes_list;
	}

}
