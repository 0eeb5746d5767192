package com.veldatra.bottle.domain;

/**
 * Whether the photo timeline shows the post-a-photo tip (1 shows it).
 */
public class PhotoTimelineShowTipsEntry {
	private int show_postpic_tips;

	public int getShow_postpic_tips() {
		return show_postpic_tips;
	}

}
