/*
 * Shows one photo album of a user: a header with the owner's profile, a grid of photos loaded page
 * by page from a JSON endpoint, a radial shortcut menu and a bottom banner with unread push
 * counts. onCreate reads ouid and albumid from the intent, builds the views and passes
 * init_photo_info to UICore.eventTask. execute routes that code to initPhotoInfo or getMorePhoto,
 * which do the request and send results to handler, and handleMessage applies them to the views.
 * photoList, userEntry, bitmap and the new*Count fields are shared state, written by the fetch
 * methods or the push receiver and read by updateUI, PhotoAdapter and pushNoticeUpdateUI.
 */
package com.veldatra.bottle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.PhotoEntry;
import com.veldatra.bottle.domain.PhotoInfo;
import com.veldatra.bottle.domain.PhotoUserInfoEntry;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.ElasticScrollView;
import com.veldatra.bottle.widget.MenuDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PhotosActivity extends BasicActivity implements Handler.Callback, View.OnClickListener{

	/**
	 * Created in onCreate, so it is bound to that thread's looper; the fetch methods send their
	 * results through it, and handleMessage updates the views there.
	 */
	private Handler handler;
	/**
	 * Owner of the album, taken from the "ouid" extra with 0 when the extra is absent; it is sent
	 * as the ouid query parameter and passed on to UserPhotoActivity.
	 */
	private int ouid;
	private int albumid;
	/**
	 * These codes serve as task codes for UICore.eventTask, read in execute, and as message codes,
	 * read in handleMessage; init_photo_info and get_more_photo play both roles.
	 */
	private final int init_photo_info=1;
	private final int error = 2;
	private final int user_baseinfo_notfull = 3;
	private final int complete_info = 4;
	private final int get_more_photo = 5;
	/**
	 * Request codes for startActivityForResult; onActivityResult reloads the album for each of
	 * them when the result is RESULT_OK.
	 */
	public static final int upload_photo_requestcode = 6;
	public static final int eidt_album_requestcode = 7;
	public static final int delete_photo_requestcode = 8;
	/**
	 * Ids given to SatelliteMenuItem and matched by the switch in the menu's click listener.
	 */
	private final int menu_wematch = 16;
	private final int menu_uploadphoto = 15;
	private final int menu_exprofile = 14;
	private final int menu_exphoto = 13;
	private final int menu_gainbt = 12;
	private final int menu_sendbt = 11;
	private ImageView avatarView;
	private TextView nicknameView;
	private ImageView sexView;
	private TextView memoView;
	private TextView doingView;
	private TextView addressView;
	private ImageView editView;
	private Button bt_album;
	private GridView gridView;
	private PhotoAdapter adapter;
	/**
	 * Backing list of PhotoAdapter, read live by it; initPhotoInfo replaces it and a
	 * get_more_photo message appends to it in place.
	 */
	private List<PhotoEntry> photoList;
	private ElasticScrollView elasticScrollView;
	/**
	 * 1-based page sent with each request; count is the page size of 15 and is also the threshold
	 * handleMessage uses to decide whether another page may exist.
	 */
	private int page = 1;
	private int count = 15;
	private View contentView;
	private PhotoUserInfoEntry userEntry;
	/**
	 * Owner's avatar, downloaded in initPhotoInfo before the message is sent; updateUI only shows
	 * it when it is not null.
	 */
	private Bitmap bitmap;
	SatelliteMenu menu;
	private LinearLayout bottomLayout;
	private ImageView bottomAvatarView;
	private TextView bottomContentView;
	private TextView btnCount;
	/**
	 * Created and registered on the first successful init_photo_info message, unregistered in
	 * onDestroy.
	 */
	private PushBroadcastReceiver receiver;
	private PushNoticeInfo pushInfo;
	private String message_content;
	private String message_avatar;
	/**
	 * Unread counters filled from PushNoticeInfoTable in initPhotoInfo and overwritten by
	 * PushBroadcastReceiver; their sum decides whether the bottom banner is visible.
	 */
	private int newMessageCount;
	private int newNoticeCount;
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newMaybeKownCount;
	private int newPicFeedCount;
	private ImageView backView;
	private ImageView homeView;
	private TextView titleView;
	private ImageView uploadView;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.photos_elastic_scrolll);
		// The handler must exist before the first task starts, because the fetch methods post to
		// it.
		handler = new Handler(this);
		ouid = getIntent().getIntExtra("ouid", 0);
		albumid = getIntent().getIntExtra("albumid", 0);
		// Views and the menu are built before the load starts, because handleMessage writes to the
		// fields these calls set.
		initWidget();
		initSateMenu();
		UICore.eventTask(this, this, init_photo_info, "", null);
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
		homeView = (ImageView) findViewById(R.id.topbar_home);
		homeView.setOnClickListener(this);
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		uploadView = (ImageView) findViewById(R.id.topbar_menu);
		uploadView.setOnClickListener(this);
		// The top bar's menu button is reused as the upload button.
		uploadView.setImageResource(R.drawable.uploadphoto);
		titleView = (TextView) findViewById(R.id.topbar_title);
		titleView.setVisibility(View.VISIBLE);
		
		// scroll bottom notice layout
		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		bottomAvatarView = (ImageView) findViewById(R.id.notice_avatar);
		bottomContentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);
		elasticScrollView = (ElasticScrollView) findViewById(R.id.refresh_view);
		// Pull to refresh starts over at page 1 and reuses init_photo_info, which replaces
		// photoList rather than appending to it.
		elasticScrollView.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
            public void onRefresh(){
            	page = 1;
            	UICore.eventTask(PhotosActivity.this, PhotosActivity.this, init_photo_info, null, null);
            }
        });
		
		// page is raised before the request so that getMorePhoto sends the new number; if that
		// request fails, getMorePhoto lowers it again (for example 1 becomes 2, then goes back to
		// 1).
		elasticScrollView.setonScrollChangeListener(new ElasticScrollView.OnScrollChangeBottom() {
			@Override
			public void onScrollBottom() {
				page++;
				UICore.eventTask(PhotosActivity.this, PhotosActivity.this, get_more_photo, null, null);
			}
		});
		
		// The header and grid live in a separate layout that is added as the scroll view's child,
		// so their views are looked up through contentView.
		contentView = LayoutInflater.from(this).inflate(R.layout.user_photos, null);
		elasticScrollView.addChild(contentView);
		avatarView = (ImageView) contentView.findViewById(R.id.user_photo_avatar);
		nicknameView = (TextView) contentView.findViewById(R.id.user_photo_nickname);
		sexView = (ImageView) contentView.findViewById(R.id.user_photo_sex);
		memoView = (TextView) contentView.findViewById(R.id.user_photo_memo);
		doingView = (TextView) contentView.findViewById(R.id.user_photo_doing);
		addressView = (TextView) contentView.findViewById(R.id.user_photo_address);
		editView = (ImageView) contentView.findViewById(R.id.user_photo_edit_ablum_title);
		bt_album=(Button) contentView.findViewById(R.id.bt_album);
		
		editView.setOnClickListener(this);
		gridView = (GridView) contentView.findViewById(R.id.user_photo_grid);
		// The clicked position arg2 indexes photoList directly, since it is the adapter's backing
		// list; delete_photo_requestcode makes onActivityResult reload when the photo screen
		// returns OK.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(PhotosActivity.this, UserPhotoActivity.class);
				intent.putExtra("ouid", ouid);
				intent.putExtra("picid", photoList.get(arg2).getPic_id());
				intent.putExtra("albumid", albumid);
				startActivityForResult(intent, delete_photo_requestcode);
			}
		});
	}
	
	/**
	 * Called only from handleMessage for init_photo_info, after initPhotoInfo has set userEntry,
	 * photoList and bitmap.
	 */
	private void updateUI() {
		uploadView.setVisibility(View.VISIBLE);
		homeView.setVisibility(View.VISIBLE);
		findViewById(R.id.photo_scroll_layout).setVisibility(View.VISIBLE);
		if(userEntry != null) {
			// The album edit icon is shown only when the album's owner is the logged-in user.
			if(userEntry.getOuid() == AppContext.getInstance().getLogin_uid()) {
				editView.setVisibility(View.VISIBLE);
			}else {
				editView.setVisibility(View.GONE);
			}
			nicknameView.setText(userEntry.getNickname());
			// Only sex values 1 and 2 set an icon; any other value leaves the current background
			// as it is.
			if(userEntry.getSex() == 1) {
				sexView.setBackgroundResource(R.drawable.male);
			}else if(userEntry.getSex() == 2) {
				sexView.setBackgroundResource(R.drawable.female);
			}
			if(TextUtil.notEmpty(userEntry.getMemo())) {
				memoView.setText("-" + userEntry.getMemo());
				memoView.setVisibility(View.VISIBLE);
			}else {
				memoView.setVisibility(View.GONE);
			}
			if(bitmap != null) {
				avatarView.setImageBitmap(bitmap);
			}
			// The address line needs both city and country to be non-empty; language 1 puts the
			// country first. For city "Lyon" and country "France", language 1 gives user_from +
			// "France Lyon", and any other language gives user_from + "Lyon France".
			if(TextUtil.notEmpty(userEntry.getCity()) && TextUtil.notEmpty(userEntry.getCountry())) {
				addressView.setVisibility(View.VISIBLE);
				if (AppContext.language == 1) {
					addressView.setText(getString(R.string.user_from) + userEntry.getCountry() + " " + userEntry.getCity());
				} else {
					addressView.setText(getString(R.string.user_from) + userEntry.getCity() + " " + userEntry.getCountry());
				}
			}else {
				addressView.setVisibility(View.GONE);
			}
			// The label is wrapped in a black font tag, and Html.fromHtml parses it together with
			// the doing text, so any markup in doing is also rendered.
			String html = "<font color=" + "black" + ">" + getString(R.string.user_info_doing) + "</font>";
			doingView.setText(Html.fromHtml(html + userEntry.getDoing()));
			titleView.setText(userEntry.getAlbum_title());
			bt_album.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(PhotosActivity.this, AlbumsActivity.class);
					intent.putExtra("ouid", userEntry.getOuid());
					startActivity(intent);
				}
			});
		}
		// A new adapter is attached on each full load, and only when the list is non-empty.
		if(photoList != null && ! photoList.isEmpty()) {
			adapter = new PhotoAdapter();
			gridView.setAdapter(adapter);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by comparing the view against the stored widget fields.
		if(v == backView) {
			finish();
		}else if(v == homeView) {
			Intent intent = new Intent(PhotosActivity.this,HomeActivity.class);
			intent.putExtra("currentItem", 1);
			startActivity(intent);
		}else if(v == editView) {
			// Opens the editor on this album with its current title; a RESULT_OK on return
			// triggers a reload through eidt_album_requestcode.
			Intent intent = new Intent(this,ExpandEditActivity.class);
			Bundle extras = new Bundle();
			extras.putString("from_type", "edit_album");
			extras.putInt("albumid", albumid);
			extras.putString("albumname", userEntry.getAlbum_title());
			extras.putString("album_from", "photos");
			intent.putExtras(extras);
			startActivityForResult(intent, eidt_album_requestcode);
		}else if(v == uploadView) {
			Intent intent = new Intent(this,ExpandEditActivity.class);
			Bundle extras = new Bundle();
			extras.putString("from_type", "upload_photo");
			extras.putInt("albumid", albumid);
			extras.putString("upload_from", "photos");
			intent.putExtras(extras);
			startActivityForResult(intent, upload_photo_requestcode);
		}else if(v == bottomLayout){
			doFeedsAction();
		}
	}

	/**
	 * Runs on the handler's thread; returning false lets Handler fall back to its own
	 * handleMessage, which does nothing for this plain Handler.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_photo_info:
			updateUI();
			// More pages are assumed when the grid holds at least one full page: 15 items turn
			// load-more on, 9 items turn it off, and no adapter also turns it off.
			if(adapter != null && adapter.getCount() >= count) {
				elasticScrollView.setMoreCount(true);
			}else {
				elasticScrollView.setMoreCount(false);
			}
			elasticScrollView.onRefreshComplete();
			pushNoticeUpdateUI();
			// The receiver is registered once, after the first successful load, and listens for
			// the "push" action.
			if(receiver == null) {
				receiver = new PushBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("push");
				registerReceiver(receiver, filter);
			}
			break;
		case error:
			// msg.obj is either the server's errmsg or the exception text sent by a fetch method.
			onToast((String)msg.obj);
			break;
		case user_baseinfo_notfull:
			showChoseMes(getString(R.string.exchange_complete_profile_tips), complete_info);
			break;
		// The extra page is appended to photoList and the adapter is notified. The page is dropped
		// when photoList is null, and onScrollChangeComplete runs in every case so the scroll view
		// can report the bottom again.
		case get_more_photo:
			@SuppressWarnings("unchecked")
			List<PhotoEntry> morePhotoList = (List<PhotoEntry>) msg.obj;
			if(photoList != null && morePhotoList != null && ! morePhotoList.isEmpty()) {
				photoList.addAll(morePhotoList);
			}
			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
			elasticScrollView.onScrollChangeComplete();
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_photo_info:
			initPhotoInfo();
			break;
		case get_more_photo:
			getMorePhoto();
			break;
		default:
			break;
		}
	}

	private void initPhotoInfo(){
		// The GET query carries the client type, language, session uid and token, owner, page
		// size, page and album id.
		StringBuffer url=new StringBuffer("https://203.0.113.1/openapi/get_albumpics_list.json");
		url.append("?clitype=2");	
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+ AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+ AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		url.append("&count="+count);
		url.append("&page="+page);
		url.append("&albumid="+albumid);
		try {
			String result=HttpUtils.doGet(url.toString());
			if(result!=null){
				Gson gson=new Gson();
				PhotoInfo info=gson.fromJson(result, PhotoInfo.class);
				// authok 0 means the server refused the request, and its errmsg is shown through
				// an error message.
				if(info.getResults().getAuthok()==0){
					Message msg=Message.obtain(handler, error, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				}else{
					// Push counters are loaded from the local table before the message is sent, so
					// that pushNoticeUpdateUI in handleMessage sees them.
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					pushInfo = table.getPushNoticeInfo(AppContext.getInstance().getLogin_uid());
					if (pushInfo != null) {
						newBottleFeedCount = pushInfo.getNew_btfeed_count();
						newExchangeFeedCount = pushInfo.getNew_exfeed_count();
						newMessageCount = pushInfo.getNew_message_count();
						newPicFeedCount = pushInfo.getNew_picfeed_count();
						newNoticeCount = pushInfo.getNew_notice_count();
						newMaybeKownCount = pushInfo.getNew_maybeknow_count();
						message_content = pushInfo.getMessage_content();
						message_avatar = pushInfo.getMessage_avatar();
					}					
					userEntry = info.getUser_info();
					photoList = info.getAlbumpics_list();
					bitmap = HttpUtils.getBitmapFromUrl(this, userEntry.getAvatar());
					handler.sendEmptyMessage(init_photo_info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
			handler.post(new Runnable() {
				public void run() {
					elasticScrollView.onRefreshComplete();
				}
			});
		}
	}
	
	/**
	 * Sends the same request as initPhotoInfo, with page already raised by the scroll listener;
	 * only the photo list is taken from the response.
	 */
	private void getMorePhoto() {
		StringBuffer url=new StringBuffer("https://203.0.113.1/openapi/get_albumpics_list.json");
		url.append("?clitype=2");	
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+ AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+ AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		url.append("&count="+count);
		url.append("&page="+page);
		url.append("&albumid="+albumid);
		try {
			String result=HttpUtils.doGet(url.toString());
			if(result!=null){
				Gson gson=new Gson();
				PhotoInfo info=gson.fromJson(result, PhotoInfo.class);
				if(info.getResults().getAuthok()==0){
					Message msg=Message.obtain(handler, error, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				}else{
					List<PhotoEntry> morePhotoList = info.getAlbumpics_list();
					handler.sendMessage(Message.obtain(handler, get_more_photo, morePhotoList));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
			handler.post(new Runnable() {
				public void run() {
					page--;
					elasticScrollView.onScrollChangeComplete();
				}
			});
		}
	}
	
	/**
	 * The menu and its items are built only once, while the listener is set on every call.
	 */
	private void initSateMenu() {
		if(menu == null) {
			LinearLayout layout = (LinearLayout) findViewById(R.id.menu_layout);
			menu = new SatelliteMenu(this);
			// The distance steps with CanvasWidth: 1080 and above gives 380, 720 to 1079 gives
			// 280, 480 to 719 gives 200, and anything smaller gives 100.
			if(CanvasWidth>= 1080){
				menu.setSatelliteDistance(380);
			}else if(CanvasWidth>= 720){
				menu.setSatelliteDistance(280);
			}else if(CanvasWidth>= 480){
				menu.setSatelliteDistance(200);
			}else{
				menu.setSatelliteDistance(100);
			}
			// The items fan out over 90 degrees, and the menu closes when an item is clicked.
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
		// Each handled item starts a new thread that sleeps 500 ms before acting; the two dialogs
		// are shown through handler.post so they are created on the handler's thread.
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
			public void eventOccured(int id) {
				switch (id) {
				case menu_sendbt:
					new Thread() {
						public void run() {
							try {
								Thread.sleep(500);
								Intent intent = new Intent(PhotosActivity.this,ChooseBottleActivity.class);
								intent.putExtra("type", "throw");
								startActivity(intent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_gainbt:
					new Thread() {
						public void run() {
							try {
								Thread.sleep(500);
								Intent intent = new Intent(PhotosActivity.this,ChooseBottleActivity.class);
								intent.putExtra("type", "try");
								startActivity(intent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_exphoto:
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
				case menu_exprofile:
					new Thread() {
						public void run() {
							try {
								Thread.sleep(500);
								LoginUserInfoTable userTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
								// A basic-info flag of 0 sends user_baseinfo_notfull, which
								// prompts the user to complete the profile instead of opening the
								// friend chooser.
								if(userEntry.getBasicinfo_fullfill() == 0){
									handler.sendEmptyMessage(user_baseinfo_notfull);	
								}else {
									Intent intent = new Intent(PhotosActivity.this,ChooseFriendActivity.class);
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
				case menu_wematch:
					new Thread() {
						public void run() {
							try {
								Thread.sleep(500);
								Intent intent = new Intent(PhotosActivity.this,ChooseBottleActivity.class);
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
	public void sysMesPositiveButtonEvent(int what) {
		if(what == complete_info) {
			Intent intent = new Intent(this,SettingActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the three request codes of this screen triggers a reload; other
		// results are passed to super unchanged.
		if(resultCode == RESULT_OK) {
			if(requestCode == upload_photo_requestcode) {
				UICore.eventTask(this, this, init_photo_info, "", null);
			}else if(requestCode == eidt_album_requestcode) {
				UICore.eventTask(this, this, init_photo_info, "", null);
			}else if(requestCode == delete_photo_requestcode) {
				UICore.eventTask(this, this, init_photo_info, "", null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Upload chooser posted from the satellite menu. Entry 0 (public) maps to sendType "1" and
	 * entry 1 to "0", and it sends album 0 with the logged-in uid; it uses startActivity, so no
	 * reload follows.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			String[] items = {getString(R.string.menu_upload_photo_public), getString(R.string.menu_upload_photo_private)};
			MenuDialog menuDialog = new MenuDialog.Builder(PhotosActivity.this)	
	        	.setTitle(R.string.system_info)
	        	.setItems(items, new DialogInterface.OnClickListener() {
	            	@Override
	            	public void onClick(DialogInterface object, int which) {
	            		object.dismiss();
	            		final	String	sendType = (which==0)?"1":"0";
	            		Intent intent = new Intent(PhotosActivity.this,ExpandEditActivity.class);
	        			Bundle extras = new Bundle();
	        			extras.putString("from_type", "upload_photo");
	        			extras.putInt("albumid", 0);
	        			extras.putInt("ouid", AppContext.getInstance().getLogin_uid());
	        			extras.putString("sendType", sendType);
	        			intent.putExtras(extras);
	        			startActivity(intent);
	            		}
	            	}).create();
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
		}};
		
	/**
	 * Builds a two-entry dialog whose labels get the count in front when it is positive, for
	 * example 3 notices gives "3" followed by the notice label; entry 0 opens notices and the
	 * other entry opens messages.
	 */
	public void doMessageAction() {
		Context context = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String[] items = new String[2];
		if(newNoticeCount > 0) {
			items[0] = new StringBuilder().append(newNoticeCount).append(getString(R.string.bottle_txt_notice_list)).toString();
		}else {
			items[0] = getString(R.string.bottle_txt_notice_list);
		}
		if(newMessageCount > 0) {
			items[1] = new StringBuilder().append(newMessageCount).append(getString(R.string.bottle_txt_message_list)).toString();
		}else {
			items[1] = getString(R.string.bottle_txt_message_list);
		}
		MenuDialog menuDialog = new MenuDialog.Builder(context)		
	        	.setTitle(R.string.system_info)
	        	.setItems(items, new DialogInterface.OnClickListener() {
	            	@Override
	            	public void onClick(DialogInterface object, int which) {
	            		object.dismiss();
	            		if(which == 0) {
	            			Intent intent = new Intent(PhotosActivity.this,NoticeListActivity.class);
							startActivity(intent);
	            		}else {
	            			Intent intent = new Intent(PhotosActivity.this,MessageListActivity.class);
							startActivity(intent);
	            		}
	            	}
	            	}).create();
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
	}
	
	public void doFeedsAction() {
		Context context = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		List<String> itemsList = new ArrayList<String>();
		// Only counters above zero get an entry, so both the entries and their positions vary from
		// call to call.
		if(newBottleFeedCount > 0) {				
			itemsList.add(new StringBuilder().append(newBottleFeedCount).append(getString(R.string.bottle_txt_new_bottle_feed)).toString());
		}	
		if(newExchangeFeedCount > 0) {
			itemsList.add(new StringBuilder().append(newExchangeFeedCount).append(getString(R.string.bottle_txt_new_exchange_feed)).toString());
		}
		if(newNoticeCount > 0) {
			itemsList.add(new StringBuilder().append(newNoticeCount).append(getString(R.string.bottle_txt_notice_list)).toString());
		}
		if(newMessageCount > 0) {
			itemsList.add(new StringBuilder().append(newMessageCount).append(getString(R.string.bottle_txt_message_list)).toString());
		}
		if(newMaybeKownCount > 0) {
			itemsList.add(new StringBuilder().append(newMaybeKownCount).append(getString(R.string.bottle_txt_new_maybe_kown)).toString());
		}
		// Kept as a final array so the click listener can read the clicked entry's text.
		final String[] items = itemsList.toArray(new String[itemsList.size()]);
		MenuDialog menuDialog = new MenuDialog.Builder(context)		
	        	.setTitle(R.string.system_info)
	        	.setItems(items, new DialogInterface.OnClickListener() {
	            	@Override
	            	public void onClick(DialogInterface object, int which) {
	            		object.dismiss();
	            		// The clicked entry is matched by searching its text for each label in a
	            		// fixed order, because index positions vary. With 0 bottle feeds and 2
	            		// exchange feeds, entry 0 is "2" plus the exchange label and takes the
	            		// second branch.
	            		if(items[which].indexOf(getString(R.string.bottle_txt_new_bottle_feed)) != -1) {
	            			Intent intent = new Intent(PhotosActivity.this, HomeActivity.class);
            				// The static mode and the AppContext flags are set before HomeActivity
            				// starts: mode 1 and item 1 for bottle feeds, mode 0 and item 0 for
            				// exchange feeds.
            				BottleFragment.mode = 1;
	            			AppContext.getInstance().setRefreshBottleTimeline(true);
	            			AppContext.getInstance().setCurrentItem(1);
	            			startActivity(intent);
	            		}else if(items[which].indexOf(getString(R.string.bottle_txt_new_exchange_feed)) != -1){
	            			Intent intent = new Intent(PhotosActivity.this,HomeActivity.class);
            				ExchangeFragment.mode = 0;
            				AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
            				AppContext.getInstance().setCurrentItem(0);
	            			startActivity(intent);
	            		}else if(items[which].indexOf(getString(R.string.bottle_txt_notice_list)) != -1){
	            			Intent intent = new Intent(PhotosActivity.this,NoticeListActivity.class);
							startActivity(intent);
	            		}else if(items[which].indexOf(getString(R.string.bottle_txt_message_list)) != -1){
	            			Intent intent = new Intent(PhotosActivity.this,MessageListActivity.class);
							startActivity(intent);
	            		}else if(items[which].indexOf(getString(R.string.bottle_txt_new_maybe_kown)) != -1){
	            			Intent intent = new Intent(PhotosActivity.this,BottleFriendActivity.class);
	            			intent.putExtra("from_type", 2);
							startActivity(intent);
	            		}
	            	}
	            	}).create();
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
	}
	
	/**
	 * Exchange chooser posted from the satellite menu. Entry 0 opens the friend chooser with type
	 * 3; entry 1 needs the basic profile to be complete before it opens type 2, and otherwise
	 * prompts for completion.
	 */
	private Runnable runnableExchange = new Runnable() {

		@Override
		public void run() {
			String[] items = {getString(R.string.exchange_bt_ex_photo), getString(R.string.exchange_bt_ex_profile)};
			MenuDialog menuDialog = new MenuDialog.Builder(PhotosActivity.this)	
	        	.setTitle(R.string.system_info)
	        	.setItems(items, new DialogInterface.OnClickListener() {
	            	@Override
	            	public void onClick(DialogInterface object, int which) {
	            		object.dismiss();
	            		if(which == 0) {
	            			Intent intent = new Intent(PhotosActivity.this,ChooseFriendActivity.class);
	    					intent.putExtra("choose_friend_type", 3);
	    					startActivity(intent);	
	            		}else if(which == 1) {
	            			LoginUserInfoTable userTable = new LoginUserInfoTable();
	                		LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
	                		if(userEntry.getBasicinfo_fullfill() == 0){
	                			handler.sendEmptyMessage(user_baseinfo_notfull);	
	                		}else {
	                			Intent intent = new Intent(PhotosActivity.this,ChooseFriendActivity.class);
	    						intent.putExtra("choose_friend_type", 2);
	    						startActivity(intent);
	    					}
	            		}	            		
	            	}
	            	}).create();
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
		}};
		
	/**
	 * Reads photoList live, so appending to the list and calling notifyDataSetChanged shows new
	 * photos without a new adapter; item ids are simply positions.
	 */
	public class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Rows are recycled: a fresh row stores its child views in a ViewHolder tag, and a
			// reused row reads them back.
			if(convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.user_photo_item, null);
				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView.findViewById(R.id.photo_image);
				viewHolder.doodle = (TextView) convertView.findViewById(R.id.photo_comment_doodle);
				viewHolder.count = (TextView) convertView.findViewById(R.id.photo_comment_count);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			PhotoEntry entry = photoList.get(position);
			if(entry != null) {
				imageLoader.displayImage(entry.getPic_url(), viewHolder.image, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
				if(entry.getIs_doodle() == 1) {
					viewHolder.doodle.setVisibility(View.VISIBLE);
				}else {
					viewHolder.doodle.setVisibility(View.GONE);
				}
				// The comment count appears only when it is above zero; INVISIBLE keeps its space,
				// while the doodle mark uses GONE and does not.
				if(entry.getComments_num() > 0) {
					viewHolder.count.setVisibility(View.VISIBLE);
					viewHolder.count.setText(entry.getComments_num()+"");
				}else {
					viewHolder.count.setVisibility(View.INVISIBLE);
				}
			}
			
			return convertView;
		}
	}
	
	public static class ViewHolder {
		ImageView image;
		public TextView doodle;
		TextView count;
		LinearLayout commentLayout;
	}
	
	/**
	 * The banner is shown when the six counters sum above zero, and it displays that sum: 2
	 * messages plus 1 notice shows "3" with message_content and message_avatar.
	 */
	public void pushNoticeUpdateUI() {
		if (newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount + newMaybeKownCount + newPicFeedCount > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			bottomContentView.setText(message_content);
			btnCount.setText(new StringBuffer().append(newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount + newMaybeKownCount + newPicFeedCount).toString());
			imageLoader.displayImage(message_avatar, bottomAvatarView, Utility.getOptions_big_avatar(),Utility.getImageLoadingListenerInstance());
		}else {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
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
				  pushNoticeUpdateUI();
			  }
		  }
	  }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// receiver stays null until the first successful load, hence the check; an exception from
		// unregisterReceiver is only logged.
		try {
			if(receiver != null) {
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
