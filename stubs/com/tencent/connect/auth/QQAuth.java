// Stand-in for QQ Connect's sign-in handle (com.tencent.connect.auth.QQAuth), a vendor jar not served by Maven
// Central. Plain stand-in with no network: it keeps the app id and hands out a token for it (no user signs in).
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

	private final QQToken token;

	private QQAuth(String appId) {
		token = new QQToken(appId);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(appId);
	}

	public QQToken getQQToken() {
		return token;
	}
}
