/*
 * Fills a ListView with ten groups of five strings through TestCustomAdapter and hosts it inside
 * an ElasticScrollView with pull-to-refresh. A refresh starts a thread that sleeps 3 seconds and
 * then sends message 0, which handleMessage turns into onRefreshComplete on the scroll view.
 * refreshItem appends an entry to one group and redraws the list.
 */
package com.veldatra.bottle.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.adapter.TestCustomAdapter;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.ElasticScrollView;

import java.util.ArrayList;

public class JavaTestActivity extends Activity implements Handler.Callback {

	ListView listView = null;

	View myWorkPopview = null;

	ElasticScrollView elasticScrollView = null;

	Handler handler = null;

	TestCustomAdapter adapter = null;

	ArrayList<ArrayList<String>> arrayList;
	
	private LinearLayout layout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_test);
		handler = new Handler(this);

		elasticScrollView = (ElasticScrollView) findViewById(R.id.flow_refresh_view);
		layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.list, null);
		listView = (ListView) layout.findViewById(R.id.list_view);

		// Ten inner lists, each holding five items labelled with the indexes 0 to 4.
		arrayList = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < 10; i++) {
			ArrayList<String> arrList = new ArrayList<String>();
			for (int j = 0; j < 5; j++) {
				arrList.add("子item" + j);
			}
			arrayList.add(arrList);
		}

		TextView textView = new TextView(this);
		textView.setText("header");
		listView.addHeaderView(textView);
		
		adapter = new TestCustomAdapter(this, arrayList);
		listView.setAdapter(adapter);
		
		// Called after the adapter is set, and again in refreshItem after each data change.
		Utility.setListViewHeightBasedOnChildren(listView);
		
		elasticScrollView.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {

							Thread.sleep(3000);

							// Sent from the worker thread; the Handler created in onCreate
							// delivers it on the UI thread, where onRefreshComplete is called.
							Message msg = handler.obtainMessage(0);
							handler.sendMessage(msg);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				thread.start();
			}
		});

		// The inflated layout containing the list becomes the scroll view's content.
		elasticScrollView.addChild(layout);

	}

	int position;

	/**
	 * position must be a valid index into arrayList, 0 to 9 as built in onCreate, or get throws
	 * IndexOutOfBoundsException.
	 */
	public void refreshItem(int position) {
		this.position = position;
		arrayList.get(position).add("新增");
		adapter.notifyDataSetChanged();
		Utility.setListViewHeightBasedOnChildren(listView);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			elasticScrollView.onRefreshComplete();
			break;
		}
		return false;
	}
}
