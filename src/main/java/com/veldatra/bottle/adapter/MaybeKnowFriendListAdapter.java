/*
 * Binds a list of MaybeFriendEntry records into list rows for BottleFriendActivity. Each row is an
 * avatar layout with a details layout inflated into its body container. getView either rebinds a
 * recycled row whose holder was built for the same position or builds a fresh one. It then fills
 * the avatar, nickname, sex icon, status text, location and up to seven linked-account rows from
 * the entry. The holder is stored as the view tag at the end of every getView call, so the next
 * call can read its flag back. Taps go back to the activity: the avatar opens UserSpaceActivity
 * and the add button calls doCheckApplyFriend, both with the entry's mkuid.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.MaybeFriendEntry;
import com.veldatra.bottle.ui.BottleFriendActivity;
import com.veldatra.bottle.ui.UserSpaceActivity;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.Utility;
import com.rockerhieu.emojicon.FaceConversionUtil;

import java.util.List;

/**
 * The activity is held as the concrete BottleFriendActivity type because getView reads its
 * imageLoader field and calls its doCheckApplyFriend method.
 */
public class MaybeKnowFriendListAdapter extends BaseAdapter {
	private BottleFriendActivity context = null;
	/**
	 * Holds the caller's list by reference, so getCount and getItem see its current contents; it
	 * must not be null, and positions passed in must be below its current size.
	 */
	private List<MaybeFriendEntry> mbtfriendList = null;

	public MaybeKnowFriendListAdapter(BottleFriendActivity context, List<MaybeFriendEntry> mbtfriendList) {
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
		// Every row reports id 0, so item ids cannot tell rows apart; use getItem to reach the
		// entry.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BTFriendViewHolder holder = null;
		if (convertView != null) {
			// Assumes every recycled view came from this adapter and carries a BTFriendViewHolder
			// tag; each view this method returns gets one at the end.
			holder = (BTFriendViewHolder) convertView.getTag();
			// A recycled row built for this same position is kept and rebound below. Any
			// other recycled row is dropped and a new one is inflated. Binding below therefore
			// runs on every returned view.
			if (holder.flag == position) {
				// already built for this position; the binding below refreshes it
			} else {
				holder = new BTFriendViewHolder();
				// Inflated with a null parent, so the row is not attached here; the ListView
				// attaches the returned view itself.
				convertView = LayoutInflater.from(context).inflate(
						R.layout.bottle_list_avatar_item, null);
				holder.flag = position;
				holder.mAuthorView = (ImageView) convertView
						.findViewById(R.id.iv_author_photo);
				LinearLayout bottle_layout = (LinearLayout) convertView
						.findViewById(R.id.feed_post_body);
				// The details layout is inflated on its own and added into the feed_post_body
				// container at the end of this branch, so the text and icon views below are looked
				// up in vi, not in convertView.
				View vi = LayoutInflater.from(context).inflate(
						R.layout.myfriend_list_item, null);

				holder.mNickName = (TextView) vi.findViewById(R.id.tv_onickname);
				holder.mSex = (ImageView) vi.findViewById(R.id.bt_sex);
				holder.mDoing = (TextView) vi.findViewById(R.id.tv_odoing);
				holder.mLocation = (TextView) vi.findViewById(R.id.tv_olocation);
				holder.mAddFriend = (Button) vi.findViewById(R.id.bt_add_friend);
				holder.twitter_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_twitter_layout);
				holder.facebook_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_facebook_layout);
				holder.weibo_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_weibo_layout);
				holder.tencent_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_tencent_layout);
				holder.renren_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_renren_layout);
				holder.douban_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_douban_layout);
				holder.qq_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_qq_layout);
				holder.twitter_textview = (TextView) vi.findViewById(R.id.user_space_relation_twitter_textview);
				holder.facebook_textview = (TextView) vi.findViewById(R.id.user_space_relation_facebook_textview);
				holder.weibo_textview = (TextView) vi.findViewById(R.id.user_space_relation_weibo_textview);
				holder.tencent_textview = (TextView) vi.findViewById(R.id.user_space_relation_tencent_textview);
				holder.renren_textview = (TextView) vi.findViewById(R.id.user_space_relation_renren_textview);
				holder.douban_textview = (TextView) vi.findViewById(R.id.user_space_relation_douban_textview);
				holder.qq_textview = (TextView) vi.findViewById(R.id.user_space_relation_qq_textview);
				bottle_layout.addView(vi);
			}
		} else {
			// No recycled view: this repeats the build steps of the mismatch branch above, so a
			// view added to the layouts must be wired in both branches.
			holder = new BTFriendViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bottle_list_avatar_item, null);
			holder.flag = position;
			holder.mAuthorView = (ImageView) convertView
					.findViewById(R.id.iv_author_photo);
			LinearLayout bottle_layout = (LinearLayout) convertView
					.findViewById(R.id.feed_post_body);
			View vi = LayoutInflater.from(context).inflate(
					R.layout.myfriend_list_item, null);

			holder.mNickName = (TextView) vi.findViewById(R.id.tv_onickname);
			holder.mSex = (ImageView) vi.findViewById(R.id.bt_sex);
			holder.mDoing = (TextView) vi.findViewById(R.id.tv_odoing);
			holder.mLocation = (TextView) vi.findViewById(R.id.tv_olocation);
			holder.mAddFriend = (Button) vi.findViewById(R.id.bt_add_friend);
			holder.twitter_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_twitter_layout);
			holder.facebook_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_facebook_layout);
			holder.weibo_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_weibo_layout);
			holder.tencent_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_tencent_layout);
			holder.renren_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_renren_layout);
			holder.douban_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_douban_layout);
			holder.qq_layout = (LinearLayout) vi.findViewById(R.id.user_space_relation_qq_layout);
			holder.twitter_textview = (TextView) vi.findViewById(R.id.user_space_relation_twitter_textview);
			holder.facebook_textview = (TextView) vi.findViewById(R.id.user_space_relation_facebook_textview);
			holder.weibo_textview = (TextView) vi.findViewById(R.id.user_space_relation_weibo_textview);
			holder.tencent_textview = (TextView) vi.findViewById(R.id.user_space_relation_tencent_textview);
			holder.renren_textview = (TextView) vi.findViewById(R.id.user_space_relation_renren_textview);
			holder.douban_textview = (TextView) vi.findViewById(R.id.user_space_relation_douban_textview);
			holder.qq_textview = (TextView) vi.findViewById(R.id.user_space_relation_qq_textview);
			bottle_layout.addView(vi);
		}

		// Captured as final so the click listeners below act on the entry of this particular
		// binding.
		final MaybeFriendEntry maybeFriendEntry = (MaybeFriendEntry) getItem(position);

		try {
			// Any exception from the image loader call is caught and the default big avatar is
			// shown instead, so the rest of the row still binds.
			context.imageLoader.displayImage(maybeFriendEntry.getMkavatar(), holder.mAuthorView,
					Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
		} catch (Exception e) {
			e.printStackTrace();
			holder.mAuthorView.setImageResource(R.drawable.avatar_default_big);
		}

		// Listeners are replaced on every bind, so a rebound row always acts on the entry it
		// currently shows and not on an earlier one.
		holder.mAuthorView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserSpaceActivity.class);
				intent.putExtra("ouid", maybeFriendEntry.getMkuid());
				context.startActivity(intent);
			}
		});

		holder.mAddFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.doCheckApplyFriend(maybeFriendEntry.getMkuid());
			}
		});

		String nameColor;
		// Entries with isnew equal to 1 get #DA4A37 and every other value gets #3F99D8; the
		// nickname goes through TextUtil.htmlEncode before it is wrapped in the font tag that
		// Html.fromHtml parses.
		if (maybeFriendEntry.getIsnew()==1) {
			nameColor = "<font color='#DA4A37'>"
				+ TextUtil.htmlEncode(maybeFriendEntry.getMknickname()) + "</font>";
		}else{
			nameColor = "<font color='#3F99D8'>"
				+ TextUtil.htmlEncode(maybeFriendEntry.getMknickname()) + "</font>";
		}
		
		holder.mNickName.setText(Html.fromHtml(nameColor));

		// A sex value of 1 picks the male icon; every other value, including 0 or any unknown
		// code, picks the female icon.
		int idres = maybeFriendEntry.getMksex() == 1 ? R.drawable.male : R.drawable.female;
		holder.mSex.setBackgroundResource(idres);
		if (maybeFriendEntry.getMkdoing() != null && maybeFriendEntry.getMkdoing().length() > 0) {
			holder.mDoing.setVisibility(View.VISIBLE);
			// The prefix, read by key through TextUtil.R, gets a black foreground span over its
			// whole length so it is coloured apart from the status after it.
			String tips = TextUtil.R("friend_doing_tips");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context
					.getResources().getColor(R.color.black));
			SpannableString stips = new SpannableString(tips);
			stips.setSpan(redSpan, 0, tips.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString doing = FaceConversionUtil.getInstace().getExpressionString(
					context, maybeFriendEntry.getMkdoing());
			// Clearing first matters because append adds to the existing text: a rebound row would
			// otherwise keep its previous prefix and status ahead of the new ones.
			holder.mDoing.setText(null);
			holder.mDoing.append(stips);
			holder.mDoing.append(doing);
		} else {
			holder.mDoing.setVisibility(View.GONE);
		}
		// The location line shows when either country or city is non-null and non-empty.
		if ((maybeFriendEntry.getMkcountry()!=null&&maybeFriendEntry.getMkcountry().length()>0)||
			(maybeFriendEntry.getMkcity()!=null && maybeFriendEntry.getMkcity().length()>0)) {
			holder.mLocation.setVisibility(View.VISIBLE);
			String tips = TextUtil.R("friend_comfrom_tips");
			// A null part becomes an empty string. For example, city "Lyon" with a null country
			// gives the prefix, then "Lyon " with a trailing space; a null city with country
			// "Peru" gives the prefix, then " Peru".
			holder.mLocation.setText(tips+(maybeFriendEntry.getMkcity()!=null?maybeFriendEntry.getMkcity():"")+" "
					+(maybeFriendEntry.getMkcountry()!=null?maybeFriendEntry.getMkcountry():""));
		} else {
			holder.mLocation.setVisibility(View.GONE);
		}

		// Each of the seven linked-account rows follows the same rule: its layout is shown with
		// the value as text only when the value is non-null and non-empty, and is hidden
		// otherwise, so a rebound row never keeps an account row from its previous entry.
		if (maybeFriendEntry.getRelation_twitter()!=null && maybeFriendEntry.getRelation_twitter().length()>0) {
			holder.twitter_layout.setVisibility(View.VISIBLE);
			holder.twitter_textview.setText(maybeFriendEntry.getRelation_twitter());
		}else {
			holder.twitter_layout.setVisibility(View.GONE);
		}

		if (maybeFriendEntry.getRelation_facebook()!=null && maybeFriendEntry.getRelation_facebook().length()>0) {
			holder.facebook_layout.setVisibility(View.VISIBLE);
			holder.facebook_textview.setText(maybeFriendEntry.getRelation_facebook());
		}else {
			holder.facebook_layout.setVisibility(View.GONE);
		}

		// The sina value feeds the weibo views, and the tqq value feeds the tencent views.
		if (maybeFriendEntry.getRelation_sina()!=null && maybeFriendEntry.getRelation_sina().length()>0) {
			holder.weibo_layout.setVisibility(View.VISIBLE);
			holder.weibo_textview.setText(maybeFriendEntry.getRelation_sina());
		}else {
			holder.weibo_layout.setVisibility(View.GONE);
		}

		if (maybeFriendEntry.getRelation_tqq()!=null && maybeFriendEntry.getRelation_tqq().length()>0) {
			holder.tencent_layout.setVisibility(View.VISIBLE);
			holder.tencent_textview.setText(maybeFriendEntry.getRelation_tqq());
		}else {
			holder.tencent_layout.setVisibility(View.GONE);
		}

		if (maybeFriendEntry.getRelation_renren()!=null && maybeFriendEntry.getRelation_renren().length()>0) {
			holder.renren_layout.setVisibility(View.VISIBLE);
			holder.renren_textview.setText(maybeFriendEntry.getRelation_renren());
		}else {
			holder.renren_layout.setVisibility(View.GONE);
		}

		if (maybeFriendEntry.getRelation_douban()!=null && maybeFriendEntry.getRelation_douban().length()>0) {
			holder.douban_layout.setVisibility(View.VISIBLE);
			holder.douban_textview.setText(maybeFriendEntry.getRelation_douban());
		}else {
			holder.douban_layout.setVisibility(View.GONE);
		}

		if (maybeFriendEntry.getRelation_qq()!=null && maybeFriendEntry.getRelation_qq().length()>0) {
			holder.qq_layout.setVisibility(View.VISIBLE);
			holder.qq_textview.setText(maybeFriendEntry.getRelation_qq());
		}else {
			holder.qq_layout.setVisibility(View.GONE);
		}

		// Setting the tag on every path, including the rebind path, means getTag above always
		// returns a holder whose flag is the position this view was built for.
		convertView.setTag(holder);

		return convertView;
	}

	/**
	 * Holder shared by both build branches. flag is the position the row was built for and is what
	 * getView compares against to reuse a row.
	 */
	public static class BTFriendViewHolder {
		ImageView mAuthorView;
		TextView mNickName;
		int flag;
		public ImageView mSex;
		TextView mDoing;
		TextView mLocation;
		TextView mTag;
		Button mAddFriend;
		ImageView mExType;
		TextView mCommentLocation;
		LinearLayout mFriendLocation;
		Button mbtExPhoto;
		Button mbtExProfile;
		/**
		 * The seven layout and text view pairs are filled together in both build branches and
		 * toggled together when binding.
		 */
		LinearLayout twitter_layout;
		LinearLayout facebook_layout;
		LinearLayout weibo_layout;
		LinearLayout tencent_layout;
		LinearLayout renren_layout;
		LinearLayout douban_layout;
		LinearLayout qq_layout;
		TextView twitter_textview;
		TextView facebook_textview;
		TextView weibo_textview;
		TextView tencent_textview;
		TextView renren_textview;
		TextView douban_textview;
		TextView qq_textview;
	}
}
