/*
 * Changes the logged-in user's password. The form is checked when the confirm button is tapped or
 * Enter is pressed in the last field, and a valid form starts the set_password task through
 * UICore.eventTask. execute routes that task to setPassword, which posts the trimmed fields with
 * the login credentials and sends the outcome to handler. handleMessage shows the message, and on
 * success it also closes the screen.
 */
package com.veldatra.bottle.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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

public class SettingPasswordActivity extends BasicActivity implements
		BasicUIEvent, Handler.Callback, View.OnClickListener {
	// private
	private ImageView backView;
	private ImageView confirmView;

	private EditText oldView;
	private EditText newView;
	private EditText againView;

	/**
	 * Created with this activity as its Callback, so results posted by setPassword are handled in
	 * handleMessage.
	 */
	private Handler handler;

	// final
	private final int set_password = 1;
	/**
	 * set_password is both the execute task id and a Message.what; error is only ever a
	 * Message.what.
	 */
	private final int error = 2;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.setting_password);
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
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		confirmView = (ImageView) findViewById(R.id.topbar_confirm);
		confirmView.setOnClickListener(this);

		oldView = (EditText) findViewById(R.id.setting_password_old);
		newView = (EditText) findViewById(R.id.setting_password_new);
		againView = (EditText) findViewById(R.id.setting_password_again);

		againView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Pressing Enter in the confirmation field runs the same checks as the confirm
				// button; each failure shows a toast and consumes the event, and only a full pass
				// dispatches set_password.
				if (actionId == EditorInfo.IME_NULL) {
					if (oldView.getText().toString().trim().equals("")) {
						onToast(getString(R.string.setting_password_old_tips));
						return true;
					}
					if (newView.getText().toString().trim().equals("")) {
						onToast(getString(R.string.setting_password_new_tips));
						return true;
					}
					// Length is measured after trimming, so "  abc12  " counts as 5 characters and
					// is rejected.
					if (newView.getText().toString().trim().length() < 6) {
						onToast(getString(R.string.setting_password_new_length_tips));
						return true;
					}
					if (againView.getText().toString().trim().equals("")) {
						onToast(getString(R.string.setting_password_new_again_tips));
						return true;
					}
					// The comparison uses trimmed text, so leading or trailing spaces in either
					// field do not cause a mismatch.
					if (!newView.getText().toString().trim()
							.equals(againView.getText().toString().trim())) {
						onToast(getString(R.string.setting_password_new_again_error));
						return true;
					} else {
						UICore.eventTask(SettingPasswordActivity.this,
								SettingPasswordActivity.this, set_password, "",
								null);
					}
				}
				return false;
			}
		});

	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == confirmView) {
			// Checks stop at the first failure, in a fixed order: old password present, new
			// password present, new password at least 6 characters, confirmation present,
			// confirmation matching.
			if (oldView.getText().toString().trim().equals("")) {
				onToast(getString(R.string.setting_password_old_tips));
			} else if (newView.getText().toString().trim().equals("")) {
				onToast(getString(R.string.setting_password_new_tips));
			} else if (newView.getText().toString().trim().length() < 6) {
				onToast(getString(R.string.setting_password_new_length_tips));
			} else if (againView.getText().toString().trim().equals("")) {
				onToast(getString(R.string.setting_password_new_again_tips));
			} else if (!newView.getText().toString().trim()
					.equals(againView.getText().toString().trim())) {
				onToast(getString(R.string.setting_password_new_again_error));
			} else {
				UICore.eventTask(this, this, set_password, "", null);
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case set_password:
			String setOK = (String) msg.obj;
			onToast(setOK);
			// Success closes the screen; an error leaves the form filled in.
			finish();
			break;
		case error:
			String errmsg = (String) msg.obj;
			onToast(errmsg);
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case set_password:
			setPassword();
			break;
		default:
			break;
		}
	}

	private void setPassword() {
		String url = "https://203.0.113.1/openapi/set_password_info.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid",
				String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		// All three fields are sent trimmed, matching how they were validated.
		paramsMap.put("oldpassword", oldView.getText().toString().trim());
		paramsMap.put("newpassword", newView.getText().toString().trim());
		paramsMap.put("repassword", againView.getText().toString().trim());

		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			// A null response and any exception both report the generic error_data string rather
			// than the server's or the exception's text.
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				JSONObject resultObj = obj.getJSONObject("results");
				int success = resultObj.getInt("success");
				// A success value of 0 posts the server's errmsg; any other value posts its
				// successmsg.
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, error, errmsg);
					handler.sendMessage(msg);
				} else {
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler, set_password,
							successmsg);
					handler.sendMessage(msg);
				}
			} else {
				handler.sendMessage(Message.obtain(handler, error,
						getString(R.string.error_data)));
			}

		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error,
					getString(R.string.error_data)));
		}
	}

}
