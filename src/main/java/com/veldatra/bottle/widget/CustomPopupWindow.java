package com.veldatra.bottle.widget;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The pop-up that the timelines show beside a bottle (like / unlike). Callers set its background,
 * touch and focus behaviour through the PopupWindow API.
 */
public class CustomPopupWindow extends PopupWindow {

	public CustomPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}
}
