package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.BottleFeedListEntry;
import com.veldatra.bottle.domain.BottleInfoEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import java.util.List;

@TargetApi(8)
/**
 * 单条瓶子
 * 
 */
public class BottleDetailActivity extends BasicActivity implements
		BasicUIEvent, View.OnClickListener, Handler.Callback {
	private static final String TAG = BottleDetailActivity.class
			.getSimpleName();

	private LinearLayout  mFeedCommentContent;
	private BottleInfoEntry bottleInfoEntry;

	private int commentId;

	private Bitmap bitmap;

	private PushBroadcastReceiver receiver;
	private String location;
	private RelativeLayout rl_bottle_content_photo;

	/**
	 * Builds one row per feed entry and appends it to mFeedCommentContent without clearing
	 * existing rows, so a second call adds rows after the first. A null list throws; an empty list
	 * adds nothing.
	 */
	private void setMoreFeeds(List<BottleFeedListEntry> mListEntries2) {
		for (int i = 0; i < mListEntries2.size(); i++) {
			final BottleFeedListEntry message = mListEntries2.get(i);
			View convertView = LayoutInflater.from(BottleDetailActivity.this)
					.inflate(R.layout.bottle_comment_list_detail_item, null);
			final ImageView mAuthorView = (ImageView) convertView
					.findViewById(R.id.comment_profile_photo);
			imageLoader.displayImage(message.getFeed_avatar(), mAuthorView,
					Utility.getOptions_avatar(),
					Utility.getImageLoadingListenerInstance());
			mAuthorView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (message.getFeed_uid() != AppContext.getInstance()
							.getLogin_uid()) {
						Context contextThemeWrapper = new ContextThemeWrapper(
								BottleDetailActivity.this,
								android.R.style.Theme_Light);
						String[] strs = new String[2];
						strs[0] = getString(R.string.user_space_poke);
						strs[1] = message.getFeed_nickname() + getString(R.string.user_info_space);
						ListAdapter mAdapter = new MenuAdapter(strs);
						com.veldatra.bottle.widget.MenuDialog.Builder menuDialog = new com.veldatra.bottle.widget.MenuDialog.Builder(
								BottleDetailActivity.this);
						final com.veldatra.bottle.widget.MenuDialog dialog = menuDialog.setTitle(R.string.system_info).setItems(mAdapter).create();
						// The item listener is attached to the builder's list view after create().
						// Each item dismisses the dialog before starting the next screen.
						menuDialog.getmListView().setOnItemClickListener(
								new AdapterView.OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> arg0,
											View arg1,
											int which, long arg3) {
										dialog.dismiss();
										if (which == 0) {
											Intent intent = new Intent(
													BottleDetailActivity.this,
													PokeActivity.class);
											// A poke on a user sends type 0 with the user id as
											// objid. A poke on a comment sends type 4 with the
											// comment id instead.
											intent.putExtra("type", 0);
											intent.putExtra("objid",message.getFeed_uid());
											startActivity(intent);
										} else {
											Intent intent1 = new Intent(BottleDetailActivity.this,UserSpaceActivity.class);
											intent1.putExtra("ouid", message.getFeed_uid());
											startActivity(intent1);
										}
									}
								});
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					} else {
						Intent intent1 = new Intent(BottleDetailActivity.this,UserSpaceActivity.class);
						intent1.putExtra("ouid", message.getFeed_uid());
						startActivity(intent1);
					}
				}
			});
			final ImageView mLink = (ImageView) convertView
					.findViewById(R.id.iv_feed_comment_white);
			final TextView mfeedContent = (TextView) convertView
					.findViewById(R.id.tv_comment_feed_content);
			final TextView mfeedTime = (TextView) convertView
					.findViewById(R.id.tv_comment_feed_time);
			final TextView mfeedReplyComment = (TextView) convertView
					.findViewById(R.id.tv_comment_feed_reply);
			final ImageView mfeedReplyPhoto = (ImageView) convertView
					.findViewById(R.id.photo);

			final Button feed_reply_comment = (Button) convertView
					.findViewById(R.id.feed_reply_comment);
			final Button feed_report_comment = (Button) convertView
					.findViewById(R.id.feed_report_comment);
			final Button feed_prohibit_look = (Button) convertView
					.findViewById(R.id.feed_prohibit_look);
			final Button feed_delete_comment = (Button) convertView
					.findViewById(R.id.feed_delete_comment);
			final RelativeLayout comment_content_photo = (RelativeLayout) convertView
					.findViewById(R.id.rl_bottle_content_photo);

			String nickName = "", time = "";
			// This local location shadows the field of the same name, so the field is never
			// changed here.
			String  feed_content = "", location = "";
			ServiceUtils.dout(TAG + " message.getFeed_avatar():"
					+ message.getFeed_avatar());
			// Other users' nicknames are shown in #DA4A37 and the user's own in #3F99D8. An empty
			// or null nickname adds no prefix.
			if (message.getFeed_uid() != AppContext.getInstance()
					.getLogin_uid()) {
				if (message.getFeed_nickname() != null
						&& message.getFeed_nickname().length() > 0) {
					nickName = "<font color='#DA4A37'>"
							+ message.getFeed_nickname() + "</font>";
				}
			} else {
				if (message.getFeed_nickname() != null
						&& message.getFeed_nickname().length() > 0) {
					nickName = "<font color='#3F99D8'>"
							+ message.getFeed_nickname() + "</font>";
				}
			}
			if (message.getFeed_time() != null
					&& message.getFeed_time().length() > 0) {
				// Time gets a " #" prefix and location a " @" prefix. Location is trimmed before
				// its emptiness check, so whitespace alone is dropped; time is not trimmed. For
				// example, time "3m" and location "Paris" render as " #3m @Paris".
				time = "<font color='#666666'>" + " #"
						+ message.getFeed_time() + "</font>";
			}
			if (message.getFeed_location() != null
					&& message.getFeed_location().trim().length() > 0) {
				location = "<font color='#666666'>" + " @"
						+ message.getFeed_location() + "</font>";
			}
			// New entries are coloured #DA4A37. Content passes through ToDBC and then htmlEncode
			// before Html.fromHtml parses the joined string, e.g. "<font
			// color='#DA4A37'>Ann</font>hi".
			if (message.getFeed_isnew() == 1) {
				feed_content = "<font color='#DA4A37'>"
						+ TextUtil
								.htmlEncode(TextUtil.ToDBC(message
										.getFeed_content())) + "</font>";
			} else {
				feed_content = TextUtil.htmlEncode(TextUtil.ToDBC(message
						.getFeed_content()));
			}
			mfeedContent.setText(Html.fromHtml(nickName + feed_content));
			mfeedTime.setText(Html.fromHtml(time + location));

			mfeedTime.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Only entries with location_delete_enable == 1 get a second menu item that
					// clears the location.
					if (message.getLocation_delete_enable() == 1) {
						Context contextThemeWrapper = new ContextThemeWrapper(
								BottleDetailActivity.this,
								android.R.style.Theme_Light);

						String[] strs = new String[2];
						strs[0] = getString(R.string.bottle_txt_check_location);
						strs[1] = getString(R.string.bottle_txt_clean_location);
						// This menu is built on a Theme_Light wrapper instead of the activity
						// itself.
						MenuDialog.Builder menuDialog = new MenuDialog.Builder(contextThemeWrapper);
						final MenuDialog dialog = menuDialog.setTitle(R.string.system_info)
								.setItems(strs, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										if (which == 0) {
											Intent didu = new Intent(
													BottleDetailActivity.this,
													MapViewActivity.class);
											didu.putExtra("longitude",
													message.getFeed_lng());
											// The extra key is spelled "latidute", so
											// MapViewActivity has to read that exact key.
											didu.putExtra("latidute",
													message.getFeed_lat());
											didu.putExtra("location",
													message.getFeed_location());
											startActivity(didu);
										} else {
												// This activity is both the context and the
												// BasicUIEvent handler for event 19, which gets the
												// entry's location objid.
												UICore.eventTask(BottleDetailActivity.this,
														BottleDetailActivity.this,
														19, "",
														message.getLocation_objid());
										}
									}
								}).create();
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();	
					} else {
						Context contextThemeWrapper = new ContextThemeWrapper(
								BottleDetailActivity.this,
								android.R.style.Theme_Light);

						String[] strs = new String[1];
						strs[0] = getString(R.string.bottle_txt_check_location);
						MenuDialog.Builder menuDialog = new MenuDialog.Builder(contextThemeWrapper);
						final MenuDialog dialog = menuDialog.setTitle(R.string.system_info)
								.setItems(strs, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										if (which == 0) {
											Intent didu = new Intent(
													BottleDetailActivity.this,
													MapViewActivity.class);
											didu.putExtra("longitude",
													message.getFeed_lng());
											didu.putExtra("latidute",
													message.getFeed_lat());
											didu.putExtra("location",
													message.getFeed_location());
											startActivity(didu);
										}
									}
								}).create();
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();	
					}
				}
			});
			// Only feed_type 1 gets the reply, report, delete and hide buttons and the picture
			// area. Every other type hides them all and shows mLink.
			if (message.getFeed_type() == 1) {
				 comment_content_photo.setVisibility(View.VISIBLE);
				 mfeedReplyComment.setVisibility(View.VISIBLE);
				 mfeedReplyPhoto.setVisibility(View.VISIBLE);
				// The reply button is hidden on the user's own entries.
				if (message.getFeed_uid() != AppContext.getInstance()
						.getLogin_uid()) {
					feed_reply_comment.setVisibility(View.VISIBLE);
				} else {
					feed_reply_comment.setVisibility(View.GONE);
				}
				mLink.setVisibility(View.GONE);
				if (message.getFeed_replycomment() != null
						&& message.getFeed_replycomment().length() > 0) {
					mfeedReplyComment.setVisibility(View.VISIBLE);
					mfeedReplyComment.setText(TextUtil.ToDBC(message
							.getFeed_replycomment()));
				} else {
					mfeedReplyComment.setVisibility(View.GONE);
				}

				
				// A comment picture takes precedence over a poke picture; with neither, the photo
				// area is hidden.
				if (!TextUtils.isEmpty(message.getFeed_commentpic())) {
					comment_content_photo.setVisibility(View.VISIBLE);
					mfeedReplyPhoto.setVisibility(View.VISIBLE);
					imageLoader.displayImage(message.getFeed_commentpic(),
							mfeedReplyPhoto, Utility.getOptions_avatar(),
							Utility.getImageLoadingListenerInstance());
					mfeedReplyPhoto.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							byte[] tempBytes = null;
							try {
								// The thumbnail comes only from the image loader's memory cache.
								// Any exception leaves tempBytes null, and PhotoDetailActivity
								// still opens with just pic_big.
								tempBytes = ServiceUtils
										.BitmapTobytes((Bitmap) imageLoader
												.getMemoryCache().get(
														message.getFeed_commentpic()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent intent = new Intent(
									BottleDetailActivity.this,
									PhotoDetailActivity.class);
							intent.putExtra("pic_big",
									message.getFeed_commentpic_big());
							intent.putExtra("thumbnail", tempBytes);
							startActivity(intent);
						}
					});
				} else if (!TextUtils.isEmpty(message.getFeed_pokepic())) {
					comment_content_photo.setVisibility(View.VISIBLE);
					mfeedReplyPhoto.setVisibility(View.VISIBLE);
					// The frame background is cleared only for poke pictures.
					comment_content_photo.setBackgroundResource(R.drawable.transparent_none);
					imageLoader.displayImage(message.getFeed_pokepic(),
							mfeedReplyPhoto, Utility.getOptions_pic(),
							Utility.getImageLoadingListenerInstance());
					mfeedReplyPhoto.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Poke pictures always pass a null thumbnail, and pic_big is the poke
							// picture URL itself rather than a separate large version.
							byte[] tempBytes = null;
							Intent intent = new Intent(
									BottleDetailActivity.this,
									TranslucentActivity.class);
							intent.putExtra("thumbnail", tempBytes);
							intent.putExtra("pic_big",
									message.getFeed_pokepic());
							startActivity(intent);
							overridePendingTransition(R.anim.popup_enter,
									R.anim.popup_exit);
						}
					});
				} else {
					comment_content_photo.setVisibility(View.GONE);
					mfeedReplyPhoto.setVisibility(View.GONE);
				}

				feed_reply_comment.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						String[] strs = new String[2];
						strs[0] = getString(R.string.user_space_poke);
						strs[1] = getString(R.string.exchange_feed_comment);
						ListAdapter mAdapter = new MenuAdapter(strs);
						com.veldatra.bottle.widget.MenuDialog.Builder menuDialog = new com.veldatra.bottle.widget.MenuDialog.Builder(
								BottleDetailActivity.this);
						final com.veldatra.bottle.widget.MenuDialog dialog = menuDialog.setTitle(R.string.system_info).setItems(mAdapter).create();
						menuDialog.getmListView().setOnItemClickListener(
								new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> arg0,View arg1,int position, long arg3) {
										dialog.dismiss();
										switch (position) {
										case 0:
											Intent intent = new Intent(BottleDetailActivity.this,PokeActivity.class);
											intent.putExtra("type", 4);
											intent.putExtra("objid",message.getCommentid());
											intent.putExtra("return_type",BottleDetailActivity.class.getSimpleName());
											startActivity(intent);
											break;
										case 1:
											Intent intent1 = new Intent(BottleDetailActivity.this,ExpandEditActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("from_type","reply_comment");
											bundle.putString("return_type","bottledetailactivity");
											bundle.putInt("commentid",message.getCommentid());
											intent1.putExtras(bundle);
											// The reply editor starts for a result with request
											// code 0, and the bundle tells it the reply targets
											// this comment id.
											startActivityForResult(intent1, 0);
											break;
										}
									}
								});
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				});
				if (message.getFeed_report_enable() == 1) {
					feed_report_comment.setVisibility(View.VISIBLE);
					feed_report_comment.setOnClickListener(new View.OnClickListener() {

						public void onClick(View paramView) {
							String messageString;
							// Only the message text depends on whether the logged-in user owns the
							// bottle; confirming always calls chooseReportAction(1).
							// bottleInfoEntry must be non-null by the time this is clicked.
							if (bottleInfoEntry.getBt_uid() != AppContext
									.getInstance().getLogin_uid()) {
								messageString = getString(R.string.bottle_txt_report_comment);
							} else {
								messageString = getString(R.string.bottle_txt_report_and_delete_comment);

							}

							MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);
							final MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
									.setMessage(messageString)
									.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// commentId must be set before chooseReportAction
											// runs, so the report applies to this row's comment.
											commentId = message.getCommentid();
											chooseReportAction(1);
										}
									})
									.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
									.create();
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();
						}
					});
				} else {
					feed_report_comment.setVisibility(View.GONE);
				}
				if (message.getFeed_delete_enable() == 1) {
					// 将评论删除
					feed_delete_comment.setVisibility(View.VISIBLE);
					feed_delete_comment.setOnClickListener(new View.OnClickListener() {

						public void onClick(View paramView) {

							MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);
							final MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
								.setMessage(getString(R.string.bottle_txt_delete_comment_tips))
								.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Confirming hands event 29 with this comment's id to
										// UICore.eventTask.
										UICore.eventTask(BottleDetailActivity.this,BottleDetailActivity.this, 29, "", message.getCommentid());
									}
								})
								.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
							.create();
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();
						}
					});
				} else {
					feed_delete_comment.setVisibility(View.GONE);
				}
				if (message.getFeed_invisible_enable() == 1) {
					feed_prohibit_look.setVisibility(View.VISIBLE);
					feed_prohibit_look.setOnClickListener(new View.OnClickListener() {

						public void onClick(View paramView) {

							MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);
							final MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
									.setMessage(getString(R.string.bottle_txt_prohibit_look_tips))
									.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Confirming hands event 27 with the entry author's
											// uid to UICore.eventTask.
											UICore.eventTask(BottleDetailActivity.this,BottleDetailActivity.this, 27, "",message.getFeed_uid());
										}
									})
									.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
								.create();
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();

						}
					});
				} else {
					feed_prohibit_look.setVisibility(View.GONE);
				}
			} else {
				comment_content_photo.setVisibility(View.GONE);
				mfeedReplyComment.setVisibility(View.GONE);
				mfeedReplyPhoto.setVisibility(View.GONE);
				
				feed_reply_comment.setVisibility(View.GONE);
				feed_prohibit_look.setVisibility(View.GONE);
				feed_report_comment.setVisibility(View.GONE);
				feed_delete_comment.setVisibility(View.GONE);
				mLink.setVisibility(View.VISIBLE);
			}

			// Rows are added in list order. Each handler keeps its own final message, so clicks
			// act on the entry they were built for.
			mFeedCommentContent.addView(convertView);
			mFeedCommentContent.invalidate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled and the field cleared so it cannot be used after destruction.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The catch keeps onDestroy from failing in that case.
		try {
			if (receiver != null)
				unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
