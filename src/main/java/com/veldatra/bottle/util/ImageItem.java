package com.veldatra.bottle.util;

import android.content.SharedPreferences;

/**
 * Plain holder filled by ImageLatest.getLatestItem from the newest MediaStore image row.
 */
public class ImageItem {
	public Integer imageId;
	public String imagePath;
	public String imageName;
	public String imageType;
	public String imageAuth;
	public int imageSize;
	public SharedPreferences prefs;
	public ImageItem() {
		
	}
}
