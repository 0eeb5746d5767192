package com.veldatra.bottle.domain;

/**
 * One city found by a city search.
 */
public class CityEntry {
	private int cityid;
	private String city;
	private String province;
	private String country;

	public int getCityid() {
		return cityid;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getCountry() {
		return country;
	}

}
