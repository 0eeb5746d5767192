/*
 * Shows the exchange timeline tab, a pull-to-refresh list of exchange sessions under a header of
 * prompts, and runs the per-session actions (accept, reject, show or hide info and photos, like,
 * favor, paint, delete, set as personal) against JSON endpoints. Public do* methods and UI
 * callbacks store the target ids in fields and then pass a code to UICore.eventTask. execute maps
 * that code to a blocking request method, which parses the reply and posts a result code to the
 * handler. handleMessage runs on the thread that ran onCreate; it updates views, shows toasts and,
 * after a successful session action, re-fetches only the affected row through
 * doGetSingleExsession. The fragment is retained, so the list, the adapter and the init flag
 * survive a new view, and onCreateView reattaches the same list.
 */
package com.veldatra.bottle.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.R;
import com.veldatra.bottle.adapter.ExchangeTimeLineAdapter;
import com.veldatra.bottle.db.LanguageConfigTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.ExchangeTimelineInfo;
import com.veldatra.bottle.domain.ExsessionsEntry;
import com.veldatra.bottle.domain.LanguageConfig;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.ChooseFriendActivity;
import com.veldatra.bottle.ui.ExchangeInfoDetailActivity;
import com.veldatra.bottle.ui.ExchangePicDetailActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.MainGuideActivity;
import com.veldatra.bottle.ui.SettingActivity;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.CustomListView.OnRefreshListener;
import com.veldatra.bottle.widget.CustomPopupWindow;
import com.veldatra.bottle.widget.MenuDialog;

import java.util.List;

import org.json.JSONObject;

public class ExchangeFragment extends Fragment implements BasicUIEvent,
		OnClickListener, Callback, OnScrollListener {
	/**
	 * Prefix for the debug lines written through ServiceUtils.dout.
	 */
	private static final String TAG = ExchangeFragment.class.getSimpleName();

	/**
	 * Page number for the next load-more request. It is reset to 1 before a refresh or a menu
	 * reload, and onScrollStateChanged increments it just before it queues a load-more task.
	 */
	private int page = 1;
	/**
	 * Header row holding the profile prompt and the two exchange prompts; it is inflated once in
	 * onCreateView and filled by setListHeader after each full load or refresh.
	 */
	private View mHeaderView = null;

	/**
	 * Container in the inflated root layout. On a first view the list is added to it only when a
	 * load result arrives, so it stays empty until the first timeline is shown.
	 */
	private FrameLayout mContentView = null;
	/**
	 * Created in onCreate with this fragment as its callback, so the result codes posted by the
	 * request methods are handled in handleMessage on the thread that created it.
	 */
	private Handler handler = null;
	/**
	 * Host activity cast to HomeActivity; it serves as the context for tasks, dialogs and intents,
	 * and it supplies toasts and the image loader.
	 */
	private HomeActivity activity = null;
	/**
	 * Pull-to-refresh list, created once and kept across views because the fragment is retained.
	 */
	private CustomListView listView = null;
	/**
	 * Footer that is shown while a next page loads and hidden again when a page comes back empty.
	 */
	private View loadMoreView = null;

	/**
	 * Sessions currently shown. A full load or refresh replaces the list, load-more appends to it,
	 * and getSingleExchange replaces one element at a time.
	 */
	private List<ExsessionsEntry> exchangTimelineList = null;
	/**
	 * Rebuilt around exchangTimelineList by setListHeader on each full load or refresh.
	 */
	private ExchangeTimeLineAdapter mExchangeAdapter;

	/**
	 * Last parsed timeline reply from a full load, refresh or more-page request; setListHeader
	 * reads its show-tips flags from it.
	 */
	private ExchangeTimelineInfo exchangeTimelineInfo = null;
	// ------参数------
	public static final int EXEU_GET_EXCHANGE_TIMELINE = 0x00;
	/**
	 * Message codes shared by execute and handleMessage. Several *_SUCCESS codes also act as the
	 * task code that starts the request: for example, execute calls rejectInfoex for
	 * EXEU_REJECT_EX_SUCCESS, and the same number coming back to the handler means the reject
	 * succeeded. The values must therefore stay distinct across both switches.
	 */
	private static final int INIT_HAS_EXS_ERROR = 0x16;
	private static final int EXEU_ACCEPT_EX_SUCCESS = 0x05;
	private static final int EXEU_ACCEPT_EX_FAILED = 0x06;
	private static final int EXEU_REJECT_EX_SUCCESS = 0x03;
	private static final int EXEU_REJECT_EX_FAILED = 0x04;
	private static final int EXEU_VISIBLE_INFOEX_SUCCESS = 0x07;
	private static final int EXEU_VISIBLE_INFOEX_FAILED = 0x08;
	private static final int EXEU_INVISIBLE_INFOEX_SUCCESS = 0x09;
	private static final int EXEU_INVISIBLE_INFOEX_FAILED = 0x0a;
	private static final int EXEU_REJECT_PICEX_SUCCESS = 0x0b;
	private static final int EXEU_REJECT_PICEX_FAILED = 0x0c;
	private static final int EXEU_VISIBLE_PICEX_SUCCESS = 0x0d;
	private static final int EXEU_VISIBLE_PICEX_FAILED = 0x0e;
	private static final int EXEU_INVISIBLE_PICEX_SUCCESS = 0x0f;
	private static final int EXEU_INVISIBLE_PICEX_FAILED = 0x10;
	private static final int EXEU_LIKE_OP_PICEX_SUCCESS = 0x11;
	private static final int EXEU_LIKE_OP_PICEX_FAILED = 0x12;
	/**
	 * Load-more task code. A page that adds rows posts the same code back, and the handler then
	 * only refreshes the adapter.
	 */
	private static final int EXEU_GET_EXCHANGE_TIMELINE_MORE = 0x13;
	/**
	 * Posted when a page comes back empty or the load-more request throws; the handler toasts and
	 * hides the footer.
	 */
	private static final int EXEU_GET_EXCHANGE_TIMELINE_MORE_NOTHING = 0x14;
	private static final int INIT_HAS_EXS_PROFILE = 0x19;
	private static final int INIT_HAS_EXS_PHOTO = 0x1a;
	/**
	 * Starts setExpicPaint, with the optype as the task object, and also reports its success.
	 */
	private static final int EXEU_SET_BTPIC_PAINT = 0x22;
	private static final int EXEU_PUSH_NOTICE = 0x23;
	private static final int EXEU_DELETE_EXPICUPLOAD_SUCCESS = 0x24;
	private static final int EXEU_DELETE_EXPICUPLOAD_FAILED = 0x25;
	/**
	 * Task codes for favorEXOperation with optype 1 and optype 0; only the success path has its
	 * own result code.
	 */
	private static final int EXEU_FAVOR_OPERATION = 0x26;
	private static final int EXEU_UNFAVOR_OPERATION = 0x27;
	private static final int EXEU_FAVOR_OP_SUCCESS = 0x28;
	/**
	 * Task code for deleteExpicUpload; its results come back as EXEU_DELETE_EXPICUPLOAD_SUCCESS or
	 * _FAILED.
	 */
	private static final int EXEU_DELETE_EX_PICUPLOAD = 0x29;
	/**
	 * Task code for set_expic_personal, which reports through the same delete-upload result codes.
	 */
	private static final int EXEU_SET_EXPIC_PERSONAL = 0x2a;

	/**
	 * Popup holding the like and unlike icons. initLikePopupWindow recreates it for each new view,
	 * and showInfoPopupWindow toggles it.
	 */
	private CustomPopupWindow mLikePopview;
	// ------Like------
	private View mLikeView;

	// ------点赞------
	private static final int EXEU_UNLIKE_OPERATION = 0x1c;
	/**
	 * Task codes for likeIOperationPicex, sent from the popup icons and from doLikePhoto; results
	 * come back as EXEU_LIKE_OP_PICEX_SUCCESS or _FAILED.
	 */
	private static final int EXEU_LIKE_OPERATION = 0x1d;

	/**
	 * Generic failure code used by the timeline loads, the single-row re-fetch, paint and favor.
	 * The handler toasts msg.obj and also ends any pull-to-refresh in progress.
	 */
	private static final int EXEU_GET_DATA_FAILED = 0x1e;
	/**
	 * Posted after one row has been replaced in the list; the handler only calls
	 * notifyDataSetChanged.
	 */
	private static final int EXEU_GET_SINGLE_EXCHANGE_TIMELINE = 0x20;
	private static final int EXEU_REFRESH_EXCHANGE_TIMELINE = 0x1f;
	/**
	 * Reattaches the list and scrolls back near the position that onScroll last recorded.
	 */
	private static final int EXEU_REGET_TIMELINE = 0x21;
	/**
	 * Task code for getHasExs; exsType decides which has-exchange flag is checked.
	 */
	private static final int EXEU_GOTO_EXCHANGE = 0x15;
	/**
	 * Task code for getSingleExchange, queued by doGetSingleExsession.
	 */
	private static final int EXEU_GET_SINGLE_EXSESSION = 0x1b;
	/**
	 * Results of getHasExs. The GOTO codes open the existing exchange screen, and the
	 * INIT_HAS_EXS_PROFILE and INIT_HAS_EXS_PHOTO codes open the apply screen.
	 */
	private static final int EXEU_GOTO_PROFILE = 0x17;
	private static final int EXEU_GOTO_PHOTO = 0x18;

	/**
	 * Index into exchangTimelineList of the row to refresh after the latest action. The public do*
	 * methods set these ids just before a task is queued, and execute and handleMessage read them
	 * later, so only one set of targets is held at a time.
	 */
	public int position;
	/**
	 * Other user's id, sent as ouid by the info, photo, like, paint and has-exchange requests.
	 */
	private int ouid;
	/**
	 * Session id sent as exsid when one row is re-fetched; the favor calls also store their objid
	 * here.
	 */
	public int exsid;
	/**
	 * Photo id, set by the popup, like, paint and set-personal entry points.
	 */
	private int picid;
	/**
	 * Upload id for deleteExpicUpload, kept from doDeleteExpicUpload until the confirm button
	 * queues the task.
	 */
	public String exfeed_id;

	/**
	 * firstVisibleItem + visibleItemCount from the last onScroll; onScrollStateChanged compares it
	 * with the last row index to trigger load-more.
	 */
	private int visibleLastIndex = 0;
	private int visibleItemCount;
	/**
	 * Set once the first timeline has been shown. It decides whether setUserVisibleHint fetches,
	 * and whether onCreateView builds a new list or reattaches the old one.
	 */
	public boolean init = false;
	/**
	 * getHasExs acts only on the values 2 and 3; any other value makes that request post nothing.
	 */
	private int exsType;

	/**
	 * get exSession List > singgle exSession
	 */
	ExsessionsEntry mExsessionsEntry;

	/**
	 * Retaining the instance keeps the list, the adapter, the ids and init across configuration
	 * changes. The handler is bound here, on the main thread, so results reach handleMessage
	 * there.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		activity = (HomeActivity) getActivity();
		handler = new Handler(this);
		ServiceUtils.dout(TAG + "onCreate");
	}

	/**
	 * The timeline is loaded the first time the tab becomes visible. The guide flags are checked
	 * each time it becomes visible.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (!init) {
				ServiceUtils.dout(TAG + "   get first data....");
				UICore.eventTask(this, activity, EXEU_GET_EXCHANGE_TIMELINE,
						"", null);
			}
			// The guide flags are only read here. While exchange_first_run is missing or true, or
			// exchange_re_run is true, the guide screen opens with index 2 every time the tab
			// becomes visible.
			SharedPreferences mPreferences = activity.getSharedPreferences(
					"app_first_initfig", 0);
			boolean isNeedStart = mPreferences.getBoolean(
					"exchange_first_run", true) || mPreferences.getBoolean("exchange_re_run", false);
			if (isNeedStart) {
				Intent intent = new Intent(activity, MainGuideActivity.class);
				intent.putExtra("index", 2);
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * Builds or reattaches the fragment's view; the list itself is created only while init is
	 * false.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		activity = (HomeActivity) getActivity(); // a retained instance gets a new activity
		View view = inflater.inflate(R.layout.root_layout, null);
		mContentView = (FrameLayout) view.findViewById(R.id.mainView);

		// First view: the list is configured but not attached yet; handleMessage adds it to
		// mContentView once data arrives.
		if (!init) {

			listView = (CustomListView) LayoutInflater.from(activity).inflate(
					R.layout.main_refresh_list, null);

			listView.setonRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					// Pull-to-refresh always reloads from page 1, dropping any pages loaded later.
					page = 1;
					UICore.eventTask(ExchangeFragment.this, activity,
							EXEU_REFRESH_EXCHANGE_TIMELINE, null, null);
				}
			});

			loadMoreView = inflater.inflate(R.layout.refreshable_list_footer,
					null);
			// Hidden until a scroll to the bottom starts a load-more.
			loadMoreView.setVisibility(View.GONE);

			// ------头视图初始化------

			mHeaderView = LayoutInflater.from(activity).inflate(
					R.layout.exchange_list_header, null);

			// Header and footer are added before setListHeader sets an adapter, which
			// addHeaderView requires on older ListView versions.
			listView.addHeaderView(mHeaderView);

			listView.addFooterView(loadMoreView);
			// The fragment's onScroll and onScrollStateChanged drive load-more.
			listView.setOnScrollListener(this);
			listView.setHeaderDividersEnabled(false);
		} else {
			// a retained instance's new view (the screen turned): the list moves into it
			if (listView.getParent() != null) {
				((ViewGroup) listView.getParent()).removeView(listView);
			}
			// The list was detached from its previous parent just above, because addView throws
			// IllegalStateException for a child that already has a parent.
			mContentView.removeAllViews();
			mContentView.addView(listView);
		}

		// A new popup is made for every view, inflated from the current activity.
		initLikePopupWindow();
		return view;
	}

	/**
	 * 刷新当前Fragment的ListView
	 */
	public void doGetExTimeline_Refresh() {
		// Public full refresh for callers outside the fragment; it resets paging and uses the same
		// task as pull-to-refresh.
		page = 1;
		UICore.eventTask(this, activity, EXEU_REFRESH_EXCHANGE_TIMELINE, "",
				null);
	}

	@Override
	public void onResume() {
		super.onResume();
		ServiceUtils.dout(TAG + "onResume");
		// Each AppContext flag is cleared before it is acted on, so returning from another screen
		// triggers its reload only once.
		if (AppContext.getInstance().isFromExchangeTime()) {
			AppContext.getInstance().setFromExchangeTime(false);
			// Re-fetches the row whose position and exsid the last action stored.
			doGetSingleExsession(position, exsid);
		}
		if (AppContext.getInstance().isFromExchangeTimeToChangeFriend()) {
			AppContext.getInstance().setFromExchangeTimeToChangeFriend(false);
			page = 1;
			UICore.eventTask(this, activity, EXEU_REFRESH_EXCHANGE_TIMELINE, "",
					null);
		}
	}

	@Override
	public void onPause() {
		super.onStop();
	}

	/**
	 * Does all view work for the results posted by the request methods. It returns false, so the
	 * Handler's own handleMessage also runs after it.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case EXEU_GET_EXCHANGE_TIMELINE:
			// 初始化钩子
			setListHeader();
			if (mContentView != null) {
				mContentView.removeAllViews();
			}

			mContentView.addView(listView);
			// From here on, setUserVisibleHint no longer fetches and onCreateView reattaches this
			// list.
			init = true;

			// The push-notice request blocks on the network, so it runs on its own thread and
			// reports back through EXEU_PUSH_NOTICE.
			new Thread() {
				public void run() {
					getPushNotice();
				}
			}.start();
			break;
		case EXEU_GET_SINGLE_EXCHANGE_TIMELINE:
			mExchangeAdapter.notifyDataSetChanged();
			break;
		case EXEU_REFRESH_EXCHANGE_TIMELINE:
			((HomeActivity) getActivity()).pushNoticeUpdateUI();
			// Same rebuild as the first load, after the activity's notice display is updated; the
			// refresh indicator is then closed and notices are fetched again.
			setListHeader();
			if (mContentView != null) {
				mContentView.removeAllViews();
			}
			mContentView.addView(listView);

			listView.onRefreshComplete();
			new Thread() {
				public void run() {
					getPushNotice();
				}
			}.start();
			break;
		case EXEU_REGET_TIMELINE:
			if (mContentView != null) {
				mContentView.removeAllViews();
			}
			// After reattaching, the list selects visibleLastIndex - visibleItemCount + 1, which
			// is the last firstVisibleItem plus one. For example, with firstVisibleItem 4 and 6
			// visible rows, visibleLastIndex is 10, and 10 - 6 + 1 selects row 5.
			mContentView.addView(listView);
			// ListView 当前打开的位置
			listView.setSelection(visibleLastIndex - visibleItemCount + 1);
			break;
		case EXEU_GET_EXCHANGE_TIMELINE_MORE:
			// Load-more has already appended the rows to the list that the adapter was built from,
			// so only a redraw is needed.
			mExchangeAdapter.notifyDataSetChanged();
			break;
		case EXEU_GET_EXCHANGE_TIMELINE_MORE_NOTHING:
			// No more pages: a toast is shown and the footer is hidden again.
			activity.onToast(TextUtil.R("no_more_data"));
			loadMoreView.setVisibility(View.GONE);
			break;
		case EXEU_GET_DATA_FAILED:
			activity.onToast((String) msg.obj);
			// Also stops the refresh indicator, because a failed refresh reports here.
			listView.onRefreshComplete();
			break;
		case INIT_HAS_EXS_ERROR:
			activity.onToast((String) msg.obj);
			break;
		case EXEU_ACCEPT_EX_SUCCESS:
			// Each success case below re-fetches the affected row through doGetSingleExsession,
			// using the position and exsid stored when the action started, and toasts the server's
			// successmsg.
			doGetSingleExsession(position, exsid);
			activity.onToast((String) msg.obj);
			break;
		case EXEU_REJECT_EX_SUCCESS:
			doGetSingleExsession(position, exsid);
			activity.onToast((String) msg.obj);
			break;
		case EXEU_ACCEPT_EX_FAILED:
			activity.onToast((String) msg.obj);
			break;
		case EXEU_REJECT_EX_FAILED:
			activity.onToast((String) msg.obj);
			break;
		case EXEU_VISIBLE_INFOEX_SUCCESS:
			doGetSingleExsession(position, exsid);
			activity.onToast((String) msg.obj);
			break;
		case EXEU_VISIBLE_INFOEX_FAILED:
			activity.onToast((String) msg.obj);
			break;
		case EXEU_INVISIBLE_INFOEX_SUCCESS:
			doGetSingleExsession(position, exsid);
			activity.onToast((String) msg.obj);
			break;
		case EXEU_INVISIBLE_INFOEX_FAILED:
			activity.onToast((String) msg.obj);
			break;
		case EXEU_REJECT_PICEX_SUCCESS:
			doGetSingleExsession(position, exsid);
			activity.onToast((String) msg.obj);
			break;
		case EXEU_REJECT_PICEX_FAILED:
			activity.onToast((String) msg.obj);
			break;
		case EXEU_VISIBLE_PICEX_SUCCESS:
			doGetSingleExsession(position, exsid);
			activity.onToast((String) msg.obj);
			break;
		case EXEU_VISIBLE_PICEX_FAILED:
			activity.onToast((String) msg.obj);
			break;
		case EXEU_INVISIBLE_PICEX_SUCCESS:
			doGetSingleExsession(position, exsid);
			activity.onToast((String) msg.obj);
			break;
		case EXEU_INVISIBLE_PICEX_FAILED:
			activity.onToast((String) msg.obj);
			break;
		case EXEU_LIKE_OP_PICEX_SUCCESS:
			doGetSingleExsession(position, exsid);
			activity.onToast((String) msg.obj);
			break;
		case EXEU_LIKE_OP_PICEX_FAILED:
			activity.onToast((String) msg.obj);
			break;
		// getHasExs found an existing exchange with ouid; its detail screen opens at page 1.
		case EXEU_GOTO_PROFILE:
			Intent intentExchangePro = new Intent(activity,
					ExchangeInfoDetailActivity.class);
			intentExchangePro.putExtra("ouid", ouid);
			intentExchangePro.putExtra("page", 1);
			activity.startActivity(intentExchangePro);
			break;
		case EXEU_GOTO_PHOTO:
			Intent intentExchangePic = new Intent(activity,
					ExchangePicDetailActivity.class);
			intentExchangePic.putExtra("ouid", ouid);
			intentExchangePic.putExtra("page", 1);
			activity.startActivity(intentExchangePic);
			break;
		// No exchange yet; the edit screen opens in apply mode for the same ouid.
		case INIT_HAS_EXS_PROFILE:
			Intent intentProfile = new Intent(activity, ExpandEditActivity.class);
			Bundle bundleProfile = new Bundle();
			bundleProfile.putString("from_type", "reply_infoex");
			bundleProfile.putString("reply_infoex_type", "apply");
			bundleProfile.putInt("ouid", ouid);
			intentProfile.putExtras(bundleProfile);
			startActivity(intentProfile);
			break;
		case INIT_HAS_EXS_PHOTO:
			Intent intentPhoto = new Intent(activity, ExpandEditActivity.class);
			Bundle bundlePhoto = new Bundle();
			bundlePhoto.putString("from_type", "apply_picex");
			bundlePhoto.putInt("ouid", ouid);
			intentPhoto.putExtras(bundlePhoto);
			startActivity(intentPhoto);
			break;
		// Posted by getPushNotice after it has stored the new counts locally.
		case EXEU_PUSH_NOTICE:
			((HomeActivity) getActivity()).pushNoticeUpdateUI();
			break;
		// setExpicPaint success; its failures arrive as EXEU_GET_DATA_FAILED.
		case EXEU_SET_BTPIC_PAINT:
			doGetSingleExsession(position, exsid);
			activity.onToast((String) msg.obj);
			break;
		// Shared by deleteExpicUpload and set_expic_personal.
		case EXEU_DELETE_EXPICUPLOAD_SUCCESS:
			doGetSingleExsession(position, exsid);
			activity.onToast((String) msg.obj);
			break;
		case EXEU_DELETE_EXPICUPLOAD_FAILED:
			activity.onToast((String) msg.obj);
			break;
		// Favor success; favor failures use EXEU_GET_DATA_FAILED.
		case EXEU_FAVOR_OP_SUCCESS:
			activity.onToast((String) msg.obj);
			doGetSingleExsession(position, exsid);
			break;

		default:
			break;
		}
		return false;
	}

	/**
	 * click Listener
	 */

	@Override
	public void onClick(View v) {
		// The header's avatar and icon views and the like popup register this fragment as their
		// listener. The like icons act on the ouid and picid stored by showInfoPopupWindow.
		switch (v.getId()) {
		case R.id.iv_profile_info:
			activity.onToast("profile");
			Intent settingIntent = new Intent(activity, SettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.iv_exprofile:
			// These two header icons only show a toast.
			activity.onToast("exprofile");
			break;
		case R.id.iv_exphoto:
			activity.onToast("exphoto");
			break;
		case R.id.iv_unlike:
			mLikePopview.dismiss();
			// The unlike icon leads execute to send liketype 1, and the like icon below leads it
			// to send liketype 0.
			UICore.eventTask(this, activity, EXEU_UNLIKE_OPERATION, "", null);
			break;
		case R.id.iv_like:
			mLikePopview.dismiss();
			UICore.eventTask(this, activity, EXEU_LIKE_OPERATION, "", null);
			break;

		default:
			break;
		}

	}

	/**
	 * Fills the three header sections from the login user's local record and the last timeline
	 * reply, then rebuilds the adapter. Any exception, such as a reply without showtips, is
	 * printed and skips the remaining steps, including the adapter.
	 */
	private void setListHeader() {
		try {
			// A null config makes the tip texts fall back to the app's string resources.
			LanguageConfigTable languageConfigTable = new LanguageConfigTable();
			LanguageConfig languageCon = languageConfigTable
					.getBottleLanguageConfig();

			RelativeLayout mProfileInfo = (RelativeLayout) mHeaderView
					.findViewById(R.id.rl_tlime_profile_bottle);
			View line_profile = mHeaderView
					.findViewById(R.id.line_tlime_profile_bottle);
			RelativeLayout mExProfile = (RelativeLayout) mHeaderView
					.findViewById(R.id.rl_tlime_exchange_profile);
			View line_exchange_profile = mHeaderView
					.findViewById(R.id.line_exchange_profile);
			// Both exchange sections start hidden and are shown only when their flag is 1.
			mExProfile.setVisibility(View.GONE);
			RelativeLayout mExPhoto = (RelativeLayout) mHeaderView
					.findViewById(R.id.rl_exchange_photo);
			mExPhoto.setVisibility(View.GONE);
			View line_exchange_photo = mHeaderView
					.findViewById(R.id.line_exchange_photo);

			// The entry is loaded once and captured by the click listener below, so that check
			// uses the profile state from when the header was built.
			LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
			final LoginUserInfoEntry loginUserInfoEntry = loginUserInfoTable
					.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
			// ------填写角色常规信息------
			if ((null != loginUserInfoEntry)
					&& loginUserInfoEntry.getBasicinfo_fullfill() == 0) {
				// basicinfo_fullfill 0 shows the complete-your-profile prompt; any other value, or
				// no record, hides it.
				mProfileInfo.setVisibility(View.VISIBLE);
				line_profile.setVisibility(View.VISIBLE);
				ImageView img_head = (ImageView) mHeaderView
						.findViewById(R.id.iv_author_photo_3);
				img_head.setOnClickListener(this);

				// The avatar lookup reads the record again; an empty avatar leaves the image
				// unchanged.
				LoginUserInfoTable loginUserInfoTable2 = new LoginUserInfoTable();
				if (loginUserInfoTable2.getLoginUserInfo(AppContext
						.getInstance().getLogin_uid()) != null) {
					String avatar = loginUserInfoTable2.getLoginUserInfo(
							AppContext.getInstance().getLogin_uid())
							.getAvatar();
					if (!TextUtils.isEmpty(avatar)) {
						activity.imageLoader.displayImage(avatar, img_head,
								Utility.getOptions_avatar(),
								Utility.getImageLoadingListenerInstance());
					}
				}

				ImageView img_Profile = (ImageView) mHeaderView
						.findViewById(R.id.iv_profile_info);
				img_Profile.setOnClickListener(this);

				TextView tvProfileTips = (TextView) mHeaderView
						.findViewById(R.id.tv_bottle_profile_tips_2);
				tvProfileTips.setText(loginUserInfoEntry.getBasicinfo_tip());

				Button bt_profile = (Button) mHeaderView
						.findViewById(R.id.bt_profile_info_try);
				bt_profile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent settingIntent = new Intent(activity,
								SettingActivity.class);
						startActivity(settingIntent);
					}
				});
			} else {// ------角色信息填满------
				mProfileInfo.setVisibility(View.GONE);
				line_profile.setVisibility(View.GONE);
			}

			// ------是否显示角色交换提示------
			if (exchangeTimelineInfo.getShowtips().getShow_infoex_tips() == 1) {
				mExProfile.setVisibility(View.VISIBLE);

				line_exchange_profile.setVisibility(View.VISIBLE);

				ImageView iv_exprofile = (ImageView) mHeaderView
						.findViewById(R.id.iv_exprofile);
				iv_exprofile.setOnClickListener(this);
				ImageView img_head = (ImageView) mHeaderView
						.findViewById(R.id.iv_author_photo_1);
				img_head.setOnClickListener(this);

				if (loginUserInfoTable.getLoginUserInfo(AppContext
						.getInstance().getLogin_uid()) != null) {
					String avatar = loginUserInfoTable.getLoginUserInfo(
							AppContext.getInstance().getLogin_uid())
							.getAvatar();
					if (!TextUtils.isEmpty(avatar)) {
						activity.imageLoader.displayImage(avatar, img_head,
								Utility.getOptions_avatar(),
								Utility.getImageLoadingListenerInstance());
					}
				}

				// Each tip text comes from the stored language config when there is one, and
				// otherwise from the built-in string.
				String infoTips1;

				// 提示信息 暂时默认
				if (languageCon == null) {
					infoTips1 = getString(R.string.exchange_profile_tip);
				} else {
					infoTips1 = languageCon.getExchange_profile_tip();
				}
				String s;
				if (languageCon == null) {
					s = getString(R.string.exchange_profile_tip_2);
				} else {
					s = languageCon.getExchange_profile_tip_2();
				}

				TextView tvInfoTips = (TextView) mHeaderView
						.findViewById(R.id.tv_exchange_info_tips);
				tvInfoTips.setText(infoTips1);
				TextView tvInfoTip2 = (TextView) mHeaderView
						.findViewById(R.id.tv_exchange_info_tips_2);
				tvInfoTip2.setText(s);

				Button btExProfile = (Button) mHeaderView
						.findViewById(R.id.bt_exchange_profile_try);
				// Starting an info exchange requires a completed profile. With basicinfo_fullfill
				// 0 a dialog offers the settings screen; otherwise the friend picker opens with
				// type 2.
				btExProfile.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if ((null != loginUserInfoEntry)
								&& loginUserInfoEntry.getBasicinfo_fullfill() == 0) {
							String basicinfo_tip = loginUserInfoEntry
									.getBasicinfo_tip();
							MenuDialog.Builder alert = new MenuDialog.Builder(
									activity);
							MenuDialog dialog = alert
									.setTitle(
											getString(R.string.system_info))
									.setMessage(basicinfo_tip)
									.setPositiveButton(
											getString(R.string.confirm_yes),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
													Intent intent = new Intent(
															activity,
															SettingActivity.class);
													startActivity(intent);
												}
											})
									.setNegativeButton(
											getString(R.string.confirm_no),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											}).create();
							// Touching outside the dialog dismisses it, like the no button.
							dialog.setCanceledOnTouchOutside(true);
							dialog.show();
						} else {
							Intent intent = new Intent(activity,
									ChooseFriendActivity.class);
							intent.putExtra("choose_friend_type", 2);
							startActivity(intent);
						}
					}
				});
			} else {
				mExProfile.setVisibility(View.GONE);
				line_exchange_profile.setVisibility(View.GONE);
			}
			// ------是否显示角色交换照片提示------
			if (exchangeTimelineInfo.getShowtips().getShow_picex_tips() == 1) {
				// Photo exchange section, shown when show_picex_tips is 1. Its button opens the
				// friend picker with type 3 without checking the profile.
				mExPhoto.setVisibility(View.VISIBLE);

				line_exchange_photo.setVisibility(View.VISIBLE);

				ImageView img_head = (ImageView) mHeaderView
						.findViewById(R.id.iv_author_photo_2);
				img_head.setOnClickListener(this);

				if (loginUserInfoTable.getLoginUserInfo(AppContext
						.getInstance().getLogin_uid()) != null) {
					String avatar = loginUserInfoTable.getLoginUserInfo(
							AppContext.getInstance().getLogin_uid())
							.getAvatar();
					if (!TextUtils.isEmpty(avatar)) {
						activity.imageLoader.displayImage(avatar, img_head,
								Utility.getOptions_avatar(),
								Utility.getImageLoadingListenerInstance());
					}
				}
				String photoTips1 = languageCon == null ? getString(R.string.exchange_photo_tip) : languageCon.getExchange_photo_tip();
				String photoTips2 = languageCon == null ? getString(R.string.exchange_photo_tip_2) : languageCon.getExchange_photo_tip_2();
				TextView tvPhotoTips = (TextView) mHeaderView
						.findViewById(R.id.tv_exchange_photo_tips);
				tvPhotoTips.setText(photoTips1);
				TextView tvPhotoTip2 = (TextView) mHeaderView
						.findViewById(R.id.tv_exchange_photo_tips_2);
				tvPhotoTip2.setText(photoTips2);

				ImageView iv_exphoto = (ImageView) mHeaderView
						.findViewById(R.id.iv_exphoto);
				iv_exphoto.setOnClickListener(this);

				Button btExPhoto = (Button) mHeaderView
						.findViewById(R.id.bt_exchange_photo_try);
				btExPhoto.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								ChooseFriendActivity.class);
						intent.putExtra("choose_friend_type", 3);
						startActivity(intent);
					}
				});
			} else {
				mExPhoto.setVisibility(View.GONE);
				line_exchange_photo.setVisibility(View.GONE);
			}
			// A new adapter is built on each call; a null list leaves the previous adapter in
			// place.
			if (exchangTimelineList != null) {
				mExchangeAdapter = new ExchangeTimeLineAdapter(activity, this,
						exchangTimelineList);
				listView.setAdapter(mExchangeAdapter);
				listView.invalidate();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 与handler对接
	 * 
	 * @param mes
	 *            消息what参数
	 * @param obj
	 */
	@Override
	public void execute(int mes, Object obj) {
		// Each case matches a code that this class passes to UICore.eventTask. It runs the
		// matching blocking request with the ids stored in fields, and that request reports back
		// through the handler.
		switch (mes) {
		case EXEU_GET_EXCHANGE_TIMELINE:
			// mode here is the static field, not a parameter.
			getExchangeTimeLine(mode);
			break;
		case EXEU_REFRESH_EXCHANGE_TIMELINE:
			refreshExchangeTimeLine(mode);
			break;
		case EXEU_GET_EXCHANGE_TIMELINE_MORE:
			getExchangeTimeLineMore(mode, page);
			break;
		case EXEU_GET_SINGLE_EXSESSION:
			getSingleExchange(exsid, position);
			break;
		case EXEU_REJECT_EX_SUCCESS:
			rejectInfoex(ouid);
			break;
		case EXEU_ACCEPT_EX_SUCCESS:
			acceptInfoex(ouid);
			break;
		case EXEU_VISIBLE_INFOEX_SUCCESS:
			visibleInfoex(ouid);
			break;
		case EXEU_INVISIBLE_INFOEX_SUCCESS:
			invisibleInfoex(ouid);
			break;
		case EXEU_REJECT_PICEX_SUCCESS:
			rejectPicex(ouid);
			break;
		case EXEU_VISIBLE_PICEX_SUCCESS:
			visiblePicex(ouid);
			break;
		case EXEU_INVISIBLE_PICEX_SUCCESS:
			invisiblePicex(ouid);
			break;
		case EXEU_GOTO_EXCHANGE:
			getHasExs(exsType, ouid);
			break;
		case EXEU_UNLIKE_OPERATION:
			likeIOperationPicex(ouid, picid, 1);
			break;
		case EXEU_LIKE_OPERATION:
			likeIOperationPicex(ouid, picid, 0);
			break;
		case EXEU_SET_BTPIC_PAINT:
			// obj must be the Integer optype given by doExpicPaint; a null obj fails when it is
			// unboxed.
			int optype = (Integer) obj;
			setExpicPaint(ouid, picid, optype);
			break;
		case EXEU_SET_EXPIC_PERSONAL:
			// The value is the optype argument passed to do_set_expic_personal.
			int currentdatabase = (Integer) obj;
			set_expic_personal(ouid, currentdatabase);
			break;
		case EXEU_DELETE_EX_PICUPLOAD:
			deleteExpicUpload(exfeed_id);
			break;
		case EXEU_FAVOR_OPERATION:
			// ------赞------
			favorEXOperation(exsid, 1);
			break;
		case EXEU_UNFAVOR_OPERATION:
			// ------取消赞------
			favorEXOperation(exsid, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Timeline mode set by doMenuItemSelect. It is static, so every instance shares it and it
	 * outlives any single fragment.
	 */
	public static int mode = 0;

	/**
	 * Full first-page load. If AppContext holds no login uid or token, initConfig first reloads
	 * them and the language from the device and the preferences.
	 */
	private void getExchangeTimeLine(int mode) {

		if (AppContext.getInstance().getLogin_uid() == 0
				|| AppContext.getInstance().getLogin_token() == null) {
			initConfig();
		}

		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_ex_timeline.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		// A stored mode of 4 goes out as mode=5, while for example 2 goes out as mode=2.
		// getSingleExchange is the only request here that sends mode=4, together with an exsid.
		url.append("&mode=" + (mode == 4 ? 5 : mode));
		// count=10 on page 1, with picfeedscount and feedscount of 5, the same as in refresh and
		// load-more.
		url.append("&count=10");
		url.append("&page=1");
		url.append("&picfeedscount=5");
		url.append("&feedscount=5");

		ServiceUtils.dout("getExchangeTimeline url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

		try {
			String results = HttpUtils.doGet(url.toString());
			// A null body posts nothing, so on a first load the list stays detached until a later
			// load succeeds.
			if (results != null) {
				ServiceUtils.dout("getExchangeTimeline results: " + results);
				Gson gson = new Gson();
				exchangeTimelineInfo = gson.fromJson(results,
						ExchangeTimelineInfo.class);
				// Only authok 1 counts as success; otherwise the server's errmsg is toasted. A
				// reply that fails to parse, or lacks results, throws and is only printed.
				if (exchangeTimelineInfo.getResults().getAuthok() == 1) {
					exchangTimelineList = exchangeTimelineInfo
							.getExsessions_list();
					Message message = Message.obtain(handler);
					message.what = EXEU_GET_EXCHANGE_TIMELINE;
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(
							EXEU_GET_DATA_FAILED, exchangeTimelineInfo
									.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request as getExchangeTimeLine without the login reload. An authok failure, a null body
	 * and an exception each post EXEU_GET_DATA_FAILED, so the pull-to-refresh indicator is closed.
	 */
	private void refreshExchangeTimeLine(int mode) {

		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_ex_timeline.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&mode=" + (mode == 4 ? 5 : mode));

		url.append("&count=10");
		url.append("&page=1");
		url.append("&picfeedscount=5");
		url.append("&feedscount=5");
		ServiceUtils.dout("refreshExchangeTimeline url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getExchangeTimeline results: " + results);
				Gson gson = new Gson();
				exchangeTimelineInfo = gson.fromJson(results,
						ExchangeTimelineInfo.class);
				if (exchangeTimelineInfo.getResults().getAuthok() == 1) {
					exchangTimelineList = exchangeTimelineInfo
							.getExsessions_list();
					handler.sendEmptyMessage(EXEU_REFRESH_EXCHANGE_TIMELINE);
				} else {
					Message message = handler.obtainMessage(
							EXEU_GET_DATA_FAILED, exchangeTimelineInfo
									.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			} else {
				handler.sendMessage(handler.obtainMessage(EXEU_GET_DATA_FAILED, activity.getString(R.string.error_data)));
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendMessage(handler.obtainMessage(EXEU_GET_DATA_FAILED, activity.getString(R.string.error_data)));
		}
	}

	/**
	 * Runs on its own thread after each full load or refresh and stores the notice counts for the
	 * login user.
	 */
	private void getPushNotice() {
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
				JSONObject resultObj = obj.getJSONObject("results");
				int authok = resultObj.getInt("authok");

				// On authok 1 the table is cleared before the keys are read; a missing key then
				// throws with the table already empty and posts nothing.
				if (authok == 1) {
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
					Message message = Message.obtain(handler);
					message.what = EXEU_PUSH_NOTICE;
					handler.sendMessage(message);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the given page and appends it to the current list; onScrollStateChanged has already
	 * incremented page.
	 */
	private void getExchangeTimeLineMore(int mode, int page) {

		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_ex_timeline.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&mode=" + (mode == 4 ? 5 : mode));

		url.append("&count=10");
		url.append("&page=" + page);
		url.append("&picfeedscount=5");
		url.append("&feedscount=5");

		ServiceUtils.dout("getExchangeTimelineMore url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

		try {
			String results = HttpUtils.doGet(url.toString());
			if (results != null) {
				ServiceUtils.dout("getExchangeTimelineMore results: " + results);
				Gson gson = new Gson();
				exchangeTimelineInfo = gson.fromJson(results,
						ExchangeTimelineInfo.class);

				if (exchangeTimelineInfo.getResults().getAuthok() == 1) {
					// A missing or empty session list means there are no more pages.
					if (exchangeTimelineInfo.getExsessions_list() != null
							&& exchangeTimelineInfo.getExsessions_list().size() > 0) {
						// Appends in place to the list that setListHeader gave the adapter.
						exchangTimelineList.addAll(exchangeTimelineInfo
								.getExsessions_list());
						Message message = Message.obtain(handler);
						message.what = EXEU_GET_EXCHANGE_TIMELINE_MORE;
						handler.sendMessage(message);
					} else {
						Message message = Message.obtain(handler);
						message.what = EXEU_GET_EXCHANGE_TIMELINE_MORE_NOTHING;
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage(
							EXEU_GET_DATA_FAILED, exchangeTimelineInfo
									.getResults().getErrmsg());
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			// Any exception, from the network or from parsing, is reported as no more data, so the
			// footer is hidden.
			e.printStackTrace();
			Message message = Message.obtain(handler);
			message.what = EXEU_GET_EXCHANGE_TIMELINE_MORE_NOTHING;
			handler.sendMessage(message);
		}
	}

	/**
	 * 重新获取单个交换会话，更新List item 。
	 * 
	 * @param position
	 *            ：位置
	 * @param exsid
	 *            ：exchange 对象id
	 */
	public void doGetSingleExsession(int position, int exsid) {
		// Stores the target and queues a single-row re-fetch. The handler calls it after each
		// successful action, and onResume calls it after a return from another screen.
		this.exsid = exsid;
		this.position = position;
		UICore.eventTask(this, activity, EXEU_GET_SINGLE_EXSESSION, "", null);

	}

	/**
	 * 获取交换对象，即用户（含照片信息）
	 */
	private void getSingleExchange(int exsid, int position) {
		// Asks with mode=4 and the exsid, without count or page, and uses only the first session
		// in the reply.
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_ex_timeline.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&mode=4&exsid=" + exsid);
		url.append("&picfeedscount=5");
		url.append("&feedscount=5");
		ServiceUtils.dout("getSingleExchange url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());

			if (results != null) {
				ServiceUtils.dout("getSingleExchange results: " + results);
				Gson gson = new Gson();
				// A local reply object is used, so the field that setListHeader reads keeps the
				// tips from the last full load.
				ExchangeTimelineInfo exchangeTimelineInfo = gson.fromJson(
						results, ExchangeTimelineInfo.class);

				if (exchangeTimelineInfo.getResults().getAuthok() == 1) {// 返回成功
					List<ExsessionsEntry> mSingleExList = exchangeTimelineInfo
							.getExsessions_list();
					// An empty list leaves the row unchanged and posts nothing.
					if (mSingleExList != null && mSingleExList.size() > 0) {
						mExsessionsEntry = mSingleExList.get(0);
						// Replaces the row in place at the stored position; a position outside the
						// list throws IndexOutOfBoundsException, which is caught and printed.
						exchangTimelineList.set(position, mExsessionsEntry);
						Message message = Message.obtain(handler);
						message.what = EXEU_GET_SINGLE_EXCHANGE_TIMELINE;
						handler.sendMessage(message);
					}
				} else {
					Message message = handler.obtainMessage(
							EXEU_GET_DATA_FAILED, exchangeTimelineInfo
									.getResults().getErrmsg());
					handler.sendMessage(message);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * -------------------- 交换交换 --------------------
	 * 
	 * 拒绝交换
	 */
	public void doRejectInfoex(int ouid, int position, int exsid) {
		// The reject task uses EXEU_REJECT_EX_SUCCESS as its code; position and exsid are kept for
		// the row refresh after success.
		this.ouid = ouid;
		this.position = position;
		this.exsid = exsid;
		UICore.eventTask(this, activity, EXEU_REJECT_EX_SUCCESS, "", null);
	}

	/**
	 * The info and picture actions share one reply shape. results.success, errmsg and successmsg
	 * are all read before branching, so a reply missing any of them throws and posts nothing.
	 */
	private void rejectInfoex(int ouid) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/reject_infoex.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		ServiceUtils.dout("rejectInfoex url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("rejectInfoex result:" + results);

			if (results != null) {
				JSONObject resultObj = new JSONObject(results)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(
							EXEU_REJECT_EX_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(
							EXEU_REJECT_EX_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doAcceptInfoex(int ouid, int position, int exsid) {
		this.ouid = ouid;
		this.position = position;
		this.exsid = exsid;

		// Accepting needs a completed profile. If the local record has basicinfo_fullfill 0, a
		// dialog offers the settings screen and no request is sent; with no record at all, the
		// request goes ahead.
		LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
		final LoginUserInfoEntry loginUserInfoEntry = loginUserInfoTable
				.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
		// ------填写角色常规信息------
		if ((null != loginUserInfoEntry)
				&& loginUserInfoEntry.getBasicinfo_fullfill() == 0) {
			String basicinfo_tip = loginUserInfoEntry.getBasicinfo_tip();
			MenuDialog.Builder alert = new MenuDialog.Builder(activity);
			MenuDialog dialog = alert
					.setTitle(getString(R.string.system_info))
					.setMessage(basicinfo_tip)
					.setPositiveButton(getString(R.string.confirm_yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									Intent intent = new Intent(activity,
											SettingActivity.class);
									startActivity(intent);
								}
							})
					.setNegativeButton(getString(R.string.confirm_no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} else {
			// 同意交换角色信息
			UICore.eventTask(this, activity, EXEU_ACCEPT_EX_SUCCESS, "", null);
		}
	}

	/**
	 * Same reply handling as rejectInfoex, but it posts the accept codes.
	 */
	private void acceptInfoex(int ouid) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/accept_infoex.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		ServiceUtils.dout("acceptInfoex url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("acceptInfoex result:" + results);

			if (results != null) {
				JSONObject resultObj = new JSONObject(results)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(
							EXEU_ACCEPT_EX_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(
							EXEU_ACCEPT_EX_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 让交换或交换对象看到交换文字信息
	 */
	public void doVisibleInfoex(int ouid, int position, int exsid) {
		// Stores the targets for visibleInfoex; the row is re-fetched after success.
		this.ouid = ouid;
		this.position = position;
		this.exsid = exsid;
		UICore.eventTask(this, activity, EXEU_VISIBLE_INFOEX_SUCCESS, "", null);
	}

	/**
	 * Sends ouid to the visible_infoex endpoint and reports with the visible-info codes.
	 */
	private void visibleInfoex(int ouid) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/visible_infoex.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		ServiceUtils.dout("visibleInfoex url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("visibleInfoex result:" + results);

			if (results != null) {
				JSONObject resultObj = new JSONObject(results)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(
							EXEU_VISIBLE_INFOEX_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(
							EXEU_VISIBLE_INFOEX_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏自己或交换对象的文字信息
	 */
	public void doInvisibleInfoex(int ouid, int position, int exsid) {
		// Stores the targets for invisibleInfoex; the row is re-fetched after success.
		this.ouid = ouid;
		this.position = position;
		this.exsid = exsid;
		UICore.eventTask(this, activity, EXEU_INVISIBLE_INFOEX_SUCCESS, "", null);
	}

	/**
	 * Sends ouid to the invisible_infoex endpoint and reports with the invisible-info codes.
	 */
	private void invisibleInfoex(int ouid) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/invisible_infoex.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		ServiceUtils.dout("invisibleInfoex url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("invisibleInfoex result:" + results);

			if (results != null) {
				JSONObject resultObj = new JSONObject(results)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(
							EXEU_INVISIBLE_INFOEX_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(
							EXEU_INVISIBLE_INFOEX_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 拒绝交换照片
	 */
	public void doRejectPicex(int ouid, int position, int exsid) {
		// Stores the targets for rejectPicex; the row is re-fetched after success.
		this.ouid = ouid;
		this.position = position;
		this.exsid = exsid;
		UICore.eventTask(this, activity, EXEU_REJECT_PICEX_SUCCESS, "", null);
	}

	/**
	 * Sends ouid to the reject_picex endpoint and reports with the reject-picture codes.
	 */
	private void rejectPicex(int ouid) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/reject_picex.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		ServiceUtils.dout("rejectPicex url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("rejectPicex result:" + results);

			if (results != null) {
				JSONObject resultObj = new JSONObject(results)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(
							EXEU_REJECT_PICEX_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(
							EXEU_REJECT_PICEX_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 让交换或交换对象看到交换照片
	 */
	public void doVisiblePicex(int ouid, int position, int exsid) {
		// Stores the targets for visiblePicex; the row is re-fetched after success.
		this.ouid = ouid;
		this.position = position;
		this.exsid = exsid;
		UICore.eventTask(this, activity, EXEU_VISIBLE_PICEX_SUCCESS, "", null);
	}

	/**
	 * Sends ouid to the visible_picex endpoint and reports with the visible-picture codes.
	 */
	private void visiblePicex(int ouid) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/visible_picex.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		ServiceUtils.dout("visiblePicex url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("visiblePicex result:" + results);

			if (results != null) {
				JSONObject resultObj = new JSONObject(results)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(
							EXEU_VISIBLE_PICEX_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(
							EXEU_VISIBLE_PICEX_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏自己或交换对象的照片
	 */
	public void doInvisiblePicex(int ouid, int position, int exsid) {
		// Stores the targets for invisiblePicex; the row is re-fetched after success.
		this.ouid = ouid;
		this.position = position;
		this.exsid = exsid;
		UICore.eventTask(this, activity, EXEU_INVISIBLE_PICEX_SUCCESS, "", null);
	}

	/**
	 * Sends ouid to the invisible_picex endpoint and reports with the invisible-picture codes.
	 */
	private void invisiblePicex(int ouid) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/invisible_picex.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		ServiceUtils.dout("invisiblePicex url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("invisiblePicex result:" + results);

			if (results != null) {
				JSONObject resultObj = new JSONObject(results)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(
							EXEU_INVISIBLE_PICEX_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(
							EXEU_INVISIBLE_PICEX_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 到交换或交换对象的交换界面
	 */
	public void doExchange(int exsType, int ouid) {
		// No position or exsid is stored, because the result opens another screen instead of
		// refreshing a row.
		this.ouid = ouid;
		this.exsType = exsType;
		UICore.eventTask(this, activity, EXEU_GOTO_EXCHANGE, "", null);
	}

	/**
	 * authok 0 toasts errmsg. Otherwise exsType 2 checks has_infoexs and exsType 3 checks
	 * has_picexs: a value of 1 opens the existing exchange, and any other value opens the apply
	 * screen. For example, exsType 3 with has_picexs 0 posts INIT_HAS_EXS_PHOTO.
	 */
	private void getHasExs(int exsType, int ouid) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/get_has_exs.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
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
					Message msg = Message.obtain(handler, INIT_HAS_EXS_ERROR,
							errmsg);
					handler.sendMessage(msg);
				} else {
					JSONObject hasExsObj = object.getJSONObject("has_exs");
					if (exsType == 2) {
						if (hasExsObj.getInt("has_infoexs") == 1) {
							handler.sendEmptyMessage(EXEU_GOTO_PROFILE);
						} else {
							handler.sendEmptyMessage(INIT_HAS_EXS_PROFILE);
						}
					} else if (exsType == 3) {
						if (hasExsObj.getInt("has_picexs") == 1) {
							handler.sendEmptyMessage(EXEU_GOTO_PHOTO);
						} else {
							handler.sendEmptyMessage(INIT_HAS_EXS_PHOTO);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 对交换的照片--点赞或取消点赞
	 */

	private void likeIOperationPicex(int ouid, int picid, int liketype) {
		// 0 - 点赞; 1 - 取消点赞
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/likeop_picex.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		// ouid and picid come from showInfoPopupWindow or doLikePhoto.
		url.append("&ouid=" + ouid);
		url.append("&picid=" + picid);
		url.append("&liketype=" + liketype);
		ServiceUtils.dout("likeIOperationPicex url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("likeIOperationPicex result:" + results);

			if (results != null) {
				JSONObject resultObj = new JSONObject(results)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(
							EXEU_LIKE_OP_PICEX_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(
							EXEU_LIKE_OP_PICEX_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化喜欢UI
	 */
	private void initLikePopupWindow() {
		// Inflates the like and unlike icons with this fragment as their click listener. The popup
		// is focusable and accepts outside touches, so a tap elsewhere closes it.
		mLikeView = LayoutInflater.from(activity).inflate(
				R.layout.pop_bottle_like, null);
		ImageView iv_unlike = (ImageView) mLikeView
				.findViewById(R.id.iv_unlike);
		ImageView iv_like = (ImageView) mLikeView.findViewById(R.id.iv_like);

		iv_unlike.setOnClickListener(this);
		iv_like.setOnClickListener(this);

		mLikePopview = new CustomPopupWindow(mLikeView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mLikePopview.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.like_frame_right));
		mLikePopview.setOutsideTouchable(true);
		mLikePopview.update();
		mLikePopview.setTouchable(true);
		mLikePopview.setFocusable(true);
	}

	/**
	 * 照片交换信息UI对话 --- 本人
	 */
	public void showInfoPopupWindow(View achorView, int picid, int ouid,
			int exsid, int position) {
		// Stores the ids the popup icons will act on, then toggles the popup, so a second tap on
		// the anchor closes it.
		this.ouid = ouid;
		this.picid = picid;
		this.exsid = exsid;
		this.position = position;

		if (mLikePopview.isShowing()) {
			mLikePopview.dismiss();
		} else {
			// Opens below the anchor, shifted 150 px left and 70 px up.
			mLikePopview.showAsDropDown(achorView, -150, -70);
		}
	}

	public void doLikePhoto(int picid, int ouid, int exsid, int position) {
		// Likes the photo directly, sending liketype 0, without showing the popup.
		this.ouid = ouid;
		this.picid = picid;
		this.exsid = exsid;
		this.position = position;
		// ----- 喜欢照片 ------
		UICore.eventTask(this, activity, EXEU_LIKE_OPERATION, "", null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void doMenuItemSelect(int mode) {
		// Writes the static mode, then runs a full load that rebuilds the header and the adapter
		// for the new mode.
		this.mode = mode;
		page = 1;
		UICore.eventTask(this, activity, EXEU_GET_EXCHANGE_TIMELINE, "", null);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible row to the CustomListView and keeps visibleItemCount and
		// visibleLastIndex for load-more and EXEU_REGET_TIMELINE.
		listView.setFirstVisiableItem(firstVisibleItem);
		this.visibleItemCount = visibleItemCount;
		visibleLastIndex = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		try {
			if (mExchangeAdapter != null) {
				// Example: with 10 adapter rows, itemsLastIndex is 12 and lastIndex is 13. If
				// onScroll last saw firstVisibleItem 5 and 8 visible rows, visibleLastIndex is 13,
				// and an idle scroll loads the next page.
				int itemsLastIndex = mExchangeAdapter.getCount() + 2; // 数据集最后一项的索引
				int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
				ServiceUtils.dout(TAG + " visibleLastIndex:"
						+ visibleLastIndex);
				ServiceUtils.dout(TAG + "        lastIndex:" + lastIndex);
				// Load-more needs exact equality with lastIndex and fires only when scrolling
				// stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& visibleLastIndex == lastIndex) {
					// ----- 滚动到底部时自动加载下一页 -----
					page++;
					loadMoreView.setVisibility(View.VISIBLE);
					UICore.eventTask(this, activity,
							EXEU_GET_EXCHANGE_TIMELINE_MORE, null, null);
					Log.i("LOADMORE", "loading...");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the language code from the locale's country (CN gives 1, TW gives 2, anything else
	 * gives 0). It then loads the login uid and token from preferences, defaulting to 0 and null.
	 */
	public void initConfig() {
		String country = getResources().getConfiguration().locale.getCountry();
		if (country.equals("CN")) {
			AppContext.setLanguage(1);
		} else if (country.equals("TW")) {
			AppContext.setLanguage(2);
		} else {
			AppContext.setLanguage(0);
		}

		// ----- 从本地配置读取登录信息 -----
		SharedPreferences preferences = getActivity().getSharedPreferences(
				"Preferences_userinfo", Context.MODE_APPEND);
		int login_uid = preferences.getInt("login_uid", 0);
		String login_token = preferences.getString("login_token", null);

		AppContext.getInstance().setLogin_uid(login_uid);
		AppContext.getInstance().setLogin_token(login_token);

	}

	public void doExpicPaint(int ouid, int picid, int optype, int exsid,
			int position) {
		// optype travels as the task object and is unboxed in execute.
		this.ouid = ouid;
		this.picid = picid;
		this.exsid = exsid;
		this.position = position;
		UICore.eventTask(this, activity, EXEU_SET_BTPIC_PAINT, "", optype);
	}

	private void setExpicPaint(int ouid, int picid, int optype) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/set_expic_paint.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		url.append("&picid=" + picid);
		url.append("&optype=" + optype);
		try {
			String result = HttpUtils.doGet(url.toString());
			if (result != null) {
				JSONObject resultObj = new JSONObject(result)
						.getJSONObject("results");
				// The success value is read into authok. A value of 0 posts errmsg as
				// EXEU_GET_DATA_FAILED; any other value posts successmsg as EXEU_SET_BTPIC_PAINT,
				// which refreshes the row.
				int authok = resultObj.getInt("success");
				if (authok == 0) {
					String errmsg = resultObj.getString("errmsg");
					Message msg = Message.obtain(handler, EXEU_GET_DATA_FAILED,
							errmsg);
					handler.sendMessage(msg);
				} else {
					String successmsg = resultObj.getString("successmsg");
					Message msg = Message.obtain(handler, EXEU_SET_BTPIC_PAINT,
							successmsg);
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 确认后删除上传的交换照片
	 */

	public void doDeleteExpicUpload(int exsid, String exfeed_id, int position) {
		// The ids are stored before the dialog; the delete is queued only from the yes button.
		this.exsid = exsid;
		this.exfeed_id = exfeed_id;
		this.position = position;
		MenuDialog.Builder alert = new MenuDialog.Builder(activity);
		MenuDialog dialog = alert
				.setTitle(getString(R.string.system_info))
				.setMessage(
						activity.getString(R.string.exchange_delete_feedpic_tips))
				.setPositiveButton(getString(R.string.confirm_yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								UICore.eventTask(ExchangeFragment.this,
										activity, EXEU_DELETE_EX_PICUPLOAD,
										"", null);
							}
						})
				.setNegativeButton(getString(R.string.confirm_no),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

	}

	/**
	 * 申请设置交换照片为自己的照片
	 */

	public void do_set_expic_personal(int ouid, int picid, int optype,
			int exsid, int position) {
		// optype travels as the task object and becomes set_expic_personal's second argument.
		this.ouid = ouid;
		this.picid = picid;
		this.exsid = exsid;
		this.position = position;
		UICore.eventTask(this, activity, EXEU_SET_EXPIC_PERSONAL, "", optype);
	}

	private void set_expic_personal(int ouid, int optype) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/set_expic_personal.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		url.append("&ouid=" + ouid);
		// picid comes from the field set by do_set_expic_personal, not from a parameter.
		url.append("&picid=" + picid);
		url.append("&optype=" + optype);

		ServiceUtils.dout("deleteExpicUpload url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("deleteExpicUpload result:" + results);

			if (results != null) {
				JSONObject resultObj = new JSONObject(results)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				// Results are posted with the delete-upload codes, so a success refreshes the row
				// and toasts as a delete does.
				if (success == 1) {
					Message message = handler.obtainMessage(
							EXEU_DELETE_EXPICUPLOAD_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(
							EXEU_DELETE_EXPICUPLOAD_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deleteExpicUpload(String exfeedid) {
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/delete_expicupload.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		// exfeedid is the string stored by doDeleteExpicUpload.
		url.append("&exfeedid=" + exfeedid);
		ServiceUtils.dout("deleteExpicUpload url: "
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("deleteExpicUpload result:" + results);

			if (results != null) {
				JSONObject resultObj = new JSONObject(results)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				if (success == 1) {
					Message message = handler.obtainMessage(
							EXEU_DELETE_EXPICUPLOAD_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage(
							EXEU_DELETE_EXPICUPLOAD_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点赞
	 * 
	 * @param objid
	 * @param position
	 */
	public void doFaveBottle(int objid, int position) {
		// The favor object id is stored in exsid, which the row refresh after success also uses.
		this.exsid = objid;
		this.position = position;
		UICore.eventTask(this, activity, EXEU_FAVOR_OPERATION, "", null);
	}

	/**
	 * 取消点赞
	 * 
	 * @param objid
	 * @param position
	 */
	public void doUnFaveBottle(int objid, int position) {
		this.exsid = objid;
		this.position = position;
		UICore.eventTask(this, activity, EXEU_UNFAVOR_OPERATION, "", null);

	}

	/**
	 * 点赞或取消点赞 favor_op
	 * 
	 * @param exsid
	 * @param optype
	 */
	private void favorEXOperation(int exsid, int optype) {
		// optype : 0:取消点赞 1:点赞
		StringBuffer url = new StringBuffer(
				"https://203.0.113.10/openapi/favor_op.json");
		url.append("?clitype=2");
		url.append("&language=" + AppContext.language);
		url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
		url.append("&login_token="
				+ AppContext.getInstance().getLogin_token());
		// type is always 1 here, and objid carries the stored exsid.
		url.append("&type=" + 1);
		url.append("&optype=" + optype);
		url.append("&objid=" + exsid);
		ServiceUtils.dout("favorBottleOperation url:"
				+ url.toString().replaceAll("login_token=[^&]*", "login_token=***"));
		try {
			String results = HttpUtils.doGet(url.toString());
			ServiceUtils.dout("favorBottleOperation result:" + results);

			if (results != null) {
				JSONObject resultObj = new JSONObject(results)
						.getJSONObject("results");
				int success = resultObj.getInt("success");
				String errmsg = resultObj.getString("errmsg");
				String successmsg = resultObj.getString("successmsg");
				// A failure goes to EXEU_GET_DATA_FAILED instead of a favor-specific code.
				if (success == 1) {
					Message message = handler.obtainMessage(
							EXEU_FAVOR_OP_SUCCESS, successmsg);
					handler.sendMessage(message);
				} else {
					Message message = handler
							.obtainMessage(EXEU_GET_DATA_FAILED, errmsg);
					handler.sendMessage(message);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
