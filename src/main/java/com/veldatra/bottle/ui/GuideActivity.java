package com.veldatra.bottle.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.SplashActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * First-run guide: a few slides; the start button records that the app has run and goes on to SplashActivity.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	private static final int[] SLIDES = { R.drawable.splash_slide_1, R.drawable.splash_slide_2,
			R.drawable.splash_slide_3, R.drawable.splash_slide_4 };
	private static final int[] TEXTS_CN = { R.drawable.text_01_cn, R.drawable.text_02_cn,
			R.drawable.text_03_cn, R.drawable.text_04_cn };
	private static final int[] TEXTS_EN = { R.drawable.text_01_en, R.drawable.text_02_en,
			R.drawable.text_03_en, R.drawable.text_04_en };

	private ViewPager mPager;
	private CirclePageIndicator mIndicator;
	private Button startView;
	private int[] texts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_run_guide);

		String country = getResources().getConfiguration().locale.getCountry();
		if (country.equals("CN") || country.equals("TW")) {
			texts = TEXTS_CN;
		} else {
			texts = TEXTS_EN;
		}

		mPager = (ViewPager) findViewById(R.id.guide_pager);
		mPager.setAdapter(new GuidePagerAdapter());
		mIndicator = (CirclePageIndicator) findViewById(R.id.guide_indicator);
		mIndicator.setViewPager(mPager);
		startView = (Button) findViewById(R.id.guide_start);
		startView.setOnClickListener(this);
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
	public void onClick(View v) {
		if (v == startView) {
			// the app has run: StartActivity shows no guide again
			SharedPreferences sp = getSharedPreferences(StartActivity.PREFS_NAME, 0);
			sp.edit().putBoolean(StartActivity.FIRST_RUN_TAG, false).commit();
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The guide's pages: a slide and its caption each.
	 */
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return SLIDES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.first_run_guide_page, container, false);
			((ImageView) page.findViewById(R.id.guide_page_slide)).setImageResource(SLIDES[position]);
			((ImageView) page.findViewById(R.id.guide_page_text)).setImageResource(texts[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
