/*
 * Shows one conversation with another user, whose id arrives as the "ouid" intent extra, together
 * with that user's profile header. Network calls build query URLs, fetch JSON with HttpUtils on a
 * worker thread and post the outcome to a Handler made on the main thread, whose handleMessage is
 * the only place that swaps in data and redraws. The page, messageList, entry and bitmap fields
 * are shared by the loaders, the scroll listener and the adapter. Pull-to-refresh reloads page 1,
 * scrolling to the footer appends the next page, and rows the user sent offer map,
 * location-clearing and delete menus.
 */
package com.veldatra.bottle.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.domain.MessageEntry;
import com.veldatra.bottle.domain.MyMessageInfo;
import com.veldatra.bottle.domain.OUserInfoEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;

/**
 * Handler.Callback receives the worker results; View.OnClickListener serves the top bar, the
 * comment, poke and avatar buttons.
 */
public class ConversationListActivity extends BasicActivity implements Handler.Callback,
		View.OnClickListener {
	private ImageView backView;
    private ImageView moreView;
	private Button commentView;
	private ImageView avatarView;
	private TextView nicknameView;
	private TextView memoView;
	private ImageView sexView;
	private TextView doingView;
	private TextView addressView;
	private Button bt_poke;
	private Bitmap bitmap;
	private CustomListView listView;
	private View loadMoreView;
	/**
	 * Written by onScroll with the count of rows on screen; nothing in this class reads it back.
	 */
	public int visibleItemCount;
	/**
	 * Position just past the last visible row, as firstVisibleItem + visibleItemCount, compared
	 * with the footer position to trigger paging.
	 */
	private int visibleLastIndex = 0;
	/**
	 * Profile of the other user from the last full load; it stays null when the response has no
	 * ouser_info, and updateUI then skips the header fields.
	 */
	private OUserInfoEntry entry;
	/**
	 * Rows the adapter shows. A full load replaces the list; paging appends to it, so it holds
	 * page 1 through page.
	 */
	private List<MessageEntry> messageList;
	private ConversationAdapter adapter;
	private Handler handler;
	/**
	 * Message codes for handleMessage and execute; they share one number space with the EXEU_
	 * constants below, so each must stay distinct.
	 */
	private final int init_conversation_info = 1;
	private final int error = 2;	
	private final int user_baseinfo_notfull = 3;
	private final int complete_info = 4;
	private final int more = 7;
	private final int none = 8;
	private int ouid;

	/**
	 * EXEU_DELETE_LOCATION starts the request in execute, and EXEU_DELETE_PMS_SUCCESS both starts
	 * a message delete in execute and reports a successful one in handleMessage.
	 */
	private static final int EXEU_DELETE_LOCATION_SUCCESS = 101;
	private static final int EXEU_DELETE_LOCATION_FAILED = 102;
	private static final int EXEU_DELETE_LOCATION = 103;
	private static final int EXEU_DELETE_PMS_SUCCESS = 104;
	private static final int EXEU_DELETE_PMS_FAILED = 105;
	
	/**
	 * Page number sent to the server, 1-based; load-more raises it first and the none message
	 * lowers it again when nothing came back.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation_list);
		// Built here on the main thread, so every message posted by the worker threads is handled
		// on the UI thread; it must exist before the first load can post to it.
		handler = new Handler(this);
		// Defaults to 0 when the extra is missing, and that 0 is then sent as ouid in every
		// request.
		ouid = getIntent().getIntExtra("ouid", 0);
		initWidget();
		// The first load runs after initWidget because handling its result touches the list and
		// header views.
		UICore.eventTask(this, this, init_conversation_info, "", null);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initWidget() {
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.more_message));
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		moreView = (ImageView) findViewById(R.id.topbar_menu);
        moreView.setOnClickListener(this);
		commentView = (Button) findViewById(R.id.bt_comment);
		commentView.setOnClickListener(this);
		bt_poke = (Button) findViewById(R.id.bt_poke);
		bt_poke.setOnClickListener(this);
		listView = (CustomListView) findViewById(R.id.notice_list);
		listView.setHeaderDividersEnabled(false);
		loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.refreshable_list_footer, null);
		// Stays hidden until a page request starts and is hidden again by the more or none
		// message.
		loadMoreView.setVisibility(View.GONE);
		listView.addFooterView(loadMoreView);
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				// A pull refresh always restarts from the first page, and the full load replaces
				// messageList instead of appending to it.
				page = 1;
				new Thread() {
					public void run() {
						initConversationInfo();
					}
				}.start();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The code counts one header row before the messages and one footer after them, so
				// with 20 messages lastIndex is 22, which visibleLastIndex reaches when the footer
				// is the last row on screen.
				int itemsLastIndex = adapter.getCount() + 1;
				int lastIndex = itemsLastIndex + 1;
				// Paging fires only when scrolling stops at the footer and more than 10 rows are
				// loaded, so a short first page never asks for page 2.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex && messageList != null && messageList.size() > 10) {
					loadMoreView.setVisibility(View.VISIBLE);
					page++;
					new Thread() {
						public void run() {
							loadMoreConversationInfo();
						}
					}.start();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.setFirstVisiableItem(firstVisibleItem);
				ConversationListActivity.this.visibleItemCount = visibleItemCount;
				// Example: first visible row 12 with 10 rows shown gives 22.
				visibleLastIndex = firstVisibleItem + visibleItemCount;

			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click on the footer row (count + 1) is ignored.
				if(arg2 == adapter.getCount() + 1)
					return;
				// Clicked position minus the header row gives the list index; position 1 maps to
				// messageList.get(0).
				final MessageEntry entry = messageList.get(arg2 - 1);
				// Only rows the logged-in user sent open a menu; clicks on the other user's rows
				// do nothing.
				if(entry.getUid() == AppContext.getInstance().getLogin_uid()){
					// A location counts only when its text is present and both coordinates are
					// non-zero; otherwise the delete-only menu below is shown.
					if(entry.getMessage_location() != null 
							&& entry.getMessage_lat() != 0 
							&& entry.getMessage_lng() != 0){ 
						// A delete_enable of 1 adds the clear-location item as the middle choice,
						// which shifts the index of the delete item from 1 to 2.
						if(entry.getLocation_delete_enable() == 1){
							Context context = new ContextThemeWrapper(ConversationListActivity.this,
								android.R.style.Theme_Light);
							String session_date[] = new String[] {
									getString(R.string.bottle_txt_check_location),
									getString(R.string.bottle_txt_clean_location),
									getString(R.string.delete_pms)};
							MenuDialog dialog = new MenuDialog.Builder(context).setTitle(R.string.system_info).setItems(session_date, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// Three-item menu: 0 opens the map, 1 clears the location, 2
									// asks to confirm deletion.
									if (which == 0) {
										dialog.dismiss();
							 			 Intent	 intent = new Intent(ConversationListActivity.this, MapViewActivity.class);
							 			 intent.putExtra("longitude", entry.getMessage_lng());
							 			 intent.putExtra("latidute", entry.getMessage_lat());
							 			 intent.putExtra("location", entry.getMessage_location());
							 			 startActivity(intent);
									} else if(which == 1){
										// The MessageEntry itself is passed, and execute reads its
										// location objtype and objid from it.
										UICore.eventTask(ConversationListActivity.this, ConversationListActivity.this,
												EXEU_DELETE_LOCATION, "", entry);
									} else{
										MenuDialog.Builder alert = new MenuDialog.Builder(ConversationListActivity.this);
										MenuDialog confirmDialog = alert
												.setTitle(getString(
														R.string.system_info))
												.setMessage(
														getString(R.string.delete_pms))
												.setPositiveButton(
														getString(R.string.confirm_yes),
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog, int which) {
																dialog.dismiss();
																// The pmid travels as an Integer and execute unboxes
																// it; a successful delete reloads the whole
																// conversation.
																UICore.eventTask(ConversationListActivity.this, ConversationListActivity.this,
																		EXEU_DELETE_PMS_SUCCESS, "", entry.getPmid());
															}
														})
												.setNegativeButton(
														getString(R.string.confirm_no),
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														}).create();
										confirmDialog.setCanceledOnTouchOutside(true);
										confirmDialog.show();
									}
								}
							}).create();
							 dialog.setCanceledOnTouchOutside(true);
						     dialog.show();
						} else{
							// Two-item menu with no clearing allowed: 0 opens the map, 1 asks to
							// confirm deletion.
							Context context = new ContextThemeWrapper(ConversationListActivity.this,
									android.R.style.Theme_Light);
								String session_date[] = new String[] {
										getString(R.string.bottle_txt_check_location),
										getString(R.string.delete_pms)};
								MenuDialog dialog = new MenuDialog.Builder(context).setTitle(R.string.system_info).setItems(session_date, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if (which == 0) {
											 Intent	 intent = new Intent(ConversationListActivity.this, MapViewActivity.class);
								 			 intent.putExtra("longitude", entry.getMessage_lng());
								 			 intent.putExtra("latidute", entry.getMessage_lat());
								 			 intent.putExtra("location", entry.getMessage_location());
								 			 startActivity(intent);
										} else if(which == 1){
											MenuDialog.Builder alert = new MenuDialog.Builder(ConversationListActivity.this);
											MenuDialog confirmDialog = alert
													.setTitle(getString(
															R.string.system_info))
													.setMessage(
															getString(R.string.delete_pms))
													.setPositiveButton(
															getString(R.string.confirm_yes),
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog, int which) {
																	dialog.dismiss();
																	UICore.eventTask(ConversationListActivity.this, ConversationListActivity.this,
																			EXEU_DELETE_PMS_SUCCESS, "", entry.getPmid());
																}
															})
													.setNegativeButton(
															getString(R.string.confirm_no),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog, int which) {
																	dialog.dismiss();
																}
															}).create();
											confirmDialog.setCanceledOnTouchOutside(true);
											confirmDialog.show();
										}
									}
								}).create();
								 dialog.setCanceledOnTouchOutside(true);
							     dialog.show();
						}
					} else{
						// Own message without a usable location: the single item always leads to
						// the delete confirmation.
						String session_date[] = new String[] {
								getString(R.string.delete_pms)};
						MenuDialog dialog = new MenuDialog.Builder(ConversationListActivity.this)
						.setTitle(R.string.system_info).setItems(session_date, new DialogInterface.OnClickListener() {
							// The item index is not checked, since only one choice exists.
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								MenuDialog.Builder alert = new MenuDialog.Builder(ConversationListActivity.this);
								MenuDialog confirmDialog = alert
										.setTitle(getString(
												R.string.system_info))
										.setMessage(
												getString(R.string.delete_pms))
										.setPositiveButton(
												getString(R.string.confirm_yes),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog, int which) {
														dialog.dismiss();
														UICore.eventTask(ConversationListActivity.this, ConversationListActivity.this,
																EXEU_DELETE_PMS_SUCCESS, "", entry.getPmid());
													}
												})
										.setNegativeButton(
												getString(R.string.confirm_no),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												}).create();
								confirmDialog.setCanceledOnTouchOutside(true);
								confirmDialog.show();
							}
						}).create();
						 dialog.setCanceledOnTouchOutside(true);
					     dialog.show();
					}
				}
			}
		});

		avatarView = (ImageView) findViewById(R.id.user_space_avatar);
		avatarView.setOnClickListener(this);
		nicknameView = (TextView) findViewById(R.id.user_space_nickname);
		memoView = (TextView) findViewById(R.id.user_space_memo);
		sexView = (ImageView) findViewById(R.id.user_space_sex);
		doingView = (TextView) findViewById(R.id.user_space_doing);
		addressView = (TextView) findViewById(R.id.user_space_address);
	}

	private void updateUI() {
		findViewById(R.id.conversation_layout).setVisibility(View.VISIBLE);
		// With no profile the header fields keep whatever they showed before, but the list below
		// is still rebuilt.
		if (entry != null) {
			nicknameView.setText(entry.getOnickname());
			if (entry.getOsex() == 1)
				sexView.setBackgroundResource(R.drawable.male);
			else if (entry.getOsex() == 2)
				sexView.setBackgroundResource(R.drawable.female);

			// The memo is shown with a leading dash, and is hidden entirely when empty.
			if (TextUtil.notEmpty(entry.getOmemo())) {
				((TextView) findViewById(R.id.user_space_memo))
						.setVisibility(View.VISIBLE);
				memoView.setText("-" + entry.getOmemo());
			} else {
				((TextView) findViewById(R.id.user_space_memo)).setVisibility(View.GONE);
				memoView.setVisibility(View.GONE);
			}
			// The address line appears only when both city and country are non-empty.
			if (TextUtil.notEmpty(entry.getOcity()) && TextUtil.notEmpty(entry.getOcountry())){
				addressView.setVisibility(View.VISIBLE);
				// Language 1 puts the country before the city; for example "country city" instead
				// of "city country".
				if(AppContext.language == 1)
					addressView.setText(new StringBuilder().append(getString(R.string.user_from)).append(entry.getOcountry()).append(" ").append(entry.getOcity()));
				else
					addressView.setText(new StringBuilder().append(getString(R.string.user_from)).append(entry.getOcity()).append(" ").append(entry.getOcountry()));
			}
			else{
				addressView.setVisibility(View.GONE);
			}
			
			// The label is colored black over its full length, then the doing text follows with
			// emoticon codes turned into images by FaceConversionUtil.
			String html = getString(R.string.user_info_doing);
			ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.black));
			SpannableString spanString = new SpannableString(html);
			spanString.setSpan(span, 0, html.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(this, entry.getOdoing());
			// Cleared first because the two parts are appended, and a reused TextView would
			// otherwise keep the earlier text.
			doingView.setText(null);
			doingView.append(spanString);
			doingView.append(spannableString);
			
			if (bitmap != null)
				avatarView.setImageBitmap(bitmap);
		}
		// A new adapter is set on every full load, which also returns the list to its top.
		adapter = new ConversationAdapter();
		listView.setAdapter(adapter);
	}

	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == moreView) {
			// Opens the home screen on its second tab and closes this screen.
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("currentItem", 1);
			startActivity(intent);
			finish();
		} else if (v == commentView) {
			Intent intent = new Intent(this, ExpandEditActivity.class);
			Bundle bundle = new Bundle();
			// This flag makes onResume reload the conversation when the user comes back from the
			// editor, so a newly sent message appears.
			AppContext.getInstance().setCurrentActIsConversationAct(true);
			bundle.putString("from_type", "send_message");
			bundle.putInt("ouid", ouid);
			intent.putExtras(bundle);
			startActivity(intent);	
		} else if (v == bt_poke) {
			Intent intent = new Intent(this, PokeActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("objid", ouid);
			// The poke screen is told which screen to return to by this class's simple name.
			intent.putExtra("return_type", ConversationListActivity.class.getSimpleName());
			startActivity(intent);
		}else if (v == avatarView) {
			Intent intent = new Intent(this, UserSpaceActivity.class);
			intent.putExtra("ouid", ouid);
			startActivity(intent);
		}

	}

	@Override
	public void execute(int action_type, Object data) {
		// Runs the work queued with UICore.eventTask; the data argument must match the action, a
		// MessageEntry for location clearing and an Integer pmid for deletion.
		switch (action_type) {
		case init_conversation_info:
			initConversationInfo();
			break;
		case EXEU_DELETE_LOCATION:
			MessageEntry messageEntry = (MessageEntry) data;
			deleteLocation(String.valueOf(messageEntry.getLocation_objtype()), String.valueOf(messageEntry.getLocation_objid()));
			break;
		case EXEU_DELETE_PMS_SUCCESS:
			int pmid = (Integer)data;
			delete_pms(pmid);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Either flag set by another screen triggers a full reload; each is reset first so the
		// reload happens once per set, and two reloads run if both are set.
		if(AppContext.getInstance().isConversationListActRefresh()){
			AppContext.getInstance().setConversationListActRefresh(false);
			UICore.eventTask(this, this, init_conversation_info, "", null);
		}
		if (AppContext.getInstance().getCurrentActIsConversationAct()) {
			AppContext.getInstance().setCurrentActIsConversationAct(false);
			UICore.eventTask(this, this, init_conversation_info, "", null);
		}
		MobclickAgent.onResume(this);
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_conversation_info:
			MyMessageInfo info = (MyMessageInfo) msg.obj;
			// Header and list are both replaced from the same response before updateUI redraws
			// them.
			entry = info.getOuser_info();
			messageList = info.getMessages_list();
			updateUI();
			// Ends the refresh animation whether the load came from a pull or from eventTask.
			listView.onRefreshComplete();
			break;
		case more:
			// The next page is appended only when a first load has set messageList.
			if (messageList != null)
				messageList.addAll((List<MessageEntry>) msg.obj);
			adapter.notifyDataSetChanged();
			loadMoreView.setVisibility(View.GONE);
			break;
			case none:
				// Nothing came back, so the page number is rolled back and the same page is asked
				// for again on the next scroll to the footer.
				page--;
				loadMoreView.setVisibility(View.GONE);
				break;
		case EXEU_DELETE_LOCATION_SUCCESS:
			// Location cleared: the server's message is shown and the conversation reloads so the
			// row drops its location.
			onToast((String)msg.obj);
			UICore.eventTask(this, this, init_conversation_info, "", null);
			break;
		case EXEU_DELETE_LOCATION_FAILED:
			onToast((String)msg.obj);
			break;
		case EXEU_DELETE_PMS_SUCCESS:
			onToast((String)msg.obj);
			UICore.eventTask(this, this, init_conversation_info, "", null);
			break;
		case EXEU_DELETE_PMS_FAILED:
			onToast((String)msg.obj);
			break;
		// Load errors end the refresh state so the pull indicator does not stay spinning.
		case error:
			onToast((String) msg.obj);
			listView.onRefreshComplete();
			break;
		case user_baseinfo_notfull:
			showChoseMes(getString(R.string.exchange_complete_profile_tips), complete_info);
			break;
		}
		// Returning false lets the Handler fall back to its own handleMessage, which does nothing
		// extra here.
		return false;
	}
	
	private void deleteLocation(String objtype, String objid){
		// Query parameters carry client type, language and the login uid and token, followed by
		// the location's objtype and objid.
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/delete_location.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&objtype=" + objtype);
		url.append("&objid=" + objid);
		ServiceUtils.dout("deleteLocation objtype:" + objtype + " objid:" + objid);
		
		try {
			String result = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("deleteLocation result:" + result);
			
			// The reply must hold a results object with success, errmsg and successmsg; org.json's
			// getInt and getString throw if a key is missing, and that falls into the catch.
			JSONObject re = new JSONObject(result);
			JSONObject resultObj = re.getJSONObject("results");
			int success = resultObj.getInt("success");
			String errmsg = resultObj.getString("errmsg");
			String successmsg = resultObj.getString("successmsg");
			// Only success == 1 counts as done; any other value reports errmsg.
			if(success == 1){
				Message message = handler.obtainMessage(EXEU_DELETE_LOCATION_SUCCESS, successmsg);
				handler.sendMessage(message);
			}else{
				Message message = handler.obtainMessage(EXEU_DELETE_LOCATION_FAILED, errmsg);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception text is shown to the user as the failure message.
			handler.sendMessage(handler.obtainMessage(EXEU_DELETE_LOCATION_FAILED, e.toString()));
		}
	}

	private void delete_pms(int pmid){
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/delete_pms.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		// Same session parameters as the other requests, followed by the message id to delete.
		url.append("&pmid=" + pmid);
		ServiceUtils.dout("delete_pms pmid:" + pmid);
		
		try {
			String result = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("delete_pms result:" + result);
			
			JSONObject re = new JSONObject(result);
			JSONObject resultObj = re.getJSONObject("results");
			int success = resultObj.getInt("success");
			String errmsg = resultObj.getString("errmsg");
			String successmsg = resultObj.getString("successmsg");
			if(success == 1){
				Message message = handler.obtainMessage(EXEU_DELETE_PMS_SUCCESS, successmsg);
				handler.sendMessage(message);
			}else{
				Message message = handler.obtainMessage(EXEU_DELETE_PMS_FAILED, errmsg);
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			// A failed request or parse is only logged, so the user sees no message in that case.
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载聊天
	 */
	private void initConversationInfo() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_mymessageslist.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		// Pages hold up to 20 messages, and the page field picks which one.
		url.append("&count=20");
		url.append("&page="+page);
		try {
			String result = HttpUtils.doGet(url.toString());
			// A null body counts as an error and shows the error_data string.
			if (result != null) {
				Gson gson = new Gson();
				MyMessageInfo info = gson.fromJson(result,
						MyMessageInfo.class);

				// authok == 0 means the session was refused, and the server's errmsg is shown.
				if (info.getResults().getAuthok() == 0) {
					Message msg = Message.obtain(handler, error, info.getResults()
							.getErrmsg());
					handler.sendMessage(msg);
				} else {
					OUserInfoEntry newEntry = info.getOuser_info();
					// The avatar is downloaded here on the worker thread before posting, so
					// updateUI can set the bitmap without network access.
					if(newEntry!=null)
						bitmap = HttpUtils.getBitmapFromUrl(this, newEntry.getOavatar());

					// The whole parsed MyMessageInfo is posted; handleMessage takes both the
					// profile and the list from it.
					handler.sendMessage(Message.obtain(handler, init_conversation_info, info));
				}
			} else {
				handler.sendMessage(Message.obtain(handler, error, getString(R.string.error_data)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
		}
	}
	
	
	/**
	 * 加载更多的聊天
	 */
	private void loadMoreConversationInfo() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_mymessageslist.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		url.append("&count=20");
		url.append("&page="+page);
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				Gson gson = new Gson();
				MyMessageInfo info = gson.fromJson(result, MyMessageInfo.class);
				// A refused session reports an error but does not roll the page back.
				if (info.getResults().getAuthok() == 0) {
					Message msg = Message.obtain(handler, error,info.getResults().getErrmsg());
					handler.sendMessage(msg);
				} else {
					List<MessageEntry> moreList = info.getMessages_list();
					// An empty or missing list means no more messages and sends none, which undoes
					// the page increment.
					if(moreList != null && !moreList.isEmpty()){
						handler.sendMessage(Message.obtain(handler, more, moreList));
					}else{
						handler.sendEmptyMessage(none);
					}
				}
			} else {
				// A null body or a thrown exception is also treated as no more data.
				handler.sendEmptyMessage(none);
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(none);
		}
	}

	public class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows until the first load sets messageList.
			return messageList != null ? messageList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null for an empty or missing list; getView then leaves the row unfilled.
			return messageList != null && messageList.size() > 0 ? messageList
					.get(arg0) : null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A recycled view is reused only if its id is the row layout's id; anything else gets
			// a fresh inflate and a new holder.
			if (view != null
					&& view.getId() == R.id.conversation_list_item_layout)
				holder = (ViewHolder) view.getTag();
			else {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.conversation_list_item, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) view
						.findViewById(R.id.notice_item_avatar);
				holder.nameView = (TextView) view
						.findViewById(R.id.notice_item_nameandcontent);
				holder.timeView = (TextView) view
						.findViewById(R.id.notice_item_timeandlocation);
				holder.contentLayout = (LinearLayout) view
						.findViewById(R.id.notice_item_content_layout);
				holder.rl_bottle_comment_photo = (RelativeLayout) view
						.findViewById(R.id.rl_bottle_comment_photo);
				holder.photo = (ImageView) view
						.findViewById(R.id.feed_comment_pic);
				view.setTag(holder);
			}
			// The row shows the same message object that the click listeners below capture.
			final MessageEntry entry = (MessageEntry) getItem(position);
			if (entry != null) {
				imageLoader.displayImage(entry.getAvatar(), holder.avatarView,
						Utility.getOptions_big_avatar(),
						Utility.getImageLoadingListenerInstance());
				String name = entry.getNickname();
				
				ForegroundColorSpan span;
				// Rows from the logged-in user get the yellow frame and a blue name, rows from the
				// other user a gray frame and a red name.
				if(entry.getUid() == AppContext.getInstance().getLogin_uid()){
					holder.contentLayout.setBackgroundResource(R.drawable.frame_yellow);
					span = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_blue));
				}else{
					holder.contentLayout.setBackgroundResource(R.drawable.frame_gray);
					span = new ForegroundColorSpan(getResources().getColor(R.color.txt_content_red));
				}
				SpannableString spanString = new SpannableString( name);
				spanString.setSpan(span, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				//content.
				SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(ConversationListActivity.this, entry.getContent());
				
				// Cleared first because name, space and content are appended to a possibly
				// recycled view.
				holder.nameView.setText(null);
				holder.nameView.append(spanString);
				holder.nameView.append(" ");
				holder.nameView.append(spannableString);
				
				// Each part gets its marker only when present; time "10:05" with location "Park"
				// shows "#10:05 @Park", and both empty leave a single space.
				String time = !TextUtils.isEmpty(entry.getMessage_time()) ? "#"
						+ entry.getMessage_time() : "";
			
				String location = !TextUtils.isEmpty(entry
						.getMessage_location()) ? "@"
						+ entry.getMessage_location() : "";
					
				// The combined text goes through Html.fromHtml, so tags inside the time or
				// location strings are rendered as markup.
				holder.timeView.setText(Html.fromHtml(time + " " + location));
					
				// The location text opens the same menus as a row click; unlike the row click, it
				// does not check who sent the message or whether the coordinates are non-zero.
				if(!TextUtils.isEmpty(location)){
					holder.timeView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// delete_enable 1 gives three items (map, clear, delete); otherwise
							// two (map, delete), with the same index mapping as the row menus.
							if(entry.getLocation_delete_enable() == 1){
								Context context = new ContextThemeWrapper(ConversationListActivity.this,
									android.R.style.Theme_Light);
								String session_date[] = new String[] {
										getString(R.string.bottle_txt_check_location),
										getString(R.string.bottle_txt_clean_location),
										getString(R.string.delete_pms)};
								MenuDialog.Builder builder = new  MenuDialog.Builder(context);
								MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(session_date, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										if (which == 0) {
											dialog.dismiss();
								 			 Intent	 intent = new Intent(ConversationListActivity.this, MapViewActivity.class);
								 			 intent.putExtra("longitude", entry.getMessage_lng());
								 			 intent.putExtra("latidute", entry.getMessage_lat());
								 			 intent.putExtra("location", entry.getMessage_location());
								 			 startActivity(intent);
										} else if(which == 1){
											UICore.eventTask(ConversationListActivity.this, ConversationListActivity.this,
													EXEU_DELETE_LOCATION, "",entry);
										} else{
											MenuDialog.Builder alert = new MenuDialog.Builder(ConversationListActivity.this);
											MenuDialog confirmDialog = alert
													.setTitle(getString(
															R.string.system_info))
													.setMessage(
															getString(R.string.delete_pms))
													.setPositiveButton(
															getString(R.string.confirm_yes),
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog, int which) {
																	dialog.dismiss();
																	UICore.eventTask(ConversationListActivity.this, ConversationListActivity.this,
																			EXEU_DELETE_PMS_SUCCESS, "", entry.getPmid());
																}
															})
													.setNegativeButton(
															getString(R.string.confirm_no),
															new DialogInterface.OnClickListener() {
																public void onClick(
																		DialogInterface dialog, int which) {
																	dialog.dismiss();
																}
															}).create();
											confirmDialog.setCanceledOnTouchOutside(true);
											confirmDialog.show();
										}
									}
								}).create();
								 dialog.setCanceledOnTouchOutside(true);
							     dialog.show();
							} else{
								Context context = new ContextThemeWrapper(ConversationListActivity.this,
										android.R.style.Theme_Light);
									String session_date[] = new String[] {
											getString(R.string.bottle_txt_check_location),
											getString(R.string.delete_pms)};
									MenuDialog.Builder builder = new  MenuDialog.Builder(context);
									MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(session_date, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											if (which == 0) {
												 Intent	 intent = new Intent(ConversationListActivity.this, MapViewActivity.class);
									 			 intent.putExtra("longitude", entry.getMessage_lng());
									 			 intent.putExtra("latidute", entry.getMessage_lat());
									 			 intent.putExtra("location", entry.getMessage_location());
									 			 startActivity(intent);
											} else if(which == 1){
												MenuDialog.Builder alert = new MenuDialog.Builder(ConversationListActivity.this);
												MenuDialog confirmDialog = alert
														.setTitle(getString(
																R.string.system_info))
														.setMessage(
																getString(R.string.delete_pms))
														.setPositiveButton(
																getString(R.string.confirm_yes),
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog, int which) {
																		dialog.dismiss();
																		UICore.eventTask(ConversationListActivity.this, ConversationListActivity.this,
																				EXEU_DELETE_PMS_SUCCESS, "", entry.getPmid());
																	}
																})
														.setNegativeButton(
																getString(R.string.confirm_no),
																new DialogInterface.OnClickListener() {
																	public void onClick(
																			DialogInterface dialog, int which) {
																		dialog.dismiss();
																	}
																}).create();
												confirmDialog.setCanceledOnTouchOutside(true);
												confirmDialog.show();
											}
										}
									}).create();
									 dialog.setCanceledOnTouchOutside(true);
								     dialog.show();
							}
						}
					});
				} else {
					// a recycled row may still carry the listener of a message with a location
					holder.timeView.setOnClickListener(null);
				}
				// A poke picture takes precedence over a message picture; only one is shown per
				// row.
				if(!TextUtils.isEmpty(entry
						.getMsg_pokepic())){
					holder.rl_bottle_comment_photo.setVisibility(View.VISIBLE);
					// Poke pictures use a transparent background, while message pictures get the
					// photo frame.
					holder.rl_bottle_comment_photo.setBackgroundResource(R.drawable.transparent_none);
					imageLoader.displayImage(entry.getMsg_pokepic(), holder.photo,
							Utility.getOptions_pic(),
							Utility.getImageLoadingListenerInstance());
					holder.photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// No thumbnail bytes are sent for a poke picture; the full-screen view
							// gets only its URL.
							byte[] tempBytes = null;
		                	Intent intent = new Intent(ConversationListActivity.this, TranslucentActivity.class);
							intent.putExtra("thumbnail", tempBytes);
							intent.putExtra("pic_big", entry.getMsg_pokepic());
							startActivity(intent);
							overridePendingTransition(R.anim.popup_enter,R.anim.popup_exit);
						}
					});
				}else if(!TextUtils.isEmpty(entry
						.getMsg_pic())){
					holder.rl_bottle_comment_photo.setVisibility(View.VISIBLE);
					holder.rl_bottle_comment_photo.setBackgroundResource(R.drawable.photo_wrapper);
					imageLoader.displayImage(entry.getMsg_pic(), holder.photo,
							Utility.getOptions_pic(),
							Utility.getImageLoadingListenerInstance());
					holder.photo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							byte[] tempBytes = null;
							// The thumbnail bytes come from the image loader's memory cache; if
							// that fails they stay null and the detail screen still gets the large
							// image URL.
							try{
								tempBytes = ServiceUtils.BitmapTobytes(ServiceUtils.cachedBitmap(imageLoader.getMemoryCache(), entry.getMsg_pic()));
							}catch(Exception e){
								e.printStackTrace();
							}
							Intent intent = new Intent(ConversationListActivity.this, PhotoDetailActivity.class);
							intent.putExtra("pic_big", entry.getMsg_pic_big());
							intent.putExtra("thumbnail", tempBytes);
							startActivity(intent);
						}
					});
				}else{
					// Rows without any picture hide the photo area, so a recycled row does not
					// show an old image.
					holder.rl_bottle_comment_photo.setVisibility(View.GONE);
				}
			
			}
			return view;
		}
	}

	/**
	 * Plain list adapter over a fixed array of titles, one row per entry.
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
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view != null)
				holder = (ViewHolder) view.getTag();
			else {
				view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.menu_list_item, null);
				holder = new ViewHolder();
				holder.tv_poke_title = (TextView) view
						.findViewById(R.id.tv_menu_title);
				view.setTag(holder);
			}

			// The first row is highlighted with a blue background and white text; every other row
			// uses the plain background and black text.
			if (position == 0) {
				holder.tv_poke_title
						.setBackgroundResource(R.drawable.menulistbg_blue);
				holder.tv_poke_title.setTextColor(getResources().getColor(
						android.R.color.white));
			} else {
				holder.tv_poke_title.setBackgroundResource(R.drawable.menulistbg);
				holder.tv_poke_title.setTextColor(getResources().getColor(android.R.color.black));
			}
			holder.tv_poke_title.setText(titleList[position]);
			return view;
		}

		/**
		 * Separate holder for menu rows; it shadows the outer ViewHolder inside MenuAdapter.
		 */
		public class ViewHolder {
			TextView tv_poke_title;
		}
	}

	/**
	 * Caches the row's child views on the row via setTag, so recycled rows skip the findViewById
	 * lookups.
	 */
	public static class ViewHolder {
		ImageView avatarView;
		TextView nameView;
		TextView timeView;
		LinearLayout contentLayout;
		public RelativeLayout rl_bottle_comment_photo;
		public ImageView photo;
	}

	@Override
	public void sysMesPositiveButtonEvent(int what) {
		if (what == complete_info) {
			Intent intent = new Intent(this,SettingActivity.class); 
			startActivity(intent);
		}
	}
}
