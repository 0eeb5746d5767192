package com.veldatra.bottle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.ui.JavaTestActivity;

import java.util.ArrayList;

/**
 * The test screen's list: each row lists its sub-items; its button adds one (JavaTestActivity.refreshItem).
 */
public class TestCustomAdapter extends BaseAdapter {

	private JavaTestActivity context;
	private ArrayList<ArrayList<String>> arrayList;

	public TestCustomAdapter(JavaTestActivity context, ArrayList<ArrayList<String>> arrayList) {
		super();
		this.context = context;
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList == null ? 0 : arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		TextView titleView;
		LinearLayout itemsLayout;
		Button addView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.test_custom_listitem, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.test_custom_item_title);
			holder.itemsLayout = (LinearLayout) convertView.findViewById(R.id.test_custom_item_children);
			holder.addView = (Button) convertView.findViewById(R.id.test_custom_item_add);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleView.setText("item" + position);
		holder.itemsLayout.removeAllViews();
		for (String child : arrayList.get(position)) {
			TextView childView = new TextView(context);
			childView.setText(child);
			holder.itemsLayout.addView(childView);
		}
		holder.addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.refreshItem(position);
			}
		});
		return convertView;
	}
}
