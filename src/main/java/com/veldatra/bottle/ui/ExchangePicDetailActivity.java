package com.veldatra.bottle.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.ExPicSessionEntry;
import com.veldatra.bottle.domain.ExchangePicInfo;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.widget.CustomPopupWindow;
import com.veldatra.bottle.widget.MenuDialog;
import com.veldatra.bottle.widget.TryRefreshableView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail screen for a photo exchange. Work runs through UICore.eventTask keyed by the EXEU_ codes
 * below, and results come back as messages on a handler that uses this activity as its callback.
 */
public class ExchangePicDetailActivity extends BasicActivity implements
		BasicUIEvent, Handler.Callback, View.OnClickListener
{
	/** 换照详情 操作类型 **/
	private static final int EXEU_EXCHANGE_PIC_INFO = 0;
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
	private static final int INIT_HAS_EXS_ERROR = 14;
	private static final int EXEU_GOTO_PROFILE = 15;
	private static final int INIT_HAS_EXS_PROFILE = 16;
	private static final int EXEU_GOTO_EXCHANGE = 17;
	private static final int EXEU_DELETE_LOCATION_PIC_FEED = 18;
	private static final int EXEU_DELETE_LOCATION_PIC_FEED_SUCCESS = 19;
	private static final int EXEU_DELETE_LOCATION_FAILED = 20;
	private static final int EXEU_DELETE_LOCATION_FEED = 21;
	private static final int EXEU_SET_BTPIC_PAINT = 22;
	private static final int EXEU_FAVOR_OPERATION = 23;
	private static final int EXEU_UNFAVOR_OPERATION = 24;
	private static final int EXEU_FAVOR_OP_SUCCESS = 25;
	protected static final int EXEU_REPORT_SUCCESS = 26;
	protected static final int EXEU_DELETE_EX_PICUPLOAD = 27; // 删除换照上传动态
	private static final int EXEU_DELETE_EXPICUPLOAD_SUCCESS = 28;
	private static final int EXEU_SET_EXPIC_PERSONAL = 29;
	private int page = 1;
	private TryRefreshableView rv; // 最外层控件
	private LinearLayout bottomLayout; // 手机默认顶栏nitofication 效果
	private ImageView avatarView; // 显示更多提醒的头像
	private TextView contentView; // message_txt
	private TextView btnCount;
	private String message_avatar; // 头像图片
	private String message_content; // 发信息者名字 +正文内容
	private Handler handler;
	// 用于滑到底部更新
	private ScrollView sv;
	private int picid; // 传过来的exs_pic的 id
	private int ouid; // 后台接口 用于与自己聊天的对方用户id
	// UI
	private ImageView topbar_back;
	private ImageView topbar_menu;
	private TextView topbar_title;
	
	private LinearLayout feed_comment;
	private ExchangePicInfo mExPicInfo = null;
	private ExPicSessionEntry exSessionEntry = null;
	private String exfeed_id;
	public int exsid;
	private LinearLayout ll_content;
	private CustomPopupWindow mLikePopview; // 赞popupwindow
	private View mLikeView;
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

	private enum Status
	{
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
	private final int complete_info = 1;

	View view = null;
	MenuDialog menuDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exchange_pic_root);

		// Created on the main thread, so anything the worker threads in the satellite menu post
		// here runs on the UI thread. It must exist before the listeners set up below can fire.
		handler = new Handler(this);
		// If the extras are missing, page starts at 1 and ouid falls back to 0.
		page = getIntent().getIntExtra("page", 1);
		ouid = getIntent().getIntExtra("ouid", 0);
		// 初始化UI控件
		initLayout();
		// 初始化popwindow
		initLikePopupWindow();
		initSateMenu();
		// 开始读取数据
		UICore.eventTask(this, this, EXEU_EXCHANGE_PIC_INFO, "", null);

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initLayout()
	{
		topbar_title = (TextView) findViewById(R.id.topbar_title);

		topbar_back = (ImageView) findViewById(R.id.topbar_back);
		topbar_back.setOnClickListener(this);

		topbar_menu = (ImageView) findViewById(R.id.topbar_menu);
		topbar_menu.setVisibility(View.VISIBLE);
		// Top bar menu: item 0 asks to exchange profiles with ouid, item 1 opens the report and
		// delete confirmation.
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
											// A basic info flag of 0 blocks the exchange. The
											// user_baseinfo_notfull message is sent to the handler
											// instead, and doExchange is not called.
											if (loginInfoEntry
													.getBasicinfo_fullfill() == 0) {
												handler.sendEmptyMessage(user_baseinfo_notfull);
												return;
											}

											// 换照 换相册
											doExchange(ouid);

										} else {
											// 换照详情 举报&删除 点扩展 动作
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
				alertDialog.setCanceledOnTouchOutside(true);
				alertDialog.show();

			}
		});

		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.notice_avatar);
		contentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);

		sv = (ScrollView) findViewById(R.id.trymySv);

		rv = (TryRefreshableView) findViewById(R.id.trymyRV);
		// The refresh view needs its footer, footer text and scroll view assigned before it can
		// tell header pulls from footer pulls. The footer text stays hidden until it is used.
		rv.mfooterView = findViewById(R.id.tryrefresh_footer);
		rv.sv = sv;
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		rv.mfooterViewText = (TextView) findViewById(R.id.tryrefresh_footer_text);
		rv.mfooterViewText.setVisibility(View.INVISIBLE);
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
					// page is incremented before the task is queued, so the request for more data
					// sees the next page number. For example, going from page 1 to page 2.
					page++;
					UICore.eventTask(ExchangePicDetailActivity.this,
							ExchangePicDetailActivity.this,
							EXEU_GET_MORE_PIC_INFO, null, null);
				}
			}
		});

	}


	private void initSateMenu()
	{
		SatelliteMenu sm = (SatelliteMenu) findViewById(R.id.menu);
		sm.setVisibility(View.VISIBLE);
		// Item spread follows the screen width from BasicActivity. For example, a width of 720 to
		// 1079 gives a distance of 280, and anything under 480 gives 100.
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

		sm.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener()
		{

			public void eventOccured(int id)
			{
				// Every action waits 500 ms on its own thread before doing anything. Actions that
				// show dialogs post a Runnable to the handler so the dialog is built on the UI
				// thread.
				switch (id) {
				case menu_uploadphoto:
					new Thread()
					{

						@Override
						public void run()
						{
							try {
								sleep(500);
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
								// The login record is read on this worker thread. Only the basic
								// info flag is checked before choosing a friend with type 2.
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
	 * Upload shortcut. Option 0 (public) sends sendType "1" and any other option sends "0". The
	 * editor opens with albumid 0 and the logged-in user's id as ouid.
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
	 * Exchange shortcut. Option 0 picks a friend with choose_friend_type 3 and needs no check.
	 * Option 1 needs a filled basic info flag before it uses type 2; otherwise it sends
	 * user_baseinfo_notfull.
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

}
