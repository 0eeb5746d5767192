// Stand-in for the Aviary editor's picture loader (com.aviary.android.feather.async_tasks.DownloadImageAsyncTask),
// a discontinued SDK not served by Maven Central. Small working replacement: execute(context) decodes the Uri in
// the background, at most the screen's larger side in either direction, and tells the listener (if still set)
// that it started, then that it completed with the picture and its sizes, or failed.
package com.aviary.android.feather.async_tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.ImageLoader;

public class DownloadImageAsyncTask extends AsyncTask<Context, Void, Bitmap> {

	public interface OnImageDownloadListener {
		void onDownloadStart();

		void onDownloadError(String reason);

		void onDownloadComplete(Bitmap bitmap, ImageLoader.ImageSizes sizes);
	}

	private final Uri uri;
	private final ImageLoader.ImageSizes sizes = new ImageLoader.ImageSizes();
	private OnImageDownloadListener listener;

	public DownloadImageAsyncTask(Uri uri) {
		this.uri = uri;
	}

	public void setOnLoadListener(OnImageDownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onDownloadStart();
		}
	}

	@Override
	protected Bitmap doInBackground(Context... params) {
		DisplayMetrics metrics = params[0].getResources().getDisplayMetrics();
		int maxSize = Math.max(metrics.widthPixels, metrics.heightPixels);
		return DecodeUtils.decode(params[0], uri, maxSize, maxSize, sizes);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (listener == null) {
			return;
		}
		if (bitmap != null) {
			listener.onDownloadComplete(bitmap, sizes);
		} else {
			listener.onDownloadError("Cannot load " + uri);
		}
	}
}
