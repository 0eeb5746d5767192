package com.veldatra.bottle.ui.fragment;

/**
 * 
 * Places in the user's country; otherwise as CityFragment.
 * 
 **/
public class CountryFragment extends CityFragment {

	/**
	 * The search words: the keyword and the country's name; nothing is searched when empty.
	 */
	@Override
	protected String getQuery(String keyword) {
		return (keyword + " " + (myCountry == null ? "" : myCountry)).trim();
	}

	/**
	 * Not limited to the user's surroundings.
	 */
	@Override
	protected String getArea() {
		return "";
	}
}
