package com.veldatra.bottle.util;

import android.graphics.Bitmap;

/**
 * Scales pictures down to the screen.
 */
public class ImageThumbnail {

	/**
	 * The factor to divide the old size by so that it fits the new one. A new width or height of 0
	 * or less sets no bound on that side; the factor is never below 1, so a picture is never
	 * enlarged.
	 */
	public static float reckonThumbnail(int oldWidth, int oldHeight, int newWidth, int newHeight) {
		float scale = 1;
		if (newWidth > 0 && oldWidth > newWidth) {
			scale = (float) oldWidth / newWidth;
		}
		if (newHeight > 0 && oldHeight > newHeight) {
			scale = Math.max(scale, (float) oldHeight / newHeight);
		}
		return scale;
	}

	/** The bitmap scaled to the given width and height (each at least 1 pixel). */
	public static Bitmap PicZoom(Bitmap bmp, int width, float height) {
		return Bitmap.createScaledBitmap(bmp, Math.max(1, width), Math.max(1, (int) height), true);
	}
}
