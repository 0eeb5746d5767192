// Stand-in for the Aviary editor's toolbar (com.aviary.android.feather.widget.ToolbarView), a discontinued SDK not
// served by Maven Central. Plain stand-in: the type only (the app reports no toolbar).
package com.aviary.android.feather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ToolbarView extends LinearLayout {

	public ToolbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
