/*
 * Registers a new account and, when the intent carries "platform" and "openuid" extras, binds it
 * to the third-party account stored for that pair. onCreate loads that PlatformAccount, and
 * initWidget switches the screen between bind mode and plain registration. checkRegister validates
 * the form, then hands bind_register to UICore.eventTask, which calls back into execute and so
 * into bindRegister. bindRegister posts the form, any platform tokens and device details, and
 * stores the returned login uid and token in AppContext and in "Preferences_userinfo". It then
 * reloads the sticker directory table and posts bind_success or bind_error to handler, whose
 * handleMessage opens the avatar/name screen or shows the server's error text.
 */
package com.veldatra.bottle.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.PlatformAccountTable;
import com.veldatra.bottle.db.StickersPackTable;
import com.veldatra.bottle.domain.LoginUserInfo;
import com.veldatra.bottle.domain.PasterDirConfigEntry;
import com.veldatra.bottle.domain.PlatformAccount;
import com.veldatra.bottle.domain.PlatformBindConfig;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.DeviceUuidFactory;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class BindRegisterActivity extends BasicActivity implements BasicUIEvent,View.OnClickListener,Handler.Callback {

	private TextView nickNameTextView;
	
	private TextView platformTextView;
	
	private EditText accountView;
	
	private EditText emailView;
	
	private Button bindView;
	
	private Button hasAccountView;
	
	private RadioGroup sexView;
	
	private EditText passwordView;
	
	private EditText  bind_register_invitecode;
	
	private EditText repasswordView;

	private String platform;
	
	private String openuid;
	
	private String deviceId;
	
	private ImageView platformView;
	
	private String account;
	
	private String email;
	
	private int sex;
	
	private String password;
	
	private String repassword;
	
	private ImageView close;
	
	private Handler handler;
	
	/**
	 * Message codes: bind_success and bind_error travel through handler to handleMessage, while
	 * bind_register is the event code that UICore.eventTask passes back to execute.
	 */
	private final int bind_success=2;
	
	private final int bind_error=3;
	
	private final int bind_register=4;
	
	/**
	 * Credentials of the third-party account being bound; stays null when either extra is empty or
	 * the table returns none, and bindRegister then sends no open_* fields.
	 */
	private PlatformAccount platformAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first so the handler is tied to this thread before any work can post
		// bind_success or bind_error to it.
		handler=new Handler(this);
		setContentView(R.layout.bind_register);
		try {
			platform=getIntent().getStringExtra("platform");
			openuid=getIntent().getStringExtra("openuid");
			PlatformAccountTable pat=new PlatformAccountTable();
			// The lookup needs both values; the openuid alone is not enough, because the platform
			// string is first turned into an open type.
			if(TextUtil.notEmpty(platform)&&TextUtil.notEmpty(openuid)){
				platformAccount=pat.getPlatformAccount(PlatformBindConfig.getOpenType(platform), openuid);
			}
			initWidget();
			deviceId=DeviceUuidFactory.getDeviceUuid(this);
			networkLocat();
		} catch (Exception e) {
			e.printStackTrace();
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
	
	private void initWidget(){
		ImageView iv_new = (ImageView) findViewById(R.id.iv_new);
		Locale locale_ = getResources().getConfiguration().locale;
		String country = locale_.getCountry();
		// Only the country code is compared, so a CN or TW region gets the Chinese title logo
		// whatever the language; every other country gets the English one.
		if (country.equals("CN") || country.equals("TW")) {
			iv_new.setBackgroundResource(R.drawable.logo_title_cn);
		} else {
			iv_new.setBackgroundResource(R.drawable.logo_title_en);
		}
		LinearLayout ll_platform = (LinearLayout) findViewById(R.id.ll_platform);
		platformView=(ImageView) findViewById(R.id.bind_register_platform);
		nickNameTextView=(TextView) findViewById(R.id.bind_register_nickname);
		// With a stored platform account the logo gives way to the platform row and a greeting
		// built as the hello string, a comma and the nickname, for example "Hello,Ann".
		if(platformAccount!=null){
			iv_new.setVisibility(View.GONE);
			ll_platform.setVisibility(View.VISIBLE);
			nickNameTextView.setVisibility(View.VISIBLE);
			nickNameTextView.setText(getString(R.string.login_txt_hello)+","+platformAccount.getNickName());
		}else{
			ll_platform.setVisibility(View.GONE);
			iv_new.setVisibility(View.VISIBLE);
		}
		platformTextView=(TextView) findViewById(R.id.bind_register_platform_text);
		accountView=(EditText) findViewById(R.id.bind_register_account);
		emailView=(EditText) findViewById(R.id.bind_register_email);
		bindView=(Button) findViewById(R.id.bind_register_bind);
		bindView.setOnClickListener(this);
		hasAccountView=(Button) findViewById(R.id.bind_register_havaaccount);
		hasAccountView.setOnClickListener(this);
		sexView=(RadioGroup) findViewById(R.id.bind_register_radioGroup);
		passwordView=(EditText) findViewById(R.id.bind_register_password);
		bind_register_invitecode=(EditText) findViewById(R.id.bind_register_invitecode);
		repasswordView=(EditText) findViewById(R.id.bind_register_repassword);
		bind_register_invitecode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Pressing enter in the invite-code field runs the same validation as the bind
				// button; returning false leaves the editor's default handling in place.
				if (actionId == EditorInfo.IME_NULL) {
					checkRegister();
				}
				return false;
			}
		});
		close=(ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		// A non-empty platform means bind mode: each known platform string picks its icon and
		// "connect" label, and any other non-empty value falls through to the last pair. An empty
		// platform turns the button into a plain register button and hides the platform views.
		if(TextUtil.notEmpty(platform)){
			hasAccountView.setVisibility(View.VISIBLE);
			bindView.setVisibility(View.VISIBLE);
			platformView.setVisibility(View.VISIBLE);
			nickNameTextView.setVisibility(View.VISIBLE);
			if(platform.equals("sina")){
				platformView.setBackgroundResource(R.drawable.ico_weibo);
				platformTextView.setText(getString(R.string.login_txt_bind_connect)+getString(R.string.login_txt_weibo));
			}else if(platform.equals("douban")){
				platformView.setBackgroundResource(R.drawable.ico_douban);
				platformTextView.setText(getString(R.string.login_txt_bind_connect)+getString(R.string.login_txt_douban));
			}else if(platform.equals("tencent")){
				platformView.setBackgroundResource(R.drawable.ico_tqq);
				platformTextView.setText(getString(R.string.login_txt_bind_connect)+getString(R.string.login_txt_tencent));
			}else if(platform.equals("qq")){
				platformView.setBackgroundResource(R.drawable.ico_qq);
				platformTextView.setText(getString(R.string.login_txt_bind_connect)+getString(R.string.login_txt_qq));
			}else if(platform.equals("renren")){
				platformView.setBackgroundResource(R.drawable.ico_renren);
				platformTextView.setText(getString(R.string.login_txt_bind_connect)+getString(R.string.login_txt_renren));
			}else if(platform.equals("twitter")){
				platformView.setBackgroundResource(R.drawable.ico_twitter);
				platformTextView.setText(getString(R.string.login_txt_bind_connect)+getString(R.string.login_txt_twitter));
			}else{
				platformView.setBackgroundResource(R.drawable.ico_facebook);
				platformTextView.setText(getString(R.string.login_txt_bind_connect)+getString(R.string.login_txt_facebook));
			}
		}else{
			hasAccountView.setVisibility(View.GONE);
			bindView.setText(getString(R.string.login_txt_register));
			platformView.setVisibility(View.GONE);
			nickNameTextView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if(v==bindView){
			checkRegister();
		}else if(v==hasAccountView){
			// Passes the same platform and openuid so an existing account can be bound instead;
			// this activity is not finished and stays underneath.
			Intent register=new Intent(this,BindLoginActivity.class);
			register.putExtra("platform", platform);
			register.putExtra("openuid", openuid);
			startActivity(register);
		}else if(v==close){
			finish();
		}
		
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case bind_register:
			bindRegister();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Checks run in order and only the first failure is toasted, so an account "bob" with an empty
	 * email shows only the email error. The inputs are trimmed before the checks, so "abc12 "
	 * counts as five characters and fails the six-character minimum. The invite code is not
	 * checked.
	 */
	private void checkRegister(){
		account=accountView.getText().toString().trim();
		email=emailView.getText().toString().trim();
		int buttonId=sexView.getCheckedRadioButtonId();
		password=passwordView.getText().toString().trim();
		repassword=repasswordView.getText().toString().trim();
		if(account.equals("")){
			onToast(getString(R.string.login_txt_register_error_account));
		}else if(email.equals("")){
			onToast(getString(R.string.login_txt_reset_error));
		}else if(!TextUtil.isValidEmail(email)){
			onToast(getString(R.string.login_txt_register_error_email));
		}else if (buttonId==-1) {
			onToast(getString(R.string.login_txt_register_error_sex));
		}else if (password.equals("")){
			onToast(getString(R.string.login_txt_error_pwd_tips));
		}
		else if (password.length() < 6) {
			onToast(getString(R.string.login_txt_error_pwd_not_enough));
		}else if(!password.equals(repassword)) {
			onToast(getString(R.string.login_txt_error_pwd_not_same));
		} else {
			// Sex is sent as 1 for male, 2 for female and 0 for any other checked button.
			if(sexView.getCheckedRadioButtonId()==R.id.bind_register_male){
				sex=1;
			}else if (sexView.getCheckedRadioButtonId()==R.id.bind_register_female) {
				sex=2;
			}else {
				sex=0;
			}
			// Shows the registering text while UICore runs the event, which ends in
			// execute(bind_register).
			UICore.eventTask(this, this, bind_register, getString(R.string.public_loading_tips_register), null);
		}
	}
	
	/**
	 * Reads account, password, email and sex as set by checkRegister, so it must run after a
	 * successful check.
	 */
	private void bindRegister(){
		try {
		String url="https://203.0.113.1/openapi/bind_register.json";
		HashMap<String, String> paramMaps=new HashMap<String, String>();
		paramMaps.put("username", account);
		paramMaps.put("password", password);
		paramMaps.put("email", email);
		paramMaps.put("sex", String.valueOf(sex));
		// Unlike the other inputs, the invite code is sent untrimmed and may be empty.
		paramMaps.put("invite_code", bind_register_invitecode.getText().toString());
		if(platformAccount!=null){
			paramMaps.put("open_type", String.valueOf(platformAccount.getOpenType()));
			paramMaps.put("access_token", platformAccount.getAccessToken());
			paramMaps.put("token_secret", platformAccount.getTokenSecret());
			paramMaps.put("nickname", platformAccount.getNickName());
			paramMaps.put("open_uid", platformAccount.getOpenUid());
			paramMaps.put("open_sex", String.valueOf(platformAccount.getOpenSex()));
			paramMaps.put("open_expire", platformAccount.getOpenExpire());
			paramMaps.put("open_avatar", platformAccount.getOpenAvatar());
		}
		paramMaps.put("device_token", deviceId);
		paramMaps.put("device_type",Build.MODEL);
		paramMaps.put("device_provider",Build.PRODUCT);
		paramMaps.put("device_version",Build.VERSION.RELEASE);
		// Latitude and longitude are sent as text exactly as AppContext currently holds them.
		paramMaps.put("lat",String.valueOf(AppContext.getInstance().getLatitude()));
		paramMaps.put("lng", String.valueOf(AppContext.getInstance().getLongitude()));
		paramMaps.put("app_version", Util.getVersionName(this));
		// The comparison ignores case, so "CN" also gives mode 1; a null countryIso gives 0.
		if (countryIso != null && countryIso.equalsIgnoreCase("cn")) { // 中国用户
			paramMaps.put("location_mode", "1");
		} else { // 非中国用户
			paramMaps.put("location_mode", "0");
		}
		String result=HttpUtils.doPost(this, url,paramMaps);
		// A null response posts neither message, so the screen stays as it was after the loading
		// text.
		if(result!=null){
			JSONObject jObject=new JSONObject(result);
			JSONObject resultObj=jObject.getJSONObject("results");
			int login_uid=resultObj.getInt("login_uid");
			// A non-zero login_uid marks success; 0 means the server refused, and its errmsg
			// becomes the bind_error payload.
			if(login_uid!=0){
				String login_token=resultObj.getString("login_token");
				AppContext.getInstance().setLogin_uid(login_uid);
				AppContext.getInstance().setLogin_token(login_token);
				// The uid and token go both into AppContext for this run and into the preferences
				// file under the same keys.
				SharedPreferences preferences=getSharedPreferences("Preferences_userinfo", Context.MODE_APPEND);
				SharedPreferences.Editor editor=preferences.edit();
				editor.putInt("login_uid", login_uid);
				editor.putString("login_token", login_token);
				// getString throws when "geocode_json" is absent; the outer catch then ends the
				// method before the commit and before any message is posted, though AppContext
				// already holds the new uid and token.
				String geocode_json = resultObj.getString("geocode_json");
				if(!TextUtils.isEmpty(geocode_json)){
					editor.putString("geocode_json", geocode_json);
					// The timestamp is written only together with a non-empty geocode, so the two
					// stay in step.
					editor.putLong("geo_update_time", System.currentTimeMillis());
				}
				editor.commit();
				// A sticker failure is printed and ignored so that registration still counts as
				// successful.
				try {
					getLoginUserStickers();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(bind_success);
			}else{
				String errmsg=resultObj.getString("errmsg");
				Message message=Message.obtain(handler, bind_error,errmsg);
				handler.sendMessage(message);
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case bind_success:
			Intent intent =new Intent(this,SetAvatarAndNameActivity.class);
			startActivity(intent);
			finish();
			break;
		case bind_error:
			onToast((String)msg.obj);
			break;

		default:
			break;
		}
		return false;
	}
	
	/**
	 * Needs the login uid and token already set in AppContext, because both go into the query
	 * string with clitype=2 and the current language. The JSON reply is mapped by Gson onto
	 * LoginUserInfo, and its sticker directory list replaces the table contents.
	 */
	private void getLoginUserStickers() {
		StickersPackTable stickPackTable = new StickersPackTable();
		StringBuffer url = new StringBuffer("https://203.0.113.1/openapi/get_loginuser_info.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		// the token is left out of the log
		ServiceUtils.dout("login url:" + url.substring(0, url.indexOf("&login_token=")));
		try {
			String result = HttpUtils.doGet(url.toString());
			Gson gson = new Gson();
			LoginUserInfo loginUserInfo = gson.fromJson(result, LoginUserInfo.class);
			List<PasterDirConfigEntry> pasterdir_config = loginUserInfo.getPasterdir_privs_list();
			// Clearing first makes the saved rows replace the old ones instead of adding to them;
			// if the request or parse fails before this point the old rows remain.
			stickPackTable.clearTalbe();
			for (PasterDirConfigEntry mPasterDirEntry : pasterdir_config) {
				stickPackTable.saveStickDir(mPasterDirEntry);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
