package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.BottleFeedListEntry;
import com.veldatra.bottle.domain.BottleFeedListInfo;
import com.veldatra.bottle.domain.BottleFeedLocationEntry;
import com.veldatra.bottle.domain.BottleFeedLocationInfo;
import com.veldatra.bottle.domain.BottleInfoEntry;
import com.veldatra.bottle.domain.BottleLikeEntry;
import com.veldatra.bottle.domain.BottleLikeListInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.widget.CustomPopupWindow;
import com.veldatra.bottle.widget.HorizontalListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.veldatra.bottle.widget.TryRefreshableView;
import java.util.List;

import org.json.JSONObject;

@TargetApi(8)
public class BottleDetailActivity extends BasicActivity implements BasicUIEvent, View.OnClickListener, Handler.Callback {

	private TextView topbar_title, tv_distance, tv_location;
	private TextView tv_nickname, tv_tag, tv_message, tv_copy, tv_mood;
	private ImageView iv_avater, iv_bottle_type, iv_bottle_fav, iv_map, iv_photo;
	private ImageView iv_menu, iv_back;
	private TextView contentView, btnCount;
	private ImageView avatarView;
	private Button bt_drawing, bt_allow_draw;
	private LinearLayout bottomLayout;
	private LinearLayout ll_bottle_location, ll_botle_op_location, ll_botle_scrfeed;
	private RelativeLayout rl_bt_detail_content, rl_bottle_content_photo;
	private LinearLayout rl_like;
	private LinearLayout ll_bottle_photo_locked;
	private ImageView mLockedPhoto;
	private LinearLayout ll_content;
	View mContentView;
	private LinearLayout mFeedCommentContent;
	CustomPopupWindow mLikePopview;
	private Handler handler;
	private BottleInfoEntry bottleInfoEntry;
	private List<BottleFeedListEntry> mListEntries;
	private List<BottleFeedLocationEntry> mLocationEntries;
	private List<BottleLikeEntry> mLikeEntries;
	private LinearLayout rl_button_like;
	private TryRefreshableView rv;
	private ScrollView sv;
	private int page;
	private int likeType;
	private int type;
	private HorizontalListView like_grid;
	private ImageView iv_like, iv_like_icon;
	private GridLikeAdapter gridAdapter;
	private int btId;

	private void initLayout() {
		topbar_title = (TextView) findViewById(R.id.topbar_title);
		iv_back = (ImageView) findViewById(R.id.topbar_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_menu = (ImageView) findViewById(R.id.topbar_menu);
		iv_menu.setVisibility(View.INVISIBLE);

		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.notice_avatar);
		contentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);
		
		mContentView = LayoutInflater.from(this).inflate(R.layout.bottle_detail_content, null);

		rl_bt_detail_content = (RelativeLayout) mContentView.findViewById(R.id.rl_bt_detail_content);
		rl_bt_detail_content.setVisibility(View.INVISIBLE);
		
		iv_avater = (ImageView) mContentView.findViewById(R.id.iv_author_photo);
		iv_bottle_type = (ImageView) mContentView.findViewById(R.id.iv_bottle_type);
		iv_bottle_fav = (ImageView) mContentView.findViewById(R.id.iv_bottle_fav);
		iv_bottle_fav.setVisibility(View.VISIBLE);
		tv_nickname = (TextView) mContentView.findViewById(R.id.tv_nickname);
		tv_tag = (TextView) mContentView.findViewById(R.id.tv_tag);
		tv_copy = (TextView) mContentView.findViewById(R.id.tv_copy_info);
		tv_message = (TextView) mContentView.findViewById(R.id.tv_doing);
		tv_mood = (TextView) mContentView.findViewById(R.id.tv_mood);
		ll_bottle_location = (LinearLayout) mContentView.findViewById(R.id.ll_bottle_location);
		tv_location = (TextView) mContentView.findViewById(R.id.tv_location);
		tv_distance = (TextView) mContentView.findViewById(R.id.tv_distance);
		ll_botle_op_location = (LinearLayout) mContentView.findViewById(R.id.ll_botle_op_location);
		ll_botle_scrfeed = (LinearLayout) mContentView.findViewById(R.id.ll_botle_scrfeed);
		rl_bottle_content_photo = (RelativeLayout) mContentView.findViewById(R.id.rl_bottle_content_photo);
		ll_bottle_photo_locked = (LinearLayout) mContentView.findViewById(R.id.ll_bottle_photo_locked);
		mLockedPhoto = (ImageView) mContentView.findViewById(R.id.iv_locked_photo);
		iv_photo = (ImageView) mContentView.findViewById(R.id.photo);
		bt_drawing = (Button) mContentView.findViewById(R.id.bt_drawing);
		bt_allow_draw = (Button) mContentView.findViewById(R.id.bt_allow_draw);
		rl_like = (LinearLayout) mContentView.findViewById(R.id.comment_button_like);
		rl_button_like = (LinearLayout) mContentView.findViewById(R.id.rl_button_like);
		iv_like_icon = (ImageView) mContentView.findViewById(R.id.comment_button_like_icon);
		iv_map = (ImageView) mContentView.findViewById(R.id.iv_map);
		
		switch (type) {
		case 1:
			rl_like.setVisibility(View.VISIBLE);
			iv_map.setVisibility(View.GONE);
			break;
		case 2:
			rl_like.setVisibility(View.GONE);
			iv_map.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		
		iv_like = (ImageView) mContentView.findViewById(R.id.comment_button_like_icon);
		iv_like.setBackgroundResource(R.drawable.like_red2);
		like_grid = (HorizontalListView) mContentView.findViewById(R.id.like_grid);
		
		like_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				final BottleLikeEntry btLike = (BottleLikeEntry)gridAdapter.getItem(position);
				
				if(btLike.getLike_uid() != AppContext.getInstance().getLogin_uid()) {
					String[] items = {
							getString(R.string.user_space_poke),
							String.valueOf(btLike.getLike_nickname()) + getString(R.string.user_info_space)
					};
					
					ListAdapter adapter = new MenuAdapter(items);
					final MenuDialog dialog;
					MenuDialog.Builder builder = new MenuDialog.Builder(BottleDetailActivity.this);
					dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
					
					builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
							dialog.dismiss();
							
							if(position == 0) {
								Intent intent = new Intent(BottleDetailActivity.this, PokeActivity.class);
								intent.putExtra("type", 0);
								intent.putExtra("objid", btLike.getLike_uid());
								startActivity(intent);
							} else {
								Intent spaceIntent = new Intent(BottleDetailActivity.this, UserSpaceActivity.class);
								spaceIntent.putExtra("ouid", btLike.getLike_uid());
								startActivity(spaceIntent);
							}
						}
					});
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				} else {
					Intent spaceIntent = new Intent(BottleDetailActivity.this, UserSpaceActivity.class);
					spaceIntent.putExtra("ouid", btLike.getLike_uid());
					startActivity(spaceIntent);
				}
				
			}
		});
		
		mFeedCommentContent = (LinearLayout) mContentView.findViewById(R.id.ll_feed_comment_content);

		sv = (ScrollView) findViewById(R.id.trymySv);
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.sv = sv;

		ll_content = (LinearLayout) findViewById(R.id.ll_content);

		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.mfooterViewText.setVisibility(View.INVISIBLE);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {

			@Override
			public void onRefresh() {
				// pull down reloads from the first page, pull up loads the next page
				if (rv.mRefreshState == 4) {
					page = 1;
					UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this,
							5, null, null);
				} else if (rv.mfooterRefreshState == 4) {
					rv.mfooterViewText.setVisibility(View.VISIBLE);
					page = page + 1;
					UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this,
							16, null, null);
				}
			}
		});
		ll_content.addView(mContentView);
	}

	private void initLikePopup() {
		View mLikeView = LayoutInflater.from(this).inflate(R.layout.pop_bottle_like_left, null);
		ImageView iv_unlike = (ImageView) mLikeView.findViewById(R.id.iv_unlike);
		ImageView iv_like = (ImageView) mLikeView.findViewById(R.id.iv_like);

		iv_unlike.setOnClickListener(this);
		iv_like.setOnClickListener(this);

		mLikePopview = new CustomPopupWindow(mLikeView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLikePopview.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_frame_left));
		mLikePopview.setOutsideTouchable(true);
		mLikePopview.update();
		mLikePopview.setTouchable(true);
		mLikePopview.setFocusable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		case R.id.notice_bottom_layout:
			doFeedsAction();
			break;
		case R.id.rl_button_like:
			Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
			String[] choices = {
					getString(R.string.bottle_txt_like_this_bottle),
			};
			
			MenuDialog dialog;
					
			MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
			
			dialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
					if(which == 0) {
						likeType = 1;
						UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this,
								12, "", null);
					}
			    }
			}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		case R.id.iv_unlike:
			mLikePopview.dismiss();
			likeType = 2;
			UICore.eventTask(this, BottleDetailActivity.this,
					13, "", null);
			break;
		case R.id.iv_like:
			mLikePopview.dismiss();
			likeType = 1;
			UICore.eventTask(this, BottleDetailActivity.this,
					12, "", null);
			break;
		default:
			break;
		}

	}

	private void showInfoPopupWindow(View achorView) {
		if (mLikePopview.isShowing()) {
			mLikePopview.dismiss();
		} else {
			mLikePopview.showAsDropDown(achorView, 60, -60);
		}
	}

	private void likeOperation(int btId, int likeType) {
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/likeop_bt.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);
		url.append("&liketype=" + likeType);
		ServiceUtils.dout("likeOperation url:" + url.toString().replace("&login_token=" + AppContext.getInstance().getLogin_token(), "&login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("likeOperation result:" + results);
			if (results != null) {
				JSONObject obj = new JSONObject(results);
				JSONObject resultObj = obj.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					switch (likeType) {
					case 1:
						Message message1 = handler.obtainMessage(12, successmsg);
						handler.sendMessage(message1);
						break;
					case 2:
						Message message2 = handler.obtainMessage(13, successmsg);
						handler.sendMessage(message2);
						break;
					default:
						break;
					}
				} else {
					Message message = handler.obtainMessage(14, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getBottleLikesList(int btId, int page) {
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/get_bt_likeslist.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);
		url.append("&count=" + 15);
		url.append("&page=" + page);
		ServiceUtils.dout("getBottleLikesList url: " + url.toString().replace("&login_token=" + AppContext.getInstance().getLogin_token(), "&login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getBottleLikesList results:" + results);
				Gson gson = new Gson();
				BottleLikeListInfo btLikeInfo = gson.fromJson(results, BottleLikeListInfo.class);
				if (btLikeInfo.getResults().getAuthok() == 1) {
					mLikeEntries = btLikeInfo.getBtlikes_list();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void refreshBottleLikesList(int btId) {
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/get_bt_likeslist.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);
		url.append("&count=" + 14);
		url.append("&page=" + 1);
		ServiceUtils.dout("refreshBottleLikesList url: " + url.toString().replace("&login_token=" + AppContext.getInstance().getLogin_token(), "&login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("refreshBottleLikesList results:" + results);
				Gson gson = new Gson();
				BottleLikeListInfo btLikeInfo = gson.fromJson(results, BottleLikeListInfo.class);
				if (btLikeInfo.getResults().getAuthok() == 1) {
					mLikeEntries = btLikeInfo.getBtlikes_list();
					Message message = Message.obtain(handler);
					message.what = 15;
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(4, btLikeInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getBottleFeedList(int btId, int page) {
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/get_bt_feedslist.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);
		url.append("&count=" + 14);
		url.append("&page=" + page);
		ServiceUtils.dout("getBottleFeedList url: " + url.toString().replace("&login_token=" + AppContext.getInstance().getLogin_token(), "&login_token=***"));
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				ServiceUtils.dout("getBottleFeedList results:" + result.toString());
				Gson gson = new Gson();
				BottleFeedListInfo bottleFeedListInfo = gson.fromJson(result, BottleFeedListInfo.class);
				if (bottleFeedListInfo.getResults().getAuthok() == 1) {
					mListEntries = bottleFeedListInfo.getBtfeeds_list();
					Message message = Message.obtain(handler);
					message.what = 2;
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(4, bottleFeedListInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = Message.obtain(handler);
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	private void getMoreBottleFeedList(int btId, int page) {
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/get_bt_feedslist.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);
		url.append("&count=" + 10);
		url.append("&page=" + page);
		ServiceUtils.dout("getMoreBottleFeedList url: " + url.toString().replace("&login_token=" + AppContext.getInstance().getLogin_token(), "&login_token=***"));
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				ServiceUtils.dout("getMoreBottleFeedList results:" + result.toString());
				Gson gson = new Gson();
				BottleFeedListInfo bottleFeedListInfo = gson.fromJson(result, BottleFeedListInfo.class);
				if (bottleFeedListInfo.getResults().getAuthok() == 1) {
					mListEntries = bottleFeedListInfo.getBtfeeds_list();
					if (mListEntries != null && mListEntries.size() > 0) {
						Message message = Message.obtain(handler);
						message.what = 16;
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage(17);
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage(4, bottleFeedListInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = Message.obtain(handler);
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	private void getFeedLocationList(int page) {
		StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/get_bt_feedslocation.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);
		url.append("&count=" + 10);
		url.append("&page=" + page);
		ServiceUtils.dout("getFeedLocationList url: " + url.toString().replace("&login_token=" + AppContext.getInstance().getLogin_token(), "&login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getFeedLocationList results:" + results.toString());
				Gson gson = new Gson();
				BottleFeedLocationInfo bottleFeedLocationInfo = gson.fromJson(results, BottleFeedLocationInfo.class);
				if (bottleFeedLocationInfo.getResults().getAuthok() == 1) {
					mLocationEntries = bottleFeedLocationInfo.getBtfeedslocation_list();
					Message message = handler.obtainMessage(7, bottleInfoEntry);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = Message.obtain(handler);
			message.what = 1;
			handler.sendMessage(message);
		}
	}
}
