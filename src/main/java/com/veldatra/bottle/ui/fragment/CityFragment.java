package com.veldatra.bottle.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.LocationEntry;
import com.veldatra.bottle.ui.BottleTipsActivity;
import com.veldatra.bottle.ui.ChooseLocationTabsActivity;
import com.veldatra.bottle.ui.ThrowBottleSettingActivity;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Places in the user's city: search places there, then pick up or throw a bottle at the chosen one (as
 * NearByFragment does). CountryFragment and GlobalFragment only change where they search.
 * 
 **/
public class CityFragment extends Fragment implements BasicUIEvent, Handler.Callback {

	/** Places of the city are searched within this many meters of the user. */
	private static final int CITY_RADIUS = 50000;

	protected ChooseLocationTabsActivity activity;
	private EditText keywordView;
	private ListView listView;
	private LocationAdapter adapter;
	private ImageView searchView;

	// handler
	private Handler handler;
	private final int init_location_info = 1;
	private final int gain_bottle = 3;
	private final int gain_bottle_success = 4;
	private final int gain_bottle_error = 5;
	private final int throw_bottle = 6;

	// the places found
	private List<LocationEntry> locations;

	// the user's city and country (from the geocode_json saved at log-in)
	protected String myCity;
	protected String myCountry;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		activity = (ChooseLocationTabsActivity) getActivity();
		UICore.eventTask(this, activity, init_location_info, "", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.choose_location_scope, null);
		listView = (ListView) view.findViewById(R.id.choose_location_scope_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				LocationEntry entry = locations.get(arg2);
				// "try" picks a bottle up at the chosen place; any other type throws one there.
				if (activity.type.equals("try")) {
					UICore.eventTask(CityFragment.this, activity, gain_bottle,
							getString(R.string.public_loading_tips_gain), entry);
				} else {
					UICore.eventTask(CityFragment.this, activity, throw_bottle, "", entry);
				}
			}
		});
		searchView = (ImageView) view.findViewById(R.id.choose_location_scope_search);
		searchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
		keywordView = (EditText) view.findViewById(R.id.choose_location_scope_edit);
		keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search();
				return false;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		adapter = new LocationAdapter();
		listView.setAdapter(adapter);
	}

	public void search() {
		String keyword = keywordView.getText().toString().trim();
		UICore.eventTask(this, activity, init_location_info, "", keyword);
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_location_info:
			if (myCity == null && myCountry == null) {
				locate();
			}
			String keyword = obj == null ? "" : (String) obj;
			// the list is handed to the main thread, which swaps it in with a new adapter
			Message found = Message.obtain(handler, init_location_info, initLocationInfo(keyword));
			handler.sendMessage(found);
			break;
		case gain_bottle:
			gainBottle((LocationEntry) obj);
			break;
		case throw_bottle:
			Message msg = Message.obtain(handler, throw_bottle, obj);
			handler.sendMessage(msg);
			break;
		}
	}

	/**
	 * The search words: the keyword and the city's name; nothing is searched when empty.
	 */
	protected String getQuery(String keyword) {
		return (keyword + " " + (myCity == null ? "" : myCity)).trim();
	}

	/**
	 * The search area: around the user's position.
	 */
	protected String getArea() {
		return "&location=" + AppContext.getInstance().getLatitude() + ","
				+ AppContext.getInstance().getLongitude() + "&radius=" + CITY_RADIUS;
	}

	private List<LocationEntry> initLocationInfo(String keyword) {
		String language = "en";
		if (AppContext.language == 1) {
			language = "zh";
		} else if (AppContext.language == 2) {
			language = "zh-tw";
		}
		List<LocationEntry> found = new ArrayList<LocationEntry>();
		String query = getQuery(keyword);
		if (TextUtils.isEmpty(query)) {
			return found;
		}
		try {
			String url = "https://maps.googleapis.com/maps/api/place/textsearch/json?query="
					+ URLEncoder.encode(query, "UTF-8") + getArea()
					+ "&sensor=false&key=YOUR_API_KEY&language=" + language;
			String result = HttpUtils.doGet(url);
			if (result == null) {
				return found;
			}
			JSONArray arrays = new JSONObject(result).getJSONArray("results");
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject object = arrays.getJSONObject(i);
				JSONObject locationObj = object.getJSONObject("geometry").getJSONObject("location");
				LocationEntry entry = new LocationEntry();
				entry.setLocationName(object.getString("name"));
				entry.setAddress(object.optString("formatted_address", object.optString("vicinity")));
				JSONArray typeArray = object.optJSONArray("types");
				entry.setType(typeArray != null && typeArray.length() > 0 ? typeArray.getString(0) : "");
				entry.setLatitude(locationObj.getDouble("lat"));
				entry.setLongitude(locationObj.getDouble("lng"));
				entry.setReference(object.optString("reference"));
				found.add(entry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return found;
	}

	/**
	 * Reads the user's city and country from the geocode_json saved at log-in.
	 */
	private void locate() {
		try {
			String geocode_json = activity.getSharedPreferences("Preferences_userinfo", Context.MODE_APPEND)
					.getString("geocode_json", "");
			if (TextUtils.isEmpty(geocode_json)) {
				return;
			}
			JSONArray arrays = new JSONObject(geocode_json).getJSONArray("results");
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject jsonObject = arrays.getJSONObject(i);
				if (jsonObject != null) {
					JSONArray addressArrays = jsonObject.getJSONArray("address_components");
					for (int j = 0; j < addressArrays.length(); j++) {
						JSONObject obj = addressArrays.getJSONObject(j);
						JSONArray typeArray = obj.getJSONArray("types");
						for (int k = 0; k < typeArray.length(); k++) {
							String typename = typeArray.getString(k);
							if (typename.equals("locality")) {// city
								myCity = obj.getString("long_name");
							} else if (typename.equals("country")) {// country
								myCountry = obj.getString("long_name");
							}
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void gainBottle(LocationEntry entry) {
		String url = "https://203.0.113.10/openapi/gain_bt.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("nettypeid", String.valueOf(activity.bottleId));
		paramsMap.put("bt_geo_lng", String.valueOf(entry.getLongitude()));
		paramsMap.put("bt_geo_lat", String.valueOf(entry.getLatitude()));
		paramsMap.put("bt_geo_reference", entry.getReference());
		try {
			String result = HttpUtils.doPost(activity, url, paramsMap);
			JSONObject resultObj = new JSONObject(result).getJSONObject("results");
			int success = resultObj.getInt("success");
			if (success == 1) {
				Object[] objs = new Object[] { resultObj.getString("successmsg"), resultObj.getInt("gainbt_type"),
						resultObj.getString("gainbt_msg") };
				Message msg = Message.obtain(handler, gain_bottle_success, objs);
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain(handler, gain_bottle_error, resultObj.getString("errmsg"));
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain(handler, gain_bottle_error, e.toString());
			handler.sendMessage(msg);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_location_info:
			locations = (List<LocationEntry>) msg.obj;
			adapter = new LocationAdapter();
			listView.setAdapter(adapter);
			break;
		case gain_bottle_success:
			Object[] objs = (Object[]) msg.obj;
			activity.onToast((String) objs[0]);
			Intent intent = new Intent(activity, BottleTipsActivity.class);
			intent.putExtra("type", "try");
			intent.putExtra("bottleId", Integer.parseInt(objs[1].toString()));
			intent.putExtra("gainbt_msg", objs[2].toString());
			startActivity(intent);
			break;
		case gain_bottle_error:
			activity.onToast((String) msg.obj);
			break;
		case throw_bottle:
			LocationEntry entry = (LocationEntry) msg.obj;
			Intent intent2 = new Intent(activity, ThrowBottleSettingActivity.class);
			intent2.putExtra("bttype_id", activity.bottleId);
			intent2.putExtra("bt_geo_lng", entry.getLongitude());
			intent2.putExtra("bt_geo_lat", entry.getLatitude());
			intent2.putExtra("reference", entry.getReference());
			startActivity(intent2);
			break;
		}
		return false;
	}

	public static class ViewHolder {
		TextView nameView;
		TextView addressView;
		TextView typeView;
	}

	public class LocationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return locations == null ? 0 : locations.size();
		}

		@Override
		public Object getItem(int arg0) {
			return locations == null ? null : locations.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.choose_location_scope_listitem, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.choose_location_scope_item_name);
				holder.addressView = (TextView) convertView.findViewById(R.id.choose_location_scope_item_address);
				holder.typeView = (TextView) convertView.findViewById(R.id.choose_location_scope_item_type);
				convertView.setTag(holder);
			}
			LocationEntry entry = locations.get(position);
			if (entry != null) {
				holder.nameView.setText(entry.getLocationName());
				holder.addressView.setText(entry.getAddress());
				holder.typeView.setText(entry.getType());
			}
			return convertView;
		}
	}
}
