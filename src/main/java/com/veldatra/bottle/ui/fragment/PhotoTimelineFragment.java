/*
 * Shows a paged, pull-to-refresh list of photo posts fetched from a remote JSON service, and lets
 * the user act on single posts and share links to WeChat or QQ. The actions are like, favor,
 * exchange replies, visibility, paint, album move, forward and delete. Public do* methods store
 * their target in the shared fields picId, position and ouid, then pass a task code to
 * UICore.eventTask, which comes back into execute. execute runs the matching HTTP request and
 * reports through handler to handleMessage, which updates views, shows toasts or opens activities.
 * After most successful actions handleMessage calls doGetSinglePhoto, which reloads just that row
 * from the server and swaps it into photoTimelineList. The init flag is set when the first list
 * arrives, and from then on onCreateView reattaches the retained list instead of building a new
 * one.
 */
package com.veldatra.bottle.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.R;
import com.veldatra.bottle.adapter.PhotoTimeLineAdapter;
import com.veldatra.bottle.db.AlbumTitleTable;
import com.veldatra.bottle.db.LanguageConfigTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.MyAlbumEntry;
import com.veldatra.bottle.domain.PhotoTimelineEntry;
import com.veldatra.bottle.domain.PhotoTimelineInfo;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.BottleTipsActivity;
import com.veldatra.bottle.ui.ExchangeInfoDetailActivity;
import com.veldatra.bottle.ui.ExchangePicDetailActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.MainGuideActivity;
import com.veldatra.bottle.ui.SettingActivity;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.CustomListView.OnRefreshListener;
import com.veldatra.bottle.widget.MenuDialog;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One object plays four roles. It is the BasicUIEvent whose execute runs each queued task, the
 * click listener for the header icons, the Handler.Callback that receives every request result,
 * and the scroll listener that tracks the visible range and triggers paging.
 */
public class PhotoTimelineFragment extends Fragment implements BasicUIEvent, OnClickListener, Callback,AbsListView.OnScrollListener{

	private static final String TAG = PhotoTimelineFragment.class.getSimpleName();
	
	/**
	 * Code 0 starts the first full load in execute. When getPhotoTimeLine sends it back, it tells
	 * handleMessage to rebuild the header and adapter, place the list and set init.
	 */
	public static final int EXEU_GET_PHOTO_TIMELINE = 0;
	
	/**
	 * Most codes below serve twice. A *_SUCCESS value is the task code handed to UICore.eventTask
	 * for execute and also the what of the message sent back on success, while the matching
	 * *_FAILED value is only ever sent back. For example, 3 starts rejectInfoex and, on success,
	 * makes handleMessage toast and reload the row.
	 */
	private static final int EXEU_REJECT_EX_SUCCESS = 3;
	private static final int EXEU_REJECT_EX_FAILED = 4;
	private static final int EXEU_ACCEPT_EX_SUCCESS = 5;
	private static final int EXEU_ACCEPT_EX_FAILED = 6;
	private static final int EXEU_VISIBLE_INFOEX_SUCCESS = 7;
	private static final int EXEU_VISIBLE_INFOEX_FAILED = 8;
	private static final int EXEU_INVISIBLE_INFOEX_SUCCESS = 9;
	private static final int EXEU_INVISIBLE_INFOEX_FAILED = 10;
	private static final int EXEU_REJECT_PICEX_SUCCESS = 11;
	private static final int EXEU_REJECT_PICEX_FAILED = 12;
	private static final int EXEU_VISIBLE_PICEX_SUCCESS = 13;
	private static final int EXEU_VISIBLE_PICEX_FAILED = 14;
	private static final int EXEU_INVISIBLE_PICEX_SUCCESS = 15;
	private static final int EXEU_INVISIBLE_PICEX_FAILED = 16;
	private static final int EXEU_LIKE_OP_PICEX_SUCCESS = 17;
	private static final int EXEU_LIKE_OP_PICEX_FAILED = 18;
	private static final int EXEU_GET_PHOTO_TIMELINE_MORE = 19;
	private static final int EXEU_GET_EXCHANGE_TIMELINE_MORE_NOTHING = 20;

	/**
	 * handleMessage turns these codes into a toast or into starting an activity for the user held
	 * in ouid.
	 */
	private static final int INIT_HAS_EXS_ERROR = 22;
	private static final int EXEU_GOTO_PROFILE = 23;
	private static final int EXEU_GOTO_PHOTO = 24;
	private static final int INIT_HAS_EXS_PROFILE = 25;
	private static final int INIT_HAS_EXS_PHOTO = 26;
	
	/**
	 * Task 27 fetches one post, but its result comes back as 32 rather than 27. Failures of most
	 * requests share code 30, which toasts the error text and ends the pull-to-refresh spinner.
	 */
	private static final int EXEU_GET_SINGLE_PHOTO = 27;
	private static final int EXEU_LIKE_OPERATION = 29;
	private static final int EXEU_GET_DATA_FAILED = 30;
	private static final int EXEU_REFRESH_PHOTO_TIMELINE = 31;
	private static final int EXEU_GET_SINGLE_EXCHANGE_TIMELINE = 32;
	private static final int EXEU_REGET_TIMELINE = 33;
	private static final int EXEU_SET_BTPIC_PAINT = 34;
	private static final int EXEU_PUSH_NOTICE = 35;
	private static final int EXEU_DELETE_EXPICUPLOAD_SUCCESS = 36;	
	private static final int EXEU_DELETE_EXPICUPLOAD_FAILED = 37;
	
	/**
	 * Favor and unfavor both go to favorEXOperation, with optype 1 and 0. Success of either, and
	 * of the public, paint and footprint requests, comes back as 40.
	 */
	private static final int EXEU_FAVOR_OPERATION = 38;	
	private static final int EXEU_UNFAVOR_OPERATION = 39;
	
	private static final int EXEU_FAVOR_OP_SUCCESS = 40;
	/**
	 * Code 41 starts the delete, and its outcome returns as 36 or 37. Codes 44 to 46 are task
	 * codes only: the album move reports back as 17 or 18, and the public and paint requests as 40
	 * or 30.
	 */
	private static final int EXEU_DELETE_EX_PICUPLOAD = 41;
	/**
	 * Code 42 is both the forward task code and its success message, whose obj is an Object[].
	 * Code 43 carries only the error text.
	 */
	private static final int EXEU_Forward_Photo_Bottle = 42;
	private static final int EXEU_Forward_Photo_Bottle_FAILED = 43;
	private static final int EXEU_ClassModify = 44;
	private static final int EXEU_SET_PHOTO_PUBLIC_OPERATION = 45;
	private static final int EXEU_SET_PHOTO_PAINT_OPERATION = 46;
	
	
	/**
	 * Timeline filter sent as the mode query parameter. It is static, so one value is shared by
	 * every instance and exposed through getMode. doMenuItemSelect sets it, and onResume resets it
	 * to 0 when a full refresh is flagged.
	 */
	public static int mode = 0;
	/**
	 * Page used by the next load-more request. Refresh and menu selection reset it to 1, and
	 * onScrollStateChanged increments it just before queuing. The first load and refresh always
	 * ask for page 1 whatever this holds.
	 */
	private int page = 1;
	
	private View mHeaderView = null;
	/**
	 * Container the list is placed into once data arrives. It is emptied before each add so the
	 * list is never attached twice.
	 */
	private FrameLayout mContentView = null;
	/**
	 * Created in onCreate, so its messages are handled on the thread that ran onCreate. Request
	 * methods send their results here and never touch views themselves.
	 */
	private Handler handler = null;
	/**
	 * Host activity cast to HomeActivity, so a host of any other type fails the cast. Toasts, the
	 * image loader and new intents all go through it.
	 */
	private HomeActivity activity = null;
	/**
	 * Index into photoTimelineList of the row the current action targets. Together with picId and
	 * ouid it is written by each do* method and read later by execute and by the success handling.
	 * A second action started before the first finishes therefore retargets both.
	 */
	public int position;
	
	private CustomListView listView= null;
	private PhotoTimeLineAdapter mPhotoAdapter;
	
	/**
	 * Footer row made visible while a further page loads. It is hidden again when the page arrives
	 * or when there is nothing more.
	 */
	private View loadMoreView = null;
	
	/**
	 * Rows shown by the adapter. The first load and refresh replace it wholesale, load-more
	 * appends to it, and getSinglePhoto patches one element at a time.
	 */
	private List<PhotoTimelineEntry> photoTimelineList = null;
	/**
	 * Last parsed timeline response. setListHeader reads its tips flag to decide whether to show
	 * the upload prompt.
	 */
	private PhotoTimelineInfo photoTimelineInfo = null;
	/**
	 * Most recent single post fetched by getSinglePhoto, already copied into photoTimelineList.
	 */
	PhotoTimelineEntry mPhotoEntry;
	/**
	 * Id of the photo the current action targets. Like, favor, paint, public, forward and album
	 * move requests all send it.
	 */
	public int picId;
	/**
	 * Copied from onScroll. Together with visibleLastIndex it yields the first visible row for
	 * EXEU_REGET_TIMELINE.
	 */
	private int visibleItemCount;
	private int visibleLastIndex = 0;//final first visable index number+ final visable item number
	
	public static int getMode() {
		return mode;
	}

	/**
	 * Created and registered only in setUserVisibleHint, on a visible pass before init is set.
	 * shareToWeixinFriend depends on it.
	 */
	private IWXAPI api;
	private QQAuth mQQAuth ;
	private QQShare mQQShare;
	/**
	 * False until the first EXEU_GET_PHOTO_TIMELINE message is handled. Once true,
	 * setUserVisibleHint no longer starts a load and onCreateView reattaches the existing list
	 * instead of building one.
	 */
	public boolean init = false;
	
	public PhotoTimelineFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, with its list view, adapter and data, across configuration changes.
		// onCreateView relies on that to reuse listView.
		setRetainInstance(true);
		activity = (HomeActivity)getActivity();
		// Handler(Callback) binds to the current thread's looper, so handleMessage runs on the
		// thread that ran onCreate.
		handler = new Handler(this);
		
		ServiceUtils.dout(TAG+"onCreate");	
		 
		//  QQ-----------------------------------------
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",AppContext.getContext().getApplicationContext());
		// QQAuth is built on the application context, while QQShare is tied to the current
		// activity. shareToQQ uses mQQShare.
		mQQShare = new QQShare(activity, mQQAuth.getQQToken());
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	        // Work happens only when the page becomes visible. The guide check below runs on every
	        // such visit, not just the first.
	        if(isVisibleToUser){
	        	// First visible pass: load the timeline with the current mode and set up the
	        	// WeChat API. Once handleMessage sets init, later visits skip both steps.
	        	if(!init){
	        		ServiceUtils.dout(TAG+ "   get first data....");
	        		UICore.eventTask(this, activity, EXEU_GET_PHOTO_TIMELINE, "", null);
	        		// 通过WXAPIFactory工厂，获取IWXAPI的实例  
	        		api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);  
	        		// 将应用的appId注册到微信  
	        		api.registerApp("YOUR_WECHAT_APP_ID");
	        	}
	        	//show guide
				SharedPreferences preferences=activity.getSharedPreferences(
						"app_first_initfig", Activity.MODE_PRIVATE);
				// photo_first_run defaults to true, so a device with no stored value shows the
				// guide, while photo_re_run defaults to false. Either flag being true opens the
				// guide at index 3 on each visible pass.
				if(preferences.getBoolean("photo_first_run", true) || preferences.getBoolean("photo_re_run", false)){
					//第一次，就跳转到引导界面
					Intent intent2Login=new Intent(activity,MainGuideActivity.class);
					intent2Login.putExtra("index", 3);
					activity.startActivity(intent2Login);
				}
	        }
	    }
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		activity = (HomeActivity) getActivity(); // a retained instance gets a new activity
		// Inflated with a null parent, so no layout params from container are applied to the root.
		View view = inflater.inflate(R.layout.root_layout,null);
		mContentView = (FrameLayout) view.findViewById(R.id.mainView);
		// Fresh instance: build the list, header and footer, but leave mContentView empty.
		// handleMessage adds the list when the first data arrives.
		if(!init){
			listView = (CustomListView) LayoutInflater.from(activity).inflate(R.layout.main_refresh_list, null);
			//set order to refresh
			listView.setonRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				// Pull-to-refresh always restarts at page 1, so later load-more requests count up
				// from there.
				page = 1;
				UICore.eventTask(PhotoTimelineFragment.this, activity, EXEU_REFRESH_PHOTO_TIMELINE, null, null);
			}
			});
			
			//listener to deal with load more
			loadMoreView = inflater.inflate(R.layout.refreshable_list_footer, null);
			// The footer starts hidden and appears only during a load-more request.
			loadMoreView.setVisibility(View.GONE);
			mHeaderView = LayoutInflater.from(activity).inflate(R.layout.photo_list_header, null);
			// Header and footer are added before setListHeader sets any adapter, which older
			// ListView versions require.
			listView.addHeaderView(mHeaderView);
			listView.addFooterView(loadMoreView);
			// This fragment receives scroll events so it can track the visible range and trigger
			// paging.
			listView.setOnScrollListener(this);
			listView.setHeaderDividersEnabled(false);
		} else {
			// a retained instance's new view (the screen turned): the list moves into it
			if (listView.getParent() != null) {
				((ViewGroup) listView.getParent()).removeView(listView);
			}
			mContentView.removeAllViews();
			mContentView.addView(listView);
		}
		return view;
	}
	
	
	/**
	 * Same effect as pull-to-refresh, for callers outside the list. It resets page to 1 and runs
	 * refreshPhotoTimeLine with the current mode.
	 */
	public void doGetPhotoTimeline_Refresh() {
		page = 1;
		UICore.eventTask(this, activity, EXEU_REFRESH_PHOTO_TIMELINE, "", null);
	}
	
	
	/**
	 * share to weixin
	 * @param image: thumbnail data of weixin card
	 * @param title: title of weixin card
	 * @param description: description of weixin card
	 * @param url: the link that card will jump
	 * @param weixinScene: is required to judge where to share
	 */
	public void shareToWeixinFriend(byte[] image,String title, String description, String url,int weixinScene) {
		// Wraps url in a webpage object, attaches title, description and thumbnail, and sends it
		// to WeChat, with weixinScene choosing the destination. api must already exist from
		// setUserVisibleHint. Any exception, including one from a null api, is caught and printed.
		try {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		msg.thumbData = image;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Each request gets its own transaction tag, built from the type plus the current time.
		req.transaction = buildTransaction("webpage");
		req.message = msg; 
		req.scene =weixinScene;
		api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String buildTransaction(final String type) {
		// Example: type "webpage" at millisecond count 1234 gives "webpage1234", and a null type
		// gives just "1234". Two calls in the same millisecond produce the same tag.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
	}
	
	
	/**
	 * Sends a link share through QQShare with target URL, title, image URL and summary. The
	 * listener callbacks only log the outcome.
	 */
	public void shareToQQ(String title,String description,String url,String pic_url) {
		Bundle bundle = new Bundle();
		bundle.putString("targetUrl", url);
		bundle.putString("title", title);
		bundle.putString("imageUrl",pic_url);
		bundle.putString("summary", description);
		// appName carries the same value that was passed to QQAuth.createInstance in onCreate.
		bundle.putString("appName", "YOUR_QQ_APP_ID");

		//回调
		mQQShare.shareToQQ(activity, bundle, new IUiListener() {
			
			@Override
			public void onError(UiError e) {
				ServiceUtils.dout("onError: "+e.errorMessage,"e");
			}
			
			@Override
			public void onComplete(Object response) {
				ServiceUtils.dout("tencent onComplete");
			}
			
			@Override
			public void onCancel() {
				ServiceUtils.dout("tencent onCancel");
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ServiceUtils.dout(TAG+"onResume");
		// Each AppContext flag is cleared before it is acted on, so one setting triggers one
		// reload.
		if(AppContext.getInstance().isFromPhotoTimeLine()){
			AppContext.getInstance().setFromPhotoTimeline(false);
			// A positive public photo id replaces picId and is reset to -1 so it is used only
			// once. Otherwise the row is reloaded with the picId left from the last action. Either
			// way the stored position picks the row.
			if(AppContext.getInstance().getPublicPhotoId() > 0){
				picId = AppContext.getInstance().getPublicPhotoId();
				AppContext.getInstance().setPublicPhotoId(-1);
				doGetSinglePhoto(position, picId);
			}
			else{
				doGetSinglePhoto(position, picId);
			}
		}
		
		// Resets the filter to mode 0 and reloads from page 1 through getPhotoTimeLine.
		if(AppContext.getInstance().isPhotoTimelineAllRefresh()){
			mode = 0;
			AppContext.getInstance().setPhotoTimelineAllRefresh(false);
			UICore.eventTask(PhotoTimelineFragment.this, activity, EXEU_GET_PHOTO_TIMELINE, "", null);
		}
		
		// Reloads with whatever mode is current.
		if(AppContext.getInstance().isFromTaskActivity2PhotoTime()){
			AppContext.getInstance().setFromTaskActivity2PhotoTime(false);
			UICore.eventTask(PhotoTimelineFragment.this, activity, EXEU_GET_PHOTO_TIMELINE, "", null);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	
	@Override
	public boolean handleMessage(Message msg) {
		//主动拿推送
		switch (msg.what) {
			// First-load result: rebuild header and adapter from the new data, place the list and
			// mark init. Push counts are then fetched on a separate thread, because getPushNotice
			// makes a synchronous HTTP call.
			case EXEU_GET_PHOTO_TIMELINE:
				setListHeader();
				// Clearing first keeps the list from being added a second time on later reloads.
				if (mContentView != null) {
					mContentView.removeAllViews();
				}
				mContentView.addView(listView);
				init = true;
				new Thread(){
					@Override
					public void run() {
						getPushNotice();
					}
				}.start();
				
				break;
				
				// Success of a row action: reload that row so its state matches the server, then
				// toast the server's message. The success cases below follow the same pattern.
				case EXEU_REJECT_EX_SUCCESS:
					doGetSinglePhoto(position, picId);
					activity.onToast((String) msg.obj);
					break;
					
				// Failures only toast the server's error text. The row keeps its old state.
				case EXEU_REJECT_EX_FAILED:
					activity.onToast((String) msg.obj);
					break;
					
				case EXEU_ACCEPT_EX_SUCCESS:
					doGetSinglePhoto(position, picId);
					activity.onToast((String) msg.obj);
					break;
					
				case EXEU_ACCEPT_EX_FAILED:
					activity.onToast((String) msg.obj);
					break;
					
				case EXEU_VISIBLE_INFOEX_SUCCESS:
					doGetSinglePhoto(position, picId);
					activity.onToast((String) msg.obj);
					
					break;
				
				case EXEU_VISIBLE_INFOEX_FAILED:
					activity.onToast((String) msg.obj);
					break;
					
				case EXEU_INVISIBLE_INFOEX_SUCCESS:
					doGetSinglePhoto(position, picId);
					activity.onToast((String) msg.obj);
					break;
					
				case EXEU_INVISIBLE_INFOEX_FAILED:
					activity.onToast((String) msg.obj);
					break;
					
				case EXEU_REJECT_PICEX_SUCCESS:
					doGetSinglePhoto(position, picId);
					activity.onToast((String) msg.obj);
					break;
				
				case EXEU_REJECT_PICEX_FAILED:
					activity.onToast((String) msg.obj);
					break;
					
				case EXEU_VISIBLE_PICEX_SUCCESS:
					doGetSinglePhoto(position, picId);
					activity.onToast((String) msg.obj);
					break;
								
				case EXEU_VISIBLE_PICEX_FAILED:
					activity.onToast((String) msg.obj);
					break;
					
				case EXEU_INVISIBLE_PICEX_SUCCESS:
					doGetSinglePhoto(position, picId);
					activity.onToast((String) msg.obj);
					break;
					
				case EXEU_INVISIBLE_PICEX_FAILED:
					activity.onToast((String) msg.obj);
					break;
									
				case EXEU_LIKE_OP_PICEX_SUCCESS:
					doGetSinglePhoto(position, picId);
					activity.onToast((String) msg.obj);
					break;
					
				case EXEU_LIKE_OP_PICEX_FAILED:
					activity.onToast((String) msg.obj);
					break;
					
					
				// msg.obj holds the new page's entries. Appending them to the list the adapter was
				// built over, then notifying, shows them under the existing rows.
				case EXEU_GET_PHOTO_TIMELINE_MORE:	
					photoTimelineList.addAll((List<PhotoTimelineEntry>) msg.obj);
					mPhotoAdapter.notifyDataSetChanged();
					loadMoreView.setVisibility(View.GONE);
					break;	
					
				// Empty page or failed request: toast the no-more-data text and hide the footer.
				case EXEU_GET_EXCHANGE_TIMELINE_MORE_NOTHING:
					activity.onToast(TextUtil.R("no_more_data"));
					loadMoreView.setVisibility(View.GONE);
					break;
					
				case INIT_HAS_EXS_ERROR:
					activity.onToast((String) msg.obj);
					break;
					
				// These cases open screens for the user in ouid, passing page 1 as an extra.
				case EXEU_GOTO_PROFILE: {
					Intent intentExchangePro = new Intent(activity,ExchangeInfoDetailActivity.class);
					intentExchangePro.putExtra("ouid", ouid);
					intentExchangePro.putExtra("page", 1);
					activity.startActivity(intentExchangePro);
				}
					
					break;
			
				case EXEU_GOTO_PHOTO: 
				{
					Intent intentExchangePic =new Intent(activity,ExchangePicDetailActivity.class);
					intentExchangePic.putExtra("ouid", ouid);
					intentExchangePic.putExtra("page", 1);
					activity.startActivity(intentExchangePic);
				}
					
					break;
					
				// Opens the edit screen in reply mode for an info exchange request from ouid.
				case INIT_HAS_EXS_PROFILE:
				{
					Intent intentProfile = new Intent(activity,ExpandEditActivity.class);
					Bundle bundleProfile = new Bundle();
					bundleProfile.putString("from_type", "reply_infoex");
					bundleProfile.putString("reply_infoex_type", "apply");
					bundleProfile.putInt("ouid", ouid);
					intentProfile.putExtras(bundleProfile);
					startActivity(intentProfile);
				}
					
					break;
				
				// Opens the edit screen to apply for a picture exchange with ouid.
				case INIT_HAS_EXS_PHOTO:
				{
					Intent intentPhoto = new Intent(activity,ExpandEditActivity.class);
					Bundle bundlePhoto = new Bundle();
					bundlePhoto.putString("from_type", "apply_picex");
					bundlePhoto.putInt("ouid", ouid);
					intentPhoto.putExtras(bundlePhoto);
					startActivity(intentPhoto);
				}
					
					break;
					
				// Shared failure path. Many requests send their error text here, and
				// onRefreshComplete ends the pull spinner in case the failure came from a refresh.
				case EXEU_GET_DATA_FAILED:
					activity.onToast((String) msg.obj);
					listView.onRefreshComplete();
					break;					
					
				// Refresh result: the same steps as the first load, except that init is not
				// touched and the spinner stops after header and adapter are rebuilt.
				case EXEU_REFRESH_PHOTO_TIMELINE:
					if (mContentView != null) {
						mContentView.removeAllViews();
					}
					mContentView.addView(listView);
					setListHeader();
					listView.onRefreshComplete();
					new Thread(){
						@Override
						public void run() {
							getPushNotice();
						}
					}.start();
					
					break;
					
				// getSinglePhoto has already replaced the element in photoTimelineList, so
				// notifying redraws it.
				case EXEU_GET_SINGLE_EXCHANGE_TIMELINE:
					mPhotoAdapter.notifyDataSetChanged();
					break;	
					
				// Places the list again and scrolls to one past the first visible row.
				// visibleLastIndex minus visibleItemCount equals firstVisibleItem, so with first 5
				// and 4 visible this gives 9 - 4 + 1 = 6.
				case EXEU_REGET_TIMELINE:	
					if (mContentView != null) {
						mContentView.removeAllViews();
					}
					mContentView.addView(listView);
					listView.setSelection(visibleLastIndex - visibleItemCount + 1);
					break;
					
				case EXEU_SET_BTPIC_PAINT:
					doGetSinglePhoto(position, picId);
					activity.onToast((String) msg.obj);
					break;
					
				// Tells the host activity that new push counts have been stored.
				case EXEU_PUSH_NOTICE:
					((HomeActivity) getActivity()).pushNoticeUpdateUI();
					break;
					
				case EXEU_DELETE_EXPICUPLOAD_SUCCESS:
					doGetSinglePhoto(position, picId);
					activity.onToast((String) msg.obj);
					break;
					
				case EXEU_DELETE_EXPICUPLOAD_FAILED:
					activity.onToast((String) msg.obj);
					break;
					
				// Shared by the favor, public, paint and footprint requests.
				case EXEU_FAVOR_OP_SUCCESS:
					activity.onToast((String) msg.obj);
					doGetSinglePhoto(position, picId);
					break;
				
				// obj is the array built by forward_photo_bottle. Index 0 is the toast text, index
				// 1 is parsed as an int into the bottleId extra, and index 2 is passed on as
				// gainbt_msg.
				case EXEU_Forward_Photo_Bottle: 
					Object[] objs = (Object[])msg.obj;
					activity.onToast((String) objs[0]);
					Intent intent1 = new Intent(activity, BottleTipsActivity.class);
			        intent1.putExtra("type", "throw");
			        intent1.putExtra("bottleId", Integer.parseInt(objs[1].toString()));
			        intent1.putExtra("gainbt_msg", objs[2].toString());
			        startActivity(intent1);
					break;
					
				case EXEU_Forward_Photo_Bottle_FAILED:
					activity.onToast((String) msg.obj);
					break;
				
			default:
				break;
		}
		// Returning false lets Handler also run its own handleMessage, which does nothing for a
		// plain Handler.
		return false;
	}
	
	/**
	 * User targeted by exchange actions and by the activity-opening cases. The do*Infoex and
	 * do*Picex methods set it.
	 */
	private int ouid;
	/**
	 * Only the settings icon opens a screen, and the other two ids just toast. The header avatar
	 * is registered with this listener but matches no case.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_profile_info:
			activity.onToast("profile");
			Intent settingIntent = new Intent(activity,SettingActivity.class);
			startActivity(settingIntent);
			break;
			
		case R.id.iv_exprofile:
			activity.onToast("exprofile");
			break;
			
		case R.id.iv_exphoto:
			activity.onToast("exphoto");
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Rebuilds the header's upload prompt, then builds a new adapter over photoTimelineList. The
	 * prompt shows only when the last response sets show_postpic_tips to 1. Any exception while
	 * filling it, such as a missing tips object, hides it instead. This runs on every first load
	 * and refresh, so the adapter is replaced each time.
	 */
	private void setListHeader() {
		RelativeLayout mProfileInfo = (RelativeLayout) mHeaderView.findViewById(R.id.rl_tlime_profile_bottle);
		View line_profile = mHeaderView.findViewById(R.id.line_tlime_profile_bottle);
		try {
			// Supplies the two localized tip strings shown in the prompt.
			LanguageConfigTable languageConfigTable = new LanguageConfigTable();
			if (photoTimelineInfo != null &&  photoTimelineInfo.getShowtips().getShow_postpic_tips() == 1) {
				mProfileInfo.setVisibility(View.VISIBLE);
				line_profile.setVisibility(View.VISIBLE);
				
				ImageView img_head = (ImageView) mHeaderView.findViewById(R.id.iv_author_photo_3);
				img_head.setOnClickListener(this);
				LoginUserInfoTable userInfoTable = new LoginUserInfoTable();
				// The avatar is loaded only when a local login record exists and has a non-empty
				// avatar.
				if(userInfoTable.getLoginUserInfo(AppContext.getInstance()
						.getLogin_uid()) != null) {
					
					String avatar = userInfoTable.getLoginUserInfo(AppContext
							.getInstance().getLogin_uid()).getAvatar();
					if (!TextUtils.isEmpty(avatar)) {
						activity.imageLoader.displayImage(avatar,
								img_head, Utility.getOptions_avatar(),Utility.getImageLoadingListenerInstance());
					}
				}
				
				ImageView img_Profile = (ImageView) mHeaderView.findViewById(R.id.iv_profile_info);
				img_Profile.setOnClickListener(this);
				
				TextView tvProfileTips = (TextView) mHeaderView.findViewById(R.id.tv_exchange_profile_tips);
				tvProfileTips.setText(languageConfigTable.getBottleLanguageConfig().getPhoto_upload_tips());
				
				TextView tvProfileTips2 = (TextView) mHeaderView.findViewById(R.id.tv_bottle_profile_tips_2);
				tvProfileTips2.setText(languageConfigTable.getBottleLanguageConfig().getPhoto_upload_tips_2());
				
			
				Button bt_profile = (Button) mHeaderView.findViewById(R.id.bt_profile_info_try);
				// Opens a two-item menu, and the choice becomes sendType for ExpandEditActivity.
				bt_profile.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Thread.sleep(500);
							
							String[] choices = new String[]{activity.getString(R.string.menu_upload_photo_public),activity.getString(R.string.menu_upload_photo_private)};
							ListAdapter adapter  = new MenuAdapter(choices);
							final MenuDialog.Builder builder =new MenuDialog.Builder(activity);
							final MenuDialog dialog = builder.setTitle(R.string.system_info)
									.setItems(adapter).create();
							
							builder.getmListView().setOnItemClickListener(new OnItemClickListener() {
								public void onItemClick(android.widget.AdapterView<?> arg0,
										View arg1, int position, long arg3) {
									dialog.dismiss();
									String sendType;
									// Item 0 is the public entry in choices and sends "1". Any
									// other item, here the private entry, sends "0".
									if (position == 0) {
										sendType = "1";
									} else {
										sendType = "0";
									}	
									Intent intent = new Intent(activity,	ExpandEditActivity.class);
									Bundle extras = new Bundle();
									extras.putString("from_type", "upload_photo");
									// albumid is fixed at 0, and ouid is the logged-in user.
									extras.putInt("albumid", 0);
									extras.putInt("ouid", AppContext.getInstance().getLogin_uid());
									extras.putString("sendType", sendType);
									intent.putExtras(extras);
									startActivity(intent);
								}
								
							});

							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}	
					}
				});
				
			}
			else{
				mProfileInfo.setVisibility(View.GONE);
				line_profile.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mProfileInfo.setVisibility(View.GONE);
			line_profile.setVisibility(View.GONE);
		}
		// The adapter is built only when data exists. Before the first successful load there is
		// none.
		if (photoTimelineList != null) {
			mPhotoAdapter = new PhotoTimeLineAdapter(activity , this, photoTimelineList);
			listView.setAdapter(mPhotoAdapter);
		}
	}
	
	/**
	 * execute UICore.eventTask
	 */
	public void execute(int what, Object data) {
		// Runs the request for a task code passed to UICore.eventTask. Each case reads its inputs
		// from the fields set by the do* method that started it (ouid, picId, position, exfeed_id)
		// or from data. Codes not listed do nothing.
		switch (what) {
			case EXEU_GET_PHOTO_TIMELINE:
				getPhotoTimeLine(mode);
				break;
				
			case EXEU_REJECT_EX_SUCCESS:
				rejectInfoex(ouid);
				break;	
				
			case EXEU_ACCEPT_EX_SUCCESS:
				acceptInfoex(ouid);
				break;
				
			case EXEU_VISIBLE_INFOEX_SUCCESS:
				visibleInfoex(ouid);
				break;
				
			case EXEU_INVISIBLE_INFOEX_SUCCESS:
				invisibleInfoex(ouid);
				break;	
				
			case EXEU_REJECT_PICEX_SUCCESS:
				rejectPicex(ouid);
				break;
				
			case EXEU_VISIBLE_PICEX_SUCCESS:
				visiblePicex(ouid);
				break;
				
			case EXEU_INVISIBLE_PICEX_SUCCESS:
				invisiblePicex(ouid);
				break;
			
			case EXEU_GET_PHOTO_TIMELINE_MORE:
				getPhotoTimeLineMore(mode, page);
				break;
				
			case EXEU_REFRESH_PHOTO_TIMELINE:
				refreshPhotoTimeLine(mode);
				break;
				
			case EXEU_GET_SINGLE_PHOTO:
				getSinglePhoto(picId, position);
				break;
				
			case EXEU_SET_BTPIC_PAINT:
				// data must be an Integer here; null or any other type throws on this line.
				int optype =(Integer) data;
				setExpicPaint(ouid,picId,optype);
				break;
				
			case EXEU_LIKE_OPERATION:
				likeIOperationPicex(picId);
				break;
				
			case EXEU_DELETE_EX_PICUPLOAD:
				deleteExpicUpload(exfeed_id);
				break;

			case EXEU_FAVOR_OPERATION:
				favorEXOperation(picId, 1);
				break;
			
			case EXEU_UNFAVOR_OPERATION:
				favorEXOperation(picId, 0);
				break;
				
			case EXEU_Forward_Photo_Bottle:
				forward_photo_bottle();
				break;
				
			case EXEU_ClassModify:
				 int myalbum_id = (Integer) data;
				photoClassModify(myalbum_id);
				break;
				
			// As with the paint and album cases, opType arrives as data and must be a non-null
			// Integer.
			case EXEU_SET_PHOTO_PUBLIC_OPERATION:
				int opType=(Integer) data;
				set_photo_public(picId, opType);
				break;
				
			case EXEU_SET_PHOTO_PAINT_OPERATION:
				int opType2=(Integer) data;
				set_photo_paint(picId, opType2);
				break;
				
			default:
				break;
		}
	}
	

	/**
	 * mask the login token before a request url is logged
	 */
	private static String hideToken(String url) {
		// Replaces the token's value, up to the next & or the end, before the URL is logged.
		// Example: "uid=7&login_token=abc&mode=0" becomes "uid=7&login_token=***&mode=0".
		return url.replaceAll("login_token=[^&]*", "login_token=***");
	}
	
	/**
	 * get photo timeline request
	 */
	private void getPhotoTimeLine(int mode) {
		// Restores language and login from the device settings when AppContext lacks them, so the
		// URL below carries stored values.
		if (AppContext.getInstance().getLogin_uid() == 0 || AppContext.getInstance().getLogin_token() == null) {
			initConfig();
		}
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_photo_timeline.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&mode="+mode);
		// Asks for 20 posts. page is fixed at 1 here, unlike in getPhotoTimeLineMore.
		url.append("&count="+20);
		url.append("&page="+ 1);
		url.append("&likescount="+10); //number of likes people
		url.append("&feedscount="+5); //number of comments 
		ServiceUtils.dout("getPhotoTimeLine url: "+hideToken(url.toString()));
		
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getPhotoTimeLine results: "+ results);
				Gson gson = new Gson();
				// The result is parsed into photoTimelineInfo, which setListHeader reads later. An
				// authok other than 1 sends the server's errmsg to the failure path, and a null
				// result sends nothing.
				photoTimelineInfo = gson.fromJson(results, PhotoTimelineInfo.class);
				if (photoTimelineInfo.getResults().getAuthok() == 1) {
						// The list must be assigned before the message is sent, because
						// handleMessage builds the adapter from this field.
						photoTimelineList = photoTimelineInfo.getPics_list();
						
						List<MyAlbumEntry> myalbumsList = photoTimelineInfo.getMyalbums_list();
						AlbumTitleTable albumTitleTable = new AlbumTitleTable();
						// The local album table is emptied and then refilled from this response,
						// so it holds exactly the albums last returned.
						albumTitleTable.clearTalbe();
						for(MyAlbumEntry myAlbumEntry : myalbumsList){
							albumTitleTable.saveAlbum(myAlbumEntry);
						}
						
						Message message = Message.obtain(handler);
						message.what = EXEU_GET_PHOTO_TIMELINE;
						handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(EXEU_GET_DATA_FAILED,photoTimelineInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same request as getPhotoTimeLine, but it leaves the album table alone and always answers. A
	 * null result, an authok other than 1, or any exception sends EXEU_GET_DATA_FAILED, so the
	 * pull spinner stops in every case.
	 */
	private void refreshPhotoTimeLine(int mode) {
		
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_photo_timeline.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&mode="+mode);
		url.append("&count="+20);
		url.append("&page="+ 1);
		url.append("&likescount="+10);
		url.append("&feedscount="+5);
		ServiceUtils.dout("refreshPhotoTimeLine url: "+hideToken(url.toString()));
		
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("refreshPhotoTimeLine results: "+ results);
				Gson gson = new Gson();
				photoTimelineInfo = gson.fromJson(results, PhotoTimelineInfo.class);
				if (photoTimelineInfo.getResults().getAuthok() == 1) {
						photoTimelineList = photoTimelineInfo.getPics_list();
						handler.sendEmptyMessage(EXEU_REFRESH_PHOTO_TIMELINE);
				} else {
					Message message = handler.obtainMessage(EXEU_GET_DATA_FAILED, photoTimelineInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			} else {
				handler.sendMessage(handler.obtainMessage(EXEU_GET_DATA_FAILED, activity.getString(R.string.error_data)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(EXEU_GET_DATA_FAILED, activity.getString(R.string.error_data)));
		}
	}
	
	/**
	 * Sends the current picId with the user's longitude and latitude as a POST. A success value of
	 * 0 sends errmsg to the failure case. Any other value packs successmsg, sendbt_type and
	 * sendbt_msg, in that order, into an Object[] for the EXEU_Forward_Photo_Bottle case.
	 */
	private void forward_photo_bottle() {
		try {
			//set url
			StringBuffer  url= new StringBuffer("https://203.0.113.10/openapi/forward_photo_bottle.json");
			HashMap<String, String> paramsMap = new HashMap<String, String>();  
			paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));  
			paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
			paramsMap.put("geo_lng", String.valueOf(AppContext.getInstance().getLongitude()));
			paramsMap.put("geo_lat", String.valueOf(AppContext.getInstance().getLatitude()));
			paramsMap.put("picid",new StringBuilder(String.valueOf(picId)).toString());
			
			 // Unlike the other requests here, this one is a POST with its parameters in a map,
			 // sent with the application context.
			 String result =HttpUtils.doPost(activity.getApplicationContext(), url.toString(), paramsMap);
			 ServiceUtils.dout("forward_photo_bottle url: "+result.toString());
			 JSONObject o = new JSONObject(result);
				if (result != null) {
					ServiceUtils.dout( "forward_photo_bottle results: "+ result);
					JSONObject resultObj = o.getJSONObject("results");
					int success = resultObj.getInt("success");
					if (success == 0) {
						String errmsg = resultObj.getString("errmsg");
						Message msg = Message.obtain(handler,EXEU_Forward_Photo_Bottle_FAILED, errmsg);
						handler.sendMessage(msg);
					}else{
						String successmsg = resultObj.getString("successmsg");
						int gainbt_type = resultObj.getInt("sendbt_type");
						String gainbt_msg = resultObj.getString("sendbt_msg");
						
						Object[] objs = new Object[]{successmsg,gainbt_type,gainbt_msg}; 
						Message msg = Message.obtain(handler,EXEU_Forward_Photo_Bottle, objs);
						handler.sendMessage(msg);
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Fetches the latest message and counts of new items for the logged-in user. It replaces the
	 * stored push notice with them, then signals EXEU_PUSH_NOTICE. It runs on its own thread
	 * started from handleMessage, and nothing is sent when authok is not 1 or parsing fails.
	 */
	private void getPushNotice() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/push_notice.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());

		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				// authok sits inside results, as in the timeline responses. The push_notice object
				// must hold all nine fields read below.
				int success = obj.getJSONObject("results").getInt("authok");
				if (success == 1) {
					JSONObject pushObj = obj.getJSONObject("push_notice");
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
					// Saved under the current login uid.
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
	 * get photo timeline more request
	 * @param mode
	 * @param page
	 */
	private void getPhotoTimeLineMore(int mode, int page) {
		// Asks for the given page with the current mode. A non-empty pics_list goes to
		// EXEU_GET_PHOTO_TIMELINE_MORE as msg.obj. An empty or missing list, or any exception,
		// goes to the no-more case that hides the footer. An authok other than 1 goes to the
		// failure path.
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_photo_timeline.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&mode="+mode);
		url.append("&count="+20);
		url.append("&page="+ page);
		url.append("&likescount="+10);
		url.append("&feedscount="+5);
		ServiceUtils.dout("getPhotoTimeLineMore url: "+hideToken(url.toString()));
		
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getPhotoTimeLineMore results: "+ results);
				Gson gson = new Gson();
				photoTimelineInfo = gson.fromJson(results, PhotoTimelineInfo.class);
				if (photoTimelineInfo.getResults().getAuthok() == 1) {
					if(photoTimelineInfo.getPics_list()!=null && photoTimelineInfo.getPics_list().size()>0){
						Message message = Message.obtain(handler);
						message.what = EXEU_GET_PHOTO_TIMELINE_MORE;
						message.obj = photoTimelineInfo.getPics_list();
						handler.sendMessage(message);
					}else{
						Message message = Message.obtain(handler);
						message.what = EXEU_GET_EXCHANGE_TIMELINE_MORE_NOTHING;
						handler.sendMessage(message);
					}
				} else {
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
	 * get single photo request
	 * @param position
	 * @param exsid
	 */
	public void doGetSinglePhoto(int position, int exsid) {
		// Entry point for reloading one row: stores exsid as picId along with position, then
		// queues EXEU_GET_SINGLE_PHOTO. The success cases in handleMessage call it with the fields
		// already stored, so the reload targets the row the action was for.
		this.picId = exsid;
		this.position = position;
		UICore.eventTask(this, activity, EXEU_GET_SINGLE_PHOTO, "", null);
	}
	
	/**
	 * mode 5 together with picid asks the timeline service for that one post. The first returned
	 * entry replaces photoTimelineList at position, so position must be a valid index in that
	 * list. An empty result sends nothing, and the row stays as it was.
	 */
	private void getSinglePhoto(int picid, int position) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_photo_timeline.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&mode="+5);
		url.append("&picid="+picid);
		url.append("&count="+20);
		url.append("&likescount="+10);
		url.append("&feedscount="+5);
		ServiceUtils.dout("getSinglePhoto url: "+hideToken(url.toString()));
		
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getSinglePhoto results: "+ results);
				Gson gson = new Gson();
				PhotoTimelineInfo exchangeTimelineInfo = gson.fromJson(results, PhotoTimelineInfo.class);
				if (exchangeTimelineInfo.getResults().getAuthok() == 1) {
					List<PhotoTimelineEntry> mSingleExList = exchangeTimelineInfo.getPics_list();
					if (mSingleExList!=null && mSingleExList.size()>0) {
					mPhotoEntry = mSingleExList.get(0);
					photoTimelineList.set(position, mPhotoEntry);
					
					Message message = Message.obtain(handler);
					message.what = EXEU_GET_SINGLE_EXCHANGE_TIMELINE;
					handler.sendMessage(message);
					}
				}else {
					Message message = handler.obtainMessage(EXEU_GET_DATA_FAILED, exchangeTimelineInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * like operation request
	 * @param picid
	 * @param position
	 */
	public void doLikePhoto(int picid, int position) {
		// Stores the target and queues likeIOperationPicex. Success reloads the row.
		this.picId = picid;
		this.position = position;
		UICore.eventTask(this, activity, EXEU_LIKE_OPERATION, "", null);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	/**
	 * Maps a menu index to a mode: 0 gives 11, and any other i gives i - 1, so 1 gives 0 and 3
	 * gives 2. page resets to 1 and the full load runs with the new mode.
	 */
	public void doMenuItemSelect(int i) {
		if (i==0) {
			mode = 11;
		}else {
			mode = i-1;
		}
		page = 1;
		UICore.eventTask(this, activity, EXEU_GET_PHOTO_TIMELINE, "", null);
	}
	
	
	
	@Override
	 public void onScroll(AbsListView view, int firstVisibleItem,
         int visibleItemCount, int totalItemCount) {
		 //防闪烁
		 listView.setFirstVisiableItem(firstVisibleItem);
		 // Saved for paging and for EXEU_REGET_TIMELINE. For example, first 15 with 8 visible
		 // makes visibleLastIndex 23.
		 this.visibleItemCount = visibleItemCount;
		 visibleLastIndex = firstVisibleItem + visibleItemCount;
	 }
	
	 /**
	  * Loads the next page only when scrolling stops with visibleLastIndex equal to the adapter
	  * count plus 3. With 20 posts that target is 23, reached for example by first 15 with 8
	  * visible. The footer then shows, and page advances before the request reads it.
	  */
	 @Override
	 public void onScrollStateChanged(AbsListView view, int scrollState) {
		 try {
			// No adapter means no data has loaded yet, so there is nothing to page.
			if(mPhotoAdapter == null) {
				 return;
			 }
			int itemsLastIndex = mPhotoAdapter.getCount() + 2;
			 int lastIndex = itemsLastIndex +1;
			 ServiceUtils.dout(TAG+" visibleLastIndex:"+visibleLastIndex);
			 ServiceUtils.dout(TAG+"        lastIndex:"+lastIndex);
			 
			 if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex){
				 // page is raised before queuing, so execute passes the new value to
				 // getPhotoTimeLineMore.
				 page++;
				 loadMoreView.setVisibility(View.VISIBLE);
				 UICore.eventTask(this, activity, EXEU_GET_PHOTO_TIMELINE_MORE, null, null);	
				 Log.i("LOADMORE", "loading..."); 
	 		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	 
	/**
	 * Derives the language code from the locale's country: CN gives 1, TW gives 2, anything else
	 * 0. It then loads the saved login uid and token into AppContext, where absent values give uid
	 * 0 and a null token. It uses getActivity, so it needs an attached activity.
	 */
	public void initConfig(){
		String country = getResources().getConfiguration().locale.getCountry();
		if(country.equals("CN")){
			AppContext.setLanguage(1);
		}else if(country.equals("TW")){
			AppContext.setLanguage(2);
		}else{
			AppContext.setLanguage(0);
		}
		
		SharedPreferences preferences=getActivity().getSharedPreferences(
				"Preferences_userinfo", Activity.MODE_APPEND);
		int login_uid = preferences.getInt("login_uid", 0);
		String login_token = preferences.getString("login_token", null);	
		
		AppContext.getInstance().setLogin_uid(login_uid);
		AppContext.getInstance().setLogin_token(login_token);
	}
	
	
	/**
	 * set painting or not
	 * @param ouid 
	 * @param picid
	 * @param optype
	 */
	private void setExpicPaint(int ouid, int picid, int optype) {
		// Sends optype for picid owned by ouid. Success comes back as EXEU_SET_BTPIC_PAINT, which
		// toasts and reloads the row. A success value of 0 sends errmsg to the shared failure
		// path. Only the message that branch needs is read.
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/set_expic_paint.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		url.append("&picid="+picid);
		url.append("&optype="+optype);
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				JSONObject o = new JSONObject(result);
				JSONObject resultObj = o.getJSONObject("results");
				int authok = resultObj.getInt("success");
				if (authok == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler,EXEU_GET_DATA_FAILED, errmsg);
					handler.sendMessage(msg);
				}else{
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler,EXEU_SET_BTPIC_PAINT, successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// pic upload delete
	public String exfeed_id;
	/**
	 * Stores the target, including exfeed_id, then asks for confirmation. Only the positive button
	 * queues the delete, and execute sends the stored exfeed_id. The negative button or a touch
	 * outside the dialog sends nothing.
	 */
	public void doDeleteExpicUpload(int exsid,String exfeed_id,int position) {
		this.picId = exsid;
		this.exfeed_id = exfeed_id;
		this.position = position;
		
		final MenuDialog.Builder alert  =new MenuDialog.Builder(activity);
		MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
				.setMessage(activity.getString(R.string.exchange_delete_feedpic_tips))
				.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UICore.eventTask(PhotoTimelineFragment.this, activity, EXEU_DELETE_EX_PICUPLOAD, "", null);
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
	
	/**
	 * Deletes by exfeed id. The results object must contain success, errmsg and successmsg, since
	 * all three are read before branching; a missing key throws and no message is sent. The same
	 * holds for the requests below that follow this shape. Success reloads the row at position.
	 */
	private void deleteExpicUpload(String exfeedid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/delete_expicupload.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&exfeedid="+exfeedid);
		ServiceUtils.dout("deleteExpicUpload url: "+hideToken(url.toString()));
		
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("deleteExpicUpload result:"+results);
			if(results!=null){
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success==1){
					Message message = handler.obtainMessage(EXEU_DELETE_EXPICUPLOAD_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_DELETE_EXPICUPLOAD_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Backs the upload choice menu with plain strings. Row 0 is drawn highlighted, with a blue
	 * background and white text, and the other rows plain. Views are reused through a ViewHolder
	 * stored as the view's tag.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled view already carries its holder, so the lookup is skipped.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(
						activity.getApplicationContext()).inflate(
						R.layout.menu_list_item, null);
				holder = new ViewHolder();
				holder.tv_poke_title = (TextView) convertView
						.findViewById(R.id.tv_menu_title);
				convertView.setTag(holder);
			}
			 // Both branches set background and text colour, because a recycled view may still be
			 // styled for the other case.
			 if (position==0) {
				 holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg_blue);
				holder.tv_poke_title.setTextColor(activity.getResources().getColor(android.R.color.white));
			} else {
				 holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg);
				 holder.tv_poke_title.setTextColor(activity.getResources().getColor(android.R.color.black));
			}
			holder.tv_poke_title.setText(titleList[position]);
			return convertView;
		}

		public class ViewHolder {
			TextView tv_poke_title;
		}
	}

	/**
	 * favOrunfav exBottle
	 * @param position
	 */
	public void doFavePhoto(int objid,int position) {
		// Stores the target and queues a favor with optype 1. doUnFaveBottle queues the same
		// request with optype 0.
		this.picId = objid;
		this.position = position;
		UICore.eventTask(this, activity,EXEU_FAVOR_OPERATION, "", null);
	}
	
	public void doUnFaveBottle(int objid,int position){
		this.picId = objid;
		this.position = position;
		 UICore.eventTask(this, activity,EXEU_UNFAVOR_OPERATION, "", null);
	}
	
	/**
	 * type is fixed at 2 and objid is the photo id; optype 1 favors and 0 unfavors. Success
	 * returns EXEU_FAVOR_OP_SUCCESS, which toasts and reloads the row.
	 */
	private void  favorEXOperation(int picId,int optype){
		
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/favor_op.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&type=2");
		url.append("&optype="+optype);
		url.append("&objid="+picId);
		ServiceUtils.dout("favorBottleOperation url:"+hideToken(url.toString()));
		
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("favorOperation result:"+results);
			if(results!=null){
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success==1){
					Message message = handler.obtainMessage(EXEU_FAVOR_OP_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_GET_DATA_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * opType travels through eventTask as data, not as a field, and reaches set_photo_public as
	 * its mode argument.
	 */
	public void doSetPhotoPublic(int picId,int position,int opType){
		this.picId = picId;
		this.position = position;
		UICore.eventTask(this, activity, EXEU_SET_PHOTO_PUBLIC_OPERATION, "", opType);
		
	}
	
	/**
	 * The mode parameter shadows the static mode field, so the query carries the opType passed in,
	 * not the timeline filter. Success reuses the favor success code, which reloads the row.
	 */
	private void set_photo_public(int picId,int mode){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/set_photo_public.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&mode="+mode);
		url.append("&picid="+picId);
		ServiceUtils.dout("set_photo_public url:"+hideToken(url.toString()));
		
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("set_photo_public result:"+results);
			if(results!=null){
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success==1){
					Message message = handler.obtainMessage(EXEU_FAVOR_OP_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_GET_DATA_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Same route as doSetPhotoPublic: opType goes as data and arrives as the mode argument of
	 * set_photo_paint.
	 */
	public void doSetPhotoPaint(int picId,int position,int opType){
		this.picId = picId;
		this.position = position;
		UICore.eventTask(this, activity, EXEU_SET_PHOTO_PAINT_OPERATION, "", opType);
		
	}
	
	/**
	 * As in set_photo_public, mode here is the parameter, and success reuses the favor success
	 * code.
	 */
	private void set_photo_paint(int picId,int mode){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/set_photo_paint.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&mode="+mode);
		url.append("&picid="+picId);
		ServiceUtils.dout("set_photo_paint url:"+hideToken(url.toString()));
		
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("set_photo_paint result:"+results);
			if(results!=null){
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success==1){
					Message message = handler.obtainMessage(EXEU_FAVOR_OP_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_GET_DATA_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * Sends picId to the footprint endpoint. The results have the same three-key shape and use the
	 * same success and failure codes as the favor request.
	 */
	private void add_photo_footprint(int picId){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/add_photo_footprint.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&picid="+picId);
		ServiceUtils.dout("add_photo_footprint url:"+hideToken(url.toString()));
		
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("add_photo_footprint result:"+results);
			if(results!=null){
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success==1){
					Message message = handler.obtainMessage(EXEU_FAVOR_OP_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_GET_DATA_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Stores the other user, the row and the photo id. execute sends only ouid, while position and
	 * picId are kept for the row reload after success.
	 */
	public void doRejectInfoex(int ouid, int position,int exsid) {
		this.ouid = ouid;
		this.position = position;
		this.picId = exsid;
		UICore.eventTask(this, activity, EXEU_REJECT_EX_SUCCESS, "", null);

	}
	
	/**
	 * The request is keyed only by ouid. Codes 3 and 4 both toast the server text, and 3 also
	 * reloads the row.
	 */
	private void rejectInfoex(int ouid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/reject_infoex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		ServiceUtils.dout("rejectInfoex url: "+hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("rejectInfoex result:"+results);
			if(results!=null){
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success==1){
					Message message = handler.obtainMessage(EXEU_REJECT_EX_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_REJECT_EX_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * accept infoex request
	 */
	public void doAcceptInfoex(int ouid, int position,int exsid) {
		// Accepting requires a completed basic profile. When the stored login record has
		// basicinfo_fullfill equal to 0, a dialog shows its tip and offers the settings screen
		// instead, and no request is sent. With no local record, or a filled profile, the accept
		// request is queued directly.
		this.ouid = ouid;
		this.position = position;
		this.picId = exsid;
		LoginUserInfoEntry loginUserInfoEntry;
		LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
		loginUserInfoEntry = loginUserInfoTable.getLoginUserInfo(AppContext
				.getInstance().getLogin_uid());
		if (loginUserInfoEntry != null
				&& loginUserInfoEntry.getBasicinfo_fullfill() == 0) {
			String basicinfo_tip = loginUserInfoEntry.getBasicinfo_tip();
			final MenuDialog.Builder alert = new MenuDialog.Builder(activity);
			MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
					.setMessage(basicinfo_tip)
					.setPositiveButton(getString(R.string.confirm_yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(activity,
											SettingActivity.class);
									startActivity(intent);
								}
							})
					.setNegativeButton(getString(R.string.confirm_no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} else {
			UICore.eventTask(this, activity, EXEU_ACCEPT_EX_SUCCESS, "", null);
		}
	}

	/**
	 * Keyed by ouid; codes 5 and 6 both toast, and 5 also reloads the row.
	 */
	private void acceptInfoex(int ouid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/accept_infoex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		ServiceUtils.dout("acceptInfoex url: "+hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("acceptInfoex result:"+results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success==1) {
					Message message = handler.obtainMessage(EXEU_ACCEPT_EX_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else {
					Message message = handler.obtainMessage(EXEU_ACCEPT_EX_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same pattern as doRejectInfoex: only ouid is sent, and position and picId are kept for the
	 * reload.
	 */
	public void doVisibleInfoex(int ouid, int position,int exsid ) {
		this.ouid = ouid;
		this.position = position;
		this.picId = exsid;
		UICore.eventTask(this, activity, EXEU_VISIBLE_INFOEX_SUCCESS, "", null);
	}
	
	/**
	 * Success 7 reloads the row; failure 8 only toasts.
	 */
	private void visibleInfoex(int ouid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/visible_infoex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		ServiceUtils.dout("visibleInfoex url: "+hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("visibleInfoex result:"+results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success==1) {
					Message message = handler.obtainMessage(EXEU_VISIBLE_INFOEX_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else {
					Message message = handler.obtainMessage(EXEU_VISIBLE_INFOEX_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the target and queues the invisible request for ouid.
	 */
	public void doInvisibleInfoex(int ouid, int position,int exsid) {
		this.ouid = ouid;
		this.position = position;
		this.picId = exsid;
		UICore.eventTask(this, activity, EXEU_INVISIBLE_INFOEX_SUCCESS, "", null);
	}
	
	/**
	 * Success 9 reloads the row; failure 10 only toasts.
	 */
	private void invisibleInfoex(int ouid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/invisible_infoex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		ServiceUtils.dout("invisibleInfoex url: "+hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("invisibleInfoex result:"+results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success==1) {
					Message message = handler.obtainMessage(EXEU_INVISIBLE_INFOEX_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else {
					Message message = handler.obtainMessage(EXEU_INVISIBLE_INFOEX_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the target and queues the picture exchange rejection for ouid.
	 */
	public void doRejectPicex(int ouid, int position,int exsid) {
		this.ouid = ouid;
		this.position = position;
		this.picId = exsid;
		UICore.eventTask(this, activity, EXEU_REJECT_PICEX_SUCCESS, "", null);
	}
	
	/**
	 * Success 11 reloads the row; failure 12 only toasts.
	 */
	private void rejectPicex(int ouid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/reject_picex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		ServiceUtils.dout("rejectPicex url: "+hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("rejectPicex result:"+results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success==1) {
					Message message = handler.obtainMessage(EXEU_REJECT_PICEX_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else {
					Message message = handler.obtainMessage(EXEU_REJECT_PICEX_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the target and queues the visible request for the picture exchange with ouid.
	 */
	public void doVisiblePicex(int ouid, int position,int exsid) {
		this.ouid = ouid;
		this.position = position;
		this.picId = exsid;
		UICore.eventTask(this, activity, EXEU_VISIBLE_PICEX_SUCCESS, "", null);
	}
	
	/**
	 * Success 13 reloads the row; failure 14 only toasts.
	 */
	private void visiblePicex(int ouid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/visible_picex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		ServiceUtils.dout("visiblePicex url: "+hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("visiblePicex result:"+results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success==1) {
					Message message = handler.obtainMessage(EXEU_VISIBLE_PICEX_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else {
					Message message = handler.obtainMessage(EXEU_VISIBLE_PICEX_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Stores the target and queues the invisible request for the picture exchange with ouid.
	 */
	public void doInvisiblePicex(int ouid, int position,int exsid ) {
		this.ouid = ouid;
		this.position = position;
		this.picId = exsid;
		UICore.eventTask(this, activity, EXEU_INVISIBLE_PICEX_SUCCESS, "", null);
	}
	
	/**
	 * Success 15 reloads the row; failure 16 only toasts.
	 */
	private void invisiblePicex(int ouid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/invisible_picex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		ServiceUtils.dout("invisiblePicex url: "+hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("invisiblePicex result:"+results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success==1) {
					Message message = handler.obtainMessage(EXEU_INVISIBLE_PICEX_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else {
					Message message = handler.obtainMessage(EXEU_INVISIBLE_PICEX_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/*
	 * exPIC like operation
	 */
	private void likeIOperationPicex(int picid) {
		// Sends a like for picid. Success 17 reloads the row; failure 18 only toasts.
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/like_photo.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&picid="+picid);
		ServiceUtils.dout("likeIOperationPicex url: "+hideToken(url.toString()));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("likeIOperationPicex result:"+results);
			if (results != null) {
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success==1) {
					Message message = handler.obtainMessage(EXEU_LIKE_OP_PICEX_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else {
					Message message = handler.obtainMessage(EXEU_LIKE_OP_PICEX_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Unlike the other do* methods it stores nothing. The album id travels as data, and the photo
	 * comes from the picId left by the last action, so that field must already target the right
	 * photo.
	 */
	public void doPhotoClassModify(int myalbum_id) {
		UICore.eventTask(this, activity, EXEU_ClassModify, "", myalbum_id);
	}
	
	/**
	 * Moves picId into album myalbum_id. The results reuse the like codes 17 and 18, so success
	 * toasts and reloads the row at position.
	 */
	public void photoClassModify(int  myalbum_id) {
		StringBuffer  url = new StringBuffer("https://203.0.113.10/openapi/photoclass_modify.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&picid="+picId);
		url.append("&albumid="+myalbum_id);
		ServiceUtils.dout("doPhotoClassModify url: "+hideToken(url.toString()));
		
			try {
				String results = HttpUtils.doGet(url.toString());
				ServiceUtils.dout("doPhotoClassModify result:"+results);
				if (results != null) {
					JSONObject resultObj = new JSONObject(results).getJSONObject("results");
					int success = resultObj.getInt("success");
					String errmsg = resultObj.getString("errmsg");
					String successmsg = resultObj.getString("successmsg");
					if (success==1) {
						Message message = handler.obtainMessage(EXEU_LIKE_OP_PICEX_SUCCESS,successmsg);
						handler.sendMessage(message);
					}else {
						Message message = handler.obtainMessage(EXEU_LIKE_OP_PICEX_FAILED,errmsg);
						handler.sendMessage(message);
					}
				}
			} catch (Exception e) {
						e.printStackTrace();
					}
	}		
	
	/**
	 * Stores the target and queues the forward POST. Success opens BottleTipsActivity in throw
	 * mode rather than reloading the row.
	 */
	public void doForwardPhotoBottle(int picId, int position) {
		this.picId = picId;
		this.position = position;
		UICore.eventTask(this, activity, EXEU_Forward_Photo_Bottle, "", null);
	}
}
