package com.veldatra.bottle.util;

import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

public class ImageLatest {
	private BottlePushService application;

	private int latestId;

	public ImageLatest(BottlePushService application) {
		this.application = application;
	}

	/** 返回新增图片的id,没有新增或orientation为空时返回-1 */
	public int getId() {
		String columns[] = new String[] { Media._ID, MediaStore.Images.Media.ORIENTATION };
		// Sorted by _ID descending, so the first row is the newest image.
		Cursor cursor = application.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,columns, null, null, Media._ID + " DESC");
		if ((cursor != null) && (cursor.moveToFirst())) {
			latestId = cursor.getInt(cursor.getColumnIndex(Media._ID));
			int oldId = application.getMaxId();
			// Ids not above the stored maximum were already seen; the maximum is still set to
			// latestId, so it can drop after deletions.
			if (latestId <= oldId) {
				application.setMaxId(latestId);
				return -1;
			} else {
				String orientation = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION));
				// A new row without orientation is recorded as seen but not reported.
				if (orientation == null) {
					application.setMaxId(latestId);
					return -1;
				} else {
					application.setMaxId(latestId);
					return latestId;
				}
			}
		}else{//image table中没有数据
			// An empty image table or a null cursor also gives -1.
			return -1;
		}
	}

	@SuppressWarnings("unused")
	public ImageItem getLatestItem() {
		ImageItem item = null;
		try {			
			String[] columns = new String[] { Media._ID, Media.DATA, Media.DISPLAY_NAME, Media.MIME_TYPE, Media.SIZE, Media.MINI_THUMB_MAGIC };
			// Queries again on its own, so a row added after getId may be returned.
			Cursor cursor = application.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, null, null, Media._ID + " DESC");
			if ((cursor != null) && (cursor.moveToFirst())) {
				item = new ImageItem();
				item.prefs = PreferenceManager.getDefaultSharedPreferences(application.getBaseContext());
				item.imageId 	= cursor.getInt(cursor.getColumnIndex(Media._ID));
				item.imagePath	= cursor.getString(cursor.getColumnIndex(Media.DATA));
				item.imageName 	= cursor.getString(cursor.getColumnIndex(Media.DISPLAY_NAME));
				item.imageType 	= cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE));
				item.imageSize	= cursor.getInt(cursor.getColumnIndex(Media.SIZE));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			item = null;
		}		
		return item;
	}

}
