package com.veldatra.bottle.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.OtherConfigTable;
import com.veldatra.bottle.db.PlatformAccountTable;
import com.veldatra.bottle.domain.OtherConfigEntry;
import com.veldatra.bottle.domain.PlatformAccount;
import com.veldatra.bottle.domain.PlatformBindConfig;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.DeviceUuidFactory;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Log in with another platform's account: after signing in there, the platform account is saved; an account
 * already bound to a user logs straight in, any other goes on to binding an existing account (BindLoginActivity)
 * or registering a new one (BindRegisterActivity).
 */
public class LoginPlatformActivity extends BasicActivity implements BasicUIEvent, View.OnClickListener,
		Handler.Callback {

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	private ImageView close;
	private Button qqView;
	private LinearLayout bindLayout;
	private TextView nickNameView;
	private Button bindLoginView;
	private Button bindRegisterView;

	private Tencent mTencent;
	private PlatformAccount platformAccount;
	private String platform;
	private String deviceId;
	private Handler handler;

	private final int check_bind = 1;
	private final int login_success = 2;
	private final int not_bound = 3;
	private final int check_error = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		setContentView(R.layout.login_platform);
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		initWidget();
		deviceId = DeviceUuidFactory.getDeviceUuid(this);
		// the location sent with the bind request
		networkLocat();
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
		close = (ImageView) findViewById(R.id.login_platform_close);
		close.setOnClickListener(this);
		qqView = (Button) findViewById(R.id.login_platform_qq);
		qqView.setText(getString(R.string.login_txt_qq));
		qqView.setOnClickListener(this);
		// hidden when the server's configuration turns QQ off
		OtherConfigEntry ocEntry = new OtherConfigTable().getBottleOtherConfig();
		if (ocEntry != null && ocEntry.getQq_enable() != 1) {
			qqView.setVisibility(View.GONE);
		}
		bindLayout = (LinearLayout) findViewById(R.id.login_platform_bind_layout);
		bindLayout.setVisibility(View.GONE);
		nickNameView = (TextView) findViewById(R.id.login_platform_nickname);
		bindLoginView = (Button) findViewById(R.id.login_platform_bind_login);
		bindLoginView.setOnClickListener(this);
		bindRegisterView = (Button) findViewById(R.id.login_platform_bind_register);
		bindRegisterView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == close) {
			finish();
		} else if (v == qqView) {
			loginQQ();
		} else if (v == bindLoginView) {
			Intent intent = new Intent(this, BindLoginActivity.class);
			intent.putExtra("platform", platform);
			intent.putExtra("openuid", platformAccount.getOpenUid());
			startActivity(intent);
		} else if (v == bindRegisterView) {
			Intent intent = new Intent(this, BindRegisterActivity.class);
			intent.putExtra("platform", platform);
			intent.putExtra("openuid", platformAccount.getOpenUid());
			startActivity(intent);
		}
	}

	/**
	 * Signs in with QQ.
	 */
	private void loginQQ() {
		mTencent.login(this, "all", new IUiListener() {

			@Override
			public void onComplete(Object response) {
				try {
					JSONObject obj = (JSONObject) response;
					PlatformAccount account = new PlatformAccount();
					account.setOpenType(PlatformBindConfig.getOpenType("qq"));
					account.setOpenUid(obj.getString("openid"));
					account.setAccessToken(obj.getString("access_token"));
					account.setTokenSecret("");
					account.setOpenExpire(obj.getString("expires_in"));
					account.setNickName(obj.getString("nickname"));
					account.setOpenSex(0);
					account.setOpenAvatar("");
					platform = "qq";
					platformAccount = account;
					UICore.eventTask(LoginPlatformActivity.this, LoginPlatformActivity.this, check_bind, "", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError e) {
				onToast(e.errorMessage);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case check_bind:
			// BindLoginActivity and BindRegisterActivity read it back by platform and openuid
			new PlatformAccountTable().save(platformAccount);
			checkBind();
			break;
		default:
			break;
		}
	}

	/**
	 * Asks whether the platform account is bound to a user; if it is, that user is logged in.
	 */
	private void checkBind() {
		String url = "https://203.0.113.10/openapi/check_bind.json";
		HashMap<String, String> paramMaps = new HashMap<String, String>();
		paramMaps.put("open_type", String.valueOf(platformAccount.getOpenType()));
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
		paramMaps.put("lat", String.valueOf(AppContext.getInstance().getLatitude()));
		paramMaps.put("lng", String.valueOf(AppContext.getInstance().getLongitude()));
		paramMaps.put("app_version", Util.getVersionName(this));
		if (countryIso != null && countryIso.equalsIgnoreCase("cn")) {
			paramMaps.put("location_mode", "1");
		} else {
			paramMaps.put("location_mode", "0");
		}
		try {
			String result = HttpUtils.doPost(this, url, paramMaps);
			if (result == null) {
				handler.sendEmptyMessage(check_error);
				return;
			}
			JSONObject resultObj = new JSONObject(result).getJSONObject("results");
			int login_uid = resultObj.getInt("login_uid");
			if (login_uid != 0) {
				String login_token = resultObj.getString("login_token");
				AppContext.getInstance().setLogin_uid(login_uid);
				AppContext.getInstance().setLogin_token(login_token);
				SharedPreferences preferences = getSharedPreferences("Preferences_userinfo", Context.MODE_APPEND);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("login_uid", login_uid);
				editor.putString("login_token", login_token);
				String geocode_json = resultObj.optString("geocode_json");
				if (!TextUtils.isEmpty(geocode_json)) {
					editor.putString("geocode_json", geocode_json);
					editor.putLong("geo_update_time", System.currentTimeMillis());
				}
				editor.commit();
				handler.sendEmptyMessage(login_success);
			} else {
				handler.sendEmptyMessage(not_bound);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(check_error);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case login_success:
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		case not_bound:
			nickNameView.setText(getString(R.string.login_txt_hello) + "," + platformAccount.getNickName());
			bindLayout.setVisibility(View.VISIBLE);
			break;
		case check_error:
			onToast(getString(R.string.error_data));
			break;
		default:
			break;
		}
		return false;
	}
}
