package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.BottleFeedListEntry;
import com.veldatra.bottle.domain.BottleFeedListInfo;
import com.veldatra.bottle.domain.BottleFeedLocationEntry;
import com.veldatra.bottle.domain.BottleFeedLocationInfo;
import com.veldatra.bottle.domain.BottleInfoEntry;
import com.veldatra.bottle.domain.BottleLikeEntry;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.widget.CustomPopupWindow;
import com.veldatra.bottle.widget.ElasticScrollView;
import com.veldatra.bottle.widget.HorizontalListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.veldatra.bottle.widget.TryRefreshableView;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import java.util.List;

import org.json.JSONObject;

@TargetApi(8)
public class BottleDetailActivity extends BasicActivity implements BasicUIEvent,
		View.OnClickListener, Handler.Callback {

	private static final String TAG = BottleDetailActivity.class
			.getSimpleName();
	private static final int ACTION_REQUEST_FEATHER = 100;
	private static final int EXEU_GET_BOTTLE_INFO = 0;
	private static final int EXEU_GET_BOTTLE_INFO_FAILED = 1;
	private static final int EXEU_BOTTLE_FEEDLIST = 2;
	private static final int EXEU_BOTTLE_LIKELIST = 3;
	private static final int EXEU_GET_DATA_ERROR = 4;
	private static final int EXEU_REFRESH_CONTENT = 5;
	private static final int EXEU_BOTTLE_LOAD_MAP = 6;
	private static final int EXEU_GET_LOCATION_LIST = 7;
	private static final int EXEU_GET_BOTTLE_PRIV_OPERATION = 8;
	private static final int EXEU_SEND_BOTTLE_PRIV_SUCCESS = 9;
	private static final int EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE = 10;
	private static final int EXEU_SEND_BOTTLE_PRIV_FAILED = 11;
	private static final int EXEU_LIKE_OPERATION = 12;
	private static final int EXEU_UNLIKE_OPERATION = 13;
	private static final int EXEU_LIKE_OPERATION_FAILED = 14;
	private static final int EXEU_REFRESH_BOTTLE_LIST = 15;
	private static final int EXEU_GET_MORE_CONTENT = 16;
	private static final int EXEU_GET_DATA_NOTHING = 17;
	private static final int EXEU_DELETE_LOCATION = 19;
	private static final int EXEU_FAVOR_OPERATION = 20; // 收藏
	private static final int EXEU_UNFAVOR_OPERATION = 21; // 取消收藏
	private static final int EXEU_FAVOR_OP_SUCCESS = 22;
	private static final int EXEU_DROP_BOTTLE_SUCCESS = 23; // 抛瓶子
	private static final int EXEU_DROP_BOTTLE_FAILED = 24; // 抛瓶子
	protected static final int EXEU_DELETE_BOTTLE_SUCCESS = 25;
	private static final int EXEU_REPORT_BOTTLE_SUCCESS = 26;
	private static final int EXEU_INVISIBLE_BT = 27;
	private static final int EXEU_REPORT_COMMENT = 28;
	private static final int EXEU_DELETE_COMMENT = 29;
	private static final int EXEU_BTPIC_PERSONAL_OPERATION = 30;
	private static final int EXEU_SET_BTPIC_PAINT_SUCCESS = 101;

	private static final int EXEU_DELETE_LOCATION_SUCCESS = 102;

	private static final int EXEU_DELETE_LOCATION_FAILED = 103;

	private static final int EXEU_REFRESH_FEED_LIST = 104;

	private static final int EXEU_REFRESH_LOCATION_LIST = 105;

	private static final int EXEU_REPORT_OP_SUCCESS = 106;

	private final int throw_bottle_init_location = 18;

	View mContentView = null;
	ElasticScrollView elasticScrollView = null;

	private TryRefreshableView rv;
	private ScrollView sv;
	private RelativeLayout rl_bt_detail_content;

	private LinearLayout ll_botle_scrfeed;

	private ImageView iv_back;
	private ImageView iv_like;
	private ImageView iv_menu;
	private TextView topbar_title;
	private TextView btnCount;

	private ImageView iv_bottle_type;
	private ImageView iv_bottle_fav;
	private ImageView iv_like_icon;
	private TextView tv_location;
	private TextView tv_tag;
	private TextView tv_message;

	private RelativeLayout rl_bottle_content_photo;
	private ImageView iv_photo;
	private ImageView iv_map;
	private TextView tv_mood;

	private TextView tv_copy;
	private LinearLayout bottomLayout;
	private LinearLayout ll_content;
	private LinearLayout ll_bottle_photo_locked;
	private ImageView mLockedPhoto;

	private LinearLayout ll_bottle_location;
	private TextView tv_nickname;
	private TextView tv_distance;
	private LinearLayout ll_botle_op_location;

	private LinearLayout rl_button_like;

	private HorizontalListView like_grid;

	private LinearLayout mFeedCommentContent;

	private ImageView iv_avater;
	private ImageView avatarView;
	private TextView contentView;

	private Button bt_drawing;
	private Button bt_allow_draw;

	private Handler handler = null;

	private List<BottleLikeEntry> mLikeEntries = null;
	private List<BottleFeedListEntry> mListEntries = null;

	private List<BottleFeedLocationEntry> mLocationEntries = null;

	private GridLikeAdapter gridAdapter;

	CustomPopupWindow mLikePopview;
	private LinearLayout rl_like;

	MenuDialog mdialog;

	private String mSessionId;
	private int page = 1;
	private Bitmap bitmap = null;

	private float bottle_lat;
	private float bottle_lon;

	private int type;
	private int btId;
	private BottleInfoEntry bottleInfoEntry = null;
	private int btTypeId;
	private BottleTypeEntry entry;
	private String message_avatar;
	private String message_content;
	private Uri fileUri;
	private int commentId;
	private String location = "";
	private IWXAPI api;

	private QQAuth mQQAuth;
	private QQShare mQQShare;
	private int likeType;
	private PushBroadcastReceiver receiver;
	private PushNoticeInfo pushInfo;

	private int newNoticeCount;
	private int newBottleFeedCount;
	private int newPicFeedCount;
	private int newMaybeKownCount;
	private int newExchangeFeedCount;
	private int new_task_count;
	private int newMessageCount;

	int imageWidth;
	int imageHeight;

	String mOutputFilePath;
	private final int menu_wematch = 106;
	private final int menu_uploadphoto = 105;
	private final int menu_exprofile = 104;
	private final int menu_exphoto = 103;
	private final int menu_gainbt = 102;
	private final int menu_sendbt = 101;
	private final int user_baseinfo_notfull = 100;

	// 选择公开或私密后上传照片
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String[] choices = new String[] {
					getString(R.string.menu_upload_photo_public),
					getString(R.string.menu_upload_photo_private) };
			MenuDialog uploadDialog = new MenuDialog.Builder(
					BottleDetailActivity.this)
					.setTitle(R.string.system_info)
					.setItems(choices, new DialogInterface.OnClickListener() {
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
									BottleDetailActivity.this,
									ExpandEditActivity.class);
							Bundle extras = new Bundle();
							extras.putString("from_type", "upload_photo");
							extras.putInt("albumid", 0);
							extras.putInt("ouid", AppContext.getInstance()
									.getLogin_uid());
							extras.putString("sendType", sendType);
							intent.putExtras(extras);
							startActivity(intent);
						}
					}).create();
			uploadDialog.setCanceledOnTouchOutside(true);
			uploadDialog.show();
		}
	};

	// 选择交换照片或交换资料
	private Runnable runnableExchange = new Runnable() {
		@Override
		public void run() {
			String[] choices = new String[] {
					getString(R.string.exchange_bt_ex_photo),
					getString(R.string.exchange_bt_ex_profile) };
			MenuDialog exchangeDialog = new MenuDialog.Builder(
					BottleDetailActivity.this)
					.setTitle(R.string.system_info)
					.setItems(choices, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == 0) {
								Intent exchangeInfoIntent = new Intent(
										BottleDetailActivity.this,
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
											BottleDetailActivity.this,
											ChooseFriendActivity.class);
									exchangeFileIntent.putExtra(
											"choose_friend_type", 2);
									startActivity(exchangeFileIntent);
								}
							}
						}
					}).create();
			exchangeDialog.setCanceledOnTouchOutside(true);
			exchangeDialog.show();
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.bottle_detail);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		imageWidth = (int) (dm.widthPixels / 1.5);
		imageHeight = (int) (dm.heightPixels / 1.5);
		btId = getIntent().getIntExtra("btid", 0);
		type = getIntent().getIntExtra("type", 0);

		handler = new Handler(this);
		initLayout();
		initLikePopup();
		initSateMenu();

		// 微信
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");

		// 注册qq
		mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", AppContext.getContext()
				.getApplicationContext());
		mQQShare = new QQShare(this, mQQAuth.getQQToken());

		// 注册广播接受者
		receiver = new PushBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("push");
		registerReceiver(receiver, intentFilter);

		UICore.eventTask(this, this, EXEU_GET_BOTTLE_INFO, "", null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (AppContext.getInstance().isBottleDetailActNeedRefresh()) {
			AppContext.getInstance().setBottleDetailActNeedRefresh(false);
			page = 1;
			UICore.eventTask(this, this, EXEU_GET_BOTTLE_INFO, "", null);
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void execute(int mes, Object obj) {
		switch (mes) {
		case EXEU_GET_BOTTLE_INFO:
			getBottleInfo(btId);
			switch (type) {
			case 1:
				getBottleLikesList(btId, page);
				getBottleFeedList(btId, page);
				break;
			case 2:
				getFeedLocationList(page);
				break;
			default:
				break;
			}

			break;
		case EXEU_REFRESH_CONTENT:
			getBottleInfo(btId);
			switch (type) {
			case 1:
				getBottleLikesList(btId, page);
				getBottleFeedList(btId, page);
				break;
			case 2:
				getFeedLocationList(page);
				break;
			default:
				break;
			}

			break;
		case EXEU_BOTTLE_LOAD_MAP:
			String url_map = "";
			String lang = "en";
			if (AppContext.language == 1) {
				lang = "zh";
			} else if (AppContext.language == 2) {
				lang = "zh-tw";
			} else if (AppContext.language == 0) {
				lang = "en";
			}
			url_map = "http://maps.google.com/maps/api/staticmap?center="
					+ bottle_lat + "," + bottle_lon
					+ "&zoom=15&language=" + lang + "&size=" + CanvasWidth + "x"
					+ (CanvasHeight > 790 ? 120 : CanvasHeight / 5)
					+ "&sensor=false&mobile=true&" + "markers=color:red%7Cl"
					+ "abel:C%7C" + bottle_lat + "," + bottle_lon;
			ServiceUtils.dout(url_map);
			bitmap = HttpUtils.getBitmapFromUrl(this, url_map);
			if (bitmap != null) {
				Message msg = Message.obtain(handler);
				msg.what = EXEU_BOTTLE_LOAD_MAP;
				handler.sendMessage(msg);
			}

			break;

		case EXEU_BOTTLE_LIKELIST:
			getBottleLikesList(btId, page);
			break;
		case EXEU_LIKE_OPERATION:
			likeOperation(btId, likeType);
			break;

		case EXEU_UNLIKE_OPERATION:
			likeOperation(btId, likeType);
			break;
		case EXEU_REFRESH_BOTTLE_LIST:
			refreshBottleLikesList(btId);
			break;

		case EXEU_GET_MORE_CONTENT:
			getMoreBottleFeedList(btId, page);
			break;
		case EXEU_GET_BOTTLE_PRIV_OPERATION:
			getSendSingleBtPriv(btTypeId, btId);
			break;
		case EXEU_DELETE_LOCATION:
			BottleFeedListEntry listEntry = (BottleFeedListEntry) obj;
			deleteLocation(
					String.valueOf(listEntry.getLocation_objtype()),
					String.valueOf(listEntry.getLocation_objid()));
			break;
		case EXEU_FAVOR_OPERATION:
			favorBottleOperation(btId, 1);
			break;
		case EXEU_UNFAVOR_OPERATION:
			favorBottleOperation(btId, 0);
			break;
		case EXEU_DROP_BOTTLE_SUCCESS:
			dropBottle(btId);
			break;
		case EXEU_DELETE_BOTTLE_SUCCESS:
			deleteBottle(btId);
			break;
		case EXEU_REPORT_BOTTLE_SUCCESS:
			reportBottle(btId, (Integer) obj, 0);
			break;
		case EXEU_REPORT_COMMENT:
			reportBottle(commentId, (Integer) obj, 1);
			break;
		case EXEU_INVISIBLE_BT:
			int ouid = (Integer) (obj);
			invisibleBottle(btId, ouid);
			break;
		case EXEU_DELETE_COMMENT:
			deleteBtcomment((Integer) (obj));
			break;
		case EXEU_BTPIC_PERSONAL_OPERATION:
			set_btpic_personal(btId, commentId, (Integer) (obj));
			break;
		case EXEU_SET_BTPIC_PAINT_SUCCESS:
			int optype = (Integer) (obj);
			setBtpicPaint(btId, optype);
			break;

		case EXEU_REFRESH_FEED_LIST:
			refreshBottleFeedList(btId, 1);
			break;
		case EXEU_REFRESH_LOCATION_LIST:
			refreshBottleLocationList(btId, 1);
			break;

		case throw_bottle_init_location:
			Object tb = obj;
			Message msg = Message.obtain(handler, throw_bottle_init_location,
					tb);
			handler.sendMessage(msg);
			break;
		}

	}

	private void refreshBottleLocationList(int bottleId, int pageIndex) {

		StringBuffer url = new StringBuffer(
				"http://203.0.113.10/openapi/get_bt_feedslocation.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);
		url.append("&count=10");
		url.append("&page=" + page);
		ServiceUtils.dout("refreshBottleLocationList url: " + url.toString());
		try {
			String result = null;
			result = HttpUtils.doGet(url.toString());
			if (result != null) {
				ServiceUtils.dout("refreshBottleLocationList results:"
						+ result.toString());
				Gson gson = new Gson();
				BottleFeedLocationInfo bottleFeedLocationInfo = gson.fromJson(
						result, BottleFeedLocationInfo.class);
				if (bottleFeedLocationInfo.getResults().getAuthok() == 1) {
					mLocationEntries = bottleFeedLocationInfo
							.getBtfeedslocation_list();
					Message msg = handler.obtainMessage(
							EXEU_REFRESH_LOCATION_LIST, bottleInfoEntry);
					handler.sendMessage(msg);
				} else {
					Message msg = Message.obtain(handler);
					msg.what = EXEU_GET_BOTTLE_INFO_FAILED;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain(handler);
			msg.what = EXEU_GET_BOTTLE_INFO_FAILED;
			handler.sendMessage(msg);
		}

	}

	private void refreshBottleFeedList(int bottleId, int page) {

		StringBuffer url = new StringBuffer(
				"http://203.0.113.10/openapi/get_bt_feedslist.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&btid=" + btId);
		url.append("&count=14");
		url.append("&page=" + page);
		ServiceUtils.dout("refreshBottleFeedList url: " + url.toString());
		try {
			String result = null;
			result = HttpUtils.doGet(url.toString());
			if (result != null) {
				ServiceUtils.dout("refreshBottleFeedList results:"
						+ result.toString());
				Gson gson = new Gson();
				BottleFeedListInfo bottleFeedListInfo = gson.fromJson(result,
						BottleFeedListInfo.class);
				if (bottleFeedListInfo.getResults().getAuthok() == 1) {
					mListEntries = bottleFeedListInfo.getBtfeeds_list();

					if (mListEntries != null && mListEntries.size() > 0) {
						Message msg = Message.obtain(handler);
						msg.what = EXEU_REFRESH_FEED_LIST;
						handler.sendMessage(msg);

					}
				} else {
					Message msg = handler.obtainMessage(EXEU_GET_DATA_ERROR,
							bottleFeedListInfo.getResults().getErrmsg());
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = Message.obtain(handler);
			msg.what = EXEU_GET_BOTTLE_INFO_FAILED;
			handler.sendMessage(msg);
		}

	}

	public void getSendSingleBtPriv(int btTypeId, int btId) {
		StringBuffer url = new StringBuffer(
				"http://203.0.113.10/openapi/get_sendsinglebt_priv.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token=" + AppContext.getInstance().getLogin_token());
		url.append("&bttypeid=" + btTypeId);
		ServiceUtils.dout("sendsingleBT private url:" + url.toString());
		try {
			String result = null;
			result = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("getsendsinglebt_priv result:" + result);
			if (result != null) {
				JSONObject obj = new JSONObject(result);
				JSONObject results = obj.getJSONObject("results");

				int authok = results.getInt("authok");
				String errmsg = results.getString("errmsg");
				if (authok == 1) {
					JSONObject send_bt_priv = obj
							.getJSONObject("sendsinglebt_priv");
					int enable = send_bt_priv.getInt("enable");
					String reason = send_bt_priv.getString("reason");

					if (enable == 1) {
						Bundle bundle = new Bundle();

						bundle.putInt("type", btTypeId);
						bundle.putInt("btid", btId);
						bundle.putString("reason", reason);
						Message msg = handler
								.obtainMessage(EXEU_SEND_BOTTLE_PRIV_SUCCESS);
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(
								EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE,
								reason);
						handler.sendMessage(msg);
					}
				} else {

					Message msg = handler.obtainMessage(
							EXEU_SEND_BOTTLE_PRIV_FAILED, errmsg);
					handler.sendMessage(msg);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
