/*
 * Drives the home screen's friend tab, which shows one reused pull-to-refresh list for three
 * feeds: bottle friends, maybe-know users, and the user's own friends, optionally filtered by
 * group. A request goes through UICore.eventTask into execute, which calls a fetcher that does an
 * HTTP GET, parses the JSON with Gson or JSONObject and posts a message code to handler.
 * handleMessage then swaps the list adapter, shows empty-state tips or toasts, or starts a target
 * activity. The state field records which feed is on screen, so pull-to-refresh and scroll-to-end
 * paging fetch the right one, and page holds the next page number shared by all three feeds. It
 * also checks send-bottle permission, exchange status, album visibility and friend-application
 * status before opening the matching screens.
 */
package com.veldatra.bottle.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.R;
import com.veldatra.bottle.adapter.BTFriendListAdapter;
import com.veldatra.bottle.adapter.GroupFriendAdapter;
import com.veldatra.bottle.adapter.MaybeKnowFriendListAdapter;
import com.veldatra.bottle.adapter.MyFriendListAdapter;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.db.LanguageConfigTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.BottleFriendEntry;
import com.veldatra.bottle.domain.BottleFriendInfo;
import com.veldatra.bottle.domain.GroupFriendEntry;
import com.veldatra.bottle.domain.LanguageConfig;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.MaybeFriendEntry;
import com.veldatra.bottle.domain.MaybeKnowFriendInfo;
import com.veldatra.bottle.domain.MyFriendEntry;
import com.veldatra.bottle.domain.MyFriendInfo;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.AlbumsActivity;
import com.veldatra.bottle.ui.BindInviteActivity;
import com.veldatra.bottle.ui.ChooseBottleActivity;
import com.veldatra.bottle.ui.ChooseLocationTabsActivity;
import com.veldatra.bottle.ui.ExchangeInfoDetailActivity;
import com.veldatra.bottle.ui.ExchangePicDetailActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.ManagerGroupActivity;
import com.veldatra.bottle.ui.SettingActivity;
import com.veldatra.bottle.ui.ThrowBottleSettingActivity;
import com.veldatra.bottle.ui.UserSpaceActivity;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.MenuDialog;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements BasicUIEvent so UICore.eventTask can call back execute, Handler.Callback so results
 * posted by the fetchers arrive in handleMessage, and OnScrollListener to detect when the list
 * reaches its end. The int constants below serve both as task codes passed to execute and as
 * message codes handled by handleMessage, so handler codes must stay distinct from each other.
 */
public class FriendFragment extends Fragment implements BasicUIEvent,
		Handler.Callback, OnClickListener, OnScrollListener {
	private static final String TAG = FriendFragment.class.getSimpleName();

	/**
	 * method:get_btfs_list.json
	 */
	private static final int EXEU_GET_BTFRIEND_LIST = 0;
	/**
	 * Posted with the server's errmsg or an exception string in msg.obj; it also stops the refresh
	 * spinner and hides the footer, since both the first load and load-more post it.
	 */
	private static final int EXEU_GET_BTFRIEND_LIST_FAILED = 1;
	/**
	 * Posted when the first page parses but its list is null or empty; it shows the no-data tip
	 * instead of rows.
	 */
	private static final int EXEU_GET_BTFRIEND_LIST_NO_DATA = 37;
	/**
	 * Task code for fetching the next bottle-friend page, message code carrying that page's
	 * entries in msg.obj, and the state value that keeps paging on this feed.
	 */
	private static final int EXEU_GET_BTFRIEND_TIMELINE_MORE = 10;
	/**
	 * Posted by all three load-more fetchers when the next page is empty; the handler only hides
	 * the footer and holds the scroll position.
	 */
	private static final int EXEU_GET_BTFRIEND_TIMELINE_NOTHING = 18;
	
	/**
	 * method:get_maybeknows_list.json
	 */
	public static final int EXEU_GET_MAYBEKONW_LIST = 2;
	/**
	 * Carries the server errmsg for a toast.
	 */
	private static final int EXEU_GET_MAYBEKONW_LIST_FAILED = 3;
	/**
	 * Shows the maybe-know empty-state tip with the invite button.
	 */
	private static final int EXEU_GET_MAYBEKONW_LIST_NODATA = 36;
	/**
	 * Both a task and a message code; the fetcher has already appended the new page to
	 * maybeFriendEntries when this message arrives.
	 */
	public static final int EXEU_GET_MAYBEKONW_LIST_MORE = 19;
	
	/**
	 * method:get_friends_list.json
	 */
	public static final int EXEU_GET_MYFRIEND_LIST = 4;
	/**
	 * Carries the server errmsg for a toast.
	 */
	private static final int EXEU_GET_MYFRIEND_LIST_FAILED = 5;
	/**
	 * Shows the my-friends empty-state tip.
	 */
	private static final int EXEU_GET_MYFRIEND_LIST_NO_DATA = 38;
	/**
	 * Both a task and a message code; the fetcher has already appended the new page to
	 * myFriendEntries.
	 */
	public static final int EXEU_GET_MYFRIEND_LIST_MORE = 20;
	
	/**
	 * method:get_sendsinglebt_priv.json
	 */
	private static final int EXEU_GET_BOTTLE_PRIV_OPERATION = 6;
	/**
	 * Permission granted; the message Bundle carries type, btid and reason, and handling it opens
	 * the throw-method dialog.
	 */
	private static final int EXEU_SEND_BOTTLE_PRIV_SUCCESS = 7;
	/**
	 * Permission refused; msg.obj holds the server's reason, shown as a toast.
	 */
	private static final int EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE = 8;
	/**
	 * Request not authorised; msg.obj holds errmsg.
	 */
	private static final int EXEU_SEND_BOTTLE_PRIV_FAILED = 9;

	/**
	 * Task code only; execute runs checkVisible with the stored ouid.
	 */
	private static final int EXEU_GOTO_TA_ALBUM = 11;
	/**
	 * Task code only; execute runs getHasExs with the stored exsType and ouid.
	 */
	private static final int EXEU_GOTO_EXCHANGE = 12;
	/**
	 * Posted when get_has_exs answers authok 0, with errmsg for a toast.
	 */
	private static final int INIT_HAS_EXS_ERROR = 13;
	/**
	 * No info exchange exists yet, so the info-exchange application screen opens.
	 */
	private static final int INIT_HAS_EXS_PROFILE = 14;
	/**
	 * No photo exchange exists yet, so the photo-exchange application screen opens.
	 */
	private static final int INIT_HAS_EXS_PHOTO = 15;
	/**
	 * An info exchange exists, so its detail screen opens at page 1.
	 */
	private static final int EXEU_GOTO_PROFILE = 16;
	/**
	 * A photo exchange exists, so its detail screen opens at page 1.
	 */
	private static final int EXEU_GOTO_PHOTO = 17;
	
	/**
	 * method:check_friendapply.json
	 */
	private static final int EXEU_CAN_NOT_ADD_FRIEND = 22;
	/**
	 * check_result 1: a toast with the server msg, then UserSpaceActivity opens for the stored
	 * ouid.
	 */
	private static final int EXEU_CHECK_FRIEND_SUCCESS = 23;
	/**
	 * Task code only; execute runs CheckFriendApply with the stored ouid.
	 */
	private static final int EXEU_CHECK_FRIEND = 24;
	/**
	 * check_result 2: the friend-application screen opens.
	 */
	private static final int EXEU_ALLOW_ADD_FRIEND = 25;
	
	/**
	 * method:push_notice.json
	 */
	private static final int EXEU_PUSH_NOTICE = 35;
	
	/**
	 * Friend check not authorised; msg.obj holds errmsg.
	 */
	private static final int EXEU_CHECK_FRIEND_FAILED = 21;

	/**
	 * Posted by doExchange when the logged-in user's basic info is not filled in, before any
	 * network call.
	 */
	private final int user_baseinfo_notfull = 100;
	/**
	 * Passed to activity.showChoseMes together with the basic-info tip, not to handler.
	 */
	private final int complete_info = 1;
	
	/**
	 * execute re-posts this code to handler with the task's data object as msg.obj.
	 */
	private final int throw_bottle_init_location = 26;
	
	/**
	 * 自己类型与当前访问页
	 */
	private int adapter_type;
	/**
	 * Holds the list or MORE code of the feed on screen (0/10, 2/19 or 4/20); refresh, paging and
	 * the scroll listener all branch on it.
	 */
	private int state;

	/**
	 * 扣取瓶子相关属性
	 */
	private int btId;
	/**
	 * btTypeId and btId are stored by doSendSingleBtPri for execute to read, because the task is
	 * queued with no data of its own.
	 */
	private int btTypeId;

	/**
	 * 交换访问个人详细页属性
	 */
	private int ouid;
	/**
	 * 交换属性
	 */
	private int exsType;

	/**
	 * Created in onCreate with this fragment as its callback; every fetcher posts through it.
	 */
	private Handler handler = null;

	/**
	 * Last parsed first-page responses; the load-more fetchers overwrite myfriendInfo but keep
	 * their bottle and maybe-know pages in locals.
	 */
	private BottleFriendInfo bottleFriendInfo = null;
	private MyFriendInfo myfriendInfo = null;
	
	/**
	 * 数据类主界面
	 */
	private FrameLayout mContentView = null;
	/**
	 * list
	 */
	private CustomListView listView;
	/**
	 * Footer row added to the list; it is made visible when paging starts and hidden when a page
	 * arrives, fails or comes back empty.
	 */
	private View loadMoreView;
	/**
	 * firstVisibleItem + visibleItemCount from the last onScroll, one past the last visible
	 * position including header rows; paging compares it with the list length.
	 */
	private int visibleLastIndex;
	/**
	 * Number of rows visible at the last onScroll; subtracted from visibleLastIndex to get the
	 * first visible row when the position is restored.
	 */
	private int visibleItemCount;
	/**
	 * 1-based page number sent with count=20; it is reset to 1 on refresh and menu switches and
	 * incremented before each load-more, and one counter serves all three feeds.
	 */
	private int page = 1;

	/**
	 * Activity
	 */
	private HomeActivity activity;

	/**
	 * 缺省界面
	 */
	private RelativeLayout mNoDataTipsLayout;
	/**
	 * Text views and button inside the header's no-data block; each empty-state branch rewrites
	 * their text and click target.
	 */
	private TextView mNoDataTipsText1;
	private TextView mNoDataTipsText2;
	private TextView mNoDataTipsButton;
	/**
	 * Header row holding both the no-data block and the profile-completion strip; the handler
	 * finds child views in it on every message.
	 */
	private View mheaderView;

	/**
	 * One adapter per feed; handleMessage attaches the one matching state and notifies it after a
	 * page is appended.
	 */
	private BTFriendListAdapter mBtfriendAdapter = null;
	private GroupFriendAdapter groupAdapter = null;
	private MyFriendListAdapter myFriendAdapter;
	private MaybeKnowFriendListAdapter maybeFriendAdapter;
	/**
	 * Backing lists for the adapters; first-page fetchers replace them and load-more fetchers
	 * append to them.
	 */
	private List<BottleFriendEntry> mBtFriendList = null;
	private List<MaybeFriendEntry> maybeFriendEntries = null;
	private List<MyFriendEntry> myFriendEntries = null;
	private List<GroupFriendEntry> groups_list = null;
	
	/**
	 * List inside the group popup; showPopupWindow gives it a fresh GroupFriendAdapter each time.
	 */
	private ListView list_Contact;
	private PopupWindow popupWindow;

	/**
	 * Menu labels built by getFriendsList: three fixed entries, one per group, then manage groups.
	 * With two groups A and B it reads [bottle friends, maybe know, all friends, A, B, manage],
	 * length 6.
	 */
	public String[] groupNames;
	/**
	 * Index picked last in the group dialog.
	 */
	public int groupItem;
	/**
	 * Set once the list view exists and a feed has been loaded; onCreateView then reuses listView,
	 * and onResume stops auto-loading bottle friends.
	 */
	public boolean init;
	/**
	 * Group filter sent as groupid; -1 means all friends and is restored when "all friends" is
	 * picked.
	 */
	private int groupid = -1;

	public int getState() {
		return state;
	}

	/**
	 * Lets the host change which feed refresh and paging target.
	 */
	public void setState(int state) {
		this.state = state;
	}

	/**
	 * setRetainInstance keeps this instance across activity recreation, so the list view, lists
	 * and init survive; onCreateView relies on that when init is true.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ServiceUtils.dout(TAG + " onCreate");
		setRetainInstance(true);

		// The host must be HomeActivity, otherwise the cast throws.
		activity = (HomeActivity) getActivity();
		// A Handler made here binds to the looper of the thread running onCreate, the main thread,
		// so handleMessage can touch views.
		handler = new Handler(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ServiceUtils.dout(TAG + " onCreateView");
		// Fetched again because a retained fragment may now sit in a new HomeActivity.
		activity = (HomeActivity) getActivity();
		// mainView is the frame the handler clears and refills with listView.
		View view = inflater.inflate(R.layout.root_layout, null);
		mContentView = (FrameLayout) view.findViewById(R.id.mainView);

		// The list, footer and header are built once; on later calls the retained listView is
		// detached from its old parent, since a view can have only one parent and handleMessage
		// adds it to mContentView.
		if (!init) {
			listView = (CustomListView) LayoutInflater.from(activity).inflate(
					R.layout.main_refresh_list, null);
			loadMoreView = inflater.inflate(
					R.layout.refreshable_list_footer, null);
			// The footer stays hidden until onScrollStateChanged starts a load-more.
			loadMoreView.setVisibility(View.GONE);
			listView.addFooterView(loadMoreView);
			listView.setOnScrollListener(this);
			mheaderView = LayoutInflater.from(activity).inflate(
					R.layout.friend_list_header, null);
			mNoDataTipsLayout = (RelativeLayout) mheaderView
					.findViewById(R.id.rl_nodata_tip);
			mNoDataTipsText1 = (TextView) mheaderView
					.findViewById(R.id.tv_nodata_tips);
			mNoDataTipsText2 = (TextView) mheaderView
					.findViewById(R.id.tv_nodata_tips_2);
			mNoDataTipsButton = (TextView) mheaderView
					.findViewById(R.id.bt_nodata_try);
			// The header is added before any setAdapter call, which ListView requires on older
			// Android versions.
			listView.addHeaderView(mheaderView);
		} else if (listView.getParent() != null) {
			((ViewGroup) listView.getParent()).removeView(listView);
		}
		
		// Pull-to-refresh restarts at page 1 and reloads the feed named by state; list and MORE
		// states map to the same feed, so after paging my friends (state 20) it queues
		// EXEU_GET_MYFRIEND_LIST.
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						page = 1;
						if (state == 0 || state == 10) {
							UICore.eventTask(FriendFragment.this, activity, EXEU_GET_BTFRIEND_LIST, null, null);
						}
						if (state == 2 || state == 19) {
							UICore.eventTask(FriendFragment.this, activity, EXEU_GET_MAYBEKONW_LIST, null, null);
						}
						if (state == 4 || state == 20) {
							UICore.eventTask(FriendFragment.this, activity, EXEU_GET_MYFRIEND_LIST, null, null);
						}
					}
				});

		// Rebuilt on every onCreateView, so list_Contact always belongs to a popup made for the
		// current activity.
		initPopupWindow();
		return view;

	}
	
	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		ServiceUtils.dout(TAG + " onPause");
	}

	/**
	 * AppContext flags set elsewhere can ask to open the maybe-know or my-friends feed; each flag
	 * is cleared after use so it acts once, and init is set first so no bottle-friend load
	 * follows.
	 */
	@Override
	public void onResume() {
		super.onResume();
		ServiceUtils.dout(TAG + " onResume");
		if (AppContext.getInstance().isGotoMaybeKown()) {
			init = true;
			activity.getResources().getStringArray(R.array.friend_menu_item);
			doMenuItemSelect(1);
			AppContext.getInstance().setGotoMaybeKown(false);
		} else if (AppContext.getInstance().isGotoMyfriend()) {
			init = true;
			activity.getResources().getStringArray(R.array.friend_menu_item);
			doMenuItemSelect(0);
			AppContext.getInstance().setGoToMyfriend(false);
		}else if (!init) {
			UICore.eventTask(FriendFragment.this, activity, EXEU_GET_BTFRIEND_LIST, "", null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ServiceUtils.dout(TAG + " onDestory");
	}

	/**
	 * Runs on the main thread for every posted code. It first redraws the header's profile strip,
	 * then acts on msg.what; any exception is caught and printed so a bad message does not crash
	 * the screen. It returns false, which also lets the Handler's own handleMessage run, and that
	 * does nothing for the plain Handler made in onCreate.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		try {
			setHeaderVisible();
			LanguageConfig languageCon;
			RelativeLayout mProfileInfo;
			View line_profile_bottle;
			switch (msg.what) {
			/**************** Handler UI consts ****************/
			case EXEU_CHECK_FRIEND_FAILED:
			// Each of these codes carries a String in msg.obj that is only shown as a toast.
			case EXEU_GET_MAYBEKONW_LIST_FAILED:
			case EXEU_GET_MYFRIEND_LIST_FAILED:
			case EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE:
			case EXEU_SEND_BOTTLE_PRIV_FAILED:
			case INIT_HAS_EXS_ERROR:
				activity.onToast((String) msg.obj);
				break;
			case EXEU_GET_BTFRIEND_LIST_FAILED:
				listView.onRefreshComplete();
				loadMoreView.setVisibility(View.GONE);
				activity.onToast((String) msg.obj);
				break;
			// Sets the selection to the first visible row, so the list stays where it was: first
			// visible 12 with 8 rows gives visibleLastIndex 20, and 20 − 8 = 12.
			case EXEU_GET_BTFRIEND_TIMELINE_NOTHING:
				loadMoreView.setVisibility(View.GONE);
				listView.setSelection(visibleLastIndex - visibleItemCount);
				break;
			case EXEU_CHECK_FRIEND_SUCCESS:
				activity.onToast((String) msg.obj);
				Intent userIntent = new Intent(activity,UserSpaceActivity.class);
				userIntent.putExtra("ouid", ouid);
				startActivity(userIntent);
				break;
			// Shows the bottle-friend feed, records it in state and adapter_type, and marks the
			// fragment initialised.
			case EXEU_GET_BTFRIEND_LIST:
				adapter_type = EXEU_GET_BTFRIEND_LIST;
				mNoDataTipsLayout.setVisibility(View.GONE);
				state = EXEU_GET_BTFRIEND_LIST;
				mContentView.removeAllViews();
				
				// Fewer than 10 entries means no further page is expected, so the footer stays
				// hidden.
				if (mBtFriendList!=null && mBtFriendList.size()<10) {
					loadMoreView.setVisibility(View.GONE);
				}
				
				listView.setAdapter(mBtfriendAdapter);
				mContentView.addView(listView);
				listView.onRefreshComplete();
				init = true;
				// getPushNotice does network work, so it runs on a new thread and posts
				// EXEU_PUSH_NOTICE back when done.
				new Thread(){
					public void run() {
						getPushNotice();
					};
				}.start();
				break;
			// maybeFriendEntries is non-empty here, because this code is posted only after a
			// non-empty fetch or from doMenuItemSelect's non-empty cache check.
			case EXEU_GET_MAYBEKONW_LIST:
				adapter_type = EXEU_GET_MAYBEKONW_LIST;
				mNoDataTipsLayout.setVisibility(View.GONE);
				state = EXEU_GET_MAYBEKONW_LIST;
				mContentView.removeAllViews();
				mContentView.addView(listView);
				listView.setAdapter(maybeFriendAdapter);
				if (maybeFriendEntries.size()<10) {
					listView.onRefreshComplete();
					loadMoreView.setVisibility(View.GONE);
				}
				listView.onRefreshComplete();
				new Thread(){
					public void run() {
						getPushNotice();
					};
				}.start();
			    break;
			// The entries were appended by the fetcher. The selection moves to one past the first
			// visible row: first visible 12 and 8 rows give 20 − 8 + 1 = 13.
			case EXEU_GET_MAYBEKONW_LIST_MORE:
				state = EXEU_GET_MAYBEKONW_LIST_MORE;
				loadMoreView.setVisibility(View.GONE);
				maybeFriendAdapter.notifyDataSetChanged();
			    listView.setSelection(visibleLastIndex - visibleItemCount+1);
			    break;
			// getFriendsList posts this only for a non-empty list, and the menu methods only when
			// the cached list is non-empty, so size() is safe here.
			case EXEU_GET_MYFRIEND_LIST:
				adapter_type = EXEU_GET_MYFRIEND_LIST;
				mNoDataTipsLayout.setVisibility(View.GONE);
				state = EXEU_GET_MYFRIEND_LIST;
				mContentView.removeAllViews();
				if (myFriendEntries.size()<10) {
					listView.onRefreshComplete();
					loadMoreView.setVisibility(View.GONE);
				}
				// The adapter is detached and the list relaid out before myFriendAdapter is
				// attached, and the list is added to the frame after.
				listView.setAdapter(null);
				listView.requestLayout();
				listView.invalidate();
				listView.setAdapter(myFriendAdapter);
				listView.onRefreshComplete();
				mContentView.addView(listView);
				break;
			// Same scroll restore as the other load-more branches; myFriendEntries was already
			// extended by getMoreFriendsList.
			case EXEU_GET_MYFRIEND_LIST_MORE:
				state = EXEU_GET_MYFRIEND_LIST_MORE;
				loadMoreView.setVisibility(View.GONE);
				myFriendAdapter.notifyDataSetChanged();
				listView.setSelection(visibleLastIndex - visibleItemCount+1);
				break;
			// Builds the throw-method dialog from the bottle type's stored location setting. A
			// value above 1 adds the third "search" option, so 2 gives three choices and 1 gives
			// two. Any lookup failure, such as an unknown type, is caught and no dialog appears.
			case EXEU_SEND_BOTTLE_PRIV_SUCCESS:
				Bundle bundle = msg.getData();
				try {
					BottleTypeTable table = new BottleTypeTable();
					int locationSelected = table.getBottleType(bundle.getInt("type")).getBttype_location_select();
					String[] choices;
					
					if (locationSelected > 1) {
						choices = new String[] { getString(R.string.choose_location_quick_throw), getString(R.string.choose_location_here_throw), getString(R.string.choose_location_search_throw)};
					}else{
						choices = new String[] { getString(R.string.choose_location_quick_throw), getString(R.string.choose_location_here_throw)};
					}
					chooseAction(choices,locationSelected,bundle.getInt("type"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case EXEU_CAN_NOT_ADD_FRIEND:
				activity.onToast((String) msg.obj);
				break;
			// ExpandEditActivity opens in reply_infoex mode with the apply sub-type for the stored
			// ouid.
			case INIT_HAS_EXS_PROFILE:
				Intent intentProfile = new Intent(activity, ExpandEditActivity.class);
				Bundle bundleProfile = new Bundle();
				bundleProfile.putString("from_type", "reply_infoex");
				bundleProfile.putInt("ouid", ouid);
				bundleProfile.putString("reply_infoex_type", "apply");
				intentProfile.putExtras(bundleProfile);
				startActivity(intentProfile);
				break;
			// ExpandEditActivity opens in apply_picex mode for the stored ouid.
			case INIT_HAS_EXS_PHOTO:
				Intent intentPhoto = new Intent(activity, ExpandEditActivity.class);
				Bundle bundlePhoto = new Bundle();
				bundlePhoto.putString("from_type", "apply_picex");
				bundlePhoto.putInt("ouid", ouid);
				intentPhoto.putExtras(bundlePhoto);
				startActivity(intentPhoto);
				break;
			// Uses activity.startActivity rather than the fragment's, passing ouid and page 1.
			case EXEU_GOTO_PROFILE:
				Intent intentExchangePro = new Intent(activity, ExchangeInfoDetailActivity.class);
				intentExchangePro.putExtra("ouid", ouid);
				intentExchangePro.putExtra("page", 1);
				activity.startActivity(intentExchangePro);
				break;
			case EXEU_GOTO_PHOTO:
				Intent intentExchangePic = new Intent(activity, ExchangePicDetailActivity.class);
				intentExchangePic.putExtra("ouid", ouid);
				intentExchangePic.putExtra("page", 1);
				activity.startActivity(intentExchangePic);
				break;
			// ExpandEditActivity opens in apply_friend mode for the stored ouid.
			case EXEU_ALLOW_ADD_FRIEND:
				Intent applyIntent1 = new Intent(activity,ExpandEditActivity.class);
				Bundle bundleFriend1 = new Bundle();
				bundleFriend1.putString("from_type", "apply_friend");
				bundleFriend1.putInt("ouid", ouid);
				applyIntent1.putExtras(bundleFriend1);
				startActivity(applyIntent1);
				break;
			// Unlike the other load-more codes, the new bottle-friend entries arrive in msg.obj
			// and are appended here, on the main thread.
			case EXEU_GET_BTFRIEND_TIMELINE_MORE:
				state = EXEU_GET_BTFRIEND_TIMELINE_MORE;
				mBtFriendList.addAll((List<BottleFriendEntry>) msg.obj);
				loadMoreView.setVisibility(View.GONE);
				mBtfriendAdapter.notifyDataSetChanged();
				listView.setSelection(visibleLastIndex - visibleItemCount+1);
				break;
			// No maybe-know users. state points back at the list code so refresh retries it, the
			// adapter is removed, and the header shows the no-data block with an invite button. If
			// basic info is unfilled, the profile strip also shows, with the maybe-know tip texts
			// replacing the ones setHeaderVisible wrote at the start of this call.
			case EXEU_GET_MAYBEKONW_LIST_NODATA:
				state = EXEU_GET_MAYBEKONW_LIST;
				listView.setAdapter(null);
				mContentView.removeAllViews();
				mContentView.addView(listView);
				languageCon = new LanguageConfigTable().getBottleLanguageConfig();
				
				mProfileInfo = (RelativeLayout) mheaderView.findViewById(R.id.rl_friend_profile);
				line_profile_bottle = (View)mheaderView.findViewById(R.id.line_profile_bottle);
				LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
				LoginUserInfoEntry loginUserInfoEntry = loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
				// basicinfo_fullfill 0 means the profile is incomplete; a missing user row hides
				// the strip.
				if (loginUserInfoEntry!=null&&loginUserInfoEntry.getBasicinfo_fullfill() == 0) {
					mProfileInfo.setVisibility(View.VISIBLE);
					line_profile_bottle.setVisibility(View.VISIBLE);
					ImageView img_head = (ImageView) mheaderView.findViewById(R.id.iv_author_photo);
					LoginUserInfoTable userInfoTable=new LoginUserInfoTable();
					if (userInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid())!=null) {
						String avatar=userInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid()).getAvatar();
						if (!TextUtils.isEmpty(avatar)) {
							activity.imageLoader.displayImage(avatar, img_head, Utility.getOptions_avatar(),Utility.getImageLoadingListenerInstance());
						}
					}
					ImageView img_Profile = (ImageView) mheaderView.findViewById(R.id.iv_profile_info);
					img_Profile.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							Intent settingIntent = new Intent(activity,SettingActivity.class);
							startActivity(settingIntent);
						}
					});
					String setUpTips1 = languageCon.getWithout_maybeknow_tip();
					String setUpTips2 = languageCon.getWithout_maybeknow_tip_setup();
					TextView tvProfileTipTitle = (TextView)mheaderView.findViewById(R.id.tv_friend_profile_tips);
					tvProfileTipTitle.setText(setUpTips1);
					TextView tvProfileTips = (TextView) mheaderView.findViewById(R.id.tv_friend_profile_tips_2);
					tvProfileTips.setText(setUpTips2);
					Button bt_profile = (Button) mheaderView.findViewById(R.id.bt_friend_profile_try);
					bt_profile.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View paramView) {
							Intent settingIntent2 = new Intent(activity,SettingActivity.class);
							startActivity(settingIntent2);
						}
					});
				}else{
					mProfileInfo.setVisibility(View.GONE);
					line_profile_bottle.setVisibility(View.GONE);
				}
				
				// The tip text comes from the stored language config, and the button label from
				// TextUtil.R.
				mNoDataTipsLayout.setVisibility(View.VISIBLE);
				String maybeKnowTips1 = languageCon.getWithout_maybeknow_tip();
				String maybeknowTips2 = languageCon.getWithout_maybeknow_tip_invite();
				mNoDataTipsText1.setText(maybeKnowTips1);
				mNoDataTipsText2.setText(maybeknowTips2);
				mNoDataTipsButton.setText(TextUtil.R("friend_nodata_tip_bt_maybeknow"));
				mNoDataTipsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						Intent intent = new Intent(activity, BindInviteActivity.class);
						startActivity(intent);
					}
				});
				break;
			// No bottle friends: the empty tip's button opens ChooseBottleActivity in "try" mode.
			case EXEU_GET_BTFRIEND_LIST_NO_DATA:
				state = EXEU_GET_BTFRIEND_LIST;
				listView.setAdapter(null);
				mContentView.removeAllViews();
				mContentView.addView(listView);
				languageCon = new LanguageConfigTable().getBottleLanguageConfig();
				
				mNoDataTipsLayout.setVisibility(View.VISIBLE);
				
				String bottlefriendTips1 = languageCon.getWithout_btfriend_tip();
				String bottlefriendTips2 = languageCon.getWithout_btfriend_tip_2();
				mNoDataTipsText1.setText(bottlefriendTips1);
				mNoDataTipsText2.setText(bottlefriendTips2);
				mNoDataTipsButton.setText(TextUtil.R("bottle_txt_title_gain"));
				mNoDataTipsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						Intent tryIntent2 = new Intent(activity,ChooseBottleActivity.class);
						tryIntent2.putExtra("type", "try");
						startActivity(tryIntent2);
					}
				});
				break;
			// No friends in the chosen group or overall: the button opens the invite screen.
			case EXEU_GET_MYFRIEND_LIST_NO_DATA:
				state = EXEU_GET_MYFRIEND_LIST;
				listView.setAdapter(null);
				mContentView.removeAllViews();
				mContentView.addView(listView);
				languageCon = new LanguageConfigTable().getBottleLanguageConfig();
				
				mNoDataTipsLayout.setVisibility(View.VISIBLE);
				
				String myfriendTips1 = languageCon.getWithout_friend_tip();
				String myfriendTips2 = languageCon.getWithout_friend_tip_2();
				mNoDataTipsText1.setText(myfriendTips1);
				mNoDataTipsText2.setText(myfriendTips2);
				mNoDataTipsButton.setText(TextUtil.R("friend_nodata_tip_bt_maybeknow"));
				mNoDataTipsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						Intent intent = new Intent(activity, BindInviteActivity.class);
						startActivity(intent);
					}
				});
				break;
			// The user entry is read again; doExchange already read the same row before posting
			// this code.
			case user_baseinfo_notfull:
				LoginUserInfoTable userTable = new LoginUserInfoTable();
				LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
				activity.showChoseMes(userEntry.getBasicinfo_tip(), complete_info);
				break;
			// Posted by getPushNotice after it saves fresh counts; HomeActivity redraws its badges
			// from them.
			case EXEU_PUSH_NOTICE:
				((HomeActivity)getActivity()).pushNoticeUpdateUI();
				break;
			}
			/**************** Handler UI consts ****************/
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Shows the header's profile-completion strip when the logged-in user's stored row has
	 * basicinfo_fullfill 0. It loads the avatar if one is set, puts basicinfo_tip in the second
	 * tip line, and makes both the image and the button open SettingActivity; otherwise it hides
	 * the strip and its divider. Because handleMessage calls it on every message, listeners and
	 * text are rebuilt each time.
	 */
	private void setHeaderVisible() {
		RelativeLayout mProfileInfo;
		View line_profile_bottle;
		mProfileInfo = (RelativeLayout) mheaderView
				.findViewById(R.id.rl_friend_profile);
		line_profile_bottle = (View) mheaderView
				.findViewById(R.id.line_profile_bottle);
		LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
		LoginUserInfoEntry loginUserInfoEntry = loginUserInfoTable
				.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
		if (loginUserInfoEntry != null
				&& loginUserInfoEntry.getBasicinfo_fullfill() == 0) {
			mProfileInfo.setVisibility(View.VISIBLE);
			line_profile_bottle.setVisibility(View.VISIBLE);
			ImageView img_head = (ImageView) mheaderView
					.findViewById(R.id.iv_author_photo);
			LoginUserInfoTable userInfoTable = new LoginUserInfoTable();
			// The user row is fetched again for the avatar; an empty avatar leaves the image
			// unchanged.
			if (userInfoTable.getLoginUserInfo(AppContext.getInstance()
					.getLogin_uid()) != null) {
				String avatar = userInfoTable.getLoginUserInfo(
						AppContext.getInstance().getLogin_uid()).getAvatar();
				if (!TextUtils.isEmpty(avatar)) {
					activity.imageLoader.displayImage(avatar, img_head,
							Utility.getOptions_avatar(),
							Utility.getImageLoadingListenerInstance());
				}
			}
			ImageView img_Profile = (ImageView) mheaderView
					.findViewById(R.id.iv_profile_info);
			img_Profile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					Intent settingIntent = new Intent(activity,
							SettingActivity.class);
					startActivity(settingIntent);
				}
			});
			TextView tvProfileTips = (TextView) mheaderView
					.findViewById(R.id.tv_friend_profile_tips_2);
			tvProfileTips.setText(loginUserInfoEntry.getBasicinfo_tip());
			Button bt_profile = (Button) mheaderView
					.findViewById(R.id.bt_friend_profile_try);
			bt_profile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View paramView) {
					Intent settingIntent2 = new Intent(activity,
							SettingActivity.class);
					startActivity(settingIntent2);
				}
			});
		} else {
			mProfileInfo.setVisibility(View.GONE);
			line_profile_bottle.setVisibility(View.GONE);
		}
	}

	/**
	 * 页面初始化时实际回调.
	 */
	@Override
	public void execute(int what, Object data) {
		// Each task reads its inputs from fields set by the do... method that queued it (page,
		// groupid, btTypeId, btId, ouid, exsType); only throw_bottle_init_location uses the data
		// argument. adapter_type is overwritten with every task code, including ones unrelated to
		// lists.
		adapter_type = what;
		switch (what) {
		case EXEU_GET_BTFRIEND_LIST:
			getBottleFriendList(page);
			init = true;
			break;
		case EXEU_GET_MAYBEKONW_LIST:
			getMaybeknowFriendsList(page);
			break;
		case EXEU_GET_MYFRIEND_LIST:
			// My friends are fetched for the current groupid, with the login uid sent as ouid.
			getFriendsList(page, groupid, AppContext.getInstance().getLogin_uid());
			break;
		case EXEU_GET_BTFRIEND_TIMELINE_MORE:
			getMoreBottleFriendList(page);
			break;
		case EXEU_GET_MAYBEKONW_LIST_MORE:
			getMoreMaybeknowFriendsList(page);
			break;
		case EXEU_GET_MYFRIEND_LIST_MORE:
			getMoreFriendsList(page, groupid, AppContext.getInstance().getLogin_uid());
			break;
		case EXEU_GET_BOTTLE_PRIV_OPERATION:
			getSendSingleBtPriv(btTypeId, btId);
			break;
		case EXEU_GOTO_TA_ALBUM:
			checkVisible(ouid);
			break;
		case EXEU_GOTO_EXCHANGE:
			getHasExs(exsType, ouid);
			break;
		case EXEU_CHECK_FRIEND:
			CheckFriendApply(ouid);
			break;
		// The data object is wrapped as msg.obj and handed to handler unchanged.
		case throw_bottle_init_location:
			Object idObj = data;
			Message msg = Message.obtain(handler,throw_bottle_init_location,idObj);
			handler.sendMessage(msg);
			break;
		}
	}

	/**
	 * Hides the login token in a request URL before it is logged.
	 */
	private static String maskToken(String url) {
		// Replaces the token value up to the next & or the end: "...&login_token=abc&count=20"
		// becomes "...&login_token=***&count=20".
		return url.replaceAll("login_token=[^&]*", "login_token=***");
	}

	/**
	 * 获取更多记忆时间轴的好友列表
	 * 
	 * @param page
	 */
	private void getMoreBottleFriendList(int page) {
		// Every fetcher builds the same base query (clitype=2, language, login uid and token) and
		// then adds its own parameters; this one asks for 20 items of the given page.
		StringBuffer url = new StringBuffer("https://203.0.113.10");
		url.append("/openapi/get_btfs_list.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&count=20");
		url.append("&page=" + page);
		ServiceUtils.dout("getMoreBottleFriendList url: " + maskToken(url.toString()));
		try {
			// A null response posts nothing.
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getMoreBottleFriendList results:"
						+ results.toString());
				Gson gson = new Gson();
				BottleFriendInfo bottleFriendInfo = gson.fromJson(results,
						BottleFriendInfo.class);
				// authok 1 is success; anything else posts the failure code with errmsg.
				if (bottleFriendInfo.getResults().getAuthok() == 1) {
					List<BottleFriendEntry> mMoreBtFriendList = bottleFriendInfo
							.getBtfs_list();
					// A non-empty page travels to the handler in msg.obj, where it is appended to
					// mBtFriendList; an empty page posts TIMELINE_NOTHING.
					if (mMoreBtFriendList != null && mMoreBtFriendList.size() > 0) {
						Message message = handler
								.obtainMessage(EXEU_GET_BTFRIEND_TIMELINE_MORE, mMoreBtFriendList);
						handler.sendMessage(message);
					} else {
						Message message = handler
								.obtainMessage(EXEU_GET_BTFRIEND_TIMELINE_NOTHING);
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage(
							EXEU_GET_BTFRIEND_LIST_FAILED,
							bottleFriendInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the target user for execute, which runs checkVisible.
	 */
	public void doVisitAlbum(int ouid) {
		this.ouid = ouid;
		UICore.eventTask(FriendFragment.this, activity, EXEU_GOTO_TA_ALBUM,
				"", null);
	}

	/**
	 * 交换访问，，如果交换分类是个人信息，先判断是否完整，不完整进入录入个人信息选项中
	 * @param exsType
	 * @param ouid
	 */
	public void doExchange(int exsType, int ouid) {
		// For exsType 2, the logged-in user's row must exist locally. An unfilled profile posts
		// user_baseinfo_notfull and queues no request, so ouid and exsType keep their old values.
		// Other types skip the check.
		if (exsType == 2) {
			LoginUserInfoTable userTable = new LoginUserInfoTable();
			LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
			if (userEntry.getBasicinfo_fullfill() == 0) {
				handler.sendEmptyMessage(user_baseinfo_notfull);
			} else {
				this.ouid = ouid;
				this.exsType = exsType;
				UICore.eventTask(FriendFragment.this, activity,EXEU_GOTO_EXCHANGE, "", null);
			}
		} else {
			this.ouid = ouid;
			this.exsType = exsType;
			UICore.eventTask(FriendFragment.this, activity,EXEU_GOTO_EXCHANGE, "", null);
		}
	}

	/**
	 * 检测是否可以进入交换图片or交换信息界面 1:无交换分类指定，进入交换设置 2：有，指定，进入指定详细页
	 * 
	 * @param exsType
	 * @param ouid
	 */
	private void getHasExs(int exsType, int ouid) {
		// Asks whether an exchange already exists with ouid. authok 0 posts INIT_HAS_EXS_ERROR;
		// any other value reads has_exs. Type 2 checks has_infoexs and type 3 has_picexs: a value
		// of 1 opens the detail screen, anything else opens the application screen, and other
		// exsType values post nothing.
		StringBuffer url = new StringBuffer("https://203.0.113.10");
		url.append("/openapi/get_has_exs.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		ServiceUtils.dout(TAG + " getHasExs url:" + maskToken(url.toString()));
		try {
			String result = HttpUtils.doGet(url.toString());
			ServiceUtils.dout(TAG + " getHasExs result:" + result);
			if (result != null) {
				JSONObject object = new JSONObject(result);
				JSONObject resultObj = object.getJSONObject("results");
				int authok = resultObj.getInt("authok");
				if (authok == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, INIT_HAS_EXS_ERROR,errmsg);
					handler.sendMessage(msg);
				} else {
					JSONObject hasExsObj = object.getJSONObject("has_exs");
					if (exsType == 2) {
						if (hasExsObj.getInt("has_infoexs") == 1) {
							handler.sendEmptyMessage(EXEU_GOTO_PROFILE);
						} else {
							handler.sendEmptyMessage(INIT_HAS_EXS_PROFILE);
						}
					} else if (exsType == 3) {
						if (hasExsObj.getInt("has_picexs") == 1) {
							handler.sendEmptyMessage(EXEU_GOTO_PHOTO);
						} else {
							handler.sendEmptyMessage(INIT_HAS_EXS_PHOTO);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the other fetchers, this one opens AlbumsActivity or shows the invisible-album toast
	 * directly instead of posting to handler. album_visible 1 opens the albums, while 0 or a
	 * failed auth gives the same toast.
	 */
	private void checkVisible(int ouid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10");
		url.append("/openapi/check_ouser_visible.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				JSONObject object = new JSONObject(result);
				if (object.getJSONObject("results").getInt("authok") == 1) {
					int album_visible = object.getJSONObject("visible_info")
							.getInt("album_visible");
					if (album_visible == 1) {
						Intent intent = new Intent(activity,
								AlbumsActivity.class);
						intent.putExtra("ouid", ouid);
						startActivity(intent);
					} else {
						activity.onToast(
								getString(R.string.exchange_feed_invisible_tips));
					}
				} else {
					activity.onToast(getString(R.string.exchange_feed_invisible_tips));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the bottle type id goes to the server; btId is just carried in the success Bundle.
	 */
	public void getSendSingleBtPriv(int btTypeId, int btId) {

		StringBuffer url = new StringBuffer("https://203.0.113.10");
		url.append("/openapi/get_sendsinglebt_priv.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&bttypeid=" + btTypeId);

		ServiceUtils.dout("sendsingleBT private url:" + maskToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("getsendsinglebt_priv result:" + results);
			if (results != null) {
				JSONObject obj = new JSONObject(results);
				JSONObject resultObj = obj.getJSONObject("results");
				int authok = resultObj.getInt("authok");
				// errmsg is read before checking authok, so a response without it throws; the
				// exception is caught and nothing is posted.
				String errmsg = resultObj.getString("errmsg");
				if (authok == 1) {
					JSONObject privObj = obj.getJSONObject("sendsinglebt_priv");
					int enable = privObj.getInt("enable");
					String reason = privObj.getString("reason");

					// enable 1 posts SUCCESS with a Bundle of type, btid and reason; any other
					// value posts the reason for a toast.
					if (enable == 1) {
						Bundle bundle = new Bundle();
						bundle.putInt("type", btTypeId);
						bundle.putInt("btid", btId);
						bundle.putString("reason", reason);
						Message message = handler
								.obtainMessage(EXEU_SEND_BOTTLE_PRIV_SUCCESS);
						message.setData(bundle);
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage(
								EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE,
								reason);
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage(
							EXEU_SEND_BOTTLE_PRIV_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores both ids for execute before queuing the permission request.
	 */
	public void doSendSingleBtPri(int btTypeId, int btId) {
		this.btId = btId;
		this.btTypeId = btTypeId;
		UICore.eventTask(FriendFragment.this, activity,
				EXEU_GET_BOTTLE_PRIV_OPERATION, "", null);
	}
	
	/**
	 * Queues a bottle-friend fetch using the current page value.
	 */
	public void doGetBTfriendList_Refresh(){
		UICore.eventTask(FriendFragment.this, activity, EXEU_GET_BTFRIEND_LIST, "", null);
	}

	/**
	 * 0 means my friends and 1 means maybe-know. A cached non-empty list is redisplayed by posting
	 * straight to handler with no network call; otherwise the first page is fetched.
	 */
	public void doMenuItemSelect(int which) {
		page = 1;
		switch (which) {
		case 0:
			if (myFriendEntries != null && myFriendEntries.size() > 0) {
				Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST);
				handler.sendMessage(message);
			} else {
				UICore.eventTask(FriendFragment.this, activity, EXEU_GET_MYFRIEND_LIST, "", null);
			}
			break;
		case 1:
			if (maybeFriendEntries != null && maybeFriendEntries.size() > 0) {
				Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST);
				handler.sendMessage(message);
			} else {
				UICore.eventTask(FriendFragment.this, activity, EXEU_GET_MAYBEKONW_LIST, "", null);
			}
			break;
		}
	}
	
	/**
	 * Same pattern as doMenuItemSelect, but index 1 here means bottle friends.
	 */
	public void doMenuItemSelect2(int which) {
		page = 1;
		switch (which) {
		case 0:
			if (myFriendEntries != null && myFriendEntries.size() > 0) {
				Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST);
				handler.sendMessage(message);
			} else {
				UICore.eventTask(FriendFragment.this, activity, EXEU_GET_MYFRIEND_LIST, "", null);
			}
			break;
		case 1:
			if (mBtFriendList != null && mBtFriendList.size() > 0) {
				Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_LIST);
				handler.sendMessage(message);
			} else {
				UICore.eventTask(FriendFragment.this, activity, EXEU_GET_BTFRIEND_LIST, "", null);
			}
			break;
		}
	}

	/**
	 * A uid of 0 or a null token means AppContext has lost its login, so initConfig reloads the
	 * uid, token and language from preferences before the URL is built.
	 */
	private void getBottleFriendList(int page) {
		if (AppContext.getInstance().getLogin_uid() == 0 || AppContext.getInstance().getLogin_token() == null) {
			initConfig();
		}
		StringBuffer url = new StringBuffer("https://203.0.113.10");
		url.append("/openapi/get_btfs_list.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&count=20");
		url.append("&page=" + page);
		ServiceUtils.dout("getBottleFriendList url: " + maskToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getFeedLocationList results:"
						+ results.toString());
				Gson gson = new Gson();
				// Parsed into the field, and mBtFriendList is replaced rather than appended to,
				// since this is always a first-page load.
				bottleFriendInfo = gson.fromJson(results,
						BottleFriendInfo.class);

				if (bottleFriendInfo.getResults().getAuthok() == 1) {
					mBtFriendList = bottleFriendInfo.getBtfs_list();

					// A non-empty list posts LIST and a null or empty one posts NO_DATA.
					if (mBtFriendList != null && mBtFriendList.size() > 0) {
						Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_LIST);
						handler.sendMessage(message);
					} else {
						Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_LIST_NO_DATA);
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage(
							EXEU_GET_BTFRIEND_LIST_FAILED,
							bottleFriendInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			// Unlike the sibling fetchers, an exception here also posts FAILED with the exception
			// text, which stops the refresh spinner.
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(EXEU_GET_BTFRIEND_LIST_FAILED, e.toString()));
		}
	}
	
	/**
	 * Runs on the thread started in handleMessage. On authok 1 it clears the notice table, saves
	 * one row of message text and new-item counts for the login uid, and posts EXEU_PUSH_NOTICE.
	 */
	private void getPushNotice(){
		StringBuffer url = new StringBuffer("https://203.0.113.10");
		url.append("/openapi/push_notice.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				if (obj.getJSONObject("results").getInt("authok") == 1) {
					JSONObject pushObj = obj.getJSONObject("push_notice");
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					PushNoticeInfo pushInfo = new PushNoticeInfo();
					// The table is cleared before saving, so only the latest counts remain.
					table.clearTable();
					pushInfo.setMessage_avatar(pushObj.getString("message_avatar"));
					pushInfo.setMessage_content(pushObj.getString("message_content"));
					pushInfo.setNew_btfeed_count(pushObj.getInt("new_btfeed_count"));
					pushInfo.setNew_exfeed_count(pushObj.getInt("new_exfeed_count"));
					pushInfo.setNew_message_count(pushObj.getInt("new_message_count"));
					pushInfo.setNew_notice_count(pushObj.getInt("new_notice_count"));
					pushInfo.setNew_maybeknow_count(pushObj.getInt("new_maybeknow_count"));
					pushInfo.setNew_task_count(pushObj.getInt("new_task_count"));
					table.savePushNoticeInfo(pushInfo, AppContext.getInstance().getLogin_uid());
					Message message = Message.obtain(handler);
					message.what = EXEU_PUSH_NOTICE;
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the first page of friends for groupid. The groups list in the reply rebuilds
	 * groupNames, and a null groups list leaves the previous names in place.
	 */
	private void getFriendsList(final int page, final int groupid, final int ouid){
		StringBuffer url = new StringBuffer("https://203.0.113.10");
		url.append("/openapi/get_friends_list.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&groupid="+ groupid);
		url.append("&ouid="+ ouid);
		url.append("&count=20");
		url.append("&page=" + page);
		ServiceUtils.dout("getFriendsList url: " + maskToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getFriendsList results:" + results.toString());
				Gson gson = new Gson();
				myfriendInfo = gson.fromJson(results, MyFriendInfo.class);
				if (myfriendInfo.getResults().getAuthok() == 1) {
					groups_list = myfriendInfo.getGroups_list();
					if (groups_list!=null) {
						// Size is groups + 4: three fixed entries, the groups, then manage. With 2
						// groups, indexes 3 and 4 get their names and index 5 gets manage.
						groupNames = new String[groups_list.size()+4];
						groupNames[0]=getString(R.string.friend_btfriend);
						groupNames[1]=getString(R.string.friend_maybe_kown);
						groupNames[2]=getString(R.string.friend_all_friend);
						for (int i = 3; i < groups_list.size()+3; i++) {
							groupNames[i]=groups_list.get(i-3).getGroupname();
						}
						groupNames[groups_list.size()+3] = getString(R.string.friend_mangager_group);
					}
					
					// An empty list posts NO_DATA; otherwise LIST is posted and the handler
					// attaches myFriendAdapter.
					myFriendEntries = myfriendInfo.getFriends_list();
					if (myFriendEntries.isEmpty()) {
						Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST_NO_DATA);
						handler.sendMessage(message);
					}else {
						Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST);
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST_FAILED, myfriendInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same request as getFriendsList with the incremented page. A non-empty reply is appended to
	 * myFriendEntries here, before MORE is posted; an empty reply posts the shared
	 * TIMELINE_NOTHING code to hide the footer.
	 */
	private void getMoreFriendsList(final int page, final int groupid, final int ouid){
		StringBuffer url = new StringBuffer("https://203.0.113.10");
		url.append("/openapi/get_friends_list.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&groupid="+ groupid);
		url.append("&ouid="+ ouid);
		url.append("&count=20");
		url.append("&page=" + page);
		ServiceUtils.dout("getMoreFriendsList url: " + maskToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getMoreFriendsList results:" + results.toString());
				Gson gson = new Gson();
				myfriendInfo = gson.fromJson(results, MyFriendInfo.class);
				if (myfriendInfo.getResults().getAuthok() == 1) {
					List<MyFriendEntry> moreEntries = myfriendInfo.getFriends_list();
					if (moreEntries!=null && moreEntries.size() > 0) {
						myFriendEntries.addAll(moreEntries);
						Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST_MORE);
						handler.sendMessage(message);
					}else {
						Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_TIMELINE_NOTHING);
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST_FAILED, myfriendInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces maybeFriendEntries with the first page; a non-empty list posts LIST and an empty or
	 * null one posts NODATA.
	 */
	private void getMaybeknowFriendsList(final int page){
		StringBuffer url = new StringBuffer("https://203.0.113.10");
		url.append("/openapi/get_maybeknows_list.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&count=20");
		url.append("&page=" + page);
		ServiceUtils.dout("getMaybeknowFriendsList url: " + maskToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getMaybeknowFriendsList results:" + results.toString());
				Gson gson = new Gson();
				MaybeKnowFriendInfo maybefriendInfo = gson.fromJson(results, MaybeKnowFriendInfo.class);
				if (maybefriendInfo.getResults().getAuthok() == 1) {
					maybeFriendEntries = maybefriendInfo.getMaybeknows_list();
					if (maybeFriendEntries!=null && maybeFriendEntries.size() > 0) {
						Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST);
						handler.sendMessage(message);
					}else {
						Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST_NODATA);
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST_FAILED,maybefriendInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends a non-empty next page to maybeFriendEntries before posting MORE; an empty page posts
	 * the shared TIMELINE_NOTHING code.
	 */
	private void getMoreMaybeknowFriendsList(final int page){
		StringBuffer url = new StringBuffer("https://203.0.113.10");
		url.append("/openapi/get_maybeknows_list.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&count=20");
		url.append("&page=" + page);
		ServiceUtils.dout("getMoreMaybeknowFriendsList url: " + maskToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getMoreMaybeknowFriendsList results:" + results.toString());
				Gson gson = new Gson();
				MaybeKnowFriendInfo maybefriendInfo = gson.fromJson(results, MaybeKnowFriendInfo.class);
				if (maybefriendInfo.getResults().getAuthok() == 1) {
					List<MaybeFriendEntry> moreMaybeFriendEntries = maybefriendInfo.getMaybeknows_list();
					if (moreMaybeFriendEntries!=null&&moreMaybeFriendEntries.size()>0) {
						maybeFriendEntries.addAll(moreMaybeFriendEntries);
						Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST_MORE);
						handler.sendMessage(message);
					}else {
						Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_TIMELINE_NOTHING);
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST_FAILED,maybefriendInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The popup is 200 pixels wide and as tall as its content.
	 */
	private void initPopupWindow() {
		View popview = LayoutInflater.from(activity).inflate(R.layout.contact_popmeun, null);
		popupWindow = new PopupWindow(popview, 200, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bubble_frame_pop));
		// A background drawable with outside-touchable and focusable settings lets a tap outside,
		// or the back key, close the popup.
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		list_Contact = (ListView)popview.findViewById(R.id.list_contact);
	}
	
	/**
	 * Builds a new adapter over the current groups_list on each call, then toggles: it shows the
	 * popup under the given view, or dismisses it if already showing.
	 */
	public void showPopupWindow(View view) {
		groupAdapter = new GroupFriendAdapter(this, activity,groups_list);
		list_Contact.setAdapter(groupAdapter);
		if (!popupWindow.isShowing()) {
			popupWindow.showAsDropDown(view, 0, 0);
		} else {
			popupWindow.dismiss();
		}
	}
	
	/**
	 * Lists groupNames in a light-themed dialog, so groupNames must already be built by
	 * getFriendsList. Index 0 shows bottle friends and 1 shows maybe-know, each from cache when
	 * non-empty. Index 2 resets groupid to -1 for all friends, and the last index opens group
	 * management. Any other index maps to groups_list.get(which − 3), so with 6 names, index 4
	 * selects the second group.
	 */
	public void doSelectGroupAction() {
		Context dialogContext = new ContextThemeWrapper(activity,android.R.style.Theme_Light);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
				.setItems(groupNames, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						groupItem = which;
						if (groupItem==0) {
							if (mBtFriendList != null && mBtFriendList.size() > 0) {
								Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_LIST);
								handler.sendMessage(message);
							} else {
								UICore.eventTask(FriendFragment.this, activity, EXEU_GET_BTFRIEND_LIST, "", null);
							}
						}else if (groupItem==1){
							if (maybeFriendEntries != null && maybeFriendEntries.size() > 0) {
								Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST);
								handler.sendMessage(message);
							} else {
								UICore.eventTask(FriendFragment.this, activity, EXEU_GET_MAYBEKONW_LIST, "", null);
							}
						}else if (groupItem==2) {
							groupid = -1;
							UICore.eventTask(FriendFragment.this, activity,EXEU_GET_MYFRIEND_LIST, "", null);
						}else if(groupItem==groupNames.length-1){
							Intent intent = new Intent(activity, ManagerGroupActivity.class);
							activity.startActivity(intent);
						}else {
							groupid = groups_list.get(which-3).getGroupid();
							UICore.eventTask(FriendFragment.this, activity,EXEU_GET_MYFRIEND_LIST, "", null);
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Stores the target user for execute, which runs CheckFriendApply.
	 */
	public void doCheckApplyFriend(int ouid) {
		this.ouid = ouid;
		UICore.eventTask(FriendFragment.this, activity,EXEU_CHECK_FRIEND, "", null);
	}
	
	/**
	 * Reads authok, errmsg, check_result and msg up front. On authok 1, check_result 0 posts a
	 * refusal toast, 1 opens the user's space, 2 opens the application screen, and other values
	 * post nothing; any other authok posts errmsg.
	 */
	private void CheckFriendApply(int ouid){
		StringBuffer url = new StringBuffer("https://203.0.113.10");
		url.append("/openapi/check_friendapply.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		ServiceUtils.dout("CheckFriendApply url: " + maskToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("CheckFriendApply results:" + results);
			if (results != null) {
				JSONObject object = new JSONObject(results);
				JSONObject resultObj = object.getJSONObject("results");
				int authok = resultObj.getInt("authok");
				String errmsg = resultObj.getString("errmsg");
				int check_result = resultObj.getInt("check_result");
				String msg = resultObj.getString("msg");
				Message message;
				if (authok == 1) {
					switch (check_result) {
					case 0:
						//can not be friends
						message = handler.obtainMessage(EXEU_CAN_NOT_ADD_FRIEND,msg);
						handler.sendMessage(message);
						break;
					case 1:
						//in friends relation
						message = handler.obtainMessage(EXEU_CHECK_FRIEND_SUCCESS,msg);
						handler.sendMessage(message);
						break;
					case 2:
						//allow to apply friends
						message = handler.obtainMessage(EXEU_ALLOW_ADD_FRIEND);
						handler.sendMessage(message);
						break;

					default:
						break;
					}
				}else {
					//check failed
					message = handler.obtainMessage(EXEU_CHECK_FRIEND_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the first visible row to CustomListView and records where the visible window ends,
	 * e.g. first 15 with 8 visible gives visibleLastIndex 23.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		listView.setFirstVisiableItem(firstVisibleItem);
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			BaseAdapter adapter = null;
			// state, not adapter_type: execute sets adapter_type to every task, a page added included
			if (state == EXEU_GET_BTFRIEND_LIST || state == EXEU_GET_BTFRIEND_TIMELINE_MORE) {
				adapter = mBtfriendAdapter;
			} else if (state == EXEU_GET_MAYBEKONW_LIST || state == EXEU_GET_MAYBEKONW_LIST_MORE) {
				adapter = maybeFriendAdapter;
			} else if (state == EXEU_GET_MYFRIEND_LIST || state == EXEU_GET_MYFRIEND_LIST_MORE) {
				adapter = myFriendAdapter;
			}

			if (adapter != null) {
				// With 20 entries lastIndex is 23, so paging fires only when the scroll goes idle
				// with firstVisibleItem + visibleItemCount equal to 23.
				int itemsLastIndex = adapter.getCount() + 2;
				int lastIndex = itemsLastIndex + 1;
				ServiceUtils.dout(TAG + " lastIndex:       " + lastIndex);
				ServiceUtils.dout(TAG + " visibleLastIndex:" + visibleLastIndex);
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
					// page is bumped before the task is queued, and the footer is shown until a
					// MORE, NOTHING or FAILED message hides it.
					page++;
					loadMoreView.setVisibility(View.VISIBLE);
					// A list state and its MORE state both queue that feed's MORE task, so
					// repeated paging stays on the same feed.
					switch (state) {
					case EXEU_GET_BTFRIEND_LIST:
					case EXEU_GET_BTFRIEND_TIMELINE_MORE:
						UICore.eventTask(FriendFragment.this, this.activity, EXEU_GET_BTFRIEND_TIMELINE_MORE, null, null);
						break;
					case EXEU_GET_MAYBEKONW_LIST:
					case EXEU_GET_MAYBEKONW_LIST_MORE:
						UICore.eventTask(FriendFragment.this, this.activity, EXEU_GET_MAYBEKONW_LIST_MORE, null, null);
						break;
					case EXEU_GET_MYFRIEND_LIST:
					case EXEU_GET_MYFRIEND_LIST_MORE:
						UICore.eventTask(FriendFragment.this, this.activity, EXEU_GET_MYFRIEND_LIST_MORE, null, null);
						break;
					}
					Log.i("LOADMORE", "loading...");
		        }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the locale country to a language code (CN gives 1, TW gives 2, anything else 0), then
	 * loads login_uid (default 0) and login_token (default null) into AppContext. It needs the
	 * fragment attached, since it calls getResources and getActivity.
	 */
	public void initConfig() {
		String country = getResources().getConfiguration().locale.getCountry();
		if(country.equals("CN")){
			AppContext.setLanguage(1);
		}else if(country.equals("TW")){
			AppContext.setLanguage(2);
		}else{
			AppContext.setLanguage(0);
		}
		SharedPreferences preferences = getActivity().getSharedPreferences("Preferences_userinfo", Context.MODE_APPEND);
		int login_uid = preferences.getInt("login_uid", 0);
		String login_token = preferences.getString("login_token", null);
		AppContext.getInstance().setLogin_uid(login_uid);
		AppContext.getInstance().setLogin_token(login_token);
	}

	/**
	 * which follows the order of the choices built in handleMessage. Index 0 opens the quick-send
	 * editor with the current coordinates, 1 opens the throw settings screen with them, and 2,
	 * offered only when locationSelected is above 1, opens location choice. bottleId holds the
	 * bottle type id taken from the Bundle's "type" entry.
	 */
	private void chooseAction(String[] choices,final int locationSelected,final int bottleId) {
		Context dialogContext = new ContextThemeWrapper(activity,android.R.style.Theme_Light);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							Intent intent = new Intent(activity,ExpandEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from_type", "send_bt_quick");
							bundle.putInt("bttype_id", bottleId);
							bundle.putDouble("bt_geo_lng", AppContext.getInstance().getLongitude());
							bundle.putDouble("bt_geo_lat", AppContext.getInstance().getLatitude());
							intent.putExtras(bundle);
							startActivity(intent);
						} else if(which == 1){
							Intent intent = new Intent(activity,ThrowBottleSettingActivity.class);
							intent.putExtra("bttype_id", bottleId);
							intent.putExtra("bt_geo_lng", AppContext.getInstance().getLongitude());
							intent.putExtra("bt_geo_lat", AppContext.getInstance().getLatitude());
							startActivity(intent);
						} else {
							Intent intent = new Intent(activity,ChooseLocationTabsActivity.class);
							intent.putExtra("type", "throw");
							intent.putExtra("bottleId", bottleId);
							intent.putExtra("locationSelect", locationSelected);
							startActivity(intent);
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
