package com.veldatra.bottle.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldatra.bottle.R;

/**
 * The status row shared by the pull-to-refresh widgets of this package: a small spinner and a
 * text telling whether to pull, release or wait, and the state of a pull from the top: start()
 * when the finger goes down at the top, pull() as it moves, release() when it lifts. Built in code.
 */
class RefreshHeaderView extends LinearLayout {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/** The finger moves this many times as far as the row. */
	private static final int RATIO = 3;

	private int mState = DONE;
	private boolean mRecording;
	private float mStartY;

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

	/** A pull starts where the finger is. */
	void start(float y) {
		mRecording = true;
		mStartY = y;
	}

	boolean isRecording() {
		return mRecording;
	}

	/** Follows the finger; true while the row is pulled out. */
	boolean pull(float y) {
		if (!mRecording || mState == REFRESHING) {
			return false;
		}
		int pulled = (int) ((y - mStartY) / RATIO);
		if (pulled <= 0) {
			if (mState != DONE) {
				setState(DONE, 0);
			}
			return false;
		}
		setState(pulled >= getFullHeight() ? RELEASE_TO_REFRESH : PULL_TO_REFRESH, pulled);
		return true;
	}

	/** The finger lifts; true when that starts a refresh. */
	boolean release() {
		mRecording = false;
		if (mState == PULL_TO_REFRESH) {
			setState(DONE, 0);
		} else if (mState == RELEASE_TO_REFRESH) {
			setState(REFRESHING, 0);
			return true;
		}
		return false;
	}

	/** Ends a refresh: the row hides and a new pull may start. */
	void reset() {
		setState(DONE, 0);
	}

	/** Shows the row for the state; pulled is the height it is dragged to. */
	private void setState(int state, int pulled) {
		mState = state;
		switch (state) {
		case PULL_TO_REFRESH:
			show(R.string.widget_pull_to_refresh, false);
			setVisibleHeight(pulled);
			break;
		case RELEASE_TO_REFRESH:
			show(R.string.widget_release_to_refresh, false);
			setVisibleHeight(pulled);
			break;
		case REFRESHING:
			show(R.string.widget_refreshing, true);
			setVisibleHeight(getFullHeight());
			break;
		default:
			show(R.string.widget_pull_to_refresh, false);
			setVisibleHeight(0);
			break;
		}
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
