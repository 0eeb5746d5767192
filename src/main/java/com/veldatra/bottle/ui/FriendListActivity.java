/*
 * Shows the friends of the user given by the "ouid" extra as a paged list with pull-to-refresh,
 * load-on-scroll and a satellite menu of bottle and photo actions. Work is requested through
 * UICore.eventTask with a task code. execute maps that code to a fetch of the page held in the
 * page field. The fetch reports back by sending a message code to the Handler, and handleMessage
 * updates the adapter, the footer and the loadingMore flag. page, myFriendEntries, loadingMore and
 * the footer's visibility are shared by the scroll listener, the fetch methods and handleMessage:
 * a load-more starts only while loadingMore is false, and every outcome of that load sets it back
 * to false.
 */
package com.veldatra.bottle.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.MyFriendEntry;
import com.veldatra.bottle.domain.MyFriendInfo;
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

public class FriendListActivity extends BasicActivity implements
		View.OnClickListener, Handler.Callback, AbsListView.OnScrollListener {

	private static final String TAG = FriendListActivity.class.getSimpleName();

	/**
	 * Handler message code sent when the logged-in user's basic info is incomplete; its value 4
	 * follows the fetch codes 0 to 3 so the switch in handleMessage can tell them apart.
	 */
	private final int user_baseinfo_notfull = 4; // 用户基本信息不全

	/**
	 * Passed to showChoseMes together with the complete-profile prompt.
	 */
	private final int complete_info = 5;

	/**
	 * This and the following menu_* values are satellite menu item ids; eventOccured switches on
	 * them.
	 */
	private final int menu_wematch = 106; // 匹配漂流瓶

	private final int menu_uploadphoto = 15;

	private final int menu_exprofile = 14; // 交换资料

	private final int menu_exphoto = 13; // 交换照片

	private final int menu_gainbt = 12; // 捡起

	private final int menu_sendbt = 11; // 扔下去

	/**
	 * INIT_FRIEND_FEED and GET_MORE_DATA serve both as task codes for execute and as message codes
	 * for handleMessage; ERROR and EXEU_GET_FRIEND_NOTHING are only message codes.
	 */
	private static final int INIT_FRIEND_FEED = 0;

	private static final int GET_MORE_DATA = 1;

	private static final int ERROR = 2;

	private static final int EXEU_GET_FRIEND_NOTHING = 3;

	/**
	 * Id read from the launching intent, 0 when the extra is absent; sent as the ouid query
	 * parameter on every page request.
	 */
	private int ouid;

	private Handler handler;

	private CustomListView refreshView;

	private FriendListAdapter myFriendAdapter;

	private MyFriendInfo myfriendInfo;

	private List<MyFriendEntry> myFriendEntries;

	private TextView titleView;

	private ImageView spaceView;

	private ImageView backView;

	private ImageView addView;

	/**
	 * One-based page number for the next request. Refresh resets it to 1, a load-more increments
	 * it before fetching, and onLoadMoreFailed steps it back so that the same page is asked for
	 * again next time.
	 */
	private int page = 1;

	private View loadMoreView;

	/**
	 * Count of rows from the top through the last visible one, header and footer included; updated
	 * on every scroll and compared in onScrollStateChanged.
	 */
	private int visibleLastIndex = 0;

	/**
	 * True while a load-more request is pending; it stops a second one from starting.
	 */
	private boolean loadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_feeds_layout);

		// Created in onCreate, so the Handler uses the main thread's looper, and handleMessage and
		// every posted Runnable run on the UI thread.
		handler = new Handler(this);
		ouid = getIntent().getIntExtra("ouid", 0);

		initWidget();
		initSateMenu();

		// First load of page 1; the list has no adapter until the INIT_FRIEND_FEED or ERROR
		// message arrives.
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
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);

		addView = (ImageView) findViewById(R.id.topbar_menu);
		addView.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.topbar_title);
		titleView.setVisibility(View.VISIBLE);

		spaceView = (ImageView) findViewById(R.id.topbar_space);
		spaceView.setOnClickListener(this);

		refreshView = (CustomListView) findViewById(R.id.list_view);

		refreshView
				.setonRefreshListener(new CustomListView.OnRefreshListener() {

					@Override
					public void onRefresh() {

						// Refresh reloads from the first page; the reply replaces the list and the
						// adapter rather than appending to them.
						page = 1;
						UICore.eventTask(FriendListActivity.this,
								FriendListActivity.this, INIT_FRIEND_FEED,
								null, null);
					}
				});

		// Footer holding the loading indicator, hidden until a load-more starts; as a footer it
		// adds one row to the list, which onScrollStateChanged accounts for.
		loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		refreshView.addFooterView(loadMoreView);
		refreshView.setOnScrollListener(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case INIT_FRIEND_FEED:
			// getFriendsList has already replaced myFriendEntries with the new page, so a fresh
			// adapter is built over it instead of notifying the old one.
			myFriendAdapter = new FriendListAdapter(this, myFriendEntries);
			refreshView.setAdapter(myFriendAdapter);
			break;

		case GET_MORE_DATA:
			// Appends the next page to the same list object the adapter holds, so
			// notifyDataSetChanged shows the new rows below the old ones.
			myFriendEntries.addAll((List<MyFriendEntry>) msg.obj);
			myFriendAdapter.notifyDataSetChanged();
			loadMoreView.setVisibility(View.GONE);
			loadingMore = false;
			break;

		case ERROR:
			onToast((String) msg.obj);
			loadMoreView.setVisibility(View.GONE);
			loadingMore = false;
			// When the first load failed, no adapter exists yet; an empty one is set so that the
			// list shows empty and onScrollStateChanged, which returns early on a null adapter,
			// can run.
			if (myFriendAdapter == null) {
				myFriendEntries = new ArrayList<MyFriendEntry>();
				myFriendAdapter = new FriendListAdapter(this, myFriendEntries);
				refreshView.setAdapter(myFriendAdapter);
			}
			break;

		case EXEU_GET_FRIEND_NOTHING:
			loadMoreView.setVisibility(View.GONE);
			loadingMore = false;
			break;

		case user_baseinfo_notfull:
			showChoseMes(getString(R.string.exchange_complete_profile_tips),
					complete_info);
			break;

		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this one, as
		// Handler.Callback defines.
		return false;
	}

	@Override
	public void onClick(View v) {
		// Views are compared by identity against the three top-bar views registered in initWidget.
		if (v == backView) {
			finish();
		} else if (v == addView) {
			Intent intent = new Intent(this, MoreActivity.class);
			startActivity(intent);
		} else if (v == spaceView) {

			Intent intent = new Intent(this, UserSpaceActivity.class);
			// Opens the logged-in user's own space, not the ouid this list shows.
			intent.putExtra("ouid", AppContext.getInstance().getLogin_uid());
			startActivity(intent);
		}
	}

	/**
	 * Both cases fetch with groupid -1 and this activity's ouid, using the current value of page.
	 */
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case INIT_FRIEND_FEED:
			getFriendsList(page, -1, ouid);
			break;

		case GET_MORE_DATA:
			getMoreFriendsList(page, -1, ouid);
			break;

		default:
			break;
		}
	}

	/**
	 * Fetches one page of up to 20 friends and parses it with Gson into MyFriendInfo. When authok
	 * is 1, it stores the list in myFriendEntries (an empty list if the reply has none) and then
	 * sends INIT_FRIEND_FEED. Any other authok sends ERROR with the server's errmsg. An exception,
	 * a parse failure included, sends ERROR with the exception's text.
	 */
	private void getFriendsList(final int page, final int groupid,
			final int ouid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_friends_list.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&groupid=" + groupid);
		url.append("&ouid=" + ouid);
		url.append("&count=20");
		url.append("&page=" + page);

		ServiceUtils.dout("getFriendsList url: " + url.toString());
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getFriendsList results:"
						+ results.toString());
				Gson gson = new Gson();
				// myfriendInfo is a field shared with getMoreFriendsList, and each call overwrites
				// it.
				myfriendInfo = gson.fromJson(results, MyFriendInfo.class);
				if (myfriendInfo.getResults().getAuthok() == 1) {
					// Assigned before the message is sent, so that handleMessage finds the new
					// list when it builds the adapter.
					myFriendEntries = myfriendInfo.getFriends_list();
					if (myFriendEntries == null) {
						myFriendEntries = new ArrayList<MyFriendEntry>();
					}

					Message message = handler.obtainMessage(INIT_FRIEND_FEED);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(ERROR,
							myfriendInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(ERROR, e.toString()));
		}
	}

	/**
	 * Sends the same request as getFriendsList, but the result is not stored. A non-empty list
	 * travels in the GET_MORE_DATA message for handleMessage to append. An empty or missing list
	 * sends EXEU_GET_FRIEND_NOTHING. A reply with authok other than 1 sends ERROR. A null reply or
	 * an exception goes to onLoadMoreFailed.
	 */
	private void getMoreFriendsList(final int page, final int groupid,
			final int ouid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_friends_list.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&groupid=" + groupid);
		url.append("&ouid=" + ouid);
		url.append("&count=20");
		url.append("&page=" + page);

		ServiceUtils.dout("getMoreFriendsList url: " + url.toString());
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getMoreFriendsList results:"
						+ results.toString());
				Gson gson = new Gson();
				myfriendInfo = gson.fromJson(results, MyFriendInfo.class);
				if (myfriendInfo.getResults().getAuthok() == 1) {
					List<MyFriendEntry> moreEntries = myfriendInfo
							.getFriends_list();

					// Example: page 3 returns an empty friends_list, so EXEU_GET_FRIEND_NOTHING
					// hides the footer and page stays 3; the next scroll to the end then asks for
					// page 4.
					if (moreEntries != null && moreEntries.size() > 0) {
						Message message = handler.obtainMessage(GET_MORE_DATA,
								moreEntries);
						handler.sendMessage(message);
					} else {
						Message message = handler
								.obtainMessage(EXEU_GET_FRIEND_NOTHING);
						handler.sendMessage(message);
					}

				} else {
					Message message = handler.obtainMessage(ERROR,
							myfriendInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			} else {
				onLoadMoreFailed();
			}
		} catch (Exception e) {
			e.printStackTrace();
			onLoadMoreFailed();
		}
	}

	/**
	 * Posted to the handler so the rollback runs on the same thread as handleMessage. Decrementing
	 * undoes the increment from onScrollStateChanged: a failed request for page 3 leaves page at
	 * 2, so the next load-more asks for 3 again.
	 */
	private void onLoadMoreFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				page--;
				loadMoreView.setVisibility(View.GONE);
				loadingMore = false;
			}
		});
	}

	/**
	 * 添加卫星菜单
	 */
	private void initSateMenu() {
		final SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
		menu.setVisibility(View.VISIBLE);
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(menu_uploadphoto,
				R.drawable.menu_uploadphoto));
		items.add(new SatelliteMenuItem(menu_exphoto, R.drawable.menu_exphoto));
		items.add(new SatelliteMenuItem(menu_gainbt, R.drawable.menu_gainbt));
		items.add(new SatelliteMenuItem(menu_sendbt, R.drawable.menu_sendbt));
		items.add(new SatelliteMenuItem(menu_wematch,
				R.drawable.menu_wematch));

		menu.addItems(items);

		// Every handled case waits 500 ms on a new thread before acting. Actions that show a
		// dialog are posted to handler so the dialog is built on the UI thread; the others start
		// their activity directly from the worker thread.
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			@Override
			public void eventOccured(int id) {
				switch (id) {
				case menu_sendbt:
					// ChooseBottleActivity receives type "throw" here; the gain and match cases
					// open it with "try" and "match".
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								Intent throwIntent = new Intent(
										FriendListActivity.this,
										ChooseBottleActivity.class);
								throwIntent.putExtra("type", "throw");
								startActivity(throwIntent);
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
										FriendListActivity.this,
										ChooseBottleActivity.class);
								tryIntent.putExtra("type", "try");
								startActivity(tryIntent);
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
								// Posts runnableExchange, which offers photo or profile exchange.
								handler.post(runnableExchange);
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

								LoginUserInfoTable userTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = userTable
										.getLoginUserInfo(AppContext
												.getInstance()
												.getLogin_uid());

								// A value of 0 means the basic info is incomplete, so the handler
								// shows the complete-profile prompt instead of opening
								// ChooseFriendActivity with choose_friend_type 2.
								if (userEntry.getBasicinfo_fullfill() == 0) {
									handler.sendEmptyMessage(user_baseinfo_notfull);
								} else {
									Intent exchangeFileIntent = new Intent(
											FriendListActivity.this,
											ChooseFriendActivity.class);
									exchangeFileIntent
											.putExtra("choose_friend_type", 2);

									startActivity(exchangeFileIntent);
								}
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
								handler.post(runnable);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();

					break;

				case menu_wematch:
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								Intent throwIntent = new Intent(
										FriendListActivity.this,
										ChooseBottleActivity.class);
								throwIntent.putExtra("type", "match");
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

	/**
	 * Dialog for choosing how to upload a photo, posted through handler from the menu thread.
	 * Choice 0 opens ExpandEditActivity with sendType "1" and any other choice with "0"; the
	 * target always gets albumid 0 and the logged-in user's id as ouid.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String[] menuItemsArray = {
					getString(R.string.menu_upload_photo_public),
					getString(R.string.menu_upload_photo_private) };

			MenuDialog.Builder builder = new MenuDialog.Builder(
					FriendListActivity.this).setTitle(R.string.system_info)
					.setItems(menuItemsArray,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									String sendType = "";
									if (which == 0) {
										sendType = "1";
									} else {
										sendType = "0";
									}

									Intent intent = new Intent(
											FriendListActivity.this,
											ExpandEditActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("from_type",
											"upload_photo");
									bundle.putInt("albumid", 0);
									bundle.putInt(
											"ouid",
											AppContext.getInstance()
													.getLogin_uid());
									bundle.putString("sendType", sendType);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});

			MenuDialog menuDialog = builder.create();
			menuDialog.setCanceledOnTouchOutside(true); // 点击对话框外部时关闭
			menuDialog.show();
		}
	};

	/**
	 * Dialog offering photo exchange (choice 0, ChooseFriendActivity with choose_friend_type 3) or
	 * profile exchange (choice 1, type 2). Profile exchange first reads the login user's row from
	 * LoginUserInfoTable and sends user_baseinfo_notfull instead when basicinfo_fullfill is 0.
	 */
	private Runnable runnableExchange = new Runnable() {
		@Override
		public void run() {

			String[] menuItemsArray = {
					getString(R.string.exchange_bt_ex_photo),
					getString(R.string.exchange_bt_ex_profile) };

			MenuDialog.Builder builder = new MenuDialog.Builder(
					FriendListActivity.this).setTitle(R.string.system_info)
					.setItems(menuItemsArray,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									if (which == 0) {
										// 照片交换
										Intent exchangeInfoIntent = new Intent(
												FriendListActivity.this,
												ChooseFriendActivity.class);
										exchangeInfoIntent
												.putExtra(
														"choose_friend_type",
														3);

										startActivity(exchangeInfoIntent);
									} else if (which == 1) {
										// 资料交换
										LoginUserInfoTable userTable = new LoginUserInfoTable();
										LoginUserInfoEntry userEntry = userTable
												.getLoginUserInfo(AppContext
														.getInstance()
														.getLogin_uid());

										if (userEntry.getBasicinfo_fullfill() == 0) {
											handler.sendEmptyMessage(user_baseinfo_notfull);
										} else {
											Intent exchangeFileIntent = new Intent(
													FriendListActivity.this,
													ChooseFriendActivity.class);
											exchangeFileIntent
													.putExtra(
															"choose_friend_type",
															2);

											startActivity(exchangeFileIntent);
										}
									}
								}
							});

			MenuDialog menuDialog = builder.create();
			menuDialog.setCanceledOnTouchOutside(true); // 点击对话框外部时关闭
			menuDialog.show();
		}

	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: first visible row 15 with 7 rows visible gives 22, meaning rows 15 to 21 are on
		// screen.
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (myFriendAdapter == null) {
			return;
		}
		// lastIndex counts the refresh header, every entry and the footer. With 20 entries it is
		// 22, which visibleLastIndex reaches only when the footer row is on screen.
		int itemsLastIndex = myFriendAdapter.getCount();
		// 列表项之外还有刷新头和加载更多的底部
		int lastIndex = 1 + itemsLastIndex + 1;

		ServiceUtils.dout(TAG + " visibleLastIndex:" + visibleLastIndex);
		ServiceUtils.dout(TAG + "        lastIndex:" + lastIndex);

		// A load-more starts only once scrolling has stopped with the footer visible and no load
		// is pending; page is advanced here, and the GET_MORE_DATA task fetches that page.
		if (!loadingMore && (scrollState == SCROLL_STATE_IDLE)
				&& visibleLastIndex == lastIndex) {
			loadingMore = true;
			loadMoreView.setVisibility(View.VISIBLE);
			page++;
			UICore.eventTask(this, this, GET_MORE_DATA, null, null);
		}
	}

	/**
	 * Holds the list passed in by reference, so appending to myFriendEntries and calling
	 * notifyDataSetChanged shows the new rows; handleMessage builds a new adapter whenever the
	 * list object itself is replaced.
	 */
	public class FriendListAdapter extends BaseAdapter {

		private Context context = null;

		private List<MyFriendEntry> mbtfriendList = null;

		public FriendListAdapter(Context context,
				List<MyFriendEntry> mbtfriendList) {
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
			return 0;
		}

		/**
		 * A recycled view is reused only when the position it was built for, stored in the
		 * holder's flag, equals the requested one; it is then returned unchanged, because all
		 * binding happens in the else branch. For example, a view built for position 3 offered for
		 * position 9 is dropped, and a new row is inflated and bound.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BTFriendViewHolder holder;
			if (convertView != null
					&& ((BTFriendViewHolder) convertView.getTag()).flag == position) {
				holder = (BTFriendViewHolder) convertView.getTag();
			} else {
				holder = new BTFriendViewHolder();
				System.out.println("position===== convertView=null ===="
						+ position);

				convertView = LayoutInflater.from(context).inflate(
						R.layout.bottle_list_avatar_item, null);
				holder.flag = position;

				holder.mAuthorView = (ImageView) convertView
						.findViewById(R.id.iv_author_photo);

				holder.mExType = (ImageView) convertView
						.findViewById(R.id.iv_bottle_type);
				holder.mExType.setVisibility(View.GONE);

				LinearLayout contentLayout = (LinearLayout) convertView
						.findViewById(R.id.feed_post_body);

				// The friend details come from a second layout, inflated into the row's
				// feed_post_body container.
				View view = LayoutInflater.from(context).inflate(
						R.layout.mygroupfriend_list_item, null);
				holder.mNickName = (TextView) view
						.findViewById(R.id.tv_onickname);
				holder.mSex = (ImageView) view.findViewById(R.id.bt_sex);

				holder.mDoing = (TextView) view.findViewById(R.id.tv_odoing);

				holder.mLocation = (TextView) view
						.findViewById(R.id.tv_olocation);

				contentLayout.addView(view);

				final MyFriendEntry myFriendEntry = (MyFriendEntry) getItem(position);

				// If displaying the avatar throws, the default big avatar is shown instead.
				try {
					imageLoader.displayImage(
							myFriendEntry.getFavatar(),
							holder.mAuthorView,
							Utility.getOptions_big_avatar(),
							Utility.getImageLoadingListenerInstance());
				} catch (Exception e) {
					e.printStackTrace();
					holder.mAuthorView.setImageResource(R.drawable.avatar_default_big);
				}
				holder.mAuthorView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent spaceIntent = new Intent(context,
								UserSpaceActivity.class);
						spaceIntent.putExtra("ouid",
								myFriendEntry.getFuid());
						context.startActivity(spaceIntent);
					}
				});

				// The nickname is HTML-escaped before being wrapped in a font tag, so markup
				// characters in it show as text through Html.fromHtml; the doing and location
				// texts are escaped the same way.
				String nickName = "<font color='#0099FF'>"
						+ TextUtils.htmlEncode(String.valueOf(myFriendEntry
								.getFnickname())) + "</font>";
				holder.mNickName.setText(Html.fromHtml(nickName));

				int sex_res = R.drawable.male;
				// Only fsex 1 shows the male icon; every other value, 0 included, shows female.
				if (myFriendEntry.getFsex() == 1) {
					sex_res = R.drawable.male;
				} else {
					sex_res = R.drawable.female;
				}
				holder.mSex.setBackgroundResource(sex_res);

				if (myFriendEntry.getFdoing() != null
						&& myFriendEntry.getFdoing().length() > 0) {

					holder.mDoing.setVisibility(View.VISIBLE);
					String doingTips = "<font color='#000000'>"
							+ TextUtil.R("friend_doing_tips") + "</font>";
					holder.mDoing.setText(Html.fromHtml(doingTips
							+ TextUtils.htmlEncode(myFriendEntry.getFdoing())));
				} else {
					holder.mDoing.setVisibility(View.GONE);
				}

				// The location line shows when the country or the city is non-empty, and is hidden
				// when both are null or empty.
				if ((myFriendEntry.getFcountry() != null && myFriendEntry
						.getFcountry().length() > 0)
						|| (myFriendEntry.getFcity() != null && myFriendEntry
								.getFcity().length() > 0)) {

					holder.mLocation.setVisibility(View.VISIBLE);
					String fromTips = "<font color='#000000'>"
							+ TextUtil.R("friend_comfrom_tips") + "</font>";

					holder.mLocation.setText(Html.fromHtml(fromTips
							+ TextUtils.htmlEncode(String.valueOf(myFriendEntry
									.getFcountry()))
							+ " "
							+ TextUtils.htmlEncode(String.valueOf(myFriendEntry
									.getFcity()))));
				} else {
					holder.mLocation.setVisibility(View.GONE);
				}

				convertView.setTag(holder);
			}

			return convertView;
		}

		class BTFriendViewHolder {
			ImageView mAuthorView;
			ImageView mExType;
			TextView mNickName;
			public ImageView mSex;
			TextView mDoing;
			TextView mLocation;

			/**
			 * Position this row was built for; getView compares it with the requested position to
			 * decide on reuse.
			 */
			int flag;
		}
	}
}
