package com.veldatra.bottle.widget;

/**
 * Told by {@link MyScrollLayout} which page it has moved to.
 */
public interface OnViewChangeListener {
	void OnViewChange(int view);
}
