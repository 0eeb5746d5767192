/*
 * Shows and edits the user's mobile, QQ and MSN contact details. On start, getContactInfo fetches
 * the values, stores them in three fields and posts get_contact_info, and the handler then copies
 * them into the edit boxes. The confirm icon, or Enter in the QQ box, sends the trimmed values
 * through setContactInfo. On success the server's message is shown and the screen closes; on
 * rejection only the error is shown. Request codes go through UICore.eventTask and are dispatched
 * by execute, while results come back through the Handler's handleMessage.
 */
package com.veldatra.bottle.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 联系方式
 *
 */
public class SettingContactActivity extends BasicActivity implements
		BasicUIEvent, Callback, OnClickListener {

	/**
	 * These values serve both as request codes for execute and as Message.what values for
	 * handleMessage.
	 */
	private final int set_contact = 1;
	private final int error = 2;
	private final int get_contact_info = 3;
	
	/**
	 * Filled by getContactInfo before it posts get_contact_info and read by handleMessage. They
	 * stay null until a load succeeds.
	 */
	private String mobile;
	private String qq;
	private String msn;
	
	private Handler handler;
	
	private ImageView backView;
	
	private ImageView confirmView;
	
	private EditText mobileView;
	
	private EditText qqView;
	
	private EditText msnView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.setting_contact);
		this.handler = new Handler(this);
		this.initWidget();
		
		// Loads the current contact details as soon as the screen is built.
		UICore.eventTask(this, this, this.get_contact_info, "", null);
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
		
		this.backView = (ImageView) this.findViewById(R.id.topbar_back);
		this.backView.setOnClickListener(this);
		
		this.confirmView = (ImageView) this.findViewById(R.id.topbar_confirm);
		this.confirmView.setOnClickListener(this);
		
		this.mobileView = (EditText) this.findViewById(R.id.setting_contact_mobile);
		this.qqView = (EditText) this.findViewById(R.id.setting_contact_qq);
		// Only the QQ box submits on Enter (IME_NULL); returning false leaves the key's default
		// handling in place.
		this.qqView.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_NULL) {
					UICore.eventTask(SettingContactActivity.this,
							SettingContactActivity.this,
							SettingContactActivity.this.set_contact, "", null);
				}

				return false;
			}
		});
		this.msnView = (EditText) this.findViewById(R.id.setting_contact_msn);
	}
	
	public void onClick(View v) {
		if (v == backView) {
			this.finish();
		} else if (v == confirmView) {
			UICore.eventTask(this, this, this.set_contact, "", null);
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// This code is posted only when the server reports success, so the screen closes only
		// after a successful save.
		case set_contact:
			this.onToast((String) msg.obj);
			this.finish();
			break;
		case error:
			this.onToast((String) msg.obj);
			break;
		case get_contact_info:
			// Each box is overwritten only when a value was loaded; otherwise it keeps what the
			// user sees.
			if (this.mobile != null) 
			    this.mobileView.setText(this.mobile);
			if (this.msn != null)
				this.msnView.setText(this.msn);
			if (this.qq != null)
				this.qqView.setText(this.qq);
			break;
		}
		return false;
	}
	
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case set_contact:
			this.setContactInfo();
			break;
		case get_contact_info:
			this.getContactInfo();
			break;
		}
	}
	
	/**
	 * 联系方式设置
	 */
	private void setContactInfo() {
		String url = "https://203.0.113.10/openapi/set_contact_info.json";

		Map<String, File> fileparam = new HashMap<String, File>();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid",
				String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		// Values are trimmed, and an empty box is sent as an empty string. The keys "QQ" and "MSN"
		// match the keys read back in getContactInfo.
		paramsMap.put("mobile", this.mobileView.getText().toString().trim());
		paramsMap.put("QQ", this.qqView.getText().toString().trim());
		paramsMap.put("MSN", this.msnView.getText().toString().trim());

		try {
			// A null response or a parse failure posts nothing, so the screen stays open with no
			// message.
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				JSONObject resultObj = new JSONObject(result)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(this.handler,
							this.error, errmsg);
					this.handler.sendMessage(msg);
				} else { // success
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(this.handler,
							this.set_contact, successmsg);
					this.handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 获取联系方式
	 */
	private void getContactInfo() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_contact_info.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());

		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				JSONObject object = new JSONObject(result);
				JSONObject resultObj = object
						.getJSONObject("results");
				// The result flag here is authok, not success as in setContactInfo; a value of 0
				// posts the server's errmsg.
				int success = resultObj.getInt("authok");
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(this.handler,
							this.error, errmsg);
					this.handler.sendMessage(msg);
				} else { // success
					// contact_info sits at the top level of the response, beside results.
					// getString throws if a key is missing, and the catch below then leaves the
					// boxes unfilled.
					JSONObject contactObj = object.getJSONObject("contact_info");
					this.mobile = contactObj.getString("mobile");
					this.msn = contactObj.getString("MSN");
					this.qq = contactObj.getString("QQ");
					this.handler.sendEmptyMessage(get_contact_info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	
}
