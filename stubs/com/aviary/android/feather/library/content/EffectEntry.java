// Stand-in for the Aviary editor's tool entry (com.aviary.android.feather.library.content.EffectEntry), a
// discontinued SDK not served by Maven Central. Plain stand-in: which tool, with its icon and label resources.
package com.aviary.android.feather.library.content;

import com.aviary.android.feather.library.filters.FilterLoaderFactory;

public class EffectEntry {

	public final FilterLoaderFactory.Filters name;
	public final int iconResourceId;
	public final int labelResourceId;

	public EffectEntry(FilterLoaderFactory.Filters name, int iconResourceId, int labelResourceId) {
		this.name = name;
		this.iconResourceId = iconResourceId;
		this.labelResourceId = labelResourceId;
	}
}
