package com.veldatra.bottle.util;

import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.rockerhieu.emojicon.FileUtils;
import com.veldatra.bottle.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the screens: the display options and listener handed to Universal-Image-Loader's
 * displayImage, the picture file that the editor works on, dates for the log, and the version
 * check of the poke data.
 */
public class Utility {

	static DisplayImageOptions options_avatar = null;
	static DisplayImageOptions options_big_avatar = null;
	static DisplayImageOptions options_pic = null;

	/**
	 * Whether the version newTime is later than oldTime (both in the form "2000-01-13-01"), i.e.
	 * the data kept under oldTime is outdated. A missing oldTime means nothing was kept yet and
	 * counts as outdated; a missing newTime gives nothing to compare with.
	 */
	public static boolean compareTime(String oldTime, String newTime) {
		if (newTime == null || newTime.length() == 0) {
			return false;
		}
		if (oldTime == null || oldTime.length() == 0) {
			return true;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.US);
		try {
			return format.parse(newTime).after(format.parse(oldTime));
		} catch (ParseException e) {
			// Not a date of that form: versions of one fixed-width form order as text.
			return newTime.compareTo(oldTime) > 0;
		}
	}

	/** Today's date, e.g. "2014-05-23", naming the day's log file. */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** The date and time of a log line, e.g. "2014-05-23 18:04:09". */
	public static String getTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
	}

	/**
	 * The picture file that is handed to the photo editor and read back for the upload:
	 * mobibottle/upload/upload.jpeg on the SD card, the same file on every call, so a caller can
	 * write the picture to it and then pass it on by a second call. Null if its directory cannot be
	 * made.
	 */
	public static File getNextFileName() {
		File dir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new File(dir, "upload.jpeg");
	}

	/** Whether the SD card is mounted for reading and writing. */
	public static boolean isExternalStorageAvilable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Sets the list's height to the sum of its rows and dividers, so a list inside a scrolling view
	 * shows all rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Small avatars. Built on first call and then reused; the default avatar covers loading, an empty URI and failure. */
	public static DisplayImageOptions getOptions_avatar() {
		if (options_avatar == null) {
			options_avatar = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.avatar_default_small)
					.showImageForEmptyUri(R.drawable.avatar_default_small)
					.showImageOnFail(R.drawable.avatar_default_small)
					.cacheInMemory()
					.cacheOnDisc()
					.displayer(new RoundedBitmapDisplayer(0)).build();
		}
		return options_avatar;
	}

	/** Big avatars, as getOptions_avatar with the big default avatar. */
	public static DisplayImageOptions getOptions_big_avatar() {
		if (options_big_avatar == null) {
			options_big_avatar = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.avatar_default_big)
					.showImageForEmptyUri(R.drawable.avatar_default_big)
					.showImageOnFail(R.drawable.avatar_default_big)
					.cacheInMemory()
					.cacheOnDisc()
					.displayer(new RoundedBitmapDisplayer(0)).build();
		}
		return options_big_avatar;
	}

	/** Photos and bottle pictures, as getOptions_avatar with the "no photo" picture. */
	public static DisplayImageOptions getOptions_pic() {
		if (options_pic == null) {
			options_pic = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.album_nophoto)
					.showImageForEmptyUri(R.drawable.album_nophoto)
					.showImageOnFail(R.drawable.album_nophoto)
					.cacheInMemory()
					.cacheOnDisc()
					.displayer(new RoundedBitmapDisplayer(0)).build();
		}
		return options_pic;
	}

	public static DisplayImageOptions getOptions_bottletypes() {
		return FileUtils.getOptions_bottletypes();
	}

	public static ImageLoadingListener getImageLoadingListenerInstance() {
		return FileUtils.getImageLoadingListenerInstance();
	}
}
