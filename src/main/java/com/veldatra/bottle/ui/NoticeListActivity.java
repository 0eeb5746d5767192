/*
 * Shows a paged list of notices fetched from a JSON endpoint, a bottom bar that totals the unread
 * counts, and a satellite menu of shortcuts. Requests passed to UICore.eventTask carry the same
 * codes that execute switches on, and plain threads handle refresh, load-more and the menu
 * actions. Worker results come back as Message objects to a Handler whose callback is this
 * activity, so handleMessage applies them to the views. noticeList, page and the new-count fields
 * are shared between the worker paths and the UI path. The first successful load refreshes the
 * stored push counts and fills the list, and only then registers a receiver for "push" broadcasts
 * that keeps the counts current.
 */
package com.veldatra.bottle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.NoticeEntry;
import com.veldatra.bottle.domain.NoticeInfo;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements BasicUIEvent for execute and sysMesPositiveButtonEvent, Handler.Callback for
 * handleMessage, and View.OnClickListener for the back view, the more view and the bottom bar.
 */
public class NoticeListActivity extends BasicActivity implements BasicUIEvent,
		Handler.Callback, View.OnClickListener {

	/**
	 * Message codes shared by handler messages and eventTask requests. execute handles
	 * init_notice_info, accept_friend and reject_friend, and handleMessage also handles error,
	 * user_baseinfo_notfull and more. complete_info is passed to showChoseMes and comes back in
	 * sysMesPositiveButtonEvent.
	 */
	private final int init_notice_info = 0x01;
	private final int error = 0x02;
	private final int user_baseinfo_notfull = 0x03;
	private final int complete_info = 0x04;
	private final int accept_friend = 0x05;
	private final int reject_friend = 0x06;
	private final int more = 0x07;
	/**
	 * Ids given to SatelliteMenuItem objects and matched in eventOccured, so they must stay
	 * distinct from each other.
	 */
	private final int menu_wematch = 0x6a;
	private final int menu_uploadphoto = 0x69;
	private final int menu_exprofile = 14;
	private final int menu_exphoto = 13;
	private final int menu_gainbt = 12;
	private final int menu_sendbt = 11;

	/**
	 * Created in onCreate with this activity as its callback, so its messages and posted runnables
	 * run on the main thread, where onCreate runs.
	 */
	private Handler handler;
	/**
	 * Stays null until the first init_notice_info message arrives. The null check there keeps it
	 * registered at most once, and onDestroy unregisters it.
	 */
	private PushBroadcastReceiver receiver;

	private ImageView backView, moreView;
	private CustomListView listView;
	private NoticeAdapter adapter;
	private View loadMoreView;
	/**
	 * Page sent to the server, starting at 1. Pull-to-refresh and friend actions reset it to 1.
	 * Reaching the footer increments it, and loadMoreNoticeInfo steps it back when nothing is
	 * appended.
	 */
	private int page = 1;
	/**
	 * Set in onScroll to firstVisibleItem plus visibleItemCount and compared in
	 * onScrollStateChanged with the footer's index.
	 */
	private int visibleLastIndex = 0; // 最后的可视项索引
	public int visibleItemCount; // 当前窗口可见项总数

	private LinearLayout bottomLayout;
	private TextView btnCount, contentView;
	private ImageView avatarView;

	private String from;

	/**
	 * Replaced as a whole by each first-page load on a worker thread and then read directly by
	 * NoticeAdapter. Load-more results are appended only inside handleMessage.
	 */
	private List<NoticeEntry> noticeList;

	private String message_content, message_avatar;
	private int new_task_count;

	private PushNoticeInfo pushInfo;

	/**
	 * Filled from the stored push info after each load and overwritten by PushBroadcastReceiver.
	 * pushNoticeUpdateUI sums them for the badge, and doFeedsAction turns each positive one into a
	 * menu choice.
	 */
	private int newBottleFeedCount, newExchangeFeedCount, newMessageCount,
			newNoticeCount, newMaybeKownCount, newPicFeedCount;

	/**
	 * Posted to handler from the upload-photo menu thread, so the dialog is built on the main
	 * thread. The first item sends sendType "1" and the second sends "0". Either way the editor
	 * opens for album 0 of the logged-in user.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			String[] items = { getString(R.string.menu_upload_photo_public),
					getString(R.string.menu_upload_photo_private) };
			MenuDialog dialog = new MenuDialog.Builder(NoticeListActivity.this)
					.setTitle(R.string.system_info)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String sendType;
							if (which == 0)
								// send public
								sendType = "1";
							else
								// send private
								sendType = "0";

							Intent intent = new Intent(NoticeListActivity.this,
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
	 * Shown from the exchange-photo menu. Item 0 opens friend selection with type 3. Item 1 opens
	 * selection with type 2 only if the stored basic info of the logged-in user is filled in;
	 * otherwise it sends user_baseinfo_notfull, which prompts the user to complete the profile.
	 */
	private Runnable runnableExchange = new Runnable() {

		@Override
		public void run() {
			String[] items = { getString(R.string.exchange_bt_ex_photo),
					getString(R.string.exchange_bt_ex_profile) };
			MenuDialog dialog = new MenuDialog.Builder(NoticeListActivity.this)
					.setTitle(R.string.system_info)
					.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

							if (which == 0) {
								Intent exchangeInfoIntent = new Intent(
										NoticeListActivity.this,
										ChooseFriendActivity.class);
								exchangeInfoIntent
										.putExtra(
												"choose_friend_type",
												3);
								startActivity(exchangeInfoIntent);
							} else if (which == 1) {
								LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
								LoginUserInfoEntry loginUserInfoEntry = loginUserInfoTable
										.getLoginUserInfo(AppContext
												.getInstance().getLogin_uid());
								if (loginUserInfoEntry.getBasicinfo_fullfill() == 0) {
									handler.sendEmptyMessage(user_baseinfo_notfull);
								} else {
									Intent exchangeFileIntent = new Intent(
											NoticeListActivity.this,
											ChooseFriendActivity.class);
									exchangeFileIntent
											.putExtra(
													"choose_friend_type",
													2);
									startActivity(exchangeFileIntent);
								}
							}
						}
					}).create();

			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list);
		// Must exist before initWidget and the first eventTask, because the listeners and loaders
		// set up after this point send messages to it.
		handler = new Handler(this);
		// Checked only for emptiness when leaving, to decide whether the AppContext flag is set.
		from = getIntent().getStringExtra("from");
		initWidget();
		initSateMenu();
		// Starts the first load of page 1. Its outcome arrives as init_notice_info or error in
		// handleMessage.
		UICore.eventTask(this, this, init_notice_info, "", null);
	}

	private void initWidget() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.more_notification));
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);

		moreView = (ImageView) findViewById(R.id.topbar_menu);
		moreView.setOnClickListener(this);

		listView = (CustomListView) findViewById(R.id.notice_list);
		loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.refreshable_list_footer, null);
		// The footer stays hidden until a load-more begins and is hidden again when the more
		// message arrives.
		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);

		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resets to the first page before reloading. initNoticeInfo reports back through
				// the handler, which ends the refresh animation.
				page = 1;
				new Thread() {
					public void run() {
						initNoticeInfo();
					}
				}.start();
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The adapter is created only once a non-empty list has arrived, so scrolling an
				// empty list never triggers load-more.
				if (adapter == null) {
					return;
				}
				// Example: with 20 notices, itemsLastIndex is 21 and lastIndex is 22. A load
				// starts when scrolling settles with firstVisibleItem plus visibleItemCount equal
				// to 22, for instance 12 and 10.
				int itemsLastIndex = adapter.getCount() + 1; // 数据集最后一项的索引
				int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
					loadMoreView.setVisibility(View.VISIBLE);
					// Incremented before the request so that loadMoreNoticeInfo asks for the next
					// page. It is decremented again if that request yields nothing.
					page++;
					new Thread() {
						public void run() {
							loadMoreNoticeInfo();
						}
					}.start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Hands the first visible position to the list on every scroll and records the
				// bottom edge used by onScrollStateChanged.
				listView.setFirstVisiableItem(firstVisibleItem);
				NoticeListActivity.this.visibleItemCount = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount;
			}
		});

		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.notice_avatar);
		contentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List position p is read as noticeList index p-1, and position count+1, the
				// footer, is ignored. Example: with 20 notices, position 1 reads noticeList.get(0)
				// and position 21 does nothing. Notice type 0 opens a photo, 1 a bottle, 2 a user
				// space and 3 the friend-request dialog; any other type does nothing.
				if (adapter != null && position != adapter.getCount() + 1) {
					NoticeEntry entry = noticeList.get(position - 1);
					if (entry.getNotice_type() == 0) {
						// 图片
						Intent intent = new Intent(NoticeListActivity.this,
								UserPhotoActivity.class);
						intent.putExtra("ouid", entry.getUid());
						intent.putExtra("picid", entry.getNotice_picid());
						startActivity(intent);
					} else if (entry.getNotice_type() == 1) {
						// 漂流瓶
						Intent bottleIntent = new Intent(NoticeListActivity.this,
								BottleDetailActivity.class);
						bottleIntent.putExtra("btid", entry.getNotice_btid());
						bottleIntent.putExtra("type", 1);
						startActivity(bottleIntent);
					} else if (entry.getNotice_type() == 2) {
						// 空间
						Intent intent = new Intent(NoticeListActivity.this,
								UserSpaceActivity.class);
						intent.putExtra("ouid", entry.getUid());
						startActivity(intent);
					} else if (entry.getNotice_type() == 3) {
						// add friend
						doFriendAction(entry.getNickname(), entry.getUid());
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void updateUI() {
		// The badge is refreshed on every load. The adapter is replaced only for a non-empty list,
		// so an empty result leaves the previous rows in place.
		pushNoticeUpdateUI();
		if (noticeList != null && !noticeList.isEmpty()) {
			adapter = new NoticeAdapter();
			listView.setAdapter(adapter);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Works the same way as the back view: it sets the AppContext flag when a from extra was
	    // given and finishes. Returning true consumes the key.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if(!TextUtils.isEmpty(from)){
	    		AppContext.getInstance().setNoticeListActivity(true);
	    	}
			finish();
			return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		if(v == backView){
			if(!TextUtils.isEmpty(from)){
				AppContext.getInstance().setNoticeListActivity(true);
			}
			finish();
		}else if(v == moreView){
			// Opens HomeActivity with currentItem 1 and closes this screen.
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("currentItem", 1);
			startActivity(intent);
			finish();
		}else if(v == bottomLayout){
			doFeedsAction();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_notice_info:
			updateUI();
			listView.onRefreshComplete();
			// Registered here rather than in onCreate, so broadcasts update the counts only after
			// a successful load.
			if (receiver == null) {
				receiver = new PushBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("push");
				registerReceiver(receiver, filter);
			}
			break;
		case error:
			// Auth failures and exceptions from the loaders both arrive with a String in obj.
			onToast((String) msg.obj);
			listView.onRefreshComplete();
			break;
		case user_baseinfo_notfull:
			showChoseMes(getString(R.string.exchange_complete_profile_tips),
					complete_info);
			break;
		// A successful friend action shows the server's message and reloads from page 1, so the
		// request row reflects the new state.
		case accept_friend:
			onToast((String) msg.obj);
			page = 1;
			UICore.eventTask(NoticeListActivity.this, this, init_notice_info, "",
					null);
			break;
		case reject_friend:
			onToast((String) msg.obj);
			page = 1;
			UICore.eventTask(NoticeListActivity.this, this, init_notice_info, "",
					null);
			break;
		// A null obj comes from a load-more that appended nothing. In that case only the footer is
		// hidden.
		case more:
			if (msg.obj != null) {
				noticeList.addAll((List<NoticeEntry>) msg.obj);
			}
			adapter.notifyDataSetChanged();
			loadMoreView.setVisibility(View.GONE);
			break;
		}
		// Returning false lets Handler's own handleMessage run as well after this one.
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_notice_info:
			initNoticeInfo();
			break;
		case accept_friend:
			acceptFriend((String)obj);
			break;
		case reject_friend:
			rejectFriend((String)obj);
			break;
		}

	}

	/**
	 * Builds a GET URL from the login uid and token, a count of 20 and the current page. When
	 * authok is 0 it sends error with the server's errmsg. Otherwise it refreshes and reads the
	 * push counts, replaces noticeList and sends init_notice_info. A null response sends nothing.
	 */
	private void initNoticeInfo() {
		StringBuffer sb = new StringBuffer("https://203.0.113.10/openapi/get_mynoticeslist.json");
		sb.append("?clitype=2");
		sb.append("&language=" + AppContext.language);
		sb.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		sb.append("&login_token=" + AppContext.getInstance().getLogin_token());
		sb.append("&count=20");
		sb.append("&page="+page);

		try {
			String response = HttpUtils.doGet(sb.toString());
			if (response != null) {
				Gson gson = new Gson();
				NoticeInfo info = gson.fromJson(response, NoticeInfo.class);
				if (info.getResults().getAuthok() == 0) {
					Message msg = Message.obtain(handler, error, info
							.getResults().getErrmsg());
					handler.sendMessage(msg);
				} else {
					// Must run before the table is read below, so that the fields take the fresh
					// server counts. If it fails, whatever the table holds is read instead, and a
					// null result leaves the fields unchanged.
					getPushNotice();
					noticeList = info.getNotices_list();
					PushNoticeInfoTable pushNoticeInfoTable = new PushNoticeInfoTable();
					pushInfo = pushNoticeInfoTable
							.getPushNoticeInfo(AppContext.getInstance()
									.getLogin_uid());
					if (pushInfo != null) {
						newBottleFeedCount = pushInfo.getNew_btfeed_count();
						newExchangeFeedCount = pushInfo.getNew_exfeed_count();
						newMessageCount = pushInfo.getNew_message_count();
						newNoticeCount = pushInfo.getNew_notice_count();
						newMaybeKownCount = pushInfo.getNew_maybeknow_count();
						message_content = pushInfo.getMessage_content();
						message_avatar = pushInfo.getMessage_avatar();
						new_task_count = pushInfo.getNew_task_count();
						newPicFeedCount = pushInfo.getNew_picfeed_count();
					}
					handler.sendEmptyMessage(init_notice_info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
		}
	}

	// 获取主页消息
	private void getPushNotice() {
		// Reads the push counts for the logged-in user. When authok is 1, it clears the table,
		// copies nine values from push_notice into a new PushNoticeInfo and saves it under the
		// login uid. A missing key makes a JSONObject getter throw, and any exception is only
		// logged.
		StringBuffer sb = new StringBuffer("https://203.0.113.10/openapi/push_notice.json");
		sb.append("?clitype=2");
		sb.append("&language=" + AppContext.language);
		sb.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		sb.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(sb.toString());
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				if (obj.getJSONObject("results").getInt("authok") == 1) {
					JSONObject pushObj = obj.getJSONObject("push_notice");

					PushNoticeInfoTable pushNoticeInfoTable = new PushNoticeInfoTable();
					PushNoticeInfo pushInfo = new PushNoticeInfo();

					pushNoticeInfoTable.clearTable();
					pushInfo.setMessage_avatar(pushObj
							.getString("message_avatar"));
					pushInfo.setMessage_content(pushObj
							.getString("message_content"));
					pushInfo.setNew_btfeed_count(pushObj
							.getInt("new_btfeed_count"));
					pushInfo.setNew_exfeed_count(pushObj
							.getInt("new_exfeed_count"));
					pushInfo.setNew_picfeed_count(pushObj
							.getInt("new_picfeed_count"));
					pushInfo.setNew_message_count(pushObj
							.getInt("new_message_count"));
					pushInfo.setNew_notice_count(pushObj
							.getInt("new_notice_count"));
					pushInfo.setNew_maybeknow_count(pushObj
							.getInt("new_maybeknow_count"));
					pushInfo.setNew_task_count(pushObj.getInt("new_task_count"));
					pushNoticeInfoTable.savePushNoticeInfo(pushInfo,
							AppContext.getInstance().getLogin_uid());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadMoreNoticeInfo() {
		// Becomes true only when a list is sent to the handler. On every other path (null
		// response, auth failure, exception or null list) the page is stepped back and an empty
		// more message hides the footer. Example: if page 3 fails, page returns to 2, and the next
		// scroll to the bottom asks for 3 again.
		boolean loaded = false;
		StringBuffer sb = new StringBuffer("https://203.0.113.10/openapi/get_mynoticeslist.json");
		sb.append("?clitype=2");
		sb.append("&language=" + AppContext.language);
		sb.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		sb.append("&login_token=" + AppContext.getInstance().getLogin_token());
		sb.append("&count=20");
		sb.append("&page="+page);

		try {
			String response = HttpUtils.doGet(sb.toString());
			if (response != null) {
				Gson gson = new Gson();
				NoticeInfo info = gson.fromJson(response, NoticeInfo.class);
				if (info.getResults().getAuthok() == 0) {
					Message msg = Message.obtain(handler, error, info
							.getResults().getErrmsg());
					handler.sendMessage(msg);
				} else {
					List<NoticeEntry> moreList = info.getNotices_list();
					if (moreList != null) {
						loaded = true;
						handler.sendMessage(Message.obtain(handler, more, moreList));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!loaded) {
			page--;
			handler.sendEmptyMessage(more);
		}
	}

	/**
	 * Posts the login uid, the token and the other user's id. A success value of 0 sends error
	 * with errmsg; any other value sends accept_friend with successmsg, which reloads the list. A
	 * null result or an exception is only logged.
	 */
	private void acceptFriend(String ouid) {
		String url = "https://203.0.113.10/openapi/accept_friend.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext
				.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance()
				.getLogin_token());
		paramsMap.put("ouid", ouid);
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				JSONObject resultObj = obj.getJSONObject("results");
				int success = resultObj.getInt("success");
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, error, errmsg);
					handler.sendMessage(msg);
				} else {
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message
							.obtain(handler, accept_friend, successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the same request shape as acceptFriend to the reject endpoint and posts the same
	 * message codes, so the list reloads the same way.
	 */
	private void rejectFriend(String ouid) {
		String url = "https://203.0.113.10/openapi/reject_friend.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext
				.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance()
				.getLogin_token());
		paramsMap.put("ouid", ouid);
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				JSONObject resultObj = obj.getJSONObject("results");
				int success = resultObj.getInt("success");
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, error, errmsg);
					handler.sendMessage(msg);
				} else {
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message
							.obtain(handler, accept_friend, successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSateMenu() {
		SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
		menu.setVisibility(View.VISIBLE);
		// Picks the satellite distance from CanvasWidth by thresholds. For example, a width of 800
		// gives 280, 1080 or more gives 380, and under 480 gives 100.
		if (CanvasWidth >= 1080) {
			menu.setSatelliteDistance(380);
		} else if (CanvasWidth >= 720) {
			menu.setSatelliteDistance(280);
		} else if (CanvasWidth >= 480) {
			menu.setSatelliteDistance(200);
		} else {
			menu.setSatelliteDistance(100);
		}
		// Five items are added in this order. eventOccured receives the id of the item that was
		// tapped.
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(menu_uploadphoto,
				R.drawable.menu_uploadphoto));
		items.add(new SatelliteMenuItem(menu_exphoto, R.drawable.menu_exphoto));
		items.add(new SatelliteMenuItem(menu_gainbt, R.drawable.menu_gainbt));
		items.add(new SatelliteMenuItem(menu_sendbt, R.drawable.menu_sendbt));
		items.add(new SatelliteMenuItem(menu_wematch, R.drawable.menu_wematch));
		menu.addItems(items);
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			@Override
			public void eventOccured(int id) {
				switch (id) {
				case menu_sendbt:
					// Each case waits 500 ms on a new thread. Cases that show a dialog post a
					// runnable to handler so the dialog is built on the main thread; the others
					// start their activity directly from that thread.
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								Intent throwIntent = new Intent(
										NoticeListActivity.this,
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
										NoticeListActivity.this,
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
								LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
								// Uses the same profile check as item 1 of runnableExchange: an
								// unfilled basic profile leads to the completion prompt instead of
								// friend selection.
								LoginUserInfoEntry loginUserInfoEntry = loginUserInfoTable
										.getLoginUserInfo(AppContext
												.getInstance().getLogin_uid());
								if (loginUserInfoEntry.getBasicinfo_fullfill() == 0) {
									handler.sendEmptyMessage(user_baseinfo_notfull);
								} else {
									Intent exchangeFileIntent = new Intent(
											NoticeListActivity.this,
											ChooseFriendActivity.class);
									exchangeFileIntent
											.putExtra(
													"choose_friend_type",
													2);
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
										NoticeListActivity.this,
										ChooseBottleActivity.class);
								throwIntent.putExtra("type", "match");
								startActivity(throwIntent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				}
			}
		});
	}

	/**
	 * Reads noticeList directly, so rows appended in handleMessage appear after
	 * notifyDataSetChanged.
	 */
	public class NoticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return noticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return noticeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused only if its id is notice_list_item_layout. Otherwise a new
			// row is inflated and its holder is stored as the tag.
			if (convertView == null
					|| convertView.getId() != R.id.notice_list_item_layout) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.notice_list_item, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.notice_item_avatar);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.notice_item_nameandcontent);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.notice_item_time);
				holder.photoView = (ImageView) convertView
						.findViewById(R.id.notice_item_photo);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.notice_item_photo_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final NoticeEntry entry = noticeList.get(position);
			if (entry != null) {
				// New notices get a trailing star and red content text. Old notices clear the
				// drawables, because a recycled row may still carry a star.
				if (entry.getIsnew() == 1) {
					Drawable drawable=getResources().getDrawable(R.drawable.star);
					holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
				} else {
					holder.nameView.setCompoundDrawables(null, null, null, null);
				}
				imageLoader.displayImage(entry.getAvatar(), holder.avatarView,
						Utility.getOptions_big_avatar(), Utility
								.getImageLoadingListenerInstance());

				// The nickname is HTML-encoded and wrapped in a blue font tag, then joined to the
				// content by a non-breaking space before Html.fromHtml renders it.
				String name="<font color=#419AD9>"+TextUtil.htmlEncode(entry.getNickname())+"</font>";
				holder.nameView.setText(Html.fromHtml(name+"&nbsp;"+(entry.getIsnew()==1?"<font color=red>"+entry.getContent() + "</font>":entry.getContent())));
				holder.timeView.setText(entry.getNotice_time());
				// The photo area is shown only for a non-empty small picture URL, and tapping it
				// opens that picture. Otherwise it is hidden, so a recycled row does not show an
				// old picture.
				if (TextUtil.notEmpty(entry.getNotice_smallpic())) {
					holder.layout.setVisibility(View.VISIBLE);
					imageLoader.displayImage(entry.getNotice_smallpic(),
							holder.photoView, Utility.getOptions_pic(),
							Utility.getImageLoadingListenerInstance());
					holder.photoView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(NoticeListActivity.this,
									UserPhotoActivity.class);
							intent.putExtra("picid", entry.getNotice_picid());
							intent.putExtra("ouid", entry.getUid());
							startActivity(intent);
						}
					});
				} else {
					holder.layout.setVisibility(View.GONE);
				}
				// The listeners are bound again on every getView call, so each one captures this
				// row's entry rather than the entry of a recycled row.
				holder.avatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent spaceIntent = new Intent(
								NoticeListActivity.this,
								UserSpaceActivity.class);
						spaceIntent.putExtra("ouid", entry.getUid());
						startActivity(spaceIntent);
					}
				});
			}
			return convertView;
		}

	}

	/**
	 * Cached in each row's tag so that getView skips repeated findViewById calls.
	 */
	public static class ViewHolder {
		ImageView avatarView;
		TextView nameView;
		TextView timeView;
		ImageView photoView;
		RelativeLayout layout;
	}

	@Override
	public void sysMesPositiveButtonEvent(int what) {
		if (what == complete_info) {
			// complete profile info
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Item 0 opens the user's space. Items 1 and 2 queue accept_friend or reject_friend with ouid
	 * as a String; for example, ouid 42 is passed as "42" and execute passes it on to acceptFriend
	 * or rejectFriend.
	 */
	private void doFriendAction(String nickname, final int ouid) {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		getString(R.string.bt_title_back);
		String[] items = new String[] { nickname + getString(R.string.user_info_space),
				getString(R.string.bottle_txt_notice_accept),
				getString(R.string.bottle_txt_notice_reject) };
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							Intent intent = new Intent(NoticeListActivity.this,
									UserSpaceActivity.class);
							intent.putExtra("ouid", ouid);
							startActivity(intent);
							break;
						case 1:
							UICore.eventTask(NoticeListActivity.this,
									NoticeListActivity.this, accept_friend, "",
									String.valueOf(ouid));
							break;
						case 2:
							UICore.eventTask(NoticeListActivity.this,
									NoticeListActivity.this, reject_friend, "",
									String.valueOf(ouid));
							break;
						default:
							break;
						}
					}
				}).create();

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Builds two fixed items and prefixes a count only when it is positive. For example, 5 new
	 * notices gives "5" followed by the notice label. Item 0 opens a new notice list and item 1
	 * opens the messages.
	 */
	public void doMessageAction() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] items = new String[2];
		if (newNoticeCount > 0) {
			items[0] = newNoticeCount
					+ getString(R.string.bottle_txt_notice_list);
		} else {
			items[0] = getString(R.string.bottle_txt_notice_list);
		}

		if (newMessageCount > 0) {
			items[1] = newMessageCount
					+ getString(R.string.bottle_txt_message_list);
		} else {
			items[1] = getString(R.string.bottle_txt_message_list);
		}

		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							Intent intent = new Intent(NoticeListActivity.this,
									NoticeListActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(NoticeListActivity.this,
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
		// Only positive counts become choices, in this fixed order. If every count is zero the
		// dialog has no items.
		List<String> choices = new ArrayList<String>();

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
			choices.add(new_task_count
					+ getString(R.string.task_txt_new));
		}
		final String[] items = (String[]) choices.toArray(new String[choices
				.size()]);

		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The chosen text is matched by searching for each label inside it, in the
						// same order, and the first label found decides the action. Example:
						// bottle 2, message 0 and task 1 give two items, and picking index 1 finds
						// the task label and opens TaskActivity. Static mode fields and AppContext
						// flags are set before HomeActivity starts.
						if (items[which]
								.indexOf(getString(R.string.bottle_txt_new_bottle_feed)) != -1) {
							Intent intent = new Intent(NoticeListActivity.this,
									HomeActivity.class);
							BottleFragment.mode = 1;
							AppContext.getInstance().setRefreshBottleTimeline(true);
							AppContext.getInstance().setCurrentItem(1);
							startActivity(intent);
						} else if (items[which]
								.indexOf(getString(R.string.bottle_txt_new_exchange_feed)) != -1) {
							Intent intent = new Intent(NoticeListActivity.this,
									HomeActivity.class);
							ExchangeFragment.mode = 0;
							AppContext.getInstance()
									.setFromExchangeTimeToChangeFriend(true);
							AppContext.getInstance().setCurrentItem(0);
							startActivity(intent);
						} else if (items[which]
								.indexOf(getString(R.string.bottle_txt_notice_list)) != -1) {
							Intent intent = new Intent(NoticeListActivity.this,
									NoticeListActivity.class);
							startActivity(intent);
						} else if (items[which]
								.indexOf(getString(R.string.bottle_txt_message_list)) != -1) {
							Intent intent = new Intent(NoticeListActivity.this,
									MessageListActivity.class);
							startActivity(intent);
						} else if (items[which]
								.indexOf(getString(R.string.bottle_txt_new_maybe_kown)) != -1) {
							Intent intent = new Intent(NoticeListActivity.this,
									BottleFriendActivity.class);
							intent.putExtra("from_type", 2);
							startActivity(intent);
						} else if (choices.get(which).indexOf(
								getString(R.string.photo_txt_new_picfeed)) != -1) {
							Intent intent = new Intent(NoticeListActivity.this,
									HomeActivity.class);
							PhotoTimelineFragment.mode = 0;
							AppContext.getInstance().setCurrentItem(2);
							AppContext.getInstance().setPhotoTimelineAllRefresh(true);
							startActivity(intent);
						} else if (choices.get(which).indexOf(
								getString(R.string.task_txt_new)) != -1) {
							Intent intent = new Intent(NoticeListActivity.this,
									TaskActivity.class);
							startActivity(intent);
						}
					}
				}).create();

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void pushNoticeUpdateUI() {
		// The bar shows only when the seven counts add up to more than zero. Example: 2 bottle
		// feeds and 1 task give a badge of "3" next to the latest message content and avatar.
		if ((newBottleFeedCount + newExchangeFeedCount + newMessageCount
				+ newNoticeCount + newMaybeKownCount + newPicFeedCount+new_task_count) > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			contentView.setText(message_content);
			btnCount.setText(String.valueOf(newBottleFeedCount
					+ newExchangeFeedCount + newMessageCount + newNoticeCount
					+ newMaybeKownCount + newPicFeedCount+new_task_count));
			imageLoader.displayImage(message_avatar, avatarView,
					Utility.getOptions_big_avatar(), Utility
							.getImageLoadingListenerInstance());
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Exceptions thrown while unregistering are only logged, so destruction continues.
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles the "push" action registered in handleMessage. Every count is overwritten from the
	 * extras, with a missing int read as 0 and a missing string read as null by Bundle, and the
	 * bottom bar is refreshed.
	 */
	public class PushBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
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

}
