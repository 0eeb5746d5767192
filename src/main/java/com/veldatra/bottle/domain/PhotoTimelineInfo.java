package com.veldatra.bottle.domain;

import java.util.List;

/**
 * Answer of the photo timeline requests: the photos, the user's albums and the tips.
 */
public class PhotoTimelineInfo {
	private ResponseResult results;
	private PhotoTimelineShowTipsEntry showtips;
	private List<MyAlbumEntry> myalbums_list;
	private List<PhotoTimelineEntry> pics_list;

	public ResponseResult getResults() {
		return results;
	}

	public PhotoTimelineShowTipsEntry getShowtips() {
		return showtips;
	}

	public List<MyAlbumEntry> getMyalbums_list() {
		return myalbums_list;
	}

	public List<PhotoTimelineEntry> getPics_list() {
		return pics_list;
	}

}
