/*
 * Runs the app's main screen: a three-page ViewPager (exchange, bottle, photo timeline) with a tab
 * indicator, a navigation drawer with badge counts, a satellite action menu, and a bottom bar that
 * sums pushed notice counts. onCreate starts and binds BottleService, registers a receiver for
 * "push" broadcasts, may start the push service, builds the popup, and queues get_more_user_info
 * through UICore.eventTask, which routes it back to execute. Network and database work runs in
 * execute or on background threads, and the results return through the Handler to handleMessage or
 * through posted runnables. Those threads write the count fields that the UI methods later read.
 * The AppContext singleton carries state shared across screens: the current page, badge counts,
 * the flags set when list screens are visited, and tips_more.
 */
package com.veldatra.bottle.ui;

import android.app.ActionBar;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.LoginUserTipsEntry;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.ActivityManager;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.BottleApplication;
import com.veldatra.bottle.util.BottlePushService;
import com.veldatra.bottle.util.BottleService;
import com.veldatra.bottle.util.DeviceUuidFactory;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.KeyValuePair;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Util;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import com.veldatra.bottle.widget.TabPageIndicator;
import com.veldatra.bottle.widget.ViewPagerIndicator;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 应用帧布局Activity,Pager切换页
 */
public class HomeActivity extends BasicActivity implements BasicUIEvent, Handler.Callback, View.OnClickListener {
	
	/**
	 * Prefix for ServiceUtils.dout log lines, and the value of the "from" extra passed to the
	 * feed, notice and message screens.
	 */
	protected static final String TAG=HomeActivity.class.getSimpleName();
	private TextView contentView;
	private TextView btnCount;
	private LinearLayout bottomLayout;
	
	/**
	 * Registered in onCreate for the "push" action and unregistered in onDestroy.
	 */
	private PushBroadcastReceiver receiver;

	private DrawerLayout mDrawerLayout;
	private ScrollView mDrawerList;
	private RelativeLayout spaceView;
	private RelativeLayout friendFeedLayout;
	private View inviteLayout;
	private RelativeLayout settingLayout;
	private View more_bottlefriend_layout;
	private View more_path_layout;
	private RelativeLayout more_task_layout;
	private View myfriendLayout;
	private View myablumsLayout;
	private View messageLayout;
	private View more_setting_market_layout;
	private View maybekwonLayout;
	private RelativeLayout notificationLayout;
	private ImageView avatarView;
	private Button messageCount;
	private Button notificationCount;
	private ImageView iv_top_point;
	private Button friendfeedsCount;
	private Button maybekwonCount;
	private Button more_footprints_count;
	private Button more_task_count;
	private Button notice_count;
	
	/**
	 * Created in initLayout and synced in onPostCreate; onCreate runs initLayout first, so it is
	 * non-null by then.
	 */
	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Menu菜单
	 */
	private SatelliteMenu menu;
	
	/**
	 * ViewPager
	 */
	public ViewPager mViewPager;
	/**
	 * Page order is fixed by addFragment calls: 0 exchange, 1 bottle, 2 photo timeline. The
	 * tab-reselect switch, the onResume refresh switch and every mSelectedTabIndex check depend on
	 * this order.
	 */
	public PagerAdapter mPagerAdapter;
	public TabPageIndicator mIndicator;
	/**
	 * Set when PagerAdapter.addFragment builds each page, and replaced in instantiateItem whenever
	 * the pager hands back a different instance.
	 */
	private BottleFragment bottleFragment;
	private ExchangeFragment exchangeFragment;
	private PhotoTimelineFragment momentFragment;
	
	/**
	 * Refilled from string-array resources each time the matching tab menu dialog opens.
	 */
	public String[] bottle_choices;
	public String[] exchange_choices;
	public String[] moment_choices;
	/**
	 * Index of the last choice picked in each tab menu dialog.
	 */
	public int bottle_item;
	public int exchange_item;
	public int friend_item;
	public int moment_item;
	/**
	 * Built with this activity as its callback, so every message goes to handleMessage on the
	 * thread that created it (the main thread, from onCreate).
	 */
	private Handler handler;
	
	/**
	 * Its callbacks are empty; it exists only so bindService and the matching unbindService in
	 * onDestroy have a connection object.
	 */
	private ServiceConnection conn;
	
	private ImageView backView;
	private ImageButton menuView;
	
	private TextView titleView;
	
	/**
	 * Push-side counts written by PushBroadcastReceiver and pushNoticeUpdateUI. Their sum decides
	 * whether the bottom bar shows, and each positive count becomes one entry in doFeedsAction.
	 */
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newMessageCount;
	private int newNoticeCount;
	private int newPicFeedCount;
	private int newMaybeKownCount;
	private int new_task_count;
	/**
	 * Drawer badge counts parsed from the get_more_info reply. resetMenuDrawBadge zeroes the feed,
	 * message and notice counts after the matching list screen has been visited.
	 */
	private int new_feedcount,new_msgcount,new_maybeknowcount,new_noticecount,new_boardcount,new_footprintcount,new_taskcount;
	
	private String message_content;
	private String message_avatar;
	
	/**
	 * Compared with getBasicinfo_fullfill: a value of 0 means the profile is incomplete.
	 * complete_info is the id given to showChoseMes and checked in sysMesPositiveButtonEvent.
	 */
	private final int user_baseinfo_notfull=0;
	private final int complete_info= 1;
	/**
	 * Ids given to each SatelliteMenuItem and matched again in eventOccured.
	 */
	private final int menu_wematch = 106;
	private final int menu_uploadphoto = 5;
	private final int menu_exprofile = 4;
	private final int menu_exphoto = 3;
	private final int menu_gainbt = 2;
	private final int menu_sendbt = 1;
	/**
	 * Message "what" values for handleMessage. get_more_user_info and EXEU_GEOCODE_URL_SUCCESS
	 * also serve as UICore task ids routed to execute; the two dispatchers are separate, so the
	 * shared value does not clash.
	 */
	private final int login_error = 6;
	private final int login_success=7;
	private static final int EXEU_GEOCODE_URL_SUCCESS = 10;
	private static final int EXEU_MORE_INFO_SUCCESS=11;
	private final int locate_geocode=8;
	private final int get_more_user_info=9;
	
	private Button bt_login_geocode;
	private TextView tv_login_geocode;
	private ImageView iv_login_geocode;
	private PushNoticeInfo pushInfo;
	private PopupWindow pop;
	/**
	 * Incremented on every onResume and reset to 0 on the HOME key and in onDestroy.
	 */
	private int isHomeToForwardNum=0;
	
	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeActivity in the task forward and finishes the
	 * activities above it, instead of stacking a second copy.
	 */
	public static void launch(Context c) {
		Intent intent = new Intent(c, HomeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		c.startActivity(intent);
	}
	
	/**
	 * Tapping the already selected tab opens that page's menu dialog; the positions follow the
	 * adapter order.
	 */
	TabPageIndicator.OnTabReselectedListener tabReselectedListener = new TabPageIndicator.OnTabReselectedListener() {
		@Override
		public void onTabReselected(final int position) {
			switch (position){
				case 0:
					doExchangeMenuAction();
					break;
				case 1:
					doBottleMenuAction();
					break;
				case 2:
					doPhotoMomentMenuAction();
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ServiceUtils.dout(TAG+"onCreate");
		
		// Created before initLayout and the network task, because the listeners and background
		// threads set up later post to it.
		handler=new Handler(this);
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.home_pager);
		// While FIRTH_INIT is still false, the first resume opens page 1 (bottle). onResume then
		// sets it to true, so a later onCreate keeps whatever page AppContext already holds.
		if(!AppContext.FIRTH_INIT){
			AppContext.getInstance().setCurrentItem(1);
		}
		
		conn=new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}
		};
		
		// The service is started as well as bound, so unbindService in onDestroy does not end it;
		// only doExit stops it.
		Intent intent= new Intent(HomeActivity.this,BottleService.class);
		startService(intent);
		bindService(intent, conn, Context.BIND_AUTO_CREATE);
		
		initLayout();
		
		receiver = new PushBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("push");
		registerReceiver(receiver, filter);
		
		// Push is on by default, since a missing "notice" key reads as 1. The device UUID is
		// committed to the DemoPushService preferences before BottlePushService.actionStart is
		// called.
		SharedPreferences preferences = getSharedPreferences("Preferences_config", Context.MODE_APPEND);
		int notice = preferences.getInt("notice", 1);
		if(notice == 1){
			SharedPreferences preferences_devicetoken = getSharedPreferences("DemoPushService", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences_devicetoken.edit();
			editor.putString("deviceID", DeviceUuidFactory.getDeviceUuid(this));
			editor.commit();
			
			BottlePushService.actionStart(this);
		}
		// Set to true while the home screen is alive; doExit writes false.
		SharedPreferences app_first_initfig = getSharedPreferences("app_first_initfig", 0);
		app_first_initfig.edit().putBoolean("home_activity_exit", true).commit();
		
		//如果想获取友盟后台发送过来的在线参数,调用该方法
		MobclickAgent.updateOnlineConfig(this);
		
		MobclickAgent.setDefaultReportPolicy(this, 1);
		
		loadEmotions();
		
		initPopuwindow();
		
		// Queues the badge-count fetch; UICore calls back into execute, which runs
		// getMoreUserInfo.
		UICore.eventTask(HomeActivity.this, HomeActivity.this, get_more_user_info, null, null);
		
	}
	
	/**
	 * Parses the emoji file only when the shared list is null or empty, so repeated calls from
	 * onResume paths and refreshes cost nothing after the first load.
	 */
	public void loadEmotions(){
		if(FaceConversionUtil.getInstace().allemojiLists==null||FaceConversionUtil.getInstace().allemojiLists.size()==0){
			FaceConversionUtil.getInstace().getFileText(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Clears badges for visited screens, applies any need_refresh request to the current page,
	 * selects the page AppContext remembers, then reloads push counts.
	 */
	@Override
	protected void onResume() {
		ServiceUtils.dout(TAG+"onResume");
		
		resetMenuDrawBadge();
		
		int currentItem = AppContext.getInstance().getCurrentItem();
		// When the launching intent carries need_refresh, the fragment's init flag is cleared and
		// an AppContext refresh flag is set for page 0 or 1. Page 2 is left untouched.
		boolean needRefresh=getIntent().getBooleanExtra(
				"need_refresh", false);
		if(needRefresh){
			switch (currentItem) {
			case 0:
				exchangeFragment.init=false;
				AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
				break;
			case 1:
				bottleFragment.init=false;
				AppContext.getInstance().setRefreshBottleTimeline(true);
				break;
			case 2:
				break;
			default:
				break;
			}
		}
		// Runs after the refresh flags are set, so the page being shown sees them.
		mViewPager.setCurrentItem(currentItem);
		AppContext.FIRTH_INIT=true;
		
		// A failure in either call is only printed, so MobclickAgent.onResume and super.onResume
		// still run.
		try {
			pushNoticeUpdateUI();
			networkLocat();
		} catch (Exception e) {
			e.printStackTrace();
		}
		MobclickAgent.onResume(this);
		// Counts resumes, for example 3 after the screen has come back twice since its last reset.
		isHomeToForwardNum++;
		super.onResume();
	}
	
	/**
	 * 重置菜单Button或red小圆点,服务监听红点
	 */
	private void resetMenuDrawBadge(){
		if(AppContext.getInstance().getTips_more()<=0){
			iv_top_point.setVisibility(View.GONE);
		}
		if(AppContext.getInstance().isFriendFeedActivity()){
			AppContext.getInstance().setFriendFeedActivity(false);
			if(new_feedcount>0){
				new_feedcount=0;
				friendfeedsCount.setVisibility(View.GONE);
			}
		}
		if(AppContext.getInstance().isMessageListActivity()){
			AppContext.getInstance().setMessageListActivity(false);
			if(new_msgcount>0){
				new_msgcount=0;
				messageCount.setVisibility(View.GONE);
			}
		}
		if(AppContext.getInstance().isNoticeListActivity()){
			AppContext.getInstance().setNoticeListActivity(false);
			if(new_noticecount>0){
				new_noticecount=0;
				notificationCount.setVisibility(View.GONE);
			}
		}
		if(AppContext.getInstance().getNew_BoardCount()>0){
			// Looks the view up again before use, because this method can run before the field is
			// used anywhere else.
			notice_count=(Button) findViewById(R.id.notice_count);
			notice_count.setVisibility(View.VISIBLE);
			notice_count.setText(String.valueOf(AppContext.getInstance().getNew_BoardCount()));
		}else{
			notice_count=(Button) findViewById(R.id.notice_count);
			notice_count.setVisibility(View.INVISIBLE);
		}
		
		// The footprint count lives in AppContext, and the path row click sets it to 0 there, so
		// the badge hides on return.
		if(AppContext.getInstance().getNew_FootPrintsCount()>0){
			more_footprints_count.setVisibility(View.VISIBLE);
			more_footprints_count.setText(String.valueOf(AppContext.getInstance().getNew_FootPrintsCount()));
		}else{
			more_footprints_count.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Redraws every drawer badge from the fields last parsed by getMoreUserInfo. Notice and
	 * footprint badges become INVISIBLE and keep their space, while the others become GONE. It
	 * runs when the drawer opens, and on EXEU_MORE_INFO_SUCCESS only if the drawer is open.
	 */
	private void updateMenuDrawBadgeUI(){
		if(new_msgcount>0){
			messageCount.setVisibility(View.VISIBLE);
			messageCount.setText(String.valueOf(new_msgcount));
		}else{
			messageCount.setVisibility(View.GONE);
		}
		if(new_noticecount>0){
			notificationCount.setVisibility(View.VISIBLE);
			notificationCount.setText(String.valueOf(new_noticecount));
		}else{
			notificationCount.setVisibility(View.GONE);
		}
		if(new_maybeknowcount>0){
			maybekwonCount.setVisibility(View.VISIBLE);
			maybekwonCount.setText(String.valueOf(new_maybeknowcount));
		}else{
			maybekwonCount.setVisibility(View.GONE);
		}
		if(new_feedcount>0){
			friendfeedsCount.setVisibility(View.VISIBLE);
			friendfeedsCount.setText(String.valueOf(new_feedcount));
		}else{
			friendfeedsCount.setVisibility(View.GONE);
		}
		if(AppContext.getInstance().getNew_BoardCount()>0){
			notice_count.setVisibility(View.VISIBLE);
			notice_count.setText(String.valueOf(AppContext.getInstance().getNew_BoardCount()));
		}else{
			notice_count.setVisibility(View.INVISIBLE);
		}
		
		if(new_footprintcount>0){
			more_footprints_count.setVisibility(View.VISIBLE);
			more_footprints_count.setText(String.valueOf(new_footprintcount));
		}else{
			more_footprints_count.setVisibility(View.INVISIBLE);
		}
		
		if(new_taskcount>0){
			more_task_count.setVisibility(View.VISIBLE);
			more_task_count.setText(String.valueOf(new_taskcount));
		}else{
			more_task_count.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * 获取更多信息
	 */
	private void getMoreUserInfo(){
		StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/get_more_info.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		
		try {
			String result=HttpUtils.doGet(url.toString());
			
			// A null reply leaves every count unchanged.
			if(result!=null){
				JSONObject obj= new JSONObject(result);
				JSONObject resultObj=obj.getJSONObject("more_info");
				
				new_feedcount=resultObj.getInt("new_feedcount");
				new_msgcount=resultObj.getInt("new_msgcount");
				new_maybeknowcount=resultObj.getInt("new_maybeknowcount");
				new_noticecount=resultObj.getInt("new_noticecount");
				new_boardcount=resultObj.getInt("new_boardcount");
				new_footprintcount=resultObj.getInt("new_footprintcount");
				new_taskcount=resultObj.getInt("new_taskcount");
				// Footprint and board counts are mirrored into AppContext because
				// resetMenuDrawBadge and updateMenuDrawBadgeUI read the board count from there.
				AppContext.getInstance().setNew_FootPrintsCount(new_footprintcount);
				AppContext.getInstance().setNew_BoardCount(new_boardcount);
				// The Handler redraws badges only if the drawer is open at that moment; otherwise
				// the next drawer open redraws them from these fields.
				Message message=handler.obtainMessage(EXEU_MORE_INFO_SUCCESS, null);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void locateSuccess() {
		super.locateSuccess();
	}
	
	/**
	 * 初始化参数
	 */
	private void initLayout(){
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ScrollView) findViewById(R.id.drawer_list);
		
		spaceView = (RelativeLayout) findViewById(R.id.more_home_layout);
		spaceView.setOnClickListener(this);
		
		myablumsLayout = (RelativeLayout) findViewById(R.id.more_albums_layout);
		myablumsLayout.setOnClickListener(this);
		
		more_path_layout=(RelativeLayout) findViewById(R.id.more_path_layout);
		more_path_layout.setOnClickListener(this);
		
		more_task_layout=(RelativeLayout) findViewById(R.id.more_task_layout);
		more_task_layout.setOnClickListener(this);

		more_bottlefriend_layout=(RelativeLayout) findViewById(R.id.more_bottlefriend_layout);
		more_bottlefriend_layout.setOnClickListener(this);
		
		myfriendLayout = (RelativeLayout) findViewById(R.id.more_myfriend_layout);
		myfriendLayout.setOnClickListener(this);
		
		maybekwonLayout = (RelativeLayout) findViewById(R.id.more_maybekown_layout);
		maybekwonLayout.setOnClickListener(this);
		
		notificationLayout = (RelativeLayout) findViewById(R.id.more_notification_layout);
		notificationLayout.setOnClickListener(this);
		
		messageLayout = (RelativeLayout) findViewById(R.id.more_message_layout);
		messageLayout.setOnClickListener(this);
		
		friendFeedLayout = (RelativeLayout) findViewById(R.id.more_friends_feed_layout);
		friendFeedLayout.setOnClickListener(this);
		
		inviteLayout = (RelativeLayout) findViewById(R.id.more_bind_invite_layout);
		inviteLayout.setOnClickListener(this);
		
		settingLayout = (RelativeLayout) findViewById(R.id.more_setting_layout);
		settingLayout.setOnClickListener(this);
		
		more_setting_market_layout = (RelativeLayout) findViewById(R.id.more_setting_market_layout);
		more_setting_market_layout.setOnClickListener(this);
		
		
		
		more_footprints_count = (Button) findViewById(R.id.more_footprints_count);
		friendfeedsCount=(Button) findViewById(R.id.more_friendfeeds_count);
		notificationCount = (Button) findViewById(R.id.more_notification_count);
		messageCount = (Button) findViewById(R.id.more_message_count);
		notice_count = (Button) findViewById(R.id.notice_count);
		maybekwonCount = (Button) findViewById(R.id.more_maybekown_count);
		
		more_task_count = (Button) findViewById(R.id.more_task_count);

		// Declared final so the drawer listener below can fill them each time the drawer opens.
		final ImageView  iv_author_photo=(ImageView) findViewById(R.id.iv_author_photo);
		final TextView tv_author_photo=(TextView) findViewById(R.id.tv_author_photo);
		
		
		// On open, the listener reloads the logged-in user from LoginUserInfoTable and shows the
		// avatar. The nickname is set only if non-empty, otherwise the old text stays. It then
		// redraws badges from the current fields and queues another get_more_user_info so they
		// update once the reply arrives.
		mDrawerToggle = new ActionBarDrawerToggle(this,                  /* host Activity */
				mDrawerLayout,         /* DrawerLayout object */
				R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description for accessibility */
				R.string.drawer_close  /* "close drawer" description for accessibility */
		 ) {
			public void onDrawerClosed(View view) {
				HomeActivity.this.invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			public void onDrawerOpened(View drawerView) {
				HomeActivity.this.invalidateOptionsMenu();// creates call to onPrepareOptionsMenu()
				
				LoginUserInfoTable userTable = new LoginUserInfoTable();
				LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
				if(userEntry!=null){
					imageLoader.displayImage(userEntry.getAvatar(), iv_author_photo,
							Utility.getOptions_big_avatar(),
							Utility.getImageLoadingListenerInstance());
					if(!TextUtils.isEmpty(userEntry.getNickname())){
						tv_author_photo.setText(userEntry.getNickname());
					}
				}
				updateMenuDrawBadgeUI();
				UICore.eventTask(HomeActivity.this, HomeActivity.this, get_more_user_info, null, null);
			}
		};

		// Set the drawer toggle as the DrawerListener
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Replaces the standard title with a custom view; tapping it opens the drawer or closes it
		// if already open.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.actionbar_custom_view_title);
		LinearLayout layout_top=(LinearLayout) getActionBar().getCustomView().findViewById(R.id.actionbar_custom_view);
		layout_top.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDrawerLayout.isDrawerOpen(mDrawerList)){
					mDrawerLayout.closeDrawer(mDrawerList);
				}else{
					mDrawerLayout.openDrawer(mDrawerList);
				}
			}
		});
		// Red dot on the action bar. The login_success message shows or hides it depending on
		// tips_more.
		iv_top_point = (ImageView) getActionBar().getCustomView().findViewById(R.id.iv_actionbar_point);
		getActionBar().setIcon(R.drawable.left_logo);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.topbg_blue)));
	
		// The fragments are instantiated inside addFragment, so bottleFragment, exchangeFragment
		// and momentFragment are non-null as soon as these three calls return.
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), this);
		mPagerAdapter.addFragment(getString(R.string.public_txt_exchange), ExchangeFragment.class, null);
		mPagerAdapter.addFragment(getString(R.string.public_txt_bottle), BottleFragment.class, null);
		mPagerAdapter.addFragment(getString(R.string.public_txt_moment), PhotoTimelineFragment.class, null);
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mPagerAdapter);
		
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mViewPager);
		// The indicator receives page-change events directly, so swiping updates the selected tab
		// and mSelectedTabIndex.
		mViewPager.setOnPageChangeListener(mIndicator);
		mIndicator.setOnTabReselectedListener(tabReselectedListener);
		
		// The guard keeps the menu from being built twice within one activity instance.
		if(menu==null){
			LinearLayout layout = (LinearLayout) findViewById(R.id.menu_layout);
			menu = new SatelliteMenu(this);
			
			// The fan radius steps with screen width in pixels: 1080 or more gives 380, 720 to
			// 1079 gives 280, 480 to 719 gives 200, and anything narrower gives 100. For example,
			// 800 gives 280.
			if(CanvasWidth>=1080){
				menu.setSatelliteDistance(380);
			}else if(CanvasWidth>=720){
				menu.setSatelliteDistance(280);
			}else if(CanvasWidth>=480){
				menu.setSatelliteDistance(200);
			}else{
				menu.setSatelliteDistance(100);
			}
			
			menu.setTotalSpacingDegree(90F);
			menu.setCloseItemsOnClick(true);
			layout.addView(menu);
			List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
			items.add(new SatelliteMenuItem(menu_uploadphoto, R.drawable.menu_uploadphoto));
			items.add(new SatelliteMenuItem(menu_exphoto, R.drawable.menu_exphoto));
			items.add(new SatelliteMenuItem(menu_gainbt, R.drawable.menu_gainbt));
			items.add(new SatelliteMenuItem(menu_sendbt, R.drawable.menu_sendbt));
			items.add(new SatelliteMenuItem(menu_wematch, R.drawable.menu_wematch));
			menu.addItems(items);
		}
		
		// Every action waits 500 ms on a new thread before acting. Actions that open a dialog post
		// a runnable to the Handler, because dialogs must be built on the main thread. The other
		// actions start activities directly from that thread.
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			@Override
			public void eventOccured(int id) {
				switch (id) {
				case menu_sendbt:
					new Thread(){
						public void run() {
							try {
								Thread.sleep(500);
								Intent throwIntent=new Intent(HomeActivity.this,ChooseBottleActivity.class);
								throwIntent.putExtra("type", "throw");
								startActivity(throwIntent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
					break;
				case menu_gainbt:
					new Thread(){
						public void run() {
							try {
								Thread.sleep(500);
								Intent tryIntent=new Intent(HomeActivity.this,ChooseBottleActivity.class);
								tryIntent.putExtra("type", "try");
								startActivity(tryIntent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
					break;
				case menu_exphoto:
					new Thread(){
						public void run() {
							try {
								Thread.sleep(500);
								handler.post(runnableExchange);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
					break;
				case menu_exprofile:
					new Thread(){
						public void run() {
							try {
								Thread.sleep(500);
								
								LoginUserInfoTable userTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
								// With no stored user nothing happens. With an incomplete profile,
								// empty message 0 makes handleMessage show the completion prompt.
								// Otherwise it opens friend selection with type 2 and sets the
								// AppContext exchange flag.
								if(userEntry==null){
									return;
								}
								if(userEntry.getBasicinfo_fullfill()==user_baseinfo_notfull){
									handler.sendEmptyMessage(0);
								}else{
									Intent exchangeFileIntent = new Intent(HomeActivity.this,ChooseFriendActivity.class);
									exchangeFileIntent.putExtra("choose_friend_type", 2);
									startActivity(exchangeFileIntent);
									AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
								}
								
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
					break;
				case menu_uploadphoto:
					new Thread(){
						public void run() {
							try {
								Thread.sleep(500);
								handler.post(runnable);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
					break;
				case menu_wematch:
					new Thread(){
						public void run() {
							try {
								Thread.sleep(500);
								Intent throwIntent=new Intent(HomeActivity.this,ChooseBottleActivity.class);
								throwIntent.putExtra("type", "match");
								startActivity(throwIntent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
					break;
				default:
					break;
				}
			}
		});
		
		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		
		avatarView = (ImageView) findViewById(R.id.notice_avatar);
		contentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);
		
	}
	
	/**
	 * Upload-photo chooser. Row 0 sends sendType "1" and any other row sends "0"; both open
	 * ExpandEditActivity for album 0 of the current user. setItems with an adapter carries no
	 * click listener, so one is attached to the builder's list view.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String[] choices = new String[]{
				getString(R.string.menu_upload_photo_public),
				getString(R.string.menu_upload_photo_private)
			};
					// MenuAdapter draws row 0 with the highlighted style.
					ListAdapter adapter = new MenuAdapter(choices);
					MenuDialog.Builder builder = new MenuDialog.Builder(HomeActivity.this);
					final MenuDialog dialog = builder
					.setTitle(R.string.system_info)
					.setItems(adapter)
					.create();
					builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long arg3) {
							dialog.dismiss();
							String sendType = "1";
							if(position==0){
								sendType = "1";
							}else{
								sendType = "0";
							}
							Intent intent = new Intent(HomeActivity.this, ExpandEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from_type","upload_photo");
							bundle.putInt("albumid", 0);
							bundle.putInt("ouid",AppContext.getInstance().getLogin_uid());
							bundle.putString("sendType", sendType);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
					
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
		}
	};
	
	/**
	 * Exchange chooser. Row 0 opens friend selection with type 3. Row 1 repeats the
	 * profile-completeness check used by the satellite menu, but without setting the AppContext
	 * flag.
	 */
	private Runnable runnableExchange = new Runnable() {
		@Override
		public void run() {
			final String[] choices = new String[]{
				getString(R.string.exchange_bt_ex_photo),
				getString(R.string.exchange_bt_ex_profile)
			};
			MenuDialog dialog = new MenuDialog.Builder(HomeActivity.this)
					.setTitle(R.string.system_info)
					.setItems(choices, new DialogInterface.OnClickListener() {
                		@Override
                		public void onClick(DialogInterface dialog, int position) {
                			dialog.dismiss();
                			if (position == 0) {
								Intent exchangeInfoIntent = new Intent(HomeActivity.this,ChooseFriendActivity.class);
								exchangeInfoIntent.putExtra("choose_friend_type", 3);
								startActivity(exchangeInfoIntent);
							}else{
								if (position == 1) {
									LoginUserInfoTable userTable = new LoginUserInfoTable();
									LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
									if(userEntry.getBasicinfo_fullfill()==user_baseinfo_notfull){
										handler.sendEmptyMessage(0);
									}else{
										Intent exchangeFileIntent = new Intent(HomeActivity.this,ChooseFriendActivity.class);
										exchangeFileIntent.putExtra("choose_friend_type", 2);
										startActivity(exchangeFileIntent);
									}
								}
							}
                		}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	};
	
	/**
	 * Only complete_info is handled, by opening SettingActivity; any other id is ignored.
	 */
	@Override
	public void sysMesPositiveButtonEvent(int what) {
		if(what==complete_info){
			Intent intent=new Intent(HomeActivity.this,SettingActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Every case returns false, so the Handler's own handleMessage runs after this one.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			// Message 0 shows the stored user's basicinfo tip with complete_info as its id; the
			// positive button then arrives in sysMesPositiveButtonEvent.
			case 0:
				LoginUserInfoTable userTable = new LoginUserInfoTable();
				LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
				showChoseMes(userEntry.getBasicinfo_tip(), complete_info);
				break;
			case EXEU_GEOCODE_URL_SUCCESS:
				// Toasts the success message of a tips URL call, if it is non-empty.
				if(!TextUtils.isEmpty((String)msg.obj)){
					onToast((String)msg.obj);
				}
				break;
			case EXEU_MORE_INFO_SUCCESS:
				// Redraws only while the drawer is visible; a closed drawer is redrawn on its next
				// open.
				boolean isShowing = mDrawerLayout.isDrawerOpen(mDrawerList);
				if(isShowing){
					updateMenuDrawBadgeUI();
				}
				break;
			case login_error:
				if (!TextUtils.isEmpty((String)msg.obj)) {
					onToast((String)msg.obj);
				}
				break;
			// The red dot follows tips_more. The popup opens only when tips_desc is non-empty. The
			// picture shows only when a picurl was given and tempBitmap holds a downloaded bitmap.
			// With a picurl but a null bitmap, the image view keeps its earlier visibility.
			case login_success:
				final LoginUserTipsEntry tipsEntry = (LoginUserTipsEntry) msg.obj;
				if(AppContext.getInstance().getTips_more()<=0){
					iv_top_point.setVisibility(View.GONE);
				}else{
					iv_top_point.setVisibility(View.VISIBLE);
				}
				if(tipsEntry!=null&&!TextUtils.isEmpty(tipsEntry.getTips_desc()))
				{
					pop.showAtLocation(mViewPager, Gravity.CENTER, 0, 0);
					if(!TextUtils.isEmpty(tipsEntry.getTips_picurl())){
						if(tempBitmap!=null){
							iv_login_geocode.setVisibility(View.VISIBLE);
							iv_login_geocode.setImageBitmap(tempBitmap);
						}
					}else{
						iv_login_geocode.setVisibility(View.GONE);
					}
					tv_login_geocode.setText(tipsEntry.getTips_desc());
					bt_login_geocode.setText(tipsEntry.getTips_button());
					// A non-empty tips_url queues an EXEU_GEOCODE_URL_SUCCESS task carrying that
					// URL, and execute passes it to loginuserGeocodeUrl. A non-empty tips_target
					// is then matched to a screen or page. An unmatched target does nothing, and
					// the popup is dismissed in every case.
					bt_login_geocode.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!TextUtils.isEmpty(tipsEntry.getTips_url())){
								pop.dismiss();
								UICore.eventTask(HomeActivity.this, HomeActivity.this, EXEU_GEOCODE_URL_SUCCESS, null, tipsEntry.getTips_url());
							}
							if(!TextUtils.isEmpty(tipsEntry.getTips_target())){
								String target_url=tipsEntry.getTips_target();
								if(target_url.equals("upload_photo")){
									Intent intent = new Intent(HomeActivity.this, ExpandEditActivity.class);
									Bundle bundle = new Bundle();
									bundle.putString("from_type","upload_photo");
									bundle.putInt("albumid", 0);
									bundle.putInt("ouid",AppContext.getInstance().getLogin_uid());
									bundle.putString("sendType", "1");
									intent.putExtras(bundle);
									startActivity(intent);
								}else if(target_url.equals("send_bt")){
									Intent throwIntent=new Intent(HomeActivity.this,ChooseBottleActivity.class);
									throwIntent.putExtra("type", "throw");
									startActivity(throwIntent);
								}else if(target_url.equals("gain_bt")){
									Intent tryIntent=new Intent(HomeActivity.this,ChooseBottleActivity.class);
									tryIntent.putExtra("type", "try");
									startActivity(tryIntent);
								}else if(target_url.equals("set_profile")){
									Intent intent=new Intent(HomeActivity.this,SettingBasicActivity.class);
									startActivity(intent);
								}else if(target_url.equals("bind_invite")){
									Intent intent=new Intent(HomeActivity.this,BindInviteActivity.class);
									startActivity(intent);
								}else if(target_url.equals("exchange_photo")){
									Intent exchangeInfoIntent = new Intent(HomeActivity.this,ChooseFriendActivity.class);
									exchangeInfoIntent.putExtra("choose_friend_type", 3);
									startActivity(exchangeInfoIntent);
								}else if(target_url.equals("exchange_profile")){
									LoginUserInfoTable userTable = new LoginUserInfoTable();
									LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
									if(userEntry.getBasicinfo_fullfill()==user_baseinfo_notfull){
										handler.sendEmptyMessage(0);
									}else{
										Intent exchangeFileIntent = new Intent(HomeActivity.this,ChooseFriendActivity.class);
										exchangeFileIntent.putExtra("choose_friend_type", 2);
										startActivity(exchangeFileIntent);
									}
								}else if(target_url.equals("album_timeline")){
									Intent intent = new Intent(HomeActivity.this, PhotoSingleActivity.class);
									intent.putExtra("pic_uid", AppContext.getInstance().getLogin_uid());
									startActivity(intent);
								}else if(target_url.equals("bt_timeline")){
									bottleFragment.doMenuItemSelect(1);
								}else if(target_url.contains("bt_timeline_recv")){
									bottleFragment.doMenuItemSelect(3);
								}else if(target_url.equals("photo_timeline")){
									// The fragment's static mode is set before the pager switches
									// to it.
									PhotoTimelineFragment.mode = 1;
									mViewPager.setCurrentItem(2);
								}else if(target_url.equals("photo_timeline_samecity")){
									PhotoTimelineFragment.mode = 10;
									mViewPager.setCurrentItem(2);
								}else if(target_url.equals("exchange_timeline")){
									ExchangeFragment.mode = 0;
									mViewPager.setCurrentItem(0);
								}else if(target_url.equals("btfriends_list")){
									Intent intent = new Intent(HomeActivity.this, BottleFriendActivity.class);
									intent.putExtra("from_type", 0);
				                	startActivity(intent);
								}else if(target_url.equals("friends_list")){
									Intent intent = new Intent(HomeActivity.this, BottleFriendActivity.class);
									intent.putExtra("from_type", 4);
				                	startActivity(intent);
								}else if(target_url.equals("maybeknows_list")){
									Intent intent = new Intent(HomeActivity.this, BottleFriendActivity.class);
									intent.putExtra("from_type", 2);
				                	startActivity(intent);
								}else if(target_url.equals("friendfeeds_list")){
									Intent intent = new Intent(HomeActivity.this, FriendFeedActivity.class);
									intent.putExtra("from", TAG);
				                	startActivity(intent);
								}else if(target_url.equals("we_match")){
									Intent throwIntent=new Intent(HomeActivity.this,ChooseBottleActivity.class);
									throwIntent.putExtra("type", "match");
									startActivity(throwIntent);
								}else if(target_url.equals("set_avatar_nickname")){
									Intent intent=new Intent(HomeActivity.this,SetAvatarAndNameActivity.class);
									startActivity(intent);
								}
							}
							pop.dismiss();
						}
					});
				}
				break;
		}
		return false;
	}
	
	/**
	 * Views are matched by identity. The refresh branch picks the timeline of the selected tab.
	 * Each drawer row closes the drawer before starting its screen.
	 */
	@Override
	public void onClick(View v) {
		if (v == backView) {
			if(mIndicator.mSelectedTabIndex==0){
				exchangeFragment.doGetExTimeline_Refresh();
			}else if(mIndicator.mSelectedTabIndex==1){
				loadEmotions();
				bottleFragment.doGetBottleTimeline_Refresh();
			}else if(mIndicator.mSelectedTabIndex==2){
				momentFragment.doGetPhotoTimeline_Refresh();
			}
		} else if(v == bottomLayout){
			doFeedsAction();
		} else if (v == menuView) {
			Intent intent = new Intent(HomeActivity.this, MoreActivity.class);
			startActivity(intent);
		} else if(v == spaceView) {
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent intent = new Intent(HomeActivity.this, UserSpaceActivity.class);
			intent.putExtra("ouid",AppContext.getInstance().getLogin_uid());
			startActivity(intent);
		} else if (v == settingLayout) {
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent settingIntent = new Intent(this, SettingActivity.class);
			startActivity(settingIntent);
		} else if (v == inviteLayout) {
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent intent = new Intent(HomeActivity.this, BindInviteActivity.class);
			startActivity(intent);
		} else if (v == friendFeedLayout) {
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent intent = new Intent(HomeActivity.this, FriendFeedActivity.class);
			intent.putExtra("from", TAG);
			startActivity(intent);
		} else if (v == myablumsLayout) {
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent intent = new Intent(HomeActivity.this, PhotoSingleActivity.class);
			intent.putExtra("pic_uid", AppContext.getInstance().getLogin_uid());
			startActivity(intent);
		}  else if (v == notificationLayout) {
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent intent = new Intent(HomeActivity.this, NoticeListActivity.class);
			intent.putExtra("from", TAG);
        	startActivity(intent);
		} else if (v == messageLayout) {
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent intent = new Intent(HomeActivity.this, MessageListActivity.class);
			intent.putExtra("from", TAG);
        	startActivity(intent);
		} else if (v == myfriendLayout) {
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent intent = new Intent(HomeActivity.this, BottleFriendActivity.class);
			intent.putExtra("from_type", 4);
        	startActivity(intent);
		}  else if (v == maybekwonLayout) {
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent intent = new Intent(HomeActivity.this, BottleFriendActivity.class);
			intent.putExtra("from_type", 2);
        	startActivity(intent);
		} else if (v == more_bottlefriend_layout) {
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent intent = new Intent(HomeActivity.this, BottleFriendActivity.class);
			intent.putExtra("from_type", 0);
        	startActivity(intent);
		}else if (v == more_setting_market_layout) {
			mDrawerLayout.closeDrawer(mDrawerList);
			startActivity(new Intent(HomeActivity.this,MarketListActivity.class));
		}else if(v== more_path_layout){
			mDrawerLayout.closeDrawer(mDrawerList);
			// Clears the footprint count in AppContext first, so resetMenuDrawBadge hides that
			// badge when this screen resumes.
			AppContext.getInstance().setNew_FootPrintsCount(0);
			startActivity(new Intent(HomeActivity.this,PathActivity.class));
		}else if(v==more_task_layout){
			mDrawerLayout.closeDrawer(mDrawerList);
			startActivity(new Intent(HomeActivity.this,TaskActivity.class));
		}
	}

	/**
	 * BACK is consumed and shows the exit dialog instead of finishing. HOME resets the resume
	 * counter and sends the task to the background. Other keys keep their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitTips();
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			isHomeToForwardNum=0;
			moveTaskToBack(true);
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Confirming runs doExit, finishes every activity ActivityManager tracks, then ends the
	 * process. Cancelling or touching outside only closes the dialog.
	 */
	public void showExitTips() {
		MenuDialog dialog = new MenuDialog.Builder(this)
		.setTitle(R.string.logout_home)
		.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doExit();
				ActivityManager.finishAll();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				dialog.dismiss();
			}
		})
		.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Marks the home screen as exited, cancels the three notification ids used for home
	 * broadcasts, and stops BottleService, which stays running otherwise because it was started as
	 * well as bound.
	 */
	public void doExit() {
		SharedPreferences app_first_initfig = getSharedPreferences("app_first_initfig", 0);
		app_first_initfig.edit().putBoolean("home_activity_exit", false).commit();
		// 清除首页广播消通知
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name);
		nm.cancel(R.drawable.logo_new);
		nm.cancel(R.drawable.ic_stickers);
		stopService(new Intent(this, BottleService.class));
	}

	/**
	 * Always offers two rows, notices then messages, each prefixed by its count when positive; for
	 * example a notice count of 2 gives "2" followed by the label.
	 */
	public void doMessageAction() {
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String[] choices = new String[2];
		if (newNoticeCount > 0)
			choices[0] = newNoticeCount + getString(R.string.bottle_txt_notice_list);
		else
			choices[0] = getString(R.string.bottle_txt_notice_list);
		if (newMessageCount > 0)
			choices[1] = newMessageCount + getString(R.string.bottle_txt_message_list);
		else
			choices[1] = getString(R.string.bottle_txt_message_list);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							Intent intent = new Intent(HomeActivity.this, NoticeListActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(HomeActivity.this, MessageListActivity.class);
							startActivity(intent);
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Lists only the categories whose count is positive, so row positions shift. The click is
	 * therefore matched by finding each label inside the chosen text. For example, with message
	 * count 4 and task count 1, the rows are the message row and the task row, and which = 1 finds
	 * the task label and opens TaskActivity. With every count at zero the dialog has no rows.
	 */
	public void doFeedsAction() {
		final Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		final List<String> choices = new ArrayList<String>();
		if (newBottleFeedCount > 0)
			choices.add(newBottleFeedCount + getString(R.string.bottle_txt_new_bottle_feed));
		if (newExchangeFeedCount > 0)
			choices.add(newExchangeFeedCount + getString(R.string.bottle_txt_new_exchange_feed));
		if (newNoticeCount > 0)
			choices.add(newNoticeCount + getString(R.string.bottle_txt_notice_list));
		if (newMessageCount > 0)
			choices.add(newMessageCount + getString(R.string.bottle_txt_message_list));
		if (newMaybeKownCount > 0)
			choices.add(newMaybeKownCount + getString(R.string.bottle_txt_new_maybe_kown));
		if (newPicFeedCount > 0)
			choices.add(newPicFeedCount + getString(R.string.photo_txt_new_picfeed));
		if (new_task_count > 0)
			choices.add(new_task_count + getString(R.string.task_txt_new));
		
		String[] items = choices.toArray(new String[choices.size()]);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The checks run in this order, so if one label text contained another,
						// the earlier branch would win.
						if (choices.get(which).indexOf(getString(R.string.bottle_txt_new_bottle_feed)) != -1) {
							BottleFragment.mode = 1;
							mViewPager.setCurrentItem(1);
							bottleFragment.doGetBottleTimeline_Refresh();
						} else if (choices.get(which).indexOf(getString(R.string.bottle_txt_new_exchange_feed)) != -1) {
							ExchangeFragment.mode = 0;
							mViewPager.setCurrentItem(0);
							exchangeFragment.doGetExTimeline_Refresh();
						} else if (choices.get(which).indexOf(getString(R.string.bottle_txt_notice_list)) != -1) {
							Intent intent = new Intent(HomeActivity.this, NoticeListActivity.class);
							startActivity(intent);
						} else if (choices.get(which).indexOf(getString(R.string.bottle_txt_message_list)) != -1) {
							Intent intent = new Intent(HomeActivity.this, MessageListActivity.class);
							startActivity(intent);
						} else if(choices.get(which).indexOf(getString(R.string.bottle_txt_new_maybe_kown)) != -1) {
							Intent intent = new Intent(HomeActivity.this, BottleFriendActivity.class);
							intent.putExtra("from_type", 2);
				        	startActivity(intent);
						} else if(choices.get(which).indexOf(getString(R.string.photo_txt_new_picfeed)) != -1) {
							PhotoTimelineFragment.mode = 0;
							mViewPager.setCurrentItem(2);
							momentFragment.doGetPhotoTimeline_Refresh();
						}else if(choices.get(which).indexOf(getString(R.string.task_txt_new)) != -1) {
							Intent intent = new Intent(HomeActivity.this, TaskActivity.class);
							startActivity(intent);
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Stores the chosen index and forwards it unchanged to the bottle fragment.
	 */
	public void doBottleMenuAction() {
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		bottle_choices = getResources().getStringArray(R.array.bottle_menu_item);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info)
				.setItems(bottle_choices, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						bottle_item = which;
						bottleFragment.doMenuItemSelect(which);
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Stores the chosen index and forwards it unchanged to the exchange fragment.
	 */
	public void doExchangeMenuAction() {
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		exchange_choices = getResources().getStringArray(R.array.exchange_menu_item);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info)
				.setItems(exchange_choices, new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						exchange_item = which;
						exchangeFragment.doMenuItemSelect(which);
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Stores the chosen index and forwards it unchanged to the photo timeline fragment.
	 */
	private void doPhotoMomentMenuAction() {
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		moment_choices = getResources().getStringArray(R.array.moment_menu_item);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info)
				.setItems(moment_choices, new DialogInterface.OnClickListener() {
			
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						moment_item = which;
						momentFragment.doMenuItemSelect(which);
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Holds the page title (tag), the fragment class and its arguments for one pager page.
	 */
	protected final class FragmentInfo {
		private final String tag;
		private final Class<?> clss;
		private final Bundle args;

		protected FragmentInfo(String _tag, Class<?> _class, Bundle _args) {
			tag = _tag;
			clss = _class;
			args = _args;
		}
	}

	/**
	 * Keeps two lists indexed by page position: page descriptions and fragment instances.
	 * Fragments are created eagerly in addFragment, and getItem hands out those instances.
	 */
	class PagerAdapter extends FragmentPagerAdapter implements ViewPagerIndicator.PageInfoProvider {

		private final ArrayList<FragmentInfo> fragments = new ArrayList<FragmentInfo>();
		private Context mContext;
		private ArrayList<Fragment> mfragments;

		public PagerAdapter(FragmentManager fm, Context context) {
			super(fm);
			mfragments = new ArrayList<Fragment>();
			mContext = context;
		}

		public void addFragment(String tag, Class<?> clss, Bundle args) {
			FragmentInfo fragmentInfo = new FragmentInfo(tag, clss, args);
			fragments.add(fragmentInfo);
			Fragment fragment = Fragment.instantiate(mContext, fragmentInfo.clss.getName(), fragmentInfo.args);
			mfragments.add(fragment);
			// Class names are compared so the activity's typed fragment fields point at the new
			// instance.
			if (clss.getName().equals(BottleFragment.class.getName())) {
				HomeActivity.this.bottleFragment = (BottleFragment) fragment;
			} else if(clss.getName().equals(ExchangeFragment.class.getName())) {
				HomeActivity.this.exchangeFragment = (ExchangeFragment) fragment;
			} else if (clss.getName().equals(PhotoTimelineFragment.class.getName())) {
				HomeActivity.this.momentFragment = (PhotoTimelineFragment) fragment;
			}
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// After a restore, FragmentPagerAdapter can return a fragment the FragmentManager
			// already holds instead of calling getItem. The list slot and the activity's typed
			// field are replaced with that instance so later calls reach the attached fragment.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			mfragments.set(position, fragment);
			if (fragment instanceof BottleFragment) {
				HomeActivity.this.bottleFragment = (BottleFragment) fragment;
			} else if (fragment instanceof ExchangeFragment) {
				HomeActivity.this.exchangeFragment = (ExchangeFragment) fragment;
			} else if (fragment instanceof PhotoTimelineFragment) {
				HomeActivity.this.momentFragment = (PhotoTimelineFragment) fragment;
			}
			return fragment;
		}
		
		/**
		 * Skipping super means pages are never detached, so all three fragments stay attached once
		 * created.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are kept; nothing is detached here
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return fragments.get(position).tag;
		}

		@Override
		public Fragment getItem(int pos) {
			return mfragments.get(pos);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public String getTitle(int pos) {
			return fragments.get(pos).tag;
		}
	}
	
	/**
	 * Unbinding and unregistering are wrapped so that an exception from either call is only
	 * printed. The started service keeps running after the unbind.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			ServiceUtils.dout(TAG+" onDestroy");
			isHomeToForwardNum=0;
			if(conn!=null){
				unbindService(conn);
			}
			if(receiver!=null){
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the pushed counts and the latest message text and avatar. Missing integer keys read
	 * as 0. pushNoticeUpdateUI then overwrites these values from PushNoticeInfoTable whenever a
	 * stored row exists.
	 */
	public class PushBroadcastReceiver extends BroadcastReceiver {
		
        @Override
        public void onReceive (Context context, Intent intent) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
            	newBottleFeedCount = bundle.getInt("bottle_feed_count");
        		newExchangeFeedCount = bundle.getInt("exchange_feed_count");
        		newPicFeedCount = bundle.getInt("new_picfeed_count");
        		newMessageCount = bundle.getInt("message_count");
        		newNoticeCount = bundle.getInt("notice_count");
        		newMaybeKownCount = bundle.getInt("newMaybeKownCount");
        		message_content = bundle.getString("message_content");
				message_avatar = bundle.getString("message_avatar");
        		newMaybeKownCount = bundle.getInt("maybe_kown_count");
        		new_task_count = bundle.getInt("new_task_count");
            	pushNoticeUpdateUI();
            }
        }
    }
	
	/**
	 * Reads the stored push row for the current user on a new thread. If the summed counts are
	 * positive, the bottom bar shows the total, the latest text and the avatar. Otherwise the bar
	 * hides and every notification of the app is cancelled. For example, bottle 2 plus message 1
	 * shows "3".
	 */
	public void pushNoticeUpdateUI(){
		new Thread(){
			public void run() {
				long tempWasteTime=System.currentTimeMillis();
				ServiceUtils.dout(TAG+" pushNoticeUpdateUI() start");
				
				PushNoticeInfoTable table=new PushNoticeInfoTable();
				pushInfo=table.getPushNoticeInfo(AppContext.getInstance().getLogin_uid());
				
				if(pushInfo!=null){
					newBottleFeedCount = pushInfo.getNew_btfeed_count();
					newExchangeFeedCount = pushInfo.getNew_exfeed_count();
					newMessageCount = pushInfo.getNew_message_count();
					newPicFeedCount = pushInfo.getNew_picfeed_count();
					newNoticeCount = pushInfo.getNew_notice_count();
					message_content = pushInfo.getMessage_content();
					message_avatar = pushInfo.getMessage_avatar();
					newMaybeKownCount = pushInfo.getNew_maybeknow_count();
					new_task_count=pushInfo.getNew_task_count();
				}
				if (newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount
						+newMaybeKownCount+ newPicFeedCount+new_task_count > 0) {
					// The worker posts the UI step to the main thread, then polls every 20 ms
					// until the posted runnable sets Key to "", so it ends only after the UI has
					// been updated.
					final KeyValuePair isnew = new KeyValuePair(null, null);
					handler.post(new Runnable() {
						@Override
						public void run() {
							bottomLayout.setVisibility(View.VISIBLE);
							contentView.setText(message_content);
							btnCount.setText(String.valueOf(newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount+newMaybeKownCount+ newPicFeedCount+new_task_count));
							imageLoader.displayImage(message_avatar, avatarView, Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
							isnew.Key = "";
						}
					});
					while (isnew.Key == null) {
						try {
							Thread.sleep(20);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					isnew.Key = null;
				} else {
					// Same handshake as above, for the branch that hides the bar and cancels all
					// notifications.
					final KeyValuePair isnew = new KeyValuePair(null, null);
					handler.post(new Runnable() {
						@Override
						public void run() {
							bottomLayout.setVisibility(View.GONE);
							NotificationManager mNotifMan = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							mNotifMan.cancelAll();
							isnew.Key = "";
						}
					});
					while (isnew.Key == null) {
						try {
							Thread.sleep(20);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					isnew.Key = null;
				}
				
				ServiceUtils.dout(TAG+" pushNoticeUpdateUI() end :"+(System.currentTimeMillis()-tempWasteTime));
			};
		}.start();
	}
	
	public TextView getTitleView() {
		return titleView;
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}
	
	/**
	 * Runs loginuser_geocode on a new thread so its network calls stay off the main thread.
	 */
	public void do_loginuser_geocode(){
		new Thread(){
			public void run() {
				loginuser_geocode();
			};
		}.start();
	}
	
	/**
	 * Posts device and client details with the user id and token. Coordinates and the stored
	 * geocode offset are sent only when no geo_update_time is saved or ServiceUtils.twoTimeCompare
	 * accepts the saved time. location_mode is "1" when the network country ISO equals "CN"
	 * ignoring case, and "0" otherwise.
	 */
	public void loginuser_geocode(){
		String url = "https://203.0.113.10/openapi/loginuser_geocode.json";
		HashMap<String, String> paramMaps=new HashMap<String, String>();
		paramMaps.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramMaps.put("login_token", AppContext.getInstance().getLogin_token());
		SharedPreferences preferences = getSharedPreferences("Preferences_userinfo",Context.MODE_APPEND);
		long last_geo_updatetime = preferences.getLong("geo_update_time", 0);
		
		if (last_geo_updatetime == 0 || ServiceUtils.twoTimeCompare(last_geo_updatetime)) {
			String geocode_json=((BottleApplication)getApplication()).get_geo_offset(getResources().getConfiguration().locale.getCountry());
			paramMaps.put("lat", String.valueOf(AppContext.getInstance().getLatitude()));
			paramMaps.put("lng", String.valueOf(AppContext.getInstance().getLongitude()));
			paramMaps.put("geocode_json", geocode_json);
		}
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		countryIso = tm.getNetworkCountryIso();
		String deviceId = DeviceUuidFactory.getDeviceUuid(this);
		if(countryIso != null && countryIso.equalsIgnoreCase("CN")){
			paramMaps.put("location_mode", "1");
		}else{
			paramMaps.put("location_mode", "0");
		}
		
		paramMaps.put("device_token", deviceId);
		paramMaps.put("device_type", android.os.Build.MODEL);
		paramMaps.put("device_provider", android.os.Build.HARDWARE);
		paramMaps.put("device_version", android.os.Build.VERSION.RELEASE);
		paramMaps.put("app_version", Util.getVersionName(this));
		try {
			String result = HttpUtils.doPost(this, url, paramMaps);
			Message msg = null;
			// The reply must hold a "results" object with every key read below; a missing key
			// throws, which is caught, and then no tips message is sent.
			if(!TextUtils.isEmpty(result)){
				JSONObject obj = new JSONObject(result);
				JSONObject resultObj = obj.getJSONObject("results");
				
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				
				SharedPreferences preferences_248 = getSharedPreferences("Preferences_userinfo",Context.MODE_APPEND);
				
				SharedPreferences.Editor editor = preferences_248.edit();  
				String geocode_json_new=resultObj.getString("geocode_json");
				// A new geocode_json is stored together with the current time, which becomes the
				// geo_update_time checked on the next call.
				if(!TextUtils.isEmpty(geocode_json_new)){
					editor.putString("geocode_json", geocode_json_new);  
					editor.putLong("geo_update_time", System.currentTimeMillis());
				}
				
				editor.commit(); 
				
				
				LoginUserTipsEntry tipsEntry = new LoginUserTipsEntry();
				tipsEntry.setTips_picurl(resultObj.getString("tips_picurl"));
				tipsEntry.setTips_desc(resultObj.getString("tips_desc"));
				tipsEntry.setTips_button(resultObj.getString("tips_button"));
				tipsEntry.setTips_target(resultObj.getString("tips_target"));
				tipsEntry.setTips_url(resultObj.getString("tips_url"));
				tipsEntry.setTips_more(resultObj.getInt("tips_more"));
				// tips_more is also written into AppContext, because resetMenuDrawBadge and
				// login_success read the red-dot state from there.
				AppContext.getInstance().setTips_more(resultObj.getInt("tips_more"));
				if(!TextUtils.isEmpty(tipsEntry.getTips_picurl())){
					// The picture is downloaded on this worker thread before login_success is
					// sent, so handleMessage can show it without network access.
					Bitmap imageBitmap = HttpUtils.getBitmapFromUrl(this, tipsEntry.getTips_picurl());
					tempBitmap = imageBitmap;
				}
				msg=handler.obtainMessage(login_success, tipsEntry);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Written by the loginuser_geocode thread and read by the login_success handler. It is not
	 * cleared when a later reply has no picurl, but that branch hides the image view.
	 */
	Bitmap tempBitmap=null;
	
	/**
	 * Dispatch target for UICore tasks: get_more_user_info fetches badge counts, and
	 * EXEU_GEOCODE_URL_SUCCESS calls the tips URL passed as obj.
	 */
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
			case get_more_user_info:
				getMoreUserInfo();
				break;
			case EXEU_GEOCODE_URL_SUCCESS:
				loginuserGeocodeUrl((String)obj);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// The drawer toggle is synced here so its icon matches a drawer state restored before this
		// point.
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}
	
	/**
	 * The drawer toggle consumes the home button first. action_settings refreshes the timeline of
	 * the selected tab and then still falls through to super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up should open or close the drawer.
		// ActionBarDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle action buttons
		switch(item.getItemId()) {
			case R.id.action_settings:
				if(mIndicator.mSelectedTabIndex==0){
					exchangeFragment.doGetExTimeline_Refresh();
				}else if(mIndicator.mSelectedTabIndex==1){
					loadEmotions();
					bottleFragment.doGetBottleTimeline_Refresh();
				}else if(mIndicator.mSelectedTabIndex==2){
					momentFragment.doGetPhotoTimeline_Refresh();
				}
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// If the nav drawer is open, hide action items related to the content view
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		// The drawer callbacks call invalidateOptionsMenu, so the action item hides while the
		// drawer is open and returns when it closes.
		menu.findItem(R.id.action_settings).setVisible(!drawerOpen);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu items for use in the action bar
	    getMenuInflater().inflate(R.menu.mobi_title_menu, menu);
	    return true;
	}
	 
	/**
	 * Builds the tips popup once. It is focusable, its width is the screen width minus 120 (720
	 * gives 600), and its background is transparent, so handleMessage only fills its text and
	 * image and shows it.
	 */
	private void initPopuwindow() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loginuser_geocode_popuwindow, null);
		iv_login_geocode = (ImageView) view.findViewById(R.id.iv_login_geocode);
		tv_login_geocode = (TextView) view.findViewById(R.id.tv_login_geocode_desc);
		bt_login_geocode = (Button) view.findViewById(R.id.bt_login_geocode_button);
		pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setWidth(CanvasWidth-120);
		pop.setAnimationStyle(R.style.AnimationPreview);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pop.setBackgroundDrawable(dw);
		pop.update();
	}
	
	/**
	 * Appends the server-supplied path to the API base and adds client type, language, id and
	 * token. success equal to 1 sends successmsg as EXEU_GEOCODE_URL_SUCCESS; any other value
	 * sends errmsg as login_error. Either one is toasted only if non-empty, and a null reply sends
	 * nothing.
	 */
	private void loginuserGeocodeUrl(String net_url){
		StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/"+net_url);
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
	
		ServiceUtils.dout("loginuserGeocodeUrl url:"+net_url);
		try {
			String results=HttpUtils.doGet(url.toString());
			ServiceUtils.dout("loginuserGeocodeUrl result:"+results);
			if(results!=null){
				JSONObject obj= new JSONObject(results);
				JSONObject resultObj=obj.getJSONObject("results");
				
				int success=resultObj.getInt("success");
				String errmsg=resultObj.getString("errmsg");
				String successmsg=resultObj.getString("successmsg");
				
				if(success==1){
					Message message=handler.obtainMessage(EXEU_GEOCODE_URL_SUCCESS, successmsg);
					handler.sendMessage(message);
				}else{
					Message message=handler.obtainMessage(login_error, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * List adapter for the upload chooser. Row 0 gets a blue background with white text and every
	 * other row the plain background with black text. Both branches set the style, so a recycled
	 * row never keeps the wrong look.
	 */
	public class MenuAdapter extends BaseAdapter {

		private String[] titleList;

		  public MenuAdapter(String[] pokeList) {
			  titleList=pokeList;
		  }

		  @Override
		  //返回值为Adapter中选项的个数
		  public int getCount() {
			  return titleList.length;
		  }

		  @Override
		  //返回值为Adapter中的选项对象
		  public Object getItem(int arg0) {
			  return titleList[arg0];
		  }

		  @Override
		  //返回值为该选项的ID，这里我们直接让它返回选项的位置吧
		  public long getItemId(int position) {
			  return position;
		  }

		  @Override

		  //在这里要实现的内容是：返回值为Adapter中的一个View对象，这个方法决定了怎样展示数据
		  public View getView(int position, View convertView, ViewGroup parent) {

		    ViewHolder holder;
			
	        // A recycled row already carries its ViewHolder in its tag; a new row is inflated and
	        // tagged once.
	        if (convertView != null) {
	            holder = (ViewHolder) convertView.getTag();
	        } else {
	        	convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_list_item, null);
	            holder = new ViewHolder();
	            holder.tv_poke_title = (TextView) convertView.findViewById(R.id.tv_menu_title);
	            convertView.setTag(holder);
	        }
	        if(position==0){
	        	holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg_blue);
	        	holder.tv_poke_title.setTextColor(getResources().getColor(android.R.color.white));
	        } else {
	        	holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg);
	        	holder.tv_poke_title.setTextColor(getResources().getColor(android.R.color.black));
	        }
	        holder.tv_poke_title.setText(titleList[position]);
		   
		    return convertView;

		  }

		  /**
		   * Caches the title view of a row so recycled rows skip findViewById.
		   */
		  public class ViewHolder {
		        TextView tv_poke_title;
		    }
	}
}
