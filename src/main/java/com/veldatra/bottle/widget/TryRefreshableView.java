package com.veldatra.bottle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

import com.veldatra.bottle.R;

/**
 * Pull-to-refresh frame around a screen's {@link #sv ScrollView} and its footer
 * ({@link #mfooterView}, with the text {@link #mfooterViewText}); the screen sets these fields.
 * The frame puts its own state row on top. Pulling down while the scroll view is at its top, or
 * up while it is at its bottom, past the row's height and letting go sets {@link #mRefreshState}
 * or {@link #mfooterRefreshState} to {@link #REFRESHING} (4) and calls
 * {@link RefreshListener#onRefresh()}; {@link #finishRefresh()} resets both.
 */
public class TryRefreshableView extends LinearLayout {

	public interface RefreshListener {
		void onRefresh();
	}

	/** Nothing going on. */
	private static final int DONE = 1;
	/** Pulled, not yet far enough. */
	private static final int PULL_TO_REFRESH = 2;
	/** Pulled far enough: letting go refreshes. */
	private static final int RELEASE_TO_REFRESH = 3;
	/** Refreshing (head) or loading more (foot) until {@link #finishRefresh()}. */
	private static final int REFRESHING = 4;

	/** The finger moves this many times as far as the content. */
	private static final int RATIO = 2;

	/** The screen's scroll view, set by the screen. */
	public ScrollView sv;
	/** The footer below the scroll view, set by the screen. */
	public View mfooterView;
	/** The footer's text, set by the screen; shows the footer's state while it is visible. */
	public TextView mfooterViewText;

	public int mRefreshState = DONE;
	public int mfooterRefreshState = DONE;

	private RefreshHeaderView mHeader;
	private RefreshListener mRefreshListener;
	private final Scroller mScroller;
	private final int mTouchSlop;

	private float mDownY;
	private boolean mPullingHead;
	private boolean mPullingFoot;

	public TryRefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		mHeader = new RefreshHeaderView(context);
		mHeader.show(R.string.widget_pull_to_refresh, false);
		mHeader.setVisibleHeight(0);
		addView(mHeader, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/** Ends a refresh or a load: the state row hides and both ends may be pulled again. */
	public void finishRefresh() {
		mRefreshState = DONE;
		mfooterRefreshState = DONE;
		mHeader.show(R.string.widget_pull_to_refresh, false);
		mHeader.setVisibleHeight(0);
		showFooterText(R.string.widget_pull_to_load_more);
		springBack();
	}

	private boolean isBusy() {
		return mRefreshState == REFRESHING || mfooterRefreshState == REFRESHING;
	}

	private boolean scrollViewAtTop() {
		return sv != null && sv.getScrollY() <= 0;
	}

	private boolean scrollViewAtBottom() {
		if (sv == null) {
			return false;
		}
		View content = sv.getChildAt(0);
		if (content == null) {
			return true;
		}
		return sv.getScrollY() + sv.getHeight() - sv.getPaddingTop() - sv.getPaddingBottom() >= content.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mRefreshListener == null || isBusy()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPullingHead = false;
			mPullingFoot = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			if (dy > mTouchSlop && scrollViewAtTop()) {
				mPullingHead = true;
				mDownY = event.getY();
				return true;
			}
			if (dy < -mTouchSlop && scrollViewAtBottom()) {
				mPullingFoot = true;
				mDownY = event.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshListener == null || isBusy()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// nothing below took the touch: watch it here
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mDownY;
			if (!mPullingHead && !mPullingFoot) {
				if (dy > mTouchSlop && scrollViewAtTop()) {
					mPullingHead = true;
				} else if (dy < -mTouchSlop && scrollViewAtBottom()) {
					mPullingFoot = true;
				} else {
					return true;
				}
				mDownY = event.getY();
				dy = 0;
			}
			if (mPullingHead) {
				pullHead((int) (dy / RATIO));
			} else {
				pullFoot((int) (-dy / RATIO));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		}
		return true;
	}

	private void pullHead(int pulled) {
		if (pulled < 0) {
			pulled = 0;
		}
		mRefreshState = pulled == 0 ? DONE : pulled >= mHeader.getFullHeight() ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
		mHeader.show(mRefreshState == RELEASE_TO_REFRESH ? R.string.widget_release_to_refresh
				: R.string.widget_pull_to_refresh, false);
		mHeader.setVisibleHeight(pulled);
	}

	private void pullFoot(int pulled) {
		if (pulled < 0) {
			pulled = 0;
		}
		int threshold = mfooterView != null && mfooterView.getHeight() > 0 ? mfooterView.getHeight() : mHeader.getFullHeight();
		mfooterRefreshState = pulled == 0 ? DONE : pulled >= threshold ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
		showFooterText(mfooterRefreshState == RELEASE_TO_REFRESH ? R.string.widget_release_to_load_more
				: R.string.widget_pull_to_load_more);
		mScroller.forceFinished(true);
		scrollTo(0, pulled);
	}

	private void release() {
		boolean head = mPullingHead;
		boolean foot = mPullingFoot;
		mPullingHead = false;
		mPullingFoot = false;
		if (head) {
			if (mRefreshState == RELEASE_TO_REFRESH) {
				mRefreshState = REFRESHING;
				mHeader.show(R.string.widget_refreshing, true);
				mHeader.setVisibleHeight(mHeader.getFullHeight());
				mRefreshListener.onRefresh();
			} else {
				mRefreshState = DONE;
				mHeader.setVisibleHeight(0);
			}
		} else if (foot) {
			springBack();
			if (mfooterRefreshState == RELEASE_TO_REFRESH) {
				mfooterRefreshState = REFRESHING;
				showFooterText(R.string.widget_loading_more);
				mRefreshListener.onRefresh();
			} else {
				mfooterRefreshState = DONE;
				showFooterText(R.string.widget_pull_to_load_more);
			}
		}
	}

	private void showFooterText(int textRes) {
		if (mfooterViewText != null) {
			mfooterViewText.setText(textRes);
		}
	}

	/** Slides the content back from a pull up. */
	private void springBack() {
		if (getScrollY() != 0) {
			mScroller.startScroll(0, getScrollY(), 0, -getScrollY(), 250);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
