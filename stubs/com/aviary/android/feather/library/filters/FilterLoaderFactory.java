// Stand-in for the Aviary editor's tool list (com.aviary.android.feather.library.filters.FilterLoaderFactory), a
// discontinued SDK not served by Maven Central. Plain stand-in: only the tool the app names.
package com.aviary.android.feather.library.filters;

public class FilterLoaderFactory {

	private FilterLoaderFactory() {
	}

	public enum Filters {
		CROP
	}
}
