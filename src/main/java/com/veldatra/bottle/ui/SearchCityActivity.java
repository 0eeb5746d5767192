/*
 * Lets the user search cities by keyword and returns the chosen one to the screen that started it.
 * A search starts from the Enter key or the search icon. It goes through UICore.eventTask with the
 * search_city code, and execute then runs searchCity, which posts either the server's city list or
 * an error text to the handler. handleMessage stores the list in cityList and binds a new
 * CityAdapter. Tapping a row packs that entry's id, city, province and country into an Intent and
 * finishes under the result code the caller supplied.
 */
package com.veldatra.bottle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.CityEntry;
import com.veldatra.bottle.domain.CityInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

public class SearchCityActivity extends BasicActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener {
	private ImageView backView;
	private TextView titleView;
	private EditText editView;
	private ImageView searchView;
	private ListView listView;
	private Handler handler;
	private List<CityEntry> cityList;
	private String title;
	/**
	 * search_city and error are the Message.what codes handled in handleMessage; search_city is
	 * also the task code passed to UICore.eventTask and matched in execute.
	 */
	private final int search_city = 1;
	private final int error = 2;
	/**
	 * Read from the launching intent with a default of 0 and used as the setResult code, so the
	 * answer arrives under whatever code the caller chose.
	 */
	private int resultCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_city);
		// The Handler is created in onCreate on the main thread with this activity as its
		// Callback, so messages posted by searchCity are handled in handleMessage on that thread.
		handler = new Handler(this);
		title = getIntent().getStringExtra("title");
		resultCode = getIntent().getIntExtra("resultCode", 0);
		initWidget();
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

	private void initWidget() {
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.topbar_title);
		titleView.setText(title);
		editView = (EditText) findViewById(R.id.search_city_edit);
		editView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is the id reported for a plain Enter key rather than an IME action
				// button; returning false leaves the key event unconsumed.
				if (actionId == EditorInfo.IME_NULL) {
					// No keyword is passed along; searchCity reads it from editView itself.
					UICore.eventTask(SearchCityActivity.this, SearchCityActivity.this, search_city, "", null);
				}
				return false;
			}
		});
		searchView = (ImageView) findViewById(R.id.search_city_go);
		searchView.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.search_city_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// cityList is the list bound by the latest search_city message, so position picks
				// the same entry the adapter drew.
				CityEntry entry = cityList.get(position);
				Intent intent = new Intent(SearchCityActivity.this, SettingBasicActivity.class);
				intent.putExtra("cityid", entry.getCityid());
				intent.putExtra("city", entry.getCity());
				intent.putExtra("province", entry.getProvince());
				intent.putExtra("country", entry.getCountry());
				// The result must be set before finish for the caller to receive it.
				setResult(resultCode, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == searchView) {
			UICore.eventTask(this, this, search_city, "", null);
		}
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case search_city:
			searchCity();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case search_city:
			// The list comes from info.getCities_list() in searchCity; a new adapter replaces the
			// old one rather than the old one being notified.
			cityList = (List<CityEntry>) msg.obj;
			CityAdapter adapter = new CityAdapter();
			listView.setAdapter(adapter);
			break;
		case error:
			onToast((String) msg.obj);
			break;
		default:
			break;
		}
		return false;
	}

	public class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns a count of 0 before any search has completed, or when the server sent no
			// list.
			return cityList == null ? 0 : cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList == null ? null : cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.search_city_listitem, null);
			TextView city = (TextView) convertView.findViewById(R.id.search_city_listitem_city);
			TextView province = (TextView) convertView.findViewById(R.id.search_city_listitem_province);
			TextView country = (TextView) convertView.findViewById(R.id.search_city_listitem_country);
			// A null entry leaves the row showing whatever text the recycled view already held.
			CityEntry entry = cityList.get(position);
			if (entry != null) {
				city.setText(entry.getCity());
				province.setText(entry.getProvince());
				country.setText(entry.getCountry());
			}
			return convertView;
		}

	}

	/**
	 * Posts the trimmed keyword for the first page of at most 20 hits, with the login uid and
	 * token from AppContext. If the response's authok is 0, the server's errmsg is posted under
	 * error; otherwise the city list is posted under search_city. A null response posts nothing,
	 * and any exception, including a parse failure, posts the error_data string.
	 */
	private void searchCity() {
		String url = "https://203.0.113.10/openapi/search_city.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("page", "1");
		paramsMap.put("count", "20");
		paramsMap.put("keyword", editView.getText().toString().trim());
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				Gson gson = new Gson();
				CityInfo info = gson.fromJson(result, CityInfo.class);
				if (info.getResults().getAuthok() == 0) {
					Message msg = Message.obtain(handler, error, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain(handler, search_city, info.getCities_list());
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, getString(R.string.error_data)));
		}
	}
}
