// Stand-in for QQ Connect's share call (com.tencent.connect.share.QQShare), a vendor jar not served by Maven
// Central. Plain stand-in with no network and no QQ app: each share is recorded in sharedParams (so a test can
// read what was shared) and answered at once with onComplete.
package com.tencent.connect.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QQShare {

	/** The parameters of every share to QQ (through QQShare or Tencent), oldest first. */
	public static final List<Bundle> sharedParams = Collections.synchronizedList(new ArrayList<Bundle>());

	private final QQToken token;

	public QQShare(Activity activity, QQToken token) {
		this.token = token;
	}

	/** Records the share and answers the listener with onComplete, passing the shared parameters. */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		sharedParams.add(params);
		if (listener != null) {
			listener.onComplete(params);
		}
	}
}
