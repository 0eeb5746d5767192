/*
 * Shows the logged-in user's task list from a server, a bottom bar that sums unread push counts,
 * and a radial shortcut menu. onCreate builds the widgets and menu, then passes init_task_info to
 * UICore.eventTask, which reaches execute and so initNoticeInfo. That method fetches tasks over
 * HTTP, refreshes push counts through getPushNotice and PushNoticeInfoTable, and posts the list to
 * handler. handleMessage then swaps noticeList, rebuilds the adapter and registers
 * PushBroadcastReceiver once. The fetch, the receiver, the bottom bar and doFeedsAction all share
 * the unread count fields.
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
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.domain.TaskEntry;
import com.veldatra.bottle.domain.TaskInfo;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as its own Handler.Callback, so background work reports back to the UI as numbered
 * messages, and as the BasicUIEvent target that UICore.eventTask calls.
 */
public class TaskActivity extends BasicActivity implements BasicUIEvent, View.OnClickListener, Handler.Callback{
	
	/**
	 * Rows that TaskAdapter reads directly; each init_task_info message replaces the whole list
	 * and loadMoreNoticeInfo appends to it, so it must be non-null whenever an adapter is
	 * attached.
	 */
	private List<TaskEntry> noticeList;
	
	private ImageView avatarView;
	private TextView contentView;
	private TextView btnCount;
	private LinearLayout bottomLayout;
	
	private ImageView moreView;
	
	private Handler handler;
	
	private PushNoticeInfo pushInfo;
	
	/**
	 * Unread counts per category. They are loaded from PushNoticeInfoTable after a successful
	 * fetch and overwritten by each push broadcast, and pushNoticeUpdateUI shows the bottom bar
	 * only when their sum is above zero.
	 */
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newMessageCount;
	private int newNoticeCount;
	private int newMaybeKownCount;
	private int newPicFeedCount;
	private int new_task_count;

	/**
	 * Text and avatar url shown in the bottom bar next to the summed count.
	 */
	private String message_content;
	private String message_avatar;
	
	private ImageView backView;
	
	/**
	 * Handler message codes; they must stay distinct from init_task_info (1) and more (7), since
	 * handleMessage switches on all of them together.
	 */
	private final int error = 2;
	private final int user_baseinfo_notfull = 3;
	
	private TaskAdapter adapter;
	
	/**
	 * Passed to showChoseMes with the complete-profile prompt, not sent as a handler message.
	 */
	private final int complete_info = 4;
	
	private CustomListView listView;
	public int visibleItemCount;
	private int visibleLastIndex = 0;
	
	private PushBroadcastReceiver receiver;
	
	private View loadMoreView;
	
	protected int page = 1;
	
	/**
	 * Used both as the UICore.eventTask id that execute switches on and as the handler message
	 * that carries the fetched list.
	 */
	private final int init_task_info = 1;
	private final int more = 7;

	/**
	 * Satellite item ids; eventOccured's switch matches on these values, so each must be unique.
	 */
	private final int menu_wematch = 106;
	private final int menu_uploadphoto = 105;
	private final int menu_exprofile = 14;
	private final int menu_exphoto = 13;
	private final int menu_gainbt = 12;
	private final int menu_sendbt = 11;
	
	/**
	 * Posted to handler after the upload menu delay, so the dialog is built on the main thread. It
	 * opens ExpandEditActivity for album 0 with the user's own uid as ouid.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			final String[] items = {
					getString(R.string.menu_upload_photo_public), 
					getString(R.string.menu_upload_photo_private)
					};
			MenuDialog dlg = new MenuDialog.Builder(TaskActivity.this)
			.setTitle(R.string.system_info)
			.setItems(items, new DialogInterface.OnClickListener() {

				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// The first item (index 0) sends "1" and any other item sends "0".
					String sendType = "1" ;
					if(which == 0){
						sendType = "1";
					}else {
						sendType = "0";
					}
					Intent intent = new Intent(TaskActivity.this, ExpandEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from_type", "upload_photo");
					bundle.putInt("albumid", 0);
				
					bundle.putInt("ouid", AppContext.getInstance().getLogin_uid());
					bundle.putString("sendType", sendType);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}).create();
			// Touching outside dismisses the dialog without starting anything.
			dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		}
	};
	
	/**
	 * Spreads the satellite items further apart on wider screens, using CanvasWidth from
	 * BasicActivity. For example, a width of 800 fails the 1080 test and passes the 720 test,
	 * giving 280; a width of 400 falls through to 100.
	 */
	private void initSateMenu() {
		SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
		menu.setVisibility(View.VISIBLE);
		if(CanvasWidth >= 1080) {
			menu.setSatelliteDistance(380);
		} else if(CanvasWidth >= 720) {
			menu.setSatelliteDistance(280);
		} else if(CanvasWidth >= 480) {
			menu.setSatelliteDistance(200);
		} else {
			menu.setSatelliteDistance(100);
		}
	
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(menu_uploadphoto, R.drawable.menu_uploadphoto));
		items.add(new SatelliteMenuItem(menu_exphoto, R.drawable.menu_exphoto));
		items.add(new SatelliteMenuItem(menu_gainbt, R.drawable.menu_gainbt));
		items.add(new SatelliteMenuItem(menu_sendbt, R.drawable.menu_sendbt));
		items.add(new SatelliteMenuItem(menu_wematch, R.drawable.menu_wematch));
	
		menu.addItems(items);
	
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
	
			public void eventOccured(int id) {
				// Each action waits for the menu animation before it runs
				switch (id) {
				// "throw", "try" and "match" are the ChooseBottleActivity modes for sending,
				// gaining and matching.
				case menu_sendbt:
					new Thread(){
						@Override
						public void run() {
							try {
								sleep(500);
								Intent intent = new Intent(TaskActivity.this, ChooseBottleActivity.class);
								intent.putExtra("type", "throw");
								startActivity(intent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
					
				case menu_gainbt:
					new Thread(){
						@Override
						public void run() {
							try {
								sleep(500);
								Intent intent = new Intent(TaskActivity.this, ChooseBottleActivity.class);
								intent.putExtra("type", "try");
								startActivity(intent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_exphoto:
					new Thread(){
						@Override
						public void run() {
							try {
								sleep(500);
								// Building the dialog is handed back to handler because it cannot
								// be done on this worker thread.
								handler.post(runnableExchange);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_exprofile:
					new Thread(){
						@Override
						public void run() {
							try {
								sleep(500);
								// A profile whose basicinfo_fullfill is 0 triggers
								// user_baseinfo_notfull, which makes handleMessage prompt the
								// user; otherwise friend choosing opens with type 2.
								LoginUserInfoTable table = new LoginUserInfoTable();
								LoginUserInfoEntry entry = table.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
								if(entry.getBasicinfo_fullfill() == 0){
									handler.sendEmptyMessage(user_baseinfo_notfull);
								}else {
									Intent intent = new Intent(TaskActivity.this, ChooseFriendActivity.class);
									intent.putExtra("choose_friend_type", 2);
									startActivity(intent);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_uploadphoto:
					new Thread(){
						@Override
						public void run() {
							try {
								sleep(500);
								handler.post(runnable);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					
					break;
				case menu_wematch:
					new Thread(){
						@Override
						public void run() {
							try {
								sleep(500);
								Intent intent = new Intent(TaskActivity.this, ChooseBottleActivity.class);
								intent.putExtra("type", "match");
								startActivity(intent);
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list);
		// Must exist before initWidget, the menu or the first fetch can post to it. It is created
		// in onCreate, so it is bound to the main looper.
		handler = new Handler(this);
		initWidget();
		initSateMenu();
		// Starts the first load; the result arrives later as an init_task_info or error message.
		UICore.eventTask(this, this, init_task_info, "", null);
	}
	/**
	 * Offers a photo exchange (friend type 3) or a profile exchange (friend type 2). The profile
	 * choice goes through the same completeness check as the menu.
	 */
	private Runnable runnableExchange = new Runnable() {
		
		@Override
		public void run() {
			final String[] items = {getString(R.string.exchange_bt_ex_photo), getString(R.string.exchange_bt_ex_profile)};
			MenuDialog dlg = new MenuDialog.Builder(TaskActivity.this)
			.setTitle(R.string.system_info)
			.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(which == 0){
						Intent intent = new Intent(TaskActivity.this, ChooseFriendActivity.class);
						intent.putExtra("choose_friend_type", 3);
						startActivity(intent);
					}else if(which == 1){
						LoginUserInfoTable table = new LoginUserInfoTable();
						LoginUserInfoEntry entry = table.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
						if(entry.getBasicinfo_fullfill() == 0){
							handler.sendEmptyMessage(user_baseinfo_notfull);
						}else {
							Intent intent = new Intent(TaskActivity.this, ChooseFriendActivity.class);
							intent.putExtra("choose_friend_type", 2);
							startActivity(intent);
						}
					}
				}
			}).create();
			dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		}
	};
	
	/**
	 * The load-more footer starts hidden and is hidden again after each appended page.
	 * Pull-to-refresh resets page and reruns initNoticeInfo on a new thread, and the handler later
	 * calls onRefreshComplete.
	 */
	private void initWidget(){
		TextView tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(getString(R.string.more_task));
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		moreView = (ImageView) findViewById(R.id.topbar_menu);
		moreView.setOnClickListener(this);
		listView = (CustomListView) findViewById(R.id.notice_list);
		// Inflated without a parent because addFooterView attaches it to the list.
		loadMoreView =  LayoutInflater.from(this).inflate(
				R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				page = 1;
				new Thread(){
					@Override
					public void run() {
						initNoticeInfo();
					}
				}.start();
			}
		});
		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.notice_avatar);
		contentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);
		// Row clicks do nothing; rows act only through their avatar and task button.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
			
		});
	}
	
	/**
	 * Callback from UICore.eventTask; any id other than init_task_info is ignored.
	 */
	public void execute(int what, Object params) {
		switch (what) {
		case init_task_info:
			initNoticeInfo();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics agent can measure how long this screen was shown.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The bottom bar is refreshed even when the list is empty. A new adapter is set only for a
	 * non-empty list, so an empty result leaves the previous rows on screen.
	 */
	private void updateUI() {
		pushNoticeUpdateUI();
		// Null and empty lists are handled alike here.
		if (noticeList == null || noticeList.isEmpty()) {
			
		} else {
			LoginUserInfoTable table = new LoginUserInfoTable();
			LoginUserInfoEntry entry = table.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
			String url = null;
			if(entry != null){
				url = entry.getAvatar();
			}
			adapter = new TaskAdapter(url);
			listView.setAdapter(adapter);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Back closes the screen; the menu icon opens HomeActivity on item 1 and also closes this
		// one.
		if (v == backView) {
			finish();
		} else if(v == moreView){
			Intent intent = new Intent(TaskActivity.this, HomeActivity.class);
			intent.putExtra("currentItem", 1);
			startActivity(intent);
			finish();
		}else if (v == bottomLayout) {
			doFeedsAction();
		}
	}
	
	/**
	 * Runs on the main thread for every message that background work posts to handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_task_info:
			noticeList = (List<TaskEntry>) msg.obj;
			updateUI();
			listView.onRefreshComplete();
			// The receiver for the "push" action is registered after the first successful load and
			// only once; onDestroy unregisters it.
			if (receiver == null) {
				receiver = new PushBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("push");
				registerReceiver(receiver, filter);
			}
			break;
		// Failures stop the refresh spinner and show either the server's errmsg or the exception
		// text.
		case error:
			listView.onRefreshComplete();
			String errmsg = (String) msg.obj;
			onToast(errmsg);
			break;
		case user_baseinfo_notfull:
			showChoseMes(getString(R.string.exchange_complete_profile_tips), complete_info);
			break;
		// Sent by loadMoreNoticeInfo after it appends to noticeList, so an adapter must already be
		// attached.
		case more:
			adapter.notifyDataSetChanged();
			loadMoreView.setVisibility(View.GONE);
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing on
		// a plain Handler.
		return false;
	}
	
	/**
	 * Builds one dialog line per non-zero count, with the number first. For example,
	 * newNoticeCount 3 gives "3" followed by the notice label. Because zero counts are skipped,
	 * positions shift, so the click handler matches labels by substring instead of by index.
	 */
	public void doFeedsAction() {
		ContextThemeWrapper itemDialogTheme = new ContextThemeWrapper(TaskActivity.this, android.R.style.Theme_Light);
		final List<String> mArray = new ArrayList<String>();
		if(newBottleFeedCount > 0) {
			mArray.add(newBottleFeedCount+getString(R.string.bottle_txt_new_bottle_feed));
		}
		if(newExchangeFeedCount > 0) {
			mArray.add(newExchangeFeedCount+getString(R.string.bottle_txt_new_exchange_feed));
		}
		if(newNoticeCount > 0) {
			mArray.add(newNoticeCount+getString(R.string.bottle_txt_notice_list));
		}
		if(newMessageCount > 0) {
			mArray.add(newMessageCount+getString(R.string.bottle_txt_message_list));
		}
		if(newMaybeKownCount > 0) {
			mArray.add(newMaybeKownCount+getString(R.string.bottle_txt_new_maybe_kown));
		}
		if(newPicFeedCount > 0) {
			mArray.add(newPicFeedCount+getString(R.string.photo_txt_new_picfeed));
		}
		if(new_task_count > 0){
			mArray.add(new_task_count + getString(R.string.task_txt_new));
		}
		// With every count at zero the dialog has no items, but the bottom bar that leads here is
		// hidden in that case.
		final String[] items = mArray.toArray(new String[mArray.size()]);
		MenuDialog dlg = new MenuDialog.Builder(itemDialogTheme)
		.setTitle(R.string.system_info)
		.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The branches are tested in order, so the first label found in the clicked text
				// decides the destination.
				if (items[which].indexOf(getString(R.string.bottle_txt_new_bottle_feed)) != -1) {
					Intent intent = new Intent(TaskActivity.this, HomeActivity.class);
					// The static mode fields and AppContext flags are set before HomeActivity
					// starts, so its fragments can read which view to show.
					BottleFragment.mode = 1;
					AppContext.getInstance().setRefreshBottleTimeline(true);
					AppContext.getInstance().setCurrentItem(1);
					startActivity(intent);
				} else if (items[which].indexOf(getString(R.string.bottle_txt_new_exchange_feed)) != -1) {
					Intent intent = new Intent(TaskActivity.this, HomeActivity.class);
					ExchangeFragment.mode = 0;
					AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
					AppContext.getInstance().setCurrentItem(0);
					startActivity(intent);
				} else if (items[which].indexOf(getString(R.string.bottle_txt_notice_list)) != -1) {
					Intent intent = new Intent(TaskActivity.this, NoticeListActivity.class);
					startActivity(intent);
				} else if (items[which].indexOf(getString(R.string.bottle_txt_message_list)) != -1) {
					Intent intent = new Intent(TaskActivity.this, MessageListActivity.class);
					startActivity(intent);
				} else if (items[which].indexOf(getString(R.string.bottle_txt_new_maybe_kown)) != -1) {
					Intent intent = new Intent(TaskActivity.this, BottleFriendActivity.class);
					intent.putExtra("from_type", 2);
					startActivity(intent);
				} else if (mArray.get(which).indexOf(getString(R.string.photo_txt_new_picfeed)) != -1){
					Intent intent = new Intent(TaskActivity.this, HomeActivity.class);
					PhotoTimelineFragment.mode = 0;
					AppContext.getInstance().setCurrentItem(2);
					AppContext.getInstance().setPhotoTimelineAllRefresh(true);
					startActivity(intent);
				} else if(mArray.get(which).indexOf(getString(R.string.task_txt_new)) != -1){
					// The task line starts a fresh TaskActivity on top of this one.
					Intent intent = new Intent(TaskActivity.this, TaskActivity.class);
					startActivity(intent);
				}
			}
		}).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
	}
	
	public void pushNoticeUpdateUI() {
		// Sums all seven counts; for example 2 bottle feeds plus 1 message shows "3". Any zero-sum
		// state hides the bar.
		if (newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount + newMaybeKownCount + newPicFeedCount + new_task_count > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			contentView.setText(message_content);
			btnCount.setText(String.valueOf(newBottleFeedCount+newExchangeFeedCount+newMessageCount+newNoticeCount+newMaybeKownCount+newPicFeedCount+new_task_count));
			imageLoader.displayImage(message_avatar, avatarView, Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can touch views
	 * directly.
	 */
	public class PushBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Every count is overwritten, and a key missing from the extras becomes 0 through
				// Bundle.getInt's default.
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
		try{
			if(receiver != null){
				unregisterReceiver(receiver);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Does blocking network I/O, so it runs off the main thread and reports only through handler.
	 * An authok of 0 posts the server's errmsg, and any exception posts its text as an error.
	 */
	private void initNoticeInfo(){
		StringBuffer url = new StringBuffer("https://203.0.113.1/openapi/get_tasks_list.json");
		
		// All three endpoints send the same clitype, language, uid and token query.
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());

		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				TaskInfo mTaskInfo = gson.fromJson(result, TaskInfo.class);
				if(mTaskInfo.getResults().getAuthok() == 0){
					Message msg = Message.obtain(handler, error, mTaskInfo.getResults().getErrmsg());
					handler.sendMessage(msg);
				}else{
					// Refreshing the stored push counts first means the table read below reflects
					// this fetch.
					getPushNotice();
					List<TaskEntry> tasks = mTaskInfo.getTasks_list();
					
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					pushInfo = table.getPushNoticeInfo(AppContext.getInstance().getLogin_uid());
					// When no stored record exists, the counts keep their previous values.
					if(pushInfo != null){
						newBottleFeedCount = pushInfo.getNew_btfeed_count();
						newExchangeFeedCount = pushInfo.getNew_exfeed_count();
						newMessageCount = pushInfo.getNew_message_count();
						newNoticeCount = pushInfo.getNew_notice_count();
						newMaybeKownCount = pushInfo.getNew_maybeknow_count();
						newPicFeedCount = pushInfo.getNew_picfeed_count();
						message_content = pushInfo.getMessage_content();
						message_avatar = pushInfo.getMessage_avatar();
						new_task_count = pushInfo.getNew_task_count();
					}
					handler.sendMessage(Message.obtain(handler, init_task_info, tasks));
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
		}
	}
	
	/**
	 * Fetches with count=20 and appends the result to the current list rather than replacing it.
	 * Failures are only printed, so the footer stays as it was.
	 */
	private void loadMoreNoticeInfo(){
		StringBuffer url = new StringBuffer("https://203.0.113.1/openapi/get_tasks_list.json");
		
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&count=20");

		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				TaskInfo mTaskInfo = gson.fromJson(result, TaskInfo.class);
				if(mTaskInfo.getResults().getAuthok() == 0){
					Message msg = Message.obtain(handler, error, mTaskInfo.getResults().getErrmsg());
					handler.sendMessage(msg);
				}else {
					List<TaskEntry> entrys = mTaskInfo.getTasks_list();
					// noticeList must already hold the first page; entries are added in server
					// order after the existing rows.
					noticeList.addAll(entrys);
					handler.sendEmptyMessage(more);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// Fetches the push notice counts and stores them in the local table
	private void getPushNotice(){
		StringBuffer url = new StringBuffer(
				"https://203.0.113.1/openapi/push_notice.json");
		
		// Sends the same query parameters as the task list request, but to the push_notice
		// endpoint.
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				int authok = obj.getJSONObject("results").getInt("authok");
				// The table is changed only for an authorized response, so a failed request leaves
				// the stored counts in place.
				if(authok == 1){
					JSONObject pushObj = obj.getJSONObject("push_notice");
					
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					PushNoticeInfo pushNoticeInfo = new PushNoticeInfo();
					// Cleared before saving, then written with the current login uid.
					table.clearTable();
				
					pushNoticeInfo.setMessage_avatar(pushObj.getString("message_avatar"));
					pushNoticeInfo.setMessage_content(pushObj.getString("message_content"));
					pushNoticeInfo.setNew_btfeed_count(pushObj.getInt("new_btfeed_count"));
					pushNoticeInfo.setNew_exfeed_count(pushObj.getInt("new_exfeed_count"));
					pushNoticeInfo.setNew_picfeed_count(pushObj.getInt("new_picfeed_count"));
					pushNoticeInfo.setNew_message_count(pushObj.getInt("new_message_count"));
					pushNoticeInfo.setNew_notice_count(pushObj.getInt("new_notice_count"));
					pushNoticeInfo.setNew_maybeknow_count(pushObj.getInt("new_maybeknow_count"));
					pushNoticeInfo.setNew_task_count(pushObj.getInt("new_task_count"));
					
					table.savePushNoticeInfo(pushNoticeInfo, AppContext.getInstance().getLogin_uid());
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Adapts noticeList without copying it; every row shows the same avatar, which is the user's
	 * own, passed in at construction.
	 */
	public class TaskAdapter extends BaseAdapter{
		public TaskAdapter(String mAvatar){
			this.avatar = mAvatar;
			
		}
		
		/**
		 * Null or empty means rows skip loading an avatar.
		 */
		String avatar = null;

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused only when its id matches the item layout id; otherwise a
			// new row is inflated and its holder is cached with setTag.
			if (convertView == null || convertView.getId() != R.id.notice_list_item_layout) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.task_list_item, null);

				holder = new ViewHolder();

				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.iv_author_photo_3);
				holder.descTv = (TextView) convertView
						.findViewById(R.id.tv_task_desc);
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.tv_task_title);
				holder.bt_task = (Button) convertView
						.findViewById(R.id.bt_task);
				holder.layout	= (RelativeLayout) convertView.findViewById(R.id.notice_item_photo_layout);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Null entries leave the row as it was and attach no listeners.
			final TaskEntry entry = noticeList.get(position);
			if(entry != null){
				if(!TextUtils.isEmpty(avatar)){
					imageLoader.displayImage(avatar, holder.avatarView, Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
				}
				holder.descTv.setText(entry.getTask_desc());
				holder.titleTv.setText(entry.getTask_title());				
				holder.bt_task.setText(entry.getTask_button());
				
				// Opens the user's own space, whichever task the row shows.
				holder.avatarView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TaskActivity.this, UserSpaceActivity.class);
						intent.putExtra("ouid", AppContext.getInstance().getLogin_uid());
						startActivity(intent);
					}
				});
				
				// Nothing happens when task_target is empty. When task_url is set, a background
				// GET reports the task and navigation goes ahead without waiting for it.
				holder.bt_task.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(entry.getTask_target())){
							// Reports the task to its url in the background
							if(!TextUtils.isEmpty(entry.getTask_url())){
								try {
									new Thread(){
										@Override
										public void run() {
											try {
												String results = HttpUtils.doGet(entry.getTask_url());
												ServiceUtils.dout("getTask_url result:" + results);
												if(results != null){
													JSONObject obj = new JSONObject(results);
													JSONObject resultObj = obj.getJSONObject("results");
													int success = resultObj.getInt("success");
													String errmsg = resultObj.getString("errmsg");
													String successmsg = resultObj.getString("successmsg");
												
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}.start();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
							// Dispatches on exact target strings; a target matching none of them
							// only triggers the report above. Uploads from a task always use
							// sendType "1".
							if(entry.getTask_target().equals("upload_photo")){
								String sendType = "1" ;
								Intent intent = new Intent(TaskActivity.this, ExpandEditActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("from_type", "upload_photo");
								bundle.putInt("albumid", 0);
								bundle.putInt("ouid", AppContext.getInstance().getLogin_uid());
								bundle.putString("sendType", sendType);
								intent.putExtras(bundle);
								startActivity(intent);
								
								
							}else if(entry.getTask_target().equals("send_bt")){
								Intent intent = new Intent(TaskActivity.this, ChooseBottleActivity.class);
								intent.putExtra("type", "throw");
								startActivity(intent);
							}else if(entry.getTask_target().equals("gain_bt")){
								Intent intent = new Intent(TaskActivity.this, ChooseBottleActivity.class);
								intent.putExtra("type", "try");
								startActivity(intent);
							}else if(entry.getTask_target().equals("set_profile")){
								Intent intent = new Intent(TaskActivity.this, SettingBasicActivity.class);
								startActivity(intent);
							}else if(entry.getTask_target().equals("bind_invite")){
								Intent intent = new Intent(TaskActivity.this, BindInviteActivity.class);
								startActivity(intent);
							}else if(entry.getTask_target().equals("exchange_photo")){
								Intent intent = new Intent(TaskActivity.this, ChooseFriendActivity.class);
								intent.putExtra("choose_friend_type", 3);
								startActivity(intent);
							}else if(entry.getTask_target().equals("exchange_profile")){
								// Uses the same profile-completeness gate as the menu and the
								// exchange dialog.
								LoginUserInfoTable table = new LoginUserInfoTable();
								if (table != null) {
									LoginUserInfoEntry entry = table
											.getLoginUserInfo(AppContext
													.getInstance()
													.getLogin_uid());
									if (entry.getBasicinfo_fullfill() == 0) {
										handler.sendEmptyMessage(user_baseinfo_notfull);
									} else {
										Intent intent = new Intent(TaskActivity.this, ChooseFriendActivity.class);
										intent.putExtra("choose_friend_type", 2);
										startActivity(intent);
									}
								}
								
							}
							else if (entry.getTask_target().equals("album_timeline")) {
								Intent intent = new Intent(TaskActivity.this, PhotoSingleActivity.class);
								intent.putExtra("pic_uid", AppContext.getInstance().getLogin_uid());
								startActivity(intent);
							} else if (entry.getTask_target().equals("bt_timeline")){
								Intent intent = new Intent(TaskActivity.this, HomeActivity.class);
								AppContext.getInstance().setRefreshBottleTimeline(true);
								AppContext.getInstance().setCurrentItem(1);
								BottleFragment.mode = 1;
								intent.putExtra("currentItem", 1);
								startActivity(intent);
							}else if (entry.getTask_target().equals("bt_timeline_recv")) {
								Intent intent = new Intent(TaskActivity.this, HomeActivity.class);
								BottleFragment.mode = 3;
								AppContext.getInstance().setCurrentItem(1);
								AppContext.getInstance().setRefreshBottleTimeline(true);
								intent.putExtra("currentItem", 1);
								startActivity(intent);
							} else if (entry.getTask_target().equals("photo_timeline")) {
								Intent intent = new Intent(TaskActivity.this, HomeActivity.class);
								AppContext.getInstance().setFromTaskActivity2PhotoTime(true);
								AppContext.getInstance().setCurrentItem(2);
								PhotoTimelineFragment.mode = 0;	
								intent.putExtra("currentItem", 2);
								startActivity(intent);						
							} else if (entry.getTask_target().equals("photo_timeline_samecity")) {
								Intent intent = new Intent(TaskActivity.this, HomeActivity.class);
								AppContext.getInstance().setCurrentItem(2);
								AppContext.getInstance().setFromTaskActivity2PhotoTime(true);
								PhotoTimelineFragment.mode = 9;
								intent.putExtra("currentItem", 2);
								startActivity(intent);						
							} else if (entry.getTask_target().equals("exchange_timeline")) {
								Intent intent = new Intent(TaskActivity.this, HomeActivity.class);
								AppContext.getInstance().setCurrentItem(0);
								intent.putExtra("currentItem", 0);
								startActivity(intent);								
							} else if (entry.getTask_target().equals("btfriends_list")) {
								Intent intent = new Intent(TaskActivity.this, BottleFriendActivity.class);
								intent.putExtra("from_type", 0);
								startActivity(intent);								
							} else if (entry.getTask_target().equals("friends_list")) {
								Intent intent = new Intent(TaskActivity.this, BottleFriendActivity.class);
								intent.putExtra("from_type", 4);
								startActivity(intent);								
							} else if (entry.getTask_target().equals("maybeknows_list")) {
								Intent intent = new Intent(TaskActivity.this, BottleFriendActivity.class);
								intent.putExtra("from_type", 2);
								startActivity(intent);								
							} else if (entry.getTask_target().equals("friendfeeds_list")) {
								Intent intent = new Intent(TaskActivity.this, FriendFeedActivity.class);
								intent.putExtra("from", TaskActivity.class.getSimpleName());
								startActivity(intent);								
							} else if (entry.getTask_target().equals("we_match")) {
								Intent intent = new Intent(TaskActivity.this, ChooseBottleActivity.class);
								intent.putExtra("type", "match");
								startActivity(intent);
							}else if (entry.getTask_target().equals("set_avatar_nickname")) {
								Intent intent = new Intent(TaskActivity.this, SetAvatarAndNameActivity.class);
								startActivity(intent);
							}
						}
					}
				});
			}
			return convertView;
		}
	}
	/**
	 * Caches a row's child views through setTag, so recycled rows skip repeated lookups.
	 */
	public static class ViewHolder {
		ImageView photoView;
		ImageView avatarView;
		TextView descTv;
		TextView titleTv;
		public Button bt_task;
		RelativeLayout layout;
	}
}
