/*
 * Shows the logged-in user's friend activity feed as a paged, pull-to-refresh list, with a bottom
 * bar that totals new-item counts and a satellite menu of shortcuts. Network fetches run in
 * execute, which is selected by the same message codes that are passed to UICore.eventTask. Each
 * fetch reports back through the Handler, so handleMessage does all list and view updates. The
 * first page, or a refresh, replaces friendFeedList and installs a new adapter; scrolling to the
 * footer increments page and appends the next 20 entries. Notification counts start from the
 * locally stored push record, are then replaced by "push" broadcasts, and drive both
 * pushNoticeUpdateUI and doFeedsAction.
 */
package com.veldatra.bottle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.FriendFeedEntry;
import com.veldatra.bottle.domain.FriendFeedInfo;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.domain.ResponseResult;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FriendFeedActivity extends BasicActivity implements
		View.OnClickListener, Handler.Callback, AbsListView.OnScrollListener {

	/**
	 * Extra Handler message code that continues the 0–3 sequence below, so handleMessage can tell
	 * an incomplete profile apart from feed results; complete_info is the request code handed to
	 * showChoseMes with that prompt.
	 */
	private final int user_baseinfo_notfull = 4;
	private final int complete_info = 5;

	private static final String TAG = FriendFeedActivity.class.getSimpleName();
	/**
	 * Codes shared by UICore.eventTask, execute and handleMessage; each value must stay distinct
	 * from user_baseinfo_notfull because all of them are routed through the same switch.
	 */
	private static final int INIT_FRIEND_FEED = 0;
	private static final int GET_MORE_DATA = 1;
	private static final int ERROR = 2;
	private static final int EXEU_GET_FRIEND_NOTHING = 3;

	/**
	 * Labels of the menu built for the last tapped entry; they are rebuilt on every tap.
	 */
	private String[] choices;

	private TextView titleView;
	private ImageView backView;
	private ImageView addView;
	private CustomListView refreshView;
	private View loadMoreView;

	/**
	 * Ids given to SatelliteMenuItem and matched again in the menu's click switch, so each id must
	 * be unique among the menu ids.
	 */
	private final int menu_wematch = 106;
	private final int menu_uploadphoto = 15;
	private final int menu_exprofile = 14;
	private final int menu_exphoto = 13;
	private final int menu_gainbt = 12;
	private final int menu_sendbt = 11;

	/**
	 * One-based page number of the most recently requested page; a refresh resets it to 1 and
	 * reaching the footer increments it before the request goes out.
	 */
	private int page = 1;
	private Handler handler;
	private List<FriendFeedEntry> friendFeedList;
	private FriendFeedAdapter friendAdapter = null;
	public int visibleItemCount;

	/**
	 * First visible position plus the visible count, recorded in onScroll and compared in
	 * onScrollStateChanged against the total row count.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引

	/**
	 * Non-empty when the launching intent carried a "from" extra; leaving then sets a flag in
	 * AppContext.
	 */
	private String from;

	/**
	 * Unread counters and the preview text and avatar for the bottom notice bar, filled first from
	 * PushNoticeInfoTable and then overwritten by each push broadcast.
	 */
	private int newMessageCount;
	private int newNoticeCount;
	private String message_content;
	private String message_avatar;
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newPicFeedCount;
	private int newMaybeKownCount;

	private int new_task_count;

	private PushBroadcastReceiver receiver;
	private PushNoticeInfo pushInfo;

	private LinearLayout bottomLayout;
	private ImageView avatarView;
	private TextView contentView;
	private TextView btnCount;

	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.friend_feeds_layout);
		// The Handler is built on the main thread here, so messages posted by the fetch methods
		// run handleMessage on the UI thread.
		handler = new Handler(this);

		from = getIntent().getStringExtra("from");

		initWidget();
		initSateMenu();
		// Starts the first load with page still at 1; the list gets its adapter only when
		// INIT_FRIEND_FEED comes back through the handler.
		UICore.eventTask(this, this, INIT_FRIEND_FEED, "", null);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initWidget() {
		TextView title = (TextView) findViewById(R.id.topbar_title);
		title.setVisibility(View.VISIBLE);
		title.setText(getString(R.string.more_fees));

		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		addView = (ImageView) findViewById(R.id.topbar_menu);
		addView.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.topbar_title);
		titleView.setVisibility(View.VISIBLE);
		refreshView = (CustomListView) findViewById(R.id.list_view);
		// Pull-to-refresh rewinds to page 1 and reruns the initial load, which replaces
		// friendFeedList with a new adapter rather than appending to it.
		refreshView
				.setonRefreshListener(new CustomListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						page = 1;
						UICore.eventTask(FriendFeedActivity.this,
								FriendFeedActivity.this, INIT_FRIEND_FEED,
								null, null);
					}
				});
		// The footer begins hidden and is shown only while a further page is being fetched.
		loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		refreshView.addFooterView(loadMoreView);
		refreshView.setOnScrollListener(this);
		refreshView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Positions are shifted by one relative to friendFeedList, which is why the entry
				// is read at arg2 - 1; position count + 1 is the footer and is ignored. For
				// example, with 20 feeds, tapping position 21 does nothing.
				if (arg2 != friendAdapter.getCount() + 1) {
					choices = null;
					FriendFeedEntry entry = friendFeedList.get(arg2 - 1);
					// With a photo id and a related user id, both actions are offered. With a
					// photo id alone, only the photo is offered. With no photo id, a profile entry
					// is offered only if a related nickname exists; otherwise no dialog opens.
					if (entry.getFeed_picid() != 0) {
						if (entry.getFeed_picid() != 0
								&& entry.getFeed_related_uid() != 0) {
							choices = new String[2];
							choices[0] = getString(R.string.user_space_bottle_view_photo);
							choices[1] = getString(R.string.user_info_view)
									+ entry.getFeed_related_nickname()
									+ getString(R.string.user_info_space);

							chooseAction(choices, entry);
						} else if (entry.getFeed_picid() != 0) {
							choices = new String[1];
							choices[0] = getString(R.string.user_space_bottle_view_photo);
							chooseAction(choices, entry);
						} else if (entry.getFeed_related_uid() != 0
								&& TextUtil.notEmpty(entry
										.getFeed_related_nickname())) {
							choices = new String[1];
							choices[0] = getString(R.string.user_info_view)
									+ entry.getFeed_related_nickname()
									+ getString(R.string.user_info_space);
							chooseAction(choices, entry);
						}
					} else if (entry.getFeed_related_uid() != 0
							&& TextUtil.notEmpty(entry
									.getFeed_related_nickname())) {
						choices = new String[1];
						choices[0] = getString(R.string.user_info_view)
								+ entry.getFeed_related_nickname()
								+ getString(R.string.user_info_space);

						chooseAction(choices, entry);
					}
				}

			}
		});

		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.notice_avatar);
		contentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the main thread and is the only place the list adapter, footer and notice bar
		// are changed after a fetch.
		switch (msg.what) {
		case INIT_FRIEND_FEED:
			// A new adapter is created each time because getFriendFeeds has replaced
			// friendFeedList with a freshly parsed list.
			friendAdapter = new FriendFeedAdapter();
			refreshView.setAdapter(friendAdapter);
			pushNoticeUpdateUI();
			// 广播接受者，接收状态更新
			if (receiver == null) {
				receiver = new PushBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("push");
				registerReceiver(receiver, filter);
			}

			break;
		case GET_MORE_DATA:
			// Appends the next page in place; it relies on friendFeedList already holding the list
			// from the initial load.
			friendFeedList.addAll((List<FriendFeedEntry>) msg.obj);
			loadMoreView.setVisibility(View.GONE);
			friendAdapter.notifyDataSetChanged();
			break;
		case ERROR:
			onToast((String) msg.obj);
			break;
		case EXEU_GET_FRIEND_NOTHING:
			loadMoreView.setVisibility(View.GONE);
			break;
		case user_baseinfo_notfull:
			showChoseMes(
					getString(R.string.exchange_complete_profile_tips),
					complete_info);
			break;
		default:
			break;
		}

		// Returning false lets the Handler also call its own handleMessage after this callback.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Leaving via the top-bar back button and via the hardware back key does the same thing,
		// including setting the AppContext flag when the activity was opened with a "from" extra.
		if (v == backView) {
			if (!TextUtils.isEmpty(from)) {
				AppContext.getInstance().setFriendFeedActivity(true);
			}
			finish();
		} else if (v == addView) {

			// Opens HomeActivity with currentItem 1 and closes this screen, so back does not
			// return here.
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("currentItem", 1);
			startActivity(intent);
			finish();
		} else if (v == bottomLayout) {
			doFeedsAction();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!TextUtils.isEmpty(from)) {
				AppContext.getInstance().setFriendFeedActivity(true);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case INIT_FRIEND_FEED:
			getFriendFeeds(page);
			break;
		case GET_MORE_DATA:
			getMoreFriendFeeds(page);
			break;
		default:
			break;
		}

	}

	private void getFriendFeeds(int page) {

		// The request asks for 20 entries of the given page and carries the language, the login
		// uid and the login token as query parameters.
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_my_feedslist.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&count=" + 20);
		url.append("&page=" + page);
		try {
			String result = HttpUtils.doGet(url.toString());
			// When the GET returns null, no message is sent, so the list is left unchanged.
			if (result != null) {
				Gson gson = new Gson();
				FriendFeedInfo info = gson.fromJson(result,
						FriendFeedInfo.class);
				ResponseResult res = info.getResults();
				// An authok value other than 1 is treated as a server-side failure, and its errmsg
				// is shown as a toast through the ERROR message.
				if (res.getAuthok() == 1) {
					friendFeedList = info.getFeeds_list();
					// Loads the stored notification counters for the logged-in user before
					// INIT_FRIEND_FEED is sent, so pushNoticeUpdateUI in handleMessage sees them;
					// with no stored record, the previous counter values stay.
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					pushInfo = table.getPushNoticeInfo(AppContext
							.getInstance().getLogin_uid());
					if (pushInfo != null) {
						newBottleFeedCount = pushInfo.getNew_btfeed_count();
						newExchangeFeedCount = pushInfo.getNew_exfeed_count();
						newMessageCount = pushInfo.getNew_message_count();
						newNoticeCount = pushInfo.getNew_notice_count();
						message_content = pushInfo.getMessage_content();
						message_avatar = pushInfo.getMessage_avatar();
						newPicFeedCount = pushInfo.getNew_picfeed_count();
						newMaybeKownCount = pushInfo.getNew_maybeknow_count();
						new_task_count = pushInfo.getNew_task_count();
					}
					Message message = Message.obtain(handler);
					message.what = INIT_FRIEND_FEED;
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(ERROR, info
							.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any exception during fetch or parse is reported to the user as its toString text.
			handler.sendMessage(handler.obtainMessage(ERROR, e.toString()));
		}

	}

	private void getMoreFriendFeeds(int page) {

		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_my_feedslist.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&count=" + 20);
		url.append("&page=" + page);
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				FriendFeedInfo info = gson.fromJson(result,
						FriendFeedInfo.class);
				ResponseResult res = info.getResults();
				if (res.getAuthok() == 1) {
					List<FriendFeedEntry> moreFriendFeedList = info
							.getFeeds_list();

					// A null or empty page hides the footer without changing the list; page has
					// already been incremented by onScrollStateChanged.
					if (moreFriendFeedList == null
							|| moreFriendFeedList.isEmpty()) {
						Message message = handler
								.obtainMessage(EXEU_GET_FRIEND_NOTHING);
						handler.sendMessage(message);

					} else {
						handler.obtainMessage(GET_MORE_DATA, moreFriendFeedList)
								.sendToTarget();
					}
				} else {
					Message message = handler.obtainMessage(ERROR, info
							.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}

		} catch (Exception e) {
			// Unlike the initial load, failures here only print the stack trace, so the footer
			// stays visible and no toast appears.
			e.printStackTrace();
		}

	}

	private void initSateMenu() {
		final SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
		menu.setVisibility(View.VISIBLE);

		// Chooses the satellite spread from the screen width inherited from BasicActivity. For
		// example, a width of 720 gives 280 and a width of 479 gives 100.
		if (CanvasWidth >= 1080) {
			menu.setSatelliteDistance(380);
		} else if (CanvasWidth >= 720) {
			menu.setSatelliteDistance(280);
		} else if (CanvasWidth >= 480) {
			menu.setSatelliteDistance(200);
		} else {
			menu.setSatelliteDistance(100);
		}

		// Five items are added in this order; menu_exprofile is handled in the switch but gets no
		// item.
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();

		items.add(new SatelliteMenuItem(menu_uploadphoto,
				R.drawable.menu_uploadphoto));

		items.add(new SatelliteMenuItem(menu_exphoto,
				R.drawable.menu_exphoto));

		items.add(new SatelliteMenuItem(menu_gainbt,
				R.drawable.menu_gainbt));

		items.add(new SatelliteMenuItem(menu_sendbt,
				R.drawable.menu_sendbt));

		items.add(new SatelliteMenuItem(menu_wematch,
				R.drawable.menu_wematch));

		menu.addItems(items);

		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			@Override
			public void eventOccured(int id) {
				switch (id) {
				case menu_wematch:
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								Intent throwIntent = new Intent(
										FriendFeedActivity.this,
										ChooseBottleActivity.class);
								throwIntent.putExtra("type", "match");
								startActivity(throwIntent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();

					break;
				case menu_uploadphoto:
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);

								// The dialog is posted to the main-thread handler because Android
								// dialogs must be shown from the UI thread.
								handler.post(runnable);

							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();

					break;
				case menu_exprofile:
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								// Reads the stored login profile; a basicinfo_fullfill of 0 sends
								// the incomplete-profile prompt through the handler instead of
								// opening the friend chooser.
								LoginUserInfoTable userTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = userTable
										.getLoginUserInfo(AppContext
												.getInstance().getLogin_uid());
								if (userEntry.getBasicinfo_fullfill() == 0) {
									handler.sendEmptyMessage(user_baseinfo_notfull);
								} else {
									Intent exchangeFileIntent = new Intent(
											FriendFeedActivity.this,
											ChooseFriendActivity.class);
									exchangeFileIntent.putExtra(
											"choose_friend_type", 2);
									startActivity(exchangeFileIntent);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_exphoto:
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);

								handler.post(runnableExchange);

							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;

				case menu_gainbt:
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								Intent tryIntent = new Intent(
										FriendFeedActivity.this,
										ChooseBottleActivity.class);
								tryIntent.putExtra("type", "try");
								startActivity(tryIntent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_sendbt:
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								Intent throwIntent = new Intent(
										FriendFeedActivity.this,
										ChooseBottleActivity.class);
								throwIntent.putExtra("type", "throw");
								startActivity(throwIntent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				default:
					break;
				}
			}
		});

	}

	public class FriendFeedAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so the list can show the adapter before data exists.
			return friendFeedList == null ? 0 : friendFeedList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendFeedList == null ? null : friendFeedList
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// A recycled view is reused only if it was built for this exact position, as recorded
			// in the holder's flag; otherwise a new row is inflated. For example, a row built for
			// position 3 and offered again for position 7 is discarded.
			if (convertView != null
					&& ((ViewHolder) convertView.getTag()).flag == position) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				holder.flag = position;
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.friend_feed, null);
				holder.content = (TextView) convertView
						.findViewById(R.id.feed_content);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.feed_time);
				holder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.image = (ImageView) convertView
						.findViewById(R.id.feed_image);

				convertView.setTag(holder);
			}
			final FriendFeedEntry entry = friendFeedList.get(position);
			if (entry != null) {
				ServiceUtils.dout(TAG + " entry.getFeed_avatar():"
						+ entry.getFeed_avatar());
				imageLoader
						.displayImage(entry.getFeed_avatar(), holder.avatar,
								Utility.getOptions_big_avatar(),
								Utility.getImageLoadingListenerInstance());
				// Nickname and content are HTML-encoded before being wrapped in font tags, so text
				// from the feed cannot add its own markup; content is shown in red when isnew is
				// 1.
				String nickname = "<font color=#419AD9>"
						+ TextUtil.htmlEncode(entry.getFeed_nickname()) + "</font>";

				holder.content
						.setText(Html.fromHtml(nickname
								+ "&nbsp;"
								+ (entry.getIsnew() == 1 ? "<font color=red>"
										+ TextUtil.htmlEncode(entry
												.getFeed_content()) + "</font>"
										: TextUtil.htmlEncode(entry
												.getFeed_content()))));
				holder.timeView.setText(entry.getFeed_time());
				// The photo container is shown only when a small-picture URL is present and is
				// hidden otherwise, so a recycled row does not keep a stale photo area.
				if (TextUtil.notEmpty(entry.getFeed_smallpic())) {
					imageLoader.displayImage(entry.getFeed_smallpic(),
							holder.image, Utility.getOptions_pic(),
							Utility.getImageLoadingListenerInstance());
					holder.image.setVisibility(View.VISIBLE);
					((RelativeLayout) convertView
							.findViewById(R.id.rl_bottle_content_photo))
							.setVisibility(View.VISIBLE);
				} else {
					((RelativeLayout) convertView
							.findViewById(R.id.rl_bottle_content_photo))
							.setVisibility(View.GONE);
				}

				// A tap on the avatar opens the space of the feed's own user, not the related user
				// handled by the row click.
				holder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent spaceIntent = new Intent(
								FriendFeedActivity.this,
								UserSpaceActivity.class);
						spaceIntent.putExtra("ouid", entry.getFeed_uid());
						startActivity(spaceIntent);
					}
				});

			}
			return convertView;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible position on to CustomListView and records the visible range for
		// the idle check below.
		refreshView.setFirstVisiableItem(firstVisibleItem);
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (friendAdapter == null) {
			return;
		}
		// Total rows equal the feed count plus the row before the data and the footer. With 20
		// feeds, lastIndex is 22, and loading starts when scrolling stops with firstVisibleItem +
		// visibleItemCount equal to 22.
		int itemsLastIndex = friendAdapter.getCount() + 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1;// 加上底部的loadMoreView项
		ServiceUtils.dout(TAG + " visibleLastIndex:" + visibleLastIndex);
		ServiceUtils.dout(TAG + "        lastIndex:" + lastIndex);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == lastIndex) {
			// 更多加载
			loadMoreView.setVisibility(View.VISIBLE);
			// The page is advanced before the request is made, and execute reads the new value.
			page++;
			UICore.eventTask(FriendFeedActivity.this, FriendFeedActivity.this,
					GET_MORE_DATA, null, null);
		}

	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {

			String[] choices = new String[2];
			choices[0] = getString(R.string.menu_upload_photo_public);
			choices[1] = getString(R.string.menu_upload_photo_private);
			MenuDialog dialog = new MenuDialog.Builder(FriendFeedActivity.this)
					.setTitle(R.string.system_info)
					.setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The first choice sends "1" and the second sends "0" as sendType; the
							// upload goes to album 0 for the logged-in user.
							String sendType = which == 0 ? "1" : "0";
							Intent intent = new Intent(FriendFeedActivity.this,
									ExpandEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from_type", "upload_photo");
							bundle.putInt("albumid", 0);
							bundle.putInt("ouid", AppContext.getInstance()
									.getLogin_uid());
							bundle.putString("sendType", sendType);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

		}
	};

	/**
	 * Builds a fixed two-item menu, notices first and messages second, and prefixes a count only
	 * when it is positive. For example, 3 new notices give "3" followed by the notice label.
	 */
	public void doMessageAction() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices = new String[2];
		if (newNoticeCount > 0) {
			choices[0] = newNoticeCount
					+ getString(R.string.bottle_txt_notice_list);
		} else {
			choices[0] = getString(R.string.bottle_txt_notice_list);
		}
		if (newMessageCount > 0) {
			choices[1] = newMessageCount
					+ getString(R.string.bottle_txt_message_list);
		} else {
			choices[1] = getString(R.string.bottle_txt_message_list);
		}

		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							Intent intent = new Intent(FriendFeedActivity.this,
									NoticeListActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(FriendFeedActivity.this,
									MessageListActivity.class);
							startActivity(intent);
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void doFeedsAction() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		// Only categories with a positive count are offered, so item positions differ from call to
		// call. For example, with 2 bottle feeds and 1 message, there are two items and the second
		// one opens the message list.
		final List<String> choices = new ArrayList<String>();
		if (newBottleFeedCount > 0) {
			choices.add(newBottleFeedCount
					+ getString(R.string.bottle_txt_new_bottle_feed));
		}
		if (newExchangeFeedCount > 0) {
			choices.add(newExchangeFeedCount
					+ getString(R.string.bottle_txt_new_exchange_feed));
		}
		if (newNoticeCount > 0) {
			choices.add(newNoticeCount
					+ getString(R.string.bottle_txt_notice_list));
		}
		if (newMessageCount > 0) {
			choices.add(newMessageCount
					+ getString(R.string.bottle_txt_message_list));
		}
		if (newMaybeKownCount > 0) {
			choices.add(newMaybeKownCount
					+ getString(R.string.bottle_txt_new_maybe_kown));
		}
		if (newPicFeedCount > 0) {
			choices.add(newPicFeedCount
					+ getString(R.string.photo_txt_new_picfeed));
		}
		if (new_task_count > 0) {
			choices.add(new_task_count + getString(R.string.task_txt_new));
		}
		final String[] items = choices.toArray(new String[choices.size()]);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The tapped label is matched by searching for each category string in
						// turn, and the first match wins, so the order of these checks decides the
						// target if one label ever contains another.
						if (items[which].indexOf(getString(R.string.bottle_txt_new_bottle_feed)) != -1) {
							Intent intent = new Intent(FriendFeedActivity.this,
									HomeActivity.class);
							// Sets the mode and AppContext flags that the target page in
							// HomeActivity reads, before HomeActivity is started.
							BottleFragment.mode = 1;
							AppContext.getInstance().setRefreshBottleTimeline(
									true);
							AppContext.getInstance().setCurrentItem(1);
							startActivity(intent);
						} else if (items[which]
								.indexOf(getString(R.string.bottle_txt_new_exchange_feed)) != -1) {
							Intent intent = new Intent(FriendFeedActivity.this,
									HomeActivity.class);
							ExchangeFragment.mode = 0;
							AppContext
									.getInstance()
									.setFromExchangeTimeToChangeFriend(true);
							AppContext.getInstance().setCurrentItem(0);
							startActivity(intent);
						} else if (items[which]
								.indexOf(getString(R.string.bottle_txt_notice_list)) != -1) {
							Intent intent = new Intent(FriendFeedActivity.this,
									NoticeListActivity.class);
							startActivity(intent);
						} else if (items[which]
								.indexOf(getString(R.string.bottle_txt_message_list)) != -1) {
							Intent intent = new Intent(FriendFeedActivity.this,
									MessageListActivity.class);
							startActivity(intent);
						} else if (items[which]
								.indexOf(getString(R.string.bottle_txt_new_maybe_kown)) != -1) {
							Intent intent = new Intent(FriendFeedActivity.this,
									BottleFriendActivity.class);
							intent.putExtra("from_type", 2);
							startActivity(intent);
						} else if (choices.get(which).indexOf(
								getString(R.string.photo_txt_new_picfeed)) != -1) {
							Intent intent = new Intent(FriendFeedActivity.this,
									HomeActivity.class);
							PhotoTimelineFragment.mode = 0;
							AppContext.getInstance().setCurrentItem(2);
							AppContext.getInstance()
									.setPhotoTimelineAllRefresh(true);
							startActivity(intent);
						} else if (choices.get(which).indexOf(
								getString(R.string.task_txt_new)) != -1) {
							Intent intent = new Intent(FriendFeedActivity.this,
									TaskActivity.class);
							startActivity(intent);
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Holds the row's views; flag is the list position the row was inflated for, with -1 meaning
	 * not yet bound.
	 */
	class ViewHolder {
		TextView content;
		TextView timeView;
		ImageView image;
		ImageView avatar;
		int flag = -1;
	}

	/**
	 * Set by each getView call to the holder of the row currently being bound.
	 */
	ViewHolder holder = null;

	private Runnable runnableExchange = new Runnable() {
		@Override
		public void run() {
			String[] choices = new String[2];
			choices[0] = getString(R.string.exchange_bt_ex_photo);
			choices[1] = getString(R.string.exchange_bt_ex_profile);
			MenuDialog dialog = new MenuDialog.Builder(FriendFeedActivity.this)
					.setTitle(R.string.system_info)
					.setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The first choice opens the friend chooser with type 3. The second
							// applies the same profile-completeness check as the satellite menu
							// before using type 2.
							if (which == 0) {
								Intent exchangeInfoIntent = new Intent(
										FriendFeedActivity.this,
										ChooseFriendActivity.class);
								exchangeInfoIntent.putExtra(
										"choose_friend_type", 3);
								startActivity(exchangeInfoIntent);
							} else if (which == 1) {
								LoginUserInfoTable userTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = userTable
										.getLoginUserInfo(AppContext
												.getInstance().getLogin_uid());
								if (userEntry.getBasicinfo_fullfill() == 0) {
									handler.sendEmptyMessage(user_baseinfo_notfull);
								} else {
									Intent exchangeFileIntent = new Intent(
											FriendFeedActivity.this,
											ChooseFriendActivity.class);
									exchangeFileIntent.putExtra(
											"choose_friend_type", 2);
									startActivity(exchangeFileIntent);
								}
							}
						}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();

		}
	};

	public void pushNoticeUpdateUI() {
		// The bar is shown when the seven counters sum to more than 0, and the badge shows that
		// sum. For example, 2 bottle feeds and 1 message give "3"; the preview text and avatar
		// come from the latest push data.
		if (newBottleFeedCount + newExchangeFeedCount + newMessageCount
				+ newNoticeCount + newMaybeKownCount + newPicFeedCount
				+ new_task_count > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			contentView.setText(message_content);
			btnCount.setText((newBottleFeedCount + newExchangeFeedCount
					+ newMessageCount + newNoticeCount + newMaybeKownCount + newPicFeedCount + new_task_count)
					+ "");
			imageLoader.displayImage(message_avatar, avatarView,
					Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
		} else {
			bottomLayout.setVisibility(View.GONE);
		}

	}

	public class PushBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Overwrites every counter from the broadcast extras; Bundle.getInt returns 0 for a
			// missing key, so an absent count clears that category.
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				newBottleFeedCount = bundle.getInt("bottle_feed_count");
				newExchangeFeedCount = bundle.getInt("exchange_feed_count");
				newPicFeedCount = bundle.getInt("new_picfeed_count");
				newMessageCount = bundle.getInt("message_count");
				newNoticeCount = bundle.getInt("notice_count");
				message_content = bundle.getString("message_content");
				message_avatar = bundle.getString("message_avatar");
				newMaybeKownCount = bundle.getInt("maybe_kown_count");
				new_task_count = bundle.getInt("new_task_count");
				pushNoticeUpdateUI();
			}

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Unregisters only if handleMessage registered the receiver; errors from unregistering
			// are caught and printed.
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The dialog reports the tapped index together with the same choices array, so
	 * doSelectChooseEvent can tell which menu shape was shown.
	 */
	public void chooseAction(final String[] choices,
			final FriendFeedEntry feedEntry) {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						doSelectChooseEvent(which, choices, feedEntry);
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	public void doSelectChooseEvent(final int which, final String[] choics,
			final FriendFeedEntry feedEntry) {
		if (feedEntry != null) {
			// Two choices always mean photo first and profile second. A single choice is resolved
			// from the entry: a non-zero related uid opens the profile, otherwise the photo opens.
			// This matches how the row click built the one-item menu.
			if (choics.length == 2) {
				if (which == 0) {
					Intent intent = new Intent(FriendFeedActivity.this,
							UserPhotoActivity.class);
					intent.putExtra("picid", feedEntry.getFeed_picid());
					startActivity(intent);
				} else {
					Intent intent = new Intent(FriendFeedActivity.this,
							UserSpaceActivity.class);
					intent.putExtra("ouid", feedEntry.getFeed_related_uid());
					startActivity(intent);
				}
			} else {
				if (feedEntry.getFeed_related_uid() != 0) {
					Intent intent = new Intent(FriendFeedActivity.this,
							UserSpaceActivity.class);
					intent.putExtra("ouid", feedEntry.getFeed_related_uid());
					startActivity(intent);
				} else {
					Intent intent = new Intent(FriendFeedActivity.this,
							UserPhotoActivity.class);
					intent.putExtra("picid", feedEntry.getFeed_picid());
					startActivity(intent);
				}

			}

		}
	}
}
