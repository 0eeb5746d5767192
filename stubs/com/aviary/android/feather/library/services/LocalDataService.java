// Stand-in for the Aviary editor's session data (com.aviary.android.feather.library.services.LocalDataService), a
// discontinued SDK not served by Maven Central. Plain stand-in: it holds what the host screen sets.
package com.aviary.android.feather.library.services;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class LocalDataService {

	private Uri sourceImageUri;
	private String sourceImagePath;
	private Uri destImageUri;
	private Bitmap.CompressFormat outputFormat;
	private Bundle originalExifBundle;

	public Uri getSourceImageUri() {
		return sourceImageUri;
	}

	public void setSourceImageUri(Uri uri) {
		sourceImageUri = uri;
	}

	public String getSourceImagePath() {
		return sourceImagePath;
	}

	public void setSourceImagePath(String path) {
		sourceImagePath = path;
	}

	public void setDestImageUri(Uri uri) {
		destImageUri = uri;
	}

	public void setOutputFormat(Bitmap.CompressFormat format) {
		outputFormat = format;
	}

	public void setOriginalExifBundle(Bundle bundle) {
		originalExifBundle = bundle;
	}
}
