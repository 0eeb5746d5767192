package com.veldatra.bottle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.AbsListView;
import android.widget.AdapterView;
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
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.MessageEntry;
import com.veldatra.bottle.domain.MessageInfo;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageListActivity  extends BasicActivity implements Handler.Callback,
		View.OnClickListener
{
	private final int	init_message_info			= 1;

	private final int	error						= 2;
	private final int	user_baseinfo_notfull		= 3;
	private final int	complete_info				= 4;
	private final int	more						= 5;
	private final int	refresh						= 6;
	private final int	more_failed					= 7;

	private final int	menu_wematch				= 16;
	private final int	menu_uploadphoto			= 15;
	private final int	menu_exprofile				= 14;
	private final int	menu_exphoto				= 13;
	private final int	menu_gainbt					= 12;
	private final int	menu_sendbt					= 11;
	
	private ImageView	backView;
	private ImageView	moreView;
	private TextView	btnCount;
	private TextView	contentView;
	private CustomListView	listView;
	private ImageView	avatarView;
	private LinearLayout	bottomLayout;
	private View		loadMoreView;

	private int			page	= 1;
	private boolean		loadingMore	= false;
	private boolean		hasMore	= true;

	private Handler	handler;

	private List<MessageEntry>	messageList;
	public int	visibleItemCount;
	private int	visibleLastIndex	= 0;

	private MessageAdapter	adapter;
	private PushBroadcastReceiver	receiver;

	private PushNoticeInfo	pushInfo;
	/**
	 * 未读漂流瓶反馈
	 */
	private int newBottleFeedCount;
	
	/**
	 * 未读交友反馈
	 */
	private int newExchangeFeedCount;
	
	/**
	 * 未读图片互动反馈
	 */
	private int newPicFeedCount;
	
	/**
	 * 未读留言消息
	 */
	private int newMessageCount;
	
	/**
	 * 未读系统通知
	 */
	private int newNoticeCount;
	
	/**
	 * 查看未知陌生人
	 */
	private int newMaybeKownCount;

	/**
	 * 未读任务
	 */
	private int new_task_count;
	
	private String			message_content;
	private String			message_avatar;

	private String from;
	
	@Override
	protected void onCreate(Bundle paramBundle)
	{
		super.onCreate(paramBundle);
		setContentView(R.layout.message_list);
		handler = new Handler(this);
		from = getIntent().getStringExtra("from");

		initWidget();
		initSateMenu();
		UICore.eventTask(this, this, init_message_info, "", null);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initWidget()
	{
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.more_message));

		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);

		moreView = (ImageView) findViewById(R.id.topbar_menu);
		moreView.setOnClickListener(this);

		listView = (CustomListView) findViewById(R.id.notice_list);
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.refreshable_list_footer, null);
		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		listView.setonRefreshListener(new CustomListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				page = 1;
				hasMore = true;
				(new Thread()
				{
					public void run()
					{
						MessageListActivity.this.refresh();
					}
				}).start();
			}

		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				if(adapter == null)
				{
					return;
				}
				int itemsLastIndex = adapter.getCount() + 1;
				int lastIndex = itemsLastIndex + 1; // 计算最后列表元素ID
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex
						&& !loadingMore && hasMore)
				{
					loadingMore = true;
					loadMoreView.setVisibility(View.VISIBLE);
					page++;
					(new Thread()
					{
						public void run()
						{
							MessageListActivity.this.loadMoreMessageInfo();
						}
					}).start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount)
			{
				listView.setFirstVisiableItem(firstVisibleItem);
				MessageListActivity.this.visibleItemCount = visibleItemCount;
				visibleLastIndex = firstVisibleItem + visibleItemCount;

			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if(position == adapter.getCount() + 1)
				{
					return;
				}
				Intent intent = new Intent(MessageListActivity.this, ConversationListActivity.class);
				intent.putExtra("ouid", messageList.get(position - 1).getUid());
				startActivity(intent);
			}

		});

		bottomLayout = (LinearLayout) findViewById(R.id.notice_bottom_layout);
		bottomLayout.setOnClickListener(this);
		
		avatarView = (ImageView) findViewById(R.id.notice_avatar);
		contentView = (TextView) findViewById(R.id.notice_text);
		btnCount = (TextView) findViewById(R.id.notice_number);
	}

	private void updateUI()
	{
		pushNoticeUpdateUI();
		
		if(messageList == null || messageList.isEmpty())
		{
			return;
		}

		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v)
	{
		if(v == backView)
		{
			if(!TextUtils.isEmpty(from)){
				AppContext.getInstance().setMessageListActivity(true);
			}
			finish();
		}
		else if(v == moreView)
		{
			Intent intent = new Intent(this,HomeActivity.class);
			intent.putExtra("currentItem", 1);
			startActivity(intent);
			finish();
		}
		else if(v == bottomLayout)
		{
			doFeedsAction();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(!TextUtils.isEmpty(from)){
				AppContext.getInstance().setMessageListActivity(true);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch(msg.what)
		{
			case init_message_info:
				updateUI();
				receiver = new PushBroadcastReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction("push");
				registerReceiver(receiver, filter);
				break;
			case more:
				@SuppressWarnings("unchecked")
				List<MessageEntry> moreList = (List<MessageEntry>) msg.obj;
				if(moreList != null && !moreList.isEmpty())
				{
					messageList.addAll(moreList);
				}
				else
				{
					hasMore = false;
				}
				adapter.notifyDataSetChanged();
				loadMoreView.setVisibility(View.GONE);
				loadingMore = false;
				break;
			case more_failed:
				page--;
				loadMoreView.setVisibility(View.GONE);
				loadingMore = false;
				break;
			case error:
				onToast((String) msg.obj);
				break;
			case user_baseinfo_notfull:
				showChoseMes(getString(R.string.exchange_complete_profile_tips), complete_info);
				break;
			case refresh:
				if(adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
				else
				{
					updateUI();
				}
				listView.onRefreshComplete();
				break;
		}
		return false;
	}

	@Override
	public void execute(int mes, Object obj)
	{
		switch(mes)
		{
			case init_message_info:
				initMessageInfo();
				break;
		}
	}

	private void initMessageInfo()
	{
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_mymessage_sessionslist.json");
		url.append("?clitype=" + 2);
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&count=" + 20);
		url.append("&page=" + page);
		try
		{
			String result = HttpUtils.doGet(url.toString());
			if(result != null)
			{
				Gson gson = new Gson();
				MessageInfo info = gson.fromJson(result, MessageInfo.class);
				if(info.getResults().getAuthok() == 0)
				{
					Message msg = Message.obtain(handler, error, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				}
				else
				{
					getPushNotice();
					messageList = info.getMessage_sessions_list();
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					pushInfo = table.getPushNoticeInfo(AppContext.getInstance().getLogin_uid());
					if(pushInfo != null)
					{
						newBottleFeedCount = pushInfo.getNew_btfeed_count();
						newExchangeFeedCount = pushInfo.getNew_exfeed_count();
						newPicFeedCount = pushInfo.getNew_picfeed_count();
						newMessageCount = pushInfo.getNew_message_count();
						newNoticeCount = pushInfo.getNew_notice_count();
						newMaybeKownCount = pushInfo.getNew_maybeknow_count();
						message_content = pushInfo.getMessage_content();
						message_avatar = pushInfo.getMessage_avatar();
						new_task_count = pushInfo.getNew_task_count();
					}

					handler.sendEmptyMessage(init_message_info);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void getPushNotice()
	{
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/push_notice.json");
		url.append("?clitype=" + 2);
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());

		try
		{
			String result = HttpUtils.doGet(url.toString());
			if(result != null)
			{
				JSONObject obj = new JSONObject(result);
				if(obj.getJSONObject("results").getInt("authok") == 1)
				{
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
					table.savePushNoticeInfo(pushInfo, AppContext.getInstance().getLogin_uid());
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void refresh()
	{
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_mymessage_sessionslist.json");
		url.append("?clitype=" + 2);
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&count=" + 20);
		url.append("&page=" + page);
		try
		{
			String result = HttpUtils.doGet(url.toString());
			if(result != null)
			{
				Gson gson = new Gson();
				MessageInfo info = gson.fromJson(result, MessageInfo.class);
				if(info.getResults().getAuthok() == 0)
				{
					Message msg = Message.obtain(handler, error, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				}
				else
				{
					messageList = info.getMessage_sessions_list();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			handler.sendEmptyMessage(refresh);
		}
	}

	private void loadMoreMessageInfo()
	{
		boolean loaded = false;
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_mymessage_sessionslist.json");
		url.append("?clitype=" + 2);
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&count=" + 20);
		url.append("&page=" + page);
		try
		{
			String result = HttpUtils.doGet(url.toString());
			if(result != null)
			{
				Gson gson = new Gson();
				MessageInfo info = gson.fromJson(result, MessageInfo.class);
				if(info.getResults().getAuthok() == 0)
				{
					Message msg = Message.obtain(handler, error, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				}
				else
				{
					List<MessageEntry> moreList = info.getMessage_sessions_list();
					Message msg = Message.obtain(handler, more, moreList);
					handler.sendMessage(msg);
					loaded = true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		if(!loaded)
		{
			handler.sendEmptyMessage(more_failed);
		}
	}

	public class MessageAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return messageList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			if(convertView != null && convertView.getId() == R.id.message_list_item_layout)
			{
				holder = (ViewHolder) convertView.getTag();
			}
			else
			{
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.message_list_item, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView.findViewById(R.id.notice_item_avatar);
				holder.nameView = (TextView) convertView.findViewById(R.id.notice_item_name);
				holder.timeView = (TextView) convertView.findViewById(R.id.notice_item_time);
				holder.contentView = (TextView) convertView.findViewById(R.id.notice_item_content);
				holder.rl_msg_content_photo = (RelativeLayout) convertView.findViewById(R.id.rl_msg_content_photo);
				holder.photo = (ImageView) convertView.findViewById(R.id.photo);
				convertView.setTag(holder);
			}

			final MessageEntry entry = messageList.get(position);
			if(entry != null)
			{

				imageLoader.displayImage(entry.getAvatar(), holder.avatarView, Utility.getOptions_big_avatar(),
						Utility.getImageLoadingListenerInstance());
				holder.nameView.setText(entry.getNickname());
				holder.timeView.setText(entry.getMessage_time());
				if(entry.getIsnew() == 1)
				{
					holder.timeView.setCompoundDrawablesWithIntrinsicBounds(null, null,
							getResources().getDrawable(R.drawable.star), null);
				}
				else
				{
					holder.timeView.setCompoundDrawables(null, null, null, null);
				}
				
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(MessageListActivity.this, entry.getContent());
				holder.contentView.setText(null);
				holder.contentView.append(spannableString);
				if(entry.getIsnew() == 1)
				{
					holder.contentView.setTextColor(getResources().getColor(R.color.txt_content_red));
				}
				else
				{
					holder.contentView.setTextColor(getResources().getColor(R.color.black));
				}

				holder.avatarView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent spaceIntent = new Intent(MessageListActivity.this, UserSpaceActivity.class);
						spaceIntent.putExtra("ouid", entry.getUid());
						startActivity(spaceIntent);
					}
				});
				
				if(!TextUtils.isEmpty(entry.getMsg_pic())){
					
					holder.rl_msg_content_photo.setVisibility(View.VISIBLE);
					holder.rl_msg_content_photo.setBackgroundResource(R.drawable.photo_wrapper);
					imageLoader.displayImage(entry.getMsg_pic(), holder.photo, Utility.getOptions_pic(),
							Utility.getImageLoadingListenerInstance());
					holder.photo.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							byte[] tempBytes = null;
							try
							{
								tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), entry.getMsg_pic()));
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							Intent bigPicIntent = new Intent(MessageListActivity.this, PhotoDetailActivity.class);
							bigPicIntent.putExtra("pic_big", entry.getMsg_pic_big());
							bigPicIntent.putExtra("thumbnail", tempBytes);
							startActivity(bigPicIntent);
						}
					});
				}else if(!TextUtils.isEmpty(entry.getMsg_pokepic())){
					
					holder.rl_msg_content_photo.setVisibility(View.VISIBLE);
					holder.rl_msg_content_photo.setBackgroundResource(R.drawable.transparent_none);
					
					imageLoader.displayImage(entry.getMsg_pokepic(), holder.photo, Utility.getOptions_pic(),
							Utility.getImageLoadingListenerInstance());
					holder.photo.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							byte[] tempBytes = null;
							try
							{
								tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), entry.getMsg_pokepic()));
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							Intent intent = new Intent(MessageListActivity.this, TranslucentActivity.class);
							intent.putExtra("thumbnail", tempBytes);
							intent.putExtra("pic_big", entry.getMsg_pokepic());
							startActivity(intent);
							overridePendingTransition(R.anim.popup_enter, R.anim.popup_exit);
						}
					});
				}else{
					holder.rl_msg_content_photo.setVisibility(View.GONE);
				}

			}

			return convertView;
		}

	}

	public static class ViewHolder
	{
		ImageView avatarView;
		TextView nameView;
		TextView timeView;
		TextView contentView;
		public RelativeLayout rl_msg_content_photo;
		public ImageView photo;
	}

	private void initSateMenu()
	{
		SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
		// 设置卫星按键的距离中心按钮的位置
		if(CanvasWidth >= 1080)
		{ // 分辨率大于等于1080
			menu.setSatelliteDistance(380);
		}
		else if(CanvasWidth >= 720)
		{ // 分辨率大于等于720
			menu.setSatelliteDistance(280);
		}
		else if(CanvasWidth >= 480)
		{ // 分辨率大于等于480
			menu.setSatelliteDistance(200);
		}
		else
		{
			menu.setSatelliteDistance(100);
		}
		menu.setVisibility(View.VISIBLE);
		List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
		items.add(new SatelliteMenuItem(menu_uploadphoto, R.drawable.menu_uploadphoto));
		items.add(new SatelliteMenuItem(menu_exphoto, R.drawable.menu_exphoto));
		items.add(new SatelliteMenuItem(menu_gainbt, R.drawable.menu_gainbt));
		items.add(new SatelliteMenuItem(menu_sendbt, R.drawable.menu_sendbt));
		items.add(new SatelliteMenuItem(menu_wematch, R.drawable.menu_wematch));
		menu.addItems(items);
		menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener()
		{
			@Override
			public void eventOccured(int id)
			{
				switch(id)
				{
					case menu_uploadphoto: // 我传照片
						new Thread()
						{
							public void run()
							{
								try
								{
									Thread.sleep(500);
									handler.post(runnable);
								}
								catch(InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case menu_exphoto: // 我要交换照片
						new Thread()
						{
							public void run()
							{
								try
								{
									Thread.sleep(500);
									handler.post(runnableExchange);
								}
								catch(InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case menu_exprofile: // 交换资料
						new Thread()
						{
							public void run()
							{
								try
								{
									Thread.sleep(500);
									LoginUserInfoTable userTable = new LoginUserInfoTable();
									LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
									if(userEntry.getBasicinfo_fullfill() == 0)
									{
										handler.sendEmptyMessage(user_baseinfo_notfull);
									}
									else
									{
										Intent exchangeFileIntent = new Intent(MessageListActivity.this, ChooseFriendActivity.class);
										exchangeFileIntent.putExtra("choose_friend_type", 2);
										startActivity(exchangeFileIntent);
									}
								}
								catch(InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case menu_gainbt: // 捞瓶子
						new Thread()
						{
							public void run()
							{
								try
								{
									Thread.sleep(500);
									Intent tryIntent = new Intent(MessageListActivity.this, ChooseBottleActivity.class);
									tryIntent.putExtra("type", "try");
									startActivity(tryIntent);
								}
								catch(InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case menu_sendbt: // 扔瓶子
						new Thread()
						{
							public void run()
							{
								try
								{
									Thread.sleep(500);
									Intent throwIntent = new Intent(MessageListActivity.this, ChooseBottleActivity.class);
									throwIntent.putExtra("type", "throw");
									startActivity(throwIntent);
								}
								catch(InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}.start();
						break;
					case menu_wematch: // 配对
						new Thread()
						{
							public void run()
							{
								try
								{
									Thread.sleep(500);
									Intent throwIntent = new Intent(MessageListActivity.this, ChooseBottleActivity.class);
									throwIntent.putExtra("type", "match");
									startActivity(throwIntent);
								}
								catch(InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}.start();
						break;
				}
			}
		});
	}

	private Runnable	runnable	= new Runnable()
									{
										@Override
										public void run()
										{
											String[] choseItems = { getString(R.string.menu_upload_photo_public),
													getString(R.string.menu_upload_photo_private)};
											MenuDialog dialog = new MenuDialog.Builder(MessageListActivity.this)
													.setTitle(R.string.system_info)
													.setItems(choseItems, new DialogInterface.OnClickListener()
													{
														@Override
														public void onClick(DialogInterface dialog, int which)
														{
															dialog.dismiss();
															String sendType = "0";
															if(which == 0)
															{
																sendType = "1";
															}
															Intent intent = new Intent(MessageListActivity.this, ExpandEditActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("from_type", "upload_photo");
															bundle.putInt("albumid", 0);
															bundle.putInt("ouid", AppContext.getInstance().getLogin_uid());
															bundle.putString("sendType", sendType);
															intent.putExtras(bundle);
															startActivity(intent);
														}
													}).create();
											dialog.setCanceledOnTouchOutside(true);
											dialog.show();
										}
									};

	private Runnable	runnableExchange	= new Runnable()
											{
												@Override
												public void run()
												{
													String[] choseItems = { getString(R.string.exchange_bt_ex_photo), getString(R.string.exchange_bt_ex_profile)};
													MenuDialog dialog = new MenuDialog.Builder(MessageListActivity.this)
															.setTitle(R.string.system_info)
															.setItems(choseItems, new DialogInterface.OnClickListener()
															{
																@Override
																public void onClick(DialogInterface dialog, int which)
																{
																	dialog.dismiss();
																	if(which == 0)
																	{
																		// 跳转到我的朋友列表选择朋友
																		Intent exchangeInfoIntent = new Intent(MessageListActivity.this, ChooseFriendActivity.class);
																		exchangeInfoIntent.putExtra("choose_friend_type", 3);
																		startActivity(exchangeInfoIntent);
																	}
																	else if(which == 1)
																	{
																		// 留资料
																		LoginUserInfoTable userTable = new LoginUserInfoTable();
																		LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
																		if(userEntry.getBasicinfo_fullfill() == 0)
																		{
																			handler.sendEmptyMessage(user_baseinfo_notfull);
																		}
																		else
																		{
																			Intent exchangeFileIntent = new Intent(MessageListActivity.this, ChooseFriendActivity.class);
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

	@Override
	public void sysMesPositiveButtonEvent(int what)
	{
		if(what == complete_info)
		{
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		}
	}

	public void doMessageAction()
	{
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		String[] choseItems = new String[2];
		if(newNoticeCount > 0)
		{
			choseItems[0] = newNoticeCount + getString(R.string.bottle_txt_notice_list);
		}
		else
		{
			choseItems[0] = getString(R.string.bottle_txt_notice_list);
		}

		if(newMessageCount > 0)
		{
			choseItems[1] = newMessageCount + getString(R.string.bottle_txt_message_list);
		}
		else
		{
			choseItems[1] = getString(R.string.bottle_txt_message_list);
		}

		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
				.setItems(choseItems, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if(which == 0)
						{
							Intent intent = new Intent(MessageListActivity.this, NoticeListActivity.class);
							startActivity(intent);
						}
						else
						{
							Intent intent = new Intent(MessageListActivity.this, MessageListActivity.class);
							startActivity(intent);
						}
					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	public void doFeedsAction()
	{
		Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		final List<String> choseList = new ArrayList<String>();
		if(newBottleFeedCount > 0)
		{
			choseList.add(newBottleFeedCount +getString(R.string.bottle_txt_new_bottle_feed));
		}
		
		if(newExchangeFeedCount > 0)
		{
			choseList.add(newExchangeFeedCount+getString(R.string.bottle_txt_new_exchange_feed));
		}
		
		if(newNoticeCount > 0)
		{
			choseList.add(newNoticeCount + getString(R.string.bottle_txt_notice_list));
		}
		
		if(newMessageCount > 0)
		{
			choseList.add(newMessageCount + getString(R.string.bottle_txt_message_list));
		}
		
		if(newMaybeKownCount > 0)
		{
			choseList.add(newMaybeKownCount+getString(R.string.bottle_txt_new_maybe_kown));
		}
		
		if(newPicFeedCount > 0)
		{
			choseList.add(newPicFeedCount+getString(R.string.photo_txt_new_picfeed));
		}
		
		if(new_task_count > 0)
		{
			choseList.add(new_task_count+getString(R.string.task_txt_new));
		}
		
		final String[] items = new String[choseList.size()];
		choseList.toArray(items);
		
		MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
				.setItems(items, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Intent intent;
						if(items[which].indexOf(getString(R.string.bottle_txt_new_bottle_feed)) != -1){
							intent = new Intent(MessageListActivity.this,HomeActivity.class);
							BottleFragment.mode = 1;
							AppContext.getInstance().setRefreshBottleTimeline(true);
							AppContext.getInstance().setCurrentItem(1);
							startActivity(intent);
						}else if(items[which].indexOf(getString(R.string.bottle_txt_new_exchange_feed)) != -1){
							intent = new Intent(MessageListActivity.this,HomeActivity.class);
							ExchangeFragment.mode = 0;
							AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
							AppContext.getInstance().setCurrentItem(0);
							startActivity(intent);
						}else if(items[which].indexOf(getString(R.string.bottle_txt_notice_list))!=-1){
							intent = new Intent(MessageListActivity.this,NoticeListActivity.class);
							startActivity(intent);
						}else if(items[which].indexOf(getString(R.string.bottle_txt_message_list))!=-1){
							intent = new Intent(MessageListActivity.this,MessageListActivity.class);
							startActivity(intent);
						}else if(items[which].indexOf(getString(R.string.bottle_txt_new_maybe_kown))!=-1){
							intent = new Intent(MessageListActivity.this,BottleFriendActivity.class);
							intent.putExtra("from_type", 2);
							startActivity(intent);
						}else if(choseList.get(which).indexOf(getString(R.string.photo_txt_new_picfeed))!=-1){
							intent = new Intent(MessageListActivity.this,HomeActivity.class);
							PhotoTimelineFragment.mode = 0;
							AppContext.getInstance().setCurrentItem(2);
							AppContext.getInstance().setPhotoTimelineAllRefresh(true);
							startActivity(intent);
						}else if(choseList.get(which).indexOf(getString(R.string.task_txt_new))!=-1){
							intent = new Intent(MessageListActivity.this,TaskActivity.class);
							startActivity(intent);
						}

					}
				}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	public void pushNoticeUpdateUI()
	{
		if(newBottleFeedCount+newExchangeFeedCount+newMessageCount+newNoticeCount+newMaybeKownCount+newPicFeedCount+new_task_count> 0)
		{
			bottomLayout.setVisibility(View.VISIBLE);
			contentView.setText(message_content);
			btnCount.setText(newBottleFeedCount+newExchangeFeedCount+newMessageCount+newNoticeCount+newMaybeKownCount+newPicFeedCount+new_task_count + "");
			imageLoader.displayImage(message_avatar, avatarView, Utility.getOptions_big_avatar(),
					Utility.getImageLoadingListenerInstance());
		}
		else
		{
			bottomLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try
		{
			if(receiver != null)
			{
				unregisterReceiver(receiver);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public class PushBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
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
