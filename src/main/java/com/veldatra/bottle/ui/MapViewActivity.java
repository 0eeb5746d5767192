package com.veldatra.bottle.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.umeng.analytics.MobclickAgent;

/**
 * A place: its name, coordinates and a map picture (Google's static map). Extras longitude, latidute (so
 * spelled by every caller) and location.
 */
public class MapViewActivity extends MapActivity implements BasicUIEvent, Handler.Callback {

	/** Google's static maps are at most this many pixels wide or high. */
	private static final int MAP_MAX_SIZE = 640;

	private final int load_map = 1;
	private final int load_map_error = 2;

	private float longitude;
	private float latitude;
	private String location;

	private ImageView mapView;
	private ProgressBar progressBar;
	private Bitmap bitmap;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		setContentView(R.layout.map_view_location);
		longitude = getIntent().getFloatExtra("longitude", 0);
		latitude = getIntent().getFloatExtra("latidute", 0);
		location = getIntent().getStringExtra("location");

		ImageView backView = (ImageView) findViewById(R.id.map_view_back);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView locationView = (TextView) findViewById(R.id.map_view_location);
		if (!TextUtils.isEmpty(location)) {
			locationView.setText(location);
		} else {
			locationView.setVisibility(View.GONE);
		}
		TextView coordinatesView = (TextView) findViewById(R.id.map_view_coordinates);
		coordinatesView.setText(latitude + ", " + longitude);
		mapView = (ImageView) findViewById(R.id.map_view_image);
		progressBar = (ProgressBar) findViewById(R.id.map_view_progress);

		UICore.eventTask(this, this, load_map, "", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case load_map:
			String lang = "en";
			if (AppContext.language == 1) {
				lang = "zh";
			} else if (AppContext.language == 2) {
				lang = "zh-tw";
			}
			int width = Math.min(CanvasWidth, MAP_MAX_SIZE);
			int height = Math.min(CanvasHeight / 2, MAP_MAX_SIZE);
			String url_map = "http://maps.google.com/maps/api/staticmap?center=" + latitude + "," + longitude
					+ "&zoom=15&language=" + lang + "&size=" + width + "x" + height
					+ "&sensor=false&mobile=true&" + "markers=color:red%7Clabel:C%7C" + latitude + ","
					+ longitude;
			ServiceUtils.dout(url_map);
			bitmap = HttpUtils.getBitmapFromUrl(this, url_map);
			if (bitmap != null) {
				handler.sendEmptyMessage(load_map);
			} else {
				handler.sendEmptyMessage(load_map_error);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case load_map:
			progressBar.setVisibility(View.GONE);
			mapView.setImageBitmap(bitmap);
			break;
		case load_map_error:
			progressBar.setVisibility(View.GONE);
			onToast(getString(R.string.error_download_image_message));
			break;
		default:
			break;
		}
		return false;
	}
}
