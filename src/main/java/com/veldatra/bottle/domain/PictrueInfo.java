package com.veldatra.bottle.domain;

import java.util.List;

/**
 * Answer of the single-photo requests: the photo and its comments.
 */
public class PictrueInfo {
	private ResponseResult results;
	private PictureEnrty pic_info;
	private List<CommentEntry> comments_list;

	public ResponseResult getResults() {
		return results;
	}

	public PictureEnrty getPic_info() {
		return pic_info;
	}

	public List<CommentEntry> getComments_list() {
		return comments_list;
	}

}
