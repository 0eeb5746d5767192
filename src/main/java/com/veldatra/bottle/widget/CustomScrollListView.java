/*
 * Shows a ListView whose rows are prebuilt views supplied by a listener. setAdapter() creates both
 * lists if needed and hands them to the listener to fill. It installs ScrollListAdapter only when
 * the view list is non-empty. The adapter takes its row count from the data list but returns rows
 * from the view list by position, so the view list must hold at least as many entries as the data
 * list, in matching order.
 */
package com.veldatra.bottle.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个 listview组成 嵌套
 *
 */
public class CustomScrollListView extends ListView {
	
	private List<Object> mListData;
	private List<View> mAllListView;

	public interface InitScrollListViewListener {
		void initListView(List<View> mAllListView, List<Object> mListData);
	}

	private InitScrollListViewListener listener;

	public CustomScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollListView(Context context) {
		super(context);
	}

	public void setInitScrollListViewListener(InitScrollListViewListener listener) {
		this.listener = listener;
	}

	private void initListView(List<View> mAllListView, List<Object> mListData) {
		if (listener != null) {
			listener.initListView(mAllListView, mListData);
		}
	}
	
	/**
	 * Without a listener both lists stay empty and no adapter is set; the lists persist between
	 * calls, so the listener sees earlier contents.
	 */
	public void setAdapter() {

		if (mAllListView == null) {
			mAllListView = new ArrayList<View>();
		}
		if (mListData == null) {
			mListData = new ArrayList<Object>();
		}
		initListView(mAllListView, mListData);
		if (!mAllListView.isEmpty()) {
			ScrollListAdapter apdater = new ScrollListAdapter();
			this.setAdapter(apdater);
		}
	}
		
	public class ScrollListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListData == null ? 0 : mListData.size();
		}

		@Override
		public Object getItem(int position) {
			return mListData == null ? null : mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored; the stored view at this position is returned as is.
			return mAllListView == null ? null : mAllListView.get(position);
		}
	}
	

}
