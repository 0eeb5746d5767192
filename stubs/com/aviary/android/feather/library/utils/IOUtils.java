// Stand-in for the Aviary editor's file helpers (com.aviary.android.feather.library.utils.IOUtils), a discontinued
// SDK not served by Maven Central. Small working replacement of the one helper the app calls.
package com.aviary.android.feather.library.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class IOUtils {

	private IOUtils() {
	}

	/** The file path behind a file Uri, or behind a content Uri that has a data column; otherwise null. */
	public static String getRealFilePath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			return null;
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
			cursor.close();
		}
		return path;
	}
}
