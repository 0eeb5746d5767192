package com.veldatra.bottle.remoteimage;

/**
 * The cache of remote images that BottleApplication creates at start and hands out through
 * getImageCache(). Nothing in the app stores into it or reads from it; the screens load their
 * remote images through Universal-Image-Loader and util.ImageLoader.
 */
public class ImageCache {

	public ImageCache() {
	}
}
