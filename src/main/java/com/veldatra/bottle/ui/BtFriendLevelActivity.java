/*
 * Shows the user's bottle level and offers an upgrade. onCreate passes the fetch code to
 * UICore.eventTask, and execute switches on that same code: getBtLevelInfo fills the fields from
 * the server, then a handler message makes handleMessage call updateUI, which writes those fields
 * into the text views, the web view and the upgrade button. The upgrade button sends the upgrade
 * code down the same path. upgradeUserLevel posts either the server's success text or its error
 * text, and handleMessage shows it as a toast. The fetch and upgrade methods reach the views only
 * through handler messages, and the fields they fill are the state they share with updateUI.
 */
package com.veldatra.bottle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 漂流瓶等级页面
 */

public class BtFriendLevelActivity extends BasicActivity implements
		Handler.Callback,BasicUIEvent,View.OnClickListener {
	
	/**
	 * Serves both as the event code given to UICore.eventTask and execute, and as the Handler what
	 * value that triggers updateUI.
	 */
	private final int get_bt_friend_level_info = 1;
	
	private final int upgrade_bt_friend_level = 2;
	
	/**
	 * Message code for a failure reported by the upgrade call; execute has no case for it, only
	 * handleMessage does.
	 */
	private final int error = 3;
	
	private Handler handler;
	private ImageView backView;
	private ImageView homeView;
	private WebView webView;
	private TextView creditView;
	private TextView levelView;
	private TextView ttCreditView;
	
	/**
	 * credit and exp are shown together as credit/exp, so 30 and 100 display as "30/100"; ttcredit
	 * and ttexp are shown the same way.
	 */
	private int credit;
	
	private int exp;
	
	private int ttcredit;
	
	private int ttexp;
	
	private int level;
	
	private String level_url;
	
	/** 判断是否显示升级按钮*/
	private int show_upgrade;
	
	private Button upgradeBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before the first event starts, because the fetch path posts to this handler.
		handler = new Handler(this);
		setContentView(R.layout.bt_friend_level);
		initWidget();
		UICore.eventTask(this, this, get_bt_friend_level_info, "", null);
	}
	
	private void initWidget(){
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		homeView = (ImageView) findViewById(R.id.topbar_home);
		homeView.setOnClickListener(this);
		upgradeBtn = (Button) findViewById(R.id.bt_friend_upgrade);
		upgradeBtn.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView);
		creditView = (TextView) findViewById(R.id.bt_friend_level_credit_and_experience_value);
		ttCreditView = (TextView) findViewById(R.id.bt_friend_level_ttcredit_and_ttexperience_value);
		levelView = (TextView) findViewById(R.id.bt_friend_level_value);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the call in onPause so the Umeng analytics agent can record time spent on
		// this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}



	private void updateUI(){
		try {
			creditView.setText(credit+"/"+exp);
			ttCreditView.setText(ttcredit+"/"+ttexp);
			levelView.setText(level+"");
			webView.loadUrl(level_url);
			// Only a show_upgrade of exactly 1 shows the button; any other value, including the
			// default 0, removes it from the layout with GONE.
			if(show_upgrade==1){
				upgradeBtn.setVisibility(View.VISIBLE);
			}else{
				upgradeBtn.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void execute(int mes, Object obj) {
		switch(mes){
		case get_bt_friend_level_info:
			getBtLevelInfo();
			// Sent after getBtLevelInfo returns whether or not it succeeded, so after a failure
			// updateUI shows the fields' previous values, which are zeros and no URL before any
			// successful load.
			handler.sendEmptyMessage(get_bt_friend_level_info);
			break;
		case upgrade_bt_friend_level:
			// upgradeUserLevel posts its own result message, so nothing is sent here.
			upgradeUserLevel();
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case get_bt_friend_level_info:
			updateUI();
			break;
		case upgrade_bt_friend_level:
			onToast(msg.obj.toString());
			break;
		case error:
			onToast(msg.obj.toString());
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well after this callback.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		}else if(v == homeView){
			Intent intent = new Intent(this,HomeActivity.class);
			intent.putExtra("currentItem", 1);
			startActivity(intent);
		}else if(v == upgradeBtn){
			UICore.eventTask(this, this, upgrade_bt_friend_level, "", null);
		}
	}
	
	/**
	 * Keys are read one at a time, so if show_upgrade is missing, credit, exp, level and level_url
	 * are already updated while ttcredit and ttexp keep their old values. A null response changes
	 * nothing, and exceptions are printed and swallowed.
	 */
	private void getBtLevelInfo() {
		StringBuffer url = new StringBuffer("https://203.0.113.1/openapi/get_user_btlevel.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				org.json.JSONObject resultobj = new org.json.JSONObject(result)
				.getJSONObject("user_btlevel");
				credit = resultobj.getInt("credit");
				exp = resultobj.getInt("exp");
				level = resultobj.getInt("level");
				level_url = resultobj.getString("level_url");
				show_upgrade = resultobj.getInt("show_upgrade");
				ttcredit = resultobj.getInt("ttcredit");
				ttexp = resultobj.getInt("ttexp");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the "results" object into one handler message: success 0 sends errmsg under the error
	 * code, and any other value sends successmsg under the upgrade code. A null response or an
	 * exception sends nothing, so the user sees no toast.
	 */
	private void upgradeUserLevel(){
		String url =  "https://203.0.113.1/openapi/btlevel_upgrade.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doPost(this, url,paramsMap);
			if (result != null) {
				org.json.JSONObject resultObj = new org.json.JSONObject(result)
				.getJSONObject("results");
				int success = resultObj.getInt("success");
				if(success==0){
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, error, errmsg);
					handler.sendMessage(msg);
				}else{
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler, upgrade_bt_friend_level, successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
