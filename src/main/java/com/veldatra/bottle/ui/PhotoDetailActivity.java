/*
 * Shows one picture full screen with pan and zoom: a thumbnail passed in the launching intent is
 * drawn at once while DownloadImgTask fetches the large image, reports progress to the zoom view,
 * and then wires ZoomState, SimpleZoomListener and the zoom buttons to it. The save button and an
 * optional footprint report go through UICore.eventTask to execute, which saves the image or calls
 * the footprint web API and posts the outcome to the activity's Handler. When isToDraw is set, the
 * picture is also written to a new file and the handler's to_draw_pic message opens
 * FeatherActivity for a result. onActivityResult then routes to ExpandEditActivity according to
 * the paint type and always finishes. The zoom members exist only after the download task has
 * finished, so code that uses them either runs from onPostExecute or checks for null.
 */
package com.veldatra.bottle.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.aviary.android.feather.FeatherActivity;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BottleApplication;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.ImageZoomView;
import com.veldatra.bottle.widget.SimpleZoomListener;
import com.veldatra.bottle.widget.ZoomState;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * 图片详细页面
 */
public class PhotoDetailActivity extends BasicActivity implements
		View.OnClickListener, Handler.Callback {

	/**
	 * URL of the large picture; when absent nothing is downloaded and only the placeholder is
	 * shown.
	 */
	private String mPicPath = null;
	private ImageZoomView mZoomView;
	private ZoomState mZoomState;
	private SimpleZoomListener mZoomListener;

	private ImageView bt_back = null;
	private ImageView bt_save = null;

	/**
	 * When true, the downloaded or cached picture is also written to a file and the editor is
	 * launched once it is ready.
	 */
	private boolean isToDraw;
	private String return_type;
	/**
	 * Selects which ExpandEditActivity mode onActivityResult opens after editing; null or an
	 * unknown value opens none.
	 */
	private String mPaintType;
	private int btid;
	private Handler handler;
	private Bitmap bmp;
	/**
	 * Codes for handler messages and eventTask requests; download_pic serves both as the save
	 * request code and as the finish message, and RESULT_DRAW_IMAGE is the editor's request code.
	 */
	private final static int download_pic = 1;
	private final static int to_draw_pic = 2;
	private final static int RESULT_DRAW_IMAGE = 3;
	private final static int EXEU_FAVOR_OP_SUCCESS = 4;
	private final static int EXEU_GET_DATA_FAILED = 5;
	private static final int ADD_FOOTPRINTS = 6;

	/**
	 * Placeholder shown before the full image arrives: the thumbnail bytes from the intent or,
	 * without them, the no-photo drawable.
	 */
	private Bitmap tempBmp;
	private byte[] tempBytes;

	private int picId;
	private int ouid;
	private int footprintsId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimageview);
		handler = new Handler(this);
		Intent intent = this.getIntent();
		mPicPath = intent.getStringExtra("pic_big");
		tempBytes = intent.getByteArrayExtra("thumbnail");
		isToDraw = intent.getBooleanExtra("isToDraw", false);
		mPaintType = intent.getStringExtra("paintType");
		btid = intent.getIntExtra("btid", 0);
		return_type = intent.getStringExtra("return_type");
		picId = intent.getIntExtra("picid", 0);
		ouid = intent.getIntExtra("ouid", 0);
		footprintsId = intent.getIntExtra("footprintsId", 0);
		// The footprint report is only sent for a positive id; the intent default of 0 skips it.
		if (footprintsId > 0) {
			UICore.eventTask(this, this, ADD_FOOTPRINTS, null, null);
		}
		bt_back = (ImageView) findViewById(R.id.topbar_back);
		bt_save = (ImageView) findViewById(R.id.topbar_confirm);
		bt_back.setOnClickListener(this);
		bt_save.setOnClickListener(this);

		mZoomView = (ImageZoomView) findViewById(R.id.zoomView);

		if (tempBytes != null) {
			tempBmp = ServiceUtils.bytesToBitmap(tempBytes);
		} else {
			tempBmp = ServiceUtils.drawableToBitmap(this.getResources()
					.getDrawable(R.drawable.album_nophoto));
		}

		if (tempBmp != null) {
			mZoomView.setImageBitmap(tempBmp);
			mZoomView.invalidateImage();
		}

		if (mPicPath != null) {
			DownloadImgTask imgTask = new DownloadImgTask();
			imgTask.execute(mPicPath);
			// Put the view in its loading look with zero progress; onProgressUpdate advances it
			// and onPostExecute clears it.
			mZoomView.setPorterDuffMode(true);
			mZoomView.setLoading(true);
			mZoomView.setProgress(0);
			mZoomView.invalidate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports page start to the analytics agent, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		if (v == bt_back) {
			this.finish();
		} else if (v == bt_save) {
			UICore.eventTask(this, PhotoDetailActivity.this, download_pic, "",
					null);
		}
	}

	/**
	 * Handles the same codes given to UICore.eventTask: saving the picture and reporting the
	 * footprint; other codes are ignored.
	 */
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case download_pic:
			downloadImage();
			break;
		case ADD_FOOTPRINTS:
			add_photo_footprint(footprintsId);
		}
	}

	/**
	 * Saves the large picture under the download folder, then asks the handler either to open the
	 * editor or to show the finish toast.
	 */
	private void downloadImage() {
		ServiceUtils.downLoadImage(mPicPath, "mobibottle/download");

		if (isToDraw) {
			Message msg = Message.obtain(handler);
			msg.what = to_draw_pic;
			msg.obj = "mobibottle/download/" + mPicPath;
			handler.sendMessage(msg);
		} else
			handler.sendEmptyMessage(download_pic);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != bmp) {
			bmp.recycle();
		}
		mZoomView.setOnTouchListener(null);
		// mZoomState is only created in onPostExecute, so it is still null if the activity closes
		// before the download finishes.
		if (mZoomState != null) {
			mZoomState.deleteObservers();
		}

	}

	/**
	 * Centres the view (pan 0.5, 0.5) at zoom 1 and notifies observers so the view redraws.
	 */
	private void resetZoomState() {
		mZoomState.setPanX(0.5f);
		mZoomState.setPanY(0.5f);
		mZoomState.setZoom(1f);
		mZoomState.notifyObservers();
	}

	/*
	 * 添加照片足迹
	 */
	private void add_photo_footprint(int picId) {
		// Builds the footprint GET request with login uid and token, parses results.success,
		// errmsg and successmsg from the JSON reply, and posts successmsg or errmsg to the handler
		// to be shown as a toast. A null reply posts nothing; network and parse errors are only
		// printed.
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/add_photo_footprint.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&picid=" + picId);

		// the url carries the login token, so only the picture id is logged
		ServiceUtils.dout("add_photo_footprint picid:" + picId);

		String results;

		try {
			results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("add_photo_footprint result:" + results);

			if (results != null) {
				JSONObject resultObj = new JSONObject(results)
						.getJSONObject("results");

				// getInt and getString throw if a key is missing, so a reply lacking any of the
				// three fields falls into the catch and shows nothing.
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");

				if (success == 1) {
					Message message = handler.obtainMessage(
							EXEU_FAVOR_OP_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(
							EXEU_GET_DATA_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case download_pic:
			onToast("Download Finish！");
			break;
		case to_draw_pic:
			// Input and output URIs both point at the file from Utility.getNextFileName, and the
			// edited result is saved as JPEG at quality 80.
			File resultfile = Utility.getNextFileName();
			Uri uri = Uri.fromFile(resultfile);
			Intent newIntent = new Intent(PhotoDetailActivity.this,
					FeatherActivity.class);
			newIntent.putExtra("From_Type", 1024);
			newIntent.setData(uri);
			newIntent.putExtra("API_KEY", "xxxxx");
			newIntent.putExtra("output",
					Uri.parse("file://" + resultfile.getAbsolutePath()));
			newIntent.putExtra("output-format",
					Bitmap.CompressFormat.JPEG.name());
			newIntent.putExtra("output-quality", 80);
			newIntent.putExtra("tools-vibration-disabled", true);

			DisplayMetrics metrics = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// max_size is the shorter screen side divided by 0.8, so a 720 by 1280 screen gives
			// 720 / 0.8 = 900; the compound assignment narrows the result back to int.
			int max_size = Math.min(metrics.widthPixels, metrics.heightPixels);
			max_size /= 0.8;
			newIntent.putExtra("max-image-size", max_size);
			newIntent.putExtra("effect-enable-borders", true);
			startActivityForResult(newIntent, RESULT_DRAW_IMAGE);
			overridePendingTransition(R.anim.translate_right_in,
					R.anim.translate_left_in);

			break;
		case EXEU_FAVOR_OP_SUCCESS:
			onToast((String) msg.obj);
			break;
		case EXEU_GET_DATA_FAILED:
			onToast((String) msg.obj);
			break;
		default:
			break;
		}
		// Returning false lets the Handler also run its own handleMessage after this callback.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful editor result forwards to ExpandEditActivity, carrying from_type and
		// return_type plus btid for paint_bt, ouid and picid for paint_picex, or picid for
		// paint_photo.
		if (resultCode == RESULT_OK && requestCode == RESULT_DRAW_IMAGE) {
			if (mPaintType != null) {
				if (mPaintType.equals("paint_bt")) {
					Intent intent = new Intent(PhotoDetailActivity.this,
							ExpandEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from_type", "paint_bt");
					bundle.putInt("bttype_id", btid);
					bundle.putString("return_type", return_type);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (mPaintType.equals("paint_picex")) {
					Intent intent = new Intent(PhotoDetailActivity.this,
							ExpandEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from_type", "paint_picex");
					bundle.putInt("ouid", ouid);
					bundle.putInt("picid", picId);
					bundle.putString("return_type", return_type);
					intent.putExtras(bundle);
					startActivity(intent);
				} else if (mPaintType.equals("paint_photo")) {
					Intent intent = new Intent(PhotoDetailActivity.this,
							ExpandEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from_type", "paint_photo");
					bundle.putString("return_type", return_type);
					bundle.putInt("picid", picId);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
		// Runs for every result, cancel included, so this page always closes after the editor
		// returns.
		this.finish();
	}

	/**
	 * Asks the media scanner to index one file so it appears in the device's media listings.
	 */
	private void updateMedia(String filepath) {
		MediaScannerConnection.scanFile(getApplicationContext(),
				new String[] { filepath }, null, null);
	}

	public class DownloadImgTask extends AsyncTask<String, Float, Bitmap> {
		private static final String TAG = "DownloadImgTask";
		/**
		 * Set only when writing a cached bitmap to file fails; onPostExecute then skips the
		 * editor.
		 */
		private boolean mWriteFailed = false;

		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute");
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			// Looks the URL up in the application's LRU cache first; a hit needs no network and,
			// when drawing, is recompressed to PNG into a new file. A miss downloads the bytes,
			// saves them unchanged to a file when drawing, decodes them and caches the bitmap
			// under the URL. Protocol or IO errors return null.
			Bitmap bitmap;

			bitmap = ((BottleApplication) getApplication()).getLruImageCache()
					.get(params[0]);

			if (bitmap != null) {
				if (isToDraw) {
					FileOutputStream fout = null;
					try {
						File file = Utility.getNextFileName();
						fout = new FileOutputStream(file);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
						fout.write(baos.toByteArray());
						baos.close();
						fout.close();

					} catch (Exception e) {
						e.printStackTrace();
						mWriteFailed = true;
					} finally {
						if (fout != null) {
							try {
								fout.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

			} else {
				Log.i(TAG, "doInBackground:" + params[0]);

				HttpClient client = new DefaultHttpClient();
				HttpGet requestAddress = new HttpGet(params[0]);

				int count = 0;
				long length;
				InputStream is = null;
				ByteArrayOutputStream output = null;

				try {
					HttpResponse response;
					HttpEntity entity;

					response = client.execute(requestAddress);
					printHttpResponse(response);
					entity = response.getEntity();
					length = entity.getContentLength();
					Log.i(TAG, "content length=" + length);
					if ((is = entity.getContent()) != null) {
						output = new ByteArrayOutputStream();

						byte[] datas = new byte[128];

						int len;

						// Reads in 128-byte chunks; progress is the fraction received, e.g. 64000
						// of 128000 bytes publishes 0.5, and nothing is published when the server
						// gives no length (-1).
						while ((len = is.read(datas)) != -1) {
							output.write(datas, 0, len);

							count += len;

							if (length > 0) {
								publishProgress(count * 1.0f / length);
							}
						}

						Log.i(TAG, "count=" + count + " length=" + length);

						datas = output.toByteArray();

						if (isToDraw) {
							File file = Utility.getNextFileName();
							FileOutputStream fout = new FileOutputStream(file);
							try {
								fout.write(datas);
							} finally {
								fout.close();
							}
						}

						bitmap = BitmapFactory.decodeByteArray(datas, 0,
								datas.length);

						// Cache failures are only printed, so the decoded bitmap is still
						// returned.
						try {
							((BottleApplication) getApplication())
									.getLruImageCache().put(params[0], bitmap);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						bitmap = null;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					bitmap = null;
				} catch (IOException e) {
					e.printStackTrace();
					bitmap = null;
				} finally {
					try {
						if (output != null) {
							output.close();
						}

						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Shuts down the client created for this task on every outcome, closing its
					// connections.
					client.getConnectionManager().shutdown();
				}
			}

			return bitmap;
		}

		@Override
		protected void onProgressUpdate(Float... values) {
			mZoomView.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			Log.i(TAG, "onPostExecute");

			// Runs on the UI thread with whatever doInBackground returned, null included; leaves
			// loading mode and attaches a fresh ZoomState to both the view and the touch listener
			// so they share pan and zoom.
			mZoomView.setPorterDuffMode(false);
			mZoomView.setLoading(false);
			mZoomView.setImageBitmap(result);
			mZoomView.setImage(result);
			mZoomState = new ZoomState();

			mZoomView.setZoomState(mZoomState);

			mZoomListener = new SimpleZoomListener();

			mZoomListener.setZoomState(mZoomState);

			mZoomView.setOnTouchListener(mZoomListener);

			ZoomControls zoomCtrl = (ZoomControls) findViewById(R.id.zoomCtrl);

			zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each press steps zoom by 0.25, e.g. 1.0 to 1.25, and notifies observers so
					// the view redraws.
					float z = mZoomState.getZoom() + 0.25f;
					mZoomState.setZoom(z);
					mZoomState.notifyObservers();
				}
			});

			zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					float z = mZoomState.getZoom() - 0.25f;
					mZoomState.setZoom(z);
					mZoomState.notifyObservers();
				}
			});

			resetZoomState();

			// The editor opens only after the view is set up and when writing the cached picture
			// did not fail.
			if (isToDraw && !mWriteFailed) {
				Message msg = Message.obtain(handler);
				msg.what = to_draw_pic;
				handler.sendMessage(msg);
			}
		}

		protected void onCancelled() {
			Log.i(TAG, "DownloadImgTask cancel...");
			super.onCancelled();
		}

		/**
		 * Logs each response header, then the params and locale, for debugging.
		 */
		private void printHttpResponse(HttpResponse response) {
			Header[] allHeaders = response.getAllHeaders();
			for (int i = 0; i < allHeaders.length; i++) {
				Header header = allHeaders[i];
				Log.i(TAG, "name[" + header.getName() + "]value["
						+ header.getValue() + "]");
			}
			HttpParams params = response.getParams();
			Log.i(TAG, String.valueOf(params));

			Locale locale = response.getLocale();
			Log.i(TAG, String.valueOf(locale));
		}
	}
}
