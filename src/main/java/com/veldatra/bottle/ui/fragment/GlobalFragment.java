package com.veldatra.bottle.ui.fragment;

/**
 * 
 * Places anywhere in the world, by the words the user types; otherwise as CityFragment.
 * 
 **/
public class GlobalFragment extends CityFragment {

	/**
	 * The search words: the keyword only; nothing is searched when empty.
	 */
	@Override
	protected String getQuery(String keyword) {
		return keyword.trim();
	}

	/**
	 * Not limited to the user's surroundings.
	 */
	@Override
	protected String getArea() {
		return "";
	}
}
