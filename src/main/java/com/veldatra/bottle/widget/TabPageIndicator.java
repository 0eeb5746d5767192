package com.veldatra.bottle.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a {@link ViewPager}, titled through
 * {@link ViewPagerIndicator.PageInfoProvider} (or the adapter's page titles). A tap on a tab shows
 * its page; a tap on the tab already shown calls the {@link OnTabReselectedListener}. The
 * indicator follows the pager as its page-change listener; {@link #mSelectedTabIndex} is the tab
 * shown.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	public interface OnTabReselectedListener {
		void onTabReselected(int position);
	}

	private static final int COLOR_TEXT = 0xFF666666;
	private static final int COLOR_SELECTED = 0xFF2A8BD6;

	/** Index of the selected tab (the page shown). */
	public int mSelectedTabIndex;

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private OnTabReselectedListener mTabReselectedListener;
	private Runnable mTabSelector;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			int index = ((TabView) view).mIndex;
			int current = mViewPager.getCurrentItem();
			mViewPager.setCurrentItem(index);
			if (current == index && mTabReselectedListener != null) {
				mTabReselectedListener.onTabReselected(index);
			}
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setOnTabReselectedListener(OnTabReselectedListener listener) {
		mTabReselectedListener = listener;
	}

	/** Binds the pager: builds one tab per page and follows its page changes. */
	public void setViewPager(ViewPager view) {
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		buildTabs();
	}

	private void buildTabs() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title;
			if (adapter instanceof ViewPagerIndicator.PageInfoProvider) {
				title = ((ViewPagerIndicator.PageInfoProvider) adapter).getTitle(i);
			} else {
				title = adapter.getPageTitle(i);
			}
			TabView tab = new TabView(getContext(), i);
			tab.setText(title);
			tab.setOnClickListener(mTabClickListener);
			mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = Math.max(0, count - 1);
		}
		setCurrentItem(mViewPager.getCurrentItem());
		requestLayout();
	}

	private void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			View child = mTabLayout.getChildAt(i);
			boolean selected = i == item;
			child.setSelected(selected);
			if (selected) {
				animateToTab(child);
			}
		}
	}

	/** Scrolls the row so that the tab is centred (when the tabs are wider than the row). */
	private void animateToTab(final View tab) {
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
		mTabSelector = new Runnable() {
			@Override
			public void run() {
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// a row of fixed width is filled by the tabs
		setFillViewport(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			removeCallbacks(mTabSelector);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/** One tab: its title, coloured and underlined while selected. */
	private static class TabView extends TextView {

		final int mIndex;
		private final Paint mLinePaint = new Paint();
		private final int mLineHeight;

		TabView(Context context, int index) {
			super(context);
			mIndex = index;
			float density = context.getResources().getDisplayMetrics().density;
			mLineHeight = (int) (3 * density + 0.5f);
			int padH = (int) (12 * density + 0.5f);
			int padV = (int) (10 * density + 0.5f);
			setPadding(padH, padV, padH, padV);
			setGravity(Gravity.CENTER);
			setTextSize(16);
			setSingleLine(true);
			setFocusable(true);
			setTextColor(COLOR_TEXT);
			mLinePaint.setColor(COLOR_SELECTED);
			setBackgroundColor(Color.TRANSPARENT);
		}

		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);
			setTextColor(selected ? COLOR_SELECTED : COLOR_TEXT);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (isSelected()) {
				// the canvas follows the text's own scroll
				int x = getScrollX();
				int y = getScrollY();
				canvas.drawRect(x, y + getHeight() - mLineHeight, x + getWidth(), y + getHeight(), mLinePaint);
			}
		}
	}
}
