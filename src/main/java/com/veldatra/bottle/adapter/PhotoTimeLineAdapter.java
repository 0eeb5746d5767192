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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.AlbumTitleTable;
import com.veldatra.bottle.domain.BottleLikeEntry;
import com.veldatra.bottle.domain.MyAlbumEntry;
import com.veldatra.bottle.domain.PhotoFeedEntry;
import com.veldatra.bottle.domain.PhotoTimelineEntry;
import com.veldatra.bottle.ui.ChooseFriendActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.MapViewActivity;
import com.veldatra.bottle.ui.PhotoDetailActivity;
import com.veldatra.bottle.ui.PhotoSingleActivity;
import com.veldatra.bottle.ui.PokeActivity;
import com.veldatra.bottle.ui.SettingPhotoCategoryActivity;
import com.veldatra.bottle.ui.TranslucentActivity;
import com.veldatra.bottle.ui.UserPhotoActivity;
import com.veldatra.bottle.ui.UserSpaceActivity;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.HorizontalListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the moments tab (PhotoTimelineFragment): one photo each, with its author, text, place, album,
 * the original it was doodled on, likes and the first comments. What a row's taps and menus change on the
 * server goes through the fragment's do... methods; screens that change a photo are opened after the row's
 * position and photo are noted in the fragment, which reloads that row when it comes back.
 */
public class PhotoTimeLineAdapter extends BaseAdapter {

	private HomeActivity context;
	private PhotoTimelineFragment fragment;
	private List<PhotoTimelineEntry> mPhotoList;

	public PhotoTimeLineAdapter(HomeActivity context, PhotoTimelineFragment fragment,
			List<PhotoTimelineEntry> mPhotoList) {
		super();
		this.context = context;
		this.fragment = fragment;
		this.mPhotoList = mPhotoList;
	}

	@Override
	public int getCount() {
		return mPhotoList == null ? 0 : mPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		ImageView mAuthorView;
		ImageView mTypeView;
		ImageView mFavView;
		ImageView mPrivacyView;
		TextView mNickName;
		TextView tv_pic_date;
		TextView tv_moment_info;
		TextView tv_location;
		LinearLayout ll_album;
		TextView tv_album_title;
		ImageView photo_tuya;
		ImageView photo_weather;
		ImageView photo_original;
		LinearLayout layout_original_user;
		ImageView photo_original_user;
		TextView tv_original_user;
		TextView tv_original_time;
		ImageView mLikeView;
		HorizontalListView mLikeGrid;
		Button mComment;
		Button mPaint;
		Button mForward;
		TextView mCommentsMore;
		LinearLayout mCommentsLayout;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.photo_timeline_item, null);
			holder.mAuthorView = (ImageView) convertView.findViewById(R.id.photo_timeline_avatar);
			holder.mTypeView = (ImageView) convertView.findViewById(R.id.photo_timeline_type);
			holder.mFavView = (ImageView) convertView.findViewById(R.id.photo_timeline_fav);
			holder.mPrivacyView = (ImageView) convertView.findViewById(R.id.photo_timeline_privacy);
			holder.mNickName = (TextView) convertView.findViewById(R.id.photo_timeline_nickname);
			holder.tv_pic_date = (TextView) convertView.findViewById(R.id.photo_timeline_date);
			holder.tv_moment_info = (TextView) convertView.findViewById(R.id.photo_timeline_moment);
			holder.tv_location = (TextView) convertView.findViewById(R.id.photo_timeline_location);
			holder.ll_album = (LinearLayout) convertView.findViewById(R.id.photo_timeline_album_layout);
			holder.tv_album_title = (TextView) convertView.findViewById(R.id.photo_timeline_album_title);
			holder.photo_tuya = (ImageView) convertView.findViewById(R.id.photo_timeline_photo);
			holder.photo_weather = (ImageView) convertView.findViewById(R.id.photo_timeline_photo_weather);
			holder.photo_original = (ImageView) convertView.findViewById(R.id.photo_timeline_photo_original);
			holder.layout_original_user = (LinearLayout) convertView.findViewById(R.id.photo_timeline_original_user_layout);
			holder.photo_original_user = (ImageView) convertView.findViewById(R.id.photo_timeline_original_avatar);
			holder.tv_original_user = (TextView) convertView.findViewById(R.id.photo_timeline_original_nickname);
			holder.tv_original_time = (TextView) convertView.findViewById(R.id.photo_timeline_original_time);
			holder.mLikeView = (ImageView) convertView.findViewById(R.id.photo_timeline_like);
			holder.mLikeGrid = (HorizontalListView) convertView.findViewById(R.id.photo_timeline_like_grid);
			holder.mComment = (Button) convertView.findViewById(R.id.photo_timeline_comment);
			holder.mPaint = (Button) convertView.findViewById(R.id.photo_timeline_paint);
			holder.mForward = (Button) convertView.findViewById(R.id.photo_timeline_forward);
			holder.mCommentsMore = (TextView) convertView.findViewById(R.id.photo_timeline_comments_more);
			holder.mCommentsLayout = (LinearLayout) convertView.findViewById(R.id.photo_timeline_comments);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PhotoTimelineEntry photoEntry = mPhotoList.get(position);

		// author
		context.imageLoader.displayImage(photoEntry.getPic_avatar(), holder.mAuthorView,
				Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
		holder.mAuthorView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserSpace(photoEntry.getPic_uid());
			}
		});
		if (!TextUtils.isEmpty(photoEntry.getPic_smallpic_src())) {
			holder.mTypeView.setImageResource(R.drawable.ic_photo_tuya);
		} else {
			holder.mTypeView.setImageResource(R.drawable.ic_photo_take);
		}
		holder.mTypeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PhotoSingleActivity.class);
				intent.putExtra("pic_uid", photoEntry.getPic_uid());
				context.startActivity(intent);
			}
		});

		// favorite
		final boolean favored = photoEntry.getPic_favor_status() == 1;
		holder.mFavView.setImageResource(favored ? R.drawable.bottle_had_favor : R.drawable.bottle_un_favor);
		holder.mFavView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(new String[] { context.getString(favored ? R.string.exchange_cancel_save_fav : R.string.exchange_save_fav) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (favored) {
									fragment.doUnFaveBottle(photoEntry.getPicid(), position);
								} else {
									fragment.doFavePhoto(photoEntry.getPicid(), position);
								}
							}
						});
			}
		});

		// public / private and who may doodle: own photos only
		if (photoEntry.getPic_uid() == AppContext.getInstance().getLogin_uid()) {
			holder.mPrivacyView.setVisibility(View.VISIBLE);
			holder.mPrivacyView.setImageResource(photoEntry.getPic_public() == 1 ? R.drawable.ic_photo_public_blue
					: R.drawable.ic_photo_public_gray);
			holder.mPrivacyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showPrivacyMenu(photoEntry, position);
				}
			});
		} else {
			holder.mPrivacyView.setVisibility(View.GONE);
		}

		// nickname and feed, date, text
		String nickName;
		if (photoEntry.getPic_uid() != AppContext.getInstance().getLogin_uid()) {
			nickName = "<font color='#DA4A37'>" + TextUtil.htmlEncode(photoEntry.getPic_nickname()) + "</font>";
		} else {
			nickName = "<font color='#3F99D8'>" + TextUtil.htmlEncode(photoEntry.getPic_nickname()) + "</font>";
		}
		String feed = "";
		if (!TextUtils.isEmpty(photoEntry.getPic_feed())) {
			feed = "<font color='#000000'>" + TextUtil.htmlEncode(photoEntry.getPic_feed()) + "</font>";
		}
		holder.mNickName.setText(Html.fromHtml(nickName + " " + feed));
		if (!TextUtils.isEmpty(photoEntry.getPic_date())) {
			holder.tv_pic_date.setVisibility(View.VISIBLE);
			holder.tv_pic_date.setText(photoEntry.getPic_date());
		} else {
			holder.tv_pic_date.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(photoEntry.getPic_content())) {
			holder.tv_moment_info.setVisibility(View.VISIBLE);
			String moment = TextUtil.R("photo_tips_moment");
			SpannableString spanString = new SpannableString(moment);
			spanString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.txt_content_red)), 0,
					moment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_moment_info.setText(null);
			holder.tv_moment_info.append(spanString);
			holder.tv_moment_info.append(FaceConversionUtil.getInstace().getExpressionString(context,
					photoEntry.getPic_content()));
		} else {
			holder.tv_moment_info.setVisibility(View.GONE);
		}

		// time and place
		String time = TextUtils.isEmpty(photoEntry.getPic_time()) ? ""
				: "<font color='#666666'>#" + TextUtil.htmlEncode(photoEntry.getPic_time()) + "</font>";
		if (!TextUtils.isEmpty(photoEntry.getPic_location()) && photoEntry.getPic_location().trim().length() > 0) {
			holder.tv_location.setVisibility(View.VISIBLE);
			holder.tv_location.setText(Html.fromHtml(time + " @" + TextUtil.htmlEncode(photoEntry.getPic_location())));
			holder.tv_location.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu(new String[] { context.getString(R.string.bottle_txt_check_location) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									openMap(photoEntry.getPic_lng(), photoEntry.getPic_lat(),
											photoEntry.getPic_location());
								}
							});
				}
			});
		} else if (time.length() > 0) {
			holder.tv_location.setVisibility(View.VISIBLE);
			holder.tv_location.setText(Html.fromHtml(time));
			holder.tv_location.setOnClickListener(null);
		} else {
			holder.tv_location.setVisibility(View.GONE);
		}

		// album
		String album_title = "<font color='#DA4A37'>" + TextUtil.R("photo_tips_album") + "</font>";
		holder.tv_album_title.setText(Html.fromHtml(album_title + TextUtil.htmlEncode(photoEntry.getAlbum_title())));
		holder.ll_album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoEntry.getPic_uid() == AppContext.getInstance().getLogin_uid()) {
					showMenu(new String[] { context.getString(R.string.photo_class_detail),
							context.getString(R.string.photo_class_edit) }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == 0) {
								openAlbum(photoEntry);
							} else {
								showMyalbumList(position, photoEntry.getPicid());
							}
						}
					});
				} else {
					openAlbum(photoEntry);
				}
			}
		});

		// the photo, its weather version, and the photo it was doodled on
		if (!TextUtils.isEmpty(photoEntry.getPic_smallpic())) {
			holder.photo_tuya.setVisibility(View.VISIBLE);
			context.imageLoader.displayImage(photoEntry.getPic_smallpic(), holder.photo_tuya, Utility.getOptions_pic(),
					Utility.getImageLoadingListenerInstance());
			holder.photo_tuya.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserPhoto(photoEntry.getPicid(), photoEntry.getPic_uid());
				}
			});
		} else {
			holder.photo_tuya.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(photoEntry.getPic_smallpic_weather())) {
			holder.photo_weather.setVisibility(View.VISIBLE);
			context.imageLoader.displayImage(photoEntry.getPic_smallpic_weather(), holder.photo_weather,
					Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
			holder.photo_weather.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent bigPicIntent = new Intent(context, PhotoDetailActivity.class);
					bigPicIntent.putExtra("pic_big", photoEntry.getPic_bigpic_weather());
					if (photoEntry.getPicid_src() == 0) {
						bigPicIntent.putExtra("footprintsId", photoEntry.getPicid());
					}
					bigPicIntent.putExtra("thumbnail", cachedBytes(photoEntry.getPic_smallpic_weather()));
					context.startActivity(bigPicIntent);
				}
			});
		} else {
			holder.photo_weather.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(photoEntry.getPic_smallpic_src())) {
			holder.photo_original.setVisibility(View.VISIBLE);
			context.imageLoader.displayImage(photoEntry.getPic_smallpic_src(), holder.photo_original,
					Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
			holder.photo_original.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserPhoto(photoEntry.getPicid_src(), photoEntry.getPic_uid_src());
				}
			});
		} else {
			holder.photo_original.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(photoEntry.getPic_avatar_src()) && photoEntry.getPic_uid_src() != 0) {
			holder.layout_original_user.setVisibility(View.VISIBLE);
			context.imageLoader.displayImage(photoEntry.getPic_avatar_src(), holder.photo_original_user,
					Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
			holder.tv_original_user.setText(photoEntry.getPic_nickname_src());
			holder.tv_original_time.setText(photoEntry.getPic_time_src());
			holder.layout_original_user.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu(new String[] {
							photoEntry.getPic_nickname_src() + context.getString(R.string.user_info_space),
							photoEntry.getPic_nickname_src() + context.getString(R.string.user_info_timeline) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (which == 0) {
										openUserSpace(photoEntry.getPic_uid_src());
									} else {
										Intent intent = new Intent(context, PhotoSingleActivity.class);
										intent.putExtra("pic_uid", photoEntry.getPic_uid_src());
										context.startActivity(intent);
									}
								}
							});
				}
			});
		} else {
			holder.layout_original_user.setVisibility(View.GONE);
		}

		// likes
		holder.mLikeView.setVisibility(photoEntry.getPic_like_mode() == 1 ? View.VISIBLE : View.GONE);
		holder.mLikeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu(new String[] { context.getString(R.string.photo_like_tips) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								fragment.doLikePhoto(photoEntry.getPicid(), position);
							}
						});
			}
		});
		if (photoEntry.getPiclikes_list() != null && photoEntry.getPiclikes_list().size() > 0) {
			holder.mLikeGrid.setVisibility(View.VISIBLE);
			final GridLikeAdapter gridAdapter = new GridLikeAdapter(context, photoEntry.getPiclikes_list());
			holder.mLikeGrid.setAdapter(gridAdapter);
			holder.mLikeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
					final BottleLikeEntry btLike = (BottleLikeEntry) gridAdapter.getItem(which);
					if (btLike.getLike_uid() != AppContext.getInstance().getLogin_uid()) {
						showMenu(new String[] { context.getString(R.string.user_space_poke),
								btLike.getLike_nickname() + context.getString(R.string.user_info_space) },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int item) {
										dialog.dismiss();
										if (item == 0) {
											openPoke(0, btLike.getLike_uid(), photoEntry, position);
										} else {
											openUserSpace(btLike.getLike_uid());
										}
									}
								});
					} else {
						openUserSpace(btLike.getLike_uid());
					}
				}
			});
		} else {
			holder.mLikeGrid.setVisibility(View.GONE);
		}

		// comment, doodle, forward
		holder.mComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (photoEntry.getPic_uid() != AppContext.getInstance().getLogin_uid()) {
					showMenu(new String[] { context.getString(R.string.user_space_poke),
							context.getString(R.string.exchange_feed_comment) }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == 0) {
								openPoke(5, photoEntry.getPicid(), photoEntry, position);
							} else {
								openReplyPhoto(photoEntry, position);
							}
						}
					});
				} else {
					openReplyPhoto(photoEntry, position);
				}
			}
		});
		if (photoEntry.getPic_paint_show() == 1) {
			holder.mPaint.setVisibility(View.VISIBLE);
			holder.mPaint.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					markRow(photoEntry, position);
					Intent bigPicIntent = new Intent(context, PhotoDetailActivity.class);
					bigPicIntent.putExtra("pic_big", photoEntry.getPic_bigpic());
					bigPicIntent.putExtra("thumbnail", cachedBytes(photoEntry.getPic_smallpic()));
					bigPicIntent.putExtra("paintType", "paint_photo");
					bigPicIntent.putExtra("picid", photoEntry.getPicid());
					bigPicIntent.putExtra("return_type", PhotoTimelineFragment.class.getSimpleName());
					bigPicIntent.putExtra("isToDraw", true);
					context.startActivity(bigPicIntent);
				}
			});
		} else {
			holder.mPaint.setVisibility(View.GONE);
		}
		holder.mForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showForwardMenu(photoEntry, position);
			}
		});

		// the first comments
		holder.mCommentsLayout.removeAllViews();
		List<PhotoFeedEntry> comments = photoEntry.getComments_list();
		if (comments != null && comments.size() > 0) {
			holder.mCommentsLayout.setVisibility(View.VISIBLE);
			holder.mCommentsMore.setVisibility(View.VISIBLE);
			holder.mCommentsMore.setText(photoEntry.getComments_count() + " " + TextUtil.R("bottle_txt_comment_more"));
			holder.mCommentsMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openUserPhoto(photoEntry.getPicid(), photoEntry.getPic_uid());
				}
			});
			for (PhotoFeedEntry comment : comments) {
				holder.mCommentsLayout.addView(getCommentView(comment, photoEntry, position));
			}
		} else {
			holder.mCommentsLayout.setVisibility(View.GONE);
			holder.mCommentsMore.setVisibility(View.GONE);
		}
		return convertView;
	}

	private View getCommentView(final PhotoFeedEntry comment, final PhotoTimelineEntry photoEntry, final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.photo_timeline_comment_item, null);
		ImageView avatarView = (ImageView) view.findViewById(R.id.photo_timeline_comment_avatar);
		context.imageLoader.displayImage(comment.getComment_avatar(), avatarView, Utility.getOptions_avatar(),
				Utility.getImageLoadingListenerInstance());
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openUserSpace(comment.getComment_uid());
			}
		});

		TextView contentView = (TextView) view.findViewById(R.id.photo_timeline_comment_content);
		String name = comment.getComment_nickname() == null ? "" : comment.getComment_nickname();
		SpannableString nameSpan = new SpannableString(name);
		int color = comment.getComment_uid() != AppContext.getInstance().getLogin_uid() ? R.color.txt_content_red
				: R.color.txt_content_blue;
		nameSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(color)), 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		contentView.append(nameSpan);
		contentView.append(" ");
		contentView.append(FaceConversionUtil.getInstace().getExpressionString(context, comment.getComment_content()));
		if (comment.getComment_isnew() == 1) {
			contentView.setTextColor(context.getResources().getColor(R.color.txt_content_red));
		}
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCommentMenu(comment, photoEntry, position);
			}
		});

		TextView replyView = (TextView) view.findViewById(R.id.photo_timeline_comment_reply);
		if (!TextUtils.isEmpty(comment.getComment_replycomment())) {
			replyView.setVisibility(View.VISIBLE);
			replyView.setText(FaceConversionUtil.getInstace().getExpressionString(context,
					comment.getComment_replycomment()));
		} else {
			replyView.setVisibility(View.GONE);
		}

		TextView timeView = (TextView) view.findViewById(R.id.photo_timeline_comment_time);
		if (TextUtils.isEmpty(comment.getComment_location()) && TextUtils.isEmpty(comment.getComment_time())) {
			timeView.setVisibility(View.GONE);
		} else {
			String commentTime = TextUtils.isEmpty(comment.getComment_time()) ? "" : "#" + comment.getComment_time();
			String place = TextUtils.isEmpty(comment.getComment_location()) ? "" : "@" + comment.getComment_location();
			timeView.setText(commentTime + " " + place);
		}

		ImageView pictureView = (ImageView) view.findViewById(R.id.photo_timeline_comment_picture);
		if (!TextUtils.isEmpty(comment.getComment_tuyapic_small())) {
			// a doodle as the comment
			pictureView.setVisibility(View.VISIBLE);
			context.imageLoader.displayImage(comment.getComment_tuyapic_small(), pictureView, Utility.getOptions_pic(),
					Utility.getImageLoadingListenerInstance());
			pictureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu(new String[] { context.getString(R.string.user_space_pic_src),
							context.getString(R.string.bottle_txt_feed_comment_tuya) },
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (which == 0) {
										openUserPhoto(comment.getComment_tuyapicid(), comment.getComment_uid());
									} else {
										Intent bigPicIntent = new Intent(context, PhotoDetailActivity.class);
										bigPicIntent.putExtra("pic_big", comment.getComment_tuyapic_tuya());
										context.startActivity(bigPicIntent);
									}
								}
							});
				}
			});
		} else if (!TextUtils.isEmpty(comment.getComment_pokepic())) {
			// a poke picture as the comment
			pictureView.setVisibility(View.VISIBLE);
			context.imageLoader.displayImage(comment.getComment_pokepic(), pictureView, Utility.getOptions_pic(),
					Utility.getImageLoadingListenerInstance());
			pictureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					byte[] tempBytes = null;
					Intent intent = new Intent(context, TranslucentActivity.class);
					intent.putExtra("thumbnail", tempBytes);
					intent.putExtra("pic_big", comment.getComment_pokepic());
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
				}
			});
		} else {
			pictureView.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Someone else's comment: poke them, reply, or see where it was written.
	 */
	private void showCommentMenu(final PhotoFeedEntry comment, final PhotoTimelineEntry photoEntry, final int position) {
		final boolean hasLocation = !TextUtils.isEmpty(comment.getComment_location())
				&& comment.getComment_location().trim().length() > 0;
		if (comment.getComment_uid() != AppContext.getInstance().getLogin_uid() && comment.getComment_type() == 0) {
			String[] choices;
			if (hasLocation) {
				choices = new String[] { context.getString(R.string.public_poke_comment),
						context.getString(R.string.photo_reply_comment),
						context.getString(R.string.bottle_txt_check_location) };
			} else {
				choices = new String[] { context.getString(R.string.public_poke_comment),
						context.getString(R.string.photo_reply_comment) };
			}
			showMenu(choices, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (which == 0) {
						openPoke(6, comment.getCommentid(), photoEntry, position);
					} else if (which == 1) {
						markRow(photoEntry, position);
						Intent intent = new Intent(context, ExpandEditActivity.class);
						Bundle extras = new Bundle();
						extras.putString("from_type", "reply_comment");
						extras.putString("return_type", PhotoTimelineFragment.class.getSimpleName());
						extras.putInt("commentid", comment.getCommentid());
						intent.putExtras(extras);
						context.startActivity(intent);
					} else {
						openMap(comment.getComment_lng(), comment.getComment_lat(), comment.getComment_location());
					}
				}
			});
		} else if (hasLocation) {
			showMenu(new String[] { context.getString(R.string.bottle_txt_check_location) },
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							openMap(comment.getComment_lng(), comment.getComment_lat(), comment.getComment_location());
						}
					});
		}
	}

	/**
	 * Own photo: make it public or private, and choose who may doodle on it.
	 */
	private void showPrivacyMenu(final PhotoTimelineEntry photoEntry, final int position) {
		ArrayList<String> menuList = new ArrayList<String>();
		if (photoEntry.getPic_public() == 1) {
			menuList.add(context.getString(R.string.menu_set_photo_private));
		} else {
			menuList.add(context.getString(R.string.menu_set_photo_public));
		}
		// the doodle mode the photo has is not offered again
		if (photoEntry.getPic_paint_mode() != 2) {
			menuList.add(context.getString(R.string.menu_photo_draw_all));
		}
		if (photoEntry.getPic_paint_mode() != 1) {
			menuList.add(context.getString(R.string.menu_photo_draw_friend_only));
		}
		if (photoEntry.getPic_paint_mode() != 0) {
			menuList.add(context.getString(R.string.menu_photo_draw_not_allow));
		}
		final String[] choices = menuList.toArray(new String[menuList.size()]);
		showMenu(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String choice = choices[which];
				if (choice.equals(context.getString(R.string.menu_set_photo_private))) {
					fragment.doSetPhotoPublic(photoEntry.getPicid(), position, 0);
				} else if (choice.equals(context.getString(R.string.menu_set_photo_public))) {
					fragment.doSetPhotoPublic(photoEntry.getPicid(), position, 1);
				} else if (choice.equals(context.getString(R.string.menu_photo_draw_all))) {
					fragment.doSetPhotoPaint(photoEntry.getPicid(), position, 2);
				} else if (choice.equals(context.getString(R.string.menu_photo_draw_friend_only))) {
					fragment.doSetPhotoPaint(photoEntry.getPicid(), position, 1);
				} else if (choice.equals(context.getString(R.string.menu_photo_draw_not_allow))) {
					fragment.doSetPhotoPaint(photoEntry.getPicid(), position, 0);
				}
			}
		});
	}

	/**
	 * Forward the photo: to friends, to other sites, as a bottle (own photos), to WeChat friends or Moments, to
	 * QQ.
	 */
	private void showForwardMenu(final PhotoTimelineEntry photoEntry, final int position) {
		final boolean own = photoEntry.getPic_uid() == AppContext.getInstance().getLogin_uid();
		ArrayList<String> menuList = new ArrayList<String>();
		if (own) {
			menuList.add(context.getString(R.string.bottle_txt_forward_to_friend));
		}
		menuList.add(context.getString(R.string.bottle_txt_forward_to_platform));
		if (own) {
			menuList.add(context.getString(R.string.photo_forward_bottle));
		}
		menuList.add(context.getString(R.string.photo_forward_weixin_friend));
		menuList.add(context.getString(R.string.photo_forward_weixin_circle));
		menuList.add(context.getString(R.string.photo_forward_to_qq));
		final String[] choices = menuList.toArray(new String[menuList.size()]);
		showMenu(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String choice = choices[which];
				String url = "http://203.0.113.10/weixin_photo.php?u=" + photoEntry.getPic_uid() + "&p="
						+ photoEntry.getPicid() + "&fu=" + AppContext.getInstance().getLogin_uid();
				if (choice.equals(context.getString(R.string.bottle_txt_forward_to_friend))) {
					markRow(photoEntry, position);
					Intent forwardIntent = new Intent(context, ChooseFriendActivity.class);
					Bundle forwardBundle = new Bundle();
					forwardBundle.putInt("choose_friend_type", 5);
					forwardBundle.putInt("picid", photoEntry.getPicid());
					forwardBundle.putInt("pic_uid", photoEntry.getPic_uid());
					forwardBundle.putString("return_type", PhotoTimelineFragment.class.getSimpleName());
					forwardBundle.putInt("select_mode", 1);
					forwardIntent.putExtras(forwardBundle);
					context.startActivity(forwardIntent);
				} else if (choice.equals(context.getString(R.string.bottle_txt_forward_to_platform))) {
					markRow(photoEntry, position);
					Intent intent = new Intent(context, ExpandEditActivity.class);
					Bundle extras = new Bundle();
					extras.putString("from_type", "forward_photo");
					extras.putString("return_type", PhotoTimelineFragment.class.getSimpleName());
					extras.putInt("picid", photoEntry.getPicid());
					intent.putExtras(extras);
					context.startActivity(intent);
				} else if (choice.equals(context.getString(R.string.photo_forward_bottle))) {
					MenuDialog confirm = new MenuDialog.Builder(context)
							.setTitle(context.getString(R.string.system_info))
							.setMessage(context.getString(R.string.photo_forward_bottle_tips))
							.setPositiveButton(context.getString(R.string.confirm_yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											fragment.doForwardPhotoBottle(photoEntry.getPicid(), position);
										}
									})
							.setNegativeButton(context.getString(R.string.confirm_no),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
					confirm.setCanceledOnTouchOutside(true);
					confirm.show();
				} else if (choice.equals(context.getString(R.string.photo_forward_weixin_friend))) {
					fragment.shareToWeixinFriend(thumbnailBytes(photoEntry), photoEntry.getForward_title(),
							photoEntry.getForward_desc(), url, SendMessageToWX.Req.WXSceneSession);
				} else if (choice.equals(context.getString(R.string.photo_forward_weixin_circle))) {
					fragment.shareToWeixinFriend(thumbnailBytes(photoEntry), photoEntry.getForward_title(),
							photoEntry.getForward_desc(), url, SendMessageToWX.Req.WXSceneTimeline);
				} else if (choice.equals(context.getString(R.string.photo_forward_to_qq))) {
					fragment.shareToQQ(photoEntry.getForward_title(), photoEntry.getForward_desc(), url,
							photoEntry.getPic_smallpic());
				}
			}
		});
	}

	/**
	 * Own photo: move it into another of my albums, or manage the albums.
	 */
	private void showMyalbumList(final int position, final int picId) {
		final List<MyAlbumEntry> myAlbums = new AlbumTitleTable().getAlbumTitles();
		if (myAlbums == null || myAlbums.size() == 0) {
			context.startActivity(new Intent(context, SettingPhotoCategoryActivity.class));
			return;
		}
		final String[] albumsStrings = new String[myAlbums.size() + 1];
		for (int i = 0; i < myAlbums.size(); i++) {
			albumsStrings[i] = myAlbums.get(i).getMyalbum_title();
		}
		albumsStrings[myAlbums.size()] = context.getString(R.string.photo_class_manager);
		showMenu(albumsStrings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == albumsStrings.length - 1) {
					context.startActivity(new Intent(context, SettingPhotoCategoryActivity.class));
				} else {
					// photoClassModify reads the photo and its row from the fragment
					fragment.position = position;
					fragment.picId = picId;
					fragment.doPhotoClassModify(myAlbums.get(which).getMyalbum_id());
				}
			}
		});
	}

	private void showMenu(String[] choices, DialogInterface.OnClickListener listener) {
		MenuDialog dialog = new MenuDialog.Builder(context).setTitle(R.string.system_info).setItems(choices, listener)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Notes the row in the fragment, which reloads it when the screen opened now comes back.
	 */
	private void markRow(PhotoTimelineEntry photoEntry, int position) {
		fragment.position = position;
		fragment.picId = photoEntry.getPicid();
		AppContext.getInstance().setFromPhotoTimeline(true);
	}

	private void openReplyPhoto(PhotoTimelineEntry photoEntry, int position) {
		markRow(photoEntry, position);
		Intent intent = new Intent(context, ExpandEditActivity.class);
		Bundle extras = new Bundle();
		extras.putString("from_type", "reply_photo");
		extras.putString("return_type", PhotoTimelineFragment.class.getSimpleName());
		extras.putInt("picid", photoEntry.getPicid());
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	/**
	 * PokeActivity marks the moments tab for reloading itself once the poke is sent.
	 */
	private void openPoke(int type, int objid, PhotoTimelineEntry photoEntry, int position) {
		fragment.position = position;
		fragment.picId = photoEntry.getPicid();
		Intent intent = new Intent(context, PokeActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("objid", objid);
		intent.putExtra("return_type", PhotoTimelineFragment.class.getSimpleName());
		context.startActivity(intent);
	}

	private void openUserSpace(int uid) {
		Intent spaceIntent = new Intent(context, UserSpaceActivity.class);
		spaceIntent.putExtra("ouid", uid);
		context.startActivity(spaceIntent);
	}

	private void openUserPhoto(int picid, int ouid) {
		Intent intent = new Intent(context, UserPhotoActivity.class);
		intent.putExtra("picid", picid);
		intent.putExtra("ouid", ouid);
		context.startActivity(intent);
	}

	private void openAlbum(PhotoTimelineEntry photoEntry) {
		Intent intent = new Intent(context, PhotoSingleActivity.class);
		intent.putExtra("album_id", photoEntry.getAlbum_id());
		intent.putExtra("album_title", photoEntry.getAlbum_title());
		intent.putExtra("pic_uid", photoEntry.getPic_uid());
		context.startActivity(intent);
	}

	private void openMap(float lng, float lat, String location) {
		Intent intent = new Intent(context, MapViewActivity.class);
		intent.putExtra("longitude", lng);
		intent.putExtra("latidute", lat);
		intent.putExtra("location", location);
		context.startActivity(intent);
	}

	/** The picture of that address as the image loader holds it in memory, as JPEG bytes; null if not held. */
	private byte[] cachedBytes(String uri) {
		try {
			Bitmap bitmap = ServiceUtils.cachedBitmap(context.imageLoader.getMemoryCache(), uri);
			return bitmap == null ? null : ServiceUtils.BitmapTobytes(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** A 64x64 thumbnail of the row's photo for a WeChat card, from the image loader's memory; null if not held. */
	private byte[] thumbnailBytes(PhotoTimelineEntry photoEntry) {
		if (TextUtils.isEmpty(photoEntry.getPic_smallpic())) {
			return null;
		}
		try {
			String memoryCacheKey = MemoryCacheUtil.generateKey(photoEntry.getPic_smallpic(), new ImageSize(180, 180));
			Bitmap bitmap = context.imageLoader.getMemoryCache().get(memoryCacheKey);
			return bitmap == null ? null : ServiceUtils.BitmapTobytes(ThumbnailUtils.extractThumbnail(bitmap, 64, 64));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
