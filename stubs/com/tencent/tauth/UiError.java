// Stand-in for QQ Connect's error answer (com.tencent.tauth.UiError), a vendor jar not served by Maven Central.
// Plain stand-in: the stand-in services never fail, so nothing creates one.
package com.tencent.tauth;

public class UiError {

	public String errorMessage;
}
