// Stand-in for the Aviary editor's EXIF reader (com.aviary.android.feather.async_tasks.ExifTask), a discontinued
// SDK not served by Maven Central. Small working replacement: given a file path, it reads the EXIF tags listed in
// ExifInterfaceWrapper.TAGS that the file has into a Bundle (tag name to value).
package com.aviary.android.feather.async_tasks;

import android.media.ExifInterface;
import android.os.Bundle;

import com.aviary.android.feather.library.media.ExifInterfaceWrapper;
import com.aviary.android.feather.library.services.ThreadPoolService;

public class ExifTask implements ThreadPoolService.BackgroundCallable<String, Bundle> {

	public ExifTask() {
	}

	@Override
	public Bundle call(String path) throws Exception {
		ExifInterface exif = new ExifInterface(path);
		Bundle bundle = new Bundle();
		for (String tag : ExifInterfaceWrapper.TAGS) {
			String value = exif.getAttribute(tag);
			if (value != null) {
				bundle.putString(tag, value);
			}
		}
		return bundle;
	}
}
