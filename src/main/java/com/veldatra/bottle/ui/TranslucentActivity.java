package com.veldatra.bottle.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.umeng.analytics.MobclickAgent;

/**
 * One picture full screen over a translucent background: the thumbnail it is given first, then the big
 * picture (pic_big); a tap closes it.
 */
public class TranslucentActivity extends BasicActivity implements BasicUIEvent, Handler.Callback {

	private final int load_picture = 1;
	private final int load_picture_error = 2;

	private ImageView pictureView;
	private ProgressBar progressBar;
	private String pic_big;
	private Bitmap bitmap;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		handler = new Handler(this);
		setContentView(R.layout.translucent_picture);
		pictureView = (ImageView) findViewById(R.id.translucent_picture_image);
		progressBar = (ProgressBar) findViewById(R.id.translucent_picture_progress);
		findViewById(R.id.translucent_picture_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		byte[] thumbnail = getIntent().getByteArrayExtra("thumbnail");
		if (thumbnail != null) {
			Bitmap thumbnailBitmap = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
			if (thumbnailBitmap != null) {
				pictureView.setImageBitmap(thumbnailBitmap);
			}
		}
		pic_big = getIntent().getStringExtra("pic_big");
		if (!TextUtils.isEmpty(pic_big)) {
			UICore.eventTask(this, this, load_picture, "", null);
		} else {
			progressBar.setVisibility(View.GONE);
		}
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
		case load_picture:
			bitmap = HttpUtils.getBitmapFromUrl(this, pic_big);
			if (bitmap != null) {
				handler.sendEmptyMessage(load_picture);
			} else {
				handler.sendEmptyMessage(load_picture_error);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case load_picture:
			progressBar.setVisibility(View.GONE);
			pictureView.setImageBitmap(bitmap);
			break;
		case load_picture_error:
			progressBar.setVisibility(View.GONE);
			onToast(getString(R.string.error_download_image_message));
			break;
		default:
			break;
		}
		return false;
	}
}
