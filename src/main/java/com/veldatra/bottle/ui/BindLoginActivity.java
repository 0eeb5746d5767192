/*
 * Lets a user who signed in through a third-party platform link that identity to an existing
 * account by entering a username and password. onCreate reads the platform name and open uid from
 * the launching Intent, loads the stored PlatformAccount for them and fills the header from it. A
 * bind click or the keyboard's enter action validates the fields and passes the login key to
 * UICore.eventTask, and execute routes that key to login. login posts the account, platform
 * tokens, device and location data, stores the returned uid and token in AppContext and shared
 * preferences, and reports through the Handler, which opens HomeActivity or shows the error. The
 * other button switches to BindRegisterActivity with the same extras.
 */
package com.veldatra.bottle.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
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

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.PlatformAccountTable;
import com.veldatra.bottle.domain.PlatformAccount;
import com.veldatra.bottle.domain.PlatformBindConfig;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.DeviceUuidFactory;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.LocationUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class BindLoginActivity extends BasicActivity implements
		BasicUIEvent, OnClickListener {

	private ImageView platformView;
	private TextView nickNameTextView;
	private TextView platformTextView;
	private EditText accountView;
	private EditText passwordView;
	private Button bindView;
	private Button hasAccountView;
	/**
	 * username and password are set by checkLogin before the login task starts, and login reads
	 * them from here.
	 */
	private String username;
	private String password;
	private String openuid;
	private String platform;
	private String deviceId;
	/**
	 * Loaded in onCreate before initWidget, since both initWidget and login dereference it.
	 */
	private PlatformAccount platformAccount;
	private ImageView iv_new;
	private ImageView close;
	/**
	 * login is the case key handed to UICore.eventTask and matched in execute; bind_success and
	 * bind_error are what the Handler switches on.
	 */
	private final int login = 1;
	private final int bind_success = 2;
	private final int bind_error = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_login);
		try {
			// platform must be present, because initWidget calls platform.equals on it.
			platform = this.getIntent().getStringExtra("platform");
			openuid = this.getIntent().getStringExtra("openuid");
			PlatformAccountTable pat = new PlatformAccountTable();
			// The platform name is mapped to its open type so it and the open uid form the lookup
			// key.
			platformAccount = pat.getPlatformAccount(
					PlatformBindConfig.getOpenType(platform), openuid);

			initWidget();

			deviceId = DeviceUuidFactory.getDeviceUuid(this);

			// 初始化LOCATION信息
			networkLocat();

		} catch (Exception e) {
			// Exceptions are only printed, so the activity stays open with whatever setup finished
			// before the failure.
			e.printStackTrace();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Statistics session call, paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initWidget() {
		iv_new = (ImageView) findViewById(R.id.iv_new);
		String country = getResources().getConfiguration().locale.getCountry();
		// Only the CN and TW locale countries get the Chinese title logo; every other country,
		// including an empty one, gets the English logo.
		if (country.equals("CN") || country.equals("TW")) {
			iv_new.setBackgroundResource(R.drawable.logo_title_cn);
		} else {
			iv_new.setBackgroundResource(R.drawable.logo_title_en);
		}
		platformView = (ImageView) findViewById(R.id.bind_login_platform);
		nickNameTextView = (TextView) findViewById(R.id.bind_login_nickname);
		nickNameTextView.setText(getString(R.string.login_txt_hello) + ","
				+ platformAccount.getNickName());
		platformTextView = (TextView) findViewById(R.id.bind_login_platform_text);
		// Each known platform name picks its icon and label; any other value, such as "facebook",
		// falls to the last branch.
		if (platform.equals("sina")) {
			platformView.setBackgroundResource(R.drawable.ico_weibo);
			platformTextView.setText(getString(R.string.login_txt_bind_connect)
					+ getString(R.string.login_txt_weibo));
		} else if (platform.equals("douban")) {
			platformView.setBackgroundResource(R.drawable.ico_douban);
			platformTextView.setText(getString(R.string.login_txt_bind_connect)
					+ getString(R.string.login_txt_douban));
		} else if (platform.equals("tencent")) {
			platformView.setBackgroundResource(R.drawable.ico_tqq);
			platformTextView.setText(getString(R.string.login_txt_bind_connect)
					+ getString(R.string.login_txt_tencent));
		} else if (platform.equals("qq")) {
			platformView.setBackgroundResource(R.drawable.ico_qq);
			platformTextView.setText(getString(R.string.login_txt_bind_connect)
					+ getString(R.string.login_txt_qq));
		} else if (platform.equals("renren")) {
			platformView.setBackgroundResource(R.drawable.ico_renren);
			platformTextView.setText(getString(R.string.login_txt_bind_connect)
					+ getString(R.string.login_txt_renren));
		} else if (platform.equals("twitter")) {
			platformView.setBackgroundResource(R.drawable.ico_twitter);
			platformTextView.setText(getString(R.string.login_txt_bind_connect)
					+ getString(R.string.login_txt_twitter));
		} else {
			platformView.setBackgroundResource(R.drawable.ico_facebook);
			platformTextView.setText(getString(R.string.login_txt_bind_connect)
					+ getString(R.string.login_txt_facebook));
		}
		bindView = (Button) findViewById(R.id.bind_login_bind);
		bindView.setOnClickListener(this);
		hasAccountView = (Button) findViewById(R.id.bind_login_bindaccount);
		hasAccountView.setOnClickListener(this);
		accountView = (EditText) findViewById(R.id.bind_login_account);
		passwordView = (EditText) findViewById(R.id.bind_login_password);
		this.passwordView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// IME_NULL is the action id sent for the Enter key; returning false leaves
						// the default key handling in place.
						if (actionId == EditorInfo.IME_NULL) {
							checkLogin();
						}
						return false;
					}
				});

		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == bindView) {
			checkLogin();
		} else if (v == hasAccountView) {
			// The same extras are forwarded so the register screen can find the same account, and
			// finish takes this screen off the back stack.
			Intent intent = new Intent(this, BindRegisterActivity.class);
			intent.putExtra("platform", platform);
			intent.putExtra("openuid", openuid);
			startActivity(intent);
			finish();
		} else if (v == close) {
			finish();
		}
	}

	private void checkLogin() {
		username = accountView.getText().toString().trim();
		password = passwordView.getText().toString().trim();
		// Both values are trimmed and the account is checked first, so with both fields empty only
		// the account error is shown.
		if (username.equals("")) {
			onToast(getString(R.string.login_txt_register_error_account));
		} else if (password.equals("")) {
			onToast(getString(R.string.login_txt_reset_error));
		} else {
			UICore.eventTask(this, this, login, "", null);
		}
	}

	@Override
	public void execute(int caseKey, Object parames) {
		// Only the login key is handled; any other key does nothing.
		switch (caseKey) {
		case login:
			login();
			break;
		}
	}

	private void login() {
		LocationUtil temp = new LocationUtil(this);
		temp.locate();

		String url = "https://203.0.113.10/openapi/bind_login.json";
		HashMap<String, String> paramMaps = new HashMap<String, String>();
		paramMaps.put("username", username);
		paramMaps.put("password", password);
		paramMaps.put("open_type",
				String.valueOf(platformAccount.getOpenType()));
		paramMaps.put("access_token", platformAccount.getAccessToken());
		paramMaps.put("token_secret", platformAccount.getTokenSecret());
		paramMaps.put("nickname", platformAccount.getNickName());
		paramMaps.put("open_uid", platformAccount.getOpenUid());
		paramMaps.put("open_sex", String.valueOf(platformAccount.getOpenSex()));
		paramMaps.put("open_expire", platformAccount.getOpenExpire());
		paramMaps.put("open_avatar", platformAccount.getOpenAvatar());
		paramMaps.put("device_token", deviceId);
		paramMaps.put("device_type", android.os.Build.MODEL);
		paramMaps.put("device_provider", android.os.Build.HARDWARE);
		paramMaps.put("device_version", android.os.Build.VERSION.RELEASE);
		paramMaps.put("lat",
				String.valueOf(AppContext.getInstance().getLatitude()));
		paramMaps.put("lng",
				String.valueOf(AppContext.getInstance().getLongitude()));
		paramMaps.put("app_version", Util.getVersionName(this));
		// location_mode is "1" only when countryIso equals "cn" ignoring case; a null or any other
		// value gives "0".
		if (countryIso != null && countryIso.equalsIgnoreCase("cn")) {
			paramMaps.put("location_mode", "1");
		} else {
			paramMaps.put("location_mode", "0");
		}
		try {
			String jsonArray = HttpUtils.doPost(this, url, paramMaps);
			// A null response sends no Handler message, so the screen stays as it is.
			if (jsonArray != null) {
				JSONObject obj = new JSONObject(jsonArray);
				JSONObject resultObj = obj.getJSONObject("results");
				int login_uid = resultObj.getInt("login_uid");
				// A login_uid of 0 means the bind was refused, and the server's errmsg is passed
				// on for display.
				if (login_uid != 0) {
					String login_token = resultObj.getString("login_token");
					AppContext.getInstance().setLogin_uid(login_uid);
					AppContext.getInstance().setLogin_token(login_token);
					// The uid and token are kept both in AppContext for this run and in
					// preferences for later launches.
					SharedPreferences preferences = getSharedPreferences(
							"Preferences_userinfo", MODE_APPEND);
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("login_uid", login_uid);
					editor.putString("login_token", login_token);

					// getString throws when geocode_json is absent; the catch below then reports
					// an error while AppContext already holds the new uid and token but the
					// preferences are not committed.
					String geocode_json = resultObj.getString("geocode_json");
					if (!TextUtils.isEmpty(geocode_json)) {
						editor.putString("geocode_json", geocode_json);
						editor.putLong("geo_update_time",
								System.currentTimeMillis());
					}
					// commit writes the values before the success message is sent, so HomeActivity
					// starts with them saved.
					editor.commit();

					handler.sendEmptyMessage(bind_success);
				} else {
					String errmsg = resultObj.getString("errmsg");
					Message message = Message.obtain(handler, bind_error, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception text itself becomes the toast message.
			Message message = Message.obtain(handler, bind_error, e.toString());
			handler.sendMessage(message);
		}
	}

	/**
	 * A Handler made with no Looper argument binds to the thread that builds the activity, so the
	 * toast and startActivity below run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case bind_success:
				Intent intent = new Intent(BindLoginActivity.this,
						HomeActivity.class);
				startActivity(intent);
				finish();
				break;
			case bind_error:
				// msg.obj is the server's errmsg or an exception string, set where bind_error is
				// sent.
				onToast((String) msg.obj);
			}
		}
	};
}
