/*
 * Shows a list of exchange sessions as rows of the home screen's exchange timeline, one row per
 * ExsessionsEntry. It also turns taps on a row's controls into menus, activity launches or calls
 * on ExchangeFragment. getView inflates or recycles a row and fills the author and partner
 * avatars, the favourite icon, the type icon and the action buttons from the session's flags. It
 * then builds one nested view per exchange feed entry and, inside each, one view per picture feed
 * entry. A tap on a picture sorts the entry into a Status and hands it to doPhotoAction, which
 * picks a string-array menu and maps each menu index to a fragment call or an activity. Before
 * several launches the adapter writes position and exsid into fields of the fragment and sets the
 * exchange-time flag on the AppContext singleton.
 */
package com.veldatra.bottle.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.ExFeedEntry;
import com.veldatra.bottle.domain.ExPicFeedEntry;
import com.veldatra.bottle.domain.ExsessionsEntry;
import com.veldatra.bottle.ui.ExchangeInfoDetailActivity;
import com.veldatra.bottle.ui.ExchangePicDetailActivity;
import com.veldatra.bottle.ui.ExchangePicFeedDetailActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.MapViewActivity;
import com.veldatra.bottle.ui.PhotoDetailActivity;
import com.veldatra.bottle.ui.PhotoSingleActivity;
import com.veldatra.bottle.ui.PokeActivity;
import com.veldatra.bottle.ui.TranslucentActivity;
import com.veldatra.bottle.ui.UserSpaceActivity;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;

import java.util.List;

public class ExchangeTimeLineAdapter extends BaseAdapter {

	/**
	 * Read directly by getCount and getItem with no copy, so the list's size when the list view
	 * asks decides the row count. An empty list gives no rows.
	 */
	private List<ExsessionsEntry> mExList = null;
	/**
	 * Serves as the Context for every inflation, dialog and launch. It also supplies the
	 * imageLoader field that every avatar and picture load goes through, and it is the activity
	 * that startActivityForResult and overridePendingTransition are called on.
	 */
	private HomeActivity context;
	/**
	 * Receives every server-side action started from a row: favourite, reject, accept, visibility,
	 * like, paint, delete and personal. It also carries the position and exsid fields that this
	 * adapter writes before opening edit screens.
	 */
	private ExchangeFragment fragment = null;
	/**
	 * Reassigned at the start of every getView call before it is used. No listener created in
	 * getView reads it, so only the running call depends on its value.
	 */
	ExchangeBottleHolder holder = null;
	/**
	 * Holds the dialog most recently built by doPhotoAction. The adapter-style item listeners
	 * there read this field at the moment of the tap, so it must still point at the dialog on
	 * screen when the user picks an item.
	 */
	MenuDialog dialog = null;

	public ExchangeTimeLineAdapter(HomeActivity context,
			ExchangeFragment fragment, List<ExsessionsEntry> mExList) {
		this.context = context;
		this.mExList = mExList;
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return mExList.size();
	}

	@Override
	public Object getItem(int position) {
		return mExList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot tell rows apart by id and must work by
		// position.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// On the inflation path the outer avatar row is built first. The detail layout is then
		// inflated separately and added into the row's feed_post_body container, and every
		// looked-up view is cached in a holder stored as the row's tag so recycled rows skip the
		// lookups.
		if (convertView == null) {

			holder = new ExchangeBottleHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.bottle_list_avatar_item, null);

			// flag records only the position the row was first created for and is not updated when
			// the row is recycled for another position.
			holder.flag = position;

			holder.mAuthorView = (ImageView) convertView
					.findViewById(R.id.iv_author_photo);
			holder.mExType = (ImageView) convertView
					.findViewById(R.id.iv_bottle_type);

			holder.mEx_fav = (ImageView) convertView
					.findViewById(R.id.iv_bottle_fav);
			// The favourite icon is made visible once, when the row is created; later binds only
			// change its image and click listener.
			holder.mEx_fav.setVisibility(View.VISIBLE);
			LinearLayout linearlayout = (LinearLayout) convertView
					.findViewById(R.id.feed_post_body);
			View detailView = LayoutInflater.from(context).inflate(
					R.layout.exchange_list_detail_item, null);

			holder.mNickName = (TextView) detailView
					.findViewById(R.id.tv_nickname);
			holder.mTime = (TextView) detailView.findViewById(R.id.tv_time);

			holder.mExAvatar = (ImageView) detailView
					.findViewById(R.id.iv_author_photo);

			holder.mComment = (Button) detailView
					.findViewById(R.id.bt_exchange_comment);
			holder.mReject = (Button) detailView
					.findViewById(R.id.bt_exchange_reject);
			holder.mAccept = (Button) detailView
					.findViewById(R.id.bt_exchange_accept);
			holder.mAlbum = (Button) detailView
					.findViewById(R.id.bt_exchange_album);
			holder.mVisiable = (Button) detailView
					.findViewById(R.id.bt_exchange_visible);
			holder.mInvisiable = (Button) detailView
					.findViewById(R.id.bt_exchange_invisible);

			holder.mfeedMoreComment = (RelativeLayout) detailView
					.findViewById(R.id.feed_comments_more);
			holder.mfeedNum = (TextView) detailView
					.findViewById(R.id.comments_ellipsis_text);
			holder.mfeedComment = (LinearLayout) detailView
					.findViewById(R.id.ll_feed_comment_layout);

			// Starts the comment container empty, because getView adds one child per feed entry
			// further down.
			holder.mfeedComment.removeAllViews();
			linearlayout.addView(detailView);

			convertView.setTag(holder);

		} else {

			// A recycled row still holds the comment views built for its previous session.
			// Clearing the container here stops entries from piling up each time the row is
			// rebound.
			holder = (ExchangeBottleHolder) convertView.getTag();
			holder.mfeedComment.removeAllViews();

		}

		// The session is captured as final so every listener below acts on the session this row
		// showed when it was bound, not on whatever the row shows later.
		final ExsessionsEntry exsessionsEntry = (ExsessionsEntry) getItem(position);

		// If the image loader throws while starting the load, the default large avatar is set
		// instead. Failures reported later through the loading listener are not handled in this
		// block.
		try {
			context.imageLoader.displayImage(exsessionsEntry.getExs_avatar(),
					holder.mAuthorView, Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
		} catch (Exception e) {

			e.printStackTrace();
			holder.mAuthorView.setImageResource(R.drawable.avatar_default_big);

		}

		// The author avatar opens the user space of the session's exs_uid. The partner avatar
		// further down opens exs_ouid's space instead.
		holder.mAuthorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserSpaceActivity.class);
				intent.putExtra("ouid", exsessionsEntry.getExs_uid());
				context.startActivity(intent);
			}
		});

		// favor_status 1 shows the already-favourited image with a one-item menu that removes the
		// favourite. Any other value shows the other image with a menu that saves it. Each menu
		// has a single item, so only which == 0 acts, passing exsid and the row position to the
		// fragment.
		if (exsessionsEntry.getExs_favor_status() == 1) {

			holder.mEx_fav.setImageResource(R.drawable.bottle_had_favor);

			holder.mEx_fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {

					// The menu is built on a Theme_Light wrapper of the activity, so the dialog
					// takes that platform theme.
					Context wrapper = new ContextThemeWrapper(context,
							android.R.style.Theme_Light);

					String[] itemList = new String[] { context
							.getString(R.string.exchange_cancel_save_fav) };

					MenuDialog dialog = new MenuDialog.Builder(wrapper)
							.setTitle(R.string.system_info)
							.setItems(itemList,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											switch (which) {
											case 0:
												fragment.doUnFaveBottle(
														exsessionsEntry
																.getExsid(),
														position);
												break;
											}
										}
									}).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			});

		} else {

			// This branch mirrors the favourited case above but calls doFaveBottle for the same
			// exsid and row.
			holder.mEx_fav.setImageResource(R.drawable.bottle_un_favor);

			holder.mEx_fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {

					Context wrapper = new ContextThemeWrapper(context,
							android.R.style.Theme_Light);

					String[] itemList = new String[] { context
							.getString(R.string.exchange_save_fav) };

					MenuDialog dialog = new MenuDialog.Builder(wrapper)
							.setTitle(R.string.system_info)
							.setItems(itemList,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											switch (which) {
											case 0:
												fragment.doFaveBottle(
														exsessionsEntry
																.getExsid(),
														position);
												break;
											}
										}
									}).create();

					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			});

		}

		holder.mComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Written before the menu opens, so the fragment's fields already name this row
				// and session when either menu option launches a screen.
				fragment.position = position;
				fragment.exsid = exsessionsEntry.getExsid();

				// Picks the other party of the session, compared with the logged-in uid. For
				// example, with login uid 5: exs_ouid 7 gives 7; exs_ouid 5 and exs_uid 9 gives 9;
				// both 5 gives 5. The same rule is repeated in the listeners below.
				final int ouid;
				if (exsessionsEntry.getExs_ouid() != AppContext.getInstance()
						.getLogin_uid()) {
					ouid = exsessionsEntry.getExs_ouid();
				} else if (exsessionsEntry.getExs_uid() != AppContext
						.getInstance().getLogin_uid()) {
					ouid = exsessionsEntry.getExs_uid();
				} else {
					ouid = AppContext.getInstance().getLogin_uid();
				}

				final String[] itemList = new String[] {
						context.getString(R.string.user_space_poke),
						context.getString(R.string.exchange_feed_comment) };

				// A MenuAdapter is passed instead of a plain string array. Its first item is drawn
				// with a highlighted background, and choices arrive through the builder's list
				// view listener rather than through a DialogInterface callback.
				final ListAdapter adapter = new MenuAdapter(itemList);

				MenuDialog.Builder builder = new MenuDialog.Builder(context);

				final MenuDialog dialog = builder.setTitle(R.string.system_info)
						.setItems(adapter)
						.create();

				// The listener's position parameter is the menu index and hides the row position
				// captured outside. Index 0 is poke and 1 is comment, following the order of
				// itemList.
				builder.getmListView().setOnItemClickListener(
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0,
									View arg1, int position, long arg3) {
								dialog.dismiss();
								switch (position) {
								case 0:
									AppContext.getInstance()
											.setFromExchangeTime(true);

									// An exs_type of 1 sends poke type 3; any other type sends
									// poke type 2. Both aim at the partner uid worked out above.
									if (exsessionsEntry.getExs_type() == 1) {

										Intent return_data = new Intent(
												context, PokeActivity.class);
										return_data.putExtra("type", 3);
										return_data.putExtra("objid", ouid);
										context.startActivity(return_data);

									} else {

										Intent return_data = new Intent(
												context, PokeActivity.class);
										return_data.putExtra("type", 2);
										return_data.putExtra("objid", ouid);
										context.startActivity(return_data);

									}
									break;
								case 1:
									Intent comment_data = new Intent(context,
											ExpandEditActivity.class);
									Bundle comment_bundle = new Bundle();
									// Info exchanges open the editor with from_type reply_infoex
									// and reply_infoex_type "replay". Other exchanges set the
									// exchange-time flag and use reply_picex with reply_picex_type
									// "reply"; both pass the partner uid as ouid.
									if (exsessionsEntry.getExs_type() == 1) {
										comment_bundle.putString("from_type",
												"reply_infoex");
										comment_bundle.putInt("ouid", ouid);
										comment_bundle.putString(
												"reply_infoex_type", "replay");
										comment_data.putExtras(comment_bundle);
									} else {
										AppContext.getInstance()
												.setFromExchangeTime(true);
										comment_bundle.putString("from_type",
												"reply_picex");
										comment_bundle.putInt("ouid", ouid);
										comment_bundle.putString(
												"reply_picex_type", "reply");
										comment_data.putExtras(comment_bundle);
									}

									context.startActivity(comment_data);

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

		// The album button shows only when exs_oalbum_visible is 1. When shown, it opens the
		// partner's single photo view keyed by pic_uid.
		if (exsessionsEntry.getExs_oalbum_visible() == 1) {

			holder.mAlbum.setVisibility(View.VISIBLE);

			holder.mAlbum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					final int ouid;
					if (exsessionsEntry.getExs_ouid() != AppContext
							.getInstance().getLogin_uid()) {
						ouid = exsessionsEntry.getExs_ouid();
					} else if (exsessionsEntry.getExs_uid() != AppContext
							.getInstance().getLogin_uid()) {
						ouid = exsessionsEntry.getExs_uid();
					} else {
						ouid = AppContext.getInstance().getLogin_uid();
					}

					Intent i = new Intent(context, PhotoSingleActivity.class);

					i.putExtra("pic_uid", ouid);
					context.startActivity(i);

				}
			});

		} else {

			// Hidden explicitly so a recycled row never keeps the button from an earlier session.
			holder.mAlbum.setVisibility(View.GONE);

		}

		// An exs_type of 1 selects the profile-type icon and the four info-exchange action
		// buttons. Any other value selects the photo-type icon and the picture-exchange buttons.
		if (exsessionsEntry.getExs_type() == 1) {
			holder.mExType.setImageResource(R.drawable.btn_exprofile);

			holder.mExType.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int ouid;
					if (exsessionsEntry.getExs_ouid() != AppContext
							.getInstance().getLogin_uid()) {
						ouid = exsessionsEntry.getExs_ouid();
					} else if (exsessionsEntry.getExs_uid() != AppContext
							.getInstance().getLogin_uid()) {
						ouid = exsessionsEntry.getExs_uid();
					} else {
						ouid = AppContext.getInstance().getLogin_uid();
					}

					// The first argument tells the fragment which exchange kind to open: 2 for the
					// info branch here, 3 in the picture branch below, with the same partner uid.
					fragment.doExchange(2, ouid);
				}
			});

			// Each action button appears only when its show flag equals 1. It then calls the
			// matching fragment method with the partner uid, the row position and exsid; otherwise
			// it is set to GONE.
			if (exsessionsEntry.getExs_infoex_rejectshow() == 1) {

				holder.mReject.setVisibility(View.VISIBLE);

				holder.mReject.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final int ouid;
						if (exsessionsEntry.getExs_ouid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_ouid();
						} else if (exsessionsEntry.getExs_uid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_uid();
						} else {
							ouid = AppContext.getInstance().getLogin_uid();
						}

						fragment.doRejectInfoex(ouid, position,
								exsessionsEntry.getExsid());

					}
				});

			} else {

				holder.mReject.setVisibility(View.GONE);

			}

			if (exsessionsEntry.getExs_infoex_acceptshow() == 1) {

				holder.mAccept.setVisibility(View.VISIBLE);

				holder.mAccept.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final int ouid;
						if (exsessionsEntry.getExs_ouid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_ouid();
						} else if (exsessionsEntry.getExs_uid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_uid();
						} else {
							ouid = AppContext.getInstance().getLogin_uid();
						}

						fragment.doAcceptInfoex(ouid, position,
								exsessionsEntry.getExsid());

					}
				});

			} else {

				holder.mAccept.setVisibility(View.GONE);

			}

			if (exsessionsEntry.getExs_infoex_visibleshow() == 1) {

				holder.mVisiable.setVisibility(View.VISIBLE);

				holder.mVisiable.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final int ouid;
						if (exsessionsEntry.getExs_ouid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_ouid();
						} else if (exsessionsEntry.getExs_uid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_uid();
						} else {
							ouid = AppContext.getInstance().getLogin_uid();
						}

						fragment.doVisibleInfoex(ouid, position,
								exsessionsEntry.getExsid());

					}
				});

			} else {

				holder.mVisiable.setVisibility(View.GONE);

			}

			if (exsessionsEntry.getExs_infoex_invisibleshow() == 1) {

				holder.mInvisiable.setVisibility(View.VISIBLE);

				holder.mInvisiable.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final int ouid;
						if (exsessionsEntry.getExs_ouid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_ouid();
						} else if (exsessionsEntry.getExs_uid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_uid();
						} else {
							ouid = AppContext.getInstance().getLogin_uid();
						}

						fragment.doInvisibleInfoex(ouid, position,
								exsessionsEntry.getExsid());

					}
				});

			} else {

				holder.mInvisiable.setVisibility(View.GONE);

			}

		} else {

			holder.mExType.setImageResource(R.drawable.btn_exphoto);

			holder.mExType.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					final int ouid;
					if (exsessionsEntry.getExs_ouid() != AppContext
							.getInstance().getLogin_uid()) {
						ouid = exsessionsEntry.getExs_ouid();
					} else if (exsessionsEntry.getExs_uid() != AppContext
							.getInstance().getLogin_uid()) {
						ouid = exsessionsEntry.getExs_uid();
					} else {
						ouid = AppContext.getInstance().getLogin_uid();
					}

					fragment.doExchange(3, ouid);
				}
			});

			// The picture branch handles the reject, visible and invisible flags. Each one calls
			// the Picex variant of the fragment method with the same three arguments.
			if (exsessionsEntry.getExs_picex_rejectshow() == 1) {

				holder.mReject.setVisibility(View.VISIBLE);

				holder.mReject.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final int ouid;
						if (exsessionsEntry.getExs_ouid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_ouid();
						} else if (exsessionsEntry.getExs_uid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_uid();
						} else {
							ouid = AppContext.getInstance().getLogin_uid();
						}

						fragment.doRejectPicex(ouid, position,
								exsessionsEntry.getExsid());

					}
				});

			} else {

				holder.mReject.setVisibility(View.GONE);

			}

			if (exsessionsEntry.getExs_picex_visibleshow() == 1) {

				holder.mVisiable.setVisibility(View.VISIBLE);

				holder.mVisiable.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final int ouid;
						if (exsessionsEntry.getExs_ouid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_ouid();
						} else if (exsessionsEntry.getExs_uid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_uid();
						} else {
							ouid = AppContext.getInstance().getLogin_uid();
						}

						fragment.doVisiblePicex(ouid, position,
								exsessionsEntry.getExsid());

					}
				});

			} else {

				holder.mVisiable.setVisibility(View.GONE);

			}

			if (exsessionsEntry.getExs_picex_invisibleshow() == 1) {

				holder.mInvisiable.setVisibility(View.VISIBLE);

				holder.mInvisiable.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final int ouid;
						if (exsessionsEntry.getExs_ouid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_ouid();
						} else if (exsessionsEntry.getExs_uid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_uid();
						} else {
							ouid = AppContext.getInstance().getLogin_uid();
						}

						fragment.doInvisiblePicex(ouid, position,
								exsessionsEntry.getExsid());

					}
				});

			} else {

				holder.mInvisiable.setVisibility(View.GONE);

			}

		}

		// The partner avatar loads exs_oavatar with the same fallback to the default large avatar
		// if starting the load throws.
		try {
			context.imageLoader.displayImage(exsessionsEntry.getExs_oavatar(),
					holder.mExAvatar, Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
		} catch (Exception e) {
			e.printStackTrace();
			holder.mExAvatar.setImageResource(R.drawable.avatar_default_big);

		}

		holder.mExAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UserSpaceActivity.class);
				intent.putExtra("ouid", exsessionsEntry.getExs_ouid());
				context.startActivity(intent);
			}
		});

		// The heading is built as HTML and parsed once by Html.fromHtml. For example, with
		// nickname "A", firstfeed "hi" and success 1, it reads: colored "A", then " hi", then a
		// space, then the colored success label.
		String nickname, firstfeed, exchange_status, firstfeedTime;

		/** nickname */
		if (exsessionsEntry.getExs_uid() != AppContext.getInstance()
				.getLogin_uid()) {
			// The nickname gets one font color when the session's exs_uid is someone else and
			// another when it is the logged-in user. It is HTML-encoded first, so its characters
			// show literally inside the font tag.
			nickname = "<font color='#DA4A37'>"
					+ TextUtil.htmlEncode(exsessionsEntry.getExs_nickname()) + "</font>";
		} else {
			nickname = "<font color='#3F99D8'>"
					+ TextUtil.htmlEncode(exsessionsEntry.getExs_nickname()) + "</font>";
		}

		/** firstfeed */
		if (exsessionsEntry.getExs_firstfeed() != null
				&& exsessionsEntry.getExs_firstfeed().length() > 0) {
			// A leading space separates the first feed text from the nickname; a null or empty
			// value adds nothing.
			firstfeed = " " + exsessionsEntry.getExs_firstfeed();
		} else {
			firstfeed = "";
		}

		/** status */

		if (exsessionsEntry.getExs_success() == 1) {

			// exs_success equal to 1 picks the success label from TextUtil.R; any other value
			// picks the failure label, in the same color.
			exchange_status = "<font color='#DA4A37'>"
					+ TextUtil.R("exchange_success") + "</font>";

		} else {

			exchange_status = "<font color='#DA4A37'>"
					+ TextUtil.R("exchange_failed") + "</font>";

		}

		/** time */
		if (exsessionsEntry.getExs_firstfeedtime() != null
				&& exsessionsEntry.getExs_firstfeedtime().length() > 0) {

			// A non-empty first-feed time becomes a "#"-prefixed colored span. An empty or null
			// one leaves firstfeedTime empty, which hides the time view below.
			firstfeedTime = "<font color='#666666'>#"
					+ exsessionsEntry.getExs_firstfeedtime() + "</font>";

		} else {
			firstfeedTime = "";
		}

		holder.mNickName.setText(Html.fromHtml(nickname + firstfeed + " "
				+ exchange_status));
		if (firstfeedTime.length() > 0) {
			holder.mTime.setVisibility(View.VISIBLE);
			holder.mTime.setText(Html.fromHtml(firstfeedTime));
		} else {
			holder.mTime.setVisibility(View.GONE);
		}

		/**
		 * Exchange info or pic feed List *
		 */
		if (exsessionsEntry.getExfeeds_list() != null
				&& exsessionsEntry.getExfeeds_list().size() > 0) {

			// The more-comments bar shows only when the session has at least one feed entry. Its
			// text is the server's exfeeds_count followed by a label, not the size of the list
			// drawn.
			holder.mfeedMoreComment.setVisibility(View.VISIBLE);

			// Tapping the bar opens the exchange through doExchange: kind 2 for info sessions and
			// 3 for picture sessions, aimed at the partner uid.
			holder.mfeedMoreComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {

					final int ouid;
					if (exsessionsEntry.getExs_ouid() != AppContext
							.getInstance().getLogin_uid()) {
						ouid = exsessionsEntry.getExs_ouid();
					} else if (exsessionsEntry.getExs_uid() != AppContext
							.getInstance().getLogin_uid()) {
						ouid = exsessionsEntry.getExs_uid();
					} else {
						ouid = AppContext.getInstance().getLogin_uid();
					}
					if (exsessionsEntry.getExs_type() == 1) {
						fragment.doExchange(2, ouid);
					} else {
						fragment.doExchange(3, ouid);
					}
				}
			});

			holder.mfeedNum.setText(exsessionsEntry.getExfeeds_count() + " "
					+ TextUtil.R("bottle_txt_comment_more"));

			String feed_name;

			final List<ExFeedEntry> mExFeedEntries = exsessionsEntry
					.getExfeeds_list();
			// Builds one fresh comment view per feed entry and appends it to the container cleared
			// at the top of getView. Nested picture feed views go inside each one.
			for (int i = 0; i < mExFeedEntries.size(); i++) {
				final ExFeedEntry exfeedEntry = mExFeedEntries.get(i);
				final View mCommentView = LayoutInflater.from(context).inflate(
						R.layout.exchange_comments_item, null);

				// The connecting line is made invisible only on the last entry. For 3 entries,
				// indices 0 and 1 keep it and index 2 hides it. INVISIBLE keeps the line's space
				// in the layout.
				if (i == mExFeedEntries.size() - 1) {

					View feed_avatar_line = (View) mCommentView
							.findViewById(R.id.line_exchange_feed);

					feed_avatar_line.setVisibility(View.INVISIBLE);
				}

				TextView mFeedAvatar = (TextView) mCommentView
						.findViewById(R.id.tv_feed_comment_nickname);

				/** nickname */
				if (exfeedEntry.getExfeed_uid() != AppContext.getInstance()
						.getLogin_uid()) {
					feed_name = "<font color='#DA4A37'>"
							+ TextUtil.htmlEncode(exfeedEntry.getExfeed_nickname()) + "</font>";
				} else {
					feed_name = "<font color='#3F99D8'>"
							+ TextUtil.htmlEncode(exfeedEntry.getExfeed_nickname()) + "</font>";
				}

				TextView mFeedComment = (TextView) mCommentView
						.findViewById(R.id.tv_feed_comment_content);

				// Four layouts follow from content and comment. Content plus comment puts nickname
				// and content in the first view and the titled comment in the second. Content
				// alone hides the second view. Comment alone moves the titled comment into the
				// first view. Neither falls to the final else.
				if (!TextUtils.isEmpty(exfeedEntry.getExfeed_content())) {

					mFeedAvatar.setText(Html.fromHtml(feed_name + " "
							+ TextUtil.htmlEncode(exfeedEntry
									.getExfeed_content())));

					if (!TextUtils.isEmpty(exfeedEntry.getExfeed_comment())) {

						mFeedComment.setVisibility(View.VISIBLE);

						String expression_title = TextUtil
								.R("exchange_feed_comment_title");

						String expression_body = exfeedEntry
								.getExfeed_comment();

						// The title is colored by a span covering all of its characters.
						// SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later from taking that
						// color.
						ForegroundColorSpan span_title = new ForegroundColorSpan(
								context.getResources().getColor(
										R.color.txt_content_red));

						SpannableString spanString_title = new SpannableString(
								expression_title);
						spanString_title.setSpan(span_title, 0,
								expression_title.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						// FaceConversionUtil turns the raw comment into a SpannableString carrying
						// its expression spans, so the comment is appended as spans rather than
						// parsed as HTML.
						SpannableString spanString = FaceConversionUtil
								.getInstace().getExpressionString(context,
										expression_body);

						// The text is cleared and then appended in pieces, so both the title span
						// and the expression spans survive. Building one plain String would drop
						// them.
						mFeedComment.setText(null);
						mFeedComment.append(spanString_title);
						mFeedComment.append(spanString);

						// isnew 1 sets the view's text color to the red resource, otherwise black.
						// The title keeps its own span color either way, because a span overrides
						// the view's color.
						if (exfeedEntry.getExfeed_isnew() == 1)
							mFeedComment.setTextColor(context.getResources()
									.getColor(R.color.txt_content_red));
						else
							mFeedComment.setTextColor(context.getResources()
									.getColor(R.color.black));
					} else {
						mFeedComment.setVisibility(View.GONE);
					}

				} else {
					// The content is empty here. With a comment present, the title, a space and
					// the converted comment go into the nickname view and the comment view is
					// hidden. With no comment either, the nickname is followed by the encoded
					// empty content.
					if (TextUtils.isEmpty(exfeedEntry.getExfeed_content())
							&& !TextUtils.isEmpty(exfeedEntry
									.getExfeed_comment())) {

						String expression_title = TextUtil
								.R("exchange_feed_comment_title");

						String expression_body = exfeedEntry
								.getExfeed_comment();

						ForegroundColorSpan span_title = new ForegroundColorSpan(
								context.getResources().getColor(
										R.color.txt_content_red));

						SpannableString spanString_title = new SpannableString(
								expression_title);
						spanString_title.setSpan(span_title, 0,
								expression_title.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						SpannableString spanString = FaceConversionUtil
								.getInstace().getExpressionString(context,
										expression_body);

						mFeedAvatar.setText(null);
						mFeedAvatar.append(spanString_title);
						mFeedAvatar.append(" ");
						mFeedAvatar.append(spanString);
						if (exfeedEntry.getExfeed_isnew() == 1)
							mFeedAvatar.setTextColor(context.getResources()
									.getColor(R.color.txt_content_red));
						else
							mFeedAvatar.setTextColor(context.getResources()
									.getColor(R.color.black));
						mFeedComment.setVisibility(View.GONE);
					} else {

						mFeedAvatar.setText(Html.fromHtml(feed_name + " "
								+ TextUtil.htmlEncode(exfeedEntry
										.getExfeed_content())));
						mFeedComment.setVisibility(View.GONE);
					}

				}

				TextView mFeedTime = (TextView) mCommentView
						.findViewById(R.id.tv_feed_comment_time);

				// The time line is hidden only when both time and location are empty. Otherwise it
				// reads time_str, a space and location_str, so time "t" with location "L" gives
				// "#t @L", location alone gives " @L" and time alone gives "#t ".
				if (TextUtils.isEmpty(exfeedEntry.getExfeed_location())
						&& TextUtils.isEmpty(exfeedEntry.getExfeed_time())) {
					mFeedTime.setVisibility(View.GONE);
				} else {
					mFeedTime.setVisibility(View.VISIBLE);
					String time_str = TextUtils.isEmpty(exfeedEntry
							.getExfeed_time()) ? "" : "#"
							+ exfeedEntry.getExfeed_time();
					String location_str = TextUtils.isEmpty(exfeedEntry
							.getExfeed_location()) ? "" : "@"
							+ exfeedEntry.getExfeed_location();

					mFeedTime.setText(time_str + " " + location_str);
					// Tapping the time line offers a one-item menu. Choosing it opens
					// MapViewActivity with the entry's longitude, latitude and location name under
					// the keys shown.
					mFeedTime.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {

							Context wrapper = new ContextThemeWrapper(context,
									android.R.style.Theme_Light);

							String[] itemList = new String[] { context
									.getString(R.string.bottle_txt_check_location) };

							MenuDialog dialog = new MenuDialog.Builder(wrapper)
									.setTitle(R.string.system_info)
									.setItems(itemList,
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													Intent intent = new Intent(
															context,
															MapViewActivity.class);
													intent.putExtra(
															"longitude",
															exfeedEntry
																	.getExfeed_lng());
													intent.putExtra(
															"latidute",
															exfeedEntry
																	.getExfeed_lat());
													intent.putExtra(
															"location",
															exfeedEntry
																	.getExfeed_location());
													context.startActivity(intent);
												}
											}).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					});

				}

				ImageView mFeedCommentAvatar = (ImageView) mCommentView
						.findViewById(R.id.comment_profile_photo);

				// Feed avatars use the smaller avatar options and fall back to the small default
				// image if starting the load throws.
				try {
					context.imageLoader.displayImage(
							exfeedEntry.getExfeed_avatar(), mFeedCommentAvatar,
							Utility.getOptions_avatar(),
							Utility.getImageLoadingListenerInstance());
				} catch (Exception e) {

					e.printStackTrace();
					mFeedCommentAvatar
							.setImageResource(R.drawable.avatar_default_small);

				}

				mFeedCommentAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {

						Intent intent = new Intent(context,
								UserSpaceActivity.class);
						intent.putExtra("ouid", exfeedEntry.getExfeed_uid());
						context.startActivity(intent);
					}
				});

				RelativeLayout exFeed_pic_content = (RelativeLayout) mCommentView
						.findViewById(R.id.rl_exchange_feed_type);

				// The picture area has three outcomes. With a picture URL it shows either the
				// locked overlay or the photo. With only a poke picture it shows that image
				// without like or exchange controls. With neither it hides the whole area.
				if (!TextUtils.isEmpty(exfeedEntry.getExfeed_pic())) {

					exFeed_pic_content.setVisibility(View.VISIBLE);

					final RelativeLayout rl_bottle_content_photo = (RelativeLayout) mCommentView
							.findViewById(R.id.rl_bottle_content_photo);
					final LinearLayout ll_bottle_photo_locked = (LinearLayout) mCommentView
							.findViewById(R.id.ll_bottle_photo_locked);
					final Button comment_button_exchange = (Button) mCommentView
							.findViewById(R.id.comment_button_exchange);
					final LinearLayout comment_button_like = (LinearLayout) mCommentView
							.findViewById(R.id.comment_button_like);

					// A locked picture hides the photo and the like button and shows the lock
					// overlay and the exchange button. Both the overlay and the button lead to the
					// same accept editor.
					if (exfeedEntry.getExfeed_pic_locked() == 1) {

						comment_button_like.setVisibility(View.GONE);
						rl_bottle_content_photo.setVisibility(View.GONE);
						ll_bottle_photo_locked.setVisibility(View.VISIBLE);
						ll_bottle_photo_locked
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {

										MenuDialog.Builder alert = new MenuDialog.Builder(
												context);

										MenuDialog dialog = alert
												.setTitle(
														context.getString(R.string.system_info))
												.setMessage(
														context.getString(R.string.exchange_txt_lock_tips))
												.setPositiveButton(
														context.getString(R.string.confirm_yes),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																dialog.dismiss();
																// The position, exchange-time flag and exsid are set
																// only after the user confirms, so cancelling leaves
																// the fragment's fields as they were.
																fragment.position = position;
																AppContext
																		.getInstance()
																		.setFromExchangeTime(
																				true);
																fragment.exsid = exsessionsEntry
																		.getExsid();
																Intent pic_accept_data = new Intent(
																		context,
																		ExpandEditActivity.class);

																Bundle bundle2 = new Bundle();

																bundle2.putString(
																		"from_type",
																		"reply_picex");
																bundle2.putString(
																		"reply_picex_type",
																		"accept");
																// The uid passed here is the feed entry's author,
																// not the session partner worked out elsewhere.
																bundle2.putInt(
																		"ouid",
																		exfeedEntry
																				.getExfeed_uid());

																pic_accept_data
																		.putExtras(bundle2);

																// The overlay path launches the editor with
																// startActivityForResult and request code 0. The
																// exchange button below sends identical extras
																// through plain startActivity.
																context.startActivityForResult(
																		pic_accept_data,
																		0);
															}
														})
												.setNegativeButton(
														context.getString(R.string.confirm_no),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																dialog.dismiss();
															}
														}).create();
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();

									}
								});

						comment_button_exchange.setVisibility(View.VISIBLE);
						comment_button_exchange
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View paramView) {

										fragment.position = position;
										AppContext.getInstance()
												.setFromExchangeTime(true);
										fragment.exsid = exsessionsEntry
												.getExsid();
										Intent pic_accept_data = new Intent(
												context,
												ExpandEditActivity.class);

										Bundle bundle2 = new Bundle();

										bundle2.putString("from_type",
												"reply_picex");
										bundle2.putString("reply_picex_type",
												"accept");
										bundle2.putInt("ouid",
												exfeedEntry.getExfeed_uid());

										pic_accept_data.putExtras(bundle2);

										context.startActivity(pic_accept_data);
									}
								});

					} else {
						// An unlocked picture reverses every visibility set by the locked branch.
						// The views are fresh per entry, but both branches still set all four.
						ll_bottle_photo_locked.setVisibility(View.GONE);
						comment_button_exchange.setVisibility(View.GONE);
						rl_bottle_content_photo.setVisibility(View.VISIBLE);
						comment_button_like.setVisibility(View.VISIBLE);

						ImageView mExFeedPicPhoto = (ImageView) mCommentView
								.findViewById(R.id.photo);

						// Unlike the avatars, the picture load has no try/catch fallback image.
						context.imageLoader.displayImage(
								exfeedEntry.getExfeed_pic(), mExFeedPicPhoto,
								Utility.getOptions_pic(),
								Utility.getImageLoadingListenerInstance());

						mExFeedPicPhoto.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Status status;

										// Worked out at tap time, so it uses the logged-in uid
										// current at that moment rather than at bind time.
										final int ouid;
										if (exsessionsEntry.getExs_ouid() != AppContext
												.getInstance().getLogin_uid()) {
											ouid = exsessionsEntry.getExs_ouid();
										} else if (exsessionsEntry.getExs_uid() != AppContext
												.getInstance().getLogin_uid()) {
											ouid = exsessionsEntry.getExs_uid();
										} else {
											ouid = AppContext.getInstance()
													.getLogin_uid();
										}

										// Own pictures map on two flags. enabletuya 1 with
										// allowtuya 1 gives the enabletuya status; enabletuya 2
										// with allowtuya 1 gives the not-enabletuya status;
										// anything else gives the plain status. Others' pictures
										// depend only on allowtuya equal to 1. For example, own
										// with enabletuya 2 and allowtuya 0 gives plain.
										if (exfeedEntry.getExfeed_uid() == AppContext
												.getInstance().getLogin_uid()) {// MY
											// FEED

											if (exfeedEntry
													.getExfeed_pic_enabletuya() == 1
													&& exfeedEntry
															.getExfeed_pic_allowtuya() == 1) {

												status = Status.exchange_pic_feed_my_allowtuya_and_enabletuya;

											} else if (exfeedEntry
													.getExfeed_pic_enabletuya() == 2
													&& exfeedEntry
															.getExfeed_pic_allowtuya() == 1) {

												status = Status.exchange_pic_feed_my_allowtuya_and_not_enabletuya;

											} else {

												status = Status.exchange_pic_feed;

											}

											doPhotoAction(ouid, exfeedEntry,
													status, position,
													exsessionsEntry.getExsid());

										} else {
											if (exfeedEntry
													.getExfeed_pic_allowtuya() == 1) {
												status = Status.exchange_pic_feed_other_allowtuya;
											} else {
												status = Status.exchange_pic_feed_other;
											}

											doPhotoAction(ouid, exfeedEntry,
													status, position,
													exsessionsEntry.getExsid());
										}

									}
								});

						// like_enable 1 shows the pill-shaped like button with its icon. Any other
						// value makes the button INVISIBLE, which keeps its space, overriding the
						// VISIBLE set just above.
						if (exfeedEntry.getExfeed_like_enable() == 1) {

							comment_button_like.setVisibility(View.VISIBLE);
							comment_button_like.setBackgroundDrawable(context
									.getResources().getDrawable(
											R.drawable.photo_pill));

							ImageView mLikeIcon = (ImageView) mCommentView
									.findViewById(R.id.comment_button_like_icon);

							mLikeIcon.setVisibility(View.VISIBLE);
							mLikeIcon.setImageResource(R.drawable.like_gray2);

							comment_button_like
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											final int ouid;
											if (exsessionsEntry.getExs_ouid() != AppContext
													.getInstance().getLogin_uid()) {
												ouid = exsessionsEntry.getExs_ouid();
											} else if (exsessionsEntry.getExs_uid() != AppContext
													.getInstance().getLogin_uid()) {
												ouid = exsessionsEntry.getExs_uid();
											} else {
												// Unlike the other listeners, this one uses 0 as the
												// uid when both session ids equal the logged-in uid,
												// and that 0 is passed to doLikePhoto.
												ouid = 0;
											}

											Context wrapper = new ContextThemeWrapper(
													context,
													android.R.style.Theme_Light);

											String[] itemList = new String[] { context
													.getString(R.string.exchange_like_photo_tips) };

											MenuDialog dialog = new MenuDialog.Builder(
													wrapper)
													.setTitle(
															R.string.system_info)
													.setItems(
															itemList,
															new DialogInterface.OnClickListener() {

																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	dialog.dismiss();
																	switch (which) {
																	case 0:
																		// Liking sends the picture id, the partner uid,
																		// exsid and the row position. It runs only for menu
																		// item 0, which is the only item.
																		fragment.doLikePhoto(
																				exfeedEntry
																						.getExfeed_picid(),
																				ouid,
																				exsessionsEntry
																						.getExsid(),
																				position);
																		break;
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

				} else {

					// A poke picture shows inside the same photo frame with a transparent
					// background. The lock overlay, the exchange button and the like button are
					// all hidden.
					if (!TextUtils.isEmpty(exfeedEntry.getExfeed_pic_poke())) {

						exFeed_pic_content.setVisibility(View.VISIBLE);

						final RelativeLayout rl_bottle_content_photo = (RelativeLayout) mCommentView
								.findViewById(R.id.rl_bottle_content_photo);
						final LinearLayout ll_bottle_photo_locked = (LinearLayout) mCommentView
								.findViewById(R.id.ll_bottle_photo_locked);
						final Button comment_button_exchange = (Button) mCommentView
								.findViewById(R.id.comment_button_exchange);
						final LinearLayout comment_button_like = (LinearLayout) mCommentView
								.findViewById(R.id.comment_button_like);

						ll_bottle_photo_locked.setVisibility(View.GONE);
						comment_button_exchange.setVisibility(View.GONE);
						rl_bottle_content_photo.setVisibility(View.VISIBLE);
						rl_bottle_content_photo
								.setBackgroundResource(R.drawable.transparent_none);
						comment_button_like.setVisibility(View.GONE);

						ImageView mExFeedPokeImage = (ImageView) mCommentView
								.findViewById(R.id.photo);

						context.imageLoader.displayImage(
								exfeedEntry.getExfeed_pic_poke(),
								mExFeedPokeImage, Utility.getOptions_pic(),
								Utility.getImageLoadingListenerInstance());

						mExFeedPokeImage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View paramView) {

								// The thumbnail extra is always null on this path, so
								// TranslucentActivity gets only the big picture URL.
								byte[] temp = null;
								Intent intent = new Intent(context,
										TranslucentActivity.class);
								intent.putExtra("thumbnail", temp);
								intent.putExtra("pic_big",
										exfeedEntry.getExfeed_pic_poke());

								context.startActivity(intent);
								// Called right after startActivity, so the popup enter and exit
								// animations apply to this transition.
								context.overridePendingTransition(
										R.anim.popup_enter, R.anim.popup_exit);

							}

						});

					} else {

						exFeed_pic_content.setVisibility(View.GONE);

					}

				}

				/** Exchange Pic Feed List */
				final List<ExPicFeedEntry> mPicExFeedEntries = exfeedEntry
						.getExpicfeeds_list();
				// Picture feed entries are drawn as child views of this feed entry's
				// ll_exchange_feed_comment container, in list order. A null or empty list adds
				// none.
				if (mPicExFeedEntries != null && mPicExFeedEntries.size() > 0) {

					LinearLayout mExPicFeedItemLayout = (LinearLayout) mCommentView
							.findViewById(R.id.ll_exchange_feed_comment);

					for (int j = 0; j < mPicExFeedEntries.size(); j++) {

						final ExPicFeedEntry mPicExFeedEntry = mPicExFeedEntries
								.get(j);

						View mExPicCommentView = LayoutInflater.from(context)
								.inflate(R.layout.exchange_pic_comments_item,
										null);

						ImageView mLink_White = (ImageView) mExPicCommentView
								.findViewById(R.id.iv_feed_comment_white);

						/** like : 2  unlike :3 */

						switch (mPicExFeedEntry.getExpicfeed_type()) {
						// Types 2 and 3 show the icon with two different like drawables. Types 0
						// and 1 and any other value hide it, and the default also sets an image
						// that stays hidden.
						case 0:
							mLink_White.setVisibility(View.GONE);
							break;
						case 1:
							mLink_White.setVisibility(View.GONE);
							break;
						case 2:
							mLink_White.setVisibility(View.VISIBLE);
							mLink_White.setImageResource(R.drawable.like_red3);
							break;
						case 3:
							mLink_White.setVisibility(View.VISIBLE);
							mLink_White.setImageResource(R.drawable.like_black3);
							break;

						default:
							mLink_White.setVisibility(View.GONE);
							mLink_White.setImageResource(R.drawable.feed_white);
							break;
						}

						TextView mExPicFeedNickname = (TextView) mExPicCommentView
								.findViewById(R.id.tv_feed_comment_nickname);

						String expicfeed_content, expicfeed_nickname, expicfeed_location;

						// isnew 1 wraps the encoded content in a font color; otherwise the content
						// is plain encoded text.
						if (mPicExFeedEntry.getExpicfeed_isnew() == 1) {
							expicfeed_content = "<font color='#DA4A37'>"
									+ TextUtil.htmlEncode(mPicExFeedEntry
											.getExpicfeed_content())
									+ "</font>";
						} else {
							expicfeed_content = TextUtil
									.htmlEncode(mPicExFeedEntry
											.getExpicfeed_content());
						}

						// The two-color nickname rule again, keyed on the picture feed's uid. An
						// empty nickname becomes "", so the line then starts with the separating
						// space.
						if (mPicExFeedEntry.getExpicfeed_uid() != AppContext
								.getInstance().getLogin_uid()) {
							if (!TextUtils.isEmpty(mPicExFeedEntry
									.getExpicfeed_nickname())) {
								expicfeed_nickname = "<font color='#DA4A37'>"
										+ mPicExFeedEntry
												.getExpicfeed_nickname()
										+ "</font>";
							} else {
								expicfeed_nickname = "";
							}

						} else {
							if (!TextUtils.isEmpty(mPicExFeedEntry
									.getExpicfeed_nickname())) {
								expicfeed_nickname = "<font color='#3F99D8'>"
										+ mPicExFeedEntry
												.getExpicfeed_nickname()
										+ "</font>";
							} else {
								expicfeed_nickname = "";
							}
						}

						TextView mExPicCommentContent = (TextView) mExPicCommentView
								.findViewById(R.id.tv_feed_comment_content);

						// The same content and comment cases as the feed entries above. Here,
						// though, no isnew text color is applied to the titled comment.
						if (!TextUtils.isEmpty(mPicExFeedEntry
								.getExpicfeed_content())
								&& !TextUtils.isEmpty(mPicExFeedEntry
										.getExpicfeed_comment())) {

							mExPicFeedNickname.setText(Html
									.fromHtml(expicfeed_nickname + " "
											+ expicfeed_content));

							mExPicCommentContent.setVisibility(View.VISIBLE);

							String expression_title = TextUtil
									.R("exchange_feed_comment_title");

							String expression_body = mPicExFeedEntry
									.getExpicfeed_comment();

							final ForegroundColorSpan span_title = new ForegroundColorSpan(
									context.getResources().getColor(
											R.color.txt_content_red));

							final SpannableString spanString_title = new SpannableString(
									expression_title);
							spanString_title
									.setSpan(span_title, 0,
											expression_title.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							final SpannableString spanString = FaceConversionUtil
									.getInstace().getExpressionString(context,
											expression_body);

							mExPicCommentContent.setText(null);
							mExPicCommentContent.append(spanString_title);
							mExPicCommentContent.append(spanString);

						} else {

							// With no content, the titled comment moves into the nickname view and
							// the comment view is hidden. With no comment either, the nickname and
							// encoded content are shown as HTML.
							if (TextUtils.isEmpty(mPicExFeedEntry
									.getExpicfeed_content())
									&& !TextUtils.isEmpty(mPicExFeedEntry
											.getExpicfeed_comment())) {

								mExPicCommentContent.setVisibility(View.GONE);

								String expression_title = TextUtil
										.R("exchange_feed_comment_title");

								String expression_body = mPicExFeedEntry
										.getExpicfeed_comment();

								final ForegroundColorSpan span_title = new ForegroundColorSpan(
										context.getResources().getColor(
												R.color.txt_content_red));

								final SpannableString spanString_title = new SpannableString(
										expression_title);
								spanString_title
										.setSpan(
												span_title,
												0,
												expression_title.length(),
												Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								final SpannableString spanString = FaceConversionUtil
										.getInstace().getExpressionString(
												context, expression_body);

								mExPicFeedNickname.setText(null);
								mExPicFeedNickname.append(spanString_title);
								mExPicFeedNickname.append(" ");
								mExPicFeedNickname.append(spanString);

							} else {
								mExPicFeedNickname.setText(Html
										.fromHtml(expicfeed_nickname + " "
												+ expicfeed_content));
								mExPicCommentContent.setVisibility(View.GONE);
							}

						}

						TextView mExPicCommentTime = (TextView) mExPicCommentView
								.findViewById(R.id.tv_feed_comment_time);

						/* Part Of Feed Time & Location */
						if (TextUtils
								.isEmpty(mPicExFeedEntry.getExpicfeed_location())) {
							// The location gets an "@" prefix and is appended straight after the
							// time with no space, so time "t" and location "L" read "#t@L".
							expicfeed_location = "";
						} else {
							expicfeed_location = "@"
									+ mPicExFeedEntry.getExpicfeed_location();
						}

						if (mPicExFeedEntry.getExpicfeed_time() != null
								&& mPicExFeedEntry.getExpicfeed_time().length() > 0) {
							mExPicCommentTime.setVisibility(View.VISIBLE);
							mExPicCommentTime.setText("#"
									+ mPicExFeedEntry.getExpicfeed_time()
									+ expicfeed_location);

							// The map menu is attached only when a location exists. When the time
							// is missing the whole line is INVISIBLE, even if a location is
							// present.
							if (expicfeed_location.length() > 0) {
								mExPicCommentTime
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {

												Context wrapper = new ContextThemeWrapper(
														context,
														android.R.style.Theme_Light);

												String[] itemList = new String[] { context
														.getString(R.string.bottle_txt_check_location) };

												MenuDialog dialog = new MenuDialog.Builder(
														wrapper)
														.setTitle(
																R.string.system_info)
														.setItems(
																itemList,
																new DialogInterface.OnClickListener() {

																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																		Intent intent = new Intent(
																				context,
																				MapViewActivity.class);
																		intent.putExtra(
																				"longitude",
																				mPicExFeedEntry
																						.getExpicfeed_lng());
																		intent.putExtra(
																				"latidute",
																				mPicExFeedEntry
																						.getExpicfeed_lat());
																		intent.putExtra(
																				"location",
																				mPicExFeedEntry
																						.getExpicfeed_location());
																		context.startActivity(intent);
																	}
																}).create();
												dialog.setCanceledOnTouchOutside(true);
												dialog.show();
											}
										});
							}

						} else {
							mExPicCommentTime.setVisibility(View.INVISIBLE);
						}

						mExPicFeedItemLayout.addView(mExPicCommentView);

					}
				}

				// Each finished feed view is appended in list order, inside the container emptied
				// at the start of getView.
				holder.mfeedComment.addView(mCommentView);

				// Re-set on every pass of the loop, so the last assignment wins. All passes build
				// the same behavior from the same session: opening the info or picture detail
				// screen at page 1 for the partner uid.
				holder.mfeedComment.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final int ouid;
						if (exsessionsEntry.getExs_ouid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_ouid();
						} else if (exsessionsEntry.getExs_uid() != AppContext
								.getInstance().getLogin_uid()) {
							ouid = exsessionsEntry.getExs_uid();
						} else {
							ouid = AppContext.getInstance().getLogin_uid();
						}

						if (exsessionsEntry.getExs_type() == 1) {
							Intent intent = new Intent(context,
									ExchangeInfoDetailActivity.class);
							intent.putExtra("ouid", ouid);
							intent.putExtra("page", 1);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									ExchangePicDetailActivity.class);
							intent.putExtra("ouid", ouid);
							intent.putExtra("page", 1);
							context.startActivity(intent);
						}

					}
				});

			}

		} else {

			// With no feed entries, only the more-comments bar is hidden. The comment container is
			// already empty from the clear at the top of getView.
			holder.mfeedMoreComment.setVisibility(View.GONE);

		}

		return convertView;
	}

	/**
	 * Caches the views looked up when a row is inflated, so recycled rows skip findViewById. It is
	 * stored as the row's tag and read back in getView.
	 */
	public class ExchangeBottleHolder {

		int flag;
		ImageView mAuthorView, mEx_fav;

		TextView mNickName, mTime;
		ImageView mExType, mExAvatar;
		public Button mAlbum;
		Button mAccept, mReject, mVisiable, mInvisiable, mComment;

		RelativeLayout mfeedMoreComment;
		LinearLayout mfeedComment;

		TextView mfeedNum;

	}

	/**
	 * Picks which menu doPhotoAction builds. The picture click listener chooses it from ownership
	 * and the enabletuya and allowtuya flags.
	 */
	private enum Status {
		exchange_pic_feed, exchange_pic_feed_my_allowtuya_and_not_enabletuya, exchange_pic_feed_my_allowtuya_and_enabletuya, exchange_pic_feed_other, exchange_pic_feed_other_allowtuya
	}

	/**
	 * Feeds the comment-button menu with plain titles and recycles item views through a tag
	 * holder. Item 0 is drawn highlighted.
	 */
	public class MenuAdapter extends BaseAdapter {

		private String[] titleList;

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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			if (convertView != null) {

				holder = (ViewHolder) convertView.getTag();

			} else {

				// Inflated from the application context rather than the activity, with no parent,
				// so the item view does not use the activity's theme.
				convertView = LayoutInflater.from(
						context.getApplicationContext()).inflate(
						R.layout.menu_list_item, null);

				holder = new ViewHolder();

				holder.tv_poke_title = (TextView) convertView
						.findViewById(R.id.tv_menu_title);

				convertView.setTag(holder);

			}

			// The colors are set on every bind, so a recycled item view moving between index 0 and
			// another index always changes its look.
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

	/**
	 * Builds and shows the tap menu for a picture feed entry. Status picks the string array and
	 * the click handling, and each index runs a fragment call or an activity. The captured ouid,
	 * row position and exsid go into every action.
	 */
	public void doPhotoAction(final int ouid, final ExFeedEntry exfeedEntry,
			final Status status, final int position, final int exsid) {

		String[] itemList;

		MenuDialog.Builder builder = new MenuDialog.Builder(context);

		switch (status) {

		// Plain menu: index 0 opens the picture detail, 1 opens the replypic_picex editor, and 2
		// deletes only when delete_enable is 1. With deletion off the array is chosen without the
		// delete item, so index 2 is never tapped.
		case exchange_pic_feed:

			if (exfeedEntry.getExfeed_delete_enable() == 1) {

				itemList = context.getResources().getStringArray(
						R.array.exchange_pic_feed_and_delete);
			} else {

				itemList = context.getResources().getStringArray(
						R.array.exchange_pic_feed);

			}

			// The array form uses a DialogInterface callback whose dialog parameter hides the
			// dialog field, so dismiss acts on the dialog that was tapped.
			dialog = builder.setTitle(R.string.system_info)
					.setItems(itemList, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:

								Intent intent = new Intent(context,
										ExchangePicFeedDetailActivity.class);
								intent.putExtra("ouid", ouid);
								intent.putExtra("picid",
										exfeedEntry.getExfeed_picid());
								context.startActivity(intent);

								break;

							case 1:
								// Written before the editor opens so the fragment's fields name
								// this row and session.
								fragment.position = position;
								fragment.exsid = exsid;
								Intent comment_data = new Intent(context,
										ExpandEditActivity.class);
								AppContext.getInstance()
										.setFromExchangeTime(true);
								Bundle comment_bundle = new Bundle();
								comment_bundle.putString("from_type",
										"replypic_picex");
								comment_bundle.putInt("ouid", ouid);
								comment_bundle.putInt("picid",
										exfeedEntry.getExfeed_picid());
								comment_data.putExtras(comment_bundle);
								context.startActivity(comment_data);

								break;

							case 2:

								if (exfeedEntry.getExfeed_delete_enable() == 1) {
									fragment.doDeleteExpicUpload(exsid,
											exfeedEntry.getExfeed_id(),
											position);
								}
								break;

							}
						}
					}).create();

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			break;
		case exchange_pic_feed_my_allowtuya_and_not_enabletuya:

			if (exfeedEntry.getExfeed_delete_enable() == 1) {
				itemList = context
						.getResources()
						.getStringArray(
								R.array.exchange_pic_feed_my_allowtuya_and_not_enabletuya_and_delete);
			} else {
				itemList = context
						.getResources()
						.getStringArray(
								R.array.exchange_pic_feed_my_allowtuya_and_not_enabletuya);
			}

			// The adapter form highlights index 2, the draw option. Its item listener has no
			// dialog parameter, so dismiss goes through the dialog field assigned on the next
			// line.
			final ListAdapter adapter_one = new PhotoActionAdapter(itemList);

			dialog = builder
					.setTitle(R.string.system_info)
					.setItems(adapter_one)
					.create();

			// Index mapping: 0 opens the detail, 1 opens the reply editor, 2 opens
			// PhotoDetailActivity in draw mode, 3 calls doExpicPaint and 4 deletes when allowed.
			builder.getmListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int which, long arg3) {
							dialog.dismiss();
							switch (which) {
							case 0:

								Intent intent = new Intent(context,
										ExchangePicFeedDetailActivity.class);
								intent.putExtra("ouid", ouid);
								intent.putExtra("picid",
										exfeedEntry.getExfeed_picid());
								context.startActivity(intent);

								break;

							case 1:
								fragment.position = position;
								fragment.exsid = exsid;
								Intent comment_data = new Intent(context,
										ExpandEditActivity.class);
								AppContext.getInstance()
										.setFromExchangeTime(true);
								Bundle comment_bundle = new Bundle();
								comment_bundle.putString("from_type",
										"replypic_picex");
								comment_bundle.putInt("ouid", ouid);
								comment_bundle.putInt("picid",
										exfeedEntry.getExfeed_picid());
								comment_data.putExtras(comment_bundle);
								context.startActivity(comment_data);

								break;

							case 2:

								byte[] temp = null;
								try {
									// The thumbnail is taken from the image loader's memory cache
									// and converted to bytes. Any exception is printed and leaves
									// temp null, so the thumbnail extra is then null.
									temp = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(context.imageLoader.getMemoryCache(), exfeedEntry.getExfeed_pic()));
								} catch (Exception e) {

									e.printStackTrace();
								}
								fragment.position = position;
								fragment.exsid = exsid;
								Intent local = new Intent();
								local.putExtra("pic_big",
										exfeedEntry.getExfeed_pic_big());
								local.putExtra("thumbnail", temp);
								local.putExtra("paintType", "paint_picex");
								local.putExtra("ouid", ouid);
								local.putExtra("picid",
										exfeedEntry.getExfeed_picid());
								local.putExtra("return_type",
										ExchangeFragment.class.getSimpleName());
								local.putExtra("isToDraw", true);
								local.setClass(context,
										PhotoDetailActivity.class);
								context.startActivity(local);

								break;
							case 3:
								// The third argument is 0 in this variant and 1 in the enabletuya
								// variant below. That is the only difference between the two
								// menus' actions.
								fragment.doExpicPaint(ouid,
										exfeedEntry.getExfeed_picid(), 0, exsid,
										position);
								break;
							case 4:
								if (exfeedEntry.getExfeed_delete_enable() == 1) {
									fragment.doDeleteExpicUpload(exsid,
											exfeedEntry.getExfeed_id(),
											position);
								}
								break;

							}
						}

					});

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			break;
		case exchange_pic_feed_my_allowtuya_and_enabletuya:

			if (exfeedEntry.getExfeed_delete_enable() == 1) {

				itemList = context
						.getResources()
						.getStringArray(
								R.array.exchange_pic_feed_my_allowtuya_and_enabletuya_and_delete);

			} else {

				itemList = context
						.getResources()
						.getStringArray(
								R.array.exchange_pic_feed_my_allowtuya_and_enabletuya);

			}

			final ListAdapter adapter_two = new PhotoActionAdapter(itemList);

			dialog = builder
					.setTitle(R.string.system_info)
					.setItems(adapter_two)
					.create();

			builder.getmListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int which, long arg3) {
							dialog.dismiss();
							switch (which) {
							case 0:

								Intent intent = new Intent(context,
										ExchangePicFeedDetailActivity.class);
								intent.putExtra("ouid", ouid);
								intent.putExtra("picid",
										exfeedEntry.getExfeed_picid());
								context.startActivity(intent);

								break;

							case 1:
								fragment.position = position;
								fragment.exsid = exsid;
								Intent comment_data = new Intent(context,
										ExpandEditActivity.class);
								AppContext.getInstance()
										.setFromExchangeTime(true);
								Bundle comment_bundle = new Bundle();
								comment_bundle.putString("from_type",
										"replypic_picex");
								comment_bundle.putInt("ouid", ouid);
								comment_bundle.putInt("picid",
										exfeedEntry.getExfeed_picid());
								comment_data.putExtras(comment_bundle);
								context.startActivity(comment_data);

								break;

							case 2:

								byte[] temp = null;
								try {
									temp = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(context.imageLoader.getMemoryCache(), exfeedEntry.getExfeed_pic()));
								} catch (Exception e) {

									e.printStackTrace();
								}
								fragment.position = position;
								fragment.exsid = exsid;
								Intent local = new Intent();
								local.putExtra("pic_big",
										exfeedEntry.getExfeed_pic_big());
								local.putExtra("thumbnail", temp);
								local.putExtra("paintType", "paint_picex");
								local.putExtra("ouid", ouid);
								local.putExtra("picid",
										exfeedEntry.getExfeed_picid());
								local.putExtra("return_type",
										ExchangeFragment.class.getSimpleName());
								local.putExtra("isToDraw", true);
								local.setClass(context,
										PhotoDetailActivity.class);
								context.startActivity(local);

								break;
							case 3:
								fragment.doExpicPaint(ouid,
										exfeedEntry.getExfeed_picid(), 1, exsid,
										position);
								break;
							case 4:
								if (exfeedEntry.getExfeed_delete_enable() == 1) {
									fragment.doDeleteExpicUpload(exsid,
											exfeedEntry.getExfeed_id(),
											position);
								}
								break;

							}
						}

					});

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			break;
		case exchange_pic_feed_other:

			// Picks one of four arrays from the delete and personal flags, each checked against 1
			// or 0. A flag value other than 0 or 1 falls to the plain others array.
			if (exfeedEntry.getExfeed_delete_enable() == 1
					&& exfeedEntry.getExfeed_personal_enable() == 1) {

				itemList = context.getResources().getStringArray(
						R.array.exchange_pic_feed_other_and_delete_and_personal);
			} else {

				if (exfeedEntry.getExfeed_delete_enable() == 0
						&& exfeedEntry.getExfeed_personal_enable() == 1) {

					itemList = context.getResources().getStringArray(
							R.array.exchange_pic_feed_other_and_personal);
				} else if (exfeedEntry.getExfeed_delete_enable() == 1
						&& exfeedEntry.getExfeed_personal_enable() == 0) {

					itemList = context.getResources().getStringArray(
							R.array.exchange_pic_feed_other_and_delete);

				} else {
					itemList = context.getResources().getStringArray(
							R.array.exchange_pic_feed_other);
				}

			}

			dialog = builder.setTitle(R.string.system_info)
					.setItems(itemList, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Indices 0 and 1 are fixed. With delete and personal both 1: index 2
							// deletes, 3 sets personal 1 and 4 sets personal 0. With delete 0 and
							// personal 1: index 2 sets personal 1 and 3 sets personal 0. With
							// delete 1 only: index 2 deletes.
							switch (which) {
							case 0:

								Intent intent = new Intent(context,
										ExchangePicFeedDetailActivity.class);
								intent.putExtra("ouid", ouid);
								intent.putExtra("picid",
										exfeedEntry.getExfeed_picid());
								context.startActivity(intent);

								break;

							case 1:
								fragment.position = position;
								fragment.exsid = exsid;
								Intent comment_data = new Intent(context,
										ExpandEditActivity.class);
								AppContext.getInstance()
										.setFromExchangeTime(true);
								Bundle comment_bundle = new Bundle();
								comment_bundle.putString("from_type",
										"replypic_picex");
								comment_bundle.putInt("ouid", ouid);
								comment_bundle.putInt("picid",
										exfeedEntry.getExfeed_picid());
								comment_data.putExtras(comment_bundle);
								context.startActivity(comment_data);

								break;

							case 2:

								if (exfeedEntry.getExfeed_delete_enable() == 1) {
									fragment.doDeleteExpicUpload(exsid,
											exfeedEntry.getExfeed_id(),
											position);
								}

								if (exfeedEntry.getExfeed_delete_enable() == 0
										&& exfeedEntry
												.getExfeed_personal_enable() == 1) {
									fragment.do_set_expic_personal(ouid,
											exfeedEntry.getExfeed_picid(), 1,
											exsid, position);
								}

								break;
							case 3:

								if (exfeedEntry.getExfeed_delete_enable() == 0
										&& exfeedEntry
												.getExfeed_personal_enable() == 1) {

									fragment.do_set_expic_personal(ouid,
											exfeedEntry.getExfeed_picid(), 0,
											exsid, position);

								} else {
									fragment.do_set_expic_personal(ouid,
											exfeedEntry.getExfeed_picid(), 1,
											exsid, position);
								}
								break;

							case 4:
								fragment.do_set_expic_personal(ouid,
										exfeedEntry.getExfeed_picid(), 0, exsid,
										position);
								break;

							}
						}
					}).create();

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			break;
		case exchange_pic_feed_other_allowtuya:

			if (exfeedEntry.getExfeed_delete_enable() == 1
					&& exfeedEntry.getExfeed_personal_enable() == 1) {

				itemList = context
						.getResources()
						.getStringArray(
								R.array.exchange_pic_feed_other_allowtuya_and_delete_and_personal);
			} else {

				if (exfeedEntry.getExfeed_delete_enable() == 0
						&& exfeedEntry.getExfeed_personal_enable() == 1) {

					itemList = context.getResources().getStringArray(
							R.array.exchange_pic_feed_other_allowtuya_and_personal);
				} else if (exfeedEntry.getExfeed_delete_enable() == 1
						&& exfeedEntry.getExfeed_personal_enable() == 0) {

					itemList = context
							.getResources()
							.getStringArray(
									R.array.exchange_pic_feed_other_allowtuya_and_delete);
				} else {
					itemList = context.getResources().getStringArray(
							R.array.exchange_pic_feed_other_allowtuya);
				}

			}

			// Same array choice as the non-tuya others menu, using the allowtuya arrays, which
			// hold the draw item at index 2.
			final ListAdapter adapter_three = new PhotoActionAdapter(itemList);

			dialog = builder
					.setTitle(R.string.system_info)
					.setItems(adapter_three)
					.create();

			builder.getmListView().setOnItemClickListener(
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int which, long arg3) {
							dialog.dismiss();
							// The same mapping as the non-tuya others menu shifted by one: index 2
							// opens draw mode, 3 deletes or sets personal 1, 4 sets personal 0 or
							// 1, and 5 sets personal 0.
							switch (which) {
							case 0:

								Intent intent = new Intent(context,
										ExchangePicFeedDetailActivity.class);
								intent.putExtra("ouid", ouid);
								intent.putExtra("picid",
										exfeedEntry.getExfeed_picid());
								context.startActivity(intent);

								break;

							case 1:
								fragment.position = position;
								fragment.exsid = exsid;
								Intent comment_data = new Intent(context,
										ExpandEditActivity.class);
								AppContext.getInstance()
										.setFromExchangeTime(true);
								Bundle comment_bundle = new Bundle();
								comment_bundle.putString("from_type",
										"replypic_picex");
								comment_bundle.putInt("ouid", ouid);
								comment_bundle.putInt("picid",
										exfeedEntry.getExfeed_picid());
								comment_data.putExtras(comment_bundle);
								context.startActivity(comment_data);

								break;

							case 2:

								byte[] temp = null;
								try {
									temp = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(context.imageLoader.getMemoryCache(), exfeedEntry.getExfeed_pic()));
								} catch (Exception e) {

									e.printStackTrace();
								}
								fragment.position = position;
								fragment.exsid = exsid;
								Intent local = new Intent();
								local.putExtra("pic_big",
										exfeedEntry.getExfeed_pic_big());
								local.putExtra("thumbnail", temp);
								local.putExtra("paintType", "paint_picex");
								// Here the ouid extra for draw mode is the feed entry's uid rather
								// than the captured partner uid used by the other actions.
								local.putExtra("ouid",
										exfeedEntry.getExfeed_uid());
								local.putExtra("picid",
										exfeedEntry.getExfeed_picid());
								local.putExtra("return_type",
										ExchangeFragment.class.getSimpleName());
								local.putExtra("isToDraw", true);
								local.setClass(context,
										PhotoDetailActivity.class);
								context.startActivity(local);

								break;
							case 3:

								if (exfeedEntry.getExfeed_delete_enable() == 1) {
									fragment.doDeleteExpicUpload(exsid,
											exfeedEntry.getExfeed_id(),
											position);
								}

								if (exfeedEntry.getExfeed_delete_enable() == 0
										&& exfeedEntry
												.getExfeed_personal_enable() == 1) {
									fragment.do_set_expic_personal(ouid,
											exfeedEntry.getExfeed_picid(), 1,
											exsid, position);
								}

								break;
							case 4:

								if (exfeedEntry.getExfeed_delete_enable() == 0
										&& exfeedEntry
												.getExfeed_personal_enable() == 1) {

									fragment.do_set_expic_personal(ouid,
											exfeedEntry.getExfeed_picid(), 0,
											exsid, position);

								} else {
									fragment.do_set_expic_personal(ouid,
											exfeedEntry.getExfeed_picid(), 1,
											exsid, position);
								}
								break;
							case 5:
								fragment.do_set_expic_personal(ouid,
										exfeedEntry.getExfeed_picid(), 0, exsid,
										position);
								break;

							}
						}

					});

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

			break;

		default:
			break;
		}

	}

	/**
	 * Matches MenuAdapter except that index 2 is highlighted. In the tuya menus that index is the
	 * draw option.
	 */
	public class PhotoActionAdapter extends BaseAdapter {

		private String[] titleList;

		public PhotoActionAdapter(String[] pokeList) {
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

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			if (convertView != null) {

				holder = (ViewHolder) convertView.getTag();

			} else {

				convertView = LayoutInflater.from(
						context.getApplicationContext()).inflate(
						R.layout.menu_list_item, null);

				holder = new ViewHolder();

				holder.tv_poke_title = (TextView) convertView
						.findViewById(R.id.tv_menu_title);

				convertView.setTag(holder);

			}

			// The colors are reset on every bind, so a recycled item view never keeps the
			// highlight from index 2.
			if (position == 2) {

				holder.tv_poke_title
						.setBackgroundResource(R.drawable.menulistbg_blue);
				holder.tv_poke_title.setTextColor(context.getResources()
						.getColor(android.R.color.white));

			} else {

				holder.tv_poke_title
						.setBackgroundResource(R.drawable.menulistbg);

				holder.tv_poke_title.setTextColor(context.getResources()
						.getColor(android.R.color.black));

			}

			holder.tv_poke_title.setText(titleList[position]);

			return convertView;
		}

		public class ViewHolder {

			TextView tv_poke_title;
		}

	}

}
