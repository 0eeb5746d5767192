// Stand-in for the WeChat SDK's web-page content (com.tencent.mm.sdk.openapi.WXWebpageObject), a vendor jar not
// served by Maven Central. Plain stand-in: a holder of the page address.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;

	public WXWebpageObject() {
	}
}
