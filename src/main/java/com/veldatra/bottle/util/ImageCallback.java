package com.veldatra.bottle.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public interface ImageCallback {
	/**
	 * Called when an image finishes loading, with its target view and source URL.
	 */
	public void imageLoaded(Drawable imageDrawable, ImageView imageView,String imageUrl);
}
