package com.veldatra.bottle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.nostra13.universalimageloader.cache.memory.MemoryCacheAware;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Helpers of the screens and services: the debug log, Bitmap and byte[] conversions, the network
 * check and picture downloads (through HttpUtils, kept in files).
 */
public class ServiceUtils {

	private static final String TAG = "bottle";
	/** How long a stored time stays fresh for twoTimeCompare: one day. */
	private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

	/** Writes a debug line to the log, with any login token in it masked. */
	public static void dout(String msg) {
		Log.d(TAG, String.valueOf(msg).replaceAll("login_token=[^&]*", "login_token=***"));
	}

	/** Writes a line to the log at the level named by its letter: "e", "w", "i", "v"; else debug. */
	public static void dout(String msg, String level) {
		String text = String.valueOf(msg);
		if ("e".equals(level)) {
			Log.e(TAG, text);
		} else if ("w".equals(level)) {
			Log.w(TAG, text);
		} else if ("i".equals(level)) {
			Log.i(TAG, text);
		} else if ("v".equals(level)) {
			Log.v(TAG, text);
		} else {
			Log.d(TAG, text);
		}
	}

	/** The picture of that address as the image loader's memory cache holds it, at whatever size it was shown; null if not held. */
	public static Bitmap cachedBitmap(MemoryCacheAware<String, Bitmap> cache, String uri) {
		List<Bitmap> bitmaps = MemoryCacheUtil.findCachedBitmapsForImageUri(uri, cache);
		return bitmaps.isEmpty() ? null : bitmaps.get(0);
	}

	/** The bitmap as PNG bytes; null for a null bitmap. */
	public static byte[] BitmapTobytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/** The picture decoded from the bytes; null for null or empty bytes. */
	public static Bitmap bytesToBitmap(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** The drawable drawn into a bitmap of its own size (a BitmapDrawable hands over its bitmap). */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/** Whether a network connection is up. */
	public static boolean isConnectInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Whether the given time (ms) lies a day or more before now, i.e. the stored value is due again. */
	public static boolean twoTimeCompare(long time) {
		return System.currentTimeMillis() - time >= ONE_DAY;
	}

	/**
	 * The bytes of the picture of the URL, as kept in the cache directory (the one util.ImageLoader
	 * uses under the same name); downloaded and kept there first when it is not yet. Null for an
	 * empty URL or when it cannot be had.
	 */
	public static byte[] getImageFileForSticker(String url, String cacheSubDir, Context context) {
		if (url == null || url.length() == 0) {
			return null;
		}
		File file = ImageLoader.getCacheFile(ImageLoader.getCacheDir(context, cacheSubDir), url);
		if (!file.exists()) {
			Bitmap bitmap = HttpUtils.getBitmapFromUrl(context, url);
			if (bitmap == null || !ImageLoader.saveBitmap(bitmap, file)) {
				return null;
			}
		}
		return readFile(file);
	}

	/**
	 * Downloads the picture of the URL into that directory of the SD card (e.g. "mobibottle/download"),
	 * as a JPEG named after the URL, so the same picture saved twice is one file.
	 */
	public static void downLoadImage(String url, String dirName) {
		if (url == null || url.length() == 0) {
			return;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Bitmap bitmap = HttpUtils.getBitmapFromUrl(BottleApplication.getInstance(), url);
		if (bitmap == null) {
			dout("downLoadImage failed: " + url, "e");
			return;
		}
		File file = new File(dir, url.hashCode() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			dout("downLoadImage saved: " + file.getPath());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static byte[] readFile(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
