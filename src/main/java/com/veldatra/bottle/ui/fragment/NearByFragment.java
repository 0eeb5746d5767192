/*
 * Lists places near the device's stored latitude and longitude, fetched from the Google Places
 * search service, and lets the user pick one either to fetch a bottle there or to go on to throw
 * one. Each request starts through UICore.eventTask with one of the integer codes below, and
 * execute does the network call and parsing. Results reach the views only through messages sent to
 * handler and dispatched in handleMessage. The locations list is shared by that work, the item
 * click listener and LocationAdapter, which reads it on every call. The host activity must be a
 * ChooseLocationTabsActivity, whose type and bottleId fields decide and fill in the action taken
 * on a click.
 */
package com.veldatra.bottle.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
 * 现在地点
 * 
 **/
public class NearByFragment extends Fragment implements BasicUIEvent, Handler.Callback {
	private ChooseLocationTabsActivity activity;
	private EditText keywordView;
	private ListView listView;
	private LocationAdapter adapter;
	private ImageView refresh;

	// handler
	private Handler handler;
	/**
	 * Each code serves twice: as the task code given to UICore.eventTask and dispatched in
	 * execute, and as the Message.what value dispatched in handleMessage, so the values must stay
	 * distinct.
	 */
	private final int init_location_info = 1;
	private final int gain_bottle = 3;
	private final int gain_bottle_success = 4;
	private final int gain_bottle_error = 5;
	private final int throw_bottle = 6;

	// 谷歌地址
	private List<LocationEntry> locations;

	// 我的位置
	private LocationEntry myLocation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		activity = (ChooseLocationTabsActivity) getActivity();
		// A null object makes the first load search without a keyword; LocationAdapter shows zero
		// rows while locations is still null.
		UICore.eventTask(this, activity, init_location_info, "", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.choose_location, null);
		listView = (ListView) view.findViewById(R.id.choose_location_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click position indexes locations directly, which matches the rows because
				// LocationAdapter maps each row to the same index.
				LocationEntry entry = locations.get(arg2);
				// A type of "try" fetches a bottle at the chosen place and shows a loading
				// message; any other type goes on to the throw-bottle settings screen through the
				// handler.
				if (activity.type.equals("try"))
					UICore.eventTask(NearByFragment.this, activity, gain_bottle,
							getString(R.string.public_loading_tips_gain), entry);
				else {
					UICore.eventTask(NearByFragment.this, activity,
							throw_bottle, "", entry);
				}
			}
		});
		refresh = (ImageView) view.findViewById(R.id.choose_location_refresh);
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
		keywordView = (EditText) view.findViewById(R.id.choose_location_search_edit);
		keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				search();
				// Returning false leaves the editor action unconsumed, so the default handling
				// still runs after the search starts.
				return false;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new adapter on each resume rebinds the list to whatever locations holds now.
		adapter = new LocationAdapter();
		listView.setAdapter(adapter);

	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_location_info:
			// A null object, as sent from onCreate, becomes a null name and so a search without a
			// keyword.
			String name = obj == null ? null : (String) obj;
			initLocationInfo(name);
			// Sent even when initLocationInfo failed, so the list is always rebuilt; after a
			// failure it still shows the earlier entries because locations is only replaced when
			// the whole parse succeeds.
			handler.sendEmptyMessage(init_location_info);
			break;
		case gain_bottle:
			LocationEntry entry = (LocationEntry) obj;
			gainBottle(entry);
			break;
		case throw_bottle:
			LocationEntry entry_throw = (LocationEntry) obj;
			// The entry goes on to handleMessage, which starts the next activity.
			Message msg = Message.obtain(handler, throw_bottle, entry_throw);
			handler.sendMessage(msg);
			break;

		}
	}

	private void initLocationInfo(String name) {
		String language = "en";
		// Language codes: 1 gives zh, 2 gives zh-tw, and 0 or any other value keeps en.
		if (AppContext.language == 1) {
			language = "zh";
		} else if (AppContext.language == 2)
			language = "zh-tw";
		else if (AppContext.language == 0) {
			language = "en";
		}
		// For latitude 31.2 and longitude 121.5 this builds "31.2,121.5", the comma-separated pair
		// the location parameter takes.
		String location = new StringBuilder()
				.append(String.valueOf(AppContext.getInstance().getLatitude()))
				.append(",")
				.append(String.valueOf(AppContext.getInstance().getLongitude()))
				.toString();

		String url = "https://maps.googleapis.com/maps/api/place/search/json?";
		url = url + "location=" + location;
		url = url
				+ "&radius=2000&sensor=false&key=YOUR_API_KEY&language="
				+ language;
		// Logs the request with the key value masked; the keyword is appended after this, so it
		// never appears in the log.
		System.out.println("url:" + url.replaceAll("key=[^&]*", "key=***"));
		try {
			// A null or empty name adds no keyword, so a blank search box behaves like the first
			// load; the keyword is URL-encoded as UTF-8 so spaces and non-ASCII text survive in
			// the query.
			if (name != null && name.length() > 0)
				url = url + "&keyword=" + URLEncoder.encode(name, "UTF-8");
			String result = HttpUtils.doGet(url);
			System.out.println("result:" + result);
			JSONObject obj = new JSONObject(result);
			JSONArray arrays = obj.getJSONArray("results");

			// Filled in a separate list, so a failure partway through keeps the previous entries.
			List<LocationEntry> parsed = new ArrayList<LocationEntry>();
			// The loop starts at index 1, so the first result in the reply is never listed. A
			// result without geometry, name, vicinity, types or reference throws and abandons the
			// whole parse.
			for (int i = 1; i < arrays.length(); i++) {
				JSONObject object = arrays.getJSONObject(i);
				JSONObject geometryObj = object.getJSONObject("geometry");
				JSONObject locationObj = geometryObj.getJSONObject("location");
				double latitudeObj = locationObj.getDouble("lat");
				double longitudeObj = locationObj.getDouble("lng");

				LocationEntry entry = new LocationEntry();
				entry.setLocationName(object.getString("name"));
				entry.setAddress(object.getString("vicinity"));
				JSONArray typeArray = object.getJSONArray("types");
				// Only the first type is kept for display; an empty types array throws here.
				entry.setType(typeArray.getString(0));
				entry.setLatitude(latitudeObj);
				entry.setLongitude(longitudeObj);
				entry.setReference(object.getString("reference"));

				parsed.add(entry);
			}
			locations = parsed;

		} catch (Exception e) {
			e.printStackTrace();
			// Reuses the gain_bottle_error code so the exception text shows as a toast.
			handler.sendMessage(Message.obtain(handler, gain_bottle_error, e.toString()));
		}
	}

	/**
	 * Fills myLocation with the device coordinates plus the city, province and country read from a
	 * geocoding reply cached under geocode_json in the Preferences_userinfo preferences.
	 */
	private void locate() {// 地址解析，通过经纬度获取当前城市名称以及国家
		myLocation = new LocationEntry();
		myLocation.setLatitude(AppContext.getInstance().getLatitude());
		myLocation.setLongitude(AppContext.getInstance().getLongitude());

		try {
			String geocode_json = activity.getSharedPreferences(
					"Preferences_userinfo", Context.MODE_APPEND)
					.getString("geocode_json", "");
			// A missing cached value yields an empty string, which JSONObject rejects, so
			// myLocation keeps only its coordinates.
			JSONArray arrays = new JSONObject(geocode_json)
					.getJSONArray("results");
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject jsonObject = arrays.getJSONObject(i);
				if (jsonObject != null) {
					JSONArray addressArrays = jsonObject
							.getJSONArray("address_components");
					for (int j = 0; j < addressArrays.length(); j++) {
						JSONObject obj = addressArrays.getJSONObject(j);
						JSONArray typeArray = obj.getJSONArray("types");
						// A component can carry several types; each matching type sets its field,
						// and a later component with the same type overwrites the earlier value.
						for (int k = 0; k < typeArray.length(); k++) {
							String typename = typeArray.getString(k);
							if (typename.equals("locality")) {// 城市
								myLocation.setCity(obj.getString("long_name"));
							} else if (typename
									.equals("administrative_area_level_1")) {// 省州
								myLocation.setProvince(obj
										.getString("long_name"));
							} else if (typename.equals("country")) {// 국가명
								myLocation.setCountry(obj.getString("long_name"));
							}
						}

					}
					// Only the first non-null result is read.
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
		// The session uid and token from AppContext go with every request; nettypeid carries the
		// bottle type id from the host activity.
		paramsMap.put("login_uid",
				String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("nettypeid", String.valueOf(activity.bottleId));
		paramsMap.put("bt_geo_lng", String.valueOf(entry.getLongitude()));
		paramsMap.put("bt_geo_lat", String.valueOf(entry.getLatitude()));
		paramsMap.put("bt_geo_reference", entry.getReference());
		try {
			String result = HttpUtils.doPost(activity, url, paramsMap);
			JSONObject resultObj = new JSONObject(result)
					.getJSONObject("results");
			int success = resultObj.getInt("success");
			// A success of 1 sends the message text, the gained bottle type and its message to
			// handleMessage as a three-element array; any other value sends errmsg for a toast.
			if (success == 1) {
				String successmsg = resultObj.getString("successmsg");
				int gainbt_type = resultObj.getInt("gainbt_type");
				String gainbt_msg = resultObj.getString("gainbt_msg");
				Object[] objs = new Object[] { successmsg, gainbt_type,
						gainbt_msg };
				Message msg = Message.obtain(handler, gain_bottle_success, objs);
				handler.sendMessage(msg);
			} else {
				String errmsg = resultObj.getString("errmsg");
				Message msg = Message.obtain(handler, gain_bottle_error, errmsg);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// A failed request or unreadable reply shows the exception text as a toast.
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, gain_bottle_error, e.toString()));
		}
	}

	/**
	 * Keeps the three row views on the row itself through setTag, so recycled rows skip
	 * findViewById.
	 */
	public static class ViewHolder {

		TextView nameView;
		TextView vicinityView;

		TextView typeView;
	}

	public void search() {
		// The trimmed text is the task object; text that is empty after trimming searches without
		// a keyword.
		String keyword = keywordView.getText().toString().trim();
		UICore.eventTask(this, activity, init_location_info, "", keyword);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_location_info:
			adapter = new LocationAdapter();
			listView.setAdapter(adapter);
			break;
		case gain_bottle_success:
			Object[] objs = (Object[]) msg.obj;
			// Array order follows gainBottle: message text, bottle type, bottle message.
			activity.onToast((String) objs[0]);
			Intent intent = new Intent(activity, BottleTipsActivity.class);
			intent.putExtra("type", "try");
			// The gained type number becomes the bottleId extra of BottleTipsActivity, alongside
			// the type "try".
			intent.putExtra("bottleId", Integer.parseInt(objs[1].toString()));
			intent.putExtra("gainbt_msg", objs[2].toString());
			startActivity(intent);
			break;
		case gain_bottle_error:
			activity.onToast((String) msg.obj);
			break;
		case throw_bottle:
			LocationEntry entry = (LocationEntry) msg.obj;
			Intent intent2 = new Intent(activity,
					ThrowBottleSettingActivity.class);
			// Passes the bottle type id, coordinates and place reference of the clicked entry.
			intent2.putExtra("bttype_id", activity.bottleId);
			intent2.putExtra("bt_geo_lng", entry.getLongitude());
			intent2.putExtra("bt_geo_lat", entry.getLatitude());
			intent2.putExtra("reference", entry.getReference());
			startActivity(intent2);
			break;
		}
		return false;
	}

	public class LocationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Null locations, before the first load or after a failed first load, count as zero
			// rows.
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
			// This fresh holder is used only when a new row is inflated; a recycled row brings its
			// own from its tag.
			ViewHolder holder = new ViewHolder();
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();

			} else {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.choose_location_listitem, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.choose_location_listitem_name);
				holder.vicinityView = (TextView) convertView
						.findViewById(R.id.choose_location_listitem_vicinity);
				holder.typeView = (TextView) convertView
						.findViewById(R.id.choose_location_listitem_type);

				convertView.setTag(holder);
			}

			// Reads locations directly; positions below getCount are always valid indexes.
			LocationEntry entry = locations.get(position);
			if (entry != null) {
				holder.nameView.setText(entry.getLocationName());
				holder.vicinityView.setText(entry.getAddress());
				holder.typeView.setText(entry.getType());
			}

			return convertView;
		}

	}

}
