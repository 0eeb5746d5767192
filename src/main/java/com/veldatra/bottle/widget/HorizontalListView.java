package com.veldatra.bottle.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A row that lays out its adapter's views side by side, left to right, and scrolls sideways when
 * they are wider than the row. A tap on an item calls the item click listener.
 * <p>
 * Every item of the adapter is a child (the rows it is used for are short); a change of the
 * adapter's data builds them again.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged = true;

	/** How far the row is scrolled, in pixels from its start. */
	private int mOffsetX;
	private int mContentWidth;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private final int mMaxFlingVelocity;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			mOffsetX = 0;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		mTouchSlop = config.getScaledTouchSlop();
		mMinFlingVelocity = config.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = config.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mScroller.forceFinished(true);
		mOffsetX = 0;
		mDataChanged = true;
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		// the row keeps no selection
		return null;
	}

	/** Scrolls the row so that the item at the position starts at its left edge. */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			View child = getChildAt(position);
			mOffsetX = child.getLeft() + mOffsetX - getPaddingLeft();
			clampOffset();
			requestLayout();
		}
	}

	/** Builds one child per adapter item. */
	private void rebuildChildren() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			rebuildChildren();
		}
		int maxHeight = measureItems(heightMeasureSpec);
		int width = resolveSize(mContentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	/** Measures every item at its own width; returns the tallest height. */
	private int measureItems(int heightMeasureSpec) {
		int padV = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		int totalWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, padV, lp.height);
			child.measure(childWidthSpec, childHeightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		mContentWidth = totalWidth;
		return maxHeight;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mDataChanged) {
			// the data changed after the last measure
			rebuildChildren();
			measureItems(MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		}
		clampOffset();
		layoutChildren();
	}

	private void layoutChildren() {
		int x = getPaddingLeft() - mOffsetX;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, y, x + w, y + child.getMeasuredHeight());
			x += w;
		}
	}

	private int maxOffset() {
		return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private void clampOffset() {
		mOffsetX = Math.max(0, Math.min(mOffsetX, maxOffset()));
	}

	/** Moves the row to a new offset without a new measure. */
	private void scrollRowTo(int offset) {
		int old = mOffsetX;
		mOffsetX = offset;
		clampOffset();
		int delta = old - mOffsetX;
		if (delta != 0) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(delta);
			}
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollRowTo(mScroller.getCurrX());
			postInvalidate();
		}
	}

	private void trackVelocity(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	private void recycleVelocity() {
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recycleVelocity();
			trackVelocity(event);
			mDownX = event.getX();
			mDownY = event.getY();
			mLastX = mDownX;
			// a touch while the row still glides stops it and drags on from there
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			return mDragging;
		case MotionEvent.ACTION_MOVE:
			trackVelocity(event);
			if (startDragIfMoved(event)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			recycleVelocity();
			break;
		}
		return false;
	}

	private boolean startDragIfMoved(MotionEvent event) {
		float dx = event.getX() - mDownX;
		float dy = event.getY() - mDownY;
		if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && maxOffset() > 0) {
			mDragging = true;
			mLastX = event.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		trackVelocity(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mLastX = mDownX;
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfMoved(event)) {
				float x = event.getX();
				scrollRowTo(mOffsetX + (int) (mLastX - x));
				mLastX = x;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					mScroller.fling(mOffsetX, 0, -velocity, 0, 0, maxOffset(), 0, 0);
					invalidate();
				}
			} else {
				clickItemAt((int) event.getX(), (int) event.getY());
			}
			mDragging = false;
			recycleVelocity();
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			recycleVelocity();
			return true;
		}
		return true;
	}

	private void clickItemAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				playSoundEffect(android.view.SoundEffectConstants.CLICK);
				performItemClick(child, i, mAdapter.getItemId(i));
				return;
			}
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
