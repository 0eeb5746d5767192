// Stand-in for the Aviary editor's modal loader (com.aviary.android.feather.widget.IToast), a discontinued SDK not
// served by Maven Central. Small working replacement: an indeterminate progress dialog on the given screen.
package com.aviary.android.feather.widget;

import android.app.ProgressDialog;
import android.content.Context;

public class IToast {

	private final Context context;
	private ProgressDialog dialog;

	public IToast(Context context) {
		this.context = context;
	}

	public void show() {
		if (context == null) {
			return;
		}
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	public void hide() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
