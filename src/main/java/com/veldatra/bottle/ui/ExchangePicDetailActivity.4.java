package com.veldatra.bottle.ui;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.ExFeedPicEntry;
import com.veldatra.bottle.domain.ExPicFeedEntry;
import com.veldatra.bottle.domain.ExchangePicInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;
import java.util.List;

/**
 * Screen for one picture exchange. setMoreFeed builds one row per feed entry, each with its own
 * nested list of picture comments.
 */
public class ExchangePicDetailActivity extends BasicActivity implements
		BasicUIEvent, Handler.Callback, View.OnClickListener {

	/**
	 * Passed unchanged to doPhotoAction when a feed picture is tapped.
	 */
	public int exsid;
	private LinearLayout feed_comment;
	/**
	 * Passed to doPhotoAction and doLikePhoto. These calls use this activity's value, not the uid
	 * of the entry that was tapped.
	 */
	private int ouid;
	/**
	 * Must be loaded before a like is confirmed, because the like action reads the exsid from
	 * here.
	 */
	private ExchangePicInfo mExPicInfo;

	/**
	 * 0-myexfeed
	 * 
	 * 1-myexfeed_allowtuya_and_not_enabletuya
	 * 
	 * 2-myexfeed_allowtuya_and_enabletuya
	 * 
	 * 3-myexfeed_otherspic
	 * 
	 * 4-myexfeed_otherspic_allowtuya
	 */
	private enum Status {
		/**
		 * The numbers in the list above follow this declaration order, so keep the two in step
		 * when reordering or inserting.
		 */
		exchange_pic_feed, exchange_pic_feed_my_allowtuya_and_not_enabletuya, exchange_pic_feed_my_allowtuya_and_enabletuya, exchange_pic_feed_other, exchange_pic_feed_other_allowtuya
	}

	/**
	 * Appends one row per entry to feed_comment; rows already there stay. An empty list adds
	 * nothing, and a null list throws.
	 */
	private void setMoreFeed(final List<ExFeedPicEntry> mExFeedPicEntries) {
		for (int i = 0; i < mExFeedPicEntries.size(); i++) {
			// Final because the click listeners created below capture it.
			final ExFeedPicEntry mExFeedPicEntry = mExFeedPicEntries.get(i);

			// Inflating with a null root drops the layout params of the item's root, so addView
			// later gives it the container's defaults.
			View feed_child = LayoutInflater.from(this).inflate(
					R.layout.exchange_comments_item, null);

			TextView mFeedAvatar = (TextView) feed_child
					.findViewById(R.id.tv_feed_comment_nickname);
			TextView mFeedComment = (TextView) feed_child
					.findViewById(R.id.tv_feed_comment_content);

			// The nickname stays empty when missing, so the rendered line then starts with the
			// separating space.
			String feed_nickname = "";
			// Other users' names are shown in red and the logged-in user's own name in blue.
			if (mExFeedPicEntry.getExfeed_uid() != AppContext.getInstance()
					.getLogin_uid()) {
				if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_nickname())) {
					feed_nickname = "<font color='" + "#DA4A37" + "'>"
							+ mExFeedPicEntry.getExfeed_nickname() + "</font>";
				}
			} else {
				if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_nickname())) {
					feed_nickname = "<font color='" + "#3F99D8" + "'>"
							+ mExFeedPicEntry.getExfeed_nickname() + "</font>";
				}
			}
			// Three layouts. Content present: content on the first line, comment (if any) on the
			// second. Only a comment: everything on the first line and the second hidden.
			// Otherwise: first line only.
			if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_content())) {
				mFeedAvatar.setText(Html.fromHtml(feed_nickname + " "
						+ mExFeedPicEntry.getExfeed_content()));
				if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_comment())) {
					mFeedComment.setVisibility(View.VISIBLE);
					String commentTips = TextUtil
							.R("exchange_feed_comment_title");
					String comment = mExFeedPicEntry.getExfeed_comment();
					// The label is colored across its whole length. EXCLUSIVE_EXCLUSIVE keeps the
					// comment appended after it from inheriting that color.
					Spannable span = new SpannableString(commentTips);
					span.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.txt_content_red)), 0, commentTips
									.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Spannable span2 = FaceConversionUtil.getInstace()
							.getExpressionString(this, comment);
					// append adds to the current text, so clearing first makes the label the first
					// span.
					mFeedComment.setText(null);
					mFeedComment.append(span);
					mFeedComment.append(span2);
					// setTextColor only affects text without its own color span. The red label
					// stays red, and an unread entry turns the rest red too.
					if (mExFeedPicEntry.getExfeed_isnew() == 1) {
						mFeedComment.setTextColor(getResources().getColor(
								R.color.txt_content_red));
					} else {
						mFeedComment.setTextColor(getResources().getColor(
								R.color.black));
					}
				} else {
					mFeedComment.setVisibility(View.GONE);
				}
			} else if (TextUtils.isEmpty(mExFeedPicEntry.getExfeed_content())
					&& !TextUtils.isEmpty(mExFeedPicEntry.getExfeed_comment())) {
				// This path uses the nickname directly rather than through HTML, so it must not be
				// null here.
				Spannable span;
				if (mExFeedPicEntry.getExfeed_uid() != AppContext.getInstance()
						.getLogin_uid()) {
					span = new SpannableString(mExFeedPicEntry
							.getExfeed_nickname());
					span.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.txt_content_red)),
							0,
							mExFeedPicEntry.getExfeed_nickname().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					span = new SpannableString(mExFeedPicEntry
							.getExfeed_nickname());
					span.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.txt_content_blue)),
							0,
							mExFeedPicEntry.getExfeed_nickname().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				String commentTips = TextUtil
						.R("exchange_feed_comment_title");
				String comment = mExFeedPicEntry.getExfeed_comment();
				Spannable span2 = new SpannableString(commentTips);
				span2.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.txt_content_red)), 0,
						commentTips.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Spannable span3 = FaceConversionUtil.getInstace()
						.getExpressionString(this, comment);
				mFeedAvatar.setText(null);
				mFeedAvatar.append(span);
				// Single space between the name and the comment label, e.g. "name" + " " + label +
				// comment.
				mFeedAvatar.append(" ");
				mFeedAvatar.append(span2);
				mFeedAvatar.append(span3);
				if (mExFeedPicEntry.getExfeed_isnew() == 1) {
					mFeedAvatar.setTextColor(getResources().getColor(
							R.color.txt_content_red));
				} else {
					mFeedAvatar.setTextColor(getResources().getColor(
							R.color.black));
				}

				mFeedComment.setVisibility(View.GONE);
			} else {
				mFeedAvatar.setText(Html.fromHtml(feed_nickname + " "
						+ mExFeedPicEntry.getExfeed_content()));
				mFeedComment.setVisibility(View.GONE);
			}

			TextView mFeedTime = (TextView) feed_child
					.findViewById(R.id.tv_feed_comment_time);
			mFeedTime.setText(mExFeedPicEntry.getExfeed_time() + " "
					+ mExFeedPicEntry.getExfeed_location());
			// Only rows with a location get a tap menu. Without one the time line is inert.
			if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_location()))
				mFeedTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When deletion is allowed, the menu gets a second item. Index 0 opens the
						// map and any other index clears the location.
						if (mExFeedPicEntry.getLocation_delete_enable() == 1) {
							Context dialogContext = new ContextThemeWrapper(
									ExchangePicDetailActivity.this,
									android.R.style.Theme_Light);
							String[] choices = null;
							choices = new String[2];
							choices[0] = ExchangePicDetailActivity.this
									.getString(R.string.bottle_txt_check_location);
							choices[1] = ExchangePicDetailActivity.this
									.getString(R.string.bottle_txt_clean_location);
							final MenuDialog dialog = new MenuDialog.Builder(
									dialogContext)
									.setTitle(R.string.system_info)
									.setItems(
											choices,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();

													switch (which) {
													case 0: {
														dialog.dismiss();
														Intent intent = new Intent(
																ExchangePicDetailActivity.this,
																MapViewActivity.class);
														// The extra keys, including the spelling "latidute",
														// must match what the receiving screen reads. Keep
														// them identical in every call.
														intent.putExtra(
																"longitude",
																mExFeedPicEntry
																		.getExfeed_lng());
														intent.putExtra(
																"latidute",
																mExFeedPicEntry
																		.getExfeed_lat());
														intent.putExtra(
																"location",
																mExFeedPicEntry
																		.getExfeed_location());
														startActivity(intent);
													}
														break;
													default: {
														// Event id 21 runs this activity's location-clearing
														// request, with the whole entry as its argument.
														UICore.eventTask(
																ExchangePicDetailActivity.this,
																ExchangePicDetailActivity.this,
																21,
																"",
																mExFeedPicEntry);
													}
														break;
													}
												}
											}).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						} else {
							Context dialogContext = new ContextThemeWrapper(
									ExchangePicDetailActivity.this,
									android.R.style.Theme_Light);
							String[] choices = null;
							choices = new String[1];
							choices[0] = ExchangePicDetailActivity.this
									.getString(R.string.bottle_txt_check_location);
							final MenuDialog dialog = new MenuDialog.Builder(
									dialogContext)
									.setTitle(R.string.system_info)
									.setItems(
											choices,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													Intent intent = new Intent(
															ExchangePicDetailActivity.this,
															MapViewActivity.class);
													intent.putExtra(
															"longitude",
															mExFeedPicEntry
																	.getExfeed_lng());
													intent.putExtra(
															"latidute",
															mExFeedPicEntry
																	.getExfeed_lat());
													intent.putExtra(
															"location",
															mExFeedPicEntry
																	.getExfeed_location());
													startActivity(intent);
												}
											}).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					}
				});

			ImageView mFeedCommentAvatar = (ImageView) feed_child
					.findViewById(R.id.comment_profile_photo);
			// Any failure while starting the load falls back to the small default avatar.
			try {
				imageLoader.displayImage(mExFeedPicEntry.getExfeed_avatar(),
						mFeedCommentAvatar, Utility.getOptions_avatar(),
						Utility.getImageLoadingListenerInstance());
			} catch (Exception e) {
				e.printStackTrace();
				mFeedCommentAvatar
						.setImageResource(R.drawable.avatar_default_small);
			}
			mFeedCommentAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent spaceIntent = new Intent(
							ExchangePicDetailActivity.this,
							UserSpaceActivity.class);
					spaceIntent.putExtra("ouid", mExFeedPicEntry.getExfeed_uid());
					startActivity(spaceIntent);
				}
			});
			// 图片展示区域
			RelativeLayout exFeedPicContent = (RelativeLayout) feed_child
					.findViewById(R.id.rl_exchange_feed_type);
			String photo_url = mExFeedPicEntry.getExfeed_pic();
			String photo_url2 = mExFeedPicEntry.getExfeed_pic_poke();
			// The full picture takes precedence. The poke picture is shown only when there is no
			// full picture, and the area is hidden when neither exists.
			if (photo_url != null && photo_url.length() > 0) {
				exFeedPicContent.setVisibility(View.VISIBLE);
				RelativeLayout rl_bottle_content_photo = (RelativeLayout) feed_child
						.findViewById(R.id.rl_bottle_content_photo);
				LinearLayout ll_bottle_photo_locked = (LinearLayout) feed_child
						.findViewById(R.id.ll_bottle_photo_locked);
				Button comment_button_exchange = (Button) feed_child
						.findViewById(R.id.comment_button_exchange);
				LinearLayout comment_button_like = (LinearLayout) feed_child
						.findViewById(R.id.comment_button_like);
				// A locked picture is never displayed. Instead an exchange button opens the
				// request screen for the entry's author.
				if (mExFeedPicEntry.getExfeed_pic_locked() == 1) { // 图片加密
					comment_button_like.setVisibility(View.GONE);
					rl_bottle_content_photo.setVisibility(View.GONE);
					ll_bottle_photo_locked.setVisibility(View.VISIBLE);
					comment_button_exchange.setVisibility(View.VISIBLE);
					comment_button_exchange
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intentPhoto = new Intent(
											ExchangePicDetailActivity.this,
											ExpandEditActivity.class);
									Bundle bundlePhoto = new Bundle();
									// The receiving screen chooses its mode from this from_type
									// value.
									bundlePhoto.putString("from_type",
											"apply_picex");
									bundlePhoto.putInt("ouid",
											mExFeedPicEntry.getExfeed_uid());
									intentPhoto.putExtras(bundlePhoto);
									startActivity(intentPhoto);
								}
							});
				} else {
					ll_bottle_photo_locked.setVisibility(View.GONE);
					comment_button_exchange.setVisibility(View.GONE);
					rl_bottle_content_photo.setVisibility(View.VISIBLE);
					comment_button_like.setVisibility(View.VISIBLE);

					ImageView exFeedPicView = (ImageView) feed_child
							.findViewById(R.id.photo);
					imageLoader.displayImage(mExFeedPicEntry.getExfeed_pic(),
							exFeedPicView, Utility.getOptions_pic(),
							Utility.getImageLoadingListenerInstance());

					exFeedPicView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The default status also covers the user's own pictures whose tuya
							// flags match neither pair below.
							Status status = Status.exchange_pic_feed;
							if (mExFeedPicEntry.getExfeed_uid() == AppContext
									.getInstance().getLogin_uid()) {
								// Own pictures: enabletuya 1 with allowtuya 1 maps to status 2,
								// enabletuya 2 with allowtuya 1 maps to status 1, and anything
								// else stays 0.
								if (mExFeedPicEntry.getExfeed_pic_enabletuya() == 1
										&& mExFeedPicEntry
												.getExfeed_pic_allowtuya() == 1) {
									status = Status.exchange_pic_feed_my_allowtuya_and_enabletuya;
								} else if (mExFeedPicEntry
										.getExfeed_pic_enabletuya() == 2
										&& mExFeedPicEntry
												.getExfeed_pic_allowtuya() == 1) {
									status = Status.exchange_pic_feed_my_allowtuya_and_not_enabletuya;
								}
								doPhotoAction(ouid, mExFeedPicEntry, status,
										exsid);
							} else {
								// Others' pictures: allowtuya 1 maps to status 4, and any other
								// value maps to 3.
								if (mExFeedPicEntry.getExfeed_pic_allowtuya() == 1) {
									status = Status.exchange_pic_feed_other_allowtuya;
								} else {
									status = Status.exchange_pic_feed_other;
								}
								doPhotoAction(ouid, mExFeedPicEntry, status,
										exsid);
							}
						}
					});

					// The like button appears only when the server allows it. Otherwise it is made
					// invisible but keeps its space in the row.
					if (mExFeedPicEntry.getExfeed_like_enable() == 1) {
						comment_button_like.setVisibility(View.VISIBLE);
						comment_button_like.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.photo_pill));
						ImageView mLikeIcon = (ImageView) feed_child
								.findViewById(R.id.comment_button_like_icon);
						mLikeIcon.setVisibility(View.VISIBLE);
						mLikeIcon.setImageResource(R.drawable.like_gray2);
						comment_button_like
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Context dialogContext = new ContextThemeWrapper(
												ExchangePicDetailActivity.this,
												android.R.style.Theme_Light);
										String[] choices = null;
										choices = new String[1];
										choices[0] = ExchangePicDetailActivity.this
												.getString(R.string.exchange_like_photo_tips);
										final MenuDialog dialog = new MenuDialog.Builder(
												dialogContext)
												.setTitle(
														R.string.system_info)
												.setItems(
														choices,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();

																// The menu has a single item, so only index 0
																// triggers the like.
																if (which == 0) {
																	// The exsid comes from mExPicInfo, not from the
																	// exsid field.
																	doLikePhoto(
																			mExFeedPicEntry
																					.getExfeed_picid(),
																			ouid,
																			mExPicInfo
																					.getExs_info()
																					.getExsid());
																}
															}
														}).create();
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									}
								});
					} else {
						comment_button_like.setVisibility(View.INVISIBLE);
					}
				}
			} else if (!TextUtils.isEmpty(photo_url2)) {
				exFeedPicContent.setVisibility(View.VISIBLE);
				RelativeLayout rl_bottle_content_photo = (RelativeLayout) feed_child
						.findViewById(R.id.rl_bottle_content_photo);
				LinearLayout ll_bottle_photo_locked = (LinearLayout) feed_child
						.findViewById(R.id.ll_bottle_photo_locked);
				Button comment_button_exchange = (Button) feed_child
						.findViewById(R.id.comment_button_exchange);
				LinearLayout comment_button_like = (LinearLayout) feed_child
						.findViewById(R.id.comment_button_like);
				// A poke picture has no lock, no exchange button and no like button, and it is
				// drawn on a transparent background.
				ll_bottle_photo_locked.setVisibility(View.GONE);
				comment_button_exchange.setVisibility(View.GONE);
				rl_bottle_content_photo.setVisibility(View.VISIBLE);
				rl_bottle_content_photo
						.setBackgroundResource(R.drawable.transparent_none);
				comment_button_like.setVisibility(View.GONE);

				ImageView exFeedPicView = (ImageView) feed_child
						.findViewById(R.id.photo);
				imageLoader.displayImage(mExFeedPicEntry.getExfeed_pic_poke(),
						exFeedPicView, Utility.getOptions_pic(),
						Utility.getImageLoadingListenerInstance());
				exFeedPicView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						// The thumbnail is taken from the loader's memory cache. If it is missing
						// or conversion throws, null is sent and the full-size URL is still
						// passed.
						byte[] tempBytes = null;
						try {
							tempBytes = ServiceUtils.BitmapTobytes((Bitmap) imageLoader.getMemoryCache().get(mExFeedPicEntry.getExfeed_pic_poke()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(
								ExchangePicDetailActivity.this,
								TranslucentActivity.class);
						intent.putExtra("thumbnail", tempBytes);
						intent.putExtra("pic_big", mExFeedPicEntry.getExfeed_pic_poke());
						startActivity(intent);
						// Must follow startActivity to apply the popup animation to this
						// transition.
						overridePendingTransition(R.anim.popup_enter,
								R.anim.popup_exit);
					}
				});
			} else {
				exFeedPicContent.setVisibility(View.GONE);
			}

			// 留言
			LinearLayout ll_exchange_feed_comment = (LinearLayout) feed_child
					.findViewById(R.id.ll_exchange_feed_comment);
			List<ExPicFeedEntry> exPicFeed = mExFeedPicEntry
					.getExpicfeeds_list();
			// Nested comments on this entry's picture. A null or empty list leaves the container
			// empty.
			if (exPicFeed != null && exPicFeed.size() > 0) {

				for (int j = 0; j < exPicFeed.size(); j++) {
					final ExPicFeedEntry mExPicFeedEntry = exPicFeed.get(j);

					View picFeedItem = LayoutInflater.from(this).inflate(
							R.layout.exchange_pic_comments_item, null);
					ImageView mLink = (ImageView) picFeedItem
							.findViewById(R.id.iv_feed_comment_white);

					// Type 2 shows the red like icon and type 3 the black one. 0, 1 and any other
					// value share the plain feed icon.
					switch (mExPicFeedEntry.getExpicfeed_type()) {
					case 0:
						mLink.setImageResource(R.drawable.feed_white);
						break;
					case 1:
						mLink.setImageResource(R.drawable.feed_white);
						break;
					case 2:
						mLink.setImageResource(R.drawable.like_red2);
						break;
					case 3:
						mLink.setImageResource(R.drawable.like_black2);
						break;
					default:
						mLink.setImageResource(R.drawable.feed_white);
						break;
					}

					TextView picFeedNickname = (TextView) picFeedItem
							.findViewById(R.id.tv_feed_comment_nickname);
					String picfeedex_content = "";
					// Content is HTML-encoded before wrapping, so its characters show literally.
					// Unread content is wrapped in red.
					if (mExPicFeedEntry.getExpicfeed_isnew() == 1) {
						picfeedex_content = "<font color='" + "#DA4A37" + "'>"
								+ TextUtil.htmlEncode(mExPicFeedEntry.getExpicfeed_content()) + "</font>";
					} else {
						picfeedex_content = TextUtil.htmlEncode(mExPicFeedEntry
								.getExpicfeed_content());
					}

					String picFeedNameStr = "";
					if (mExPicFeedEntry.getExpicfeed_uid() != AppContext
							.getInstance().getLogin_uid()) {
						if (!TextUtils.isEmpty(mExPicFeedEntry
								.getExpicfeed_nickname())) {
							picFeedNameStr = "<font color='" + "#DA4A37" + "'>"
									+ mExPicFeedEntry.getExpicfeed_nickname()
									+ "</font>";
						}
					} else {
						if (!TextUtils.isEmpty(mExPicFeedEntry
								.getExpicfeed_nickname())) {
							picFeedNameStr = "<font color='" + "#3F99D8" + "'>"
									+ mExPicFeedEntry.getExpicfeed_nickname()
									+ "</font>";
						}
					}
					TextView picComment = (TextView) picFeedItem
							.findViewById(R.id.tv_feed_comment_content);

					// Same three layouts as the outer row, except the second line is shown only
					// when both content and comment are present.
					if (!TextUtils.isEmpty(mExPicFeedEntry
							.getExpicfeed_content())
							&& !TextUtils.isEmpty(mExPicFeedEntry
									.getExpicfeed_comment())) {
						picFeedNickname.setText(Html.fromHtml(picFeedNameStr
								+ " " + picfeedex_content));
						picComment.setVisibility(View.VISIBLE);
						String commentTips = TextUtil
								.R("exchange_feed_comment_title");
						String comment = mExPicFeedEntry.getExpicfeed_comment();
						Spannable span = new SpannableString(commentTips);
						span.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.txt_content_red)), 0, commentTips
										.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						Spannable span2 = FaceConversionUtil.getInstace()
								.getExpressionString(this, comment);
						picComment.setText(null);
						picComment.append(span);
						picComment.append(span2);
						if (mExPicFeedEntry.getExpicfeed_isnew() == 1) {
							picComment.setTextColor(getResources().getColor(
									R.color.txt_content_red));
						} else {
							picComment.setTextColor(getResources().getColor(
									R.color.black));
						}

					} else if (TextUtils.isEmpty(mExPicFeedEntry
							.getExpicfeed_content())
							&& !TextUtils.isEmpty(mExPicFeedEntry
									.getExpicfeed_comment())) {
						// When only a comment exists, it moves to the first line and the second
						// line is hidden.
						picComment.setVisibility(View.GONE);
						// Requires a non-null nickname, as in the outer row.
						Spannable span;
						if (mExPicFeedEntry.getExpicfeed_uid() != AppContext
								.getInstance().getLogin_uid()) {
							span = new SpannableString(mExPicFeedEntry
									.getExpicfeed_nickname());
							span.setSpan(
									new ForegroundColorSpan(getResources()
											.getColor(R.color.txt_content_red)),
									0, mExPicFeedEntry.getExpicfeed_nickname()
											.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							span = new SpannableString(mExPicFeedEntry
									.getExpicfeed_nickname());
							span.setSpan(
									new ForegroundColorSpan(getResources()
											.getColor(R.color.txt_content_blue)),
									0, mExPicFeedEntry.getExpicfeed_nickname()
											.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						String commentTips = TextUtil
								.R("exchange_feed_comment_title");
						String comment = mExPicFeedEntry.getExpicfeed_comment();
						Spannable span2 = new SpannableString(commentTips);
						span2.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.txt_content_red)), 0,
								commentTips.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						Spannable span3 = FaceConversionUtil.getInstace()
								.getExpressionString(this, comment);
						picFeedNickname.setText(null);
						picFeedNickname.append(span);
						picFeedNickname.append(" ");
						picFeedNickname.append(span2);
						picFeedNickname.append(span3);
						if (mExPicFeedEntry.getExpicfeed_isnew() == 1) {
							picFeedNickname.setTextColor(getResources().getColor(
									R.color.txt_content_red));
						} else {
							picFeedNickname.setTextColor(getResources().getColor(
									R.color.black));
						}
					} else {
						picFeedNickname.setText(Html.fromHtml(picFeedNameStr
								+ " " + picfeedex_content));
						picComment.setVisibility(View.GONE);
					}

					// The location is prefixed with "@" and joined to the time, e.g. time "10:30"
					// and location "Park" give "#10:30@Park".
					String s;
					if (TextUtils.isEmpty(mExPicFeedEntry
							.getExpicfeed_location())) {
						s = "";
					} else {
						s = "@" + mExPicFeedEntry.getExpicfeed_location();
					}

					TextView picCommentTime = (TextView) picFeedItem
							.findViewById(R.id.tv_feed_comment_time);

					// With no time the text is left untouched, even if a location exists.
					if (!TextUtils.isEmpty(mExPicFeedEntry
							.getExpicfeed_time())) {
						picCommentTime.setText("#"
								+ mExPicFeedEntry.getExpicfeed_time() + s);
					}

					// A tap listener is attached only when a location suffix was built.
					if (s.length() > 0) {
						// Final copy so the anonymous listener can capture it.
						final String s1 = s;
						picCommentTime
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (s1.length() > 0) {
											// Uses the nested entry's own deletion flag, separate
											// from the outer entry's.
											if (mExPicFeedEntry
													.getLocation_delete_enable_2() == 1) {
												Context dialogContext = new ContextThemeWrapper(
														ExchangePicDetailActivity.this,
														android.R.style.Theme_Light);
												String[] choices = null;
												choices = new String[2];
												choices[0] = ExchangePicDetailActivity.this
														.getString(R.string.bottle_txt_check_location);
												choices[1] = ExchangePicDetailActivity.this
														.getString(R.string.bottle_txt_clean_location);
												final MenuDialog dialog = new MenuDialog.Builder(
														dialogContext)
														.setTitle(
																R.string.system_info)
														.setItems(
																choices,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();

																		switch (which) {
																		case 0: {
																			dialog.dismiss();
																			Intent intent = new Intent(
																					ExchangePicDetailActivity.this,
																					MapViewActivity.class);
																			intent.putExtra(
																					"longitude",
																					mExPicFeedEntry
																							.getExpicfeed_lng());
																			intent.putExtra(
																					"latidute",
																					mExPicFeedEntry
																							.getExpicfeed_lat());
																			intent.putExtra(
																					"location",
																					mExPicFeedEntry
																							.getExpicfeed_location());
																			startActivity(intent);
																		}
																			break;
																		default: {
																			// Event id 18 runs this activity's location-clearing
																			// request for a nested comment, with that comment
																			// entry as its argument.
																			UICore.eventTask(
																					ExchangePicDetailActivity.this,
																					ExchangePicDetailActivity.this,
																					18,
																					"",
																					mExPicFeedEntry);
																		}
																			break;
																		}
																	}
																}).create();
												dialog.setCanceledOnTouchOutside(true);
												dialog.show();
											} else {
												Context dialogContext = new ContextThemeWrapper(
														ExchangePicDetailActivity.this,
														android.R.style.Theme_Light);
												String[] choices = null;
												choices = new String[1];
												choices[0] = ExchangePicDetailActivity.this
														.getString(R.string.bottle_txt_check_location);
												final MenuDialog dialog = new MenuDialog.Builder(
														dialogContext)
														.setTitle(
																R.string.system_info)
														.setItems(
																choices,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																		Intent intent = new Intent(
																				ExchangePicDetailActivity.this,
																				MapViewActivity.class);
																		intent.putExtra(
																				"longitude",
																				mExPicFeedEntry
																						.getExpicfeed_lng());
																		intent.putExtra(
																				"latidute",
																				mExPicFeedEntry
																						.getExpicfeed_lat());
																		intent.putExtra(
																				"location",
																				mExPicFeedEntry
																						.getExpicfeed_location());
																		startActivity(intent);
																	}
																}).create();
												dialog.setCanceledOnTouchOutside(true);
												dialog.show();
											}
										}
									}
								});
					}

					// Nested comments go into their parent row, and that row is added to the page
					// only after all of them are built.
					ll_exchange_feed_comment.addView(picFeedItem);
				}
			}
			feed_comment.addView(feed_child);
		}
	}
}
