package com.veldatra.bottle.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

	/** The lists refresh when pulled down from the top past the state row, not on a short pull. */
	@Test
	public void aLongPullRefreshesAShortOneDoesNot() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CustomListView list = new CustomListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		final int[] refreshed = new int[1];
		list.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshed[0]++;
			}
		});
		drag(list, 10);
		assertEquals(0, refreshed[0]);
		drag(list, 1000);
		assertEquals(1, refreshed[0]);
		drag(list, 1000);
		assertEquals("no second refresh while one runs", 1, refreshed[0]);
		list.onRefreshComplete();
		drag(list, 1000);
		assertEquals(2, refreshed[0]);
	}

	private static void drag(CustomListView list, float distance) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}
}
