// Stand-in for QQ Connect's entry point (com.tencent.tauth.Tencent), a vendor jar not served by Maven Central.
// Plain stand-in with no network and no QQ app: shareToQQ goes through the QQShare stand-in, which records the
// share and answers the listener with onComplete at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;

public class Tencent {

	private final QQAuth auth;

	private Tencent(String appId, Context context) {
		auth = QQAuth.createInstance(appId, context);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId, context);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		new QQShare(activity, auth.getQQToken()).shareToQQ(activity, params, listener);
	}

	/** Shares are answered at once, so no screen result is ever waiting here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
