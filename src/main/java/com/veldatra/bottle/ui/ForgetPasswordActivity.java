/*
 * Collects an email address and asks a server to reset that account's password, reporting the
 * outcome as a toast. checkReset validates the trimmed input, stores it in the email field and
 * passes event id reset to UICore.eventTask, with this activity as the BasicUIEvent whose execute
 * runs reset. reset posts the address and turns the JSON reply into a reset_success or reset_error
 * message. The handler then shows that message's text, so the request and the toast are linked
 * only through the email field and handler messages.
 */
package com.veldatra.bottle.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 忘记密码对话框
 */
public class ForgetPasswordActivity extends BasicActivity implements BasicUIEvent, View.OnClickListener {

	private ImageView close;
	private ImageView iv_new;
	/** 邮箱登录用户名 */
	private EditText emailView;
	/** 重置密码按钮 */
	private Button resetView;
	/** 重置密码 */
	private final int reset = 1;
	/** 重置密码成功 */
	private final int reset_success = 2;
	/** 重置密码失败 */
	private final int reset_error = 3;

	/** 邮箱注册用户名 */
	private String email;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.forget_password);
		initWidget();
	}

	private void initWidget() {
		iv_new = (ImageView) findViewById(R.id.iv_new);
		// Country codes CN and TW get the Chinese title logo; every other country gets the English
		// one.
		String country = getResources().getConfiguration().locale.getCountry();
		if (country.equals("CN") || country.equals("TW")) {
			iv_new.setBackgroundResource(R.drawable.logo_title_cn);
		} else {
			iv_new.setBackgroundResource(R.drawable.logo_title_en);
		}

		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(this);
		// 邮箱
		emailView = (EditText) findViewById(R.id.forget_password_email);
		emailView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Enter in the email field runs the same check as the reset button.
				if (actionId == EditorInfo.IME_NULL) {
					checkReset();
				}
				return false;
			}
		});
		// 重置密码
		resetView = (Button) findViewById(R.id.forget_password_reset);
		resetView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == close) {
			finish();
		} else if (v == resetView) {
			checkReset();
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

	private void checkReset() {
		email = emailView.getText().toString().trim();
		// Empty input and an invalid address get different toasts; only a valid address starts the
		// request.
		if (email.equals("")) {
			onToast(getString(R.string.login_txt_reset_error));
		} else {
			if (!TextUtil.isValidEmail(email)) {
				onToast(getString(R.string.login_txt_register_error_email));
			} else {
				// reset reads the email field assigned above, so that field must be set before the
				// task starts.
				UICore.eventTask(this, this, reset, "", null);
			}
		}
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case reset:
			reset();
			break;
		}
	}

	private void reset() {
		String url = "https://203.0.113.10/openapi/reset_password.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("email", email);
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			// A reply shaped like {"results":{"success":1,"successmsg":...}} sends the success
			// text; any other success value sends errmsg. A null reply or any exception, including
			// a missing key, falls back to the generic reset error string.
			if (result != null) {
				JSONObject object = new JSONObject(result);
				JSONObject resultObj = object.getJSONObject("results");
				if (resultObj.getInt("success") == 1) {
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler, reset_success, successmsg);
					handler.sendMessage(msg);
				} else {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, reset_error, errmsg);
					handler.sendMessage(msg);
				}
			} else {
				handler.sendMessage(Message.obtain(handler, reset_error, getString(R.string.login_txt_reset_error)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, reset_error, getString(R.string.login_txt_reset_error)));
		}
	}

	/**
	 * Success and error both show the server's text, or the fallback string, as a toast; other
	 * message codes are ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case reset_success:
				onToast((String) msg.obj);
				break;
			case reset_error:
				onToast((String) msg.obj);
				break;
			}
		}
	};
}
