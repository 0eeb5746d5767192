package com.veldatra.bottle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from URLs into ImageViews off the main thread. A picture is looked up in memory,
 * then in this loader's cache directory, and only then downloaded through HttpUtils and kept in
 * both. The cache directory is a path under the SD card (e.g. "mobibottle/bttimeline"), or under
 * the app's cache directory while the SD card is not mounted.
 */
public class ImageLoader {

	/** Shared by every loader, keyed by URL, sized by bytes: an eighth of the heap. */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private Context context;
	private File cacheDir;
	/** The URL each view was last asked to show; a list row reused for another URL drops the old one. */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, String cacheSubDir) {
		this.context = context.getApplicationContext();
		cacheDir = getCacheDir(context, cacheSubDir);
	}

	/** Shows the placeholder at once, then the picture of the URL when it is loaded. */
	public void DisplayImage(final String url, final ImageView imageView, int placeholderRes) {
		imageViews.put(imageView, url == null ? "" : url);
		if (url == null || url.length() == 0) {
			imageView.setImageResource(placeholderRes);
			return;
		}
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(placeholderRes);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (isReused(imageView, url)) {
					return;
				}
				final Bitmap loaded = getBitmap(url);
				if (loaded == null) {
					return;
				}
				memoryCache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!isReused(imageView, url)) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private boolean isReused(ImageView imageView, String url) {
		return !url.equals(imageViews.get(imageView));
	}

	private Bitmap getBitmap(String url) {
		File file = getCacheFile(cacheDir, url);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		Bitmap bitmap = HttpUtils.getBitmapFromUrl(context, url);
		if (bitmap != null) {
			saveBitmap(bitmap, file);
		}
		return bitmap;
	}

	/** The cache directory of that name, made if missing: on the SD card when mounted, else in the app's cache. */
	static File getCacheDir(Context context, String cacheSubDir) {
		File dir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), cacheSubDir);
		} else {
			dir = new File(context.getCacheDir(), cacheSubDir);
		}
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/** The file that holds the picture of the URL in the cache directory. */
	static File getCacheFile(File cacheDir, String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	/**
	 * Writes the bitmap as PNG (lossless, keeps transparency); false, with no file left behind, if
	 * it could not be written.
	 */
	static boolean saveBitmap(Bitmap bitmap, File file) {
		boolean saved = false;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
				saved = false;
			}
		}
		if (!saved) {
			file.delete();
		}
		return saved;
	}
}
