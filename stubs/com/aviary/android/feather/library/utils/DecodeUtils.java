// Stand-in for the Aviary editor's picture decoder (com.aviary.android.feather.library.utils.DecodeUtils), a
// discontinued SDK not served by Maven Central. Small working replacement: decodes a file or content Uri, halving
// the size until it fits maxWidth x maxHeight (when both are above 0), and records the sizes.
package com.aviary.android.feather.library.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DecodeUtils {

	private static final String TAG = "DecodeUtils";

	private DecodeUtils() {
	}

	/** The decoded picture, or null when it cannot be read. */
	public static Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight, ImageLoader.ImageSizes sizes) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		read(context, uri, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		if (maxWidth > 0 && maxHeight > 0) {
			while (bounds.outWidth / sampleSize > maxWidth || bounds.outHeight / sampleSize > maxHeight) {
				sampleSize *= 2;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		Bitmap bitmap = read(context, uri, options);
		if (bitmap != null && sizes != null) {
			sizes.originalWidth = bounds.outWidth;
			sizes.originalHeight = bounds.outHeight;
			sizes.newWidth = bitmap.getWidth();
			sizes.newHeight = bitmap.getHeight();
			sizes.sampleSize = sampleSize;
		}
		return bitmap;
	}

	private static Bitmap read(Context context, Uri uri, BitmapFactory.Options options) {
		InputStream in = null;
		try {
			if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
				in = new FileInputStream(uri.getPath());
			} else {
				in = context.getContentResolver().openInputStream(uri);
			}
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			Log.e(TAG, "cannot read " + uri, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					Log.e(TAG, "close failed", e);
				}
			}
		}
	}
}
