/*
 * Signs a user in against the remote login endpoint and, on first start, downloads shared
 * configuration into local tables. Button taps, the password field's enter action and onCreate
 * pass an integer code to UICore.eventTask, and execute routes code login to login() and code
 * initData to initBottleData(). login() reads the username and password that checkLogin() stored
 * in fields and reports back through the Handler built in onCreate. handleMessage then either
 * opens HomeActivity or shows an error toast. A successful sign-in leaves the uid and token both
 * in AppContext and in the Preferences_userinfo preferences.
 */
package com.veldatra.bottle.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.BottleNetTypeTable;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.db.LanguageConfigTable;
import com.veldatra.bottle.db.MatchTypeTable;
import com.veldatra.bottle.db.OtherConfigTable;
import com.veldatra.bottle.db.ReportTypeTable;
import com.veldatra.bottle.domain.BottleNetTypeEntry;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.domain.InitBottleInfo;
import com.veldatra.bottle.domain.LanguageConfig;
import com.veldatra.bottle.domain.MatchTypeEntry;
import com.veldatra.bottle.domain.OtherConfigEntry;
import com.veldatra.bottle.domain.ReportTypes;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.DeviceUuidFactory;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LoginActivity extends BasicActivity implements BasicUIEvent, OnClickListener, Callback{
	
	private EditText accountView; 
	private EditText passwordView;
	private Handler handler;
	
	/**
	 * Device identifier from DeviceUuidFactory, read once in onCreate and sent as device_token by
	 * login().
	 */
	private String deviceId;
	/**
	 * Trimmed inputs set by checkLogin(); login() reads these fields afterwards, so checkLogin
	 * must run before the login task.
	 */
	private String username;
	private String password;
	
	private Button loginView;
	private ImageView close;
	private ImageView forget;
	private ImageView iv_new;
	
	/**
	 * Task codes for execute (login, initData) and message codes for handleMessage (login_success,
	 * login_error); the four values differ, so each switch can tell them apart.
	 */
	private final int login         = 1;
	private final int login_success = 2;
	private final int login_error   = 3;
	private static final int initData = 4;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Built on the activity's thread, so messages posted by login() are handled by
		// handleMessage on that thread, where starting activities and showing toasts can run.
		handler = new Handler(this);
		
		setContentView(R.layout.login);
		
		initWidget();
				
		deviceId = DeviceUuidFactory.getDeviceUuid(this);
		
		networkLocat();
		
		OtherConfigTable ot = new OtherConfigTable();
		OtherConfigEntry entry = ot.getBottleOtherConfig();
		LanguageConfigTable languageTablet = new LanguageConfigTable();
		LanguageConfig langEntry = languageTablet.getBottleLanguageConfig();
		// Configuration is downloaded only when the device is online and either the other-config
		// entry or the language-config entry is missing; when both exist, the stored tables are
		// reused.
		if (ServiceUtils.isConnectInternet(this)) {
			if (entry == null || langEntry == null ) {
				UICore.eventTask(this, this, initData, "", null);
			}
		}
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
		iv_new = (ImageView)findViewById(R.id.iv_new);
		Locale l = this.getResources().getConfiguration().locale;
		String country = l.getCountry();
		// Mainland China and Taiwan share one title image; every other country gets the English
		// one.
		if (country.equals("CN") || country.equals("TW")) {
			iv_new.setBackgroundResource(R.drawable.logo_title_cn);
		}else{
			iv_new.setBackgroundResource(R.drawable.logo_title_en);
		}
		accountView  = (EditText)findViewById(R.id.login_account);
		passwordView = (EditText)findViewById(R.id.login_password);

		passwordView.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL is the action reported for the enter key, so pressing enter in the
                // password field submits like the login button; returning false lets default
                // handling continue.
                if (actionId == EditorInfo.IME_NULL) {
                	checkLogin();
                }
                return false;
            }
        });

		close = (ImageView)findViewById(R.id.close);
		close.setOnClickListener(this);
		
		
		
		forget  = (ImageView)findViewById(R.id.login_forget);
		forget.setOnClickListener(this);
		
		
		loginView = (Button)findViewById(R.id.login);
		loginView.setOnClickListener(this);
	}
	
	public void onClick(View v) {
		if(v == forget) {
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);
		}else if(v == close) { 
			finish();
		}else if(v == loginView) {
			// When offline, a tap only shows a toast and sends no request; otherwise the inputs
			// are validated.
			if(!ServiceUtils.isConnectInternet(this)) {
				Toast.makeText(this, "网络连接失败", Toast.LENGTH_LONG).show();
			}else {
				checkLogin();
			}
		}
	}
	
	private void checkLogin() {
		// Both values are trimmed, so input made only of spaces counts as empty.
		username = accountView.getText().toString().trim();
		password = passwordView.getText().toString().trim();
		// The account is checked before the password, so with both empty only the account message
		// shows; the login task starts only when both are non-empty.
		if(username.equals("")) {
			onToast(getString(R.string.login_txt_register_error_account));
		}
		else if(password.equals("")) {
			onToast(getString(R.string.login_txt_reset_error));
		}
		else {
			UICore.eventTask(this, this, login, "", null);
		}
	}
	
	
	@Override
	public void execute(int mes, Object obj) {
		
		// Codes other than login and initData are ignored.
		switch(mes) {
			case login: {				
				login();
				break;
			}
			case initData:{
				initBottleData();
				break;
			}
		
		}
		
		
	}
	private void initBottleData(){
		String url = "";
		
		Locale l = this.getResources().getConfiguration().locale;
		String country = l.getCountry();
		// Language code for the request: 1 for CN, 2 for TW, 0 for any other country.
		if (country.equals("CN")) {
			AppContext.setLanguage(1);
		} else if (country.equals("TW")) {
			AppContext.setLanguage(2);
		} else {
			AppContext.setLanguage(0);
		}
		// The query string adds the site key, client type 2 and the language value.
		url = "https://203.0.113.1/openapi/init_config.json";
		url+="?sitekey="+"YOUR_SITE_KEY";
		url+="&clitype="+"2";
		url+="&language="+AppContext.language;
		try{
			String str = HttpUtils.doGet(url);
			ServiceUtils.dout(str);
			Gson gson = new Gson();
			// Gson maps the JSON body onto InitBottleInfo; a null result skips every table update.
			InitBottleInfo bottleInfo = gson.fromJson(str, InitBottleInfo.class);
			if (bottleInfo != null) {
				BottleTypeTable btt = new BottleTypeTable();
				BottleNetTypeTable bntt = new BottleNetTypeTable();
				OtherConfigTable ot = new OtherConfigTable();
				LanguageConfigTable languageTablet = new LanguageConfigTable();
				OtherConfigEntry ocEntry = new OtherConfigEntry();
				ReportTypeTable reportTablet = new ReportTypeTable();

				List<BottleTypeEntry> bottleTypes = bottleInfo.getBttypes_list();
				// Each table is cleared just before its new rows are saved, so stored rows are
				// replaced rather than added to.
				btt.clearTable();
				btt.saveBottleType(bottleTypes);
				
				bntt.clearTalbe();
				List<BottleNetTypeEntry> bottleNetTypes = bottleInfo.getNettypes_list();
				for(BottleNetTypeEntry bottleNetType:bottleNetTypes){
					bntt.saveBottleNetType(bottleNetType);
				}
				
				ocEntry = bottleInfo.getOther_config();
				ot.clearTable();
				ot.saveBottleOtherConfig(ocEntry);
				
				LanguageConfig languageConfig = bottleInfo.getLanguage_config();
				languageTablet.clearTable();
				languageTablet.saveBottleLanguageConfig(languageConfig);
				
				reportTablet.clearTalbe();
				for (ReportTypes item : bottleInfo.getReporttypes_list()) {
					reportTablet.saveReportType(item);
				}

				// Match types are replaced only when the response has a non-empty list; a null or
				// empty list keeps the rows already stored.
				if (bottleInfo.getMatchtypes_list() != null) {
					if (bottleInfo.getMatchtypes_list().size() > 0) {
						MatchTypeTable matchTable = new MatchTypeTable();
						matchTable.clearTalbe();
						for (MatchTypeEntry item : bottleInfo.getMatchtypes_list()) {
							matchTable.saveMatchType(item);
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();

		}
		
	}
	private void login() {
		String url = "https://203.0.113.1/openapi/login.json";
		// The credentials go out with the device token, model, product, OS release, the latitude
		// and longitude held by AppContext, and the app version.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("username",  username);
		paramsMap.put("password",  password);		
		paramsMap.put("device_token", deviceId);
		paramsMap.put("device_type",  android.os.Build.MODEL);
		paramsMap.put("device_provider",  android.os.Build.PRODUCT);
		paramsMap.put("device_version",  android.os.Build.VERSION.RELEASE);
		paramsMap.put("lat", String.valueOf(AppContext.getInstance().getLatitude()));
		paramsMap.put("lng", String.valueOf(AppContext.getInstance().getLongitude()));
		paramsMap.put("app_version", Util.getVersionName(this));
		// location_mode is 1 only when countryIso equals cn ignoring case; for example, CN gives
		// 1, while US or null gives 0.
		if (countryIso != null && countryIso.equalsIgnoreCase("cn")) {
			paramsMap.put("location_mode", "1");
		} else {
				paramsMap.put("location_mode", "0");
		}
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				// Data sits under results; a login_uid of 0 means the server refused the sign-in,
				// and errmsg carries its reason.
				JSONObject resultObj  = new JSONObject(result).getJSONObject("results");
				int login_uid = resultObj.getInt("login_uid");
				if(login_uid != 0) {					
					String login_token = resultObj.getString("login_token");
					AppContext.getInstance().setLogin_uid(login_uid);
					AppContext.getInstance().setLogin_token(login_token);
					
					// The uid and token are also persisted in preferences, not only held in
					// AppContext.
					SharedPreferences preferences = getSharedPreferences("Preferences_userinfo",Context.MODE_APPEND);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("login_uid", login_uid);
					editor.putString("login_token", login_token);
					//geocode_json save to sharepreference
					String geocode_json = resultObj.getString("geocode_json");
					// geocode_json and its save time are written only when the server sent a
					// non-empty value, so an empty one leaves any earlier geocode entry untouched.
					if (!TextUtils.isEmpty(geocode_json)) {
						editor.putString("geocode_json", geocode_json);
						long geoUpdateTime = System.currentTimeMillis();
						editor.putLong("geo_update_time", geoUpdateTime);
					}
					editor.commit();
					
					// The outcome goes through the handler instead of touching views here.
					handler.sendEmptyMessage(login_success);
				}else {					
					String errmsg = resultObj.getString("errmsg");
					Message message = Message.obtain(handler, login_error, errmsg);
					handler.sendMessage(message);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a missing JSON key, reports the same network-failure text
			// that onClick shows when offline.
			handler.sendMessage(Message.obtain(handler, login_error, "网络连接失败"));
			
		}
		
	}
	/**
	 * On success, finishing after starting HomeActivity removes the login screen from the back
	 * stack.
	 */
	public boolean handleMessage(Message msg) {
		
		switch(msg.what) {
			case login_success: {
				Intent i = new Intent(this, HomeActivity.class);
				startActivity(i);
				finish();
				break;
			}
			case login_error: {
				// msg.obj is the error text from login(): either the server's errmsg or the fixed
				// network-failure message.
				onToast((String)msg.obj);
				break;
			}
		
		}
		return false;
	}
}
