/*
 * Shows one photo with its owner, caption, location, like state and a paged comment list, and
 * offers commenting, liking, reporting, forwarding and sharing, plus editing for the photo's
 * owner. Server work follows one loop: a UI action passes a code and an argument to
 * UICore.eventTask, and execute() maps the code to a worker that requests a URL and parses the
 * JSON results object. The worker then posts a code to the Handler, whose handleMessage() updates
 * views or starts the next request. initPicInfo() fills picEntry and commentList before updateUI()
 * and downloadImage() read them. Unread-notice counters from the push_notice request and from a
 * 'push' broadcast drive the bottom bar.
 */
package com.veldatra.bottle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.AlbumTitleTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.db.ReportTypeTable;
import com.veldatra.bottle.domain.CommentEntry;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.MyAlbumEntry;
import com.veldatra.bottle.domain.PictrueInfo;
import com.veldatra.bottle.domain.PictureEnrty;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.domain.ReportTypes;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ImageThumbnail;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Integer codes live in separate channels: execute() request codes, Handler what values, activity
 * request codes and satellite-menu item ids. A number only has to be unique within its own
 * channel, so EXEU_DELETE_LOCATION and menu_uploadphoto can both be 15 without clashing. Several
 * codes, such as init_pic_info, EXEU_DELETE_COMMENT and EXEU_REPORT_SUCCESS, appear on both sides:
 * on the execute() side they start a request, and on the Handler side they report its success.
 */
public class UserPhotoActivity extends BasicActivity implements BasicUIEvent,View.OnClickListener,Handler.Callback {

	private ImageView topbar_footprints;
	private Button bt_bottle_forward;
	private Button bt_paint_photo;
	private Button bt_comment;
	/**
	 * Both come from the launching Intent, default to 0, and go with every get_pic_info request.
	 * picid also keys the like, report, forward, visibility and paint requests. ouid decides the
	 * owner-only branches in the album dialog, the comment button and the forward menu, and it
	 * goes into the share link.
	 */
	private int picid;
	private int ouid;
	private ImageView backView;
	private ImageView homeView;
	private TextView titleView;
	private ImageView uploadView;
	private CustomListView listView;
	private Handler handler;
	private ImageView avatarView;
	private TextView nicknameView;
	private ImageView sexView;
	private TextView memoView;
	private TextView timeView;
	private ImageView bigImageView;
	private TextView commentView;
	private TextView albumTitleView;
	public int visibleItemCount;
	private RelativeLayout rl_button_like;
	private ImageView iv_like;

	/**
	 * Index one past the last visible row (firstVisibleItem + visibleItemCount), updated on every
	 * scroll. The idle-scroll check compares it against the expected row count to decide when to
	 * load the next comment page.
	 */
	private int visibleLastIndex = 0;
	private CommentAdapter adapter;
	private View loadMoreView;
	private View contentView;
	
	/**
	 * Codes for loading the photo, showing an error toast, deleting the photo and appending the
	 * next comment page. error is only ever posted to the Handler and never passed to execute().
	 */
	private final int init_pic_info = 0x0001;
	private final int error = 0x0002;
	private final int delete_pic = 0x0003;
	private final int get_more_pic = 0x0004;

	/**
	 * 1-based comment page, sent with count=20. Full reloads usually reset it to 1 before starting
	 * init_pic_info, and the idle-scroll check increments it before get_more_pic, so it must be
	 * set before the request is started.
	 */
	private int page = 1;
	/**
	 * Both are written by downloadImage() on its worker thread. imageBitmap keeps the full
	 * downloaded photo rather than the screen-scaled copy, and it is the source for the paint
	 * thumbnail and the Weixin share thumbnails.
	 */
	private Bitmap avatarBitmap;
	private Bitmap imageBitmap;
	private LinearLayout bottomLayout;
	private ImageView noticeAvatarView;
	private TextView tvcontentView;
	private TextView btnCount;
	private LinearLayout layout_photo_album_title;
	

	/**
	 * EXEU_DELETE_LOCATION clears a comment's location and EXEU_DELETE_LOCATION_ROOT clears the
	 * photo's own. Both report back through the SUCCESS and FAILED codes. EXEU_LIKE_OPERATION
	 * likewise reports through EXEU_LIKE_OP_SUCCESS and EXEU_LIKE_OP_FAILED.
	 */
	private static final int EXEU_DELETE_LOCATION = 15;
	private static final int EXEU_DELETE_LOCATION_SUCCESS = 16;
	private static final int EXEU_DELETE_LOCATION_FAILED = 17;
	private static final int EXEU_DELETE_LOCATION_ROOT = 18;
	private static final int EXEU_LIKE_OPERATION = 11;//喜欢
	private static final int EXEU_LIKE_OP_SUCCESS = 9;
	private static final int EXEU_LIKE_OP_FAILED = 10;
	
	/**
	 * Posted by downloadImage() with the scaled photo as obj, or null when the download gave no
	 * bitmap.
	 */
	private static final int download_image = 19;

	/**
	 * Activity request codes checked in onActivityResult(). A RESULT_OK for any of them reloads
	 * the photo from page 1.
	 */
	public static final int reply_comment_requestcode = 6;
	public static final int reply_or_update_photo_requestcode = 7;
	public static final int upload_photo_requestcode = 5;

	/**
	 * chooseType values that doSelectChooseEvent() branches on. The photo click passes
	 * TYPE_WEATHER_PHOTO when the weather menu is enabled, and TYPE_DTAIL_PHOTO when the photo has
	 * a pic_srcpicid.
	 */
	private static final int TYPE_DTAIL_PHOTO = 7;
	private static final int TYPE_COMMENT_PHOTO = 8;
	private static final int TYPE_WEATHER_PHOTO = 24;
	/**
	 * Replaced as a whole by each initPicInfo() and extended in place by getMoreComment().
	 * CommentAdapter and the item-click handlers read it directly, so the positions they compute
	 * are indexes into this list.
	 */
	private List<CommentEntry> commentList;
	private static final int EXEU_SET_WEATHER = 25;
	private static final int EXEU_Forward_Photo_Bottle = 26;
	private static final int EXEU_Forward_Photo_Bottle_FAILED = 27;
	
	/**
	 * Unread counters shown in the bottom bar and in the feeds menu. They are overwritten from the
	 * push_notice table in initPicInfo() and from each 'push' broadcast, then drawn by
	 * pushNoticeUpdateUI().
	 */
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newPicFeedCount;
	private int newMessageCount;
	private int newNoticeCount;
	private int newMaybeKownCount;
	private int new_task_count;

	/**
	 * Latest message text and avatar URL shown in the bottom notice bar next to the summed
	 * counter.
	 */
	private String message_content;
	private String message_avatar;
	/**
	 * Request code for the forward-to-platform editor in the owner's forward menu; its RESULT_OK
	 * reloads the photo.
	 */
	private static final int forward_photo_requestcode = 0x000E;
	/**
	 * execute() codes whose Integer argument is the new public or paint mode. Success on either is
	 * reported through EXEU_SET_WEATHER, which reloads the photo.
	 */
	private static final int EXEU_SET_PHOTO_PUBLIC_OPERATION = 29;
	private static final int EXEU_SET_PHOTO_PAINT_OPERATION = 30;

	/**
	 * Photo loaded by the last successful initPicInfo(), null until then. updateUI() and most
	 * click handlers read its fields, so they depend on the first load having finished.
	 */
	private PictureEnrty picEntry;
	/**
	 * Row read back from PushNoticeInfoTable after getPushNotice() has rewritten it. A null row
	 * leaves the counters as they were.
	 */
	private PushNoticeInfo pushInfo;
	/**
	 * Created and registered on the first init_pic_info message only, and unregistered in
	 * onDestroy(). It stays null if the activity closes before any load succeeds.
	 */
	private PushBroadcastReceiver receiver;
	private static final int EXEU_DELETE_COMMENT = 22;
	private static final int EXEU_DELETE_COMMENT_FAILED = 23;
	/**
	 * user_baseinfo_notfull is the Handler code that asks the user to complete their profile.
	 * complete_info is the showChoseMes() code whose positive button opens SettingActivity.
	 */
	private final int user_baseinfo_notfull = 20;
	private final int complete_info = 21;
	
	/**
	 * A RESULT_OK with this request code opens the paint_photo editor for picid instead of
	 * reloading.
	 */
	private static final int REQUESTCODE_FOR_DRAW = 13;
	
	
	/**
	 * Each serves both as the execute() code that starts the request and as the Handler code that
	 * reports its success.
	 */
	private static final int EXEU_ClassModify = 28;
	private static final int EXEU_REPORT_SUCCESS = 31;
	/**
	 * Album title picked in showMyalbumList(). It is stored before the move request starts so the
	 * success case can show it without a reload.
	 */
	protected String albumTitleStr;
	SatelliteMenu menu;
	/**
	 * Item ids of the satellite menu, matched in eventOccured(). They overlap other code values,
	 * which does no harm because they never reach execute() or the Handler.
	 */
	private final int menu_wematch = 16;
	private final int menu_uploadphoto = 15;
	private final int menu_exprofile = 14;
	private final int menu_exphoto = 13;
	private final int menu_gainbt = 12;
	private final int menu_sendbt = 11;


	/**
	 * 处理未读消息数量的广播接收器
	 *
	 */
	public class PushBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Bundle.getInt returns 0 and getString returns null for a missing key, so a broadcast
		 * that lacks a field resets that counter instead of keeping its old value. The receiver is
		 * registered without a Handler, so this runs on the main thread and can touch views
		 * directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if(bundle!=null){
				newBottleFeedCount=bundle.getInt("bottle_feed_count");
				newExchangeFeedCount=bundle.getInt("exchange_feed_count");
				newPicFeedCount=bundle.getInt("new_picfeed_count");
				newMessageCount=bundle.getInt("message_count");
				newNoticeCount=bundle.getInt("notice_count");
				message_content=bundle.getString("message_content");
				message_avatar=bundle.getString("message_avatar");
				newMaybeKownCount=bundle.getInt("maybe_kown_count");
				new_task_count = bundle.getInt("new_task_count");
				pushNoticeUpdateUI();
			}
		}
	}
	/**
	 * handler must exist and initWidget() must have bound the views before the first init_pic_info
	 * request starts, because its result is posted to handler and drawn into those views. Missing
	 * 'ouid' or 'picid' extras default to 0 and are still sent to the server.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_photo_root);
		handler = new Handler(this);
		ouid = getIntent().getIntExtra("ouid", 0);
		picid = getIntent().getIntExtra("picid", 0);
		initWidget();		
		initSateMenu();
		// Starts the first load. The receiver, the comment adapter and the photo download all
		// begin only when its init_pic_info message arrives.
		UICore.eventTask(this, this,init_pic_info, "", null);
		
		 // 将该app注册到微信
        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", false);
        api.registerApp("YOUR_WEIXIN_APP_ID");
		
	  //创建mTencent
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppContext.getContext().getApplicationContext());
		
	}
	private Tencent mTencent;
	/**
	 * Pairs with MobclickAgent.onResume() in onResume(), so the analytics session is paused while
	 * the screen is hidden.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	/**
	 * The receiver is only non-null once registered. The catch keeps teardown going should
	 * unregistering still throw.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// hides the login token before a url is logged
	private static String hideToken(String url) {
		// The regex replaces everything after login_token= up to the next '&' or the end of the
		// string. For example, '...&login_token=abc123&report_type=2' is logged as
		// '...&login_token=***&report_type=2', and the other parameters stay readable.
		return url.replaceAll("login_token=[^&]*", "login_token=***");
	}

	/**
	 * Binds the top bar, the list with its header and footer, and the bottom buttons. The photo
	 * details live in contentView, which is inflated as a list header, so their lookups must go
	 * through contentView; the buttons and the notice bar belong to the activity layout.
	 */
	private void initWidget() {
		homeView = (ImageView) findViewById(R.id.topbar_home);
		homeView.setOnClickListener(this);
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		uploadView = (ImageView) findViewById(R.id.topbar_menu);
		uploadView.setImageResource(R.drawable.user_space_more);
		// Hidden until updateUI() knows whether the viewer owns the photo. For the owner it
		// becomes the footprints button.
		uploadView.setVisibility(View.INVISIBLE);
		uploadView.setOnClickListener(this);
		
		topbar_footprints = (ImageView)findViewById(R.id.topbar_footprints);	
		topbar_footprints.setImageResource(R.drawable.top_footprint);
		topbar_footprints.setOnClickListener(this);
		
		
		titleView = (TextView) findViewById(R.id.topbar_title);
		titleView.setVisibility(View.INVISIBLE);

		listView = (CustomListView) findViewById(R.id.refresh_view);
		// Pull-to-refresh restarts from page 1. handleMessage() ends the refresh animation on
		// either init_pic_info or error.
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				page = 1;
				UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, init_pic_info, null, null);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scrolling before the first load has created the adapter is ignored.
				if(adapter == null){
					return;
				}
				// The code expects three rows besides the comments, and the next page loads only
				// when scrolling stops with visibleLastIndex exactly at that total. With 20
				// comments, lastIndex is 23, so loading starts when firstVisibleItem +
				// visibleItemCount equals 23. page is incremented first, so getMoreComment() asks
				// for page 2.
				int itemsLastIndex = adapter.getCount() + 1 + 1;
				int lastIndex = itemsLastIndex + 1;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
					System.out.println(">>>>>>>> load more <<<<<<<<<");
					// Only a get_more_pic message hides the footer again. The error case and a
					// request that posts nothing leave it visible, with page already advanced.
					loadMoreView.setVisibility(View.VISIBLE);
					page += 1;
					UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, get_more_pic, null, null);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.setFirstVisiableItem(firstVisibleItem);
				UserPhotoActivity.this.visibleItemCount = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount;
			}
		});
		// The header and footer are added here, before updateUI() calls setAdapter(). Older
		// platform ListViews reject addHeaderView once an adapter is set.
		contentView = LayoutInflater.from(this).inflate(R.layout.user_photo_detail, null);
		listView.addHeaderView(contentView);
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);

		avatarView = (ImageView) contentView.findViewById(R.id.user_photo_detail_avatar);
		avatarView.setOnClickListener(this);
		nicknameView = (TextView) contentView.findViewById(R.id.user_photo_detail_nickname);
		sexView = (ImageView) contentView.findViewById(R.id.user_photo_detail_sex);
		memoView = (TextView) contentView.findViewById(R.id.user_photo_detail_memo);
		timeView = (TextView) contentView.findViewById(R.id.user_photo_detail_time);
		timeView.setOnClickListener(this);
		bigImageView = (ImageView) contentView.findViewById(R.id.user_photo_image);
		bigImageView.setVisibility(View.GONE);
		bigImageView.setOnClickListener(this);
		commentView = (TextView) contentView.findViewById(R.id.user_photo_comment_textview);
		albumTitleView= (TextView) contentView.findViewById(R.id.user_photo_album_title);
		layout_photo_album_title = (LinearLayout) contentView.findViewById(R.id.layout_photo_album_title);
		layout_photo_album_title .setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 2 maps to commentList index 0. selectedItem is a field because
				// doMenuAction()'s dialog callback reads it after this method returns.
				selectedItem = position - 2;
				// header and footer rows have no comment behind them
				if (commentList == null || selectedItem < 0 || selectedItem >= commentList.size()) {
					return;
				}
				// Builds at most two entries: location first when the comment has one, then reply
				// when another user wrote it. doMenuAction() relies on this order. The viewer's
				// own comment with no location gives an empty list, so no dialog opens.
				ArrayList<String> choiceList = new ArrayList<String>();
				if(commentList.get(selectedItem).getComment_location()!=null &&!commentList.get(selectedItem).getComment_location().equals("")){
					choiceList.add(getString(R.string.bottle_txt_check_location));
				}
				if(commentList.get(selectedItem).getComment_uid()!= AppContext.getInstance().getLogin_uid()){
					choiceList.add(getString(R.string.bottle_txt_reply_comment));
				}
				if(choiceList.size()>0){
					String [] chooices=new String[choiceList.size()];
					chooices=choiceList.toArray(chooices);
					doMenuAction(chooices);
				}
			}
		});
		bt_paint_photo=(Button) findViewById(R.id.user_paint_photo);
		bt_paint_photo.setOnClickListener(this);
		bt_comment=(Button) findViewById(R.id.bt_user_photo_comment);
		bt_comment.setOnClickListener(this);
		bt_bottle_forward=(Button) findViewById(R.id.bt_bottle_forward);
		bt_bottle_forward.setOnClickListener(this);
		rl_button_like=(RelativeLayout) findViewById(R.id.rl_button_like);
		rl_button_like.setOnClickListener(this);
		iv_like=(ImageView) findViewById(R.id.comment_button_like_icon);
		
		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		noticeAvatarView = (ImageView) findViewById(R.id.notice_avatar);
		tvcontentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);
	}
	
	/**
	 * Redraws the header and the like button from picEntry after each load, and does nothing while
	 * picEntry is null. The adapter is rebuilt each time, so the replaced commentList is shown.
	 */
	private void updateUI() {
		if(picEntry!=null){
			// For the owner, topbar_menu becomes the footprints button and the separate footprints
			// icon is hidden, leaving homeView for the owner's more menu. Visitors keep
			// topbar_footprints and use homeView for the report menu. Both footprint buttons open
			// FootPrintsListActivity with picid.
			if (picEntry.getOuid() == AppContext.getInstance().getLogin_uid()) {
				uploadView.setVisibility(View.VISIBLE);
				uploadView.setImageResource(R.drawable.top_footprint);				
				topbar_footprints.setVisibility(View.GONE);
				homeView.setVisibility(View.VISIBLE);
				homeView.setImageResource(R.drawable.user_space_more);
			}else {
				uploadView.setVisibility(View.INVISIBLE);
				homeView.setVisibility(View.VISIBLE);
				homeView.setImageResource(R.drawable.user_space_more);
			}
			// The paint button is offered only when the server sets pic_paint_show to 1.
			if(picEntry.getPic_paint_show() ==1){
				bt_paint_photo.setVisibility(View.VISIBLE);
			}else{
				bt_paint_photo.setVisibility(View.GONE);
			}
			
			findViewById(R.id.user_photo_root_layout).setVisibility(View.VISIBLE);
			((LinearLayout) contentView.findViewById(R.id.user_photo_detail_layout)).setVisibility(View.VISIBLE);
			// The album row's click listener is replaced here with one that branches on ouid: a
			// viewer whose uid equals ouid can view the album or move the photo, and anyone else
			// opens the album directly. Until an album title arrives, the row keeps the listener
			// from initWidget(), which onClick() has no branch for, so taps do nothing.
			if(!TextUtils.isEmpty(picEntry.getAlbum_title())){
				   albumTitleView.setVisibility(View.VISIBLE);
				  String album=  "<font color='#3F99D8'>"+TextUtil.R("exchange_bt_album")+":</font>";
				  albumTitleView.setText(Html.fromHtml(album+picEntry.getAlbum_title())); 
				  layout_photo_album_title.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					
						if(ouid == AppContext.getInstance().getLogin_uid()){
							String[] choices = {getString(R.string.photo_class_detail),getString(R.string.photo_class_edit)}; 
							MenuDialog dialog = new MenuDialog.Builder(UserPhotoActivity.this)
							.setTitle(R.string.system_info)
							.setItems(choices, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if(which == 0){
										Intent intent = new Intent(UserPhotoActivity.this, PhotoSingleActivity.class);
										intent.putExtra("album_id", picEntry.getAlbumid());
										intent.putExtra("pic_uid", ouid);
										intent.putExtra("album_title", picEntry.getAlbum_title());
										startActivity(intent);
									}
									else{
										showMyalbumList();
									}
									
								}
							})
							.create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
						else{
							Intent intent = new Intent(UserPhotoActivity.this, PhotoSingleActivity.class);
							intent.putExtra("album_id", picEntry.getAlbumid());
							intent.putExtra("pic_uid", ouid);
							startActivity(intent);
						}
					}
				});
			}
			else{
				albumTitleView.setVisibility(View.GONE);
			}
			nicknameView.setText(picEntry.getNickname());
			if(!TextUtils.isEmpty(picEntry.getMemo())){
				memoView.setText(TextUtil.R("user_space_pic_memo")+":"+picEntry.getMemo());
				memoView.setVisibility(View.VISIBLE);
			}else{
				memoView.setVisibility(View.GONE);
			}

			// Only 1 and 2 set a drawable. Any other value leaves the view's previous background
			// in place.
			if (picEntry.getSex() == 1) {
				sexView.setBackgroundResource(R.drawable.male);
			} else if (picEntry.getSex() == 2) {
				sexView.setBackgroundResource(R.drawable.female);
			}
			// With a location, timeView reads '#<time> @<location>'; for example, time 12:30 and
			// location Park give '#12:30 @Park'. When there is no location, the branch further
			// down hides timeView entirely, time included.
			String location="";
			if(picEntry.getPic_location()!=null &&!picEntry.getPic_location().equals("")){
				location=" @"+picEntry.getPic_location();
			}
			timeView.setText("#" + picEntry.getPic_time() + location);
			// The caption is a red title span followed by the description with emoji codes
			// converted to images. setText(null) clears the previous load first, because append()
			// adds to the existing text.
			if (picEntry.getPic_desc() != null && picEntry.getPic_desc().length() > 0) {
				commentView.setVisibility(View.VISIBLE);
				String pic_desc = TextUtil.R("exchange_feed_comment_title");
				ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));   
				SpannableString spanString = new SpannableString(pic_desc); 
				spanString.setSpan(span, 0, pic_desc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				SpannableString	spannableString = FaceConversionUtil.getInstace().getExpressionString(this, picEntry.getPic_desc());
				commentView.setText(null);
				commentView.append(spanString);
				commentView.append(spannableString);
			} else {
				commentView.setVisibility(View.GONE);
			}
			// Tapping the location always offers the map. When location_delete_enable is 1 it also
			// offers 'clear location', which sends picEntry as EXEU_DELETE_LOCATION_ROOT. Every
			// map intent in this class uses the same extra keys, including 'latidute' as spelled
			// here.
			if(picEntry.getPic_location()!=null &&!picEntry.getPic_location().equals("")){
				timeView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(picEntry.getLocation_delete_enable()==1){
							Context dialogContext = new ContextThemeWrapper(UserPhotoActivity.this, android.R.style.Theme_Light);
							String[] choices = {getString(R.string.bottle_txt_check_location),getString(R.string.bottle_txt_clean_location)};
							MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
							MenuDialog dialog = builder
							.setTitle(R.string.system_info)
							.setItems(choices, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									if (which == 0) {
										dialog.dismiss();
										Intent intent = new Intent(UserPhotoActivity.this,
												MapViewActivity.class);
										intent.putExtra("longitude", picEntry.getPic_lng());
										intent.putExtra("latidute", picEntry.getPic_lat());
										intent.putExtra("location", picEntry.getPic_location());
										startActivity(intent);
									}else{
										UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, EXEU_DELETE_LOCATION_ROOT, "", picEntry);
									}
								}
							}).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}else{
							Context dialogContext = new ContextThemeWrapper(UserPhotoActivity.this, android.R.style.Theme_Light);
							String[] choices = {getString(R.string.bottle_txt_check_location)};
							MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
							MenuDialog dialog = builder
							.setTitle(R.string.system_info)
							.setItems(choices, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									
									Intent intent = new Intent(UserPhotoActivity.this,
											MapViewActivity.class);
									intent.putExtra("longitude", picEntry.getPic_lng());
									intent.putExtra("latidute", picEntry.getPic_lat());
									intent.putExtra("location", picEntry.getPic_location());
									startActivity(intent);
									
								}
							}).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					
					}
				});
			}else {
				timeView.setVisibility(View.GONE);
			}
			// A new adapter is created per load. Its getCount() reads commentList live, so
			// getMoreComment() only needs notifyDataSetChanged().
			adapter=null;
			adapter = new CommentAdapter();
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				listView.invalidate();
			
			// pic_like_mode 0 hides the like button, 1 shows the gray icon and 2 the red one. Any
			// other value leaves the icon as it was.
			if(picEntry.getPic_like_mode() ==0){
				 rl_button_like.setVisibility(View.INVISIBLE);
			}
			else if(picEntry.getPic_like_mode() ==1){
					iv_like.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_gray2));
			}else if(picEntry.getPic_like_mode() ==2){
					iv_like.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_red2));
			}
			
			// Redraws the notice bar with the counters just read from the push_notice table.
			pushNoticeUpdateUI();
		}
	}
	
	
	/**
	 * Posted to handler from the satellite menu so the dialog opens on the main thread. Choice 0
	 * sends sendType '1' and choice 1 sends '0' to ExpandEditActivity's upload_photo flow, with
	 * albumid 0 and the viewer's own uid as ouid.
	 */
	private Runnable runnable =new Runnable() {
		
		@Override
		public void run() {
			 String[] choices = {getString(R.string.menu_upload_photo_public),getString(R.string.menu_upload_photo_private)}; 
				MenuDialog dialog = new MenuDialog.Builder(UserPhotoActivity.this)
				.setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String sendType="";
						if(which ==0){
							sendType="1";
						}else{
							sendType="0";
						}
						Intent intent = new Intent(UserPhotoActivity.this, ExpandEditActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("from_type", "upload_photo");
						bundle.putInt("albumid", 0);
						bundle.putInt("ouid", AppContext.getInstance().getLogin_uid());
						bundle.putString("sendType", sendType);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				})
				.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
		}
	};
	
	/**
	 * Choice 0 opens ChooseFriendActivity with type 3. Choice 1 first reads the stored profile: if
	 * basicinfo_fullfill is 0, it posts user_baseinfo_notfull, which prompts to complete the
	 * profile instead of opening type 2 friend selection.
	 */
	private Runnable runnableExchange =new Runnable() {
		
		@Override
		public void run() {
			String[] choices = {getString(R.string.exchange_bt_ex_photo),getString(R.string.exchange_bt_ex_profile)}; 
			MenuDialog dialog = new MenuDialog.Builder(UserPhotoActivity.this)
					.setTitle(R.string.system_info)
					.setItems(choices, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if(which ==0){
								Intent intent = new Intent(UserPhotoActivity.this, ChooseFriendActivity.class);
								intent.putExtra("choose_friend_type", 3);	
								startActivity(intent);
							}else if(which ==1){
								LoginUserInfoTable userTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
								if(userEntry.getBasicinfo_fullfill() ==0){
									handler.sendEmptyMessage(user_baseinfo_notfull);
								}
								else{
									Intent intent = new Intent(UserPhotoActivity.this, ChooseFriendActivity.class);
									intent.putExtra("choose_friend_type", 2);
									startActivity(intent);
								}
							}
						}
					})
					.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	};
	
	/**
	 * Held in a field because showMoreMenu()'s button listeners must dismiss the dialog they sit
	 * in.
	 */
	MenuDialog mdialog = null;
	/**
	 * Runs on the main thread and is the only place where worker results reach the views.
	 * Returning false lets Handler fall through to its own handleMessage(), which does nothing for
	 * a plain Handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_pic_info:
			// updateUI() runs first so the header is visible while the photo downloads on a fresh
			// thread. downloadImage() reads picEntry, which the worker set before posting this
			// message.
			updateUI();
			new Thread() {
				public void run() {
					downloadImage();
				}
			}.start();
			listView.onRefreshComplete();
			
			//register push receiver, once: refreshes arrive here again
			if (receiver == null) {
				receiver = new PushBroadcastReceiver();
				IntentFilter filter = new IntentFilter();   
				filter.addAction("push"); 
				registerReceiver(receiver, filter);
			}
			break;
		// The worker has already extended commentList, so only a redraw is needed.
		case get_more_pic:
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			loadMoreView.setVisibility(View.GONE);
			break;
		// Shared by the load, comment-paging, delete, visibility, paint and album-move workers. It
		// also stops the pull-to-refresh animation.
		case error:
			onToast((String) msg.obj);
			listView.onRefreshComplete();
			break;
		// Flags the photo timeline for a full refresh before closing, so the deleted photo is
		// dropped there.
		case delete_pic:
			onToast((String) msg.obj);
			AppContext.getInstance().setPhotoTimelineAllRefresh(true);
			finish();
			break;
		case download_image:
			// obj is null when no photo bitmap was obtained. The progress spinner is hidden and
			// the image view shown in every case.
			Bitmap tempBP = (Bitmap) msg.obj;
			findViewById(R.id.rl_bottle_content_photo).setVisibility(View.VISIBLE);
			findViewById(R.id.pull_to_refresh_progress).setVisibility(View.GONE);
			bigImageView.setVisibility(View.VISIBLE);
			if (avatarBitmap != null) {
				avatarView.setImageBitmap(avatarBitmap);
			}
			if (tempBP != null) {
				bigImageView.setImageBitmap(tempBP);
			}
			break;
			
		// Successes that change the photo reload from page 1 so picEntry and the comment list
		// match the server again.
		case EXEU_DELETE_LOCATION_SUCCESS:
			onToast((String) msg.obj);
			page=1;
			UICore.eventTask(this, this, init_pic_info, "", null);
			break;
		case EXEU_DELETE_LOCATION_FAILED:
			onToast((String) msg.obj);
			break;
		// The icon turns red at once and the listener is removed, so another tap cannot resend the
		// like. The reload then refreshes pic_like_mode.
		case EXEU_LIKE_OP_SUCCESS:
			onToast((String) msg.obj);
			iv_like.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_red2));
			rl_button_like.setOnClickListener(null);
			page=1;
			UICore.eventTask(this, this, init_pic_info, "", null);
			break;
		case EXEU_LIKE_OP_FAILED:
			onToast((String) msg.obj);
			break;
		case EXEU_DELETE_COMMENT:
			onToast((String) msg.obj);
			UICore.eventTask(this, this, init_pic_info, "", null);
			break;
		case EXEU_DELETE_COMMENT_FAILED:
			onToast((String) msg.obj);
			break;
		// Also posted by set_photo_public() and set_photo_paint() on success, so those changes
		// reload the photo the same way.
		case EXEU_SET_WEATHER:
			onToast((String) msg.obj);
			page=1;
			UICore.eventTask(this, this, init_pic_info, "", null);
			break;
		// obj is the Object[] built in forward_photo_bottle(): the success message, the
		// sendbt_type value and the sendbt_msg text. The second element is parsed back to an int
		// and passed as bottleId to BottleTipsActivity together with the message.
		case EXEU_Forward_Photo_Bottle:
			Object items[] = (Object[])msg.obj;
			onToast((String)items[0]);			
			Intent intent2 = new Intent(this,BottleTipsActivity.class);
			intent2.putExtra("type", "throw");
			int bottleId = Integer.parseInt(items[1].toString());
			intent2.putExtra("bottleId", bottleId);			
			intent2.putExtra("gainbt_msg",items[2].toString());
			startActivity(intent2);
			break;
		case EXEU_Forward_Photo_Bottle_FAILED:
			onToast((String) msg.obj);
			break;
		// Asks whether to complete the profile. The positive button arrives in
		// sysMesPositiveButtonEvent() with complete_info.
		case user_baseinfo_notfull:
			showChoseMes(getString(R.string.exchange_complete_profile_tips), complete_info);
			break;
			
		// Only the header text changes. picEntry keeps the old album title until the next reload,
		// and albumTitleStr is checked for emptiness before use.
		case EXEU_ClassModify:
			if(!TextUtils.isEmpty(albumTitleStr)){
				String album=  "<font color='#3F99D8'>"+TextUtil.R("exchange_bt_album")+":</font>";
				albumTitleView.setText(Html.fromHtml(album+albumTitleStr));
			}
			onToast((String) msg.obj);
			break;
		// After a report, the user returns to HomeActivity's item 1 with this picid stored in
		// AppContext and the photo-timeline flag set, and this screen closes.
		case EXEU_REPORT_SUCCESS:
			Intent intent1 = new Intent(UserPhotoActivity.this, HomeActivity.class);
			AppContext.getInstance().setPublicPhotoId(picid);
			AppContext.getInstance().setFromPhotoTimeline(true);
			intent1.putExtra("currentItem", 1);
			startActivity(intent1);
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	
/**
 * Lists one entry per non-zero counter, each labelled as the count followed by its string; for
 * example, newMessageCount 3 gives '3' plus the message-list label. A tap is routed by searching
 * the chosen label for each label string in a fixed order, so the first match wins. With every
 * counter at zero, the dialog has no entries.
 */
public void doFeedsAction(){
		Context dialogContext = new ContextThemeWrapper(UserPhotoActivity.this, android.R.style.Theme_Light);
	    List<String> choices = new ArrayList<String>();
		if(newBottleFeedCount>0){
			choices.add(newBottleFeedCount + getString(R.string.bottle_txt_new_bottle_feed));
		}
		if(newExchangeFeedCount>0){
			choices.add(newExchangeFeedCount + getString(R.string.bottle_txt_new_exchange_feed));
		}
		if(newNoticeCount>0){
			choices.add(newNoticeCount + getString(R.string.bottle_txt_notice_list));
		}
		if(newPicFeedCount>0){
			choices.add(newPicFeedCount+getString(R.string.photo_txt_new_picfeed));
		}
		if(newMessageCount>0){
			choices.add(newMessageCount + getString(R.string.bottle_txt_message_list));
		}
		if(newMaybeKownCount>0){
			choices.add(newMaybeKownCount + getString(R.string.bottle_txt_new_maybe_kown));
		}
		if(new_task_count>0){
			choices.add(new_task_count + getString(R.string.task_txt_new));
		}
		
		String[] items = choices.toArray(new String[choices.size()]);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
		.setTitle(R.string.system_info)
		.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
				
				if (items[which].indexOf(getString(R.string.bottle_txt_new_bottle_feed)) != -1) {
					Intent intent = new Intent(UserPhotoActivity.this, HomeActivity.class);
					// The mode fields and AppContext flags are set before startActivity(), so they
					// are in place by the time HomeActivity starts.
					BottleFragment.mode = 1;
					AppContext.getInstance().setRefreshBottleTimeline(true);
					AppContext.getInstance().setCurrentItem(1);
					startActivity(intent);
				} else if (items[which].indexOf(getString(R.string.bottle_txt_new_exchange_feed)) != -1) {
					Intent intent = new Intent(UserPhotoActivity.this, HomeActivity.class);
					ExchangeFragment.mode = 0;
					AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
					AppContext.getInstance().setCurrentItem(0);
					startActivity(intent);
				} else if (items[which].indexOf(getString(R.string.bottle_txt_notice_list)) != -1) {
					Intent intent = new Intent(UserPhotoActivity.this, NoticeListActivity.class);
					startActivity(intent);
				} else if (items[which].indexOf(getString(R.string.bottle_txt_message_list)) != -1) {
					Intent intent = new Intent(UserPhotoActivity.this, MessageListActivity.class);
					startActivity(intent);
				} else if (items[which].indexOf(getString(R.string.bottle_txt_new_maybe_kown)) != -1) {
					Intent intent = new Intent(UserPhotoActivity.this, BottleFriendActivity.class);
					intent.putExtra("from_type", 2);
					startActivity(intent);
				}else if (choices.get(which).indexOf(getString(R.string.photo_txt_new_picfeed)) != -1) {
					Intent intent = new Intent(UserPhotoActivity.this, HomeActivity.class);
					AppContext.getInstance().setCurrentItem(2);
					PhotoTimelineFragment.mode = 0;
					AppContext.getInstance().setPhotoTimelineAllRefresh(true);
					startActivity(intent);
				} else if (choices.get(which).indexOf(getString(R.string.task_txt_new)) != -1) {
					Intent intent = new Intent(UserPhotoActivity.this, TaskActivity.class);
					startActivity(intent);
				}
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * First of two steps: a yes/no confirmation, then showReportReasonDialog() with the report
	 * types.
	 */
	protected void showReportDialog() {
		MenuDialog.Builder alert = new MenuDialog.Builder(UserPhotoActivity.this);
		MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
				.setMessage(getString(R.string.menu_report_photo_confirm))
				.setPositiveButton(getString(R.string.confirm_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								showReportReasonDialog();
							}
						})
				.setNegativeButton(getString(R.string.confirm_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * Report types come from the local ReportTypeTable, and choices[i] is the name of
	 * reportlList[i]. The chosen reporttypeid goes to execute() as EXEU_REPORT_SUCCESS, which
	 * calls reportPhoto(). An empty table gives a dialog with no choices.
	 */
	protected void showReportReasonDialog() {

		ReportTypeTable reTable = new ReportTypeTable();
		final ArrayList<ReportTypes> reportlList = reTable.getBottleNetTypes();
		String[] choices = new String[reportlList.size()];
		for (int i = 0; i < reportlList.size(); i++) {
			choices[i] = reportlList.get(i).getReporttype_name();
		}

		MenuDialog dialog = new MenuDialog.Builder(UserPhotoActivity.this)
				.setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, EXEU_REPORT_SUCCESS, "", reportlList.get(which).getReporttypeid());
						
					}
				})
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/**
	 * Sends objtype=3 with the photo id and the report type. Success posts EXEU_REPORT_SUCCESS,
	 * which leaves for HomeActivity. A refusal posts errmsg under EXEU_DELETE_LOCATION_FAILED,
	 * whose case only shows the toast. A null response or a parse error posts nothing.
	 */
	private void reportPhoto(int picId,int report_type) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/report_op.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&report_type="+report_type);
		url.append("&objtype=3");
		url.append("&objid="+picId);

		ServiceUtils.dout("reportPhoto url:" + hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("reportPhoto result:" + results);
			if (results != null) {
				JSONObject jsonObject = new JSONObject(results);
				JSONObject resultObj = jsonObject.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(EXEU_REPORT_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(EXEU_DELETE_LOCATION_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private IWXAPI api ;
	/**
	 * Builds a transaction tag from the type plus the current time in milliseconds; for example,
	 * 'webpage' and 12345 give 'webpage12345'. A null type gives just the millisecond value.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	/**
	 * Wraps url as a web-page message with title, description and thumbnail bytes, and sends it
	 * through api, the IWXAPI registered in onCreate(). Any exception is printed and the share is
	 * dropped.
	 */
	public void shareToWeixinFriend(byte[] image,String title,String description ,String url,int scene) {

		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
		    msg.title = title;
		    msg.description = description;
		    msg.thumbData = image;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			//好友0，朋友圈1
			req.scene = scene;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For TYPE_DTAIL_PHOTO, choice 0 opens the source photo pic_srcpicid under the same ouid, and
	 * choice 1 shows the tuya image full screen. For TYPE_WEATHER_PHOTO, choices 0 and 1 show the
	 * source and the weather image. Choice 2 switches the default: set_weather_default 1 sends
	 * mode 1, and 2 sends mode 0.
	 */
	@Override
	public void doSelectChooseEvent(int which, int chooseType) {
		if (chooseType == TYPE_DTAIL_PHOTO) {
			switch (which) {
			case 0:
				Intent intent = new Intent(this,UserPhotoActivity.class);
				intent.putExtra("picid", picEntry.getPic_srcpicid());
				intent.putExtra("ouid", ouid);
				startActivity(intent);
				break;
			case 1:
					Intent bigPicIntent = new Intent(this, PhotoDetailActivity.class);
					bigPicIntent.putExtra("pic_big",picEntry.getPic_tuya_url());
					startActivity(bigPicIntent);
				break;
			default:
				break;
			}
		} else if (chooseType == TYPE_COMMENT_PHOTO) {
		} else if (chooseType == TYPE_WEATHER_PHOTO) {
			switch (which) {
			case 0:
				Intent bigPicIntent = new Intent(UserPhotoActivity.this, PhotoDetailActivity.class);
				bigPicIntent.putExtra("pic_big",picEntry.getPic_url());
				startActivity(bigPicIntent);
				break;
			case 1:
				Intent bigPicIntent2 = new Intent(UserPhotoActivity.this, PhotoDetailActivity.class);
				bigPicIntent2.putExtra("pic_big",picEntry.getPic_url_weather());
				startActivity(bigPicIntent2);
				break;
			case 2:
				if(picEntry.getSet_weather_default()==1){
					UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, EXEU_SET_WEATHER, "", 1);
				}else if(picEntry.getSet_weather_default()==2){
					UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, EXEU_SET_WEATHER, "", 0);
				}
				
				break;
			default:
				break;
			}

		}
	}


	/**
	 * Counterpart of every UICore.eventTask call here: it maps the code to a worker and unboxes
	 * obj where the request needs an argument. The casts require the argument each caller passes:
	 * a CommentEntry, a PictureEnrty or an Integer.
	 */
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_pic_info:
			initPicInfo();
			break;
		case delete_pic:
			deletePic();
			break;
		case get_more_pic:
			getMoreComment();
			break;
		case EXEU_DELETE_LOCATION:
			CommentEntry mEntry = (CommentEntry)obj;
			deleteLocation(String.valueOf(mEntry.getLocation_objtype_2()), String.valueOf(mEntry.getLocation_objid_2()));
			break;
		case EXEU_DELETE_LOCATION_ROOT:
			PictureEnrty mPicEntry = (PictureEnrty)obj;
			deleteLocation(String.valueOf(mPicEntry.getLocation_objtype()), String.valueOf(mPicEntry.getLocation_objid()));
			break;
		case EXEU_LIKE_OPERATION:
			likeIOperationPicex(picid);
			break;
		case EXEU_DELETE_COMMENT:
			int commentId=(Integer)obj;
			deletePhotoComment(commentId);
			break;
		case EXEU_SET_WEATHER:
			int mode=(Integer)obj;
			set_weather_default(picid, mode);
			break;
		case EXEU_Forward_Photo_Bottle:
			forward_photo_bottle();
			break;
		case EXEU_SET_PHOTO_PUBLIC_OPERATION:
			int opType=(Integer)obj;
			set_photo_public(picid, opType);
			break;
		case EXEU_SET_PHOTO_PAINT_OPERATION:
			int opType2=(Integer)obj;
			set_photo_paint(picid, opType2);
				break;
		case EXEU_ClassModify:
			int myalbum_id =(Integer)obj;
			photoClassModify(myalbum_id);
			break;
		case EXEU_REPORT_SUCCESS:
			int typeid = (Integer)obj;
			reportPhoto(picid,typeid);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Turns the photo into a bottle at the viewer's current coordinates. success 0 posts errmsg
	 * under EXEU_Forward_Photo_Bottle_FAILED. Otherwise the three fields are packed in the order
	 * handleMessage() unpacks them: index 0 message, 1 sendbt_type, 2 sendbt_msg.
	 */
	private void forward_photo_bottle() {
		try {
			StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/forward_photo_bottle.json");
			url.append("?clitype=2");
			url.append("&language=" + AppContext.language);
			url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
			url.append("&login_token=" + AppContext.getInstance().getLogin_token());
			url.append("&geo_lng=" + AppContext.getInstance().getLongitude());
			url.append("&geo_lat=" + AppContext.getInstance().getLatitude());
		    url.append("&picid="+picid);

			ServiceUtils.dout("forward_photo_bottle url: " + hideToken(url.toString()));

            String result = HttpUtils.doGet(url.toString());

			if (result != null) {
				ServiceUtils.dout("forward_photo_bottle results: " + result);
				JSONObject jsonObject = new JSONObject(result);
				JSONObject resultObj = jsonObject.getJSONObject("results");
				int success = resultObj.getInt("success");
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, EXEU_Forward_Photo_Bottle_FAILED, errmsg);
					handler.sendMessage(msg);
				} else {
					String successmsg = resultObj.getString("successmsg");
					int gainbt_type = resultObj.getInt("sendbt_type");
					String gainbt_msg = resultObj.getString("sendbt_msg");
					Object[] objs = new Object[]{successmsg,gainbt_type,gainbt_msg};
					Message msg = Message.obtain(handler, EXEU_Forward_Photo_Bottle, objs);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * objtype and objid come from either the photo entry or a comment entry, so one request clears
	 * either kind of location. success 1 posts successmsg, which reloads the photo; any other
	 * value posts errmsg as a toast.
	 */
	private void deleteLocation(String objtype, String objid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/delete_location.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&objtype="+objtype);
		url.append("&objid="+objid);

		ServiceUtils.dout("deleteLocation url:" + hideToken(url.toString()));
		try {
			String result = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("deleteLocation result:" + result);
			JSONObject jsonObject = new JSONObject(result);
			JSONObject resultObj = jsonObject.getJSONObject("results");

			int success = resultObj.getInt("success");
			String errmsg = resultObj.getString("errmsg");
			String successmsg = resultObj.getString("successmsg");
			if (success == 1) {
				Message message = handler.obtainMessage(EXEU_DELETE_LOCATION_SUCCESS, successmsg);
				handler.sendMessage(message);
			} else {
				Message message = handler.obtainMessage(EXEU_DELETE_LOCATION_FAILED, errmsg);
				handler.sendMessage(message);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Loads the photo together with page 'page' of its comments, 20 per page. authok 0 posts the
	 * server's errmsg. Otherwise the push_notice request runs first and its saved row is read
	 * back, then picEntry and commentList are replaced together and init_pic_info is posted.
	 */
	private void initPicInfo() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_pic_info.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		url.append("&picid=" + picid);
		url.append("&count=20");
		url.append("&page=" + page);


		try {
            String result = HttpUtils.doGet(url.toString());

			if (result != null) {
				Gson gson = new Gson();
				PictrueInfo info = gson.fromJson(result, PictrueInfo.class);
				// Gson maps the whole response onto PictrueInfo. A response without a results
				// object leaves getResults() null, so this call throws and the catch posts
				// error_data.
				if (info.getResults().getAuthok() == 0) {
					String errmsg = info.getResults().getErrmsg();
					Message msg = Message.obtain(handler, error, errmsg);
					handler.sendMessage(msg);
				} else {
					// getPushNotice() runs synchronously on this thread, so the table read just
					// after it sees whatever that request saved.
					getPushNotice();
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					pushInfo = table.getPushNoticeInfo(AppContext.getInstance().getLogin_uid());
					if(pushInfo!=null){
						 newBottleFeedCount=pushInfo.getNew_btfeed_count();
						 newExchangeFeedCount=pushInfo.getNew_exfeed_count();
						 newMessageCount = pushInfo.getNew_message_count();
						 newNoticeCount = pushInfo.getNew_notice_count();
						 newMaybeKownCount=pushInfo.getNew_maybeknow_count();
						 message_content=pushInfo.getMessage_content();
						 message_avatar=pushInfo.getMessage_avatar();
						 new_task_count = pushInfo.getNew_task_count();
						}
					// Both fields are assigned on this worker thread before the message is posted,
					// so handleMessage() sees the new values.
					picEntry = info.getPic_info();
					commentList = info.getComments_list();
					handler.sendEmptyMessage(init_pic_info);
				}
			} else {
				// A null body gets the same generic error_data toast as an exception, and the
				// previously shown photo stays in place.
				handler.sendMessage(Message.obtain(handler, error, getString(R.string.error_data)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, getString(R.string.error_data)));
		}
	}

	/**
	 * Runs on its own thread and downloads the weather variant when pic_weahter_default is 1, else
	 * the plain photo. A photo wider than CanvasWidth is shrunk by the factor reckonThumbnail()
	 * gives for a target width of CanvasWidth - 20, with both sides divided by it so the aspect is
	 * kept. A narrower photo is stretched to CanvasWidth.
	 */
	private void downloadImage() {
		avatarBitmap = HttpUtils.getBitmapFromUrl(this, picEntry.getAvatar());

		if (picEntry.getPic_weahter_default() == 1) {
			imageBitmap = HttpUtils.getBitmapFromUrl(this, picEntry.getPic_url_weather());
		} else {
			imageBitmap = HttpUtils.getBitmapFromUrl(this, picEntry.getPic_url());
		}

		Bitmap tempBitmap;

		if (imageBitmap != null && imageBitmap.getWidth() > CanvasWidth) {
			float scale = ImageThumbnail.reckonThumbnail(imageBitmap.getWidth(), imageBitmap.getHeight(), CanvasWidth - 20, 0);
			tempBitmap = ImageThumbnail.PicZoom(imageBitmap, (int) (imageBitmap.getWidth() / scale), (int) (imageBitmap.getHeight() / scale));
		} else if (imageBitmap != null) {
			// The float cast keeps the ratio fractional: a 360x480 photo on a 720-wide canvas gets
			// height 720 * 1.333, about 960, instead of 720 * 1.
			float height = CanvasWidth * ((float) imageBitmap.getHeight() / imageBitmap.getWidth());
			tempBitmap = ImageThumbnail.PicZoom(imageBitmap, CanvasWidth, height);
		} else {
			tempBitmap = null;
		}
		Message message = handler.obtainMessage(download_image, tempBitmap);
		handler.sendMessage(message);
	}

	/**
	 * Sends the same request as initPicInfo() for the current page, but uses only the comments. An
	 * authok of 0 posts error; a null body or an exception posts nothing.
	 */
	private void getMoreComment() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_pic_info.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		url.append("&picid=" + picid);
		url.append("&count=20");
		url.append("&page=" + page);


		try {
            String result = HttpUtils.doGet(url.toString());

			if (result != null) {
				Gson gson = new Gson();
				PictrueInfo info = gson.fromJson(result, PictrueInfo.class);
				if (info.getResults().getAuthok() == 0) {
					String errmsg = info.getResults().getErrmsg();
					Message msg = Message.obtain(handler, error, errmsg);
					handler.sendMessage(msg);
				} else {
					List<CommentEntry> moreCommentList = info.getComments_list();

					// New comments are appended after the ones already shown. An empty page still
					// posts get_more_pic, which hides the footer.
					if (moreCommentList != null && !moreCommentList.isEmpty()) {
						commentList.addAll(moreCommentList);
					}
					handler.sendEmptyMessage(get_more_pic);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the credentials and picid as form fields through a POST instead of a query string.
	 * success 0 posts errmsg under error. Success posts delete_pic, which closes the screen. It is
	 * reached only after the confirmation shown from showMoreMenu(), via
	 * sysMesPositiveButtonEvent().
	 */
	private void deletePic() {
		String url = "https://203.0.113.10/openapi/delete_pic.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("picid", String.valueOf(picid));


		try {
            String result = HttpUtils.doPost(this, url, paramsMap);

			if (result != null) {
				JSONObject jsonObject = new JSONObject(result);
				JSONObject resultObj = jsonObject.getJSONObject("results");
				int success = resultObj.getInt("success");
				if (success == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, error, errmsg);
					handler.sendMessage(msg);
				} else {
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler, delete_pic, successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows commentList directly. getCount() returns 0 while the list is null, so an adapter set
	 * before any comments exist shows no rows.
	 */
	public class CommentAdapter extends BaseAdapter {
		public int getCount() {
			return commentList == null ? 0 : commentList.size();
		}

		public Object getItem(int position) {
			return commentList == null ? null : commentList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows are reused without a holder, so every child is looked up by id again. The
		 * love icon, reply text, reply button, delete button and photo box each have their
		 * visibility set in every branch of their condition, so a reused row does not keep the
		 * previous comment's state for those.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.user_photo_comment_item, null);
			}
			ImageView avatar = (ImageView) convertView.findViewById(R.id.user_photo_comment_item_avatar);
			TextView content = (TextView) convertView.findViewById(R.id.user_photo_comment_item_nameandcontent);
			TextView time = (TextView) convertView.findViewById(R.id.user_photo_comment_item_timeandlocattion);
			TextView reply = (TextView) convertView.findViewById(R.id.user_photo_comment_item_reply);
			Button feed_reply_comment = (Button)convertView.findViewById(R.id.feed_reply_comment);
			Button feed_delete_comment = (Button)convertView.findViewById(R.id.feed_delete_comment);
			ImageView mfeedReplyPhoto = (ImageView) convertView.findViewById(R.id.photo);
			final RelativeLayout comment_content_photo = (RelativeLayout)convertView.findViewById(R.id.rl_bottle_content_photo);
			ImageView iv_feed_comment_love = (ImageView)convertView.findViewById(R.id.iv_feed_comment_love);
			final CommentEntry entry = commentList.get(position);
			if (entry != null) {
				imageLoader.displayImage(entry.getComment_avatar(), avatar, Utility.getOptions_big_avatar(),
						Utility.getImageLoadingListenerInstance());

				// The author's name is red for other users and blue for the viewer's own comments,
				// followed by a space and the emoji-converted text.
				ForegroundColorSpan spanName ;
				if(entry.getComment_uid()!=AppContext.getInstance().getLogin_uid()){
					spanName = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));   
				}else{
					spanName = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_blue));   
				}
				SpannableString spanStringName = new SpannableString(entry.getComment_nickname()); 
				spanStringName.setSpan(spanName, 0, entry.getComment_nickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				String feed_content= entry.getComment_content();
				SpannableString spannableString =	FaceConversionUtil.getInstace().getExpressionString(UserPhotoActivity.this, feed_content);
				content.setText(null);
				content.append(spanStringName);
				content.append(" ");
				content.append(spannableString);

				// Joins '#<time>' and '@<location>' with a space. When neither is present, the
				// text is a single space.
				String timeStr = "";
				if (!TextUtils.isEmpty(entry.getComment_time())) {
					timeStr = "#" + entry.getComment_time() ;
				}
				String location="";
				if (!TextUtils.isEmpty(entry.getComment_location())) {
					location="@"+entry.getComment_location();
				}
				time.setText(timeStr + " "+ location);
				if (!TextUtils.isEmpty(location)) {
					time.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// location_delete_enable_2 of 1 adds 'clear location', which sends the
							// whole entry as EXEU_DELETE_LOCATION. execute() then reads its
							// location_objtype_2 and location_objid_2.
							if(entry.getLocation_delete_enable_2()==1){
								Context dialogContext = new ContextThemeWrapper(UserPhotoActivity.this, android.R.style.Theme_Light);
								String[] choices = {getString(R.string.bottle_txt_check_location),getString(R.string.bottle_txt_clean_location)};
								MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
								MenuDialog dialog = builder
								.setTitle(R.string.system_info)
								.setItems(choices, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if (which == 0) {
											
											dialog.dismiss();
											Intent intent = new Intent(UserPhotoActivity.this,
													MapViewActivity.class);
											intent.putExtra("longitude", entry.getComment_lng());
											intent.putExtra("latidute", entry.getComment_lat());
											intent.putExtra("location", entry.getComment_location());
											startActivity(intent);
										}else{
											UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, EXEU_DELETE_LOCATION, "", entry);
										}
									}
								}).create();
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							}else{
									Context dialogContext = new ContextThemeWrapper(UserPhotoActivity.this, android.R.style.Theme_Light);
									String[] choices = {getString(R.string.bottle_txt_check_location)};
									MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
									MenuDialog dialog = builder
									.setTitle(R.string.system_info)
									.setItems(choices, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent intent = new Intent(UserPhotoActivity.this,
													MapViewActivity.class);
											intent.putExtra("longitude", entry.getComment_lng());
											intent.putExtra("latidute", entry.getComment_lat());
											intent.putExtra("location", entry.getComment_location());
											startActivity(intent);
										}
									}).create();
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();
								
							}
						
						}
					});
				}
				// comment_type 1 shows the heart icon. Only comment_type 0 from other users gets
				// the reply button below.
				if(entry.getComment_type()==1){
					iv_feed_comment_love.setVisibility(View.VISIBLE);
				}
				else{
					iv_feed_comment_love.setVisibility(View.GONE);
				}
				
				if (entry.getComment_replycomment() != null && !entry.getComment_replycomment().equals("")) {
					reply.setVisibility(View.VISIBLE);
					SpannableString spannable_reply =	FaceConversionUtil.getInstace().getExpressionString(UserPhotoActivity.this, entry.getComment_replycomment());
					reply.setText(null);
					reply.append(spannable_reply);
				} else {
					reply.setVisibility(View.GONE);
				}
				if(entry.getComment_uid() != AppContext.getInstance().getLogin_uid()&& entry.getComment_type() == 0){
					feed_reply_comment.setVisibility(View.VISIBLE);
					feed_reply_comment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Reply offers a poke, sent as type 6 with the commentid, or a message
							// through ExpandEditActivity's reply_comment flow with request code 0.
							// onActivityResult() has no branch for 0, so only a need_refresh extra
							// reloads afterwards.
							String[] choices = { 
									getString(R.string.user_space_poke),
									getString(R.string.bottle_txt_message) };
							ListAdapter adapter = new MenuAdapter(choices);
							MenuDialog.Builder builder = new MenuDialog.Builder(UserPhotoActivity.this);
							final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
							// Clicks are taken from the builder's list view, which shows
							// MenuAdapter. dialog is final so the listener can dismiss it.
							builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									dialog.dismiss();
									switch (position) {
									case 0:// 戳一戳
										Intent intent = new Intent(UserPhotoActivity.this, PokeActivity.class);
										intent.putExtra("type", 6);
										intent.putExtra("objid", entry.getCommentid());
										intent.putExtra("return_type",UserPhotoActivity.class.getSimpleName());
										startActivity(intent);
										break;
									case 1:// 留言
										Intent commentIntent = new Intent(UserPhotoActivity.this, ExpandEditActivity.class);
										Bundle commentBundle = new Bundle();
										commentBundle.putString("from_type", "reply_comment");
										commentBundle.putString("return_type", UserPhotoActivity.class.getSimpleName());
										commentBundle.putInt("commentid", entry.getCommentid());
										commentIntent.putExtras(commentBundle);
										startActivityForResult(commentIntent, 0);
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
								}else{
									feed_reply_comment.setVisibility(View.GONE);
								}	
				
				// The delete button appears when comment_delete_enable is 1. It asks for
				// confirmation before sending the commentid as EXEU_DELETE_COMMENT.
				if(entry.getComment_delete_enable()==1){
					feed_delete_comment.setVisibility(View.VISIBLE);
					feed_delete_comment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MenuDialog.Builder alert = new MenuDialog.Builder(UserPhotoActivity.this);
							MenuDialog dialog = alert
							.setTitle(getString(R.string.system_info))
							.setMessage(getString(R.string.bottle_txt_delete_comment_tips))
							.setPositiveButton(getString(R.string.confirm_yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, EXEU_DELETE_COMMENT, "", entry.getCommentid());
										}
									})
							.setNegativeButton(getString(R.string.confirm_no),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
							.create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					});
				}else {
					feed_delete_comment.setVisibility(View.GONE);
				}
				
				
				// A painted reply photo takes precedence over a poke picture. With
				// comment_tuyapicid 0 the menu has two entries; otherwise a third entry opens the
				// reply_photo editor for that photo and its commenter.
				if(!TextUtils.isEmpty(entry.getComment_tuyapic_small())){
					comment_content_photo.setVisibility(View.VISIBLE);
					imageLoader.displayImage(entry.getComment_tuyapic_small(), mfeedReplyPhoto, Utility.getOptions_pic(),Utility.getImageLoadingListenerInstance());
					mfeedReplyPhoto.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
							String[] choices;
							if(entry.getComment_tuyapicid() == 0){
								choices = new String[] { 
										getString(R.string.user_space_pic_src),
										getString(R.string.bottle_txt_feed_comment_tuya) };
							}else{
								 choices = new String[] { 
										getString(R.string.user_space_pic_src),
										getString(R.string.bottle_txt_feed_comment_tuya),
										getString(R.string.exchange_feed_comment)};
							}
							Context dialogContext = new ContextThemeWrapper(UserPhotoActivity.this, android.R.style.Theme_Light);
							MenuDialog dialog = new MenuDialog.Builder(dialogContext)
							.setTitle(R.string.system_info)
							.setItems(choices, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									switch (which) {
									case 0:
										Intent intent = new Intent(UserPhotoActivity.this,UserPhotoActivity.class);
										intent.putExtra("picid", entry.getComment_tuyapicid());
										intent.putExtra("ouid", entry.getComment_uid());
										startActivity(intent);
										break;

									case 1 :
										Intent bigPicIntent = new Intent(UserPhotoActivity.this, PhotoDetailActivity.class);
										bigPicIntent.putExtra("pic_big",entry.getComment_tuyapic_tuya());				
										startActivity(bigPicIntent);
										break;
									case 2 :
										Intent intent_tuya = new Intent(UserPhotoActivity.this, ExpandEditActivity.class);
										Bundle extras = new Bundle();
										extras.putString("from_type", "reply_photo");
										extras.putInt("picid", entry.getComment_tuyapicid());
										extras.putInt("ouid", entry.getComment_uid());
										extras.putString("return_type", UserPhotoActivity.class.getSimpleName());
										intent_tuya.putExtras(extras);
										startActivity(intent_tuya);
										break;
									default:
										break;
									}
								}
							}).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					});
				} else if(!TextUtils.isEmpty(entry.getComment_pokepic())){
					comment_content_photo.setVisibility(View.VISIBLE);
					comment_content_photo.setBackgroundResource(R.drawable.transparent_none);
					imageLoader.displayImage(entry.getComment_pokepic(), mfeedReplyPhoto, Utility.getOptions_pic(),Utility.getImageLoadingListenerInstance());
					mfeedReplyPhoto.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							byte[] tempBytes = null;
							Intent intent = new Intent(UserPhotoActivity.this, TranslucentActivity.class);
							intent.putExtra("thumbnail", tempBytes);
							intent.putExtra("pic_big", entry.getComment_pokepic());
							startActivity(intent);
							overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
						}
					});
				}
				else{
					comment_content_photo.setVisibility(View.GONE);
				}
			}
			// The avatar opens the commenter's user space, keyed by comment_uid.
			avatar.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(UserPhotoActivity.this, UserSpaceActivity.class);
					intent.putExtra("ouid", entry.getComment_uid());
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Index into commentList, set by the list's item click just before doMenuAction() opens its
	 * dialog.
	 */
	private int selectedItem = 0;

	/**
	 * choices is the list built in onItemClick(), so index 0 means 'location' only when the
	 * comment has one. Case 0 checks that again and otherwise treats the tap as reply. For
	 * example, another user's comment without a location gives [reply], and which 0 opens the
	 * reply editor. Case 1 exists only when both entries are present.
	 */
	private void doMenuAction(String[] choices) {
		Context dialogContext = new ContextThemeWrapper(UserPhotoActivity.this, android.R.style.Theme_Light);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
		.setTitle(R.string.system_info)
		.setItems(choices, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				final CommentEntry entry = commentList.get(selectedItem);
				switch (which) {
				case 0:// 查看地理位置
					Intent intent = new Intent(UserPhotoActivity.this,
							MapViewActivity.class);
					if(entry.getComment_location()!=null &&!entry.getComment_location().equals("")){
						intent.putExtra("longitude", entry.getComment_lng());
						intent.putExtra("latidute", entry.getComment_lat());
						intent.putExtra("location", entry.getComment_location());
						startActivity(intent);
					}else{
						if(entry.getComment_uid()!= AppContext.getInstance().getLogin_uid()){
							Intent reply_intent = new Intent(UserPhotoActivity.this, ExpandEditActivity.class);
							Bundle extras = new Bundle();
							extras.putString("from_type", "reply_comment");
							extras.putString("return_type","userphotoactivity");
							extras.putInt("commentid", entry.getCommentid());
							reply_intent.putExtras(extras);
							startActivityForResult(reply_intent,reply_comment_requestcode);	
						}
					}
					break;
				case 1:// 回复
					if (entry != null) {
						Intent reply_intent = new Intent(UserPhotoActivity.this, ExpandEditActivity.class);
						Bundle extras = new Bundle();
						extras.putString("from_type", "reply_comment");
						extras.putInt("commentid", entry.getCommentid());
						reply_intent.putExtras(extras);
						startActivityForResult(reply_intent,reply_comment_requestcode);	
					}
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
	 * mode 1 or 0 comes from doSelectChooseEvent(). Success posts EXEU_SET_WEATHER, which reloads
	 * the photo. A refusal posts errmsg under EXEU_LIKE_OP_FAILED, whose case only shows the
	 * toast.
	 */
	private void set_weather_default(int picid,int mode) {
		
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/set_weather_default.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&picid="+picid);
		url.append("&mode="+mode);
		ServiceUtils.dout("set_weather_default url: " + hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("set_weather_default result:" + results);
			if (results != null) {
				JSONObject jsonObject = new JSONObject(results);
				JSONObject resultObj = jsonObject.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(EXEU_SET_WEATHER, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(EXEU_LIKE_OP_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * The picid parameter shadows the field; execute() passes the field. success 1 posts
	 * EXEU_LIKE_OP_SUCCESS with successmsg, and anything else posts EXEU_LIKE_OP_FAILED with
	 * errmsg.
	 */
	private void likeIOperationPicex (int picid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/like_photo.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&picid="+picid);
		ServiceUtils.dout("likeIOperationPicex url: " + hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("likeIOperationPicex result:" + results);
			if (results != null) {
				JSONObject jsonObject = new JSONObject(results);
				JSONObject resultObj = jsonObject.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(EXEU_LIKE_OP_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(EXEU_LIKE_OP_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void forward_photo_bottle(int picid) {

		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/forward_photo_bottle.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&geo_lng=" + AppContext.getInstance().getLongitude());
		url.append("&geo_lat=" + AppContext.getInstance().getLatitude());
		ServiceUtils.dout("forward_photo_bottle url: " + hideToken(url.toString()));
		try {

            String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("forward_photo_bottle result:" + results);
			if (results != null) {
				JSONObject jsonObject = new JSONObject(results);
				JSONObject resultObj = jsonObject.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(EXEU_LIKE_OP_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(EXEU_LIKE_OP_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The menu is built only once. The orbit distance grows with CanvasWidth in steps: 800 px
	 * gives 280, and 1080 px or more gives 380. Five items are spread over 90 degrees. The click
	 * listener is set again on every call.
	 */
	private void initSateMenu(){
		if(menu==null){
			LinearLayout layout = (LinearLayout) findViewById(R.id.menu_layout);
			menu = new SatelliteMenu(this);
			if (CanvasWidth >= 1080) {
				menu.setSatelliteDistance(380);
			}else if(CanvasWidth >= 720) {
				menu.setSatelliteDistance(280);
			}else if(CanvasWidth >= 480) {
				menu.setSatelliteDistance(200);
			} else {
				menu.setSatelliteDistance(100);
			}
	       menu.setTotalSpacingDegree(90);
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
	
        // Each choice waits 500 ms on a new thread. Dialogs go through handler.post() because they
        // must be shown on the main thread. The bottle actions call startActivity() from the
        // worker, passing 'try', 'throw' or 'match' to ChooseBottleActivity.
        menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
            @Override
            public void eventOccured(int id) {
            	switch(id){
            	case  menu_uploadphoto:
            		 new Thread() {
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
            	case  menu_exprofile:
            		new Thread() {
		    			public void run() {
		    				try {
		    					Thread.sleep(500);
		    					LoginUserInfoTable userTable = new LoginUserInfoTable();
		    					LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
		    					if(userEntry.getBasicinfo_fullfill() ==0){
		    						handler.sendEmptyMessage(user_baseinfo_notfull);
		    					}
		    					else{
		    						Intent intent = new Intent(UserPhotoActivity.this, ChooseFriendActivity.class);
		    						intent.putExtra("choose_friend_type", 2);
		    						startActivity(intent);
		    					}
		    	    		} catch (InterruptedException e) {
		    	    			e.printStackTrace();
		    	    		}
		    			}
		    		}.start();
            		break;
            	case  menu_exphoto:
            		new Thread() {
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
            	case  menu_gainbt:// 拾起
            		new Thread() {
		    			public void run() {
		    				try {
		    					Thread.sleep(500);
		    					Intent throwIntent = new Intent(UserPhotoActivity.this,ChooseBottleActivity.class);
								throwIntent.putExtra("type", "try");
								startActivity(throwIntent);
		    	    		} catch (InterruptedException e) {
		    	    			e.printStackTrace();
		    	    		}
		    			}
		    		}.start();
            		break;
            	case  menu_sendbt:
            		new Thread() {
		    			public void run() {
		    				try {
		    					Thread.sleep(500);
		    					Intent throwIntent = new Intent(UserPhotoActivity.this,ChooseBottleActivity.class);
								throwIntent.putExtra("type", "throw");
								startActivity(throwIntent);
		    	    		} catch (InterruptedException e) {
		    	    			e.printStackTrace();
		    	    		}
		    			}
		    		}.start();
            		break;
            	case  menu_wematch:
            		
            		new Thread() {
		    			public void run() {
		    				try {
		    					Thread.sleep(500);
		    					Intent throwIntent = new Intent(UserPhotoActivity.this,ChooseBottleActivity.class);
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
	 * success 1 posts EXEU_DELETE_COMMENT, which reloads the comments. Any other value posts
	 * EXEU_DELETE_COMMENT_FAILED with errmsg. A null response posts nothing.
	 */
	private void deletePhotoComment(int commentid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/delete_photocomment.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&commentid="+commentid);

		ServiceUtils.dout("deletePhotoComment url:" + hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("deletePhotoComment result:" + results);
			if (results != null) {
				JSONObject jsonObject = new JSONObject(results);
				JSONObject resultObj = jsonObject.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(EXEU_DELETE_COMMENT, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(EXEU_DELETE_COMMENT_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Dispatches by view identity for every view that registered this activity as its listener.
	 * Views without a branch here, such as the album row before its title loads, do nothing. The
	 * homeView, image, paint and forward branches read picEntry, so they rely on the first load
	 * having arrived.
	 */
	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == avatarView) {
			Intent spaceIntent = new Intent(this, UserSpaceActivity.class);
			spaceIntent.putExtra("ouid", ouid);
			startActivity(spaceIntent);
		} else if (v == homeView) {
			// The owner gets the more menu. Anyone else gets a single report entry that leads into
			// the two-step report flow.
			if(picEntry.getOuid() == AppContext.getInstance().getLogin_uid()){
				showMoreMenu();
			}else{
				String[] choices = { getString(R.string.menu_report_photo) };
				MenuDialog dialog = new MenuDialog.Builder(UserPhotoActivity.this)
				.setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
							showReportDialog();
					}
				}).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}else if(v == uploadView){
			Intent intent = new Intent(this, FootPrintsListActivity.class);
			intent.putExtra("picid", picid);
			startActivity(intent);
		}
		
		else if (v == topbar_footprints) {
			Intent intent = new Intent(this, FootPrintsListActivity.class);
			intent.putExtra("picid", picid);
			startActivity(intent);
			
		}else if(v == bigImageView){
			// show_weather_menu 1 gives the source/weather menu; otherwise a photo with a
			// pic_srcpicid gets the source/tuya menu; otherwise the photo opens full screen. In
			// the weather menu, set_weather_default 1 adds a 'default weather' entry and 2 adds
			// 'default source'.
			if(picEntry.getShow_weather_menu()==1){
				String[] choices ;
				if(picEntry.getSet_weather_default()!=0){
					 choices = new String[3];
					 choices[0]=  getString(R.string.user_space_pic_src);
					 choices[1]= getString(R.string.user_space_pic_weather);
					if(picEntry.getSet_weather_default()==1){
						choices[2] =getString(R.string.user_space_default_pic_weather);
					}else if(picEntry.getSet_weather_default()==2){
						choices[2] =getString(R.string.user_space_default_pic_src);
					}
				}else{
					 choices = new String[] { 
							getString(R.string.user_space_pic_src),
							getString(R.string.user_space_pic_weather) };
				}
				chooseAction(choices, TYPE_WEATHER_PHOTO);
			}
			else if(picEntry.getPic_srcpicid()!=0){
				String[] choices = new String[] { 
						getString(R.string.user_space_pic_src),
						getString(R.string.bottle_txt_feed_comment_tuya) };
				chooseAction(choices, TYPE_DTAIL_PHOTO);
			}
			else {
				Intent intent = new Intent(UserPhotoActivity.this, PhotoDetailActivity.class);
				intent.putExtra("pic_big",picEntry.getPic_url());
				startActivity(intent);
			}
		}else if(v == bt_paint_photo){
			// Does nothing until downloadImage() has set imageBitmap. The full bitmap is converted
			// to bytes as the thumbnail, and PhotoDetailActivity opens in paint mode for this
			// picid.
			if (imageBitmap != null) {
				byte[] tempBytes = null;
				try {
					tempBytes = ServiceUtils.BitmapTobytes(imageBitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(UserPhotoActivity.this, PhotoDetailActivity.class);
				intent.putExtra("pic_big", picEntry.getPic_url());
				intent.putExtra("thumbnail", tempBytes);
				intent.putExtra("paintType", "paint_photo");
				intent.putExtra("picid", picid);
				intent.putExtra("return_type", UserPhotoActivity.class.getSimpleName());
				intent.putExtra("isToDraw", true);
				startActivity(intent);
			}
		}else if(v == bt_comment){
			// Visitors choose between poking the photo (type 5 with picid) and leaving a message.
			// A viewer whose uid equals ouid goes straight to the message editor. Both message
			// paths use reply_or_update_photo_requestcode, so a RESULT_OK reloads the photo.
			if(ouid!=AppContext.getInstance().getLogin_uid()){
				final String[] choices = { 
						getString(R.string.user_space_poke),
						getString(R.string.bottle_txt_message) };
				ListAdapter adapter = new MenuAdapter(choices);
				MenuDialog.Builder builder = new MenuDialog.Builder(this);
				final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
				builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						dialog.dismiss();
						switch (position) {
						case 0:// 戳一戳
							Intent intent = new Intent(UserPhotoActivity.this, PokeActivity.class);
							intent.putExtra("type", 5);
							intent.putExtra("objid", picid);
							intent.putExtra("return_type",UserPhotoActivity.class.getSimpleName());
							startActivity(intent);		
							break;
						case 1:// 留言
							Intent intent2 = new Intent(UserPhotoActivity.this,ExpandEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from_type", "reply_photo");
							bundle.putInt("picid", picid);
							intent2.putExtras(bundle);
							startActivityForResult(intent2, reply_or_update_photo_requestcode);
							break;
						default:
							break;
						}
					}
				});
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			
			}else{
				Intent intent = new Intent(UserPhotoActivity.this,ExpandEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from_type", "reply_photo");
				bundle.putInt("picid", picid);
				intent.putExtras(bundle);
				startActivityForResult(intent, reply_or_update_photo_requestcode);
			}
		}else if(v == bt_bottle_forward){
			// The owner's menu has six entries and a visitor's four, so the same action has a
			// different index in each. The visitor list drops 'forward to friend' and 'forward as
			// bottle' and shifts the rest down; for example, Weixin friend is 3 for the owner and
			// 1 for a visitor.
			if(ouid == AppContext.getInstance().getLogin_uid()){
				String[] choices = {getString(R.string.bottle_txt_forward_to_friend),getString(R.string.bottle_txt_forward_to_platform),getString(R.string.photo_forward_bottle)
						,getString(R.string.photo_forward_weixin_friend),getString(R.string.photo_forward_weixin_circle),getString(R.string.photo_forward_to_qq)}; 
				MenuDialog dialog = new MenuDialog.Builder(UserPhotoActivity.this)
				.setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(which == 0){
							// ChooseFriendActivity receives type 5 with the photo, its ouid and
							// select_mode 1.
							Intent intent = new Intent(UserPhotoActivity.this, ChooseFriendActivity.class);
							Bundle bundle = new Bundle();
							bundle.putInt("choose_friend_type", 5);
							bundle.putInt("picid", picid);
							bundle.putInt("pic_uid", ouid);
							bundle.putInt("select_mode", 1);
							intent.putExtras(bundle);
							startActivity(intent);
				
						}else if(which == 1){
							// Only the owner's forward-to-platform waits for a result with
							// forward_photo_requestcode. The visitor's copy below starts without
							// one.
							Intent intent = new Intent(UserPhotoActivity.this,ExpandEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from_type", "forward_photo");
							bundle.putInt("picid", picid);
							intent.putExtras(bundle);
							startActivityForResult(intent,forward_photo_requestcode);
				
						}else if (which == 2) {
							// Turning the photo into a bottle needs a confirmation. Yes starts
							// EXEU_Forward_Photo_Bottle.
							MenuDialog.Builder alert = new MenuDialog.Builder(UserPhotoActivity.this);
							
							MenuDialog dialog2 = alert.setTitle(getString(R.string.system_info))
									.setMessage(getString(R.string.photo_forward_bottle_tips))
									.setPositiveButton(getString(R.string.confirm_yes),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, EXEU_Forward_Photo_Bottle, "", null);
												}
											})
									.setNegativeButton(getString(R.string.confirm_no),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											})
									.create();
							dialog2.setCanceledOnTouchOutside(true);
							dialog2.show();
						}else if (which == 3) {
								// The guard checks pic_url, but the thumbnail is cut from
								// imageBitmap: 100x100 here and 64x64 in the visitor menu. The
								// share link carries ouid, picid and the viewer's uid.
								if (!TextUtils.isEmpty(picEntry.getPic_url())) {
									Bitmap bmp = ThumbnailUtils.extractThumbnail(imageBitmap, 100, 100);
									byte[] tempBytes = ServiceUtils.BitmapTobytes(bmp);
									String url = "http://203.0.113.10/weixin_photo.php"+"?u="+ouid+"&p="+picid +"&fu="+AppContext.getInstance().getLogin_uid();
									shareToWeixinFriend(tempBytes, picEntry.getForward_title(), picEntry.getForward_desc(), url,0);
								}
							} else if (which == 4) {
								if (!TextUtils.isEmpty(picEntry.getPic_url())) {
									Bitmap bmp = ThumbnailUtils.extractThumbnail(imageBitmap, 100, 100);
									byte[] tempBytes = ServiceUtils.BitmapTobytes(bmp);
									String url = "http://203.0.113.10/weixin_photo.php"+"?u="+ouid+"&p="+picid +"&fu="+AppContext.getInstance().getLogin_uid();
									shareToWeixinFriend(tempBytes, picEntry.getForward_title(), picEntry.getForward_desc(), url,1);
								}
							}else if(which == 5){
								// The QQ entry passes pic_url itself rather than bitmap bytes, so
								// it does not depend on imageBitmap.
								String url = "http://203.0.113.10/weixin_photo.php"+"?u="+ouid+"&p="+picid +"&fu="+AppContext.getInstance().getLogin_uid();
								shareToQQ(picEntry.getForward_title(), picEntry.getForward_desc(), url,picEntry.getPic_url());
							}
					}
				}).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
			}
			else{
				String[] choices = {getString(R.string.bottle_txt_forward_to_platform),getString(R.string.photo_forward_weixin_friend)
						,getString(R.string.photo_forward_weixin_circle),getString(R.string.photo_forward_to_qq)}; 
				MenuDialog dialog = new MenuDialog.Builder(UserPhotoActivity.this)
				.setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(which == 0){
							Intent intent = new Intent(UserPhotoActivity.this,ExpandEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from_type", "forward_photo");
							bundle.putInt("picid", picid);
							intent.putExtras(bundle);
							startActivity(intent);
						}  else if (which == 1) {
								if (!TextUtils.isEmpty(picEntry.getPic_url())) {
									Bitmap bmp = ThumbnailUtils.extractThumbnail(imageBitmap, 64, 64);
									byte[] tempBytes = ServiceUtils.BitmapTobytes(bmp);
									String url = "http://203.0.113.10/weixin_photo.php"+"?u="+ouid+"&p="+picid +"&fu="+AppContext.getInstance().getLogin_uid();
									shareToWeixinFriend(tempBytes, picEntry.getForward_title(), picEntry.getForward_desc(), url,0);
								}
							} else if (which == 2) {
								if (!TextUtils.isEmpty(picEntry.getPic_url())) {
									Bitmap bmp = ThumbnailUtils.extractThumbnail(imageBitmap, 64, 64);
									byte[] tempBytes = ServiceUtils.BitmapTobytes(bmp);
									String url = "http://203.0.113.10/weixin_photo.php"+"?u="+ouid+"&p="+picid +"&fu="+AppContext.getInstance().getLogin_uid();
									shareToWeixinFriend(tempBytes, picEntry.getForward_title(), picEntry.getForward_desc(), url,1);
								
								}
							} else if (which == 3) {
								String url = "http://203.0.113.10/weixin_photo.php"+"?u="+ouid+"&p="+picid +"&fu="+AppContext.getInstance().getLogin_uid();
								shareToQQ(picEntry.getForward_title(), picEntry.getForward_desc(), url,picEntry.getPic_url());

							}
					}
				}).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
			}
		}
		else if (v == rl_button_like) {
			UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, EXEU_LIKE_OPERATION, "", null);
		}else if (v == bottomLayout) {
				doFeedsAction();
		}
	}
	/**
	 * opType 1 makes the photo public and 0 makes it private, as the buttons in showMoreMenu()
	 * pass them.
	 */
	public void doSetPhotoPublic(int opType){
		UICore.eventTask(this, this, EXEU_SET_PHOTO_PUBLIC_OPERATION, "", opType);
	}
	
	/**
	 * Success reuses EXEU_SET_WEATHER, which shows the toast and reloads, so picEntry and the more
	 * menu show the new state next time. A refusal goes to error.
	 */
	private void set_photo_public(int picId,int mode){
		
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/set_photo_public.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&mode=" + mode);
		url.append("&picid=" + picId);

		ServiceUtils.dout("set_photo_public url:" + hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("set_photo_public result:" + results);
			if (results != null) {
				JSONObject jsonObject = new JSONObject(results);
				JSONObject resultObj = jsonObject.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(EXEU_SET_WEATHER, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(error, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * opType 2 lets everyone paint, 1 only friends and 0 no one, matching the three buttons in
	 * showMoreMenu().
	 */
	public void doSetPhotoPaint(int opType){
		UICore.eventTask(this, this, EXEU_SET_PHOTO_PAINT_OPERATION, "", opType);
	}
	
	/**
	 * Same response handling as set_photo_public(): success reloads through EXEU_SET_WEATHER, and
	 * a refusal shows errmsg through error.
	 */
	private void set_photo_paint(int picId,int mode){
   		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/set_photo_paint.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&mode=" + mode);
		url.append("&picid=" + picId);

		ServiceUtils.dout("set_photo_paint url:" + hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("set_photo_paint result:" + results);
			if (results != null) {
				JSONObject jsonObject = new JSONObject(results);
				JSONObject resultObj = jsonObject.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(EXEU_SET_WEATHER, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(error, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
   	}
	
	/**
	 * Runs on initPicInfo()'s worker thread. With authok 1, the table is cleared and refilled with
	 * one row for the login uid from the push_notice object. The clear comes before the fields are
	 * read, so a missing key leaves the table empty. Another authok or a null response leaves the
	 * table unchanged.
	 */
	private void getPushNotice() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/push_notice.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());

		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				JSONObject jsonObj = new JSONObject(result);
				if (jsonObj.getJSONObject("results").getInt("authok") == 1) {
					JSONObject pushObj = jsonObj.getJSONObject("push_notice");
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					PushNoticeInfo pushInfo = new PushNoticeInfo();
					table.clearTable();
					pushInfo.setMessage_avatar(pushObj.getString("message_avatar"));
					pushInfo.setMessage_content(pushObj.getString("message_content"));
					pushInfo.setNew_btfeed_count(pushObj.getInt("new_btfeed_count"));
					pushInfo.setNew_exfeed_count(pushObj.getInt("new_exfeed_count"));
					pushInfo.setNew_picfeed_count(pushObj.getInt("new_picfeed_count"));
					pushInfo.setNew_message_count(pushObj.getInt("new_message_count"));
					pushInfo.setNew_notice_count(pushObj.getInt("new_notice_count"));
					pushInfo.setNew_maybeknow_count(pushObj.getInt("new_maybeknow_count"));
					pushInfo.setNew_task_count(pushObj.getInt("new_task_count"));
					table.savePushNoticeInfo(pushInfo, AppContext.getInstance().getLogin_uid());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Shows the bar when the seven counters add up to more than zero, and displays that sum with
	 * the latest message text and avatar; for example, 2 bottle feeds and 1 message show 3.
	 * Otherwise the bar is hidden.
	 */
	public void pushNoticeUpdateUI() {
		if (newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount + newMaybeKownCount + newPicFeedCount + new_task_count > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			tvcontentView.setText(message_content);
			btnCount.setText((newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount + newMaybeKownCount + newPicFeedCount + new_task_count) + "");
			imageLoader.displayImage(message_avatar, noticeAvatarView, Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Backs the poke/message dialogs. The first row gets the blue background with white text, and
	 * every other row the plain background with black text. The holder is kept in the row's tag,
	 * so recycled rows skip findViewById.
	 */
	public class MenuAdapter extends BaseAdapter {
		private String[] titleList;
		private ViewHolder holder;

		public MenuAdapter(String[] pokeList) {
			titleList = pokeList;
		}

		public int getCount() {
			return titleList.length;
		}

		public Object getItem(int position) {
			return titleList[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_list_item, null);
				holder = new ViewHolder();
				holder.tv_poke_title = (TextView) convertView.findViewById(R.id.tv_menu_title);
				convertView.setTag(holder);
			}
			if(position ==0){
				holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg_blue);
				holder.tv_poke_title.setTextColor(getResources().getColor(android.R.color.white));
			} else {
				holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg);
				holder.tv_poke_title.setTextColor(getResources().getColor(android.R.color.black));
			}
			holder.tv_poke_title.setText(titleList[position]);
			return convertView;
		}

		public class ViewHolder {
			TextView tv_poke_title;
		}
	}
	
	/**
	 * The fromUserPhotoActivity flag in AppContext requests a reload. It is cleared before the
	 * request starts, so each raised flag causes one reload.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (AppContext.getInstance().isFromUserPhotoActivity()) {
			AppContext.getInstance().setFromUserPhotoActivity(false);
			page = 1;
			UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, init_pic_info, "", null);
		}
		MobclickAgent.onResume(this);
	}
	/**
	 * On RESULT_OK, page is reset, and the photo reloads when the result carries need_refresh or
	 * when the request code is one of the four listed; both can apply to one result. A draw result
	 * instead opens the paint_photo editor. Every result, whatever its code, is forwarded to the
	 * Tencent SDK, so a QQ share can reach its IUiListener.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == BasicActivity.RESULT_OK) {	
			page = 1;
			if(intent!=null &&intent.getBooleanExtra("need_refresh", false)){
				UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, init_pic_info, "", null);
			}
			if (requestCode == upload_photo_requestcode) {
				UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, init_pic_info, "", null);

			} else if (requestCode == reply_comment_requestcode) {
				UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, init_pic_info, "", null);

			} else if (requestCode == reply_or_update_photo_requestcode) {
				UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, init_pic_info, "", null);

			} else if (requestCode == forward_photo_requestcode) {
				UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, init_pic_info, "", null);

			}
			if(requestCode == REQUESTCODE_FOR_DRAW){
				Intent commentIntent = new Intent(this, ExpandEditActivity.class);
				Bundle commentBundle = new Bundle();
				commentBundle.putString("from_type", "paint_photo");
				commentBundle.putString("return_type", UserPhotoActivity.class.getSimpleName());
				commentBundle.putInt("picid", picid);
				commentIntent.putExtras(commentBundle);
				startActivity(commentIntent);
			}

		}
		if(mTencent!=null){
			mTencent.onActivityResult(requestCode, resultCode, intent);      
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Receives the code given to showChoseMes(): delete_pic starts the deletion request, and
	 * complete_info opens SettingActivity.
	 */
	@Override
	public void sysMesPositiveButtonEvent(int what) {
		if (what == delete_pic) {
			UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, delete_pic, "", null);
		}else if (what == complete_info) {
			Intent intent = new Intent(UserPhotoActivity.this, SettingActivity.class);
			startActivity(intent);
	}
	}
	
	/**
	 * Only called from onClick() when picEntry's ouid is the viewer's uid, so the owner checks
	 * inside always pass from there. mdialog is created first because every button's listener
	 * dismisses it before acting.
	 */
	private void showMoreMenu(){
		LinearLayout layout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.user_photo_more_menu, null);
		mdialog = new MenuDialog.Builder(UserPhotoActivity.this)
		.setTitle(R.string.system_info)
		.setContentView(layout)
		.create();
		mdialog.setCanceledOnTouchOutside(true);
		
		TextView tv_upload_public=(TextView) layout.findViewById(R.id.bt_upload_public);
		TextView  tv_upload_private=(TextView) layout.findViewById(R.id.bt_upload_private);
		TextView tv_edit_title = (TextView)layout.findViewById(R.id.bt_edit_title);
		TextView tv_delete = (TextView)layout.findViewById(R.id.bt_delete);
		
		
		if(picEntry.getOuid()== AppContext.getInstance().getLogin_uid()){
			tv_upload_public.setVisibility(View.VISIBLE);
			tv_upload_public.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {				
					mdialog.dismiss();
					Intent intent = new Intent(UserPhotoActivity.this, ExpandEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from_type", "upload_photo");
					bundle.putString("upload_from", "photo_detail");
					bundle.putInt("albumid", picEntry.getAlbumid());
					bundle.putInt("ouid", picEntry.getOuid());
					bundle.putString("sendType","1");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			tv_upload_private.setVisibility(View.VISIBLE);
			tv_upload_private.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {				
					mdialog.dismiss();
					Intent intent = new Intent(UserPhotoActivity.this, ExpandEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from_type", "upload_photo");
					bundle.putString("upload_from", "photo_detail");
					bundle.putInt("albumid", picEntry.getAlbumid());
					bundle.putInt("ouid", picEntry.getOuid());
					bundle.putString("sendType","0");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
		else{
			tv_upload_public.setVisibility(View.GONE);
			tv_upload_private.setVisibility(View.GONE);		
		}
		if(picEntry.getOuid() == AppContext.getInstance().getLogin_uid()){
			tv_edit_title.setVisibility(View.VISIBLE);
			tv_edit_title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mdialog.dismiss();
					Intent intent = new Intent(UserPhotoActivity.this, ExpandEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from_type", "edit_photo");
					bundle.putInt("picid", picid);
					bundle.putString("photoname", picEntry.getPic_desc());
					intent.putExtras(bundle);
					startActivityForResult(intent, reply_or_update_photo_requestcode);
		
				}
			});
			tv_delete.setVisibility(View.VISIBLE);
			tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mdialog.dismiss();
					showChoseMes(getString(R.string.photo_delte_confirm), delete_pic);
				}
			});
			
		}
		else{
			tv_edit_title.setVisibility(View.GONE);
			tv_delete.setVisibility(View.GONE);
		}
		if(picEntry.getOuid() == AppContext.getInstance().getLogin_uid()){
			 TextView bt_set_photo_public = (TextView) layout.findViewById(R.id.bt_set_photo_public);
			 TextView bt_set_photo_private= (TextView) layout.findViewById(R.id.bt_set_photo_private);
			 TextView bt_allow_draw_all= (TextView) layout.findViewById(R.id.bt_allow_draw_all);
			 TextView bt_allow_drawa_only_friend= (TextView) layout.findViewById(R.id.bt_allow_drawa_only_friend);
			 TextView bt_notallow_draw= (TextView) layout.findViewById(R.id.bt_notallow_draw);
			// Only the switch to the opposite visibility is shown: a public photo (1) offers
			// 'private', and a private one (0) offers 'public'.
			if(picEntry.getPic_public()==1){
				bt_set_photo_private.setVisibility(View.VISIBLE);
			} 
			else if(picEntry.getPic_public()==0){
				bt_set_photo_public.setVisibility(View.VISIBLE);
			}
			
			
			// The button for the current paint mode is hidden: 0 hides 'not allowed', 1 hides
			// 'friends only', and 2 hides 'everyone'.
			if(picEntry.getPic_paint_mode() ==0){
				bt_notallow_draw.setVisibility(View.GONE);
			}else if(picEntry.getPic_paint_mode()==1){
				bt_allow_drawa_only_friend.setVisibility(View.GONE);
			}else if(picEntry.getPic_paint_mode()==2){
				bt_allow_draw_all.setVisibility(View.GONE);
			}
			
			// Each listener dismisses mdialog before starting its request. The reload after
			// success refreshes picEntry, which the menu reads the next time it opens.
			bt_set_photo_public.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					doSetPhotoPublic(1);
				}
			});
			bt_set_photo_private.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					doSetPhotoPublic(0);
				}
			});
			
			bt_allow_draw_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					doSetPhotoPaint(2);
				}
			});
			bt_allow_drawa_only_friend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					doSetPhotoPaint(1);
				}
			});
			bt_notallow_draw.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdialog.dismiss();
					doSetPhotoPaint(0);
				}
			});
			
		}
		
		
		
		mdialog.show();
	}
	
	
	/**
	 * Moves picid into album myalbum_id. success 1 posts EXEU_ClassModify, which updates the album
	 * line from albumTitleStr. A refusal shows errmsg through error.
	 */
	public void photoClassModify(int myalbum_id) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/photoclass_modify.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&picid="+picid);
		url.append("&albumid="+myalbum_id);
		ServiceUtils.dout("doPhotoClassModify url: " + hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("doPhotoClassModify result:" + results);
			if (results != null) {
				JSONObject jsonObject = new JSONObject(results);
				JSONObject resultObj = jsonObject.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(EXEU_ClassModify, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(error, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists the viewer's album titles from AlbumTitleTable plus a final manager entry. For
	 * example, three albums give four entries: index 3 opens SettingPhotoCategoryActivity, and
	 * index i below that moves the photo to album i. With no albums, nothing is shown.
	 */
	private void showMyalbumList (){
		
		AlbumTitleTable table = new AlbumTitleTable();	
		final List<MyAlbumEntry> myAlbums  = table.getAlbumTitles();
		if(myAlbums != null  && myAlbums.size() > 0){
			
			final String[] albumsStrings = new String[myAlbums.size() + 1];
			for(int i = 0; i < myAlbums.size(); i ++){		
				albumsStrings[i] = myAlbums.get(i).getMyalbum_title();
			}
			albumsStrings[myAlbums.size()] = getString(R.string.photo_class_manager);
			Context dialogContext = new ContextThemeWrapper(UserPhotoActivity.this, android.R.style.Theme_Light);
			MenuDialog dialog = new MenuDialog.Builder(dialogContext)
			.setTitle(R.string.system_info)
			.setItems(albumsStrings, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(which == albumsStrings.length-1){
						Intent intent = new Intent(UserPhotoActivity.this, SettingPhotoCategoryActivity.class);
						startActivity(intent);
					}
					else{
						albumTitleStr =  myAlbums.get(which).getMyalbum_title();
						UICore.eventTask(UserPhotoActivity.this, UserPhotoActivity.this, EXEU_ClassModify, "", myAlbums.get(which).getMyalbum_id());
					}
					
				}
			})
			.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			
		}
		else{
			return;
		}
	}
	
	public static class ViewHolder {
		ImageView avatar;
		TextView content;
		TextView time;
		TextView reply;
		ImageView up;
		LinearLayout replyLayout;
	}
	
	/**
	 * Sends the share link, title, summary and photo URL to mTencent as a Bundle; the listener
	 * only logs the outcome. The SDK's result comes back through onActivityResult(), which
	 * forwards it to mTencent.
	 */
	public void shareToQQ(String title,String description ,String url,String pic_url){
		Bundle params = new Bundle();
		params.putString("targetUrl", url);
		params.putString("title", title);
		params.putString("imageUrl", pic_url);
		params.putString("summary", description);
		params.putString("appName", "YOUR_QQ_APP_ID");
		mTencent.shareToQQ(this, params, new IUiListener() {
		    @Override
		    public void onCancel() {
		    	ServiceUtils.dout("tencent onCancel");	
		    }

		    @Override
		    public void onComplete(Object response) {
		    	ServiceUtils.dout("tencent onComplete");
		    }

		    @Override
		    public void onError(UiError e) {
		    	ServiceUtils.dout("onError: " + e.errorMessage, "e");
		    }
		});
		
	}
}
