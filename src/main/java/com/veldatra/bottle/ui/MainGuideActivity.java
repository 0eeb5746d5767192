/*
 * Shows one of three swipeable feature guides, chosen by the index extra, and records that it was
 * seen. initView swaps in locale-specific images, links one indicator dot to each page and
 * registers for page changes. OnViewChange then moves the highlighted dot through setcurrentPoint.
 * The start button writes the seen flags for the shown guide into app_first_initfig and closes the
 * screen, while back presses are swallowed so that button is the way out.
 */
package com.veldatra.bottle.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veldatra.bottle.R;
import com.veldatra.bottle.widget.MyScrollLayout;
import com.veldatra.bottle.widget.OnViewChangeListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

public class MainGuideActivity extends Activity implements OnViewChangeListener{

	private MyScrollLayout mScrollLayout;
	private ImageView[] imgs;
	/**
	 * count is the number of pages in the scroll layout and also the length of imgs; currentItem
	 * is the index of the highlighted dot.
	 */
	private int count;
	private int currentItem;
	int index;
	private LinearLayout pointLLayout; // 多个点
	private Button startBtn;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Assigning the field replaces all existing window flags with keep-screen-on; the 0.95
		// alpha leaves the window slightly translucent.
		wl.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		wl.alpha = 0.95f;
		window.setAttributes(wl);
		// The index extra defaults to 1 and picks the layout here as well as the images and
		// preference keys used later.
		index = getIntent().getIntExtra("index", 1);
		
		if (index == 1) {
			setContentView(R.layout.main_guide_1);
		}else if (index == 2) {
			setContentView(R.layout.main_guide_2);
		}else if (index == 3) {
			setContentView(R.layout.main_guide_3);
		}
	
		
	
		initView();
		
	}
	
	private void initView() {
		ImageView iv_intro_1  = (ImageView)findViewById(R.id.iv_intro_1);
		ImageView iv_intro_2  = (ImageView)findViewById(R.id.iv_intro_2);
		ImageView iv_intro_3  = (ImageView)findViewById(R.id.iv_intro_3);
		ImageView iv_intro_4  = (ImageView)findViewById(R.id.iv_intro_4);
		ImageView iv_intro_5  = (ImageView)findViewById(R.id.iv_intro_5);
		ImageView txt_1 = (ImageView)findViewById(R.id.txt_1);
		ImageView txt_2 = (ImageView)findViewById(R.id.txt_2);
		ImageView txt_3 = (ImageView)findViewById(R.id.txt_3);
		ImageView txt_4 = (ImageView)findViewById(R.id.txt_4);
		ImageView txt_5 = (ImageView)findViewById(R.id.txt_5);
		
		Locale l = this.getResources().getConfiguration().locale;
		String country = l.getCountry();
		
		// Simplified Chinese needs no change; Taiwan and every other country replace the pictures
		// and caption images.
		if (country.equals("CN")) {
			// layouts already carry the simplified Chinese images
			
		}else if(country.equals("TW")){
			if (index == 1) {
				iv_intro_1.setBackgroundResource(R.drawable.main_1_1);
				iv_intro_2.setBackgroundResource(R.drawable.main_1_3_tw);
				iv_intro_3.setBackgroundResource(R.drawable.main_1_4_cn);
				iv_intro_4.setBackgroundResource(R.drawable.main_1_5_cn);
				iv_intro_5.setBackgroundResource(R.drawable.main_1_2_2_tw);
				
				txt_1.setImageResource(R.drawable.main_1_1_txt_tw);
				txt_2.setImageResource(R.drawable.main_1_3_txt_tw);
				txt_3.setImageResource(R.drawable.main_1_4_txt_tw);
				txt_4.setImageResource(R.drawable.main_1_5_txt_tw);
				txt_5.setImageResource(R.drawable.main_1_2_txt_tw);
			}else if (index == 2) {
				// Guides 2 and 3 set only three pictures and captions, so the fourth and fifth
				// views keep their layout images.
				iv_intro_1.setBackgroundResource(R.drawable.main_2_1);
				iv_intro_2.setBackgroundResource(R.drawable.main_2_2_cn);
				iv_intro_3.setBackgroundResource(R.drawable.main_2_3_cn);
				
				txt_1.setImageResource(R.drawable.main_2_1_txt_tw);
				txt_2.setImageResource(R.drawable.main_2_2_txt_tw);
				txt_3.setImageResource(R.drawable.main_2_3_txt_tw);
			}else if (index == 3) {
				iv_intro_1.setBackgroundResource(R.drawable.main_3_1);
				iv_intro_2.setBackgroundResource(R.drawable.main_3_2);
				iv_intro_3.setBackgroundResource(R.drawable.main_3_3_en);
				
				txt_1.setImageResource(R.drawable.main_3_1_txt_tw);
				txt_2.setImageResource(R.drawable.main_3_2_txt_tw);
				txt_3.setImageResource(R.drawable.main_3_3_txt_tw);
			}
		
			
		}else {
			if (index == 1) {
				iv_intro_1.setBackgroundResource(R.drawable.main_1_1);
				iv_intro_2.setBackgroundResource(R.drawable.main_1_3_en);
				iv_intro_3.setBackgroundResource(R.drawable.main_1_4_en);
				iv_intro_4.setBackgroundResource(R.drawable.main_1_5_en);
				iv_intro_5.setBackgroundResource(R.drawable.main_1_2_2_en);
				
				txt_1.setImageResource(R.drawable.main_1_1_txt_en);
				txt_2.setImageResource(R.drawable.main_1_3_txt_en);
				txt_3.setImageResource(R.drawable.main_1_4_txt_en);
				txt_4.setImageResource(R.drawable.main_1_5_txt_en);
				txt_5.setImageResource(R.drawable.main_1_2_txt_en);
			}else if (index == 2) {
				iv_intro_1.setBackgroundResource(R.drawable.main_2_1);
				iv_intro_2.setBackgroundResource(R.drawable.main_2_2_en);
				iv_intro_3.setBackgroundResource(R.drawable.main_2_3_en);
				
				txt_1.setImageResource(R.drawable.main_2_1_txt_en);
				txt_2.setImageResource(R.drawable.main_2_2_txt_en);
				txt_3.setImageResource(R.drawable.main_2_3_txt_en);
			}else if (index == 3) {
				iv_intro_1.setBackgroundResource(R.drawable.main_3_1);
				iv_intro_2.setBackgroundResource(R.drawable.main_3_2);
				iv_intro_3.setBackgroundResource(R.drawable.main_3_3_en);
				
				txt_1.setImageResource(R.drawable.main_3_1_txt_en);
				txt_2.setImageResource(R.drawable.main_3_2_txt_en);
				txt_3.setImageResource(R.drawable.main_3_3_txt_en);
			}
		}
		
		mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
		pointLLayout = (LinearLayout) findViewById(R.id.llayout);
		startBtn = (Button) findViewById(R.id.startBtn);
		startBtn.setOnClickListener(onClick);
		// The dot layout needs at least as many ImageView children as there are pages, because
		// each page index looks up the dot at the same position.
		count = mScrollLayout.getChildCount();
		imgs = new ImageView[count];
		for (int i = 0; i < count; i++) {

			imgs[i] = (ImageView) pointLLayout.getChildAt(i);
			imgs[i].setEnabled(true);
			imgs[i].setTag(i);

		}

		// A disabled dot marks the current page and all others stay enabled, so page 0 starts
		// highlighted.
		currentItem = 0;
		imgs[currentItem].setEnabled(false);
		mScrollLayout.SetOnViewChangeListener(this);
	}
	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.startBtn:
				SharedPreferences preferences = getSharedPreferences("app_first_initfig", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				// Each guide has its own pair of first_run and re_run keys; for example, index 2
				// sets exchange_first_run and exchange_re_run to false.
				if (index == 1) {
					editor.putBoolean("bottle_first_run", false).commit();
					editor.putBoolean("bottle_re_run", false).commit();
				}else if(index == 2) {
					editor.putBoolean("exchange_first_run", false).commit();
					editor.putBoolean("exchange_re_run", false).commit();
				}else if(index == 3) {
					editor.putBoolean("photo_first_run", false).commit();
					editor.putBoolean("photo_re_run", false).commit();
				}
				finish();
				break;
			}
		}
	};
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back presses, and home presses when they are delivered, so the
		// guide closes only through the start button.
		if (keyCode == KeyEvent.KEYCODE_BACK
				|| keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
	
	@Override
	public void OnViewChange(int position) {
		setcurrentPoint(position);
	}
	private void setcurrentPoint(int position) {
		// Positions outside 0 to count-1, or equal to the current page, are ignored. Otherwise the
		// old dot is re-enabled and the new one disabled; for example, moving from 0 to 2 enables
		// dot 0 and disables dot 2.
		if (position < 0 || position > count - 1 || currentItem == position) {
			return;
		}
		imgs[currentItem].setEnabled(true);
		imgs[position].setEnabled(false);
		currentItem = position;
	}
}
