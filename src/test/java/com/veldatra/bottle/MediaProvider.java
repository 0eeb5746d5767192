package com.veldatra.bottle;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for Android's media store, which Robolectric lacks (register it with
 * Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY)): the camera roll's pictures,
 * newest last, and the scan of a file that a camera intent names (an app targeting an SDK below 30 has it
 * scanned through MediaStore.scanFile), answered with the file's own address, so the camera writes to the
 * file the app named.
 */
public final class MediaProvider extends ContentProvider {
	private static final List<String> PATHS = new ArrayList<>();

	public static void add(String path) {
		synchronized (PATHS) {
			PATHS.add(path);
		}
	}

	@Override
	public boolean onCreate() {
		synchronized (PATHS) {
			PATHS.clear();
		}
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg))); // arg: the file's path
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(projection);
		synchronized (PATHS) {
			for (int id = PATHS.size(); id >= 1; id--) {
				Object[] row = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					switch (projection[i]) {
					case MediaStore.Images.Media._ID:
						row[i] = id;
						break;
					case MediaStore.Images.Media.ORIENTATION:
						row[i] = 0;
						break;
					case MediaStore.Images.Media.DATA:
						row[i] = PATHS.get(id - 1);
						break;
					case MediaStore.Images.Media.MIME_TYPE:
						row[i] = "image/jpeg";
						break;
					default:
						row[i] = null;
					}
				}
				cursor.addRow(row);
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
