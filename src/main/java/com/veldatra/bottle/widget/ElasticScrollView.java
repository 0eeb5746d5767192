package com.veldatra.bottle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.veldatra.bottle.R;

/**
 * A scrolling page with pull-to-refresh. Content goes in through {@link #addChild(View)}.
 * Pulling the page down from its top past the state row and letting go calls
 * {@link OnRefreshListener#onRefresh()}; {@link #onRefreshComplete()} hides the row. While
 * {@link #setMoreCount(boolean)} says more can be had, scrolling to the bottom calls
 * {@link OnScrollChangeBottom#onScrollBottom()} once and shows a loading row until
 * {@link #onScrollChangeComplete()}.
 */
public class ElasticScrollView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnScrollChangeBottom {
		void onScrollBottom();
	}

	private RefreshHeaderView mHeader;
	private InnerScrollView mScrollView;
	private LinearLayout mInnerLayout;
	private RefreshHeaderView mFooter;

	private OnRefreshListener mRefreshListener;
	private OnScrollChangeBottom mScrollBottomListener;


	private boolean mHasMore;
	private boolean mLoadingMore;

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);

		mHeader = new RefreshHeaderView(context);
		mHeader.show(R.string.widget_pull_to_refresh, false);
		mHeader.setVisibleHeight(0);
		addView(mHeader, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mScrollView = new InnerScrollView(context);
		mScrollView.setFillViewport(true);
		addView(mScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		mInnerLayout = new LinearLayout(context);
		mInnerLayout.setOrientation(VERTICAL);
		mScrollView.addView(mInnerLayout, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		mFooter = new RefreshHeaderView(context);
		mFooter.show(R.string.widget_loading_more, true);
		mFooter.setVisibility(View.GONE);
		mInnerLayout.addView(mFooter, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Adds a view to the scrolling content, above the loading row. */
	public void addChild(View child) {
		mInnerLayout.addView(child, mInnerLayout.getChildCount() - 1);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setonScrollChangeListener(OnScrollChangeBottom listener) {
		mScrollBottomListener = listener;
	}

	/** Whether more content can be loaded when the bottom is reached. */
	public void setMoreCount(boolean hasMore) {
		mHasMore = hasMore;
	}

	/** Ends a refresh: the state row is hidden and a new pull may start. */
	public void onRefreshComplete() {
		mHeader.reset();
	}

	/** Ends loading more: the loading row is hidden and the bottom may ask again. */
	public void onScrollChangeComplete() {
		mLoadingMore = false;
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mRefreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mScrollView.getScrollY() == 0) {
					mHeader.start(event.getY());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mHeader.isRecording() && mScrollView.getScrollY() == 0) {
					mHeader.start(event.getY());
				}
				if (mHeader.pull(event.getY())) {
					mScrollView.scrollTo(0, 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mHeader.release()) {
					mRefreshListener.onRefresh();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}



	/** Asks for more content once the scrolling content shows its bottom. */
	private void checkBottom() {
		if (!mHasMore || mLoadingMore || mScrollBottomListener == null) {
			return;
		}
		View content = mScrollView.getChildAt(0);
		if (content == null || content.getHeight() <= mScrollView.getHeight()) {
			return;
		}
		if (mScrollView.getScrollY() + mScrollView.getHeight() >= content.getHeight()) {
			mLoadingMore = true;
			mFooter.setVisibility(View.VISIBLE);
			mScrollBottomListener.onScrollBottom();
		}
	}

	private class InnerScrollView extends ScrollView {

		InnerScrollView(Context context) {
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			if (t > oldt) {
				checkBottom();
			}
		}
	}
}
