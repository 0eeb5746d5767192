package com.veldatra.bottle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.veldatra.bottle.R;

/**
 * Pull-to-refresh list. Its first header row tells the state; pulling the list down from its top
 * past the row's height and letting go calls {@link OnRefreshListener#onRefresh()}, and
 * {@link #onRefreshComplete()} hides the row again.
 * <p>
 * A pull may only start while the first item is on top. The list learns the first visible item
 * from its own scroll listener, which also forwards to the listener that screens set; screens
 * report it as well through {@link #setFirstVisiableItem(int)}.
 */
public class CustomListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private RefreshHeaderView mHeader;
	private OnRefreshListener mRefreshListener;
	private OnScrollListener mClientScrollListener;

	private int mFirstVisibleItem;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mHeader = new RefreshHeaderView(context);
		mHeader.show(R.string.widget_pull_to_refresh, false);
		mHeader.setVisibleHeight(0);
		addHeaderView(mHeader, null, false);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mClientScrollListener != null) {
					mClientScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				mFirstVisibleItem = firstVisibleItem;
				if (mClientScrollListener != null) {
					mClientScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mClientScrollListener = l;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	/** Records the first visible item, as a screen's scroll listener reports it. */
	public void setFirstVisiableItem(int firstVisibleItem) {
		mFirstVisibleItem = firstVisibleItem;
	}

	/** Ends a refresh: the state row is hidden and a new pull may start. */
	public void onRefreshComplete() {
		mHeader.reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isAtTop()) {
					mHeader.start(event.getY());
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mHeader.isRecording() && isAtTop()) {
					mHeader.start(event.getY());
				}
				if (mHeader.pull(event.getY())) {
					setSelection(0);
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
		return super.onTouchEvent(event);
	}


	/** Whether the list shows its top, so that a pull may start. */
	private boolean isAtTop() {
		if (mFirstVisibleItem == 0) {
			return true;
		}
		// the hidden state row has no height, so at the top the list may count the row below it
		// as the first visible one
		return mFirstVisibleItem == 1 && getChildCount() > 0 && getChildAt(0).getTop() >= getListPaddingTop();
	}

}
