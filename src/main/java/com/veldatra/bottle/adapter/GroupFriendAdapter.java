/*
 * Lists friend groups by name, one text row per GroupFriendEntry, inflating rows through the
 * HomeActivity and reusing convertView without a holder. The owning FriendFragment is kept in a
 * public field.
 */
package com.veldatra.bottle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.GroupFriendEntry;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.fragment.FriendFragment;

import java.util.List;

public class GroupFriendAdapter extends BaseAdapter {

	private HomeActivity contact;
	public FriendFragment fragment;
	private List<GroupFriendEntry> groups_list;

	public GroupFriendAdapter(FriendFragment fragment, HomeActivity contact,List<GroupFriendEntry> groups_list) {
		this.fragment = fragment;
		this.contact = contact;
		this.groups_list = groups_list;
	}
	@Override
	public int getCount() {
		// Unlike the other adapters there is no null guard, so the list must be non-null.
		return groups_list.size();
	}
	@Override
	public Object getItem(int position) {
		return groups_list.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(contact).inflate(R.layout.list_myfriend_group_item, null);
		}
		// With no holder, the name view is looked up again on every bind.
		TextView tv = (TextView) convertView.findViewById(R.id.name);
		tv.setText(((GroupFriendEntry) getItem(position)).getGroupname());
		return convertView;
	}
}
