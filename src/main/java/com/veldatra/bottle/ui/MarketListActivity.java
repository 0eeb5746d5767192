/*
 * Shows a list of Umeng exchange entries. initWidget builds an ExchangeViewManager over an
 * ExchangeDataService constructed with containerSlot, then gives it the father1 container and the
 * list_1 ListView through addView. The back key closes the screen.
 */
package com.veldatra.bottle.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.veldatra.bottle.R;
import com.umeng.newxp.controller.ExchangeDataService;
import com.umeng.newxp.view.ExchangeViewManager;

public class MarketListActivity extends Activity {

	private ImageView backView, moreView;
	private ListView listView;
	String  containerSlot="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_list);
		initWidget();
	}

	private void initWidget() {
		
		

		ViewGroup vg1 = (ViewGroup) findViewById(R.id.father1);
		listView = (ListView) findViewById(R.id.list_1);
		ExchangeViewManager exchangeViewManager = new ExchangeViewManager(
				this, new ExchangeDataService(containerSlot));
		exchangeViewManager.addView(vg1, listView);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			MarketListActivity.this.finish();
			break;
		}
		// Back finishes the activity and returns true to mark the key as handled; other keys go to
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
