// Stand-in for the Aviary photo editor's screen (com.aviary.android.feather.FeatherActivity), a discontinued SDK
// not served by Maven Central. Plain stand-in (the editor is not rebuilt): it hands the picture it was given (the
// intent's data Uri) back unchanged. When an "output" Uri extra is given, the picture's bytes are copied there
// (nothing is copied when output and data name the same file); the result is RESULT_OK with the output Uri (or the
// data Uri when there is no output) as data. No data Uri, or a picture that cannot be read or copied, gives
// RESULT_CANCELED. The other extras (API_KEY, output-format, output-quality, max-image-size, ...) change nothing.
package com.aviary.android.feather;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FeatherActivity extends Activity {

	private static final String TAG = "FeatherActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri source = getIntent().getData();
		Uri output = getIntent().getParcelableExtra("output");
		Uri result = output != null ? output : source;
		if (source != null && handBack(source, output)) {
			setResult(RESULT_OK, new Intent().setData(result));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** Checks that the picture can be read and copies it to output when that is another place. */
	private boolean handBack(Uri source, Uri output) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = open(source);
			if (output == null || sameFile(source, output)) {
				return true;
			}
			out = isFile(output) ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return true;
		} catch (IOException e) {
			Log.e(TAG, "cannot hand back " + source + " to " + output, e);
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	private InputStream open(Uri uri) throws IOException {
		return isFile(uri) ? new FileInputStream(uri.getPath()) : getContentResolver().openInputStream(uri);
	}

	private static boolean isFile(Uri uri) {
		return ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null;
	}

	private static boolean sameFile(Uri a, Uri b) throws IOException {
		if (isFile(a) && isFile(b)) {
			return new File(a.getPath()).getCanonicalPath().equals(new File(b.getPath()).getCanonicalPath());
		}
		return a.equals(b);
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				Log.e(TAG, "close failed", e);
			}
		}
	}
}
