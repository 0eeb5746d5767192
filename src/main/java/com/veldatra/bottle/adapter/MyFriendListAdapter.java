/*
 * Binds a list of MyFriendEntry records into rows for BottleFriendActivity. Every getView call
 * builds a fresh avatar row with a details layout inside it, then fills the avatar, nickname, sex
 * icon, status and location. Tapping the avatar opens a MenuDialog whose items come from the inner
 * MenuAdapter. Item 0 opens UserSpaceActivity with the friend's fuid as "ouid", and any other item
 * opens PhotoSingleActivity with it as "pic_uid". MenuAdapter recycles its own item views through
 * a tag holder and styles the first item apart from the rest.
 */
package com.veldatra.bottle.adapter;

import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.MyFriendEntry;
import com.veldatra.bottle.ui.BottleFriendActivity;
import com.veldatra.bottle.ui.PhotoSingleActivity;
import com.veldatra.bottle.ui.UserSpaceActivity;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;

import java.util.List;

public class MyFriendListAdapter extends BaseAdapter {
	private BottleFriendActivity context = null;
	private List<MyFriendEntry> mbtfriendList = null;

	public MyFriendListAdapter(BottleFriendActivity context, List<MyFriendEntry> mbtfriendList) {
		this.context = context;
		this.mbtfriendList = mbtfriendList;
	}

	@Override
	public int getCount() {
		return mbtfriendList.size();
	}

	@Override
	public Object getItem(int position) {
		return mbtfriendList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BTFriendViewHolder holder = null;
				// convertView is never read, so each call inflates a new row and its details
				// layout; the holder's flag and the tag set at the end are not consulted by this
				// getView.
				holder = new BTFriendViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.myfriend_list_avatar_item_test, null);
				holder.flag = position;
				holder.mAuthorView = (ImageView) convertView
						.findViewById(R.id.iv_author_photo);
				LinearLayout bottle_layout = (LinearLayout) convertView
						.findViewById(R.id.feed_post_body);
				// The details view is added into feed_post_body, so the nickname, sex, status and
				// location views are looked up in vi.
				View vi = LayoutInflater.from(context).inflate(
						R.layout.mygroupfriend_list_item, null);

				holder.mNickName = (TextView) vi.findViewById(R.id.tv_onickname);
				holder.mSex = (ImageView) vi.findViewById(R.id.bt_sex);
				holder.mDoing = (TextView) vi.findViewById(R.id.tv_odoing);
				holder.mLocation = (TextView) vi.findViewById(R.id.tv_olocation);
				bottle_layout.addView(vi);

		final MyFriendEntry myFriendEntry = (MyFriendEntry) getItem(position);
		
		try {

			// An exception from the image loader falls back to the default big avatar, and binding
			// continues.
			context.imageLoader.displayImage(myFriendEntry.getFavatar(), holder.mAuthorView,
					Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
			
		} catch (Exception e) {
			e.printStackTrace();
			holder.mAuthorView.setImageResource(R.drawable.avatar_default_big);
		}

		holder.mAuthorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Labels are built at tap time, each joining the friend's nickname with a string
				// resource; their order fixes which index the item listener below treats as the
				// user-space entry.
				String[] tapActions = {
						myFriendEntry.getFnickname()
								+ context.getString(R.string.user_info_space),
						myFriendEntry.getFnickname()
								+ context.getString(R.string.user_info_timeline) };
				ListAdapter itemListAdpater = new MenuAdapter(tapActions);
				MenuDialog.Builder builder = new MenuDialog.Builder(context);
				final MenuDialog dialog = builder.setTitle(R.string.system_info)
						.setItems(itemListAdpater).create();
				OnItemClickListener listener = new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The dialog is dismissed before the activity starts, so it is gone when
						// the user comes back.
						dialog.dismiss();
						// Index 0 is the first label; with only two labels, the else branch
						// handles index 1.
						if (position == 0) {
							Intent intent = new Intent(context,
									UserSpaceActivity.class);
							intent.putExtra("ouid", myFriendEntry.getFuid());
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									PhotoSingleActivity.class);
							intent.putExtra("pic_uid", myFriendEntry.getFuid());
							context.startActivity(intent);
						}
					}
				};
				// The item listener goes on the builder's list view after create(), so the
				// listener can close over the created dialog and dismiss it.
				ListView lv = builder.getmListView();
				lv.setOnItemClickListener(listener);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});

		// Nicknames always use one fixed colour here and pass through TextUtil.htmlEncode before
		// the font tag is parsed.
		String nameColor = "<font color='#0099FF'>"
				+ TextUtil.htmlEncode(myFriendEntry.getFnickname()) + "</font>";
		holder.mNickName.setText(Html.fromHtml(nameColor));

		int idres = myFriendEntry.getFsex() == 1 ? R.drawable.male : R.drawable.female;
		holder.mSex.setBackgroundResource(idres);
		if (myFriendEntry.getFdoing() != null && myFriendEntry.getFdoing().length() > 0) {
			holder.mDoing.setVisibility(View.VISIBLE);
			String tips = TextUtil.R("friend_doing_tips");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context
					.getResources().getColor(R.color.black));
			SpannableString stips = new SpannableString(tips);
			stips.setSpan(redSpan, 0, tips.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString doing = FaceConversionUtil.getInstace().getExpressionString(
					context, myFriendEntry.getFdoing());
			// Cleared before the appends so the line holds only this prefix and status.
			holder.mDoing.setText(null);
			holder.mDoing.append(stips);
			holder.mDoing.append(doing);
		} else {
			holder.mDoing.setVisibility(View.GONE);
		}
		if ((myFriendEntry.getFcountry()!=null&&myFriendEntry.getFcountry().length()>0)||
			(myFriendEntry.getFcity()!=null && myFriendEntry.getFcity().length()>0)) {
			holder.mLocation.setVisibility(View.VISIBLE);
			// The prefix is coloured by its own font tag, and the whole line is parsed by
			// Html.fromHtml. Null parts become empty strings, so a city with no country gives the
			// prefix, the city and a trailing space.
			String tips = "<font color='#000000'>"+TextUtil.R("friend_comfrom_tips")+"</font>";
			String city = myFriendEntry.getFcity() != null ? myFriendEntry.getFcity() : "";
			String country = myFriendEntry.getFcountry() != null ? myFriendEntry.getFcountry() : "";
			holder.mLocation.setText(Html.fromHtml(tips+city+" "+country));
		} else {
			holder.mLocation.setVisibility(View.GONE);
		}

		convertView.setTag(holder);

		return convertView;
	}

	public static class BTFriendViewHolder {
		ImageView mAuthorView;
		TextView mNickName;
		int flag;
		public ImageView mSex;
		TextView mDoing;
		TextView mLocation;
		ImageView mExType;
	}

	/**
	 * Declared as an inner class so it can use the outer context for inflation and colours.
	 */
	public class MenuAdapter extends BaseAdapter {
		private String[] titleList;

		public MenuAdapter(String[] pokeList) {
			titleList = pokeList;
		}

		@Override
		public int getCount() {
			return titleList.length;
		}

		@Override
		public Object getItem(int position) {
			return titleList[position];
		}

		@Override
		public long getItemId(int position) {
			// Ids are the positions; for example, the second label has id 1.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled views already carry the ViewHolder set below, so the view lookup is skipped
			// for them.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				// Item views are inflated from the application context with no parent.
				convertView = LayoutInflater.from(
						context.getApplicationContext()).inflate(
						R.layout.menu_list_item, null);
				holder = new ViewHolder();
				holder.tv_poke_title = (TextView) convertView
						.findViewById(R.id.tv_menu_title);
				convertView.setTag(holder);
			}
			// Both branches set the background and the text colour, so a view recycled from
			// position 0 does not keep the blue style at a later position.
			if (position == 0) {
				holder.tv_poke_title
						.setBackgroundResource(R.drawable.menulistbg_blue);
				holder.tv_poke_title.setTextColor(context.getResources()
						.getColor(android.R.color.white));
			} else {
				holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg);
				holder.tv_poke_title.setTextColor(context.getResources().getColor(android.R.color.black));
			}
			holder.tv_poke_title.setText(titleList[position]);

			return convertView;
		}

		public class ViewHolder {
			TextView tv_poke_title;
		}
	}
}
