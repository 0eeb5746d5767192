/*
 * Runs one exchange-session screen as a request-and-reply loop. onCreate reads the ouid and page
 * extras, builds the top bar, the refreshable scroll area, the like popup and the satellite menu,
 * then issues task 0. Each do* method or click stores its arguments in the shared fields ouid,
 * picid, exsid or exfeed_id and issues a task code through UICore.eventTask. execute maps that
 * code to one HTTP GET method, which parses the JSON reply and posts a message code to handler.
 * handleMessage runs on the main thread, because handler is created in onCreate, and either shows
 * a toast or resets page to 1 and issues task 0 again, whose reply rebuilds the content through
 * setViewValue; footer paging appends rows through setMoreFeed, and push counters feed the notice
 * bar.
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
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.db.ReportTypeTable;
import com.veldatra.bottle.domain.ExFeedPicEntry;
import com.veldatra.bottle.domain.ExPicFeedEntry;
import com.veldatra.bottle.domain.ExPicOuidInfoEntry;
import com.veldatra.bottle.domain.ExPicSessionEntry;
import com.veldatra.bottle.domain.ExchangePicInfo;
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
import com.veldatra.bottle.widget.MenuDialog;
import com.veldatra.bottle.widget.TryRefreshableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Detail screen for a photo exchange. Work runs through UICore.eventTask keyed by the EXEU_ codes
 * below, and results come back as messages on a handler that uses this activity as its callback.
 *
 * Detail screen for one photo-exchange session with the user ouid. It shows that user's profile
 * summary, the session header and actions, and the nested feed and picture comments.
 *
 * Screen for one picture exchange. setMoreFeed builds one row per feed entry, each with its own
 * nested list of picture comments.
 */
public class ExchangePicDetailActivity extends BasicActivity implements
		BasicUIEvent, Handler.Callback, View.OnClickListener
{
	/** 换照详情 操作类型 **/
	private static final int EXEU_EXCHANGE_PIC_INFO = 0;
	/**
	 * Each value is used twice. execute reads it as a task code and handleMessage reads it as a
	 * message code, and the two meanings need not match. For example, 2 as a task runs
	 * invisiblePicex, while 2 as a message is that call's success reply; 26 as a task runs
	 * reportEx and as a message is its success. Both switches use bare numbers rather than these
	 * names, so renumbering a constant here changes neither switch.
	 */
	private static final int EXEU_EXCHANGE_PIC_INFO_FAILED = 1;
	private static final int EXEU_INVISIBLE_PICEX_SUCCESS = 2;
	private static final int EXEU_INVISIBLE_PICEX_FAILED = 3;
	private static final int EXEU_REJECT_PICEX_SUCCESS = 4;
	private static final int EXEU_REJECT_PICEX_FAILED = 5;
	private static final int EXEU_VISIBLE_PICEX_SUCCESS = 6;
	private static final int EXEU_VISIBLE_PICEX_FAILED = 7;
	private static final int EXEU_REFRESH_PIC_INFO = 8;
	private static final int EXEU_UNLIKE_OPERATION = 9;
	private static final int EXEU_LIKE_OPERATION = 10;
	private static final int EXEU_LIKE_OP_PICEX_SUCCESS = 11;
	private static final int EXEU_LIKE_OP_PICEX_FAILED = 12;
	private static final int EXEU_GET_MORE_PIC_INFO = 13;
	/**
	 * Posted by getHasExs when results.authok is 0. handleMessage only shows its errmsg as a
	 * toast.
	 */
	private static final int INIT_HAS_EXS_ERROR = 14;
	/**
	 * 15 and 16 are the two outcomes of a successful getHasExs. 15 is sent when has_infoexs is 1
	 * and opens ExchangeInfoDetailActivity; 16 is sent for any other value and opens
	 * ExpandEditActivity in apply mode.
	 */
	private static final int EXEU_GOTO_PROFILE = 15;
	private static final int INIT_HAS_EXS_PROFILE = 16;
	private static final int EXEU_GOTO_EXCHANGE = 17;
	/**
	 * 18 and 21 are both location-clearing tasks. 21 carries the ExFeedPicEntry of a feed row, 18
	 * the ExPicFeedEntry of a nested picture comment. Both end in deleteLocation, which answers
	 * with 19 or 20. 20 is also the failure reply of reportEx and deleteExpicUpload.
	 */
	private static final int EXEU_DELETE_LOCATION_PIC_FEED = 18;
	private static final int EXEU_DELETE_LOCATION_PIC_FEED_SUCCESS = 19;
	private static final int EXEU_DELETE_LOCATION_FAILED = 20;
	private static final int EXEU_DELETE_LOCATION_FEED = 21;
	private static final int EXEU_SET_BTPIC_PAINT = 22;
	private static final int EXEU_FAVOR_OPERATION = 23;
	private static final int EXEU_UNFAVOR_OPERATION = 24;
	private static final int EXEU_FAVOR_OP_SUCCESS = 25;
	/**
	 * As a task, 26 carries the chosen report type id boxed in obj. As a message it sends the user
	 * to HomeActivity and finishes this screen.
	 */
	protected static final int EXEU_REPORT_SUCCESS = 26;
	protected static final int EXEU_DELETE_EX_PICUPLOAD = 27; // 删除换照上传动态
	private static final int EXEU_DELETE_EXPICUPLOAD_SUCCESS = 28;
	/**
	 * 29 carries the boxed optype for set_expic_personal. Its success reply reuses 28, so a
	 * personal-flag change and a deleted upload both toast and reload.
	 */
	private static final int EXEU_SET_EXPIC_PERSONAL = 29;
	/**
	 * Page number sent with every get_picex request. It starts from the page extra (default 1), is
	 * reset to 1 before each full reload, is raised by one for a footer pull, and is lowered again
	 * only when getMoreExchangePic throws.
	 */
	private int page = 1;
	private TryRefreshableView rv; // 最外层控件
	private LinearLayout bottomLayout; // 手机默认顶栏nitofication 效果
	private ImageView avatarView; // 显示更多提醒的头像
	private TextView contentView; // message_txt
	/**
	 * Shows the sum of the seven push counters computed in pushNoticeUpdateUI.
	 */
	private TextView btnCount;
	/**
	 * Both notice fields are overwritten from PushNoticeInfoTable after a successful first-page
	 * load and from every push broadcast. pushNoticeUpdateUI shows them only while the counters
	 * sum above zero.
	 */
	private String message_avatar; // 头像图片
	private String message_content; // 发信息者名字 +正文内容
	/**
	 * Built in onCreate with this activity as its callback, so every posted result runs in
	 * handleMessage on the main thread. The satellite-menu threads and the network methods post
	 * here instead of touching views themselves.
	 */
	private Handler handler;
	// 用于滑到底部更新
	private ScrollView sv;
	/**
	 * Picture id used by the like, paint and personal-flag requests. It is written by
	 * showInfoPopupWindow, doLikePhoto, doExpicPaint and do_set_expic_personal. execute reads this
	 * field rather than a task argument.
	 */
	private int picid; // 传过来的exs_pic的 id
	/**
	 * Starts as the ouid extra (0 when absent) and is overwritten by showInfoPopupWindow and the
	 * do* methods. Every later request, including the reloads through task 0, sends whatever value
	 * the field holds at that moment.
	 */
	private int ouid; // 后台接口 用于与自己聊天的对方用户id
	// UI
	private ImageView topbar_back;
	private ImageView topbar_menu;
	private TextView topbar_title;
	
	private LinearLayout feed_comment;
	/**
	 * Whole parsed reply of the most recent get_picex call. All three loaders replace it. After a
	 * footer page it therefore holds only that page's exfeeds_list, which is what handleMessage
	 * case 13 passes to setMoreFeed.
	 */
	private ExchangePicInfo mExPicInfo = null;
	/**
	 * Stays null until setViewValue copies the session block out of mExPicInfo. The top-bar report
	 * entry returns early while it is null.
	 */
	private ExPicSessionEntry exSessionEntry = null;
	/**
	 * Feed id stored by doDeleteExpicUpload. Task 27 reads it once the user confirms.
	 */
	private String exfeed_id;
	/**
	 * Session id for the favor and report requests. It is set by the do* methods and by either
	 * report entry, and it is passed into doPhotoAction exactly as it stands when a picture is
	 * tapped.
	 */
	public int exsid;
	private LinearLayout ll_content;
	/**
	 * Created once in initLikePopupWindow; showInfoPopupWindow shows or dismisses it.
	 */
	private CustomPopupWindow mLikePopview; // 赞popupwindow
	private View mLikeView;
	// counters filled by the push broadcast
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newPicFeedCount;
	private int newMessageCount;
	
	// guide
	private PushBroadcastReceiver receiver;
	private PushNoticeInfo pushInfo;
	private int newNoticeCount;
	private int new_task_count; // 新任务数

	// guide
	private int newMaybeKownCount;

	/**
	 * Picture-tap contexts passed to doPhotoAction. They cover the viewer's own picture, with tuya
	 * allowed or enabled, and another user's picture, with or without tuya allowed.
	 *
	 * 0-myexfeed
	 * 
	 * 1-myexfeed_allowtuya_and_not_enabletuya
	 * 
	 * 2-myexfeed_allowtuya_and_enabletuya
	 * 
	 * 3-myexfeed_otherspic
	 * 
	 * 4-myexfeed_otherspic_allowtuya
	 *
	 * The numbers in the list above follow this declaration order, so keep the two in step
	 * when reordering or inserting.
	 */
	private enum Status
	{
		/**
		 * Only the picture tap handlers in setViewValue and setMoreFeed pick a constant, and
		 * doPhotoAction switches on it. The constant decides both which string array is shown and
		 * what each menu position does.
		 */
		exchange_pic_feed,
		exchange_pic_feed_my_allowtuya_and_not_enabletuya,
		exchange_pic_feed_my_allowtuya_and_enabletuya,
		exchange_pic_feed_other,
		exchange_pic_feed_other_allowtuya,
	}

	// satellite item id
	private final int menu_wematch = 106;
	private final int menu_uploadphoto = 105;
	private final int menu_exprofile = 104;
	private final int menu_exphoto = 103;
	private final int menu_gainbt = 102;
	private final int menu_sendbt = 101;

	// message code
	private final int user_baseinfo_notfull = 100;
	/**
	 * Same value, 1, that handleMessage passes to showChoseMes and that sysMesPositiveButtonEvent
	 * tests before opening SettingActivity.
	 */
	private final int complete_info = 1;

	/**
	 * Content view inflated by the latest setViewValue call and added to ll_content.
	 */
	View view = null;
	/**
	 * Dialog of the latest doPhotoAction call. The adapter-based menus dismiss it through this
	 * field, so each new call replaces the dialog their listeners refer to.
	 */
	MenuDialog menuDialog = null;

	/**
	 * Order matters here. handler must exist before anything posts, and initLayout must run before
	 * the first load, because setViewValue and the refresh listener use the views it looks up. The
	 * first load is task 0, using the page taken from the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_pic_root);

		handler = new Handler(this);
		// A caller can open the screen on a later page; 1 is used when no page extra is present.
		page = getIntent().getIntExtra("page", 1);
		// 0 when the extra is missing. Every request from this screen sends this value until a do*
		// method replaces it.
		ouid = getIntent().getIntExtra("ouid", 0);
		// 初始化UI控件
		initLayout();
		// 初始化popwindow
		initLikePopupWindow();
		initSateMenu();
		// 开始读取数据
		UICore.eventTask(this, this, EXEU_EXCHANGE_PIC_INFO, "", null);

	}

	/**
	 * Pairs with the MobclickAgent.onResume call at the end of onResume.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Looks up the fixed views and wires the top-bar menu and the notice bar. It then gives the
	 * footer, the footer text and the scroll view to TryRefreshableView, whose refresh callback
	 * chooses between a full refresh and the next page.
	 */
	private void initLayout()
	{
		topbar_title = (TextView) findViewById(R.id.topbar_title);

		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		topbar_back.setOnClickListener(this);

		topbar_menu = (ImageView) findViewById(R.id.topbar_menu);
		// The top-bar menu button is hidden by default in the layout and shown here.
		topbar_menu.setVisibility(View.VISIBLE);
		// Two entries. Index 0 asks for a profile exchange, but only after LoginUserInfoTable
		// shows the logged-in user's basic info as filled. Index 1 opens a confirm dialog and then
		// the report-type list.
		topbar_menu.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				String[] menuStrings = new String[] {
						TextUtil.R("exchange_bt_ex_profile"),
						getString(R.string.bottle_txt_report) };
				MenuDialog.Builder dialog = new MenuDialog.Builder(
						ExchangePicDetailActivity.this);
				MenuDialog alertDialog = dialog
						.setTitle(R.string.system_info)
						.setItems(menuStrings,new DialogInterface.OnClickListener()
								{

									@Override
									public void onClick(DialogInterface dialog,int which)
									{
										dialog.dismiss();
										if (which == 0) {
											LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
											LoginUserInfoEntry loginInfoEntry = loginUserInfoTable
													.getLoginUserInfo(AppContext
															.getInstance()
															.getLogin_uid());
											// A value of 0 stops here. Message 100 shows the
											// completion prompt, and no exchange task is issued.
											if (loginInfoEntry
													.getBasicinfo_fullfill() == 0) {
												handler.sendEmptyMessage(user_baseinfo_notfull);
												return;
											}

											// 换照 换相册
											doExchange(ouid);

										} else {
											// 换照详情 举报&删除 点扩展 动作
											if (exSessionEntry == null) {
												// Until the first load has run setViewValue there is
												// no session to report, so this entry does nothing.
												return;
											}
											// Stored now because reportEx, run later through
											// chooseReportAction's task 26, reads the exsid field
											// rather than an argument.
											exsid = exSessionEntry.getExsid();
											MenuDialog.Builder alert = new MenuDialog.Builder(
													ExchangePicDetailActivity.this);
											MenuDialog dialog_report = alert
													.setTitle(
															getString(R.string.system_info))
													.setMessage(
															getString(R.string.exchange_txt_report_and_delete_comment))
													.setPositiveButton(
															getString(R.string.confirm_yes),
															new DialogInterface.OnClickListener()
															{

																@Override
																public void onClick(DialogInterface dialog,int which)
																{
																	dialog.dismiss();
																	chooseReportAction();
																}
															})
													.setNegativeButton(
															getString(R.string.confirm_no),
															new DialogInterface.OnClickListener()
															{

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which)
																{
																	dialog.dismiss();
																}
															}).create();
											dialog_report
													.setCanceledOnTouchOutside(true);
											dialog_report.show();
										}

									}
								}).create();
				// Tapping outside either dialog closes it without any action.
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.show();

			}
		});

		// The notice bar is made visible by pushNoticeUpdateUI. Tapping it goes through onClick to
		// doFeedsAction.
		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.notice_avatar);
		contentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);

		sv = (ScrollView) findViewById(R.id.trymySv);

		// rv receives the footer views and the scroll view through public fields rather than
		// setters, and these assignments happen before the refresh listener is installed.
		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.sv = sv;
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		// The footer text stays hidden until the end of setViewValue, after the content view has
		// been added.
		rv.mfooterViewText.setVisibility(View.INVISIBLE);
		// A header pull resets page to 1 and issues task 8, which asks for 20 entries. A footer
		// pull increments page and issues task 13, which asks for 10. If neither state equals 4,
		// the callback does nothing. Every reply to either task, and failure message 1, calls
		// rv.finishRefresh in handleMessage.
		rv.setRefreshListener(new TryRefreshableView.RefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// 返回顶部
				if (rv.mRefreshState == 4)
				{
					page = 1;
					UICore.eventTask(ExchangePicDetailActivity.this,
							ExchangePicDetailActivity.this,
							EXEU_REFRESH_PIC_INFO, null, null);
				}
				// 拉动查看更多
				else if (rv.mfooterRefreshState == 4)
				{
					// Incremented before the task is issued, so getMoreExchangePic sends the next
					// page: 1 becomes 2. If that request throws, the value is rolled back to 1.
					page++;
					UICore.eventTask(ExchangePicDetailActivity.this,
							ExchangePicDetailActivity.this,
							EXEU_GET_MORE_PIC_INFO, null, null);
				}
			}
		});

	}


	/**
	 * Shows the satellite menu, sets its spread from CanvasWidth and adds five items. Thresholds
	 * are tested from the widest down, so a CanvasWidth of 800 gets 280 and 400 gets 100.
	 */
	private void initSateMenu()
	{
		SatelliteMenu sm = (SatelliteMenu) findViewById(R.id.menu);
		sm.setVisibility(View.VISIBLE);
		if (CanvasWidth >= 1080) {
			sm.setSatelliteDistance(380);
		} else if (CanvasWidth >= 720) {
			sm.setSatelliteDistance(280);
		} else if (CanvasWidth >= 480) {
			sm.setSatelliteDistance(200);
		} else {
			sm.setSatelliteDistance(100);
		}
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(menu_uploadphoto,
				R.drawable.menu_uploadphoto));
		items.add(new SatelliteMenuItem(menu_exphoto, R.drawable.menu_exphoto));
		items.add(new SatelliteMenuItem(menu_gainbt, R.drawable.menu_gainbt));
		items.add(new SatelliteMenuItem(menu_sendbt, R.drawable.menu_sendbt));
		items.add(new SatelliteMenuItem(menu_wematch, R.drawable.menu_wematch));

		sm.addItems(items);

		// Every branch waits 500 ms on a new thread before acting. Dialogs are posted to handler
		// so they are built on the main thread, while activities are started directly from the
		// worker thread.
		sm.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener()
		{

			public void eventOccured(int id)
			{
				switch (id) {
				case menu_uploadphoto:
					new Thread()
					{

						@Override
						public void run()
						{
							try {
								sleep(500);
								// runnable builds and shows a dialog, so it is posted to the main
								// thread rather than run here.
								handler.post(runnable);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();

					break;
				case menu_exprofile:
					new Thread()
					{

						@Override
						public void run()
						{
							try {
								sleep(500);
								// The LoginUserInfoTable read runs on this worker thread; only the
								// prompt goes back through handler.
								LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
								LoginUserInfoEntry loginInfoEntry = loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
								if (loginInfoEntry.getBasicinfo_fullfill() == 0) {
									handler.sendEmptyMessage(user_baseinfo_notfull);
								} else {
									Intent intent = new Intent(ExchangePicDetailActivity.this,ChooseFriendActivity.class);
									intent.putExtra("choose_friend_type", 2);
									startActivity(intent);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_exphoto:
					new Thread()
					{

						@Override
						public void run()
						{
							try {
								sleep(500);
								handler.post(runnableExchange);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();
					break;
				case menu_sendbt:
					new Thread()
					{

						@Override
						public void run()
						{
							try {
								sleep(500);
								Intent intentInvite = new Intent(
										ExchangePicDetailActivity.this,
										ChooseBottleActivity.class);
								// The three bottle items differ only in the type extra: throw
								// here, match and try in the cases below.
								intentInvite.putExtra("type", "throw");
								startActivity(intentInvite);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

						}
					}.start();

					break;
				case menu_wematch:
					new Thread()
					{

						@Override
						public void run()
						{
							try {
								sleep(500);
								Intent intentInvite = new Intent(
										ExchangePicDetailActivity.this,
										ChooseBottleActivity.class);
								intentInvite.putExtra("type", "match");
								startActivity(intentInvite);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}.start();

					break;
				case menu_gainbt:
					new Thread()
					{

						@Override
						public void run()
						{
							try {
								sleep(500);
								Intent intentInvite = new Intent(
										ExchangePicDetailActivity.this,
										ChooseBottleActivity.class);
								intentInvite.putExtra("type", "try");
								startActivity(intentInvite);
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
	 * Asks whether the upload is public or private, then opens ExpandEditActivity in upload_photo
	 * mode for the logged-in user with album 0.
	 */
	private Runnable runnable = new Runnable()
	{
		public void run()
		{
			MenuDialog.Builder alert = null;
			final String[] menuStrings = new String[] {
					getString(R.string.menu_upload_photo_public),
					getString(R.string.menu_upload_photo_private) };
			alert = new MenuDialog.Builder(ExchangePicDetailActivity.this);
			MenuDialog dialog_bottle_shortcut = alert
					.setTitle(R.string.system_info)
					.setItems(menuStrings, new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							// The default is reassigned in both branches. Choosing the first entry
							// sends "1" and any other index sends "0".
							String sendType = "1";
							if (which == 0) {
								sendType = "1";
							} else {
								sendType = "0";
							}
							Intent intent = new Intent(
									ExchangePicDetailActivity.this,
									ExpandEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from_type", "upload_photo");
							bundle.putInt("albumid", 0);
							bundle.putInt("ouid", AppContext.getInstance()
									.getLogin_uid());
							bundle.putString("sendType",sendType);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}).create();
			dialog_bottle_shortcut.setCanceledOnTouchOutside(true);
			dialog_bottle_shortcut.show();
		}
	};

	/**
	 * Two-entry exchange shortcut. Index 0 opens ChooseFriendActivity with type 3 directly. Index
	 * 1 opens it with type 2 only when the user's basic info is filled; otherwise message 100
	 * shows the prompt.
	 */
	private Runnable runnableExchange = new Runnable()
	{
		public void run()
		{
			MenuDialog.Builder alert = null;
			final String[] menuStrings = new String[] {
					getString(R.string.exchange_bt_ex_photo),
					getString(R.string.exchange_bt_ex_profile) };
			alert = new MenuDialog.Builder(ExchangePicDetailActivity.this);
			MenuDialog dialog_bottle_shortcut = alert
					.setTitle(R.string.system_info)
					.setItems(menuStrings,new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog,int which)
								{
									dialog.dismiss();
									if (which == 0) {
										Intent intent = new Intent(ExchangePicDetailActivity.this,ChooseFriendActivity.class);
										intent.putExtra("choose_friend_type", 3);
										startActivity(intent);
									} else if (which == 1) {
										LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
										LoginUserInfoEntry loginInfoEntry = loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
										if (loginInfoEntry.getBasicinfo_fullfill() == 0) {
											handler.sendEmptyMessage(user_baseinfo_notfull);
										} else {
											Intent intent = new Intent(ExchangePicDetailActivity.this,ChooseFriendActivity.class);
											intent.putExtra("choose_friend_type", 2);
											startActivity(intent);
										}
									}

								}
							}).create();

			dialog_bottle_shortcut.setCanceledOnTouchOutside(true);
			dialog_bottle_shortcut.show();
		}
	};

    /**
     * Rebuilds the whole content area from mExPicInfo. It inflates a fresh exchange_pic_content
     * view and fills the other user's profile row. It then builds the session header with its
     * favor, report, comment, reject and show/hide actions, adds one exchange_comments_item per
     * feed entry with nested picture comments, and finally attaches the view to ll_content. It
     * needs a successful reply with non-null ouid_info and exs_info, and callers clear ll_content
     * first.
     */
    private void setViewValue() {
        view = LayoutInflater.from(ExchangePicDetailActivity.this).inflate(R.layout.exchange_pic_content, null);
        ImageView iv_ovatar = (ImageView) view.findViewById(R.id.iv_author_photo);
        TextView tv_onickname = (TextView) view.findViewById(R.id.tv_onickname);
        ImageView bt_sex = (ImageView) view.findViewById(R.id.bt_sex);
        TextView tv_oDoing = (TextView) view.findViewById(R.id.tv_odoing);
        TextView tv_oLocation = (TextView) view.findViewById(R.id.tv_olocation);
        Button bt_album = (Button) view.findViewById(R.id.bt_ex_photo);
        Button bt_ExProfile = (Button) view.findViewById(R.id.bt_ex_profile);
        // The profile-exchange label is set from TextUtil.R rather than the layout.
        bt_ExProfile.setText(TextUtil.R("exchange_bt_ex_profile"));
        Button bt_ex_report = (Button) view.findViewById(R.id.bt_ex_report);
        ImageView iv_ovatar_2 = (ImageView) view.findViewById(R.id.iv_ex_pic_ovatar_2);
        ImageView iv_ex_type = (ImageView) view.findViewById(R.id.iv_ex_type);
        ImageView mEx_fav = (ImageView) view.findViewById(R.id.iv_bottle_fav);

        TextView tv_ex_feed = (TextView) view.findViewById(R.id.tv_ex_feed);
        TextView tv_feed_time = (TextView) view.findViewById(R.id.tv_feed_time);
        TextView tv_feed_num = (TextView) view.findViewById(R.id.comments_ellipsis_text);
        ImageView iv_ovatar_right = (ImageView) view.findViewById(R.id.iv_ex_pic_ovatar_3);

        Button bt_ex_comment = (Button) view.findViewById(R.id.bt_exchange_comment);
        Button bt_ex_reject = (Button) view.findViewById(R.id.bt_exchange_reject);
        Button bt_ex_visible = (Button) view.findViewById(R.id.bt_exchange_visible);
        Button bt_ex_invisible = (Button) view.findViewById(R.id.bt_exchange_invisible);
        View line_comments_ellipsis = (View) view.findViewById(R.id.line_comments_ellipsis);
        View line_exchange_comment = (View) view.findViewById(R.id.line_exchange_comment);
        RelativeLayout feed_comments_more = (RelativeLayout) view.findViewById(R.id.feed_comments_more);
        // The field now points at the new view's comment container. setMoreFeed later appends to
        // it, so footer pages land under the latest full build.
        feed_comment = (LinearLayout) view.findViewById(R.id.ll_feed_comment_layout);
        ExPicOuidInfoEntry exPicOuidEntry = mExPicInfo.getOuid_info();
        // When the title is empty, the top-bar title keeps whatever visibility and text it already
        // had.
        if (!TextUtils.isEmpty(mExPicInfo.getExs_info().getExs_title())) {
            topbar_title.setVisibility(View.VISIBLE);
            topbar_title.setText(mExPicInfo.getExs_info().getExs_title());
        }
        imageLoader.displayImage(exPicOuidEntry.getOavatar(), iv_ovatar, Utility.getOptions_avatar(),
                Utility.getImageLoadingListenerInstance());
        // The profile avatar opens the user space of the screen's ouid, read when tapped.
        iv_ovatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent spaceIntent = new Intent(ExchangePicDetailActivity.this, UserSpaceActivity.class);
                spaceIntent.putExtra("ouid", ouid);
                startActivity(spaceIntent);
            }
        });

        // Colour depends on whether the screen's ouid is the logged-in user: one font colour for
        // another user, a second for the viewer. The name goes through TextUtil.htmlEncode before
        // it is placed inside the font tag that Html.fromHtml parses.
        String onickname = null;

        if (ouid != AppContext.getInstance().getLogin_uid()) {
            onickname = "<font color='#DA4A37'>" + TextUtil.htmlEncode(exPicOuidEntry.getOnickname()) + "</font>";
        } else {
            onickname = "<font color='#3F99D8'>" + TextUtil.htmlEncode(exPicOuidEntry.getOnickname()) + "</font>";
        }
        tv_onickname.setText(Html.fromHtml(onickname));
        // The initial male value is replaced in both branches. osex 1 shows male, and every other
        // value, including 0, shows female.
        int sex_res = R.drawable.male;
        if (exPicOuidEntry.getOsex() == 1)
            sex_res = R.drawable.male;
        else
            sex_res = R.drawable.female;
        bt_sex.setBackgroundResource(sex_res);

        // The prefix string gets a black ForegroundColorSpan over its whole length. The odoing
        // text is turned into a SpannableString by FaceConversionUtil. setText(null) clears the
        // view before the two appends.
        if (exPicOuidEntry.getOdoing() != null && exPicOuidEntry.getOdoing().length() > 0) {
            tv_oDoing.setVisibility(View.VISIBLE);
            String commentMood = TextUtil.R("ex_comment_mood");
            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.black));
            SpannableString spanString = new SpannableString(commentMood);
            spanString.setSpan(span, 0, commentMood.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
                    ExchangePicDetailActivity.this, exPicOuidEntry.getOdoing());
            tv_oDoing.setText(null);
            tv_oDoing.append(spanString);
            tv_oDoing.append(spannableString);
        } else {
            tv_oDoing.setVisibility(View.GONE);
        }

        // Shown when either part is non-empty. The two parts are joined with no separator, so
        // country "A" and city "B" show as "AB".
        if ((exPicOuidEntry.getOcountry() != null && exPicOuidEntry.getOcountry().length() > 0)
                || (exPicOuidEntry.getOcity() != null && exPicOuidEntry.getOcity().length() > 0)) {
            tv_oLocation.setVisibility(View.VISIBLE);
            tv_oLocation.setText(exPicOuidEntry.getOcountry() + exPicOuidEntry.getOcity());
        } else {
            tv_oLocation.setVisibility(View.GONE);
        }

        // Same basic-info gate as the top-bar entry before doExchange runs for ouid.
        bt_ExProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginUserInfoTable userTable = new LoginUserInfoTable();
                LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
                if (userEntry.getBasicinfo_fullfill() == 0) {
                    // basic profile must be completed before exchanging
                    handler.sendEmptyMessage(100);
                } else {
                    doExchange(ouid);
                }
            }
        });

        // The album button appears only when oalbum_visible is 1. It opens PhotoSingleActivity for
        // ouid.
        if (exPicOuidEntry.getOalbum_visible() == 1) {
            bt_album.setVisibility(View.VISIBLE);
            bt_album.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ExchangePicDetailActivity.this, PhotoSingleActivity.class);
                    intent.putExtra("pic_uid", ouid);
                    startActivity(intent);

                }
            });

        } else {
            bt_album.setVisibility(View.GONE);
        }
        // Assigning exSessionEntry here is what enables the top-bar report entry after the first
        // build.
        exSessionEntry = mExPicInfo.getExs_info();
        // Two session avatars. The left one shows exs_avatar and opens the exs_uid user space; the
        // right one shows exs_oavatar and opens exs_ouid.
        imageLoader.displayImage(exSessionEntry.getExs_avatar(), iv_ovatar_2, Utility.getOptions_avatar(),
                Utility.getImageLoadingListenerInstance());
        imageLoader.displayImage(exSessionEntry.getExs_oavatar(), iv_ovatar_right, Utility.getOptions_avatar(),
                Utility.getImageLoadingListenerInstance());
        iv_ovatar_2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent spaceIntent = new Intent(ExchangePicDetailActivity.this, UserSpaceActivity.class);
                spaceIntent.putExtra("ouid", exSessionEntry.getExs_uid());
                startActivity(spaceIntent);
            }
        });

        iv_ovatar_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent spaceIntent = new Intent(ExchangePicDetailActivity.this, UserSpaceActivity.class);
                spaceIntent.putExtra("ouid", exSessionEntry.getExs_ouid());
                startActivity(spaceIntent);
            }
        });

        // The session type icon is always the photo-exchange drawable on this screen.
        iv_ex_type.setImageResource(R.drawable.btn_exphoto);

        // favor_status 1 shows the saved icon and offers only removal through doUnFaveEx. Any
        // other value offers saving through doFaveEx. The reload that follows a favor success
        // redraws the icon from the new status.
        if (exSessionEntry.getExs_favor_status() == 1) {
            mEx_fav.setImageResource(R.drawable.bottle_had_favor);
            mEx_fav.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    // The dialog is built on a Theme_Light wrapper of this activity, so it uses
                    // that theme regardless of the activity's own.
                    MenuDialog dialog;
                    Context dialogContext = new ContextThemeWrapper(ExchangePicDetailActivity.this,
                            android.R.style.Theme_Light);
                    String[] choices;
                    choices = new String[1];
                    choices[0] = getString(R.string.exchange_cancel_save_fav);

                    MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                    dialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doUnFaveEx(exSessionEntry.getExsid());
                        }
                    }).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        } else {
            mEx_fav.setImageResource(R.drawable.bottle_un_favor);
            mEx_fav.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {
                    MenuDialog dialog;
                    Context dialogContext = new ContextThemeWrapper(ExchangePicDetailActivity.this,
                            android.R.style.Theme_Light);
                    String[] choices;
                    choices = new String[1];
                    choices[0] = getString(R.string.exchange_save_fav);

                    MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                    dialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            doFaveEx(exSessionEntry.getExsid());
                        }
                    }).create();
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
            });
        }

        // Report is offered only for a session whose exs_success is 1. Its confirm dialog leads to
        // chooseReportAction.
        if (exSessionEntry.getExs_success() == 1) {
            bt_ex_report.setVisibility(View.VISIBLE);
            bt_ex_report.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View paramView) {

                    // Stored before the dialog opens so the later report task reads this session's
                    // id.
                    exsid = exSessionEntry.getExsid();
                    MenuDialog.Builder alert = new MenuDialog.Builder(ExchangePicDetailActivity.this);
                    MenuDialog dialog = alert.setTitle(getString(R.string.system_info)).setMessage(getString(R.string.exchange_txt_report_and_delete_comment))
                            .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    chooseReportAction();
                                }
                            }).setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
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
            bt_ex_report.setVisibility(View.GONE);
        }
        // Result text: exs_success 1 uses the exchange_success string, and anything else uses
        // exchange_failed, each wrapped in a font tag.
        String mSuccess = null;
        if (exSessionEntry.getExs_success() == 1) {
            mSuccess = "<font color='#FF3333'>" + TextUtil.R("exchange_success") + "</font>";
        } else {
            mSuccess = "<font color='#DA4A37'>" + TextUtil.R("exchange_failed") + "</font>";
        }

        String nickName = null;
        if (ouid != AppContext.getInstance().getLogin_uid()) {
            nickName = "<font color='#DA4A37'>" + TextUtil.htmlEncode(exSessionEntry.getExs_nickname()) + "</font>";
        } else {

            nickName = "<font color='#3F99D8'>" + TextUtil.htmlEncode(exSessionEntry.getExs_nickname()) + "</font>";
        }

        // Nickname, first-feed text, a space and the result string are joined into one HTML string
        // for Html.fromHtml.
        tv_ex_feed.setText(Html.fromHtml(nickName + exSessionEntry.getExs_firstfeed() + " " + mSuccess));

        // The time row is shown only when the session has a first-feed time.
        if (tv_feed_time != null && !TextUtils.isEmpty(exSessionEntry.getExs_firstfeedtime())) {
            tv_feed_time.setVisibility(View.VISIBLE);
            // The time gets a leading space and #, so "10:20" is shown as " #10:20".
            tv_feed_time.setText(Html.fromHtml("<font color='#000000'> #" + exSessionEntry.getExs_firstfeedtime()
                    + "</font>"));

        } else {
            tv_feed_time.setVisibility(View.GONE);
        }
        // The comment button opens a two-entry menu built with MenuAdapter, which highlights the
        // first row. Because setItems takes an adapter here, clicks are caught on the builder's
        // list view, and the dialog is dismissed through the captured final reference.
        bt_ex_comment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String[] choices = new String[2];
                choices[0] = getString(R.string.user_space_poke);
                choices[1] = getString(R.string.exchange_feed_comment);
                ListAdapter adapter = new MenuAdapter(choices);

                MenuDialog.Builder builder = new MenuDialog.Builder(ExchangePicDetailActivity.this);
                final MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(adapter).create();

                builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                        dialog.dismiss();
                        // Position 0 opens PokeActivity for ouid, with this class's simple name as
                        // return_type. Position 1 opens ExpandEditActivity to reply, using request
                        // code 0 so onActivityResult can refresh when need_refresh comes back
                        // true.
                        switch (position) {
                        case 0: {
                            Intent intent = new Intent(ExchangePicDetailActivity.this, PokeActivity.class);
                            intent.putExtra("type", 2);
                            intent.putExtra("objid", ouid);
                            intent.putExtra("return_type",
                                    ExchangePicDetailActivity.class.getSimpleName());
                            startActivity(intent);
                        }
                            break;
                        case 1: {
                            Intent intentEx = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
                            Bundle bundleEx = new Bundle();
                            bundleEx.putString("from_type", "reply_picex");
                            bundleEx.putString("reply_picex_type", "reply");
                            bundleEx.putInt("ouid", ouid);
                            intentEx.putExtras(bundleEx);
                            startActivityForResult(intentEx, 0);

                        }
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

        // Reject, show and hide each appear only when their server flag is 1. Each sends ouid and
        // this session's exsid through the matching do* method.
        if (exSessionEntry.getExs_picex_rejectshow() == 1) {
            bt_ex_reject.setVisibility(View.VISIBLE);

            bt_ex_reject.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doRejectPicex(ouid, exSessionEntry.getExsid());
                }
            });
        } else {
            bt_ex_reject.setVisibility(View.GONE);
        }
        if (exSessionEntry.getExs_picex_visibleshow() == 1) {
            bt_ex_visible.setVisibility(View.VISIBLE);
            bt_ex_visible.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    doVisiblePicex(ouid, exSessionEntry.getExsid());
                }
            });
        } else {
            bt_ex_visible.setVisibility(View.GONE);
        }

        if (exSessionEntry.getExs_picex_invisibleshow() == 1) {
            bt_ex_invisible.setVisibility(View.VISIBLE);
            bt_ex_invisible.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    doInvisiblePicex(ouid, exSessionEntry.getExsid());
                }
            });
        } else {
            bt_ex_invisible.setVisibility(View.GONE);
        }
        // The comment-count row and its two dividers appear only when the list has entries. The
        // row text is rscount, a space and the more-comments string.
        final List<ExFeedPicEntry> mExFeedPicEntries = mExPicInfo.getExfeeds_list();
        if (mExFeedPicEntries != null && mExFeedPicEntries.size() > 0) {
            line_exchange_comment.setVisibility(View.VISIBLE);
            line_comments_ellipsis.setVisibility(View.VISIBLE);
            feed_comments_more.setVisibility(View.VISIBLE);
            tv_feed_num.setText(mExPicInfo.getRscount() + " " + TextUtil.R("bottle_txt_comment_more"));
            for (int i = 0; i < mExFeedPicEntries.size(); i++) {
                final ExFeedPicEntry mExFeedPicEntry = mExFeedPicEntries.get(i);

                // Each feed entry gets its own freshly inflated row; rows are not recycled.
                View feed_child = LayoutInflater.from(ExchangePicDetailActivity.this).inflate(
                        R.layout.exchange_comments_item, null);
                // Only the last row hides its connector line: with three entries, index 2 hides
                // it.
                if (i == mExFeedPicEntries.size() - 1) {
                    View feed_avatar = (View) feed_child.findViewById(R.id.line_exchange_feed);
                    feed_avatar.setVisibility(View.INVISIBLE);
                }
                TextView mFeedAvatar = (TextView) feed_child.findViewById(R.id.tv_feed_comment_nickname);
                String feed_nickname = "";
                // feed_nickname stays empty when the nickname is empty, so the first line then
                // starts with a space.
                if (mExFeedPicEntry.getExfeed_uid() != AppContext.getInstance().getLogin_uid()) {
                    if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_nickname())) {
                        feed_nickname = "<font color='#DA4A37'>" + TextUtil.htmlEncode(mExFeedPicEntry.getExfeed_nickname()) + "</font>";
                    }
                } else {
                    if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_nickname())) {

                        feed_nickname = "<font color='#3F99D8'>" + TextUtil.htmlEncode(mExFeedPicEntry.getExfeed_nickname()) + "</font>";
                    }
                }
                TextView mFeedComment = (TextView) feed_child.findViewById(R.id.tv_feed_comment_content);
                // Three layouts, depending on which fields are present. If content exists, the
                // first line holds nickname and content, and a comment, when present, fills the
                // second line with the coloured title and the converted comment. If content is
                // empty and a comment exists, the spans go into the second line. If neither
                // exists, only nickname and content are shown.
                if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_content())) {
                    mFeedAvatar.setText(Html.fromHtml(feed_nickname + " " + mExFeedPicEntry.getExfeed_content()));
                    if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_comment())) {
                        mFeedComment.setVisibility(View.VISIBLE);

                        String commentTips = TextUtil.R("exchange_feed_comment_title");
                        String comment = mExFeedPicEntry.getExfeed_comment();
                        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
                                R.color.txt_content_red));
                        SpannableString spanString = new SpannableString(commentTips);
                        spanString.setSpan(span, 0, commentTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
                                ExchangePicDetailActivity.this, comment);
                        mFeedComment.setText(null);
                        mFeedComment.append(spanString);
                        mFeedComment.append(spannableString);
                        // isnew 1 sets the second line's base colour to the red resource. The
                        // title keeps its own colour either way, because a ForegroundColorSpan
                        // overrides the TextView colour over its range.
                        if (mExFeedPicEntry.getExfeed_isnew() == 1) {
                            mFeedComment.setTextColor(getResources().getColor(R.color.txt_content_red));
                        } else {
                            mFeedComment.setTextColor(getResources().getColor(R.color.black));
                        }
                    } else {
                        mFeedComment.setVisibility(View.GONE);
                    }
                } else {
                    if (TextUtils.isEmpty(mExFeedPicEntry.getExfeed_content())
                            && !TextUtils.isEmpty(mExFeedPicEntry.getExfeed_comment())) {
                        String commentTips = TextUtil.R("exchange_feed_comment_title");
                        String comment = mExFeedPicEntry.getExfeed_comment();
                        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
                                R.color.txt_content_red));
                        SpannableString spanString = new SpannableString(commentTips);
                        spanString.setSpan(span, 0, commentTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
                                ExchangePicDetailActivity.this, comment);
                        ForegroundColorSpan spanName;
                        // The nickname span follows the same viewer/other split as the HTML
                        // version, using colour resources instead of hex strings.
                        if (mExFeedPicEntry.getExfeed_uid() != AppContext.getInstance().getLogin_uid()) {
                            spanName = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));
                        } else {
                            spanName = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_blue));
                        }
                        SpannableString spanStringName = new SpannableString(mExFeedPicEntry.getExfeed_nickname());
                        spanStringName.setSpan(spanName, 0, mExFeedPicEntry.getExfeed_nickname()
                                .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mFeedComment.setText(null);
                        mFeedComment.append(spanStringName);
                        mFeedComment.append(" ");
                        mFeedComment.append(spanString);
                        mFeedComment.append(spannableString);
                        if (mExFeedPicEntry.getExfeed_isnew() == 1) {
                            mFeedComment.setTextColor(getResources().getColor(R.color.txt_content_red));
                        } else {
                            mFeedComment.setTextColor(getResources().getColor(R.color.black));
                        }
                    } else {
                        mFeedAvatar.setText(Html.fromHtml(feed_nickname + " "
                                + mExFeedPicEntry.getExfeed_content()));
                        mFeedComment.setVisibility(View.GONE);
                    }
                }
                TextView mFeedTime = (TextView) feed_child.findViewById(R.id.tv_feed_comment_time);
                String commentTime = "";
                String commentLocation = "";
                // Time and location get # and @ prefixes and are joined by a space. Time 10:20 and
                // location Park give "#10:20 @Park"; with neither, the text is a single space.
                if (TextUtils.isEmpty(mExFeedPicEntry.getExfeed_time())) {
                    commentTime = "";
                } else {
                    commentTime = "#" + mExFeedPicEntry.getExfeed_time();
                }
                if (TextUtils.isEmpty(mExFeedPicEntry.getExfeed_location())) {
                    commentLocation = "";
                } else {
                    commentLocation = "@" + mExFeedPicEntry.getExfeed_location();
                }
                mFeedTime.setText(commentTime + " " + commentLocation);
                // The time text is tappable only when a location exists. With
                // location_delete_enable 1 the menu offers viewing and clearing; otherwise it
                // offers only viewing, which opens MapViewActivity with the entry's longitude,
                // latitude and location name.
                if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_location())) {

                    mFeedTime.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (mExFeedPicEntry.getLocation_delete_enable() == 1) {
                                MenuDialog dialog;
                                Context dialogContext = new ContextThemeWrapper(ExchangePicDetailActivity.this,
                                        android.R.style.Theme_Light);
                                String[] choices;
                                choices = new String[2];
                                choices[0] = getString(R.string.bottle_txt_check_location);
                                choices[1] = getString(R.string.bottle_txt_clean_location);

                                MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                dialog = builder.setTitle(R.string.system_info).setItems(choices,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (which == 0) {
                                                    dialog.dismiss();
                                                    Intent intent = new Intent(ExchangePicDetailActivity.this,
                                                            MapViewActivity.class);

                                                    intent.putExtra("longitude", mExFeedPicEntry.getExfeed_lng());
                                                    intent.putExtra("latidute", mExFeedPicEntry.getExfeed_lat());
                                                    intent.putExtra("location", mExFeedPicEntry.getExfeed_location());
                                                    startActivity(intent);
                                                } else {
                                                    // Task 21 receives the entry itself, so execute can
                                                    // read its location_objtype and location_objid.
                                                    UICore.eventTask(ExchangePicDetailActivity.this,
                                                            ExchangePicDetailActivity.this, 21, "",
                                                            mExFeedPicEntry);
                                                }
                                            }
                                        }).create();
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();
                            } else {
                                MenuDialog dialog;
                                Context dialogContext = new ContextThemeWrapper(ExchangePicDetailActivity.this,
                                        android.R.style.Theme_Light);
                                String[] choices;
                                choices = new String[1];
                                choices[0] = getString(R.string.bottle_txt_check_location);

                                MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                dialog = builder.setTitle(R.string.system_info)
                                        .setItems(choices, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(ExchangePicDetailActivity.this,
                                                        MapViewActivity.class);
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
                ImageView mFeedCommentAvatar = (ImageView) feed_child.findViewById(R.id.comment_profile_photo);
                // If displayImage throws, the small default avatar is shown instead.
                try {
                    imageLoader.displayImage(mExFeedPicEntry.getExfeed_avatar(), mFeedCommentAvatar,
                            Utility.getOptions_avatar(), Utility.getImageLoadingListenerInstance());
                } catch (Exception e1) {
                    e1.printStackTrace();
                    mFeedCommentAvatar.setImageResource(R.drawable.avatar_default_small);
                }

                // The commenter's avatar opens that commenter's user space, not the screen's ouid.
                mFeedCommentAvatar.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent spaceIntent = new Intent(ExchangePicDetailActivity.this, UserSpaceActivity.class);
                        spaceIntent.putExtra("ouid", mExFeedPicEntry.getExfeed_uid());
                        startActivity(spaceIntent);
                    }
                });

                RelativeLayout exFeedPicContent = (RelativeLayout) feed_child.findViewById(R.id.rl_exchange_feed_type);
                // The picture area has three cases: a normal picture from exfeed_pic; a poke
                // picture, used only when exfeed_pic is null or empty; or neither, which hides the
                // area.
                if (mExFeedPicEntry.getExfeed_pic() != null && mExFeedPicEntry.getExfeed_pic().length() > 0) {
                    exFeedPicContent.setVisibility(View.VISIBLE);
                    RelativeLayout rl_bottle_content_photo = (RelativeLayout) feed_child
                            .findViewById(R.id.rl_bottle_content_photo);
                    LinearLayout ll_bottle_photo_locked = (LinearLayout) feed_child
                            .findViewById(R.id.ll_bottle_photo_locked);
                    Button comment_button_exchange = (Button) feed_child.findViewById(R.id.comment_button_exchange);
                    LinearLayout comment_button_like = (LinearLayout) feed_child.findViewById(R.id.comment_button_like);
                    // Locked picture: the image and like button are hidden and the lock panel is
                    // shown. Tapping the panel asks for confirmation first, while the exchange
                    // button goes straight to the same accept screen in ExpandEditActivity for the
                    // picture's owner. Both use request code 0, so a need_refresh result reloads.
                    if (mExFeedPicEntry.getExfeed_pic_locked() == 1) {
                        comment_button_like.setVisibility(View.GONE);
                        rl_bottle_content_photo.setVisibility(View.GONE);
                        ll_bottle_photo_locked.setVisibility(View.VISIBLE);
                        ll_bottle_photo_locked.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                MenuDialog.Builder alert = new MenuDialog.Builder(ExchangePicDetailActivity.this);
                                MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
                                        .setMessage(getString(R.string.exchange_txt_lock_tips))
                                        .setPositiveButton(getString(R.string.confirm_yes),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        Intent intentPhoto = new Intent(ExchangePicDetailActivity.this,
                                                                ExpandEditActivity.class);
                                                        Bundle bundlePhoto = new Bundle();
                                                        bundlePhoto.putString("from_type", "reply_picex");
                                                        bundlePhoto.putString("reply_picex_type", "accept");
                                                        bundlePhoto.putInt("ouid", mExFeedPicEntry.getExfeed_uid());
                                                        intentPhoto.putExtras(bundlePhoto);
                                                        startActivityForResult(intentPhoto, 0);
                                                    }
                                                })
                                        .setNegativeButton(getString(R.string.confirm_no),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create();
                                dialog.setCanceledOnTouchOutside(true);
                                dialog.show();

                            }
                        });

                        comment_button_exchange.setVisibility(View.VISIBLE);
                        comment_button_exchange.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intentPhoto = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
                                Bundle bundlePhoto = new Bundle();
                                bundlePhoto.putString("from_type", "reply_picex");
                                bundlePhoto.putString("reply_picex_type", "accept");
                                bundlePhoto.putInt("ouid", mExFeedPicEntry.getExfeed_uid());
                                intentPhoto.putExtras(bundlePhoto);
                                startActivityForResult(intentPhoto, 0);
                            }
                        });
                    } else {
                        ll_bottle_photo_locked.setVisibility(View.GONE);
                        comment_button_exchange.setVisibility(View.GONE);
                        rl_bottle_content_photo.setVisibility(View.VISIBLE);
                        comment_button_like.setVisibility(View.VISIBLE);
                        // Unlocked picture: it loads with the picture options, and a tap picks a
                        // Status from ownership and the two tuya flags before calling
                        // doPhotoAction.
                        ImageView exFeedPicView = (ImageView) feed_child.findViewById(R.id.photo);
                        imageLoader.displayImage(mExFeedPicEntry.getExfeed_pic(), exFeedPicView,
                                Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());

                        exFeedPicView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Status status;
                                // Integer.valueOf boxes the uid, and comparing it with the int
                                // login uid unboxes it again, so this is a numeric comparison. For
                                // an own picture, enabletuya 1 with allowtuya 1 gives the enabled
                                // state, enabletuya 2 with allowtuya 1 the not-enabled state, and
                                // anything else plain exchange_pic_feed. For example, enabletuya 2
                                // with allowtuya 0 falls through to exchange_pic_feed.
                                if (Integer.valueOf(mExFeedPicEntry.getExfeed_uid()) == AppContext.getInstance()
                                        .getLogin_uid()) {
                                    if (mExFeedPicEntry.getExfeed_pic_enabletuya() == 1
                                            && mExFeedPicEntry.getExfeed_pic_allowtuya() == 1) {
                                        status = Status.exchange_pic_feed_my_allowtuya_and_enabletuya;
                                    } else if (mExFeedPicEntry.getExfeed_pic_enabletuya() == 2
                                            && mExFeedPicEntry.getExfeed_pic_allowtuya() == 1) {
                                        status = Status.exchange_pic_feed_my_allowtuya_and_not_enabletuya;

                                    } else {
                                        status = Status.exchange_pic_feed;
                                    }
                                    // exsid here is the field as it stands at tap time. Within
                                    // setViewValue it is assigned only inside the report button's
                                    // handler.
                                    doPhotoAction(ouid, mExFeedPicEntry, status, exsid);

                                } else {
                                    // For someone else's picture, allowtuya 1 picks the variant
                                    // whose menu adds the paint entry.
                                    if (mExFeedPicEntry.getExfeed_pic_allowtuya() == 1) {
                                        status = Status.exchange_pic_feed_other_allowtuya;
                                    } else {
                                        status = Status.exchange_pic_feed_other;
                                    }
                                    doPhotoAction(ouid, mExFeedPicEntry, status, exsid);
                                }
                            }
                        });

                        // exchange_like
                        if (mExFeedPicEntry.getExfeed_like_enable() == 1) {
                            comment_button_like.setVisibility(View.VISIBLE);
                            comment_button_like.setBackgroundDrawable(getResources().getDrawable(
                                    R.drawable.photo_pill));
                            ImageView mLikeIcon = (ImageView) feed_child.findViewById(R.id.comment_button_like_icon);
                            mLikeIcon.setVisibility(View.VISIBLE);
                            mLikeIcon.setImageResource(R.drawable.like_gray2);

                            comment_button_like.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MenuDialog dialog;
                                    Context dialogContext = new ContextThemeWrapper(ExchangePicDetailActivity.this,
                                            android.R.style.Theme_Light);
                                    String[] choices;
                                    choices = new String[1];

                                    choices[0] = getString(R.string.exchange_like_photo_tips);

                                    MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                    dialog = builder.setTitle(R.string.system_info)
                                            .setItems(choices, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    if (which == 0) {
                                                        doLikePhoto(mExFeedPicEntry.getExfeed_picid(), ouid,
                                                                mExPicInfo.getExs_info().getExsid());
                                                    }
                                                }
                                            }).create();
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();
                                }
                            });
                        } else {
                            comment_button_like.setVisibility(View.INVISIBLE);
                        }

                    }

                } else if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_pic_poke())) {
                    // Poke picture: no lock panel, exchange button or like button, and a
                    // transparent frame. A tap opens TranslucentActivity with the cached thumbnail
                    // bytes and the poke URL.
                    exFeedPicContent.setVisibility(View.VISIBLE);
                    RelativeLayout rl_bottle_content_photo = (RelativeLayout) feed_child
                            .findViewById(R.id.rl_bottle_content_photo);
                    LinearLayout ll_bottle_photo_locked = (LinearLayout) feed_child
                            .findViewById(R.id.ll_bottle_photo_locked);
                    Button comment_button_exchange = (Button) feed_child.findViewById(R.id.comment_button_exchange);
                    LinearLayout comment_button_like = (LinearLayout) feed_child.findViewById(R.id.comment_button_like);
                    ll_bottle_photo_locked.setVisibility(View.GONE);
                    comment_button_exchange.setVisibility(View.GONE);
                    rl_bottle_content_photo.setVisibility(View.VISIBLE);
                    rl_bottle_content_photo.setBackgroundResource(R.drawable.transparent_none);
                    comment_button_like.setVisibility(View.GONE);
                    ImageView exFeedPicView = (ImageView) feed_child.findViewById(R.id.photo);
                    imageLoader.displayImage(mExFeedPicEntry.getExfeed_pic_poke(), exFeedPicView,
                            Utility.getOptions_pic(), Utility.getImageLoadingListenerInstance());

                    exFeedPicView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View paramView) {
                            byte[] tempBytes = null;
                            try {
                                // The memory cache holds the picture under the URL that displayImage was
                                // given above, so this lookup only hits after that image has
                                // finished loading.
                                tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), mExFeedPicEntry.getExfeed_pic_poke()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // tempBytes stays null when the cache lookup or the conversion throws,
                            // and that null is still passed as the thumbnail extra.
                            Intent intent = new Intent(ExchangePicDetailActivity.this, TranslucentActivity.class);
                            intent.putExtra("thumbnail", tempBytes);
                            intent.putExtra("pic_big", mExFeedPicEntry.getExfeed_pic_poke());
                            startActivity(intent);
                            overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
                        }
                    });

                } else {
                    exFeedPicContent.setVisibility(View.GONE);
                }

                LinearLayout ll_exchange_feed_comment = (LinearLayout) feed_child.findViewById(R.id.ll_exchange_feed_comment);
                // Nested picture comments are inflated into this row's own container before the
                // row is added to feed_comment.
                List<ExPicFeedEntry> exPicFeed = mExFeedPicEntry.getExpicfeeds_list();
                if (exPicFeed != null && exPicFeed.size() > 0) {
                    for (int j = 0; j < exPicFeed.size(); j++) {
                        final ExPicFeedEntry mExPicFeedEntry = exPicFeed.get(j);
                        View picFeedItem = LayoutInflater.from(ExchangePicDetailActivity.this).inflate(
                                R.layout.exchange_pic_comments_item, null);
                        ImageView mLink = (ImageView) picFeedItem.findViewById(R.id.iv_feed_comment_white);

                        // Types 2 and 3 show a like marker in two variants. Types 0 and 1, and any
                        // unknown type, hide the marker.
                        switch (mExPicFeedEntry.getExpicfeed_type()) {
                        case 0:
                            mLink.setVisibility(View.GONE);
                            break;
                        case 1:
                            mLink.setVisibility(View.GONE);
                            break;
                        case 2:
                            mLink.setVisibility(View.VISIBLE);
                            mLink.setImageResource(R.drawable.like_red3);
                            break;
                        case 3:
                            mLink.setVisibility(View.VISIBLE);
                            mLink.setImageResource(R.drawable.like_black3);
                            break;
                        default:
                            mLink.setVisibility(View.GONE);
                            mLink.setImageResource(R.drawable.feed_white);
                            break;
                        }
                        TextView picFeedNickname = (TextView) picFeedItem.findViewById(R.id.tv_feed_comment_nickname);

                        // nickname color,content color
                        String picfeedex_content = "";
                        // isnew 1 wraps the encoded content in a font tag; otherwise the content
                        // is only encoded.
                        if (mExPicFeedEntry.getExpicfeed_isnew() == 1) {
                            picfeedex_content = "<font color='#DA4A37'>"
                                    + TextUtil.htmlEncode(mExPicFeedEntry.getExpicfeed_content()) + "</font>";
                        } else {
                            picfeedex_content = TextUtil.htmlEncode(mExPicFeedEntry.getExpicfeed_content());
                        }

                        // Nickname colour uses the same viewer/other split as the feed rows. An
                        // empty nickname leaves picFeedNameStr empty.
                        String picFeedNameStr = "";
                        if (mExPicFeedEntry.getExpicfeed_uid() != AppContext.getInstance().getLogin_uid()) {

                            if (!TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_nickname())) {

                                picFeedNameStr = "<font color='#DA4A37'>" + TextUtil.htmlEncode(mExPicFeedEntry.getExpicfeed_nickname())
                                        + "</font>";

                            }
                        } else {

                            if (!TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_nickname())) {
                                picFeedNameStr = "<font color='#3F99D8'>" + TextUtil.htmlEncode(mExPicFeedEntry.getExpicfeed_nickname())
                                        + "</font>";
                            }
                        }

                        TextView picComment = (TextView) picFeedItem.findViewById(R.id.tv_feed_comment_content);
                        // Same three layouts as the feed rows. With content and comment, two lines
                        // are used. With only a comment, the first line carries nickname, title
                        // and comment as spans and the second line is hidden. Otherwise the first
                        // line shows nickname and content only.
                        if (!TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_content())
                                && !TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_comment())) {
                            picFeedNickname.setText(Html.fromHtml(picFeedNameStr + " " + picfeedex_content));
                            picComment.setVisibility(View.VISIBLE);

                            String commentTips = TextUtil.R("exchange_feed_comment_title");
                            String comment = mExPicFeedEntry.getExpicfeed_comment();
                            ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
                                    R.color.txt_content_red));
                            SpannableString spanString = new SpannableString(commentTips);
                            spanString.setSpan(span, 0, commentTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(
                                    ExchangePicDetailActivity.this, comment);
                            picComment.setText(null);
                            picComment.append(spanString);
                            picComment.append(spannableString);
                            if (mExPicFeedEntry.getExpicfeed_isnew() == 1) {
                                picComment.setTextColor(getResources().getColor(R.color.txt_content_red));
                            } else {
                                picComment.setTextColor(getResources().getColor(R.color.black));
                            }

                        } else {

                            if (TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_content())
                                    && !TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_comment())) {

                                picComment.setVisibility(View.GONE);

                                String commentTips = TextUtil.R("exchange_feed_comment_title");
                                String comment = mExPicFeedEntry.getExpicfeed_comment();
                                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(
                                        R.color.txt_content_red));
                                SpannableString spanString = new SpannableString(commentTips);
                                spanString.setSpan(span, 0, commentTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                SpannableString spannableString = FaceConversionUtil.getInstace()
                                        .getExpressionString(ExchangePicDetailActivity.this, comment);
                                ForegroundColorSpan spanName;
                                if (mExPicFeedEntry.getExpicfeed_uid() != AppContext.getInstance().getLogin_uid()) {
                                    spanName = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));
                                } else {
                                    spanName = new ForegroundColorSpan(getResources()
                                            .getColor(R.color.txt_content_blue));
                                }
                                SpannableString spanStringName = new SpannableString(mExPicFeedEntry
                                        .getExpicfeed_nickname());
                                spanStringName.setSpan(spanName, 0, mExPicFeedEntry.getExpicfeed_nickname().length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                picFeedNickname.setText(null);
                                picFeedNickname.append(spanStringName);
                                picFeedNickname.append(" ");
                                picFeedNickname.append(spanString);
                                picFeedNickname.append(spannableString);
                                if (mExPicFeedEntry.getExpicfeed_isnew() == 1) {
                                    picFeedNickname.setTextColor(getResources().getColor(R.color.txt_content_red));
                                } else {
                                    picFeedNickname.setTextColor(getResources().getColor(R.color.black));
                                }

                            } else {
                                picFeedNickname.setText(Html.fromHtml(picFeedNameStr + " " + picfeedex_content));
                                picComment.setVisibility(View.GONE);
                            }

                        }
                        // The location gets an @ prefix and is joined to the time with no space,
                        // as in "#10:20@Park". When the time is empty the text is never set, so
                        // the location does not show, although the tap handler is still attached.
                        String picCommentLocation = "";
                        if (TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_location())) {
                            picCommentLocation = "";
                        } else {
                            picCommentLocation = "@" + mExPicFeedEntry.getExpicfeed_location();
                        }

                        TextView picCommentTime = (TextView) picFeedItem.findViewById(R.id.tv_feed_comment_time);
                        if (!TextUtils.isEmpty(mExPicFeedEntry.getExpicfeed_time())) {
                            picCommentTime.setText("#" + mExPicFeedEntry.getExpicfeed_time() + picCommentLocation);
                        }
                        // Copied into a final local so the anonymous listener can capture it.
                        final String s = picCommentLocation;
                        if (picCommentLocation.length() > 0) {

                            picCommentTime.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (s.length() > 0) {
                                        // location_delete_enable_2 gates the clear option for
                                        // picture comments. Clearing issues task 18 with this
                                        // comment's entry.
                                        if (mExPicFeedEntry.getLocation_delete_enable_2() == 1) {
                                            MenuDialog dialog;
                                            Context dialogContext = new ContextThemeWrapper(
                                                    ExchangePicDetailActivity.this, android.R.style.Theme_Light);
                                            String[] choices;
                                            choices = new String[2];
                                            choices[0] = getString(R.string.bottle_txt_check_location);
                                            choices[1] = getString(R.string.bottle_txt_clean_location);

                                            MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                            dialog = builder.setTitle(R.string.system_info).setItems(choices,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            if (which == 0) {
                                                                dialog.dismiss();
                                                                Intent intent = new Intent(
                                                                        ExchangePicDetailActivity.this,
                                                                        MapViewActivity.class);
                                                                intent.putExtra("longitude",
                                                                        mExPicFeedEntry.getExpicfeed_lng());
                                                                intent.putExtra("latidute",
                                                                        mExPicFeedEntry.getExpicfeed_lat());
                                                                intent.putExtra("location",
                                                                        mExPicFeedEntry.getExpicfeed_location());
                                                                startActivity(intent);
                                                            } else {
                                                                UICore.eventTask(ExchangePicDetailActivity.this,
                                                                        ExchangePicDetailActivity.this,
                                                                        18, "", mExPicFeedEntry);
                                                            }
                                                        }
                                                    }).create();
                                            dialog.setCanceledOnTouchOutside(true);
                                            dialog.show();
                                        } else {
                                            MenuDialog dialog;
                                            Context dialogContext = new ContextThemeWrapper(
                                                    ExchangePicDetailActivity.this, android.R.style.Theme_Light);
                                            String[] choices;
                                            choices = new String[1];
                                            choices[0] = getString(R.string.bottle_txt_check_location);

                                            MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
                                            dialog = builder.setTitle(R.string.system_info).setItems(choices,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            Intent intent = new Intent(ExchangePicDetailActivity.this,
                                                                    MapViewActivity.class);
                                                            intent.putExtra("longitude",
                                                                    mExPicFeedEntry.getExpicfeed_lng());
                                                            intent.putExtra("latidute",
                                                                    mExPicFeedEntry.getExpicfeed_lat());
                                                            intent.putExtra("location",
                                                                    mExPicFeedEntry.getExpicfeed_location());
                                                            startActivity(intent);
                                                        }
                                                    }).create();
                                            dialog.setCanceledOnTouchOutside(true);
                                            dialog.show();
                                        }
                                    }
                                }
                            });
                        }

                        // Each nested comment is added in list order, so the server's ordering is
                        // kept on screen.
                        ll_exchange_feed_comment.addView(picFeedItem);
                    }
                }
                feed_comment.addView(feed_child);
            }

        } else {
            line_exchange_comment.setVisibility(View.GONE);
            line_comments_ellipsis.setVisibility(View.GONE);
            feed_comments_more.setVisibility(View.GONE);
        }
        // The content view is attached only after every row has been built. The footer text then
        // becomes visible for the next page pull.
        ll_content.addView(view);
        rv.mfooterViewText.setVisibility(View.VISIBLE);
        // Debug output only; the logged sizes do not affect layout.
        ServiceUtils.dout("CanvasHeight:" + CanvasHeight);
        ServiceUtils.dout("ll_content.getHeight():" + ll_content.getHeight());

        ServiceUtils.dout("ll_content.getLayoutParams().height:" + ll_content.getLayoutParams().height);

    }

    /**
     * Builds the like popup once. Its two icons share this activity's onClick, where iv_unlike
     * issues task 9 and iv_like issues task 10. A background drawable is set and outside touches
     * are enabled, so a tap elsewhere dismisses the popup.
     */
    private void initLikePopupWindow() {
        mLikeView = LayoutInflater.from(this).inflate(R.layout.pop_bottle_like, null);
        ImageView iv_unlike = (ImageView) mLikeView.findViewById(R.id.iv_unlike);
        ImageView iv_like = (ImageView) mLikeView.findViewById(R.id.iv_like);
        iv_unlike.setOnClickListener(this);
        iv_like.setOnClickListener(this);
        mLikePopview = new CustomPopupWindow(mLikeView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mLikePopview.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_frame_right));
        mLikePopview.setOutsideTouchable(true);
        mLikePopview.update();
        mLikePopview.setTouchable(true);//设置PopuWindow可以触屏
        mLikePopview.setFocusable(true);
    }

    /**
     * Stores the picture, user and session that a like or unlike from the popup acts on, then
     * toggles the popup: a call while it is showing dismisses it instead. The -160 and -70 offsets
     * move it left of and above the anchor's default drop-down position.
     */
    public void showInfoPopupWindow(View achorView, int picid, int ouid, int exsid) {
        this.ouid = ouid;
        this.picid = picid;
        this.exsid = exsid;
        if (mLikePopview.isShowing()) {
            mLikePopview.dismiss();
        } else {
            mLikePopview.showAsDropDown(achorView, -160, -70);
        }
    }

    /**
     * 拒绝换图片
     */
    public void doRejectPicex(int ouid, int exsid) {
        // exsid is stored as well, but rejectPicex sends only ouid. The reply is 4, which reloads,
        // or 5, which shows a toast.
        this.ouid = ouid;
        this.exsid = exsid;
        UICore.eventTask(this, this, 4, "", null);
    }

    /**
     * Maps each task code to its request method, passing the shared fields set by the caller.
     * Codes 9 and 10 are unlike and like, sending liketype 1 and 0. Codes 23 and 24 favor and
     * unfavor with optype 1 and 0. Codes 26, 22 and 29 unbox an Integer from obj, and 21 and 18
     * cast obj to the entry type that issued them. Other codes are ignored.
     */
    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case 9: {
                likeIOperationPicex(ouid, picid, 1);
                break;
            }
            case 10: {
                likeIOperationPicex(ouid, picid, 0);
                break;
            }
            case 2: {
                invisiblePicex(ouid);
                break;
            }
            case 6: {
                visiblePicex(ouid);
                break;
            }
            case 4: {
                rejectPicex(ouid);
                break;
            }
            case 17: {
                getHasExs(ouid);
                break;
            }
            case 0: {
                getExchangePic(ouid, page);
                break;
            }
            case 13: {
                getMoreExchangePic(ouid, page);
                break;
            }
            case 8: {
                refreshExchangePic(ouid, page);
                break;
            }
            case 23: {
                favorEXOperation(exsid, 1);
                break;
            }
            case 24: {
                favorEXOperation(exsid, 0);
                break;
            }
            case 26: {
                // obj must be the boxed report type id posted by chooseReportAction.
                reportEx(exsid, (Integer) obj);
                break;
            }
            case 27: {
                // Reads exfeed_id from the field set by doDeleteExpicUpload; obj is null for this
                // task.
                deleteExpicUpload(exfeed_id);
                break;
            }
            case 21: {
                ExFeedPicEntry objid2 = (ExFeedPicEntry) obj;
                // Location type and id are sent as strings built with String.valueOf.
                deleteLocation(String.valueOf(objid2.getLocation_objtype()), String.valueOf(objid2.getLocation_objid()));
                break;
            }
            case 18: {
                ExPicFeedEntry mExPicFeedEntry = (ExPicFeedEntry) obj;
                deleteLocation(String.valueOf(mExPicFeedEntry.getLocation_objtype_2()), String.valueOf(mExPicFeedEntry.getLocation_objid_2()));
                break;
            }
            case 22: {
                int optype = (Integer) obj;
                // optype is the boxed value from doExpicPaint: 1 from the tuya-enabled menu, 0
                // from the not-enabled one.
                setExpicPaint(ouid, picid, optype);
                break;
            }
            case 29: {
                set_expic_personal(ouid, (Integer) obj);
                break;
            }
            default:
                break;
        }
    }

    /**
     * GET /openapi/set_expic_paint.json   设置换图的封面
     *
     * @param ouid
     * @param picid
     * @param optype
     */
    private void setExpicPaint(int ouid, int picid, int optype) {
        // Each request in this class is built the same way: base path, clitype=2, language, the
        // login uid and token, then call-specific parameters, sent with HttpUtils.doGet. This
        // reply is judged by results.success. A value of 0 posts message 1 with errmsg, which
        // shows a toast and ends any pull refresh; any other value posts 22 with successmsg, which
        // shows a toast and reloads.
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/");
        url.append("set_expic_paint.json");

        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);
        url.append("&picid=" + picid);
        url.append("&optype=" + optype);
        try {
            String result = HttpUtils.doGet(url.toString());
            // A null reply and any exception both end without posting a message, so the screen
            // stays as it was.
            if (result != null) {
                JSONObject object = new JSONObject(result);
                JSONObject resultObj = object.getJSONObject("results");
                int authok = resultObj.getInt("success");
                if (authok == 0) {
                    String errmsg = resultObj.getString("errmsg");
                    Message msg = Message.obtain(handler, 1,
                            errmsg);
                    handler.sendMessage(msg);
                } else {
                    String successmsg = resultObj.getString("successmsg");
                    Message msg = Message.obtain(handler, 22,
                            successmsg);
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears the stored location of one object. errmsg and successmsg are both read before success
     * is tested, so the reply must carry both keys; a missing key makes getString throw, and the
     * catch posts nothing. Success posts 19, which shows a toast and reloads; failure posts 20,
     * which only shows a toast.
     */
    private void deleteLocation(String objtype, String objid) {
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/");
        url.append("delete_location.json");

        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&objtype=" + objtype);
        url.append("&objid=" + objid);

        // The regex replaces the token's value up to the next &, so "login_token=abc&objtype=1" is
        // logged as "login_token=***&objtype=1".
        ServiceUtils.dout("deleteLocation url:" + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String result = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("deleteLocation result:" + result);

            // There is no null check on the reply before parsing; a null reply ends in the catch
            // like any other failure.
            JSONObject object = new JSONObject(result);
            JSONObject resultObj = object.getJSONObject("results");
            int success = resultObj.getInt("success");
            String errmsg = resultObj.getString("errmsg");
            String successmsg = resultObj.getString("successmsg");
            if (success == 1) {
                Message message = handler.obtainMessage(19, successmsg);
                handler.sendMessage(message);
            } else {
                Message message = handler.obtainMessage(20, errmsg);
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * GET  /openapi/likeop_picex.json     喜欢(取消)换图人
     *
     * @param ouid
     * @param picid
     * @param liketype
     */
    private void likeIOperationPicex(int ouid, int picid, int liketype) {
        // liketype comes from execute: task 9 sends 1 and task 10 sends 0. Success posts 11, which
        // resets page and reloads; failure posts 12, a toast. As in deleteLocation, errmsg and
        // successmsg must both be present in the reply.
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/");
        url.append("likeop_picex.json");

        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);
        url.append("&picid=" + picid);
        url.append("&liketype=" + liketype);

        ServiceUtils.dout("likeIOperationPicex url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("likeIOperationPicex result:" + results);

            if (results != null) {
                JSONObject object = new JSONObject(results);
                JSONObject resultObj = object.getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(11, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(12, errmsg);
                    handler.sendMessage(message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示换图
     *
     * @param ouid
     */
    private void visiblePicex(int ouid) {
        // Sends only the ouid. The reply maps to 6, which reloads from page 1, or 7, which shows a
        // toast.
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/");
        url.append("visible_picex.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);

        ServiceUtils.dout("visiblePicex url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("visiblePicex result:" + results);

            if (results != null) {
                JSONObject object = new JSONObject(results);
                JSONObject resultObj = object.getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(6, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(7, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拒绝换图
     *
     * @param ouid
     */
    private void rejectPicex(int ouid) {
        // Same shape as visiblePicex, using reject_picex.json. Replies map to 4 (reload) or 5
        // (toast).
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/");
        url.append("reject_picex.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);

        ServiceUtils.dout("rejectPicex url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("rejectPicex result:" + results);

            if (results != null) {
                JSONObject object = new JSONObject(results);
                JSONObject resultObj = object.getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(4, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(5, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示换图
     */
    public void doVisiblePicex(int ouid, int exsid) {
        // Stores the target, then issues task 6, which calls visiblePicex with the ouid field.
        this.ouid = ouid;
        this.exsid = exsid;
        UICore.eventTask(this, this, 6, "", null);
    }

    /**
     * 列表进入资料换资料页面
     */
    public void doExchange(int ouid) {
        // Stores the target user and issues task 17, the check whose answer decides between the
        // detail screen and the apply editor.
        this.ouid = ouid;
        UICore.eventTask(this, this, 17, "", null);
    }

    /**
     * When AppContext's flag is set, it is cleared before the reload so the reload happens once
     * per setting. The reload always restarts at page 1.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (AppContext.getInstance().isFromExchangePicSession()) {
            AppContext.getInstance().setFromExchangePicSession(false);
            page = 1;
            UICore.eventTask(this, this, 0, "", null);
        }
        MobclickAgent.onResume(this);
    }

    /**
     * 是否有过资料
     *
     * @param ouid
     */
    private void getHasExs(int ouid) {
        // Success here is judged by results.authok, not success. authok 0 posts 14 with errmsg.
        // Otherwise the top-level has_exs object is read: has_infoexs 1 posts 15 and any other
        // value posts 16, neither carrying text.
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/");
        url.append("get_has_exs.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);

        try {
            String result = HttpUtils.doGet(url.toString());
            if (result != null) {

                JSONObject object = new JSONObject(result);
                JSONObject resultObj = object.getJSONObject("results");
                int authok = resultObj.getInt("authok");
                if (authok == 0) {
                    String errmsg = resultObj.getString("errmsg");
                    Message msg = Message.obtain(handler, 14,
                            errmsg);
                    handler.sendMessage(msg);
                } else {
                    JSONObject hasObject = object.getJSONObject("has_exs");
                    int has_infoexs = hasObject.getInt("has_infoexs");
                    if (has_infoexs == 1) {
                        handler.sendEmptyMessage(15);
                    } else {
                        handler.sendEmptyMessage(16);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取列表
     *
     * @param ouid
     * @param page
     */
    private void getExchangePic(int ouid, int page) {
        // Initial and reload request: count 10, the given page, picfeedscount 5. Gson maps the
        // whole reply into ExchangePicInfo and stores it in mExPicInfo before the auth check, so
        // even a reply with authok other than 1 replaces the previous data.
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/");
        url.append("get_picex.json");

        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);
        url.append("&count=10");
        url.append("&page=" + page);
        url.append("&picfeedscount=5");
        ServiceUtils.dout("getExchangePic url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String results = HttpUtils.doGet(url.toString());
            if (results != null) {
                ServiceUtils.dout("getExchangePic results:" + results);

                Gson gson = new Gson();
                mExPicInfo = gson.fromJson(results, ExchangePicInfo.class);
                // On authok 1, the push counters and notice text are reloaded from
                // PushNoticeInfoTable for the logged-in user before message 0 is posted, so
                // pushNoticeUpdateUI in handleMessage sees the new values. A null row leaves the
                // old counters.
                if (mExPicInfo.getResults().getAuthok() == 1) {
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
                    Message message = handler.obtainMessage(0, mExPicInfo.getResults()
                            .getErrmsg());
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(1, mExPicInfo.getResults()
                            .getErrmsg());
                    handler.sendMessage(message);
                }
            }

        } catch (Exception e) {
            // Exceptions here post nothing, so a failed first load leaves the screen empty and
            // registers no receiver.
            e.printStackTrace();
        }

    }

    /**
     * Next-page request with the same parameters as getExchangePic. Success posts 13, whose
     * handler appends mExPicInfo's exfeeds_list through setMoreFeed. The push table is not read
     * here.
     */
    private void getMoreExchangePic(int ouid, int page) {
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/");
        url.append("get_picex.json");

        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);
        url.append("&count=10");
        url.append("&page=" + page);
        url.append("&picfeedscount=5");
        ServiceUtils.dout("getExchangePic url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String results = HttpUtils.doGet(url.toString());
            if (results != null) {
                ServiceUtils.dout("getExchangePic results:" + results);

                Gson gson = new Gson();
                mExPicInfo = gson.fromJson(results, ExchangePicInfo.class);
                if (mExPicInfo.getResults().getAuthok() == 1) {
                    Message message = handler.obtainMessage(13, mExPicInfo.getResults()
                            .getErrmsg());
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(1, mExPicInfo.getResults()
                            .getErrmsg());
                    handler.sendMessage(message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Undoes the footer listener's increment so the next pull asks for the same page
            // again; a failed page 3 leaves page at 2. Failure message 1 also ends the footer
            // refresh.
            this.page--;
            handler.sendMessage(handler.obtainMessage(1, e.toString()));
        }
    }

    /**
     * Refresh used by a header pull and by onActivityResult. It asks for count 20 instead of 10.
     * Success posts 8, which clears ll_content and rebuilds it; unlike message 0, it neither
     * refreshes the notice bar nor registers the receiver.
     */
    private void refreshExchangePic(int ouid, int page) {
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/");
        url.append("get_picex.json");

        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);
        url.append("&count=20");
        url.append("&page=" + page);
        url.append("&picfeedscount=5");
        ServiceUtils.dout("getExchangePic url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String results = HttpUtils.doGet(url.toString());
            if (results != null) {
                ServiceUtils.dout("getExchangePic results:" + results);

                Gson gson = new Gson();
                mExPicInfo = gson.fromJson(results, ExchangePicInfo.class);
                if (mExPicInfo.getResults().getAuthok() == 1) {
                    Message message = handler.obtainMessage(8, mExPicInfo.getResults()
                            .getErrmsg());
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(1, mExPicInfo.getResults()
                            .getErrmsg());
                    handler.sendMessage(message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the initial load, a thrown exception here still posts message 1, so the
            // header refresh is finished.
            handler.sendMessage(handler.obtainMessage(1, e.toString()));
        }
    }

    /**
     * receiver is non-null only after a successful load. The try keeps an unregister failure from
     * propagating out of onDestroy.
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
     * Runs on the main thread and is the only place setViewValue and setMoreFeed are called.
     * Returning false lets the Handler's own handleMessage run as well; on a plain Handler that
     * does nothing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                // Clearing first keeps exactly one content view, since setViewValue adds a new one
                // on every call.
                ll_content.removeAllViews();
                setViewValue();
                pushNoticeUpdateUI();

                // only one push receiver is kept registered; onDestroy unregisters it
                if (receiver == null) {
                    receiver = new PushBroadcastReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("push");
                    registerReceiver(receiver, filter);
                }
                break;
            }
            case 13: {
                // mExPicInfo holds only the page just fetched. An empty page shows the
                // no_more_data toast and leaves page at its incremented value.
                List<ExFeedPicEntry> mExFeedPicEntries = mExPicInfo.getExfeeds_list();
                if (mExFeedPicEntries != null && mExFeedPicEntries.size() > 0) {
                    setMoreFeed(mExFeedPicEntries);
                } else {
                    onToast(TextUtil.R("no_more_data"));
                }
                rv.finishRefresh();
                break;
            }
            case 8: {
                ServiceUtils.dout("refresh");
                ll_content.removeAllViews();
                setViewValue();
                // 刷新完成恢复状态
                rv.finishRefresh();
                break;
            }
            case 16: {
                // 16: has_infoexs was not 1, so the editor opens in reply_infoex apply mode for
                // ouid.
                Intent intentProfile = new Intent(this, ExpandEditActivity.class);
                Bundle bundleProfile = new Bundle();
                bundleProfile.putString("from_type", "reply_infoex");
                bundleProfile.putInt("ouid", ouid);
                bundleProfile.putString("reply_infoex_type", "apply");
                intentProfile.putExtras(bundleProfile);
                startActivity(intentProfile);
                break;
            }
            case 15: {
                // 15: has_infoexs was 1, so ExchangeInfoDetailActivity opens for ouid at page 1.
                Intent intentExchangePro = new Intent(this, ExchangeInfoDetailActivity.class);
                intentExchangePro.putExtra("ouid", ouid);
                intentExchangePro.putExtra("page", 1);
                startActivity(intentExchangePro);
                break;
            }
            case 14: {
                onToast((String) msg.obj);
                break;
            }
            // Failure code for all three list loads and for setExpicPaint. It also ends any header
            // or footer refresh.
            case 1:
                onToast((String) msg.obj);
                rv.finishRefresh();
                break;
            // The success replies of hide, reject, show, like, location clearing, paint, favor,
            // upload deletion and personal flag all reload from page 1 through task 0, which also
            // refreshes the push counters.
            case 2: {
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            }
            case 3: {
                onToast((String) msg.obj);
                break;
            }
            case 4: {
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            }
            case 5: {
                onToast((String) msg.obj);
                break;
            }
            case 6: {
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            }
            case 7: {
                onToast((String) msg.obj);
                break;
            }
            case 11: {
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            }
            case 12: {
                onToast((String) msg.obj);
                break;
            }
            case 19:
                onToast((String) msg.obj);
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            case 20:
                onToast((String) msg.obj);
                break;
            case 22:
                onToast((String) msg.obj);
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            case 25:
                onToast((String) msg.obj);
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            case 28:
                onToast((String) msg.obj);
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            // Report success sets AppContext's fromExchangeTimeToChangeFriend flag, opens
            // HomeActivity with currentItem 1, and finishes this screen so Back does not return to
            // the reported session.
            case 26: {
                Intent intent = new Intent(this, HomeActivity.class);
                AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
                intent.putExtra("currentItem", 1);
                startActivity(intent);
                finish();
                break;
            }
            // Reads the tip text fresh from LoginUserInfoTable and shows it with value 1.
            // sysMesPositiveButtonEvent opens SettingActivity when that value comes back.
            case 100: {
                LoginUserInfoTable userTable = new LoginUserInfoTable();
                LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
                showChoseMes(userEntry.getBasicinfo_tip(), 1);
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Positive-button callback for the prompt shown through showChoseMes. Only value 1 is acted
     * on.
     */
    @Override
    public void sysMesPositiveButtonEvent(int what) {
        if (what == 1) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }
    }

	/**
	 * Appends one exchange_comments_item per entry of a later page to feed_comment, the container
	 * of the latest setViewValue build. It uses the same three text layouts and picture cases. In
	 * this version, time and location are joined by a space without # or @, no row hides its
	 * connector line, and a locked picture offers only the exchange button. That button opens
	 * ExpandEditActivity in apply_picex mode without asking for a result, and nested comment
	 * markers get an icon for every type.
	 */
	private void setMoreFeed(final List<ExFeedPicEntry> mExFeedPicEntries) {
		for (int i = 0; i < mExFeedPicEntries.size(); i++) {
			final ExFeedPicEntry mExFeedPicEntry = mExFeedPicEntries.get(i);

			View feed_child = LayoutInflater.from(this).inflate(
					R.layout.exchange_comments_item, null);

			TextView mFeedAvatar = (TextView) feed_child
					.findViewById(R.id.tv_feed_comment_nickname);
			TextView mFeedComment = (TextView) feed_child
					.findViewById(R.id.tv_feed_comment_content);

			String feed_nickname = "";
			// Later-page nicknames use the same split: another user's rows get one colour and the
			// viewer's rows the other.
			if (mExFeedPicEntry.getExfeed_uid() != AppContext.getInstance()
					.getLogin_uid()) {
				if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_nickname())) {
					feed_nickname = "<font color='" + "#DA4A37" + "'>"
							+ TextUtil.htmlEncode(mExFeedPicEntry.getExfeed_nickname()) + "</font>";
				}
			} else {
				if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_nickname())) {
					feed_nickname = "<font color='" + "#3F99D8" + "'>"
							+ TextUtil.htmlEncode(mExFeedPicEntry.getExfeed_nickname()) + "</font>";
				}
			}
			// With content present, the first line is nickname plus content, and a non-empty
			// comment fills the second line with the coloured title and converted comment.
			if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_content())) {
				mFeedAvatar.setText(Html.fromHtml(feed_nickname + " "
						+ mExFeedPicEntry.getExfeed_content()));
				if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_comment())) {
					mFeedComment.setVisibility(View.VISIBLE);
					String commentTips = TextUtil
							.R("exchange_feed_comment_title");
					String comment = mExFeedPicEntry.getExfeed_comment();
					Spannable span = new SpannableString(commentTips);
					span.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.txt_content_red)), 0, commentTips
									.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					Spannable span2 = FaceConversionUtil.getInstace()
							.getExpressionString(this, comment);
					mFeedComment.setText(null);
					mFeedComment.append(span);
					mFeedComment.append(span2);
					if (mExFeedPicEntry.getExfeed_isnew() == 1) {
						mFeedComment.setTextColor(getResources().getColor(
								R.color.txt_content_red));
					} else {
						mFeedComment.setTextColor(getResources().getColor(
								R.color.black));
					}
				} else {
					mFeedComment.setVisibility(View.GONE);
				}
			} else if (TextUtils.isEmpty(mExFeedPicEntry.getExfeed_content())
					&& !TextUtils.isEmpty(mExFeedPicEntry.getExfeed_comment())) {
				// With empty content and a comment, everything goes on the first line as spans:
				// the coloured nickname, a space, the coloured title and the converted comment.
				// The second line is hidden.
				Spannable span;
				if (mExFeedPicEntry.getExfeed_uid() != AppContext.getInstance()
						.getLogin_uid()) {
					span = new SpannableString(mExFeedPicEntry
							.getExfeed_nickname());
					span.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.txt_content_red)),
							0,
							mExFeedPicEntry.getExfeed_nickname().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					span = new SpannableString(mExFeedPicEntry
							.getExfeed_nickname());
					span.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.txt_content_blue)),
							0,
							mExFeedPicEntry.getExfeed_nickname().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				String commentTips = TextUtil
						.R("exchange_feed_comment_title");
				String comment = mExFeedPicEntry.getExfeed_comment();
				Spannable span2 = new SpannableString(commentTips);
				span2.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.txt_content_red)), 0,
						commentTips.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				Spannable span3 = FaceConversionUtil.getInstace()
						.getExpressionString(this, comment);
				mFeedAvatar.setText(null);
				mFeedAvatar.append(span);
				mFeedAvatar.append(" ");
				mFeedAvatar.append(span2);
				mFeedAvatar.append(span3);
				// isnew 1 turns the base colour of the whole first line red, while the nickname
				// and title spans keep their own colours.
				if (mExFeedPicEntry.getExfeed_isnew() == 1) {
					mFeedAvatar.setTextColor(getResources().getColor(
							R.color.txt_content_red));
				} else {
					mFeedAvatar.setTextColor(getResources().getColor(
							R.color.black));
				}

				mFeedComment.setVisibility(View.GONE);
			} else {
				mFeedAvatar.setText(Html.fromHtml(feed_nickname + " "
						+ mExFeedPicEntry.getExfeed_content()));
				mFeedComment.setVisibility(View.GONE);
			}

			TextView mFeedTime = (TextView) feed_child
					.findViewById(R.id.tv_feed_comment_time);
			// Time and location are joined by a space with no prefixes: 10:20 and Park give "10:20
			// Park"; when both are empty the text is a single space.
			mFeedTime.setText((TextUtils.isEmpty(mExFeedPicEntry.getExfeed_time()) ? "" : mExFeedPicEntry.getExfeed_time()) + " "
					+ (TextUtils.isEmpty(mExFeedPicEntry.getExfeed_location()) ? "" : mExFeedPicEntry.getExfeed_location()));
			if (!TextUtils.isEmpty(mExFeedPicEntry.getExfeed_location()))
				mFeedTime.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mExFeedPicEntry.getLocation_delete_enable() == 1) {
							Context dialogContext = new ContextThemeWrapper(
									ExchangePicDetailActivity.this,
									android.R.style.Theme_Light);
							String[] choices = null;
							choices = new String[2];
							choices[0] = ExchangePicDetailActivity.this
									.getString(R.string.bottle_txt_check_location);
							choices[1] = ExchangePicDetailActivity.this
									.getString(R.string.bottle_txt_clean_location);
							final MenuDialog dialog = new MenuDialog.Builder(
									dialogContext)
									.setTitle(R.string.system_info)
									.setItems(
											choices,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();

													// Position 0 opens the map. Any other position
													// issues task 21 to clear the feed entry's location.
													switch (which) {
													case 0: {
														dialog.dismiss();
														Intent intent = new Intent(
																ExchangePicDetailActivity.this,
																MapViewActivity.class);
														intent.putExtra(
																"longitude",
																mExFeedPicEntry
																		.getExfeed_lng());
														intent.putExtra(
																"latidute",
																mExFeedPicEntry
																		.getExfeed_lat());
														intent.putExtra(
																"location",
																mExFeedPicEntry
																		.getExfeed_location());
														startActivity(intent);
													}
														break;
													default: {
														UICore.eventTask(
																ExchangePicDetailActivity.this,
																ExchangePicDetailActivity.this,
																21,
																"",
																mExFeedPicEntry);
													}
														break;
													}
												}
											}).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						} else {
							Context dialogContext = new ContextThemeWrapper(
									ExchangePicDetailActivity.this,
									android.R.style.Theme_Light);
							String[] choices = null;
							choices = new String[1];
							choices[0] = ExchangePicDetailActivity.this
									.getString(R.string.bottle_txt_check_location);
							final MenuDialog dialog = new MenuDialog.Builder(
									dialogContext)
									.setTitle(R.string.system_info)
									.setItems(
											choices,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													Intent intent = new Intent(
															ExchangePicDetailActivity.this,
															MapViewActivity.class);
													intent.putExtra(
															"longitude",
															mExFeedPicEntry
																	.getExfeed_lng());
													intent.putExtra(
															"latidute",
															mExFeedPicEntry
																	.getExfeed_lat());
													intent.putExtra(
															"location",
															mExFeedPicEntry
																	.getExfeed_location());
													startActivity(intent);
												}
											}).create();
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						}
					}
				});

			ImageView mFeedCommentAvatar = (ImageView) feed_child
					.findViewById(R.id.comment_profile_photo);
			try {
				imageLoader.displayImage(mExFeedPicEntry.getExfeed_avatar(),
						mFeedCommentAvatar, Utility.getOptions_avatar(),
						Utility.getImageLoadingListenerInstance());
			} catch (Exception e) {
				e.printStackTrace();
				mFeedCommentAvatar
						.setImageResource(R.drawable.avatar_default_small);
			}
			// The avatar opens the commenter's user space, read from the entry when tapped.
			mFeedCommentAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent spaceIntent = new Intent(
							ExchangePicDetailActivity.this,
							UserSpaceActivity.class);
					spaceIntent.putExtra("ouid", mExFeedPicEntry.getExfeed_uid());
					startActivity(spaceIntent);
				}
			});
			// 图片展示区域
			RelativeLayout exFeedPicContent = (RelativeLayout) feed_child
					.findViewById(R.id.rl_exchange_feed_type);
			String photo_url = mExFeedPicEntry.getExfeed_pic();
			String photo_url2 = mExFeedPicEntry.getExfeed_pic_poke();
			// photo_url wins over photo_url2. The poke picture is shown only when the normal URL
			// is null or empty.
			if (photo_url != null && photo_url.length() > 0) {
				exFeedPicContent.setVisibility(View.VISIBLE);
				RelativeLayout rl_bottle_content_photo = (RelativeLayout) feed_child
						.findViewById(R.id.rl_bottle_content_photo);
				LinearLayout ll_bottle_photo_locked = (LinearLayout) feed_child
						.findViewById(R.id.ll_bottle_photo_locked);
				Button comment_button_exchange = (Button) feed_child
						.findViewById(R.id.comment_button_exchange);
				LinearLayout comment_button_like = (LinearLayout) feed_child
						.findViewById(R.id.comment_button_like);
				// On a later page the lock panel gets no tap handler, and the exchange button
				// opens the apply_picex editor with startActivity, so no need_refresh result comes
				// back.
				if (mExFeedPicEntry.getExfeed_pic_locked() == 1) { // 图片加密
					comment_button_like.setVisibility(View.GONE);
					rl_bottle_content_photo.setVisibility(View.GONE);
					ll_bottle_photo_locked.setVisibility(View.VISIBLE);
					comment_button_exchange.setVisibility(View.VISIBLE);
					comment_button_exchange
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intentPhoto = new Intent(
											ExchangePicDetailActivity.this,
											ExpandEditActivity.class);
									Bundle bundlePhoto = new Bundle();
									bundlePhoto.putString("from_type",
											"apply_picex");
									bundlePhoto.putInt("ouid",
											mExFeedPicEntry.getExfeed_uid());
									intentPhoto.putExtras(bundlePhoto);
									startActivity(intentPhoto);
								}
							});
				} else {
					ll_bottle_photo_locked.setVisibility(View.GONE);
					comment_button_exchange.setVisibility(View.GONE);
					rl_bottle_content_photo.setVisibility(View.VISIBLE);
					comment_button_like.setVisibility(View.VISIBLE);

					ImageView exFeedPicView = (ImageView) feed_child
							.findViewById(R.id.photo);
					imageLoader.displayImage(mExFeedPicEntry.getExfeed_pic(),
							exFeedPicView, Utility.getOptions_pic(),
							Utility.getImageLoadingListenerInstance());

					exFeedPicView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Starts from exchange_pic_feed, so an own picture that matches
							// neither tuya pair keeps it. Here getExfeed_uid is compared directly
							// with the int login uid.
							Status status = Status.exchange_pic_feed;
							if (mExFeedPicEntry.getExfeed_uid() == AppContext
									.getInstance().getLogin_uid()) {
								if (mExFeedPicEntry.getExfeed_pic_enabletuya() == 1
										&& mExFeedPicEntry
												.getExfeed_pic_allowtuya() == 1) {
									status = Status.exchange_pic_feed_my_allowtuya_and_enabletuya;
								} else if (mExFeedPicEntry
										.getExfeed_pic_enabletuya() == 2
										&& mExFeedPicEntry
												.getExfeed_pic_allowtuya() == 1) {
									status = Status.exchange_pic_feed_my_allowtuya_and_not_enabletuya;
								}
								doPhotoAction(ouid, mExFeedPicEntry, status,
										exsid);
							} else {
								if (mExFeedPicEntry.getExfeed_pic_allowtuya() == 1) {
									status = Status.exchange_pic_feed_other_allowtuya;
								} else {
									status = Status.exchange_pic_feed_other;
								}
								doPhotoAction(ouid, mExFeedPicEntry, status,
										exsid);
							}
						}
					});

					// Same like gate as the first page: like_enable 1 shows the pill and its
					// confirm menu, and any other value makes the button INVISIBLE.
					if (mExFeedPicEntry.getExfeed_like_enable() == 1) {
						comment_button_like.setVisibility(View.VISIBLE);
						comment_button_like.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.photo_pill));
						ImageView mLikeIcon = (ImageView) feed_child
								.findViewById(R.id.comment_button_like_icon);
						mLikeIcon.setVisibility(View.VISIBLE);
						mLikeIcon.setImageResource(R.drawable.like_gray2);
						comment_button_like
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Context dialogContext = new ContextThemeWrapper(
												ExchangePicDetailActivity.this,
												android.R.style.Theme_Light);
										String[] choices = null;
										choices = new String[1];
										choices[0] = ExchangePicDetailActivity.this
												.getString(R.string.exchange_like_photo_tips);
										final MenuDialog dialog = new MenuDialog.Builder(
												dialogContext)
												.setTitle(
														R.string.system_info)
												.setItems(
														choices,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																dialog.dismiss();

																// Only index 0 exists in this one-entry menu. It
																// likes the picture using the session id from
																// mExPicInfo, which now holds this later page's
																// reply.
																if (which == 0) {
																	doLikePhoto(
																			mExFeedPicEntry
																					.getExfeed_picid(),
																			ouid,
																			mExPicInfo
																					.getExs_info()
																					.getExsid());
																}
															}
														}).create();
										dialog.setCanceledOnTouchOutside(true);
										dialog.show();
									}
								});
					} else {
						comment_button_like.setVisibility(View.INVISIBLE);
					}
				}
			} else if (!TextUtils.isEmpty(photo_url2)) {
				exFeedPicContent.setVisibility(View.VISIBLE);
				RelativeLayout rl_bottle_content_photo = (RelativeLayout) feed_child
						.findViewById(R.id.rl_bottle_content_photo);
				LinearLayout ll_bottle_photo_locked = (LinearLayout) feed_child
						.findViewById(R.id.ll_bottle_photo_locked);
				Button comment_button_exchange = (Button) feed_child
						.findViewById(R.id.comment_button_exchange);
				LinearLayout comment_button_like = (LinearLayout) feed_child
						.findViewById(R.id.comment_button_like);
				ll_bottle_photo_locked.setVisibility(View.GONE);
				comment_button_exchange.setVisibility(View.GONE);
				rl_bottle_content_photo.setVisibility(View.VISIBLE);
				rl_bottle_content_photo
						.setBackgroundResource(R.drawable.transparent_none);
				comment_button_like.setVisibility(View.GONE);

				ImageView exFeedPicView = (ImageView) feed_child
						.findViewById(R.id.photo);
				imageLoader.displayImage(mExFeedPicEntry.getExfeed_pic_poke(),
						exFeedPicView, Utility.getOptions_pic(),
						Utility.getImageLoadingListenerInstance());
				// Tapping the poke picture opens TranslucentActivity with the memory-cached
				// thumbnail bytes, or null when the lookup throws, plus the poke URL.
				exFeedPicView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View paramView) {
						byte[] tempBytes = null;
						try {
							tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), mExFeedPicEntry.getExfeed_pic_poke()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent intent = new Intent(
								ExchangePicDetailActivity.this,
								TranslucentActivity.class);
						intent.putExtra("thumbnail", tempBytes);
						intent.putExtra("pic_big", mExFeedPicEntry.getExfeed_pic_poke());
						startActivity(intent);
						overridePendingTransition(R.anim.popup_enter,
								R.anim.popup_exit);
					}
				});
			} else {
				exFeedPicContent.setVisibility(View.GONE);
			}

			// 留言
			LinearLayout ll_exchange_feed_comment = (LinearLayout) feed_child
					.findViewById(R.id.ll_exchange_feed_comment);
			List<ExPicFeedEntry> exPicFeed = mExFeedPicEntry
					.getExpicfeeds_list();
			if (exPicFeed != null && exPicFeed.size() > 0) {

				for (int j = 0; j < exPicFeed.size(); j++) {
					final ExPicFeedEntry mExPicFeedEntry = exPicFeed.get(j);

					View picFeedItem = LayoutInflater.from(this).inflate(
							R.layout.exchange_pic_comments_item, null);
					ImageView mLink = (ImageView) picFeedItem
							.findViewById(R.id.iv_feed_comment_white);

					// Every type sets an icon, and visibility stays as inflated. Types 2 and 3 use
					// the like icons, and all other types use the feed icon.
					switch (mExPicFeedEntry.getExpicfeed_type()) {
					case 0:
						mLink.setImageResource(R.drawable.feed_white);
						break;
					case 1:
						mLink.setImageResource(R.drawable.feed_white);
						break;
					case 2:
						mLink.setImageResource(R.drawable.like_red2);
						break;
					case 3:
						mLink.setImageResource(R.drawable.like_black2);
						break;
					default:
						mLink.setImageResource(R.drawable.feed_white);
						break;
					}

					TextView picFeedNickname = (TextView) picFeedItem
							.findViewById(R.id.tv_feed_comment_nickname);
					String picfeedex_content = "";
					if (mExPicFeedEntry.getExpicfeed_isnew() == 1) {
						picfeedex_content = "<font color='" + "#DA4A37" + "'>"
								+ TextUtil.htmlEncode(mExPicFeedEntry.getExpicfeed_content()) + "</font>";
					} else {
						picfeedex_content = TextUtil.htmlEncode(mExPicFeedEntry
								.getExpicfeed_content());
					}

					String picFeedNameStr = "";
					if (mExPicFeedEntry.getExpicfeed_uid() != AppContext
							.getInstance().getLogin_uid()) {
						if (!TextUtils.isEmpty(mExPicFeedEntry
								.getExpicfeed_nickname())) {
							picFeedNameStr = "<font color='" + "#DA4A37" + "'>"
									+ mExPicFeedEntry.getExpicfeed_nickname()
									+ "</font>";
						}
					} else {
						if (!TextUtils.isEmpty(mExPicFeedEntry
								.getExpicfeed_nickname())) {
							picFeedNameStr = "<font color='" + "#3F99D8" + "'>"
									+ mExPicFeedEntry.getExpicfeed_nickname()
									+ "</font>";
						}
					}
					TextView picComment = (TextView) picFeedItem
							.findViewById(R.id.tv_feed_comment_content);

					// Same three layouts as the first page: content and comment use two lines, a
					// comment alone goes on the first line as spans, and otherwise only nickname
					// and content are shown.
					if (!TextUtils.isEmpty(mExPicFeedEntry
							.getExpicfeed_content())
							&& !TextUtils.isEmpty(mExPicFeedEntry
									.getExpicfeed_comment())) {
						picFeedNickname.setText(Html.fromHtml(picFeedNameStr
								+ " " + picfeedex_content));
						picComment.setVisibility(View.VISIBLE);
						String commentTips = TextUtil
								.R("exchange_feed_comment_title");
						String comment = mExPicFeedEntry.getExpicfeed_comment();
						Spannable span = new SpannableString(commentTips);
						span.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.txt_content_red)), 0, commentTips
										.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						Spannable span2 = FaceConversionUtil.getInstace()
								.getExpressionString(this, comment);
						picComment.setText(null);
						picComment.append(span);
						picComment.append(span2);
						if (mExPicFeedEntry.getExpicfeed_isnew() == 1) {
							picComment.setTextColor(getResources().getColor(
									R.color.txt_content_red));
						} else {
							picComment.setTextColor(getResources().getColor(
									R.color.black));
						}

					} else if (TextUtils.isEmpty(mExPicFeedEntry
							.getExpicfeed_content())
							&& !TextUtils.isEmpty(mExPicFeedEntry
									.getExpicfeed_comment())) {
						picComment.setVisibility(View.GONE);
						Spannable span;
						if (mExPicFeedEntry.getExpicfeed_uid() != AppContext
								.getInstance().getLogin_uid()) {
							span = new SpannableString(mExPicFeedEntry
									.getExpicfeed_nickname());
							span.setSpan(
									new ForegroundColorSpan(getResources()
											.getColor(R.color.txt_content_red)),
									0, mExPicFeedEntry.getExpicfeed_nickname()
											.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						} else {
							span = new SpannableString(mExPicFeedEntry
									.getExpicfeed_nickname());
							span.setSpan(
									new ForegroundColorSpan(getResources()
											.getColor(R.color.txt_content_blue)),
									0, mExPicFeedEntry.getExpicfeed_nickname()
											.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						}
						String commentTips = TextUtil
								.R("exchange_feed_comment_title");
						String comment = mExPicFeedEntry.getExpicfeed_comment();
						Spannable span2 = new SpannableString(commentTips);
						span2.setSpan(
								new ForegroundColorSpan(getResources().getColor(
										R.color.txt_content_red)), 0,
								commentTips.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						Spannable span3 = FaceConversionUtil.getInstace()
								.getExpressionString(this, comment);
						picFeedNickname.setText(null);
						picFeedNickname.append(span);
						picFeedNickname.append(" ");
						picFeedNickname.append(span2);
						picFeedNickname.append(span3);
						if (mExPicFeedEntry.getExpicfeed_isnew() == 1) {
							picFeedNickname.setTextColor(getResources().getColor(
									R.color.txt_content_red));
						} else {
							picFeedNickname.setTextColor(getResources().getColor(
									R.color.black));
						}
					} else {
						picFeedNickname.setText(Html.fromHtml(picFeedNameStr
								+ " " + picfeedex_content));
						picComment.setVisibility(View.GONE);
					}

					// Empty location gives an empty suffix, which also decides below whether a tap
					// handler is attached.
					String s;
					if (TextUtils.isEmpty(mExPicFeedEntry
							.getExpicfeed_location())) {
						s = "";
					} else {
						s = "@" + mExPicFeedEntry.getExpicfeed_location();
					}

					TextView picCommentTime = (TextView) picFeedItem
							.findViewById(R.id.tv_feed_comment_time);

					// The location suffix is shown only together with a time, while the tap
					// handler is attached whenever a location exists.
					if (!TextUtils.isEmpty(mExPicFeedEntry
							.getExpicfeed_time())) {
						picCommentTime.setText("#"
								+ mExPicFeedEntry.getExpicfeed_time() + s);
					}

					if (s.length() > 0) {
						final String s1 = s;
						picCommentTime
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if (s1.length() > 0) {
											if (mExPicFeedEntry
													.getLocation_delete_enable_2() == 1) {
												Context dialogContext = new ContextThemeWrapper(
														ExchangePicDetailActivity.this,
														android.R.style.Theme_Light);
												String[] choices = null;
												choices = new String[2];
												choices[0] = ExchangePicDetailActivity.this
														.getString(R.string.bottle_txt_check_location);
												choices[1] = ExchangePicDetailActivity.this
														.getString(R.string.bottle_txt_clean_location);
												final MenuDialog dialog = new MenuDialog.Builder(
														dialogContext)
														.setTitle(
																R.string.system_info)
														.setItems(
																choices,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();

																		// Position 0 opens the map. Any other position
																		// issues task 18 with this picture comment.
																		switch (which) {
																		case 0: {
																			dialog.dismiss();
																			Intent intent = new Intent(
																					ExchangePicDetailActivity.this,
																					MapViewActivity.class);
																			intent.putExtra(
																					"longitude",
																					mExPicFeedEntry
																							.getExpicfeed_lng());
																			intent.putExtra(
																					"latidute",
																					mExPicFeedEntry
																							.getExpicfeed_lat());
																			intent.putExtra(
																					"location",
																					mExPicFeedEntry
																							.getExpicfeed_location());
																			startActivity(intent);
																		}
																			break;
																		default: {
																			UICore.eventTask(
																					ExchangePicDetailActivity.this,
																					ExchangePicDetailActivity.this,
																					18,
																					"",
																					mExPicFeedEntry);
																		}
																			break;
																		}
																	}
																}).create();
												dialog.setCanceledOnTouchOutside(true);
												dialog.show();
											} else {
												Context dialogContext = new ContextThemeWrapper(
														ExchangePicDetailActivity.this,
														android.R.style.Theme_Light);
												String[] choices = null;
												choices = new String[1];
												choices[0] = ExchangePicDetailActivity.this
														.getString(R.string.bottle_txt_check_location);
												final MenuDialog dialog = new MenuDialog.Builder(
														dialogContext)
														.setTitle(
																R.string.system_info)
														.setItems(
																choices,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																		Intent intent = new Intent(
																				ExchangePicDetailActivity.this,
																				MapViewActivity.class);
																		intent.putExtra(
																				"longitude",
																				mExPicFeedEntry
																						.getExpicfeed_lng());
																		intent.putExtra(
																				"latidute",
																				mExPicFeedEntry
																						.getExpicfeed_lat());
																		intent.putExtra(
																				"location",
																				mExPicFeedEntry
																						.getExpicfeed_location());
																		startActivity(intent);
																	}
																}).create();
												dialog.setCanceledOnTouchOutside(true);
												dialog.show();
											}
										}
									}
								});
					}

					ll_exchange_feed_comment.addView(picFeedItem);
				}
			}
			// The finished row joins the rows of earlier pages in feed_comment.
			feed_comment.addView(feed_child);
		}
	}

	/**
	 * Stores the picture, owner and session, then issues task 10, which sends liketype 0 to
	 * likeop_picex.json. A success reply reloads from page 1, so the row is rebuilt from a fresh
	 * reply.
	 */
	public void doLikePhoto(int picid, int ouid, int exsid) {
		this.ouid = ouid;
		this.picid = picid;
		this.exsid = exsid;
		UICore.eventTask(this, this, 10, "", null);
	}

	/**
	 * Issues task 2. invisiblePicex sends only the ouid field; reply 2 reloads and reply 3 shows a
	 * toast.
	 */
	public void doInvisiblePicex(int ouid, int exsid) {
		this.ouid = ouid;
		this.exsid = exsid;
		UICore.eventTask(this, this, 2, "", null);
	}

	private void invisiblePicex(int ouid) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/invisible_picex.json");
		url.append("?clitype=" + 2);
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);

		// the login token is masked before logging
		ServiceUtils.dout("invisiblePicex url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("invisiblePicex result:" + results);
			if (results != null) {
				// The results object is taken in one step. Missing errmsg or successmsg keys throw
				// before either message is sent.
				JSONObject resultObj = new JSONObject(results).getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				Message message = null;
				if (success == 1) {
					message = handler.obtainMessage(2, successmsg);
					handler.sendMessage(message);
				} else {
					message = handler.obtainMessage(3, errmsg);
					handler.sendMessage(message);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any result whose data carries need_refresh true triggers task 8 from page 1, whatever the
	 * request or result code. Every startActivityForResult call in this class uses request code 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && data.getBooleanExtra("need_refresh", false)) {
			page = 1;
            UICore.eventTask(this, this, 8, "", null);
		}

	}

	/**
	 * Shared click handler for the back arrow, the notice bar and the two popup icons. The popup
	 * is dismissed before the like task is issued.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_back:
			finish();
			break;

		case R.id.notice_bottom_layout:
			doFeedsAction();
			break;
		case R.id.iv_unlike:
			mLikePopview.dismiss();
			// Task 9 is unlike (liketype 1) and uses the ouid and picid stored by
			// showInfoPopupWindow.
			UICore.eventTask(ExchangePicDetailActivity.this, ExchangePicDetailActivity.this, 9, "", null);
			break;
		case R.id.iv_like:
			mLikePopview.dismiss();
			UICore.eventTask(ExchangePicDetailActivity.this, ExchangePicDetailActivity.this, 10, "", null);
			break;
		}
	}

	/**
	 * Shows the picture menu for one Status. The string array is chosen from the delete and
	 * personal flags, and the click handler re-reads the same flags to decide what each position
	 * does, so the arrays and these switches must list entries in matching order. Positions 0 and
	 * 1 are always detail (ExchangePicFeedDetailActivity) and comment (ExpandEditActivity in
	 * replypic_picex mode with request code 0).
	 */
	public void doPhotoAction(final int ouid, final ExFeedPicEntry exfeedEntry, Status status, final int exsid) {
		String[] choices = null;
		MenuDialog.Builder builder = new MenuDialog.Builder(this);
		switch (status) {
		case exchange_pic_feed:
			if (exfeedEntry.getExfeed_delete_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_and_delete);
			} else {
				choices = getResources().getStringArray(R.array.exchange_pic_feed);
			}
			// Plain string menu. Position 2 deletes only when exfeed_delete_enable is 1; otherwise
			// it does nothing.
			menuDialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						Intent intent = new Intent(ExchangePicDetailActivity.this, ExchangePicFeedDetailActivity.class);
						intent.putExtra("ouid", ouid);
						intent.putExtra("picid", exfeedEntry.getExfeed_picid());
						startActivity(intent);
						break;
					case 1:
						Intent commentIntent = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
						Bundle commentBundle = new Bundle();
						commentBundle.putString("from_type", "replypic_picex");
						commentBundle.putInt("ouid", ouid);
						commentBundle.putInt("picid", exfeedEntry.getExfeed_picid());
						commentIntent.putExtras(commentBundle);
						startActivityForResult(commentIntent, 0);
						break;
					case 2:
						if (exfeedEntry.getExfeed_delete_enable() == 1) {
							doDeleteExpicUpload(exsid, exfeedEntry.getExfeed_id());
						}
						break;
					}
				}
			}).create();
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
			break;
		case exchange_pic_feed_other_allowtuya:
			// Four arrays cover the delete and personal flag combinations. Tested in order: delete
			// 1 with personal 1 takes the first, delete 0 with personal 1 the second, any other
			// delete 1 the third, and everything else the last.
			if (exfeedEntry.getExfeed_delete_enable() == 1 && exfeedEntry.getExfeed_personal_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_allowtuya_and_delete_and_personal);
			} else if (exfeedEntry.getExfeed_delete_enable() == 0 && exfeedEntry.getExfeed_personal_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_allowtuya_and_personal);
			} else if (exfeedEntry.getExfeed_delete_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_allowtuya_and_delete);
			} else {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_allowtuya);
			}
			// adapter is declared in this case and assigned again in the two own-picture cases
			// below. Cases share the switch block's scope, and each case assigns the variable
			// before using it. PhotoActionAdapter highlights position 2, which is the paint entry
			// here.
			ListAdapter adapter = new PhotoActionAdapter(choices);
			menuDialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
			builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					menuDialog.dismiss();
					switch (position) {
					case 0:
						Intent intent = new Intent(ExchangePicDetailActivity.this, ExchangePicFeedDetailActivity.class);
						intent.putExtra("ouid", ouid);
						intent.putExtra("picid", exfeedEntry.getExfeed_picid());
						startActivity(intent);
						break;
					case 1:
						Intent commentIntent = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
						Bundle commentBundle = new Bundle();
						commentBundle.putString("from_type", "replypic_picex");
						commentBundle.putInt("ouid", ouid);
						commentBundle.putInt("picid", exfeedEntry.getExfeed_picid());
						commentIntent.putExtras(commentBundle);
						startActivityForResult(commentIntent, 0);
						break;
					// Position 2 opens PhotoDetailActivity for painting with the big URL, the
					// cached small bitmap as bytes (null if the lookup throws), the picture
					// owner's uid and the picture id.
					case 2:
						byte[] tempBytes = null;
						try {
							tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), exfeedEntry.getExfeed_pic()));

						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent bigPicIntent = new Intent(ExchangePicDetailActivity.this, PhotoDetailActivity.class);
						bigPicIntent.putExtra("pic_big", exfeedEntry.getExfeed_pic_big());
						bigPicIntent.putExtra("thumbnail", tempBytes);
						bigPicIntent.putExtra("paintType", "paint_picex");
						bigPicIntent.putExtra("ouid", exfeedEntry.getExfeed_uid());
						bigPicIntent.putExtra("picid", exfeedEntry.getExfeed_picid());
						bigPicIntent.putExtra("return_type", ExchangePicDetailActivity.class.getSimpleName());
						bigPicIntent.putExtra("isToDraw", true);
						startActivity(bigPicIntent);
						break;
					// Traced by (delete, personal) flags: with (1,1), position 3 deletes, 4 sends
					// optype 1 and 5 sends 0. With (0,1), 3 sends optype 1 and 4 sends 0. With
					// (1,0), 3 deletes. With (0,0), position 3 does nothing.
					case 3:
						if (exfeedEntry.getExfeed_delete_enable() == 1) {
							doDeleteExpicUpload(exsid, exfeedEntry.getExfeed_id());
						}
						if (exfeedEntry.getExfeed_delete_enable() == 0 && exfeedEntry.getExfeed_personal_enable() == 1) {
							do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 1, exsid);
						}
						break;
					case 4:
						if (exfeedEntry.getExfeed_delete_enable() == 0 && exfeedEntry.getExfeed_personal_enable() == 1) {
							do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 0, exsid);
						} else {
							do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 1, exsid);
						}
						break;
					case 5:
						do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 0, exsid);

						break;
					}
				}
			});
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();

			break;
		// Own picture with tuya enabled: position 2 paints using the screen's ouid rather than the
		// entry's uid, 3 calls doExpicPaint with optype 1, and 4 deletes when deletion is allowed.
		case exchange_pic_feed_my_allowtuya_and_enabletuya:
			if (exfeedEntry.getExfeed_delete_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_my_allowtuya_and_enabletuya_and_delete);
			} else {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_my_allowtuya_and_enabletuya);
			}
			adapter = new PhotoActionAdapter(choices);
			menuDialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
			builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					menuDialog.dismiss();
					switch (position) {
					case 0:
						Intent intent = new Intent(ExchangePicDetailActivity.this, ExchangePicFeedDetailActivity.class);
						intent.putExtra("ouid", ouid);
						intent.putExtra("picid", exfeedEntry.getExfeed_picid());
						startActivity(intent);
						break;
					case 1:
						Intent commentIntent = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
						Bundle commentBundle = new Bundle();
						commentBundle.putString("from_type", "replypic_picex");
						commentBundle.putInt("ouid", ouid);
						commentBundle.putInt("picid", exfeedEntry.getExfeed_picid());
						commentIntent.putExtras(commentBundle);
						startActivityForResult(commentIntent, 0);
						break;
					case 2:
						byte[] tempBytes = null;
						try {
							tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), exfeedEntry.getExfeed_pic()));

						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent bigPicIntent = new Intent(ExchangePicDetailActivity.this, PhotoDetailActivity.class);
						bigPicIntent.putExtra("pic_big", exfeedEntry.getExfeed_pic_big());
						bigPicIntent.putExtra("thumbnail", tempBytes);
						bigPicIntent.putExtra("paintType", "paint_picex");
						bigPicIntent.putExtra("ouid", ouid);
						bigPicIntent.putExtra("picid", exfeedEntry.getExfeed_picid());
						bigPicIntent.putExtra("return_type", ExchangePicDetailActivity.class.getSimpleName());
						bigPicIntent.putExtra("isToDraw", true);
						startActivity(bigPicIntent);
						break;
					case 3:
						doExpicPaint(ouid, exfeedEntry.getExfeed_picid(), 1, exsid);
						break;
					case 4:
						if (exfeedEntry.getExfeed_delete_enable() == 1) {
							doDeleteExpicUpload(exsid, exfeedEntry.getExfeed_id());
						}
						break;
					}
				}
			});
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
			break;
		// Same layout as the enabled case, but position 3 sends optype 0.
		case exchange_pic_feed_my_allowtuya_and_not_enabletuya:
			if (exfeedEntry.getExfeed_delete_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_my_allowtuya_and_not_enabletuya_and_delete);
			} else {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_my_allowtuya_and_not_enabletuya);
			}
			adapter = new PhotoActionAdapter(choices);
			menuDialog = builder.setTitle(R.string.system_info).setItems(adapter).create();
			builder.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					menuDialog.dismiss();
					switch (position) {
					case 0:
						Intent intent = new Intent(ExchangePicDetailActivity.this, ExchangePicFeedDetailActivity.class);
						intent.putExtra("ouid", ouid);
						intent.putExtra("picid", exfeedEntry.getExfeed_picid());
						startActivity(intent);
						break;
					case 1:
						Intent commentIntent = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
						Bundle commentBundle = new Bundle();
						commentBundle.putString("from_type", "replypic_picex");
						commentBundle.putInt("ouid", ouid);
						commentBundle.putInt("picid", exfeedEntry.getExfeed_picid());
						commentIntent.putExtras(commentBundle);
						startActivityForResult(commentIntent, 0);
						break;
					case 2:
						byte[] tempBytes = null;
						try {
							tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), exfeedEntry.getExfeed_pic()));

						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent bigPicIntent = new Intent(ExchangePicDetailActivity.this, PhotoDetailActivity.class);
						bigPicIntent.putExtra("pic_big", exfeedEntry.getExfeed_pic_big());
						bigPicIntent.putExtra("thumbnail", tempBytes);
						bigPicIntent.putExtra("paintType", "paint_picex");
						bigPicIntent.putExtra("ouid", ouid);
						bigPicIntent.putExtra("picid", exfeedEntry.getExfeed_picid());
						bigPicIntent.putExtra("return_type", ExchangePicDetailActivity.class.getSimpleName());
						bigPicIntent.putExtra("isToDraw", true);
						startActivity(bigPicIntent);
						break;
					case 3:
						doExpicPaint(ouid, exfeedEntry.getExfeed_picid(), 0, exsid);
						break;
					case 4:
						if (exfeedEntry.getExfeed_delete_enable() == 1) {
							doDeleteExpicUpload(exsid, exfeedEntry.getExfeed_id());
						}
						break;
					}
				}
			});
			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
			break;
		// Another user's picture without the paint entry: positions are one lower than in the
		// allowtuya case. With flags (1,1), 2 deletes, 3 sends optype 1 and 4 sends 0. With (0,1),
		// 2 sends optype 1 and 3 sends 0.
		case exchange_pic_feed_other:
			if (exfeedEntry.getExfeed_delete_enable() == 1 && exfeedEntry.getExfeed_personal_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_and_delete_and_personal);
			} else if (exfeedEntry.getExfeed_delete_enable() == 0 && exfeedEntry.getExfeed_personal_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_and_personal);
			} else if (exfeedEntry.getExfeed_delete_enable() == 1) {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other_and_delete);
			} else {
				choices = getResources().getStringArray(R.array.exchange_pic_feed_other);
			}
			menuDialog = builder.setTitle(R.string.system_info).setItems(choices, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0:
						Intent intent = new Intent(ExchangePicDetailActivity.this, ExchangePicFeedDetailActivity.class);
						intent.putExtra("ouid", ouid);
						intent.putExtra("picid", exfeedEntry.getExfeed_picid());
						startActivity(intent);
						break;
					case 1:
						Intent commentIntent = new Intent(ExchangePicDetailActivity.this, ExpandEditActivity.class);
						Bundle commentBundle = new Bundle();
						commentBundle.putString("from_type", "replypic_picex");
						commentBundle.putInt("ouid", ouid);
						commentBundle.putInt("picid", exfeedEntry.getExfeed_picid());
						commentIntent.putExtras(commentBundle);
						startActivityForResult(commentIntent, 0);
						break;
					case 2:
						if (exfeedEntry.getExfeed_delete_enable() == 1) {
							doDeleteExpicUpload(exsid, exfeedEntry.getExfeed_id());
						}
						if (exfeedEntry.getExfeed_delete_enable() == 0 && exfeedEntry.getExfeed_personal_enable() == 1) {
							do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 1, exsid);
						}
						break;
					case 3:
						if (exfeedEntry.getExfeed_delete_enable() == 0 && exfeedEntry.getExfeed_personal_enable() == 1) {
							do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 0, exsid);
						} else {
							do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 1, exsid);
						}
						break;
					case 4:
						do_set_expic_personal(ouid, exfeedEntry.getExfeed_picid(), 0, exsid);

						break;
					}
				}
			}).create();

			menuDialog.setCanceledOnTouchOutside(true);
			menuDialog.show();
		}
	}

	/**
	 * Two fixed entries, each prefixed with its count when positive: 3 new notices show as 3
	 * followed by the notice-list label. Index 0 opens NoticeListActivity, and any other index
	 * opens MessageListActivity.
	 */
	public void doMessageAction() {
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices = new String[2];
		if (newNoticeCount > 0) {
			choices[0] = newNoticeCount
					+ getString(R.string.bottle_txt_notice_list);
		} else {
			choices[0] = getString(R.string.bottle_txt_notice_list);
		}
		if (newMessageCount > 0) {
			choices[1] = newMessageCount
					+ getString(R.string.bottle_txt_message_list);
		} else {
			choices[1] = getString(R.string.bottle_txt_message_list);
		}
		android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (which == 0) {
					// start NoticeList
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							NoticeListActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							MessageListActivity.class);
					startActivity(intent);
				}

			}
		};

		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info).setItems(choices, listener)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Lists only counters above zero, in a fixed order, so positions change with the data. The
	 * listener therefore identifies the chosen entry by searching its text for each label
	 * resource, and the first match wins. With bottle 0, exchange 2 and message 1 there are two
	 * items, and which 1 matches the message label.
	 */
	public void doFeedsAction() {
		Context dialogContext = new ContextThemeWrapper(this,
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
			choices.add(newNoticeCount
					+ getString(R.string.bottle_txt_notice_list));
		}
		if (newMessageCount > 0) {
			choices.add(newMessageCount
					+ getString(R.string.bottle_txt_message_list));
		}
		if (newMaybeKownCount > 0) {
			choices.add(newMaybeKownCount
					+ getString(R.string.bottle_txt_new_maybe_kown));
		}
		if (newPicFeedCount > 0) {
			choices.add(newPicFeedCount
					+ getString(R.string.photo_txt_new_picfeed));
		}
		if (new_task_count > 0) {
			choices.add(new_task_count + getString(R.string.task_txt_new));
		}
		// items and choices hold the same strings in the same order, so the later branches'
		// choices.get(which) reads the same text as items[which].
		final String[] items = choices.toArray(new String[choices.size()]);
		android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (items[which]
						.indexOf(ExchangePicDetailActivity.this.getString(R.string.bottle_txt_new_bottle_feed)) != -1) {
					// start bottle fragment
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							HomeActivity.class);
					// The static fragment mode and the AppContext flags are set before
					// HomeActivity starts. A bottle-feed choice selects item 1 and asks for a
					// bottle timeline refresh.
					BottleFragment.mode = 1;
					AppContext.getInstance().setRefreshBottleTimeline(true);
					AppContext.getInstance().setCurrentItem(1);
					startActivity(intent);
				} else if (items[which]
						.indexOf(ExchangePicDetailActivity.this
								.getString(R.string.bottle_txt_new_exchange_feed)) != -1) {
					// start exchange fragment
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							HomeActivity.class);
					// An exchange-feed choice selects item 0 with ExchangeFragment mode 0 and sets
					// the fromExchangeTimeToChangeFriend flag.
					ExchangeFragment.mode = 0;
					AppContext.getInstance().setFromExchangeTimeToChangeFriend(
							true);
					AppContext.getInstance().setCurrentItem(0);
					startActivity(intent);
				} else if (items[which]
						.indexOf(ExchangePicDetailActivity.this
								.getString(R.string.bottle_txt_notice_list)) != -1) {
					// start NoticeList
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							NoticeListActivity.class);
					startActivity(intent);
				} else if (items[which]
						.indexOf(ExchangePicDetailActivity.this
								.getString(R.string.bottle_txt_message_list)) != -1) {
					// start MessageList
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							MessageListActivity.class);
					startActivity(intent);
				} else if (items[which]
						.indexOf(ExchangePicDetailActivity.this
								.getString(R.string.bottle_txt_new_maybe_kown)) != -1) {
					// start maybe known friends
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							BottleFriendActivity.class);
					// The may-know choice opens BottleFriendActivity with from_type 2.
					intent.putExtra("from_type", 2);
					startActivity(intent);
				} else if (choices
						.get(which)
						.indexOf(
								ExchangePicDetailActivity.this
										.getString(R.string.photo_txt_new_picfeed)) != -1) {
					// start photo timeline
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							HomeActivity.class);
					// A picture-feed choice selects item 2 with PhotoTimelineFragment mode 0 and a
					// full timeline refresh.
					PhotoTimelineFragment.mode = 0;
					AppContext.getInstance()
							.setCurrentItem(2);
					AppContext.getInstance().setPhotoTimelineAllRefresh(true);
					startActivity(intent);
				} else if (choices
						.get(which)
						.indexOf(
								ExchangePicDetailActivity.this
										.getString(R.string.task_txt_new)) != -1) {
					// start task
					Intent intent = new Intent(ExchangePicDetailActivity.this,
							TaskActivity.class);
					startActivity(intent);
				}
			}
		};

		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info).setItems(items, listener)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * optype travels boxed as the task object, while picid and ouid travel through fields. execute
	 * then passes all three to setExpicPaint.
	 */
	public void doExpicPaint(int ouid, int picid, int optype, int exsid) {
		this.ouid = ouid;
		this.picid = picid;
		this.exsid = exsid;
		UICore.eventTask(this, this, 22, "", Integer.valueOf(optype));
	}

	/**
	 * Sums the seven counters. Any positive total shows the bar with the latest message text, the
	 * avatar and the total; 2 bottle feeds, 1 message and 3 picture feeds show 6. A total of zero
	 * hides the bar.
	 */
	public void pushNoticeUpdateUI() {
		int totalcount = newBottleFeedCount + newExchangeFeedCount
				+ newMessageCount + newNoticeCount + newMaybeKownCount
				+ newPicFeedCount + new_task_count;
		if (totalcount > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			contentView.setText(message_content);
			// Appending an empty string turns the int into text; setText with a bare int would be
			// read as a resource id.
			btnCount.setText(totalcount + "");
			imageLoader.displayImage(message_avatar, avatarView,
					Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Stores the session id and issues task 23 (favor, optype 1). doUnFaveEx does the same with
	 * task 24 and optype 0.
	 */
	public void doFaveEx(int objid) {
		this.exsid=objid;
		UICore.eventTask(this, this, 23, "", null);
	}
	public void doUnFaveEx(int objid) {
		this.exsid=objid;
		UICore.eventTask(this, this, 24, "", null);
	}
	

	/**
	 * type is fixed at 1 and objid is the session id. Success posts 25, which shows a toast and
	 * reloads; failure reuses 12, the like-failure toast.
	 */
	private void favorEXOperation(int exsid, int optype) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/favor_op.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&type=" + 1);
		url.append("&optype=" + optype);
		url.append("&objid=" + exsid);
		ServiceUtils.dout("favorBottleOperation url:" + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("favorBottleOperation result:" + results);
			if (results != null) {
				JSONObject mainObj = new JSONObject(results);
				JSONObject resultObj = mainObj.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					final Message message = handler.obtainMessage(
							25, successmsg);
					handler.sendMessage(message);
				} else {
					final Message message = handler.obtainMessage(
							12, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * objtype is fixed at 2 and report_type is the chosen id. Success posts 26, which leaves for
	 * HomeActivity; failure posts 20, a toast.
	 */
	private void reportEx(int exsid, int report_type) {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/report_op.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&report_type=" + report_type);
		url.append("&objtype=" + 2);
		url.append("&objid=" + exsid);

		ServiceUtils.dout("reportBottle url:" + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("reportBottle result:" + results);
			if (results != null) {
				JSONObject mainObj = new JSONObject(results);
				JSONObject resultObj = mainObj.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					final Message message = handler.obtainMessage(
							26, successmsg);
					handler.sendMessage(message);
				} else {
					final Message message = handler.obtainMessage(
							20, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the labels from ReportTypeTable in list order, so the dialog index is also the list
	 * index used to pick the report type id. An empty table gives a dialog with no entries.
	 */
	private void chooseReportAction() {
		final ReportTypeTable reTable = new ReportTypeTable();
		final ArrayList<ReportTypes> reportlList = reTable.getBottleNetTypes();
		String[] choices = new String[reportlList.size()];
		for (int i = 0; i < reportlList.size(); i++) {
			choices[i] = reportlList.get(i).getReporttype_name();
		}
		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				UICore.eventTask(ExchangePicDetailActivity.this,
						ExchangePicDetailActivity.this, 26, "",
						Integer.valueOf(reportlList.get(which).getReporttypeid()));
			}
		};

		MenuDialog dialog = new MenuDialog.Builder(dialogContext)
				.setTitle(R.string.system_info).setItems(choices, listener)
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Stores the session and feed id before confirming, because task 27 reads exfeed_id from the
	 * field. Cancelling leaves the fields set but sends nothing.
	 */
	public void doDeleteExpicUpload(int exsid, String exfeed_id) {
		this.exsid = exsid;
		this.exfeed_id = exfeed_id;
		MenuDialog.Builder alert = new MenuDialog.Builder(this);
		MenuDialog dialog = alert
				.setTitle(getString(R.string.system_info))
				.setMessage(getString(R.string.exchange_delete_feedpic_tips))
				.setPositiveButton(getString(R.string.confirm_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								UICore.eventTask(
										ExchangePicDetailActivity.this,
										ExchangePicDetailActivity.this,
										27, "",
										null);
							}
						})
				.setNegativeButton(getString(R.string.confirm_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * exfeedid is appended as given. Success posts 28, which shows a toast and reloads; failure
	 * posts 20.
	 */
	private void deleteExpicUpload(String exfeedid) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/delete_expicupload.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&exfeedid=" + exfeedid);
		ServiceUtils.dout("deleteExpicUpload url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("deleteExpicUpload result:" + results);
			if (results != null) {
				JSONObject mainObj = new JSONObject(results);
				JSONObject resultObj = mainObj.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					final Message message = handler.obtainMessage(
							28, successmsg);
					handler.sendMessage(message);
				} else {
					final Message message = handler.obtainMessage(
							20, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * optype travels as the task object and picid as a field. set_expic_personal reads picid from
	 * the field, not from a parameter.
	 */
	public void do_set_expic_personal(int ouid, int picid, int optype, int exsid) {
		this.ouid = ouid;
		this.picid = picid;
		this.exsid = exsid;
		UICore.eventTask(this, this, 29, "", Integer.valueOf(optype));
	}

	/**
	 * The success reply shares code 28 with deleteExpicUpload, and failure shares 12 with the like
	 * call.
	 */
	private void set_expic_personal(int ouid, int optype) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/set_expic_personal.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		url.append("&picid=" + picid);
		url.append("&optype=" + optype);
		ServiceUtils.dout("set_expic_personal url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("set_expic_personal result:" + results);
			if (results != null) {
				JSONObject mainObj = new JSONObject(results);
				JSONObject resultObj = mainObj.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					final Message message = handler.obtainMessage(
							28, successmsg);
					handler.sendMessage(message);
				} else {
					final Message message = handler.obtainMessage(
							12, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * List adapter for the comment-button menu: one row per title, the first row drawn with the
	 * blue background and white text and the others plain. Rows are inflated with the application
	 * context.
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

			// A recycled row keeps its holder in its tag. Both branches below reset background and
			// text colour because a recycled row may have been the highlighted one.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(
						ExchangePicDetailActivity.this.getApplicationContext())
						.inflate(R.layout.menu_list_item, null);
				holder = new ViewHolder();
				holder.tv_poke_title = (TextView) convertView
						.findViewById(R.id.tv_menu_title);
				convertView.setTag(holder);
			}
			if (position == 0) {
				holder.tv_poke_title
						.setBackgroundResource(R.drawable.menulistbg_blue);
				holder.tv_poke_title
						.setTextColor(getResources().getColor(android.R.color.white));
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
	 * Same recycling as MenuAdapter, but it highlights position 2, which in the three tuya menus
	 * is the paint entry.
	 */
	public class PhotoActionAdapter extends BaseAdapter {
		private String[] titleList;

		public PhotoActionAdapter(String[] pokeList) {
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
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(
						ExchangePicDetailActivity.this.getApplicationContext())
						.inflate(R.layout.menu_list_item, null);
				holder = new ViewHolder();
				holder.tv_poke_title = (TextView) convertView
						.findViewById(R.id.tv_menu_title);
				convertView.setTag(holder);
			}
			if (position == 2) {
				holder.tv_poke_title
						.setBackgroundResource(R.drawable.menulistbg_blue);
				holder.tv_poke_title.setTextColor(getResources().getColor(
						android.R.color.white));
			} else {
				holder.tv_poke_title
						.setBackgroundResource(R.drawable.menulistbg);
				holder.tv_poke_title.setTextColor(getResources().getColor(
						android.R.color.black));
			}
			holder.tv_poke_title.setText(titleList[position]);
			return convertView;
		}

		public class ViewHolder {
			TextView tv_poke_title;
		}
	}

	/**
	 * Registered for the push action after the first successful load. Every broadcast with extras
	 * overwrites all seven counters and the message text and avatar. Bundle.getInt returns 0 for a
	 * missing key, so a broadcast that omits a count clears it. It then updates the notice bar;
	 * registerReceiver was called without a handler, so this runs on the main thread.
	 */
	public class PushBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent i) {
			Bundle mBundle = i.getExtras();
			if (mBundle != null) {
				newBottleFeedCount = mBundle.getInt("bottle_feed_count");
				newExchangeFeedCount = mBundle.getInt("exchange_feed_count");
				newPicFeedCount = mBundle.getInt("new_picfeed_count");
				newMessageCount = mBundle.getInt("message_count");
				newNoticeCount = mBundle.getInt("notice_count");
				message_content = mBundle.getString("message_content");
				message_avatar = mBundle.getString("message_avatar");
				newMaybeKownCount = mBundle.getInt("maybe_kown_count");
				new_task_count = mBundle.getInt("new_task_count");
				pushNoticeUpdateUI();
			}
		}
	}

}
