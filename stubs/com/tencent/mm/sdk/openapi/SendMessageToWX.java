// Stand-in for the WeChat SDK's share request (com.tencent.mm.sdk.openapi.SendMessageToWX), a vendor jar not
// served by Maven Central. Plain stand-in: the request is a holder of what the caller fills in.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	private SendMessageToWX() {
	}

	public static class Req {

		/** Share to one chat. */
		public static final int WXSceneSession = 0;
		/** Share to the friends' timeline. */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;

		public Req() {
		}
	}
}
