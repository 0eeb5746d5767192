package com.veldatra.bottle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.FootPrintsEntry;
import com.veldatra.bottle.domain.FootPrintsInfo;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FootPrintsListActivity extends BasicActivity implements
		BasicUIEvent, Handler.Callback, View.OnClickListener {

	// Attribute
	private CustomListView listView;
	private View loadMoreView;
	private ImageView backView;
	private ImageView moreView;

	private LinearLayout bottomLayout;
	private ImageView avatarView;
	private TextView contentView;
	private TextView btnCount;

	private Handler handler;
	private List<FootPrintsEntry> footPrintsEntries;
	private int visibleLastIndex = 0;
	public int visibleItemCount;
	private FootPrintsListAdapter adapter;
	private String message_content;
	private String message_avatar;
	private final int init_notice_info = 1;
	private final int error = 2;

	private final int user_baseinfo_notfull = 3;
	private final int complete_info = 4;
	private final int more = 7;
	private int page = 1;

	private final int menu_wematch = 106;
	private final int menu_uploadphoto = 105;
	private final int menu_exprofile = 14;
	private final int menu_exphoto = 13;
	private final int menu_gainbt = 12;
	private final int menu_sendbt = 11;
	private int picid;
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newMessageCount;
	private int newNoticeCount;

	private int newMaybeKownCount;
	private int newPicFeedCount;
	private int new_task_count;
	private PushNoticeInfo pushInfo;
	private PushBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice_list);
		handler = new Handler(this);
		picid = getIntent().getIntExtra("picid", 0);
		initWidget();
		initSateMenu();
		UICore.eventTask(this, this, init_notice_info, "", null);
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

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.more_path));
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		moreView = (ImageView) findViewById(R.id.topbar_menu);
		moreView.setOnClickListener(this);

		listView = (CustomListView) findViewById(R.id.notice_list);
		loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.refreshable_list_footer, null);

		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				new Thread() {
					public void run() {
						initFootPrintsList();
					};
				}.start();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (adapter == null) {
					return;
				}
				int itemsLastIndex = adapter.getCount() + 1; // 数据集最后一项的索引
				int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
					loadMoreView.setVisibility(View.VISIBLE);
					page++;
					new Thread() {
						public void run() {
							loadMoreFootPrintsList();
						};
					}.start();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				FootPrintsListActivity.this.listView
						.setFirstVisiableItem(firstVisibleItem);
				FootPrintsListActivity.this.visibleItemCount = visibleItemCount;
				// 计算最后可见索引
				visibleLastIndex = firstVisibleItem + visibleItemCount;
			}

		});

		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		avatarView = (ImageView) findViewById(R.id.notice_avatar);
		contentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);

	}

	private void updateUI() {
		pushNoticeUpdateUI();
		if (footPrintsEntries != null && !footPrintsEntries.isEmpty()) {
			adapter = new FootPrintsListAdapter();
			listView.setAdapter(adapter);
		}
	}

	public class FootPrintsListAdapter extends BaseAdapter {

		public FootPrintsListAdapter() {
		}

		public int getCount() {
			return footPrintsEntries.size();
		}

		public Object getItem(int position) {
			return footPrintsEntries.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View conView = convertView;
			if (conView == null
					|| conView.getId() != R.id.notice_list_item_layout) {
				conView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.notice_list_item, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) conView
						.findViewById(R.id.notice_item_avatar);
				holder.nameView = (TextView) conView
						.findViewById(R.id.notice_item_nameandcontent);
				holder.timeView = (TextView) conView
						.findViewById(R.id.notice_item_time);
				holder.photoView = (ImageView) conView
						.findViewById(R.id.notice_item_photo);
				holder.layout = (RelativeLayout) conView
						.findViewById(R.id.notice_item_photo_layout);

				conView.setTag(holder);
			} else {
				holder = (ViewHolder) conView.getTag();
			}
			final FootPrintsEntry entry = footPrintsEntries.get(position);
			if (entry != null) {
				if (entry.getIsnew() == 1) {
					Drawable drawable = getResources().getDrawable(
							R.drawable.star);
					holder.nameView.setCompoundDrawables(null, null, drawable,
							null);
				}
				imageLoader.displayImage(entry.getFp_avatar(),
						holder.avatarView, Utility.getOptions_big_avatar(),
						Utility.getImageLoadingListenerInstance());
				String name = "<font color=#419AD9>" + TextUtil.htmlEncode(entry.getFp_nickname())
						+ "</font>";
				holder.nameView.setText(Html.fromHtml(name + "&nbsp;"
						+ (entry.getIsnew() == 1 ? "<font color=red>"
								+ entry.getFp_content() + "</font>" : entry
								.getFp_content())));
				holder.timeView.setText(entry.getFp_time());
				holder.avatarView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent spaceIntent = new Intent(
								FootPrintsListActivity.this,
								UserSpaceActivity.class);
						spaceIntent.putExtra("ouid", entry.getFp_uid());
						startActivity(spaceIntent);
					}
				});
			}
			return conView;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		if (v == backView) {
			finish();
		}else if (v == moreView) {
			Intent intent = new Intent(FootPrintsListActivity.this,
					HomeActivity.class);
			intent.putExtra("currentItem", 1);
			startActivity(intent);
			finish();
		} else if (v == bottomLayout) {
			doFeedsAction();
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_notice_info:
			updateUI();
			listView.onRefreshComplete();
			// register the push receiver only once, refreshes arrive here again
			if (receiver == null) {
				receiver = new PushBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("push");
				registerReceiver(receiver, filter);
			}
			break;
		case error:
			onToast((String) msg.obj);
			listView.onRefreshComplete();
			break;

		case user_baseinfo_notfull:
			showChoseMes(getString(R.string.exchange_complete_profile_tips),
					complete_info);
			break;
		case more:
			footPrintsEntries.addAll((List<FootPrintsEntry>) msg.obj);
			adapter.notifyDataSetChanged();
			loadMoreView.setVisibility(View.GONE);
			break;
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {

		case init_notice_info:
			initFootPrintsList();

			break;

		}
	}

	private void initFootPrintsList() {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_footprints_photo.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&count=20");
		url.append("&page=" + page);
		url.append("&picid=" + picid);
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				FootPrintsInfo info = gson.fromJson(result,
						FootPrintsInfo.class);
				if (info.getResults().getAuthok() == 0) {
					Message msg = Message.obtain(handler, error, info
							.getResults().getErrmsg());
					handler.sendMessage(msg);
				} else {
					getPushNotice();
					footPrintsEntries = info.getFootprints_list();
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					pushInfo = table.getPushNoticeInfo(AppContext.getInstance()
							.getLogin_uid());
					if (pushInfo != null) {

						newBottleFeedCount = pushInfo.getNew_btfeed_count();
						newExchangeFeedCount = pushInfo.getNew_exfeed_count();
						newMessageCount = pushInfo.getNew_message_count();
						newNoticeCount = pushInfo.getNew_notice_count();
						newMaybeKownCount = pushInfo.getNew_maybeknow_count();
						newPicFeedCount = pushInfo.getNew_picfeed_count();
						message_content = pushInfo.getMessage_content();
						message_avatar = pushInfo.getMessage_avatar();
						new_task_count = pushInfo.getNew_task_count();
					}
					handler.sendEmptyMessage(init_notice_info);
				}

			} else {
				handler.sendMessage(Message.obtain(handler, error, getString(R.string.error_data)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, getString(R.string.error_data)));
		}
	}
	private void getPushNotice(){
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/push_notice.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				int authok = obj.getJSONObject("results").getInt("authok");
				if (authok == 1) {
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
					table.savePushNoticeInfo(pushInfo, AppContext
							.getInstance().getLogin_uid());
					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadMoreFootPrintsList() {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_footprints_photo.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&count=20");
		url.append("&page=" + page);
		url.append("&picid=" + picid);
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				FootPrintsInfo info = gson.fromJson(result,
						FootPrintsInfo.class);
				if (info.getResults().getAuthok() == 0) {
					Message msg = Message.obtain(handler, error, info
							.getResults().getErrmsg());
					handler.sendMessage(msg);
				} else {
					List<FootPrintsEntry> moreList = info.getFootprints_list();
					handler.sendMessage(Message.obtain(handler, more, moreList));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			String[] items = {
					getString(R.string.menu_upload_photo_public),
					getString(R.string.menu_upload_photo_private)
					};
			MenuDialog dialog = new MenuDialog.Builder(FootPrintsListActivity.this).setTitle(R.string.system_info).setItems(items,
					new DialogInterface.OnClickListener() {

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
									FootPrintsListActivity.this,
									ExpandEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from_type", "upload_photo");
							bundle.putInt("albumid", 0);
							bundle.putInt("ouid", AppContext.getInstance()
									.getLogin_uid());
							bundle.putString("sendType", sendType);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	};

	private Runnable runnableExchange = new Runnable() {
		public void run() {
			String[] items = {
					getString(R.string.exchange_bt_ex_photo),
					getString(R.string.exchange_bt_ex_profile)
					};
			MenuDialog dialog = new MenuDialog.Builder(FootPrintsListActivity.this).setTitle(R.string.system_info).setItems(items,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == 0) {
								Intent exchangeInfoIntent = new Intent(
										FootPrintsListActivity.this,
										ChooseFriendActivity.class);
								exchangeInfoIntent.putExtra(
										"choose_friend_type", 3);
								startActivity(exchangeInfoIntent);
							} else if (which == 1) {

								LoginUserInfoTable userTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = userTable
										.getLoginUserInfo(AppContext
												.getInstance().getLogin_uid());

								if (userEntry.getBasicinfo_fullfill() == 0) {

									handler.sendEmptyMessage(user_baseinfo_notfull);

								} else {
									Intent exchangeFileIntent = new Intent(
											FootPrintsListActivity.this,
											ChooseFriendActivity.class);
									exchangeFileIntent.putExtra(
											"choose_friend_type", 2);
									startActivity(exchangeFileIntent);
								}
							}
						}
					}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	};

	private void initSateMenu() {
		SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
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

		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(menu_uploadphoto,
				R.drawable.menu_uploadphoto));

		items.add(new SatelliteMenuItem(menu_exphoto,
				R.drawable.menu_exphoto));
		items.add(new SatelliteMenuItem(menu_gainbt,
				R.drawable.menu_gainbt));
		
		items.add(new SatelliteMenuItem(menu_sendbt,
				R.drawable.menu_sendbt));
		items.add(new SatelliteMenuItem(menu_wematch,
				R.drawable.menu_wematch));

		menu.addItems(items);
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {

			@Override
			public void eventOccured(int id) {
				switch (id) {
				case menu_sendbt:
					new Thread() {
						public void run() {
							try {
								Thread.sleep(500);
								Intent throwIntent = new Intent(
										FootPrintsListActivity.this,
										ChooseBottleActivity.class);
								throwIntent.putExtra("type", "throw");
								startActivity(throwIntent);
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
								Intent tryIntent = new Intent(
										FootPrintsListActivity.this,
										ChooseBottleActivity.class);
								tryIntent.putExtra("type", "try");
								startActivity(tryIntent);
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
								LoginUserInfoEntry userEntry = userTable
										.getLoginUserInfo(AppContext
												.getInstance().getLogin_uid());

								if (userEntry.getBasicinfo_fullfill() == 0) {

									handler.sendEmptyMessage(user_baseinfo_notfull);

								} else {
									Intent exchangeFileIntent = new Intent(
											FootPrintsListActivity.this,
											ChooseFriendActivity.class);
									exchangeFileIntent.putExtra(
											"choose_friend_type", 2);
									startActivity(exchangeFileIntent);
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
								Intent throwIntent = new Intent(
										FootPrintsListActivity.this,
										ChooseBottleActivity.class);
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

	@Override
	public void sysMesPositiveButtonEvent(int what) {
		if (what == complete_info) {
			Intent intent = new Intent(FootPrintsListActivity.this,
					SettingActivity.class);
			startActivity(intent);
		}
	}

	public void doMessageAction() {
		Context dialogContext = new ContextThemeWrapper(FootPrintsListActivity.this, android.R.style.Theme_Light);
		 String[] items = new String[2];
		if (newNoticeCount > 0) {
			items[0]=newNoticeCount + getString(R.string.bottle_txt_notice_list);
		}else {
			items[0]=getString(R.string.bottle_txt_notice_list);
		}
		if (newMessageCount > 0) {
			items[1]=newMessageCount + getString(R.string.bottle_txt_message_list);
		}else {
			items[1]=getString(R.string.bottle_txt_message_list);
		}
		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(items,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (which == 0) {
							Intent intent = new Intent(FootPrintsListActivity.this, FootPrintsListActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(FootPrintsListActivity.this, MessageListActivity.class);
							startActivity(intent);
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	public void doFeedsAction(){
		Context dialogContext = new ContextThemeWrapper(FootPrintsListActivity.this, android.R.style.Theme_Light);
        final List<String> choices = new ArrayList<String>();
        
		if (newBottleFeedCount > 0) {
			choices.add(newBottleFeedCount+getString(R.string.bottle_txt_new_bottle_feed));
		}
		if (newExchangeFeedCount > 0) {
			choices.add(newExchangeFeedCount+getString(R.string.bottle_txt_new_exchange_feed));
		}
		if(newNoticeCount>0){
			choices.add(newNoticeCount+getString(R.string.bottle_txt_notice_list));
		}
		if (newMessageCount > 0) {
			choices.add(newMessageCount+getString(R.string.bottle_txt_message_list));
		}
		if (newMaybeKownCount > 0) {
			choices.add(newMaybeKownCount+getString(R.string.bottle_txt_new_maybe_kown));
		}
		if (newPicFeedCount>0) {
			choices.add(newPicFeedCount+getString(R.string.photo_txt_new_picfeed));
		}
		if(new_task_count>0){
			choices.add(new_task_count+getString(R.string.task_txt_new));
		}
		final String[] items = choices.toArray(new String[choices.size()]);
		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (items[which].indexOf(getString(R.string.bottle_txt_new_bottle_feed)) != -1) {
							Intent intent=new Intent(FootPrintsListActivity.this,HomeActivity.class);
							BottleFragment.mode=1;
							AppContext.getInstance().setRefreshBottleTimeline(true);
							AppContext.getInstance().setCurrentItem(1);
							startActivity(intent);

						} else if (items[which].indexOf(getString(R.string.bottle_txt_new_exchange_feed)) != -1) {
							Intent intent=new Intent(FootPrintsListActivity.this,HomeActivity.class);
							ExchangeFragment.mode=0;
							AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
							AppContext.getInstance().setCurrentItem(0);
							startActivity(intent);
						} else if (items[which].indexOf(getString(R.string.bottle_txt_notice_list)) != -1) {
							Intent intent=new Intent(FootPrintsListActivity.this,NoticeListActivity.class);							
							startActivity(intent);
						} else if (items[which].indexOf(getString(R.string.bottle_txt_message_list)) != -1) {
							Intent intent=new Intent(FootPrintsListActivity.this,MessageListActivity.class);
							startActivity(intent);
						} else if (items[which].indexOf(getString(R.string.bottle_txt_new_maybe_kown)) != -1) {
							Intent intent=new Intent(FootPrintsListActivity.this,BottleFriendActivity.class);
							intent.putExtra("from_type", 2);
							startActivity(intent);
						}else if (choices.get(which).indexOf(getString(R.string.photo_txt_new_picfeed)) != -1) {
							Intent intent=new Intent(FootPrintsListActivity.this,HomeActivity.class);

							PhotoTimelineFragment.mode=0;
							AppContext.getInstance().setCurrentItem(2);
							AppContext.getInstance().setPhotoTimelineAllRefresh(true);
							startActivity(intent);
						}else if (choices.get(which).indexOf(getString(R.string.task_txt_new)) != -1) {
							Intent intent=new Intent(FootPrintsListActivity.this,TaskActivity.class);
							startActivity(intent);
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	public void pushNoticeUpdateUI() {
		if ((newBottleFeedCount + newExchangeFeedCount + newMessageCount
				+ newNoticeCount + newMaybeKownCount+newPicFeedCount+new_task_count) > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			contentView.setText(message_content);
			btnCount.setText((newBottleFeedCount + newExchangeFeedCount
					+ newMessageCount + newNoticeCount + newMaybeKownCount+newPicFeedCount+new_task_count)
					+ "");

			imageLoader.displayImage(message_avatar,
					avatarView, Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
		} else {
			bottomLayout.setVisibility(View.GONE);
		}

	}

	public static class ViewHolder {
		ImageView avatarView;
		TextView nameView;
		TextView timeView;
		ImageView photoView;
		RelativeLayout layout;
	}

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

	public class PushBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle data = intent.getExtras();
			if (data != null) {
				newBottleFeedCount = data.getInt("bottle_feed_count");
				newExchangeFeedCount = data.getInt("exchange_feed_count");
				newPicFeedCount=data.getInt("new_picfeed_count");
				newMessageCount = data.getInt("message_count");
				newNoticeCount = data.getInt("notice_count");
				message_content = data.getString("message_content");
				message_avatar = data.getString("message_avatar");
				newMaybeKownCount = data.getInt("maybe_kown_count");
				new_task_count=data.getInt("new_task_count");
				pushNoticeUpdateUI();
			}
		}

	}
}
