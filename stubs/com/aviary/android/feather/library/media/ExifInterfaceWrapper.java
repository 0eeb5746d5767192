// Stand-in for the Aviary editor's EXIF access (com.aviary.android.feather.library.media.ExifInterfaceWrapper), a
// discontinued SDK not served by Maven Central. Small working replacement over android.media.ExifInterface;
// copyTo copies the tags in TAGS that the file has.
package com.aviary.android.feather.library.media;

import android.media.ExifInterface;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ExifInterfaceWrapper {

	/** The EXIF tags the stand-in reads and copies. */
	public static final String[] TAGS = {
			ExifInterface.TAG_DATETIME, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
			ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH,
			ExifInterface.TAG_WHITE_BALANCE, ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF,
			ExifInterface.TAG_GPS_LONGITUDE, ExifInterface.TAG_GPS_LONGITUDE_REF };

	private final ExifInterface exif;

	public ExifInterfaceWrapper(String path) throws IOException {
		exif = new ExifInterface(path);
	}

	public void setAttribute(String tag, String value) {
		exif.setAttribute(tag, value);
	}

	public void saveAttributes() throws IOException {
		exif.saveAttributes();
	}

	public void copyTo(ExifInterfaceWrapper other) {
		for (String tag : TAGS) {
			String value = exif.getAttribute(tag);
			if (value != null) {
				other.setAttribute(tag, value);
			}
		}
	}

	/** A date in EXIF's form, e.g. 2013:05:20 14:03:11. */
	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(date);
	}
}
