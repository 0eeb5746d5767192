// Stand-in for QQ Connect's entry point (com.tencent.tauth.Tencent), a vendor jar not served by Maven Central.
// Plain stand-in with no network and no QQ app: shareToQQ goes through the QQShare stand-in, which records the
// share and answers the listener with onComplete at once; login signs in this device's stand-in QQ account.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

	/** How long a stand-in access token is said to last, in seconds (as QQ answers expires_in). */
	private static final String EXPIRES_IN = "7776000";

	private final QQAuth auth;
	private final String appId;

	private Tencent(String appId, Context context) {
		auth = QQAuth.createInstance(appId, context);
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		new QQShare(activity, auth.getQQToken()).shareToQQ(activity, params, listener);
	}

	/**
	 * Signs in at once, without asking: the stand-in QQ account of this device and app id (its open id is made
	 * on the first sign-in and kept, so every sign-in is the same QQ user) with a new access token. Answers
	 * onComplete with a JSONObject holding openid, access_token, expires_in and nickname.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		SharedPreferences prefs = activity.getSharedPreferences("tencent_stand_in_" + appId, Context.MODE_PRIVATE);
		String openId = prefs.getString("openid", null);
		if (openId == null) {
			openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("openid", openId).commit();
		}
		JSONObject response = new JSONObject();
		try {
			response.put("openid", openId);
			response.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			response.put("expires_in", EXPIRES_IN);
			response.put("nickname", "QQ " + openId.substring(0, 6));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		if (listener != null) {
			listener.onComplete(response);
		}
	}

	/** Shares and sign-ins are answered at once, so no screen result is ever waiting here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
