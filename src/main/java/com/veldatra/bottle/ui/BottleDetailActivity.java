/*
 * Shows one bottle with its likes, comments or location history, and runs the user's actions on it
 * against a set of JSON endpoints. Work is queued with UICore.eventTask, which calls execute with
 * an event number. execute builds a GET URL, parses the reply with Gson or org.json, and stores
 * the result in fields such as bottleInfoEntry, mListEntries, mLikeEntries and mLocationEntries.
 * It then posts a message number that handleMessage turns into view updates. The type extra picks
 * the mode: 1 shows likes and comments, 2 shows a static map and location entries. Push counts
 * feed the bottom bar, and an image-editor session flow ends in HDAsyncTask.
 */
package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.aviary.android.feather.library.media.ExifInterfaceWrapper;
import com.aviary.android.feather.library.moa.MoaHD;
import com.aviary.android.feather.library.providers.FeatherContentProvider;
import com.aviary.android.feather.library.utils.DecodeUtils;
import com.aviary.android.feather.library.utils.IOUtils;
import com.aviary.android.feather.library.utils.ImageLoader;
import com.aviary.android.feather.library.utils.SystemUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.db.ReportTypeTable;
import com.veldatra.bottle.domain.BottleFeedListEntry;
import com.veldatra.bottle.domain.BottleFeedListInfo;
import com.veldatra.bottle.domain.BottleFeedLocationEntry;
import com.veldatra.bottle.domain.BottleFeedLocationInfo;
import com.veldatra.bottle.domain.BottleInfo;
import com.veldatra.bottle.domain.BottleInfoEntry;
import com.veldatra.bottle.domain.BottleLikeEntry;
import com.veldatra.bottle.domain.BottleLikeListInfo;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.domain.ReportTypes;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomPopupWindow;
import com.veldatra.bottle.widget.ElasticScrollView;
import com.veldatra.bottle.widget.HorizontalListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.veldatra.bottle.widget.TryRefreshableView;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 瓶子详情页
 *
 * Detail screen for one bottle. The feed entries in mListEntries are rendered as stacked rows
 * inside mFeedCommentContent, not in an adapter-backed list.
 *
 * 漂流瓶详情
 *
 * 单条瓶子
 *
 * 瓶子详情界面
 */
@TargetApi(8)
public class BottleDetailActivity extends BasicActivity implements BasicUIEvent,
		View.OnClickListener, Handler.Callback {

	private static final String TAG = BottleDetailActivity.class
			.getSimpleName();
	/**
	 * Request code that onActivityResult checks as the literal 100. On RESULT_OK the editor's
	 * output file is scanned and loaded into iv_photo. On RESULT_CANCELED the session row and the
	 * output file are removed.
	 */
	private static final int ACTION_REQUEST_FEATHER = 100;
	/**
	 * Event numbers passed to UICore.eventTask and switched on in execute. Many of them are also
	 * handler message codes for handleMessage, where they and the fetch methods usually appear as
	 * bare literals, so any renumbering has to change both places. Some values mean different
	 * things in the two switches. As an event, 23 runs dropBottle, while message 23 leaves for the
	 * home screen. As an event, 101 sets the paint flag, while message 101 queues a full reload.
	 */
	private static final int EXEU_GET_BOTTLE_INFO = 0;
	/**
	 * Message 1 shows the generic error_data toast. The list fetches post it when the request or
	 * parsing throws, and the location refresh also posts it when authok is not 1.
	 */
	private static final int EXEU_GET_BOTTLE_INFO_FAILED = 1;
	/**
	 * As a message, 2 is what getBottleFeedList posts after a successful fetch. handleMessage then
	 * fills the header, the like strip and the comment rows together in one pass.
	 */
	private static final int EXEU_BOTTLE_FEEDLIST = 2;
	private static final int EXEU_BOTTLE_LIKELIST = 3;
	/**
	 * Message 4 carries the server's errmsg string as obj and shows it as a toast. Several fetch
	 * methods post it when authok or success is not 1.
	 */
	private static final int EXEU_GET_DATA_ERROR = 4;
	private static final int EXEU_REFRESH_CONTENT = 5;
	private static final int EXEU_BOTTLE_LOAD_MAP = 6;
	/**
	 * Message 7 carries bottleInfoEntry as obj and renders the header and then the location rows.
	 * execute has no case for 7.
	 */
	private static final int EXEU_GET_LOCATION_LIST = 7;
	/**
	 * Event 8 asks the server whether a bottle of btTypeId may be sent. The answer comes back as
	 * message 9 (allowed, with a Bundle), 10 (not allowed, with the reason) or 11 (request
	 * refused, with errmsg).
	 */
	private static final int EXEU_GET_BOTTLE_PRIV_OPERATION = 8;
	private static final int EXEU_SEND_BOTTLE_PRIV_SUCCESS = 9;
	private static final int EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE = 10;
	private static final int EXEU_SEND_BOTTLE_PRIV_FAILED = 11;
	/**
	 * Events 12 and 13 both call likeOperation. The direction comes from the likeType field, which
	 * the click handlers set before they queue the event. On success the same numbers come back as
	 * messages, and both then queue event 15 to refetch the like list.
	 */
	private static final int EXEU_LIKE_OPERATION = 12;
	private static final int EXEU_UNLIKE_OPERATION = 13;
	private static final int EXEU_LIKE_OPERATION_FAILED = 14;
	/**
	 * Event 15 refetches page 1 of the likes. The resulting message 15 repaints the like button
	 * according to likeType and replaces the grid adapter.
	 */
	private static final int EXEU_REFRESH_BOTTLE_LIST = 15;
	/**
	 * Event 16 fetches page number page for a pull-up on the footer, and message 16 appends those
	 * rows. Message 17 is the answer to an empty page: it hides the footer text and shows the
	 * no-more-data toast.
	 */
	private static final int EXEU_GET_MORE_CONTENT = 16;
	private static final int EXEU_GET_DATA_NOTHING = 17;
	/**
	 * Event 19 accepts either a BottleFeedLocationEntry or a BottleFeedListEntry as obj. It sends
	 * that entry's location objtype and objid to the delete request.
	 */
	private static final int EXEU_DELETE_LOCATION = 19;
	/**
	 * Events 20 and 21 call favorBottleOperation with optype 1 and 0. A successful reply posts
	 * message 22, which shows a toast and reloads the whole screen through event 0.
	 */
	private static final int EXEU_FAVOR_OPERATION = 20; // 收藏
	private static final int EXEU_UNFAVOR_OPERATION = 21; // 取消收藏
	private static final int EXEU_FAVOR_OP_SUCCESS = 22;
	/**
	 * Event 23 runs dropBottle and event 25 runs deleteBottle. Both post message 23 on success,
	 * which sets the timeline refresh flag and returns to HomeActivity on item 1, so the two
	 * actions end the same way.
	 */
	private static final int EXEU_DROP_BOTTLE_SUCCESS = 23; // 抛瓶子
	private static final int EXEU_DROP_BOTTLE_FAILED = 24; // 抛瓶子
	protected static final int EXEU_DELETE_BOTTLE_SUCCESS = 25;
	/**
	 * Events 26 and 28 both call reportBottle with the report type id in obj. Event 26 reports the
	 * bottle (objtype 0, id btId). Event 28 reports a comment (objtype 1, with the id taken from
	 * the commentId field).
	 */
	private static final int EXEU_REPORT_BOTTLE_SUCCESS = 26;
	/**
	 * Event 27 takes the comment author's uid as obj and sends it to invisibleBottle together with
	 * btId.
	 */
	private static final int EXEU_INVISIBLE_BT = 27;
	private static final int EXEU_REPORT_COMMENT = 28;
	/**
	 * Event 29 takes the comment id itself as obj. Events 28 and 30 read the id from the commentId
	 * field instead.
	 */
	private static final int EXEU_DELETE_COMMENT = 29;
	/**
	 * Event 30 sends btId, the commentId field and the flag in obj (1 for personal, 0 for not).
	 * The bottle photo menu sets commentId to 0 first, so a commentid of 0 stands for the bottle's
	 * own picture.
	 */
	private static final int EXEU_BTPIC_PERSONAL_OPERATION = 30;
	/**
	 * 101 is both the event that calls setBtpicPaint with obj as optype and the message that
	 * setBtpicPaint posts on success. As a message it reloads everything through event 0.
	 */
	private static final int EXEU_SET_BTPIC_PAINT_SUCCESS = 101;

	/**
	 * Message codes that deleteLocation posts: 102 on success, with successmsg, and 103 on
	 * failure, with errmsg.
	 */
	private static final int EXEU_DELETE_LOCATION_SUCCESS = 102;

	private static final int EXEU_DELETE_LOCATION_FAILED = 103;

	/**
	 * As events, 104 and 105 refetch page 1 of the comments or of the locations. As messages, they
	 * redraw those rows from the lists that were just replaced. Message 102 picks one of the two
	 * events according to type.
	 */
	private static final int EXEU_REFRESH_FEED_LIST = 104;

	private static final int EXEU_REFRESH_LOCATION_LIST = 105;

	/**
	 * Message that reportBottle posts after a successful bottle report (objtype 0). handleMessage
	 * sets the timeline refresh flag and finishes the activity. The value equals menu_wematch, but
	 * the two are read by different switches.
	 */
	private static final int EXEU_REPORT_OP_SUCCESS = 106;

	/**
	 * execute wraps this event's obj in a message with the same code and posts it to the handler
	 * unchanged.
	 */
	private final int throw_bottle_init_location = 18;

	/**
	 * Inflated from bottle_detail_content in initLayout and added into ll_content. The lookups in
	 * setViewValue and the remove-and-re-add in message 5 all work on this one instance, so views
	 * found inside it stay valid across refreshes.
	 */
	View mContentView = null;
	ElasticScrollView elasticScrollView = null;

	/**
	 * Pull-to-refresh wrapper around sv. Its public mRefreshState and mfooterRefreshState tell the
	 * refresh listener whether the head or the footer was pulled. finishRefresh is called after
	 * messages 2, 5, 7, 16 and 17.
	 */
	private TryRefreshableView rv;
	private ScrollView sv;
	private RelativeLayout rl_bt_detail_content;

	private LinearLayout ll_botle_scrfeed;

	private ImageView iv_back;
	private ImageView iv_like;
	private ImageView iv_menu;
	private TextView topbar_title;
	private TextView btnCount;

	private ImageView iv_bottle_type;
	private ImageView iv_bottle_fav;
	private ImageView iv_like_icon;
	private TextView tv_location;
	private TextView tv_tag;
	private TextView tv_message;

	private RelativeLayout rl_bottle_content_photo;
	private ImageView iv_photo;
	private ImageView iv_map;
	private TextView tv_mood;

	private TextView tv_copy;
	private LinearLayout bottomLayout;
	private LinearLayout ll_content;
	private LinearLayout ll_bottle_photo_locked;
	private ImageView mLockedPhoto;

	private LinearLayout ll_bottle_location;
	private TextView tv_nickname;
	private TextView tv_distance;
	private LinearLayout ll_botle_op_location;

	private LinearLayout rl_button_like;

	private HorizontalListView like_grid;

	/**
	 * Holds the comment or location rows as plain child views. setFeedLikeLayout and
	 * setFeedLocationLayout clear it first, while setMoreFeeds only appends to it.
	 */
	private LinearLayout mFeedCommentContent;

	private ImageView iv_avater;
	private ImageView avatarView;
	private TextView contentView;

	private Button bt_drawing;
	private Button bt_allow_draw;

	/**
	 * Created in onCreate on the main thread, so every message and every posted Runnable runs
	 * there. For this reason execute and the delayed menu threads hand view work to it instead of
	 * touching views themselves.
	 */
	private Handler handler = null;

	/**
	 * Each successful fetch replaces these references with the server's new list rather than
	 * merging into them. After a pull-up, mListEntries therefore holds only the latest page, which
	 * is exactly what setMoreFeeds appends.
	 */
	private List<BottleLikeEntry> mLikeEntries = null;
	private List<BottleFeedListEntry> mListEntries = null;

	private List<BottleFeedLocationEntry> mLocationEntries = null;

	/**
	 * Replaced with a new instance each time the like list is shown. The like_grid click listener
	 * reads items through whichever adapter is current.
	 */
	private GridLikeAdapter gridAdapter;

	CustomPopupWindow mLikePopview;
	private LinearLayout rl_like;

	MenuDialog mdialog;

	/**
	 * Image-editor session id. It is deleted when an edited image comes back or is cancelled in
	 * onActivityResult, and it is cleared by either button of the onSaveCompleted dialog.
	 */
	private String mSessionId;
	/**
	 * Current page for the comment and location fetches. Pull-down and need-refresh reloads reset
	 * it to 1, and each pull-up adds 1 before event 16, so after three pull-ups the request is for
	 * page 4.
	 */
	private int page = 1;
	/**
	 * Static map image that event 6 downloads and message 6 displays. onDestroy recycles it.
	 */
	private Bitmap bitmap = null;

	/**
	 * Coordinates copied from the entry in type 2 mode. They are read when the map URL is built
	 * and again when the map image is tapped.
	 */
	private float bottle_lat;
	private float bottle_lon;

	/**
	 * Display mode from the "type" extra: 1 for likes and comments, 2 for the map and locations.
	 * Some click handlers set it to 1 before opening the reply editor, which changes how the next
	 * reload renders.
	 */
	private int type;
	/**
	 * Bottle id from the "btid" extra, used by every request. setBtpicPaint also writes its
	 * argument back into it.
	 */
	private int btId;
	/**
	 * Set only when the bottle info request returns authok 1, and null until then. showMoreMenu
	 * and the comment report buttons read it, so they depend on a successful load first.
	 */
	private BottleInfoEntry bottleInfoEntry = null;
	/**
	 * Bottle type that event 8 sends with the send-permission request.
	 */
	private int btTypeId;
	private BottleTypeEntry entry;
	/**
	 * Avatar URL and text for the bottom notice bar. They are copied from the stored push info or
	 * from the push broadcast.
	 */
	private String message_avatar;
	private String message_content;
	/**
	 * Uri of the image now shown in iv_photo after a DownloadAsync decode. loadAsync clears it
	 * before a new load starts.
	 */
	private Uri fileUri;
	/**
	 * Id of the comment that a pending action works on. It is set just before the action starts,
	 * because some events carry only a flag and not the id.
	 */
	private int commentId;
	/**
	 * Bottle location text, copied in type 2 mode and passed as the "location" extra when the map
	 * image is tapped. Local variables named location in the row builders hide this field.
	 */
	private String location = "";
	private IWXAPI api;

	private QQAuth mQQAuth;
	private QQShare mQQShare;
	/**
	 * 1 for like, 2 for unlike. The click handlers set it just before events 12 and 13,
	 * likeOperation sends it as liketype, and message 15 reads it again to choose the icon.
	 */
	private int likeType;
	/**
	 * Listens for the "push" action. It is registered in onCreate, swapped for a fresh instance on
	 * message 2, and unregistered in onDestroy.
	 */
	private PushBroadcastReceiver receiver;
	private PushNoticeInfo pushInfo;

	/**
	 * Unread counts shown in the bottom bar and the feeds menu. They come from the local push
	 * table after getBottleInfo and from PushBroadcastReceiver, and their sum decides whether the
	 * bar is visible.
	 */
	private int newNoticeCount;
	private int newBottleFeedCount;
	private int newPicFeedCount;
	private int newMaybeKownCount;
	private int newExchangeFeedCount;
	private int new_task_count;
	private int newMessageCount;

	/**
	 * Decode bounds for DownloadAsync, set to two thirds of the screen. A 1080x1920 display gives
	 * 720x1280.
	 */
	int imageWidth;
	int imageHeight;

	/**
	 * Output path of the image editor. It is scanned on RESULT_OK, deleted on RESULT_CANCELED, and
	 * cleared afterwards.
	 */
	String mOutputFilePath;
	/**
	 * Ids of the satellite menu items; initSateMenu and its click switch use the same numbers as
	 * literals. 100 is the message that a menu path posts when the user's basic info is not filled
	 * in.
	 */
	private final int menu_wematch = 106;
	private final int menu_uploadphoto = 105;
	private final int menu_exprofile = 104;
	private final int menu_exphoto = 103;
	private final int menu_gainbt = 102;
	private final int menu_sendbt = 101;
	private final int user_baseinfo_notfull = 100;

	// 选择公开或私密后上传照片
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Satellite item 105 posts this Runnable to the handler after a half-second pause, so
			// the dialog is built on the main thread. Choice 0 (public) sends sendType "1" and
			// choice 1 (private) sends "0" to the upload editor, together with album 0 and the
			// user's own uid.
			String[] choices = new String[] {
					getString(R.string.menu_upload_photo_public),
					getString(R.string.menu_upload_photo_private) };
			MenuDialog uploadDialog = new MenuDialog.Builder(
					BottleDetailActivity.this)
					.setTitle(R.string.system_info)
					.setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							String sendType;
							if (which == 0) {
								sendType = "1";
							} else {
								sendType = "0";
							}
							Intent intent = new Intent(
									BottleDetailActivity.this,
									ExpandEditActivity.class);
							Bundle extras = new Bundle();
							extras.putString("from_type", "upload_photo");
							extras.putInt("albumid", 0);
							extras.putInt("ouid", AppContext.getInstance()
									.getLogin_uid());
							extras.putString("sendType", sendType);
							intent.putExtras(extras);
							startActivity(intent);
						}
					}).create();
			uploadDialog.setCanceledOnTouchOutside(true);
			uploadDialog.show();
		}
	};

	// 选择交换照片或交换资料
	private Runnable runnableExchange = new Runnable() {
		@Override
		public void run() {
			// Satellite item 103 posts this Runnable. Item 0 opens friend choice in mode 3 for a
			// photo exchange. Item 1 opens mode 2 for a profile exchange, but only when the stored
			// login record has its basic info filled; otherwise message 100 is sent instead.
			String[] choices = new String[] {
					getString(R.string.exchange_bt_ex_photo),
					getString(R.string.exchange_bt_ex_profile) };
			MenuDialog exchangeDialog = new MenuDialog.Builder(
					BottleDetailActivity.this)
					.setTitle(R.string.system_info)
					.setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == 0) {
								Intent exchangeInfoIntent = new Intent(
										BottleDetailActivity.this,
										ChooseFriendActivity.class);
								exchangeInfoIntent.putExtra(
										"choose_friend_type", 3);
								startActivity(exchangeInfoIntent);
							} else if (which == 1) {
								LoginUserInfoTable userTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = userTable
										.getLoginUserInfo(AppContext
												.getInstance().getLogin_uid());
								// The stored login record for the current uid must exist, because
								// it is dereferenced inside the dialog callback without a null
								// check.
								if (userEntry.getBasicinfo_fullfill() == 0) {
									handler.sendEmptyMessage(user_baseinfo_notfull);
								} else {
									Intent exchangeFileIntent = new Intent(
											BottleDetailActivity.this,
											ChooseFriendActivity.class);
									exchangeFileIntent.putExtra(
											"choose_friend_type", 2);
									startActivity(exchangeFileIntent);
								}
							}
						}
					}).create();
			exchangeDialog.setCanceledOnTouchOutside(true);
			exchangeDialog.show();
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Views are set up first, then the share SDK clients and the push receiver, and event 0 is
		// queued last. This way handleMessage never runs before the views and the receiver exist.
		setContentView(R.layout.bottle_detail);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		imageWidth = (int) (dm.widthPixels / 1.5);
		imageHeight = (int) (dm.heightPixels / 1.5);
		// btId and type are read before initLayout because its visibility switch depends on type.
		// A missing extra gives 0, which no branch handles, so the like bar and the map keep their
		// layout defaults.
		btId = getIntent().getIntExtra("btid", 0);
		type = getIntent().getIntExtra("type", 0);

		// The handler must exist before initSateMenu, because that menu's delayed threads post to
		// it.
		handler = new Handler(this);
		initLayout();
		initLikePopup();
		initSateMenu();

		// 微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// Registers the app id with the WeChat API, so shareToWeixinFriend can later send requests
		// through api.
		api.registerApp("YOUR_WECHAT_APP_ID");

		// 注册qq
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", AppContext.getContext()
				.getApplicationContext());
		// QQShare is built from the token of the QQAuth instance, and shareToQQ uses it for every
		// share.
		mQQShare = new QQShare(this, mQQAuth.getQQToken());

		// 注册广播接受者
		receiver = new PushBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("push");
		registerReceiver(receiver, intentFilter);

		// Event 0 fetches the bottle info and then either the like and comment lists or the
		// location list. The view is filled only when one of those fetches posts its message.
		UICore.eventTask(this, this, EXEU_GET_BOTTLE_INFO, "", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is set elsewhere when something shown here has changed. It is cleared before
		// the reload so that one change triggers only one reload, and page goes back to 1 so the
		// first page is fetched again.
		if (AppContext.getInstance().isBottleDetailActNeedRefresh()) {
			AppContext.getInstance().setBottleDetailActNeedRefresh(false);
			page = 1;
			UICore.eventTask(this, this, EXEU_GET_BOTTLE_INFO, "", null);
		}
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void execute(int mes, Object obj) {
		// Dispatches on the event number. The fetch methods store results in fields and post
		// handler messages; they do not touch views. obj is whatever the caller passed to
		// eventTask, and the casts below assume the types the callers use: Integer ids and flags,
		// or feed and location entries.
		switch (mes) {
		case EXEU_GET_BOTTLE_INFO:
			// getBottleInfo runs first and sets bottleInfoEntry. The type 1 fetches then post
			// message 2, and the type 2 fetch posts 7 with bottleInfoEntry; both messages render
			// the entry. The like list posts nothing of its own, so it must run before the feed
			// list, whose message also shows the likes.
			getBottleInfo(btId);
			switch (type) {
			case 1:
				getBottleLikesList(btId, page);
				getBottleFeedList(btId, page);
				break;
			case 2:
				getFeedLocationList(page);
				break;
			default:
				break;
			}

			break;
		// Pull-down refresh, queued with page already reset to 1. It fetches the same data as
		// event 0.
		case EXEU_REFRESH_CONTENT:
			getBottleInfo(btId);
			switch (type) {
			case 1:
				getBottleLikesList(btId, page);
				getBottleFeedList(btId, page);
				break;
			case 2:
				getFeedLocationList(page);
				break;
			default:
				break;
			}

			break;
		case EXEU_BOTTLE_LOAD_MAP:
			// The map language follows AppContext.language: 1 gives zh, 2 gives zh-tw, and any
			// other value gives en.
			String url_map = "";
			String lang = "en";
			if (AppContext.language == 1) {
				lang = "zh";
			} else if (AppContext.language == 2) {
				lang = "zh-tw";
			} else if (AppContext.language == 0) {
				lang = "en";
			}
			// The image is CanvasWidth wide. Its height is 120 on screens taller than 790 and a
			// fifth of the height otherwise, so 720 gives 144 and 480 gives 96. Both the center
			// and the marker are the bottle's coordinates.
			url_map = "http://maps.google.com/maps/api/staticmap?center="
					+ bottle_lat + "," + bottle_lon
					+ "&zoom=15&language=" + lang + "&size=" + CanvasWidth + "x"
					+ (CanvasHeight > 790 ? 120 : CanvasHeight / 5)
					+ "&sensor=false&mobile=true&" + "markers=color:red%7Cl"
					+ "abel:C%7C" + bottle_lat + "," + bottle_lon;
			ServiceUtils.dout(url_map);
			bitmap = HttpUtils.getBitmapFromUrl(this, url_map);
			// Message 6 is posted only for a downloaded image, so a failed download leaves the map
			// view without an image or a tap listener.
			if (bitmap != null) {
				Message msg = Message.obtain(handler);
				msg.what = EXEU_BOTTLE_LOAD_MAP;
				handler.sendMessage(msg);
			}

			break;

		case EXEU_BOTTLE_LIKELIST:
			getBottleLikesList(btId, page);
			break;
		case EXEU_LIKE_OPERATION:
			likeOperation(btId, likeType);
			break;

		case EXEU_UNLIKE_OPERATION:
			likeOperation(btId, likeType);
			break;
		case EXEU_REFRESH_BOTTLE_LIST:
			refreshBottleLikesList(btId);
			break;

		case EXEU_GET_MORE_CONTENT:
			getMoreBottleFeedList(btId, page);
			break;
		case EXEU_GET_BOTTLE_PRIV_OPERATION:
			getSendSingleBtPriv(btTypeId, btId);
			break;
		case EXEU_DELETE_LOCATION:
			// Location rows pass a BottleFeedLocationEntry and comment rows pass a
			// BottleFeedListEntry. Both carry the same objtype and objid, which are sent as
			// strings. Any other obj type fails the cast below.
			if (obj instanceof BottleFeedLocationEntry) {
				BottleFeedLocationEntry locationEntry = (BottleFeedLocationEntry) obj;
				deleteLocation(String.valueOf(locationEntry.getLocation_objtype()),
						String.valueOf(locationEntry.getLocation_objid()));
				break;
			}
			BottleFeedListEntry listEntry = (BottleFeedListEntry) obj;
			deleteLocation(
					String.valueOf(listEntry.getLocation_objtype()),
					String.valueOf(listEntry.getLocation_objid()));
			break;
		case EXEU_FAVOR_OPERATION:
			favorBottleOperation(btId, 1);
			break;
		case EXEU_UNFAVOR_OPERATION:
			favorBottleOperation(btId, 0);
			break;
		case EXEU_DROP_BOTTLE_SUCCESS:
			dropBottle(btId);
			break;
		case EXEU_DELETE_BOTTLE_SUCCESS:
			deleteBottle(btId);
			break;
		case EXEU_REPORT_BOTTLE_SUCCESS:
			reportBottle(btId, (Integer) obj, 0);
			break;
		case EXEU_REPORT_COMMENT:
			// Here the id is the commentId field, set by the comment's report confirmation before
			// chooseReportAction(1) queued this event.
			reportBottle(commentId, (Integer) obj, 1);
			break;
		case EXEU_INVISIBLE_BT:
			// obj is the author's uid, which the row's confirm button boxes as an Integer.
			int ouid = (Integer) (obj);
			invisibleBottle(btId, ouid);
			break;
		case EXEU_DELETE_COMMENT:
			deleteBtcomment((Integer) (obj));
			break;
		case EXEU_BTPIC_PERSONAL_OPERATION:
			set_btpic_personal(btId, commentId, (Integer) (obj));
			break;
		case EXEU_SET_BTPIC_PAINT_SUCCESS:
			// obj is 1 to allow drawing on the bottle picture or 0 to forbid it.
			int optype = (Integer) (obj);
			setBtpicPaint(btId, optype);
			break;

		case EXEU_REFRESH_FEED_LIST:
			refreshBottleFeedList(btId, 1);
			break;
		case EXEU_REFRESH_LOCATION_LIST:
			refreshBottleLocationList(btId, 1);
			break;

		case throw_bottle_init_location:
			Object tb = obj;
			Message msg = Message.obtain(handler, throw_bottle_init_location,
					tb);
			handler.sendMessage(msg);
			break;
		}

	}

	/**
	 * Reloads page pageIndex of the location entries (10 per page) for event 105, using the btId
	 * field rather than the bottleId argument. With authok 1 it replaces mLocationEntries and
	 * posts 105, which redraws only the rows. authok 0 or an exception posts message 1, the
	 * generic error toast. A null reply posts nothing.
	 */
	private void refreshBottleLocationList(int bottleId, int pageIndex) {

		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_bt_feedslocation.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);
		url.append("&count=10");
		url.append("&page=" + pageIndex);
		ServiceUtils.dout("refreshBottleLocationList url: " + url.toString());
		try {
			String result = null;
			result = HttpUtils.doGet(url.toString());
			if (result != null) {
				ServiceUtils.dout("refreshBottleLocationList results:"
						+ result.toString());
				Gson gson = new Gson();
				BottleFeedLocationInfo bottleFeedLocationInfo = gson.fromJson(
						result, BottleFeedLocationInfo.class);
				if (bottleFeedLocationInfo.getResults().getAuthok() == 1) {
					mLocationEntries = bottleFeedLocationInfo
							.getBtfeedslocation_list();
					Message msg = handler.obtainMessage(
							EXEU_REFRESH_LOCATION_LIST, bottleInfoEntry);
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain(handler);
					msg.what = EXEU_GET_BOTTLE_INFO_FAILED;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain(handler);
			msg.what = EXEU_GET_BOTTLE_INFO_FAILED;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Reloads the comment list for event 104, 14 per page, using the btId field. An empty list
	 * posts nothing, so the old rows stay on screen; a non-empty list is rebuilt by message 104
	 * through setFeedLikeLayout. An authok other than 1 posts message 4 with errmsg, and an
	 * exception posts 1.
	 */
	private void refreshBottleFeedList(int bottleId, int page) {

		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_bt_feedslist.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);
		url.append("&count=14");
		url.append("&page=" + page);
		ServiceUtils.dout("refreshBottleFeedList url: " + url.toString());
		try {
			String result = null;
			result = HttpUtils.doGet(url.toString());
			if (result != null) {
				ServiceUtils.dout("refreshBottleFeedList results:"
						+ result.toString());
				Gson gson = new Gson();
				BottleFeedListInfo bottleFeedListInfo = gson.fromJson(result,
						BottleFeedListInfo.class);
				if (bottleFeedListInfo.getResults().getAuthok() == 1) {
					mListEntries = bottleFeedListInfo.getBtfeeds_list();

					if (mListEntries != null && mListEntries.size() > 0) {
						Message msg = Message.obtain(handler);
						msg.what = EXEU_REFRESH_FEED_LIST;
						handler.sendMessage(msg);

					}
				} else {
					Message msg = handler.obtainMessage(EXEU_GET_DATA_ERROR,
							bottleFeedListInfo.getResults().getErrmsg());
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain(handler);
			msg.what = EXEU_GET_BOTTLE_INFO_FAILED;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Asks whether the user may send a bottle of btTypeId. enable 1 posts message 9 with a Bundle
	 * of type, btid and reason, and handleMessage then offers the throw choices. enable 0 posts
	 * 10, and an authok other than 1 posts 11; each toasts the text it carries. Parse failures are
	 * only printed, so no message is sent.
	 */
	public void getSendSingleBtPriv(int btTypeId, int btId) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_sendsinglebt_priv.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&bttypeid=" + btTypeId);
		ServiceUtils.dout("sendsingleBT private url:" + url.toString());
		try {
			String result = null;
			result = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("getsendsinglebt_priv result:" + result);
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				JSONObject results = obj.getJSONObject("results");

				int authok = results.getInt("authok");
				String errmsg = results.getString("errmsg");
				if (authok == 1) {
					JSONObject send_bt_priv = obj
							.getJSONObject("sendsinglebt_priv");
					int enable = send_bt_priv.getInt("enable");
					String reason = send_bt_priv.getString("reason");

					if (enable == 1) {
						Bundle bundle = new Bundle();

						bundle.putInt("type", btTypeId);
						bundle.putInt("btid", btId);
						bundle.putString("reason", reason);
						Message msg = handler
								.obtainMessage(EXEU_SEND_BOTTLE_PRIV_SUCCESS);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(
								EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE,
								reason);
						handler.sendMessage(msg);
					}
				} else {

					Message msg = handler.obtainMessage(
							EXEU_SEND_BOTTLE_PRIV_FAILED, errmsg);
					handler.sendMessage(msg);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Finds the views, hides the content block until setViewValue fills it, and wires the
	 * pull-to-refresh listener. Most views live in mContentView, which is inflated here without a
	 * parent and attached to ll_content at the end, so they are looked up through mContentView
	 * rather than through the activity.
	 */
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
		// The top-bar menu stays invisible until setViewValue wires it to showMoreMenu for type 1
		// or 2.
		iv_menu.setVisibility(View.INVISIBLE);

		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		// Taps on the notice bar go to onClick, which opens doFeedsAction.
		bottomLayout.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.notice_avatar);
		contentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);
		
		mContentView = LayoutInflater.from(this).inflate(R.layout.bottle_detail_content, null);

		rl_bt_detail_content = (RelativeLayout) mContentView.findViewById(R.id.rl_bt_detail_content);
		// Stays invisible until the first setViewValue, so nothing half-filled shows while the
		// requests are running.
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
		
		// This finds the same view as iv_like_icon. The red drawable is only its starting
		// background; setViewValue and message 15 change it later.
		iv_like = (ImageView) mContentView.findViewById(R.id.comment_button_like_icon);
		iv_like.setBackgroundResource(R.drawable.like_red2);
		like_grid = (HorizontalListView) mContentView.findViewById(R.id.like_grid);
		
		like_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The entry comes from the grid's current adapter. Tapping your own like goes
				// straight to your space, while another user's like offers poke or space.
				final BottleLikeEntry btLike = (BottleLikeEntry)gridAdapter.getItem(position);
				
				if(btLike.getLike_uid() != AppContext.getInstance().getLogin_uid()) {
					String[] items = {
							getString(R.string.user_space_poke),
							String.valueOf(btLike.getLike_nickname()) + getString(R.string.user_info_space)
					};
					
					ListAdapter adapter = new MenuAdapter(items);
					final MenuDialog dialog;
					MenuDialog.Builder builder = new MenuDialog.Builder(BottleDetailActivity.this);
					// setItems with an adapter takes no click listener, so the item listener is
					// attached to the builder's list view after create. The other MenuAdapter
					// menus use the same pattern.
					dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
					
					builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
						
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
							dialog.dismiss();
							
							if(position == 0) {
								Intent intent = new Intent(BottleDetailActivity.this, PokeActivity.class);
								// Poke type 0 targets a user, with objid set to that user's id.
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
		// The refresh view is given the footer, the footer text and the scroll view through public
		// fields before the listener is set.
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
					// Reset before event 5 (EXEU_REFRESH_CONTENT) is queued, so every fetch in
					// that event asks for the first page.
					page = 1;
					UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this,
							5, null, null);
				} else if (rv.mfooterRefreshState == 4) {
					rv.mfooterViewText.setVisibility(View.VISIBLE);
					// page is raised before event 16 (EXEU_GET_MORE_CONTENT) reads it; starting
					// from page 1, the pull-up asks for page 2.
					page = page + 1;
					UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this,
							16, null, null);
				}
			}
		});
		// Added last, so the content view is attached only after every listener is in place.
		// Message 5 later removes it and adds it back.
		ll_content.addView(mContentView);
	}

	/**
	 * The popup's two icons report to this activity's onClick by their ids, iv_like and iv_unlike.
	 * The local iv_like here is the popup icon, not the field of the same name. Being focusable
	 * and outside-touchable lets a tap elsewhere dismiss the popup.
	 */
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
		// Shared click handler for the notice bar, the like button and the popup's like and unlike
		// icons. The like paths set likeType before queuing event 12 or 13, because likeOperation
		// reads it from the field.
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		case R.id.notice_bottom_layout:
			doFeedsAction();
			break;
		case R.id.rl_button_like:
			// The like confirmation has one item, so only which 0 queues the like. The dialog
			// context is wrapped in Theme_Light.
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

	/**
	 * Toggles the like popup, so a second call while it shows dismisses it. The offsets place it
	 * 60 pixels right of and 60 pixels above the anchor's bottom-left corner.
	 */
	private void showInfoPopupWindow(View achorView) {
		if (mLikePopview.isShowing()) {
			mLikePopview.dismiss();
		} else {
			mLikePopview.showAsDropDown(achorView, 60, -60);
		}
	}

	/**
	 * Sends a like or unlike for the bottle. A success of 1 posts message 12 or 13 according to
	 * likeType, and either one queues event 15 to refetch the likes. Any other success value posts
	 * 14 with errmsg as a toast. A null reply or a parse error posts nothing.
	 */
	private void likeOperation(int btId, int likeType) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/likeop_bt.json");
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

	/**
	 * Fetches page page of the likes, 15 entries, into mLikeEntries and posts no message; the next
	 * fetch in the same event posts the message that displays them. On an authok other than 1, or
	 * on an error, the old list stays.
	 */
	private void getBottleLikesList(int btId, int page) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_bt_likeslist.json");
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
	
	/**
	 * Refetches the first 14 likes after a like or unlike. Success posts message 15, which
	 * repaints the like button and the grid. An authok other than 1 posts 4 with errmsg.
	 */
	private void refreshBottleLikesList(int btId) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_bt_likeslist.json");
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

	/**
	 * Loads the first comments view: 14 per page into mListEntries, after which message 2 renders
	 * the header, the likes and the rows together. An authok other than 1 posts 4, an exception
	 * posts 1, and a null reply posts nothing.
	 */
	private void getBottleFeedList(int btId, int page) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_bt_feedslist.json");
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

	/**
	 * Fetches the next page for a pull-up. mListEntries is replaced by this page alone, which
	 * message 16 appends below the existing rows. An empty page posts 17 instead.
	 */
	private void getMoreBottleFeedList(int btId, int page) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_bt_feedslist.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);
		url.append("&count=" + 14);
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

	/**
	 * Fetches location entries, 10 per page, and posts message 7 with bottleInfoEntry, which
	 * getBottleInfo set earlier in the same event. handleMessage renders the header from it and
	 * then the location rows. An authok other than 1 posts nothing, and an exception posts 1.
	 */
	private void getFeedLocationList(int page) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_bt_feedslocation.json");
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

	/**
	 * Loads the bottle details; on a valid login it also refreshes the push
	 * notice counts and copies them into the fields.
	 */
	private void getBottleInfo(int btId) {
		StringBuffer url = new StringBuffer("https://203.0.113.1/openapi/get_btinfo.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);

		// the login token is masked so it does not end up in the log
		ServiceUtils.dout("getBottleInfo url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

		try {
			String results = HttpUtils.doGet(url.toString());
			if (null != results) {
				ServiceUtils.dout("getBottleInfo results:" + results.toString());
				Gson gson = new Gson();
				BottleInfo bottleInfo = gson
						.fromJson(results, BottleInfo.class);
				// getPushNotice rewrites the local push table before the read below. The counts
				// copied here are therefore the ones just fetched, or the previously stored ones
				// when that fetch failed.
				if (bottleInfo.getResults().getAuthok() == 1) {
					getPushNotice();
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					pushInfo = table.getPushNoticeInfo(AppContext
							.getInstance().getLogin_uid());
					if (pushInfo != null) {
						newBottleFeedCount = pushInfo.getNew_btfeed_count();
						newExchangeFeedCount = pushInfo.getNew_exfeed_count();
						newPicFeedCount = pushInfo.getNew_picfeed_count();
						newMessageCount = pushInfo.getNew_message_count();
						newNoticeCount = pushInfo.getNew_notice_count();
						message_content = pushInfo.getMessage_content();
						message_avatar = pushInfo.getMessage_avatar();
						newMaybeKownCount = pushInfo.getNew_maybeknow_count();
						new_task_count = pushInfo.getNew_task_count();
					}

					// Only a reply with authok 1 replaces bottleInfoEntry. Otherwise the previous
					// entry, or null, stays in place for the renders that follow.
					bottleInfoEntry = bottleInfo.getBtinfo();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the push notice counts and replaces the locally stored ones.
	 */
	private void getPushNotice() {
		StringBuffer url = new StringBuffer("https://203.0.113.1/openapi/push_notice.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				int authOK = obj.getJSONObject("results").getInt("authok");
				if (authOK == 1) {
					JSONObject pushObj = obj.getJSONObject("push_notice");
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					PushNoticeInfo pushInfo = new PushNoticeInfo();
					// The table is cleared before the fields are read, so a missing key leaves it
					// empty. getBottleInfo then keeps its old counts if it reads back null.
					table.clearTable();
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
					// Saved under the logged-in uid, the same key that getBottleInfo reads back
					// with.
					table.savePushNoticeInfo(pushInfo, AppContext.getInstance()
							.getLogin_uid());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the whole detail view from one entry. Every listener set here captures bte, so clicks
	 * act on the entry from the latest call that set that listener.
	 */
	private void setViewValue(final BottleInfoEntry bte) {
		// This is what ends the invisible state set in initLayout. A null bte throws on the next
		// check, which is outside the try below, so the catch in handleMessage takes it.
		rl_bt_detail_content.setVisibility(View.VISIBLE);
		// An empty title leaves the top bar as it was rather than hiding it.
		if (!TextUtils.isEmpty(bte.getBt_title())) {
			topbar_title.setVisibility(View.VISIBLE);
			topbar_title.setText(bte.getBt_title());
		}
		// Any exception thrown in this block is caught at the end, so one bad field stops every
		// section after it from being filled in; the sections already filled in stay as they are.
		try {
			// Repaints the bottom notice bar from the count fields, which getBottleInfo copied
			// just before this render.
			pushNoticeUpdateUI();

			// The avatar opens the owner's space, with the uid passed as "ouid".
			imageLoader.displayImage(bte.getBt_avatar(), iv_avater,
					Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
			iv_avater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BottleDetailActivity.this,
							UserSpaceActivity.class);
					intent.putExtra("ouid", bte.getBt_uid());
					startActivity(intent);
				}
			});
			try {
				BottleTypeTable btt = new BottleTypeTable();
				// A database failure, or a null entry that throws on the next line, falls back to
				// the built-in type-1 icon.
				entry = btt.getBottleType(bte.getBttypeid());
				imageLoader.displayImage(entry.getBttype_sjwicon(),
						iv_bottle_type, Utility.getOptions_bottletypes(),
						Utility.getImageLoadingListenerInstance());
			} catch (Exception e) {
				e.printStackTrace();
				iv_bottle_type.setImageResource(R.drawable.bottle_type_1);
			}

			if (bte.getBt_favor_status() == 1) {
				iv_bottle_fav.setImageResource(R.drawable.bottle_had_favor);
				iv_bottle_fav.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
						UICore.eventTask(BottleDetailActivity.this,
								BottleDetailActivity.this,
								21, "", null);
					}
				});
			} else {
				iv_bottle_fav.setImageResource(R.drawable.bottle_un_favor);
				iv_bottle_fav.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
						UICore.eventTask(BottleDetailActivity.this,
								BottleDetailActivity.this,
								20, "", null);
					}
				});
			}
			// This is the icon and listener the view ends up with. Item 0 of the menu toggles the
			// favourite: event 21 when bt_favor_status is 1 (shown as cancel), event 20 otherwise.
			iv_bottle_fav.setImageResource(R.drawable.bottle_more_icon);
			iv_bottle_fav.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Another user's bottle gets three items (favourite, drop, report); your own
					// bottle gets two (favourite, delete). Index 2 is therefore only reachable on
					// another user's bottle.
					String menu[] = null;
					if (bte.getBt_uid() != AppContext.getInstance().getLogin_uid()) {
						menu = new String[3];
						if (bte.getBt_favor_status() == 1) {
							menu[0] = getString(R.string.bottle_txt_fav_cancel);
						} else {
							menu[0] = getString(R.string.bottle_txt_fav);
						}
						menu[1] = getString(R.string.bottle_txt_menu_drop);
						menu[2] = getString(R.string.bottle_txt_menu_report);
					} else {
						menu = new String[2];
						if (bte.getBt_favor_status() == 1) {
							menu[0] = getString(R.string.bottle_txt_fav_cancel);
						} else {
							menu[0] = getString(R.string.bottle_txt_fav);
						}
						menu[1] = getString(R.string.bottle_txt_menu_delete);
					}
					// The menu is built on each tap from the entry captured at render time, so its
					// favourite wording reflects the last load, not a change made since then.
					MenuDialog mdialog = new MenuDialog.Builder(
							BottleDetailActivity.this)
							.setTitle(R.string.system_info)
							.setItems(menu, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
											if (which == 0) {
												if (bte.getBt_favor_status() == 1) {
													UICore.eventTask(
															BottleDetailActivity.this,
															BottleDetailActivity.this,
															21,
															"", null);
												} else {
													UICore.eventTask(
															BottleDetailActivity.this,
															BottleDetailActivity.this,
															20,
															"", null);
												}
											} else if (which == 1) {
												// Index 1 means drop on another user's bottle and
												// delete on your own, so the ownership test is
												// repeated here to match the menu built above. Drop
												// confirms with event 23 and delete with event 25.
												if (bte.getBt_uid() != AppContext
														.getInstance()
														.getLogin_uid()) {
													MenuDialog.Builder alert = new MenuDialog.Builder(
															BottleDetailActivity.this);
													MenuDialog dialog_drop = alert
															.setTitle(
																	getString(R.string.system_info))
															.setMessage(
																	getString(R.string.bottle_txt_drop_bottle_tips))
															.setPositiveButton(
																	getString(R.string.confirm_yes),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																			UICore.eventTask(
																					BottleDetailActivity.this,
																					BottleDetailActivity.this,
																					23,
																					"",
																					null);
																		}
																	})
															.setNegativeButton(
																	getString(R.string.confirm_no),
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																		}
																	}).create();
													dialog_drop
															.setCanceledOnTouchOutside(true);
													dialog_drop.show();
												} else {
													MenuDialog.Builder alert = new MenuDialog.Builder(
															BottleDetailActivity.this);
													MenuDialog dialog_delete = alert
															.setTitle(
																	getString(R.string.system_info))
															.setMessage(
																	getString(R.string.bottle_txt_delete_bottle_tips))
															.setPositiveButton(
																	getString(R.string.confirm_yes),
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																			UICore.eventTask(
																					BottleDetailActivity.this,
																					BottleDetailActivity.this,
																					25,
																					"",
																					null);
																		}
																	})
															.setNegativeButton(
																	getString(R.string.confirm_no),
																	new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			dialog.dismiss();
																		}
																	}).create();
													dialog_delete
															.setCanceledOnTouchOutside(true);
													dialog_delete.show();
												}
											} else if (which == 2) {
												MenuDialog.Builder alert = new MenuDialog.Builder(
														BottleDetailActivity.this);
												MenuDialog dialog_drop = alert
														.setTitle(
																getString(R.string.system_info))
														.setMessage(
																getString(R.string.bottle_txt_report_bottle_tips))
														.setPositiveButton(
																getString(R.string.confirm_yes),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																		chooseReportAction(0);
																	}
																})
														.setNegativeButton(
																getString(R.string.confirm_no),
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																}).create();
												dialog_drop
														.setCanceledOnTouchOutside(true);
												dialog_drop.show();
											}
										}
									}).create();
					mdialog.setCanceledOnTouchOutside(true);
					mdialog.show();
				}
			});
			String nickName = "";
			// The nickname colour tells another user's bottle apart from your own. With an empty
			// nickname only the feed text is shown, still parsed as HTML.
			if (bte.getBt_uid() != AppContext.getInstance().getLogin_uid()) {
				if (!TextUtils.isEmpty(bte.getBt_nickname()))
					nickName = "<font color='#DA4A37'>" + TextUtil.htmlEncode(bte.getBt_nickname())
							+ "</font>";
			} else {
				if (!TextUtils.isEmpty(bte.getBt_nickname()))
					nickName = "<font color='#3F99D8'>" + TextUtil.htmlEncode(bte.getBt_nickname())
							+ "</font>";
			}
			// Only the nickname is escaped with htmlEncode; it is then joined to bt_feed and the
			// whole string is parsed with Html.fromHtml.
			tv_nickname
					.setText(Html.fromHtml(nickName + bte.getBt_feed()));
			// The tag row opens the map at the bottle's own coordinates; with no tag the row is
			// hidden.
			if (!TextUtils.isEmpty(bte.getBt_tag())) {
				tv_tag.setVisibility(View.VISIBLE);
				// The tip text is looked up by its resource name through TextUtil.R and shown in
				// red in front of the tag.
				String locationTips = "<font color='#DA4A37'>"+ TextUtil.R("bottle_txt_location_tips") +"</font>";
				tv_tag.setText(Html.fromHtml(locationTips + bte.getBt_tag()));
				tv_tag.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent mIntent = new Intent(BottleDetailActivity.this, MapViewActivity.class);
						// The map screen receives the key strings exactly as written here, so any
						// rename must be made on both sides.
						mIntent.putExtra("longitude", bte.getBt_lng());
						mIntent.putExtra("latidute", bte.getBt_lat());
						mIntent.putExtra("location", bte.getBt_location());
						startActivity(mIntent);
					}
				});
			} else 
				tv_tag.setVisibility(View.GONE);
			
		if (!TextUtils.isEmpty(bte.getBt_copy_info())) {
			tv_copy.setVisibility(View.VISIBLE);
			
			String commentTips = TextUtil.R("bottle_txt_forward_tips");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(this
					.getResources().getColor(R.color.txt_content_red));
			SpannableString tips = new SpannableString(commentTips);
			tips.setSpan(redSpan, 0, commentTips.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString emojoString = FaceConversionUtil.getInstace()
					.getExpressionString(this, bte.getBt_copy_info());

			// Clearing first keeps text from piling up when this method runs again for the same
			// view. The span covers only the prefix, and because it is EXCLUSIVE_EXCLUSIVE it does
			// not spread onto the appended body.
			tv_copy.setText(null);
			tv_copy.append(tips);
			tv_copy.append(emojoString);
		} else {
			tv_copy.setVisibility(View.GONE);
		}

		// Built the same way as the copy line above: a red resource prefix, then the text with
		// emoticon codes converted by FaceConversionUtil. An empty content hides the view.
		if (!TextUtils.isEmpty(bte.getBt_content())) {
			tv_message.setVisibility(View.VISIBLE);
			
			String messageTips = TextUtil.R("bottle_txt_copy_tips");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(this
					.getResources().getColor(R.color.txt_content_red));
			SpannableString tips = new SpannableString(messageTips);
			tips.setSpan(redSpan, 0, messageTips.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString emojoString = FaceConversionUtil.getInstace()
					.getExpressionString(this, bte.getBt_content());

			tv_message.setText(null);
			tv_message.append(tips);
			tv_message.append(emojoString);
		} else {
			tv_message.setVisibility(View.GONE);
		}

		// bt_doing is shown as the mood line with its own prefix, and an empty value hides the
		// view.
		if (!TextUtils.isEmpty(bte.getBt_doing())) {
			tv_mood.setVisibility(View.VISIBLE);
			
			String moodTips = TextUtil.R("bottle_txt_mood_tips");
			ForegroundColorSpan redSpan = new ForegroundColorSpan(this
					.getResources().getColor(R.color.txt_content_red));
			SpannableString tips = new SpannableString(moodTips);
			tips.setSpan(redSpan, 0, moodTips.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString emojoString = FaceConversionUtil.getInstace()
					.getExpressionString(this, bte.getBt_doing());

			tv_mood.setText(null);
			tv_mood.append(tips);
			tv_mood.append(emojoString);
		} else {
			tv_mood.setVisibility(View.GONE);
		}

		// The line is shown only when a location exists. For example, time "10:20" and location
		// "Park" give "#10:20@Park", and with no time it is just "@Park".
		if ( (!TextUtils.isEmpty(bte.getBt_location()))) {
			String timeLocation = "";
			String time = "";
			String location = "";
			
			if (!TextUtils.isEmpty(bte.getBt_time())) {
				time = '#' + bte.getBt_time();
			}
			if ((!TextUtils.isEmpty(bte.getBt_location()))) {
				location = '@' + bte.getBt_location();
			}
			timeLocation = time+location;
			ll_bottle_location.setVisibility(View.VISIBLE);
			tv_location.setText(timeLocation);
			// The distance label is set together with the location line, so it is hidden along
			// with it when there is no location.
			tv_distance.setText(TextUtil.R("bottle_txt_comment_distance") + " " + bte.getBt_opdistance());
		} else {
			ll_bottle_location.setVisibility(View.GONE);
		}
		
		
		// The forwarding section is shown only when bt_opfeed is non-empty. Tapping it offers a
		// single entry that opens the map at the op coordinates.
		if (!TextUtils.isEmpty(bte.getBt_opfeed())) {
			ll_botle_op_location.setVisibility(View.VISIBLE);
			ll_botle_op_location.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Only this dialog wraps the activity in Theme_Light; the other menus use
						// the activity context directly.
						Context context = new ContextThemeWrapper(
								BottleDetailActivity.this,
								android.R.style.Theme_Light);
						String menu[] = null;
						menu = new String[1];
						menu[0] = getString(R.string.bottle_txt_check_location);
						MenuDialog mdialog = new MenuDialog.Builder(context)
								.setTitle(R.string.system_info)
								.setItems(menu, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
												Intent mIntent = new Intent(BottleDetailActivity.this, MapViewActivity.class);
												mIntent.putExtra("longitude", bte.getBt_oplng());
												mIntent.putExtra("latidute", bte.getBt_oplat());
												mIntent.putExtra("location", bte.getBt_oplocation());
												startActivity(mIntent);
											}
										}).create();
						mdialog.setCanceledOnTouchOutside(true);
						mdialog.show();
					}
				});
			
			// line_feed is looked up on the activity, while the section's own views come from
			// mContentView.
			findViewById(R.id.line_feed).setVisibility(View.VISIBLE);
			// The op avatar view is looked up on each render, and a reload replaces its listener
			// with one that captures the new entry.
			ImageView mOpAvatar = (ImageView)mContentView.findViewById(R.id.bt_opavatar);
			// If displayImage throws, the click listener is never attached and the default small
			// avatar is shown instead.
			try {
				imageLoader.displayImage(bte.getBt_opavatar(), mOpAvatar,Utility.getOptions_avatar(),Utility.getImageLoadingListenerInstance());
				mOpAvatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(BottleDetailActivity.this, UserSpaceActivity.class);
						intent.putExtra("ouid", bte.getBt_opuid());
						startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				mOpAvatar.setImageResource(R.drawable.avatar_default_small);
			}
			
			
			String time = "";
			
			if (!TextUtils.isEmpty(bte.getBt_optime())) {
				time = '#' + bte.getBt_optime();
			}
			
			// The op nickname is used as it is for the span. A null nickname throws in
			// SpannableString, and the outer catch then skips the rest of this render.
			TextView mopfeedContent = (TextView)mContentView.findViewById(R.id.tv_feed_content);
			String optag =bte.getBt_opnickname();
			ForegroundColorSpan blueSpan = new ForegroundColorSpan(this.getResources().getColor(R.color.txt_content_blue));
			// The span covers the whole nickname, and the feed with emoticons follows it
			// uncoloured.
			SpannableString tipsop = new SpannableString(optag);
			tipsop.setSpan(blueSpan, 0, optag.length(),	Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString op = FaceConversionUtil.getInstace().getExpressionString(BottleDetailActivity.this,bte.getBt_opfeed());
			mopfeedContent.setText(null);
			mopfeedContent.append(tipsop);
			mopfeedContent.append(op);
			
			TextView mOp_location = (TextView)mContentView.findViewById(R.id.tv_oplocation);
			if ((!TextUtils.isEmpty(bte.getBt_oplocation()))) {
				mOp_location.setVisibility(View.VISIBLE);
				// There is no '@' separator here. For example, "#12:00" plus "Beijing" shows as
				// "#12:00Beijing".
				mOp_location.setText(time+bte.getBt_oplocation());
			} else {
				mOp_location.setVisibility(View.GONE);
			}
		} else {
			ll_botle_op_location.setVisibility(View.GONE);
		}
		// The source section also turns on line_feed, so the divider appears when either section
		// is present.
		if (!TextUtils.isEmpty(bte.getBt_srcfeed())) {
			ll_botle_scrfeed.setVisibility(RelativeLayout.VISIBLE);
			findViewById(R.id.line_feed).setVisibility(View.VISIBLE);
			// The layout names this id bt_scravatar. The avatar gets no click listener here.
			ImageView bt_srcavatar = (ImageView)mContentView.findViewById(R.id.bt_scravatar);
			imageLoader.displayImage(bte.getBt_srcavatar(), bt_srcavatar, 
					Utility.getOptions_avatar(),
					Utility.getImageLoadingListenerInstance());
			String srcnickName = "";
			if (!TextUtils.isEmpty(bte.getBt_srcnickname())) {
				// Only the source nickname is escaped. bt_srcfeed is appended after it and parsed
				// as HTML.
				srcnickName = "<font color='#3F99D8'>" + TextUtil.htmlEncode(bte.getBt_srcnickname())	+ "</font>";
			} 
			TextView tv_srcfeed = (TextView)mContentView.findViewById(R.id.tv_srcfeed);
			tv_srcfeed.setText(Html.fromHtml(srcnickName+bte.getBt_srcfeed()));
			
			String time = "";
			if (!TextUtils.isEmpty(bte.getBt_srctime())) {
				time = '#' + bte.getBt_srctime();
			}
			TextView tv_srclocation = (TextView)mContentView.findViewById(R.id.tv_srclocation);
			// Unlike the op location, this text is set without an emptiness check.
			tv_srclocation.setText(time+bte.getBt_srclocation());
			
			// Tapping the source block opens showSrcFeedDialog with this render's entry.
			ll_botle_scrfeed.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showSrcFeedDialog(bte);
				}
			});
		} else {
			ll_botle_scrfeed.setVisibility(RelativeLayout.GONE);
		}
		
		// A locked picture hides the photo area. Tapping the lock offers a reply, and the photo is
		// not loaded on this pass.
		if (bte.getBt_pic_locked() == 1) {
			rl_bottle_content_photo.setVisibility(RelativeLayout.GONE);
			ll_bottle_photo_locked.setVisibility(LinearLayout.VISIBLE);
			mLockedPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);
					MenuDialog dialog = alert.setTitle( getString(R.string.system_info))
							 .setMessage(getString(R.string.bottle_txt_lock_tips))
							 .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, 
											int which) {
										dialog.dismiss();
										// Setting type to 1 before the reply screen opens makes
										// the next call of this method take the type == 1 branch
										// below. The result comes back with request code 0.
										type = 1;
										Intent intent = new Intent(BottleDetailActivity.this, ExpandEditActivity.class);
										Bundle bundle = new Bundle();
										bundle.putString("from_type", "reply_bt");
										bundle.putInt("bttype_id", btId);
										intent.putExtras(bundle);
										startActivityForResult(intent, 0);
									}
								 })
							 .setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
									}
								 }).create();
			        dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			});
		} else {
			ll_bottle_photo_locked.setVisibility(LinearLayout.GONE);
			// With no small picture URL the photo area is hidden and no menu is attached.
			if (!TextUtils.isEmpty(bte.getBt_smallpic())) {
				rl_bottle_content_photo
						.setVisibility(RelativeLayout.VISIBLE);
				ServiceUtils.dout(TAG + " rl_bottle_content_photo:"
						+ bte.getBt_smallpic());
				// Only the small picture is displayed here. The big one is passed on as pic_big
				// when a menu item opens the photo screen.
				imageLoader.displayImage(bte.getBt_smallpic(), iv_photo,
						Utility.getOptions_pic(),
						Utility.getImageLoadingListenerInstance());
				iv_photo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The menu layout is inflated again on every tap, so each dialog gets
						// fresh views and listeners.
						LinearLayout photoMenuView =  (LinearLayout)LayoutInflater.from(BottleDetailActivity.this).inflate(R.layout.menu_bottle_pic, null);
						final MenuDialog mdialog = new MenuDialog.Builder(
								BottleDetailActivity.this)
									.setTitle(R.string.system_info)
									.setContentView(photoMenuView).create();
						// Setting this before show() makes the picture menu dismissable by tapping
						// outside it.
						mdialog.setCanceledOnTouchOutside(true);
						TextView bt_feed_comment_pic = (TextView)photoMenuView.findViewById(R.id.bt_feed_comment_pic);
						TextView bt_bottle_single = (TextView)photoMenuView.findViewById(R.id.bt_bottle_single);
						// The single-bottle entry of the picture menu is always hidden on this
						// screen.
						bt_bottle_single.setVisibility(View.GONE);
						TextView bt_drawing = (TextView)photoMenuView.findViewById(R.id.bt_drawing);
						TextView bt_allow_draw = (TextView)photoMenuView.findViewById(R.id.bt_allow_draw);
						TextView bt_not_allow_draw = (TextView)photoMenuView.findViewById(R.id.bt_not_allow_draw);
						
						TextView photo_think_personal = (TextView)photoMenuView.findViewById(R.id.photo_think_personal);
						TextView photo_think_not_personal = (TextView)photoMenuView.findViewById(R.id.photo_think_not_personal);
						// The personal entries appear only when bt_personal_enable is 1. Both
						// clear commentId before queuing event 30.
						if (bte.getBt_personal_enable() == 1) {
							photo_think_personal.setVisibility(View.VISIBLE);
							photo_think_not_personal.setVisibility(View.VISIBLE);
							photo_think_personal.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mdialog.dismiss();
									commentId = 0;
									UICore.eventTask(BottleDetailActivity.this,
											BottleDetailActivity.this,
											30, "", Integer.valueOf(1));
									
								}
							});
							photo_think_not_personal.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mdialog.dismiss();
									commentId = 0;
									UICore.eventTask(BottleDetailActivity.this,
											BottleDetailActivity.this,
											30, "", Integer.valueOf(0));
									
								}
							});	
						} else {
							photo_think_personal.setVisibility(View.GONE);
							photo_think_not_personal.setVisibility(View.GONE);
						}
						
						
						
						bt_feed_comment_pic.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mdialog.dismiss();
								// If the small picture is not in the memory cache or the
								// conversion throws, tempBytes stays null and the detail screen
								// still opens with a null thumbnail.
								byte[] tempBytes = null;
								try {
									tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), bte.getBt_smallpic()));
								} catch (Exception e) {
									e.printStackTrace();
								}
								Intent intent = new Intent(BottleDetailActivity.this,PhotoDetailActivity.class);
								intent.putExtra("pic_big", bte.getBt_bigpic());
								intent.putExtra("thumbnail", tempBytes);
								startActivity(intent);
							}
			     		});
	
						// The drawing entry is offered only when bt_allow_tuya is 1 and opens the
						// picture screen in drawing mode for this btId.
						if (bte.getBt_allow_tuya() == 1) {
							bt_drawing.setVisibility(View.VISIBLE);
							bt_drawing.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									mdialog.dismiss();
									// Same thumbnail lookup as the view entry. A missing or failed
									// bitmap leaves tempBytes null and the drawing screen still
									// opens.
									byte[] tempBytes = null;
									try {
										tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), bte.getBt_smallpic()));
									} catch (Exception e) {
										e.printStackTrace();
									}
									Intent intent = new Intent(BottleDetailActivity.this,PhotoDetailActivity.class);
									intent.putExtra("pic_big", bte.getBt_bigpic());
									intent.putExtra("thumbnail", tempBytes);
									intent.putExtra("paintType", "paint_bt");
									intent.putExtra("return_type", BottleDetailActivity.class.getSimpleName());
									intent.putExtra("btid", btId);
									intent.putExtra("isToDraw", true);
									startActivity(intent);
								}
							});
						} else {
							bt_drawing.setVisibility(View.GONE);
						}
						// Three states: 0 hides both entries, 1 offers allow (event 101 with 1),
						// and any other value offers not-allow (event 101 with 0).
						if (bte.getBt_enable_tuya() == 0) {
							bt_allow_draw.setVisibility(View.GONE);
							bt_not_allow_draw.setVisibility(View.GONE);
						} else if (bte.getBt_enable_tuya() == 1) {
							bt_allow_draw.setVisibility(View.VISIBLE);
							bt_not_allow_draw.setVisibility(View.GONE);
							
							bt_allow_draw.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									mdialog.dismiss();
									UICore.eventTask(BottleDetailActivity.this,
											BottleDetailActivity.this,
											101, "", Integer.valueOf(1));
								}
							});
						} else {
							bt_allow_draw.setVisibility(View.GONE);
							bt_not_allow_draw.setVisibility(View.VISIBLE);
                            bt_not_allow_draw.setOnClickListener(new View.OnClickListener(){

                                @Override
                                public void onClick(View v) {
                                    mdialog.dismiss();
                                    UICore.eventTask(BottleDetailActivity.this,
                                            BottleDetailActivity.this,
                                            101, "", Integer.valueOf(0));

                                }
                            });
						}
						// The dialog is shown only after every entry's visibility and listener has
						// been decided.
						mdialog.show();
					}
				});
			} else {
				rl_bottle_content_photo.setVisibility(RelativeLayout.GONE);
			}
		}

		// Type 1 shows the like bar and hides the map icon, and type 2 does the reverse. Any other
		// type leaves these views as the layout set them.
		if (type == 1) {
			// Both modes wire the top-bar menu to showMoreMenu, which reads bottleInfoEntry at tap
			// time rather than bte.
			iv_menu.setVisibility(View.VISIBLE);
			iv_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					showMoreMenu();
				}
			});
			
			rl_like.setVisibility(View.VISIBLE);
			iv_map.setVisibility(View.GONE);
			// The like button is wired only when liking is enabled; otherwise it stays hidden and
			// has no listener.
			if (bte.getBt_like_enable() == 1){
				rl_button_like.setVisibility(View.VISIBLE);
				rl_button_like.setOnClickListener(this);
				// Gray marks a like that has not been given yet. Message 15 turns it red or black
				// after a like or unlike.
				iv_like_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_gray2));
			} else {
				rl_button_like.setVisibility(View.GONE);
			}
		} else if (type == 2) {
			iv_menu.setVisibility(View.VISIBLE);
			iv_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					showMoreMenu();
				}
			});
			
			rl_like.setVisibility(View.GONE);
			iv_map.setVisibility(View.VISIBLE);
			// These are copied into fields before event 6 is queued because the event call itself
			// carries no arguments (null, null).
			bottle_lat = bte.getBt_lat();
			bottle_lon = bte.getBt_lng();
			location = bte.getBt_location();
			// Event 6 downloads the static map for these coordinates, and its message sets the
			// image and the tap listener.
			UICore.eventTask(this, this, 6, null, null);
		}
			
	} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//to show the dialog of feed source
    private void showSrcFeedDialog(final BottleInfoEntry bottleInfoEntry){
    	// 定义MenuDialog的选项  
        final String[] items = new String[] { TextUtil.R("bottle_txt_feed_single"),TextUtil.R("bottle_txt_feed_location")};
        // Item 0 opens the source bottle in BottleSingleActivity with bt_srcbtid. Any other choice
        // opens the map at the source coordinates, using the same extra keys as the other map
        // taps.
        Context dialogContext = new ContextThemeWrapper(BottleDetailActivity.this, android.R.style.Theme_Light);
        MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)  
                         .setItems(items, new DialogInterface.OnClickListener() {  
                           @Override  
                           public void onClick(DialogInterface dialog, int which) {
                        	 dialog.dismiss();  
                             if(which==0){
                                 	 Intent intent = new Intent(BottleDetailActivity.this, BottleSingleActivity.class);	
                                	 intent.putExtra("btid", bottleInfoEntry.getBt_srcbtid());
                                	 startActivity(intent);
 									
                             }else{
                                 	dialog.dismiss();
                                 	Intent intent = new Intent(BottleDetailActivity.this, MapViewActivity.class);	
                                 	intent.putExtra("longitude", bottleInfoEntry.getBt_srclng());
                                 	intent.putExtra("latidute", bottleInfoEntry.getBt_srclat());
                                 	intent.putExtra("location", bottleInfoEntry.getBt_srclocation());
                                 	startActivity(intent);
                                 	
                             }

                           }  
                         }).create();  
           dialog.setCanceledOnTouchOutside(true);
           dialog.show();  
    }//to end the function of showSrcFeedDialog
    /**
     * Sends optype, 1 to allow or 0 to forbid drawing on the bottle picture, and also writes the
     * btid argument into the btId field. On success, message 101 queues event 0 for a reload. A
     * success of 0 posts 4 with errmsg.
     */
    public void setBtpicPaint(int btid,int optype){
    	btId=btid;
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/set_btpic_paint.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&btid="+btid);
		url.append("&optype="+optype);
		// the url carries the login token, so only the request parameters are logged
		ServiceUtils.dout("setBtpicPaint btid:"+btid+" optype:"+optype);
		try {
			String result = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("setBtpicPaint result:"+result);
			if(result!=null){
			    JSONObject resultObj = new JSONObject(result).getJSONObject("results");
				int authok = resultObj.getInt("success");
				if(authok==0){
					String errmsg = resultObj.getString("errmsg");
					// 4: request failed
					Message msg = Message.obtain(handler, 4, errmsg);
					handler.sendMessage(msg);
				}else{
					String successmsg = resultObj.getString("successmsg");
					// 101: picture paint state set
					Message msg = Message.obtain(handler, 101, successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Rebuilds the comment area from scratch. Old rows are removed first, so calling this again
	 * with a new list never duplicates rows. A null or empty list leaves the area empty.
	 */
	private void setFeedLikeLayout(List<BottleFeedListEntry> mListEntries) {
		if (mFeedCommentContent != null) {
			mFeedCommentContent.removeAllViews();
		}
		if (mListEntries != null) {
			if (mListEntries.size() > 0) {
				// Each row is inflated fresh, and every listener captures this iteration's final
				// message, so a tap acts on the entry that built its row.
				for (int i = 0; i < mListEntries.size(); i++) {
					final BottleFeedListEntry message = mListEntries.get(i);
					View convertView;
					// Inflated with a null parent, so the item root's layout attributes are not
					// applied. addView at the end of the loop attaches the row.
					convertView = LayoutInflater.from(this).inflate(
								R.layout.bottle_comment_list_detail_item, null);

					final ImageView mAuthorView = (ImageView) convertView
								.findViewById(R.id.comment_profile_photo);
					// Avatars load asynchronously through the shared image loader using the avatar
					// display options.
					imageLoader.displayImage(message.getFeed_avatar(), mAuthorView,
								Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
					
					mAuthorView.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// A tap on another user's avatar offers poke (type 0, objid =
									// user id) or their space. A tap on your own avatar goes
									// straight to your space.
									if(message.getFeed_uid() != AppContext.getInstance()
											.getLogin_uid()){
										String[] iconUrls = new String[] {
												getString(R.string.user_space_poke),
												message.getFeed_nickname()+getString(R.string.user_info_space) };
										MenuDialog.Builder builder;
										final MenuDialog dialog;
										ListAdapter adapter = new MenuAdapter(iconUrls);
										builder =  new MenuDialog.Builder(BottleDetailActivity.this);
										dialog = builder 
													            .setTitle(R.string.system_info)
													            .setItems(adapter)
													            .create();
										builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

											@Override
											public void onItemClick(
													AdapterView<?> arg0, View arg1,
													int position, long arg3) {
												dialog.dismiss();
												if (position == 0) {
													Intent intent = new Intent(
															BottleDetailActivity.this,
															PokeActivity.class);
													intent.putExtra("type", 0);
													intent.putExtra("objid", message.getFeed_uid());
													startActivity(intent);
												} else {
													Intent intent = new Intent(
															BottleDetailActivity.this,
															UserSpaceActivity.class);
													intent.putExtra("ouid", message.getFeed_uid());
													startActivity(intent);
												}
											}
										});
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									}else{
										Intent intent = new Intent(
												BottleDetailActivity.this,
												UserSpaceActivity.class);
										intent.putExtra("ouid", message.getFeed_uid());
										startActivity(intent);
									}
								}
							});
					ImageView mLink = (ImageView)convertView.findViewById(R.id.iv_feed_comment_white);
					TextView mfeedContent = (TextView) convertView
							.findViewById(R.id.tv_comment_feed_content);
					TextView mfeedReplyComment = (TextView) convertView
							.findViewById(R.id.tv_comment_feed_reply);
					ImageView mfeedReplyPhoto = (ImageView) convertView
							.findViewById(R.id.photo);
					// ll_bt_content is hidden only for non-comment rows below. Comment rows leave
					// it as the layout has it.
					LinearLayout ll_bt_content = (LinearLayout)convertView.findViewById(R.id.ll_bt_content);
					Button feed_reply_comment = (Button) convertView
							.findViewById(R.id.feed_reply_comment);
					Button feed_report_comment = (Button) convertView
							.findViewById(R.id.feed_report_comment);
					Button feed_prohibit_look = (Button) convertView
							.findViewById(R.id.feed_prohibit_look);
					Button feed_delete_comment = (Button) convertView
							.findViewById(R.id.feed_delete_comment);
					TextView mfeedTime = (TextView) convertView.findViewById(R.id.tv_comment_feed_time);
					RelativeLayout comment_content_photo = (RelativeLayout)convertView.findViewById(R.id.rl_bottle_content_photo);

					
					String nickName = message.getFeed_nickname();
					ForegroundColorSpan span; 
					// Other users' nicknames are red and the current user's own nickname is blue.
					if(message.getFeed_uid() != AppContext.getInstance().getLogin_uid()){
						 span = new ForegroundColorSpan(
                                getResources().getColor(R.color.txt_content_red));					
					}else{
						 span = new ForegroundColorSpan(
                                getResources().getColor(R.color.txt_content_blue));
					}
					SpannableString spanString = new SpannableString(nickName);
					// The span covers the whole nickname. A null nickname throws here, so every
					// entry needs a non-null nickname, even an empty one.
					spanString.setSpan(span, 0, nickName.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // FaceConversionUtil turns emoticon codes in the content into images. The
                    // nickname and the content are appended with one space between them.
                    SpannableString spannableString = FaceConversionUtil.getInstace()
                                .getExpressionString(this, message.getFeed_content());
                    
                    // new comments are shown in red
                    mfeedContent.setText(null);
                    mfeedContent.append(spanString);
                    mfeedContent.append(" ");
                    mfeedContent.append(spannableString);
                    // The colour set here applies to the whole view, but the nickname keeps its
                    // own span colour. Only the emoji-converted content follows the red or black
                    // choice.
                    if(message.getFeed_isnew() ==1){
                    	mfeedContent.setTextColor(getResources().getColor(R.color.txt_content_red));	
                    }else{
                    	mfeedContent.setTextColor(getResources().getColor(R.color.black));
                    }
                    
					String time ;
					 
					// Time needs only a non-empty string, while location (below) is trimmed first.
					// A whitespace-only time still renders as " #   ".
					if(message.getFeed_time()!= null && message.getFeed_time().length()>0){
							time = "<font color='#666666'> #" + message.getFeed_time()+ "</font>";

					}else{
							time = "";
					}
				    // This local hides the field of the same name. Every later use of "location"
				    // in this loop, including the listener capture, refers to the grey HTML
				    // snippet, not the field.
				    String location;	 
				    
					if(message.getFeed_location()!= null && message.getFeed_location().trim().length()>0){
							location = "<font color='#666666'> @" + message.getFeed_location()+ "</font>";
					}else{
							location = "";
					}

					// Example: time "2h" and location "Park" render as " #2h @Park" in grey. If
					// both are missing, the line is blank.
					mfeedTime.setText(Html.fromHtml(time+location));
					// Anonymous listeners can only capture final locals, so the snippet is copied
					// here. It is non-empty exactly when the entry has a non-blank location.
					final String s = location;
					mfeedTime.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping the time line does nothing unless a location was shown.
							if(s.length() >0){
							// Entries flagged 1 get a second menu item that clears the location.
							// Otherwise only "check location" is offered.
							if(message.getLocation_delete_enable() ==1){
							Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
										android.R.style.Theme_Light);
							String[] iconUrls = new String[] {
										getString(R.string.bottle_txt_check_location),getString(R.string.bottle_txt_clean_location)  };

							MenuDialog.Builder builder;
							final MenuDialog dialog;
							builder = new MenuDialog.Builder(dialog_style);
							dialog = builder 
									    .setTitle(R.string.system_info)
									    .setItems(iconUrls, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												if (which == 0) {
													Intent intent = new Intent(
															BottleDetailActivity.this,
															MapViewActivity.class);
													// These extra keys must match the names
													// MapViewActivity reads, exactly as spelled here.
													intent.putExtra("longitude", message.getFeed_lng());
													intent.putExtra("latidute", message.getFeed_lat());
													intent.putExtra("location", message.getFeed_location());
													startActivity(intent);

												} else {
													// The clear request goes through event 19 and
													// carries the whole entry, not just an id.
													UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this,
			                                    					19, "" ,message);

												  }
												
											}
										})
									    .create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
							}else{
								Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
										android.R.style.Theme_Light);
						
						 
							String[] iconUrls = new String[] {
										getString(R.string.bottle_txt_check_location) };

							MenuDialog.Builder builder;
							final MenuDialog dialog;
							builder = new MenuDialog.Builder(dialog_style);
							dialog = builder 
									    .setTitle(R.string.system_info)
									    .setItems(iconUrls, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												if (which == 0) {
													Intent intent = new Intent(
															BottleDetailActivity.this,
															MapViewActivity.class);
													intent.putExtra("longitude", message.getFeed_lng());
													intent.putExtra("latidute", message.getFeed_lat());
													intent.putExtra("location", message.getFeed_location());
													startActivity(intent);
												} 
												
											}
										})
									    .create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
								
							}
						}
							
						}
					});
					// Only type 1 entries get the reply photo, reply text and the action buttons.
					// Every other type hides them and shows the link icon instead.
					if(message.getFeed_type() ==1){
						comment_content_photo.setVisibility(View.VISIBLE);
						mfeedReplyComment.setVisibility(View.VISIBLE);
						mfeedReplyPhoto.setVisibility(View.VISIBLE);
						// You cannot reply to your own comment, so the reply button appears only
						// for other users' entries.
						if(message.getFeed_uid() != AppContext
								.getInstance().getLogin_uid()){
							feed_reply_comment.setVisibility(View.VISIBLE);
						}else{
							feed_reply_comment.setVisibility(View.GONE);
						}
						mLink.setVisibility(View.GONE);
						// s1 is the grey location snippet, and it is non-empty exactly when the
						// entry had a non-blank location. The content tap uses it to choose its
						// menu items.
						final String s1 = location;
						// offer reply and/or location actions depending on what the comment has
						mfeedContent.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(message.getFeed_uid() != AppContext
										.getInstance().getLogin_uid()){
									// Menu items depend on what the entry has. With both location
									// and content, item 0 replies and item 1 opens the map. With
									// only one of them, the menu has that single item. Your own
									// entries offer only the map, and only when there is a
									// location.
									if (!TextUtils.isEmpty(s1)&& ! TextUtils.isEmpty(message.getFeed_content())) {
										Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
												android.R.style.Theme_Light);
										String[] iconUrls = new String[] {
												getString(R.string.bottle_txt_reply_comment),getString(R.string.bottle_txt_check_location)  };

										MenuDialog.Builder builder;
										final MenuDialog dialog;
										builder = new MenuDialog.Builder(dialog_style);
										dialog = builder 
														    .setTitle(R.string.system_info)
														    .setItems(iconUrls, new DialogInterface.OnClickListener() {
																
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																	dialog.dismiss();
																	// Index 0 is always reply in this two-item menu.
																	// Anything else opens the map.
																	if (which == 0) {
																		Intent intent = new Intent(
																				BottleDetailActivity.this,
																				ExpandEditActivity.class);
																		Bundle bundle = new Bundle();
																		// The return_type extra and request code 0 bring the
																		// editor's result back to onActivityResult, where a
																		// need_refresh extra reloads page 1.
																		bundle.putString("from_type", "reply_comment");
																		bundle.putString("return_type", "bottledetailactivity");
																		bundle.putInt("commentid",
																					message.getCommentid());
																		intent.putExtras(bundle);
																		startActivityForResult(intent, 0);
																	} else  {
																			Intent intent = new Intent(
																					BottleDetailActivity.this,
																					MapViewActivity.class);
																			intent.putExtra("longitude", message.getFeed_lng());
																			intent.putExtra("latidute", message.getFeed_lat());
																			intent.putExtra("location", message.getFeed_location());
																			startActivity(intent);
																	  }
																}
															})
														    .create();
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									} else if (!TextUtils.isEmpty(s1)) {
										Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
												android.R.style.Theme_Light);
										String[] iconUrls = new String[] {
												getString(R.string.bottle_txt_check_location)};

										MenuDialog.Builder builder;
										final MenuDialog dialog;
										builder = new MenuDialog.Builder(dialog_style);
										dialog = builder 
														    .setTitle(R.string.system_info)
														    .setItems(iconUrls, new DialogInterface.OnClickListener() {
																
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																		Intent intent = new Intent(
																				BottleDetailActivity.this,
																				MapViewActivity.class);
																		intent.putExtra("longitude", message.getFeed_lng());
																		intent.putExtra("latidute", message.getFeed_lat());
																		intent.putExtra("location", message.getFeed_location());
																		startActivity(intent);
																}
															})
														    .create();
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									} else if (!TextUtils.isEmpty(message.getFeed_content())) {
										Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
												android.R.style.Theme_Light);
										
										String[] iconUrls = new String[] {
												getString(R.string.bottle_txt_reply_comment)};

										MenuDialog.Builder builder;
										final MenuDialog dialog;
										builder = new MenuDialog.Builder(dialog_style);
										dialog = builder 
														    .setTitle(R.string.system_info)
														    .setItems(iconUrls, new DialogInterface.OnClickListener() {
																
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																	Intent intent = new Intent(
																			BottleDetailActivity.this,
																			ExpandEditActivity.class);
																	Bundle bundle = new Bundle();
																	bundle.putString("from_type", "reply_comment");
																	bundle.putInt("commentid",
																				message.getCommentid());
																	intent.putExtras(bundle);
																	startActivityForResult(intent, 0);
																}
															})
														    .create();
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									}
								}else{
									if (!TextUtils.isEmpty(s1)) {
										Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
												android.R.style.Theme_Light);
										String[] iconUrls = new String[] {
												getString(R.string.bottle_txt_check_location)  };
		
										MenuDialog.Builder builder;
										final MenuDialog dialog;
										builder = new MenuDialog.Builder(dialog_style);
										dialog = builder 
														    .setTitle(R.string.system_info)
														    .setItems(iconUrls, new DialogInterface.OnClickListener() {
																
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();
																		Intent intent = new Intent(
																				BottleDetailActivity.this,
																				MapViewActivity.class);
																		intent.putExtra("longitude", message.getFeed_lng());
																		intent.putExtra("latidute", message.getFeed_lat());
																		intent.putExtra("location", message.getFeed_location());
																		startActivity(intent);
																  
																}
															})
														    .create();
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									}
								}
								
									
							}
						});
							
							
						// Reply text is shown only when present. Otherwise the view is hidden, so
						// stale layout space does not remain.
						if (!TextUtils.isEmpty(message.getFeed_replycomment())){
							mfeedReplyComment.setVisibility(View.VISIBLE);
							SpannableString spannable_reply = FaceConversionUtil.getInstace()
			                                .getExpressionString(this, message.getFeed_replycomment());

							mfeedReplyComment.setText(null);
							mfeedReplyComment.append(spannable_reply);
							
						}else{
							mfeedReplyComment.setVisibility(View.GONE);
						}
						
						// A comment picture takes precedence over a poke picture. If both are set,
						// only the comment picture is shown.
						if(!TextUtils.isEmpty(message.getFeed_commentpic())){
							comment_content_photo.setVisibility(View.VISIBLE);
							mfeedReplyPhoto.setVisibility(View.VISIBLE);
							// Comment pictures use the picture display options. A tap opens either
							// a menu or the photo screen.
							imageLoader.displayImage(message.getFeed_commentpic(), mfeedReplyPhoto,Utility.getOptions_pic(),Utility.getImageLoadingListenerInstance());
							mfeedReplyPhoto.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// A non-empty tuya field sends the tap to
									// showCommentPicFeedDialog, and the personal-flag menu below
									// is skipped.
									if(!TextUtils.isEmpty(message.getFeed_commentpic_tuya())){
										showCommentPicFeedDialog(message);
									}else{
										// When the personal flag is enabled, the user can view the
										// picture or mark it as personal or not personal.
										// Otherwise the tap opens the photo directly.
										if(message.getFeed_personal_enable() ==1){
												Context dialog_style = new ContextThemeWrapper(BottleDetailActivity.this,
														android.R.style.Theme_Light);
												
												
												String[] iconUrls = new String[] {
														getString(R.string.bottle_txt_feed_comment_pic),getString(R.string.photo_think_personal),getString(R.string.photo_think_not_personal)};
												
												MenuDialog.Builder builder = new MenuDialog.Builder(dialog_style);
												MenuDialog dialog = builder 
												                            .setTitle(R.string.system_info)
												                            .setItems(iconUrls, new DialogInterface.OnClickListener() {
												                				
												                				@Override
												                				public void onClick(DialogInterface dialog, int which) {
												                					dialog.dismiss();
												                				
												                					if(which == 0){
												                						byte[] mContent = null;
																						try {
																							// The thumbnail comes from the image loader's memory
																							// cache. Any exception leaves mContent null, and the
																							// photo screen is still started with a null
																							// thumbnail.
																							mContent = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), message.getFeed_commentpic()));
																						} catch (Exception e) {
																							e.printStackTrace();
																						}
																						
																						Intent intent=new Intent(BottleDetailActivity.this, PhotoDetailActivity.class);
																						intent.putExtra("pic_big",message.getFeed_commentpic_big());
																						intent.putExtra("thumbnail", mContent);
																						startActivity(intent);
												                					}
												                					else if(which == 1){
												                						// The target comment's id is stored in the field,
												                						// because event 30 is given only the flag: 1 marks
												                						// personal, 0 marks not personal.
												                						commentId = message.getCommentid();
                                                                                        UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this,
                                                                                        		30,  "", 1);
                                                                             		}else if(which == 2){
                                                                             			  commentId = message.getCommentid();
                                                                             			  UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this,
                                                                                         		30,  "", 0);
                                                                             		
                                                                             		  }
                                                                             	}
												                		          }).create();
												                dialog.setCanceledOnTouchOutside(true);
												                dialog.show();
										}else{
											byte[] mContent = null;
											try {
												mContent = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), message.getFeed_commentpic()));
											} catch (Exception e) {
												e.printStackTrace();
											}
											
											Intent intent=new Intent(BottleDetailActivity.this, PhotoDetailActivity.class);
											intent.putExtra("pic_big",message.getFeed_commentpic_big());
											intent.putExtra("thumbnail", mContent);
											startActivity(intent);
										}
						
									}
								}
							});
						}else if(!TextUtils.isEmpty(message.getFeed_pokepic())){
							comment_content_photo.setVisibility(View.VISIBLE);
							mfeedReplyPhoto.setVisibility(View.VISIBLE);
							// A poke picture is shown without the frame background that comment
							// pictures keep.
							comment_content_photo.setBackgroundResource(R.drawable.transparent_none);
							imageLoader.displayImage(message.getFeed_pokepic(), mfeedReplyPhoto,Utility.getOptions_pic(),Utility.getImageLoadingListenerInstance());
							mfeedReplyPhoto.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									byte[] mContent = null;
									try {
										mContent = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), message.getFeed_pokepic()));
									} catch (Exception e) {
										e.printStackTrace();
									}
								
									Intent intent=new Intent(BottleDetailActivity.this, TranslucentActivity.class);
									intent.putExtra("pic_big",message.getFeed_pokepic());
									intent.putExtra("thumbnail", mContent);  
									startActivity(intent);
									// Must come right after startActivity so the popup animation
									// applies to this transition.
									overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
								}
							});
							
				
						}else{
							comment_content_photo.setVisibility(View.GONE);
							mfeedReplyPhoto.setVisibility(View.GONE);
						}
                                
						// The reply button opens a two-item menu built on MenuAdapter: poke the
						// comment or reply to it.
						feed_reply_comment.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								String[] iconUrls = new String[] {
														getString(R.string.user_space_poke),
														getString(R.string.exchange_feed_comment)};
														MenuDialog.Builder builder;
														final MenuDialog dialog;
														ListAdapter adapter = new MenuAdapter(iconUrls);
														builder =  new MenuDialog.Builder(BottleDetailActivity.this);
														dialog = builder 
																            .setTitle(R.string.system_info)
																            .setItems(adapter)
																            .create();
														builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
									
																@Override
																public void onItemClick(
																		AdapterView<?> arg0, View arg1,
																		int position, long arg3) {
																	dialog.dismiss();
																	// Position 0 pokes with type 4 and the comment id as
																	// objid. Position 1 opens the reply editor for this
																	// comment. Both menus close before navigating.
																	switch (position) {
																	case 0:
																		Intent intent = new Intent(
																				BottleDetailActivity.this,
																				PokeActivity.class);
																		intent.putExtra("type", 4);
																		intent.putExtra("objid", message.getCommentid());
																		intent.putExtra("return_type", BottleDetailActivity.class.getSimpleName());
																		startActivity(intent);   	
																		break;
																	case 1:
																		  Intent bottlecommentintent = new Intent(
																				BottleDetailActivity.this,
																				ExpandEditActivity.class);
																				Bundle bottlecommentbundle = new Bundle();
																				bottlecommentbundle.putString("from_type", "reply_comment");
																				bottlecommentbundle.putString("return_type", "bottledetailactivity");
																				bottlecommentbundle.putInt("commentid",
																							message.getCommentid());
																				bottlecommentintent.putExtras(bottlecommentbundle);
																				startActivityForResult(bottlecommentintent, 0);																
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
						
												
						// setOnClickListener replaces any earlier listener. When the invisible
						// flag is 1, the listener attached further down is the one that runs.
						feed_prohibit_look.setOnClickListener(new View.OnClickListener() 
						{
							public void onClick(View paramView) {
								  MenuDialog.Builder localBuilder = new MenuDialog.Builder(BottleDetailActivity.this);
								  MenuDialog localAlertDialog =  (MenuDialog)localBuilder.setTitle(getString(R.string.system_info))
								    .setMessage(getString(R.string.bottle_txt_prohibit_look_tips))
								    .setPositiveButton(getString(R.string.confirm_yes),
								    	new DialogInterface.OnClickListener()
								    	{
								    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
								    				int paramAnonymousInt)
								    		{
								    			paramAnonymousDialogInterface.dismiss();
								    			
							                    UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 
							                		27,  "" ,message.getFeed_uid());
							                    
							                    
								    		}
								    	}).setNegativeButton(getString(R.string.confirm_no),
								    	    		    	new DialogInterface.OnClickListener()
								    	    		    	{
								    	    		    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
								    	    		    				int paramAnonymousInt)
								    	    		    		{
								    	    		    			paramAnonymousDialogInterface.dismiss();
								    	    		    		}
								    	    		    	}).create();
								  localAlertDialog.setCanceledOnTouchOutside(true);
								  localAlertDialog.show();
							}
						});
						
						// Same replacement rule as above: the report listener attached in the
						// enabled branch below supersedes this one.
						feed_report_comment.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View paramView) {
									 String s ;
									 // The bottle owner sees the report-and-delete wording.
									 // bottleInfoEntry must be non-null by the time this button is
									 // tapped.
									 if(bottleInfoEntry.getBt_uid()!=AppContext.getInstance()
                                     			.getLogin_uid()){
										 s = getString(R.string.bottle_txt_report_comment);
									 }else{
										 s = getString(R.string.bottle_txt_report_and_delete_comment);
									 }
									  MenuDialog.Builder localBuilder = new MenuDialog.Builder(BottleDetailActivity.this);
									  MenuDialog localAlertDialog =  (MenuDialog)localBuilder.setTitle(getString(R.string.system_info))
									    .setMessage(s)
									    .setPositiveButton(getString(R.string.confirm_yes),
									    	new DialogInterface.OnClickListener()
									    	{
									    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
									    				int paramAnonymousInt)
									    		{
									    			paramAnonymousDialogInterface.dismiss();
									    			// The field is updated before chooseReportAction(1)
									    			// is called, so any read of commentId during that
									    			// call sees this row's id.
									    			commentId = message.getCommentid();
									    			chooseReportAction(1);
											    }
									    	}).setNegativeButton(getString(R.string.confirm_no),
									    	    		    	new DialogInterface.OnClickListener()
									    	    		    	{
									    	    		    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
									    	    		    				int paramAnonymousInt)
									    	    		    		{
									    	    		    			paramAnonymousDialogInterface.dismiss();
									    	    		    		}
									    	    		    }).create();
									  localAlertDialog.setCanceledOnTouchOutside(true);
									  localAlertDialog.show();
								}
							});
						
                        // The report button shows only when the entry's report flag is exactly 1.
                        // Any other value hides it.
                        if (message.getFeed_report_enable() != 1) {
                        	
    		    	    	feed_report_comment.setVisibility(View.GONE);
    		    	    }else {
    		    	    	feed_report_comment.setVisibility(View.VISIBLE);
    		    	    	feed_report_comment.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View paramView) {
										String s ;
										 if(bottleInfoEntry.getBt_uid()!=AppContext.getInstance()
	                                    			.getLogin_uid()){
											 s = getString(R.string.bottle_txt_report_comment);
										 }else{
											 s = getString(R.string.bottle_txt_report_and_delete_comment);
										 }
										  MenuDialog.Builder localBuilder = new MenuDialog.Builder(BottleDetailActivity.this);
										  MenuDialog localAlertDialog =  (MenuDialog)localBuilder.setTitle(getString(R.string.system_info))
										    .setMessage(s)
										    .setPositiveButton(getString(R.string.confirm_yes),
										    	new DialogInterface.OnClickListener()
										    	{
										    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
										    				int paramAnonymousInt)
										    		{
										    			paramAnonymousDialogInterface.dismiss();
										    			commentId = message.getCommentid();
										    			chooseReportAction(1);
												    }
										    	}).setNegativeButton(getString(R.string.confirm_no),
										    	    		    	new DialogInterface.OnClickListener()
										    	    		    	{
										    	    		    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
										    	    		    				int paramAnonymousInt)
										    	    		    		{
										    	    		    			paramAnonymousDialogInterface.dismiss();
										    	    		    		}
										    	    		    }).create();
										  localAlertDialog.setCanceledOnTouchOutside(true);
										  localAlertDialog.show();
									}
								});
    		    	    }

                        // The delete button shows only when the delete flag is exactly 1.
                        // Confirming sends event 29 with this comment's id.
                        if (message.getFeed_delete_enable() != 1) {
    		    	    	feed_delete_comment.setVisibility(View.GONE);
    		    	    }else {
    		    	    	feed_delete_comment.setVisibility(View.VISIBLE);
    		    	    	feed_delete_comment.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View paramView) {
										  MenuDialog.Builder localBuilder = new MenuDialog.Builder(BottleDetailActivity.this);
										  MenuDialog localAlertDialog =  (MenuDialog)localBuilder.setTitle(getString(R.string.system_info))
										    .setMessage(getString(R.string.bottle_txt_delete_comment_tips))
										    .setPositiveButton(getString(R.string.confirm_yes),
										    	new DialogInterface.OnClickListener()
										    	{
										    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
										    				int paramAnonymousInt)
										    		{
										    			paramAnonymousDialogInterface.dismiss();
										    			
													    UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 
													    		29,  "" , message.getCommentid());
										    }
										    	}).setNegativeButton(getString(R.string.confirm_no),
										    	    		    	new DialogInterface.OnClickListener()
										    	    		    	{
										    	    		    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
										    	    		    				int paramAnonymousInt)
										    	    		    		{
										    	    		    			paramAnonymousDialogInterface.dismiss();
										    	    		    		}
										    	    		    }).create();
										  localAlertDialog.setCanceledOnTouchOutside(true);
										  localAlertDialog.show();
												
									}
								});
    		    	    }

                        // The "prohibit look" button shows only when the invisible flag is exactly
                        // 1. Confirming sends event 27 with the author's user id, not the comment
                        // id.
                        if (message.getFeed_invisible_enable() != 1) {
    		    	    	feed_prohibit_look.setVisibility(View.GONE);
    		    	    }else {
    		    	    	feed_prohibit_look.setVisibility(View.VISIBLE);
    		    	    	feed_prohibit_look.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View paramView) {
										 MenuDialog.Builder localBuilder = new MenuDialog.Builder(BottleDetailActivity.this);
										  MenuDialog localAlertDialog =  (MenuDialog)localBuilder.setTitle(getString(R.string.system_info))
										    .setMessage(getString(R.string.bottle_txt_prohibit_look_tips))
										    .setPositiveButton(getString(R.string.confirm_yes),
										    	new DialogInterface.OnClickListener()
										    	{
										    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
										    				int paramAnonymousInt)
										    		{
										    			paramAnonymousDialogInterface.dismiss();
										    			
									                    UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 
									                		27,  "" ,message.getFeed_uid());
									                    
									                    
										    		}
										    	}).setNegativeButton(getString(R.string.confirm_no),
										    	    		    	new DialogInterface.OnClickListener()
										    	    		    	{
										    	    		    		public void onClick(DialogInterface paramAnonymousDialogInterface, 
										    	    		    				int paramAnonymousInt)
										    	    		    		{
										    	    		    			paramAnonymousDialogInterface.dismiss();
										    	    		    		}
										    	    		    }).create();
										  localAlertDialog.setCanceledOnTouchOutside(true);
										  localAlertDialog.show();
												
									}
								});
    		    	    }


					}else{
						// Non-comment rows hide every action and the bottle-content block, so
						// nothing from a type 1 layout leaks into them.
						comment_content_photo.setVisibility(View.GONE);
						mfeedReplyComment.setVisibility(View.GONE);
						mfeedReplyPhoto.setVisibility(View.GONE);
						feed_reply_comment.setVisibility(View.GONE);
						feed_prohibit_look.setVisibility(View.GONE);
						feed_report_comment.setVisibility(View.GONE);
						feed_delete_comment.setVisibility(View.GONE);
						ll_bt_content.setVisibility(View.GONE);
						mLink.setVisibility(View.VISIBLE);
						// "location" here is the local HTML snippet. The content becomes tappable
						// only when the entry had a location, and the tap reopens this screen for
						// the same bottle with type 2.
						if(!TextUtils.isEmpty(location)){
							mfeedContent.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											BottleDetailActivity.this,
											BottleDetailActivity.class);
									intent.putExtra("btid",btId);
									intent.putExtra("type",2);
									startActivity(intent);
									
								}
							});
						}
						
						// In non-comment rows, a comment picture always opens the photo screen
						// directly, with no personal-flag menu.
						if(!TextUtils.isEmpty(message.getFeed_commentpic())){
							comment_content_photo.setVisibility(View.VISIBLE);
							mfeedReplyPhoto.setVisibility(View.VISIBLE);
							imageLoader.displayImage(message.getFeed_commentpic(), mfeedReplyPhoto,Utility.getOptions_pic(),Utility.getImageLoadingListenerInstance());
							mfeedReplyPhoto.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									byte[] mContent = null;
									try {
										mContent = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), message.getFeed_commentpic()));
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									Intent intent=new Intent(BottleDetailActivity.this, PhotoDetailActivity.class);
									intent.putExtra("pic_big",message.getFeed_commentpic_big());
									intent.putExtra("thumbnail", mContent);
									startActivity(intent);
								}
							});
						}
						
						
					}
					// Rows are appended in list order, so the first entry appears at the top.
					mFeedCommentContent.addView(convertView);
					mFeedCommentContent.invalidate();
					
				}

			}
		}
	}	

        //显示评论图片/涂鸦的选择对话框
        private void showCommentPicFeedDialog(final BottleFeedListEntry message){
			// Item 0 opens the comment picture and item 1 opens the doodle ("tuya"). The click
			// handler relies on this order.
			String[] items = new String[2];
			items[0] = TextUtil.R("bottle_txt_feed_comment_pic");
			items[1] = TextUtil.R("bottle_txt_feed_comment_tuya");
			// The light theme wrapper gives the menu a light style regardless of the activity's
			// own theme.
			Context dialogContext = new ContextThemeWrapper(BottleDetailActivity.this, android.R.style.Theme_Light);
			MenuDialog menuDialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(items, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					if(arg1==0){
						byte[] photo = null;
						try{
							// The thumbnail is taken from the memory cache by the small picture's
							// URL. On a cache miss or conversion failure, the exception is only
							// printed and photo stays null, but the detail screen still opens.
							Bitmap bm = ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), message.getFeed_commentpic());
							photo = ServiceUtils.BitmapTobytes(bm);
						} catch(Exception e){
							e.printStackTrace();
						}
						Intent intent = new Intent(BottleDetailActivity.this, PhotoDetailActivity.class);
						intent.putExtra("pic_big", message.getFeed_commentpic_big());
						intent.putExtra("thumbnail", photo);
						startActivity(intent);
					} else{
						Intent intent = new Intent(BottleDetailActivity.this, PhotoDetailActivity.class);
						// The doodle opens as the large picture with no thumbnail extra.
						intent.putExtra("pic_big", message.getFeed_commentpic_tuya());
						startActivity(intent);
					}	
				}
			}).create();				
			// Tapping outside the menu dismisses it without choosing either item.
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();             
		}

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
                super.onActivityResult(requestCode, resultCode, intent);
                // Runs before the result-code check, so any returning screen that sets
                // "need_refresh" reloads from the first page, even when it was cancelled.
                if (intent != null && intent.getBooleanExtra("need_refresh", false)) {
                        page = 1;
                        // Event 0 is the reload, with no extra argument; page must be reset to 1
                        // before it is queued.
                        UICore.eventTask(this, this, 0, "", null);
                }
                // -1: RESULT_OK, 0: RESULT_CANCELED
                if (resultCode == -1) {
                        switch (requestCode) {
                        case 100:
                                // Scan the output file while its path is still known, because the
                                // field is cleared a few lines below.
                                updateMedia(mOutputFilePath);
                                // loadAsync reads intent.getData(), the Uri of the edited image
                                // that the editor returned.
                                loadAsync(intent.getData());
                                // The session is deleted and both fields are cleared once the
                                // edited image is back, so onSaveCompleted will not offer hi-res
                                // processing for it afterwards.
                                if (mSessionId != null) {
                                        deleteSession(mSessionId);
                                }
                                mSessionId = null;
                                mOutputFilePath = null;
                                break;
                        default:
                                break;
                        }
                } else if (resultCode == 0) {
                        switch (requestCode) {
                        // On cancel, nothing was kept, so the session row and any half-written
                        // output file are removed.
                        case 100:
                                if (mSessionId != null) {
                                        deleteSession(mSessionId);
                                }
                                if (mOutputFilePath != null) {
                                        deleteFileNoThrow(mOutputFilePath);
                                        mOutputFilePath = null;
                                }
                                break;
                        default:
                                break;
                        }
                }
        }

        // 回收旧图片后异步加载新图片
        private void loadAsync(final Uri uri) {
                Log.i(TAG, "loadAsync: " + uri);

                // The old bitmap is recycled by hand to free its memory before the new one loads.
                // The view is emptied right after, on the same thread, so it never draws the
                // recycled bitmap.
                Drawable toRecycle = iv_photo.getDrawable();
                if (toRecycle != null && toRecycle instanceof BitmapDrawable) {
                        if (((BitmapDrawable) iv_photo.getDrawable()).getBitmap() != null) {
                                ((BitmapDrawable) iv_photo.getDrawable()).getBitmap().recycle();
                        }
                }
                iv_photo.setImageDrawable(null);
                // fileUri stays null until setImageURI shows a new bitmap, so a non-null value
                // always matches what is on screen.
                fileUri = null;

                // Decoding runs on DownloadAsync's worker thread under a cancelable progress
                // dialog, and setImageURI runs when it finishes with a bitmap.
                DownloadAsync task = new DownloadAsync();
                task.execute(uri);
        }

        // --------------------------------------------------------------------------------------------
        // Drawing
        // --------------------------------------------------------------------------------------------
        
        private void processHD(String session_id) {
                Log.i(TAG, "processHD: " + session_id);
                
                // The destination is created before the session is read. createNewFile returns
                // false when the file already exists, and that is treated as a failure, so an
                // existing file is never overwritten.
                File dstFile = Utility.getNextFileName();
                try {
                        if ( ( dstFile == null ) || !dstFile.createNewFile() ) {
                                Log.e(TAG, "Failed to create a new file");
                                return;
                        }
                } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                        Toast.makeText(BottleDetailActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        return;
                }
                
                String errorMessage = null;
                FeatherContentProvider.SessionsDbColumns.Session session = null;
                // The session row is read by id through the image editor's content provider.
                Uri session_uri = FeatherContentProvider.SessionsDbColumns.getContentUri(session_id);
                Cursor cursor = getContentResolver().query(session_uri, null, null, null, null );
                if (null != cursor) {
                        // The session cursor is only needed to build the Session object and is
                        // closed here. The actions cursor below is handed open to HDAsyncTask
                        // instead.
                        session = FeatherContentProvider.SessionsDbColumns.Session.Create(cursor);
                        cursor.close();
                } 
                
                if (session != null) {
                        Log.d(TAG, "session.id: " + session.id);
                        Log.d(TAG, "session.name: " + session.session);
                        Log.d(TAG, "session.ctime: " + session.ctime);
                        Log.d(TAG, "session.file_name: " + session.file_name);

                        // Actions are looked up by session.session, the name stored in the row,
                        // not by the id that was passed in.
                        Uri actions_uri = FeatherContentProvider.ActionsDbColumns.getContentUri(session.session);
                        cursor = getContentResolver().query(actions_uri, null, null, null, null);
                        if ( null != cursor ) {
                                
                                // The source is the file named in the session, the target is the
                                // new file, and the session id goes along with them.
                                HDAsyncTask async = new HDAsyncTask(Uri.parse(session.file_name), dstFile.getAbsolutePath(), session_id);
                                // The task closes the actions cursor after applying the actions.
                                // Progress and the result dialog come from its callbacks.
                                async.execute(cursor);
                                
                        } else {
                                errorMessage = "Failed to retrieve the list of actions!";
                        }
                        
                } else {
                        errorMessage = "Failed to retrieve the session informations";
                }

                // Both failure paths end here with a long toast. The empty file created above is
                // left in place.
                if (errorMessage != null) {
                        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
        }
        /**
         * The info argument is not read. With a session held, the dialog offers hi-res processing:
         * yes runs processHD on it, and no deletes it.
         */
        private void onSaveCompleted(final String info) {
                // The dialog is shown only while an edit session id is held. With no session,
                // nothing happens.
                if (mSessionId != null) {
                        
                        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        if( mSessionId != null ) {
                                                processHD(mSessionId);
                                        }
                                        // mSessionId is cleared whichever button is pressed, so
                                        // the same session can never be processed or deleted
                                        // twice.
                                        mSessionId = null;
                                }
                        };
                        
                        DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                        if ( mSessionId != null ) {
                                                deleteSession(mSessionId);
                                                
                                        }
                                        if ( !isFinishing() ) {
                                                dialog.dismiss();
                                        }
                                        mSessionId = null;
                                }
                        };
                        
                        // The dialog cannot be cancelled, so the user must answer yes (hi-res
                        // processing) or no (session deletion). One of the two listeners always
                        // runs.
                        Dialog dialog = new AlertDialog.Builder(this)
                          .setTitle("HiRes")
                          .setMessage("A low-resolution image was created. Do you want to save the hi-res image too?")
                          .setPositiveButton(android.R.string.yes, posListener)
                          .setNegativeButton(android.R.string.no, negListener)
                          .setCancelable(false)
                          .create();
                        
                        dialog.show();
                }
        }
        
        /**
         * Shows a decoded bitmap and records its Uri. DownloadAsync.onPostExecute calls it only
         * with a non-null bitmap, and it always returns true.
         */
        private boolean setImageURI(final Uri uri, final Bitmap bitmap) {
                // The bitmap must be non-null; it is dereferenced here for logging before it is
                // displayed.
                Log.d(TAG, "image size: " + bitmap.getWidth() + "x" + bitmap.getHeight());

                iv_photo.setImageBitmap(bitmap);
                // The background is cleared so the placeholder does not show behind the loaded
                // photo.
                iv_photo.setBackgroundDrawable(null);
                fileUri = uri;
                return true;
        }
        
        /**
         * 通知图库更新
         */
        private void updateMedia(String filename) {
                Log.i(TAG, "updateMedia: " + filename);
                // Tells the media scanner about the new file so it appears in the gallery. No MIME
                // type or completion callback is passed.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[] { filename }, null, null);
        }

        /**
         * 删除指定文件，路径为空时直接返回false
         */
        private boolean deleteFileNoThrow(String filePath) {
                File f;
                boolean status = false;
                try {
                        // new File(null) throws NullPointerException, which is caught so a null
                        // path returns false. A file that does not exist also returns false.
                        f = new File(filePath);
                } catch (NullPointerException e) {
                        return status;
                }
                if (f.exists()) {
                        status = f.delete();
                }
                return status;

        }
        
        /**
         * Called when an edited image returns or is cancelled, when the hi-res offer is declined,
         * and after HDAsyncTask saves successfully.
         */
        private void deleteSession(String session) {
                // Removes the session row for this id from the image editor's content provider.
                Uri uri = FeatherContentProvider.SessionsDbColumns.getContentUri(session);
                getContentResolver().delete(uri, null, null);
        }

        /**
         * 显示漂流瓶位置动态列表
         */
        private void setFeedLocationLayout(List<BottleFeedLocationEntry> mLocationEntries) {

                // The container is cleared before the empty check, so a null or empty list leaves
                // no stale rows behind.
                if (null != mFeedCommentContent) {
                        mFeedCommentContent.removeAllViews();
                }
                if (null == mLocationEntries || mLocationEntries.size() <= 0) {
                        return;
                }
                // Rows are built in list order, one inflated comment layout per entry, and their
                // listeners capture this iteration's entry.
                for (int i = 0; i < mLocationEntries.size(); i++) {
                        final BottleFeedLocationEntry message = mLocationEntries.get(i);

                        // Each location entry reuses the comment row layout. The reply, prohibit,
                        // report, delete and photo parts are hidden because a location entry has
                        // none of them.
                        View commentItem = LayoutInflater.from(this).inflate(R.layout.bottle_comment_list_detail_item, null);
                        RelativeLayout commentItemLayout = (RelativeLayout) commentItem.findViewById(R.id.feed_item_comment);
                        //头像
                        ImageView mAuthorView = (ImageView) commentItem.findViewById(R.id.comment_profile_photo);
                        //动态图标
                        ImageView mLink = (ImageView) commentItem.findViewById(R.id.iv_feed_comment_white);
                        // The gray feed icon marks these rows as location updates.
                        mLink.setImageResource(R.drawable.feed_gray);
                        mLink.setVisibility(View.VISIBLE);
                        //内容
                        TextView mfeedContent = (TextView) commentItem.findViewById(R.id.tv_comment_feed_content);
                        //回复内容
                        TextView mfeedReplyComment = (TextView) commentItem.findViewById(R.id.tv_comment_feed_reply);
                        //时间
                        TextView mfeedTime = (TextView) commentItem.findViewById(R.id.tv_comment_feed_time);
                        mfeedReplyComment.setVisibility(View.GONE);
                        //回复按钮
                        Button feed_reply_comment = (Button) commentItem.findViewById(R.id.feed_reply_comment);
                        feed_reply_comment.setVisibility(View.GONE);
                        //禁止查看
                        Button feed_prohibit_look = (Button) commentItem.findViewById(R.id.feed_prohibit_look);
                        feed_prohibit_look.setVisibility(View.GONE);
                        //举报
                        Button feed_report_comment = (Button) commentItem.findViewById(R.id.feed_report_comment);
                        feed_report_comment.setVisibility(View.GONE);
                        //删除
                        Button feed_delete_comment = (Button) commentItem.findViewById(R.id.feed_delete_comment);
                        feed_delete_comment.setVisibility(View.GONE);
                        //图片容器
                        RelativeLayout comment_content_photo = (RelativeLayout) commentItem.findViewById(R.id.rl_bottle_content_photo);
                        comment_content_photo.setVisibility(View.GONE);
                        
                        // 设置和绑定头像
                        imageLoader.displayImage(message.getFeed_avatar(), mAuthorView, Utility.getOptions_avatar(),
                                        Utility.getImageLoadingListenerInstance());

                        mAuthorView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                        // Tapping another user's avatar opens a poke/profile menu.
                                        // Tapping your own avatar goes straight to your own space.
                                        if (message.getFeed_uid() != AppContext.getInstance().getLogin_uid()) {
                                                Context dialogContext = new ContextThemeWrapper(BottleDetailActivity.this, android.R.style.Theme_Light);
                                                String[] items = new String[2];
                                                items[0] = getString(R.string.user_space_poke);
                                                // String.valueOf keeps a null nickname from
                                                // throwing; it shows as the text "null" followed by
                                                // the space label.
                                                items[1] = new StringBuilder(String.valueOf(message.getFeed_nickname())).append(
                                                                getString(R.string.user_info_space)).toString();
                                                final MenuDialog menuDialog; 
                                                ListAdapter listAdapter = new MenuAdapter(items);

                                                MenuDialog.Builder builder = new MenuDialog.Builder(BottleDetailActivity.this);
                                                menuDialog = builder.setTitle(R.string.system_info).setItems(listAdapter).create();
                                                builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                        @Override
                                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                                                menuDialog.dismiss();
                                                                if (i == 0) {
                                                                        Intent intent = new Intent(BottleDetailActivity.this, PokeActivity.class);
                                                                        // Type 0 with objid set to the user id pokes that
                                                                        // user.
                                                                        intent.putExtra("type", 0);
                                                                        intent.putExtra("objid", message.getFeed_uid());
                                                                        startActivity(intent);                                                        
                                                                } else {
                                                                        Intent intent = new Intent(BottleDetailActivity.this,
                                                                                        UserSpaceActivity.class);
                                                                        intent.putExtra("ouid", message.getFeed_uid());
                                                                        startActivity(intent);
                                                                }
                                                        }
                                                });
                                                menuDialog.setCanceledOnTouchOutside(true);
                                                menuDialog.show();                                                     
                                        } else {
                                                Intent intent = new Intent(BottleDetailActivity.this, UserSpaceActivity.class);
                                                intent.putExtra("ouid", message.getFeed_uid());
                                                startActivity(intent);                                                  
                                        }
                                }                               
                        });

                        // 根据login_uid 判断是否显示红色

                        String strNickName = "";
                        String strTime = "";
                        String strLocation = "";
                        String strContent = "";

                        // Other users' nicknames are red (#DA4A37) and the logged-in user's own
                        // are blue (#3F99D8). An empty nickname adds no markup at all.
                        if (message.getFeed_uid() != AppContext.getInstance().getLogin_uid()) {
                                if (null != message.getFeed_nickname() && message.getFeed_nickname().length() > 0) {
                                        strNickName = "<font color='#DA4A37'>" + TextUtil.htmlEncode(message.getFeed_nickname()) + "</font>";
                                }
                        } else {
                                if (null != message.getFeed_nickname() && message.getFeed_nickname().length() > 0) {
                                        strNickName = "<font color='#3F99D8'>" + TextUtil.htmlEncode(message.getFeed_nickname()) + "</font>";
                                }
                        }

                        if (null != message.getFeed_time() && message.getFeed_time().length() > 0) {
                                // Time is prefixed with " #" and location with " @". For example,
                                // time "10:00" and location "Park" render as " #10:00 @Park" in
                                // gray.
                                strTime = "<font color='#666666'> #"  + message.getFeed_time() + "</font>";
                        }

                        // A location made only of whitespace counts as absent. That also keeps the
                        // click handler below from being attached.
                        if (null != message.getFeed_location() && message.getFeed_location().trim().length() > 0) {
                                strLocation = "<font color='#666666'> @" + message.getFeed_location() + "</font>";
                        }

                        // Entries flagged new (feed_isnew == 1) show their content in red.
                        if (message.getFeed_isnew() == 1) {
                                strContent = "<font color='#DA4A37'>"
                                                + TextUtil.htmlEncode(TextUtil.ToDBC(message.getFeed_content()))
                                                + "</font>";
                        } else {
                                // Content is converted to half-width characters and then
                                // HTML-encoded, so markup characters in it display literally
                                // through Html.fromHtml.
                                strContent = TextUtil.htmlEncode(TextUtil.ToDBC(message.getFeed_content()));
                        }

                        // The nickname markup is joined to the content by one space, then the
                        // whole string is parsed as HTML.
                        mfeedContent.setText(Html.fromHtml(strNickName + " " + strContent));
                        mfeedTime.setText(Html.fromHtml(strTime + strLocation));

                        // The location menu is attached only when a location string was built, so
                        // a row without a location ignores taps on its time line.
                        if (!TextUtils.isEmpty(strLocation)) {
                                final String locationText = strLocation;
                                mfeedTime.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View arg0) {
                                                if (locationText.length() > 0) {
                                                        // A delete-enabled location (location_delete_enable
                                                        // == 1) gets a second "clear" option. Otherwise the
                                                        // menu offers only the map.
                                                        if (message.getLocation_delete_enable() == 1) {
                                                                Context dialogContext = new ContextThemeWrapper(BottleDetailActivity.this, android.R.style.Theme_Light);
                                                                String[] items = new String[2];
                                                                items[0] = getString(R.string.bottle_txt_check_location);
                                                                items[1] = getString(R.string.bottle_txt_clean_location);
                                                                MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                                                final MenuDialog menuDialog = builder.setTitle(R.string.system_info).setItems(items,new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                                                arg0.dismiss();
                                                                                if(arg1 == 0){
                                                                                        Intent intent = new Intent(BottleDetailActivity.this, MapViewActivity.class);
                                                                                        intent.putExtra("longitude", message.getFeed_lng());
                                                                                        // The extra key is spelled "latidute"; any reader of
                                                                                        // this intent must use that exact string.
                                                                                        intent.putExtra("latidute", message.getFeed_lat());
                                                                                        intent.putExtra("location", message.getFeed_location());
                                                                                        startActivity(intent);
                                                                                }else{
                                                                                        // Event 19 clears this location; it is given the whole
                                                                                        // entry, whose objtype and objid execute reads.
                                                                                        UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 19, "", message);
                                                                                }
                                                                        }
                                                                }).create();                                                                    
                                                                menuDialog.setCanceledOnTouchOutside(true);
                                                                menuDialog.show();                                                             
                                                        } else {
                                                                Context dialogContext = new ContextThemeWrapper(BottleDetailActivity.this, android.R.style.Theme_Light);
                                                                String[] items = new String[1];
                                                                items[0] = getString(R.string.bottle_txt_check_location);
                                                                MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                                                final MenuDialog menuDialog = builder.setTitle(R.string.system_info).setItems(items,new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                                                arg0.dismiss();
                                                                                if(arg1 == 0){
                                                                                        Intent intent = new Intent(BottleDetailActivity.this, MapViewActivity.class);
                                                                                        intent.putExtra("longitude", message.getFeed_lng());
                                                                                        intent.putExtra("latidute", message.getFeed_lat());
                                                                                        intent.putExtra("location", message.getFeed_location());
                                                                                        startActivity(intent);
                                                                                }
                                                                        }
                                                                }).create();                                                                    
                                                                menuDialog.setCanceledOnTouchOutside(true);
                                                                menuDialog.show();                                                             
                                                        }
                                                }
                                        }
                                });
                        }
                        mFeedCommentContent.addView(commentItem);
                        // The container is invalidated after each row is added so it redraws with
                        // the new row.
                        mFeedCommentContent.invalidate();
                }

        }

	@Override
	public boolean handleMessage(Message msg) {
		// Runs on the main thread for every message posted by the fetch methods and the menus. The
		// try around the whole switch prints any exception, such as a null bottleInfoEntry
		// reaching setViewValue, and skips the remaining steps of that case. Returning false
		// leaves the message to the Handler's own handleMessage.
		try {
			switch (msg.what) {
			case 0:
				// Case 0 expects a BottleInfoEntry in obj.
				setViewValue((BottleInfoEntry)msg.obj);
				break;
			case 1:
				onToast(TextUtil.R("error_data"));
				break;
			case 2:
				// The receiver is unregistered and a new one registered on every full render, so
				// exactly one instance stays registered. A failure to unregister is only printed.
				try {
					if (receiver != null)
						unregisterReceiver(receiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				receiver = new PushBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("push");			
				registerReceiver(receiver,filter);
				// The header renders from bottleInfoEntry, which getBottleInfo set in the same
				// event before the feed list posted this message.
				setViewValue(bottleInfoEntry);
				// The like grid is only given an adapter when there is at least one like entry.
				if(mLikeEntries!=null&&mLikeEntries.size()>0){
					gridAdapter = new GridLikeAdapter(this, mLikeEntries);
					like_grid.setAdapter(gridAdapter);		
				}
				setFeedLikeLayout(mListEntries);
				// The "more" footer shows only when there are more than five feed entries; exactly
				// five hides it.
				if(mListEntries!=null&&mListEntries.size()>5){
					rv.mfooterViewText.setVisibility(View.VISIBLE);
				}else{
					rv.mfooterViewText.setVisibility(View.INVISIBLE);
				}
				rv.finishRefresh();
				break;
			case 3:
				// Case 3 rebuilds only the like grid, from mLikeEntries.
				gridAdapter = new GridLikeAdapter(this, mLikeEntries);
				like_grid.setAdapter(gridAdapter);
				break;
			case 4:
				onToast((String)msg.obj);
				break;
			case 5:
				// The content view is taken out while its parts are refilled, then added back in
				// one step.
				ll_content.removeAllViews();
				setViewValue(bottleInfoEntry);
				gridAdapter = new GridLikeAdapter(this, mLikeEntries);
				like_grid.setAdapter(gridAdapter);
				setFeedLikeLayout(mListEntries);
				ll_content.addView(mContentView);
				rv.finishRefresh();
				break;
			case 6:
				// bitmap is the field that event 6 just downloaded. A tap on it opens the map at
				// the bottle's coordinates.
				iv_map.setImageBitmap(bitmap);
				iv_map.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(BottleDetailActivity.this,MapViewActivity.class);
						// The receiving activity looks the extras up by these exact strings,
						// including the spelling "latidute".
						intent.putExtra("longitude", bottle_lon);//经度
						intent.putExtra("latidute", bottle_lat);//纬度
						intent.putExtra("location", location);//位置
						startActivity(intent);
					}
				});
				break;
			case 7:
				// obj is the bottleInfoEntry posted by getFeedLocationList, and the location rows
				// are drawn after the header.
				setViewValue((BottleInfoEntry)msg.obj);
				setFeedLocationLayout(mLocationEntries);
				rv.finishRefresh();
				break;
			case 9:
				// The bundle comes from getSendSingleBtPriv. Its type selects the bottle type row,
				// whose location-select value sets how many throw choices appear. A missing row
				// throws and is only printed, so no dialog shows.
				Bundle b = msg.getData();
				try {
					BottleTypeTable storm = new BottleTypeTable();
					BottleTypeEntry bottleType = storm.getBottleType(b.getInt("type"));
					int locationSelect = bottleType.getBttype_location_select();
					String[] choices = null;
					// A location-select value above 1 adds the third, search-based choice; any
					// other value offers only two.
					if(locationSelect>1){
						choices = new String[]{getString(R.string.choose_location_quick_throw),getString(R.string.choose_location_here_throw),getString(R.string.choose_location_search_throw)};
					}else{
						choices = new String[]{getString(R.string.choose_location_quick_throw),getString(R.string.choose_location_here_throw)};	
					}
					chooseAction(choices,locationSelect,b.getInt("type"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 10:
				onToast((String)msg.obj);
				break;
			case 11:
				onToast((String)msg.obj);
	            break;
			case 12:
				// Messages 12 and 13 are the like and unlike successes. Both refetch the likes
				// through event 15, which ends in message 15.
				UICore.eventTask(this, this, 15,
						"", null);
				break;
			case 13:
				UICore.eventTask(this, this, 15, "", null);
				break;
			case 14:
				onToast((String)msg.obj);
				break;
			case 15:
				ServiceUtils.dout(TAG + " EXEU_REFRESH_BOTTLE_LIST :"+mLikeEntries.size());
				// Type 1 hides the like button; type 2 only recolours the icon.
				if(likeType==1){
					rl_button_like.setVisibility(View.INVISIBLE);
					iv_like_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_red2));
				}else if(likeType==2){
					iv_like_icon.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_black2));
				}
				// Clearing the listener stops the same bottle being liked again from this screen.
				rl_button_like.setOnClickListener(null);
				gridAdapter = new GridLikeAdapter(this, mLikeEntries);
				like_grid.setAdapter(gridAdapter);
	            break;
			case 16:
				// mListEntries holds only the page just fetched, so setMoreFeeds appends exactly
				// that page.
				setMoreFeeds(mListEntries);
				rv.finishRefresh();
				break;
			case 17:
				rv.mfooterViewText.setVisibility(View.INVISIBLE);
				onToast(TextUtil.R("no_more_data"));
				rv.finishRefresh();
				break;
			case 22:
				// 22 is the shared success message of the favourite, personal-flag,
				// comment-report, hide and delete-comment requests. It shows the server's text as
				// a toast and reloads through event 0.
				onToast((String) msg.obj);
				UICore.eventTask(this, this, 0,
						"", null);
				break;
			case 23:
				// Reached after a successful drop or delete.
				Intent intent = new Intent(this, HomeActivity.class);
				// The timeline refresh flag is set before leaving so the home screen reloads. Item
				// 1 selects its tab.
				AppContext.getInstance().setRefreshBottleTimeline(true);
				intent.putExtra("currentItem", 1);
				startActivity(intent);
				finish();
				break;
			case 24:
				onToast((String) msg.obj);
				break;
			case 101:
				// The paint setting has changed, so the screen reloads through event 0 without a
				// toast.
				UICore.eventTask(this, this, 0,
						"", null);
				break;
			
			case 102:
				 // An empty or null message shows no toast.
				 if(!TextUtils.isEmpty((String)msg.obj))onToast((String)msg.obj);
				 // Type 1 reloads the like feed (104) and type 2 the location feed (105). Other
				 // types reload nothing.
				 switch (type) {
				case 1:
					UICore.eventTask(this, this, 104,
							"", null);
					break;
				case 2:
					UICore.eventTask(this, this, 105,
							"", null);
					break;
				default:
					break;
				}
				break;
				case 103:
					 // 103 is the failure message from deleteLocation and toasts its errmsg.
					 onToast((String)msg.obj);
					 break;
				case 104:
					// 104 and 105 redraw rows from the lists the refresh events just replaced,
					// without touching the header.
					setFeedLikeLayout(mListEntries);
					break;
				case 105:
					setFeedLocationLayout(mLocationEntries);
					break;
				case 106:
					// The flag is set before finish() so the timeline reloads when this screen
					// closes.
					AppContext.getInstance().setRefreshBottleTimeline(true);
					this.finish();
					break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds one row per feed entry and appends it to mFeedCommentContent without clearing
	 * existing rows, so a second call adds rows after the first. A null list throws; an empty list
	 * adds nothing.
	 */
	private void setMoreFeeds(List<BottleFeedListEntry> mListEntries2) {
		// Unlike setFeedLikeLayout, content here goes through htmlEncode and Html.fromHtml instead
		// of emoticon spans, reply text is shown with ToDBC only, and the time line gets its menu
		// even when the entry has no location.
		for (int i = 0; i < mListEntries2.size(); i++) {
			final BottleFeedListEntry message = mListEntries2.get(i);
			View convertView = LayoutInflater.from(BottleDetailActivity.this)
					.inflate(R.layout.bottle_comment_list_detail_item, null);
			final ImageView mAuthorView = (ImageView) convertView
					.findViewById(R.id.comment_profile_photo);
			imageLoader.displayImage(message.getFeed_avatar(), mAuthorView,
					Utility.getOptions_avatar(),
					Utility.getImageLoadingListenerInstance());
			mAuthorView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (message.getFeed_uid() != AppContext.getInstance()
							.getLogin_uid()) {
						Context contextThemeWrapper = new ContextThemeWrapper(
								BottleDetailActivity.this,
								android.R.style.Theme_Light);
						String[] strs = new String[2];
						strs[0] = getString(R.string.user_space_poke);
						strs[1] = message.getFeed_nickname() + getString(R.string.user_info_space);
						ListAdapter mAdapter = new MenuAdapter(strs);
						com.veldatra.bottle.widget.MenuDialog.Builder menuDialog = new com.veldatra.bottle.widget.MenuDialog.Builder(
								BottleDetailActivity.this);
						final com.veldatra.bottle.widget.MenuDialog dialog = menuDialog.setTitle(R.string.system_info).setItems(mAdapter).create();
						// The item listener is attached to the builder's list view after create().
						// Each item dismisses the dialog before starting the next screen.
						menuDialog.getmListView().setOnItemClickListener(
								new AdapterView.OnItemClickListener() {
									public void onItemClick(
											AdapterView<?> arg0,
											View arg1,
											int which, long arg3) {
										dialog.dismiss();
										if (which == 0) {
											Intent intent = new Intent(
													BottleDetailActivity.this,
													PokeActivity.class);
											// A poke on a user sends type 0 with the user id as
											// objid. A poke on a comment sends type 4 with the
											// comment id instead.
											intent.putExtra("type", 0);
											intent.putExtra("objid",message.getFeed_uid());
											startActivity(intent);
										} else {
											Intent intent1 = new Intent(BottleDetailActivity.this,UserSpaceActivity.class);
											intent1.putExtra("ouid", message.getFeed_uid());
											startActivity(intent1);
										}
									}
								});
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					} else {
						Intent intent1 = new Intent(BottleDetailActivity.this,UserSpaceActivity.class);
						intent1.putExtra("ouid", message.getFeed_uid());
						startActivity(intent1);
					}
				}
			});
			final ImageView mLink = (ImageView) convertView
					.findViewById(R.id.iv_feed_comment_white);
			final TextView mfeedContent = (TextView) convertView
					.findViewById(R.id.tv_comment_feed_content);
			final TextView mfeedTime = (TextView) convertView
					.findViewById(R.id.tv_comment_feed_time);
			final TextView mfeedReplyComment = (TextView) convertView
					.findViewById(R.id.tv_comment_feed_reply);
			final ImageView mfeedReplyPhoto = (ImageView) convertView
					.findViewById(R.id.photo);

			final Button feed_reply_comment = (Button) convertView
					.findViewById(R.id.feed_reply_comment);
			final Button feed_report_comment = (Button) convertView
					.findViewById(R.id.feed_report_comment);
			final Button feed_prohibit_look = (Button) convertView
					.findViewById(R.id.feed_prohibit_look);
			final Button feed_delete_comment = (Button) convertView
					.findViewById(R.id.feed_delete_comment);
			final RelativeLayout comment_content_photo = (RelativeLayout) convertView
					.findViewById(R.id.rl_bottle_content_photo);

			String nickName = "", time = "";
			// This local location shadows the field of the same name, so the field is never
			// changed here.
			String  feed_content = "", location = "";
			ServiceUtils.dout(TAG + " message.getFeed_avatar():"
					+ message.getFeed_avatar());
			// Other users' nicknames are shown in #DA4A37 and the user's own in #3F99D8. An empty
			// or null nickname adds no prefix.
			if (message.getFeed_uid() != AppContext.getInstance()
					.getLogin_uid()) {
				if (message.getFeed_nickname() != null
						&& message.getFeed_nickname().length() > 0) {
					nickName = "<font color='#DA4A37'>"
							+ TextUtil.htmlEncode(message.getFeed_nickname()) + "</font>";
				}
			} else {
				if (message.getFeed_nickname() != null
						&& message.getFeed_nickname().length() > 0) {
					nickName = "<font color='#3F99D8'>"
							+ TextUtil.htmlEncode(message.getFeed_nickname()) + "</font>";
				}
			}
			if (message.getFeed_time() != null
					&& message.getFeed_time().length() > 0) {
				// Time gets a " #" prefix and location a " @" prefix. Location is trimmed before
				// its emptiness check, so whitespace alone is dropped; time is not trimmed. For
				// example, time "3m" and location "Paris" render as " #3m @Paris".
				time = "<font color='#666666'>" + " #"
						+ message.getFeed_time() + "</font>";
			}
			if (message.getFeed_location() != null
					&& message.getFeed_location().trim().length() > 0) {
				location = "<font color='#666666'>" + " @"
						+ message.getFeed_location() + "</font>";
			}
			// New entries are coloured #DA4A37. Content passes through ToDBC and then htmlEncode
			// before Html.fromHtml parses the joined string, e.g. "<font
			// color='#DA4A37'>Ann</font>hi".
			if (message.getFeed_isnew() == 1) {
				feed_content = "<font color='#DA4A37'>"
						+ TextUtil
								.htmlEncode(TextUtil.ToDBC(message
										.getFeed_content())) + "</font>";
			} else {
				feed_content = TextUtil.htmlEncode(TextUtil.ToDBC(message
						.getFeed_content()));
			}
			mfeedContent.setText(Html.fromHtml(nickName + feed_content));
			mfeedTime.setText(Html.fromHtml(time + location));

			mfeedTime.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// Only entries with location_delete_enable == 1 get a second menu item that
					// clears the location.
					if (message.getLocation_delete_enable() == 1) {
						Context contextThemeWrapper = new ContextThemeWrapper(
								BottleDetailActivity.this,
								android.R.style.Theme_Light);

						String[] strs = new String[2];
						strs[0] = getString(R.string.bottle_txt_check_location);
						strs[1] = getString(R.string.bottle_txt_clean_location);
						// This menu is built on a Theme_Light wrapper instead of the activity
						// itself.
						MenuDialog.Builder menuDialog = new MenuDialog.Builder(contextThemeWrapper);
						final MenuDialog dialog = menuDialog.setTitle(R.string.system_info)
								.setItems(strs, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										if (which == 0) {
											Intent didu = new Intent(
													BottleDetailActivity.this,
													MapViewActivity.class);
											didu.putExtra("longitude",
													message.getFeed_lng());
											// The extra key is spelled "latidute", so
											// MapViewActivity has to read that exact key.
											didu.putExtra("latidute",
													message.getFeed_lat());
											didu.putExtra("location",
													message.getFeed_location());
											startActivity(didu);
										} else {
												// This activity is both the context and the
												// BasicUIEvent handler for event 19, which gets the
												// whole entry (execute reads its objtype and objid).
												UICore.eventTask(BottleDetailActivity.this,
														BottleDetailActivity.this,
														19, "",
														message);
										}
									}
								}).create();
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();	
					} else {
						Context contextThemeWrapper = new ContextThemeWrapper(
								BottleDetailActivity.this,
								android.R.style.Theme_Light);

						String[] strs = new String[1];
						strs[0] = getString(R.string.bottle_txt_check_location);
						MenuDialog.Builder menuDialog = new MenuDialog.Builder(contextThemeWrapper);
						final MenuDialog dialog = menuDialog.setTitle(R.string.system_info)
								.setItems(strs, new DialogInterface.OnClickListener(){
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										if (which == 0) {
											Intent didu = new Intent(
													BottleDetailActivity.this,
													MapViewActivity.class);
											didu.putExtra("longitude",
													message.getFeed_lng());
											didu.putExtra("latidute",
													message.getFeed_lat());
											didu.putExtra("location",
													message.getFeed_location());
											startActivity(didu);
										}
									}
								}).create();
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();	
					}
				}
			});
			// Only feed_type 1 gets the reply, report, delete and hide buttons and the picture
			// area. Every other type hides them all and shows mLink.
			if (message.getFeed_type() == 1) {
				 comment_content_photo.setVisibility(View.VISIBLE);
				 mfeedReplyComment.setVisibility(View.VISIBLE);
				 mfeedReplyPhoto.setVisibility(View.VISIBLE);
				// The reply button is hidden on the user's own entries.
				if (message.getFeed_uid() != AppContext.getInstance()
						.getLogin_uid()) {
					feed_reply_comment.setVisibility(View.VISIBLE);
				} else {
					feed_reply_comment.setVisibility(View.GONE);
				}
				mLink.setVisibility(View.GONE);
				// Reply text is converted to half-width characters with ToDBC and set as plain
				// text, with no emoticon conversion.
				if (message.getFeed_replycomment() != null
						&& message.getFeed_replycomment().length() > 0) {
					mfeedReplyComment.setVisibility(View.VISIBLE);
					mfeedReplyComment.setText(TextUtil.ToDBC(message
							.getFeed_replycomment()));
				} else {
					mfeedReplyComment.setVisibility(View.GONE);
				}

				
				// A comment picture takes precedence over a poke picture; with neither, the photo
				// area is hidden.
				if (!TextUtils.isEmpty(message.getFeed_commentpic())) {
					comment_content_photo.setVisibility(View.VISIBLE);
					mfeedReplyPhoto.setVisibility(View.VISIBLE);
					// Comment pictures here use the avatar display options, while
					// setFeedLikeLayout uses the picture options.
					imageLoader.displayImage(message.getFeed_commentpic(),
							mfeedReplyPhoto, Utility.getOptions_avatar(),
							Utility.getImageLoadingListenerInstance());
					mfeedReplyPhoto.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							byte[] tempBytes = null;
							try {
								// The thumbnail comes only from the image loader's memory cache.
								// Any exception leaves tempBytes null, and PhotoDetailActivity
								// still opens with just pic_big.
								tempBytes = ServiceUtils
										.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), message.getFeed_commentpic()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent intent = new Intent(
									BottleDetailActivity.this,
									PhotoDetailActivity.class);
							intent.putExtra("pic_big",
									message.getFeed_commentpic_big());
							intent.putExtra("thumbnail", tempBytes);
							startActivity(intent);
						}
					});
				} else if (!TextUtils.isEmpty(message.getFeed_pokepic())) {
					comment_content_photo.setVisibility(View.VISIBLE);
					mfeedReplyPhoto.setVisibility(View.VISIBLE);
					// The frame background is cleared only for poke pictures.
					comment_content_photo.setBackgroundResource(R.drawable.transparent_none);
					imageLoader.displayImage(message.getFeed_pokepic(),
							mfeedReplyPhoto, Utility.getOptions_pic(),
							Utility.getImageLoadingListenerInstance());
					mfeedReplyPhoto.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Poke pictures always pass a null thumbnail, and pic_big is the poke
							// picture URL itself rather than a separate large version.
							byte[] tempBytes = null;
							Intent intent = new Intent(
									BottleDetailActivity.this,
									TranslucentActivity.class);
							intent.putExtra("thumbnail", tempBytes);
							intent.putExtra("pic_big",
									message.getFeed_pokepic());
							startActivity(intent);
							overridePendingTransition(R.anim.popup_enter,
									R.anim.popup_exit);
						}
					});
				} else {
					comment_content_photo.setVisibility(View.GONE);
					mfeedReplyPhoto.setVisibility(View.GONE);
				}

				// The reply button gets its listener whether or not it is visible; it is hidden on
				// the user's own entries.
				feed_reply_comment.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						String[] strs = new String[2];
						strs[0] = getString(R.string.user_space_poke);
						strs[1] = getString(R.string.exchange_feed_comment);
						ListAdapter mAdapter = new MenuAdapter(strs);
						com.veldatra.bottle.widget.MenuDialog.Builder menuDialog = new com.veldatra.bottle.widget.MenuDialog.Builder(
								BottleDetailActivity.this);
						final com.veldatra.bottle.widget.MenuDialog dialog = menuDialog.setTitle(R.string.system_info).setItems(mAdapter).create();
						menuDialog.getmListView().setOnItemClickListener(
								new AdapterView.OnItemClickListener() {
									public void onItemClick(AdapterView<?> arg0,View arg1,int position, long arg3) {
										dialog.dismiss();
										switch (position) {
										case 0:
											Intent intent = new Intent(BottleDetailActivity.this,PokeActivity.class);
											intent.putExtra("type", 4);
											intent.putExtra("objid",message.getCommentid());
											intent.putExtra("return_type",BottleDetailActivity.class.getSimpleName());
											startActivity(intent);
											break;
										case 1:
											Intent intent1 = new Intent(BottleDetailActivity.this,ExpandEditActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("from_type","reply_comment");
											bundle.putString("return_type","bottledetailactivity");
											bundle.putInt("commentid",message.getCommentid());
											intent1.putExtras(bundle);
											// The reply editor starts for a result with request
											// code 0, and the bundle tells it the reply targets
											// this comment id.
											startActivityForResult(intent1, 0);
											break;
										}
									}
								});
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				});
				// Each action button appears only when its flag is exactly 1. Otherwise it is
				// hidden, and no listener is set here.
				if (message.getFeed_report_enable() == 1) {
					feed_report_comment.setVisibility(View.VISIBLE);
					feed_report_comment.setOnClickListener(new View.OnClickListener() {

						public void onClick(View paramView) {
							String messageString;
							// Only the message text depends on whether the logged-in user owns the
							// bottle; confirming always calls chooseReportAction(1).
							// bottleInfoEntry must be non-null by the time this is clicked.
							if (bottleInfoEntry.getBt_uid() != AppContext
									.getInstance().getLogin_uid()) {
								messageString = getString(R.string.bottle_txt_report_comment);
							} else {
								messageString = getString(R.string.bottle_txt_report_and_delete_comment);

							}

							MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);
							final MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
									.setMessage(messageString)
									.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// commentId must be set before chooseReportAction
											// runs, so the report applies to this row's comment.
											commentId = message.getCommentid();
											chooseReportAction(1);
										}
									})
									.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
									.create();
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();
						}
					});
				} else {
					feed_report_comment.setVisibility(View.GONE);
				}
				if (message.getFeed_delete_enable() == 1) {
					// 将评论删除
					feed_delete_comment.setVisibility(View.VISIBLE);
					feed_delete_comment.setOnClickListener(new View.OnClickListener() {

						public void onClick(View paramView) {

							MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);
							final MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
								.setMessage(getString(R.string.bottle_txt_delete_comment_tips))
								.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										// Confirming hands event 29 with this comment's id to
										// UICore.eventTask.
										UICore.eventTask(BottleDetailActivity.this,BottleDetailActivity.this, 29, "", message.getCommentid());
									}
								})
								.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
							.create();
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();
						}
					});
				} else {
					feed_delete_comment.setVisibility(View.GONE);
				}
				if (message.getFeed_invisible_enable() == 1) {
					feed_prohibit_look.setVisibility(View.VISIBLE);
					feed_prohibit_look.setOnClickListener(new View.OnClickListener() {

						public void onClick(View paramView) {

							MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);
							final MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
									.setMessage(getString(R.string.bottle_txt_prohibit_look_tips))
									.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Confirming hands event 27 with the entry author's
											// uid to UICore.eventTask.
											UICore.eventTask(BottleDetailActivity.this,BottleDetailActivity.this, 27, "",message.getFeed_uid());
										}
									})
									.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
								.create();
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();

						}
					});
				} else {
					feed_prohibit_look.setVisibility(View.GONE);
				}
			} else {
				comment_content_photo.setVisibility(View.GONE);
				mfeedReplyComment.setVisibility(View.GONE);
				mfeedReplyPhoto.setVisibility(View.GONE);
				
				feed_reply_comment.setVisibility(View.GONE);
				feed_prohibit_look.setVisibility(View.GONE);
				feed_report_comment.setVisibility(View.GONE);
				feed_delete_comment.setVisibility(View.GONE);
				mLink.setVisibility(View.VISIBLE);
			}

			// Rows are added in list order. Each handler keeps its own final message, so clicks
			// act on the entry they were built for.
			mFeedCommentContent.addView(convertView);
			mFeedCommentContent.invalidate();
		}
	}

	@Override
	protected void onDestroy() {
		// super.onDestroy runs first, and the map bitmap and the push receiver are released after
		// it.
		super.onDestroy();
		// The bitmap is recycled and the field cleared so it cannot be used after destruction.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The catch keeps onDestroy from failing in that case.
		try {
			if (receiver != null)
				unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * 初始化星球菜单
     */
    private void initSateMenu() {
        // 初始化星球菜单
        SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
        // The menu is shown on this screen, and how far its items spread depends on CanvasWidth.
        menu.setVisibility(View.VISIBLE);
        // 按屏幕宽度设置菜单项展开距离
        if (CanvasWidth >= 1080) {
            menu.setSatelliteDistance(380);
        } else if (CanvasWidth >= 720) {
            menu.setSatelliteDistance(280);
        } else if (CanvasWidth >= 480) {
            menu.setSatelliteDistance(200);
        } else {
            menu.setSatelliteDistance(100);
        }
        List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
        
        items.add(new SatelliteMenuItem(105,// 上传照片
                R.drawable.menu_uploadphoto));
        items.add(new SatelliteMenuItem(103, // 换照片
                R.drawable.menu_exphoto));
        items.add(new SatelliteMenuItem(102, // 捞取瓶子
                R.drawable.menu_gainbt));
        items.add(new SatelliteMenuItem(101, // 发送瓶子
                R.drawable.menu_sendbt));
        items.add(new SatelliteMenuItem(106, // 一触即发
                R.drawable.menu_wematch));
        menu.addItems(items);
        menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
            @Override
            public void eventOccured(int id) {
                switch (id) {
                    case 101:// 发送瓶子
                        // Each choice waits half a second on a new thread before acting.
                        // Activities are started directly from that thread, while the two dialog
                        // choices post their Runnable to handler so the dialog is built on the
                        // main thread.
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    Intent intent = new Intent(
                                            BottleDetailActivity.this,
                                            ChooseBottleActivity.class);
                                    intent.putExtra("type", "throw");// 发送瓶子
                                    startActivity(intent);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case 102:// 捞取瓶子
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    Intent intent = new Intent(
                                            BottleDetailActivity.this,
                                            ChooseBottleActivity.class);
                                    intent.putExtra("type", "try");// 捞瓶子
                                    startActivity(intent);
                                    
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case 105:// 上传照片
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
                    case 103:// 换照片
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
                    case 104:// 找朋友聊瓶子
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
                                    LoginUserInfoEntry loginUserInfoEntry = loginUserInfoTable
                                            .getLoginUserInfo(AppContext
                                                    .getInstance()
                                                    .getLogin_uid());
                                    if (loginUserInfoEntry
                                            .getBasicinfo_fullfill() == 0) {// 用户个人信息没填写
                                        handler.sendEmptyMessage(100);
                                    } else {
                                        Intent intent = new Intent(
                                                BottleDetailActivity.this,
                                                ChooseFriendActivity.class);
                                        intent.putExtra(
                                                "choose_friend_type",
                                                2);
                                        startActivity(intent);
                                    }
                                    
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                
                            }
                        }.start();
                        break;
                    case 106:// 一触即发
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    Intent intent = new Intent(
                                            BottleDetailActivity.this,
                                            ChooseBottleActivity.class);
                                    intent.putExtra("type", "match");// 匹配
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
    
    /**
     * 消息菜单
     */
    public void doMessageAction() {
        
        Context dialogContext = new ContextThemeWrapper(this,
                android.R.style.Theme_Light);
        // 列表显示值
        String[] item = new String[2];
        // A positive count is put in front of the label, so 3 new notices read as "3" followed by
        // the notice-list label; with no count, the bare label shows. Item 0 opens notices and
        // item 1 opens messages.
        if (newNoticeCount > 0) {
            item[0] = newNoticeCount + getString(R.string.bottle_txt_notice_list);
        }else{
            item[0] = getString(R.string.bottle_txt_notice_list); 
        }
        if (newMessageCount > 0) {
            item[1] = newMessageCount + getString(R.string.bottle_txt_message_list);
        }else{
            item[1] = getString(R.string.bottle_txt_message_list);
        }
        MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext)
                .setTitle(R.string.system_info);
        builder.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {// 系统消息
                    Intent i = new Intent(BottleDetailActivity.this,
                            NoticeListActivity.class);
                    startActivity(i);
                } else {// 瓶子消息
                    Intent i = new Intent(BottleDetailActivity.this,
                            MessageListActivity.class);
                    startActivity(i);
                }
            }
        });
        MenuDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        
    }

    /**
     * 发现菜单
     */
    public void doFeedsAction(){
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        
        // Only positive counts become items, in a fixed order, so an item's index depends on which
        // counts are set. With every count at 0 the menu is empty.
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
            choices.add(newPicFeedCount + getString(R.string.photo_txt_new_picfeed));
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
        
        final String[] items = choices.toArray(new String[choices.size()]);
        MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Because indexes shift, the choice is found by searching for each label's text
                // inside the item. The checks run in this order, so an item containing another
                // label's text goes to the earlier branch. items and choices hold the same
                // strings, so the last two checks read the same text.
                if (items[which].indexOf(getString(R.string.bottle_txt_new_bottle_feed))!=-1){//瓶子新动态
                    Intent intent = new Intent(BottleDetailActivity.this, HomeActivity.class);
                    // The bottle fragment's static mode and the app-wide refresh and tab flags are
                    // set before HomeActivity starts, so they are already in place when it opens.
                    BottleFragment.mode = 1;
                    AppContext.getInstance().setRefreshBottleTimeline(true);
                    AppContext.getInstance().setCurrentItem(1);
                    startActivity(intent);
                }else if (items[which].indexOf(getString(R.string.bottle_txt_new_exchange_feed))!=-1){//换友新请求
                    Intent intent = new Intent(BottleDetailActivity.this, HomeActivity.class);
                    ExchangeFragment.mode = 0;
                    AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
                    AppContext.getInstance().setCurrentItem(0);
                    startActivity(intent);
                }else if (items[which].indexOf(getString(R.string.bottle_txt_notice_list))!=-1){//系统消息
                    Intent i = new Intent(BottleDetailActivity.this, NoticeListActivity.class);
                    startActivity(i);
                }else if (items[which].indexOf(getString(R.string.bottle_txt_message_list))!=-1){//瓶子消息
                    Intent i = new Intent(BottleDetailActivity.this, MessageListActivity.class);
                    startActivity(i);
                }else if (items[which].indexOf(getString(R.string.bottle_txt_new_maybe_kown))!=-1){//发现新朋友
                    Intent intent = new Intent(BottleDetailActivity.this, BottleFriendActivity.class);
                    intent.putExtra("from_type", 2);
                    startActivity(intent);
                }else if (choices.get(which).indexOf(getString(R.string.photo_txt_new_picfeed))!=-1){//发现新的晒照
                    Intent intent = new Intent(BottleDetailActivity.this, HomeActivity.class);
                    AppContext.getInstance().setCurrentItem(2);
                    PhotoTimelineFragment.mode = 0;
                    AppContext.getInstance().setPhotoTimelineAllRefresh(true);
                    startActivity(intent);
                }else if (choices.get(which).indexOf(getString(R.string.task_txt_new))!=-1){//新任务
                    Intent intent = new Intent(BottleDetailActivity.this, TaskActivity.class);
                    startActivity(intent);
                }
            }
        });
        MenuDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * 更新系统消息提醒
     */
    public void pushNoticeUpdateUI() {
        
        // The bar shows when any count is positive, with the sum as its number. For example, 2 new
        // messages and 1 notice show 3, together with the latest message text and avatar.
        if (newBottleFeedCount+newExchangeFeedCount+newMessageCount+newNoticeCount+newMaybeKownCount+newPicFeedCount+new_task_count > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            contentView.setText(message_content);
            btnCount.setText(String.valueOf(newBottleFeedCount+newExchangeFeedCount+newMessageCount+newNoticeCount+newMaybeKownCount+newPicFeedCount+new_task_count));
            imageLoader.displayImage(message_avatar, avatarView,
                    Utility.getOptions_big_avatar(),
                    Utility.getImageLoadingListenerInstance());
            
        } else {
            bottomLayout.setVisibility(View.GONE);
            
        }
    }
    
    /**
     * 选择瓶子行为
     * @param items
     * @param locationSelected
     * @param bottleId
     */
    private void chooseAction(String[] items,
            final int locationSelected,// 位置选择定位id
            final int bottleId) {
        
        Context dialogContext = new ContextThemeWrapper(this,
                android.R.style.Theme_Light);
        MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext).setTitle(
                R.string.system_info);
        // which 0 opens the quick-send editor with the current position, and 1 opens the throw
        // settings. Any other index, present only when locationSelect was above 1, opens the
        // location chooser with locationSelect.
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                // 快速编辑
                if (which == 0) {
                    Intent intent = new Intent(BottleDetailActivity.this,
                            ExpandEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from_type", "send_bt_quick");
                    bundle.putInt("bttype_id", bottleId);
                    bundle.putDouble("bt_geo_lng", AppContext.getInstance()
                            .getLongitude());
                    bundle.putDouble("bt_geo_lat", AppContext.getInstance()
                            .getLatitude());
                    
                    bundle.putString("return_type", BottleDetailActivity.class.getSimpleName());
                    
                    intent.putExtras(bundle);
                    
                    startActivity(intent);
                } else if (which == 1) {// 扔瓶子设置界面
                    
                    Intent i = new Intent(BottleDetailActivity.this,
                            ThrowBottleSettingActivity.class);
                    i.putExtra("bttype_id", bottleId);
                    i.putExtra("bt_geo_lng", AppContext.getInstance()
                            .getLongitude());
                    i.putExtra("bt_geo_lat", AppContext.getInstance()
                            .getLatitude());
                    startActivity(i);
                    
                } else {// 地址信息编辑界面 选择地点
                    
                    Intent intent = new Intent(BottleDetailActivity.this,
                            ChooseLocationTabsActivity.class);
                    intent.putExtra("type", "throw");
                    intent.putExtra("bottleId", bottleId);
                    intent.putExtra("locationSelect", locationSelected);// 位置选择定位id
                    
                    startActivity(intent);
                }
            }
        });
        MenuDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        
    }
    
    /**
     * 根据位置id删除位置信息
     * 
     * @param objtype
     * @param objid
     */
    private void deleteLocation(String objtype, String objid) {
        StringBuffer sb = new StringBuffer("https://203.0.113.10/openapi/delete_location.json");
        sb.append("?clitype=2");
        sb.append("&language=" + AppContext.language);
        sb.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        sb.append("&login_token=" + AppContext.getInstance().getLogin_token());
        sb.append("&objtype=" + objtype);
        sb.append("&objid=" + objid);
        ServiceUtils.dout("deleteLocation objtype:" + objtype + " objid:" + objid);
        try {
            // A null reply makes the JSONObject constructor throw; the exception is caught, so no
            // message is posted. A success of 1 posts 102, which reloads the list for the current
            // mode; otherwise 103 shows errmsg.
            String result = HttpUtils.doGet(sb.toString());
            ServiceUtils.dout("deleteLocation result:" + result);
            JSONObject body = (new JSONObject(result))
                    .getJSONObject("results");
            
            int success = body.getInt("success");
            String errmsg = body.getString("errmsg");
            String successmsg = body.getString("successmsg");
            if (success == 1) {
                Message msg = handler.obtainMessage(102, successmsg);
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage(103, errmsg);
                handler.sendMessage(msg);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Builds the more menu from a fresh layout on each call and reads bottleInfoEntry for every
	 * flag, so it needs a loaded entry. Each visible entry dismisses the menu before it acts.
	 */
	private void showMoreMenu() {
		LinearLayout tabView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.bottle_more_menu, null);

		mdialog = new MenuDialog.Builder(BottleDetailActivity.this)
				.setTitle(R.string.system_info)
				.setContentView(tabView)
				.create();
		mdialog. setCanceledOnTouchOutside(true); 
	
	    TextView tv_detail = (TextView) tabView.findViewById(R.id.bt_check_bottle);
        TextView tv_comment = (TextView) tabView.findViewById(R.id.bt_comment);
        TextView tv_poke = (TextView) tabView.findViewById(R.id.bt_poke);
        TextView tv_copy = (TextView) tabView.findViewById(R.id.bt_copy);
        TextView tv_forward = (TextView) tabView.findViewById(R.id.bt_forward);
        TextView tv_recommend = (TextView) tabView.findViewById(R.id.bt_recommend);
        TextView bt_share_to_weixin_friend = (TextView) tabView.findViewById(R.id.bt_share_to_weixin_friend);
        TextView bt_share_to_weixin_circle = (TextView) tabView.findViewById(R.id.bt_share_to_weixin_circle);
        TextView bt_share_to_QQ = (TextView) tabView.findViewById(R.id.bt_share_to_QQ);
        TextView tv_drop = (TextView) tabView.findViewById(R.id.bt_drop);
        TextView tv_delete = (TextView) tabView.findViewById(R.id.bt_delete);
        TextView tv_report = (TextView) tabView.findViewById(R.id.bt_report);
        
 		// In type 1 the first entry switches to the location view and appears only when
 		// bt_showaddress is 1. In type 2 it is relabelled to switch back to the bottle view.
 		if(type==1){
	      if (bottleInfoEntry.getBt_showaddress() == 1) {
      		tv_detail.setVisibility(View.VISIBLE);
				  tv_detail.setText(getString(R.string.bottle_txt_menu_location_detail));	
				}else{
      		tv_detail.setVisibility(View.GONE);
				}
	    }else{
      	tv_detail.setText(getString(R.string.bottle_txt_menu_bottle_detail));
		}
      		tv_detail.setOnClickListener(new View.OnClickListener() {
			 		@Override
					public void onClick(View paramView)
					{
			   		mdialog.dismiss();
				    // Either branch starts a new instance of this activity in the other mode
				    // instead of switching this one.
				    if(type == 1){
				    	page = 1;
		  			 	Intent intent_favor = new Intent(BottleDetailActivity.this, BottleDetailActivity.class);
						  intent_favor.putExtra("btid", btId);
						  intent_favor.putExtra("type", 2);
							startActivity(intent_favor);
					}else if(type == 2){
				    	page = 1;
		  			 	Intent intent_favor = new Intent(BottleDetailActivity.this, BottleDetailActivity.class);
						  intent_favor.putExtra("btid", btId);
						  intent_favor.putExtra("type", 1);
							startActivity(intent_favor);
					}

				}
        });
        tv_comment.setOnClickListener(new View.OnClickListener() {
					public void onClick(View paramView) {
					mdialog.dismiss();
				  // type is set to 1 so the reload after the reply renders in comment mode.
				  type = 1;
			  	Intent intent_comment = new Intent(BottleDetailActivity.this, ExpandEditActivity.class);
			  	Bundle budle_comment = new Bundle();
		  		budle_comment.putString("from_type", "reply_bt");
		  		budle_comment.putInt("bttype_id", btId);	
			  	intent_comment.putExtras(budle_comment);
			  	startActivityForResult(intent_comment, 0);
				}
				});
        // Poking is offered only on another user's bottle. Poke type 1 targets a bottle, with btId
        // as objid.
        if(AppContext.getInstance().getLogin_uid() != bottleInfoEntry.getBt_uid()){
        	tv_poke.setVisibility(View.VISIBLE);
        	tv_poke.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    	    		mdialog.dismiss();
    	    		type = 1;
            Intent pokeintent = new Intent(BottleDetailActivity.this,PokeActivity.class);
            pokeintent.putExtra("type", 1);
            pokeintent.putExtra("objid", btId);
            pokeintent.putExtra("return_type", BottleDetailActivity.class.getSimpleName());
            startActivity(pokeintent);
    			}
    				});
        }else{
        	tv_poke.setVisibility(View.GONE);
        	
        }
        // bt_allow_spread controls forwarding to friends here and also the recommend and share
        // entries below.
        if(bottleInfoEntry.getBt_allow_spread() == 1 ){
        	tv_forward.setVisibility(View.VISIBLE);
        	tv_forward.setOnClickListener(new View.OnClickListener() {
		  			public void onClick(View paramView) {			
						mdialog.dismiss();
						Intent intent_chooseMessage = new Intent(BottleDetailActivity.this, ChooseFriendActivity.class);
					  Bundle budle_chooseMessage = new Bundle();
					  budle_chooseMessage.putInt("choose_friend_type", 4);
						budle_chooseMessage.putInt("bttype_id",btId);
						budle_chooseMessage.putString("return_type",BottleDetailActivity.class.getSimpleName());	
						intent_chooseMessage.putExtras(budle_chooseMessage);
						startActivity(intent_chooseMessage);
					
					}
        		});
        }else{
        	tv_forward.setVisibility(View.GONE);
        }
        // Copying opens the editor in copymanual_bt mode for a result, with request code 0.
        if(bottleInfoEntry.getBt_copy_enable() == 1 ){
        	tv_copy.setVisibility(View.VISIBLE);
        	tv_copy.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {			
							mdialog.dismiss();
							Intent intent_copymanual = new Intent(BottleDetailActivity.this, ExpandEditActivity.class);
						  Bundle budle_copymanual = new Bundle();
			  	    budle_copymanual.putString("from_type", "copymanual_bt");
						budle_copymanual.putInt("bttype_id",btId);
						intent_copymanual.putExtras(budle_copymanual);
						startActivityForResult(intent_copymanual, 0);				
					}
        		});
        }else{
        	tv_copy.setVisibility(View.GONE);
        }

        if(bottleInfoEntry.getBt_allow_spread() == 1 ){
            tv_recommend.setVisibility(View.VISIBLE);
            tv_recommend.setOnClickListener(new View.OnClickListener() {
				    	public void onClick(View paramView) {
							mdialog.dismiss();
							Intent intent_moreTrans = new Intent(BottleDetailActivity.this, ExpandEditActivity.class);
						  Bundle budle_moreTrans = new Bundle();
						  budle_moreTrans.putString("from_type", "transmit_bt");
						  budle_moreTrans.putInt("bttype_id",btId);
						  intent_moreTrans.putExtras(budle_moreTrans);
							startActivityForResult(intent_moreTrans, 0);				
							}
        				});

            bt_share_to_weixin_friend.setVisibility(View.VISIBLE);
            bt_share_to_weixin_circle.setVisibility(View.VISIBLE);
            bt_share_to_QQ.setVisibility(View.VISIBLE);
            
            bt_share_to_weixin_friend.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
      		  		mdialog.dismiss();
      		  		if (!TextUtils.isEmpty(bottleInfoEntry.getBt_smallpic())) {
      		  			// The thumbnail comes from the memory-cache entry for the small picture at
      		  			// 180x180 and is scaled to 100x100 for the message. Nothing is shared when
      		  			// the bottle has no small picture.
      		  			ImageSize targetSize = new ImageSize(180, 180);
      		  			String memoryCacheKey = MemoryCacheUtil.generateKey(bottleInfoEntry.getBt_smallpic(), targetSize);
      		  			Bitmap bmp = imageLoader.getMemoryCache().get(memoryCacheKey);
      		  			byte[] tempBytes = ServiceUtils.BitmapTobytes(ThumbnailUtils.extractThumbnail(bmp, 100, 100));
      		  			String url = "http://203.0.113.10/weixin_bottle.php?u="+bottleInfoEntry.getBt_uid()+"&b="+btId+"&fu="+AppContext.getInstance().getLogin_uid();
      					// The friend button sends scene 0 and the circle button below sends scene
      					// 1. Title and description are the entry's forward fields, and the link
      					// carries the owner uid, btId and the viewer uid.
      					shareToWeixinFriend(tempBytes, bottleInfoEntry.getForward_title(),bottleInfoEntry.getForward_desc(),url,0);
      		  		}
      			}
            });

            bt_share_to_weixin_circle.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
      		  		mdialog.dismiss();
      		  		if (!TextUtils.isEmpty(bottleInfoEntry.getBt_smallpic())) {
      		  			ImageSize targetSize = new ImageSize(180, 180);
      		  			String memoryCacheKey = MemoryCacheUtil.generateKey(bottleInfoEntry.getBt_smallpic(), targetSize);
      		  			Bitmap bmp = imageLoader.getMemoryCache().get(memoryCacheKey);
      		  			byte[] tempBytes = ServiceUtils.BitmapTobytes(ThumbnailUtils.extractThumbnail(bmp, 100, 100));

      		  			String url = "http://203.0.113.10/weixin_bottle.php?u="+bottleInfoEntry.getBt_uid()+"&b="+btId+"&fu="+AppContext.getInstance().getLogin_uid();
      					shareToWeixinFriend(tempBytes, bottleInfoEntry.getForward_title(),bottleInfoEntry.getForward_desc(),url,1);
      		  		}
      			}
            });
            bt_share_to_QQ.setOnClickListener(new View.OnClickListener() {
            	public void onClick(View v) {
      		  		mdialog.dismiss();
	
      		  			// The QQ share passes the small picture's URL instead of bytes, so it does
      		  			// not need the cached bitmap.
      		  			String url = "http://203.0.113.10/weixin_bottle.php?u="+bottleInfoEntry.getBt_uid()+"&b="+btId+"&fu="+AppContext.getInstance().getLogin_uid();
      					shareToQQ(bottleInfoEntry.getForward_title(),bottleInfoEntry.getForward_desc(),url,bottleInfoEntry.getBt_smallpic());
      
      			}
            });
        }else{
            tv_recommend.setVisibility(View.GONE);
        }

			if(bottleInfoEntry.getBt_drop_enable() == 1 ){
        	tv_drop.setVisibility(View.GONE);
        	tv_drop.setOnClickListener(new View.OnClickListener() {
		  			public void onClick(View paramView) {			
						mdialog.dismiss();
						MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);	
						
						final MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
						.setMessage(getString(R.string.bottle_txt_drop_bottle_tips))
						.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Event 23 drops the bottle, and a successful drop returns to
								// HomeActivity.
								UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 23, "", null);
							}
						})
						.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
						.create();
			
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
				}
        	});
        }else{
        	tv_drop.setVisibility(View.GONE);
        }
		    
        if(bottleInfoEntry.getBt_delete_enable() == 1 ){
        	tv_delete.setVisibility(View.GONE);
        	tv_delete.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {			
						mdialog.dismiss();
						MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);		
						final MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
						.setMessage(getString(R.string.bottle_txt_delete_bottle_tips))
						.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Event 25 deletes the bottle, and a success ends the same way as
								// a drop.
								UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 25, "", null);
							}
						})
						.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
						.create();
			
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					} 
        		});
        }else{
        	tv_delete.setVisibility(View.GONE);}
		    
			if(bottleInfoEntry.getBt_report_enable() == 1 ){
        	tv_report.setVisibility(View.GONE);
        	tv_report.setOnClickListener(new View.OnClickListener() {
						public void onClick(View paramView) {			
						mdialog.dismiss();
						MenuDialog.Builder alert = new MenuDialog.Builder(BottleDetailActivity.this);		
						final MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
						.setMessage(getString(R.string.bottle_txt_report_and_delete_bottle_tips))
						.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();			
								//举报类型
								chooseReportAction(0);
							}
						})
						.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
						.create();
			
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					} 
        		});
        }else{
        	tv_report.setVisibility(View.GONE);}
		    
        // Shown only after every entry's visibility and listener has been set.
        mdialog.show();
  }
	/**
	 * 选择举报的操作类型
	 */
	private void chooseReportAction(final int objtype) {
		
		Context dialogContext = new ContextThemeWrapper(BottleDetailActivity.this, android.R.style.Theme_Light);
		
		// Report types come from the local table, and the menu index maps directly onto the list,
		// so the id sent is that of reportlList at the chosen index. With no rows the menu is
		// empty.
		ReportTypeTable reTable = new ReportTypeTable();
		final ArrayList<ReportTypes> reportlList = reTable.getBottleNetTypes();
		String[] choices = new String[reportlList.size()];
		for(int i = 0 ; i< reportlList.size(); i++){
			choices[i] = reportlList.get(i).getReporttype_name();
		}
		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
		.setTitle(R.string.system_info)
		.setItems(choices, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int whichButton) {				
					dialog.dismiss();
					// objtype 0 reports the bottle through event 26. objtype 1 reports the comment
					// held in commentId through event 28.
					if(objtype == 0){
					 UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 26, "", reportlList.get(whichButton).getReporttypeid());
					}else if(objtype == 1) {
					 UICore.eventTask(BottleDetailActivity.this, BottleDetailActivity.this, 28, "", reportlList.get(whichButton).getReporttypeid());
					  }
				}
		})
		.create();
			
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Favourites (optype 1) or unfavourites (optype 0) the bottle, with type fixed at 0 and btId
	 * as objid. A success of 1 posts 22, which toasts and reloads. A failure posts 14 with errmsg,
	 * and a null reply posts nothing.
	 */
	private void favorBottleOperation(final int btId,final int optype){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/favor_op.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&type="+0);
		url.append("&optype="+optype);
		url.append("&objid="+btId);
		// the login token is left out of the log
		ServiceUtils.dout("favorBottleOperation url:"+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
		try {
			String results = HttpUtils.doGet(url.toString());
			
			ServiceUtils.dout("favorBottleOperation result:"+ results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(22, successmsg);// 请求成功并提示
					handler.sendMessage(message);
				}	else {
					Message message = handler.obtainMessage(14, errmsg);// 请求失败并提示
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Discards the bottle. Success posts 23, which leaves for HomeActivity. Failure posts 24 with
	 * errmsg, and a null reply posts nothing.
	 */
	private void dropBottle(final int btId){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/discard_bt.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&btid="+btId);
		// the login token is left out of the log
		ServiceUtils.dout("dropBottle url:"+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
		try {
			String results = HttpUtils.doGet(url.toString());
			
			ServiceUtils.dout("dropBottle result:"+ results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(23, successmsg);// 请求成功并提示
					handler.sendMessage(message);
				}	else {
					Message message = handler.obtainMessage(24, errmsg);// 请求失败并提示
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}
	
	/**
	 * Handles the reply the same way as dropBottle, including messages 23 and 24, but sends the
	 * delete request. Its log lines reuse the dropBottle label.
	 */
	private void deleteBottle(final int btId){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/delete_bt.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&btid="+btId);
		// the login token is left out of the log
		ServiceUtils.dout("dropBottle url:"+url.toString().replace("&login_token="+AppContext.getInstance().getLogin_token(), ""));
		try {
			String results = HttpUtils.doGet(url.toString());
			
			ServiceUtils.dout("dropBottle result:"+ results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(23, successmsg);// 请求成功并提示
					handler.sendMessage(message);
				}	else {
					Message message = handler.obtainMessage(24, errmsg);// 请求失败并提示
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		

	}

    /**
     * Marks a picture as personal (optype 1) or not (optype 0). commentid is 0 for the bottle's
     * own picture and the comment's id for a comment picture. Success posts 22 to reload, and
     * failure posts 24.
     */
    private void set_btpic_personal(int btid, int commentid, int optype) {

        StringBuffer url = new StringBuffer(
                "https://203.0.113.10/openapi/set_btpic_personal.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&btid=" + btid);
        url.append("&commentid=" + commentid);
        url.append("&optype=" + optype);

        // the login token is masked in the log
        ServiceUtils.dout("set_btpic_personal url:"
                + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("set_btpic_personal result:" + results);
            if (results != null) {
                JSONObject resultObj = new JSONObject(results)
                        .getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(
                            22, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(
                            24, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first parameter is the id of the reported object: btId for the bottle, or the commentId
     * field for a comment. A successful bottle report posts 106 and closes the screen, while a
     * successful comment report posts 22 and reloads. Failure posts 24.
     */
    private void reportBottle(int btId, int report_type, int objtype) {
        StringBuffer url = new StringBuffer(
                "https://203.0.113.10/openapi/report_op.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&report_type=" + report_type);
        url.append("&objtype=" + objtype);
        url.append("&objid=" + btId);

        ServiceUtils.dout("reportBottle url:"
                + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("reportBottle result:" + results);
            if (results != null) {
                JSONObject resultObj = new JSONObject(results)
                        .getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    if (objtype == 0) {
                        Message message = handler.obtainMessage(
                                106, successmsg);
                        handler.sendMessage(message);
                    } else {
                        Message message = handler.obtainMessage(
                                22, successmsg);
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = handler.obtainMessage(
                            24, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the hide request for the user ouid on this bottle. Success reloads through 22, and
     * failure posts 24 with errmsg.
     */
    private void invisibleBottle(int btId, int ouid) {
        StringBuffer url = new StringBuffer(
                "https://203.0.113.10/openapi/invisible_bt.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);
        url.append("&btid=" + btId);

        ServiceUtils.dout("invisibleBottle url:"
                + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("invisibleBottle result:" + results);
            if (results != null) {
                JSONObject resultObj = new JSONObject(results)
                        .getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(
                            22, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(
                            24, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes one comment by id. Success posts 22, which toasts and reloads the whole screen and
     * so removes the row. Failure posts 24.
     */
    private void deleteBtcomment(int commentid) {
        StringBuffer url = new StringBuffer(
                "https://203.0.113.10/openapi/delete_btcomment.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&commentid=" + commentid);

        ServiceUtils.dout("deleteBtcomment url:"
                + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("deleteBtcomment result:" + results);
            if (results != null) {
                JSONObject resultObj = new JSONObject(results)
                        .getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(
                            22, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(
                            24, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the link in a webpage message with the title, description and thumbnail bytes, and
     * sends it through api with the given scene. Exceptions while the request is built or sent are
     * only printed.
     */
    public void shareToWeixinFriend(byte[] image, String title,
                                    String description, String url, int scene) {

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
            req.scene = scene;
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Makes a request tag from the type and the current time in milliseconds: "webpage" at 12345
     * ms gives "webpage12345". A null type gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis())
                : type + System.currentTimeMillis();
    }


    /**
     * The bundle keys are the ones QQShare reads. The listener only logs cancel, completion and
     * error.
     */
    public void shareToQQ(String title, String description, String url, String pic_url) {
        final Bundle bundle = new Bundle();
        // 这条分享消息被好友点击后的跳转URL。
        bundle.putString("targetUrl", url);
        // 分享的标题。
        bundle.putString("title", title);
        // 分享的图片URL
        bundle.putString("imageUrl", pic_url);
        // 分享的消息摘要
        bundle.putString("summary", description);
        // 应用名称
        bundle.putString("appName", "YOUR_QQ_APP_ID");
        mQQShare.shareToQQ(BottleDetailActivity.this, bundle, new IUiListener() {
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

    /**
     * Decodes an image Uri off the main thread, bounded by imageWidth and imageHeight, under a
     * cancelable spinner. Cancelling the dialog cancels the task, and AsyncTask then calls
     * onCancelled instead of onPostExecute, so no image is set.
     */
    class DownloadAsync extends AsyncTask<Uri, Void, Bitmap> implements
            DialogInterface.OnCancelListener {

        ProgressDialog mProgress;
        private Uri mUri;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgress = new ProgressDialog(BottleDetailActivity.this);
            mProgress.setIndeterminate(true);
            mProgress.setCancelable(true);
            mProgress.setMessage("Loading image...");
            mProgress.setOnCancelListener(this);
            mProgress.show();
        }

        @Override
        protected Bitmap doInBackground(Uri... params) {
            // mUri is kept for onPostExecute, which passes it to setImageURI or names it in the
            // failure toast.
            mUri = params[0];
            ImageLoader.ImageSizes sizes = new ImageLoader.ImageSizes();
            return DecodeUtils.decode(BottleDetailActivity.this, mUri,
                    imageWidth, imageHeight, sizes);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (mProgress.getWindow() != null)
                mProgress.dismiss();

            if (result != null) {
                setImageURI(mUri, result);
            } else {
                Toast.makeText(BottleDetailActivity.this,
                        "Failed to load image " + mUri, Toast.LENGTH_SHORT)
                        .show();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            Log.i(TAG, "onProgressCancel");
            cancel(true);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            Log.i(TAG, "onCancelled");
        }
    };


    /**
     * Copies the counts and the preview from each "push" broadcast into the fields and repaints
     * the bar. A key missing from the extras reads as 0 or null. With no extras at all, nothing
     * changes.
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

    /**
     * Adapter for the horizontal like strip. A null or empty list reports 0 items and getItem
     * returns null, and every item id is 0.
     */
    public class GridLikeAdapter extends BaseAdapter {

        // 上下文
        private Context context;
        // 图片数据
        private List<BottleLikeEntry> arrayList;


        // 构造方法
        public GridLikeAdapter(Context context, List<BottleLikeEntry> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (arrayList != null && arrayList.size() > 0)
                count = arrayList.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            BottleLikeEntry entry = null;
            if (arrayList != null && arrayList.size() > 0)
                entry = arrayList.get(position);

            return entry;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.bottle_like_avatar_listitem, null);

                holder.mheadView = (ImageView) convertView
                        .findViewById(R.id.head_photo);
                holder.mLikeView = (ImageView) convertView.findViewById(R.id.like_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BottleLikeEntry item = (BottleLikeEntry) getItem(position);
            imageLoader.displayImage(item.getLike_avatar(), holder.mheadView,
                    Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
            // Like type 1 shows the red badge, 2 shows the black one, and any other value hides
            // it. Rows are recycled, so the badge is set on every call.
            switch (item.getLike_type()) {
                case 1:
                    holder.mLikeView.setVisibility(View.VISIBLE);
                    holder.mLikeView.setImageResource(R.drawable.like_red2);
                    break;
                case 2:
                    holder.mLikeView.setVisibility(View.VISIBLE);
                    holder.mLikeView.setImageResource(R.drawable.like_black2);
                    break;
                default:
                    holder.mLikeView.setVisibility(View.GONE);
                    break;
            }
            return convertView;
        }

        class ViewHolder {
            ImageView mheadView;
            ImageView mLikeView;
        }

    }

    /**
     * Text-only adapter for the poke and space menus. The first row gets a blue background with
     * white text and the others the plain background with black text. Both are set on every call
     * because rows are recycled.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.menu_list_item, null);
                holder = new ViewHolder();
                holder.tv_poke_title = (TextView) convertView
                        .findViewById(R.id.tv_menu_title);
                convertView.setTag(holder);
            }
            if (position == 0) {
                holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg_blue);
                holder.tv_poke_title.setTextColor(getResources().getColor(
                        android.R.color.white));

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
     * Replays an editor session on the full-size source: it loads the image, applies each stored
     * action in cursor order, saves to dstPath_, copies the EXIF data, and then unloads and
     * disposes the engine. The progress callback receives the cursor position and the total, or -1
     * while saving.
     */
    private class HDAsyncTask extends AsyncTask<Cursor, Integer, MoaHD.Error> {
        ProgressDialog progress_;
        Uri uri_;
        String dstPath_, session_;
        ExifInterfaceWrapper exif_;

        public HDAsyncTask(Uri source, String destination, String session_id) {
            super();
            uri_ = source;
            dstPath_ = destination;
            session_ = session_id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progress_ = new ProgressDialog(BottleDetailActivity.this);
            progress_.setIndeterminate(true);
            progress_.setTitle("Processing Hi-res image");
            progress_.setMessage("Loading image...");
            progress_.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress_.setCancelable(false);
            progress_.show();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            int index = values[0];
            int total = values[1];

            String message;
            // The position is zero-based, so the third of five actions reads "Applying action 3 of
            // 5".
            if (index == -1)
                message = "Saving image...";
            else
                message = "Applying action " + (index + 1) + " of " + total;

            progress_.setMessage(message);
            Log.d(TAG, index + "/" + total + ", message: " + message);
        }

        @Override
        protected MoaHD.Error doInBackground(Cursor... params) {
            MoaHD.Error result = MoaHD.Error.UnknownError;

            Cursor cursor = params[0];
            if (cursor != null) {
                MoaHD moa = new MoaHD();

                // 1 - load the image
                result = loadImage(moa);

                Log.d(TAG, "moa.load: " + result.name());

                // 2 - if loaded
                if (result == MoaHD.Error.NoError) {
                    // total_actions is the cursor's row count and is used only in the progress
                    // text.
                    int total_actions = cursor.getCount();
                    Log.d(TAG, "total actions: " + total_actions);

                    // loop through all the actions and execute them
                    if (cursor.moveToFirst()) {
                        do {
                            publishProgress(cursor.getPosition(),
                                    total_actions);
                            FeatherContentProvider.ActionsDbColumns.Action action =
                                    FeatherContentProvider.ActionsDbColumns.Action.Create(cursor);
                            if (action != null) {
                                Log.d(TAG, "executing: " + action.id + "("
                                        + action.session_id + " on "
                                        + action.ctime + ") = "
                                        + action.getActions());
                                moa.applyActions(action.getActions());
                            } else {
                                Log.e(TAG,
                                        "Woa, something went wrong! Invalid action returned");
                            }

                        } while (cursor.moveToNext());
                    }

                    publishProgress(-1, -1);

                    // The save runs even when some rows gave no action. A save error is logged
                    // here.
                    result = moa.save(dstPath_);
                    Log.d(TAG, "moa.save: " + result.name());

                    if (result != MoaHD.Error.NoError) {
                        Log.e(TAG, "failed to save the image to " + dstPath_);
                    }
                    // exif_ is set only when loadImage found a real file path.
                    if (exif_ != null) {
                        saveExif(exif_, dstPath_);
                    }
                } else {
                    Log.e(TAG, "Failed to load file");
                }

                // The cursor is closed here, and the engine is unloaded and disposed afterwards.
                // The value returned is the one unload gives.
                cursor.close();

                result = moa.unload();
                Log.d(TAG, "moa.unload: " + result.name());
                moa.dispose();
            }
            return result;
        }

        /**
         * Copies the source EXIF onto the saved file at dstPath_, then sets Orientation to 0 and
         * writes Software and DateTime. Any IOException is only printed, and the file then keeps
         * no copied tags.
         */
        private void saveExif(ExifInterfaceWrapper originalExif, String filename) {
            ExifInterfaceWrapper newExif = null;

            try {
                newExif = new ExifInterfaceWrapper(dstPath_);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (newExif != null && originalExif != null) {
                originalExif.copyTo(newExif);
                newExif.setAttribute("Orientation", "0");
                newExif.setAttribute("Software",
                        "Aviary 2.1.91");
                newExif.setAttribute("DateTime",
                        ExifInterfaceWrapper.formatDate(new Date()));

                try {
                    newExif.saveAttributes();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(MoaHD.Error result) {
            super.onPostExecute(result);

            if (progress_.getWindow() != null) {
                progress_.dismiss();
            }

            // On success the file goes to the media scanner, the user is offered a viewer for it,
            // and the session is deleted.
            if (result != MoaHD.Error.NoError) {
                Toast.makeText(BottleDetailActivity.this,
                        "There was an error: " + result.name(),
                        Toast.LENGTH_SHORT).show();
            } else {
                updateMedia(dstPath_);

                new AlertDialog.Builder(BottleDetailActivity.this)
                        .setTitle("File saved")
                        .setMessage(
                                "File saved in " + dstPath_
                                        + ". Do you want to see the HD file?")
                        .setPositiveButton(android.R.string.yes,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        Intent intent = new Intent(
                                                Intent.ACTION_VIEW);
                                        String filepath = dstPath_;
                                        if (!filepath.startsWith("file:")) {
                                            filepath = "file://" + filepath;
                                        }
                                        intent.setDataAndType(
                                                Uri.parse(filepath),
                                                "image/jpeg");
                                        startActivity(intent);
                                    }
                                }).setNegativeButton(android.R.string.no, null)
                        .show();

                Log.d(TAG, "delete session: " + session_);
                deleteSession(session_);
            }
        }

        /**
         * Tries the real file path first, which also makes the EXIF copy possible. Without a path
         * it opens a stream on Honeycomb and later, or a file descriptor before that. A failure to
         * open sets FileNotFoundError, and a failed stream decode sets DecodeError.
         */
        private MoaHD.Error loadImage(MoaHD moa) {
            MoaHD.Error result = MoaHD.Error.UnknownError;

            String srcPath = IOUtils.getRealFilePath(
                    BottleDetailActivity.this, uri_);
            if (srcPath != null) {
                try {
                    exif_ = new ExifInterfaceWrapper(srcPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                result = moa.load(srcPath);
            } else {
                if (SystemUtils.isHoneyComb()) {
                    InputStream stream = null;

                    try {
                        stream = getContentResolver().openInputStream(uri_);
                    } catch (Exception e) {
                        result = MoaHD.Error.FileNotFoundError;
                        e.printStackTrace();
                    }

                    if (stream != null) {
                        try {
                            result = moa.load(stream);
                        } catch (Exception e) {
                            result = MoaHD.Error.DecodeError;
                        }
                    } else {
                        Log.e(TAG, "stream is null!");
                    }
                } else {
                    ParcelFileDescriptor fd = null;

                    try {
                        fd = getContentResolver().openFileDescriptor(uri_, "r");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        result = MoaHD.Error.FileNotFoundError;
                    }

                    if (fd != null) {
                        result = moa.load(fd.getFileDescriptor());
                    }
                }
            }
            return result;
        }

    }

}
