/*
 * Shows one user's space: that user's id arrives as the "ouid" extra, and a scrolling header of
 * profile, relation rows, credit, avatars and action buttons sits above a list that switches
 * between news feeds, bottle feeds and a profile panel. Each server request starts through
 * UICore.eventTask with an int code that execute switches on. The request methods fill shared
 * fields such as entry, avatarEntries, the feed lists and profileEntry, then post a Message to
 * handler, and handleMessage redraws views or starts the next request. Most clicks and menus read
 * entry, so they depend on the first space load having succeeded. On one's own space, avatar
 * changes chain camera, gallery, crop and editor activities through onActivityResult and end with
 * an upload of picFile.
 */
package com.veldatra.bottle.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LanguageConfigTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.ReportTypeTable;
import com.veldatra.bottle.domain.AvatarEntry;
import com.veldatra.bottle.domain.BottleFeedInfo;
import com.veldatra.bottle.domain.FriendFeedEntry;
import com.veldatra.bottle.domain.FriendFeedInfo;
import com.veldatra.bottle.domain.GroupFriendEntry;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.ProfileEntry;
import com.veldatra.bottle.domain.ProfileInfo;
import com.veldatra.bottle.domain.ReportTypes;
import com.veldatra.bottle.domain.ResponseResult;
import com.veldatra.bottle.domain.SpaceBottleFeedEntry;
import com.veldatra.bottle.domain.SpaceEntry;
import com.veldatra.bottle.domain.SpaceInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.umeng.analytics.MobclickAgent;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * User space screen: profile header, avatars and feeds of a user.
 */
@SuppressLint({ "ResourceAsColor", "ResourceAsColor", "ResourceAsColor" })
public class UserSpaceActivity extends BasicActivity implements BasicUIEvent,Callback,OnClickListener {
	
	// Codes used both as execute requests and as handleMessage replies; one constant can serve
	// both roles, as get_more_data and get_newsfeeds do. The values 3, 7 and 22 of cancel_friend,
	// exchange_profile and complete_info are also compared as literal numbers in
	// sysMesPositiveButtonEvent, so renumbering them changes which confirm dialog does what.
	private final int get_space_info=1;
	private final int get_space_info_success=2;
	private final int cancel_friend=3;
	private final int cancel_friend_success=4;
	private final int set_friend_group=5;
	private final int set_friend_group_success=6;
	private final int error=0;
	private final int exchange_profile=7;
	private final int get_more_data=9;
	private final int check_friend_error=10;
	private final int add_friend_success=11;
	private final int get_newsfeeds=12;
	private final int get_bottlefeeds=13;
	private final int get_profile=14;
	private final int refresh_space_info=15;
	private final int set_blacklist=16;
	private final int set_default_avatar=17;
	// Request code for the camera started by doTakePhoto; onActivityResult answers it by sending
	// picFile to the system crop action.
	private final int activity_result_camara_with_data=1006;
	// Request code shared by the crop-enabled picker of doPickPhotoFromGallery and the crop of
	// doCropPhoto; both results lead to startFeather when data is present.
	private final int activity_result_pick_with_data=18;
	private final int set_avatar=19;
	private final int view_album_error=20;
	private final int user_baseinfo_notfull=21;
	private final int complete_info=22;
	
	// Chooses what a refresh_space_info reply redraws: 1 redraws the exchange buttons, 2 redraws
	// the avatar strip. Friend, menu and avatar actions set it before they run, and any other
	// value redraws nothing.
	private int refresh_type=0;
	// Id of the user whose space is shown, read from the "ouid" extra with 0 as default. Comparing
	// it with the login uid separates one's own space from someone else's, and doExchange can
	// overwrite it.
	private int ouid;
	// Page size sent as the count parameter of both feed requests. After a page is appended,
	// handleMessage subtracts it from the adapter count to choose the row to scroll to.
	private int count=10;
	// Also picks the adapter that the scroll and row-click listeners read. Value 2 matches neither
	// branch, so paging and row clicks do nothing on the profile tab.
	private int selectType=0;//0.news feeds 1.bottle feeds 2.profile
	private LinearLayout bodyLayout;
	//HEADER
	private TextView titleView;
	private ImageView homeView;
	private ImageView backView;
	private ImageView moreMenuView;
	private TextView nicknameView;
	private TextView memoView;
	private ImageView sexView;
	private ImageView avatarView;
	private TextView doingView;
	private TextView addressView;
	private CustomListView listView;
	// Bottle feed rows, replaced by each first-page load in getBottleFeeds and grown in place by
	// getMoreBottleFeeds. Null until the tab is fetched, which onClick uses to choose between
	// fetching and redrawing.
	private List<SpaceBottleFeedEntry> bottleFeedList;
	// News feed rows, replaced by getFriendFeeds with a fresh first page; handleMessage appends
	// later pages. Null means the tab has not been fetched yet.
	private List<FriendFeedEntry> friendFeedList;
	// Last extra page returned by getMoreFriendFeeds; it is also sent as the get_more_data message
	// object for handleMessage to append.
	private List<FriendFeedEntry> moreFriendFeedList;
	private List<SpaceBottleFeedEntry> moreBottleFeedList;
	private Button btnInfoExchange,btnAddFriend,btnPoke,btnSendMessage,btnNewsfeeds,btnBottlefeeds,btnProfile;
	// Space data from the last successful getSpaceInfo. Click handlers, menus and dialog callbacks
	// dereference it without checks, so they assume a load has finished.
	private SpaceEntry entry;
	// Friend groups from the same space reply. groupNames holds their names shifted by one slot,
	// so a menu index i maps to groupList index i-1.
	private List<GroupFriendEntry> groupList;
	private Handler handler;
	private TextView titleText;
	private Bitmap bitMap;
	// One past the index of the last visible list row, counting the two header rows and the
	// footer. onScroll keeps it up to date, and the idle-scroll check compares it with the footer
	// position.
	private int visibleLastIndex=0;
	public int visibleItemCount;
	private View contentView;
	// Menu labels last built for a tapped news row. Their count, one or two, is how
	// doSelectChooseEvent later tells which menu was shown.
	private String[] choices;
	// Footer row with a loading indicator. It is shown when a next-page load starts and hidden
	// when the get_more_data reply arrives.
	private View loadMoreView;
	private MenuDialog  mDialog;
	// Profile details, null until a get_profile request or a refresh while the profile tab is
	// selected. updateProfile adds nothing while it stays null.
	private ProfileEntry profileEntry;
	// Group menu labels. Slot 0 is the group-management entry and the rest are group names; with
	// two groups the array has length 3.
	private String[] groupNames;
	// groupItem is the index picked in groupNames, used afterwards to rewrite the title; groupId
	// is the matching server id sent by setFriendGroup.
	private int groupItem;
	private int groupId;
	NewsFeedAdapter newsAdapter; 
	BottlesFeedAdapter bottlesAdapter;
	private Button btnExchange;
	private List<AvatarEntry> avatarEntries;
	// Avatar entries behind the four slots, assigned by updateAvatarList so that onClick can pass
	// the right one to clickOnAvatarListEvent. A slot that is not refilled keeps its earlier
	// entry.
	private AvatarEntry entry1,entry2,entry3,entry4;
	private ImageView userAvatar1,userAvatar2,userAvatar3,userAvatar4;
	private ImageView userAvatarBg1,userAvatarBg2,userAvatarBg3,userAvatarBg4;
	// One-based page numbers per tab. A full load or refresh resets them to 1, and get_more_data
	// increments them before fetching.
	private int newsfeedsPage =1,bottlefeedsPage=1;
	// Copy of entry.getInfo_visible(); 1 lets the header avatar open the full picture and hides
	// the exchange button.
	private int info_visible;
	// Header avatar bitmap downloaded inside getSpaceInfo. It is shown by updateUserBaseInfo and
	// turned into thumbnail bytes when the avatar is opened.
	private Bitmap bitmap;
	// Relation of the viewer to this space as given by the server: 0 friend, 1 btfriend, 2
	// stranger, 3 own space.
	private int space_type;
	private Button upgrade;
	// Id of the avatar slot being replaced, set by doSelectChooseEvent and sent by setAvatar with
	// the uploaded picture.
	private int avatarid;
	// Target file for the picture being captured, picked or edited. Each photo path sets it before
	// launching its activity, onActivityResult reads it, and setAvatar uploads it.
	private File picFile;
	// Request codes for the CropImage-based flow of takePicture and openGallery. They are handled
	// separately from the system-crop codes above.
	private static final int REQUEST_CODE_CROP_IMAGE = 482;
	public static final int REQUEST_CODE_GALLERY = 483;
	private static final int REQUEST_CODE_TAKE_PICTURE = 481;
	private static final int EXEU_PERSPECTIVE_EYE = 35;
	// Output width and height in pixels requested from CropImage, giving a 600 by 600 square.
	public static final int REQUEST_WIDTH = 600;
	// File URI of picFile, passed as EXTRA_OUTPUT and as the data of the editor intent. The
	// CropImage result starts the editor only when it is set.
	Uri photoUri = null;
	// Request code of the FeatherActivity editor; a RESULT_OK answer decodes picFile and starts
	// the avatar upload.
	private static final int activity_result_aviary = 28;
	// Request code of the memo editor, whose result may ask for a refresh through the
	// "need_refresh" extra.
	private static final int activity_request_memo = 30;
	private static final int EXEU_GOTO_EXCHANGE = 31;
	// Request code for removing this user from the blacklist; execute ignores the message object
	// and calls setBlacklist(0,0).
	protected static final int set_remove_blacklist = 29;
	// Codes for the friend-request check: checkFriendApply posts one reply per check_result value,
	// and EXEU_CHECK_FRIEND starts the check itself.
	private static final int EXEU_ALLOW_ADD_FRIEND=27;
	private static final int EXEU_CAN_NOT_ADD_FRIEND=24;
	private static final int EXEU_CHECK_FRIEND_FAILED=23;
	private static final int INIT_HAS_EXS_ERROR=32;
	private static final int EXEU_GOTO_PHOTO=33;
	private static final int INIT_HAS_EXS_PHOTO=34;
	private static final int EXEU_CHECK_FRIEND_SUCCESS=25;
	private static final int EXEU_CHECK_FRIEND=26;
	private TextView tvCreateAndExp,tvCoins,tvLevel,tv_user_info_excredit_num;
	private LinearLayout ll_info_level_star;
	private ImageView iv_excredit_help;
	// Popup explaining exchange credit, built once by initPopuwindow; tv_login_geocode and
	// bt_login_geocode are its text and close button.
	private PopupWindow pop;
	private TextView tv_login_geocode;
	private Button bt_login_geocode;
	
	// The handler is created first because every later step may post to it. All widget setup must
	// finish before the first request, since its reply redraws those widgets.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		setContentView(R.layout.user_space_scrollview);
		// Without the extra, ouid is 0 and that id is what gets requested.
		ouid = getIntent().getIntExtra("ouid", 0);
		initWidget();
		initUserAvatars();
		initUserIntegral();
		initExchangeButton();
		initFeeds();
		initPopuwindow();
		// Starts the first load; its reply, get_space_info_success, triggers the first full redraw
		// through updateUI.
		UICore.eventTask(this, this, get_space_info, "", null);
	}
	
	// Reports resume and pause to the analytics agent; the two calls stay paired across the
	// lifecycle.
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
	
	// Finds the top bar and list, wires the list callbacks, and inflates contentView, the header
	// layout that holds most of the screen. The other init methods look up their views inside
	// contentView, so this must run before them.
	private void initWidget(){
		homeView = (ImageView) findViewById(R.id.topbar_menu);
		homeView.setOnClickListener(this);
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.user_space_title);
		titleView.setOnClickListener(this);
		titleText=(TextView) findViewById(R.id.topbar_title);
		listView = (CustomListView)findViewById(R.id.refresh_view);
		// Pull-to-refresh reloads the space info and the current tab's first page; the reply both
		// redraws and ends the refresh animation.
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				UICore.eventTask(UserSpaceActivity.this, UserSpaceActivity.this, refresh_space_info, null, null);
			}
		});
		
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only the news and bottle tabs page; on the profile tab adapter stays null and
				// nothing loads.
				BaseAdapter adapter = null;
				if(selectType==0){
					adapter = newsAdapter;
				}else if(selectType==1){
					adapter = bottlesAdapter;
				}
				if(adapter!=null){
					// The list has two header rows ahead of the items and one footer after them.
					// With 10 items the footer sits at position 12, so lastIndex is 13.
					int itemsLastIndex = adapter.getCount()+2;
					int lastIndex = itemsLastIndex+1;
					System.out.println(">>>>>>>> itemsLastIndex:" + itemsLastIndex);
					System.out.println(">>>>>>>> lastIndex"+ lastIndex);
					// A next page is requested only when scrolling stops with the footer as the
					// last visible row, that is when visibleLastIndex equals 13 in the example
					// above.
					if( scrollState == OnScrollListener.SCROLL_STATE_IDLE 
							&& visibleLastIndex == lastIndex ){
						System.out.println(">>>>>>>> load more <<<<<<<<<");
						// The footer stays visible until handleMessage receives get_more_data,
						// which the load methods post when they finish.
						loadMoreView.setVisibility(View.VISIBLE);
						UICore.eventTask(UserSpaceActivity.this, UserSpaceActivity.this, get_more_data, null, null);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				// Passes the first visible position to CustomListView on every scroll event,
				// before visibleLastIndex is recomputed.
				listView.setFirstVisiableItem(firstVisibleItem);
				UserSpaceActivity.this.visibleItemCount = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount;

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				BaseAdapter adapter = null;
				if(selectType==0){
					adapter = newsAdapter;
				}else if(selectType==1){
					adapter = bottlesAdapter;
				}
				// the first two rows are headers, the row after the items is the footer
				if(adapter==null || position<2 || position==adapter.getCount()+2){
					return;
				}
				// Row positions are shifted by the two headers: with 10 items the clickable
				// positions are 2 to 11, read as list indices 0 to 9.
				if(selectType==0){
					choices=null;
					FriendFeedEntry entry=friendFeedList.get(position-2);
					// A row with both a picture id and a related user gets a two-item menu (photo,
					// then space). A picture alone gets "view photo", and a related user with a
					// nickname but no picture gets "view space". Rows with neither open no menu.
					if(entry.getFeed_picid()!=0){
						if(entry.getFeed_picid()!=0 && entry.getFeed_related_uid()!=0){
							choices = new String[2];
							choices[0] = getString(R.string.user_space_bottle_view_photo);
							choices[1] = getString(R.string.user_info_view)+entry.getFeed_related_nickname()+getString(R.string.user_info_space);
							chooseAction(choices,entry);
						}else if(entry.getFeed_picid()!=0){
							choices = new String[1];
							choices[0] = getString(R.string.user_space_bottle_view_photo);
							chooseAction(choices,entry);
						}else if(entry.getFeed_related_uid()!=0 && TextUtil.notEmpty(entry.getFeed_related_nickname())){
							choices = new String[1];
							choices[0] = getString(R.string.user_info_view)+entry.getFeed_related_nickname()+getString(R.string.user_info_space);
							chooseAction(choices,entry);
						}
					}else{
						if(entry.getFeed_related_uid()!=0 && TextUtil.notEmpty(entry.getFeed_related_nickname())){
							choices = new String[1];
							choices[0] = getString(R.string.user_info_view)+entry.getFeed_related_nickname()+getString(R.string.user_info_space);
							chooseAction(choices,entry);
						}
					}
				}else if(selectType==1){
					// A bottle row opens that bottle by its btid; there is no menu for this tab.
					SpaceBottleFeedEntry entry=bottleFeedList.get(position-2);
					Intent intent=new Intent(UserSpaceActivity.this,BottleSingleActivity.class);
					intent.putExtra("btid", entry.getBtid());
					startActivity(intent);
				}
			}
		});
		// The whole profile header is the first list header, so it scrolls together with the feed
		// rows. bodyLayout inside it takes the profile panel.
		contentView = LayoutInflater.from(this).inflate(R.layout.user_space, null);
		listView.addHeaderView(contentView);
		
		// The footer starts GONE but still counts as a list position, which the scroll and click
		// checks allow for.
		loadMoreView=LayoutInflater.from(this).inflate(R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		bodyLayout = (LinearLayout)contentView.findViewById(R.id.user_space_bodylayout);
		avatarView = (ImageView)contentView.findViewById(R.id.user_space_avatar);
		avatarView.setOnClickListener(this);
		nicknameView = (TextView)contentView.findViewById(R.id.user_space_nickname);
		memoView = (TextView)contentView.findViewById(R.id.user_space_memo);
		sexView = (ImageView)contentView.findViewById(R.id.user_space_sex);
		doingView = (TextView)contentView.findViewById(R.id.user_space_doing);
		addressView = (TextView)contentView.findViewById(R.id.user_space_address);
		moreMenuView=(ImageView)findViewById(R.id.user_space_more);
		// The more-menu acts on someone else's space, so on one's own space it stays invisible and
		// gets no listener.
		if(ouid==AppContext.getInstance().getLogin_uid()){
			moreMenuView.setVisibility(View.INVISIBLE);
		}else{
			moreMenuView.setVisibility(View.VISIBLE);
			moreMenuView.setOnClickListener(this);
		}
		// The album icon starts visible; updateUserBaseInfo picks its enabled or disabled image
		// and updateExchange may hide it.
		user_space_album=(ImageView)findViewById(R.id.user_space_album);
		user_space_album.setVisibility(View.VISIBLE);
		user_space_album.setOnClickListener(this);
		btnExchange = (Button)contentView.findViewById(R.id.user_space_excange);
		btnExchange.setOnClickListener(this);
	}
	
	// Finds the four avatar slots and their frame backgrounds. Taps on the slots go to onClick,
	// which passes entry1 to entry4 to clickOnAvatarListEvent.
	private void initUserAvatars(){
		userAvatar1 = (ImageView)contentView.findViewById(R.id.user_space_useravatar1);
		userAvatar1.setOnClickListener(this);
		userAvatarBg1 = (ImageView)contentView.findViewById(R.id.user_space_useravatar_bg1);
		userAvatar2 = (ImageView)contentView.findViewById(R.id.user_space_useravatar2);
		userAvatar2.setOnClickListener(this);
		userAvatarBg2 = (ImageView)contentView.findViewById(R.id.user_space_useravatar_bg2);
		userAvatar3 = (ImageView)contentView.findViewById(R.id.user_space_useravatar3);
		userAvatar3.setOnClickListener(this);
		userAvatarBg3 = (ImageView)contentView.findViewById(R.id.user_space_useravatar_bg3);
		userAvatar4 = (ImageView)contentView.findViewById(R.id.user_space_useravatar4);
		userAvatar4.setOnClickListener(this);
		userAvatarBg4 = (ImageView)contentView.findViewById(R.id.user_space_useravatar_bg4);
	}
	
	// Finds the credit, coins, level, star and exchange-credit views; the help icon and the
	// upgrade button route to onClick.
	private void initUserIntegral(){
		tvCreateAndExp = (TextView)contentView.findViewById(R.id.user_info_credit);
		tvCoins = (TextView)contentView.findViewById(R.id.user_info_coins);
		tvLevel = (TextView)contentView.findViewById(R.id.user_info_level_value);
		ll_info_level_star = (LinearLayout)contentView.findViewById(R.id.ll_info_level_star);
		tv_user_info_excredit_num = (TextView)contentView.findViewById(R.id.tv_user_info_excredit_num);
		iv_excredit_help = (ImageView)contentView.findViewById(R.id.iv_excredit_help);
		iv_excredit_help.setOnClickListener(this);
		upgrade=(Button)contentView.findViewById(R.id.user_info_upgrade);
		upgrade.setOnClickListener(this);
	}
	
	// The poke, add-friend and message buttons are looked up only on someone else's space. On
	// one's own space they stay null, so any code touching them must stay behind a check such as
	// space_type != 3.
	private void initExchangeButton(){
		LinearLayout layout_poke=(LinearLayout)contentView.findViewById(R.id.layout_poke);
		if(AppContext.getInstance().getLogin_uid()==ouid){
			layout_poke.setVisibility(View.GONE);
		}else{
			layout_poke.setVisibility(View.VISIBLE);
			btnAddFriend = (Button)contentView.findViewById(R.id.user_space_addfriend);
			btnAddFriend.setOnClickListener(this);
			btnPoke = (Button)contentView.findViewById(R.id.user_space_poke);
			btnPoke.setOnClickListener(this);
			btnSendMessage = (Button)contentView.findViewById(R.id.user_space_message);
			btnSendMessage.setOnClickListener(this);
		}
	}
	
	// The three tab buttons; onClick sets selectType from them and either fetches or redraws.
	private void initFeeds(){
		btnNewsfeeds = (Button)contentView.findViewById(R.id.user_space_newsfeeds);
		btnNewsfeeds.setOnClickListener(this);
		btnBottlefeeds = (Button)contentView.findViewById(R.id.user_space_bottlefeeds);
		btnBottlefeeds.setOnClickListener(this);
		btnProfile = (Button)contentView.findViewById(R.id.user_space_profile);
		btnProfile.setOnClickListener(this);
	}
	
	private ImageView user_space_album;
	// Redraws the whole header from entry in a fixed order: base info first sets info_visible and
	// space_type, which updateExchange and updateFeeds then read. With no entry loaded nothing
	// changes.
	private void updateUI(){
		if(entry!=null){
			info_visible=entry.getInfo_visible();
			space_type = entry.getSpace_type();//0.friend 1.btfriend 2.stranger 3.my
			LinearLayout spaceLayout = (LinearLayout)contentView.findViewById(R.id.user_space_layout);
			spaceLayout.setVisibility(View.VISIBLE);
			updateUserBaseInfo();
			// Relation rows are skipped on one's own space and keep whatever visibility the layout
			// gives them.
			if(space_type !=3){
				updateRelation();
			}
			updateIntegral();
			updateExchange();
			updateFeeds();
			updateAvatarList();
		}
	}
	// Fills the name, title, memo, address, status and avatar from entry, and chooses the title
	// label and album icon from space_type and album visibility.
	private void updateUserBaseInfo(){
		titleText.setText(entry.getNickname());
		nicknameView.setText(entry.getNickname());
		// Only 1 and 2 set a sex icon; any other value leaves the previous background in place.
		if(entry.getSex()==1){
			sexView.setBackgroundResource(R.drawable.male);
		}else if(entry.getSex()==2){
			sexView.setBackgroundResource(R.drawable.female);
		}
		if(TextUtil.notEmpty(entry.getMemo())){
			((TextView) contentView.findViewById(R.id.user_space_memo)).setVisibility(View.VISIBLE);
			memoView.setText("-"+entry.getMemo());
		}else{
			((TextView) contentView.findViewById(R.id.user_space_memo)).setVisibility(View.GONE);
			memoView.setVisibility(View.GONE);
		}
		// The address shows only when both city and country are present. With language 1 it reads
		// label+country+" "+city, otherwise label+city+" "+country.
		if(TextUtil.notEmpty(entry.getCity()) && TextUtil.notEmpty(entry.getCountry())){
			addressView.setVisibility(View.VISIBLE);
			if(AppContext.language==1){
				addressView.setText(getString(R.string.user_from)+entry.getCountry()+" "+entry.getCity());
			}else{
				addressView.setText(getString(R.string.user_from)+entry.getCity()+" "+entry.getCountry());
			}
		}else{
			addressView.setVisibility(View.GONE);
		}
		// label text
		String messageTips = TextUtil.R("user_info_doing");
		// The label part is painted black over its whole length; EXCLUSIVE_EXCLUSIVE keeps text
		// appended later from inheriting the colour.
		ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.black));
		SpannableString spanString = new SpannableString(messageTips);
		spanString.setSpan(span, 0, messageTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// status text with emoticons
		SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, entry.getDoing());
		// Clearing first is needed because the label and the emoticon-converted status are
		// appended; without it each redraw would add another copy.
		doingView.setText(null);
		doingView.append(spanString);
		doingView.append(spannableString);
		// A failed download leaves bitmap null, and the avatar then keeps its previous image.
		if(bitmap!=null){
			avatarView.setImageBitmap(bitmap);
		}
		// With info visible the exchange button hides and a tap on the avatar opens the full
		// picture, sending the current bitmap as thumbnail bytes. If conversion throws, the
		// thumbnail is sent as null.
		if(info_visible==1){
			btnExchange.setVisibility(View.GONE);
			avatarView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					byte[] tempBytes = null;
					try {
						tempBytes = ServiceUtils.BitmapTobytes(bitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent bigPicIntent = new Intent(UserSpaceActivity.this, PhotoDetailActivity.class);
					bigPicIntent.putExtra("pic_big", entry.getAvatar());
					bigPicIntent.putExtra("thumbnail",  tempBytes);
					startActivity(bigPicIntent);
				}
			});
		}else{
			btnExchange.setVisibility(View.VISIBLE);
		}
		String type;
		// A friend's title shows the group in parentheses, such as label(Family), and keeps its
		// compound drawables because tapping it opens the group menu. The other three branches
		// clear those drawables.
		if(space_type==0){
			type=getString(R.string.user_space_friend);
			type=getString(R.string.user_space_friend)+"("+entry.getGroupname()+")";
		}else if(space_type==1){
			type=getString(R.string.user_space_btfriend);
			titleView.setCompoundDrawables(null, null, null, null);
		}else if(space_type==2){
			type=getString(R.string.user_space_stranger);
			titleView.setCompoundDrawables(null, null, null, null);
		}else{
			type=getString(R.string.user_space_my);
			titleView.setCompoundDrawables(null, null, null, null);
		}
		titleView.setText(type);
		// The album icon only changes its image here; onClick checks album visibility again before
		// opening the album.
		if(entry.getAlbum_visible()==1){
			user_space_album.setBackgroundResource(R.drawable.album);
		}else{
			user_space_album.setBackgroundResource(R.drawable.album_disable);
		}
		
	}
	
	// Each relation row is shown with its text when its string is non-null and non-empty, and
	// hidden otherwise; the ten rows follow the same pattern one after another.
	private void updateRelation(){
		if(entry.getRelation_twitter()!=null && !entry.getRelation_twitter().equals("")){
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_twitter_layout)).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.user_space_relation_twitter_textview)).setText(entry.getRelation_twitter());
		}else{
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_twitter_layout)).setVisibility(View.GONE);
		}
		if(entry.getRelation_facebook()!=null && !entry.getRelation_facebook().equals("")){
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_facebook_layout)).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.user_space_relation_facebook_textview)).setText(entry.getRelation_facebook());
		}else{
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_facebook_layout)).setVisibility(View.GONE);
		}
		if(entry.getRelation_sina()!=null && !entry.getRelation_sina().equals("")){
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_weibo_layout)).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.user_space_relation_weibo_textview)).setText(entry.getRelation_sina());
		}else{
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_weibo_layout)).setVisibility(View.GONE);
		}
		if(entry.getRelation_tqq()!=null && !entry.getRelation_tqq().equals("")){
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_tencent_layout)).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.user_space_relation_tencent_textview)).setText(entry.getRelation_tqq());
		}else{
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_tencent_layout)).setVisibility(View.GONE);
		}
		if(entry.getRelation_renren()!=null && !entry.getRelation_renren().equals("")){
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_renren_layout)).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.user_space_relation_renren_textview)).setText(entry.getRelation_renren());
		}else{
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_renren_layout)).setVisibility(View.GONE);
		}
		if(entry.getRelation_douban()!=null && !entry.getRelation_douban().equals("")){
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_douban_layout)).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.user_space_relation_douban_textview)).setText(entry.getRelation_douban());
		}else{
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_douban_layout)).setVisibility(View.GONE);
		}
		if(entry.getRelation_qq()!=null && !entry.getRelation_qq().equals("")){
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_qq_layout)).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.user_space_relation_qq_textview)).setText(entry.getRelation_qq());
		}else{
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_qq_layout)).setVisibility(View.GONE);
		}
		if(entry.getRelation_schoolmate()!=null && !entry.getRelation_schoolmate().equals("")){
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_school_layout)).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.user_space_relation_school_textview)).setText(entry.getRelation_schoolmate());
		}else{
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_school_layout)).setVisibility(View.GONE);
		}
		if(entry.getRelation_sameresidecity()!=null && !entry.getRelation_sameresidecity().equals("")){
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_samecity_layout)).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.user_space_relation_samecity_textview)).setText(entry.getRelation_sameresidecity());
		}else{
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_samecity_layout)).setVisibility(View.GONE);
		}
		if(entry.getRelation_samebirthcity()!=null && !entry.getRelation_samebirthcity().equals("")){
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_samebirthcity_layout)).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.user_space_relation_samebirthcity_textview)).setText(entry.getRelation_samebirthcity());
		}else{
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_samebirthcity_layout)).setVisibility(View.GONE);
		}
		if(entry.getRelation_sameworkcity()!=null && !entry.getRelation_sameworkcity().equals("")){
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_sameworkcity_layout)).setVisibility(View.VISIBLE);
			((TextView)contentView.findViewById(R.id.user_space_relation_sameworkcity_textview)).setText(entry.getRelation_sameworkcity());
		}else{
			((LinearLayout) contentView.findViewById(R.id.user_space_relation_sameworkcity_layout)).setVisibility(View.GONE);
		}
	}
	
	// Draws up to four avatar slots from avatarEntries and hides the whole strip when the list is
	// null or empty.
	private void updateAvatarList(){
		int size = 0;
		if(avatarEntries!=null && !avatarEntries.isEmpty()){
			size=avatarEntries.size();
			contentView.findViewById(R.id.user_space_useravatars_layout).setVisibility(View.VISIBLE);
		}else{
			contentView.findViewById(R.id.user_space_useravatars_layout).setVisibility(View.GONE);
		}
		// Avatar modes: 1 and 2 load the middle picture with different frames, 3 shows a lock icon
		// and 4 shows an add icon. Any other mode makes the slot visible without changing its
		// image.
		if(size>=1){
			entry1=avatarEntries.get(0);
			if(entry1!=null){
				contentView.findViewById(R.id.user_space_useravatar1_layout).setVisibility(View.VISIBLE);
				if(entry1.getAvatar_mode()==1){
					imageLoader.displayImage(entry1.getAvatar_middlepic(), userAvatar1, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
					userAvatarBg1.setBackgroundResource(R.drawable.frame_avatar1_bg);
				}else if(entry1.getAvatar_mode()==2){
					imageLoader.displayImage(entry1.getAvatar_middlepic(), userAvatar1, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
					userAvatarBg1.setBackgroundResource(R.drawable.frame_avatar2_bg);
				}else if(entry1.getAvatar_mode()==3){
					userAvatar1.setImageResource(R.drawable.frame_avatar3_lock);
					userAvatarBg1.setBackgroundResource(R.drawable.frame_avatar1_bg);
				}else if(entry1.getAvatar_mode()==4){
					userAvatar1.setImageResource(R.drawable.frame_avatar4_add);
					userAvatarBg1.setBackgroundResource(R.drawable.frame_avatar1_bg);
				}
			}
		}else{
			// INVISIBLE rather than GONE keeps the slot's space, so the remaining slots keep their
			// positions.
			contentView.findViewById(R.id.user_space_useravatar1_layout).setVisibility(View.INVISIBLE);
		}
		if(size>=2){
			entry2=avatarEntries.get(1);
			if(entry2!=null){
				contentView.findViewById(R.id.user_space_useravatar2_layout).setVisibility(View.VISIBLE);
				if(entry2.getAvatar_mode()==1){
					imageLoader.displayImage(entry2.getAvatar_middlepic(), userAvatar2, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
					userAvatarBg2.setBackgroundResource(R.drawable.frame_avatar1_bg);
				}else if(entry2.getAvatar_mode()==2){
					imageLoader.displayImage(entry2.getAvatar_middlepic(), userAvatar2, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
					userAvatarBg2.setBackgroundResource(R.drawable.frame_avatar2_bg);
				}else if(entry2.getAvatar_mode()==3){
					userAvatar2.setImageResource(R.drawable.frame_avatar3_lock);
					userAvatarBg2.setBackgroundResource(R.drawable.frame_avatar1_bg);
				}else if(entry2.getAvatar_mode()==4){
					userAvatar2.setImageResource(R.drawable.frame_avatar4_add);
					userAvatarBg2.setBackgroundResource(R.drawable.frame_avatar1_bg);
				}
			}
		}else{
			contentView.findViewById(R.id.user_space_useravatar2_layout).setVisibility(View.INVISIBLE);
		}
		if(size>=3){
			entry3=avatarEntries.get(2);
			if(entry3!=null){
				contentView.findViewById(R.id.user_space_useravatar3_layout).setVisibility(View.VISIBLE);
				if(entry3.getAvatar_mode()==1){
					imageLoader.displayImage(entry3.getAvatar_middlepic(), userAvatar3, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
					userAvatarBg3.setBackgroundResource(R.drawable.frame_avatar1_bg);
				}else if(entry3.getAvatar_mode()==2){
					imageLoader.displayImage(entry3.getAvatar_middlepic(), userAvatar3, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
					userAvatarBg3.setBackgroundResource(R.drawable.frame_avatar2_bg);
				}else if(entry3.getAvatar_mode()==3){
					userAvatar3.setImageResource(R.drawable.frame_avatar3_lock);
					userAvatarBg3.setBackgroundResource(R.drawable.frame_avatar1_bg);
				}else if(entry3.getAvatar_mode()==4){
					userAvatar3.setImageResource(R.drawable.frame_avatar4_add);
					userAvatarBg3.setBackgroundResource(R.drawable.frame_avatar1_bg);
				}
			}
		}else{
			contentView.findViewById(R.id.user_space_useravatar3_layout).setVisibility(View.INVISIBLE);
		}
		// The fourth slot is filled only when the list has exactly four entries; any other size
		// leaves it invisible.
		if(size==4){
			entry4=avatarEntries.get(3);
			if(entry4!=null){
				contentView.findViewById(R.id.user_space_useravatar4_layout).setVisibility(View.VISIBLE);
				if(entry4.getAvatar_mode()==1){
					imageLoader.displayImage(entry4.getAvatar_middlepic(), userAvatar4, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
					userAvatarBg4.setBackgroundResource(R.drawable.frame_avatar1_bg);
				}else if(entry4.getAvatar_mode()==2){
					imageLoader.displayImage(entry4.getAvatar_middlepic(), userAvatar4, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
					userAvatarBg4.setBackgroundResource(R.drawable.frame_avatar2_bg);
				}else if(entry4.getAvatar_mode()==3){
					userAvatar4.setImageResource(R.drawable.frame_avatar3_lock);
					userAvatarBg4.setBackgroundResource(R.drawable.frame_avatar1_bg);
				}else if(entry4.getAvatar_mode()==4){
					userAvatar4.setImageResource(R.drawable.frame_avatar4_add);
					userAvatarBg4.setBackgroundResource(R.drawable.frame_avatar1_bg);
				}
			}
		}else{
			contentView.findViewById(R.id.user_space_useravatar4_layout).setVisibility(View.INVISIBLE);
		}
	}
	
	// Fills credit, coins, level stars, exchange-credit counts and level from entry. Any exception
	// is printed and leaves the remaining views as they were.
	private void updateIntegral() {
		if(entry!=null){
			try {
				// The credit is written with a trailing slash, for example 120/, ahead of the
				// coins shown in their own view.
				tvCreateAndExp.setText(entry.getCredit()+"/");
				tvCoins.setText(entry.getTtcredit()+"");
				// Old stars are removed first so repeated refreshes do not pile up icons; a
				// level_star of 3 adds exactly three.
				ll_info_level_star.removeAllViews();
				for (int i = 0; i < entry.getLevel_star(); i++) {
					ImageView iv_star = new ImageView(this);
					iv_star.setImageResource(R.drawable.icon_btflevel);
					ll_info_level_star.addView(iv_star);
				}
				String excreditCount = getResources().getString(R.string.userspace_excredit_count);
				String excreditGoodcount = getResources().getString(R.string.userspace_excredit_goodcount);
				String excreditBadCount = getResources().getString(R.string.userspace_excredit_badcount);
				// The counts are joined behind their resource labels, each followed by ")". Counts
				// 5, 4 and 1 give label5) label4) label1).
				tv_user_info_excredit_num.setText(excreditCount+entry.getExcredit_count()+") "+excreditGoodcount+entry.getExcredit_goodcount()+") "+excreditBadCount+entry.getExcredit_badcount()+")");
				tvLevel.setText(entry.getLevel());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Sets the add-friend button and album icon from friend_show: 0 hides the button, 1 and 2 show
	// an add button in blue or red, and any other value hides the album icon and turns the button
	// into a moments link.
	private void updateExchange() {
		if(entry!=null && space_type!=3){
			btnAddFriend.setVisibility(View.VISIBLE);
			// The button is first made visible so a reload that moves friend_show away from 0
			// shows it again.
			if(entry.getFriend_show()==0){
				user_space_album.setVisibility(View.VISIBLE);
				btnAddFriend.setVisibility(View.GONE);
			}else if(entry.getFriend_show()==1){
				user_space_album.setVisibility(View.VISIBLE);
				btnAddFriend.setBackgroundResource(R.drawable.btn_blue_try);
				btnAddFriend.setText(getString(R.string.user_space_bottle_addfriend));
			}else if(entry.getFriend_show()==2){
				user_space_album.setVisibility(View.VISIBLE);
				btnAddFriend.setBackgroundResource(R.drawable.btn_red_try);
				btnAddFriend.setText(getString(R.string.user_space_bottle_addfriend));
			}else{
				user_space_album.setVisibility(View.GONE);
				btnAddFriend.setBackgroundResource(R.drawable.btn_blue_try);
				btnAddFriend.setText(getString(R.string.photo_his_moments));
			}
		}
	}
	
	// Switches the list content to the selected tab and marks its button as active; bodyLayout is
	// cleared first so the profile panel disappears when a feed tab is chosen.
	@SuppressLint("ResourceAsColor")
	private void updateFeeds(){
		bodyLayout.removeAllViews();
		// News feeds are offered only on a friend's space or one's own.
		if(space_type==0 || space_type==3){
			btnNewsfeeds.setVisibility(View.VISIBLE);
		}else{
			btnNewsfeeds.setVisibility(View.GONE);
		}
		if(selectType==0){
			btnNewsfeeds.setBackgroundResource(R.drawable.botton_white);
			btnNewsfeeds.setTextColor(getResources().getColor(R.color.gray));
			btnBottlefeeds.setBackgroundResource(0);
			btnBottlefeeds.setTextColor(Color.WHITE);
			btnProfile.setTextColor(Color.WHITE);
			btnProfile.setBackgroundResource(0);
			// A new adapter is set on each redraw; the scroll and click listeners read the field,
			// so it must be replaced together with the list's adapter.
			newsAdapter = new NewsFeedAdapter();
			listView.setAdapter(newsAdapter);
		}else if(selectType==1){
			btnNewsfeeds.setTextColor(Color.WHITE);
			btnNewsfeeds.setBackgroundResource(0);
			btnBottlefeeds.setBackgroundResource(R.drawable.botton_white);
			btnBottlefeeds.setTextColor(getResources().getColor(R.color.gray));
			btnProfile.setTextColor(Color.WHITE);
			btnProfile.setBackgroundResource(0);
			bottlesAdapter = new BottlesFeedAdapter();
			listView.setAdapter(bottlesAdapter);
		}else{
			// The profile tab has no rows, and the dividers are removed, before updateProfile puts
			// its panel into bodyLayout.
			listView.setAdapter(null);
			listView.setDivider(null);
			btnNewsfeeds.setBackgroundResource(0);
			btnNewsfeeds.setTextColor(Color.WHITE);
			btnBottlefeeds.setTextColor(Color.WHITE);
			btnBottlefeeds.setBackgroundResource(0);
			btnProfile.setBackgroundResource(R.drawable.botton_white);
			btnProfile.setTextColor(getResources().getColor(R.color.gray));
			updateProfile();
		}
	}
	// Builds the profile panel from profileEntry and adds it to bodyLayout. The reside city is
	// always considered, while the other fields show only when info_visible is not 0.
	private void updateProfile(){
		View view = LayoutInflater.from(this).inflate(R.layout.user_info_detail, null);
	    TextView hometownView = (TextView)view.findViewById(R.id.user_info_hometown);
	    TextView workcityView = (TextView)view.findViewById(R.id.user_info_workcity);
	    TextView residecityView = (TextView)view.findViewById(R.id.user_info_reside_city);
	    TextView birthdayView = (TextView)view.findViewById(R.id.user_info_birthday);
	    TextView bloodtypeView = (TextView)view.findViewById(R.id.user_info_blood_type);
	    TextView statusView = (TextView)view.findViewById(R.id.user_info_status);
	    TextView educationView = (TextView)view.findViewById(R.id.user_info_education_status);
	    TextView workView = (TextView)view.findViewById(R.id.user_info_company);
	    TextView schoolView = (TextView)view.findViewById(R.id.user_info_school);
	    TextView careerView = (TextView)view.findViewById(R.id.user_info_career);
	    // The button is looked up again with every new panel, so onClick always compares against
	    // the one currently shown.
	    btnInfoExchange = (Button)view.findViewById(R.id.user_info_excange);
	    btnInfoExchange.setOnClickListener(this);
	    
		// Without a loaded profile nothing is added, and the tab stays empty until get_profile
		// finishes.
		if(profileEntry!=null){
			if(TextUtil.notEmpty(profileEntry.getResidecity())){
				((LinearLayout) view.findViewById(R.id.user_info_reside_city_layout)).setVisibility(View.VISIBLE);
				residecityView.setText(profileEntry.getResidecity());
			}else{
				((LinearLayout) view.findViewById(R.id.user_info_reside_city_layout)).setVisibility(View.GONE);
			}
			
		    // With hidden info the second block is removed and the exchange button is offered
		    // instead; with visible info each non-empty field shows its row.
		    if(profileEntry.getInfo_visible()==0){
		    	btnInfoExchange.setVisibility(View.VISIBLE);
		    	view.findViewById(R.id.user_info_detail_layout2).setVisibility(View.GONE);
		    }else{
		    	btnInfoExchange.setVisibility(View.GONE);
		    	view.findViewById(R.id.user_info_detail_layout2).setVisibility(View.VISIBLE);
				if(TextUtil.notEmpty(profileEntry.getWorkcity())){
					((LinearLayout) view.findViewById(R.id.user_info_workcity_layout)).setVisibility(View.VISIBLE);
					workcityView.setText(profileEntry.getWorkcity());
				}else{
					((LinearLayout) view.findViewById(R.id.user_info_workcity_layout)).setVisibility(View.GONE);
				}
				if(TextUtil.notEmpty(profileEntry.getHometown())){
					((LinearLayout) view.findViewById(R.id.user_info_hometown_layout)).setVisibility(View.VISIBLE);
					hometownView.setText(profileEntry.getHometown());
				}else{
					((LinearLayout) view.findViewById(R.id.user_info_hometown_layout)).setVisibility(View.GONE);
				}
				if(TextUtil.notEmpty(profileEntry.getBirthday())){
					((LinearLayout) view.findViewById(R.id.user_info_birthday_layout)).setVisibility(View.VISIBLE);
					birthdayView.setText(profileEntry.getBirthday());
				}else{
					((LinearLayout) view.findViewById(R.id.user_info_birthday_layout)).setVisibility(View.GONE);
				}
				
				if(TextUtil.notEmpty(profileEntry.getBlood())){
					((LinearLayout) view.findViewById(R.id.user_info_blood_type_layout)).setVisibility(View.VISIBLE);
					bloodtypeView.setText(profileEntry.getBlood());
				}else{
					((LinearLayout) view.findViewById(R.id.user_info_blood_type_layout)).setVisibility(View.GONE);
				}
				
				if(TextUtil.notEmpty(profileEntry.getMarriagestatus())){
					((LinearLayout) view.findViewById(R.id.user_info_status_layout)).setVisibility(View.VISIBLE);
					statusView.setText(profileEntry.getMarriagestatus());
				}else{
					((LinearLayout) view.findViewById(R.id.user_info_status_layout)).setVisibility(View.GONE);
				}
				
				if(TextUtil.notEmpty(profileEntry.getEdustatus())){
					((LinearLayout) view.findViewById(R.id.user_info_education_status_layout)).setVisibility(View.VISIBLE);
					educationView.setText(profileEntry.getEdustatus());
				}else{
					((LinearLayout) view.findViewById(R.id.user_info_education_status_layout)).setVisibility(View.GONE);
				}
				
				if(TextUtil.notEmpty(profileEntry.getCompany())){
					((LinearLayout) view.findViewById(R.id.user_info_company_layout)).setVisibility(View.VISIBLE);
					workView.setText(profileEntry.getCompany());
				}else{
					((LinearLayout) view.findViewById(R.id.user_info_company_layout)).setVisibility(View.GONE);
				}
				
				if(TextUtil.notEmpty(profileEntry.getSchool())){
					((LinearLayout) view.findViewById(R.id.user_info_school_layout)).setVisibility(View.VISIBLE);
					schoolView.setText(profileEntry.getSchool());
				}else{
					((LinearLayout) view.findViewById(R.id.user_info_school_layout)).setVisibility(View.GONE);
				}
				
				if(TextUtil.notEmpty(profileEntry.getCareer())){
					((LinearLayout) view.findViewById(R.id.user_info_career_layout)).setVisibility(View.VISIBLE);
					careerView.setText(profileEntry.getCareer());
				}else{
					((LinearLayout) view.findViewById(R.id.user_info_career_layout)).setVisibility(View.GONE);
				}
		    }
			bodyLayout.addView(view);
		}
	    
	}

	// Single dispatcher for every clickable view set up in the init methods. Branches that read
	// entry assume space info has loaded, except the album branch, which checks for null.
	@Override
	public void onClick(View v) {
		if(v==backView){
			finish();
		}else if(v==homeView){
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("currentItem", 1);
			startActivity(intent);
		}else if(v == moreMenuView){
			showMoreMenu();
		}else if(v == user_space_album && entry!=null){
			// A hidden album opens the view_album_error dialog, which offers a photo exchange
			// instead.
			if(entry.getAlbum_visible()==1){
				Intent intent = new Intent(UserSpaceActivity.this, PhotoSingleActivity.class);
				intent.putExtra("pic_uid", ouid);
				startActivity(intent);
			}else{
				handler.sendEmptyMessage(view_album_error);
			}
		}else if(v==titleView){
			// Only a friend's title opens the group menu; for other relations the tap does
			// nothing.
			if(space_type==0){
				doSelectGroupAction();
			}
		}else if(v==btnNewsfeeds){
			// Each tab keeps its data once fetched: the first tap fetches through execute and the
			// reply redraws, later taps only redraw.
			selectType = 0;
			if(friendFeedList==null){
				UICore.eventTask(this, this, get_newsfeeds, "", null);
			}else{
				updateFeeds();
			}
		}else if(v==btnBottlefeeds){
			selectType = 1;
			if(bottleFeedList==null){
				UICore.eventTask(this, this, get_bottlefeeds, "", null);
			}else{
				updateFeeds();
			}
		}else if(v==btnProfile){
			selectType = 2;
			if(profileEntry==null){
				UICore.eventTask(this, this, get_profile, "", null);
			}else{
				updateFeeds();
			}
		}else if(v==btnExchange){
			// Offers a profile exchange or the paid-view option. The same menu appears for the
			// profile panel button and for a locked avatar.
			String [] choices={getString(R.string.exchange_bt_ex_profile),getString(R.string.userspace_perspective_eye)};
			MenuDialog dialog = new MenuDialog.Builder(this)
			.setTitle(R.string.system_info)
			.setItems(choices, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(which==0){
						LoginUserInfoTable userTable=new LoginUserInfoTable();
						LoginUserInfoEntry userEntry=userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
						// A profile exchange needs the logged-in user's own basic info completed.
						// Otherwise handler shows a prompt that can lead to settings.
						if(userEntry.getBasicinfo_fullfill()==0){
							handler.sendEmptyMessage(user_baseinfo_notfull);
							return;
						}
						// infoex_show 1 opens the existing exchange, 2 opens the editor to apply
						// for one, and any other value does nothing.
						if(entry.getInfoex_show()==1){
							Intent intent=new Intent(UserSpaceActivity.this,ExchangeInfoDetailActivity.class);
							intent.putExtra("ouid", ouid);
							intent.putExtra("page", 1);
							startActivity(intent);
						}else if(entry.getInfoex_show()==2){
							Intent intentProfile = new Intent(UserSpaceActivity.this,ExpandEditActivity.class);   
							Bundle bundleProfile = new Bundle();
							bundleProfile.putString("from_type", "reply_infoex");
							bundleProfile.putInt("ouid", ouid);
							bundleProfile.putString("reply_infoex_type", "apply");
							intentProfile.putExtras(bundleProfile);
							startActivity(intentProfile); 
						}
					}else if(which==1){
						// The server prompt is shown first; only a confirm sends
						// EXEU_PERSPECTIVE_EYE, with ouid as the object that execute casts back to
						// Integer.
						MenuDialog.Builder alert=new MenuDialog.Builder(UserSpaceActivity.this);
						MenuDialog dialog_eye=alert.setTitle(getString(R.string.system_info)).setMessage(entry.getTrick_prompt())
								.setPositiveButton(getString(R.string.confirm_yes),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										UICore.eventTask(UserSpaceActivity.this, UserSpaceActivity.this, EXEU_PERSPECTIVE_EYE, "", ouid);	
									}
								}).setNegativeButton(getString(R.string.confirm_no),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
							dialog_eye.setCanceledOnTouchOutside(true);
							dialog_eye.show();
					}
				}
			}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}else if(v==btnInfoExchange){
			// Same menu and rules as the exchange button above, reached from the button inside the
			// profile panel.
			String [] choices={getString(R.string.exchange_bt_ex_profile),getString(R.string.userspace_perspective_eye)};
			MenuDialog dialog = new MenuDialog.Builder(this)
			.setTitle(R.string.system_info)
			.setItems(choices, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(which==0){
						LoginUserInfoTable userTable=new LoginUserInfoTable();
						LoginUserInfoEntry userEntry=userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
						if(userEntry.getBasicinfo_fullfill()==0){
							handler.sendEmptyMessage(user_baseinfo_notfull);
							return;
						}
						if(entry.getInfoex_show()==1){
							Intent intent=new Intent(UserSpaceActivity.this,ExchangeInfoDetailActivity.class);
							intent.putExtra("ouid", ouid);
							intent.putExtra("page", 1);
							startActivity(intent);
						}else if(entry.getInfoex_show()==2){
							Intent intentProfile = new Intent(UserSpaceActivity.this,ExpandEditActivity.class);   
							Bundle bundleProfile = new Bundle();
							bundleProfile.putString("from_type", "reply_infoex");
							bundleProfile.putInt("ouid", ouid);
							bundleProfile.putString("reply_infoex_type", "apply");
							intentProfile.putExtras(bundleProfile);
							startActivity(intentProfile); 
						}
					}else if(which==1){
						MenuDialog.Builder alert=new MenuDialog.Builder(UserSpaceActivity.this);
						MenuDialog dialog_eye=alert.setTitle(getString(R.string.system_info)).setMessage(entry.getTrick_prompt())
								.setPositiveButton(getString(R.string.confirm_yes),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										UICore.eventTask(UserSpaceActivity.this, UserSpaceActivity.this, EXEU_PERSPECTIVE_EYE, "", ouid);	
									}
								}).setNegativeButton(getString(R.string.confirm_no),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
							dialog_eye.setCanceledOnTouchOutside(true);
							dialog_eye.show();
					}
				}
			}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}else if(v==avatarView){
			// The avatar opens the full picture only when info is visible; this mirrors the
			// listener set in updateUserBaseInfo.
			if(entry.getInfo_visible()==1){
				byte[] tempBytes = null;
				try {
					tempBytes = ServiceUtils.BitmapTobytes(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent bigPicIntent = new Intent(UserSpaceActivity.this, PhotoDetailActivity.class);
				bigPicIntent.putExtra("pic_big", entry.getAvatar());
				bigPicIntent.putExtra("thumbnail",  tempBytes);
				startActivity(bigPicIntent);
			}
		}else if(v==btnAddFriend){
			try {
				// For friend_show 1 or 2 the button asks the server whether a request may be sent;
				// otherwise it opens this user's photos.
				if(entry.getFriend_show()==1 || entry.getFriend_show()==2){
					UICore.eventTask(this, this, EXEU_CHECK_FRIEND, "", null);
				}else{
					Intent intent = new Intent(UserSpaceActivity.this, PhotoSingleActivity.class);
					intent.putExtra("pic_uid", ouid);
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(v==btnPoke){
			Intent intent=new Intent(this,PokeActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("objid", ouid);
			startActivity(intent);
		}else if(v==btnSendMessage){
			// sendmsg_mode 0 opens the message list, 1 the conversation list, and 2 an editor for
			// a new message; other values do nothing.
			if(entry.getSendmsg_mode()==0){
				Intent intent=new Intent(UserSpaceActivity.this, MessageListActivity.class);
				intent.putExtra("ouid", ouid);
				startActivity(intent);
			}else if(entry.getSendmsg_mode()==1){
				Intent intent=new Intent(UserSpaceActivity.this, ConversationListActivity.class);
				intent.putExtra("ouid", ouid);
				startActivity(intent);
			}else if(entry.getSendmsg_mode()==2){
				Intent intent = new Intent(UserSpaceActivity.this,ExpandEditActivity.class);   
				Bundle extras = new Bundle();
				extras.putString("from_type", "send_message");
				extras.putInt("ouid", ouid);
				intent.putExtras(extras);
				startActivity(intent);
			}
		}else if(v==userAvatar1){
			clickOnAvatarListEvent(entry1);
		}else if(v==userAvatar2){
			clickOnAvatarListEvent(entry2);
		}else if(v==userAvatar3){
			clickOnAvatarListEvent(entry3);
		}else if(v==userAvatar4){
			clickOnAvatarListEvent(entry4);
		}else if(v==upgrade){
			Intent intent=new Intent(UserSpaceActivity.this, BtFriendLevelActivity.class);
			intent.putExtra("ouid", ouid);
			startActivity(intent);
		}else if(v==iv_excredit_help){
			// The help popup toggles on each tap and shows the exchange-credit prompt from the
			// language config. An empty prompt leaves the popup untouched.
			LanguageConfigTable loginUserInfoTable = new LanguageConfigTable();
			String credit_prompt = loginUserInfoTable.getBottleLanguageConfig().getExcredit_prompt();
			if(!TextUtils.isEmpty(credit_prompt)){
				if(pop.isShowing()){
					pop.dismiss();
				}else{
					pop.showAtLocation(contentView, Gravity.CENTER, 0, 0);
				}
				tv_login_geocode.setText(credit_prompt);
				bt_login_geocode.setText(getString(R.string.confirm_ok));
				bt_login_geocode.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						pop.dismiss();
					}
				});
			}
		}
	}
	
	// Handles a tap on an avatar slot. On one's own space it offers view, set-default, take and
	// pick actions depending on the mode; on another space a locked slot offers the exchange menu
	// and any other slot opens the picture.
	private void clickOnAvatarListEvent(final AvatarEntry avatarEntry){
		// Marks the avatar strip as the part a refresh_space_info reply should redraw.
		refresh_type=2;
		if(space_type==3){
			String[] choices = null;
			// Mode 1 gets three items and mode 2 four; any other mode, or a null entry, gets only
			// take-photo and pick-photo. doSelectChooseEvent maps the tapped index back by mode.
			if(avatarEntry!=null && avatarEntry.getAvatar_mode()==1){
				choices = new String[3];
				choices[0] = getString(R.string.user_space_bottle_view_avatar);
				choices[1] = getString(R.string.expand_edit_take_photo);
				choices[2] = getString(R.string.expand_edit_choose_photo);
			}else if(avatarEntry!=null && avatarEntry.getAvatar_mode()==2){
				choices = new String[4];
				choices[0] = getString(R.string.user_space_bottle_view_avatar);
				choices[1] = getString(R.string.user_space_bottle_set_default_avatar);
				choices[2] = getString(R.string.expand_edit_take_photo);
				choices[3] = getString(R.string.expand_edit_choose_photo);
			}else if(avatarEntry!=null && avatarEntry.getAvatar_mode()==4){
				choices = new String[2];
				choices[0] = getString(R.string.expand_edit_take_photo);
				choices[1] = getString(R.string.expand_edit_choose_photo);
			}else{
				choices = new String[2];
				choices[0] = getString(R.string.expand_edit_take_photo);
				choices[1] = getString(R.string.expand_edit_choose_photo);
			}
			chooseAction(choices,avatarEntry);
		}else if(avatarEntry!=null && avatarEntry.getAvatar_mode()==3){
			String [] choices={getString(R.string.exchange_bt_ex_profile),getString(R.string.userspace_perspective_eye)};
			MenuDialog dialog = new MenuDialog.Builder(this)
			.setTitle(R.string.system_info)
			.setItems(choices, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(which==0){
						LoginUserInfoTable userTable=new LoginUserInfoTable();
						LoginUserInfoEntry userEntry=userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
						if(userEntry.getBasicinfo_fullfill()==0){
							handler.sendEmptyMessage(user_baseinfo_notfull);
							return;
						}
						if(entry.getInfoex_show()==1){
							Intent intent=new Intent(UserSpaceActivity.this,ExchangeInfoDetailActivity.class);
							intent.putExtra("ouid", ouid);
							intent.putExtra("page", 1);
							startActivity(intent);
						}else if(entry.getInfoex_show()==2){
							Intent intentProfile = new Intent(UserSpaceActivity.this,ExpandEditActivity.class);   
							Bundle bundleProfile = new Bundle();
							bundleProfile.putString("from_type", "reply_infoex");
							bundleProfile.putInt("ouid", ouid);
							bundleProfile.putString("reply_infoex_type", "apply");
							intentProfile.putExtras(bundleProfile);
							startActivity(intentProfile); 
						}
					}else if(which==1){
						MenuDialog.Builder alert=new MenuDialog.Builder(UserSpaceActivity.this);
						MenuDialog dialog_eye=alert.setTitle(getString(R.string.system_info)).setMessage(entry.getTrick_prompt())
								.setPositiveButton(getString(R.string.confirm_yes),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										UICore.eventTask(UserSpaceActivity.this, UserSpaceActivity.this, EXEU_PERSPECTIVE_EYE, "", ouid);	
									}
								}).setNegativeButton(getString(R.string.confirm_no),new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
							dialog_eye.setCanceledOnTouchOutside(true);
							dialog_eye.show();
					}
				}
			}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}else{
			gotoPhotoDetailActivity(avatarEntry);
		}
	}
	// Opens the big avatar picture. The thumbnail is taken from the image loader's memory cache by
	// the middle-picture URL, so it is present only if that image was displayed earlier; a
	// conversion failure sends null.
	private void gotoPhotoDetailActivity(AvatarEntry avatarEntry){
		byte[] tempBytes = null;
		try {
			tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), avatarEntry.getAvatar_middlepic()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent bigPicIntent = new Intent(UserSpaceActivity.this, PhotoDetailActivity.class);
		bigPicIntent.putExtra("pic_big", avatarEntry.getAvatar_bigpic());
		bigPicIntent.putExtra("thumbnail",  tempBytes);
		startActivity(bigPicIntent);
	}
	
	// Builds the help popup once. The fourth constructor argument makes it focusable, and the
	// width is set to CanvasWidth minus 200 pixels.
	private void initPopuwindow() {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.loginuser_geocode_popuwindow, null);
		tv_login_geocode = (TextView)view.findViewById(R.id.tv_login_geocode_desc);
		bt_login_geocode = (Button)view.findViewById(R.id.bt_login_geocode_button);
		pop = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setAnimationStyle(R.style.AnimationPreview);
		pop.setWidth(CanvasWidth - 200);
		// transparent background
		ColorDrawable dw = new ColorDrawable(0x00000000);
		pop.setBackgroundDrawable(dw);
		pop.update();
	}
	
	/**
	 * Checks whether a friend request can be sent to this user.
	 */
	private void checkFriendApply(){
		// Asks the server whether a friend request may be sent to this user and turns the answer
		// into one handler message.
		StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/check_friendapply.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("CheckFriendApply results:"+results.toString());
			if(results!=null){
				JSONObject result=new JSONObject(results);
				JSONObject resultObj = result.getJSONObject("results");
				int authok = resultObj.getInt("authok");
				String errmsg = resultObj.getString("errmsg");
				int check_result = resultObj.getInt("check_result");
				String msg = resultObj.getString("msg");
				// With authok 1, check_result 0 toasts the server's refusal, 1 toasts the message
				// and reopens this space in a new screen, and 2 opens the request editor. Other
				// values post nothing; authok values other than 1 toast errmsg.
				if(authok==1){
					switch (check_result) {
						case 0:
							Message message1 = handler.obtainMessage(EXEU_CAN_NOT_ADD_FRIEND, msg);
							handler.sendMessage(message1);
							break;
						case 1:
							Message message = handler.obtainMessage(EXEU_CHECK_FRIEND_SUCCESS, msg);
							handler.sendMessage(message);
							break;
						case 2:
							handler.sendEmptyMessage(EXEU_ALLOW_ADD_FRIEND);
							break;
					}
				}else{
					Message message = handler.obtainMessage(EXEU_CHECK_FRIEND_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Removes this user from the friend list. refresh_type 1 makes later refresh replies redraw
	// the exchange buttons.
	private void cancelFriend(){
		refresh_type=1;
		String url="https://203.0.113.10/openapi/cancel_friend.json";
		HashMap<String,String> paramsMap=new HashMap<String,String>(); 
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("ouid", String.valueOf(this.ouid));
		try {
			String result=HttpUtils.doPost(this,url,paramsMap);
			if(result!=null){
				JSONObject o=new JSONObject(result);
				JSONObject resultobj=o.getJSONObject("results");
				// success 0 posts errmsg as an error toast; any other value posts successmsg,
				// after which handleMessage toasts it and reloads the space.
				if(resultobj.getInt("success")==0){
					String errormsg=resultobj.getString("errmsg");
					Message msg=Message.obtain(handler, error,errormsg);
					handler.sendMessage(msg);
				}else{
					String successmsg=resultobj.getString("successmsg");
					Message msg=Message.obtain(handler, cancel_friend_success,successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Moves this friend to the group whose id the group menu stored in groupId. On success
	// handleMessage rewrites the title from groupNames[groupItem].
	private void setFriendGroup(){
		String url="https://203.0.113.10/openapi/set_friendgroup.json";
		HashMap<String,String> paramsMap=new HashMap<String,String>(); 
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("ouid", String.valueOf(this.ouid));
		paramsMap.put("groupid", String.valueOf(this.groupId));
		try {
			String result=HttpUtils.doPost(this,url,paramsMap);
			if(result!=null){
				JSONObject o=new JSONObject(result);
				JSONObject resultobj=o.getJSONObject("results");
				if(resultobj.getInt("success")==0){
					String errormsg=resultobj.getString("errmsg");
					Message msg=Message.obtain(handler, error,errormsg);
					handler.sendMessage(msg);
				}else{
					String successmsg=resultobj.getString("successmsg");
					Message msg=Message.obtain(handler, set_friend_group_success,successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	// Adds this user to the blacklist with optype 1, sending report_type as well, or removes the
	// user with optype 0, leaving report_type out. A success posts set_blacklist, whose handling
	// toasts and reloads.
	private void setBlacklist(int optype,int report_type){
		String url="https://203.0.113.10/openapi/set_blacklist.json";
		HashMap<String,String> paramsMap=new HashMap<String,String>(); 
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("ouid", String.valueOf(this.ouid));
		if(optype==1){
			paramsMap.put("report_type", String.valueOf(report_type));
		}
		paramsMap.put("optype", String.valueOf(optype));
		try {
			String result=HttpUtils.doPost(this,url,paramsMap);
			if(result!=null){
				JSONObject o=new JSONObject(result);
				JSONObject resultobj=o.getJSONObject("results");
				if(resultobj.getInt("success")==0){
					String errormsg=resultobj.getString("errmsg");
					Message msg=Message.obtain(handler, error,errormsg);
					handler.sendMessage(msg);
				}else{
					String successmsg=resultobj.getString("successmsg");
					Message msg=Message.obtain(handler, set_blacklist,successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Makes the avatar avatarid the default one. On success handleMessage runs a full
	// get_space_info reload, which also resets the selected tab.
	private void setDefaultAvatar(int avatarid){
		String url="https://203.0.113.10/openapi/set_default_avatar.json";
		HashMap<String,String> paramsMap=new HashMap<String,String>(); 
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("ouid", String.valueOf(this.ouid));
		paramsMap.put("avatarid", String.valueOf(avatarid));
		try {
			String result=HttpUtils.doPost(this,url,paramsMap);
			if(result!=null){
				JSONObject o=new JSONObject(result);
				JSONObject resultobj=o.getJSONObject("results");
				if(resultobj.getInt("success")==0){
					String errormsg=resultobj.getString("errmsg");
					Message msg=Message.obtain(handler, error,errormsg);
					handler.sendMessage(msg);
				}else{
					String successmsg=resultobj.getString("successmsg");
					Message msg=Message.obtain(handler, set_default_avatar,successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Uploads picFile as the "pic" part for the slot in avatarid. Without a picFile only the form
	// fields are sent, and the reply is treated like the other avatar calls.
	private void setAvatar(){
		String url="https://203.0.113.10/openapi/set_avatar.json";
		HashMap<String,String> paramsMap=new HashMap<String,String>(); 
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("avatarid", String.valueOf(avatarid));
		try {
			 HashMap<String, File> filesMap = new HashMap<String, File>();
			 if(picFile!=null){
				 filesMap.put("pic", picFile);
			 }
			String result=HttpUtils.post(url,paramsMap,filesMap);
			JSONObject o=new JSONObject(result);
			JSONObject resultObj = o.getJSONObject("results");
			int success = resultObj.getInt("success");
			if(success==0){
				String errmsg = resultObj.getString("errmsg");
				Message msg = Message.obtain(handler, error,errmsg);
				handler.sendMessage(msg);
			}else{
				String successmsg = resultObj.getString("successmsg");
				Message msg=Message.obtain(handler, set_avatar,successmsg);
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Confirm-button callback of showChoseMes dialogs. what is the code passed to showChoseMes: 3
	// cancels the friendship, 7 opens or applies for a profile exchange, 22 opens settings.
	@Override
	public void sysMesPositiveButtonEvent(int what) {
		if(what==3){
			UICore.eventTask(this, this, cancel_friend, "", null);
		}else if(what==7){
			if(entry.getInfoex_show()==1){
				Intent intent=new Intent(UserSpaceActivity.this,ExchangeInfoDetailActivity.class);
				intent.putExtra("ouid", ouid);
				intent.putExtra("page", 1);
				startActivity(intent);
			}else if(entry.getInfoex_show()==2){
				Intent intentProfile = new Intent(UserSpaceActivity.this,ExpandEditActivity.class);   
				Bundle bundleProfile = new Bundle();
				bundleProfile.putString("from_type", "reply_infoex");
				bundleProfile.putInt("ouid", ouid);
				bundleProfile.putString("reply_infoex_type", "apply");
				intentProfile.putExtras(bundleProfile);
				startActivity(intentProfile); 
			}
		}else if(what==22){
			Intent intent = new Intent(this,SettingActivity.class);
			startActivity(intent);
		}
	}
	
	// Shows the avatar action menu and hands the tapped index, with the same avatar entry, to
	// doSelectChooseEvent.
	public void chooseAction(final String[] choices,final AvatarEntry avatarEntry){
		Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
		.setTitle(R.string.system_info)
		.setItems(choices, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doSelectChooseEvent(which,avatarEntry);
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	// Builds the more-menu for someone else's space, setting each item's visibility and label from
	// entry. It assumes space info has loaded; mDialog is kept in a field so every item listener
	// can dismiss it.
	private void showMoreMenu(){
		 ContextThemeWrapper dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);
		 LinearLayout layout=(LinearLayout)LayoutInflater.from(this).inflate(R.layout.user_space_more_menu, null);
		 
		 mDialog = new MenuDialog.Builder(this)
		.setTitle(R.string.system_info)
		.setContentView(layout)
		.create();
		mDialog.setCanceledOnTouchOutside(true);
		final TextView tv_exprofile=(TextView)layout.findViewById(R.id.user_space_exprofile);
		final TextView tv_exphoto=(TextView)layout.findViewById(R.id.user_space_exphoto);
		final TextView tv_his_friend=(TextView)layout.findViewById(R.id.user_space_his_friends);
		final TextView tv_set_memo=(TextView)layout.findViewById(R.id.user_space_set_memo);
		final TextView tv_add_list=(TextView)layout.findViewById(R.id.user_space_add_list);
		final TextView user_space_delete_friend=(TextView)layout.findViewById(R.id.user_space_delete_friend);
		
			// picex_show 0 hides the photo-exchange item. When tapped, 1 opens the existing
			// exchange and 2 opens the apply editor.
			if(entry.getPicex_show()==0){
				tv_exphoto.setVisibility(View.GONE);
			}else if(entry.getPicex_show()==1){
				tv_exphoto.setVisibility(View.VISIBLE);
			}else{
				tv_exphoto.setVisibility(View.VISIBLE);
			}
			tv_exphoto.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialog.dismiss();
					refresh_type = 1;
					if(entry.getPicex_show()==1){
						Intent intent=new Intent(UserSpaceActivity.this,ExchangePicDetailActivity.class);
						intent.putExtra("ouid", ouid);
						intent.putExtra("page", 1);
						startActivity(intent);
					}else if(entry.getPicex_show()==2){
						Intent intentPhoto = new Intent(UserSpaceActivity.this,ExpandEditActivity.class);   
						Bundle bundlePhoto = new Bundle();
						bundlePhoto.putString("from_type", "apply_picex");
						bundlePhoto.putInt("ouid", ouid);
						intentPhoto.putExtras(bundlePhoto);
						startActivity(intentPhoto); 
					}
					
				}
			});
			// infoex_show 0 hides the profile-exchange item; a tap follows the same basic-info
			// check and 1/2 rule as the exchange button.
			if(entry.getInfoex_show()==0){
				tv_exprofile.setVisibility(View.GONE);
			}else if(entry.getInfoex_show()==1){
				tv_exprofile.setVisibility(View.VISIBLE);
			}else{
				tv_exprofile.setVisibility(View.VISIBLE);
			}
			tv_exprofile.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialog.dismiss();
					refresh_type=1;
					LoginUserInfoTable userTable = new LoginUserInfoTable();
					LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
					if(userEntry.getBasicinfo_fullfill()==0){
						handler.sendEmptyMessage(user_baseinfo_notfull);
						return;
					}
					if(entry.getInfoex_show()==1){
						Intent intent=new Intent(UserSpaceActivity.this,ExchangeInfoDetailActivity.class);
						intent.putExtra("ouid", ouid);
						intent.putExtra("page", 1);
						startActivity(intent);
					}else if(entry.getInfoex_show()==2){
						Intent intentProfile = new Intent(UserSpaceActivity.this,ExpandEditActivity.class);   
						Bundle bundleProfile = new Bundle();
						bundleProfile.putString("from_type", "reply_infoex");
						bundleProfile.putInt("ouid", ouid);
						bundleProfile.putString("reply_infoex_type", "apply");
						intentProfile.putExtras(bundleProfile);
						startActivity(intentProfile); 
					}
				}
			});
			
			// blacklist_show 0 hides the item, 1 offers adding and any other value offers
			// removing, but the tap handler acts only on 1 and 2.
			if(entry.getBlacklist_show()==0){
				tv_add_list.setVisibility(View.GONE);
			}else if(entry.getBlacklist_show()==1){
				tv_add_list.setVisibility(View.VISIBLE);
				tv_add_list.setText(getString(R.string.user_space_bottle_addblacklist));
			}else{
				tv_add_list.setVisibility(View.VISIBLE);
				tv_add_list.setText(getString(R.string.user_space_bottle_delblacklist));
			}
			tv_add_list.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialog.dismiss();
					refresh_type = 1;
					// Adding asks for confirmation and then for a report type, which becomes the
					// report_type sent by setBlacklist.
					if(entry.getBlacklist_show()==1){
						MenuDialog.Builder alert = new MenuDialog.Builder(UserSpaceActivity.this);
						MenuDialog dialog =alert
						.setTitle(getString(R.string.system_info))
						.setMessage(getString(R.string.user_space_blacklist_tips))
						.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								chooseReportAction();
							}
						})
						.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
				}else if(entry.getBlacklist_show()==2){
					UICore.eventTask(UserSpaceActivity.this, UserSpaceActivity.this, set_remove_blacklist, "", 0);
				}
			}});
			
			// The memo editor is started for a result so that a changed memo can trigger a
			// refresh.
			tv_set_memo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialog.dismiss();
					Intent intent = new Intent(UserSpaceActivity.this,ExpandEditActivity.class);   
					Bundle extras = new Bundle();
					extras.putString("from_type", "edit_memo");
					extras.putString("memo", entry.getMemo());
					extras.putInt("ouid", ouid);
					intent.putExtras(extras);
					startActivityForResult(intent, activity_request_memo);
				}
			});
			
			// The friend list of this user opens only when the logged-in user has completed basic
			// info.
			tv_his_friend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					mDialog.dismiss();
					LoginUserInfoTable userTable = new LoginUserInfoTable();
					LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
					if(userEntry.getBasicinfo_fullfill()==0){
						handler.sendEmptyMessage(user_baseinfo_notfull);
						return;
					}else{
						Intent intent=new Intent(UserSpaceActivity.this,FriendListActivity.class);
						intent.putExtra("ouid", ouid);
						startActivity(intent);
					}
				}
			});
			
			// The delete item stays visible only for friend_show values other than 0, 1 and 2. The
			// setText calls for 1 and 2 change a hidden item.
			if(space_type!=3){
				user_space_delete_friend.setVisibility(View.VISIBLE);
				if(entry.getFriend_show()==0){
					user_space_delete_friend.setVisibility(View.GONE);
				}else if(entry.getFriend_show()==1){
					user_space_delete_friend.setVisibility(View.GONE);
					user_space_delete_friend.setText(getString(R.string.user_space_bottle_addfriend));
				}else if(entry.getFriend_show()==2){
					user_space_delete_friend.setVisibility(View.GONE);
					user_space_delete_friend.setText(getString(R.string.user_space_bottle_addfriend));
				}else{
					user_space_delete_friend.setText(getString(R.string.user_space_bottle_delfriend));
				}
			}
			user_space_delete_friend.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
					// friend_show 1 or 2 runs the friend-request check; otherwise a confirm dialog
					// with code cancel_friend leads to cancelFriend through
					// sysMesPositiveButtonEvent.
					if(entry.getFriend_show()==1 || entry.getFriend_show()==2){
						UICore.eventTask(UserSpaceActivity.this, UserSpaceActivity.this, EXEU_CHECK_FRIEND, "", null);
					}else{
					showChoseMes(getString(R.string.user_space_delete_from_tips), cancel_friend);
					}
				}
			
			});
			mDialog.show();
	}
	// Lists the report types stored in ReportTypeTable and sends the chosen type's id as the
	// set_blacklist object. An empty table gives an empty menu.
	private void chooseReportAction(){
		ReportTypeTable  reTable=new ReportTypeTable();
		final ArrayList<ReportTypes>  reportlList=reTable.getBottleNetTypes();
		String[] choices = new String[reportlList.size()];
		for(int i=0; i < reportlList.size(); i++){
			choices[i] = reportlList.get(i).getReporttype_name();
		}
		Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
		.setTitle(R.string.system_info)
		.setItems(choices, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UICore.eventTask(UserSpaceActivity.this, UserSpaceActivity.this, set_blacklist, "", reportlList.get(which).getReporttypeid());
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	// Maps a menu index back to an action for the avatar's mode, following the item order built in
	// clickOnAvatarListEvent. A null entry does nothing, and so does mode 3.
	public void doSelectChooseEvent(int which,AvatarEntry avatarEntry) {
		if(avatarEntry!=null){
			// Recorded before any photo flow starts so that setAvatar later knows which slot the
			// new picture replaces.
			avatarid=avatarEntry.getAvatarid();
			// Mode 1 always uses the CropImage flow of takePicture and openGallery. Modes 2 and 4
			// use it only on API level 18 and otherwise use the system crop flow.
			if(avatarEntry.getAvatar_mode()==1){
				switch (which) {
				case 0:	// view avatar
					gotoPhotoDetailActivity(avatarEntry);
					break;
				case 1:	// take photo
					takePicture();
					break;
				case 2: // pick from gallery
					openGallery();
					break;
				}
			}else if(avatarEntry.getAvatar_mode()==2){
				switch (which) {
				case 0:	// view avatar
					gotoPhotoDetailActivity(avatarEntry);
					break;
				case 1: // set as default avatar
					UICore.eventTask(this, this, set_default_avatar, "",avatarEntry.getAvatarid());
					break;
				case 2:	// take photo
					if(android.os.Build.VERSION.SDK_INT==18){
						takePicture();
					}else{
						doTakePhoto();
					}
					break;
				case 3: // pick from gallery
					if(android.os.Build.VERSION.SDK_INT==18){
						openGallery();
					}else{
						doPickPhotoFromGallery();
					}
					break;
				}
			}else if(avatarEntry.getAvatar_mode()==4){
				if(which==0){	// take photo
					if(android.os.Build.VERSION.SDK_INT==18){
						takePicture();
					}else{
						doTakePhoto();
					}
				}else{
					if(android.os.Build.VERSION.SDK_INT==18){
						openGallery();
					}else{
						doPickPhotoFromGallery();
					}
				}
			}
		}
	}

	// Runs the request for each code and reports through handler. It reads and writes the shared
	// data fields and touches no views; unknown codes do nothing.
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
			// After the space loads, the first tab is chosen from its type: news for a friend's or
			// one's own space, bottles otherwise. Its first page is then loaded before the redraw
			// is posted.
			case get_space_info:
				getSpaceInfo();
				if(entry!=null){
					if(entry.getSpace_type()==0 || entry.getSpace_type()==3 ){
						selectType=0;
					}else{
						selectType=1;
					}
					if(selectType==0){
						newsfeedsPage=1;
						getFriendFeeds();
					}else if(selectType==1){
						bottlefeedsPage=1;
						getBottleFeeds();
					}else{
						getUserProfile();
					}
					// Posted only when entry exists, so a failed first load leaves the screen
					// without a redraw.
					handler.sendEmptyMessage(get_space_info_success);
				}
				break;
			case cancel_friend:
				cancelFriend();
				break;
			case set_friend_group:
				setFriendGroup();
				break;
			// The page number is incremented before fetching. The news path lowers it again if the
			// fetch throws.
			case get_more_data:
				if(selectType==0){
					newsfeedsPage++;
					getMoreFriendFeeds();
				}else if(selectType==1){
					bottlefeedsPage++;
					getMoreBottleFeeds();
				}
				break;
			case get_newsfeeds:
				// The reply code equals the request code, and handleMessage answers it with
				// updateFeeds.
				getFriendFeeds();
				handler.sendEmptyMessage(get_newsfeeds);
				break;
			case get_bottlefeeds:
				getBottleFeeds();
				handler.sendEmptyMessage(get_bottlefeeds);
				break;
			case get_profile:
				getUserProfile();
				handler.sendEmptyMessage(get_profile);
				break;
			// A refresh keeps the current tab and reloads its first page. It always posts the
			// success reply, even without an entry, so the pull-to-refresh animation ends.
			case refresh_space_info:
				getSpaceInfo();
				if(selectType==0){
					newsfeedsPage=1;
					getFriendFeeds();
				}else if(selectType==1){
					bottlefeedsPage=1;
					getBottleFeeds();
				}else{
					getUserProfile();
				}
				handler.sendEmptyMessage(get_space_info_success);
				break;
			case set_blacklist:
				try {
					// obj is the report type id from chooseReportAction; it is parsed from its
					// text and sent as report_type with optype 1.
					int optype=Integer.parseInt(obj.toString());
					setBlacklist(1,optype);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case set_default_avatar:
				try {
					// obj is the avatar id passed from the avatar menu.
					setDefaultAvatar(Integer.parseInt(obj.toString()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				case set_avatar:
					try {
						setAvatar();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			case EXEU_CHECK_FRIEND:
				checkFriendApply();
				break;
			case set_remove_blacklist:
				try {
					setBlacklist(0,0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case EXEU_GOTO_EXCHANGE:
				// Uses the ouid field, which doExchange sets just before sending this code.
				getHasExs(ouid);
				break;
			case EXEU_PERSPECTIVE_EYE:
				// obj must be an Integer; the paid-view dialogs always pass ouid.
				trick_profile((Integer)obj);
				break;
		}
	}
	
	/**
	 * Loads the space info of the target user.
	 */
	private void getSpaceInfo(){
		// Query parameters carry the client type, language, login uid and token, and the target
		// ouid; the feed requests below add count and page.
		StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/get_space_info.json");
		url.append("?clitype=2");
		url.append("&language="+ AppContext.language);
		url.append("&login_uid="+ AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		try {
			String result=HttpUtils.doGet(url.toString());
			if(result!=null){
				Gson gson=new Gson();
				SpaceInfo info =gson.fromJson(result,SpaceInfo.class);
				// authok 0 posts errmsg as an error and leaves every field from the previous load
				// untouched.
				if(info.getResults().getAuthok()==0){
					Message msg=Message.obtain(handler, error,info.getResults().getErrmsg());
					handler.sendMessage(msg);
				}else{
					entry = info.getSpace_info();
					avatarEntries=entry.getAvatars_list();
					groupList=info.getGroups_list();
					// Group menu labels are built with a management entry at index 0: groups A and
					// B give [setting label, A, B].
					groupNames=new String[groupList.size()+1];
					groupNames[0]=getString(R.string.setting_group);
					for(int i=1;i<groupList.size()+1;i++){
						groupNames[i]=groupList.get(i-1).getGroupname();
					}
					// The header avatar is downloaded right here in the request path, so the
					// redraw that follows can show it at once.
					bitmap = HttpUtils.getBitmapFromUrl(this, entry.getAvatar());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads the profile info of the target user.
	 */
	private void getUserProfile(){
		// Loads the profile fields into profileEntry. An authok of 0 posts an error and keeps the
		// old profile.
		StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/get_user_profileinfo.json");
		url.append("?clitype=2");
		url.append("&language="+ AppContext.language);
		url.append("&login_uid="+ AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		try {
			String result=HttpUtils.doGet(url.toString());
			if(result!=null){
				Gson gson=new Gson();
				ProfileInfo info = gson.fromJson(result, ProfileInfo.class);
				if(info.getResults().getAuthok()==0){
					Message msg=Message.obtain(handler, error,info.getResults().getErrmsg());
					handler.sendMessage(msg);
				}else{
					profileEntry = info.getProfile_info();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads the first page of the user's bottle feeds.
	 */
	private void getBottleFeeds(){
		// Loads page bottlefeedsPage of bottle feeds into bottleFeedList. An authok other than 1
		// leaves the list as it was, and no reply is posted from here.
		StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/get_user_btfeedslist.json");
		url.append("?clitype=2");
		url.append("&language="+ AppContext.language);
		url.append("&login_uid="+ AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		url.append("&count="+this.count);
		url.append("&page="+bottlefeedsPage);
		try {
			String result=HttpUtils.doGet(url.toString());
			if(result!=null){
				Gson gson=new Gson();
				BottleFeedInfo info = gson.fromJson(result, BottleFeedInfo.class);
				ResponseResult res = info.getResults();
				if(res.getAuthok()==1){
					bottleFeedList=info.getBtfeeds_list();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads the first page of the user's news feeds.
	 */
	private void getFriendFeeds(){
		if(AppContext.getInstance().getLogin_uid()==ouid){
			ouid=(int)AppContext.getInstance().getLogin_uid();
		}
		// Loads page newsfeedsPage of news feeds and replaces friendFeedList; an authok other than
		// 1 keeps the old list.
		StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/get_user_feedslist.json");
		url.append("?clitype=2");
		url.append("&language="+ AppContext.language);
		url.append("&login_uid="+ AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		url.append("&count="+this.count);
		url.append("&page="+newsfeedsPage);
		try {
			String result=HttpUtils.doGet(url.toString());
			if(result!=null){
				Gson gson=new Gson();
				FriendFeedInfo info = gson.fromJson(result, FriendFeedInfo.class);
				ResponseResult res = info.getResults();
				if(res.getAuthok()==1){
					friendFeedList=info.getFeeds_list();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads the next page of bottle feeds.
	 */
	private void getMoreBottleFeeds(){
		StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/get_user_btfeedslist.json");
		url.append("?clitype=2");	
		url.append("&language="+ AppContext.language);
		url.append("&login_uid="+ AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		url.append("&count="+this.count);
		url.append("&page="+bottlefeedsPage);
		try {
			String result=HttpUtils.doGet(url.toString());
			if(result!=null){
				Gson gson=new Gson();
				BottleFeedInfo info = gson.fromJson(result, BottleFeedInfo.class);
				ResponseResult res = info.getResults();
				if(res.getAuthok()==1){
					moreBottleFeedList=info.getBtfeeds_list();
					// This page is appended here in the request path, and the reply carries no
					// object, so handleMessage appends nothing more for bottles.
					if(moreBottleFeedList!=null && !moreBottleFeedList.isEmpty()){
						bottleFeedList.addAll(moreBottleFeedList);
					}
					handler.sendEmptyMessage(get_more_data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads the next page of news feeds.
	 */
	private void getMoreFriendFeeds(){
		StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/get_user_feedslist.json");
		url.append("?clitype=2");	
		url.append("&language="+ AppContext.language);
		url.append("&login_uid="+ AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		url.append("&count="+this.count);
		url.append("&page="+newsfeedsPage);
		try {
			String result=HttpUtils.doGet(url.toString());
			if(result!=null){
				Gson gson=new Gson();
				FriendFeedInfo info = gson.fromJson(result, FriendFeedInfo.class);
				ResponseResult res = info.getResults();
				if(res.getAuthok()==1){
					moreFriendFeedList=info.getFeeds_list();
					// The news page travels as the message object, and handleMessage appends it to
					// friendFeedList.
					Message msg=Message.obtain(handler, get_more_data, moreFriendFeedList);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed fetch lowers the page number again so the next scroll retries the same
			// page, and the empty reply hides the footer.
			newsfeedsPage--;
			handler.sendEmptyMessage(get_more_data);
		}
	}
	
	/**
	 * Lets the user move this friend to a group, or open group management.
	 */
	private void doSelectGroupAction(){
		// Shows groupNames: index 0 opens group management, any other index i moves the friend to
		// groupList.get(i-1) through set_friend_group.
		Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
		.setTitle(R.string.system_info)
		.setItems(groupNames, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				groupItem=which;
				if(which!=0){
					groupId=groupList.get(which-1).getGroupid();
					UICore.eventTask(UserSpaceActivity.this, UserSpaceActivity.this, set_friend_group, "", null);
				}else{
					Intent intent=new Intent(UserSpaceActivity.this,ManagerGroupActivity.class);
					startActivity(intent);
				}
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	
	// Applies request results to the views; msg.what is one of the shared codes and msg.obj, when
	// present, is a server message or a page of rows.
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case error:
				onToast((String)msg.obj);
				break;
			case cancel_friend_success:
				onToast((String)msg.obj);
				// Cancelling the friendship changes the space type, so the whole space is
				// reloaded.
				UICore.eventTask(UserSpaceActivity.this, this, refresh_space_info, "", null);
				break;
			case get_space_info_success:
				// Redraws everything and then ends the pull-to-refresh state of the list.
				updateUI();
				listView.onRefreshComplete();
				break;
			case set_friend_group_success:
				onToast((String)msg.obj);
				titleView.setText(getString(R.string.user_space_friend)+"("+groupNames[groupItem]+")");
				break;
			case get_more_data:
				// The footer hides first, then a news page, if any, is appended. With 20 rows and
				// count 10 the list selects position 10, or 3 when only 13 rows exist.
				loadMoreView.setVisibility(View.GONE);
				List<FriendFeedEntry> moreFeeds=(List<FriendFeedEntry>)msg.obj;
				if(moreFeeds!=null && !moreFeeds.isEmpty() && friendFeedList!=null){
					friendFeedList.addAll(moreFeeds);
				}
				if(selectType==0){
					newsAdapter.notifyDataSetChanged();
					listView.setSelection(this.newsAdapter.getCount()-count);
				}else if(selectType==1){
					bottlesAdapter.notifyDataSetChanged();
					listView.setSelection(this.bottlesAdapter.getCount()-count);
				}
				break;
			case check_friend_error:
				onToast((String)msg.obj);
				break;
			// The three tab replies redraw the list for the current selectType.
			case get_newsfeeds:
				updateFeeds();
				break;
			case get_bottlefeeds:
				updateFeeds();
				break;
			case get_profile:
				updateFeeds();
				break;
			case add_friend_success:
				UICore.eventTask(UserSpaceActivity.this, UserSpaceActivity.this, refresh_space_info, "", null);
				break;
			case refresh_space_info:
				// refresh_type 1 redraws only the exchange buttons and 2 only the avatar strip;
				// any other value redraws nothing.
				if(refresh_type==1){
					updateExchange();
				}else if(refresh_type==2){
					updateAvatarList();
				}
				break;
			case set_blacklist:
				onToast((String)msg.obj);
				UICore.eventTask(UserSpaceActivity.this, UserSpaceActivity.this, refresh_space_info, "", null);
				break;
			// Avatar changes reload through get_space_info, which also resets the selected tab to
			// the space's default.
			case set_default_avatar:
				onToast((String)msg.obj);
				UICore.eventTask(UserSpaceActivity.this, this, get_space_info, "", null);
				break;
			case set_avatar:
				onToast((String)msg.obj);
				UICore.eventTask(UserSpaceActivity.this, this, get_space_info, "", null);
				break;
			case view_album_error:
				// Offers a photo exchange when the album is hidden; confirming checks basic info
				// and then goes through doExchange.
				MenuDialog.Builder alert = new MenuDialog.Builder(UserSpaceActivity.this);
				MenuDialog dialog1 =alert
				.setTitle(getString(R.string.system_info))
				.setMessage(getString(R.string.exchange_feed_invisible_tips))
				.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LoginUserInfoTable userTable = new LoginUserInfoTable();
						LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
						if(userEntry.getBasicinfo_fullfill()==0){
							handler.sendEmptyMessage(user_baseinfo_notfull);
							return;
						}else{
							doExchange(ouid);
						}
					}
				})
				.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
				dialog1.setCanceledOnTouchOutside(true);
				dialog1.show();
			break;
			case user_baseinfo_notfull:
				// Shows the server's tip on completing basic info; confirming it runs
				// sysMesPositiveButtonEvent with 22, which opens settings.
				LoginUserInfoTable userTable=new LoginUserInfoTable();
				LoginUserInfoEntry userEntry=userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
				showChoseMes(userEntry.getBasicinfo_tip(),complete_info);
				break;
			case EXEU_CHECK_FRIEND_FAILED:
				onToast((String)msg.obj);
				break;
			case EXEU_ALLOW_ADD_FRIEND:	// friend request allowed, let the user write the request
				Intent applyIntent = new Intent(this,ExpandEditActivity.class);   
				Bundle bundleFriend = new Bundle();
				bundleFriend.putString("from_type", "apply_friend");
				bundleFriend.putInt("ouid", ouid);
				applyIntent.putExtras(bundleFriend);
				startActivity(applyIntent); 
				break;
			case EXEU_CAN_NOT_ADD_FRIEND:
				onToast((String)msg.obj);
				break;
			case INIT_HAS_EXS_ERROR:
				onToast((String)msg.obj);
				break;
			case EXEU_GOTO_PHOTO:
				Intent intentExchangePic=new Intent(UserSpaceActivity.this,ExchangePicDetailActivity.class);
				intentExchangePic.putExtra("ouid", ouid);
				intentExchangePic.putExtra("page", 1);
				startActivity(intentExchangePic);
				break;
			case EXEU_CHECK_FRIEND_SUCCESS:
				onToast((String)msg.obj);
				// A new instance of this screen is started for the same user, so it loads fresh
				// space info.
				Intent userIntent=new Intent(this, UserSpaceActivity.class);
				userIntent.putExtra("ouid", ouid);
				startActivity(userIntent);
				break;
			case INIT_HAS_EXS_PHOTO:
				Intent intentPhoto = new Intent(UserSpaceActivity.this,ExpandEditActivity.class);   
				Bundle bundlePhoto = new Bundle();
				bundlePhoto.putString("from_type", "apply_picex");
				bundlePhoto.putInt("ouid", ouid);
				intentPhoto.putExtras(bundlePhoto);
				startActivity(intentPhoto); 
				break;
			case EXEU_PERSPECTIVE_EYE:
				onToast((String)msg.obj);
				UICore.eventTask(UserSpaceActivity.this, UserSpaceActivity.this, refresh_space_info, "", null);
				break;
		}
		// Returning false lets the handler's own handleMessage run after this one.
		return false;
	}
	
	// Launches the camera writing to a new random file under the upload folder on external
	// storage. The result code activity_result_camara_with_data leads to the system crop action.
	protected void doTakePhoto() {
		  try {
		   // Launch camera to take a photo
		   Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);    
		   File pictureFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
		   if (!pictureFileDir.exists()) {
		    pictureFileDir.mkdirs();
		   }
		   picFile= new File(pictureFileDir,UUID.randomUUID().toString()+".jpeg");
		   photoUri = Uri.fromFile(picFile);
		       cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		   startActivityForResult(cameraIntent, this.activity_result_camara_with_data);
		  } catch (ActivityNotFoundException e) {
		   e.printStackTrace();
		  }
	}
	
	// Builds a picker intent that asks for a square 320 by 320 crop, returns the data, and writes
	// to photoUri. photoUri must be set before this is called.
	public Intent getPhotoPickIntent() {
		 Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);  
		 intent.setType("image/*");  
		 intent.putExtra("crop", "true");  
		 intent.putExtra("aspectX", 1);  
		 intent.putExtra("aspectY", 1);
		 intent.putExtra("outputX", 320);  
		 intent.putExtra("outputY", 320);  
		 intent.putExtra("return-data", true);
		 intent.putExtra("noFaceDetection", true); 
		 intent.putExtra("scale", true);  
		 intent.putExtra("scaleUpIfNeeded", true);
		 intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		 return intent;  
	}
	
	// Creates an empty random file for the picker to write into and points photoUri at it before
	// building the intent, since the intent reads photoUri.
	protected void doPickPhotoFromGallery() {
		  try {   
		   File pictureFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
		   if (!pictureFileDir.exists()) {
		    pictureFileDir.mkdirs();
		   }
		   picFile= new File(pictureFileDir,UUID.randomUUID().toString()+".jpeg");
		   if(!picFile.exists()){
			   picFile.createNewFile();
		   }
		   photoUri = Uri.fromFile(picFile);
		   Intent intent = getPhotoPickIntent(); 
		   startActivityForResult(intent, activity_result_pick_with_data);
		  } catch (ActivityNotFoundException e) {
		   e.printStackTrace();
		  } catch(Exception e){
			  e.printStackTrace();
		  }
	}

	// Sends the captured file to the system crop action; the result comes back under the picker's
	// request code.
	protected void doCropPhoto(File f) {
		  try {
		   Intent intent = getCropImageIntent(Uri.fromFile(f));
		   startActivityForResult(intent, activity_result_pick_with_data);
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
	}

	// Asks the system crop activity for a square crop returned at 320 by 320 pixels.
	public Intent getCropImageIntent(Uri photoUri) {
		 Intent intent = new Intent("com.android.camera.action.CROP");
		 intent.setDataAndType(photoUri, "image/*");
		 intent.putExtra("crop", "true");
		 intent.putExtra("aspectX", 1);
		 intent.putExtra("aspectY", 1);
		 intent.putExtra("outputX", 320);
		 intent.putExtra("outputY", 320);
		 intent.putExtra("return-data", true);
		 return intent;
	}
	
	// Continues the photo flows: CropImage and system-crop results start the FeatherActivity
	// editor, the editor result shows and uploads picFile, and the memo result may trigger a
	// refresh.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FileInputStream in;
		switch (requestCode) {
			case REQUEST_CODE_CROP_IMAGE:
				// A cancelled crop or one without an image path ends the flow here without
				// starting the editor.
				if(data!=null){
					String path = data.getStringExtra("image-path");
					if (path == null || resultCode!=RESULT_OK) {
						return;
					}
					if(photoUri!=null){
						startFeather();
					}
				}
				break;
			case REQUEST_CODE_GALLERY:
				try {
					// The picked content is copied into picFile so the cropper can work on a local
					// file; a null data intent ends up in the catch and stops the flow.
					InputStream inputStream = getContentResolver().openInputStream(data.getData());
					FileOutputStream fileOutputStream = new FileOutputStream(picFile);
					copyStream(inputStream, fileOutputStream);
					fileOutputStream.close();
					inputStream.close();
					startCropImage();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_CODE_TAKE_PICTURE:
				if(resultCode==RESULT_OK){
					startCropImage();
				}
				break;
			case activity_result_camara_with_data:
				// Without a picFile the fixed upload.jpeg name is used; onDestroy deletes that
				// file.
				if(picFile==null){
					File pictureFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
					picFile= new File(pictureFileDir,"upload.jpeg");
				}
				doCropPhoto(picFile);
				break;
			// With data present the editor starts on photoUri. The result code is not checked
			// here.
			case activity_result_pick_with_data:
				if(data!=null){
					try {
						startFeather();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case activity_result_aviary:
				if(resultCode==RESULT_OK){
					try {
						in = new FileInputStream(picFile);
						// Decodes at half width and half height, so a 900 by 900 picture becomes
						// 450 by 450.
						BitmapFactory.Options options1=new BitmapFactory.Options();
						options1.inPurgeable = true;
						options1.inInputShareable = true;
						options1.inSampleSize = 2;
						try {    
							// inNativeAlloc is set through reflection when the field exists; where
							// it is missing the exception is printed and decoding goes on.
							Field inNativeAllocField = BitmapFactory.Options.class.getField("inNativeAlloc");
							inNativeAllocField.setBoolean(options1, true);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						WeakReference<Bitmap> bitmapResult = new WeakReference<Bitmap>(BitmapFactory.decodeStream(in,null,options1));
						in.close();
						Bitmap bt  = bitmapResult.get();
						avatarView.setImageBitmap(bt);
						// The preview is shown first and then the upload of picFile starts; its
						// success triggers a full reload.
						UICore.eventTask(this, this,set_avatar, "", null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
				// A reload happens only when the editor reports RESULT_OK with need_refresh true.
				case activity_request_memo:
					if(resultCode == RESULT_OK && data!=null){
						boolean need_refresh = data.getBooleanExtra("need_refresh", false);
						if(need_refresh){
							UICore.eventTask(UserSpaceActivity.this, this, refresh_space_info, "", null);
						}
					}
					break;
		}
		
	}
	
	// Starts the camera for the CropImage flow. picFile goes to external storage when it is
	// mounted, otherwise under the app's files directory.
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File uploadFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
			if (!uploadFileDir.exists()) {
				uploadFileDir.mkdirs();
			}
			String state = Environment.getExternalStorageState();
			if(Environment.MEDIA_MOUNTED.equals(state)){// external storage available
				picFile= new File(uploadFileDir,UUID.randomUUID().toString()+".jpeg");
			}else{// fall back to internal storage
				picFile= new File(this.getFilesDir() + "/mobibottle/upload",UUID.randomUUID().toString()+".jpeg");
			}
			// photoUri is reassigned only when storage is mounted. Otherwise the previous value,
			// possibly null, goes out as EXTRA_OUTPUT and later decides whether the editor starts.
			if(Environment.MEDIA_MOUNTED.equals(state)){
				photoUri = Uri.fromFile(picFile);
			}
			 intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			 intent.putExtra("return-data", true);
			startActivityForResult(intent,REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	// Creates an empty target file, then opens the image picker; its result is copied into that
	// file before cropping.
	private void openGallery() {
		try {   
			   File pictureFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
			   if (!pictureFileDir.exists()) {
				   pictureFileDir.mkdirs();
			   }
			   picFile= new File(pictureFileDir,UUID.randomUUID().toString()+".jpeg");
			   if(!picFile.exists()){
				   picFile.createNewFile();
			   }
			   photoUri = Uri.fromFile(picFile);
				Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
				photoPickerIntent.setType("image/*");
				startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
			  }catch(Exception e){
			  e.printStackTrace();
		  }
	}
	
	// Copies until read returns -1, in 1024-byte chunks; a 2500-byte stream needs three writes of
	// 1024, 1024 and 452 bytes. Neither stream is closed here.
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024]; // Adjust if you want
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}
	
	// Crops picFile in place into a 600 by 600 square; the result comes back as
	// REQUEST_CODE_CROP_IMAGE.
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", picFile.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("outputX", REQUEST_WIDTH);
		intent.putExtra("outputY", REQUEST_WIDTH);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	
	// Opens the FeatherActivity editor on photoUri, writing a JPEG at quality 90 to picFile. The
	// result comes back as activity_result_aviary.
	private void startFeather(){
		Intent newIntent = new Intent(this, FeatherActivity.class);
		newIntent.putExtra("From_Type", 1011);
		newIntent.setData(photoUri);
		newIntent.putExtra("API_KEY","xxxxx");
		newIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.parse("file://"+picFile.getAbsolutePath()));
		newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
		newIntent.putExtra("output-quality", 90);
		newIntent.putExtra("tools-vibration-disabled", true);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The size limit is the shorter screen side divided by 0.8: a 720 by 1280 screen gives
		// 900.
		int max_size = Math.min(metrics.widthPixels, metrics.heightPixels);
		max_size = (int)(max_size/0.8);
		newIntent.putExtra("max-image-size", max_size);
		newIntent.putExtra("effect-enable-borders",true);
		startActivityForResult(newIntent,activity_result_aviary);
	}
	
	// Shows a three-item menu: friend list, which requires basic info, messages, routed by
	// sendmsg_mode, and albums, which open only when album_visible is 1.
	private void doBlueJuhuaMenuAction() {
		Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);
		String cancel = getString(R.string.bt_title_back);
		String[] choices = {getString(R.string.friend_myfriend),getString(R.string.more_message),getString(R.string.exchange_bt_album)};
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1,choices);
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(getString(R.string.system_info));
		builder.setSingleChoiceItems(adapter, -1,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch(which){
					case 0: // friend list
							LoginUserInfoTable userTable=new LoginUserInfoTable();
							LoginUserInfoEntry userEntry=userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
							if(userEntry.getBasicinfo_fullfill()==0){
								handler.sendEmptyMessage(user_baseinfo_notfull);
								break;
							}
							Intent intent =new Intent(UserSpaceActivity.this,FriendListActivity.class);
							intent.putExtra("ouid", ouid);
							startActivity(intent);
							break;
					case 1: // messages
							if(entry.getSendmsg_mode()==0){
								Intent intent1=new Intent(UserSpaceActivity.this, MessageListActivity.class);
								intent1.putExtra("ouid", ouid);
								startActivity(intent1);
							}else if(entry.getSendmsg_mode()==1){
								Intent intent1=new Intent(UserSpaceActivity.this, ConversationListActivity.class);
								intent1.putExtra("ouid", ouid);
								startActivity(intent1);
							}else if(entry.getSendmsg_mode()==2){
								Intent intent1=new Intent(UserSpaceActivity.this, ExpandEditActivity.class);
								Bundle extras = new Bundle();
								extras.putString("from_type", "send_message");
								extras.putInt("ouid", ouid);
								intent1.putExtras(extras);
								startActivity(intent1);
							}
							break;
					case 2: // album
							if(entry.getAlbum_visible()==1){
								Intent intent2 = new Intent(UserSpaceActivity.this, AlbumsActivity.class);
								intent2.putExtra("ouid", ouid);
								startActivity(intent2);
							}else{
								handler.sendEmptyMessage(view_album_error);
							}
							break;
					}
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// Row adapter over bottleFeedList that recycles rows through BottlesFeedViewHolder; its count
	// is 0 while the list is null.
	public class BottlesFeedAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return bottleFeedList==null?0:bottleFeedList.size();
		}
		
		@Override
		public Object getItem(int position) {
			// Returns 0 rather than a row when no list is loaded.
			return bottleFeedList==null?0:bottleFeedList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BottlesFeedViewHolder holder;
			// A recycled view is reused only when it carries this row layout's id; anything else
			// is inflated anew.
			if(convertView!=null && convertView.getId()==R.id.bottle_feed_listitem_layout){
				holder=(BottlesFeedViewHolder) convertView.getTag();
			}else{
				holder=new BottlesFeedViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.bottle_feed_listitem, null);
				holder.content = (TextView)convertView.findViewById(R.id.feed_content);
				holder.time_location = (TextView)convertView.findViewById(R.id.feed_time_location);
				holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
				convertView.setTag(holder);
			}
			try {
				final SpaceBottleFeedEntry entry = bottleFeedList.get(position);
				if(entry!=null){
					imageLoader.displayImage(entry.getBtfeed_avatar(), holder.avatar, Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
					// Only the nickname is HTML-encoded before it is wrapped in colour markup; the
					// content is appended as it stands and parsed by Html.fromHtml.
					String nickname = "<font color=#666666>"+TextUtil.htmlEncode(entry.getBtfeed_nickname())+"</font>";
					holder.content.setText(Html.fromHtml(nickname + "&nbsp;" +entry.getBtfeed_content()));
					// Time and location get "#" and "@" prefixes when present: 10:00 and Paris
					// give "#10:00 @Paris", and a missing part leaves only the separating space.
					String time="";
					if(!TextUtils.isEmpty(entry.getBtfeed_time())){
						time= "#" +entry.getBtfeed_time();
					}
					String s="";
					if(!TextUtils.isEmpty(entry.getBtfeed_location())){
						s="@"+entry.getBtfeed_location();
					}
					holder.time_location.setText(Html.fromHtml(time+" "+s));
				}
				// Tapping the avatar opens the space of the bottle's author.
				holder.avatar.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent spaceIntent = new Intent(UserSpaceActivity.this,UserSpaceActivity.class);
						spaceIntent.putExtra("ouid", entry.getBtfeed_uid());
						startActivity(spaceIntent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	// Cached views of one bottle row, stored as the row's tag.
	public static class BottlesFeedViewHolder{
		ImageView avatar;
		TextView content,time_location;
	}

	
	// Row adapter over friendFeedList, recycling rows through NewsFeedViewHolder; the row-click
	// listener maps positions into the same list.
	public class NewsFeedAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return friendFeedList==null?0:friendFeedList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return friendFeedList==null?null:friendFeedList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NewsFeedViewHolder holder;
			// The same recycling rule as the bottle adapter, checked against the news row layout's
			// id.
			if(convertView!=null && convertView.getId()==R.id.friend_feed_listitem_layout){
				holder=(NewsFeedViewHolder) convertView.getTag();
			}else{
				holder=new NewsFeedViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.friend_feed_listitem, null);
				holder.content = (TextView)convertView.findViewById(R.id.feed_content);
				holder.timeView = (TextView)convertView.findViewById(R.id.feed_time);
				holder.avatar = (ImageView)convertView.findViewById(R.id.avatar);
				holder.image = (ImageView)convertView.findViewById(R.id.feed_image);
				convertView.setTag(holder);
			}
			try {
				final FriendFeedEntry entry = friendFeedList.get(position);
				if(entry!=null){
					imageLoader.displayImage(entry.getFeed_avatar(), holder.avatar, Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
					String nickname = "<font color=#419AD9>"+TextUtil.htmlEncode(entry.getFeed_nickname())+"</font>";
					holder.content.setText(Html.fromHtml(nickname + "&nbsp;" +entry.getFeed_content()));
					holder.timeView.setText(TextUtils.isEmpty(entry.getFeed_time())?"":("#" +entry.getFeed_time()));
					// The photo area is shown only when a small picture URL is present; otherwise
					// its container is hidden.
					if(TextUtil.notEmpty(entry.getFeed_smallpic())){
						imageLoader.displayImage(entry.getFeed_smallpic(), holder.image, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
						holder.image.setVisibility(View.VISIBLE);
						((RelativeLayout)convertView.findViewById(R.id.rl_bottle_content_photo)).setVisibility(View.VISIBLE);
					}else{
						((RelativeLayout)convertView.findViewById(R.id.rl_bottle_content_photo)).setVisibility(View.GONE);
					}
					// Tapping the avatar opens the space of the row's author.
					holder.avatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent spaceIntent = new Intent(UserSpaceActivity.this,UserSpaceActivity.class);
							spaceIntent.putExtra("ouid", entry.getFeed_uid());
							startActivity(spaceIntent);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}
	// Cached views of one news row, stored as the row's tag.
	public static class NewsFeedViewHolder{
		ImageView avatar,image;
		TextView content,timeView;
	}
	
	
	// Adapter with no rows.
	public class ProfileAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	}
	
	// Deletes the fixed-name upload.jpeg that the camera result uses when picFile is null; the
	// random-named files are left in place.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			File uploadFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
			File file = new File(uploadFileDir, "upload.jpeg");
			if(file.exists()){
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Shows the menu built for a news row and passes both the index and the labels on, since the
	// label count decides the meaning of the index.
	public void chooseAction(final String[] choices ,final FriendFeedEntry feedEntry){
		Context dialogContext = new ContextThemeWrapper(this,android.R.style.Theme_Light);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
		.setTitle(R.string.system_info)
		.setItems(choices, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doSelectChooseEvent(which,choices,feedEntry);
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	// With two labels, index 0 opens the photo and index 1 the related user's space. With one
	// label, a related user id opens the space and otherwise the photo opens.
	public void doSelectChooseEvent(int which ,String[] choics,FriendFeedEntry feedEntry) {
		if(feedEntry!=null){
			if(choics.length==2){
				if(which==0){
					Intent intent = new Intent(UserSpaceActivity.this, UserPhotoActivity.class);
					intent.putExtra("picid", feedEntry.getFeed_picid());
					startActivity(intent);
				}else{
					Intent intent = new Intent(UserSpaceActivity.this,UserSpaceActivity.class);
					intent.putExtra("ouid", feedEntry.getFeed_related_uid());
					startActivity(intent);
				}
			}else{
				if(feedEntry.getFeed_related_uid()!=0){
					Intent intent = new Intent(UserSpaceActivity.this,UserSpaceActivity.class);
					intent.putExtra("ouid", feedEntry.getFeed_related_uid());
					startActivity(intent);
				}else{
					Intent intent = new Intent(UserSpaceActivity.this, UserPhotoActivity.class);
					intent.putExtra("picid", feedEntry.getFeed_picid());
					startActivity(intent);
				}
			}
		}
	}
	// Sets the shared ouid before sending EXEU_GOTO_EXCHANGE, because execute reads the field
	// rather than the message object.
	public void doExchange(int ouid) {
		this.ouid=ouid;
		UICore.eventTask(this, this, EXEU_GOTO_EXCHANGE, "", null);
	}
	
	/**
	 * Checks whether a photo exchange with this user already exists.
	 */
	private void getHasExs(int ouid){
		// Asks whether a photo exchange already exists: has_picexs 1 opens it, any other value
		// opens the apply editor, and authok 0 toasts errmsg.
		StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/get_has_exs.json");
		url.append("?clitype=2");
		url.append("&language="+ AppContext.language);
		url.append("&login_uid="+ AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		try {
			String result=HttpUtils.doGet(url.toString());
			if(result!=null){
				JSONObject object=new JSONObject(result);
				JSONObject resultObj = object.getJSONObject("results");
				int authok = resultObj.getInt("authok");
				if(authok==0){
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler,INIT_HAS_EXS_ERROR, errmsg);
					handler.sendMessage(msg);
				}else{
					JSONObject hasObj = object.getJSONObject("has_exs");
					int has_picex = hasObj.getInt("has_picexs");
					if(has_picex==1){
						handler.sendEmptyMessage(EXEU_GOTO_PHOTO);
					}else{
						handler.sendEmptyMessage(INIT_HAS_EXS_PHOTO);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Requests the paid view of this user's profile. success 1 toasts successmsg and reloads the
	// space; any other value toasts errmsg. All three keys must be present, because getString
	// throws when one is missing and the reply is then dropped without a message.
	private void trick_profile(int ouid){
		StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/trick_profile.json");
		url.append("?clitype=2");
		url.append("&language="+ AppContext.language);
		url.append("&login_uid="+ AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("trick_profile result:"+results);
			if(results!=null){
				JSONObject result = new JSONObject(results);
				JSONObject resultObj = result.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success==1){
					Message message = handler.obtainMessage(EXEU_PERSPECTIVE_EYE, successmsg);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(error, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
