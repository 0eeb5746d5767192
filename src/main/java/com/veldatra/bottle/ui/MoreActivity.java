/*
 * A menu screen that lists the app's sections, shows a badge with the number of new items on
 * several rows and opens the matching screen on tap. onCreate binds the widgets and starts a
 * UICore task with the code get_more_user_info, which execute handles. execute fetches the counts
 * over HTTP into the new_* fields, then posts message 1 to the handler, whose handleMessage runs
 * updateUI to show or hide each badge Button. onResume clears badges for screens the user has just
 * visited, using flags on the AppContext singleton. It also refreshes the board and footprint
 * badges from the counts AppContext holds, so other screens can reset them.
 */
package com.veldatra.bottle.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MoreActivity extends BasicActivity implements BasicUIEvent,
		View.OnClickListener, Handler.Callback {
	private static final String TAG = MoreActivity.class.getSimpleName();

	private RelativeLayout homeLayout;
	private RelativeLayout friendFeedLayout;
	private RelativeLayout myablumsLayout;
	private RelativeLayout settingLayout;
	private RelativeLayout messageLayout;
	private RelativeLayout more_task_layout;
	private RelativeLayout inviteLayout;
	private ImageView backView;
	private ImageView homeView;
	private ImageView topbar_appwall;
	private Button friendfeedsCount, maybekwonCount;
	private RelativeLayout more_bottlefriend_layout;
	private RelativeLayout more_setting_market_layout;
	private RelativeLayout more_path_layout;
	private Handler handler;

	private RelativeLayout notificationLayout;

	/**
	 * Task code passed to UICore.eventTask in onCreate and matched in execute.
	 */
	private final int get_more_user_info = 1;
	/**
	 * Counts from the last successful fetch. They stay 0 until getMoreUserInfo parses a response,
	 * so updateUI hides those badges until then.
	 */
	private int new_msgcount;
	private int new_feedcount;
	private int new_maybeknowcount;
	private int new_noticecount;
	private int new_boardcount;
	private int new_footprintcount;
	private int new_taskcount;

	private Button notificationCount;
	private Button messageCount;
	private Button notice_count;
	private Button more_footprints_count;
	private Button more_task_count;
	private RelativeLayout myfriendLayout;
	private RelativeLayout maybekwonLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Handler uses the looper of the thread running onCreate, so handleMessage, and with
		// it updateUI, runs on that thread and may touch views.
		handler = new Handler(this);
		setContentView(R.layout.more);
		// Must run before the task starts, because updateUI and onResume use the Button fields it
		// sets.
		initWidget();
		UICore.eventTask(this, this, get_more_user_info, "", null);
		AppContext.getInstance().setTips_more(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each flag is cleared as soon as it is read, so it acts once. The matching count is also
		// zeroed so a later updateUI won't show the badge again.
		if (AppContext.getInstance().isFriendFeedActivity()) {
			AppContext.getInstance().setFriendFeedActivity(false);
			if (new_feedcount > 0) {
				new_feedcount = 0;
				friendfeedsCount.setVisibility(View.GONE);
			}
		}

		if (AppContext.getInstance().isMessageListActivity()) {
			AppContext.getInstance().setMessageListActivity(false);
			if (new_msgcount > 0) {
				new_msgcount = 0;
				messageCount.setVisibility(View.GONE);
			}
		}

		if (AppContext.getInstance().isNoticeListActivity()) {
			AppContext.getInstance().setNoticeListActivity(false);
			if (new_noticecount > 0) {
				new_noticecount = 0;
				notificationCount.setVisibility(View.GONE);
			}
		}

		// Reads AppContext rather than new_boardcount, so a reset made elsewhere shows on resume.
		// A zero count uses INVISIBLE, which keeps the badge's space, unlike the GONE used for
		// most other badges.
		if (AppContext.getInstance().getNew_BoardCount() > 0) {
			notice_count = (Button) findViewById(R.id.notice_count);
			notice_count.setVisibility(View.VISIBLE);
			notice_count.setText(AppContext.getInstance().getNew_BoardCount()
					+ "");
		} else {
			notice_count = (Button) findViewById(R.id.notice_count);
			notice_count.setVisibility(View.INVISIBLE);
		}
		// 更新足迹提醒个数
		if (AppContext.getInstance().getNew_FootPrintsCount() > 0) {
			// Clicking more_path_layout zeroes this AppContext count before PathActivity opens, so
			// the badge is hidden on return.
			more_footprints_count.setVisibility(View.VISIBLE);
			more_footprints_count.setText(AppContext.getInstance()
					.getNew_FootPrintsCount() + "");
		} else {
			more_footprints_count.setVisibility(View.INVISIBLE);
		}

		MobclickAgent.onResume(this);
	}

	/**
	 * Each badge shows its count as text when positive (new_msgcount 3 shows "3"). The board and
	 * footprint badges are only ever shown here, never hidden, so hiding them is left to onResume.
	 */
	private void updateUI() {
		if (new_msgcount > 0) {
			messageCount.setVisibility(View.VISIBLE);
			messageCount.setText(new_msgcount + "");
		} else {
			messageCount.setVisibility(View.GONE);
		}

		if (new_noticecount > 0) {
			notificationCount.setVisibility(View.VISIBLE);
			notificationCount.setText(new_noticecount + "");
		} else {
			notificationCount.setVisibility(View.GONE);
		}

		if (new_maybeknowcount > 0) {
			maybekwonCount.setVisibility(View.VISIBLE);
			maybekwonCount.setText(new_maybeknowcount + "");
		} else {
			maybekwonCount.setVisibility(View.GONE);
		}

		if (new_feedcount > 0) {
			friendfeedsCount.setVisibility(View.VISIBLE);
			friendfeedsCount.setText(new_feedcount + "");
		} else {
			friendfeedsCount.setVisibility(View.GONE);
		}
		// getMoreUserInfo has just stored new_boardcount into AppContext, so this reads the
		// fetched value when the fetch succeeded.
		if (AppContext.getInstance().getNew_BoardCount() > 0) {
			notice_count.setVisibility(View.VISIBLE);
			notice_count.setText(AppContext.getInstance().getNew_BoardCount()
					+ "");
		}
		// 更新足迹提醒个数
		if (new_footprintcount > 0) {
			more_footprints_count.setVisibility(View.VISIBLE);
			more_footprints_count.setText(new_footprintcount + "");
		}
		// 更新MORE的任务提醒个数
		if (new_taskcount > 0) {
			more_task_count.setVisibility(View.VISIBLE);
			more_task_count.setText(new_taskcount + "");
		} else {
			more_task_count.setVisibility(View.GONE);
		}

	}

	/**
	 * Every row and top-bar icon registers this activity as its click listener, and onClick tells
	 * them apart by reference. The count Buttons get no listener.
	 */
	private void initWidget() {
		homeLayout = (RelativeLayout) findViewById(R.id.more_home_layout);
		homeLayout.setOnClickListener(this);
		friendFeedLayout = (RelativeLayout) findViewById(R.id.more_friends_feed_layout);
		friendFeedLayout.setOnClickListener(this);
		friendfeedsCount = (Button) findViewById(R.id.more_friendfeeds_count);
		inviteLayout = (RelativeLayout) findViewById(R.id.more_bind_invite_layout);
		inviteLayout.setOnClickListener(this);
		myablumsLayout = (RelativeLayout) findViewById(R.id.more_albums_layout);
		myablumsLayout.setOnClickListener(this);
		more_path_layout = (RelativeLayout) findViewById(R.id.more_path_layout);
		more_path_layout.setOnClickListener(this);
		more_footprints_count = (Button) findViewById(R.id.more_footprints_count);
		settingLayout = (RelativeLayout) findViewById(R.id.more_setting_layout);
		settingLayout.setOnClickListener(this);
		backView = (ImageView) findViewById(R.id.topbar_back);
		backView.setOnClickListener(this);
		homeView = (ImageView) findViewById(R.id.topbar_menu);
		homeView.setOnClickListener(this);
		topbar_appwall = (ImageView) findViewById(R.id.topbar_appwall);
		// While GONE the icon receives no clicks, so its onClick branch is idle.
		topbar_appwall.setVisibility(View.GONE);
		topbar_appwall.setOnClickListener(this);

		notificationLayout = (RelativeLayout) findViewById(R.id.more_notification_layout);
		notificationLayout.setOnClickListener(this);
		notificationCount = (Button) findViewById(R.id.more_notification_count);

		messageLayout = (RelativeLayout) findViewById(R.id.more_message_layout);
		messageLayout.setOnClickListener(this);
		messageCount = (Button) findViewById(R.id.more_message_count);

		more_bottlefriend_layout = (RelativeLayout) findViewById(R.id.more_bottlefriend_layout);
		more_bottlefriend_layout.setOnClickListener(this);
		notice_count = (Button) findViewById(R.id.notice_count);

		more_setting_market_layout = (RelativeLayout) findViewById(R.id.more_setting_market_layout);
		more_setting_market_layout.setOnClickListener(this);

		myfriendLayout = (RelativeLayout) findViewById(R.id.more_myfriend_layout);
		myfriendLayout.setOnClickListener(this);

		maybekwonLayout = (RelativeLayout) findViewById(R.id.more_maybekown_layout);
		maybekwonLayout.setOnClickListener(this);
		maybekwonCount = (Button) findViewById(R.id.more_maybekown_count);

		more_task_layout = (RelativeLayout) findViewById(R.id.more_task_layout);
		more_task_layout.setOnClickListener(this);

		more_task_count = (Button) findViewById(R.id.more_task_count);
	}

	@Override
	public void onClick(View v) {
		// Compares v by identity against the fields set in initWidget. A view that matches no
		// field does nothing.
		if (v == backView) {
			finish();
		} else if (v == settingLayout) {
			Intent settingIntent = new Intent(this, SettingActivity.class);
			startActivity(settingIntent);
		} else if (v == inviteLayout) {
			Intent intent = new Intent(this, BindInviteActivity.class);
			startActivity(intent);
		} else if (v == homeLayout) {
			Intent intent = new Intent(this, HomeActivity.class);
			// The top-bar homeView branch sends the same extra but also finishes this screen. This
			// row leaves the screen on the back stack.
			intent.putExtra("currentItem", 1);
			startActivity(intent);
		} else if (v == topbar_appwall) {
			startActivity(new Intent(this, MarketListActivity.class));
		} else if (v == friendFeedLayout) {
			Intent intent = new Intent(this, FriendFeedActivity.class);
			// TAG is the simple class name, so the target screen receives "MoreActivity" as its
			// from extra.
			intent.putExtra("from", MoreActivity.TAG);
			startActivity(intent);
		} else if (v == myablumsLayout) {
			Intent intent = new Intent(this, PhotoSingleActivity.class);
			intent.putExtra("pic_uid", AppContext.getInstance().getLogin_uid());
			startActivity(intent);
		} else if (v == homeView) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("currentItem", 1);
			startActivity(intent);
			finish();
		} else if (v == notificationLayout) {
			Intent intent = new Intent(this, NoticeListActivity.class);
			intent.putExtra("from", MoreActivity.TAG);
			startActivity(intent);
		} else if (v == messageLayout) {
			Intent intent = new Intent(this, MessageListActivity.class);
			intent.putExtra("from", MoreActivity.TAG);
			startActivity(intent);
		} else if (v == myfriendLayout) {
			Intent intent = new Intent(this, BottleFriendActivity.class);
			// Three rows open BottleFriendActivity and differ only in from_type: 4 here, 2 for
			// maybekwonLayout and 0 for more_bottlefriend_layout.
			intent.putExtra("from_type", 4);
			startActivity(intent);
		} else if (v == maybekwonLayout) {
			Intent intent = new Intent(this, BottleFriendActivity.class);
			intent.putExtra("from_type", 2);

			startActivity(intent);
		} else if (v == more_bottlefriend_layout) {
			Intent intent = new Intent(this, BottleFriendActivity.class);
			intent.putExtra("from_type", 0);
			startActivity(intent);
		} else if (v == more_setting_market_layout) {
			startActivity(new Intent(this, MarketListActivity.class));
		} else if (v == more_path_layout) {
			// The count is zeroed before the launch so that onResume hides the footprint badge
			// when the user comes back.
			AppContext.getInstance().setNew_FootPrintsCount(0);
			startActivity(new Intent(this, PathActivity.class));
		} else if (v == more_task_layout) {
			startActivity(new Intent(this, TaskActivity.class));
		}
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case get_more_user_info:
			getMoreUserInfo();
			handler.sendEmptyMessage(1);
			break;

		}
	}

	private void getMoreUserInfo() {
		// A GET with clitype 2, the app language, and the login uid and token from AppContext as
		// query parameters.
		StringBuffer url = new StringBuffer(
				"https://203.0.113.1/openapi/get_more_info.json");
		url.append("?clitype=" + 2);
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			// A null result leaves every count unchanged. A JSON error is caught and printed, and
			// fields assigned before the failing key keep their new values. For example, if
			// new_boardcount is missing, the feed, message, maybe-know and notice counts update,
			// but the others and AppContext keep their old values.
			if (result != null) {
				JSONObject resultObj = new JSONObject(result)
						.getJSONObject("more_info");
				new_feedcount = resultObj.getInt("new_feedcount");
				new_msgcount = resultObj.getInt("new_msgcount");
				new_maybeknowcount = resultObj.getInt("new_maybeknowcount");
				new_noticecount = resultObj.getInt("new_noticecount");
				new_boardcount = resultObj.getInt("new_boardcount");
				// 足迹的数量
				new_footprintcount = resultObj.getInt("new_footprintcount");
				new_taskcount = resultObj.getInt("new_taskcount");
				// These are copied to AppContext because onResume and the path click read and
				// reset the shared counts there.
				AppContext.getInstance().setNew_FootPrintsCount(
						new_footprintcount);
				AppContext.getInstance().setNew_BoardCount(new_boardcount);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only what 1 is handled, the value execute sends. Returning false lets the Handler's own
		// handleMessage run too, and for a plain Handler that does nothing.
		switch (msg.what) {
		case 1:
			updateUI();
			break;
		}
		return false;
	}

}
