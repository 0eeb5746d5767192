/*
 * Shows one exchange session with another user, chosen by the "ouid" extra. The screen has a
 * header with the user's profile, the session state and its action buttons, followed by a paged
 * list of feed entries. Server calls run from execute, which is reached by queuing an event code
 * through UICore.eventTask. Each call builds a GET URL, parses the reply and posts a Message to
 * handler. handleMessage then rebuilds or extends the views on the thread that created the handler
 * in onCreate. The do* methods store ouid or exsid in fields first, because execute reads those
 * fields rather than taking arguments.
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
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.db.ReportTypeTable;
import com.veldatra.bottle.domain.ExFeedInfoEntry;
import com.veldatra.bottle.domain.ExInfoSessionEntry;
import com.veldatra.bottle.domain.ExPicOuidInfoEntry;
import com.veldatra.bottle.domain.ExchangeInformationInfo;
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
import com.veldatra.bottle.widget.MenuDialog;
import com.veldatra.bottle.widget.TryRefreshableView;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//交换资料详情
public class ExchangeInfoDetailActivity extends BasicActivity implements BasicUIEvent, Handler.Callback ,View.OnClickListener{
	/**
	 * Several codes serve twice. They are the request queued through UICore.eventTask and also the
	 * reply posted to handler. For example, EXEU_REJECT_EX_SUCCESS makes execute call
	 * rejectInfoex, and the same value coming back through handleMessage resets page to 1 and
	 * reloads. The failure codes carry the server's error text in msg.obj, which handleMessage
	 * shows as a toast.
	 */
	private static final int EXEU_EXCHANGE_INFO_INFO = 0;
	private static final int EXEU_EXCHANGE_INFO_FAILED = 1;
	private static final int EXEU_REJECT_EX_SUCCESS = 2;
	private static final int EXEU_REJECT_EX_FAILED = 3;
	private static final int EXEU_ACCEPT_EX_SUCCESS = 4;
	private static final int EXEU_ACCEPT_EX_FAILED = 5;
	private static final int EXEU_VISIBLE_INFOEX_SUCCESS = 6;
	private static final int EXEU_VISIBLE_INFOEX_FAILED = 7;
	private static final int EXEU_INVISIBLE_INFOEX_SUCCESS = 8;
	private static final int EXEU_INVISIBLE_INFOEX_FAILED = 9;
	private static final int EXEU_REFRESH_PROFILE_INFO = 10;
	private static final int EXEU_GET_MORE_INFO_INFO = 11;
	/**
	 * These three codes are posted only by getHasExs, one for each outcome of its reply: an auth
	 * error, an existing photo exchange, or none yet.
	 */
	private static final int INIT_HAS_EXS_ERROR = 12;
	private static final int EXEU_GOTO_PHOTO = 13;
	private static final int INIT_HAS_EXS_PHOTO = 14;
	private static final int EXEU_GOTO_EXCHANGE = 15;
	/**
	 * favorEXOperation and reportEx also post this code when the server reports failure. For all
	 * three calls it acts as the reply that shows the error text as a toast.
	 */
	private static final int EXEU_DELETE_LOCATION_FEED = 16;
	private static final int EXEU_DELETE_LOCATION_SUCCESS = 17;
	private static final int EXEU_DELETE_LOCATION_FAILED = 18;
	/**
	 * Favor and unfavor are queued under separate codes so execute can pass optype 1 or 0. Both
	 * end in EXEU_FAVOR_OP_SUCCESS when they succeed.
	 */
	private static final int EXEU_FAVOR_OPERATION = 19;
	private static final int EXEU_UNFAVOR_OPERATION = 20;
	private static final int EXEU_FAVOR_OP_SUCCESS = 21;
	/**
	 * This code is queued with the chosen report type id boxed as the event object. It is also the
	 * success reply that reportEx posts back to handleMessage.
	 */
	protected static final int EXEU_REPORT_SUCCESS = 22;	
	
	/**
	 * complete_info is the code handed to showChoseMes for the incomplete-profile prompt.
	 * sysMesPositiveButtonEvent opens settings for code 1, which is the same value.
	 */
	private final int complete_info = 1;
	/**
	 * Ids of the satellite menu items, 101 to 106, that eventOccured switches on. The drawable
	 * attached to each is set in initSateMenu.
	 */
	private final int menu_wematch = 106;
	private final int menu_uploadphoto = 105;
	private final int menu_exprofile = 104;
	private final int menu_exphoto = 103;
	private final int menu_gainbt = 102;
	private final int menu_sendbt = 101;
	/**
	 * base_info_notfull is a handler message code, not a menu id. Its value, 100, lies outside the
	 * 0 to 22 event range, so handleMessage can tell it apart from replies.
	 */
	private final int base_info_notfull = 100;
	/**
	 * feed_comment points at the comment container inside the header inflated most recently.
	 * setViewValue replaces it on every rebuild, and setMoreFeed appends to whichever container is
	 * current, so setMoreFeed needs setViewValue to have run first.
	 */
	private LinearLayout feed_comment;
		
	private TextView topbar_title;
	private ImageView topbar_back;
	private ImageView topbar_menu;
	private LinearLayout ll_content;
	/**
	 * rv is the pull-to-refresh wrapper. initLayout hands it the scroll view and the footer views.
	 * onRefresh reads its mRefreshState and mfooterRefreshState to learn which edge was pulled.
	 */
	private TryRefreshableView rv;
	private ScrollView sv;
	/**
	 * ouid is the user whose exchange is shown. It is read from the "ouid" extra, with 0 when
	 * absent. doExchange and the do*Infoex methods overwrite it before queuing work, because
	 * execute passes this field to the network calls.
	 */
	int ouid;
	/**
	 * page is the 1-based page of feed entries to request, ten entries per page. It is reset to 1
	 * before each full reload and is incremented only by a footer refresh.
	 */
	private int page = 1;
	/**
	 * mexchangeInfo holds the reply parsed most recently. A load-more request replaces it with
	 * just the next page, so after that it no longer describes the whole list on screen.
	 */
	private ExchangeInformationInfo mexchangeInfo = null;
	/**
	 * exSessionEntry stays null until setViewValue first runs. The top-bar report option checks
	 * it, so reporting has no effect before the session has loaded.
	 */
	private ExInfoSessionEntry exSessionEntry = null;	
	/**
	 * exsid is the session id that execute uses for the favor and report calls. doFaveEx,
	 * doUnFaveEx and both report dialogs store it here before queuing the request.
	 */
	public int exsid;
	/**
	 * receiver is created and registered on the first successful load and unregistered in
	 * onDestroy. The null check in handleMessage stops later reloads from registering a second
	 * one.
	 */
	private BroadcastReceiver receiver;
	private PushNoticeInfo pushInfo;
	private LinearLayout bottomLayout;
	private ImageView avatarView;
	private TextView contentView;
	private TextView btnCount;
	private String message_content;
	private String message_avatar;
	/**
	 * These are the unread counters and the latest message preview behind the bottom notice bar.
	 * getExchangeInfo fills them from the local notice table, and PushBroadcastReceiver overwrites
	 * them on each "push" broadcast.
	 */
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newPicFeedCount;
	private int newMessageCount;
	private int newNoticeCount;
	private int newMaybeKownCount;
	private int new_task_count;
	/**
	 * view is the header inflated by the most recent setViewValue call.
	 */
	View view;
	
	/**
	 * Reads page and ouid from the launching intent, then sets up the views and the menu and
	 * starts the first load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_pic_root);
		page = getIntent().getIntExtra("page", 1);
		ouid = getIntent().getIntExtra("ouid", 0);
		
		// The handler must exist before the first eventTask, because every fetch method reports
		// back through it. Because it is built here with this activity as Callback, messages reach
		// handleMessage on the thread that runs onCreate.
		handler = new Handler(this);
		
		// initLayout runs before the first load so that ll_content, rv and the bottom bar are
		// bound by the time the first reply arrives.
		initLayout();
		initSateMenu();		
		// Starts the initial load of the current page for ouid. A successful reply arrives as
		// EXEU_EXCHANGE_INFO_INFO, which builds the header and registers the push receiver.
		UICore.eventTask(this, this, EXEU_EXCHANGE_INFO_INFO,"",null);	
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	/**
	 * Binds the top bar, the bottom notice bar and the pull-to-refresh views and installs their
	 * listeners. It loads no data itself.
	 */
	private void initLayout(){
		topbar_title = (TextView) findViewById(R.id.topbar_title);
		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		topbar_back.setOnClickListener(this);
		topbar_menu = (ImageView) findViewById(R.id.topbar_menu);
		topbar_menu.setVisibility(View.VISIBLE);
		topbar_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top-bar menu has two entries. Index 0 starts the photo exchange check for
				// ouid; any other index runs the confirm-then-report flow.
				String[] choices = {TextUtil.R("exchange_bt_ex_photo"),getString(R.string.bottle_txt_report)};
				MenuDialog dialog = new MenuDialog.Builder(ExchangeInfoDetailActivity.this).setTitle(R.string.system_info)
									.setItems(choices, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											if(which==0){
												//交换照片
												doExchange(ouid);
											}else{
												// The report path needs the session id, so the
												// option does nothing until a load has set
												// exSessionEntry. exsid is copied here because
												// reportEx reads the field later.
												if(exSessionEntry!=null){
													exsid=exSessionEntry.getExsid();	
													MenuDialog.Builder alert = new MenuDialog.Builder(ExchangeInfoDetailActivity.this);
													MenuDialog dialog_report = alert.setTitle(getString(R.string.system_info))
																.setMessage(getString(R.string.exchange_txt_report_and_delete_comment))
																.setPositiveButton(getString(R.string.confirm_yes),new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																				dialog.dismiss();
																				chooseReportAction();
																		}
																})
																.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
																		@Override
																		public void onClick(DialogInterface dialog, int which) {
																			dialog.dismiss();
																		}
																}).create();
												dialog_report.setCanceledOnTouchOutside(true);
												dialog_report.show();
												}
											}
										}
										
									}).create();
						dialog.setCanceledOnTouchOutside(true);
						dialog.show();	
			}
			
		});
		bottomLayout=(LinearLayout)findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		avatarView=(ImageView) findViewById(R.id.notice_avatar);
		contentView=(TextView) findViewById(R.id.notice_text);
		btnCount=(TextView) findViewById(R.id.notice_number);	
		
		sv = (ScrollView) findViewById(R.id.trymySv);
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);		
		// The footer views are handed to rv directly. The footer text stays hidden until
		// setViewValue has added content.
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.sv = sv;
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.mfooterViewText.setVisibility(View.INVISIBLE);
		rv.setRefreshListener(new TryRefreshableView.RefreshListener() {
			public void onRefresh() {	
				//状态4为正在刷新
				if (rv.mRefreshState == 4) {
					//顶部刷新
					page = 1;
					// A top pull reloads page 1 through EXEU_REFRESH_PROFILE_INFO. That rebuilds
					// the header and the first page but does not re-read the push counters.
					UICore.eventTask(ExchangeInfoDetailActivity.this, ExchangeInfoDetailActivity.this, EXEU_REFRESH_PROFILE_INFO, null,null);						
				}else if(rv.mfooterRefreshState == 4){
					//底部刷新
					page += 1;
					// Each footer pull asks for the next page. For example, page 1 becomes 2 and
					// the request carries &page=2&count=10. mRefreshState is checked first, so a
					// header refresh wins if both states read 4.
					UICore.eventTask(ExchangeInfoDetailActivity.this, ExchangeInfoDetailActivity.this, EXEU_GET_MORE_INFO_INFO, null,null);
				}
			}
		});			
	}
	
	/**
	 * Shows the satellite menu and scales its satellite distance with CanvasWidth. For example, a
	 * width of 800 is below 1080 but at least 720, so the distance is 280. Widths under 480 get
	 * 100.
	 */
	private void initSateMenu() {
		SatelliteMenu menu = (SatelliteMenu) this.findViewById(R.id.menu);
		menu.setVisibility(View.VISIBLE);
		if (CanvasWidth >= 1080) {
			menu.setSatelliteDistance(380);
		} else if (CanvasWidth >= 720) {
			menu.setSatelliteDistance(280);
		} else if (CanvasWidth >= 480) {
			menu.setSatelliteDistance(200);
		} else {
			menu.setSatelliteDistance(100);
		}
		// Five items are added here. eventOccured receives the id given to each item.
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(menu_uploadphoto, R.drawable.menu_uploadphoto));
		items.add(new SatelliteMenuItem(menu_exphoto, R.drawable.menu_exphoto));
		items.add(new SatelliteMenuItem(menu_gainbt, R.drawable.menu_gainbt));
		items.add(new SatelliteMenuItem(menu_sendbt, R.drawable.menu_sendbt));
		items.add(new SatelliteMenuItem(menu_wematch, R.drawable.menu_wematch));
		menu.addItems(items);
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			public void eventOccured(int id) {
				// Each case waits 500 ms on a new thread before acting. The dialog cases post a
				// Runnable to handler, so the dialog is built on the handler's thread. The
				// remaining cases start their activity straight from the worker thread.
				switch (id) {
				case menu_uploadphoto:
					//上传照片
					new Thread() {
						@Override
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
				case menu_exphoto:
					//交换照片
					new Thread() {
						@Override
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
				case menu_gainbt:
					//收取纸条
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								Intent tryIntent = new Intent(ExchangeInfoDetailActivity.this,ChooseBottleActivity.class);
								// The "type" extra picks the ChooseBottleActivity mode: "try"
								// here, and "throw" and "match" in the later cases.
								tryIntent.putExtra("type", "try");
								startActivity(tryIntent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_sendbt:
					//发送纸条
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								Intent throwIntent = new Intent(ExchangeInfoDetailActivity.this,ChooseBottleActivity.class);
								throwIntent.putExtra("type", "throw");
								startActivity(throwIntent);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_exprofile:
					//交换资料
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								// Looks up the logged-in user's local record. A basicinfo_fullfill
								// of 0 posts base_info_notfull, so the prompt is shown on the
								// handler thread; any other value opens the friend chooser in mode
								// 2.
								LoginUserInfoTable userTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
								if(userEntry.getBasicinfo_fullfill()==0){
									handler.sendEmptyMessage(base_info_notfull);
									return;
								}else{
									Intent exchangeFileIntent = new Intent(ExchangeInfoDetailActivity.this,ChooseFriendActivity.class);
									exchangeFileIntent.putExtra("choose_friend_type", 2);
									startActivity(exchangeFileIntent);
								}
								
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_wematch:
					//等待匹配
					new Thread() {
						@Override
						public void run() {
							try {
								Thread.sleep(500);
								Intent throwIntent = new Intent(ExchangeInfoDetailActivity.this,ChooseBottleActivity.class);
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
	 * Assigned in onCreate with this activity as its Callback, so every message sent through it
	 * ends in handleMessage.
	 */
	Handler handler;
	
	/**
	 * Offers a public or a private upload and maps the choice to sendType "1" for index 0 and "0"
	 * otherwise. It then opens ExpandEditActivity in upload_photo mode with album 0 and the
	 * logged-in user's own id, not ouid.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String[] choices;
			choices = new String[] {getString(R.string.menu_upload_photo_public),getString(R.string.menu_upload_photo_private) };
			final MenuDialog dialog = new MenuDialog.Builder(ExchangeInfoDetailActivity.this).setTitle(R.string.system_info)
								.setItems(choices, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										String sendType="";
										if(which==0){
											sendType="1";
										}else{
											sendType="0";
										}
										//跳转到发照片界面
										Intent intent = new Intent(ExchangeInfoDetailActivity.this, ExpandEditActivity.class);
										Bundle extras = new Bundle();
										extras.putString("from_type", "upload_photo");
										extras.putInt("albumid", 0);
										extras.putInt("ouid",AppContext.getInstance().getLogin_uid());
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
	 * Offers two choices. Index 0 opens the friend chooser in mode 3. Index 1 checks the local
	 * profile flag, as the satellite menu does, and opens mode 2 only when basic info is filled.
	 */
	private Runnable runnableExchange=new Runnable(){
		
		@Override
		public void run(){
			String[] choices = {getString(R.string.exchange_bt_ex_photo),getString(R.string.exchange_bt_ex_profile) };
			final MenuDialog dialog = new MenuDialog.Builder(ExchangeInfoDetailActivity.this).setTitle(R.string.system_info)
									.setItems(choices, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											if(which==0){
												//交换照片
												Intent exchangeInfoIntent = new Intent(ExchangeInfoDetailActivity.this,ChooseFriendActivity.class);
												exchangeInfoIntent.putExtra("choose_friend_type", 3);
												startActivity(exchangeInfoIntent);
											}else if(which==1){
												LoginUserInfoTable userTable = new LoginUserInfoTable();
												LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
												if(userEntry.getBasicinfo_fullfill()==0){
													handler.sendEmptyMessage(base_info_notfull);
													return;
												}else{
													//交换资料
													Intent exchangeFileIntent = new Intent(ExchangeInfoDetailActivity.this,ChooseFriendActivity.class);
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
	/**
	 * Positive-button callback for system prompts. Code 1, the value of complete_info, opens
	 * settings; any other code is ignored.
	 */
	@Override
	public void sysMesPositiveButtonEvent(int what) {
	    if (what == 1) {
		//去设置页面
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	    }

	}

	//日志中隐藏登录令牌
	private static String urlForLog(StringBuffer url) {
		// The replacement matches the full pair including the leading ampersand. For example,
		// "...&login_token=X&ouid=9" becomes "...&login_token=***&ouid=9". Each URL here starts
		// its query with clitype, so the token pair always follows an ampersand.
		return url.toString().replace("&login_token=" + AppContext.getInstance().getLogin_token(), "&login_token=***");
	}

	//在界面线程结束刷新状态
	private void finishRefreshOnUi(){
		// rv.finishRefresh touches views. The fetch methods call this when they end without
		// posting a reply, so the refresh state is cleared on the handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				rv.finishRefresh();
			}
		});
	}

	/**
	 * Asks the server whether a photo exchange with ouid already exists. authok 0 posts errmsg for
	 * a toast. Otherwise has_exs.has_picexs of 1 posts EXEU_GOTO_PHOTO, and any other value posts
	 * INIT_HAS_EXS_PHOTO. A null reply or a parse error posts nothing, so the tap has no visible
	 * effect.
	 */
	private void getHasExs(int ouid){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_has_exs.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		try {
			String result = HttpUtils.doGet(url.toString());
			if(result!=null){
				JSONObject object = new JSONObject(result);
				JSONObject resultObj = object.getJSONObject("results");
				int authok = resultObj.getInt("authok");	
				if(authok==0){
					//如果失败显示说明文字
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler,INIT_HAS_EXS_ERROR,errmsg);
					handler.sendMessage(msg);
				}else{
					// has_exs is read from the top-level object, beside results rather than inside
					// it.
					JSONObject exsObj = object.getJSONObject("has_exs");
					int has_picexs = exsObj.getInt("has_picexs");
					
					if(has_picexs==1){
						//去交换照片详情界面					
						handler.sendEmptyMessage(EXEU_GOTO_PHOTO);
					}else{
						//去申请交换照片界面					
						handler.sendEmptyMessage(INIT_HAS_EXS_PHOTO);						
					}
					
				}
					
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores ouid first, because execute passes the field, not an argument, to getHasExs.
	 */
	public void doExchange(int ouid){
		this.ouid = ouid;
		UICore.eventTask(ExchangeInfoDetailActivity.this, ExchangeInfoDetailActivity.this, EXEU_GOTO_EXCHANGE, "",null);
	}
	/**
	 * Builds a fresh header from mexchangeInfo and appends it to ll_content. Callers clear
	 * ll_content first; otherwise a second header would stack below the first. It also sets
	 * exSessionEntry and feed_comment, which later click handlers and setMoreFeed depend on.
	 */
	private void setViewValue(){
		//加载头布局
		view = LayoutInflater.from(this).inflate(R.layout.exchange_pic_content, null);
		
		ImageView iv_ovatar = (ImageView) view.findViewById(R.id.iv_author_photo);
		TextView tv_onickname = (TextView) view.findViewById(R.id.tv_onickname);
		ImageView bt_sex = (ImageView) view.findViewById(R.id.bt_sex);
		TextView tv_oDoing = (TextView) view.findViewById(R.id.tv_odoing);
		TextView tv_oLocation = (TextView) view.findViewById(R.id.tv_olocation);
		final Button bt_album = (Button) view.findViewById(R.id.bt_ex_photo);
		Button bt_ExProfile = (Button) view.findViewById(R.id.bt_ex_profile);
		bt_ExProfile.setText(TextUtil.R("exchange_bt_ex_photo"));
		Button bt_ex_report = (Button) view.findViewById(R.id.bt_ex_report);
		ImageView iv_ovatar_2 = (ImageView) view.findViewById(R.id.iv_ex_pic_ovatar_2);
		ImageView iv_ex_type = (ImageView) view.findViewById(R.id.iv_ex_type);
		ImageView mEx_fav=(ImageView)view.findViewById(R.id.iv_bottle_fav);
		TextView tv_ex_feed = (TextView) view.findViewById(R.id.tv_ex_feed);
		TextView tv_feed_time = (TextView) view.findViewById(R.id.tv_feed_time);
		ImageView iv_ovatar_right = (ImageView) view.findViewById(R.id.iv_ex_pic_ovatar_3);
		Button bt_ex_comment = (Button) view.findViewById(R.id.bt_exchange_comment);
		Button bt_ex_reject = (Button) view.findViewById(R.id.bt_exchange_reject);
		Button bt_ex_accept = (Button) view.findViewById(R.id.bt_exchange_accept);
		Button bt_ex_visible = (Button) view.findViewById(R.id.bt_exchange_visible);
		Button bt_ex_invisible = (Button) view.findViewById(R.id.bt_exchange_invisible);
		TextView tv_feed_num = (TextView) view.findViewById(R.id.comments_ellipsis_text);
		View line_comments_ellipsis = view.findViewById(R.id.line_comments_ellipsis);
		View line_exchange_comment = view.findViewById(R.id.line_exchange_comment);
		
		RelativeLayout feed_comments_more = (RelativeLayout) view.findViewById(R.id.feed_comments_more);
		feed_comment = (LinearLayout) view.findViewById(R.id.ll_feed_comment_layout);
		
		ExPicOuidInfoEntry exPicOuidEntry = mexchangeInfo.getOuid_info();
		
		//设置标题label
		if(!TextUtils.isEmpty(mexchangeInfo.getExs_info().getExs_title())){
			// Only a non-empty title is applied. With an empty one the top bar keeps whatever it
			// showed before, including a title from an earlier load.
			topbar_title.setVisibility(View.VISIBLE);
			topbar_title.setText(mexchangeInfo.getExs_info().getExs_title());
		}
		
		
		imageLoader.displayImage(exPicOuidEntry.getOavatar(), iv_ovatar, Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
		iv_ovatar.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//跳转用户空间
						Intent spaceIntent = new Intent(ExchangeInfoDetailActivity.this, UserSpaceActivity.class);
						spaceIntent.putExtra("ouid", ouid);
						startActivity(spaceIntent);						
					}
		});
		String onickname ="";
		// The nickname colour shows whose profile this is: red (#DA4A37) when ouid is another
		// user, blue (#3F99D8) when it is the logged-in user. The nickname is HTML-encoded before
		// Html.fromHtml, so markup in it shows as plain text.
		if(ouid!=AppContext.getInstance().getLogin_uid())
			onickname = "<font color='#DA4A37'>"+TextUtil.htmlEncode(exPicOuidEntry.getOnickname())+"</font>";
		else
			onickname = "<font color='#3F99D8'>"+TextUtil.htmlEncode(exPicOuidEntry.getOnickname())+"</font>";
		String memo = "";
		// memo is appended after the coloured nickname only when it is non-null and non-empty.
		if(exPicOuidEntry.getOmemo()!=null && exPicOuidEntry.getOmemo().length()>0){
			memo = exPicOuidEntry.getOmemo();
		}
		tv_onickname.setText(Html.fromHtml(onickname + memo));
		int sex_res = R.drawable.female;
		// Only osex 1 shows the male icon. 0 or any other value falls back to the female icon.
		if(exPicOuidEntry.getOsex()==1){
			sex_res = R.drawable.male;
		}
		bt_sex.setImageResource(sex_res);
		// The mood line is a black prefix label followed by odoing run through the emoticon
		// converter. setText(null) clears the view so the two appends don't add to older text.
		if(exPicOuidEntry.getOdoing()!=null &&exPicOuidEntry.getOdoing().length()>0){
			tv_oDoing.setVisibility(View.VISIBLE);
			String commentMood=TextUtil.R("ex_comment_mood");
			//加颜色
		    ForegroundColorSpan span=new ForegroundColorSpan(getResources().getColor(R.color.black));
		    //给TextView添加前景色  
		    SpannableString spanString = new SpannableString(commentMood);  
		    spanString.setSpan(span, 0, commentMood.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
		    SpannableString spannableString =FaceConversionUtil.getInstace().getExpressionString(ExchangeInfoDetailActivity.this, exPicOuidEntry.getOdoing());
		    tv_oDoing.setText(null);
		    tv_oDoing.append(spanString);
		    tv_oDoing.append(spannableString);
		}else{
			tv_oDoing.setVisibility(View.GONE);
		}
		// The location row appears when either country or city is non-empty. It shows the two
		// joined with no separator.
		if((exPicOuidEntry.getOcountry()!=null && exPicOuidEntry.getOcountry().length()>0) || 
				(exPicOuidEntry.getOcity()!=null && exPicOuidEntry.getOcity().length()>0)){
			tv_oLocation.setVisibility(View.VISIBLE);
			tv_oLocation.setText(exPicOuidEntry.getOcountry() + exPicOuidEntry.getOcity());
		}else{
			tv_oLocation.setVisibility(View.GONE);
		}
		bt_ExProfile.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//交换照片
				doExchange(ouid);
			}
		});
		// oalbum_visible 1 gives a blue button that opens the user's album in PhotoSingleActivity.
		// Any other value gives a gray button that only shows a hint toast.
		if(exPicOuidEntry.getOalbum_visible()==1){
			bt_album.setBackgroundResource(R.drawable.btn_blue_try);
			bt_album.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//进入个人相册
					Intent intent = new Intent(ExchangeInfoDetailActivity.this, PhotoSingleActivity.class);
					intent.putExtra("pic_uid", ouid);
					startActivity(intent);
				}
			});
		}else{
			bt_album.setBackgroundResource(R.drawable.btn_gray_try);
			bt_album.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onToast(TextUtil.R("exchange_feed_invisible_tips"));
				}			
			});
		}
		// Stored in a field because the click listeners created below read it when tapped, after
		// this method has returned.
		exSessionEntry = mexchangeInfo.getExs_info();
		imageLoader.displayImage(exSessionEntry.getExs_avatar(), iv_ovatar_2, Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
		imageLoader.displayImage(exSessionEntry.getExs_oavatar(), iv_ovatar_right, Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
		// The two session avatars link to exs_uid and exs_ouid from the session block, not to
		// ouid.
		iv_ovatar_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转用户空间
				Intent spaceIntent = new Intent(ExchangeInfoDetailActivity.this, UserSpaceActivity.class);
				spaceIntent.putExtra("ouid", exSessionEntry.getExs_uid());
				startActivity(spaceIntent);
			}
		});
		iv_ovatar_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转用户空间
				Intent spaceIntent = new Intent(ExchangeInfoDetailActivity.this, UserSpaceActivity.class);
				spaceIntent.putExtra("ouid", exSessionEntry.getExs_ouid());
				startActivity(spaceIntent);
			}
		});
		iv_ex_type.setImageResource(R.drawable.btn_exprofile);
		//显示收藏标识
		if(exSessionEntry.getExs_favor_status()==1){
			// Favor status 1 means the session is already a favourite, so the icon offers only
			// "cancel", which calls doUnFaveEx. Any other value offers "save", which calls
			// doFaveEx. Success reloads page 1, and the rebuilt header shows the new icon.
			mEx_fav.setImageResource(R.drawable.bottle_had_favor);
			mEx_fav.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Context dialogContext = new ContextThemeWrapper(ExchangeInfoDetailActivity.this, android.R.style.Theme_Light);	
					String[] choices = {getString(R.string.exchange_cancel_save_fav) };
					MenuDialog dialog_infoex_favor = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
										.setItems(choices, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												
												doUnFaveEx(exSessionEntry.getExsid());
											}
											
										}).create();
					dialog_infoex_favor.setCanceledOnTouchOutside(true);
					dialog_infoex_favor.show();
				}
			});
			
			
		}else{
			mEx_fav.setImageResource(R.drawable.bottle_un_favor);
			mEx_fav.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final Context dialogContext = new ContextThemeWrapper(ExchangeInfoDetailActivity.this, android.R.style.Theme_Light);	
					String[] choices = {getString(R.string.exchange_save_fav) };
					MenuDialog dialog_infoex_favor = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
										.setItems(choices, new DialogInterface.OnClickListener() {
											
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												doFaveEx(exSessionEntry.getExsid());
											}
											
										}).create();
					dialog_infoex_favor.setCanceledOnTouchOutside(true);
					dialog_infoex_favor.show();
					
				}
			});
		}
		// The report button is shown only for a successful exchange (exs_success 1). exsid is
		// stored before the confirm dialog because reportEx reads the field.
		if(exSessionEntry.getExs_success()==1){
			
			bt_ex_report.setVisibility(View.VISIBLE);
			bt_ex_report.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					exsid=exSessionEntry.getExsid();	
					MenuDialog.Builder alert = new MenuDialog.Builder(ExchangeInfoDetailActivity.this);
					MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
								.setMessage(getString(R.string.exchange_txt_report_and_delete_comment))
								.setPositiveButton(getString(R.string.confirm_yes),new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												chooseReportAction();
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
		
		}else{
			bt_ex_report.setVisibility(View.GONE);
		}
		String nickName = "";
		if(ouid!=AppContext.getInstance().getLogin_uid())
			nickName="<font color='#DA4A37'>"+TextUtil.htmlEncode(exPicOuidEntry.getOnickname())+"</font>";
		else
			nickName="<font color='#3F99D8'>"+TextUtil.htmlEncode(exPicOuidEntry.getOnickname())+"</font>";
		// The first feed line reads: coloured nickname, exs_firstfeed, a space, then a red success
		// or failed label chosen by exs_success.
		String mSuccess = "";
		if(exSessionEntry.getExs_success()==1){
			mSuccess="<font color='#FF3333'>"+TextUtil.R("exchange_success")+"</font>";
		}else{
			mSuccess="<font color='#FF3333'>"+TextUtil.R("exchange_failed")+"</font>";
		}
		tv_ex_feed.setText(Html.fromHtml(nickName+exSessionEntry.getExs_firstfeed()+" "+mSuccess));
		// The first feed time is shown as " #" plus the time in black when non-empty. Otherwise
		// the view is hidden.
		if(tv_feed_time!=null && !TextUtils.isEmpty(exSessionEntry.getExs_firstfeedtime())){
			tv_feed_time.setVisibility(View.VISIBLE);
			tv_feed_time.setText(Html.fromHtml("<font color='#000000'> #"+exSessionEntry.getExs_firstfeedtime()+"</font>"));
		}else{
			tv_feed_time.setVisibility(View.GONE);
		}
		// The comment button offers two actions. Poke opens PokeActivity with type 3 and objid
		// ouid. Reply opens the editor in reply_infoex mode and then finishes this screen, which
		// removes it from the back stack.
		bt_ex_comment.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//弹出对话框
						String[] choices = null;
						choices = new String[] { getString(R.string.user_space_poke),getString(R.string.exchange_feed_comment)};						
						final ListAdapter adapter = new MenuAdapter(choices);
						final MenuDialog.Builder builder = new MenuDialog.Builder(ExchangeInfoDetailActivity.this);			
						final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
						builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
								dialog.dismiss();
								switch (position) {							
							    case 0:{
									//戳一戳
									Intent intent = new Intent(ExchangeInfoDetailActivity.this,PokeActivity.class);
									intent.putExtra("type", 3);
									intent.putExtra("objid", ouid);
									intent.putExtra("return_type", ExchangeInfoDetailActivity.class.getSimpleName());
									startActivity(intent);
									break;
								}
							    case 1:{
									//评论信息交换回复
									Intent commentIntent = new Intent(ExchangeInfoDetailActivity.this, ExpandEditActivity.class);
									Bundle commentBundle = new Bundle();
									commentBundle.putString("from_type", "reply_infoex");
									commentBundle.putString("reply_infoex_type", "replay");
									commentBundle.putInt("ouid", ouid);
									commentIntent.putExtras(commentBundle);
									startActivity(commentIntent);
									ExchangeInfoDetailActivity.this.finish();
									break;
								}
							
								default:
									break;
								}							
							}
						});			
						dialog.setCanceledOnTouchOutside(true);
						dialog.show(); 
					}
		});
		// Reject is hidden with INVISIBLE, which keeps its space in the row. Accept, visible and
		// invisible use GONE and collapse. Each shown button passes ouid and the session id to its
		// do* method.
		if(exSessionEntry.getExs_infoex_rejectshow()==1){
			bt_ex_reject.setVisibility(View.VISIBLE);
			bt_ex_reject.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doRejectInfoex(ouid,exSessionEntry.getExsid());				
				}
			});
		}else{
			bt_ex_reject.setVisibility(View.INVISIBLE);
		}
		if(exSessionEntry.getExs_infoex_acceptshow()==1){
			//显示接受按钮
			bt_ex_accept.setVisibility(View.VISIBLE);
			bt_ex_accept.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doAcceptInfoex(ouid,exSessionEntry.getExsid());
				}
			});
		}else{
			bt_ex_accept.setVisibility(View.GONE);
		}
		if(exSessionEntry.getExs_infoex_visibleshow()==1){
			//显示可见按钮
			bt_ex_visible.setVisibility(View.VISIBLE);
			bt_ex_visible.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doVisibleInfoex(ouid,exSessionEntry.getExsid());
				}
			});
		}else{
			bt_ex_visible.setVisibility(View.GONE);
		}
		if(exSessionEntry.getExs_infoex_invisibleshow()==1){
			bt_ex_invisible.setVisibility(View.VISIBLE);
			bt_ex_invisible.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doInvisibleInfoex(ouid,exSessionEntry.getExsid());
				}
			});
		}else{
			bt_ex_invisible.setVisibility(View.GONE);
		}
		
		// These are the feed entries of the loaded page. When the list is null or empty, the
		// divider lines and the "more" row are hidden and no rows are added.
		List<ExFeedInfoEntry> mExFeedPicEntries=mexchangeInfo.getExfeeds_list();
		if(mExFeedPicEntries!=null && mExFeedPicEntries.size() > 0){
			line_exchange_comment.setVisibility(View.VISIBLE);	
			line_comments_ellipsis.setVisibility(View.VISIBLE);
			feed_comments_more.setVisibility(View.VISIBLE);
			// The "more" label shows rscount from the reply rather than the number of rows added
			// here.
			tv_feed_num.setText(mexchangeInfo.getRscount()+" "+TextUtil.R("bottle_txt_comment_more"));
			for (int i = 0; i < mExFeedPicEntries.size(); i++) {
			    final ExFeedInfoEntry mExFeedPicEntry=mExFeedPicEntries.get(i);
				View feed_child = LayoutInflater.from(this).inflate(R.layout.exchange_comments_item, null);
				// The last row hides its connecting line, so the list doesn't end with a dangling
				// divider.
				if(i == (mExFeedPicEntries.size()-1)){
					View feed_avatar = feed_child.findViewById(R.id.line_exchange_feed);
					feed_avatar.setVisibility(View.INVISIBLE);
				}
				RelativeLayout mfeedPhoto=(RelativeLayout)feed_child.findViewById(R.id.rl_exchange_feed_type);
				mfeedPhoto.setVisibility(View.GONE);
				ImageView comment_profile_photo=(ImageView)feed_child.findViewById(R.id.comment_profile_photo);
				// If displayImage throws, the default small avatar is set instead and the row is
				// still built.
				try {
					imageLoader.displayImage(mExFeedPicEntry.getExfeed_avatar(), comment_profile_photo, Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());	
				} catch (Exception e1) {
					e1.printStackTrace();
					comment_profile_photo.setImageResource(R.drawable.avatar_default_small);
				}	
				
				comment_profile_photo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//跳转用户空间
								Intent spaceIntent = new Intent(ExchangeInfoDetailActivity.this, UserSpaceActivity.class);
								spaceIntent.putExtra("ouid", mExFeedPicEntry.getExfeed_uid());
								startActivity(spaceIntent);						
							}
				});
				TextView mFeedAvatar=(TextView)feed_child.findViewById(R.id.tv_feed_comment_nickname);
				String feed_nickname = "";
				// Row nicknames follow the same rule: red for other users, blue for the logged-in
				// user. feed_nickname stays empty when the nickname is empty.
				if(mExFeedPicEntry.getExfeed_uid()!=AppContext.getInstance().getLogin_uid()){
					if(!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_nickname())){
						feed_nickname="<font color='#DA4A37'>"+TextUtil.htmlEncode(mExFeedPicEntry.getExfeed_nickname())+"</font>";
					}
				}else{
					if(!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_nickname())){
						feed_nickname="<font color='#3F99D8'>"+TextUtil.htmlEncode(mExFeedPicEntry.getExfeed_nickname())+"</font>";
					}
				}
				TextView mFeedComment=(TextView)feed_child.findViewById(R.id.tv_feed_comment_content);
				// A row takes one of three shapes. With content, the nickname and content go in
				// the name line, and a comment with a red prefix may follow below. With no content
				// but a comment, the comment view holds nickname, prefix and comment. With
				// neither, the name line shows only the nickname and a space.
				if(!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_content())){
					mFeedAvatar.setText(Html.fromHtml(feed_nickname+" "+TextUtil.htmlEncode(mExFeedPicEntry.getExfeed_content())));
					if(!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_comment())){
						mFeedComment.setVisibility(View.VISIBLE);
						String comment_tips=TextUtil.R("exchange_feed_comment_title");
						String feed_content=mExFeedPicEntry.getExfeed_comment();
						//加颜色
					    ForegroundColorSpan span=new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));
					    //给TextView添加前景色  
					    SpannableString spanString = new SpannableString(comment_tips);  
					    spanString.setSpan(span, 0, comment_tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
					    SpannableString spannableString =FaceConversionUtil.getInstace().getExpressionString(ExchangeInfoDetailActivity.this, feed_content);
					    mFeedComment.setText(null);
					    mFeedComment.append(spanString);
					    mFeedComment.append(spannableString);
					    // In this shape exfeed_isnew 1 turns the name line red; otherwise it is
					    // black.
					    if(mExFeedPicEntry.getExfeed_isnew()==1){
					    	mFeedAvatar.setTextColor(getResources().getColor(R.color.txt_content_red));
					    }else{
					    	mFeedAvatar.setTextColor(getResources().getColor(R.color.black));
					    }
					    
	               }else{
	            	   mFeedComment.setVisibility(View.GONE);
	               }
					
				}else{
					//判断是否为系统消息
					if(TextUtils.isEmpty(mExFeedPicEntry.getExfeed_content())&& 
							!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_comment())){
						// The nickname span is red for other users and blue for the logged-in
						// user.
						ForegroundColorSpan span = null;
						if(mExFeedPicEntry.getExfeed_uid()!=AppContext.getInstance().getLogin_uid()){
							span = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red)); 
						}else{
							span = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_blue)); 
						}																  
					    // The span runs over the full nickname length. This branch needs a
					    // non-null nickname, because SpannableString cannot be built from null.
					    SpannableString spanStringName = new SpannableString(mExFeedPicEntry.getExfeed_nickname());  
					    spanStringName.setSpan(span, 0, mExFeedPicEntry.getExfeed_nickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
					    
					    String comment_tips=TextUtil.R("exchange_feed_comment_title");
						String feed_content=mExFeedPicEntry.getExfeed_comment();
						//加颜色
					    ForegroundColorSpan span_content=new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));
					    //给TextView添加前景色  
					    SpannableString spanString = new SpannableString(comment_tips);  
					    spanString.setSpan(span_content, 0, comment_tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
					    SpannableString spannableString =FaceConversionUtil.getInstace().getExpressionString(ExchangeInfoDetailActivity.this, feed_content);
					
					    mFeedComment.setText(null);
					    mFeedComment.append(spanStringName);
					    mFeedComment.append(" ");
					    mFeedComment.append(spanString);
					    mFeedComment.append(spannableString);
					    
					    if(mExFeedPicEntry.getExfeed_isnew()==1){
					    	   mFeedComment.setTextColor(getResources().getColor(R.color.txt_content_red));
					    	
					    }else{
					    	mFeedComment.setTextColor(getResources().getColor(R.color.black));
					    }
					}else{
						mFeedAvatar.setText(Html.fromHtml(feed_nickname+" "+TextUtil.htmlEncode(mExFeedPicEntry.getExfeed_content())));
						mFeedComment.setVisibility(View.GONE);
					}
					
				}
				
				// A non-empty exfeed_pic_poke shows the photo block with the lock overlay,
				// exchange button and like button hidden. Tapping the photo opens
				// TranslucentActivity with a null thumbnail and the picture URL as pic_big.
				if(!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_pic_poke())){
				   mfeedPhoto.setVisibility(View.VISIBLE);
				   RelativeLayout rl_bottle_content_photo=(RelativeLayout)feed_child.findViewById(R.id.rl_bottle_content_photo);
				   LinearLayout ll_bottle_photo_locked=(LinearLayout)feed_child.findViewById(R.id.ll_bottle_photo_locked);
					Button comment_button_exchange=(Button)feed_child.findViewById(R.id.comment_button_exchange);
					LinearLayout comment_button_like=(LinearLayout)feed_child.findViewById(R.id.comment_button_like);
					ll_bottle_photo_locked.setVisibility(View.GONE);
					comment_button_exchange.setVisibility(View.GONE);
					
					rl_bottle_content_photo.setVisibility(View.VISIBLE);		
					rl_bottle_content_photo.setBackgroundResource(R.drawable.transparent_none);
					
					comment_button_like.setVisibility(View.GONE);
					
				   ImageView exFeedPicView=(ImageView)feed_child.findViewById(R.id.photo);
				   imageLoader.displayImage(mExFeedPicEntry.getExfeed_pic_poke(), exFeedPicView,Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
				   exFeedPicView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							byte[] tempBytes = null;
							Intent intent = new Intent(ExchangeInfoDetailActivity.this,TranslucentActivity.class);
							intent.putExtra("thumbnail", tempBytes);
							intent.putExtra("pic_big", mExFeedPicEntry.getExfeed_pic_poke());
							startActivity(intent);
							overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
						}
				   });
				}else{
					mfeedPhoto.setVisibility(View.GONE);
				}
				TextView mFeedTime=(TextView)feed_child.findViewById(R.id.tv_feed_comment_time);
				String time = "";
				// Time and location combine as " #time @location"; for example, time "T" and
				// location "L" give " #T @L". Either part is left out when empty.
				if(!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_time())){
					time = " #"+ mExFeedPicEntry.getExfeed_time();
				}
				String s="";
				if(!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_location())){				
					s = " @"+mExFeedPicEntry.getExfeed_location();
				}
				mFeedTime.setText(time+s);
				// Only rows with a location get a tap handler, detected by a non-empty s.
				if(s.length()>0){
					mFeedTime.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						
							// location_delete_enable 1 adds a "clear location" option. It queues
							// EXEU_DELETE_LOCATION_FEED with this entry as the event object, and
							// execute reads the objtype and objid from it. Without the flag, only
							// the map option is offered.
							if(mExFeedPicEntry.getLocation_delete_enable()==1){
								final Context dialogContext = new ContextThemeWrapper(ExchangeInfoDetailActivity.this, android.R.style.Theme_Light);	
								String[] choices = {getString(R.string.bottle_txt_check_location),getString(R.string.bottle_txt_clean_location)};
								final MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);			
								final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if(which==0){
											//查看地图
											dialog.dismiss();
											Intent intent = new Intent(ExchangeInfoDetailActivity.this,MapViewActivity.class);
											intent.putExtra("longitude", mExFeedPicEntry.getExfeed_lng());
											intent.putExtra("latidute", mExFeedPicEntry.getExfeed_lat());
											intent.putExtra("location", mExFeedPicEntry.getExfeed_location());
											startActivity(intent);
										}else{
											UICore.eventTask(ExchangeInfoDetailActivity.this, ExchangeInfoDetailActivity.this, EXEU_DELETE_LOCATION_FEED, "",mExFeedPicEntry);
										}
										
									}
								}).create();
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							}else{
								final Context dialogContext = new ContextThemeWrapper(ExchangeInfoDetailActivity.this, android.R.style.Theme_Light);	
								String[] choices = {getString(R.string.bottle_txt_check_location)};
								final MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);			
								final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										//查看地图
										Intent intent = new Intent(ExchangeInfoDetailActivity.this,MapViewActivity.class);
										intent.putExtra("longitude", mExFeedPicEntry.getExfeed_lng());
										intent.putExtra("latidute", mExFeedPicEntry.getExfeed_lat());
										intent.putExtra("location", mExFeedPicEntry.getExfeed_location());
										startActivity(intent);
										
									}
								}).create();
								dialog.setCanceledOnTouchOutside(true);
								dialog.show();
							}
						}
					});
				}
				
				feed_comment.addView(feed_child);
				
			}
		}else{
			line_exchange_comment.setVisibility(View.GONE);
			line_comments_ellipsis.setVisibility(View.GONE);
			feed_comments_more.setVisibility(View.GONE);
		}
		
		// The header is added after all rows are built. The footer text is then shown, so further
		// pages can be pulled.
		ll_content.addView(view);
		rv.mfooterViewText.setVisibility(View.VISIBLE);
		
		ServiceUtils.dout("CanvasHeight:" + CanvasHeight);
		ServiceUtils.dout("ll_content.getHeight():" + ll_content.getHeight());
		ServiceUtils.dout("ll_content.getLayoutParams().height:" + ll_content.getLayoutParams().height);
	}
	/**
	 * Stores ouid and exsid, then queues EXEU_INVISIBLE_INFOEX_SUCCESS, which execute maps to
	 * invisibleInfoex(ouid). The request itself sends only ouid.
	 */
	public void doInvisibleInfoex(int ouid, int exsid){
		this.ouid = ouid;
		this.exsid = exsid;
		UICore.eventTask(this, this, EXEU_INVISIBLE_INFOEX_SUCCESS, "",null);
	}
	/**
	 * Sends the request for ouid and reads results.success, errmsg and successmsg. success 1 posts
	 * the success code, which reloads page 1; any other value posts the failure code with errmsg.
	 * getString throws on a missing key, and the catch then posts nothing, so all three keys must
	 * be present.
	 */
	private void invisibleInfoex(int ouid){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/invisible_infoex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);	
		ServiceUtils.dout("invisibleInfoex url: "+urlForLog(url));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("invisibleInfoex result:"+results);
			if(results!=null){
				JSONObject object = new JSONObject(results);
				JSONObject resultObj = object.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success == 1){
					Message message = handler.obtainMessage(EXEU_INVISIBLE_INFOEX_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_INVISIBLE_INFOEX_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Same pattern as doInvisibleInfoex, routed to visibleInfoex through
	 * EXEU_VISIBLE_INFOEX_SUCCESS.
	 */
	public void doVisibleInfoex(int ouid, int exsid){
		this.ouid = ouid;
		this.exsid = exsid;
		UICore.eventTask(this, this, EXEU_VISIBLE_INFOEX_SUCCESS, "",null);
	}
	/**
	 * Mirrors invisibleInfoex with the visible endpoint and the EXEU_VISIBLE_INFOEX pair of codes.
	 */
	private void visibleInfoex(int ouid){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/visible_infoex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);	
		ServiceUtils.dout("visibleInfoex url: "+urlForLog(url));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("visibleInfoex result:"+results);
			if(results!=null){
				JSONObject object = new JSONObject(results);
				JSONObject resultObj = object.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success == 1){
					Message message = handler.obtainMessage(EXEU_VISIBLE_INFOEX_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_VISIBLE_INFOEX_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Checks the local profile first. When a record exists with basicinfo_fullfill 0, it shows the
	 * stored tip with a link to settings and returns without sending anything. A missing record
	 * skips the check, and the accept goes ahead.
	 */
	public void doAcceptInfoex(int ouid, int exsid){
		this.ouid = ouid;
		this.exsid = exsid;
		LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
		LoginUserInfoEntry loginUserInfoEntry = loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
		if(loginUserInfoEntry!=null&&loginUserInfoEntry.getBasicinfo_fullfill()==0){
			String basicinfo_tip = loginUserInfoEntry.getBasicinfo_tip();
			MenuDialog.Builder alert = new MenuDialog.Builder(this);
			MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
					.setMessage(basicinfo_tip)
					.setPositiveButton(getString(R.string.confirm_yes),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									Intent intent = new Intent(
											ExchangeInfoDetailActivity.this, SettingActivity.class);
									startActivity(intent);
								}
							})
					.setNegativeButton(getString(R.string.confirm_no),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			return;
		}
		UICore.eventTask(this, this, EXEU_ACCEPT_EX_SUCCESS, "",null);
	}
	/**
	 * Same request-and-reply shape as the other infoex calls. Success reloads page 1 through
	 * handleMessage.
	 */
	private void acceptInfoex(int ouid){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/accept_infoex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);	
		ServiceUtils.dout("acceptInfoex url: "+urlForLog(url));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("acceptInfoex result:"+results);
			if(results!=null){
				JSONObject object = new JSONObject(results);
				JSONObject resultObj = object.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success == 1){
					Message message = handler.obtainMessage(EXEU_ACCEPT_EX_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_ACCEPT_EX_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Stores ouid and exsid, then queues EXEU_REJECT_EX_SUCCESS, which execute maps to
	 * rejectInfoex(ouid).
	 */
	public void doRejectInfoex(int ouid, int exsid){	
		this.ouid = ouid;
		this.exsid = exsid;
		UICore.eventTask(this, this, EXEU_REJECT_EX_SUCCESS, "",null);
	}	
	/**
	 * Same shape as the other infoex calls, against the reject endpoint.
	 */
	private void rejectInfoex(int ouid){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/reject_infoex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);	
		ServiceUtils.dout("rejectInfoex url: "+urlForLog(url));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("rejectInfoex result:"+results);
			if(results!=null){
				JSONObject object = new JSONObject(results);
				JSONObject resultObj = object.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success == 1){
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
	 * Dispatches queued work to the network methods. They receive ouid, page or exsid from fields,
	 * so callers must set those before queuing. Only the delete-location and report codes carry
	 * their input in obj.
	 */
	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case EXEU_EXCHANGE_INFO_INFO:
			getExchangeInfo(ouid, page);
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
		case EXEU_REFRESH_PROFILE_INFO:
			refreshExchangeInfo(ouid, page);
			break;
		case EXEU_GET_MORE_INFO_INFO:
			getMoreExchangeInfo(ouid, page);
			break;
		case EXEU_GOTO_EXCHANGE:
			getHasExs(ouid);
			break;
			
		case EXEU_DELETE_LOCATION_FEED:
			// obj is the ExFeedInfoEntry passed from the row's location dialog. Its objtype and
			// objid are sent to the server as strings.
			ExFeedInfoEntry mExFeedPicEntry=(ExFeedInfoEntry)obj;
			deleteLocation(String.valueOf(mExFeedPicEntry.getLocation_objtype()), String.valueOf(mExFeedPicEntry.getLocation_objid()));
			break;
		case EXEU_FAVOR_OPERATION:
			//收藏
			favorEXOperation(exsid,1);
			break;
		case EXEU_UNFAVOR_OPERATION:
			//取消收藏
			favorEXOperation(exsid,0);
			break;
		// obj must be the Integer report type id queued by chooseReportAction. The unboxing below
		// would throw on null.
		case  EXEU_REPORT_SUCCESS:
			//举报
			int report_type = (Integer) obj;
			reportEx(exsid,report_type);
			break;
		default:
			break;
		}
		
	}
	/**
	 * receiver is non-null only after a successful load. The try guards the unregister call.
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

	/**
	 * Requests ten entries of the given page and parses the whole reply with Gson into
	 * mexchangeInfo. On authok 1 it copies the unread counters from the local notice record, if
	 * one exists, before posting the load message, so the bottom bar is current when the view is
	 * rebuilt. A null reply or an exception posts nothing.
	 */
	private void getExchangeInfo(int ouid, int page){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_infoex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		url.append("&count=10");
		url.append("&page="+page);
		ServiceUtils.dout("getExchangeInfo url: "+urlForLog(url));
		try {
			String results = HttpUtils.doGet(url.toString());
			if(results!=null){
				ServiceUtils.dout("getExchangeInfo results:"+results);
				Gson gson = new Gson();
				mexchangeInfo = gson.fromJson(results, ExchangeInformationInfo.class);
				if(mexchangeInfo.getResults().getAuthok()==1){
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					pushInfo = table.getPushNoticeInfo(AppContext.getInstance().getLogin_uid());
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
					Message message = handler.obtainMessage(EXEU_EXCHANGE_INFO_INFO);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_EXCHANGE_INFO_FAILED,mexchangeInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same request as getExchangeInfo for the next page, without reading push counters. Success
	 * posts EXEU_GET_MORE_INFO_INFO. A null reply or an exception ends the footer refresh through
	 * finishRefreshOnUi.
	 */
	private void getMoreExchangeInfo(int ouid, int page){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_infoex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		url.append("&count=10");
		url.append("&page="+page);
		ServiceUtils.dout("getExchangeInfo url: "+urlForLog(url));
		try {
			String results = HttpUtils.doGet(url.toString());
			if(results!=null){
				ServiceUtils.dout("getExchangeInfo results:"+results);
				Gson gson = new Gson();
				mexchangeInfo = gson.fromJson(results, ExchangeInformationInfo.class);
				if(mexchangeInfo.getResults().getAuthok()==1){
					Message message = handler.obtainMessage(EXEU_GET_MORE_INFO_INFO);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_EXCHANGE_INFO_FAILED,mexchangeInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}else{
				finishRefreshOnUi();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finishRefreshOnUi();
		}
	}
	/**
	 * The top-refresh variant. Success posts EXEU_REFRESH_PROFILE_INFO, which rebuilds the header
	 * and ends the refresh. A null reply or an exception ends the refresh without changing the
	 * views.
	 */
	private void refreshExchangeInfo(int ouid, int page){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_infoex.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&ouid="+ouid);
		url.append("&count=10");
		url.append("&page="+page);
		ServiceUtils.dout("getExchangeInfo url: "+urlForLog(url));
		try {
			String results = HttpUtils.doGet(url.toString());
			if(results!=null){
				ServiceUtils.dout("getExchangeInfo results:"+results);
				Gson gson = new Gson();
				mexchangeInfo = gson.fromJson(results, ExchangeInformationInfo.class);
				if(mexchangeInfo.getResults().getAuthok()==1){
					Message message = handler.obtainMessage(EXEU_REFRESH_PROFILE_INFO);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_EXCHANGE_INFO_FAILED,mexchangeInfo.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}else{
				finishRefreshOnUi();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finishRefreshOnUi();
		}
	}
	
	/**
	 * Runs on the handler's thread. Load replies rebuild or extend ll_content. Action successes
	 * reset page to 1 and queue a full reload, so the header reflects the new server state.
	 * Failures only show msg.obj. Returning false lets Handler's own handleMessage run too, which
	 * for a plain Handler does nothing.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case EXEU_EXCHANGE_INFO_INFO:
			// ll_content is cleared first because setViewValue appends rather than replaces.
			ll_content.removeAllViews();
			setViewValue();
			pushNoticeUpdateUI();
			// Registering here rather than in onCreate means push updates arrive only after the
			// first successful load.
			if (receiver == null) {
				receiver = new PushBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("push");
				registerReceiver(receiver, filter);
			}
			break;
		case EXEU_EXCHANGE_INFO_FAILED:
			onToast((String)msg.obj);
			break;
		// Reject, accept, visible, invisible, location delete and favor all end the same way: page
		// returns to 1 and the whole screen reloads.
		case EXEU_REJECT_EX_SUCCESS:
			page = 1;
			UICore.eventTask(this, this, EXEU_EXCHANGE_INFO_INFO,"",null);			
			break;
		case EXEU_REJECT_EX_FAILED:
			onToast((String)msg.obj);
			break;
		case EXEU_ACCEPT_EX_SUCCESS:
			page = 1;
			UICore.eventTask(this, this, EXEU_EXCHANGE_INFO_INFO,"",null);			
			break;
		case EXEU_ACCEPT_EX_FAILED:
			onToast((String)msg.obj);
			break;
		case EXEU_VISIBLE_INFOEX_SUCCESS:
			page = 1;
			UICore.eventTask(this, this, EXEU_EXCHANGE_INFO_INFO,"",null);		
			break;
		case EXEU_VISIBLE_INFOEX_FAILED:
			onToast((String)msg.obj);
			break;
		case EXEU_INVISIBLE_INFOEX_SUCCESS:
			page = 1;
			UICore.eventTask(this, this, EXEU_EXCHANGE_INFO_INFO,"",null);			
			break;
		case EXEU_INVISIBLE_INFOEX_FAILED:
			onToast((String)msg.obj);
			break;
		case EXEU_REFRESH_PROFILE_INFO:
			ll_content.removeAllViews();
			setViewValue();
			rv.finishRefresh();
			break;
		case EXEU_GET_MORE_INFO_INFO:
			// Rows of the next page are appended under the existing ones. An empty page shows a
			// no-more-data toast. In both cases the footer refresh is ended. page keeps its
			// incremented value either way.
			List<ExFeedInfoEntry> mExFeedInfoEntries=mexchangeInfo.getExfeeds_list();
			if(mExFeedInfoEntries!=null&&mExFeedInfoEntries.size()>0){
			   setMoreFeed(mExFeedInfoEntries);
            }else{
               onToast(TextUtil.R("no_more_data"));
            }
			rv.finishRefresh();
			break;
		case INIT_HAS_EXS_ERROR:
			onToast((String)msg.obj);
			break;
		case EXEU_GOTO_PHOTO:
			//去交换照片界面
			Intent intentExchangePic = new Intent(ExchangeInfoDetailActivity.this,ExchangePicDetailActivity.class);
			intentExchangePic.putExtra("ouid", ouid);
			intentExchangePic.putExtra("page", 1);
			startActivity(intentExchangePic);
			break;
		case INIT_HAS_EXS_PHOTO:
		    //申请交换照片
			Intent intentPhoto = new Intent(ExchangeInfoDetailActivity.this,ExpandEditActivity.class);
			Bundle bundlePhoto = new Bundle();
			bundlePhoto.putString("from_type", "apply_picex");
			bundlePhoto.putInt("ouid", ouid);
			intentPhoto.putExtras(bundlePhoto);
			startActivity(intentPhoto);			
			// After the apply editor opens, this screen is finished.
			finish();
			break;
		case base_info_notfull:
			// The message carries no data, so the tip text is read again from the local profile.
			LoginUserInfoTable userTable = new LoginUserInfoTable();
			LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
			showChoseMes(userEntry.getBasicinfo_tip(), complete_info);
			break;
		case EXEU_DELETE_LOCATION_SUCCESS:
			page = 1;
			UICore.eventTask(this, this, EXEU_EXCHANGE_INFO_INFO,"",null);
			break;
		case EXEU_DELETE_LOCATION_FAILED:
			onToast((String)msg.obj);
			break;
		case EXEU_FAVOR_OP_SUCCESS:
			//收藏的提示
			onToast((String)msg.obj);
			page = 1;
			UICore.eventTask(this, this, EXEU_EXCHANGE_INFO_INFO,"",null);
			break;
	   	case EXEU_REPORT_SUCCESS:
	    	// After a report the user is sent to HomeActivity at item 1 with the
	    	// exchange-to-friend flag set, and this screen is closed.
	    	Intent intent = new Intent(ExchangeInfoDetailActivity.this, HomeActivity.class);
			AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
			intent.putExtra("currentItem", 1);
			startActivity(intent);
			finish();
			break;
			
		}

		return false;
	}
	/**
	 * Appends one row per entry to feed_comment, using the same three row shapes as setViewValue.
	 * It differs in three ways: no row hides its connecting line, exfeed_isnew recolours the
	 * comment line, and tapping a location only offers the map.
	 */
	private void setMoreFeed(List<ExFeedInfoEntry> mExFeedInfoEntries){
		for (int i = 0; i < mExFeedInfoEntries.size(); i++) {
		       final ExFeedInfoEntry mExFeedPicEntry=mExFeedInfoEntries.get(i);
			   View feed_child = LayoutInflater.from(this).inflate(R.layout.exchange_comments_item, null);
			   RelativeLayout mfeedPhoto=(RelativeLayout)feed_child.findViewById(R.id.rl_exchange_feed_type);
				mfeedPhoto.setVisibility(View.GONE);
			    ImageView comment_profile_photo=(ImageView)feed_child.findViewById(R.id.comment_profile_photo);
				try {
					imageLoader.displayImage(mExFeedPicEntry.getExfeed_avatar(), comment_profile_photo, Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());	
				} catch (Exception e1) {
					e1.printStackTrace();
					comment_profile_photo.setImageResource(R.drawable.avatar_default_small);
				}	
				
				comment_profile_photo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								//跳转用户空间
								Intent spaceIntent = new Intent(ExchangeInfoDetailActivity.this, UserSpaceActivity.class);
								spaceIntent.putExtra("ouid", mExFeedPicEntry.getExfeed_uid());
								startActivity(spaceIntent);						
							}
				});
				TextView mFeedAvatar=(TextView)feed_child.findViewById(R.id.tv_feed_comment_nickname);
				String feed_nickname = "";
				if(mExFeedPicEntry.getExfeed_uid()!=AppContext.getInstance().getLogin_uid()){
					if(!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_nickname())){
						feed_nickname="<font color='#DA4A37'>"+TextUtil.htmlEncode(mExFeedPicEntry.getExfeed_nickname())+"</font>";
					}
				}else{
					if(!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_nickname())){
						feed_nickname="<font color='#3F99D8'>"+TextUtil.htmlEncode(mExFeedPicEntry.getExfeed_nickname())+"</font>";
					}
				}
				TextView mFeedComment=(TextView)feed_child.findViewById(R.id.tv_feed_comment_content);
				if(!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_content())){
					mFeedAvatar.setText(Html.fromHtml(feed_nickname+" "+TextUtil.htmlEncode(mExFeedPicEntry.getExfeed_content())));
					if(!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_comment())){
						mFeedComment.setVisibility(View.VISIBLE);
						String commentTips=TextUtil.R("exchange_feed_comment_title");
						String comment=mExFeedPicEntry.getExfeed_comment();
						//加颜色
					    ForegroundColorSpan span=new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));
					    //给TextView添加前景色  
					    SpannableString spanString = new SpannableString(commentTips);  
					    spanString.setSpan(span, 0, commentTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
					    SpannableString spannableString =FaceConversionUtil.getInstace().getExpressionString(ExchangeInfoDetailActivity.this, comment);
					    mFeedComment.setText(null);
					    mFeedComment.append(spanString);
					    mFeedComment.append(spannableString);
					    if(mExFeedPicEntry.getExfeed_isnew()==1){
					    	   mFeedComment.setTextColor(getResources().getColor(R.color.txt_content_red));
					    	
					    }else{
					    	mFeedComment.setTextColor(getResources().getColor(R.color.black));
					    }
	               }else{
	            	   mFeedComment.setVisibility(View.GONE);
	               }
					
				}else{
					//判断是否为系统消息
					if(TextUtils.isEmpty(mExFeedPicEntry.getExfeed_content())&& 
							!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_comment())){
						String commentTips=TextUtil.R("exchange_feed_comment_title");
						String comment=mExFeedPicEntry.getExfeed_comment();
						//加颜色
					    ForegroundColorSpan span=new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));
					    //给TextView添加前景色  
					    SpannableString spanString = new SpannableString(commentTips);  
					    spanString.setSpan(span, 0, commentTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
					    SpannableString spannableString =FaceConversionUtil.getInstace().getExpressionString(ExchangeInfoDetailActivity.this, comment);
					    ForegroundColorSpan spanName = null;
						if(mExFeedPicEntry.getExfeed_uid()!=AppContext.getInstance().getLogin_uid()){
							spanName = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red)); 
						}else{
							spanName = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_blue)); 
						}																  
					    // As in setViewValue, this branch needs a non-null nickname to build the
					    // span.
					    SpannableString spanStringName = new SpannableString(mExFeedPicEntry.getExfeed_nickname());  
					    spanStringName.setSpan(spanName, 0, mExFeedPicEntry.getExfeed_nickname().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  
					   
					    mFeedComment.setText(null);
					    mFeedComment.append(spanStringName);
					    mFeedComment.append(" ");
					    mFeedComment.append(spanString);
					    mFeedComment.append(spannableString);
					    if(mExFeedPicEntry.getExfeed_isnew()==1){
					    	   mFeedComment.setTextColor(getResources().getColor(R.color.txt_content_red));
					    	
					    }else{
					    	mFeedComment.setTextColor(getResources().getColor(R.color.black));
					    }
					}else{
						mFeedAvatar.setText(Html.fromHtml(feed_nickname+" "+TextUtil.htmlEncode(mExFeedPicEntry.getExfeed_content())));
						mFeedComment.setVisibility(View.GONE);
					}
					
				}
				if(!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_pic_poke())){
					   mfeedPhoto.setVisibility(View.VISIBLE);
					   RelativeLayout rl_bottle_content_photo=(RelativeLayout)feed_child.findViewById(R.id.rl_bottle_content_photo);
					   LinearLayout ll_bottle_photo_locked=(LinearLayout)feed_child.findViewById(R.id.ll_bottle_photo_locked);
						Button comment_button_exchange=(Button)feed_child.findViewById(R.id.comment_button_exchange);
						LinearLayout comment_button_like=(LinearLayout)feed_child.findViewById(R.id.comment_button_like);
						ll_bottle_photo_locked.setVisibility(View.GONE);
						comment_button_exchange.setVisibility(View.GONE);
						
						rl_bottle_content_photo.setVisibility(View.VISIBLE);		
						rl_bottle_content_photo.setBackgroundResource(R.drawable.transparent_none);
						
						comment_button_like.setVisibility(View.GONE);
					    ImageView exFeedPicView=(ImageView)feed_child.findViewById(R.id.photo);
					    imageLoader.displayImage(mExFeedPicEntry.getExfeed_pic_poke(), exFeedPicView,Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());
					    exFeedPicView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								byte[] tempBytes = null;
								Intent intent = new Intent(ExchangeInfoDetailActivity.this,TranslucentActivity.class);
								intent.putExtra("thumbnail", tempBytes);
								intent.putExtra("pic_big", mExFeedPicEntry.getExfeed_pic_poke());
								startActivity(intent);
								overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
							}
					   });
				}else{
					mfeedPhoto.setVisibility(View.GONE);
				}
				
			  TextView mFeedTime=(TextView)feed_child.findViewById(R.id.tv_feed_comment_time);
			  String time = "";
				// Null and empty values are checked separately here, with the same result as
				// TextUtils.isEmpty in setViewValue.
				if(mExFeedPicEntry.getExfeed_time()!=null){
					if(mExFeedPicEntry.getExfeed_time().length()>0)
						time = " #"+ mExFeedPicEntry.getExfeed_time();
				}
				String s="";
				if(mExFeedPicEntry.getExfeed_location()!=null){
					if(mExFeedPicEntry.getExfeed_location().length()>0)
						s = " @"+mExFeedPicEntry.getExfeed_location();
				}
				mFeedTime.setText(time+s);
				if(s.length()>0){
						mFeedTime.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
							
									final Context dialogContext = new ContextThemeWrapper(ExchangeInfoDetailActivity.this, android.R.style.Theme_Light);	
									String[] choices = {getString(R.string.bottle_txt_check_location)};
									final MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);			
									final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											//查看地图
											Intent intent = new Intent(ExchangeInfoDetailActivity.this,MapViewActivity.class);
											intent.putExtra("longitude", mExFeedPicEntry.getExfeed_lng());
											intent.putExtra("latidute", mExFeedPicEntry.getExfeed_lat());
											intent.putExtra("location", mExFeedPicEntry.getExfeed_location());
											startActivity(intent);
											
										}
									}).create();
									dialog.setCanceledOnTouchOutside(true);
									dialog.show();
								}
								
							}
						);
				}
				feed_comment.addView(feed_child);
		 }
	}
	/**
	 * Back closes the screen. The bottom notice bar opens the unread-items menu built by
	 * doFeedsAction.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.topbar_back:
			finish();
			break;
		case R.id.notice_bottom_layout:
			doFeedsAction();
			break;
	}
	}
	/**
	 * A result carrying need_refresh true reloads page 1, whatever the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null && data.getBooleanExtra("need_refresh", false) ) {
		    	page = 1;
			UICore.eventTask(ExchangeInfoDetailActivity.this, ExchangeInfoDetailActivity.this, EXEU_EXCHANGE_INFO_INFO, "",null);				
		}
	}
	/**
	 * Offers two entries, notices then messages. Each is prefixed with its unread count when above
	 * zero; for example, 3 unread notices read "3" followed by the notice label. Index 0 opens
	 * notices and any other index opens messages.
	 */
	public void doMessageAction(){
			final Context dialogContext = new ContextThemeWrapper(ExchangeInfoDetailActivity.this,
					android.R.style.Theme_Light);
			String[] choices = new String[2];
			if (newNoticeCount > 0) {
				choices[0] = newNoticeCount+ getString(R.string.bottle_txt_notice_list);
			} else {
				choices[0] = getString(R.string.bottle_txt_notice_list);
			}
			if (newMessageCount > 0) {
				choices[1] = newMessageCount+getString(R.string.bottle_txt_message_list);
			} else {
				choices[1] = getString(R.string.bottle_txt_message_list);
			}
			final MenuDialog dialog = new MenuDialog.Builder(dialogContext)
					.setTitle(R.string.system_info)
					.setItems(choices,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (which == 0) {
										Intent intent = new Intent(ExchangeInfoDetailActivity.this, NoticeListActivity.class);
										startActivity(intent);
									} else {
										Intent intent = new Intent(ExchangeInfoDetailActivity.this, MessageListActivity.class);
										startActivity(intent);
									}

								}
							}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	/**
	 * Sends the feed entry's objtype and objid. Success reloads page 1, and failure shows errmsg.
	 * Any error while fetching or parsing lands in the catch and posts nothing.
	 */
	private void deleteLocation(String objtype,String objid){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/delete_location.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&objtype="+objtype);
		url.append("&objid="+objid);
		ServiceUtils.dout("deleteLocation url:"+urlForLog(url));
		try {
			String result = HttpUtils.doGet(url.toString());
			
			ServiceUtils.dout("deleteLocation result:"+result);
			JSONObject object = new JSONObject(result);
			JSONObject resultObj = object.getJSONObject("results");
			int success = resultObj.getInt("success");
			String errmsg = resultObj.getString("errmsg");
			String successmsg = resultObj.getString("successmsg");
			if(success == 1){
				Message message = handler.obtainMessage(EXEU_DELETE_LOCATION_SUCCESS,successmsg);
				handler.sendMessage(message);
			}else{
				Message message = handler.obtainMessage(EXEU_DELETE_LOCATION_FAILED,errmsg);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Builds one entry per counter above zero, in a fixed order: bottle feed, exchange feed,
	 * notices, messages, maybe-know, photo feed, tasks. The tapped text is matched against each
	 * label rather than by index, because which entries exist varies. For example, bottle 2 and
	 * messages 3 give two entries, and with distinct labels a tap on index 1 reaches the message
	 * branch.
	 */
	public void doFeedsAction() {
			final Context dialogContext = new ContextThemeWrapper(
					ExchangeInfoDetailActivity.this,
					android.R.style.Theme_Light);
			List<String> choices = new ArrayList<String>();
			if (newBottleFeedCount > 0) {
				choices.add(newBottleFeedCount
						+ getString(R.string.bottle_txt_new_bottle_feed));
			}
			if (newExchangeFeedCount > 0) {
				choices.add(newExchangeFeedCount
						+ getString(R.string.bottle_txt_new_exchange_feed));
			}
			
			if (newNoticeCount > 0) {
				choices.add(newNoticeCount+ getString(R.string.bottle_txt_notice_list));
			}

			if (newMessageCount > 0) {
				choices.add(newMessageCount+ getString(R.string.bottle_txt_message_list));
			}
			if (newMaybeKownCount > 0) {
				choices.add(newMaybeKownCount
						+ getString(R.string.bottle_txt_new_maybe_kown));
			}
			if (newPicFeedCount > 0) {
				choices.add(newPicFeedCount+getString(R.string.photo_txt_new_picfeed));
			}
			if(new_task_count>0){
				choices.add(new_task_count+getString(R.string.task_txt_new));
			}
			final String[] items = choices.toArray(new String[choices.size()]);

			final MenuDialog dialog = new MenuDialog.Builder(dialogContext)
					.setTitle(R.string.system_info)
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The bottle and exchange branches set a static mode on their fragment
							// and the AppContext current item before starting HomeActivity.
							if (items[which].indexOf(getString(R.string.bottle_txt_new_bottle_feed)) != -1) {
								Intent intent = new Intent(
										ExchangeInfoDetailActivity.this, HomeActivity.class);
								BottleFragment.mode = 1;
								AppContext.getInstance().setRefreshBottleTimeline(true);
								AppContext.getInstance().setCurrentItem(1);
								startActivity(intent);
							} else if (items[which]
									.indexOf(getString(R.string.bottle_txt_new_exchange_feed)) != -1) {
								Intent intent = new Intent(
										ExchangeInfoDetailActivity.this, HomeActivity.class);
								ExchangeFragment.mode = 0;
								AppContext.getInstance().setCurrentItem(0);
								AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
								startActivity(intent);
							} else if (items[which]
									.indexOf(getString(R.string.bottle_txt_notice_list)) != -1) {
								Intent intent = new Intent(
										ExchangeInfoDetailActivity.this, NoticeListActivity.class);
								startActivity(intent);
							} else if (items[which]
									.indexOf(getString(R.string.bottle_txt_message_list)) != -1) {
								Intent intent = new Intent(ExchangeInfoDetailActivity.this, MessageListActivity.class);
								startActivity(intent);
							} else if (items[which]
									.indexOf(getString(R.string.bottle_txt_new_maybe_kown)) != -1) {
								Intent intent = new Intent(
										ExchangeInfoDetailActivity.this, BottleFriendActivity.class);
								intent.putExtra("from_type", 2);
								startActivity(intent);
							} else if (choices.get(which).indexOf(getString(R.string.photo_txt_new_picfeed)) != -1) {
								Intent intent = new Intent(
										ExchangeInfoDetailActivity.this, HomeActivity.class);
								AppContext.getInstance().setCurrentItem(2);
								PhotoTimelineFragment.mode = 0;
								AppContext.getInstance().setPhotoTimelineAllRefresh(true);
							    startActivity(intent);
							}else if (choices.get(which).indexOf(getString(R.string.task_txt_new)) != -1) {
								Intent intent = new Intent(ExchangeInfoDetailActivity.this, TaskActivity.class);
								 startActivity(intent);
							}
						}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		 
	}
	/**
	 * Sums all seven counters. For example, 2 bottle feeds and 3 messages total 5, which shows the
	 * bar with "5", the latest message text and its avatar. A total of 0 hides the bar, which
	 * stops doFeedsAction from opening with no entries.
	 */
	public void pushNoticeUpdateUI() {
		int totlalCount=newBottleFeedCount + newExchangeFeedCount+ newMessageCount + newNoticeCount + newMaybeKownCount+newPicFeedCount+new_task_count;
		if (totlalCount > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			contentView.setText(message_content);
			btnCount.setText(totlalCount + "");
			imageLoader.displayImage(message_avatar, avatarView,
					Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * isFromExchangeInfo is cleared before the reload, so each set of the flag triggers one
	 * refresh.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 需要时刷新页面
		if(AppContext.getInstance().isFromExchangeInfo()){
			AppContext.getInstance().setFromExchangeInfo(false);
			page=1;
			UICore.eventTask(ExchangeInfoDetailActivity.this,ExchangeInfoDetailActivity.this, EXEU_EXCHANGE_INFO_INFO,
					"", null);
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * Registered for the "push" action after the first load. It overwrites every counter from the
	 * broadcast extras and redraws the bar.
	 */
	public class PushBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Bundle.getInt yields 0 for a missing key, so a count absent from the broadcast
			// resets to 0. A broadcast with no extras changes nothing.
			if (bundle != null) {
				newBottleFeedCount = bundle.getInt("bottle_feed_count");
				newExchangeFeedCount = bundle.getInt("exchange_feed_count");
				newPicFeedCount = bundle.getInt("new_picfeed_count");
				newMessageCount = bundle.getInt("message_count");
				newNoticeCount = bundle.getInt("notice_count");
				message_content = bundle.getString("message_content");
				message_avatar = bundle.getString("message_avatar");
				newMaybeKownCount = bundle.getInt("maybe_kown_count");
				new_task_count=bundle.getInt("new_task_count");
				pushNoticeUpdateUI();
			}
		}
	}
	/**
	 * Stores the session id in exsid, which execute reads, then queues the favor request (optype
	 * 1).
	 */
	public void doFaveEx(int objid){
		exsid=objid;
		UICore.eventTask(this, this, EXEU_FAVOR_OPERATION, "",null);
	}
	/**
	 * Same as doFaveEx but queues the unfavor request (optype 0).
	 */
	public void doUnFaveEx(int objid){
		exsid=objid;
		UICore.eventTask(this, this, EXEU_UNFAVOR_OPERATION, "",null);
	}
	/**
	 * Sends type 1 with optype and the session id as objid. Success posts EXEU_FAVOR_OP_SUCCESS,
	 * which shows successmsg and reloads page 1 so the favourite icon is redrawn. Failure posts
	 * the delete-location failure code, which shows errmsg.
	 */
	private void favorEXOperation(int exsid,int optype){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/favor_op.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&type=1");
		url.append("&optype="+optype);//0-取消收藏；1-收藏
		url.append("&objid="+exsid);
		ServiceUtils.dout("favorBottleOperation url:"+urlForLog(url));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("favorBottleOperation result:"+results);
			if(results!=null){
				JSONObject object = new JSONObject(results);
				JSONObject resultObj = object.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success == 1){
					Message message = handler.obtainMessage(EXEU_FAVOR_OP_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_DELETE_LOCATION_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reports the session as objtype 2 with objid exsid, under the chosen report_type. Success
	 * posts EXEU_REPORT_SUCCESS, which leaves for HomeActivity.
	 */
	private void reportEx(int exsid,int report_type){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/report_op.json");
		url.append("?clitype=2");
		url.append("&language="+AppContext.language);
		url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
		url.append("&login_token="+AppContext.getInstance().getLogin_token());
		url.append("&report_type="+report_type);
		url.append("&objtype=2");
		url.append("&objid="+exsid);
		ServiceUtils.dout("reportBottle url:"+urlForLog(url));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("reportBottle result:"+results);
			if(results!=null){
				JSONObject object = new JSONObject(results);
				JSONObject resultObj = object.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if(success == 1){
					Message message = handler.obtainMessage(EXEU_REPORT_SUCCESS,successmsg);
					handler.sendMessage(message);
				}else{
					Message message = handler.obtainMessage(EXEU_DELETE_LOCATION_FAILED,errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Lists the report types from the local ReportTypeTable by name. The tapped index selects the
	 * type whose id is queued, so the menu order matches reportlList. An empty table gives an
	 * empty menu.
	 */
	private void chooseReportAction() {
		ReportTypeTable reTable = new ReportTypeTable();
		final ArrayList<ReportTypes> reportlList = reTable.getBottleNetTypes();
		String[] choices = new String[reportlList.size()];
		for (int i = 0; i < reportlList.size(); i++) {
			choices[i] = reportlList.get(i).getReporttype_name();
		}
		Context dialogContext;
		dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		final MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
				.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						UICore.eventTask(ExchangeInfoDetailActivity.this, ExchangeInfoDetailActivity.this, EXEU_REPORT_SUCCESS,
								"", reportlList.get(which).getReporttypeid());
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	/**
	 * Backs the comment-button menu: one row per title, with the position used as the item id.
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
		public Object getItem(int position) {
			return titleList[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A reused convertView carries its ViewHolder as its tag, so only
			// new rows are inflated.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.menu_list_item, null);
				holder = new ViewHolder();
				holder.tv_poke_title = (TextView) convertView.findViewById(R.id.tv_menu_title);
				convertView.setTag(holder);
			}
			// Styling is applied on every call, not only on inflation, because a recycled row may
			// have been shown at another position before. The first row is blue with white text;
			// the others use the plain background with black text.
			if(position==0){
				holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg_blue);
				holder.tv_poke_title.setTextColor(ExchangeInfoDetailActivity.this.getResources().getColor(android.R.color.white));
			} else {
				holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg);
				holder.tv_poke_title.setTextColor(ExchangeInfoDetailActivity.this.getResources().getColor(android.R.color.black));
			}
			holder.tv_poke_title.setText(titleList[position]);
			return convertView;
		}

		public class ViewHolder {
			TextView tv_poke_title;
		}
	}
}
