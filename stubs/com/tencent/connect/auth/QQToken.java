// Stand-in for QQ Connect's app token (what com.tencent.connect.auth.QQAuth.getQQToken returns), a vendor jar
// not served by Maven Central. Plain stand-in: it holds the app id only.
package com.tencent.connect.auth;

public class QQToken {

	private final String appId;

	QQToken(String appId) {
		this.appId = appId;
	}
}
