/*
 * Lets the user crop a downscaled image and passes the result on to the editor. init decodes the
 * file named by the path extra, finishes if decoding fails, and starts a CropImage session on the
 * bitmap. Save writes the crop to a fixed upload.jpeg under external storage and, if that file
 * exists, opens FeatherActivity for a result. An OK result finishes the screen; any other result,
 * and the back key, delete the upload file.
 */
package com.veldatra.bottle.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.library.utils.StringUtils;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.crop.CropImage;
import com.veldatra.bottle.widget.crop.CropImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends BasicActivity {
	private static final String TAG = CropImageActivity.class.getSimpleName();
	private static final int RESULT_CROPIMAGE_WITH_DATA = 101;
	private CropImage mCrop;
	private CropImageView mImageView;
	private Bitmap mBitmap;

	String path = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_view);
		init();

	}

	private void init(){
		path = getIntent().getStringExtra("path");

		Log.d("may", "path="+path);

		// Sampling by 5 shrinks each side; the decoder rounds this down to a power of two, so a
		// 4000×3000 file decodes at 1000×750.
		int value = 5;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inSampleSize = value;
		
		try {
			// inNativeAlloc is reached by reflection and only below HONEYCOMB; any failure is just
			// logged.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				BitmapFactory.Options.class.getField("inNativeAlloc").setBoolean(options, true);
	        }
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		FileInputStream fin = null;
		try {
			fin = new FileInputStream(path);
			mBitmap = BitmapFactory.decodeStream(fin, null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Returning here keeps the view setup below from running without a bitmap.
		if (mBitmap == null) {
			finish();
			return;
		}
		
		mImageView = (CropImageView) findViewById(R.id.image);
		
		mImageView.setImageBitmap(mBitmap);
		mImageView.setImageBitmapResetBase(mBitmap, true);
		
	    mCrop = new CropImage(this,mImageView, true, 600, 600);
	    mCrop.crop(mBitmap);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Removes any leftover upload file before the default back handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			File dirfile = new File(Environment.getExternalStorageDirectory()+"/mobibottle","upload");
			File file = new File(dirfile, "upload.jpeg");
			if (file.exists())
				file.delete();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v){
		switch(v.getId()) {		
		case R.id.cancel:
			mCrop.cropCancel();
			break;
		case R.id.save:
			// The editor only opens if upload.jpeg exists once the cropped bitmap has been
			// written.
			String cacheDir = Environment.getExternalStorageDirectory()+"/mobibottle/upload";
			saveBitmap(cacheDir, mCrop.cropAndSave(mBitmap));
			
			File file = new File(cacheDir, "upload.jpeg");
			if (file.exists()) {
				Uri fileUri = Uri.fromFile(file);
				startFeather(fileUri);
			}
			break;
		}
}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only this request code is handled; other codes leave the activity open.
		if (requestCode == RESULT_CROPIMAGE_WITH_DATA) {
			if(resultCode == RESULT_OK){
				finish();
			}else{
				File dirfile = new File(Environment.getExternalStorageDirectory()+"/mobibottle","upload");
				File file = new File(dirfile, "upload.jpeg");
				if (file.exists())
					file.delete();
				finish();
			}
		}
	}

	
	String mOutputFilePath;
	/**
	 * Same launch as the other crop screen, but with PNG output and startActivityForResult, so
	 * onActivityResult receives the outcome under RESULT_CROPIMAGE_WITH_DATA.
	 */
	private void startFeather (Uri uri) {
		if (Utility.isExternalStorageAvilable()){
			File feather_file = Utility.getNextFileName();
			if (feather_file != null){
				mOutputFilePath = feather_file.getAbsolutePath();
				Intent newIntent = new Intent( this, FeatherActivity.class );
				newIntent.putExtra( "From_Type", 1023);
				newIntent.setData( uri );
				newIntent.putExtra( "API_KEY", "xxxxx" );
				newIntent.putExtra( "output", Uri.parse( "file://" + mOutputFilePath ) );
				
				// switch to .PNG to keep transparency
				newIntent.putExtra( "output-format", Bitmap.CompressFormat.PNG.name() );
				
				// change this value to control jpeg quality
				newIntent.putExtra( "output-quality", 90 ); 
				newIntent.putExtra( "tools-vibration-disabled", true );
				
				// display size
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int max_size = Math.min(metrics.widthPixels, metrics.heightPixels);
				// keep factor
				max_size = (int) (max_size / 0.8);
				newIntent.putExtra( "max-image-size", max_size );
				newIntent.putExtra( "effect-enable-borders", true );
				
				// set high resolution session
				mSessionId = StringUtils.getSha256( String.valueOf( System.currentTimeMillis() ) + "xxxxx" );
				Log.d(TAG, "session: " + mSessionId + ", size: " + mSessionId.length());
				
				newIntent.putExtra( "output-hires-session-id", mSessionId );
				startActivityForResult(newIntent, RESULT_CROPIMAGE_WITH_DATA);
				
			} else {
				new AlertDialog.Builder( this )
						.setTitle( android.R.string.dialog_alert_title )
						.setMessage( "Failed to create a new File" ).show();
			}
		}
	}
	
	/**
	 * On failure the partly written upload.jpeg is deleted, so the existence check in onClick
	 * won't open the editor on it.
	 */
	public void saveBitmap(String cacheDir, Bitmap bmp) {
		File f = new File(cacheDir);
		if (f.exists() == false) {
			f.mkdirs();
		}
		FileOutputStream out = null;
		String path = null;
		try {
		      path = f.getPath()+"/"+"upload.jpeg";
			out = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			new File(f, "upload.jpeg").delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Holds the session id generated for the latest editor launch.
	 */
	private String mSessionId;

}
