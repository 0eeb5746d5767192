/*
 * Shows one user's photo timeline. At the top is a header with the owner's avatar, cover image and
 * album filter. Below it is a paged list of photo rows with like, favor, comment, privacy, paint
 * and share actions, and under that a bar of unread push counts. The HTTP calls live in the
 * methods that execute dispatches by an EXEU_ code; their results reach the views as Messages to
 * handler, whose handleMessage runs on the main thread. The header request runs first and its
 * success starts the timeline load. Row actions store their target in the shared picId and
 * position fields, and a successful action refetches just that row. A cover change passes through
 * camera or gallery, crop and editor results in onActivityResult, sharing picFile and photoUri,
 * and ends in a multipart upload.
 */
package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenu.SateliteClickedListener;
import android.view.ext.SatelliteMenuItem;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aviary.android.feather.FeatherActivity;
import com.aviary.android.feather.library.utils.StringUtils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.MemoryCacheUtil;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.AlbumTitleTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.AlbumEntry;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.MyAlbumEntry;
import com.veldatra.bottle.domain.PhotoFeedEntry;
import com.veldatra.bottle.domain.PhotoHeaderInfo;
import com.veldatra.bottle.domain.BottleLikeEntry;
import com.veldatra.bottle.domain.PhotoTimelineEntry;
import com.veldatra.bottle.domain.PhotoTimelineInfo;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.GetFileSize;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ImageLoader;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.HorizontalListView;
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

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The activity is its own UICore event target (BasicUIEvent), click listener and Handler callback.
 * Server work is dispatched through execute, and view updates arrive through handleMessage on the
 * main thread.
 */
@TargetApi(Build.VERSION_CODES.FROYO) public class PhotoSingleActivity extends BasicActivity implements BasicUIEvent,
		View.OnClickListener, Handler.Callback {
	private static final String TAG = PhotoSingleActivity.class.getSimpleName();
	/**
	 * Request codes for the inline-bitmap, camera and system-crop results. onActivityResult
	 * separates the flows by these values alone, so they must stay distinct from the
	 * REQUEST_CODE_* values and from activity_result_aviary_with_data.
	 */
	private final int activity_result_camara_with_data = 0x3EE;
	private final int activity_result_pick_with_data = 0x3ED;
	private final int activity_result_aviary = 0x3EC;
	private ImageView backView;
	private ImageView moreView;
	private ImageView topbar_footprint;
	private PushBroadcastReceiver receiver;
	private LinearLayout bottomLayout;
	private ImageView avatarView, photo_header, photo_user;
	private TextView contentView;
	private TextView btnCount;
	private Bitmap bitMap;
	private CustomListView listView;
	/**
	 * These are the rows the adapter draws. Each full timeline load replaces the list, load-more
	 * appends to it, and a single-photo refresh replaces one index. It stays null until a timeline
	 * response arrives, and it can still be null if that response has no pics_list, which updateUI
	 * covers with an empty list.
	 */
	private List<PhotoTimelineEntry> photoTimelineList = null;
	/**
	 * Album list from the latest timeline response, handed to each new PhotoSingleAdapter when
	 * updateUI rebuilds it.
	 */
	private List<MyAlbumEntry> myalbumsList;
	private PhotoSingleAdapter mPhotoAdapter;
	/**
	 * The seven unread counters are filled from the local push table after a timeline load, or
	 * from the extras of a "push" broadcast. Their sum decides whether the bottom bar shows, and
	 * doFeedsAction turns each non-zero counter into one menu entry.
	 */
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newMessageCount;
	private int newNoticeCount;
	private int newMaybeKownCount;
	private int newPicFeedCount;
	private int new_task_count;
	/**
	 * Preview text and avatar URL for the bottom notice bar. They are set from the same two
	 * sources as the counters and drawn by pushNoticeUpdateUI.
	 */
	private String message_content, message_avatar;
	private View headerView;
	private View loadMoreView;
	/**
	 * One past the last visible row index, recomputed on every scroll. When scrolling stops,
	 * onScrollStateChanged compares it with the footer index to decide whether to request the next
	 * page.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Satellite menu item ids, compared only inside initSateMenu's click switch.
	 * user_baseinfo_notfull is also sent as a handler message and later passed to showChoseMes as
	 * the dialog id, so sysMesPositiveButtonEvent can recognise the prompt.
	 */
	private final int user_baseinfo_notfull = 100;
	private final int menu_wematch = 106;
	private final int menu_uploadphoto = 105;
	private final int menu_exprofile = 14;
	private final int menu_exphoto = 13;
	private final int menu_gainbt = 12;
	private final int menu_sendbt = 11;
	/**
	 * Created in onCreate without a Looper, so it is bound to the main thread. Every handleMessage
	 * branch therefore runs on the UI thread and may touch views.
	 */
	private Handler handler;
	public int visibleItemCount;
	/**
	 * position and picId name the row and photo that the next per-item request works on. Each do*
	 * entry point writes both before dispatching, and success branches in handleMessage read them
	 * back to refetch that row. The pair is shared, so a refresh uses whatever was written last.
	 */
	public int position;
	/**
	 * Local image file for the current cover flow. It is reassigned by each capture, pick or crop
	 * start, then read by the crop screen, written by the editor and uploaded by
	 * setPhotoTimelineCover, so a new flow replaces the previous target.
	 */
	private File picFile;
	/**
	 * Weak handle to a result bitmap. onDestroy recycles it only if the referent is still alive
	 * and not yet recycled.
	 */
	private WeakReference<Bitmap> bitmapResult = null;
	/**
	 * Owner of the timeline being shown. It is 0 when the launching intent has no pic_uid extra,
	 * and the owner-based queries are then skipped because they require pic_uid > 0.
	 */
	private int pic_uid;
	/**
	 * Album filter. -1 is the default and means all albums. -2 selects the mode 8 listing by
	 * owner. Any value of 0 or above filters by that album id. FILTER_BY_ALBUMID overwrites it,
	 * and later page loads keep using it.
	 */
	private int album_id;
	private String album_title;
	/**
	 * Page number used by load-more, starting at 1. Pull-to-refresh and need_refresh results reset
	 * it to 1, and each load-more request increments it first.
	 */
	private int page = 1;
	/**
	 * Id passed to the editor as output-hires-session-id. startFeather regenerates it for every
	 * launch.
	 */
	private String mSessionId = null;
	private LinearLayout layout_header;
	private TextView tv_album_type, tv_photo_user;
	/**
	 * Request codes for the take-picture, crop-screen and gallery steps of the cover flow.
	 * REQUEST_CODE_GALLERY is public, while the others stay private to this activity.
	 */
	private static final int REQUEST_CODE_CROP_IMAGE = 0x1e2;
	private static final int REQUEST_CODE_TAKE_PICTURE = 0x1e1;
	public static final int REQUEST_CODE_GALLERY = 0x1e3;
	/**
	 * URI of the image the crop and editor steps work on. In the take-picture and gallery flows it
	 * points at picFile, so later steps read and write the same file.
	 */
	private Uri photoUri;
	public int picId;
	/**
	 * Last parsed timeline response. getPhotoTimeLine and getPhotoTimeLineMore each overwrite it.
	 */
	private PhotoTimelineInfo photoTimelineInfo = null;
	/**
	 * These values serve twice: as the UICore event code handed to execute, and as Message.what in
	 * handleMessage. What a value means depends on which of those two switches reads it; for
	 * example, EXEU_GET_PHOTO_TIMELINE starts the fetch in execute and redraws the list in
	 * handleMessage.
	 */
	private static final int EXEU_GET_PHOTO_TIMELINE = 0;
	private static final int EXEU_GET_PHOTO_HEADER = 1;
	private static final int EXEU_SET_PHOTOTIMELINE_COVER = 2;
	private static final int EXEU_GET_PHOTO_HEAD_ERROR = 3;
	private static final int EXEU_GET_DATA_ERROR = 4;
	private static final int EXEU_REFRESH_PHOTO_HEADER = 5;
	/**
	 * Event code for uploading picFile as the cover. It is dispatched from the editor result in
	 * onActivityResult.
	 */
	private static final int set_photo_cover = 6;
	/**
	 * Event code whose obj carries the new album_id as an Integer. It is set by showAlbumDialog.
	 */
	protected static final int FILTER_BY_ALBUMID = 7;
	private static final int EXEU_Forward_Photo_Bottle = 8;
	private static final int EXEU_Forward_Photo_Bottle_FAILED = 9;
	private static final int EXEU_LIKE_OPERATION = 10;
	private static final int EXEU_LIKE_OP_PICEX_SUCCESS = 11;
	private static final int EXEU_LIKE_OP_PICEX_FAILED = 12;
	private static final int EXEU_GET_SINGLE_PHOTO = 13;
	private static final int EXEU_GET_SINGLE_EXCHANGE_TIMELINE = 14;
	private static final int EXEU_GET_DATA_FAILED = 15;
	private static final int EXEU_UNFAVOR_OPERATION = 16;
	private static final int EXEU_FAVOR_OP_SUCCESS = 17;
	private static final int EXEU_FAVOR_OPERATION = 18;
	private static final int EXEU_GET_PHOTO_TIMELINE_MORE = 19;
	private static final int EXEU_GET_EXCHANGE_TIMELINE_MORE_NOTHING = 20;
	private static final int activity_result_aviary_with_data = 21;
	private static final int download_image = 22;
	private static final int EXEU_SET_PHOTO_PUBLIC_OPERATION = 23;
	private static final int EXEU_SET_PHOTO_PAINT_OPERATION = 24;
	private static final int EXEU_PHOTO_CLASS_MODIFY = 25;
	/**
	 * Latest entry fetched by getSinglePhoto. It is also carried in the message that replaces the
	 * row.
	 */
	private PhotoTimelineEntry mPhotoEntry;
	/**
	 * Cover bitmap downloaded on the worker thread started in updatePhotoHeader. It is sent to the
	 * main thread as a download_image message.
	 */
	protected Bitmap imageBitmap;
	/**
	 * Share clients: the Tencent instance serves shareToQQ and the WX api serves
	 * shareToWeixinFriend. Both are created in onCreate before any share menu can be opened.
	 */
	private Tencent mTencent;
	private IWXAPI api;
	private ImageView take_photo_header;
	ImageLoader loader = null;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_single);
		// The extras define what is shown. pic_uid picks the owner, album_id defaults to -1 (all
		// albums), and album_title labels the album bar when a specific album was chosen
		// elsewhere.
		pic_uid = getIntent().getIntExtra("pic_uid", 0);
		album_id = getIntent().getIntExtra("album_id", -1);
		album_title = getIntent().getStringExtra("album_title");
		// Binding the Handler here, on the main thread, keeps all handleMessage work on the UI
		// thread.
		this.handler = new Handler(this);
		initLayout();
		initSateMenu();
		// Registered now so unread counts update from the start. handleMessage unregisters it and
		// registers a fresh receiver after each timeline load, and onDestroy unregisters the
		// current one.
		receiver = new PushBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("push");
		registerReceiver(receiver, filter);
		// Only the header is requested at start. Its success branch in handleMessage then starts
		// the timeline load, so the header is always filled before the list.
		UICore.eventTask(this, this, EXEU_GET_PHOTO_HEADER, "", null);
		// The WX api is registered at creation so the share menu can send requests right away.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		// This loader is built with its own cache folder name.
		loader = new ImageLoader(this, "mobibottle/bttimeline");
		// Created with the application context rather than the activity.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppContext.getContext().getApplicationContext());
	}

	/**
	 * Upload menu built on the main thread. The satellite menu worker thread posts it through
	 * handler, because dialogs cannot be shown from that thread. Choice 0 uploads as public
	 * (sendType "1") and any other choice as private ("0"). The editor also receives albumid 0 and
	 * the logged-in uid as ouid.
	 */
	private Runnable runnable = new Runnable() {
		@Override public void run() {
			String[] choices = { getString(R.string.menu_upload_photo_public), getString(R.string.menu_upload_photo_private) };
			MenuDialog dialog = new MenuDialog.Builder(PhotoSingleActivity.this).setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String sendType = "1";
					if (which == 0) {
						sendType = "1";
					} else {
						sendType = "0";
					}
					Intent intent = new Intent(PhotoSingleActivity.this, ExpandEditActivity.class);
					Bundle extras = new Bundle();
					extras.putString("from_type", "upload_photo");
					extras.putInt("albumid", 0);
					extras.putInt("ouid", AppContext.getInstance().getLogin_uid());
					extras.putString("sendType", sendType);
					intent.putExtras(extras);
					startActivity(intent);
				}
			}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	};

	/**
	 * Exchange menu, also posted to the main thread through handler. Choice 0 picks a friend for a
	 * photo exchange (choose_friend_type 3). Choice 1 first reads the locally stored login profile
	 * and only proceeds to a profile exchange (type 2) when the basic info is complete.
	 */
	private Runnable runnableExchange = new Runnable() {
		@Override public void run() {
			String[] choices = { getString(R.string.exchange_bt_ex_photo), getString(R.string.exchange_bt_ex_profile) };
			MenuDialog dialog = new MenuDialog.Builder(PhotoSingleActivity.this).setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (which == 0) {
						Intent exchangeInfoIntent = new Intent(PhotoSingleActivity.this, ChooseFriendActivity.class);
						exchangeInfoIntent.putExtra("choose_friend_type", 3);
						startActivity(exchangeInfoIntent);
					} else if (which == 1) {
						LoginUserInfoTable userTable = new LoginUserInfoTable();
						LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
						// A basicinfo_fullfill of 0 means the profile is incomplete. The handler
						// message shows a prompt whose positive button opens SettingActivity
						// through sysMesPositiveButtonEvent.
						if (userEntry.getBasicinfo_fullfill() == 0) {
							handler.sendEmptyMessage(user_baseinfo_notfull);
						} else {
							// 交换档案
							Intent exchangeFileIntent = new Intent(PhotoSingleActivity.this, ChooseFriendActivity.class);
							exchangeFileIntent.putExtra("choose_friend_type", 2);
							startActivity(exchangeFileIntent);
						}
					}
				}
			}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	};

	@Override protected void onResume() {
		super.onResume();
		// Another screen raises this AppContext flag to ask for a refresh. It is cleared before
		// the request so each raise triggers one fetch, and the fetch refreshes only the row named
		// by the current picId and position, not the whole list.
		if (AppContext.getInstance().isPhotoSingleActRefresh()) {
			AppContext.getInstance().setPhotoSingleActRefresh(false);
			UICore.eventTask(this, this, EXEU_GET_SINGLE_PHOTO, "", null);
		}
		// Paired with MobclickAgent.onPause in onPause so the analytics library sees each resume
		// and pause of this screen.
		MobclickAgent.onResume(this);
	}

	@Override protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Blocking HTTP work keyed by event code. Branches that need a target read picId, position,
	 * page or album_id, which callers set just before dispatching. obj carries an Integer only for
	 * the album filter, the class change and the public and paint modes. Results reach the views
	 * as handler messages, though getPhotoTimeLine also writes the list and counter fields
	 * directly.
	 */
	@Override public void execute(int mes, Object obj) {
		switch (mes) {
		case EXEU_GET_PHOTO_TIMELINE:
			getPhotoTimeLine(pic_uid, album_id);
			break;
		case EXEU_GET_PHOTO_HEADER:
			getPhotoHeader(pic_uid, EXEU_GET_PHOTO_HEADER);
			break;
		case EXEU_REFRESH_PHOTO_HEADER:
			getPhotoHeader(pic_uid, EXEU_REFRESH_PHOTO_HEADER);
			break;
		// obj must be the target album id as an Integer, which is what showMyalbumList passes. A
		// null obj would fail the unboxing here.
		case EXEU_PHOTO_CLASS_MODIFY:
			doPhotoClassModify((Integer) obj);
			break;
		case set_photo_cover:
			setPhotoTimelineCover();
			break;
		case FILTER_BY_ALBUMID:
			// The new filter is stored before loading, so later load-more requests page within the
			// same album.
			album_id = (Integer) obj;
			getPhotoTimeLine(pic_uid, album_id);
			break;
		// The photo to forward is read from the picId field, which doForwardPhotoBottle set.
		case EXEU_Forward_Photo_Bottle:
			forward_photo_bottle();
			break;
		case EXEU_LIKE_OPERATION:
			likeIOperationPicex(picId);
			break;
		// Refetches the row at position using picId. Likes, favors, class changes, the public and
		// paint changes, and onResume all end up here.
		case EXEU_GET_SINGLE_PHOTO:
			getSinglePhoto(picId, position);
			break;
		// Favor and unfavor share favorEXOperation and differ only in optype, 1 to favor and 0 to
		// unfavor.
		case EXEU_FAVOR_OPERATION:
			favorEXOperation(picId, 1);
			break;
		case EXEU_UNFAVOR_OPERATION:
			favorEXOperation(picId, 0);
			break;
		// page was already incremented by the scroll listener, so this requests the next unseen
		// page.
		case EXEU_GET_PHOTO_TIMELINE_MORE:
			getPhotoTimeLineMore(page);
			break;
		// The Integer in obj is the new visibility mode. The privacy menu sends 0 for private and
		// 1 for public; paint sends 2, 1 or 0 the same way.
		case EXEU_SET_PHOTO_PUBLIC_OPERATION:
			int opType = (Integer) obj;
			set_photo_public(picId, opType);
			break;
		case EXEU_SET_PHOTO_PAINT_OPERATION:
			int opType2 = (Integer) obj;
			set_photo_paint(picId, opType2);
			break;
		default:
			break;
		}
	}

	/**
	 * Favors (optype 1) or unfavors (optype 0) photo picId with a GET that uses type=2. A success
	 * value of 1 sends EXEU_FAVOR_OP_SUCCESS, which shows a toast and refetches the row at
	 * position. Any other value shows the server's errmsg. A null response or a parse error sends
	 * nothing, so the screen stays unchanged.
	 */
	private void favorEXOperation(int picId, int optype) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/favor_op.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&type=2");
		url.append("&optype=" + optype);
		url.append("&objid=" + picId);
		ServiceUtils.dout("favorBottleOperation url:" + url.toString());
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("favorOperation result:" + results);
			if (results != null) {
				// results must hold success, errmsg and successmsg. A missing key throws
				// JSONException, which the catch below only logs, so no message is sent.
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					// 收藏成功
					Message message = handler.obtainMessage(EXEU_FAVOR_OP_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					// 收藏失败
					Message message = handler.obtainMessage(EXEU_GET_DATA_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches one photo with mode=5 and the given picid. The first returned entry is sent with
	 * position in arg1, so handleMessage can replace that row in place. An empty or null pics_list
	 * sends nothing, and authok other than 1 shows errmsg as a toast.
	 */
	private void getSinglePhoto(int picid, int position) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_photo_timeline.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&mode=5");
		url.append("&picid=" + picid);
		url.append("&count=20");
		url.append("&likescount=10");
		url.append("&feedscount=5");
		ServiceUtils.dout("getSinglePhoto url: " + url.toString());
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getSinglePhoto results: " + results);
				Gson gson = new Gson();
				PhotoTimelineInfo exchangeTimelineInfo = gson.fromJson(results, PhotoTimelineInfo.class);
				// authok 1 means the login fields were accepted. Any other value takes the else
				// branch and reports errmsg instead of data.
				if (exchangeTimelineInfo.getResults().getAuthok() == 1) {
					// 登录成功
					List<PhotoTimelineEntry> mSingleExList = exchangeTimelineInfo.getPics_list();
					if (mSingleExList != null && mSingleExList.size() > 0) {
						mPhotoEntry = mSingleExList.get(0);
						Message message = Message.obtain(handler);
						message.what = EXEU_GET_SINGLE_EXCHANGE_TIMELINE;
						// arg1 carries the list index, because handleMessage has no other way to
						// know which row this entry replaces.
						message.arg1 = position;
						message.obj = mPhotoEntry;
						handler.sendMessage(message);
					}
				} else {
					// 登录失败
					Message message = handler.obtainMessage(EXEU_GET_DATA_FAILED, exchangeTimelineInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Likes photo picid. Success sends EXEU_LIKE_OP_PICEX_SUCCESS, whose branch refetches the row
	 * at position so the like list and counts redraw. Failure only shows the server's errmsg.
	 */
	private void likeIOperationPicex(int picid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/like_photo.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&picid=" + picid);
		ServiceUtils.dout("likeIOperationPicex url: " + url.toString());
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("likeIOperationPicex result:" + results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					// 点like成功
					Message message = handler.obtainMessage(EXEU_LIKE_OP_PICEX_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					// 点like失败
					Message message = handler.obtainMessage(EXEU_LIKE_OP_PICEX_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initLayout() {
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		moreView = (ImageView) findViewById(R.id.topbar_menu);
		moreView.setOnClickListener(this);
		topbar_footprint = (ImageView) findViewById(R.id.topbar_footprint);
		topbar_footprint.setOnClickListener(this);
		listView = (CustomListView) findViewById(R.id.notice_list);
		// The header is inflated separately and attached as a list header, so it scrolls with the
		// photos. Its cover, take-photo hint and user views are therefore looked up through
		// headerView.
		this.headerView = LayoutInflater.from(this).inflate(R.layout.photo_single_header, null);
		listView.addHeaderView(headerView);
		layout_header = (LinearLayout) findViewById(R.id.layout_header);
		tv_album_type = (TextView) findViewById(R.id.tv_album_type);
		photo_header = (ImageView) headerView.findViewById(R.id.photo_header);
		take_photo_header = (ImageView) headerView.findViewById(R.id.take_photo_header);
		photo_user = (ImageView) headerView.findViewById(R.id.photo_user);
		tv_photo_user = (TextView) headerView.findViewById(R.id.tv_photo_user);
		// The load-more footer starts hidden. The scroll listener shows it when a page request
		// starts, and the page or "no more" branches of handleMessage hide it again.
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				// Pull-to-refresh restarts paging at 1 before reloading the first page of the
				// current filter.
				page = 1;
				UICore.eventTask(PhotoSingleActivity.this, PhotoSingleActivity.this, EXEU_GET_PHOTO_TIMELINE, null, null);
			}
		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override public void onScrollStateChanged(AbsListView view, int scrollState) {
				try {
					// lastIndex is the adapter count plus 3, counting the extra rows noted here
					// and the footer. Paging starts once scrolling stops with visibleLastIndex
					// equal to it. With 20 photos lastIndex is 23, so 8 visible rows starting at
					// row 15 (15 + 8 = 23) trigger page 2. Before the first load mPhotoAdapter is
					// null, and the caught exception means no paging.
					int itemsLastIndex = mPhotoAdapter.getCount() + 2;// 数据集最后一项的索引
					int lastIndex = itemsLastIndex + 1;// 加上底部的footView
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
						// list滚动到最后一个
						loadMoreView.setVisibility(View.VISIBLE);
						page++;
						UICore.eventTask(PhotoSingleActivity.this, PhotoSingleActivity.this, EXEU_GET_PHOTO_TIMELINE_MORE, null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Hands the first visible row to CustomListView and records where the visible
				// range ends, for the idle check above.
				listView.setFirstVisiableItem(firstVisibleItem);
				PhotoSingleActivity.this.visibleItemCount = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount;
			}
		});
		// No adapter is attached until the first timeline load. updateUI installs a
		// PhotoSingleAdapter then.
		listView.setAdapter(null);
		// Tapping the unread bar opens doFeedsAction's menu of non-zero counters.
		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.notice_avatar);
		contentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);
		// Rows handle taps on their own child views, so the list-level item click does nothing.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.notice_avatar);
		contentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;
		case R.id.topbar_menu:
			// The top-bar menu offers a public or private upload. It uses MenuAdapter, whose first
			// row is highlighted, and so handles taps through the builder's list view. The choice
			// maps to sendType as in runnable: position 0 gives "1" and anything else "0".
			final String[] choices = { getString(R.string.menu_upload_photo_public), getString(R.string.menu_upload_photo_private) };
			final ListAdapter adapter = new MenuAdapter(choices);
			MenuDialog.Builder builder = new MenuDialog.Builder(this);
			final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
			builder.getmListView().setOnItemClickListener(new OnItemClickListener() {
				@Override public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					dialog.dismiss();
					String sendType = "1";
					if (position == 0) {
						sendType = "1";
					} else {
						sendType = "0";
					}
					Intent intent = new Intent(PhotoSingleActivity.this, ExpandEditActivity.class);
					Bundle extras = new Bundle();
					extras.putString("from_type", "upload_photo");
					extras.putInt("albumid", 0);
					extras.putInt("ouid", AppContext.getInstance().getLogin_uid());
					extras.putString("sendType", sendType);
					intent.putExtras(extras);
					startActivity(intent);
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			break;
		case R.id.notice_bottom_layout:
			doFeedsAction();
			break;
		// Footprint button opens PathActivity with no extras.
		case R.id.topbar_footprint:
			startActivity(new Intent(this, PathActivity.class));
			break;
		}
	}

	/**
	 * Drives the cover-image chain: capture or gallery pick, then the crop screen, then the photo
	 * editor, whose result starts the upload. The alternative camera and inline-bitmap flows join
	 * the same editor through their own codes. Any returning intent with need_refresh=true also
	 * reloads the timeline from page 1, whatever its request code, before the switch runs.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Screens opened from rows return need_refresh when they changed data. Checking it before
		// the switch lets any result code trigger the reload.
		if (intent != null) {
			// refresh
			boolean isTrue = intent.getBooleanExtra("need_refresh", false);
			if (isTrue) {
				page = 1;
				UICore.eventTask(this, this, EXEU_GET_PHOTO_TIMELINE, "", null);
			}
		}
		switch (requestCode) {
		// A successful capture wrote into picFile, so the crop screen can open on that path.
		case REQUEST_CODE_TAKE_PICTURE:
			// take picture
			if (resultCode == RESULT_OK) {
				startCropImage();
			}
			break;
		case REQUEST_CODE_CROP_IMAGE:
			// crop image
			if (intent != null) {
				// A crop result without IMAGE_PATH counts as cancelled. Otherwise the editor opens
				// on photoUri, the file chosen by takePicture or openGallery.
				String path = intent.getStringExtra(CropImage.IMAGE_PATH);
				if (path == null) {
					break;
				}
				if (resultCode == RESULT_OK) {
					if (photoUri != null) startFeather();
				}
			}
			break;
		// The picked image is copied into the empty picFile that openGallery created, so the crop
		// screen gets a local path. A failure while opening or copying is logged and skips the
		// crop step. The finally block closes the streams again with null guards, covering a
		// failure part-way through.
		case REQUEST_CODE_GALLERY:
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;
			try {
				inputStream = getContentResolver().openInputStream(intent.getData());
				fileOutputStream = new FileOutputStream(picFile);
				copyStream(inputStream, fileOutputStream);
				fileOutputStream.close();
				inputStream.close();
				startCropImage();
			} catch (Exception e) {
				Log.e(TAG, "Error while creating temp file", e);
			} finally {
				try {
					if (fileOutputStream != null) fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (inputStream != null) inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			break;
		// Result of the system crop started by doCropPhoto. On success the editor opens on
		// photoUri; otherwise nothing happens.
		case activity_result_aviary:
			if (resultCode == RESULT_OK) {
				try {
					if (resultCode == RESULT_OK) {
						if (photoUri != null) {
							startFeather();
						}
					} else {
						if (picFile != null) {
							if (picFile.exists()) {
								picFile.delete();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		// Editor result. On success the edited file at picFile is uploaded as the cover through
		// the set_photo_cover event. On cancel or failure the temporary picFile is deleted so it
		// is not left in the upload folder.
		case activity_result_aviary_with_data:
			try {
				if (resultCode == RESULT_OK) {
					if (picFile.exists()) {
						if (photoUri != null) {
							UICore.eventTask(this, this, set_photo_cover, "", null);
						}
					}
				} else {
					if (picFile != null) {
						if (picFile.exists()) {
							picFile.delete();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// A capture started by doTakePhoto goes to the system crop next, cropping picFile in
		// place.
		case activity_result_camara_with_data:
			if (resultCode == RESULT_OK) {
				doCropPhoto(picFile);
			}
			break;
		// This flow handles a bitmap returned inline in the "data" extra. It is written at JPEG
		// quality 100 to the fixed upload.jpeg, which onDestroy deletes, and opened in the editor,
		// which returns under activity_result_aviary. The bitmap is recycled in finally whether or
		// not those steps succeed.
		case activity_result_pick_with_data:
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					bitMap = intent.getParcelableExtra("data");
					try {
						File pictureFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
						if (!pictureFileDir.exists()) {
							pictureFileDir.mkdirs();
						}
						picFile = new File(pictureFileDir, "upload.jpeg");
						FileOutputStream outputStream = new FileOutputStream(picFile);
						bitMap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						if (Utility.isExternalStorageAvilable()) {
							Uri fileUri = Uri.fromFile(picFile);
							Intent newIntent = new Intent(this, FeatherActivity.class);
							newIntent.putExtra("From_Type", 1011);
							newIntent.setData(fileUri);
							newIntent.putExtra("API_KEY", "xxxxx");
							newIntent.putExtra("output", Uri.parse("file://" + picFile.getAbsolutePath()));
							newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
							newIntent.putExtra("output-quality", 90);
							newIntent.putExtra("tools-vibration-disabled", true);
							final DisplayMetrics metrics = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(metrics);
							// The editor's size limit is the screen's shorter side divided by 0.8.
							// For example, a 720 x 1280 screen gives 720 / 0.8 = 900 pixels.
							int max_size = Math.min(metrics.widthPixels, metrics.heightPixels);
							max_size = (int) (max_size / 0.8);
							newIntent.putExtra("max-image-size", max_size);
							newIntent.putExtra("effect-enable-borders", true);
							startActivityForResult(newIntent, activity_result_aviary);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (bitMap != null && !bitMap.isRecycled()) {
							bitMap.recycle();
							bitMap = null;
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Copies until read returns -1, through a 1 KB buffer, writing only the bytes each read
	 * returned. Neither stream is closed here; the caller owns both. A 2500-byte source needs at
	 * least three reads: 1024, 1024 and 452 when each read fills what it can.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	/**
	 * Opens the crop screen on picFile's path with a 1:1 aspect and 600 x 600 output. picFile must
	 * already be set by takePicture or openGallery, because getPath is called on it directly.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra(CropImage.IMAGE_PATH, picFile.getPath());
		intent.putExtra(CropImage.SCALE, true);
		intent.putExtra(CropImage.OUTPUT_X, 600);
		intent.putExtra(CropImage.OUTPUT_Y, 600);
		intent.putExtra(CropImage.ASPECT_X, 1);
		intent.putExtra(CropImage.ASPECT_Y, 1);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Decodes the image behind uri. It returns null when the URI cannot be opened or the data
	 * cannot be decoded.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	/**
	 * Opens the editor on photoUri and asks it to write a quality-90 JPEG back to picFile, which
	 * setPhotoTimelineCover later uploads. It does nothing without external storage. When photoUri
	 * is null it only shows an alert, and the cover flow stops.
	 */
	private void startFeather() {
		if (Utility.isExternalStorageAvilable()) {
			if (photoUri == null) {
				new AlertDialog.Builder(this).setTitle(android.R.string.dialog_alert_title).setMessage("Failed to create a new File").show();
			} else {
				Intent newIntent = new Intent(this, FeatherActivity.class);
				newIntent.putExtra("From_Type", 1023);
				newIntent.setData(photoUri);
				newIntent.putExtra("API_KEY", "xxxxx");
				newIntent.putExtra("output", Uri.parse("file://" + picFile.getAbsolutePath()));
				newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
				newIntent.putExtra("output-quality", 90);
				newIntent.putExtra("tools-vibration-disabled", true);
				final DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int max_size = Math.min(metrics.widthPixels, metrics.heightPixels);
				max_size = (int) (max_size / 0.8);
				newIntent.putExtra("max-image-size", max_size);
				newIntent.putExtra("effect-enable-borders", true);
				// The session id is the SHA-256 of the current time in milliseconds with a
				// constant suffix, so each editor launch gets a new id.
				mSessionId = StringUtils.getSha256(System.currentTimeMillis() + "xxxxx");
				Log.d(TAG, "session: " + mSessionId + ", size: " + mSessionId.length());
				newIntent.putExtra("output-hires-session-id", mSessionId);
				startActivityForResult(newIntent, activity_result_aviary_with_data);
			}
		}
	}

	/**
	 * Main-thread half of each request: branches update views, show toasts or start the next
	 * event. All exceptions are caught and logged, so a failing branch, for example one reached
	 * before photoTimelineList exists, leaves the screen unchanged. Returning false lets the
	 * Handler run its own handleMessage as well.
	 */
	@Override public boolean handleMessage(Message msg) {
		try {
			switch (msg.what) {
			// The full timeline has arrived. The adapter is rebuilt, pull-to-refresh is ended, and
			// the push receiver is replaced; unregistering first keeps a single receiver
			// registered.
			case EXEU_GET_PHOTO_TIMELINE:
				updateUI();
				listView.onRefreshComplete();
				if (receiver != null) {
					unregisterReceiver(receiver);
				}
				receiver = new PushBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("push");
				registerReceiver(receiver, filter);
				break;
			// The cover upload succeeded. EXEU_REFRESH_PHOTO_HEADER refetches the header without
			// starting another timeline load.
			case EXEU_SET_PHOTOTIMELINE_COVER:
				UICore.eventTask(this, this, EXEU_REFRESH_PHOTO_HEADER, "", null);
				break;
			// First header load: it is drawn, then the timeline request starts. This is the chain
			// begun in onCreate.
			case EXEU_GET_PHOTO_HEADER:
				PhotoHeaderInfo photoHeaderInfo = (PhotoHeaderInfo) msg.obj;
				updatePhotoHeader(photoHeaderInfo);
				UICore.eventTask(this, this, EXEU_GET_PHOTO_TIMELINE, "", null);
				break;
			case EXEU_REFRESH_PHOTO_HEADER:
				PhotoHeaderInfo photoHeaderInfo2 = (PhotoHeaderInfo) msg.obj;
				updatePhotoHeader(photoHeaderInfo2);
				break;
			// Replaces the row at the index sent in arg1 and redraws. The index must still be
			// valid in the current list, or the exception is caught and the row stays unchanged.
			case EXEU_GET_SINGLE_EXCHANGE_TIMELINE:
				photoTimelineList.set(msg.arg1, (PhotoTimelineEntry) msg.obj);
				mPhotoAdapter.notifyDataSetChanged();
				break;
			// Used for timeline load and cover upload failures. obj is null when the failure was
			// an exception, so only the refresh spinner is stopped.
			case EXEU_GET_DATA_ERROR:
				if (msg.obj != null) {
					onToast((String) msg.obj);
				}
				listView.onRefreshComplete();
				break;
			case EXEU_GET_DATA_FAILED:
				onToast((String) msg.obj);
				break;
			// Used for favor, public and paint successes: a toast, then a refetch of the row
			// recorded in position and picId.
			case EXEU_FAVOR_OP_SUCCESS:
				onToast((String) msg.obj);
				doGetSinglePhoto(position, picId);
				break;
			// Also reached by doPhotoClassModify's success, so moving a photo to another album
			// refreshes its row the same way a like does.
			case EXEU_LIKE_OP_PICEX_SUCCESS:
				doGetSinglePhoto(position, picId);
				onToast((String) msg.obj);
				break;
			case EXEU_LIKE_OP_PICEX_FAILED:
				onToast((String) msg.obj);
				break;
			// Without a header response the screen cannot show its owner, so it closes after the
			// toast.
			case EXEU_GET_PHOTO_HEAD_ERROR:
				onToast((String) msg.obj);
				finish();
				break;
			// Shows the incomplete-profile prompt with its own code as the id.
			// sysMesPositiveButtonEvent checks that id to open settings.
			case user_baseinfo_notfull:
				showChoseMes(getString(R.string.exchange_complete_profile_tips), user_baseinfo_notfull);
				break;
			case EXEU_Forward_Photo_Bottle_FAILED:
				onToast((String) msg.obj);
				break;
			// objs holds successmsg, the sendbt_type integer and sendbt_msg, in that order. The
			// integer reaches BottleTipsActivity as bottleId through toString and parseInt.
			case EXEU_Forward_Photo_Bottle:
				Object[] objs = (Object[]) msg.obj;
				onToast((String) objs[0]);
				Intent intent = new Intent(this, BottleTipsActivity.class);
				intent.putExtra("type", "throw");
				intent.putExtra("bottleId", Integer.parseInt(objs[1].toString()));
				intent.putExtra("gainbt_msg", objs[2].toString());
				startActivity(intent);
				break;
			// A non-empty next page is appended to the same list object the adapter holds, so
			// notifyDataSetChanged is enough.
			case EXEU_GET_PHOTO_TIMELINE_MORE:
				photoTimelineList.addAll((List<PhotoTimelineEntry>) msg.obj);
				mPhotoAdapter.notifyDataSetChanged();
				loadMoreView.setVisibility(View.GONE);
				break;
			case EXEU_GET_EXCHANGE_TIMELINE_MORE_NOTHING:
				onToast(TextUtil.R("no_more_data"));
				loadMoreView.setVisibility(View.GONE);
				break;
			// The cover bitmap from the download thread. A null result keeps whatever photo_header
			// already shows.
			case download_image:
				Bitmap tempBP = (Bitmap) msg.obj;
				if (tempBP != null) {
					photo_header.setImageBitmap(tempBP);
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Positive button of the incomplete-profile prompt, which opens settings so the user can
	 * finish their basic info.
	 */
	@Override public void sysMesPositiveButtonEvent(int what) {
		if (what == user_baseinfo_notfull) {
			startActivity(new Intent(this, SettingActivity.class));
		}
	}

	/**
	 * Takes position before picid, the reverse of the other do* entry points, which take the photo
	 * id first.
	 */
	public void doGetSinglePhoto(int position, int picid) {
		this.picId = picid;
		this.position = position;
		UICore.eventTask(this, this, EXEU_GET_SINGLE_PHOTO, "", null);
	}

	/**
	 * Fills the header from the get_photo_header response. The album bar appears only when the
	 * owner has albums. The cover is downloaded on a plain thread and handed to the main thread as
	 * download_image. Tapping the cover offers cover changes to the owner and a full-size view to
	 * others.
	 */
	private void updatePhotoHeader(final PhotoHeaderInfo photoHeaderInfo) {
		if (photoHeaderInfo.getAlbums_list() != null && photoHeaderInfo.getAlbums_list().size() > 0) {
			layout_header.setVisibility(View.VISIBLE);
			// album_id -1 shows the "all" label. Any other filter shows album_title from the
			// launching intent.
			if (album_id == -1) {
				tv_album_type.setText(getResources().getString(R.string.public_all));
			} else {
				tv_album_type.setText(album_title);
			}
			layout_header.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View paramView) {
					showAlbumDialog(photoHeaderInfo.getAlbums_list());
				}
			});
		} else {
			layout_header.setVisibility(View.GONE);
		}
		// The avatar loads through the image loader, while the cover below uses a separate thread.
		imageLoader.displayImage(photoHeaderInfo.getUser_info().getAvatar(), photo_user, Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
		if (!TextUtils.isEmpty(photoHeaderInfo.getUser_info().getCover_url())) {
			// The download runs off the main thread. Only the message back to handler touches
			// views.
			new Thread() {
				@Override public void run() {
					imageBitmap = HttpUtils.getBitmapFromUrl(PhotoSingleActivity.this, photoHeaderInfo.getUser_info().getCover_url());
					Message message = handler.obtainMessage(download_image, imageBitmap);
					handler.sendMessage(message);
				}
			}.start();
		}
		tv_photo_user.setText(photoHeaderInfo.getUser_info().getNickname());
		// Tapping the avatar opens the timeline owner's space, not the viewer's.
		photo_user.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent spaceIntent = new Intent(PhotoSingleActivity.this, UserSpaceActivity.class);
				spaceIntent.putExtra("ouid", pic_uid);
				startActivity(spaceIntent);
			}
		});
		photo_header.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// Only the owner gets the cover menu. Others can only view an existing cover, and
				// tapping does nothing when there is none.
				if (pic_uid == AppContext.getInstance().getLogin_uid()) {
					showHeaderDialog(photoHeaderInfo);
				} else {
					// The cached file bytes serve as a thumbnail. If reading them fails, null is
					// passed and the detail screen gets no thumbnail.
					if (!TextUtils.isEmpty(photoHeaderInfo.getUser_info().getCover_url())) {
						byte[] tempBytes = null;
						try {
							tempBytes = ServiceUtils.getImageFileForSticker(photoHeaderInfo.getUser_info().getCover_url(), "mobibottle/bttimeline", getApplicationContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent bigPicIntent = new Intent(PhotoSingleActivity.this, PhotoDetailActivity.class);
						bigPicIntent.putExtra("pic_big", photoHeaderInfo.getUser_info().getCover_url());
						bigPicIntent.putExtra("thumbnail", tempBytes);
						startActivity(bigPicIntent);
					}
				}
			}
		});
		// The take-photo hint shows only to the owner, and only while no cover is set.
		if (TextUtils.isEmpty(photoHeaderInfo.getUser_info().getCover_url())) {
			if (AppContext.getInstance().getLogin_uid() == pic_uid) {
				take_photo_header.setVisibility(View.VISIBLE);
			} else {
				take_photo_header.setVisibility(View.GONE);
			}
		} else {
			take_photo_header.setVisibility(View.GONE);
		}
	}

	/**
	 * Records the target row and photo, then dispatches the like. Success later refetches that
	 * row.
	 */
	public void doLikePhoto(int picid, int position) {
		this.picId = picid;
		this.position = position;
		UICore.eventTask(this, this, EXEU_LIKE_OPERATION, "", null);
	}

	/**
	 * Cover menu for the owner. Without a cover, entry 0 takes a picture (only when external
	 * storage is mounted) and entry 1 opens the gallery. With a cover, a "view" entry comes first
	 * and those move to 1 and 2. The two array resources must keep these orders.
	 */
	protected void showHeaderDialog(final PhotoHeaderInfo photoHeaderInfo) {
		Context dialogContext = new android.view.ContextThemeWrapper(this, android.R.style.Theme_Light);
		if (TextUtils.isEmpty(photoHeaderInfo.getUser_info().getCover_url())) {
			String[] header_choices = getResources().getStringArray(R.array.photo_header_menu_item_no_cover);
			MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
			final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(header_choices, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (which == 0) {
						// Capture needs mounted external storage. When it is not mounted, choosing
						// this entry does nothing.
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							takePicture();
						}
					} else if (which == 1) {
						openGallery();
					}
				}
			}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} else {
			String[] header_choices = getResources().getStringArray(R.array.photo_header_menu_item);
			MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
			final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(header_choices, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (which == 0) {
						// Thumbnail bytes come from the cached cover file. On failure the detail
						// screen opens with a null thumbnail.
						byte[] tempBytes = null;
						try {
							tempBytes = ServiceUtils.getImageFileForSticker(photoHeaderInfo.getUser_info().getCover_url(), "mobibottle/bttimeline", getApplicationContext());
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent bigPicIntent = new Intent(PhotoSingleActivity.this, PhotoDetailActivity.class);
						bigPicIntent.putExtra("pic_big", photoHeaderInfo.getUser_info().getCover_url());
						bigPicIntent.putExtra("thumbnail", tempBytes);
						startActivity(bigPicIntent);
					} else if (which == 1) {
						if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							takePicture();
						}
					} else if (which == 2) {
						openGallery();
					}
				}
			}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	/**
	 * Alternative capture path. It writes the camera output to a new UUID-named file and returns
	 * under activity_result_camara_with_data, which runs the system crop next.
	 */
	protected void doTakePhoto() {
		try {
			Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			File pictureFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			// A random UUID prefix gives each capture its own file, so one capture never
			// overwrites another.
			picFile = new File(pictureFileDir, UUID.randomUUID().toString() + "upload.jpeg");
			Uri pictureUri = Uri.fromFile(picFile);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
			startActivityForResult(cameraIntent, activity_result_camara_with_data);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Capture for the cover flow. picFile and photoUri point at the same new UUID-named JPEG, so
	 * the crop and editor steps agree on one file. When storage is not mounted the file goes under
	 * the app's files folder instead. The result returns as REQUEST_CODE_TAKE_PICTURE.
	 */
	private void takePicture() {
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			File uploadFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
			if (!uploadFileDir.exists()) {
				uploadFileDir.mkdirs();
			}
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				picFile = new File(uploadFileDir, UUID.randomUUID().toString() + ".jpeg");
			} else {
				picFile = new File(getFilesDir() + "/mobibottle/upload", UUID.randomUUID().toString() + ".jpeg");
			}
			photoUri = Uri.fromFile(picFile);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, photoUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "cannot take picture", e);
		}
	}

	/**
	 * Prepares an empty target file so onActivityResult can copy the picked image into it.
	 * REQUEST_CODE_GALLERY then continues to the crop screen. Any exception is logged, and no
	 * picker is opened.
	 */
	private void openGallery() {
		try {
			File pictureFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			picFile = new File(pictureFileDir, UUID.randomUUID().toString() + ".jpeg");
			if (!picFile.exists()) {
				// The file exists before the picker opens, so the copy can open it for writing.
				picFile.createNewFile();
			}
			photoUri = Uri.fromFile(picFile);
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a GET_CONTENT picker with crop extras: a 1:1 aspect, 600 x 600 output, written as
	 * JPEG to photoUri rather than returned as data. photoUri must be set first, as doCropPhoto
	 * does.
	 */
	public Intent getCropImageIntent() {
		Intent intent = new Intent("android.intent.action.GET_CONTENT", null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		return intent;
	}

	/**
	 * Creates a new target file and opens the picker-with-crop. Its result comes back as
	 * activity_result_aviary and leads to the editor.
	 */
	protected void doCropPhoto() {
		try {
			File pictureFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
			if (!pictureFileDir.exists()) {
				pictureFileDir.mkdirs();
			}
			picFile = new File(pictureFileDir, UUID.randomUUID().toString() + ".jpeg");
			if (!picFile.exists()) {
				picFile.createNewFile();
			}
			photoUri = Uri.fromFile(picFile);
			Intent intent = getCropImageIntent();
			startActivityForResult(intent, activity_result_aviary);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Crops an existing file, such as a camera capture, in place. photoUri is reset to that file
	 * so the editor step opens it afterwards.
	 */
	protected void doCropPhoto(File f) {
		try {
			photoUri = Uri.fromFile(f);
			Intent intent = getCropImageIntent(photoUri);
			startActivityForResult(intent, activity_result_aviary);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the camera crop action with the same URI as input and EXTRA_OUTPUT, so the cropped
	 * image replaces the original file.
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		return intent;
	}

	/**
	 * The menu has two fixed entries followed by each album's title. Index 0 filters with -1,
	 * index 1 with -2, and index i from 2 up uses the album at i - 2. With 3 albums there are 5
	 * entries, and tapping index 4 selects tempAlbums.get(2). The label changes before the request
	 * runs.
	 */
	private void showAlbumDialog(final List<AlbumEntry> tempAlbums) {
		Context dialogContext = new android.view.ContextThemeWrapper(PhotoSingleActivity.this, android.R.style.Theme_Light);
		final String[] groupNames = new String[tempAlbums.size() + 2];
		groupNames[0] = getString(R.string.public_all);
		groupNames[1] = getString(R.string.photo_single_new);
		for (int i = 2; i < groupNames.length; i++) {
			groupNames[i] = tempAlbums.get(i - 2).getAlbum_title();
		}
		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(groupNames, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tv_album_type.setText(groupNames[which]);
				if (which == 0) {
					// 全部
					UICore.eventTask(PhotoSingleActivity.this, PhotoSingleActivity.this, FILTER_BY_ALBUMID, "", -1);
				} else if (which == 1) {
					// 自然来图
					UICore.eventTask(PhotoSingleActivity.this, PhotoSingleActivity.this, FILTER_BY_ALBUMID, "", -2);
				} else {
					// 特定相册
					UICore.eventTask(PhotoSingleActivity.this, PhotoSingleActivity.this, FILTER_BY_ALBUMID, "", tempAlbums.get(which - 2).getAlbum_id());
				}
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Redraws the unread bar, then builds a new adapter over the current list, using an empty list
	 * when the response had none. A fresh adapter is needed because the list reference was
	 * replaced by the load.
	 */
	private void updateUI() {
		pushNoticeUpdateUI();
		if (photoTimelineList == null) {
			photoTimelineList = new ArrayList<PhotoTimelineEntry>();
		}
		mPhotoAdapter = new PhotoSingleAdapter(this, photoTimelineList, myalbumsList);
		listView.setAdapter(mPhotoAdapter);
	}

	/**
	 * Unregisters the push receiver, deletes the fixed upload.jpeg written by the inline-bitmap
	 * path, and recycles any bitmap still held by bitmapResult. Failures here are only logged.
	 */
	@Override protected void onDestroy() {
		super.onDestroy();
		try {
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			File uploadFileDir = new File(Environment.getExternalStorageDirectory() + "/mobibottle", "upload");
			File file = new File(uploadFileDir, "upload.jpeg");
			if (file.exists()) {
				file.delete();
			}
			if (bitmapResult != null && bitmapResult.get() != null && !bitmapResult.get().isRecycled()) {
				bitmapResult.get().recycle();
				bitmapResult = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * operateId is echoed as the message code. EXEU_GET_PHOTO_HEADER chains into the timeline
	 * load, while EXEU_REFRESH_PHOTO_HEADER only redraws the header. An authok other than 1 sends
	 * EXEU_GET_PHOTO_HEAD_ERROR, which closes the screen. Network or parse errors are logged and
	 * send nothing.
	 */
	private void getPhotoHeader(int ouid, int operateId) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_photo_header.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		ServiceUtils.dout("get_photo_header url: " + url.toString());
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("get_photo_header results: " + results);
				Gson gson = new Gson();
				PhotoHeaderInfo photoHeaderInfo = gson.fromJson(results, PhotoHeaderInfo.class);
				if (photoHeaderInfo.getResults().getAuthok() == 1) {
					// 登录成功
					Message message = Message.obtain(handler);
					message.what = operateId;
					message.obj = photoHeaderInfo;
					handler.sendMessage(message);
				} else {
					// 登录失败
					Message message = handler.obtainMessage(EXEU_GET_PHOTO_HEAD_ERROR, photoHeaderInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads picFile as the multipart part "pic", along with the login fields. Success makes
	 * handleMessage refetch the header. Failure shows errmsg and stops the refresh spinner. When
	 * picFile is null no file part is added.
	 */
	private void setPhotoTimelineCover() {
		String url = "https://203.0.113.10/openapi/set_phototimeline_cover.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		try {
			HashMap<String, File> filesMap = new HashMap<String, File>();
			if (picFile != null) {
				filesMap.put("pic", picFile);
			}
			GetFileSize g = new GetFileSize();
			// Prints the upload size for debugging before the post.
			System.out.println(">>>>>>>>avatar size:" + g.FormetFileSize(g.getFileSizes(picFile)));
			String result = HttpUtils.post(url, paramsMap, filesMap);
			if (result != null) {
				ServiceUtils.dout("setPhotoTimelineCover results: " + result);
				JSONObject resultObj = new JSONObject(result).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(EXEU_SET_PHOTOTIMELINE_COVER, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(EXEU_GET_DATA_ERROR, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the first page of the current filter: 20 photos with likescount=10 and feedscount=5.
	 * Pull-to-refresh, album filters, need_refresh results and the header chain all call it. On
	 * success it also reloads unread counters from the local push table before handing off to
	 * updateUI.
	 */
	private void getPhotoTimeLine(int pic_uid, int album_id) {
		// Without a stored login uid or token, initConfig runs first so the query is built from
		// whatever login fields it sets.
		if (AppContext.getInstance().getLogin_uid() == 0 || AppContext.getInstance().getLogin_token() == null) {
			initConfig();
		}
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_photo_timeline.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&count=20");
		url.append("&page=1");
		url.append("&likescount=10");
		url.append("&feedscount=5");
		// Query choice: album_id -2 sends mode 8 by owner, album_id 0 or above sends mode 7 by
		// album, otherwise mode 6 by owner when pic_uid > 0. With album_id -1 and pic_uid 0,
		// neither a mode nor an owner is sent.
		if (album_id == -2) {
			url.append("&ouid=" + pic_uid);
			url.append("&mode=8");
		} else if (album_id >= 0) {
			url.append("&albumid=" + album_id);
			url.append("&mode=7");
		} else if (pic_uid > 0) {
			url.append("&ouid=" + pic_uid);
			url.append("&mode=6");
		}
		ServiceUtils.dout("getPhotoTimeLine url: " + url.toString());
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getPhotoTimeLine results: " + results);
				Gson gson = new Gson();
				photoTimelineInfo = gson.fromJson(results, PhotoTimelineInfo.class);
				if (photoTimelineInfo.getResults().getAuthok() == 1) {
					// 登录成功
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					// Counters are read here, on the request side, and drawn by updateUI once the
					// message arrives. With no stored row the previous counts stay.
					PushNoticeInfo pushInfo = table.getPushNoticeInfo(AppContext.getInstance().getLogin_uid());
					if (pushInfo != null) {
						newBottleFeedCount = pushInfo.getNew_btfeed_count();
						newExchangeFeedCount = pushInfo.getNew_exfeed_count();
						newMessageCount = pushInfo.getNew_message_count();
						newNoticeCount = pushInfo.getNew_notice_count();
						newPicFeedCount = pushInfo.getNew_picfeed_count();
						message_content = pushInfo.getMessage_content();
						message_avatar = pushInfo.getMessage_avatar();
						newMaybeKownCount = pushInfo.getNew_maybeknow_count();
						new_task_count = pushInfo.getNew_task_count();
					}
					// Both lists are assigned before the message is sent, so handleMessage's
					// updateUI reads the new data.
					photoTimelineList = photoTimelineInfo.getPics_list();
					myalbumsList = photoTimelineInfo.getMyalbums_list();
					Message message = Message.obtain(handler);
					message.what = EXEU_GET_PHOTO_TIMELINE;
					handler.sendMessage(message);
				} else {
					// 登录失败
					Message message = handler.obtainMessage(EXEU_GET_DATA_ERROR, photoTimelineInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			// On any failure an EXEU_GET_DATA_ERROR message with no text is sent, which stops the
			// refresh spinner without a toast.
			e.printStackTrace();
			handler.sendEmptyMessage(EXEU_GET_DATA_ERROR);
		}
	}

	/**
	 * Same query rules as getPhotoTimeLine, but for the given page, reading album_id and pic_uid
	 * from the fields. A non-empty page is appended. An empty page or any exception sends the "no
	 * more" message, which shows a toast and hides the footer. An authok other than 1 shows errmsg
	 * instead.
	 */
	private void getPhotoTimeLineMore(int page) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_photo_timeline.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&count=20");
		url.append("&page=" + page);
		url.append("&likescount=10");
		url.append("&feedscount=5");
		if (album_id == -2) {
			url.append("&ouid=" + pic_uid);
			url.append("&mode=8");
		} else if (album_id >= 0) {
			url.append("&albumid=" + album_id);
			url.append("&mode=7");
		} else if (pic_uid > 0) {
			url.append("&ouid=" + pic_uid);
			url.append("&mode=6");
		}
		ServiceUtils.dout("getPhotoTimeLineMore url: " + url.toString());
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getPhotoTimeLineMore results: " + results);
				Gson gson = new Gson();
				photoTimelineInfo = gson.fromJson(results, PhotoTimelineInfo.class);
				if (photoTimelineInfo.getResults().getAuthok() == 1) {
					// 登录成功
					if (photoTimelineInfo.getPics_list() != null && photoTimelineInfo.getPics_list().size() > 0) {
						// The page is passed as obj, and handleMessage appends it to the list
						// already on screen.
						Message message = Message.obtain(handler);
						message.what = EXEU_GET_PHOTO_TIMELINE_MORE;
						message.obj = photoTimelineInfo.getPics_list();
						handler.sendMessage(message);
					} else {
						// 无更多
						Message message = Message.obtain(handler);
						message.what = EXEU_GET_EXCHANGE_TIMELINE_MORE_NOTHING;
						handler.sendMessage(message);
					}
				} else {
					// 登录失败
					Message message = handler.obtainMessage(EXEU_GET_DATA_FAILED, photoTimelineInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message message = Message.obtain(handler);
			message.what = EXEU_GET_EXCHANGE_TIMELINE_MORE_NOTHING;
			handler.sendMessage(message);
		}
	}

	/**
	 * Makes a per-request transaction tag from the type plus the current milliseconds. For
	 * example, "webpage" at millisecond 1234 gives "webpage1234"; a null type gives the digits
	 * alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Shares a link card to QQ with title, summary, image URL and target URL. The listener only
	 * logs cancel, completion and errors; nothing on screen changes.
	 */
	public void shareToQQ(String title, String description, String url, String pic_url) {
		Bundle bundle = new Bundle();
		bundle.putString("targetUrl", url);
		bundle.putString("title", title);
		bundle.putString("imageUrl", pic_url);
		bundle.putString("summary", description);
		bundle.putString("appName", "YOUR_QQ_APP_ID");
		mTencent.shareToQQ(this, bundle, new IUiListener() {
			@Override public void onCancel() {
				ServiceUtils.dout("tencent onCancel");
			}

			@Override public void onComplete(Object response) {
				ServiceUtils.dout("tencent onComplete");
			}

			@Override public void onError(UiError e) {
				ServiceUtils.dout("onError: " + e.errorMessage, "e");
			}
		});
	}

	/**
	 * Sends a webpage message to WX with the given thumbnail bytes. scene picks a chat
	 * (WXSceneSession) or the timeline (WXSceneTimeline). Exceptions are logged and nothing is
	 * sent.
	 */
	public void shareToWeixinFriend(byte[] image, String title, String description, String url, int scene) {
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
			// WXSceneSession WXSceneTimeline
			req.scene = scene;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initSateMenu() {
		SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
		menu.setVisibility(View.VISIBLE);
		// The satellite spread grows with screen width. For example, CanvasWidth 800 is at least
		// 720 but under 1080, so the distance is 280; widths under 480 get 100.
		if (CanvasWidth >= 1080) {
			menu.setSatelliteDistance(380);
		} else if (CanvasWidth >= 720) {
			menu.setSatelliteDistance(280);
		} else if (CanvasWidth >= 480) {
			menu.setSatelliteDistance(200);
		} else {
			menu.setSatelliteDistance(100);
		}
		// Five items are added. Their ids are matched in the click switch below.
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(menu_uploadphoto, R.drawable.menu_uploadphoto));
		items.add(new SatelliteMenuItem(menu_exphoto, R.drawable.menu_exphoto));
		items.add(new SatelliteMenuItem(menu_gainbt, R.drawable.menu_gainbt));
		items.add(new SatelliteMenuItem(menu_sendbt, R.drawable.menu_sendbt));
		items.add(new SatelliteMenuItem(menu_wematch, R.drawable.menu_wematch));
		menu.addItems(items);
		// Each choice waits 500 ms on a new thread before acting. Dialogs are posted through
		// handler because they must be shown on the main thread, while activities are started from
		// the worker thread directly.
		menu.setOnItemClickedListener(new SateliteClickedListener() {
			public void eventOccured(int id) {
				switch (id) {
				case menu_sendbt:
					// 丢瓶子
					new Thread() {
						@Override public void run() {
							try {
								Thread.sleep(500);
								Intent throwIntent = new Intent(PhotoSingleActivity.this, ChooseBottleActivity.class);
								throwIntent.putExtra("type", "throw");
								startActivity(throwIntent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_gainbt:
					// 试捡瓶子
					new Thread() {
						@Override public void run() {
							try {
								Thread.sleep(500);
								Intent tryIntent = new Intent(PhotoSingleActivity.this, ChooseBottleActivity.class);
								tryIntent.putExtra("type", "try");
								startActivity(tryIntent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_exphoto:
					// 交换展示
					new Thread() {
						@Override public void run() {
							try {
								Thread.sleep(500);
								handler.post(runnableExchange);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				// Performs the same profile check as runnableExchange's second choice, on the
				// worker thread. Only the incomplete-profile prompt goes through handler.
				case menu_exprofile:
					// 交换档案
					new Thread() {
						@Override public void run() {
							try {
								Thread.sleep(500);
								LoginUserInfoTable userTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
								if (userEntry.getBasicinfo_fullfill() == 0) {
									handler.sendEmptyMessage(user_baseinfo_notfull);
								} else {
									// 交换档案
									Intent exchangeFileIntent = new Intent(PhotoSingleActivity.this, ChooseFriendActivity.class);
									exchangeFileIntent.putExtra("choose_friend_type", 2);
									startActivity(exchangeFileIntent);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_uploadphoto:
					// 上传图片
					new Thread() {
						@Override public void run() {
							try {
								Thread.sleep(500);
								handler.post(runnable);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				// Opens the bottle chooser in "match" mode, as the other bottle items do with
				// "throw" and "try".
				case menu_wematch:
					// 创造感应
					new Thread() {
						@Override public void run() {
							try {
								Thread.sleep(500);
								Intent throwIntent = new Intent(PhotoSingleActivity.this, ChooseBottleActivity.class);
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
	 * Moves photo picId into album myalbum_id. The result reuses the like codes, so success
	 * refetches the row and failure shows the server's errmsg.
	 */
	public void doPhotoClassModify(int myalbum_id) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/photoclass_modify.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&picid=" + picId);
		url.append("&albumid=" + myalbum_id);
		ServiceUtils.dout("doPhotoClassModify url: " + url.toString());
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("doPhotoClassModify result:" + results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(EXEU_LIKE_OP_PICEX_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(EXEU_LIKE_OP_PICEX_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records the row and photo, then dispatches a favor. Success shows a toast and refetches that
	 * row.
	 */
	public void doFavePhoto(int objid, int position) {
		picId = objid;
		this.position = position;
		UICore.eventTask(this, this, EXEU_FAVOR_OPERATION, "", null);
	}

	/**
	 * Records the row and photo objid, then dispatches EXEU_UNFAVOR_OPERATION. favorEXOperation
	 * then sends optype 0.
	 */
	public void doUnFaveBottle(int objid, int position) {
		picId = objid;
		this.position = position;
		UICore.eventTask(this, this, EXEU_UNFAVOR_OPERATION, "", null);
	}

	/**
	 * Records the row and photo, then dispatches the forward-as-bottle request. Its success opens
	 * BottleTipsActivity.
	 */
	public void doForwardPhotoBottle(int picId, int position) {
		this.picId = picId;
		this.position = position;
		UICore.eventTask(this, this, EXEU_Forward_Photo_Bottle, "", null);
	}

	/**
	 * Sends photo picId as a bottle, along with the stored longitude and latitude. A success of 0
	 * shows errmsg. Any other value passes successmsg, sendbt_type and sendbt_msg to
	 * handleMessage. Errors are logged and send nothing.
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
			url.append("&picid=" + picId);
			ServiceUtils.dout("forward_photo_bottle url: " + url.toString());
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				ServiceUtils.dout("forward_photo_bottle results: " + result);
				JSONObject resultObj = new JSONObject(result).getJSONObject("results");
				int success = resultObj.getInt("success");
				if (success == 0) {
					// failed
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, EXEU_Forward_Photo_Bottle_FAILED, errmsg);
					handler.sendMessage(msg);
				} else {
					// Success
					String successmsg = resultObj.getString("successmsg");
					int gainbt_type = resultObj.getInt("sendbt_type");
					String gainbt_msg = resultObj.getString("sendbt_msg");
					// Ordered array read by index in handleMessage: message first, then the bottle
					// id source, then the tip text.
					Object[] objs = { successmsg, gainbt_type, gainbt_msg };
					Message msg = Message.obtain(handler, EXEU_Forward_Photo_Bottle, objs);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * opType comes from the privacy menu: 0 makes the photo private, 1 makes it public.
	 */
	public void doSetPhotoPublic(int picId, int position, int opType) {
		this.picId = picId;
		this.position = position;
		UICore.eventTask(this, this, EXEU_SET_PHOTO_PUBLIC_OPERATION, "", opType);
	}

	/**
	 * Sends mode unchanged. Success uses EXEU_FAVOR_OP_SUCCESS, so the row is refetched and shows
	 * the new privacy icon.
	 */
	private void set_photo_public(int picId, int mode) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/set_photo_public.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&mode=" + mode);
		url.append("&picid=" + picId);
		ServiceUtils.dout("set_photo_public url:" + url.toString());
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("set_photo_public result:" + results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(EXEU_FAVOR_OP_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(EXEU_GET_DATA_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * opType comes from the privacy menu: 2 lets everyone paint, 1 friends only, 0 no one.
	 */
	public void doSetPhotoPaint(int picId, int position, int opType) {
		this.picId = picId;
		this.position = position;
		UICore.eventTask(this, this, EXEU_SET_PHOTO_PAINT_OPERATION, "", opType);
	}

	/**
	 * Same request and result handling as set_photo_public, against the paint endpoint.
	 */
	private void set_photo_paint(int picId, int mode) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/set_photo_paint.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&mode=" + mode);
		url.append("&picid=" + picId);
		ServiceUtils.dout("set_photo_paint url:" + url.toString());
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("set_photo_paint result:" + results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(EXEU_FAVOR_OP_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(EXEU_GET_DATA_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two fixed entries, notices then messages, each prefixed with its unread count when above
	 * zero. For example, 3 new notices show "3" before the notice label. Index 0 opens the notice
	 * list; any other index opens the message list.
	 */
	public void doMessageAction() {
		Context dialogContext = new android.view.ContextThemeWrapper(this, android.R.style.Theme_Light);
		String[] choices = new String[2];
		if (newNoticeCount > 0) {
			choices[0] = newNoticeCount + getString(R.string.bottle_txt_notice_list);
		} else {
			choices[0] = getString(R.string.bottle_txt_notice_list);
		}
		if (newMessageCount > 0) {
			choices[1] = newMessageCount + getString(R.string.bottle_txt_message_list);
		} else {
			choices[1] = getString(R.string.bottle_txt_message_list);
		}
		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					Intent intent = new Intent(PhotoSingleActivity.this, NoticeListActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(PhotoSingleActivity.this, MessageListActivity.class);
					startActivity(intent);
				}
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Adds entries only for non-zero counters, in a fixed order, each label prefixed by its count;
	 * 2 bottle feeds and 1 message give two entries. A tap is routed by which label text the
	 * chosen entry contains, checked in the same order, so menu indexes need not match counters.
	 * Several targets set a static mode or an AppContext flag before opening HomeActivity.
	 */
	public void doFeedsAction() {
		Context dialogContext = new android.view.ContextThemeWrapper(this, android.R.style.Theme_Light);
		final List<String> choices = new ArrayList<String>();
		if (newBottleFeedCount > 0) {
			choices.add(newBottleFeedCount + getString(R.string.bottle_txt_new_bottle_feed));
		}
		if (newExchangeFeedCount > 0) {
			choices.add(newExchangeFeedCount + getString(R.string.bottle_txt_new_exchange_feed));
		}
		if (newNoticeCount > 0) {
			choices.add(newNoticeCount + getString(R.string.bottle_txt_notice_list));
		}
		if (newMessageCount > 0) {
			choices.add(newMessageCount + getString(R.string.bottle_txt_message_list));
		}
		if (newMaybeKownCount > 0) {
			choices.add(newMaybeKownCount + getString(R.string.bottle_txt_new_maybe_kown));
		}
		if (newPicFeedCount > 0) {
			choices.add(newPicFeedCount + getString(R.string.photo_txt_new_picfeed));
		}
		if (new_task_count > 0) {
			choices.add(new_task_count + getString(R.string.task_txt_new));
		}
		final String[] items = choices.toArray(new String[choices.size()]);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(items, new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (items[which].indexOf(getString(R.string.bottle_txt_new_bottle_feed)) != -1) {
					// new bottle feed
					Intent intent = new Intent(PhotoSingleActivity.this, HomeActivity.class);
					// The static mode and the AppContext flags are set before the start, so
					// HomeActivity opens on the bottle tab with a refreshed timeline.
					BottleFragment.mode = 1;
					AppContext.getInstance().setRefreshBottleTimeline(true);
					AppContext.getInstance().setCurrentItem(1);
					startActivity(intent);
				} else if (items[which].indexOf(getString(R.string.bottle_txt_new_exchange_feed)) != -1) {
					// exchange feed
					Intent intent = new Intent(PhotoSingleActivity.this, HomeActivity.class);
					// The exchange feed target sets mode 0 and selects tab 0 before opening
					// HomeActivity.
					ExchangeFragment.mode = 0;
					AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
					AppContext.getInstance().setCurrentItem(0);
					startActivity(intent);
				} else if (items[which].indexOf(getString(R.string.bottle_txt_notice_list)) != -1) {
					// notice list
					Intent intent = new Intent(PhotoSingleActivity.this, NoticeListActivity.class);
					startActivity(intent);
				} else if (items[which].indexOf(getString(R.string.bottle_txt_message_list)) != -1) {
					// message list
					Intent intent = new Intent(PhotoSingleActivity.this, MessageListActivity.class);
					startActivity(intent);
				} else if (items[which].indexOf(getString(R.string.bottle_txt_new_maybe_kown)) != -1) {
					// maybe kown
					Intent intent = new Intent(PhotoSingleActivity.this, BottleFriendActivity.class);
					intent.putExtra("from_type", 2);
					startActivity(intent);
				} else if (choices.get(which).indexOf(getString(R.string.photo_txt_new_picfeed)) != -1) {
					// pic feed
					Intent intent = new Intent(PhotoSingleActivity.this, HomeActivity.class);
					// The picture feed target asks for a full photo timeline refresh on tab 2.
					AppContext.getInstance().setPhotoTimelineAllRefresh(true);
					AppContext.getInstance().setCurrentItem(2);
					PhotoTimelineFragment.mode = 0;
					startActivity(intent);
				} else if (choices.get(which).indexOf(getString(R.string.task_txt_new)) != -1) {
					// task
					Intent intent = new Intent(PhotoSingleActivity.this, TaskActivity.class);
					startActivity(intent);
				}
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public void pushNoticeUpdateUI() {
		// The bar shows only when the seven counters add up to more than zero. The badge shows
		// that sum; for example, 2 bottle feeds plus 1 message show "3".
		if (newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount + newMaybeKownCount + newPicFeedCount + new_task_count > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			contentView.setText(message_content);
			btnCount.setText((newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount + newMaybeKownCount + newPicFeedCount + new_task_count) + "");
			imageLoader.displayImage(message_avatar, avatarView, Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Menu list adapter. The first row gets the blue background with white text, and the rest get
	 * the plain background with black text. Rows are recycled through a ViewHolder stored in the
	 * view's tag.
	 */
	public class MenuAdapter extends BaseAdapter {
		private String[] titleList;

		public MenuAdapter(String[] pokeList) {
			this.titleList = pokeList;
		}

		public class ViewHolder {
			TextView tv_poke_title;
		}

		@Override public int getCount() {
			return (titleList.length);
		}

		@Override public Object getItem(int arg0) {
			return (titleList[arg0]);
		}

		@Override public long getItemId(int position) {
			return (position);
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_list_item, null);
				holder = new ViewHolder();
				holder.tv_poke_title = (TextView) convertView.findViewById(R.id.tv_menu_title);
				convertView.setTag(holder);
			}
			// Styling is set on every bind, because a recycled row would otherwise keep the colors
			// of the position it last showed.
			if (position == 0) {
				holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg_blue);
				holder.tv_poke_title.setTextColor(getResources().getColor(android.R.color.white));
			} else {
				holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg);
				holder.tv_poke_title.setTextColor(getResources().getColor(android.R.color.black));
			}
			holder.tv_poke_title.setText(titleList[position]);
			return (convertView);
		}
	}

	/**
	 * Binds one PhotoTimelineEntry per row. The click listeners capture that row's entry and
	 * position as finals. Actions go back to the activity's do* methods or write its picId and
	 * position fields before starting another screen.
	 */
	private class PhotoSingleAdapter extends BaseAdapter {
		private List<PhotoTimelineEntry> mExList = null;
		private PhotoSingleActivity context;
		private List<MyAlbumEntry> myAlbums;
		/**
		 * Reassigned by each getView call and read only during that bind. Listeners use the
		 * captured finals, not this field.
		 */
		PhotoTimelineHolder holder = null;

		public PhotoSingleAdapter(PhotoSingleActivity context, List<PhotoTimelineEntry> mExList, List<MyAlbumEntry> myAlbums) {
			super();
			this.context = context;
			this.mExList = mExList;
			this.myAlbums = myAlbums;
		}

		/**
		 * Holds the child views found once per inflated row, so binding avoids repeated
		 * findViewById calls.
		 */
		public class PhotoTimelineHolder {
			ImageView mAuthorView;
			ImageView mExType;
			public ImageView mEx_fav;
			TextView mNickName;
			public TextView tv_pic_date;
			public TextView tv_moment_info;
			public TextView tv_album_title;
			public LinearLayout ll_photo_album;
			public ImageView iv_setting_privacy;
			public ImageView comment_button_like_icon;
			public Button mComment, mPaint, mForward;
			public HorizontalListView mLikeGrid;
			public LinearLayout mLikeLayout;
			public View line_grid;
			LinearLayout mfeedComment;
			RelativeLayout mfeedMoreComment;
			TextView mfeedNum;
			public ImageView photo_weather, photo_tuya, photo_original, photo_original_user;
			public TextView tv_original_user, tv_original_time;
			public LinearLayout layout_photo_original_user;
			TextView tv_location;
			int flag;
			public View line_bt_comment;
		}

		@Override public int getCount() {
			return mExList.size();
		}

		@Override public Object getItem(int position) {
			return mExList.get(position);
		}

		/**
		 * Every row reports id 0. The list does not use ids to tell rows apart.
		 */
		@Override public long getItemId(int position) {
			return 0;
		}

		@Override public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row inflates the outer item and adds the photo detail layout into
			// feed_post_body once. A reused row only clears its comment container, because
			// comments are re-added on every bind.
			if (convertView == null) {
				holder = new PhotoTimelineHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.bottle_list_avatar_item, null);
				holder.flag = position;
				holder.mAuthorView = (ImageView) convertView.findViewById(R.id.iv_author_photo);
				holder.mExType = (ImageView) convertView.findViewById(R.id.iv_bottle_type);
				holder.mEx_fav = (ImageView) convertView.findViewById(R.id.iv_bottle_fav);
				holder.mEx_fav.setVisibility(View.VISIBLE);
				holder.iv_setting_privacy = (ImageView) convertView.findViewById(R.id.iv_setting_privacy);
				LinearLayout contentLayout = (LinearLayout) convertView.findViewById(R.id.feed_post_body);
				View view = LayoutInflater.from(context).inflate(R.layout.photo_list_detail_item, null);
				holder.tv_pic_date = (TextView) view.findViewById(R.id.tv_pic_date);
				holder.mNickName = (TextView) view.findViewById(R.id.tv_nickname);
				holder.tv_moment_info = (TextView) view.findViewById(R.id.tv_moment_info);
				holder.tv_location = (TextView) view.findViewById(R.id.tv_location);
				holder.ll_photo_album = (LinearLayout) view.findViewById(R.id.ll_photo_op);
				holder.tv_album_title = (TextView) view.findViewById(R.id.tv_album_title);
				holder.mComment = (Button) view.findViewById(R.id.bt_bottle_comment);
				holder.mPaint = (Button) view.findViewById(R.id.bt_bottle_copy);
				holder.mForward = (Button) view.findViewById(R.id.bt_bottle_forward);
				holder.line_bt_comment = view.findViewById(R.id.line_bt_comment);
				holder.mLikeGrid = (HorizontalListView) view.findViewById(R.id.ll_comment_like_grid);
				holder.line_grid = view.findViewById(R.id.line_like_grid);
				holder.mLikeLayout = (LinearLayout) view.findViewById(R.id.comment_button_like);
				holder.comment_button_like_icon = (ImageView) view.findViewById(R.id.comment_button_like_icon);
				holder.comment_button_like_icon.setImageResource(R.drawable.like_gray2);
				holder.photo_tuya = (ImageView) view.findViewById(R.id.photo_tuya);
				holder.photo_weather = (ImageView) view.findViewById(R.id.photo__weather);
				holder.photo_original = (ImageView) view.findViewById(R.id.photo_original);
				holder.layout_photo_original_user = (LinearLayout) view.findViewById(R.id.layout_photo_original_user);
				holder.photo_original_user = (ImageView) view.findViewById(R.id.photo_original_user);
				holder.tv_original_user = (TextView) view.findViewById(R.id.tv_original_user);
				holder.tv_original_time = (TextView) view.findViewById(R.id.tv_original_time);
				holder.mfeedMoreComment = (RelativeLayout) view.findViewById(R.id.feed_comments_more);
				holder.mfeedNum = (TextView) view.findViewById(R.id.comments_ellipsis_text);
				holder.mfeedComment = (LinearLayout) view.findViewById(R.id.ll_feed_comment_layout);
				holder.mfeedComment.removeAllViews();
				contentLayout.addView(view);
				convertView.setTag(holder);
			} else {
				holder = (PhotoTimelineHolder) convertView.getTag();
				holder.mfeedComment.removeAllViews();
			}
			// Everything below reads this entry. The listeners keep it, so a tap acts on the entry
			// bound at that moment.
			final PhotoTimelineEntry photoEntry = (PhotoTimelineEntry) getItem(position);
			try {
				context.imageLoader.displayImage(photoEntry.getPic_avatar(), holder.mAuthorView, Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
			} catch (Exception e) {
				e.printStackTrace();
				holder.mAuthorView.setImageResource(R.drawable.avatar_default_big);
			}
			holder.mAuthorView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent spaceIntent = new Intent(context, UserSpaceActivity.class);
					spaceIntent.putExtra("ouid", photoEntry.getPic_uid());
					context.startActivity(spaceIntent);
				}
			});
			// The type icon shows a doodle marker when the entry has a source picture, and a
			// camera marker otherwise. Tapping it opens the poster's timeline.
			if (!TextUtils.isEmpty(photoEntry.getPic_smallpic_src())) {
				holder.mExType.setBackgroundResource(R.drawable.ic_photo_tuya);
			} else {
				holder.mExType.setBackgroundResource(R.drawable.ic_photo_take);
			}
			holder.mExType.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Intent intent = new Intent(context, PhotoSingleActivity.class);
					intent.putExtra("pic_uid", photoEntry.getPic_uid());
					context.startActivity(intent);
				}
			});
			// A favor status of 1 means already favored, so the star offers unfavor. Any other
			// value offers favor. Both go through a one-entry confirmation menu.
			if (photoEntry.getPic_favor_status() == 1) {
				// already favored, click can unfavor
				holder.mEx_fav.setImageResource(R.drawable.bottle_had_favor);
				holder.mEx_fav.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View paramView) {
						Context dialogContext = new android.view.ContextThemeWrapper(context, android.R.style.Theme_Light);
						String[] choices = { getString(R.string.exchange_cancel_save_fav) };
						MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								doUnFaveBottle(photoEntry.getPicid(), position);
							}
						}).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				});
			} else {
				holder.mEx_fav.setImageResource(R.drawable.bottle_un_favor);
				holder.mEx_fav.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View paramView) {
						Context dialogContext = new android.view.ContextThemeWrapper(context, android.R.style.Theme_Light);
						String[] choices = { getString(R.string.exchange_save_fav) };
						MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								doFavePhoto(photoEntry.getPicid(), position);
							}
						}).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				});
			}
			// The privacy control is shown only on the viewer's own photos. Its icon is gray for
			// pic_public 0 and blue for 1.
			if (photoEntry.getPic_uid() == AppContext.getInstance().getLogin_uid()) {
				holder.iv_setting_privacy.setVisibility(View.VISIBLE);
				holder.iv_setting_privacy.setVisibility(View.VISIBLE);
				if (photoEntry.getPic_public() == 0) {
					holder.iv_setting_privacy.setImageResource(R.drawable.ic_photo_public_gray);
				} else if (photoEntry.getPic_public() == 1) {
					holder.iv_setting_privacy.setImageResource(R.drawable.ic_photo_public_blue);
				}
				// The first entry toggles visibility: private when pic_public is 1, public
				// otherwise. Then come the three paint modes minus the current one: mode 0 drops
				// "not allow", 1 drops "friends only", 2 drops "all". A public photo with mode 1
				// lists set-private, draw-all and draw-not-allow.
				holder.iv_setting_privacy.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						context.position = position;
						ArrayList<String> menuList = new ArrayList<String>();
						if (photoEntry.getPic_public() == 1) {
							menuList.add(context.getString(R.string.menu_set_photo_private));
						} else {
							menuList.add(context.getString(R.string.menu_set_photo_public));
						}
						menuList.add(context.getString(R.string.menu_photo_draw_all));
						menuList.add(context.getString(R.string.menu_photo_draw_friend_only));
						menuList.add(context.getString(R.string.menu_photo_draw_not_allow));
						if (photoEntry.getPic_paint_mode() == 0) {
							menuList.remove(context.getString(R.string.menu_photo_draw_not_allow));
						} else if (photoEntry.getPic_paint_mode() == 1) {
							menuList.remove(context.getString(R.string.menu_photo_draw_friend_only));
						} else if (photoEntry.getPic_paint_mode() == 2) {
							menuList.remove(context.getString(R.string.menu_photo_draw_all));
						}
						final String[] choices = menuList.toArray(new String[menuList.size()]);
						MenuDialog dialog = new MenuDialog.Builder(context).setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Taps are matched by label text, so the menu order does not have
								// to stay fixed. Public sends 0 or 1, paint sends 2, 1 or 0.
								if (choices[which].indexOf(context.getString(R.string.menu_set_photo_private)) != -1) {
									doSetPhotoPublic(photoEntry.getPicid(), position, 0);
								} else if (choices[which].indexOf(context.getString(R.string.menu_set_photo_public)) != -1) {
									doSetPhotoPublic(photoEntry.getPicid(), position, 1);
								} else if (choices[which].indexOf(context.getString(R.string.menu_photo_draw_all)) != -1) {
									doSetPhotoPaint(photoEntry.getPicid(), position, 2);
								} else if (choices[which].indexOf(context.getString(R.string.menu_photo_draw_friend_only)) != -1) {
									doSetPhotoPaint(photoEntry.getPicid(), position, 1);
								} else if (choices[which].indexOf(context.getString(R.string.menu_photo_draw_not_allow)) != -1) {
									doSetPhotoPaint(photoEntry.getPicid(), position, 0);
								}
							}
						}).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				});
			} else {
				holder.iv_setting_privacy.setVisibility(View.GONE);
			}
			// Commenting on your own photo opens the editor directly. On other users' photos a
			// menu first offers a poke (type 5 on the photo) or a comment.
			holder.mComment.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					context.position = position;
					context.picId = photoEntry.getPicid();
					if (photoEntry.getPic_uid() != AppContext.getInstance().getLogin_uid()) {
						String[] choices = { context.getString(R.string.user_space_poke), context.getString(R.string.exchange_feed_comment) };
						final ListAdapter adapter = new MenuAdapter(choices);
						MenuDialog.Builder builder = new MenuDialog.Builder(context);
						final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
						builder.getmListView().setOnItemClickListener(new OnItemClickListener() {
							@Override public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
								dialog.dismiss();
								switch (which) {
								case 0:
									Intent intent = new Intent(context, PokeActivity.class);
									intent.putExtra("type", 5);
									intent.putExtra("objid", photoEntry.getPicid());
									intent.putExtra("return_type", PhotoSingleActivity.class.getSimpleName());
									context.startActivity(intent);
									break;
								case 1:
									Intent commentIntent = new Intent(context, ExpandEditActivity.class);
									Bundle extras = new Bundle();
									extras.putString("from_type", "reply_photo");
									extras.putString("return_type", PhotoSingleActivity.class.getSimpleName());
									extras.putInt("picid", photoEntry.getPicid());
									commentIntent.putExtras(extras);
									context.startActivity(commentIntent);
									break;
								}
							}
						});
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					} else {
						Intent intent = new Intent(context, ExpandEditActivity.class);
						Bundle extras = new Bundle();
						extras.putString("from_type", "reply_photo");
						extras.putString("return_type", PhotoSingleActivity.class.getSimpleName());
						extras.putInt("picid", photoEntry.getPicid());
						intent.putExtras(extras);
						context.startActivity(intent);
					}
				}
			});
			// A pic_paint_show of 1 shows the draw button. It opens the detail screen in paint
			// mode with the cached small picture as a thumbnail.
			if (photoEntry.getPic_paint_show() == 1) {
				holder.mPaint.setVisibility(View.VISIBLE);
				holder.mPaint.setBackgroundResource(R.drawable.btn_red_try);
				holder.mPaint.setText(context.getString(R.string.bottle_txt_drawing));
				holder.mPaint.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						context.position = position;
						context.picId = photoEntry.getPicid();
						byte[] tempBytes = null;
						try {
							// The thumbnail comes only from the memory cache. If it is missing or
							// conversion fails, null is sent.
							tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(context.imageLoader.getMemoryCache(), photoEntry.getPic_smallpic()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent bigPicIntent = new Intent(context, PhotoDetailActivity.class);
						bigPicIntent.putExtra("pic_big", photoEntry.getPic_bigpic());
						bigPicIntent.putExtra("thumbnail", tempBytes);
						bigPicIntent.putExtra("paintType", "paint_photo");
						bigPicIntent.putExtra("picid", photoEntry.getPicid());
						bigPicIntent.putExtra("return_type", PhotoSingleActivity.class.getSimpleName());
						bigPicIntent.putExtra("isToDraw", true);
						context.startActivity(bigPicIntent);
					}
				});
			} else if (photoEntry.getPic_paint_show() == 0) {
				holder.mPaint.setVisibility(View.GONE);
			}
			// The owner gets six entries: friend, platform, bottle, WX chat, WX timeline and QQ.
			// Others get four, with the platform entry first. The same action therefore has
			// different indexes in the two menus.
			holder.mForward.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Context dialogContext = new android.view.ContextThemeWrapper(context, android.R.style.Theme_Light);
					context.position = position;
					context.picId = photoEntry.getPicid();
					if (photoEntry.getPic_uid() == AppContext.getInstance().getLogin_uid()) {
						String[] choices = { context.getString(R.string.bottle_txt_forward_to_friend), context.getString(R.string.bottle_txt_forward_to_platform),
								context.getString(R.string.photo_forward_bottle), context.getString(R.string.photo_forward_weixin_friend), context.getString(R.string.photo_forward_weixin_circle),
								context.getString(R.string.photo_forward_to_qq) };
						MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Forwarding to a friend uses single-select mode (select_mode 1)
								// and passes the photo and owner ids.
								if (which == 0) {
									Intent forwardIntent = new Intent(context, ChooseFriendActivity.class);
									Bundle forwardBundle = new Bundle();
									forwardBundle.putInt("choose_friend_type", 5);
									forwardBundle.putInt("picid", photoEntry.getPicid());
									forwardBundle.putInt("pic_uid", photoEntry.getPic_uid());
									forwardBundle.putString("return_type", PhotoSingleActivity.class.getSimpleName());
									forwardBundle.putInt("select_mode", 1);// 单选
									forwardIntent.putExtras(forwardBundle);
									context.startActivity(forwardIntent);
								} else if (which == 1) {
									Intent intent = new Intent(context, ExpandEditActivity.class);
									Bundle extras = new Bundle();
									extras.putString("from_type", "forward_photo");
									extras.putString("return_type", PhotoSingleActivity.class.getSimpleName());
									extras.putInt("picid", photoEntry.getPicid());
									intent.putExtras(extras);
									context.startActivity(intent);
								} else if (which == 2) {
									// bottle
									MenuDialog.Builder alert = new MenuDialog.Builder(context);
									// Forwarding as a bottle asks for confirmation first. Only the
									// positive button dispatches the request.
									final MenuDialog dialog2 = alert.setTitle(context.getString(R.string.system_info)).setMessage(context.getString(R.string.photo_forward_bottle_tips))
											.setPositiveButton(context.getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
												@Override public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													doForwardPhotoBottle(photoEntry.getPicid(), position);
												}
											}).setNegativeButton(context.getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
												@Override public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).create();
									dialog2.setCanceledOnTouchOutside(true);
									dialog2.show();
								} else if (which == 3) {
									// wechat
									if (!TextUtils.isEmpty(photoEntry.getPic_smallpic())) {
										// The thumbnail is taken from the memory cache entry keyed
										// for a 180 x 180 target and reduced to 64 x 64 before
										// being sent as bytes.
										ImageSize targetSize = new ImageSize(180, 180);
										String memoryCacheKey = MemoryCacheUtil.generateKey(photoEntry.getPic_smallpic(), targetSize);
										byte[] tempBytes = ServiceUtils.BitmapTobytes(ThumbnailUtils.extractThumbnail(context.imageLoader.getMemoryCache().get(memoryCacheKey), 64, 64));
										// The shared link carries the owner uid, the photo id and
										// the viewer's uid as u, p and fu.
										String url = "http://203.0.113.10/weixin_photo.php?u=" + photoEntry.getPic_uid() + "&p=" + photoEntry.getPicid() + "&fu="
												+ AppContext.getInstance().getLogin_uid();
										shareToWeixinFriend(tempBytes, photoEntry.getForward_title(), photoEntry.getForward_desc(), url, SendMessageToWX.Req.WXSceneSession);
									}
								} else if (which == 4) {
									// wechat circle
									if (!TextUtils.isEmpty(photoEntry.getPic_smallpic())) {
										ImageSize targetSize = new ImageSize(180, 180);
										String memoryCacheKey = MemoryCacheUtil.generateKey(photoEntry.getPic_smallpic(), targetSize);
										byte[] tempBytes = ServiceUtils.BitmapTobytes(ThumbnailUtils.extractThumbnail(context.imageLoader.getMemoryCache().get(memoryCacheKey), 64, 64));
										String url = "http://203.0.113.10/weixin_photo.php?u=" + photoEntry.getPic_uid() + "&p=" + photoEntry.getPicid() + "&fu="
												+ AppContext.getInstance().getLogin_uid();
										shareToWeixinFriend(tempBytes, photoEntry.getForward_title(), photoEntry.getForward_desc(), url, SendMessageToWX.Req.WXSceneTimeline);
									}
								} else if (which == 5) {
									// QQ
									String url = "http://203.0.113.10/weixin_photo.php?u=" + photoEntry.getPic_uid() + "&p=" + photoEntry.getPicid() + "&fu="
											+ AppContext.getInstance().getLogin_uid();
									shareToQQ(photoEntry.getForward_title(), photoEntry.getForward_desc(), url, photoEntry.getPic_smallpic());
								}
							}
						}).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					} else {
						String[] choices = { context.getString(R.string.bottle_txt_forward_to_platform), context.getString(R.string.photo_forward_weixin_friend),
								context.getString(R.string.photo_forward_weixin_circle), context.getString(R.string.photo_forward_to_qq) };
						MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which == 0) {
									// Non-owners forwarding to the platform first set this
									// AppContext flag, then open the editor without a return_type.
									AppContext.getInstance().setFromPhotoTimeline(true);
									Intent intent = new Intent(context, ExpandEditActivity.class);
									Bundle extras = new Bundle();
									extras.putString("from_type", "forward_photo");
									extras.putInt("picid", photoEntry.getPicid());
									intent.putExtras(extras);
									context.startActivity(intent);
								} else if (which == 1) {
									if (!TextUtils.isEmpty(photoEntry.getPic_smallpic())) {
										ImageSize targetSize = new ImageSize(180, 180);
										String memoryCacheKey = MemoryCacheUtil.generateKey(photoEntry.getPic_smallpic(), targetSize);
										Bitmap bmp = context.imageLoader.getMemoryCache().get(memoryCacheKey);
										byte[] tempBytes = ServiceUtils.BitmapTobytes(ThumbnailUtils.extractThumbnail(bmp, 64, 64));
										String url = "http://203.0.113.10/weixin_photo.php?u=" + photoEntry.getPic_uid() + "&p=" + photoEntry.getPicid() + "&fu="
												+ AppContext.getInstance().getLogin_uid();
										shareToWeixinFriend(tempBytes, photoEntry.getForward_title(), photoEntry.getForward_desc(), url, SendMessageToWX.Req.WXSceneSession);
									}
								} else if (which == 2) {
									if (!TextUtils.isEmpty(photoEntry.getPic_smallpic())) {
										ImageSize targetSize = new ImageSize(180, 180);
										String memoryCacheKey = MemoryCacheUtil.generateKey(photoEntry.getPic_smallpic(), targetSize);
										Bitmap bmp = context.imageLoader.getMemoryCache().get(memoryCacheKey);
										byte[] tempBytes = ServiceUtils.BitmapTobytes(ThumbnailUtils.extractThumbnail(bmp, 64, 64));
										String url = "http://203.0.113.10/weixin_photo.php?u=" + photoEntry.getPic_uid() + "&p=" + photoEntry.getPicid() + "&fu="
												+ AppContext.getInstance().getLogin_uid();
										shareToWeixinFriend(tempBytes, photoEntry.getForward_title(), photoEntry.getForward_desc(), url, SendMessageToWX.Req.WXSceneTimeline);
									}
								} else if (which == 3) {
									// QQ
									String url = "http://203.0.113.10/weixin_photo.php?u=" + photoEntry.getPic_uid() + "&p=" + photoEntry.getPicid() + "&fu="
											+ AppContext.getInstance().getLogin_uid();
									shareToQQ(photoEntry.getForward_title(), photoEntry.getForward_desc(), url, photoEntry.getPic_smallpic());
								}
							}
						}).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				}
			});
			// Date line hidden when the entry has no date, so recycled rows do not show a stale
			// one.
			if (!TextUtils.isEmpty(photoEntry.getPic_date())) {
				holder.tv_pic_date.setVisibility(View.VISIBLE);
				holder.tv_pic_date.setText(photoEntry.getPic_date());
			} else {
				holder.tv_pic_date.setVisibility(View.GONE);
			}
			// The nickname is red for other users and blue for the viewer. The nickname and feed
			// text are HTML-escaped before Html.fromHtml, so their characters are not read as
			// markup.
			String nickName = "", feed = "";
			if (photoEntry.getPic_uid() != AppContext.getInstance().getLogin_uid()) {
				nickName = "<font color='#DA4A37'>" + TextUtil.htmlEncode(photoEntry.getPic_nickname()) + "</font>";
			} else {
				nickName = "<font color='#3F99D8'>" + TextUtil.htmlEncode(photoEntry.getPic_nickname()) + "</font>";
			}
			if (photoEntry.getPic_feed() != null && photoEntry.getPic_feed().length() > 0) {
				feed = "<font color='#000000'>" + TextUtil.htmlEncode(photoEntry.getPic_feed()) + "</font>";
			} else {
				feed = "";
			}
			holder.mNickName.setText(Html.fromHtml(nickName + " " + feed));
			// A red "moment" label followed by the content, with emoji codes turned into images by
			// FaceConversionUtil.
			String moment = TextUtil.R("photo_tips_moment");
			ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_content_red));
			SpannableString spanString = new SpannableString(moment);
			spanString.setSpan(span, 0, moment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(context, photoEntry.getPic_content());
			// Cleared first because the text is built with append and the row may be recycled.
			holder.tv_moment_info.setText(null);
			holder.tv_moment_info.append(spanString);
			holder.tv_moment_info.append(spannableString);
			// With a location the line reads "#time @location", or " @location" without a time,
			// and tapping it offers a map. With only a time it reads "#time" and has no tap
			// action. With neither it is hidden.
			if (!TextUtils.isEmpty(photoEntry.getPic_location()) && photoEntry.getPic_location().trim().length() > 0) {
				holder.tv_location.setVisibility(View.VISIBLE);
				String time = "";
				if (!TextUtils.isEmpty(photoEntry.getPic_time())) {
					time = "<font color='#666666'>" + "#" + TextUtil.htmlEncode(photoEntry.getPic_time()) + "</font>";
				}
				holder.tv_location.setText(Html.fromHtml(time + " " + "@" + TextUtil.htmlEncode(photoEntry.getPic_location())));
				holder.tv_location.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						Context dialogContext = new android.view.ContextThemeWrapper(context, android.R.style.Theme_Light);
						String[] choices = { context.getString(R.string.bottle_txt_check_location) };
						MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which == 0) {
									Intent intent = new Intent(context, MapViewActivity.class);
									intent.putExtra("longitude", photoEntry.getPic_lng());
									intent.putExtra("latidute", photoEntry.getPic_lat());
									intent.putExtra("location", photoEntry.getPic_location());
									context.startActivity(intent);
								}
							}
						}).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				});
			} else if (!TextUtils.isEmpty(photoEntry.getPic_time()) && photoEntry.getPic_time().trim().length() > 0) {
				holder.tv_location.setVisibility(View.VISIBLE);
				String time = "<font color='#666666'>" + "#" + TextUtil.htmlEncode(photoEntry.getPic_time()) + "</font>";
				holder.tv_location.setText(Html.fromHtml(time));
			} else {
				holder.tv_location.setVisibility(View.GONE);
			}
			// Album line: a red label followed by the HTML-escaped album title.
			String album_title = "<font color='#DA4A37'>" + TextUtil.R("photo_tips_album") + "</font>";
			holder.tv_album_title.setText(Html.fromHtml(album_title + TextUtil.htmlEncode(photoEntry.getAlbum_title())));
			holder.ll_photo_album.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// The owner chooses between opening the album's timeline and moving the photo
					// to another album. Others open the album's timeline directly.
					if (photoEntry.getPic_uid() == AppContext.getInstance().getLogin_uid()) {
						String[] choices = { context.getString(R.string.photo_class_detail), context.getString(R.string.photo_class_edit) };
						MenuDialog dialog = new MenuDialog.Builder(context).setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								if (which == 0) {
									Intent intent = new Intent(context, PhotoSingleActivity.class);
									intent.putExtra("album_id", photoEntry.getAlbum_id());
									intent.putExtra("album_title", photoEntry.getAlbum_title());
									intent.putExtra("pic_uid", photoEntry.getPic_uid());
									context.startActivity(intent);
								} else {
									showMyalbumList(position, photoEntry.getPicid());
								}
							}
						}).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					} else {
						Intent intent = new Intent(context, PhotoSingleActivity.class);
						intent.putExtra("album_id", photoEntry.getAlbum_id());
						intent.putExtra("pic_uid", photoEntry.getPic_uid());
						context.startActivity(intent);
					}
				}
			});
			// The picture view shows only when the entry has a small picture. A display failure
			// falls back to the no-photo image.
			if (!TextUtils.isEmpty(photoEntry.getPic_smallpic())) {
				holder.photo_tuya.setVisibility(View.VISIBLE);
				try {
					context.imageLoader.displayImage(photoEntry.getPic_smallpic(), holder.photo_tuya, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
					holder.photo_tuya.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							Intent intent = new Intent(context, UserPhotoActivity.class);
							intent.putExtra("picid", photoEntry.getPicid());
							intent.putExtra("ouid", photoEntry.getPic_uid());
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					holder.photo_tuya.setImageResource(R.drawable.album_nophoto);
				}
			} else {
				holder.photo_tuya.setVisibility(View.GONE);
			}
			// Weather picture. Tapping it opens the big version; footprintsId is passed only when
			// picid_src is 0.
			if (!TextUtils.isEmpty(photoEntry.getPic_smallpic_weather())) {
				holder.photo_weather.setVisibility(View.VISIBLE);
				try {
					context.imageLoader.displayImage(photoEntry.getPic_smallpic_weather(), holder.photo_weather, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
					holder.photo_weather.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							byte[] tempBytes = null;
							try {
								tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(context.imageLoader.getMemoryCache(), photoEntry.getPic_smallpic_weather()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent bigPicIntent = new Intent(context, PhotoDetailActivity.class);
							bigPicIntent.putExtra("pic_big", photoEntry.getPic_bigpic_weather());
							if (photoEntry.getPicid_src() == 0) {
								bigPicIntent.putExtra("footprintsId", photoEntry.getPicid());
							}
							bigPicIntent.putExtra("thumbnail", tempBytes);
							context.startActivity(bigPicIntent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					holder.photo_weather.setImageResource(R.drawable.album_nophoto);
				}
			} else {
				holder.photo_weather.setVisibility(View.GONE);
			}
			// Source picture of a doodle. Tapping it opens that source photo under its own owner's
			// id.
			if (!TextUtils.isEmpty(photoEntry.getPic_smallpic_src())) {
				holder.photo_original.setVisibility(View.VISIBLE);
				try {
					context.imageLoader.displayImage(photoEntry.getPic_smallpic_src(), holder.photo_original, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
					holder.photo_original.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							Intent intent = new Intent(context, UserPhotoActivity.class);
							intent.putExtra("picid", photoEntry.getPicid_src());
							intent.putExtra("ouid", photoEntry.getPic_uid_src());
							context.startActivity(intent);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					holder.photo_original.setImageResource(R.drawable.album_nophoto);
				}
			} else {
				holder.photo_original.setVisibility(View.GONE);
			}
			// The source-author strip needs both a source avatar and a non-zero source uid. Its
			// menu opens that author's space or their timeline.
			if (!TextUtils.isEmpty(photoEntry.getPic_avatar_src()) && photoEntry.getPic_uid_src() != 0) {
				holder.layout_photo_original_user.setVisibility(View.VISIBLE);
				holder.photo_original_user.setVisibility(View.VISIBLE);
				try {
					context.imageLoader.displayImage(photoEntry.getPic_avatar_src(), holder.photo_original_user, Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
				} catch (Exception e) {
					e.printStackTrace();
					holder.photo_original_user.setImageResource(R.drawable.album_nophoto);
				}
				holder.tv_original_user.setText(photoEntry.getPic_nickname_src());
				holder.tv_original_time.setText(photoEntry.getPic_time_src());
				holder.layout_photo_original_user.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						String[] choices = { photoEntry.getPic_nickname_src() + context.getString(R.string.user_info_space),
								photoEntry.getPic_nickname_src() + context.getString(R.string.user_info_timeline) };
						final ListAdapter adapter = new MenuAdapter(choices);
						MenuDialog.Builder builder = new MenuDialog.Builder(context);
						final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
						builder.getmListView().setOnItemClickListener(new OnItemClickListener() {
							@Override public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
								dialog.dismiss();
								if (which == 0) {
									Intent spaceIntent = new Intent(context, UserSpaceActivity.class);
									spaceIntent.putExtra("ouid", photoEntry.getPic_uid_src());
									context.startActivity(spaceIntent);
								} else {
									Intent intent = new Intent(context, PhotoSingleActivity.class);
									intent.putExtra("pic_uid", photoEntry.getPic_uid_src());
									context.startActivity(intent);
								}
							}
						});
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();
					}
				});
			} else {
				holder.layout_photo_original_user.setVisibility(View.GONE);
			}
			// With likes present the avatar strip and its divider show. The like-tip layout shows
			// only when pic_like_mode is 1.
			if (photoEntry.getPiclikes_list() != null && photoEntry.getPiclikes_list().size() > 0) {
				holder.line_bt_comment.setVisibility(View.VISIBLE);
				if (photoEntry.getPic_like_mode() == 1) {
					// like tips
					holder.mLikeLayout.setVisibility(View.VISIBLE);
				} else {
					// no like
					holder.mLikeLayout.setVisibility(View.GONE);
				}
				holder.mLikeGrid.setVisibility(View.VISIBLE);
				holder.line_grid.setVisibility(View.VISIBLE);
				// A new grid adapter is made per bind, because each row has its own like list.
				final PhotoGridLikeAdapter gridAdapter = new PhotoGridLikeAdapter(context, photoEntry.getPiclikes_list());
				holder.mLikeGrid.setAdapter(gridAdapter);
				holder.mLikeGrid.setOnItemClickListener(new OnItemClickListener() {
					@Override public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						final BottleLikeEntry btLike = (BottleLikeEntry) gridAdapter.getItem(position);
						// Tapping another user's like avatar offers a poke (type 0 on the user) or
						// their space. Tapping your own opens your space directly.
						if (btLike.getLike_uid() != AppContext.getInstance().getLogin_uid()) {
							String[] choices = { context.getString(R.string.user_space_poke), btLike.getLike_nickname() + context.getString(R.string.user_info_space) };
							final ListAdapter adapter = new MenuAdapter(choices);
							MenuDialog.Builder builder = new MenuDialog.Builder(context);
							final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
							builder.getmListView().setOnItemClickListener(new OnItemClickListener() {
								@Override public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
									dialog.dismiss();
									if (which == 0) {
										Intent intent = new Intent(context, PokeActivity.class);
										intent.putExtra("type", 0);
										intent.putExtra("objid", btLike.getLike_uid());
										intent.putExtra("return_type", PhotoSingleActivity.class.getSimpleName());
										context.startActivity(intent);
									} else {
										Intent spaceIntent = new Intent(context, UserSpaceActivity.class);
										spaceIntent.putExtra("ouid", btLike.getLike_uid());
										context.startActivity(spaceIntent);
									}
								}
							});
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						} else {
							Intent spaceIntent = new Intent(context, UserSpaceActivity.class);
							spaceIntent.putExtra("ouid", btLike.getLike_uid());
							context.startActivity(spaceIntent);
						}
					}
				});
				gridAdapter.notifyDataSetChanged();
			} else {
				// With no likes the strip is hidden. The divider above the buttons follows the
				// like-tip layout's visibility, so it shows only when something sits below it.
				holder.mLikeGrid.setVisibility(View.GONE);
				holder.line_grid.setVisibility(View.GONE);
				if (photoEntry.getPic_like_mode() == 1) {
					// like tips
					holder.mLikeLayout.setVisibility(View.VISIBLE);
				} else {
					// no like
					holder.mLikeLayout.setVisibility(View.GONE);
				}
				if (holder.mLikeLayout.getVisibility() == View.VISIBLE) {
					holder.line_bt_comment.setVisibility(View.VISIBLE);
				} else {
					holder.line_bt_comment.setVisibility(View.GONE);
				}
			}
			// The like icon asks for confirmation, then records the row and photo and starts the
			// like request.
			holder.comment_button_like_icon.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					Context dialogContext = new android.view.ContextThemeWrapper(context, android.R.style.Theme_Light);
					String[] choices = { context.getString(R.string.photo_like_tips) };
					MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
						@Override public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == 0) {
								context.position = position;
								context.picId = photoEntry.getPicid();
								context.doLikePhoto(photoEntry.getPicid(), position);
							}
						}
					}).create();
					dialog.setCanceledOnTouchOutside(true);
					dialog.show();
				}
			});
			// With comments present, the "more" bar shows the total comment count and opens the
			// photo's page. Each listed comment gets its own inflated view.
			if (photoEntry.getComments_list() != null && photoEntry.getComments_list().size() > 0) {
				holder.line_grid.setVisibility(View.VISIBLE);
				holder.line_bt_comment.setVisibility(View.VISIBLE);
				holder.mfeedMoreComment.setVisibility(View.VISIBLE);
				holder.mfeedMoreComment.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						Intent intent = new Intent(context, UserPhotoActivity.class);
						intent.putExtra("picid", photoEntry.getPicid());
						intent.putExtra("ouid", photoEntry.getPic_uid());
						context.startActivity(intent);
					}
				});
				holder.mfeedNum.setText(photoEntry.getComments_count() + " " + TextUtil.R("bottle_txt_comment_more"));
				List<PhotoFeedEntry> mExFeedEntries = photoEntry.getComments_list();
				// The separator line of the last comment is made INVISIBLE, which keeps its space
				// but hides the line.
				for (int i = 0; i < mExFeedEntries.size(); i++) {
					final PhotoFeedEntry exfeedEntry = mExFeedEntries.get(i);
					View mCommentView = LayoutInflater.from(context).inflate(R.layout.photo_comments_item, null);
					if (i == mExFeedEntries.size() - 1) {
						View feed_avatar = mCommentView.findViewById(R.id.line_exchange_feed);
						feed_avatar.setVisibility(View.INVISIBLE);
					}
					TextView mFeedAvatar = (TextView) mCommentView.findViewById(R.id.tv_feed_comment_nickname);
					if (!TextUtils.isEmpty(exfeedEntry.getComment_content())) {
						String feed_name = exfeedEntry.getComment_nickname();
						ForegroundColorSpan span_comment;
						// The commenter's name is red for other users and blue for the viewer,
						// followed by the comment with emoji converted.
						if (exfeedEntry.getComment_uid() != AppContext.getInstance().getLogin_uid()) {
							span_comment = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_content_red));
						} else {
							span_comment = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_content_blue));
						}
						SpannableString spanString_comment = new SpannableString(feed_name);
						spanString_comment.setSpan(span_comment, 0, feed_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						SpannableString spannableString_comment = FaceConversionUtil.getInstace().getExpressionString(context, exfeedEntry.getComment_content());
						mFeedAvatar.append(spanString_comment);
						mFeedAvatar.append(" ");
						mFeedAvatar.append(spannableString_comment);
						// A comment_isnew of 1 colors the whole comment text red; otherwise it is
						// black.
						if (exfeedEntry.getComment_isnew() == 1) {
							// is new
							mFeedAvatar.setTextColor(context.getResources().getColor(R.color.txt_content_red));
						} else {
							// have read
							mFeedAvatar.setTextColor(context.getResources().getColor(R.color.black));
						}
					} else {
						String feed_name = exfeedEntry.getComment_nickname();
						ForegroundColorSpan span_comment;
						if (exfeedEntry.getComment_uid() != AppContext.getInstance().getLogin_uid()) {
							span_comment = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_content_red));
						} else {
							span_comment = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_content_blue));
						}
						SpannableString spanString_comment = new SpannableString(feed_name);
						spanString_comment.setSpan(span_comment, 0, feed_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						SpannableString spannableString_comment = FaceConversionUtil.getInstace().getExpressionString(context, exfeedEntry.getComment_content());
						mFeedAvatar.append(spanString_comment);
						mFeedAvatar.append(" ");
						mFeedAvatar.append(spannableString_comment);
					}
					// The menu opens only for other users' comments whose comment_type is 0. It
					// offers poke (type 6 on the comment) and reply, plus a map entry when a
					// location is set.
					mFeedAvatar.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View paramView) {
							if (exfeedEntry.getComment_uid() != AppContext.getInstance().getLogin_uid() && exfeedEntry.getComment_type() == 0) {
								String[] choices;
								if (exfeedEntry.getComment_location() != null && !TextUtils.isEmpty(exfeedEntry.getComment_location().trim())) {
									choices = new String[] { context.getString(R.string.public_poke_comment), context.getString(R.string.photo_reply_comment),
											context.getString(R.string.bottle_txt_check_location) };
								} else {
									choices = new String[] { context.getString(R.string.public_poke_comment), context.getString(R.string.photo_reply_comment) };
								}
								final ListAdapter adapter = new MenuAdapter(choices);
								MenuDialog.Builder builder = new MenuDialog.Builder(context);
								final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
								builder.getmListView().setOnItemClickListener(new OnItemClickListener() {
									@Override public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
										dialog.dismiss();
										if (which == 0) {
											context.position = position;
											context.picId = photoEntry.getPicid();
											Intent intent = new Intent(context, PokeActivity.class);
											intent.putExtra("type", 6);
											intent.putExtra("objid", exfeedEntry.getCommentid());
											intent.putExtra("return_type", PhotoSingleActivity.class.getSimpleName());
											context.startActivity(intent);
										} else if (which == 1) {
											context.position = position;
											context.picId = photoEntry.getPicid();
											Intent commentIntent = new Intent(context, ExpandEditActivity.class);
											Bundle extras = new Bundle();
											extras.putString("from_type", "reply_comment");
											extras.putString("return_type", PhotoSingleActivity.class.getSimpleName());
											extras.putInt("commentid", exfeedEntry.getCommentid());
											commentIntent.putExtras(extras);
											context.startActivity(commentIntent);
										} else if (which == 2) {
											Intent intent = new Intent(context, MapViewActivity.class);
											intent.putExtra("longitude", exfeedEntry.getComment_lng());
											intent.putExtra("latidute", exfeedEntry.getComment_lat());
											intent.putExtra("location", exfeedEntry.getComment_location());
											context.startActivity(intent);
										}
									}
								});
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							}
						}
					});
					TextView mFeedComment = (TextView) mCommentView.findViewById(R.id.tv_feed_comment_content);
					// The replied-to text shows only when present, with emoji converted.
					if (!TextUtils.isEmpty(exfeedEntry.getComment_replycomment())) {
						mFeedComment.setVisibility(View.VISIBLE);
						SpannableString spannable_replycomment = FaceConversionUtil.getInstace().getExpressionString(context, exfeedEntry.getComment_replycomment());
						mFeedComment.setText(null);
						mFeedComment.append(spannable_replycomment);
					} else {
						mFeedComment.setVisibility(View.GONE);
					}
					TextView mFeedTime = (TextView) mCommentView.findViewById(R.id.tv_feed_comment_time);
					// Hidden when both time and location are empty. Otherwise each empty part
					// becomes "" around a space, so a time "10:00" with no location reads "#10:00
					// ".
					if (TextUtils.isEmpty(exfeedEntry.getComment_location()) && TextUtils.isEmpty(exfeedEntry.getComment_time())) {
						mFeedTime.setVisibility(View.GONE);
					} else {
						mFeedTime.setVisibility(View.VISIBLE);
						String commentTime = TextUtils.isEmpty(exfeedEntry.getComment_time()) ? "" : "#" + exfeedEntry.getComment_time();
						String s = TextUtils.isEmpty(exfeedEntry.getComment_location()) ? "" : "@" + exfeedEntry.getComment_location();
						mFeedTime.setText(commentTime + " " + s);
						mFeedTime.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View v) {
								// The same poke, reply and map menu as the comment text. Any other
								// tap, including one on the viewer's own comment, gets a map-only
								// menu.
								if (exfeedEntry.getComment_uid() != AppContext.getInstance().getLogin_uid() && exfeedEntry.getComment_type() == 0) {
									String[] choices;
									if (exfeedEntry.getComment_location() != null && !TextUtils.isEmpty(exfeedEntry.getComment_location().trim())) {
										choices = new String[] { context.getString(R.string.public_poke_comment), context.getString(R.string.photo_reply_comment),
												context.getString(R.string.bottle_txt_check_location) };
									} else {
										choices = new String[] { context.getString(R.string.public_poke_comment), context.getString(R.string.photo_reply_comment) };
									}
									final ListAdapter adapter = new MenuAdapter(choices);
									MenuDialog.Builder builder = new MenuDialog.Builder(context);
									final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
									builder.getmListView().setOnItemClickListener(new OnItemClickListener() {
										@Override public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
											dialog.dismiss();
											if (which == 0) {
												context.position = position;
												context.picId = photoEntry.getPicid();
												Intent intent = new Intent(context, PokeActivity.class);
												intent.putExtra("type", 6);
												intent.putExtra("objid", exfeedEntry.getCommentid());
												intent.putExtra("return_type", PhotoSingleActivity.class.getSimpleName());
												context.startActivity(intent);
											} else if (which == 1) {
												context.position = position;
												context.picId = photoEntry.getPicid();
												Intent commentIntent = new Intent(context, ExpandEditActivity.class);
												Bundle extras = new Bundle();
												extras.putString("from_type", "reply_comment");
												extras.putString("return_type", PhotoSingleActivity.class.getSimpleName());
												extras.putInt("commentid", exfeedEntry.getCommentid());
												commentIntent.putExtras(extras);
												context.startActivity(commentIntent);
											} else if (which == 2) {
												Intent intent = new Intent(context, MapViewActivity.class);
												intent.putExtra("longitude", exfeedEntry.getComment_lng());
												intent.putExtra("latidute", exfeedEntry.getComment_lat());
												intent.putExtra("location", exfeedEntry.getComment_location());
												context.startActivity(intent);
											}
										}
									});
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();
								} else {
									Context dialogContext = new android.view.ContextThemeWrapper(context, android.R.style.Theme_Light);
									String[] choices = { context.getString(R.string.bottle_txt_check_location) };
									MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
									final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
										@Override public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent intent = new Intent(context, MapViewActivity.class);
											intent.putExtra("longitude", exfeedEntry.getComment_lng());
											intent.putExtra("latidute", exfeedEntry.getComment_lat());
											intent.putExtra("location", exfeedEntry.getComment_location());
											context.startActivity(intent);
										}
									}).create();
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();
								}
							}
						});
					}
					// A failure to display the avatar falls back to the small default avatar.
					ImageView mFeedCommentAvatar = (ImageView) mCommentView.findViewById(R.id.comment_profile_photo);
					try {
						context.imageLoader.displayImage(exfeedEntry.getComment_avatar(), mFeedCommentAvatar, Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
					} catch (Exception e) {
						e.printStackTrace();
						mFeedCommentAvatar.setImageResource(R.drawable.avatar_default_small);
					}
					// Tapping your own avatar opens your space. Another user's avatar opens a
					// two-entry menu.
					mFeedCommentAvatar.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							if (exfeedEntry.getComment_uid() != AppContext.getInstance().getLogin_uid()) {
								String[] choices = { context.getString(R.string.user_space_poke), exfeedEntry.getComment_nickname() + context.getString(R.string.user_info_space) };
								final ListAdapter adapter = new MenuAdapter(choices);
								MenuDialog.Builder builder = new MenuDialog.Builder(context);
								final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
								builder.getmListView().setOnItemClickListener(new OnItemClickListener() {
									@Override public void onItemClick(AdapterView<?> arg0, View arg1, int which, long arg3) {
										dialog.dismiss();
									}
								});
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							} else {
								Intent spaceIntent = new Intent(context, UserSpaceActivity.class);
								spaceIntent.putExtra("ouid", exfeedEntry.getComment_uid());
								context.startActivity(spaceIntent);
							}
						}
					});
					// The attachment area shows a doodle picture (framed) if present, else a poke
					// picture (unframed), else nothing.
					RelativeLayout rl_exchange_feed_type = (RelativeLayout) mCommentView.findViewById(R.id.rl_exchange_feed_type);
					if (!TextUtils.isEmpty(exfeedEntry.getComment_tuyapic_small())) {
						rl_exchange_feed_type.setVisibility(View.VISIBLE);
						RelativeLayout rl_bottle_comment_photo = (RelativeLayout) mCommentView.findViewById(R.id.rl_bottle_content_photo);
						rl_bottle_comment_photo.setBackgroundResource(R.drawable.photo_wrapper);
						ImageView exFeedPicView = (ImageView) mCommentView.findViewById(R.id.photo);
						context.imageLoader.displayImage(exfeedEntry.getComment_tuyapic_small(), exFeedPicView, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
						exFeedPicView.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View paramView) {
								String[] choices;
								// A doodle with picture id 0 offers the source and the doodle. Any
								// other id also offers commenting on that picture.
								if (exfeedEntry.getComment_tuyapicid() == 0) {
									choices = new String[] { context.getString(R.string.user_space_pic_src), context.getString(R.string.bottle_txt_feed_comment_tuya) };
								} else {
									choices = new String[] { context.getString(R.string.user_space_pic_src), context.getString(R.string.bottle_txt_feed_comment_tuya),
											context.getString(R.string.exchange_feed_comment) };
								}
								MenuDialog dialog = new MenuDialog.Builder(context).setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
									@Override public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if (which == 0) {
											Intent intent = new Intent(context, UserPhotoActivity.class);
											intent.putExtra("picid", exfeedEntry.getComment_tuyapicid());
											intent.putExtra("ouid", exfeedEntry.getComment_uid());
											context.startActivity(intent);
										} else if (which == 1) {
											Intent bigPicIntent = new Intent(context, PhotoDetailActivity.class);
											bigPicIntent.putExtra("pic_big", exfeedEntry.getComment_tuyapic_tuya());
											context.startActivity(bigPicIntent);
										} else if (which == 2) {
											Intent intent = new Intent(context, ExpandEditActivity.class);
											Bundle extras = new Bundle();
											extras.putString("from_type", "reply_photo");
											extras.putString("return_type", UserPhotoActivity.class.getSimpleName());
											extras.putInt("picid", exfeedEntry.getComment_tuyapicid());
											extras.putInt("ouid", exfeedEntry.getComment_uid());
											intent.putExtras(extras);
											context.startActivity(intent);
										}
									}
								}).create();
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							}
						});
					} else if (!TextUtils.isEmpty(exfeedEntry.getComment_pokepic())) {
						// A poke picture opens full size in TranslucentActivity with the popup
						// animation, passing no thumbnail.
						rl_exchange_feed_type.setVisibility(View.VISIBLE);
						RelativeLayout rl_bottle_comment_photo = (RelativeLayout) mCommentView.findViewById(R.id.rl_bottle_content_photo);
						rl_bottle_comment_photo.setBackgroundResource(R.drawable.transparent_none);
						ImageView exFeedPicView = (ImageView) mCommentView.findViewById(R.id.photo);
						context.imageLoader.displayImage(exfeedEntry.getComment_pokepic(), exFeedPicView, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
						exFeedPicView.setOnClickListener(new View.OnClickListener() {
							@Override public void onClick(View paramView) {
								byte[] tempBytes = null;
								Intent intent = new Intent(context, TranslucentActivity.class);
								intent.putExtra("thumbnail", tempBytes);
								intent.putExtra("pic_big", exfeedEntry.getComment_pokepic());
								context.startActivity(intent);
								context.overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
							}
						});
					} else {
						rl_exchange_feed_type.setVisibility(View.GONE);
					}
					// The comment is appended in list order. The container's tap opens the photo's
					// page.
					holder.mfeedComment.addView(mCommentView);
					holder.mfeedComment.setOnClickListener(new View.OnClickListener() {
						@Override public void onClick(View v) {
							Intent intent = new Intent(context, UserPhotoActivity.class);
							intent.putExtra("picid", photoEntry.getPicid());
							intent.putExtra("ouid", photoEntry.getPic_uid());
							context.startActivity(intent);
						}
					});
				}
			} else {
				holder.mfeedMoreComment.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Reads the owner's album titles from the local table and adds a final "manage" entry.
		 * With 3 albums there are 4 entries, and tapping index 3 opens the category settings. Any
		 * other index records the row and photo and dispatches EXEU_PHOTO_CLASS_MODIFY with that
		 * album's id. With no stored albums no menu appears.
		 */
		private void showMyalbumList(final int position, final int picId) {
			AlbumTitleTable table = new AlbumTitleTable();
			final List<MyAlbumEntry> myAlbums = table.getAlbumTitles();
			if (myAlbums != null && myAlbums.size() > 0) {
				final String[] albumsStrings = new String[myAlbums.size() + 1];
				for (int i = 0; i < myAlbums.size(); i++) {
					albumsStrings[i] = myAlbums.get(i).getMyalbum_title();
				}
				albumsStrings[myAlbums.size()] = context.getString(R.string.photo_class_manager);
				Context dialogContext = new android.view.ContextThemeWrapper(context, android.R.style.Theme_Light);
				MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(albumsStrings, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == albumsStrings.length - 1) {
							// photo class manager
							Intent intent = new Intent(context, SettingPhotoCategoryActivity.class);
							context.startActivity(intent);
						} else {
							context.position = position;
							context.picId = picId;
							UICore.eventTask(context, context, EXEU_PHOTO_CLASS_MODIFY, "", myAlbums.get(which).getMyalbum_id());
						}
					}
				}).create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}

		/**
		 * Same styling as the activity-level MenuAdapter: the first row is highlighted. Views are
		 * inflated with the application context and colors come from the adapter's activity.
		 */
		public class MenuAdapter extends BaseAdapter {
			private String[] titleList;

			public MenuAdapter(String[] pokeList) {
				this.titleList = pokeList;
			}

			public class ViewHolder {
				TextView tv_poke_title;
			}

			@Override public int getCount() {
				return (titleList.length);
			}

			@Override public Object getItem(int arg0) {
				return (titleList[arg0]);
			}

			@Override public long getItemId(int position) {
				return (position);
			}

			@Override public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.menu_list_item, null);
					holder = new ViewHolder();
					holder.tv_poke_title = (TextView) convertView.findViewById(R.id.tv_menu_title);
					convertView.setTag(holder);
				}
				if (position == 0) {
					holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg_blue);
					holder.tv_poke_title.setTextColor(context.getResources().getColor(android.R.color.white));
				} else {
					holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg);
					holder.tv_poke_title.setTextColor(context.getResources().getColor(android.R.color.black));
				}
				holder.tv_poke_title.setText(titleList[position]);
				return (convertView);
			}
		}

		/**
		 * Menu adapter variant that highlights the row at position 2 instead of the first.
		 */
		public class PhotoActionAdapter extends BaseAdapter {
			private String[] titleList;

			public PhotoActionAdapter(String[] pokeList) {
				this.titleList = pokeList;
			}

			public class ViewHolder {
				TextView tv_poke_title;
			}

			@Override public int getCount() {
				return (titleList.length);
			}

			@Override public Object getItem(int arg0) {
				return (titleList[arg0]);
			}

			@Override public long getItemId(int position) {
				return (position);
			}

			@Override public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.menu_list_item, null);
					holder = new ViewHolder();
					holder.tv_poke_title = (TextView) convertView.findViewById(R.id.tv_menu_title);
					convertView.setTag(holder);
				}
				if (position == 2) {
					holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg_blue);
					holder.tv_poke_title.setTextColor(context.getResources().getColor(android.R.color.white));
				} else {
					holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg);
					holder.tv_poke_title.setTextColor(context.getResources().getColor(android.R.color.black));
				}
				holder.tv_poke_title.setText(titleList[position]);
				return (convertView);
			}
		}

		/**
		 * Like strip. Each cell shows the liker's avatar with a red like mark. A null or empty
		 * list gives zero cells, and getItem then returns null.
		 */
		public class PhotoGridLikeAdapter extends BaseAdapter {
			private BasicActivity context;
			private List<BottleLikeEntry> arrayList;

			public PhotoGridLikeAdapter(BasicActivity context, List<BottleLikeEntry> arrayList) {
				this.context = context;
				this.arrayList = arrayList;
			}

			@Override public int getCount() {
				return arrayList != null && arrayList.size() > 0 ? arrayList.size() : 0;
			}

			@Override public Object getItem(int position) {
				return arrayList != null && arrayList.size() > 0 ? arrayList.get(position) : null;
			}

			@Override public long getItemId(int position) {
				return 0;
			}

			class ViewHolder {
				ImageView mheadView;
				ImageView mLikeView;
			}

			@Override public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(R.layout.bottle_like_avatar_listitem, null);
					holder.mheadView = (ImageView) convertView.findViewById(R.id.head_photo);
					holder.mLikeView = (ImageView) convertView.findViewById(R.id.like_photo);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				BottleLikeEntry item = (BottleLikeEntry) getItem(position);
				context.imageLoader.displayImage(item.getLike_avatar(), holder.mheadView, Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
				holder.mLikeView.setImageResource(R.drawable.like_red2);
				return convertView;
			}
		}
	}

	/**
	 * Handles "push" broadcasts by overwriting all counters and the preview from the extras, then
	 * redrawing the bar. Missing int keys read as 0 and missing strings as null. An intent without
	 * extras changes nothing.
	 */
	public class PushBroadcastReceiver extends BroadcastReceiver {
		@Override public void onReceive(Context context, Intent intent) {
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
