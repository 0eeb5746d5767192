package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.BottleInfo;
import com.veldatra.bottle.domain.BottleInfoEntry;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.FROYO)
public class BottleDetailActivity extends BasicActivity implements BasicUIEvent,
		View.OnClickListener, Handler.Callback {
	private PushNoticeInfo pushInfo;
	private int newBottleFeedCount;
	private int newExchangeFeedCount;
	private int newPicFeedCount;
	private int newMessageCount;
	private int newNoticeCount;
	private String message_avatar;
	private String message_content;
	private int newMaybeKownCount;
	private int new_task_count;
	private BottleInfoEntry bottleInfoEntry;

	/**
	 * Loads the bottle details; on a valid login it also refreshes the push
	 * notice counts and copies them into the fields.
	 */
	private void getBottleInfo(int btId) {
		StringBuffer url = new StringBuffer("http://203.0.113.1/openapi/get_btinfo.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);

		// the login token is masked so it does not end up in the log
		ServiceUtils.dout("getBottleInfo url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

		try {
			String results = HttpUtils.doGet(url.toString());
			if (null != results) {
				ServiceUtils.dout("getBottleInfo results:" + results.toString());
				Gson gson = new Gson();
				BottleInfo bottleInfo = gson
						.fromJson(results, BottleInfo.class);
				if (bottleInfo.getResults().getAuthok() == 1) {
					getPushNotice();
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					pushInfo = table.getPushNoticeInfo(AppContext
							.getInstance().getLogin_uid());
					if (pushInfo != null) {
						newBottleFeedCount = pushInfo.getNew_btfeed_count();
						newExchangeFeedCount = pushInfo.getNew_exfeed_count();
						newPicFeedCount = pushInfo.getNew_picfeed_count();
						newMessageCount = pushInfo.getNew_message_count();
						newNoticeCount = pushInfo.getNew_notice_count();
						message_content = pushInfo.getMessage_content();
						message_avatar = pushInfo.getMessage_avatar();
						newMaybeKownCount = pushInfo.getNew_maybeknow_count();
						new_task_count = pushInfo.getNew_task_count();
					}

					bottleInfoEntry = bottleInfo.getBtinfo();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the push notice counts and replaces the locally stored ones.
	 */
	private void getPushNotice() {
		StringBuffer url = new StringBuffer("http://203.0.113.1/openapi/push_notice.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				int authOK = obj.getJSONObject("results").getInt("authok");
				if (authOK == 1) {
					JSONObject pushObj = obj.getJSONObject("push_notice");
					PushNoticeInfoTable table = new PushNoticeInfoTable();
					PushNoticeInfo pushInfo = new PushNoticeInfo();
					table.clearTable();
					pushInfo.setMessage_avatar(pushObj
							.getString("message_avatar"));
					pushInfo.setMessage_content(pushObj
							.getString("message_content"));
					pushInfo.setNew_btfeed_count(pushObj
							.getInt("new_btfeed_count"));
					pushInfo.setNew_exfeed_count(pushObj
							.getInt("new_exfeed_count"));
					pushInfo.setNew_picfeed_count(pushObj
							.getInt("new_picfeed_count"));
					pushInfo.setNew_message_count(pushObj
							.getInt("new_message_count"));
					pushInfo.setNew_notice_count(pushObj
							.getInt("new_notice_count"));
					pushInfo.setNew_maybeknow_count(pushObj
							.getInt("new_maybeknow_count"));
					pushInfo.setNew_task_count(pushObj.getInt("new_task_count"));
					table.savePushNoticeInfo(pushInfo, AppContext.getInstance()
							.getLogin_uid());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
