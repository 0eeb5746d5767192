package com.veldatra.bottle.widget;

/**
 * Holds the interface through which a pager adapter names its pages for the indicators of this
 * package ({@link TabPageIndicator} reads the tab titles through it).
 */
public final class ViewPagerIndicator {

	public interface PageInfoProvider {
		String getTitle(int pos);
	}

	private ViewPagerIndicator() {
	}
}
