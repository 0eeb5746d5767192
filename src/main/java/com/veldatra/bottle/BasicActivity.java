package com.veldatra.bottle;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldatra.bottle.util.ActivityManager;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.LocationUtil;
import com.veldatra.bottle.widget.MenuDialog;

/**
 * Base of the app's screens: the image loader, the screen size, the network's country, toasts,
 * the yes/no and choice dialogs, the location fix, and the hooks the screens override.
 */
public class BasicActivity extends FragmentActivity implements BasicUIEvent {

	public ImageLoader imageLoader;
	public int CanvasWidth;
	public int CanvasHeight;
	public String countryIso;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this);
		imageLoader = ImageLoader.getInstance();
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		CanvasWidth = metrics.widthPixels;
		CanvasHeight = metrics.heightPixels;
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		countryIso = telephony.getNetworkCountryIso();
	}

	@Override
	protected void onDestroy() {
		ActivityManager.removeActivity(this);
		super.onDestroy();
	}

	/** Overridden by the screens that run work through UICore.eventTask. */
	@Override
	public void execute(int what, Object value) {
	}

	public void onToast(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BasicActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Asks yes or no; the answer comes back in sysMesPositiveButtonEvent / sysMesNegativeButtonEvent. */
	public void showChoseMes(String message, final int what) {
		MenuDialog dialog = new MenuDialog.Builder(this).setMessage(message)
				.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sysMesPositiveButtonEvent(what);
					}
				}).setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sysMesNegativeButtonEvent(what);
					}
				}).create();
		dialog.show();
	}

	/** Offers the choices; the one picked comes back in doSelectChooseEvent(which, chooseType). */
	public void chooseAction(String[] choices, final int chooseType) {
		MenuDialog dialog = new MenuDialog.Builder(this).setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doSelectChooseEvent(which, chooseType);
			}
		}).create();
		dialog.show();
	}

	public void sysMesPositiveButtonEvent(int what) {
	}

	public void sysMesNegativeButtonEvent(int what) {
	}

	public void doSelectChooseEvent(int which, int chooseType) {
	}

	public void initConfig() {
	}

	/** Called on the main thread when networkLocat() got a new fix into AppContext. */
	public void locateSuccess() {
	}

	/** Starts a location fix; the position lands in AppContext, then locateSuccess() runs. */
	public void networkLocat() {
		new LocationUtil(this).locate();
	}

	public void finishAll() {
		finish();
	}
}
