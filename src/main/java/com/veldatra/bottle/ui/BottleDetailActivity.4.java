package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.domain.BottleInfoEntry;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;

/**
 * 瓶子详情页
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class BottleDetailActivity extends BasicActivity implements
		BasicUIEvent, View.OnClickListener, Handler.Callback {

	private static final String TAG = BottleDetailActivity.class
			.getSimpleName();

	private ImageView iv_avater;

	private TextView tv_nickname;

	private ImageView iv_bottle_fav;
	private BottleTypeEntry entry;
	private ImageView iv_bottle_type;
	private TextView tv_message;
	private TextView tv_mood;
	private LinearLayout ll_bottle_location;
	private TextView tv_location;
	private TextView tv_distance;
	private RelativeLayout rl_bottle_content_photo;
	private ImageView iv_photo;
	private TextView topbar_title;
	private TextView tv_tag;

	private LinearLayout rl_like;
	private LinearLayout rl_button_like;
	private LinearLayout ll_bottle_photo_locked;
	private ImageView mLockedPhoto;
	private ImageView iv_like_icon;
	private TextView tv_copy;
	private RelativeLayout rl_bt_detail_content;
	private ImageView iv_map;
	private ImageView iv_menu;
	private LinearLayout ll_botle_op_location;
	MenuDialog mdialog;
	View mContentView;
	private LinearLayout ll_botle_scrfeed;
	
	private Button bt_allow_draw;
	private Button bt_drawing;

	private int type;
	private int btId;
	private String location;
	private float bottle_lat;
	private float bottle_lon;
	private int commentId;

	/**
	 * Fills the whole detail view from one entry. Every listener set here captures bte, so clicks
	 * act on the entry from the latest call that set that listener.
	 */
	private void setViewValue(final BottleInfoEntry bte) {
		rl_bt_detail_content.setVisibility(View.VISIBLE);
		// An empty title leaves the top bar as it was rather than hiding it.
		if (!TextUtils.isEmpty(bte.getBt_title())) {
			topbar_title.setVisibility(View.VISIBLE);
			topbar_title.setText(bte.getBt_title());
		}
		// Any exception thrown in this block is caught at the end, so one bad field stops every
		// section after it from being filled in; the sections already filled in stay as they are.
		try {
			pushNoticeUpdateUI();

			// The avatar opens the owner's space, with the uid passed as "ouid".
			imageLoader.displayImage(bte.getBt_avatar(), iv_avater,
					Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
			iv_avater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BottleDetailActivity.this,
							UserSpaceActivity.class);
					intent.putExtra("ouid", bte.getBt_uid());
					startActivity(intent);
				}
			});
			try {
				BottleTypeTable btt = new BottleTypeTable();
				// A database failure, or a null entry that throws on the next line, falls back to
				// the built-in type-1 icon.
				entry = btt.getBottleType(bte.getBttypeid());
				imageLoader.displayImage(entry.getBttype_sjwicon(),
						iv_bottle_type, Utility.getOptions_bottletypes(),
						Utility.getImageLoadingListenerInstance());
			} catch (Exception e) {
				e.printStackTrace();
				iv_bottle_type.setImageResource(R.drawable.bottle_type_1);
			}

			if (bte.getBt_favor_status() == 1) {
				iv_bottle_fav.setImageResource(R.drawable.bottle_had_favor);
				iv_bottle_fav.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
						UICore.eventTask(BottleDetailActivity.this,
								BottleDetailActivity.this,
								21, "", null);
					}
				});
			} else {
				iv_bottle_fav.setImageResource(R.drawable.bottle_un_favor);
				iv_bottle_fav.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
						UICore.eventTask(BottleDetailActivity.this,
								BottleDetailActivity.this,
								20, "", null);
					}
				});
			}
			// This is the icon and listener the view ends up with. Item 0 of the menu toggles the
			// favourite: event 21 when bt_favor_status is 1 (shown as cancel), event 20 otherwise.
			iv_bottle_fav.setImageResource(R.drawable.bottle_more_icon);
			iv_bottle_fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Another user's bottle gets three items (favourite, drop, report); your own
					// bottle gets two (favourite, delete). Index 2 is therefore only reachable on
					// another user's bottle.
					String menu[] = null;
					if (bte.getBt_uid() != AppContext.getInstance().getLogin_uid()) {
						menu = new String[3];
						if (bte.getBt_favor_status() == 1) {
							menu[0] = getString(R.string.bottle_txt_fav_cancel);
						} else {
							menu[0] = getString(R.string.bottle_txt_fav);
						}
						menu[1] = getString(R.string.bottle_txt_menu_drop);
						menu[2] = getString(R.string.bottle_txt_menu_report);
					} else {
						menu = new String[2];
						if (bte.getBt_favor_status() == 1) {
							menu[0] = getString(R.string.bottle_txt_fav_cancel);
						} else {
							menu[0] = getString(R.string.bottle_txt_fav);
						}
						menu[1] = getString(R.string.bottle_txt_menu_delete);
					}
					MenuDialog mdialog = new MenuDialog.Builder(
							BottleDetailActivity.this)
							.setTitle(R.string.system_info)
							.setItems(menu, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											if (which == 0) {
												if (bte.getBt_favor_status() == 1) {
													UICore.eventTask(
															BottleDetailActivity.this,
															BottleDetailActivity.this,
															21,
															"", null);
												} else {
													UICore.eventTask(
															BottleDetailActivity.this,
															BottleDetailActivity.this,
															20,
															"", null);
												}
											} else if (which == 1) {
												// Index 1 means drop on another user's bottle and
												// delete on your own, so the ownership test is
												// repeated here to match the menu built above. Drop
												// confirms with event 23 and delete with event 25.
												if (bte.getBt_uid() != AppContext
														.getInstance()
														.getLogin_uid()) {
													MenuDialog.Builder alert = new MenuDialog.Builder(
															BottleDetailActivity.this);
													MenuDialog dialog_drop = alert
															.setTitle(
																	getString(R.string.system_info))
															.setMessage(
																	getString(R.string.bottle_txt_drop_bottle_tips))
															.setPositiveButton(
																	getString(R.string.confirm_yes),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																			UICore.eventTask(
																					BottleDetailActivity.this,
																					BottleDetailActivity.this,
																					23,
																					"",
																					null);
																		}
																	})
															.setNegativeButton(
																	getString(R.string.confirm_no),
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																		}
																	}).create();
													dialog_drop
															.setCanceledOnTouchOutside(true);
													dialog_drop.show();
												} else {
													MenuDialog.Builder alert = new MenuDialog.Builder(
															BottleDetailActivity.this);
													MenuDialog dialog_delete = alert
															.setTitle(
																	getString(R.string.system_info))
															.setMessage(
																	getString(R.string.bottle_txt_delete_bottle_tips))
															.setPositiveButton(
																	getString(R.string.confirm_yes),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																			UICore.eventTask(
																					BottleDetailActivity.this,
																					BottleDetailActivity.this,
																					25,
																					"",
																					null);
																		}
																	})
															.setNegativeButton(
																	getString(R.string.confirm_no),
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																		}
																	}).create();
													dialog_delete
															.setCanceledOnTouchOutside(true);
													dialog_delete.show();
												}
											} else if (which == 2) {
												MenuDialog.Builder alert = new MenuDialog.Builder(
														BottleDetailActivity.this);
												MenuDialog dialog_drop = alert
														.setTitle(
																getString(R.string.system_info))
														.setMessage(
																getString(R.string.bottle_txt_report_bottle_tips))
														.setPositiveButton(
																getString(R.string.confirm_yes),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																		chooseReportAction(0);
																	}
																})
														.setNegativeButton(
																getString(R.string.confirm_no),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																}).create();
												dialog_drop
														.setCanceledOnTouchOutside(true);
												dialog_drop.show();
											}
										}
									}).create();
					mdialog.setCanceledOnTouchOutside(true);
					mdialog.show();
				}
			});
			String nickName = "";
			// The nickname colour tells another user's bottle apart from your own. With an empty
			// nickname only the feed text is shown, still parsed as HTML.
			if (bte.getBt_uid() != AppContext.getInstance().getLogin_uid()) {
				if (!TextUtils.isEmpty(bte.getBt_nickname()))
					nickName = "<font color='#DA4A37'>" + bte.getBt_nickname()
							+ "</font>";
			} else {
				if (!TextUtils.isEmpty(bte.getBt_nickname()))
					nickName = "<font color='#3F99D8'>" + bte.getBt_nickname()
							+ "</font>";
			}
			tv_nickname
					.setText(Html.fromHtml(nickName + bte.getBt_feed()));
			// The tag row opens the map at the bottle's own coordinates; with no tag the row is
			// hidden.
			if (!TextUtils.isEmpty(bte.getBt_tag())) {
				tv_tag.setVisibility(View.VISIBLE);
				String locationTips = "<font color='#DA4A37'>"+ TextUtil.R("bottle_txt_location_tips") +"</font>";
				tv_tag.setText(Html.fromHtml(locationTips + bte.getBt_tag()));
				tv_tag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(BottleDetailActivity.this, MapViewActivity.class);
						// The map screen receives the key strings exactly as written here, so any
						// rename must be made on both sides.
						mIntent.putExtra("longitude", bte.getBt_lng());
						mIntent.putExtra("latidute", bte.getBt_lat());
						mIntent.putExtra("location", bte.getBt_location());
						startActivity(mIntent);
					}
				});
			} else 
				tv_tag.setVisibility(View.GONE);
			
		if (!TextUtils.isEmpty(bte.getBt_copy_info())) {
			tv_copy.setVisibility(View.VISIBLE);
			
			String commentTips = TextUtil.R("bottle_txt_forward_tips");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(this
					.getResources().getColor(R.color.txt_content_red));
			SpannableString tips = new SpannableString(commentTips);
			tips.setSpan(redSpan, 0, commentTips.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString emojoString = FaceConversionUtil.getInstace()
					.getExpressionString(this, bte.getBt_copy_info());

			// Clearing first keeps text from piling up when this method runs again for the same
			// view. The span covers only the prefix, and because it is EXCLUSIVE_EXCLUSIVE it does
			// not spread onto the appended body.
			tv_copy.setText(null);
			tv_copy.append(tips);
			tv_copy.append(emojoString);
		} else {
			tv_copy.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(bte.getBt_content())) {
			tv_message.setVisibility(View.VISIBLE);
			
			String messageTips = TextUtil.R("bottle_txt_copy_tips");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(this
					.getResources().getColor(R.color.txt_content_red));
			SpannableString tips = new SpannableString(messageTips);
			tips.setSpan(redSpan, 0, messageTips.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString emojoString = FaceConversionUtil.getInstace()
					.getExpressionString(this, bte.getBt_content());

			tv_message.setText(null);
			tv_message.append(tips);
			tv_message.append(emojoString);
		} else {
			tv_message.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(bte.getBt_doing())) {
			tv_mood.setVisibility(View.VISIBLE);
			
			String moodTips = TextUtil.R("bottle_txt_mood_tips");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(this
					.getResources().getColor(R.color.txt_content_red));
			SpannableString tips = new SpannableString(moodTips);
			tips.setSpan(redSpan, 0, moodTips.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString emojoString = FaceConversionUtil.getInstace()
					.getExpressionString(this, bte.getBt_doing());

			tv_mood.setText(null);
			tv_mood.append(tips);
			tv_mood.append(emojoString);
		} else {
			tv_mood.setVisibility(View.GONE);
		}

		// The line is shown only when a location exists. For example, time "10:20" and location
		// "Park" give "#10:20@Park", and with no time it is just "@Park".
		if ( (!TextUtils.isEmpty(bte.getBt_location()))) {
			String timeLocation = "";
			String time = "";
			String location = "";
			
			if (!TextUtils.isEmpty(bte.getBt_time())) {
				time = '#' + bte.getBt_time();
			}
			if ((!TextUtils.isEmpty(bte.getBt_location()))) {
				location = '@' + bte.getBt_location();
			}
			timeLocation = time+location;
			ll_bottle_location.setVisibility(View.VISIBLE);
			tv_location.setText(timeLocation);
			// The distance label is set together with the location line, so it is hidden along
			// with it when there is no location.
			tv_distance.setText(TextUtil.R("bottle_txt_comment_distance") + " " + bte.getBt_opdistance());
		} else {
			ll_bottle_location.setVisibility(View.GONE);
		}
		
		
		// The forwarding section is shown only when bt_opfeed is non-empty. Tapping it offers a
		// single entry that opens the map at the op coordinates.
		if (!TextUtils.isEmpty(bte.getBt_opfeed())) {
			ll_botle_op_location.setVisibility(View.VISIBLE);
			ll_botle_op_location.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only this dialog wraps the activity in Theme_Light; the other menus use
						// the activity context directly.
						Context context = new ContextThemeWrapper(
								BottleDetailActivity.this,
								android.R.style.Theme_Light);
						String menu[] = null;
						menu = new String[1];
						menu[0] = getString(R.string.bottle_txt_check_location);
						MenuDialog mdialog = new MenuDialog.Builder(context)
								.setTitle(R.string.system_info)
								.setItems(menu, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
												Intent mIntent = new Intent(BottleDetailActivity.this, MapViewActivity.class);
												mIntent.putExtra("longitude", bte.getBt_oplng());
												mIntent.putExtra("latidute", bte.getBt_oplat());
												mIntent.putExtra("location", bte.getBt_oplocation());
												startActivity(mIntent);
											}
										}).create();
						mdialog.setCanceledOnTouchOutside(true);
						mdialog.show();
					}
				});
			
			// line_feed is looked up on the activity, while the section's own views come from
			// mContentView.
			findViewById(R.id.line_feed).setVisibility(View.VISIBLE);
			ImageView mOpAvatar = (ImageView)mContentView.findViewById(R.id.bt_opavatar);
			// If displayImage throws, the click listener is never attached and the default small
			// avatar is shown instead.
			try {
				imageLoader.displayImage(bte.getBt_opavatar(), mOpAvatar,Utility.getOptions_avatar(),Utility.getImageLoadingListenerInstance());
				mOpAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BottleDetailActivity.this, UserSpaceActivity.class);
						intent.putExtra("ouid", bte.getBt_opuid());
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				mOpAvatar.setImageResource(R.drawable.avatar_default_small);
			}
			
			
			String time = "";
			
			if (!TextUtils.isEmpty(bte.getBt_optime())) {
				time = '#' + bte.getBt_optime();
			}
			
			TextView mopfeedContent = (TextView)mContentView.findViewById(R.id.tv_feed_content);
			String optag =bte.getBt_opnickname();
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.txt_content_blue));
			// The span covers the whole nickname, and the feed with emoticons follows it
			// uncoloured.
			SpannableString tipsop = new SpannableString(optag);
			tipsop.setSpan(blueSpan, 0, optag.length(),	Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString op = FaceConversionUtil.getInstace().getExpressionString(BottleDetailActivity.this,bte.getBt_opfeed());
			mopfeedContent.setText(null);
			mopfeedContent.append(tipsop);
			mopfeedContent.append(op);
			
			TextView mOp_location = (TextView)mContentView.findViewById(R.id.tv_oplocation);
			if ((!TextUtils.isEmpty(bte.getBt_oplocation()))) {
				mOp_location.setVisibility(View.VISIBLE);
				// There is no '@' separator here. For example, "#12:00" plus "Beijing" shows as
				// "#12:00Beijing".
				mOp_location.setText(time+bte.getBt_oplocation());
			} else {
				mOp_location.setVisibility(View.GONE);
			}
		} else {
			ll_botle_op_location.setVisibility(View.GONE);
		}
		// The source section also turns on line_feed, so the divider appears when either section
		// is present.
		if (!TextUtils.isEmpty(bte.getBt_srcfeed())) {
			ll_botle_scrfeed.setVisibility(RelativeLayout.VISIBLE);
			findViewById(R.id.line_feed).setVisibility(View.VISIBLE);
			ImageView bt_srcavatar = (ImageView)mContentView.findViewById(R.id.bt_scravatar);
			imageLoader.displayImage(bte.getBt_srcavatar(), bt_srcavatar, 
					Utility.getOptions_avatar(),
					Utility.getImageLoadingListenerInstance());
			String srcnickName = "";
			if (!TextUtils.isEmpty(bte.getBt_srcnickname())) {
				srcnickName = "<font color='#3F99D8'>" + bte.getBt_srcnickname()	+ "</font>";
			} 
			TextView tv_srcfeed = (TextView)mContentView.findViewById(R.id.tv_srcfeed);
			tv_srcfeed.setText(Html.fromHtml(srcnickName+bte.getBt_srcfeed()));
			
			String time = "";
			if (!TextUtils.isEmpty(bte.getBt_srctime())) {
				time = '#' + bte.getBt_srctime();
			}
			TextView tv_srclocation = (TextView)mContentView.findViewById(R.id.tv_srclocation);
			// Unlike the op location, this text is set without an emptiness check.
			tv_srclocation.setText(time+bte.getBt_srclocation());
			
			ll_botle_scrfeed.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showSrcFeedDialog(bte);
				}
			});
		} else {
			ll_botle_scrfeed.setVisibility(RelativeLayout.GONE);
		}
		
		// A locked picture hides the photo area. Tapping the lock offers a reply, and the photo is
		// not loaded on this pass.
		if (bte.getBt_pic_locked() == 1) {
			rl_bottle_content_photo.setVisibility(RelativeLayout.GONE);
			ll_bottle_photo_locked.setVisibility(LinearLayout.VISIBLE);
			mLockedPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);
					MenuDialog dialog = alert.setTitle( getString(R.string.system_info))
							 .setMessage(getString(R.string.bottle_txt_lock_tips))
							 .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, 
											int which) {
										dialog.dismiss();
										// Setting type to 1 before the reply screen opens makes
										// the next call of this method take the type == 1 branch
										// below. The result comes back with request code 0.
										type = 1;
										Intent intent = new Intent(BottleDetailActivity.this, ExpandEditActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("from_type", "reply_bt");
										bundle.putInt("bttype_id", btId);
										intent.putExtras(bundle);
										startActivityForResult(intent, 0);
									}
								 })
							 .setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
									}
								 }).create();
			        dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			});
		} else {
			ll_bottle_photo_locked.setVisibility(LinearLayout.GONE);
			// With no small picture URL the photo area is hidden and no menu is attached.
			if (!TextUtils.isEmpty(bte.getBt_smallpic())) {
				rl_bottle_content_photo
						.setVisibility(RelativeLayout.VISIBLE);
				ServiceUtils.dout(TAG + " rl_bottle_content_photo:"
						+ bte.getBt_smallpic());
				imageLoader.displayImage(bte.getBt_smallpic(), iv_photo,
						Utility.getOptions_pic(),
						Utility.getImageLoadingListenerInstance());
				iv_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The menu layout is inflated again on every tap, so each dialog gets
						// fresh views and listeners.
						LinearLayout photoMenuView =  (LinearLayout)LayoutInflater.from(BottleDetailActivity.this).inflate(R.layout.menu_bottle_pic, null);
						final MenuDialog mdialog = new MenuDialog.Builder(
								BottleDetailActivity.this)
									.setTitle(R.string.system_info)
									.setContentView(photoMenuView).create();
						// Setting this before show() makes the picture menu dismissable by tapping
						// outside it.
						mdialog.setCanceledOnTouchOutside(true);
						TextView bt_feed_comment_pic = (TextView)photoMenuView.findViewById(R.id.bt_feed_comment_pic);
						TextView bt_bottle_single = (TextView)photoMenuView.findViewById(R.id.bt_bottle_single);
						bt_bottle_single.setVisibility(View.GONE);
						TextView bt_drawing = (TextView)photoMenuView.findViewById(R.id.bt_drawing);
						TextView bt_allow_draw = (TextView)photoMenuView.findViewById(R.id.bt_allow_draw);
						TextView bt_not_allow_draw = (TextView)photoMenuView.findViewById(R.id.bt_not_allow_draw);
						
						TextView photo_think_personal = (TextView)photoMenuView.findViewById(R.id.photo_think_personal);
						TextView photo_think_not_personal = (TextView)photoMenuView.findViewById(R.id.photo_think_not_personal);
						// The personal entries appear only when bt_personal_enable is 1. Both
						// clear commentId before queuing event 30.
						if (bte.getBt_personal_enable() == 1) {
							photo_think_personal.setVisibility(View.VISIBLE);
							photo_think_not_personal.setVisibility(View.VISIBLE);
							photo_think_personal.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mdialog.dismiss();
									commentId = 0;
									UICore.eventTask(BottleDetailActivity.this,
											BottleDetailActivity.this,
											30, "", Integer.valueOf(1));
									
								}
							});
							photo_think_not_personal.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mdialog.dismiss();
									commentId = 0;
									UICore.eventTask(BottleDetailActivity.this,
											BottleDetailActivity.this,
											30, "", Integer.valueOf(1));
									
								}
							});	
						} else {
							photo_think_personal.setVisibility(View.GONE);
							photo_think_not_personal.setVisibility(View.GONE);
						}
						
						
						
						bt_feed_comment_pic.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mdialog.dismiss();
								// If the small picture is not in the memory cache or the
								// conversion throws, tempBytes stays null and the detail screen
								// still opens with a null thumbnail.
								byte[] tempBytes = null;
								try {
									tempBytes = ServiceUtils.BitmapTobytes((Bitmap) imageLoader.getMemoryCache().get(bte.getBt_smallpic()));
								} catch (Exception e) {
									e.printStackTrace();
								}
								Intent intent = new Intent(BottleDetailActivity.this,PhotoDetailActivity.class);
								intent.putExtra("pic_big", bte.getBt_bigpic());
								intent.putExtra("thumbnail", tempBytes);
								startActivity(intent);
							}
			     		});
	
						// The drawing entry is offered only when bt_allow_tuya is 1 and opens the
						// picture screen in drawing mode for this btId.
						if (bte.getBt_allow_tuya() == 1) {
							bt_drawing.setVisibility(View.VISIBLE);
							bt_drawing.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									mdialog.dismiss();
									// Same thumbnail lookup as the view entry. A missing or failed
									// bitmap leaves tempBytes null and the drawing screen still
									// opens.
									byte[] tempBytes = null;
									try {
										tempBytes = ServiceUtils.BitmapTobytes((Bitmap) imageLoader.getMemoryCache().get(bte.getBt_smallpic()));
									} catch (Exception e) {
										e.printStackTrace();
									}
									Intent intent = new Intent(BottleDetailActivity.this,PhotoDetailActivity.class);
									intent.putExtra("pic_big", bte.getBt_bigpic());
									intent.putExtra("thumbnail", tempBytes);
									intent.putExtra("paintType", "paint_bt");
									intent.putExtra("return_type", BottleDetailActivity.class.getSimpleName());
									intent.putExtra("btid", btId);
									intent.putExtra("isToDraw", true);
									startActivity(intent);
								}
							});
						} else {
							bt_drawing.setVisibility(View.GONE);
						}
						// Three states: 0 hides both entries, 1 offers allow (event 101 with 1),
						// and any other value offers not-allow (event 101 with 0).
						if (bte.getBt_enable_tuya() == 0) {
							bt_allow_draw.setVisibility(View.GONE);
							bt_not_allow_draw.setVisibility(View.GONE);
						} else if (bte.getBt_enable_tuya() == 1) {
							bt_allow_draw.setVisibility(View.VISIBLE);
							bt_not_allow_draw.setVisibility(View.GONE);
							
							bt_allow_draw.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									mdialog.dismiss();
									UICore.eventTask(BottleDetailActivity.this,
											BottleDetailActivity.this,
											101, "", Integer.valueOf(1));
								}
							});
						} else {
							bt_allow_draw.setVisibility(View.GONE);
							bt_not_allow_draw.setVisibility(View.VISIBLE);
                            bt_not_allow_draw.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View v) {
                                    mdialog.dismiss();
                                    UICore.eventTask(BottleDetailActivity.this,
                                            BottleDetailActivity.this,
                                            101, "", Integer.valueOf(0));

                                }
                            });
						}
						// The dialog is shown only after every entry's visibility and listener has
						// been decided.
						mdialog.show();
					}
				});
			} else {
				rl_bottle_content_photo.setVisibility(RelativeLayout.GONE);
			}
		}

		// Type 1 shows the like bar and hides the map icon, and type 2 does the reverse. Any other
		// type leaves these views as the layout set them.
		if (type == 1) {
			iv_menu.setVisibility(View.VISIBLE);
			iv_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					showMoreMenu();
				}
			});
			
			rl_like.setVisibility(View.VISIBLE);
			iv_map.setVisibility(View.GONE);
			// The like button is wired only when liking is enabled; otherwise it stays hidden and
			// has no listener.
			if (bte.getBt_like_enable() == 1){
				rl_button_like.setVisibility(View.VISIBLE);
				rl_button_like.setOnClickListener(this);
				iv_like_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_gray2));
			} else {
				rl_button_like.setVisibility(View.GONE);
			}
		} else if (type == 2) {
			iv_menu.setVisibility(View.VISIBLE);
			iv_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					showMoreMenu();
				}
			});
			
			rl_like.setVisibility(View.GONE);
			iv_map.setVisibility(View.VISIBLE);
			// These are copied into fields before event 6 is queued because the event call itself
			// carries no arguments (null, null).
			bottle_lat = bte.getBt_lat();
			bottle_lon = bte.getBt_lng();
			location = bte.getBt_location();
			UICore.eventTask(this, this, 6, null, null);
		}
			
	} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
