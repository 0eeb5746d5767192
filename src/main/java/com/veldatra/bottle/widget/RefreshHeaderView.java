package com.veldatra.bottle.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The status row shared by the pull-to-refresh widgets of this package: a small spinner and a
 * text telling whether to pull, release or wait. Built in code.
 */
class RefreshHeaderView extends LinearLayout {

	private final ProgressBar mProgress;
	private final TextView mText;
	private final int mPad;
	private int mFullHeight = -1;

	RefreshHeaderView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		mPad = dp(context, 12);
		setPadding(0, mPad, 0, mPad);

		mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mProgress.setVisibility(View.GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.rightMargin = dp(context, 8);
		addView(mProgress, lp);

		mText = new TextView(context);
		mText.setTextColor(Color.GRAY);
		mText.setTextSize(14);
		addView(mText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Shows the given text; the spinner turns while busy. */
	void show(int textRes, boolean busy) {
		mText.setText(textRes);
		mProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
	}

	/** Natural height of the row (spinner shown), measured once. */
	int getFullHeight() {
		if (mFullHeight < 0) {
			int visibility = mProgress.getVisibility();
			mProgress.setVisibility(View.VISIBLE);
			setPadding(0, mPad, 0, mPad);
			measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mFullHeight = getMeasuredHeight();
			mProgress.setVisibility(visibility);
		}
		return mFullHeight;
	}

	/**
	 * Lets the row take up the given height: 0 hides it, the full height shows it, more adds
	 * space above it (the row is shifted through its top padding).
	 */
	void setVisibleHeight(int height) {
		setPadding(0, height - getFullHeight() + mPad, 0, mPad);
	}

	static int dp(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
