/*
 * Launch screen that sends a user with no first-run flag to GuideActivity and otherwise shows a
 * splash image chosen by device country, then moves to SplashActivity after 1800 ms. The delayed
 * move is a single Runnable held in a field, so onPause can cancel it and onResume can restart the
 * full delay. The handler is created only on the non-first-run path, which is why both lifecycle
 * methods check it for null. The class also defines the shared SharedPreferences file and key
 * names.
 */
package com.veldatra.bottle.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.SplashActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页面，检查是否为第一次启动，若为第一次启动则弹出引导页面
 *
 */
public class StartActivity extends Activity {

	public static final String PREFS_NAME = "app_first_initfig";//用户使用APP的信息
	public static final String FIRST_RUN_TAG = "app_first_run";//第一次启动APP
	public final static String FIRST_TIME_LOGIN_EVERY_DAY= "firsttime_every_day";//今天第一次启动APP
	public static final String FIRST_RUN_PHOTO_FRAG = "photo_first_run";//第一次照片上传
	public static final String FIRST_RUN_EXCHANGE_FRAG = "exchange_first_run";//第一次分享平台
	public static final String FIRST_RUN_TAG_BOTTLE_FRAG = "bottle_first_run";
	public static final String FIRST_RUN_SERVICE_TERM = "service_term_first_run";//第一次阅读服务条款
	
	 public static final String RESET_RUN_PHOTO_FRAG = "photo_re_run";
    public static final String RESET_RUN_EXCHANGE_FRAG = "exchange_re_run";
    public static final String RESET_RUN_TAG_BOTTLE_FRAG = "bottle_re_run";
	
	public static final String HOME_ACTIVITY_START= "home_activity_exit";
	public static final String PHOTO_TAKE_NUMBER= "photo_take_num";//照片采集计数
	
	private Handler endAnimationHandler;
	private Runnable endAnimationTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = sp.edit();
		// Defaults to true when the key is absent, so a fresh install goes to the guide; this
		// class only reads the flag.
		Boolean firstRun = sp.getBoolean(FIRST_RUN_TAG, true);
		// 若为第一次启动APP则会弹出引导页面
		if (firstRun) {
			Intent intent = new Intent(this, GuideActivity.class);
			startActivity(intent);
			finish();
		} else {
			setContentView(R.layout.splashscreen);
			String country = getResources().getConfiguration().locale.getCountry();
			ImageView txt_tips = (ImageView)findViewById(R.id.txt_tips);
			// Country CN selects splash_txt_1, TW selects splash_txt_2, and every other country
			// selects splash_txt_0.
			if(country.equals("CN")) {
				txt_tips.setImageResource(R.drawable.splash_txt_1);
			}
			else if(country.equals("TW")) {
				txt_tips.setImageResource(R.drawable.splash_txt_2);
			}
			else {
				txt_tips.setImageResource(R.drawable.splash_txt_0);
			}

			endAnimationHandler = new Handler();
			endAnimationTask = new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(StartActivity.this, SplashActivity.class);
					startActivity(intent);
					finish();
					// Called right after finish so the custom slide animation replaces the default
					// transition.
					overridePendingTransition(R.anim.translate_right_in,R.anim.translate_left_in);
				}
			};
			endAnimationHandler.postDelayed(endAnimationTask, 1800);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this, "2秒启动页", "2秒启动页");
		if (endAnimationHandler != null) {
			// Removing before posting keeps at most one task pending, so coming back to the
			// foreground restarts the full 1800 ms instead of firing early or twice.
			endAnimationHandler.removeCallbacks(endAnimationTask);
			endAnimationHandler.postDelayed(endAnimationTask, 1800);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (endAnimationHandler != null) {
			endAnimationHandler.removeCallbacks(endAnimationTask);
		}
	}
}
