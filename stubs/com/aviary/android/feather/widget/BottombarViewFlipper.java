// Stand-in for the Aviary editor's bottom bar (com.aviary.android.feather.widget.BottombarViewFlipper), a
// discontinued SDK not served by Maven Central. Plain stand-in: the type only (the app reports no bottom bar).
package com.aviary.android.feather.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class BottombarViewFlipper extends ViewFlipper {

	public BottombarViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
