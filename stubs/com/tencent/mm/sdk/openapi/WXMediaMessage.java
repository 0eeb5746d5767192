// Stand-in for the WeChat SDK's message (com.tencent.mm.sdk.openapi.WXMediaMessage), a vendor jar not served by
// Maven Central. Plain stand-in: a holder of the shared web page and the texts and thumbnail the caller sets.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public final WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
