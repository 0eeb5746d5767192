/*
 * Lets the user find a school by keyword or type in a new one, then registers the chosen name with
 * the server. Search and add each start from the Enter key or their icon, reject blank input with
 * a toast, and go through UICore.eventTask with search_school or add_school. execute then calls
 * searchSchool or addSchool. searchSchool fills schoolList and signals the handler, which shows
 * the list; tapping a row sends that name down the add_school path. After a successful add,
 * getLoginUserInfo refreshes the locally stored profile before the server's message is posted.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.LoginUserInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchSchoolActivity extends BasicActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener {
	private EditText editSearchView, editAddView;
	private ImageView searchView, addView;
	private ListView listView;
	private RelativeLayout searchLayout;
	private Handler handler;
	/**
	 * Filled by searchSchool and read by handleMessage, the adapter and the row click; it stays
	 * null until a search succeeds.
	 */
	private List<String> schoolList;
	/**
	 * search_school and add_school are task codes passed to UICore.eventTask and also Message.what
	 * codes; error is only ever posted to the handler.
	 */
	private final int search_school = 1;
	private final int error = 2;
	private final int add_school = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_school);
		handler = new Handler(this);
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
		editSearchView = (EditText) findViewById(R.id.search_school_edit);
		editSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_NULL) {
					// Blank or whitespace-only input shows the hint and returns true, which
					// consumes the key so nothing is sent.
					if (editSearchView.getText().toString().trim().equals("")) {
						onToast(getString(R.string.setting_school_search_error));
						return true;
					}
					// The trimmed text goes along as the task object, but searchSchool reads
					// editSearchView again instead of using it.
					UICore.eventTask(SearchSchoolActivity.this, SearchSchoolActivity.this, search_school, "",
							editSearchView.getText().toString().trim());
				}
				return false;
			}
		});
		editAddView = (EditText) findViewById(R.id.setting_school_add_edit);
		editAddView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_NULL) {
					if (editAddView.getText().toString().trim().equals("")) {
						onToast(getString(R.string.setting_school_search_error));
						return true;
					}
					// The trimmed name is the object that execute casts to String for addSchool.
					UICore.eventTask(SearchSchoolActivity.this, SearchSchoolActivity.this, add_school, "",
							editAddView.getText().toString().trim());
				}
				return false;
			}
		});
		searchView = (ImageView) findViewById(R.id.search_school_go);
		searchView.setOnClickListener(this);
		addView = (ImageView) findViewById(R.id.setting_school_add_iamge);
		addView.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.search_school_list);
		searchLayout = (RelativeLayout) findViewById(R.id.search_school_layout);
		// The search bar is shown only when AppContext.language is 1; in any other language only
		// the add field is visible, and the list is hidden too.
		if (AppContext.language == 1) {
			searchLayout.setVisibility(View.VISIBLE);
		} else {
			searchLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tapped search result is added straight away, taking the same path as a typed
				// name.
				String school = schoolList.get(position);
				UICore.eventTask(SearchSchoolActivity.this, SearchSchoolActivity.this, add_school, "", school);
			}
		});
	}

	/**
	 * Finishes without setting a result.
	 */
	public void back(View v) {
		finish();
	}

	/**
	 * button onclick listener
	 */
	@Override
	public void onClick(View v) {
		if (v == searchView) {
			if (editSearchView.getText().toString().trim().equals("")) {
				onToast(getString(R.string.setting_school_search_error));
			} else {
				UICore.eventTask(this, this, search_school, "", editSearchView.getText().toString().trim());
			}
		} else if (v == addView) {
			if (editAddView.getText().toString().trim().equals("")) {
				onToast(getString(R.string.setting_school_search_error));
			} else {
				UICore.eventTask(this, this, add_school, "", editAddView.getText().toString().trim());
			}
		}
	}

	/**
	 * handle message listener
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case search_school:
			// An empty or missing list leaves the ListView as it was, which stays hidden unless an
			// earlier search showed it.
			if (schoolList != null && schoolList.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				SchoolAdapter adapter = new SchoolAdapter();
				listView.setAdapter(adapter);
			}
			break;
		// Besides showing the toast, this case finishes the activity, so any message posted under
		// error closes the screen.
		case error:
			onToast((String) msg.obj);
			finish();
			break;
		case add_school:
			onToast((String) msg.obj);
			// Returns result code 0; the Intent carries no extras, so the caller gets no school
			// name back.
			Intent intent = new Intent(this, SettingEducationActivity.class);
			setResult(0, intent);
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * ui event execute task
	 */
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case search_school:
			searchSchool();
			break;
		case add_school:
			// The object is the name from the edit field or the tapped row.
			addSchool((String) obj);
			break;
		default:
			break;
		}
	}

	/**
	 * school list adapter
	 */
	public class SchoolAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// This has no null check; the adapter is only created after handleMessage has seen a
			// non-empty schoolList.
			return schoolList.size();
		}

		@Override
		public Object getItem(int position) {
			return schoolList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.setting_listitem, null);
			TextView school = (TextView) convertView.findViewById(R.id.setting_listitem_name);
			ImageView image = (ImageView) convertView.findViewById(R.id.setting_listitem_image);
			// School rows show only the name, so the item layout's image is hidden.
			image.setVisibility(View.GONE);
			String str = schoolList.get(position);
			if (str != null) {
				school.setText(str);
			}
			return convertView;
		}

	}

	/**
	 * server search school
	 */
	private void searchSchool() {
		String url = "https://203.0.113.10/openapi/search_school.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("keyword", editSearchView.getText().toString().trim());
		paramsMap.put("page", "1");
		paramsMap.put("count", "20");
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				JSONObject object = new JSONObject(result);
				JSONObject resultObj = object.getJSONObject("results");
				if (resultObj.getInt("authok") != 0) {
					JSONArray array = object.getJSONArray("schools_list");
					// Each search starts a new list, so results do not pile up across searches.
					schoolList = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject school = array.getJSONObject(i);
						schoolList.add(school.getString("school"));
					}
					handler.sendEmptyMessage(search_school);
				} else {
					Message msg = Message.obtain(handler, error, resultObj.getString("errmsg"));
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * server add school
	 * 
	 * @param school
	 */
	private void addSchool(String school) {
		String url = "https://203.0.113.10/openapi/add_school_info.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("school", school);
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				JSONObject object = new JSONObject(result);
				JSONObject resultObj = object.getJSONObject("results");
				if (resultObj.getInt("success") == 0) {
					Message msg = Message.obtain(handler, error, resultObj.getString("errmsg"));
					handler.sendMessage(msg);
				} else {
					getLoginUserInfo();
					Message msg = Message.obtain(handler, error, resultObj.getString("successmsg"));
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * server get loginuser info
	 */
	private void getLoginUserInfo() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_loginuser_info.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				LoginUserInfo loginUserInfo = gson.fromJson(result, LoginUserInfo.class);
				if (loginUserInfo.getResults().getAuthok() == 1) {
					LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
					// Both branches save the profile; an existing row for this uid is deleted
					// first, so the stored record is replaced rather than duplicated.
					if (loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid()) != null) {
						loginUserInfoTable.deleteLoginUserInfoById(AppContext.getInstance().getLogin_uid());
						loginUserInfoTable.saveLoginUserInfo(loginUserInfo.getLoginuser_info(), AppContext
								.getInstance().getLogin_uid());
					} else {
						loginUserInfoTable.saveLoginUserInfo(loginUserInfo.getLoginuser_info(), AppContext
								.getInstance().getLogin_uid());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
