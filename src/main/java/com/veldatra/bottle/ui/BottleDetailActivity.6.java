package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;
import java.util.List;

/**
 * Detail screen for one bottle. The feed entries in mListEntries are rendered as stacked rows
 * inside mFeedCommentContent, not in an adapter-backed list.
 */
@TargetApi(8)
public class BottleDetailActivity extends BasicActivity implements BasicUIEvent,
		View.OnClickListener,Handler.Callback{
	private List<BottleFeedListEntry> mListEntries;
	private BottleInfoEntry bottleInfoEntry;
	private int btId;

	private LinearLayout mFeedCommentContent;
	/**
	 * Id of the comment that a pending action works on. It is set just before the action starts,
	 * because some events carry only a flag and not the id.
	 */
	private int commentId;
	
	private String location;
	
	private RelativeLayout rl_bottle_content_photo;
	
	
	/**
	 * Rebuilds the comment area from scratch. Old rows are removed first, so calling this again
	 * with a new list never duplicates rows. A null or empty list leaves the area empty.
	 */
	private void setFeedLikeLayout(List<BottleFeedListEntry> mListEntries) {
		if (mFeedCommentContent != null) {
			mFeedCommentContent.removeAllViews();
		}
		if (mListEntries != null) {
			if (mListEntries.size() > 0) {
				for (int i = 0; i < mListEntries.size(); i++) {
					final BottleFeedListEntry message = mListEntries.get(i);
					View convertView;
					convertView = LayoutInflater.from(this).inflate(
								R.layout.bottle_comment_list_detail_item, null);

					final ImageView mAuthorView = (ImageView) convertView
								.findViewById(R.id.comment_profile_photo);
					// Avatars load asynchronously through the shared image loader using the avatar
					// display options.
					imageLoader.displayImage(message.getFeed_avatar(), mAuthorView,
								Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
					
					mAuthorView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// A tap on another user's avatar offers poke (type 0, objid =
									// user id) or their space. A tap on your own avatar goes
									// straight to your space.
									if(message.getFeed_uid() != AppContext.getInstance()
											.getLogin_uid()){
										String[] iconUrls = new String[] {
												getString(R.string.user_space_poke),
												message.getFeed_nickname()+getString(R.string.user_info_space) };
										MenuDialog.Builder builder;
										final MenuDialog dialog;
										ListAdapter adapter = new MenuAdapter(iconUrls);
										builder =  new MenuDialog.Builder(BottleDetailActivity.this);
										dialog = builder 
													            .setTitle(R.string.system_info)
													            .setItems(adapter)
													            .create();
										builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> arg0, View arg1,
													int position, long arg3) {
												dialog.dismiss();
												if (position == 0) {
													Intent intent = new Intent(
															BottleDetailActivity.this,
															PokeActivity.class);
													intent.putExtra("type", 0);
													intent.putExtra("objid", message.getFeed_uid());
													startActivity(intent);
												} else {
													Intent intent = new Intent(
															BottleDetailActivity.this,
															UserSpaceActivity.class);
													intent.putExtra("ouid", message.getFeed_uid());
													startActivity(intent);
												}
											}
										});
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									}else{
										Intent intent = new Intent(
												BottleDetailActivity.this,
												UserSpaceActivity.class);
										intent.putExtra("ouid", message.getFeed_uid());
										startActivity(intent);
									}
								}
							});
					ImageView mLink = (ImageView)convertView.findViewById(R.id.iv_feed_comment_white);
					TextView mfeedContent = (TextView) convertView
							.findViewById(R.id.tv_comment_feed_content);
					TextView mfeedReplyComment = (TextView) convertView
							.findViewById(R.id.tv_comment_feed_reply);
					ImageView mfeedReplyPhoto = (ImageView) convertView
							.findViewById(R.id.photo);
					LinearLayout ll_bt_content = (LinearLayout)convertView.findViewById(R.id.ll_bt_content);
					Button feed_reply_comment = (Button) convertView
							.findViewById(R.id.feed_reply_comment);
					Button feed_report_comment = (Button) convertView
							.findViewById(R.id.feed_report_comment);
					Button feed_prohibit_look = (Button) convertView
							.findViewById(R.id.feed_prohibit_look);
					Button feed_delete_comment = (Button) convertView
							.findViewById(R.id.feed_delete_comment);
					TextView mfeedTime = (TextView) convertView.findViewById(R.id.tv_comment_feed_time);
					RelativeLayout comment_content_photo = (RelativeLayout)convertView.findViewById(R.id.rl_bottle_content_photo);

					
					String nickName = message.getFeed_nickname();
					ForegroundColorSpan span; 
					// Other users' nicknames are red and the current user's own nickname is blue.
					if(message.getFeed_uid() != AppContext.getInstance().getLogin_uid()){
						 span = new ForegroundColorSpan(
                                getResources().getColor(R.color.txt_content_red));					
					}else{
						 span = new ForegroundColorSpan(
                                getResources().getColor(R.color.txt_content_blue));
					}
					SpannableString spanString = new SpannableString(nickName);
					// The span covers the whole nickname. A null nickname throws here, so every
					// entry needs a non-null nickname, even an empty one.
					spanString.setSpan(span, 0, nickName.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    SpannableString spannableString = FaceConversionUtil.getInstace()
                                .getExpressionString(this, message.getFeed_content());
                    
                    // new comments are shown in red
                    mfeedContent.setText(null);
                    mfeedContent.append(spanString);
                    mfeedContent.append(" ");
                    mfeedContent.append(spannableString);
                    // The colour set here applies to the whole view, but the nickname keeps its
                    // own span colour. Only the emoji-converted content follows the red or black
                    // choice.
                    if(message.getFeed_isnew() ==1){
                    	mfeedContent.setTextColor(getResources().getColor(R.color.txt_content_red));	
                    }else{
                    	mfeedContent.setTextColor(getResources().getColor(R.color.black));
                    }
                    
					String time ;
					 
					// Time needs only a non-empty string, while location (below) is trimmed first.
					// A whitespace-only time still renders as " #   ".
					if(message.getFeed_time()!= null && message.getFeed_time().length()>0){
							time = "<font color='#666666'> #" + message.getFeed_time()+ "</font>";

					}else{
							time = "";
					}
				    // This local hides the field of the same name. Every later use of "location"
				    // in this loop, including the listener capture, refers to the grey HTML
				    // snippet, not the field.
				    String location;	 
				    
					if(message.getFeed_location()!= null && message.getFeed_location().trim().length()>0){
							location = "<font color='#666666'> @" + message.getFeed_location()+ "</font>";
					}else{
							location = "";
					}

					// Example: time "2h" and location "Park" render as " #2h @Park" in grey. If
					// both are missing, the line is blank.
					mfeedTime.setText(Html.fromHtml(time+location));
					// Anonymous listeners can only capture final locals, so the snippet is copied
					// here. It is non-empty exactly when the entry has a non-blank location.
					final String s = location;
					mfeedTime.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping the time line does nothing unless a location was shown.
							if(s.length() >0){
							// Entries flagged 1 get a second menu item that clears the location.
							// Otherwise only "check location" is offered.
							if(message.getLocation_delete_enable() ==1){
							Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
										android.R.style.Theme_Light);
							String[] iconUrls = new String[] {
										getString(R.string.bottle_txt_check_location),getString(R.string.bottle_txt_clean_location)  };

							MenuDialog.Builder builder;
							final MenuDialog dialog;
							builder = new MenuDialog.Builder(dialog_style);
							dialog = builder 
									    .setTitle(R.string.system_info)
									    .setItems(iconUrls, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												if (which == 0) {
													Intent intent = new Intent(
															BottleDetailActivity.this,
															MapViewActivity.class);
													// These extra keys must match the names
													// MapViewActivity reads, exactly as spelled here.
													intent.putExtra("longitude", message.getFeed_lng());
													intent.putExtra("latidute", message.getFeed_lat());
													intent.putExtra("location", message.getFeed_location());
													startActivity(intent);

												} else {
													// The clear request goes through event 19 and
													// carries the whole entry, not just an id.
													UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this,
			                                    					19, "" ,message);

												  }
												
											}
										})
									    .create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
							}else{
								Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
										android.R.style.Theme_Light);
						
						 
							String[] iconUrls = new String[] {
										getString(R.string.bottle_txt_check_location) };

							MenuDialog.Builder builder;
							final MenuDialog dialog;
							builder = new MenuDialog.Builder(dialog_style);
							dialog = builder 
									    .setTitle(R.string.system_info)
									    .setItems(iconUrls, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												if (which == 0) {
													Intent intent = new Intent(
															BottleDetailActivity.this,
															MapViewActivity.class);
													intent.putExtra("longitude", message.getFeed_lng());
													intent.putExtra("latidute", message.getFeed_lat());
													intent.putExtra("location", message.getFeed_location());
													startActivity(intent);
												} 
												
											}
										})
									    .create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
								
							}
						}
							
						}
					});
					// Only type 1 entries get the reply photo, reply text and the action buttons.
					// Every other type hides them and shows the link icon instead.
					if(message.getFeed_type() ==1){
						comment_content_photo.setVisibility(View.VISIBLE);
						mfeedReplyComment.setVisibility(View.VISIBLE);
						mfeedReplyPhoto.setVisibility(View.VISIBLE);
						// You cannot reply to your own comment, so the reply button appears only
						// for other users' entries.
						if(message.getFeed_uid() != AppContext
								.getInstance().getLogin_uid()){
							feed_reply_comment.setVisibility(View.VISIBLE);
						}else{
							feed_reply_comment.setVisibility(View.GONE);
						}
						mLink.setVisibility(View.GONE);
						final String s1 = location;
						// offer reply and/or location actions depending on what the comment has
						mfeedContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(message.getFeed_uid() != AppContext
										.getInstance().getLogin_uid()){
									// Menu items depend on what the entry has. With both location
									// and content, item 0 replies and item 1 opens the map. With
									// only one of them, the menu has that single item. Your own
									// entries offer only the map, and only when there is a
									// location.
									if (!TextUtils.isEmpty(s1)&& ! TextUtils.isEmpty(message.getFeed_content())) {
										Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
												android.R.style.Theme_Light);
										String[] iconUrls = new String[] {
												getString(R.string.bottle_txt_reply_comment),getString(R.string.bottle_txt_check_location)  };

										MenuDialog.Builder builder;
										final MenuDialog dialog;
										builder = new MenuDialog.Builder(dialog_style);
										dialog = builder 
														    .setTitle(R.string.system_info)
														    .setItems(iconUrls, new DialogInterface.OnClickListener() {
																
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																	dialog.dismiss();
																	// Index 0 is always reply in this two-item menu.
																	// Anything else opens the map.
																	if (which == 0) {
																		Intent intent = new Intent(
																				BottleDetailActivity.this,
																				ExpandEditActivity.class);
																		Bundle bundle = new Bundle();
																		bundle.putString("from_type", "reply_comment");
																		bundle.putString("return_type", "bottledetailactivity");
																		bundle.putInt("commentid",
																					message.getCommentid());
																		intent.putExtras(bundle);
																		startActivityForResult(intent, 0);
																	} else  {
																			Intent intent = new Intent(
																					BottleDetailActivity.this,
																					MapViewActivity.class);
																			intent.putExtra("longitude", message.getFeed_lng());
																			intent.putExtra("latidute", message.getFeed_lat());
																			intent.putExtra("location", message.getFeed_location());
																			startActivity(intent);
																	  }
																}
															})
														    .create();
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									} else if (!TextUtils.isEmpty(s1)) {
										Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
												android.R.style.Theme_Light);
										String[] iconUrls = new String[] {
												getString(R.string.bottle_txt_check_location)};

										MenuDialog.Builder builder;
										final MenuDialog dialog;
										builder = new MenuDialog.Builder(dialog_style);
										dialog = builder 
														    .setTitle(R.string.system_info)
														    .setItems(iconUrls, new DialogInterface.OnClickListener() {
																
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																		Intent intent = new Intent(
																				BottleDetailActivity.this,
																				MapViewActivity.class);
																		intent.putExtra("longitude", message.getFeed_lng());
																		intent.putExtra("latidute", message.getFeed_lat());
																		intent.putExtra("location", message.getFeed_location());
																		startActivity(intent);
																}
															})
														    .create();
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									} else if (!TextUtils.isEmpty(message.getFeed_content())) {
										Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
												android.R.style.Theme_Light);
										
										String[] iconUrls = new String[] {
												getString(R.string.bottle_txt_reply_comment)};

										MenuDialog.Builder builder;
										final MenuDialog dialog;
										builder = new MenuDialog.Builder(dialog_style);
										dialog = builder 
														    .setTitle(R.string.system_info)
														    .setItems(iconUrls, new DialogInterface.OnClickListener() {
																
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																	Intent intent = new Intent(
																			BottleDetailActivity.this,
																			ExpandEditActivity.class);
																	Bundle bundle = new Bundle();
																	bundle.putString("from_type", "reply_comment");
																	bundle.putInt("commentid",
																				message.getCommentid());
																	intent.putExtras(bundle);
																	startActivityForResult(intent, 0);
																}
															})
														    .create();
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									}
								}else{
									if (!TextUtils.isEmpty(s1)) {
										Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
												android.R.style.Theme_Light);
										String[] iconUrls = new String[] {
												getString(R.string.bottle_txt_check_location)  };
		
										MenuDialog.Builder builder;
										final MenuDialog dialog;
										builder = new MenuDialog.Builder(dialog_style);
										dialog = builder 
														    .setTitle(R.string.system_info)
														    .setItems(iconUrls, new DialogInterface.OnClickListener() {
																
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																		Intent intent = new Intent(
																				BottleDetailActivity.this,
																				MapViewActivity.class);
																		intent.putExtra("longitude", message.getFeed_lng());
																		intent.putExtra("latidute", message.getFeed_lat());
																		intent.putExtra("location", message.getFeed_location());
																		startActivity(intent);
																  
																}
															})
														    .create();
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									}
								}
								
									
							}
						});
							
							
						// Reply text is shown only when present. Otherwise the view is hidden, so
						// stale layout space does not remain.
						if (!TextUtils.isEmpty(message.getFeed_replycomment())){
							mfeedReplyComment.setVisibility(View.VISIBLE);
							SpannableString spannable_reply = FaceConversionUtil.getInstace()
			                                .getExpressionString(this, message.getFeed_replycomment());

							mfeedReplyComment.setText(null);
							mfeedReplyComment.append(spannable_reply);
							
						}else{
							mfeedReplyComment.setVisibility(View.GONE);
						}
						
						// A comment picture takes precedence over a poke picture. If both are set,
						// only the comment picture is shown.
						if(!TextUtils.isEmpty(message.getFeed_commentpic())){
							comment_content_photo.setVisibility(View.VISIBLE);
							mfeedReplyPhoto.setVisibility(View.VISIBLE);
							imageLoader.displayImage(message.getFeed_commentpic(), mfeedReplyPhoto,Utility.getOptions_pic(),Utility.getImageLoadingListenerInstance());
							mfeedReplyPhoto.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// A non-empty tuya field sends the tap to
									// showCommentPicFeedDialog, and the personal-flag menu below
									// is skipped.
									if(!TextUtils.isEmpty(message.getFeed_commentpic_tuya())){
										showCommentPicFeedDialog(message);
									}else{
										// When the personal flag is enabled, the user can view the
										// picture or mark it as personal or not personal.
										// Otherwise the tap opens the photo directly.
										if(message.getFeed_personal_enable() ==1){
												Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
														android.R.style.Theme_Light);
												
												
												String[] iconUrls = new String[] {
														getString(R.string.bottle_txt_feed_comment_pic),getString(R.string.photo_think_personal),getString(R.string.photo_think_not_personal)};
												
												MenuDialog.Builder builder = new MenuDialog.Builder(dialog_style);
												MenuDialog dialog = builder 
												                            .setTitle(R.string.system_info)
												                            .setItems(iconUrls, new DialogInterface.OnClickListener() {
												                				
												                				@Override
												                				public void onClick(DialogInterface dialog, int which) {
												                					dialog.dismiss();
												                				
												                					if(which == 0){
												                						byte[] mContent = null;
																						try {
																							// The thumbnail comes from the image loader's memory
																							// cache. Any exception leaves mContent null, and the
																							// photo screen is still started with a null
																							// thumbnail.
																							mContent = ServiceUtils.BitmapTobytes((Bitmap)imageLoader.getMemoryCache().get(message.getFeed_commentpic()));
																						} catch (Exception e) {
																							e.printStackTrace();
																						}
																						
																						Intent intent=new Intent(BottleDetailActivity.this, PhotoDetailActivity.class);
																						intent.putExtra("pic_big",message.getFeed_commentpic_big());
																						intent.putExtra("thumbnail", mContent);
																						startActivity(intent);
												                					}
												                					else if(which == 1){
												                						// The target comment's id is stored in the field,
												                						// because event 30 is given only the flag: 1 marks
												                						// personal, 0 marks not personal.
												                						commentId = message.getCommentid();
                                                                                        UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this,
                                                                                        		30,  "", 1);
                                                                             		}else if(which == 2){
                                                                             			  commentId = message.getCommentid();
                                                                             			  UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this,
                                                                                         		30,  "", 0);
                                                                             		
                                                                             		  }
                                                                             	}
												                		          }).create();
												                dialog.setCanceledOnTouchOutside(true);
												                dialog.show();
										}else{
											byte[] mContent = null;
											try {
												mContent = ServiceUtils.BitmapTobytes((Bitmap)imageLoader.getMemoryCache().get(message.getFeed_commentpic()));
											} catch (Exception e) {
												e.printStackTrace();
											}
											
											Intent intent=new Intent(BottleDetailActivity.this, PhotoDetailActivity.class);
											intent.putExtra("pic_big",message.getFeed_commentpic_big());
											intent.putExtra("thumbnail", mContent);
											startActivity(intent);
										}
						
									}
								}
							});
						}else if(!TextUtils.isEmpty(message.getFeed_pokepic())){
							comment_content_photo.setVisibility(View.VISIBLE);
							mfeedReplyPhoto.setVisibility(View.VISIBLE);
							// A poke picture is shown without the frame background that comment
							// pictures keep.
							comment_content_photo.setBackgroundResource(R.drawable.transparent_none);
							imageLoader.displayImage(message.getFeed_pokepic(), mfeedReplyPhoto,Utility.getOptions_pic(),Utility.getImageLoadingListenerInstance());
							mfeedReplyPhoto.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									byte[] mContent = null;
									try {
										mContent = ServiceUtils.BitmapTobytes((Bitmap)imageLoader.getMemoryCache().get(message.getFeed_pokepic()));
									} catch (Exception e) {
										e.printStackTrace();
									}
								
									Intent intent=new Intent(BottleDetailActivity.this, TranslucentActivity.class);
									intent.putExtra("pic_big",message.getFeed_pokepic());
									intent.putExtra("thumbnail", mContent);  
									startActivity(intent);
									// Must come right after startActivity so the popup animation
									// applies to this transition.
									overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
								}
							});
							
				
						}else{
							comment_content_photo.setVisibility(View.GONE);
							mfeedReplyPhoto.setVisibility(View.GONE);
						}
                                
						feed_reply_comment.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String[] iconUrls = new String[] {
														getString(R.string.user_space_poke),
														getString(R.string.exchange_feed_comment)};
														MenuDialog.Builder builder;
														final MenuDialog dialog;
														ListAdapter adapter = new MenuAdapter(iconUrls);
														builder =  new MenuDialog.Builder(BottleDetailActivity.this);
														dialog = builder 
																            .setTitle(R.string.system_info)
																            .setItems(adapter)
																            .create();
														builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
									
																@Override
																public void onItemClick(
																		AdapterView<?> arg0, View arg1,
																		int position, long arg3) {
																	dialog.dismiss();
																	// Position 0 pokes with type 4 and the comment id as
																	// objid. Position 1 opens the reply editor for this
																	// comment. Both menus close before navigating.
																	switch (position) {
																	case 0:
																		Intent intent = new Intent(
																				BottleDetailActivity.this,
																				PokeActivity.class);
																		intent.putExtra("type", 4);
																		intent.putExtra("objid", message.getCommentid());
																		intent.putExtra("return_type", BottleDetailActivity.class.getSimpleName());
																		startActivity(intent);   	
																		break;
																	case 1:
																		  Intent bottlecommentintent = new Intent(
																				BottleDetailActivity.this,
																				ExpandEditActivity.class);
																				Bundle bottlecommentbundle = new Bundle();
																				bottlecommentbundle.putString("from_type", "reply_comment");
																				bottlecommentbundle.putString("return_type", "bottledetailactivity");
																				bottlecommentbundle.putInt("commentid",
																							message.getCommentid());
																				bottlecommentintent.putExtras(bottlecommentbundle);
																				startActivityForResult(bottlecommentintent, 0);																
																		break;
																	default:
																		break;
																	}
																}
															});
														dialog.setCanceledOnTouchOutside(true);
														dialog.show();
														}
							});
						
												
						// setOnClickListener replaces any earlier listener. When the invisible
						// flag is 1, the listener attached further down is the one that runs.
						feed_prohibit_look.setOnClickListener(new View.OnClickListener() 
						{
							public void onClick(View paramView) {
								  MenuDialog.Builder localBuilder = new MenuDialog.Builder(BottleDetailActivity.this);
								  MenuDialog localAlertDialog =  (MenuDialog)localBuilder.setTitle(getString(R.string.system_info))
								    .setMessage(getString(R.string.bottle_txt_prohibit_look_tips))
								    .setPositiveButton(getString(R.string.confirm_yes),
								    	new DialogInterface.OnClickListener()
								    	{
								    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
								    				int paramAnonymousInt)
								    		{
								    			paramAnonymousDialogInterface.dismiss();
								    			
							                    UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 
							                		27,  "" ,message.getFeed_uid());
							                    
							                    
								    		}
								    	}).setNegativeButton(getString(R.string.confirm_no),
								    	    		    	new DialogInterface.OnClickListener()
								    	    		    	{
								    	    		    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
								    	    		    				int paramAnonymousInt)
								    	    		    		{
								    	    		    			paramAnonymousDialogInterface.dismiss();
								    	    		    		}
								    	    		    	}).create();
								  localAlertDialog.setCanceledOnTouchOutside(true);
								  localAlertDialog.show();
							}
						});
						
						// Same replacement rule as above: the report listener attached in the
						// enabled branch below supersedes this one.
						feed_report_comment.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View paramView) {
									 String s ;
									 // The bottle owner sees the report-and-delete wording.
									 // bottleInfoEntry must be non-null by the time this button is
									 // tapped.
									 if(bottleInfoEntry.getBt_uid()!=AppContext.getInstance()
                                     			.getLogin_uid()){
										 s = getString(R.string.bottle_txt_report_comment);
									 }else{
										 s = getString(R.string.bottle_txt_report_and_delete_comment);
									 }
									  MenuDialog.Builder localBuilder = new MenuDialog.Builder(BottleDetailActivity.this);
									  MenuDialog localAlertDialog =  (MenuDialog)localBuilder.setTitle(getString(R.string.system_info))
									    .setMessage(s)
									    .setPositiveButton(getString(R.string.confirm_yes),
									    	new DialogInterface.OnClickListener()
									    	{
									    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
									    				int paramAnonymousInt)
									    		{
									    			paramAnonymousDialogInterface.dismiss();
									    			// The field is updated before chooseReportAction(1)
									    			// is called, so any read of commentId during that
									    			// call sees this row's id.
									    			commentId = message.getCommentid();
									    			chooseReportAction(1);
											    }
									    	}).setNegativeButton(getString(R.string.confirm_no),
									    	    		    	new DialogInterface.OnClickListener()
									    	    		    	{
									    	    		    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
									    	    		    				int paramAnonymousInt)
									    	    		    		{
									    	    		    			paramAnonymousDialogInterface.dismiss();
									    	    		    		}
									    	    		    }).create();
									  localAlertDialog.setCanceledOnTouchOutside(true);
									  localAlertDialog.show();
								}
							});
						
                        // The report button shows only when the entry's report flag is exactly 1.
                        // Any other value hides it.
                        if (message.getFeed_report_enable() != 1) {
                        	
    		    	    	feed_report_comment.setVisibility(View.GONE);
    		    	    }else {
    		    	    	feed_report_comment.setVisibility(View.VISIBLE);
    		    	    	feed_report_comment.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View paramView) {
										String s ;
										 if(bottleInfoEntry.getBt_uid()!=AppContext.getInstance()
	                                    			.getLogin_uid()){
											 s = getString(R.string.bottle_txt_report_comment);
										 }else{
											 s = getString(R.string.bottle_txt_report_and_delete_comment);
										 }
										  MenuDialog.Builder localBuilder = new MenuDialog.Builder(BottleDetailActivity.this);
										  MenuDialog localAlertDialog =  (MenuDialog)localBuilder.setTitle(getString(R.string.system_info))
										    .setMessage(s)
										    .setPositiveButton(getString(R.string.confirm_yes),
										    	new DialogInterface.OnClickListener()
										    	{
										    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
										    				int paramAnonymousInt)
										    		{
										    			paramAnonymousDialogInterface.dismiss();
										    			commentId = message.getCommentid();
										    			chooseReportAction(1);
												    }
										    	}).setNegativeButton(getString(R.string.confirm_no),
										    	    		    	new DialogInterface.OnClickListener()
										    	    		    	{
										    	    		    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
										    	    		    				int paramAnonymousInt)
										    	    		    		{
										    	    		    			paramAnonymousDialogInterface.dismiss();
										    	    		    		}
										    	    		    }).create();
										  localAlertDialog.setCanceledOnTouchOutside(true);
										  localAlertDialog.show();
									}
								});
    		    	    }

                        // The delete button shows only when the delete flag is exactly 1.
                        // Confirming sends event 29 with this comment's id.
                        if (message.getFeed_delete_enable() != 1) {
    		    	    	feed_delete_comment.setVisibility(View.GONE);
    		    	    }else {
    		    	    	feed_delete_comment.setVisibility(View.VISIBLE);
    		    	    	feed_delete_comment.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View paramView) {
										  MenuDialog.Builder localBuilder = new MenuDialog.Builder(BottleDetailActivity.this);
										  MenuDialog localAlertDialog =  (MenuDialog)localBuilder.setTitle(getString(R.string.system_info))
										    .setMessage(getString(R.string.bottle_txt_delete_comment_tips))
										    .setPositiveButton(getString(R.string.confirm_yes),
										    	new DialogInterface.OnClickListener()
										    	{
										    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
										    				int paramAnonymousInt)
										    		{
										    			paramAnonymousDialogInterface.dismiss();
										    			
													    UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 
													    		29,  "" , message.getCommentid());
										    }
										    	}).setNegativeButton(getString(R.string.confirm_no),
										    	    		    	new DialogInterface.OnClickListener()
										    	    		    	{
										    	    		    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
										    	    		    				int paramAnonymousInt)
										    	    		    		{
										    	    		    			paramAnonymousDialogInterface.dismiss();
										    	    		    		}
										    	    		    }).create();
										  localAlertDialog.setCanceledOnTouchOutside(true);
										  localAlertDialog.show();
												
									}
								});
    		    	    }

                        // The "prohibit look" button shows only when the invisible flag is exactly
                        // 1. Confirming sends event 27 with the author's user id, not the comment
                        // id.
                        if (message.getFeed_invisible_enable() != 1) {
    		    	    	feed_prohibit_look.setVisibility(View.GONE);
    		    	    }else {
    		    	    	feed_prohibit_look.setVisibility(View.VISIBLE);
    		    	    	feed_prohibit_look.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View paramView) {
										 MenuDialog.Builder localBuilder = new MenuDialog.Builder(BottleDetailActivity.this);
										  MenuDialog localAlertDialog =  (MenuDialog)localBuilder.setTitle(getString(R.string.system_info))
										    .setMessage(getString(R.string.bottle_txt_prohibit_look_tips))
										    .setPositiveButton(getString(R.string.confirm_yes),
										    	new DialogInterface.OnClickListener()
										    	{
										    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
										    				int paramAnonymousInt)
										    		{
										    			paramAnonymousDialogInterface.dismiss();
										    			
									                    UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 
									                		27,  "" ,message.getFeed_uid());
									                    
									                    
										    		}
										    	}).setNegativeButton(getString(R.string.confirm_no),
										    	    		    	new DialogInterface.OnClickListener()
										    	    		    	{
										    	    		    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
										    	    		    				int paramAnonymousInt)
										    	    		    		{
										    	    		    			paramAnonymousDialogInterface.dismiss();
										    	    		    		}
										    	    		    }).create();
										  localAlertDialog.setCanceledOnTouchOutside(true);
										  localAlertDialog.show();
												
									}
								});
    		    	    }


					}else{
						// Non-comment rows hide every action and the bottle-content block, so
						// nothing from a type 1 layout leaks into them.
						comment_content_photo.setVisibility(View.GONE);
						mfeedReplyComment.setVisibility(View.GONE);
						mfeedReplyPhoto.setVisibility(View.GONE);
						feed_reply_comment.setVisibility(View.GONE);
						feed_prohibit_look.setVisibility(View.GONE);
						feed_report_comment.setVisibility(View.GONE);
						feed_delete_comment.setVisibility(View.GONE);
						ll_bt_content.setVisibility(View.GONE);
						mLink.setVisibility(View.VISIBLE);
						// "location" here is the local HTML snippet. The content becomes tappable
						// only when the entry had a location, and the tap reopens this screen for
						// the same bottle with type 2.
						if(!TextUtils.isEmpty(location)){
							mfeedContent.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											BottleDetailActivity.this,
											BottleDetailActivity.class);
									intent.putExtra("btid",btId);
									intent.putExtra("type",2);
									startActivity(intent);
									
								}
							});
						}
						
						// In non-comment rows, a comment picture always opens the photo screen
						// directly, with no personal-flag menu.
						if(!TextUtils.isEmpty(message.getFeed_commentpic())){
							comment_content_photo.setVisibility(View.VISIBLE);
							mfeedReplyPhoto.setVisibility(View.VISIBLE);
							imageLoader.displayImage(message.getFeed_commentpic(), mfeedReplyPhoto,Utility.getOptions_pic(),Utility.getImageLoadingListenerInstance());
							mfeedReplyPhoto.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									byte[] mContent = null;
									try {
										mContent = ServiceUtils.BitmapTobytes((Bitmap)imageLoader.getMemoryCache().get(message.getFeed_commentpic()));
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									Intent intent=new Intent(BottleDetailActivity.this, PhotoDetailActivity.class);
									intent.putExtra("pic_big",message.getFeed_commentpic_big());
									intent.putExtra("thumbnail", mContent);
									startActivity(intent);
								}
							});
						}
						
						
					}
					// Rows are appended in list order, so the first entry appears at the top.
					mFeedCommentContent.addView(convertView);
					mFeedCommentContent.invalidate();
					
				}

			}
		}
	}	
	
}
