// Stand-in for Umeng's app-wall view manager (com.umeng.newxp.view.ExchangeViewManager), a vendor jar not
// served by Maven Central. Plain stand-in: there are no ads, so addView shows nothing and leaves the list empty.
package com.umeng.newxp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.newxp.controller.ExchangeDataService;

public class ExchangeViewManager {

	private final Context context;
	private final ExchangeDataService dataService;

	public ExchangeViewManager(Context context, ExchangeDataService dataService) {
		this.context = context;
		this.dataService = dataService;
	}

	public void addView(ViewGroup container, ListView listView) {
	}
}
