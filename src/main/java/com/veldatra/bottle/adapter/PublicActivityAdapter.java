/*
 * Builds the rows of the bottle feed list from a list of BottleEntry objects and wires every tap
 * in them. Each row inflates an avatar frame and nests a detail layout inside it. getView picks
 * one of three looks from the entry's fields: a match card when the bottle id is 0, an unopened
 * bottle with open and drop buttons when the open-drop flag is 1, and otherwise the full bottle
 * with photo, likes, action buttons and an inline comment list. Taps either start another screen
 * through the HomeActivity or call a BottleFragment action method, often after first writing the
 * row position and bottle id onto that fragment. MenuAdapter and showCommentPicFeedDialog supply
 * the item lists and the comment-photo menu used by the popup MenuDialogs.
 */
package com.veldatra.bottle.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.db.MatchTypeTable;
import com.veldatra.bottle.domain.BottleEntry;
import com.veldatra.bottle.domain.BottleFeedEntry;
import com.veldatra.bottle.domain.BottleLikeEntry;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.domain.MatchTypeEntry;
import com.veldatra.bottle.ui.BottleDetailActivity;
import com.veldatra.bottle.ui.ChooseFriendActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.MapViewActivity;
import com.veldatra.bottle.ui.PhotoDetailActivity;
import com.veldatra.bottle.ui.PokeActivity;
import com.veldatra.bottle.ui.TranslucentActivity;
import com.veldatra.bottle.ui.UserSpaceActivity;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.ImageLoader;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.HorizontalListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;

import java.util.List;

/**
 * Adapter for the bottle timeline list. It keeps no copy of the entries and no per-row state
 * beyond the ViewHolder tagged on each row view, so everything shown is read again from the
 * BottleEntry on each bind.
 */
public class PublicActivityAdapter extends BaseAdapter {

	protected static final String TAG = PublicActivityAdapter.class.getSimpleName();
	/**
	 * Typed as HomeActivity rather than a plain Context because the code reads its imageLoader
	 * field and calls overridePendingTransition on it, besides using it to inflate layouts, read
	 * resources and start screens.
	 */
	private HomeActivity context;
	/**
	 * Receiver of every bottle action triggered from a row (fave, drop, delete, report, open,
	 * like, exchange, private-photo marking, paint permission, sharing). Many click paths also
	 * write its public position and btId fields before leaving the list.
	 */
	private BottleFragment bottleFragment;
	/**
	 * Held as the reference the caller passed in, so getCount and getItem read whatever that list
	 * holds at the moment the list view asks.
	 */
	private List<BottleEntry> msgs;
	/**
	 * Loader built with its own cache folder; in this adapter it only draws the match-type icon,
	 * with bottle_type_1 as the placeholder, while avatars and photos go through the activity's
	 * loader.
	 */
	public ImageLoader imageLoader;
	public boolean isHasHeader;
	/**
	 * Overwritten each time a regular bottle row is bound and read right after being set, so its
	 * value between calls has no meaning.
	 */
	private BottleTypeEntry entry = null;
	/**
	 * Lookup tables created once in the constructor; both are queried by the entry's type id while
	 * binding each row.
	 */
	private BottleTypeTable btt = null;
	private MatchTypeTable matchType;

	/**
	 * HTML templates with %s slots; the font tags are the markup Html.fromHtml understands, as
	 * used for the nickname line in getView.
	 */
	public static final String TEXT_FORMAT = "<font color='#1479ad'>%s</font> use Common net to gain Ms.faith's Memory Bottle <font color='#000'># 9 minutes ago</font>";
	public static final String TEXT_THROW_TIPS = "<font color='#1479ad'>Tips:</font>";
	public static final String TEXT_ADDFRD_FORMAT_WITHFROM = "<font color='#1479ad'>%s</font> 与 <font color='#1479ad'>%s</font> 成为了好友";
	public static final String TEXT_ADDFRD_NOFROM = "与 <font color='#1479ad'><b>%s</b></font> 成为了好友";

	/**
	 * Stores the collaborators and creates the two type tables and the private image loader, so
	 * the adapter is ready to bind as soon as it is attached to a list.
	 */
	public PublicActivityAdapter(HomeActivity context, BottleFragment bottleFragment, List<BottleEntry> msgs, boolean isHasHeader) {
		this.isHasHeader = isHasHeader;
		this.context = context;
		this.bottleFragment = bottleFragment;
		this.msgs = msgs;
		btt = new BottleTypeTable();
		matchType = new MatchTypeTable();

		imageLoader = new ImageLoader(context, "mobibottle/bttimeline");
	}

	@Override
	public int getCount() {
		// Row count equals the entry count; an empty list shows no rows.
		return msgs.size();
	}

	@Override
	public Object getItem(int position) {
		return msgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so ids move when entries are inserted or removed ahead
		// of a row.
		return position;
	}

	/**
	 * Shared across all getView calls and reassigned at the start of each one; the click listeners
	 * built below capture message and position, not this field, so a later bind does not change
	 * what an earlier row's listeners act on.
	 */
	ViewHolder holder = null;

	/**
	 * Binds one row in four stages: obtain or build the view holder, draw header items (avatars,
	 * type icon, more menu, nickname line, location, tag and text rows, last-operation row), pick
	 * the match, unopened or opened layout, and for opened bottles fill photo, likes, buttons and
	 * the comment list. Any exception in the binding stages is printed and the view is returned as
	 * far as it got.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is used only when it was built for this very position; for example, a
		// view built for position 3 offered back for position 5 is dropped and fresh layouts are
		// inflated. The cast holds because every view this method creates gets a ViewHolder tag.
		if (convertView != null && ((ViewHolder) convertView.getTag()).flag == position) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			// Recording the position here is what the reuse check above compares against on later
			// calls.
			holder.flag = position;
			ServiceUtils.dout("PublicActivityAdaptergetView() position :" + position);
			// Inflated without a parent; the detail layout is inflated separately and, after all
			// lookups, placed into the feed_post_body container of this frame.
			convertView = LayoutInflater.from(context).inflate(R.layout.bottle_list_avatar_item, null);
			holder.mAuthorView = (ImageView) convertView.findViewById(R.id.iv_author_photo);
			holder.mBottleType = (ImageView) convertView.findViewById(R.id.iv_bottle_type);
			holder.mBTFavType = (ImageView) convertView.findViewById(R.id.iv_bottle_fav);
			// Made visible on creation; the binding code below hides it again for match entries.
			holder.mBTFavType.setVisibility(View.VISIBLE);

			LinearLayout contentLayout = (LinearLayout) convertView.findViewById(R.id.feed_post_body);
			View view = LayoutInflater.from(context).inflate(R.layout.bottle_list_detail_item, null);

			holder.mNickname = (TextView) view.findViewById(R.id.tv_nickname);
			holder.mLocation = (TextView) view.findViewById(R.id.tv_location);
			holder.mTag = (TextView) view.findViewById(R.id.tv_tag);
			holder.mCopyTips = (TextView) view.findViewById(R.id.tv_copy_info);
			holder.mood = (TextView) view.findViewById(R.id.tv_mood);

			holder.ll_match_content = (LinearLayout) view.findViewById(R.id.ll_match_content);
			holder.bt_match_ex_photo = (Button) view.findViewById(R.id.bt_match_exchange_pic);
			holder.bt_match_poke = (Button) view.findViewById(R.id.bt_match_poke);

			holder.rl_content_detail = (RelativeLayout) view.findViewById(R.id.rl_content_detail);
			holder.mBottleContent = (LinearLayout) view.findViewById(R.id.rl_bottle_content);
			holder.mMessage = (TextView) view.findViewById(R.id.tv_doing);
			holder.mPhotoWrapper = (LinearLayout) view.findViewById(R.id.rl_bottle_content_photo);
			holder.mPhotoView = (ImageView) view.findViewById(R.id.photo);
			holder.mLockedPhotoLayout = (LinearLayout) view.findViewById(R.id.ll_bottle_photo_locked);

			holder.mLockedPhoto = (ImageView) view.findViewById(R.id.iv_locked_photo);
			holder.mLockedPhotoTip = (Button) view.findViewById(R.id.bt_locked_photo_tips);
			holder.mLikeLayout = (LinearLayout) view.findViewById(R.id.comment_button_like);
			holder.mLikeIcon = (ImageView) view.findViewById(R.id.comment_button_like_icon);

			holder.mUnopened_content = (LinearLayout) view.findViewById(R.id.ll_bottle_unopened_content);
			holder.mOpen_tips = (TextView) view.findViewById(R.id.tv_bottle_open_tips);
			holder.mOpen = (Button) view.findViewById(R.id.bt_bottle_open);
			holder.mDrop = (Button) view.findViewById(R.id.bt_bottle_drop);

			holder.mFeedComment = (RelativeLayout) view.findViewById(R.id.feed_comments);
			holder.mComment = (Button) view.findViewById(R.id.bt_bottle_comment);
			holder.mCopy = (Button) view.findViewById(R.id.bt_bottle_copy);
			holder.mForward = (Button) view.findViewById(R.id.bt_bottle_forward);

			holder.mLikeGrid = (HorizontalListView) view.findViewById(R.id.ll_comment_like_grid);
			holder.line_grid = (View) view.findViewById(R.id.line_like_grid);
			holder.line_bt_comment = (View) view.findViewById(R.id.line_bt_comment);

			holder.mfeed_item_comment_more = (RelativeLayout) view.findViewById(R.id.feed_comments_more);
			holder.comments_ellipsis_text = (TextView) view.findViewById(R.id.comments_ellipsis_text);
			holder.mfeed_comment_layout = (LinearLayout) view.findViewById(R.id.ll_feed_comment_layout);

			holder.mOp_layout = (LinearLayout) view.findViewById(R.id.ll_botle_op);
			holder.mOpAvatar = (ImageView) view.findViewById(R.id.bt_opavatar);
			holder.mOp_location = (LinearLayout) view.findViewById(R.id.ll_botle_op_location);
			holder.mFeedContent = (TextView) view.findViewById(R.id.tv_feed_content);
			holder.mOplocation = (TextView) view.findViewById(R.id.tv_oplocation);
			holder.mOpDistance = (TextView) view.findViewById(R.id.tv_distance);
			// The detail view must be added to the body before returning, and the holder tagged,
			// or the next bind of this position would find no holder.
			contentLayout.addView(view);
			convertView.setTag(holder);
		}
		// Outer guard for the whole binding; an error in any step stops the remaining steps for
		// this row but the view is still returned below.
		try {
			final BottleEntry message = (BottleEntry) getItem(position);

			try {
				// Author avatar goes through the activity's loader. The same try also covers the
				// type-icon lookup, so a failure in either call leaves the avatar set to
				// avatar_default_big.
				context.imageLoader.displayImage(message.getBt_avatar(), holder.mAuthorView, Utility.getOptions_avatar(), Utility
						.getImageLoadingListenerInstance());
				// An id of 0 marks a match entry, whose icon comes from the match-type table; when
				// no match type is found the icon view keeps whatever it had.
				if (message.getBtid() == 0) {
					MatchTypeEntry matchEntry = matchType.getMatchType(message.getBttypeid());
					if (matchEntry != null) {
						imageLoader.DisplayImage(matchEntry.getMatchtype_sjwicon(), holder.mBottleType, R.drawable.bottle_type_1);
					}
				} else {
					// Regular bottles read the type from the bottle-type table; a missing type
					// makes entry null and the call below throws into the catch.
					entry = btt.getBottleType(message.getBttypeid());
					context.imageLoader
							.displayImage(entry.getBttype_sjdicon(), holder.mBottleType, Utility.getOptions_bottletypes(), Utility
									.getImageLoadingListenerInstance());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				holder.mAuthorView.setImageResource(R.drawable.avatar_default_big);
			}
			// Tapping the author avatar opens that user's space, passing the author's uid as
			// "ouid".
			holder.mAuthorView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int ouid = message.getBt_uid();
					Intent intent = new Intent(context, UserSpaceActivity.class);
					intent.putExtra("ouid", ouid);
					context.startActivity(intent);
				}
			});

			message.getBtid();
			// The more menu exists only for regular bottles; match entries hide the icon.
			if (message.getBtid() == 0) {
				holder.mBTFavType.setVisibility(View.GONE);
			} else {
				holder.mBTFavType.setVisibility(View.VISIBLE);
				holder.mBTFavType.setImageResource(R.drawable.bottle_more_icon);
				holder.mBTFavType.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] choices;
						// The menu depends on ownership. For someone else's bottle it has three
						// items (fave or unfave, drop, report); for the user's own bottle it has
						// two (fave or unfave, delete). The first item's label follows the current
						// favour status, 1 meaning already faved.
						if (message.getBt_uid() != AppContext.getInstance().getLogin_uid()) {
							choices = new String[3];
							if (message.getBt_favor_status() == 1) {
								choices[0] = context.getString(R.string.bottle_txt_fav_cancel);
							} else {
								choices[0] = context.getString(R.string.bottle_txt_fav);
							}
							choices[1] = context.getString(R.string.bottle_txt_menu_drop);
							choices[2] = context.getString(R.string.bottle_txt_menu_report);
						} else {
							choices = new String[2];
							if (message.getBt_favor_status() == 1) {
								choices[0] = context.getString(R.string.bottle_txt_fav_cancel);
							} else {
								choices[0] = context.getString(R.string.bottle_txt_fav);
							}
							choices[1] = context.getString(R.string.bottle_txt_menu_delete);
						}
						MenuDialog dialog = new MenuDialog.Builder(context).setTitle(R.string.system_info).setItems(choices,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Dispatch is by index, so it must follow the item order
										// built above. Index 1 repeats the ownership test to
										// choose between drop and delete; index 2 can only arrive
										// from the three-item menu, so report is only reachable on
										// other users' bottles.
										if (which == 0) {
											if (message.getBt_favor_status() == 1) {
												bottleFragment.doUnFaveBottle(message.getBtid(), position);
											} else {
												bottleFragment.doFaveBottle(message.getBtid(), position);
											}
										} else if (which == 1) {
											if (message.getBt_uid() != AppContext.getInstance().getLogin_uid()) {
												bottleFragment.doDropBottle(message.getBtid(), position);
											} else {
												bottleFragment.doDeleteBottle(message.getBtid(), position);
											}
										} else if (which == 2) {
											// Every fragment call gets the row position as well as
											// the bottle id.
											bottleFragment.doReportBottle(message.getBtid(), message.getBt_uid(), position, 0);
										}
									}
								}).create();
						// Tapping outside the popup closes it without choosing anything.
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				});
			}

			// The nickname line is HTML: an optional coloured nickname followed by the feed text
			// wrapped in a black font tag; either part is an empty string when its value is null
			// or empty.
			String feed = "";
			if (message.getBt_feed() != null && message.getBt_feed().length() > 0) {
				feed = "<font color='#000000'>" + message.getBt_feed() + "</font>";
			}
			String nickName = "";
			// Other users' nicknames are red (#DA4A37) and the logged-in user's own nickname is
			// blue (#3F99D8); the nickname passes through TextUtil.htmlEncode before being put
			// into the markup, while the feed text is inserted as it is.
			if (message.getBt_uid() != AppContext.getInstance().getLogin_uid()) {
				if (message.getBt_nickname() != null && message.getBt_nickname().length() > 0) {
					nickName = "<font color='#DA4A37'>" + TextUtil.htmlEncode(message.getBt_nickname()) + "</font>";
				}
			} else {
				if (message.getBt_nickname() != null && message.getBt_nickname().length() > 0) {
					nickName = "<font color='#3F99D8'>" + TextUtil.htmlEncode(message.getBt_nickname()) + "</font>";
				}
			}
			// Html.fromHtml turns the combined markup into styled text; with both parts empty the
			// line is blank.
			holder.mNickname.setText(Html.fromHtml(nickName + feed));

			holder.mNickname.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The nickname opens the bottle detail screen only for regular bottles, after
					// recording the row and bottle on the fragment; type 1 is sent with the bottle
					// id.
					if (message.getBtid() != 0) {
						bottleFragment.position = position;
						bottleFragment.btId = message.getBtid();
						Intent intent = new Intent(context, BottleDetailActivity.class);
						intent.putExtra("btid", message.getBtid());
						intent.putExtra("type", 1);
						context.startActivity(intent);
					}
				}
			});

			// Whitespace-only locations count as missing: "  " passes TextUtils.isEmpty but has
			// trimmed length 0, so the line is hidden.
			if (!TextUtils.isEmpty(message.getBt_location()) && message.getBt_location().trim().length() > 0) {
				holder.mLocation.setVisibility(View.VISIBLE);
				String s = "";
				if (!TextUtils.isEmpty(message.getBt_time())) {
					s = "<font color='#666666'>#" + message.getBt_time() + "</font>";
				}
				// Produces "#time @location" with the time in grey, or " @location" when there is
				// no time; for example time "3m" and location "Park" render as "#3m @Park".
				holder.mLocation.setText(Html.fromHtml(s + " @" + message.getBt_location()));
				// Unopened bottles (open-drop flag 1) get no detail link from the location line.
				if (message.getBt_open_drop_show() != 1) {
					holder.mLocation.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (message.getBtid() != 0) {
								bottleFragment.position = position;
								bottleFragment.btId = message.getBtid();
								Intent intent = new Intent(context, BottleDetailActivity.class);
								intent.putExtra("btid", message.getBtid());
								intent.putExtra("type", 1);
								context.startActivity(intent);
							}
						}
					});
				}
			} else {
				holder.mLocation.setVisibility(View.GONE);
			}
			// The tag line is prefixed by a red title read through TextUtil.R; tapping it opens
			// the bottle detail, for any bottle id.
			if (!TextUtils.isEmpty(message.getBt_tag())) {
				holder.mTag.setVisibility(View.VISIBLE);
				String tag_title = "<font color='#DA4A37'>" + TextUtil.R("bottle_txt_location_tips") + "</font>";

				holder.mTag.setText(Html.fromHtml(tag_title + TextUtil.htmlEncode(message.getBt_tag())));
				holder.mTag.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						bottleFragment.position = position;
						bottleFragment.btId = message.getBtid();
						Intent intent = new Intent(context, BottleDetailActivity.class);
						intent.putExtra("btid", message.getBtid());
						intent.putExtra("type", 1);
						context.startActivity(intent);
					}
				});
			} else {
				holder.mTag.setVisibility(View.GONE);
			}
			// Copy info, mood and main text rows share one pattern: a red title span followed by
			// the content converted by FaceConversionUtil, and the row is hidden when the content
			// is empty.
			if (!TextUtils.isEmpty(message.getBt_copy_info())) {
				holder.mCopyTips.setVisibility(View.VISIBLE);
				String title = TextUtil.R("bottle_txt_forward_tips");
				ForegroundColorSpan titleSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_content_red));
				SpannableString titleSpanStr = new SpannableString(title);
				titleSpanStr.setSpan(titleSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, message.getBt_copy_info());
				// Clearing first is needed because the view can be rebound for the same position;
				// appending alone would stack the new text after the old.
				holder.mCopyTips.setText(null);
				holder.mCopyTips.append(titleSpanStr);
				holder.mCopyTips.append(spannableString);
			} else {
				holder.mCopyTips.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(message.getBt_doing())) {
				holder.mood.setVisibility(View.VISIBLE);
				String title = TextUtil.R("bottle_txt_mood_tips");
				ForegroundColorSpan titleSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_content_red));
				SpannableString titleSpanStr = new SpannableString(title);
				titleSpanStr.setSpan(titleSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, message.getBt_doing());
				holder.mood.setText(null);
				holder.mood.append(titleSpanStr);
				holder.mood.append(spannableString);
			} else {
				holder.mood.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(message.getBt_content())) {
				String title = TextUtil.R("bottle_txt_copy_tips");
				holder.mMessage.setVisibility(View.VISIBLE);
				ForegroundColorSpan titleSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_content_red));
				SpannableString titleSpanStr = new SpannableString(title);
				titleSpanStr.setSpan(titleSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, message.getBt_content());
				holder.mMessage.setText(null);
				holder.mMessage.append(titleSpanStr);
				holder.mMessage.append(spannableString);
			} else {
				holder.mMessage.setVisibility(View.GONE);
			}
			// Shows the last operation on the bottle (another user's avatar, nickname and feed
			// text) only when that feed text is present.
			if (!TextUtils.isEmpty(message.getBt_opfeed())) {
				holder.mOp_layout.setVisibility(View.VISIBLE);
				if (message.getBt_open_drop_show() != 1) {
					holder.mOp_layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The map option appears only when both longitude and latitude are
							// non-zero; with either coordinate at 0 the tap does nothing.
							if (message.getBt_oplng() != 0f && message.getBt_oplat() != 0f) {
								ContextThemeWrapper cw = new ContextThemeWrapper(context, android.R.style.Theme_Light);
								String[] choices = new String[] { context.getString(R.string.bottle_txt_check_location) };
								MenuDialog dialog = new MenuDialog.Builder(cw).setTitle(R.string.system_info).setItems(choices,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												Intent intent = new Intent(context, MapViewActivity.class);
												// The map screen receives longitude, latitude and
												// place name under the keys written here.
												intent.putExtra("longitude", message.getBt_oplng());
												intent.putExtra("latidute", message.getBt_oplat());
												intent.putExtra("location", message.getBt_oplocation());
												context.startActivity(intent);
											}
										}).create();
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							}
						}
					});
				}
				try {
					// A load failure falls back to the small default avatar; a successful call
					// also makes the avatar open that operator's user space.
					context.imageLoader.displayImage(message.getBt_opavatar(), holder.mOpAvatar, Utility.getOptions_avatar(), Utility
							.getImageLoadingListenerInstance());
					holder.mOpAvatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, UserSpaceActivity.class);
							intent.putExtra("ouid", message.getBt_opuid());
							context.startActivity(intent);
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
					holder.mOpAvatar.setImageResource(R.drawable.avatar_default_small);
				}

				// The operator's nickname is coloured blue and placed before the feed text, which
				// goes through the emoticon conversion.
				String onickName = message.getBt_opnickname();
				ForegroundColorSpan titleSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_content_blue));
				SpannableString nicknameSpanStr = new SpannableString(onickName);
				nicknameSpanStr.setSpan(titleSpan, 0, onickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, message.getBt_opfeed());
				holder.mFeedContent.setText(null);
				holder.mFeedContent.append(nicknameSpanStr);
				holder.mFeedContent.append(spannableString);

				// The operator time gets a "#" prefix; the location line reads "#time @place"
				// followed by the distance label and value, and is hidden when there is no place.
				String otime = "";
				if (!TextUtils.isEmpty(message.getBt_optime())) {
					otime = "#" + message.getBt_optime();
				}
				if (!TextUtils.isEmpty(message.getBt_oplocation())) {
					holder.mOp_location.setVisibility(View.VISIBLE);
					holder.mOplocation.setText(otime + " @" + message.getBt_oplocation());
					holder.mOpDistance.setText(TextUtil.R("bottle_txt_comment_distance") + " " + message.getBt_opdistance());
				} else {
					holder.mOp_location.setVisibility(View.GONE);
				}
			} else {
				holder.mOp_layout.setVisibility(View.GONE);
			}
			// Match entries replace the bottle body with the match card: the detail area is hidden
			// and only poke and exchange buttons are wired.
			if (message.getBtid() == 0) {
				holder.rl_content_detail.setVisibility(View.GONE);
				holder.ll_match_content.setVisibility(View.VISIBLE);

				holder.bt_match_poke.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, PokeActivity.class);
						// A match poke sends type 0 with the other user's id from getOuid.
						intent.putExtra("type", 0);
						intent.putExtra("objid", message.getOuid());
						context.startActivity(intent);
					}
				});

				holder.bt_match_ex_photo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String[] choices = new String[] { context.getString(R.string.exchange_bt_ex_photo),
								context.getString(R.string.exchange_bt_ex_profile) };
						ContextThemeWrapper cw = new ContextThemeWrapper(context, android.R.style.Theme_Light);
						MenuDialog dialog = new MenuDialog.Builder(cw).setTitle(R.string.system_info).setItems(choices,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// The menu index picks the exchange kind: index 0 asks
										// doExchange for kind 3, index 1 for kind 2, both with the
										// other user's id.
										if (which == 0) {
											bottleFragment.doExchange(3, message.getOuid());
										} else if (which == 1) {
											bottleFragment.doExchange(2, message.getOuid());
										}
									}
								}).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				});

			} else {
				holder.ll_match_content.setVisibility(View.GONE);
				holder.rl_content_detail.setVisibility(View.VISIBLE);
				// Open-drop flag 1 is the unopened state: the mood, text, like and content areas
				// are hidden and only the open tip with open and drop buttons shows, overriding
				// the visibility set earlier in this bind.
				if (message.getBt_open_drop_show() == 1) {
					holder.mood.setVisibility(View.GONE);
					holder.mMessage.setVisibility(View.GONE);
					holder.mLikeLayout.setVisibility(View.GONE);
					holder.mBottleContent.setVisibility(View.GONE);
					holder.mUnopened_content.setVisibility(View.VISIBLE);
					// The tip is the localized text, one space, then the sender's nickname as
					// given.
					String open_tip = TextUtil.R("bottle_txt_open_tips") + " " + message.getBt_nickname();
					holder.mOpen_tips.setText(open_tip);
					holder.mOpen.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Both buttons hand the bottle id and row position to the fragment,
							// which performs the open or drop.
							bottleFragment.doOpenBottle(message.getBtid(), position);
						}
					});
					holder.mDrop.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							bottleFragment.doDropBottle(message.getBtid(), position);
						}
					});
				} else {

					// Re-attaches the same detail-opening listener to the tag line, which also
					// sets it when the tag is shown; here it is set even when the tag is hidden.
					holder.mTag.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							bottleFragment.position = position;
							bottleFragment.btId = message.getBtid();
							Intent intent = new Intent(context, BottleDetailActivity.class);
							intent.putExtra("btid", message.getBtid());
							intent.putExtra("type", 1);
							context.startActivity(intent);
						}
					});
					holder.mLikeLayout.setVisibility(View.VISIBLE);
					holder.mUnopened_content.setVisibility(View.GONE);
					holder.mBottleContent.setVisibility(View.VISIBLE);
					// Photo area: with no small picture all three photo views are hidden; with
					// one, the lock flag chooses between the real photo (0) and the locked
					// placeholder (any other value).
					if (!TextUtils.isEmpty(message.getBt_smallpic())) {
						if (message.getBt_pic_locked() == 0) {// 未加锁
							holder.mPhotoWrapper.setVisibility(View.VISIBLE);
							holder.mPhotoView.setVisibility(View.VISIBLE);
							holder.mLockedPhotoLayout.setVisibility(View.GONE);
							// A load failure shows album_nophoto in place of the picture.
							try {
								context.imageLoader.displayImage(message.getBt_smallpic(), holder.mPhotoView, Utility.getOptions_pic(), Utility
										.getImageLoadingListenerInstance());
							} catch (Exception ex) {
								ex.printStackTrace();
								holder.mPhotoView.setImageResource(R.drawable.album_nophoto);
							}
							// Tapping the photo builds a custom menu from menu_bottle_pic; which
							// rows appear depends on the personal-photo, draw-allowed and
							// draw-permission flags of this bottle.
							holder.mPhotoView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_bottle_pic, null);
									final MenuDialog mdialog = new MenuDialog.Builder(context).setTitle(R.string.system_info).setContentView(layout)
											.create();
									mdialog.setCanceledOnTouchOutside(true);
									TextView bt_feed_comment_pic = (TextView) layout.findViewById(R.id.bt_feed_comment_pic);
									TextView bt_bottle_single = (TextView) layout.findViewById(R.id.bt_bottle_single);
									TextView bt_drawing = (TextView) layout.findViewById(R.id.bt_drawing);
									TextView bt_allow_draw = (TextView) layout.findViewById(R.id.bt_allow_draw);
									TextView bt_not_allow_draw = (TextView) layout.findViewById(R.id.bt_not_allow_draw);
									TextView photo_think_personal = (TextView) layout.findViewById(R.id.photo_think_personal);
									TextView photo_think_not_personal = (TextView) layout.findViewById(R.id.photo_think_not_personal);
									// 私照相关
									if (message.getBt_personal_enable() == 1) {
										photo_think_personal.setVisibility(View.VISIBLE);
										photo_think_not_personal.setVisibility(View.VISIBLE);
										photo_think_personal.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) { // 标记为私照
												mdialog.dismiss();
												bottleFragment.position = position;
												bottleFragment.btId = message.getBtid();
												// The third argument 0 means the bottle's own photo
												// rather than a comment photo (comment photos pass
												// their comment id); the last argument 1 marks the
												// photo as private and 0 unmarks it.
												bottleFragment.doBtPicPersonal(message.getBtid(), position, 0, 1);
											}
										});

										photo_think_not_personal.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) { // 标记为不私照
												mdialog.dismiss();
												bottleFragment.position = position;
												bottleFragment.btId = message.getBtid();
												bottleFragment.doBtPicPersonal(message.getBtid(), position, 0, 0);
											}
										});
									} else {
										photo_think_personal.setVisibility(View.GONE);
										photo_think_not_personal.setVisibility(View.GONE);
									}

									bt_feed_comment_pic.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											mdialog.dismiss();
											byte[] tempBytes = null;
											try {
												// The thumbnail is looked up in the memory cache by
												// the URL, at whatever size it was shown. Any failure is caught and leaves
												// tempBytes null, so the detail screen opens without
												// a thumbnail.
												Bitmap tempBitmap = ServiceUtils.cachedBitmap(context.imageLoader.getMemoryCache(), message.getBt_smallpic());
												tempBytes = ServiceUtils.BitmapTobytes(tempBitmap);
											} catch (Exception e) {
												e.printStackTrace();
											}
											Intent intent = new Intent(context, PhotoDetailActivity.class);
											intent.putExtra("pic_big", message.getBt_bigpic());
											intent.putExtra("thumbnail", tempBytes);
											context.startActivity(intent);
										}
									});

									// Opens the bottle detail screen, the same way as the nickname
									// and tag taps.
									bt_bottle_single.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											mdialog.dismiss();
											bottleFragment.position = position;
											bottleFragment.btId = message.getBtid();
											Intent intent = new Intent(context, BottleDetailActivity.class);
											intent.putExtra("btid", message.getBtid());
											intent.putExtra("type", 1);
											context.startActivity(intent);
										}
									});
									// 标记为允许涂鸦
									if (message.getBt_allow_tuya() == 1) {
										bt_drawing.setVisibility(View.VISIBLE);
										bt_drawing.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) { // 涂鸦
												mdialog.dismiss();
												bottleFragment.position = position;
												bottleFragment.btId = message.getBtid();
												byte[] tempBytes = null;
												try {
													Bitmap tempBitmap = ServiceUtils.cachedBitmap(context.imageLoader.getMemoryCache(), message.getBt_smallpic());
													tempBytes = ServiceUtils.BitmapTobytes(tempBitmap);
												} catch (Exception e) {
													e.printStackTrace();
												}
												Intent intent = new Intent(context, PhotoDetailActivity.class);
												intent.putExtra("pic_big", message.getBt_bigpic());
												intent.putExtra("thumbnail", tempBytes);
												intent.putExtra("paintType", "paint_bt");
												intent.putExtra("btid", message.getBtid());
												intent.putExtra("return_type", BottleFragment.class.getSimpleName());
												intent.putExtra("isToDraw", true);
												context.startActivity(intent);
											}
										});
									} else {
										bt_drawing.setVisibility(View.GONE);
									}
									// The paint-permission flag has three cases: 0 shows neither
									// toggle, 1 offers allowing drawing (doPicPaint with 1), and
									// any other value offers forbidding it (doPicPaint with 0).
									if (message.getBt_enable_tuya() == 0) {
										bt_allow_draw.setVisibility(View.GONE);
										bt_not_allow_draw.setVisibility(View.GONE);
									} else if (message.getBt_enable_tuya() == 1) {
										bt_allow_draw.setVisibility(View.VISIBLE);
										bt_not_allow_draw.setVisibility(View.GONE);
										bt_allow_draw.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) { // 允许涂鸦
												mdialog.dismiss();
												bottleFragment.doPicPaint(message.getBtid(), 1);
											}
										});
									} else {
										bt_allow_draw.setVisibility(View.GONE);
										bt_not_allow_draw.setVisibility(View.VISIBLE);
										bt_not_allow_draw.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) { // 不允许涂鸦
												mdialog.dismiss();
												bottleFragment.doPicPaint(message.getBtid(), 0);

											}
										});
									}
									// Shown only after every row's visibility and listener is set,
									// so the menu opens complete.
									mdialog.show();
								}
							});
						} else { // 加锁的照片
							// A locked photo shows only the placeholder; both the placeholder and
							// the tip button lead to the reply editor.
							holder.mLockedPhotoLayout.setVisibility(View.VISIBLE);
							holder.mPhotoWrapper.setVisibility(View.GONE);
							holder.mPhotoView.setVisibility(View.GONE);

							// The placeholder asks for confirmation first; "yes" opens the reply
							// editor in "reply_bt" mode for this bottle, "no" just closes the
							// dialog.
							holder.mLockedPhoto.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									MenuDialog.Builder alert = new MenuDialog.Builder(context);
									MenuDialog dialog = alert.setTitle(context.getString(R.string.system_info))
											.setMessage(context.getString(R.string.bottle_txt_lock_tips))
											.setPositiveButton(context.getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													bottleFragment.position = position;
													bottleFragment.btId = message.getBtid();
													Intent intent = new Intent(context, ExpandEditActivity.class);
													// The app-wide flag is set before starting the
													// editor, as the other bottle reply and poke
													// launches in this adapter do.
													AppContext.getInstance().setFromBottleTime(true);
													Bundle bundle = new Bundle();
													bundle.putString("from_type", "reply_bt");
													bundle.putInt("bttype_id", message.getBtid());
													intent.putExtras(bundle);
													context.startActivity(intent);
												}
											}).setNegativeButton(context.getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {

													dialog.dismiss();
												}
											}).create();
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();
								}
							});
							// The tip button skips the confirmation and opens the same reply
							// editor directly.
							holder.mLockedPhotoTip.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									bottleFragment.position = position;
									bottleFragment.btId = message.getBtid();
									Intent intent = new Intent(context, ExpandEditActivity.class);
									AppContext.getInstance().setFromBottleTime(true);
									Bundle bundle = new Bundle();
									bundle.putString("from_type", "reply_bt");
									bundle.putInt("bttype_id", message.getBtid());
									intent.putExtras(bundle);
									context.startActivity(intent);
								}
							});
						}

					} else {
						holder.mPhotoWrapper.setVisibility(View.GONE);
						holder.mPhotoView.setVisibility(View.GONE);
						holder.mLockedPhotoLayout.setVisibility(View.GONE);
					}

					// Like button visibility is decided in steps: a non-null likes list first
					// shows it, liked state 1 or 2 hides it, and then the like-enabled flag has
					// the final say (1 shows and wires it, anything else hides). For example liked
					// 1 with enabled 1 ends up visible.
					if (message.getBtlikes_list() != null) {
						holder.mLikeLayout.setVisibility(View.VISIBLE);
						if (message.getBt_liked() == 0) {
							holder.mLikeLayout.setVisibility(View.VISIBLE);
							// State 0 is the not-yet-liked look, drawn with the grey like icon.
							holder.mLikeIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.like_gray2));
						} else if (message.getBt_liked() == 1) {
							holder.mLikeLayout.setVisibility(View.GONE);
						} else if (message.getBt_liked() == 2) {
							holder.mLikeLayout.setVisibility(View.GONE);
						}
						if (message.getBt_like_enable() == 1) {
							holder.mLikeLayout.setVisibility(View.VISIBLE);
							holder.mLikeLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									ContextThemeWrapper cw = new ContextThemeWrapper(context, android.R.style.Theme_Light);
									String[] choices = new String[] { context.getString(R.string.bottle_txt_like_this_bottle) };
									MenuDialog dialog = new MenuDialog.Builder(cw).setTitle(R.string.system_info).setItems(choices,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													if (which == 0) {
														// Only the single menu item, index 0, triggers the
														// like.
														bottleFragment.doLikeBottle(message.getBtid(), position);
													}
												}
											}).create();
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();
								}
							});

						} else {
							holder.mLikeLayout.setVisibility(View.GONE);
						}
					} else {
						holder.mLikeLayout.setVisibility(View.GONE);
					}

					// For someone else's bottle the comment button offers poke or message; for the
					// user's own bottle it goes straight to the reply editor.
					holder.mComment.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							bottleFragment.position = position;
							bottleFragment.btId = message.getBtid();
							if (message.getBt_uid() != AppContext.getInstance().getLogin_uid()) {
								String[] pokelist = new String[] { context.getString(R.string.user_space_poke),
										context.getString(R.string.bottle_txt_message) };
								MenuAdapter adapter = new MenuAdapter(pokelist);
								MenuDialog.Builder builder = new MenuDialog.Builder(context);
								final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
								ListView lv = builder.getmListView();
								lv.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
										dialog.dismiss();
										Intent intent = null;
										switch (position) {
										case 0:
											intent = new Intent(context, PokeActivity.class);
											AppContext.getInstance().setFromBottleTime(true);
											intent.putExtra("type", 1);
											// A bottle poke sends type 1 with the bottle id,
											// unlike the match poke which sends type 0 with a user
											// id.
											intent.putExtra("objid", message.getBtid());
											context.startActivity(intent);
											break;
										case 1:
											intent = new Intent(context, ExpandEditActivity.class);
											AppContext.getInstance().setFromBottleTime(true);
											Bundle bundle = new Bundle();
											bundle.putString("from_type", "reply_bt");
											bundle.putInt("bttype_id", message.getBtid());
											intent.putExtras(bundle);
											context.startActivity(intent);
											break;
										}

									}
								});
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							} else {
								Intent intent = new Intent(context, ExpandEditActivity.class);
								AppContext.getInstance().setFromBottleTime(true);
								Bundle bundle = new Bundle();
								bundle.putString("from_type", "reply_bt");
								bundle.putInt("bttype_id", message.getBtid());
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						}
					});
					// The copy button is shown only when copying is enabled and then opens the
					// editor in "copymanual_bt" mode.
					if (message.getBt_copy_enable() == 1) {
						holder.mCopy.setVisibility(View.VISIBLE);
						holder.mCopy.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								bottleFragment.position = position;
								bottleFragment.btId = message.getBtid();
								Intent intent = new Intent(context, ExpandEditActivity.class);
								AppContext.getInstance().setFromBottleTime(true);
								Bundle bundle = new Bundle();
								bundle.putString("from_type", "copymanual_bt");
								bundle.putInt("bttype_id", message.getBtid());
								intent.putExtras(bundle);
								context.startActivity(intent);
							}
						});
					} else {
						// INVISIBLE rather than GONE keeps the button's slot, so the remaining
						// buttons stay where they are.
						holder.mCopy.setVisibility(View.INVISIBLE);
					}
					// Forwarding is offered only when the spread flag is 1.
					if (message.getBt_allow_spread() == 1) {
						holder.mForward.setVisibility(View.VISIBLE);
						holder.mForward.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ContextThemeWrapper cw = new ContextThemeWrapper(context, android.R.style.Theme_Light);
								bottleFragment.position = position;
								bottleFragment.btId = message.getBtid();
								// The five labels are in the order the index checks below expect:
								// friend, platform, two external share targets, then the last
								// share target.
								String[] midfichoices = new String[] { context.getString(R.string.bottle_txt_forward_to_friend),
										context.getString(R.string.bottle_txt_forward_to_platform), context.getString(R.string.photo_forward_weixin_friend),
										context.getString(R.string.photo_forward_weixin_circle), context.getString(R.string.photo_forward_to_qq) };
								MenuDialog dialog = new MenuDialog.Builder(cw).setTitle(R.string.system_info).setItems(midfichoices,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												if (which == 0) {
													// Forwarding to a friend opens the friend picker
													// with picker type 4, the bottle id and the name of
													// this fragment class as the return target.
													Intent intent = new Intent(context, ChooseFriendActivity.class);
													Bundle bundle = new Bundle();
													bundle.putInt("choose_friend_type", 4);
													bundle.putInt("bttype_id", message.getBtid());
													bundle.putString("return_type", BottleFragment.class.getSimpleName());
													intent.putExtras(bundle);
													context.startActivity(intent);
												} else if (which == 1) {
													Intent intent = new Intent(context, ExpandEditActivity.class);
													AppContext.getInstance().setFromBottleTime(true);
													Bundle bundle = new Bundle();
													bundle.putString("from_type", "transmit_bt");
													bundle.putInt("bttype_id", message.getBtid());
													intent.putExtras(bundle);
													context.startActivity(intent);
												} else if (which == 2) {
													// The two share targets at indexes 2 and 3 need a
													// small picture; without one the choice does
													// nothing.
													if (!TextUtils.isEmpty(message.getBt_smallpic())) {
														// The bitmap is looked up in the memory cache under
														// the key the image library builds from the URL and
														// a 180x180 size, then cut down to a 100x100
														// thumbnail before conversion to bytes.
														ImageSize targetSize = new ImageSize(180, 180);
														String memoryCacheKey = MemoryCacheUtil.generateKey(message.getBt_smallpic(), targetSize);
														Bitmap bmp = context.imageLoader.getMemoryCache().get(memoryCacheKey);
														// The share link carries the bottle owner's id, the
														// bottle id and the logged-in user's id as query
														// parameters.
														byte[] tempBytes = ServiceUtils.BitmapTobytes(ThumbnailUtils.extractThumbnail(bmp, 100, 100));
														String url = "http://203.0.113.10/weixin_bottle.php?u=" + message.getBt_uid() + "&b=" + message.getBtid()
																+ "&fu=" + AppContext.getInstance().getLogin_uid();
														// The last argument selects the target: 0 here and 1
														// in the next branch, with the same thumbnail,
														// title, description and link.
														bottleFragment.shareToWeixinFriend(tempBytes, message.getForward_title(), message.getForward_desc(),
																url, 0);
													}
												} else if (which == 3) {
													if (!TextUtils.isEmpty(message.getBt_smallpic())) {
														ImageSize targetSize = new ImageSize(180, 180);
														String memoryCacheKey = MemoryCacheUtil.generateKey(message.getBt_smallpic(), targetSize);
														Bitmap bmp = context.imageLoader.getMemoryCache().get(memoryCacheKey);
														byte[] tempBytes = ServiceUtils.BitmapTobytes(ThumbnailUtils.extractThumbnail(bmp, 100, 100));
														String url = "http://203.0.113.10/weixin_bottle.php?u=" + message.getBt_uid() + "&b=" + message.getBtid()
																+ "&fu=" + AppContext.getInstance().getLogin_uid();
														bottleFragment.shareToWeixinFriend(tempBytes, message.getForward_title(), message.getForward_desc(),
																url, 1);

													}
												} else if (which == 4) {
													// This target needs no cached bitmap; it gets the
													// same link and the small picture URL itself.
													String url = "http://203.0.113.10/weixin_bottle.php?u=" + message.getBt_uid() + "&b=" + message.getBtid() + "&fu="
															+ AppContext.getInstance().getLogin_uid();
													bottleFragment.shareToQQ(message.getForward_title(), message.getForward_desc(), url,
															message.getBt_smallpic());
												}
											}
										}).create();
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							}
						});
					} else {
						holder.mForward.setVisibility(View.INVISIBLE);
					}

					// A non-empty likes list fills the horizontal grid of likers and shows its
					// divider.
					if (message.getBtlikes_list() != null && message.getBtlikes_list().size() > 0) {
						holder.mLikeGrid.setVisibility(View.VISIBLE);
						holder.line_grid.setVisibility(View.VISIBLE);
						// A new adapter is made on every bind, so the grid always shows this
						// entry's current likes list.
						final GridLikeAdapter gridAdapter = new GridLikeAdapter(context, message.getBtlikes_list());
						holder.mLikeGrid.setAdapter(gridAdapter);
						holder.mLikeGrid.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
								final BottleLikeEntry btLike = (BottleLikeEntry) gridAdapter.getItem(position);
								// Tapping another user's like offers poke (type 0 with that user's
								// id) or their space; tapping the user's own like opens their
								// space directly.
								if (btLike.getLike_uid() != AppContext.getInstance().getLogin_uid()) {
									String[] view_info_list = new String[] { context.getString(R.string.user_space_poke),
											btLike.getLike_nickname() + context.getString(R.string.user_info_space) };
									MenuAdapter adapter = new MenuAdapter(view_info_list);
									MenuDialog.Builder builder = new MenuDialog.Builder(context);
									final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
									ListView lv = builder.getmListView();
									lv.setOnItemClickListener(new OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
											dialog.dismiss();
											if (which == 0) {
												Intent intent = new Intent(context, PokeActivity.class);
												intent.putExtra("type", 0);
												intent.putExtra("objid", btLike.getLike_uid());
												context.startActivity(intent);

											} else {
												Intent intent = new Intent(context, UserSpaceActivity.class);
												intent.putExtra("ouid", btLike.getLike_uid());
												context.startActivity(intent);
											}
										}
									});
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();
								} else {
									Intent intent = new Intent(context, UserSpaceActivity.class);
									intent.putExtra("ouid", btLike.getLike_uid());
									context.startActivity(intent);
								}
							}
						});
						gridAdapter.notifyDataSetChanged();
					} else {
						// With no likes, the like button is also hidden on the user's own bottle,
						// and the divider follows the like button: visible only when the button
						// is.
						if (message.getBt_uid() == AppContext.getInstance().getLogin_uid()) {
							holder.mLikeLayout.setVisibility(View.GONE);
						}
						holder.mLikeGrid.setVisibility(View.GONE); // 隐藏点赞数据
						if (holder.mLikeLayout.getVisibility() == View.VISIBLE) {
							holder.line_grid.setVisibility(View.VISIBLE);
						} else {
							holder.line_grid.setVisibility(View.GONE);
						}
					}

					// A positive comment count shows the "more comments" bar, which opens the
					// bottle detail screen.
					if (message.getBtfeeds_count() > 0) {
						holder.line_bt_comment.setVisibility(View.VISIBLE);
						holder.mfeed_item_comment_more.setVisibility(View.VISIBLE);
						holder.mfeed_item_comment_more.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								bottleFragment.position = position;
								bottleFragment.btId = message.getBtid();
								Intent intent = new Intent(context, BottleDetailActivity.class);
								intent.putExtra("btid", message.getBtid());
								intent.putExtra("type", 1);
								context.startActivity(intent);
							}
						});
						// The bar text is the count, two spaces, then the localized label; a count
						// of 5 gives "5  " followed by the label.
						holder.comments_ellipsis_text.setText(message.getBtfeeds_count() + "  " + TextUtil.R("bottle_txt_comment_more"));
					} else {
						holder.mfeed_item_comment_more.setVisibility(View.GONE);
						holder.line_bt_comment.setVisibility(View.INVISIBLE);
					}
					if (message.getBtfeeds_count() > 0) {
						holder.mfeed_comment_layout.setVisibility(View.VISIBLE);
						// Old comment rows are removed first because the same view can be rebound
						// for its position and would otherwise collect duplicates.
						holder.mfeed_comment_layout.removeAllViews();

						// The count only decides whether the section shows; the number of rows
						// drawn is the size of the comments list on the entry.
						for (int i = 0; i < message.getBtfeeds_list().size(); i++) {

							final BottleFeedEntry btFeedEntry = (BottleFeedEntry) message.getBtfeeds_list().get(i);
							View mCommentView = LayoutInflater.from(context).inflate(R.layout.feed_comments_item, null);
							// The last comment hides its divider line so the list does not end
							// with a trailing line.
							if (i == message.getBtfeeds_list().size() - 1) {
								View feed_avatar = (View) mCommentView.findViewById(R.id.line_bttimeline_feed);
								feed_avatar.setVisibility(View.INVISIBLE);
							}
							// Tapping anywhere on a comment row opens the bottle detail screen.
							mCommentView.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									bottleFragment.position = position;
									bottleFragment.btId = message.getBtid();
									Intent intent = new Intent(context, BottleDetailActivity.class);
									intent.putExtra("btid", message.getBtid());
									intent.putExtra("type", 1);
									context.startActivity(intent);
								}
							});
							final ImageView feed_avatar = (ImageView) mCommentView.findViewById(R.id.comment_profile_photo);
							// The avatar is loaded only when the comment has an avatar URL; a load
							// failure shows the small default avatar.
							if (!TextUtils.isEmpty(btFeedEntry.getFeed_avatar())) {
								try {
									context.imageLoader.displayImage(btFeedEntry.getFeed_avatar(), feed_avatar, Utility.getOptions_avatar(), Utility
											.getImageLoadingListenerInstance());
									feed_avatar.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// Another user's avatar offers poke or their space;
											// the user's own avatar opens their space directly.
											if (btFeedEntry.getFeed_uid() != AppContext.getInstance().getLogin_uid()) {
												String[] view_info_list = new String[] { context.getString(R.string.user_space_poke),
														btFeedEntry.getFeed_nickname() + context.getString(R.string.user_info_space) };
												MenuAdapter adapter = new MenuAdapter(view_info_list);
												MenuDialog.Builder builder = new MenuDialog.Builder(context);
												final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
												ListView lv = builder.getmListView();
												lv.setOnItemClickListener(new OnItemClickListener() {

													@Override
													public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
														dialog.dismiss();
														if (which == 0) {
															Intent intent = new Intent(context, PokeActivity.class);
															intent.putExtra("type", 0);
															intent.putExtra("objid", btFeedEntry.getFeed_uid());
															context.startActivity(intent);
														} else {
															Intent intent = new Intent(context, UserSpaceActivity.class);
															intent.putExtra("ouid", btFeedEntry.getFeed_uid());
															context.startActivity(intent);
														}
													}
												});
												dialog.setCanceledOnTouchOutside(true);
												dialog.show();
											} else {
												Intent intent = new Intent(context, UserSpaceActivity.class);
												intent.putExtra("ouid", btFeedEntry.getFeed_uid());
												context.startActivity(intent);
											}
										}
									});
								} catch (Exception ex) {
									ex.printStackTrace();
									feed_avatar.setImageResource(R.drawable.avatar_default_small);
								}
							}
							TextView comment_nickname = (TextView) mCommentView.findViewById(R.id.tv_feed_comment_nickname);
							// The comment line is the author's nickname span (red for others, blue
							// for the logged-in user) followed by the converted content. Any
							// exception here is caught, so the row is still added, only without
							// this text.
							if (!TextUtils.isEmpty(btFeedEntry.getFeed_nickname()) || !TextUtils.isEmpty(btFeedEntry.getFeed_content())) {
								try {
									ForegroundColorSpan titleSpan;
									String feed_name = btFeedEntry.getFeed_nickname();
									if (btFeedEntry.getFeed_uid() != AppContext.getInstance().getLogin_uid()) {
										titleSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_content_red));
									} else {
										titleSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_content_blue));
									}

									SpannableString titleSpanStr = new SpannableString(feed_name);
									titleSpanStr.setSpan(titleSpan, 0, feed_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context,
											btFeedEntry.getFeed_content());
									// No clearing is needed because the row was just inflated and
									// starts empty.
									comment_nickname.append(titleSpanStr);
									comment_nickname.append(spannableString);
									// Comments flagged new (1) use red as the base text colour,
									// others black; the nickname span keeps its own colour.
									if (btFeedEntry.getFeed_isnew() == 1) {
										comment_nickname.setTextColor(context.getResources().getColor(R.color.txt_content_red));
									} else {
										comment_nickname.setTextColor(context.getResources().getColor(R.color.black));
									}
									// Only type 1 comments from other users get the action menu:
									// poke the comment, reply to it, and the location option when
									// it has coordinates.
									if (btFeedEntry.getFeed_type() == 1 && btFeedEntry.getFeed_uid() != AppContext.getInstance().getLogin_uid()) {
										comment_nickname.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												bottleFragment.position = position;
												bottleFragment.btId = message.getBtid();
												String[] choices;
												// The location option is dropped only when both
												// coordinates are exactly 0; latitude 0 with
												// longitude 5 still gives three items.
												if ((float) 0 == btFeedEntry.getFeed_lat() && (float) 0 == btFeedEntry.getFeed_lng()) {
													choices = new String[] { context.getString(R.string.public_poke_comment),
															context.getString(R.string.photo_reply_comment) };
												} else {
													choices = new String[] { context.getString(R.string.public_poke_comment),
															context.getString(R.string.photo_reply_comment),
															context.getString(R.string.bottle_txt_check_location) };
												}
												MenuAdapter adapter = new MenuAdapter(choices);
												MenuDialog.Builder builder = new MenuDialog.Builder(context);
												final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
												ListView lv = builder.getmListView();
												lv.setOnItemClickListener(new OnItemClickListener() {

													@Override
													public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
														dialog.dismiss();
														Intent intent = null;
														// As above, position here is the menu index; 0 pokes
														// the comment (type 4 with the comment id), 1 opens
														// the editor in "reply_comment" mode, 2 opens the
														// map.
														switch (position) {
														case 0:
															intent = new Intent(context, PokeActivity.class);
															intent.putExtra("type", 4); // comment
															intent.putExtra("return_type", BottleFragment.class.getSimpleName());
															intent.putExtra("objid", btFeedEntry.getCommentid());
															context.startActivity(intent);
															break;
														case 1:
															intent = new Intent(context, ExpandEditActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("from_type", "reply_comment");
															bundle.putString("return_type", BottleFragment.class.getSimpleName());
															bundle.putInt("commentid", btFeedEntry.getCommentid());
															intent.putExtras(bundle);
															context.startActivity(intent);
															break;
														case 2:
															Intent locationintent = new Intent(context, MapViewActivity.class);
															locationintent.putExtra("longitude", btFeedEntry.getFeed_lng());
															locationintent.putExtra("latidute", btFeedEntry.getFeed_lat());
															locationintent.putExtra("location", btFeedEntry.getFeed_location());
															context.startActivity(locationintent);
															break;
														}
													}
												});
												dialog.setCanceledOnTouchOutside(true);
												dialog.show();
											}
										});
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							TextView comment_time = (TextView) mCommentView.findViewById(R.id.tv_feed_comment_time);
							// The time line is "#time @place", with either part empty when
							// missing; time "3m" with no place gives "#3m ".
							if (!TextUtils.isEmpty(btFeedEntry.getFeed_time()) || !TextUtils.isEmpty(btFeedEntry.getFeed_location())) {
								String timeComent = "";
								if (!TextUtils.isEmpty(btFeedEntry.getFeed_time())) {
									timeComent = "#" + btFeedEntry.getFeed_time();
								}
								String s = "";
								if (btFeedEntry.getFeed_location() != null && btFeedEntry.getFeed_location().trim().length() > 0) {
									s = "@" + btFeedEntry.getFeed_location();
								}
								comment_time.setText(timeComent + " " + s);
								// The line becomes clickable only when it has a place and both
								// coordinates are non-zero.
								if (!TextUtils.isEmpty(s) && btFeedEntry.getFeed_lat() != (float) 0 && btFeedEntry.getFeed_lng() != (float) 0) {
									comment_time.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											// Type 1 comments from other users get the full
											// three-item menu; all others only get the map option.
											if (btFeedEntry.getFeed_type() == 1 && btFeedEntry.getFeed_uid() != AppContext.getInstance().getLogin_uid()) {
												bottleFragment.position = position;
												bottleFragment.btId = message.getBtid();
												String[] choices = new String[] { context.getString(R.string.public_poke_comment),
														context.getString(R.string.photo_reply_comment),
														context.getString(R.string.bottle_txt_check_location) };
												MenuAdapter adapter = new MenuAdapter(choices);
												MenuDialog.Builder builder = new MenuDialog.Builder(context);
												final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
												ListView lv = builder.getmListView();
												lv.setOnItemClickListener(new OnItemClickListener() {

													@Override
													public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
														dialog.dismiss();
														Intent intent = null;
														switch (position) {
														case 0:
															intent = new Intent(context, PokeActivity.class);
															intent.putExtra("type", 4); // comment
															intent.putExtra("return_type", BottleFragment.class.getSimpleName());
															intent.putExtra("objid", btFeedEntry.getCommentid());
															context.startActivity(intent);
															break;
														case 1:
															intent = new Intent(context, ExpandEditActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("from_type", "reply_comment");
															bundle.putString("return_type", BottleFragment.class.getSimpleName());
															bundle.putInt("commentid", btFeedEntry.getCommentid());
															intent.putExtras(bundle);
															context.startActivity(intent);
															break;
														case 2:
															Intent locationintent = new Intent(context, MapViewActivity.class);
															locationintent.putExtra("longitude", btFeedEntry.getFeed_lng());
															locationintent.putExtra("latidute", btFeedEntry.getFeed_lat());
															locationintent.putExtra("location", btFeedEntry.getFeed_location());
															context.startActivity(locationintent);
															break;
														}
													}
												});
												dialog.setCanceledOnTouchOutside(true);
												dialog.show();
											} else {
												ContextThemeWrapper cw = new ContextThemeWrapper(context, android.R.style.Theme_Light);

												String[] choices = new String[] { context.getString(R.string.bottle_txt_check_location) };
												MenuDialog dialog = new MenuDialog.Builder(cw).setTitle(R.string.system_info).setItems(choices,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
																if (which == 0) {
																	Intent intent = new Intent(context, MapViewActivity.class);
																	intent.putExtra("longitude", btFeedEntry.getFeed_lng());
																	intent.putExtra("latidute", btFeedEntry.getFeed_lat());
																	intent.putExtra("location", btFeedEntry.getFeed_location());
																	context.startActivity(intent);
																}
															}
														}).create();
												dialog.setCanceledOnTouchOutside(true);
												dialog.show();
											}
										}
									});
								}
							}
							RelativeLayout rl_bottle_comment_photo = (RelativeLayout) mCommentView.findViewById(R.id.rl_bottle_comment_photo);
							// A comment shows at most one picture: a comment photo takes priority
							// over a poke picture, and with neither the picture area is hidden.
							if (!TextUtils.isEmpty(btFeedEntry.getFeed_commentpic())) {
								rl_bottle_comment_photo.setVisibility(View.VISIBLE);
								final ImageView feed_comment_pic = (ImageView) mCommentView.findViewById(R.id.feed_comment_pic);
								try {
									context.imageLoader.displayImage(btFeedEntry.getFeed_commentpic(), feed_comment_pic, Utility.getOptions_pic(), Utility
											.getImageLoadingListenerInstance());
									feed_comment_pic.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {

											// A comment photo with a doodle version opens the
											// two-choice menu; otherwise, if the personal flag is
											// 1, a menu with view, mark private and unmark
											// private; otherwise the photo screen opens at once.
											if (!TextUtils.isEmpty(btFeedEntry.getFeed_commentpic_tuya())) {
												showCommentPicFeedDialog(btFeedEntry);
											} else if (btFeedEntry.getFeed_personal_enable() == 1) {
												ContextThemeWrapper cw = new ContextThemeWrapper(context, android.R.style.Theme_Light);
												String[] choices = new String[] {
														context.getString(R.string.bottle_txt_feed_comment_pic),
														context.getString(R.string.photo_think_personal),
														context.getString(R.string.photo_think_not_personal) };
												MenuDialog dialog = new MenuDialog.Builder(cw)
														.setTitle(R.string.system_info)
														.setItems(choices, new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
																if (which == 0) {
																	byte[] tempBytes = null;
																	try {
																		// As for the bottle photo, the cached small image
																		// becomes the thumbnail, and a failure leaves it
																		// null so the photo screen opens without one.
																		Bitmap tempBitmap = ServiceUtils.cachedBitmap(context.imageLoader.getMemoryCache(), btFeedEntry
																								.getFeed_commentpic());
																		tempBytes = ServiceUtils
																				.BitmapTobytes(tempBitmap);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																	Intent intent = new Intent(
																			context,
																			PhotoDetailActivity.class);
																	intent.putExtra(
																			"pic_big",
																			btFeedEntry
																					.getFeed_commentpic_big());
																	intent.putExtra("thumbnail",
																			tempBytes);
																	context.startActivity(intent);
																} else if (which == 1) {
																	// 标记为私照
																	bottleFragment.position = position;
																	bottleFragment.btId = message.getBtid();
																	// Comment photos pass the comment id as the third
																	// argument, unlike the bottle photo which passes 0;
																	// the last argument is 1 to mark private and 0 to
																	// unmark.
																	bottleFragment.doBtPicPersonal(message.getBtid(), position, btFeedEntry.getCommentid(), 1);
																} else if (which == 2) {
																	// 标记为不私照
																	bottleFragment.position = position;
																	bottleFragment.btId = message.getBtid();
																	bottleFragment.doBtPicPersonal(message.getBtid(), position, btFeedEntry.getCommentid(), 0);
																}
															}
														}).create();
												dialog.setCanceledOnTouchOutside(true);
												dialog.show();
											} else {
												byte[] tempBytes = null;
												try {
													Bitmap tempBitmap = ServiceUtils.cachedBitmap(context.imageLoader.getMemoryCache(), btFeedEntry.getFeed_commentpic());
													tempBytes = ServiceUtils.BitmapTobytes(tempBitmap);
												} catch (Exception e) {
													e.printStackTrace();
												}
												Intent intent = new Intent(context, PhotoDetailActivity.class);
												intent.putExtra("pic_big", btFeedEntry.getFeed_commentpic_big());
												intent.putExtra("thumbnail", tempBytes);
												context.startActivity(intent);
											}
										}
									});
								} catch (Exception ex) {
									ex.printStackTrace();
									feed_comment_pic.setImageResource(R.drawable.album_nophoto);
								}
							} else if (!TextUtils.isEmpty(btFeedEntry.getFeed_pokepic())) {
								rl_bottle_comment_photo.setVisibility(View.VISIBLE);
								// Poke pictures are drawn on a transparent background instead of
								// the photo frame.
								rl_bottle_comment_photo.setBackgroundResource(R.drawable.transparent_none);
								ImageView feed_comment_pic = (ImageView) mCommentView.findViewById(R.id.feed_comment_pic);
								context.imageLoader.displayImage(btFeedEntry.getFeed_pokepic(), feed_comment_pic, Utility.getOptions_pic(), Utility
										.getImageLoadingListenerInstance());
								feed_comment_pic.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// The poke picture opens in the translucent screen with a
										// null thumbnail and the pop-up enter and exit animations.
										byte[] tempBytes = null;
										Intent intent = new Intent(context, TranslucentActivity.class);
										intent.putExtra("thumbnail", tempBytes);
										intent.putExtra("pic_big", btFeedEntry.getFeed_pokepic());
										context.startActivity(intent);
										context.overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
									}
								});
							} else {
								rl_bottle_comment_photo.setVisibility(View.GONE);
							}
							TextView tv_feed_replycomment = (TextView) mCommentView.findViewById(R.id.tv_feed_replycomment);
							// An optional reply text is shown under the comment after emoticon
							// conversion, otherwise hidden.
							if (!TextUtils.isEmpty(btFeedEntry.getFeed_replycomment())) {
								tv_feed_replycomment.setVisibility(View.VISIBLE);
								SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context,
										btFeedEntry.getFeed_replycomment());
								tv_feed_replycomment.setText(null);
								tv_feed_replycomment.append(spannableString);
							} else {
								tv_feed_replycomment.setVisibility(View.GONE);
							}
							// Each comment row is added only after all of its parts are bound.
							holder.mfeed_comment_layout.addView(mCommentView);
						}
					} else {
						holder.mfeed_comment_layout.setVisibility(View.GONE);
					}
				}
			}
		} catch (Exception ex) {
			// Errors anywhere in binding are printed and swallowed, so one bad entry never stops
			// the list from drawing.
			ex.printStackTrace();
		}
		return convertView;
	}

	// 评论图片的查看菜单：原图或涂鸦图
	private void showCommentPicFeedDialog(final BottleFeedEntry message) {
		// Menu for a comment photo that also has a doodle version: index 0 opens the full photo
		// with the cached small image as thumbnail, any other index opens the doodle image with no
		// thumbnail.
		String[] choices = new String[] { TextUtil.R("bottle_txt_feed_comment_pic"),
				TextUtil.R("bottle_txt_feed_comment_tuya") };
		ContextThemeWrapper cw = new ContextThemeWrapper(context,
				android.R.style.Theme_Light);
		MenuDialog dialog = new MenuDialog.Builder(cw)
				.setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) { // 查看图片
							byte[] tempBytes = null;
							try {
								Bitmap tempBitmap = ServiceUtils.cachedBitmap(context.imageLoader.getMemoryCache(), message.getFeed_commentpic());
								tempBytes = ServiceUtils
										.BitmapTobytes(tempBitmap);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent intent = new Intent(context,
									PhotoDetailActivity.class);
							intent.putExtra("pic_big",
									message.getFeed_commentpic_big());
							intent.putExtra("thumbnail", tempBytes);
							context.startActivity(intent);
						} else {
							// 查看涂鸦照
							Intent intent = new Intent(context,
									PhotoDetailActivity.class);
							intent.putExtra("pic_big",
									message.getFeed_commentpic_tuya());
							context.startActivity(intent);
						}
					}
				}).create();
		// Tapping outside closes the menu without opening either image.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Holds the views of one row so binding does not search the layout again. Only flag and the
	 * view fields are assigned in this adapter.
	 */
	public static class ViewHolder {
		/**
		 * -1 means "built for no position yet"; getView sets it to the row index and only reuses
		 * the view for that same index.
		 */
		int flag = -1;
		int btId;
		int ouid;
		int btTypeId;
		String btBigPic;
		String nickname;
		public ImageView mAuthorView;
		public ImageView mBottleType;
		public TextView mNickname;
		public TextView mTag;
		public ImageView mBTFavType;
		public TextView mMessage;
		public TextView mCopyTips;
		public TextView mood;
		public LinearLayout mBottleContent;
		public LinearLayout mPhotoWrapper;
		public ImageView mPhotoView;
		public TextView mLocation;
		public TextView mDistance;

		public LinearLayout mLockedPhotoLayout;
		public ImageView mLockedPhoto;
		public Button mLockedPhotoTip;
		public LinearLayout mLikeLayout;
		public ImageView mLikeIcon;
		public LinearLayout mUnopened_content;
		public TextView mOpen_tips;
		public Button mOpen;
		public Button mDrop;
		public RelativeLayout mFeedComment;
		public Button mComment;
		public Button mCopy;
		public Button mForward;
		public HorizontalListView mLikeGrid;
		public View line_grid;
		public View line_bt_comment;
		public RelativeLayout mfeed_item_comment_more;
		public TextView comments_ellipsis_text;
		public LinearLayout mfeed_comment_layout;
		TextView text;
		public ImageView mOpAvatar;
		TextView time;
		public TextView mOpDistance;
		TextView status;
		public TextView mFeedContent;
		public LinearLayout mOp_layout;
		public LinearLayout mOp_location;
		public TextView mOplocation;
		public ImageView feed_comment_pic;
		public RelativeLayout rl_content_detail;
		public RelativeLayout rl_bottle_comment_photo;

		LinearLayout ll_match_content;
		Button bt_match_poke;
		Button bt_match_ex_photo;
	}

	/**
	 * Row adapter for the list-style MenuDialogs, used when the caller handles item clicks on the
	 * dialog's ListView directly. Each row shows one title from the array, in array order, so the
	 * click index maps back to the same array.
	 */
	public class MenuAdapter extends BaseAdapter {

		private String[] titleList;

		/**
		 * Keeps the array as given; the row count is its length, and an empty array gives an empty
		 * menu.
		 */
		public MenuAdapter(String[] pokeList) {

			this.titleList = pokeList;
		}

		@Override
		public int getCount() {
			return titleList.length;
		}

		@Override
		public Object getItem(int arg0) {
			return titleList[arg0];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a row view when offered, otherwise inflates menu_list_item with the application
		 * context and tags it with its holder.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = (View) LayoutInflater.from(context
						.getApplicationContext()).inflate(
						R.layout.menu_list_item, null);
				holder = new ViewHolder();
				holder.tv_poke_title = (TextView) convertView
						.findViewById(R.id.tv_menu_title);
				convertView.setTag(holder);
			}
			// The first row is highlighted with a blue background and white text; every other row
			// is reset to the plain background and black text, which matters when a recycled
			// first-row view is shown at another position.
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

		/**
		 * Separate from the outer ViewHolder; inside MenuAdapter the name refers to this one-field
		 * holder.
		 */
		public class ViewHolder {
			TextView tv_poke_title;
		}
	}
}
