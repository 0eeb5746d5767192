// Stand-in for the Aviary editor's image sizes (com.aviary.android.feather.library.utils.ImageLoader), a
// discontinued SDK not served by Maven Central. Plain stand-in: only the sizes record that DecodeUtils fills in.
package com.aviary.android.feather.library.utils;

public class ImageLoader {

	private ImageLoader() {
	}

	/** Sizes of one decoded picture. */
	public static class ImageSizes {
		int originalWidth = -1;
		int originalHeight = -1;
		int newWidth = -1;
		int newHeight = -1;
		int sampleSize = 1;

		public ImageSizes() {
		}

		/** Width and height of the picture as stored. */
		public int[] getRealSize() {
			return new int[] { originalWidth, originalHeight };
		}

		/** "width x height" of the picture as stored. */
		public String getOriginalSize() {
			return originalWidth + "x" + originalHeight;
		}

		/** "width x height" of the decoded bitmap. */
		public String getNewSize() {
			return newWidth + "x" + newHeight;
		}

		/** The sample size the picture was decoded with (1, 2, 4, ...). */
		public String getBucketSize() {
			return String.valueOf(sampleSize);
		}
	}
}
