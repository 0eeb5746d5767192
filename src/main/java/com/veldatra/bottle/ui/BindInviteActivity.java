package com.veldatra.bottle.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.OtherConfigTable;
import com.veldatra.bottle.db.PlatformAccountTable;
import com.veldatra.bottle.domain.InvitePromptEntry;
import com.veldatra.bottle.domain.InvitePromptInfo;
import com.veldatra.bottle.domain.LoginUserInfo;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.OtherConfigEntry;
import com.veldatra.bottle.domain.PlatformAccount;
import com.veldatra.bottle.domain.PlatformBindConfig;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Invite friends and manage the linked accounts of other platforms. The server's invitation (tips, the
 * user's invite code and its state) is shared to WeChat friends, WeChat Moments or QQ. Each linked platform
 * can be used to invite its friends (open_invite), to sync friends from it (open_syncfriends) or be unlinked
 * (open_unbind); QQ, the platform the app can sign in to, can be linked here: after signing in, its account
 * goes to the server with open_syncfriends.
 */
public class BindInviteActivity extends BasicActivity implements BasicUIEvent, Handler.Callback {

	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

	/** The platforms of the bind screens, with their icons and names. */
	private static final String[] PLATFORMS = { "sina", "tencent", "qq", "renren", "douban", "twitter", "facebook" };
	private static final int[] ICONS = { R.drawable.ico_weibo, R.drawable.ico_tqq, R.drawable.ico_qq,
			R.drawable.ico_renren, R.drawable.ico_douban, R.drawable.ico_twitter, R.drawable.ico_facebook };
	private static final int[] NAMES = { R.string.login_txt_weibo, R.string.login_txt_tencent, R.string.login_txt_qq,
			R.string.login_txt_renren, R.string.login_txt_douban, R.string.login_txt_twitter,
			R.string.login_txt_facebook };

	private final int init_invite = 1;
	private final int init_invite_success = 2;
	private final int init_platforms = 3;
	private final int bind_platform = 4;
	private final int invite_platform = 5;
	private final int sync_platform = 6;
	private final int unbind_platform = 7;
	private final int operation_success = 8;
	private final int operation_error = 9;

	private TextView tipsView;
	private TextView codeView;
	private TextView statusView;
	private LinearLayout platformsLayout;
	private Handler handler;

	private InvitePromptEntry invitePrompt;
	private LoginUserInfoEntry userEntry;
	private PlatformAccount platformAccount;
	private Tencent mTencent;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler(this);
		setContentView(R.layout.invite_friends);
		mTencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);
		initWidget();
		UICore.eventTask(this, this, init_invite, "", null);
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
		findViewById(R.id.invite_friends_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tipsView = (TextView) findViewById(R.id.invite_friends_tips);
		codeView = (TextView) findViewById(R.id.invite_friends_code);
		statusView = (TextView) findViewById(R.id.invite_friends_status);
		platformsLayout = (LinearLayout) findViewById(R.id.invite_friends_platforms);
		findViewById(R.id.invite_friends_weixin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeixin(SendMessageToWX.Req.WXSceneSession);
			}
		});
		findViewById(R.id.invite_friends_weixin_circle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
			}
		});
		findViewById(R.id.invite_friends_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToQQ();
			}
		});
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case init_invite:
			getLoginUserInfo();
			handler.sendEmptyMessage(init_platforms);
			getInvitePrompt();
			break;
		case bind_platform:
			new PlatformAccountTable().save(platformAccount);
			platformOperation("https://203.0.113.10/openapi/open_syncfriends.json", platformAccount.getOpenType(),
					platformAccount);
			break;
		case invite_platform:
			platformOperation("https://203.0.113.10/openapi/open_invite.json", (Integer) obj, null);
			break;
		case sync_platform:
			platformOperation("https://203.0.113.10/openapi/open_syncfriends.json", (Integer) obj, null);
			break;
		case unbind_platform:
			platformOperation("https://203.0.113.10/openapi/open_unbind.json", (Integer) obj, null);
			break;
		default:
			break;
		}
	}

	/**
	 * The invitation of the logged-in user.
	 */
	private void getInvitePrompt() {
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_invite_prompt.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				InvitePromptInfo info = new Gson().fromJson(result, InvitePromptInfo.class);
				if (info.getResults().getAuthok() == 1) {
					invitePrompt = info.getInvite_prompt();
					handler.sendEmptyMessage(init_invite_success);
				} else {
					Message msg = Message.obtain(handler, operation_error, info.getResults().getErrmsg());
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain(handler, operation_error, getString(R.string.error_data));
			handler.sendMessage(msg);
		}
	}

	/**
	 * The logged-in user's info, which tells the linked platforms; saved for the other screens too.
	 */
	private void getLoginUserInfo() {
		LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
		StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_loginuser_info.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				LoginUserInfo loginUserInfo = new Gson().fromJson(result, LoginUserInfo.class);
				if (loginUserInfo != null && loginUserInfo.getResults() != null
						&& loginUserInfo.getResults().getAuthok() == 1) {
					loginUserInfoTable.deleteLoginUserInfoById(AppContext.getInstance().getLogin_uid());
					loginUserInfoTable.saveLoginUserInfo(loginUserInfo.getLoginuser_info(),
							AppContext.getInstance().getLogin_uid());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		userEntry = loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
	}

	/**
	 * Invite, sync, unlink, or (with the signed-in account) link a platform.
	 */
	private void platformOperation(String url, int openType, PlatformAccount account) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
		paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
		paramsMap.put("open_type", String.valueOf(openType));
		if (account != null) {
			paramsMap.put("access_token", account.getAccessToken());
			paramsMap.put("token_secret", account.getTokenSecret());
			paramsMap.put("nickname", account.getNickName());
			paramsMap.put("open_uid", account.getOpenUid());
			paramsMap.put("open_sex", String.valueOf(account.getOpenSex()));
			paramsMap.put("open_expire", account.getOpenExpire());
			paramsMap.put("open_avatar", account.getOpenAvatar());
		}
		try {
			String result = HttpUtils.doPost(this, url, paramsMap);
			if (result == null) {
				Message msg = Message.obtain(handler, operation_error, getString(R.string.error_data));
				handler.sendMessage(msg);
				return;
			}
			JSONObject resultObj = new JSONObject(result).getJSONObject("results");
			if (resultObj.getInt("success") == 1) {
				getLoginUserInfo();
				Message msg = Message.obtain(handler, operation_success, resultObj.getString("successmsg"));
				handler.sendMessage(msg);
			} else {
				Message msg = Message.obtain(handler, operation_error, resultObj.getString("errmsg"));
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain(handler, operation_error, getString(R.string.error_data));
			handler.sendMessage(msg);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case init_invite_success:
			if (invitePrompt != null) {
				tipsView.setText(invitePrompt.getInvite_tips());
				codeView.setText(invitePrompt.getInvite_code());
				if (!TextUtils.isEmpty(invitePrompt.getInvite_status())) {
					statusView.setVisibility(View.VISIBLE);
					statusView.setText(invitePrompt.getInvite_status());
				} else {
					statusView.setVisibility(View.GONE);
				}
			}
			break;
		case init_platforms:
			updatePlatforms();
			break;
		case operation_success:
			onToast((String) msg.obj);
			updatePlatforms();
			break;
		case operation_error:
			onToast((String) msg.obj);
			break;
		default:
			break;
		}
		return false;
	}

	private boolean isBound(String platform) {
		if (userEntry == null) {
			return false;
		}
		if ("sina".equals(platform)) {
			return userEntry.getSinaok() > 0;
		} else if ("tencent".equals(platform)) {
			return userEntry.getTqqok() > 0;
		} else if ("qq".equals(platform)) {
			return userEntry.getQqok() > 0;
		} else if ("renren".equals(platform)) {
			return userEntry.getRenrenok() > 0;
		} else if ("douban".equals(platform)) {
			return userEntry.getDoubanok() > 0;
		} else if ("twitter".equals(platform)) {
			return userEntry.getTwitterok() > 0;
		}
		return userEntry.getFacebookok() > 0;
	}

	/**
	 * One row for each linked platform, and one for QQ while the server offers it and it is not linked yet.
	 */
	private void updatePlatforms() {
		platformsLayout.removeAllViews();
		OtherConfigEntry ocEntry = new OtherConfigTable().getBottleOtherConfig();
		boolean qqEnabled = ocEntry == null || ocEntry.getQq_enable() == 1;
		for (int i = 0; i < PLATFORMS.length; i++) {
			final String platform = PLATFORMS[i];
			final int openType = PlatformBindConfig.getOpenType(platform);
			boolean bound = isBound(platform);
			if (!bound && !("qq".equals(platform) && qqEnabled)) {
				continue;
			}
			View row = LayoutInflater.from(this).inflate(R.layout.invite_platform_row, null);
			((ImageView) row.findViewById(R.id.invite_platform_icon)).setImageResource(ICONS[i]);
			((TextView) row.findViewById(R.id.invite_platform_name)).setText(getString(NAMES[i]));
			row.findViewById(R.id.invite_platform_bound).setVisibility(bound ? View.VISIBLE : View.GONE);
			Button bindView = (Button) row.findViewById(R.id.invite_platform_bind);
			Button inviteView = (Button) row.findViewById(R.id.invite_platform_invite);
			Button syncView = (Button) row.findViewById(R.id.invite_platform_sync);
			Button unbindView = (Button) row.findViewById(R.id.invite_platform_unbind);
			bindView.setVisibility(bound ? View.GONE : View.VISIBLE);
			inviteView.setVisibility(bound ? View.VISIBLE : View.GONE);
			syncView.setVisibility(bound ? View.VISIBLE : View.GONE);
			unbindView.setVisibility(bound ? View.VISIBLE : View.GONE);
			bindView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					bindQQ();
				}
			});
			inviteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UICore.eventTask(BindInviteActivity.this, BindInviteActivity.this, invite_platform, "", openType);
				}
			});
			syncView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UICore.eventTask(BindInviteActivity.this, BindInviteActivity.this, sync_platform, "", openType);
				}
			});
			unbindView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UICore.eventTask(BindInviteActivity.this, BindInviteActivity.this, unbind_platform, "", openType);
				}
			});
			platformsLayout.addView(row);
		}
	}

	/**
	 * Signs in to QQ and links that account.
	 */
	private void bindQQ() {
		mTencent.login(this, "all", new IUiListener() {

			@Override
			public void onComplete(Object response) {
				try {
					JSONObject obj = (JSONObject) response;
					PlatformAccount account = new PlatformAccount();
					account.setOpenType(PlatformBindConfig.getOpenType("qq"));
					account.setOpenUid(obj.getString("openid"));
					account.setAccessToken(obj.getString("access_token"));
					account.setTokenSecret("");
					account.setOpenExpire(obj.getString("expires_in"));
					account.setNickName(obj.getString("nickname"));
					account.setOpenSex(0);
					account.setOpenAvatar("");
					platformAccount = account;
					UICore.eventTask(BindInviteActivity.this, BindInviteActivity.this, bind_platform, "", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(UiError e) {
				onToast(e.errorMessage);
			}

			@Override
			public void onCancel() {
			}
		});
	}

	private void shareToWeixin(int scene) {
		if (invitePrompt == null) {
			return;
		}
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = invitePrompt.getInvite_url();
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = invitePrompt.getInvite_title();
			msg.description = invitePrompt.getInvite_content();
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "webpage" + System.currentTimeMillis();
			req.message = msg;
			req.scene = scene;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareToQQ() {
		if (invitePrompt == null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("targetUrl", invitePrompt.getInvite_url());
		bundle.putString("title", invitePrompt.getInvite_title());
		bundle.putString("imageUrl", invitePrompt.getInvite_picurl());
		bundle.putString("summary", invitePrompt.getInvite_content());
		bundle.putString("appName", QQ_APP_ID);
		mTencent.shareToQQ(this, bundle, new IUiListener() {

			@Override
			public void onError(UiError e) {
				ServiceUtils.dout("onError: " + e.errorMessage, "e");
			}

			@Override
			public void onComplete(Object response) {
				ServiceUtils.dout("tencent onComplete");
			}

			@Override
			public void onCancel() {
				ServiceUtils.dout("tencent onCancel");
			}
		});
	}
}
