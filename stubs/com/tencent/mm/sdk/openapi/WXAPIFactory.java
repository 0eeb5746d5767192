// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), a vendor jar not served by
// Maven Central. Plain stand-in with no network and no WeChat app: the handle it makes keeps the registered
// app id, and every request given to sendReq is recorded in sentRequests so a test can read what was shared.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** Every request sent through a stand-in handle, oldest first. */
	public static final List<SendMessageToWX.Req> sentRequests =
			Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(appId);
	}

	private static class StandInApi implements IWXAPI {

		private String appId;

		StandInApi(String appId) {
			this.appId = appId;
		}

		@Override
		public void registerApp(String appId) {
			this.appId = appId;
		}

		@Override
		public void sendReq(SendMessageToWX.Req req) {
			sentRequests.add(req);
		}
	}
}
