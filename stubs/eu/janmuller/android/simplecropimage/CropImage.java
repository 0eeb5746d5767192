// Stand-in for simple-crop-image-lib's crop screen (eu.janmuller.android.simplecropimage.CropImage), a library
// not served by Maven Central. Small working replacement with no screen of its own: on start it reads the picture
// at IMAGE_PATH, crops the largest centred region of the aspect ASPECT_X:ASPECT_Y (the whole picture when no
// aspect is given), scales it to OUTPUT_X x OUTPUT_Y when both are given (unless SCALE is false), saves it as
// JPEG over the same file and finishes with RESULT_OK and IMAGE_PATH. A missing or unreadable picture finishes
// with RESULT_CANCELED.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImage extends Activity {

	private static final String TAG = "CropImage";

	public static final String IMAGE_PATH = "image-path";
	public static final String SCALE = "scale";
	public static final String OUTPUT_X = "outputX";
	public static final String OUTPUT_Y = "outputY";
	public static final String ASPECT_X = "aspectX";
	public static final String ASPECT_Y = "aspectY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String path = intent.getStringExtra(IMAGE_PATH);
		if (path != null && crop(path, intent)) {
			setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private boolean crop(String path, Intent intent) {
		Bitmap source = read(path);
		if (source == null) {
			Log.e(TAG, "cannot read " + path);
			return false;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		int aspectX = intent.getIntExtra(ASPECT_X, 0);
		int aspectY = intent.getIntExtra(ASPECT_Y, 0);
		int cropWidth = width;
		int cropHeight = height;
		if (aspectX > 0 && aspectY > 0) {
			// the largest region of that aspect inside the picture
			if ((long) width * aspectY > (long) height * aspectX) {
				cropWidth = Math.max(1, (int) ((long) height * aspectX / aspectY));
			} else {
				cropHeight = Math.max(1, (int) ((long) width * aspectY / aspectX));
			}
		}
		Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
				cropWidth, cropHeight);
		int outputX = intent.getIntExtra(OUTPUT_X, 0);
		int outputY = intent.getIntExtra(OUTPUT_Y, 0);
		if (outputX > 0 && outputY > 0 && intent.getBooleanExtra(SCALE, true)) {
			cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
		}
		return save(cropped, path);
	}

	private static Bitmap read(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			close(in, path);
		}
	}

	private static boolean save(Bitmap cropped, String path) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			return cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Log.e(TAG, "cannot save " + path, e);
			return false;
		} finally {
			close(out, path);
		}
	}

	private static void close(Closeable c, String path) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e(TAG, "cannot close " + path, e);
			}
		}
	}
}
