// Stand-in for QQ Connect's answer listener (com.tencent.tauth.IUiListener), a vendor jar not served by Maven
// Central. Plain stand-in.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
