// Stand-in for the WeChat SDK's API handle (com.tencent.mm.sdk.openapi.IWXAPI), a vendor jar not served by
// Maven Central. Plain stand-in; see WXAPIFactory for what the stand-in handle does.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	void registerApp(String appId);

	void sendReq(SendMessageToWX.Req req);
}
