/*
 * Lets the user pick friends from a server-supplied list, either to forward a bottle or photo or
 * to start a profile or photo exchange, depending on the integer "choose_friend_type" extra.
 * onCreate maps that type to listType, exchange_type and select_mode, which then shape every
 * get_selectusers request. Network calls run off the UI thread and report back as Messages to
 * handleMessage, which rebuilds the list, appends pages, shows no-data tips or toasts. friendList
 * is shared by the fetch methods, the adapter and the confirm click, and page is the paging
 * cursor: it goes up on scroll-to-end and is reset to 1 on refresh or group change.
 */
package com.veldatra.bottle.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LanguageConfigTable;
import com.veldatra.bottle.domain.FriendEntry;
import com.veldatra.bottle.domain.GroupFriendEntry;
import com.veldatra.bottle.domain.InitFriendInfo;
import com.veldatra.bottle.domain.LanguageConfig;
import com.veldatra.bottle.domain.ShowtipsEntry;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.StringUtil;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own background-task target (execute), click listener and Handler callback, so one
 * set of integer codes drives both the worker side and the UI side.
 */
public class ChooseFriendActivity extends BasicActivity implements BasicUIEvent,
		View.OnClickListener, Handler.Callback {

	/**
	 * Used only as a prefix when the get_has_exs response is dumped through ServiceUtils.dout.
	 */
	private static final String TAG = ChooseFriendActivity.class
			.getSimpleName();

	private ImageView backView;
	private ImageButton confirmView;
	private TextView titleView;

	/**
	 * Index 0 holds the "all groups" label and index i holds friendGroupList.get(i - 1), so a list
	 * of 3 groups gives a 4-entry array and dialog choice 2 maps to the second group.
	 */
	private String[] groupNames;
	private TextView groupNameView;
	/**
	 * groupItem is the position in groupNames shown in the group label; groupId is the value sent
	 * as groupid: -1 for types 4 and 5 until a choice is made, 0 for "all groups", otherwise the
	 * chosen group's id.
	 */
	private int groupItem;
	private int groupId;
	private List<GroupFriendEntry> friendGroupList;
	private LinearLayout friendGroupLayout;

	private CustomListView listView;
	private List<FriendEntry> friendList;
	private FriendAdapter adapter;
	/**
	 * Shared field reassigned on every getView call; it only holds the holder of the row currently
	 * being bound.
	 */
	private ViewHolder holder;

	/**
	 * Both belong to the footer row and are assigned only when the adapter inflates that footer,
	 * so they stay null until the list has been shown once.
	 */
	private TextView loadMoreView;
	private ProgressBar progressBar;

	/**
	 * Last visible position as computed in onScroll; compared with the footer's position to decide
	 * when to load the next page.
	 */
	private int lastItem;

	private int picid, pic_uid;

	/**
	 * listType 0 asks for the grouped friend list (groupid is sent), 1 asks for the exchange list
	 * (exchange_type is sent); select_mode goes to the server and, for type 5, also decides what
	 * confirm does.
	 */
	private int chooseFriendType, listType, exchange_type, select_mode,
			bottleId;
	/**
	 * Target user id sent as ouid to get_has_exs and passed on to the exchange screens opened from
	 * its result.
	 */
	private int ouid;
	private ShowtipsEntry show_config;
	/**
	 * Message codes shared by execute and handleMessage; init_friend_info, load_more_datas,
	 * init_has_exs and recommend_photo each mean "start this task" in execute and "show this
	 * result" in handleMessage.
	 */
	private final int init_friend_info = 0x1;

	private final int init_friend_info_error = 0x2;
	private final int load_more_datas = 0x3;
	private final int init_has_exs = 0x4;
	private final int init_has_exs_error = 0x5;
	private final int refresh_friend = 0x6;
	private final int init_friend_myfriend_no_data = 0x7;
	private final int init_friend_btfriend_no_data = 0x8;
	private final int recommend_photo = 0x9;
	private final int error = 10;

	/**
	 * One-based page number; count is the page size sent with every list request.
	 */
	private int page = 1;
	private int count = 20;
	private Handler handler;
	/**
	 * Passed through to ExpandEditActivity; getStringExtra yields null when the extra is missing,
	 * and that null is forwarded as is.
	 */
	private String return_type = "";

	// 无数据提示
	private RelativeLayout mNoDataTipsLayout;
	private TextView mNoDataTipsText1;
	private TextView mNoDataTipsText2;
	private Button mNoDataTipsButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created in onCreate, so it is tied to the main thread's Looper and handleMessage runs
		// where views may be changed, whichever thread sends the message.
		handler = new Handler(this);
		setContentView(R.layout.choose_friend);

		// Each extra defaults to 0 when absent; a type outside 1 to 5 matches no branch below and
		// leaves listType and select_mode at 0.
		chooseFriendType = getIntent().getIntExtra("choose_friend_type", 0);
		picid = getIntent().getIntExtra("picid", 0);
		pic_uid = getIntent().getIntExtra("pic_uid", 0);
		bottleId = getIntent().getIntExtra("bttype_id", 0);
		return_type = getIntent().getStringExtra("return_type");

		// Type 1 is a plain selectable list with group picker, types 2 and 3 are exchange lists
		// without group picker, types 4 and 5 are grouped lists for forwarding, starting from
		// groupId -1.
		if (chooseFriendType == 1) {
			listType = 0;
		} else if (chooseFriendType == 2) {// 申请交换资料
			listType = 1;
			exchange_type = 1;
			select_mode = 0;
		} else if (chooseFriendType == 3) {// 申请交换照片
			listType = 1;
			exchange_type = 0;
			select_mode = 0;
		} else if (chooseFriendType == 4) {// 转发瓶子
			listType = 0;
			select_mode = 1;
			groupId = -1;
		} else if (chooseFriendType == 5) {// 转发照片
			listType = 0;
			select_mode = 0;
			groupId = -1;
			// For type 5 the caller's select_mode extra replaces the 0 set just above; select_mode
			// 1 makes confirm post a photo recommendation instead of opening the editor.
			select_mode = getIntent().getIntExtra("select_mode", 0);
		}

		// initWidget has to come first because setUIbyType changes the visibility of views it
		// looks up; only then is the first page requested through execute.
		initWidget();
		setUIbyType();
		UICore.eventTask(this, this, init_friend_info, "", null);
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
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);

		confirmView = (ImageButton) findViewById(R.id.topbar_confirm);
		confirmView.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.topbar_title);
		titleView.setText(getString(R.string.choose_friend_select));

		friendGroupLayout = (LinearLayout) findViewById(R.id.choose_friend_layout);
		friendGroupLayout.setOnClickListener(this);

		groupNameView = (TextView) findViewById(R.id.choose_friend_group_name);

		listView = (CustomListView) findViewById(R.id.choose_friend_list);
		listView.setonRefreshListener(new CustomListView.OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Pull-to-refresh restarts at the first page; initFriendInfo replaces friendList
				// and the adapter rather than appending.
				page = 1;
				UICore.eventTask(ChooseFriendActivity.this,
						ChooseFriendActivity.this, init_friend_info, null,
						null);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Fires only once scrolling has stopped with the footer as the last visible row;
				// e.g. firstVisibleItem 5 and 9 visible rows give lastItem 12, which matches a
				// 12-friend list whose getCount() is 13.
				if (adapter != null && lastItem == (adapter.getCount() - 1)
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The page is advanced before the request; loadMore steps it back if the
					// request throws, so the same page is asked for next time.
					page += 1;

					progressBar.setVisibility(View.VISIBLE);
					loadMoreView.setText(getString(R.string.load_more));

					// Runs on a plain new thread rather than through UICore.eventTask; the result
					// still returns through handler.
					new Thread() {
						@Override
						public void run() {

							loadMore();
						}
					}.start();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Stores the last visible position minus two, the value the idle check above
				// compares against.
				lastItem = firstVisibleItem - 2 + visibleItemCount;
			}
		});
		// Type 1 gets no row-tap handling; rows act only through their buttons and the confirm
		// button.
		if (chooseFriendType != 1) {
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Row positions are offset by one against friendList here, so position - 1
					// picks the entry, and a position equal to getCount() is left alone as the
					// footer.
					if (position != adapter.getCount()) {
						final FriendEntry entry = friendList.get(position - 1);
						// Only button_mode 5 rows react to a row tap: they open the editor to
						// forward the picture to that one friend and close this screen.
						if (entry.getButton_mode() == 5) {
							Intent intent = new Intent(ChooseFriendActivity.this,
									ExpandEditActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from_type", "forwardpic_picex");
							bundle.putInt("picid", picid);
							bundle.putInt("pic_uid", pic_uid);
							bundle.putInt("fuid", entry.getUid());
							bundle.putString("return_type", return_type);
							intent.putExtras(bundle);
							startActivity(intent);
							finish();
						}
					}

				}
			});
		}
		// 无数据提示
		mNoDataTipsLayout = (RelativeLayout) findViewById(R.id.rl_nodata_tip);
		mNoDataTipsText1 = (TextView) findViewById(R.id.tv_nodata_tips);
		mNoDataTipsText2 = (TextView) findViewById(R.id.tv_nodata_tips_2);
		mNoDataTipsButton = (Button) findViewById(R.id.bt_nodata_try);
	}

	private void setUIbyType() {
		// The confirm button is shown for the multi-select types 1, 4 and 5 and hidden for the
		// exchange types 2 and 3, where each row's own button acts.
		if (chooseFriendType == 1) {
			confirmView.setVisibility(View.VISIBLE);
		} else if (chooseFriendType == 2) {
			confirmView.setVisibility(View.GONE);
		} else if (chooseFriendType == 4) {
			confirmView.setVisibility(View.VISIBLE);
		} else if (chooseFriendType == 3) {
			confirmView.setVisibility(View.GONE);
		} else if (chooseFriendType == 5) {
			confirmView.setVisibility(View.VISIBLE);
		}

		// The group picker exists only for the grouped list, whose requests carry groupid.
		if (listType == 0) {
			friendGroupLayout.setVisibility(View.VISIBLE);
		} else {
			friendGroupLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backView) {
			finish();
		} else if (v == confirmView) {
			// Uids and nicknames are added in the same loop, so index i of both arrays refers to
			// the same friend.
			List<Integer> friendUids = new ArrayList<Integer>();
			List<String> friendNicknames = new ArrayList<String>();

			// A list that was never loaded counts as empty, which ends in the "nothing selected"
			// toast below.
			for (FriendEntry entry : friendList != null ? friendList
					: new ArrayList<FriendEntry>()) {
				if (entry.isSelected()) {
					friendUids.add(entry.getUid());
					friendNicknames.add(entry.getNickname());
				}
			}

			if (friendUids.isEmpty()) {
				onToast(getString(R.string.choose_friend_no_selected));
				return;
			}

			int[] uids = new int[friendUids.size()];
			for (int i = 0; i < friendUids.size(); i++) {

				uids[i] = friendUids.get(i);
			}
			String[] nicknames = new String[friendNicknames.size()];
			friendNicknames.toArray(nicknames);

			Intent intent = new Intent(ChooseFriendActivity.this,
					ExpandEditActivity.class);
			Bundle extras = new Bundle();
			String fuids = StringUtil.intArraysToString(uids);
			// Type 4 forwards the bottle with its bttype_id, type 5 forwards the picture with its
			// picid; type 1 reaches ExpandEditActivity with no from_type.
			if (chooseFriendType == 4) {
				extras.putString("from_type", "forward_bt");
				extras.putInt("bttype_id", bottleId);
			} else if (chooseFriendType == 5) {
				extras.putString("from_type", "forward_photo");
				extras.putInt("picid", picid);

				// With select_mode 1 the editor is skipped: the uid string is posted to
				// recommend_photo on a worker, and the reply toasts and closes the screen.
				if (select_mode == 1) {
					UICore.eventTask(this, this, recommend_photo, "", fuids);
					return;
				}

			}

			extras.putString("return_type", return_type);
			int end = fuids.length();
			fuids = fuids.substring(0, end);
			extras.putString("fuids", fuids);
			extras.putStringArray("nicknames", nicknames);
			intent.putExtras(extras);
			startActivity(intent);

			finish();
		} else if (v == friendGroupLayout) {
			doSelectGroupAction();
		}
	}

	@Override
	public void execute(int mes, Object obj) {

		switch (mes) {
		case init_friend_info:
			initFriendInfo();
			break;
		case load_more_datas:
			loadMore();

			break;
		case init_has_exs:
			getHasExs();
			break;
		case recommend_photo:
			recommendPhoto(obj.toString());
			break;
		default:
			break;
		}
	}

	private void updateUI() {
		// The adapter is rebuilt only for a non-empty list; empty results are handled by the
		// no-data messages instead.
		if (friendList != null && !friendList.isEmpty()) {
			adapter = new FriendAdapter();
			listView.setAdapter(adapter);
		}
		// Only type 1 refreshes the group label here; a group choice in the dialog sets the label
		// itself.
		if (chooseFriendType == 1
				&& groupNames != null && groupNames.length > 0) {
			groupNameView.setText("(" + groupNames[groupItem] + ")");
		}

		// show_config comes from the latest response; its text is appended to the settings-tips
		// string in the tips bar, or the bar is hidden when it is absent.
		if (show_config.getShow_config() != null) {
			findViewById(R.id.choose_friend_tips_layout).setVisibility(
					View.VISIBLE);
			TextView tv = (TextView) findViewById(R.id.tv_profile_tips);
			tv.setText(getString(R.string.throw_bottle_setting_tips)
					+ show_config.getShow_config());

		} else {

			findViewById(R.id.choose_friend_tips_layout).setVisibility(
					View.GONE);
		}
		// Ends the pull-to-refresh indicator whether or not new rows arrived.
		listView.onRefreshComplete();
	}

	private void initFriendInfo() {
		// The query string is built by plain concatenation with no URL encoding, in the same shape
		// loadMore uses.
		String url = "https://203.0.113.10/openapi/get_selectusers.json";
		StringBuffer buffer = new StringBuffer(url);

		buffer.append("?clitype=2");
		buffer.append("&language=" + AppContext.language);

		buffer.append("&login_uid="
				+ AppContext.getInstance().getLogin_uid());
		buffer.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		buffer.append("&list_type=" + listType);
		buffer.append("&count=" + count);
		buffer.append("&page=" + page);
		if (listType == 1) {
			buffer.append("&exchange_type=" + exchange_type);
		}
		if (listType == 0) {
			buffer.append("&groupid=" + groupId);
		}
		buffer.append("&select_mode=" + select_mode);
		try {
			String result = HttpUtils.doGet(buffer.toString());
			Gson gson = new Gson();
			InitFriendInfo friendGson = gson.fromJson(result,
					InitFriendInfo.class);
			// show_config is taken before the auth check, so even a rejected response replaces it.
			show_config = friendGson.getShow_config();
			int authok = friendGson.getResults().getAuthok();

			// authok 0 means the server refused the request; its errmsg is shown as a toast and
			// the list is left unchanged.
			if (authok == 0) {
				String errmsg = friendGson.getResults().getErrmsg();

				Message msg = Message.obtain(handler, init_friend_info_error,
						errmsg);
				handler.sendMessage(msg);

			} else {

				friendList = friendGson.getUsers_list();
				friendGroupList = friendGson.getGroups_list();
				// When no groups come back, groupNames keeps its previous array; either way the
				// same list or no-data message follows.
				if (friendGroupList != null && !friendGroupList.isEmpty()) {
					groupNames = new String[friendGroupList.size() + 1];

					groupNames[0] = getString(R.string.choose_friend_allgroups);
					for (int i = 1; i < friendGroupList.size() + 1; i++) {

						groupNames[i] = friendGroupList.get(i - 1)
								.getGroupname();
					}

					if (friendList != null && !friendList.isEmpty()) {
						handler.sendEmptyMessage(init_friend_info);
					} else {

						// The empty-list message picks friend tips for the grouped list and
						// bottle-friend tips for the exchange list.
						if (listType == 0) {
							handler.sendEmptyMessage(init_friend_myfriend_no_data);
						} else {
							handler.sendEmptyMessage(init_friend_btfriend_no_data);
						}

					}
				} else {

					if (friendList != null && !friendList.isEmpty()) {
						handler.sendEmptyMessage(init_friend_info);
					} else {

						if (listType == 0) {
							handler.sendEmptyMessage(init_friend_myfriend_no_data);
						} else {
							handler.sendEmptyMessage(init_friend_btfriend_no_data);
						}
					}

				}

			}

		} catch (Exception e) {

			// Network, null-body and parse failures all end here and become an error message
			// carrying the exception text, which toasts and stops the refresh indicator.
			e.printStackTrace();
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
		}
	}

	/**
	 * Posts the selected uids as a form; a null body sends no message, so the screen stays open.
	 */
	private void recommendPhoto(String fuids) {
		String url = "https://203.0.113.10/openapi/recommend_photo.json";

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext
				.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance()
				.getLogin_token());
		paramsMap.put("picid", String.valueOf(picid));
		paramsMap.put("fuids", fuids);
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result != null) {
				JSONObject resultObj = new JSONObject(result)
						.getJSONObject("results");

				// Success and failure both reuse the recommend_photo code, so handleMessage toasts
				// the server's text and closes the screen either way.
				if (resultObj.getInt("success") == 1) {
					Message msg = Message.obtain(handler, recommend_photo,
							resultObj.get("successmsg"));
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain(handler, recommend_photo,
							resultObj.get("errmsg"));
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			// Failures here are only printed; the user gets no toast.
			e.printStackTrace();
		}
	}

	/**
	 * Same request as initFriendInfo, but page has already been advanced by the scroll listener
	 * and the reply only carries rows to append.
	 */
	private void loadMore() {
		String url = "https://203.0.113.10/openapi/get_selectusers.json";
		StringBuffer buffer = new StringBuffer(url);

		buffer.append("?clitype=2");
		buffer.append("&language=" + AppContext.language);

		buffer.append("&login_uid="
				+ AppContext.getInstance().getLogin_uid());
		buffer.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		buffer.append("&list_type=" + listType);
		buffer.append("&count=" + count);
		buffer.append("&page=" + page);
		if (listType == 1) {
			buffer.append("&exchange_type=" + exchange_type);
		}
		if (listType == 0) {
			buffer.append("&groupid=" + groupId);
		}
		buffer.append("&select_mode=" + select_mode);
		try {
			String result = HttpUtils.doGet(buffer.toString());
			Gson gson = new Gson();
			InitFriendInfo friendGson = gson.fromJson(result,
					InitFriendInfo.class);
			show_config = friendGson.getShow_config();
			int authok = friendGson.getResults().getAuthok();
			if (authok == 0) {
				String errmsg = friendGson.getResults().getErrmsg();

				Message msg = Message.obtain(handler, init_friend_info_error,
						errmsg);
				handler.sendMessage(msg);
			} else {
				// users_list may be null on the last page; handleMessage then skips the append but
				// still resets the footer.
				List<FriendEntry> moreDatas = friendGson.getUsers_list();
				handler.sendMessage(Message.obtain(handler, load_more_datas,
						moreDatas));
			}

		} catch (Exception e) {

			e.printStackTrace();
			// Undoes the page step made before the request so a retry fetches the same page.
			page -= 1;
			handler.sendMessage(Message.obtain(handler, error, e.toString()));
		}
	}

	/**
	 * Asks whether an exchange with ouid already exists: type 2 checks has_infoexs, type 3
	 * has_picexs; 1 opens the detail screen straight from this worker, anything else sends
	 * init_has_exs to open the editor.
	 */
	private void getHasExs() {
		String url = "https://203.0.113.10/openapi/get_has_exs.json";
		StringBuffer buffer = new StringBuffer(url);

		buffer.append("?clitype=2");
		buffer.append("&language=" + AppContext.language);

		buffer.append("&login_uid="
				+ AppContext.getInstance().getLogin_uid());
		buffer.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		buffer.append("&ouid=" + ouid);

		try {
			String result = HttpUtils.doGet(buffer.toString());
			ServiceUtils.dout(TAG + ":" + result);
			if (result != null) {
				JSONObject object = new JSONObject(result);
				JSONObject resultObj = object
						.getJSONObject("results");

				int authok = resultObj.getInt("authok");
				if (authok == 0) {
					String errmsg = resultObj.getString("errmsg");

					Message msg = Message.obtain(handler,
							init_has_exs_error, errmsg);
					handler.sendMessage(msg);
				} else {

					JSONObject hasExsObj = object.getJSONObject("has_exs");
					// Other types read nothing from has_exs and send no message.
					if (chooseFriendType == 2) {
						int has_infoexs = hasExsObj.getInt("has_infoexs");
						if (has_infoexs == 1) {
							Intent intent = new Intent(
									ChooseFriendActivity.this,
									ExchangeInfoDetailActivity.class);
							intent.putExtra("ouid", ouid);
							startActivity(intent);

						} else {

							handler.sendEmptyMessage(init_has_exs);
						}

					} else if (chooseFriendType == 3) {
						int has_picexs = hasExsObj.getInt("has_picexs");
						if (has_picexs == 1) {
							Intent intent = new Intent(
									ChooseFriendActivity.this,
									ExchangePicDetailActivity.class);
							intent.putExtra("ouid", ouid);
							startActivity(intent);

						} else {

							handler.sendEmptyMessage(init_has_exs);
						}
					}

				}

			}

		} catch (Exception e) {

			// Failures are only printed, so nothing visible happens.
			e.printStackTrace();
		}
	}

	private void doSelectGroupAction() {
		// Wrapping the activity in a light theme gives the dialog that theme no matter which theme
		// the activity uses.
		Context dialogContext = new ContextThemeWrapper(
				ChooseFriendActivity.this, android.R.style.Theme_Light);
		MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext);
		MenuDialog dialog = builder
				.setTitle(getString(R.string.choose_friend_select_group))
				.setItems(groupNames, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();

						groupItem = which;
						// A new group always starts from the first page.
						page = 1;
						// Choice 0 is "all groups" and sends groupid 0; any other choice is offset
						// by one, e.g. choice 2 uses friendGroupList.get(1).
						if (which != 0) {
							groupId = friendGroupList.get(which - 1)
									.getGroupid();
						} else {
							groupId = 0;
						}

						groupNameView.setText("(" + groupNames[groupItem] + ")");

						UICore.eventTask(ChooseFriendActivity.this,
								ChooseFriendActivity.this, init_friend_info, "",
								null);

					}
				}).create();

		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Reads friendList directly, so appending to it and calling notifyDataSetChanged is enough to
	 * show more rows.
	 */
	public class FriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			// One extra row for the footer: 20 friends give 21 rows, the last being the load-more
			// footer.
			return friendList == null ? 0 : friendList.size() + 1;
		}

		@Override
		public Object getItem(int position) {

			return friendList == null ? null : friendList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The footer is inflated fresh each time and its progress and text views are stored in
			// activity fields for the scroll listener and handleMessage.
			if (position == getCount() - 1) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.listfooter_more, null);
				progressBar = (ProgressBar) convertView
						.findViewById(R.id.pull_to_refresh_progress);
				loadMoreView = (TextView) convertView
						.findViewById(R.id.load_more);
			} else {

				// A recycled view is reused only when it is a friend row, because the footer can
				// be handed back for a friend position.
				if (convertView != null
						&& convertView.getId() == R.id.choose_friend_listitem_layout) {

					holder = (ViewHolder) convertView.getTag();
				} else {

					holder = new ViewHolder();
					convertView = LayoutInflater.from(getApplicationContext())
							.inflate(R.layout.choose_friend_listitem, null);
					holder.avatar = (ImageView) convertView
							.findViewById(R.id.choose_friend_listitem_avatar);
					holder.nickname = (TextView) convertView
							.findViewById(R.id.choose_friend_listitem_nickname);
					holder.mSex = (ImageView) convertView.findViewById(R.id.bt_sex);
					holder.memo = (TextView) convertView
							.findViewById(R.id.choose_friend_listitem_memo);
					holder.address = (TextView) convertView
							.findViewById(R.id.choose_friend_listitem_address);
					holder.mood = (TextView) convertView
							.findViewById(R.id.choose_friend_listitem_mood);
					holder.isSelected = (Button) convertView
							.findViewById(R.id.choose_friend_listitem_isselected);
					convertView.setTag(holder);
				}

				// Held final so the listeners below capture this row's entry; they are set again
				// on every bind, so a recycled view never acts on an earlier row.
				final FriendEntry entry = friendList.get(position);
				if (entry != null) {
					holder.nickname.setText(entry.getNickname());

					int sex_res = entry.getSex() == 1 ? R.drawable.male
							: R.drawable.female;
					holder.mSex.setBackgroundResource(sex_res);

					holder.memo.setText(entry.getMemo());

					// The black-coloured label comes first, then the doing text with emoticons
					// converted; setText(null) clears text left by a recycled view before the
					// appends.
					if (!TextUtils.isEmpty(entry.getDoing())) {
						String commentTips = getString(R.string.user_info_doing);
						ForegroundColorSpan span = new ForegroundColorSpan(
								getResources().getColor(R.color.black));
						SpannableString spanString = new SpannableString(
								commentTips);
						spanString.setSpan(span, 0, commentTips.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						SpannableString spannableString = FaceConversionUtil
								.getInstace().getExpressionString(
										ChooseFriendActivity.this,
										entry.getDoing());
						holder.mood.setVisibility(View.VISIBLE);
						holder.mood.setText(null);
						holder.mood.append(spanString);
						holder.mood.append(spannableString);

					} else {

						holder.mood.setVisibility(View.GONE);
					}

					if (entry.getCountry() != null
							&& !entry.getCountry().equals("")) {
						// Language 1 shows country then city, other languages city then country,
						// both after the "from" label.
						if (AppContext.language == 1) {
							holder.address.setText(getString(R.string.user_from)
									+ entry.getCountry() + "," + entry.getCity());
						} else {
							holder.address.setText(getString(R.string.user_from)
									+ entry.getCity() + "," + entry.getCountry());
						}
					} else {
						holder.address.setText("");
					}

					imageLoader.displayImage(entry.getAvatar(), holder.avatar,
							Utility.getOptions_big_avatar(),
							Utility.getImageLoadingListenerInstance());

					// Modes 0 and 1 show the photo-exchange label (blue and red), 2 and 3 the
					// profile-exchange label, 4 a select toggle drawn from isSelected, and 5 hides
					// the button because row taps handle it.
					if (entry.getButton_mode() == 0) {
						holder.isSelected
								.setBackgroundResource(R.drawable.btn_blue_try);
						holder.isSelected
								.setText(getString(R.string.exchange_bt_ex_photo));
						holder.isSelected.setVisibility(View.VISIBLE);
						holder.isSelected.setPadding(5, 5, 5, 5);
					} else if (entry.getButton_mode() == 1) {
						holder.isSelected
								.setBackgroundResource(R.drawable.btn_red_try);
						holder.isSelected
								.setText(getString(R.string.exchange_bt_ex_photo));
						holder.isSelected.setVisibility(View.VISIBLE);
						holder.isSelected.setPadding(5, 5, 5, 5);
					} else if (entry.getButton_mode() == 2) {
						holder.isSelected
								.setBackgroundResource(R.drawable.btn_blue_try);
						holder.isSelected
								.setText(getString(R.string.exchange_bt_ex_profile));
						holder.isSelected.setVisibility(View.VISIBLE);
						holder.isSelected.setPadding(5, 5, 5, 5);
					} else if (entry.getButton_mode() == 3) {
						holder.isSelected
								.setBackgroundResource(R.drawable.btn_red_try);
						holder.isSelected
								.setText(getString(R.string.exchange_bt_ex_profile));
						holder.isSelected.setVisibility(View.VISIBLE);
						holder.isSelected.setPadding(5, 5, 5, 5);
					} else if (entry.getButton_mode() == 4) {
						holder.isSelected.setVisibility(View.VISIBLE);
						if (entry.isSelected()) {
							holder.isSelected
									.setBackgroundResource(R.drawable.select_red);
						} else {

							holder.isSelected
									.setBackgroundResource(R.drawable.select_gray);
						}
					} else if (entry.getButton_mode() == 5) {
						holder.isSelected.setVisibility(View.GONE);
					}

				}
				holder.isSelected.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Mode 0 opens the photo exchange detail, 1 starts a photo exchange
						// request and closes, 2 opens the profile exchange detail, 3 starts a
						// profile exchange reply and closes, and 4 toggles selection.
						if (entry.getButton_mode() == 0) {
							Intent intent = new Intent(
									ChooseFriendActivity.this,
									ExchangePicDetailActivity.class);
							intent.putExtra("ouid", entry.getUid());
							intent.putExtra("page", 1);
							startActivity(intent);
						} else if (entry.getButton_mode() == 1) {
							Intent intentPhoto = new Intent(
									ChooseFriendActivity.this,
									ExpandEditActivity.class);
							Bundle bundlePhoto = new Bundle();
							bundlePhoto.putString("from_type", "apply_picex");
							bundlePhoto.putInt("ouid", entry.getUid());
							intentPhoto.putExtras(bundlePhoto);
							startActivity(intentPhoto);

							finish();
						} else if (entry.getButton_mode() == 2) {
							Intent intent = new Intent(
									ChooseFriendActivity.this,
									ExchangeInfoDetailActivity.class);
							intent.putExtra("ouid", entry.getUid());
							intent.putExtra("page", 1);
							startActivity(intent);
						} else if (entry.getButton_mode() == 3) {
							Intent intentProfile = new Intent(
									ChooseFriendActivity.this,
									ExpandEditActivity.class);
							Bundle bundleProfile = new Bundle();
							bundleProfile.putString("from_type", "reply_infoex");
							bundleProfile.putInt("ouid", entry.getUid());
							bundleProfile.putString("reply_infoex_type", "apply");
							intentProfile.putExtras(bundleProfile);
							startActivity(intentProfile);

							finish();

						} else if (entry.getButton_mode() == 4) {
							// Flipping the flag on the entry is what confirm reads later; the
							// background is swapped at once so the row need not be rebound.
							Button button = (Button) v;

							if (entry.isSelected()) {
								button.setBackgroundResource(R.drawable.select_gray);
								entry.setSelected(false);
							} else {
								button.setBackgroundResource(R.drawable.select_red);
								entry.setSelected(true);
							}
						}

					}
				});

				holder.avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The avatar opens the user's space only when the server marked it
						// clickable with avatar_click 1.
						if (entry.getAvatar_click() == 1) {
							Intent intent = new Intent(
									ChooseFriendActivity.this,
									UserSpaceActivity.class);
							intent.putExtra("ouid", entry.getUid());
							startActivity(intent);
						}

					}
				});

			}

			return convertView;
		}
	}

	/**
	 * Cached on each friend row via setTag so the subviews are looked up once per inflated row.
	 */
	public static class ViewHolder {

		ImageView avatar;
		TextView nickname;
		TextView memo;
		TextView address;
		TextView mood;
		Button isSelected;
		public ImageView mSex;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the hardware back key clears these two AppContext flags; the top-bar back button
		// calls finish() without touching them.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AppContext.getInstance().isFromExchangeTimeToChangeFriend()) {
				AppContext.getInstance().setFromExchangeTimeToChangeFriend(
						false);
			}
			if (AppContext.getInstance().isFromExchangeTime()) {
				AppContext.getInstance().setFromExchangeTime(false);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Runs on the main thread for every code the workers send; any exception while handling is
		// printed and swallowed.
		try {
			LanguageConfig languageCon;
			switch (msg.what) {
			case init_friend_info:
				mNoDataTipsLayout.setVisibility(View.GONE);
				updateUI();
				break;
			case init_friend_info_error:
				onToast((String) msg.obj);
				break;
			case load_more_datas:
				// A null page appends nothing but still refreshes the adapter and resets the
				// footer to its idle text.
				if (msg.obj != null) {
					friendList.addAll((List<FriendEntry>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.GONE);
				loadMoreView.setText(getString(R.string.more_data));
				break;
			case init_has_exs:

				// With no existing exchange, type 2 opens the editor as a profile exchange reply
				// and type 3 as a photo exchange request, closing this screen either way.
				if (chooseFriendType == 2) {
					Intent intent = new Intent(ChooseFriendActivity.this,
							ExpandEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from_type", "reply_infoex");
					bundle.putInt("ouid", ouid);
					bundle.putString("reply_infoex_type", "apply");
					bundle.putInt("ouid", ouid);
					intent.putExtras(bundle);
					startActivity(intent);

					finish();
				} else if (chooseFriendType == 3) {
					Intent intent = new Intent(ChooseFriendActivity.this,
							ExpandEditActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("from_type", "apply_picex");
					bundle.putString("reply_picex_type", "apply");
					bundle.putInt("ouid", ouid);
					intent.putExtras(bundle);
					startActivity(intent);

					finish();
				}

				break;
			case init_has_exs_error:
				onToast((String) msg.obj);
				break;
			case refresh_friend:
				adapter.notifyDataSetChanged();

				listView.onRefreshComplete();

				break;

			case init_friend_myfriend_no_data:
				// The tip texts come from the stored language config; for the grouped list the
				// button opens the invite screen.
				mNoDataTipsLayout.setVisibility(View.VISIBLE);
				LanguageConfigTable languageConfigTable_1 = new LanguageConfigTable();
				languageCon = languageConfigTable_1.getBottleLanguageConfig();
				String friendTips1 = languageCon.getWithout_friend_tip();
				String friendTips2 = languageCon.getWithout_friend_tip_2();
				mNoDataTipsText1.setText(friendTips1);
				mNoDataTipsText2.setText(friendTips2);
				mNoDataTipsButton.setText(TextUtil
						.R("friend_nodata_tip_bt_maybeknow"));
				mNoDataTipsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(ChooseFriendActivity.this,
								BindInviteActivity.class);
						startActivity(intent);
					}
				});

				break;
			case init_friend_btfriend_no_data:
				// For the exchange list the tips are the bottle-friend texts and the button opens
				// the bottle chooser in "try" mode.
				mNoDataTipsLayout.setVisibility(View.VISIBLE);
				LanguageConfigTable languageConfigTable_2 = new LanguageConfigTable();
				languageCon = languageConfigTable_2.getBottleLanguageConfig();

				String btfriendTips1 = languageCon.getWithout_btfriend_tip();
				String btfriendTips2 = languageCon.getWithout_btfriend_tip_2();
				mNoDataTipsText1.setText(btfriendTips1);
				mNoDataTipsText2.setText(btfriendTips2);
				mNoDataTipsButton.setText(TextUtil
						.R("bottle_txt_title_gain"));
				mNoDataTipsButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(ChooseFriendActivity.this,
								ChooseBottleActivity.class);
						intent.putExtra("type", "try");
						startActivity(intent);

					}
				});

				break;

			case recommend_photo:
				onToast((String) msg.obj);
				finish();
				break;
			case error:
				listView.onRefreshComplete();
				// progressBar is null until the footer has been inflated once, hence the check.
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				onToast((String) msg.obj);
				break;

			default:
				break;
			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		// Returning false lets the Handler fall through to its own handleMessage, which does
		// nothing for a Handler built around a callback.
		return false;
	}
}
