package com.veldatra.bottle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Pages its children side by side, each as wide as the layout. A sideways swipe moves to the
 * next or previous page and snaps there; each snap tells the {@link OnViewChangeListener} the
 * page's index.
 */
public class MyScrollLayout extends ViewGroup {

	/** Swipe speed (dp per second) that turns the page whatever the distance. */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mSnapVelocity;

	private int mCurScreen;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;

	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mSnapVelocity = (int) (SNAP_VELOCITY * context.getResources().getDisplayMetrics().density);
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, 0, left + width, child.getMeasuredHeight());
			left += width;
		}
		if (changed && mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	/** Slides to the page and tells the listener. */
	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta) * 2, 600));
		mCurScreen = whichScreen;
		invalidate();
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.OnViewChange(mCurScreen);
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width > 0) {
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mLastX = mDownX;
			mDragging = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(event.getX() - mDownX);
			float dy = Math.abs(event.getY() - mDownY);
			if (dx > mTouchSlop && dx > dy) {
				mDragging = true;
				mLastX = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// a touch stops a running slide where it is
			mScroller.forceFinished(true);
			mLastX = x;
			return true;
		case MotionEvent.ACTION_MOVE:
			int deltaX = (int) (mLastX - x);
			mLastX = x;
			int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
			int target = Math.max(0, Math.min(maxScroll, getScrollX() + deltaX));
			scrollTo(target, 0);
			return true;
		case MotionEvent.ACTION_UP:
			mVelocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) mVelocityTracker.getXVelocity();
			if (velocityX > mSnapVelocity && mCurScreen > 0) {
				snapToScreen(mCurScreen - 1);
			} else if (velocityX < -mSnapVelocity && mCurScreen < getChildCount() - 1) {
				snapToScreen(mCurScreen + 1);
			} else {
				snapToDestination();
			}
			recycleVelocity();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			snapToDestination();
			recycleVelocity();
			mDragging = false;
			return true;
		}
		return true;
	}

	private void recycleVelocity() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
