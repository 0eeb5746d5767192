// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), a vendor jar not served by Maven Central.
// Plain stand-in: an analytics service with no reporting; every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
	}

	public static void onResume(Context context, String appKey, String channel) {
	}

	public static void onPause(Context context) {
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
