/*
 * Shows one user's profile header and a paged grid of that user's albums, loaded from a JSON
 * endpoint, with a floating satellite menu and a bottom bar of unread-notice counts. Work codes go
 * to UICore.eventTask and come back through execute; the network methods fill shared fields
 * (albumList, friendEntry, bitmap, the push counts) and post result codes to the Handler, whose
 * handleMessage redraws the screen. Pull-to-refresh resets page to 1 and reloads, reaching the
 * bottom advances page and appends, and a failed append rolls page back. A successful add, edit,
 * upload or delete ends in a full reload. A receiver for the "push" action, registered after the
 * first successful load, keeps the notice counts current.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.AlbumEntry;
import com.veldatra.bottle.domain.AlbumListInfo;
import com.veldatra.bottle.domain.FriendEntry;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AlbumsActivity extends BasicActivity implements View.OnClickListener, Handler.Callback{
	
	/**
	 * init_album_info, get_more_album and delete_album are both work codes for execute and message
	 * codes for handleMessage; error carries the failing work code in arg1.
	 */
	private static final int init_album_info = 1;
	private static final int error = 2;
	private static final int delete_album = 3;
	private static final int user_baseinfo_notfull = 4;
	private static final int complete_info = 5;
	private static final int get_more_album = 6;
	/**
	 * Request codes for startActivityForResult; onActivityResult matches them to decide whether to
	 * reload.
	 */
	public static final int add_album_requestcode = 7;
	public static final int update_album_requestcode = 8;
	public static final int upload_photo_requestcode = 9;
	/**
	 * Ids of the satellite menu items, matched by the switch in the menu's click listener.
	 */
	private static final int menu_wematch = 16;
	private static final int menu_uploadphoto = 15;
	private static final int menu_exprofile = 14;
	private static final int menu_exphoto = 13;
	private static final int menu_gainbt = 12;
	private static final int menu_sendbt = 11;
	
	/**
	 * Grid adapter that reads the albumList field on every call, so albumList must be non-null
	 * once it is attached; updateUI makes sure of that before creating it.
	 */
	public class AlbumAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return albumList.size();
		}

		@Override
		public Object getItem(int position) {
			return albumList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row recycling: child views are looked up only when a new row is inflated, then
			// cached in a ViewHolder kept as the row's tag.
			ViewHolder holder = null;
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.user_album_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.album_image);
				holder.title = (TextView) convertView.findViewById(R.id.album_title);
				holder.count = (TextView) convertView.findViewById(R.id.album_count);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			AlbumEntry entry = albumList.get(position);
			// A null entry skips binding, so a recycled row keeps the contents it showed before.
			if(entry != null){
				imageLoader.displayImage(entry.getAlbum_cover(), holder.image, Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
				holder.title.setText(entry.getAlbum_title());
				// Appending "" turns the picture count into a String; passing the bare int to
				// setText would be read as a string resource id.
				holder.count.setText(entry.getAlbum_picnum() + "");
			}
			return convertView;
		}
		
	}
	
	/**
	 * Holds one row's three child views so getView does not repeat findViewById on recycled rows.
	 */
	public static class ViewHolder{
		TextView title;
		TextView count;
		ImageView image;
	}
	
	private ImageView avatarView;
	private TextView nicknameView;
	private ImageView sexView;
	private TextView memoView;
	private TextView doingView;
	private TextView addressView;
	private GridView gridView;
	private View contentView;
	private ImageView backView;
	private ImageView homeView;
	private ImageView addView;
	private TextView titleView;
	private Handler handler;
	/**
	 * Id of the user whose albums are shown, from the "ouid" extra (0 if absent); compared with
	 * the login uid to enable owner-only actions.
	 */
	private int ouid;
	/**
	 * One-based page of the album list request; count is the page size and also the threshold that
	 * turns load-more on.
	 */
	private int page = 1;
	private int count = 10;
	/**
	 * Grid position last tapped; the choose dialog and deleteAlbum read it later to pick the
	 * album.
	 */
	private int selectedIndex;
	private ElasticScrollView elasticScrollView;
	/**
	 * Avatar downloaded in initAlbums so updateUI only has to set it.
	 */
	private Bitmap bitmap;
	private List<AlbumEntry> albumList;
	private FriendEntry friendEntry;
	private AlbumAdapter adapter;
	private LinearLayout bottomLayout;
	private ImageView bottomAvatarView;
	private TextView bottomContentView;
	SatelliteMenu menu;
	private TextView btnCount;
	
	/**
	 * Unread counts and latest message preview, first read from the local table in initAlbums and
	 * then overwritten by each push broadcast; their sum drives the bottom bar.
	 */
	private PushNoticeInfo pushInfo;
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newMessageCount;
	private int newNoticeCount;
	private int newMaybeKownCount;
	private String message_content;
	private String message_avatar;
	private PushBroadcastReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_elastic_scrolll);
		handler = new Handler(this);
		// With no "ouid" extra this is 0.
		ouid = getIntent().getIntExtra("ouid", 0);
		initWidget();
		initSateMenu();
		// First full load; execute ignores the "" argument.
		UICore.eventTask(this, this, init_album_info, "", null);
	}
	
	private void initWidget(){
		
		homeView = (ImageView) findViewById(R.id.topbar_home);
		homeView.setOnClickListener(this);
		
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		
		addView = (ImageView) findViewById(R.id.topbar_menu);
		addView.setOnClickListener(this);
		addView.setImageResource(R.drawable.add_white);
		
		titleView = (TextView) findViewById(R.id.topbar_title);
		titleView.setVisibility(View.VISIBLE);
		
		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);

		bottomAvatarView = (ImageView) findViewById(R.id.notice_avatar);
		bottomContentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);
	
		elasticScrollView = (ElasticScrollView) findViewById(R.id.refresh_view);
		
        elasticScrollView.setonRefreshListener(new ElasticScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	// Pull-to-refresh restarts paging from the first page and replaces the whole list.
            	page = 1;
            	UICore.eventTask(AlbumsActivity.this, AlbumsActivity.this, init_album_info, null, null);
            }
        });
        
        elasticScrollView.setonScrollChangeListener(new ElasticScrollView.OnScrollChangeBottom() {
			
			@Override
			public void onScrollBottom() {
				// page is advanced before the request so getMoreAlbums puts the new value in its
				// URL; if it fails, the error branch of handleMessage takes it back. Example: page
				// 1 loaded, the bottom sets page 2, a failure returns it to 1.
				page ++;
				UICore.eventTask(AlbumsActivity.this, AlbumsActivity.this, get_more_album, null, null);
			}
		});
        
        // The header and grid come from a separate layout added into the elastic scroll view, so
        // their widgets are looked up in contentView rather than the activity.
        contentView = LayoutInflater.from(this).inflate(R.layout.user_albums, null);
        elasticScrollView.addChild(contentView);
        
        avatarView = (ImageView) contentView.findViewById(R.id.user_album_avatar);
        nicknameView = (TextView) contentView.findViewById(R.id.user_album_nickname);
        sexView = (ImageView) contentView.findViewById(R.id.user_album_sex);
        memoView = (TextView) contentView.findViewById(R.id.user_album_memo);
        doingView = (TextView) contentView.findViewById(R.id.user_album_doing);
        addressView = (TextView) contentView.findViewById(R.id.user_album_address);
        
        gridView = (GridView) contentView.findViewById(R.id.user_album_grid);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The owner tapping an album with zero pictures gets the upload/edit/delete menu;
				// every other tap, including any tap by a non-owner, opens the album's photos.
				AlbumsActivity.this.selectedIndex = position;
				if(ouid == AppContext.getInstance().getLogin_uid() && albumList.get(selectedIndex).getAlbum_picnum() == 0){
					doChooseAction();
				}else{
					Intent intent = new Intent(AlbumsActivity.this, PhotosActivity.class);
					intent.putExtra("ouid", ouid);
					intent.putExtra("albumid", albumList.get(selectedIndex).getAlbum_id());
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Runs from handleMessage after initAlbums succeeds; shows the top bar buttons and the scroll
	 * layout that stay hidden until data arrives.
	 */
	private void updateUI(){
		homeView.setVisibility(View.VISIBLE);
        addView.setVisibility(View.VISIBLE);
        findViewById(R.id.album_scrollview_layout).setVisibility(View.VISIBLE);
        
		if(friendEntry != null){
			nicknameView.setText(friendEntry.getNickname());
			// Sex 1 shows the male icon, 2 the female icon; any other value leaves the icon
			// unchanged.
			if(friendEntry.getSex() == 1){
				sexView.setBackgroundResource(R.drawable.male);
			}else if(friendEntry.getSex() == 2){
				sexView.setBackgroundResource(R.drawable.female);
			}
			
			if(TextUtil.notEmpty(friendEntry.getMemo())){
				memoView.setText("-"+friendEntry.getMemo());
				memoView.setVisibility(View.VISIBLE);
			}else{
				memoView.setVisibility(View.GONE);
			}
			
			// The label is wrapped in a black font tag and the doing text is appended as is, so
			// both are parsed together by Html.fromHtml.
			String doing_title = "<font color=black>" + getString(R.string.user_info_doing) + "</font>";
			doingView.setText(Html.fromHtml(doing_title + friendEntry.getDoing()));
			
			// The address shows only when both city and country are non-empty; language 1 puts the
			// country first, otherwise the city comes first.
			if(TextUtil.notEmpty(friendEntry.getCity()) && TextUtil.notEmpty(friendEntry.getCountry())){
				addressView.setVisibility(View.VISIBLE);
				if(AppContext.language == 1){
					addressView.setText(getString(R.string.user_from) + friendEntry.getCountry() + " " + friendEntry.getCity());
				}else{
					addressView.setText(getString(R.string.user_from) + friendEntry.getCity() + " " + friendEntry.getCountry());
				}
			}else{
				addressView.setVisibility(View.GONE);
			}

			if(bitmap != null){
				avatarView.setImageBitmap(bitmap);
			}
			titleView.setText(friendEntry.getNickname() + getString(R.string.album_who));
		}
		
		// The add button is owner-only, overriding the visibility set at the top of this method.
		if(ouid == AppContext.getInstance().getLogin_uid()){
			addView.setVisibility(View.VISIBLE);
		}else{
			addView.setVisibility(View.GONE);
		}
		
		// Keeps the adapter from failing on a null list when the response had no albums.
		if(albumList == null){
			albumList = new ArrayList<AlbumEntry>();
		}
		// A fresh adapter is attached on every full load, which rebinds the grid to the current
		// albumList.
		adapter = new AlbumAdapter();
		gridView.setAdapter(adapter);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_album_info:
			updateUI();
			// Load-more is enabled only when the first page came back full: with count 10, 10
			// albums turns it on and 7 turn it off.
			if(adapter != null && adapter.getCount() >= count){
				elasticScrollView.setMoreCount(true);
			}else{
				elasticScrollView.setMoreCount(false);
			}
			elasticScrollView.onRefreshComplete();
			
			pushNoticeUpdateUI();
			// The receiver is registered once; later reloads find it non-null and skip this, and
			// onDestroy unregisters it.
			if(receiver == null){
				receiver = new PushBroadcastReceiver();
				IntentFilter filter = new IntentFilter();  
				filter.addAction("push"); 
				registerReceiver(receiver, filter);
			}
			
			break;
		case error:
			onToast((String)msg.obj);
			// arg1 names the failed task: a failed refresh just stops the spinner, a failed append
			// also undoes the page increment. deleteAlbum's errors carry arg1 0, so they only show
			// the toast.
			if(msg.arg1 == init_album_info){
				elasticScrollView.onRefreshComplete();
			}else if(msg.arg1 == get_more_album){
				page --;
				elasticScrollView.onScrollChangeComplete();
			}
			break;
		case delete_album:
			onToast((String)msg.obj);
			// A successful delete is followed by a full reload so the grid drops the album.
			UICore.eventTask(this, this, init_album_info, "", null);
			break;
		case user_baseinfo_notfull:
			showChoseMes(getString(R.string.exchange_complete_profile_tips), complete_info);
			break;
		case get_more_album:
			// A null or empty page appends nothing but still ends the loading state at the bottom.
			List<AlbumEntry> moreAlbumList = (List<AlbumEntry>) msg.obj;
			if(moreAlbumList != null && !moreAlbumList.isEmpty()){
				albumList.addAll(moreAlbumList);
			}
			adapter.notifyDataSetChanged();
			elasticScrollView.onScrollChangeComplete();
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler built with a callback.
		return false;
	}

	@Override
	public void onClick(View v) {
		if(v == backView){
			AlbumsActivity.this.finish();
		}else if(v == homeView){
			Intent intent = new Intent(this, HomeActivity.class);
    		// Opens the home screen with currentItem 1 as an extra.
    		intent.putExtra("currentItem", 1);
    		startActivity(intent);
		}else if(v == addView){
			// Starts album creation for a result so onActivityResult can reload when it returns
			// RESULT_OK.
			Intent intent = new Intent(AlbumsActivity.this, ExpandEditActivity.class);
        	Bundle bundle = new Bundle();
        	bundle.putString("from_type", "add_album");
        	intent.putExtras(bundle);
        	startActivityForResult(intent, add_album_requestcode);
		}else if(v == bottomLayout){
			doFeedsAction();
		}
	}
	
	@Override
	public void execute(int what, Object obj) {
		switch (what) {
		case init_album_info:
			initAlbums();
			break;
		case get_more_album:
			getMoreAlbums();
			break;
		case delete_album:
			deleteAlbum();
			break;
		default:
			break;
		}
	}
	
	private void initAlbums(){
		// Resetting page here keeps later appends in step with a list that now holds only page 1.
		page = 1;
		// The request carries the login uid and token as query parameters, plus the target ouid,
		// the page size and the page.
		StringBuffer url = new StringBuffer("https://203.0.113.1/openapi/get_albums_list.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		url.append("&count=" + count);
		url.append("&page=" + page);
		try {
			String result = HttpUtils.doGet(url.toString());
			if(result != null){
				Gson gson = new Gson();
				AlbumListInfo info = gson.fromJson(result, AlbumListInfo.class);
				// authok 0 means the request was refused; the server's errmsg is posted with arg1
				// init_album_info so the refresh spinner is stopped.
				if(info.getResults().getAuthok() == 0){		//faild
					Message msg = Message.obtain(handler, error, init_album_info, 0, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				}else{		//success
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					// Unread counts are read from the local table before the success message is
					// posted, so pushNoticeUpdateUI in handleMessage sees them.
					pushInfo = table.getPushNoticeInfo(AppContext.getInstance().getLogin_uid());
					if(pushInfo != null){
						newBottleFeedCount = pushInfo.getNew_btfeed_count();
						newExchangeFeedCount = pushInfo.getNew_exfeed_count();
						newMessageCount = pushInfo.getNew_message_count();
						newNoticeCount = pushInfo.getNew_notice_count();
						newMaybeKownCount = pushInfo.getNew_maybeknow_count();
						message_content = pushInfo.getMessage_content();
						message_avatar = pushInfo.getMessage_avatar();
					}
					albumList = info.getAlbums_list();
					friendEntry = info.getUser_info();
					// The avatar is fetched here, before the message is posted, so updateUI only
					// has to display it.
					bitmap = HttpUtils.getBitmapFromUrl(this, friendEntry.getAvatar());
					handler.sendEmptyMessage(init_album_info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a parse error or a missing field, becomes an error message
			// carrying the exception text.
			handler.sendMessage(Message.obtain(handler, error, init_album_info, 0, e.toString()));
		}
	}
	
	private void getMoreAlbums(){
		// Same request as initAlbums except page is left as the scroll listener set it.
		StringBuffer url = new StringBuffer("https://203.0.113.1/openapi/get_albums_list.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		url.append("&count=" + count);
		url.append("&page=" + page);
		try {
			String result = HttpUtils.doGet(url.toString());
			if(result != null){
				Gson gson = new Gson();
				AlbumListInfo info = gson.fromJson(result, AlbumListInfo.class);
				if(info.getResults().getAuthok() == 0){		//faild
					Message msg = Message.obtain(handler, error, get_more_album, 0, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				}else{		//success
					// The new page is handed to handleMessage in msg.obj and appended there, not
					// here.
					List<AlbumEntry> moreAlbumList = info.getAlbums_list();
					handler.sendMessage(Message.obtain(handler, get_more_album, moreAlbumList));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, get_more_album, 0, e.toString()));
		}
	}
	
	/**
	 * Deletes the album at selectedIndex with a POST that carries the login uid, token and album
	 * id.
	 */
	private void deleteAlbum(){
		String url = "https://203.0.113.1/openapi/delete_album.json";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("albumid", String.valueOf(albumList.get(selectedIndex).getAlbum_id()));
		
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if(result != null){
				JSONObject results = new JSONObject(result);
				JSONObject resultObj = results.getJSONObject("results");
				int success = resultObj.getInt("success");
				// success 0 sends errmsg as an error with arg1 0; otherwise successmsg is posted
				// as delete_album, which triggers a reload.
				if(success == 0){		//faild
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, error, errmsg);
					handler.sendMessage(msg);
				}else{		//success
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler, delete_album, successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			// Exceptions here are only printed; no message is posted.
			e.printStackTrace();
		}
	}
	
	/**
	 * Owner menu for an empty album: item 0 uploads a photo into it, 1 edits its name, 2 asks to
	 * confirm deletion.
	 */
	private void doChooseAction(){
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		getString(R.string.bt_title_back);
		String[] chooseItems = {getString(R.string.album_upload_photo), getString(R.string.album_edit), getString(R.string.album_delete)};
		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(chooseItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					Intent intent = new Intent(AlbumsActivity.this, ExpandEditActivity.class);
		        	Bundle bundle = new Bundle();
		        	bundle.putString("from_type", "upload_photo");
		        	bundle.putInt("albumid", albumList.get(selectedIndex).getAlbum_id());
		        	bundle.putString("upload_from", "album");
		        	intent.putExtras(bundle);
		        	startActivityForResult(intent, upload_photo_requestcode);
					break;
				case 1:
					Intent intent2 = new Intent(AlbumsActivity.this, ExpandEditActivity.class);
					Bundle bundle2 = new Bundle();
					bundle2.putString("from_type", "edit_album");
					bundle2.putInt("albumid", albumList.get(selectedIndex).getAlbum_id());
					bundle2.putString("albumname", albumList.get(selectedIndex).getAlbum_title());
					bundle2.putString("album_from", "album");
					intent2.putExtras(bundle2);
					startActivityForResult(intent2, update_album_requestcode);
					break;
				case 2:
					// The confirm dialog's positive button comes back through
					// sysMesPositiveButtonEvent with delete_album, which runs the delete task.
					showChoseMes(getString(R.string.album_delete_confirm), delete_album);
					break;
				default:
					break;
				}
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	private void initSateMenu(){
		// The menu and its items are built only once; the click listener below is set again on
		// every call.
		if(menu == null){
			LinearLayout layout = (LinearLayout) findViewById(R.id.menu_layout);
			menu = new SatelliteMenu(this);
			// The fan radius grows with canvas width: 1080 and above gives 380, 720 to 1079 gives
			// 280, 480 to 719 gives 200, below 480 gives 100. Example: width 800 gives 280.
			if(CanvasWidth >= 1080) {
				menu.setSatelliteDistance(380);
			}else if(CanvasWidth >= 720){
				menu.setSatelliteDistance(280);
			}else if(CanvasWidth >= 480){
				menu.setSatelliteDistance(200);
			}else{
				menu.setSatelliteDistance(100);
			}
			// The items spread over a 90-degree arc and the menu closes after a click.
			menu.setTotalSpacingDegree(90);
	        menu.setCloseItemsOnClick(true);
	        layout.addView(menu);
	        // Five items are added; menu_exprofile has a case in the switch but no item here.
	        List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
	        items.add(new SatelliteMenuItem(menu_uploadphoto, R.drawable.menu_uploadphoto));
	        items.add(new SatelliteMenuItem(menu_exphoto, R.drawable.menu_exphoto));
	        items.add(new SatelliteMenuItem(menu_gainbt, R.drawable.menu_gainbt));
	        items.add(new SatelliteMenuItem(menu_sendbt, R.drawable.menu_sendbt));
	        items.add(new SatelliteMenuItem(menu_wematch, R.drawable.menu_wematch));
	        menu.addItems(items);
		}
        
        menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
			@Override
			public void eventOccured(int id) {
				switch (id) {
				case menu_sendbt:
					// Each action starts a new thread that sleeps 500 ms before acting.
					new Thread(){
						public void run() {
							try {
								sleep(500);
								Intent intent = new Intent(AlbumsActivity.this, ChooseBottleActivity.class);
								intent.putExtra("type", "throw");
								startActivity(intent);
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
								sleep(500);
								Intent intent = new Intent(AlbumsActivity.this, ChooseBottleActivity.class);
								intent.putExtra("type", "try");
								startActivity(intent);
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
								sleep(500);
								// Dialogs are not shown from the worker thread; the runnable is
								// posted to handler and runs on that handler's thread.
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
								sleep(500);
								// Profile exchange is gated on the local record:
								// basicinfo_fullfill 0 shows the complete-profile prompt instead
								// of the friend picker.
								LoginUserInfoTable userTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
								if(userEntry.getBasicinfo_fullfill() == 0){
									handler.sendEmptyMessage(user_baseinfo_notfull);
								}else{
									Intent intent = new Intent(AlbumsActivity.this, ChooseFriendActivity.class);
									intent.putExtra("choose_friend_type", 2);
									startActivity(intent);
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
								sleep(500);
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
								sleep(500);
								Intent intent = new Intent(AlbumsActivity.this, ChooseBottleActivity.class);
								intent.putExtra("type", "match");
								startActivity(intent);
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
        
	}

	
	/**
	 * Exchange menu: item 0 opens the friend picker with type 3, item 1 opens it with type 2 only
	 * if the profile is complete.
	 */
	private Runnable runnableExchange = new Runnable() {
		@Override
		public void run() {
			String[] chooseItems = {getString(R.string.exchange_bt_ex_photo), getString(R.string.exchange_bt_ex_profile)};
			MenuDialog dialog = new MenuDialog.Builder(AlbumsActivity.this).setTitle(R.string.system_info).setItems(chooseItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(which == 0){
						Intent intent = new Intent(AlbumsActivity.this, ChooseFriendActivity.class);
						intent.putExtra("choose_friend_type", 3);
						AlbumsActivity.this.startActivity(intent);
					}else if(which == 1){
						LoginUserInfoTable userTable = new LoginUserInfoTable();
						LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
						if(userEntry.getBasicinfo_fullfill() == 0){
							handler.sendEmptyMessage(user_baseinfo_notfull);
						}else{
							Intent intent2 = new Intent(AlbumsActivity.this, ChooseFriendActivity.class);
							intent2.putExtra("choose_friend_type", 2);
							AlbumsActivity.this.startActivity(intent2);
						}
					}
				}
			}).create();
			
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	};
	
	/**
	 * Upload menu: choice 0 sets sendType "1", the other choice sets "0"; the upload goes to album
	 * id 0 under the login uid.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String[] chooseItems = {getString(R.string.menu_upload_photo_public), getString(R.string.menu_upload_photo_private)};
			MenuDialog dialog = new MenuDialog.Builder(AlbumsActivity.this).setTitle(R.string.system_info).setItems(chooseItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					String sendType;
					if(which == 0){
						sendType = "1";
					}else{
						sendType = "0";
					}
					Intent intent = new Intent(AlbumsActivity.this, ExpandEditActivity.class);
	            	Bundle bundle = new Bundle();
	            	bundle.putString("from_type", "upload_photo");
	            	bundle.putInt("albumid", 0);
	            	bundle.putInt("ouid", AppContext.getInstance().getLogin_uid());
	            	bundle.putString("sendType", sendType);
	            	intent.putExtras(bundle);
	            	// Started without a request code, so finishing this upload does not reload the
	            	// grid.
	            	startActivity(intent);
				}
			}).create();
			
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	};
	
	@Override
	public void sysMesPositiveButtonEvent(int what) {
		if(what == complete_info){
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}else if(what == delete_album){
			UICore.eventTask(this, this, delete_album, "delete_album", null);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled add, edit or upload does nothing; any of the three request codes with
		// RESULT_OK reloads the full list.
		if(resultCode == RESULT_OK){
			if(requestCode == add_album_requestcode){
				UICore.eventTask(this, this, init_album_info, "", null);
			}else if(requestCode == update_album_requestcode){
				UICore.eventTask(this, this, init_album_info, "", null);
			}else if(requestCode == upload_photo_requestcode){
				UICore.eventTask(this, this, init_album_info, "", null);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Always lists two entries, notices then messages, each prefixed with its count when positive;
	 * choice 0 opens notices and anything else opens messages.
	 */
	public void doMessageAction(){
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String[] chooseItems = new String[2];
		
		if(newNoticeCount > 0){
			chooseItems[0] = newNoticeCount + getString(R.string.bottle_txt_notice_list);
		}else{
			chooseItems[0] = getString(R.string.bottle_txt_notice_list);
		}
		if(newMessageCount > 0){
			chooseItems[1] = newMessageCount + getString(R.string.bottle_txt_message_list);
		}else{
			chooseItems[1] = getString(R.string.bottle_txt_message_list);
		}
		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(chooseItems, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(which == 0){
					Intent intent = new Intent(AlbumsActivity.this, NoticeListActivity.class);
					AlbumsActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent(AlbumsActivity.this, MessageListActivity.class);
					AlbumsActivity.this.startActivity(intent);
				}
			}

		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	public void doFeedsAction(){
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		List<String> chooseItems = new ArrayList<String>();
		// Only categories with a positive count are listed, in the order bottle, exchange, notice,
		// message, maybe-know, so a position does not map to a fixed category.
		if(newBottleFeedCount > 0){
			chooseItems.add(newBottleFeedCount + getString(R.string.bottle_txt_new_bottle_feed));
		}
		if(newExchangeFeedCount > 0){
			chooseItems.add(newExchangeFeedCount + getString(R.string.bottle_txt_new_exchange_feed));
		}
		if(newNoticeCount > 0){
			chooseItems.add(newNoticeCount + getString(R.string.bottle_txt_notice_list));
		}
		if(newMessageCount > 0){
			chooseItems.add(newMessageCount + getString(R.string.bottle_txt_message_list));
		}
		if(newMaybeKownCount > 0){
			chooseItems.add(newMaybeKownCount + getString(R.string.bottle_txt_new_maybe_kown));
		}
		
		final String[] items = chooseItems.toArray(new String[chooseItems.size()]);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The choice is found by searching the clicked label for each category's text.
				// Example: bottle 0 and messages 3 give the single item "3" plus the message
				// label; which 0 then opens MessageListActivity.
				if(items[which].indexOf(getString(R.string.bottle_txt_new_bottle_feed)) != -1){
					Intent intent = new Intent(AlbumsActivity.this, HomeActivity.class);
					// Sets the static mode and AppContext's current item (1 for bottle feeds, 0
					// for exchange feeds) before starting the home screen.
					BottleFragment.mode = 0;
					AppContext.getInstance().setCurrentItem(1);
					AlbumsActivity.this.startActivity(intent);
				}else if(items[which].indexOf(getString(R.string.bottle_txt_new_exchange_feed)) != -1){
					Intent intent = new Intent(AlbumsActivity.this, HomeActivity.class);
					ExchangeFragment.mode = 0;
					AppContext.getInstance().setCurrentItem(0);
					AlbumsActivity.this.startActivity(intent);
				}else if(items[which].indexOf(getString(R.string.bottle_txt_notice_list)) != -1){
					Intent intent = new Intent(AlbumsActivity.this, NoticeListActivity.class);
					AlbumsActivity.this.startActivity(intent);
				}else if(items[which].indexOf(getString(R.string.bottle_txt_message_list)) != -1){
					Intent intent = new Intent(AlbumsActivity.this, MessageListActivity.class);
					AlbumsActivity.this.startActivity(intent);
				}else if(items[which].indexOf(getString(R.string.bottle_txt_new_maybe_kown)) != -1){
					Intent intent = new Intent(AlbumsActivity.this, BottleFriendActivity.class);
					intent.putExtra("from_type", 2);
					AlbumsActivity.this.startActivity(intent);
				}
			}

		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	public void pushNoticeUpdateUI(){
		// The bar shows when the five counts sum above zero. Example: 2 bottle feeds and 1 notice
		// show the total 3 with the latest message text and avatar; a sum of 0 hides it.
		if(newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount + newMaybeKownCount > 0){
			bottomLayout.setVisibility(View.VISIBLE);
			bottomContentView.setText(message_content);
			btnCount.setText(String.valueOf(newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount + newMaybeKownCount));
			imageLoader.displayImage(message_avatar, bottomAvatarView, Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
		}else{
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The unregister call is wrapped so an exception from it is printed instead of thrown.
		try {
			if(receiver != null){
				unregisterReceiver(receiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Receives the "push" broadcasts registered in handleMessage and overwrites every count and
	 * the preview from the extras; an absent int key reads as 0 under Bundle.getInt, and the bar
	 * is redrawn at once.
	 */
	public class PushBroadcastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				newBottleFeedCount = bundle.getInt("bottle_feed_count");
				newExchangeFeedCount = bundle.getInt("exchange_feed_count");
				newMessageCount = bundle.getInt("message_count");
				newNoticeCount = bundle.getInt("notice_count");
				message_content = bundle.getString("message_content");
				message_avatar = bundle.getString("message_avatar");
				newMaybeKownCount = bundle.getInt("maybe_kown_count");
				pushNoticeUpdateUI();
			}
		}
	}
}
