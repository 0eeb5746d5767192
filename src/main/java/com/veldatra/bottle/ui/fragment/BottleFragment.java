/*
 * Drives a timeline of bottles: it loads pages of bottles from a JSON web API into a
 * pull-to-refresh list with a header of tip panels, and sends each per-bottle action (like, open,
 * drop, delete, favour, report, picture ops) back to the server. A user action first stores the
 * target bottle id and list position in fields, then passes a task code to UICore.eventTask, and
 * execute switches on that same code to run the HTTP request. Each request method parses the JSON
 * reply and posts a Message to handler, whose handleMessage updates mBottleList, the adapter,
 * toasts or the next screen on the main thread. Many constants serve as both a task code in
 * execute and a result code in handleMessage, so one value can mean "do this" in one switch and
 * "this succeeded" in the other. The fragment also shares links to WeChat and QQ, and leads into
 * the throw-bottle and exchange flows.
 */
package com.veldatra.bottle.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.R;
import com.veldatra.bottle.SplashActivity;
import com.veldatra.bottle.adapter.PublicActivityAdapter;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.db.LanguageConfigTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.db.ReportTypeTable;
import com.veldatra.bottle.db.StickersPackTable;
import com.veldatra.bottle.domain.BottleEntry;
import com.veldatra.bottle.domain.BottleTimelineInfo;
import com.veldatra.bottle.domain.LanguageConfig;
import com.veldatra.bottle.domain.LoginUserInfo;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.PasterDirConfigEntry;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.domain.ReportTypes;
import com.veldatra.bottle.ui.ChooseBottleActivity;
import com.veldatra.bottle.ui.ChooseLocationTabsActivity;
import com.veldatra.bottle.ui.ExchangeInfoDetailActivity;
import com.veldatra.bottle.ui.ExchangePicDetailActivity;
import com.veldatra.bottle.ui.ExpandEditActivity;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.MainGuideActivity;
import com.veldatra.bottle.ui.SettingActivity;
import com.veldatra.bottle.ui.ThrowBottleSettingActivity;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.FileManager;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.CustomPopupWindow;
import com.veldatra.bottle.widget.MenuDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Four roles meet here: BasicUIEvent supplies execute for task codes, Handler.Callback supplies
 * handleMessage for replies, the click listener serves the header panels and the like popup, and
 * the scroll listener drives paging.
 */
public class BottleFragment extends Fragment implements BasicUIEvent, Handler.Callback, View.OnClickListener,
        AbsListView.OnScrollListener {

    /**
     * Set from getActivity() in both onCreate and onCreateView, and cast to HomeActivity, so the
     * fragment must be hosted by a HomeActivity; it is used to toast, load images and start
     * screens.
     */
    public HomeActivity activity;
    private static final String TAG = BottleFragment.class.getSimpleName();
    /**
     * Every request URL is this base plus an endpoint name and a query string that starts with
     * clitype=2 and carries language, login_uid and login_token.
     */
    private static final String OPENAPI_URL = "https://203.0.113.1/openapi/";
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * The codes below are case labels in execute, in handleMessage or in both, so each value must
     * stay distinct within a switch; 14 is not used.
     */
    public static final int EXEU_GET_TIMELINE = 0; // 获取漂流瓶时间线
    private static final int EXEU_LIKE_OPERATION = 1; // like操作
    private static final int EXEU_UNLIKE_OPERATION = 2; // unlike操作
    private static final int EXEU_OPEN_BOTTLE_OPERATION = 3; // 捞起操作
    private static final int EXEU_OPEN_BOTTLE_SUCCESS = 4; // 捞起成功
    private static final int EXEU_OPEN_BOTTLE_FAILED = 5; // 捞起失败
    private static final int EXEU_DROP_BOTTLE_OPERATION = 6; // 丢弃操作
    private static final int EXEU_DROP_BOTTLE_SUCCESS = 7; // 丢弃成功
    private static final int EXEU_DROP_BOTTLE_FAILED = 8; // 丢弃失败
    private static final int EXEU_SEND_BOTTLE_PRIV_SUCCESS = 9; // 获取扔瓶子权限成功
    private static final int EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE = 10; // 其他权限返回失败
    private static final int EXEU_SEND_BOTTLE_PRIV_FAILED = 11; // 失败
    private static final int EXEU_GET_BOTTLE_PRIV_OPERATION = 12; // 扔瓶子
    private static final int EXEU_LIKE_OPERATION_FAILED = 13; // like失败
    private static final int EXEU_GET_MORE_TIMELINE = 15; // 获取更多的时间线
    private static final int EXEU_GET_BOTTLE_INFO = 16; // 获取瓶子信息
    private static final int EXEU_GET_TIMELINE_FAILED = 17; // 失败;
    private static final int EXEU_REFRESH_TIMELINE = 18; // 返回时刷新
    private static final int EXEU_GET_MORE_TIMELINE_NOTHING = 19; // 加在更多没有数据
    private static final int EXEU_GET_MENU_TIMELINE = 20; // 选择MENU列表
    private static final int EXEU_GET_SINGLE_BOTTLE_SUCCESS = 21; // 获取单条瓶子
    /**
     * This is an instance field, yet it still works as a case label: a final int initialised with
     * a constant is a compile-time constant. As a task code it reloads page 1 through
     * getTimeLineForRefresh.
     */
    private final int refresh_bottle_fragment = 22; // 刷新时间线
    /**
     * In execute this code only relays its obj argument to the handler, unchanged, under the same
     * code.
     */
    private final int throw_bottle_init_location = 23;
    private static final int EXEU_SET_BTPIC_PAINT = 24; // 点赞
    private static final int EXEU_PASTERDIR_PAY = 25;
    private static final int EXEU_PUSH_NOTICE = 26; // 获取PUSH
    private static final int EXEU_FAVOR_OP_SUCCESS = 27; // 收藏成功
    private static final int EXEU_FAVOR_OPERATION = 28; // 收藏
    private static final int EXEU_UNFAVOR_OPERATION = 29; // 取消收藏
    private static final int EXEU_DELETE_BOTTLE_OPERATION = 30; // 删除瓶子
    private static final int EXEU_REPORT_BOTTLE_SUCCESS = 31;
    private static final int EXEU_BTPIC_PERSONAL_OPERATION = 32;
    /**
     * doExchange posts this code when the stored profile has basicinfo_fullfill 0; the handler
     * then shows a dialog that leads to SettingActivity.
     */
    private final int user_baseinfo_notfull = 33;
    private static final int EXEU_GOTO_EXCHANGE = 34;
    private static final int INIT_HAS_EXS_ERROR = 35;
    private static final int INIT_HAS_EXS_PROFILE = 36;
    private static final int INIT_HAS_EXS_PHOTO = 37;
    private static final int EXEU_GOTO_PROFILE = 38;
    private static final int EXEU_GOTO_PHOTO = 39;
    private static final int EXEU_REPORT_SUCCESS = 40;

    /**
     * Content view of the like/unlike popup, inflated by initLikePopupWindow; its two icons report
     * to onClick.
     */
    private View mLikeView = null;
    /**
     * Built once per onCreateView; showInfoPopupWindow toggles it and onClick dismisses it before
     * scheduling like or unlike.
     */
    private CustomPopupWindow mLikePopview = null;
    // 瓶子列表页
    private CustomListView listView;
    /**
     * WeChat API handle, created and registered with WX_APP_ID in onCreate; shareToWeixinFriend
     * sends its requests through it.
     */
    private IWXAPI api;
    /**
     * QQ share handle, created in onCreate from the application context and used only by
     * shareToQQ.
     */
    private Tencent mTencent;
    /**
     * Header row of the list, holding the profile, throw and gain panels whose visibility
     * setAdapterForThis sets on each load.
     */
    private View mheaderView = null;
    /**
     * Footer row that stays GONE until a scroll to the end starts a page load; it is hidden again
     * when a page comes back empty.
     */
    private View loadMoreView = null;
    private int visibleItemCount;
    /**
     * Static, so every instance shares it and it outlives fragment re-creation; only
     * doMenuItemSelect changes it. The default of 1 maps to API mode 0 in the timeline requests.
     */
    public static int mode = 1;
    /**
     * Recreated in onCreate and onResume with this fragment as its callback; because those run on
     * the main thread, the messages it receives are handled there.
     */
    private Handler handler = null;
    /**
     * Last parsed timeline reply; setAdapterForThis reads its showtips flags and does nothing
     * while it is null.
     */
    private BottleTimelineInfo bottlelist = null;
    private PublicActivityAdapter mTimeLineAdapter;
    /**
     * Rows shown by the adapter. A page-1 load replaces it, a later page is appended, a
     * single-bottle fetch overwrites one index, and drop or delete removes one index.
     */
    private List<BottleEntry> mBottleList = null;
    BottleEntry bottleEntry;
    private BottleEntry mBottleEntry;
    /**
     * Bottle targeted by the pending action; the do methods set it before scheduling, and execute
     * reads it when the task runs. It is -1 until the first action.
     */
    public int btId = -1;
    /**
     * 1-based page for getMoreTimeLine. It is increased just before a load-more request and reset
     * to 1 by refresh, by doMenuItemSelect and by doGetBottleTimeline_Refresh.
     */
    private int page = 1;
    /**
     * List index of the row that belongs to btId. Result handlers set or remove mBottleList at
     * this index, so it must still point at that row when the reply arrives.
     */
    public int position;
    /**
     * Read in execute when the chosen report type is submitted, so it has to survive the two
     * dialogs that come between.
     */
    private int reportObjtype; // the objtype doReportBottle was given: 0 the bottle, else a comment
    private int btTypeId;
    /**
     * Guards the first timeline load: doGetBottleTimeline and execute both skip while it is true,
     * and onResume clears it when AppContext asks for a full reload.
     */
    public boolean init = false;
    /**
     * Computed in onScroll as first visible index plus visible count, and compared in
     * onScrollStateChanged with the index just past the footer.
     */
    private int visibleLastIndex = 0; // 最后的可视项索引
    PublicActivityAdapter.ViewHolder holder;
    /**
     * Set by doExchange to 2 or 3 and read by getHasExs to choose between the info and the photo
     * branch.
     */
    private int exsType;
    /**
     * Other user's id for the exchange flow; getHasExs sends it, and the exchange screens started
     * from handleMessage receive it as an extra.
     */
    private int ouid;

    private LinearLayout contentView = null;
    /**
     * FrameLayout from root_layout that receives listView only once a timeline reply has been
     * installed.
     */
    private FrameLayout mContentView = null;
    View itemView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ServiceUtils.dout(TAG + "onCreate");
        FileManager.addLog(TAG + "onCreate");
        // A retained instance keeps this object across activity re-creation, so onCreate and its
        // first load run once, while onCreateView rebuilds the views each time.
        setRetainInstance(true);
        activity = (HomeActivity) getActivity();
        // The handler must exist before the first load is scheduled, because every network method
        // posts its reply to it.
        handler = new Handler(this);
        // Starts the first page-1 load; it is skipped once init is true.
        doGetBottleTimeline();
        AppContext.setContext(activity);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(activity, WX_APP_ID, false);
        // The app must be registered with the same id before shareToWeixinFriend calls sendReq.
        api.registerApp(WX_APP_ID);

        mTencent = Tencent.createInstance(QQ_APP_ID, AppContext.getContext().getApplicationContext());

        // The preference defaults to true when unset, so the guide screen with index 1 opens on
        // every create until something outside this class stores false.
        if (activity.getSharedPreferences("app_first_initfig", Context.MODE_PRIVATE).getBoolean("bottle_first_run",
                true)) {
            Intent intent = new Intent(activity, MainGuideActivity.class);
            intent.putExtra("index", 1);
            activity.startActivity(intent);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ServiceUtils.dout(TAG + "onCreateView");
        // Recast on each view creation, because a retained fragment can be given a new activity
        // after a configuration change.
        activity = (HomeActivity) getActivity();
        View view = inflater.inflate(R.layout.root_layout, null);
        mContentView = (FrameLayout) view.findViewById(R.id.mainView);
        // The list is inflated on its own rather than taken from root_layout; setAdapterForThis
        // adds it to mContentView, so it is not on screen until a timeline reply arrives.
        listView = (CustomListView) LayoutInflater.from(activity).inflate(R.layout.main_refresh_list, null);
        // Pull-to-refresh resets the page and reloads page 1 on a separate thread through refresh.
        listView.setonRefreshListener(new CustomListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        });
        loadMoreView = inflater.inflate(R.layout.refreshable_list_footer, null);
        // Hidden at first; onScrollStateChanged shows it only while a further page is being
        // requested.
        loadMoreView.setVisibility(View.GONE);
        mheaderView = LayoutInflater.from(activity).inflate(R.layout.bottle_list_header, null);
        // Header and footer are added here, before setAdapterForThis installs an adapter, which is
        // the order older ListView versions require for addHeaderView.
        listView.addHeaderView(mheaderView);
        listView.addFooterView(loadMoreView);
        listView.setOnScrollListener(this);
        listView.setHeaderDividersEnabled(false);
        // Needs the activity and its resources, so it runs here rather than in onCreate.
        initLikePopupWindow();
        return view;
    }

    /**
     * Schedules EXEU_GET_TIMELINE only before the first load; execute checks init again when the
     * task runs.
     */
    public void doGetBottleTimeline() {
        if (!init) {
            UICore.eventTask(this, activity, EXEU_GET_TIMELINE, "", null);
        }
    }

    /**
     * 刷新时间线
     */
    public void doGetBottleTimeline_Refresh() {
        // With page back at 1, the next scroll to the end asks for page 2.
        page = 1;
        // Schedules the refresh_bottle_fragment task, which reloads page 1 for the current mode.
        UICore.eventTask(this, activity, refresh_bottle_fragment, "", null);
    }

    @Override
    public void onResume() {
        super.onResume();
        ServiceUtils.dout(TAG + "onResume");
        // A fresh handler bound to this fragment; messages posted from now on go to it.
        handler = new Handler(this);
        // chooseAction sets this flag before a quick throw. On return, the flag is cleared and
        // EXEU_REFRESH_TIMELINE is scheduled, which execute maps to getSingleBottle for the stored
        // btId so only that row is re-fetched.
        if (AppContext.getInstance().isFromBottleTime()) {
            AppContext.getInstance().setFromBottleTime(false);
            UICore.eventTask(this, activity, EXEU_REFRESH_TIMELINE, "", null);
        }
        // A full reload requested through AppContext: init is cleared first so that execute's
        // guard lets EXEU_GET_TIMELINE through.
        if (AppContext.getInstance().isRefreshBottleTimeline()) {
            AppContext.getInstance().setRefreshBottleTimeline(false);
            init = false;
            UICore.eventTask(this, activity, EXEU_GET_TIMELINE, "", null);
        }
        // This preference defaults to false, so the guide reopens on resume only after it has been
        // set to true.
        if (activity.getSharedPreferences("app_first_initfig", Context.MODE_PRIVATE).getBoolean("bottle_re_run", false)) {
            Intent intent = new Intent(activity, MainGuideActivity.class);
            intent.putExtra("index", 1);
            activity.startActivity(intent);

        }
    }

    @Override
    public void execute(int mes, Object obj) {
        // Runs the request for each task code. Arguments come from fields set by the do methods,
        // except for obj, which carries the picture optype, the report type id or the
        // comment/optype pair.
        switch (mes) {
            case EXEU_LIKE_OPERATION:
                likeOperation(btId, 1);
                break;
            case EXEU_UNLIKE_OPERATION:
                likeOperation(btId, 2);
                break;
            case EXEU_OPEN_BOTTLE_OPERATION:
                openBottle(btId);
                break;
            case EXEU_DROP_BOTTLE_OPERATION:
                dropBottle(btId);
                break;
            case EXEU_GET_BOTTLE_PRIV_OPERATION:
                getSendSingleBtPriv(btTypeId, btId);
                break;
            case EXEU_GET_TIMELINE:
                // The profile is fetched before the timeline so that the header's profile panel
                // reads fresh LoginUserInfoTable data. init becomes true even if either request
                // fails, so the next load needs onResume's reset, a pull refresh or a menu
                // selection.
                if (!init) {
                    getLoginUserInfo();
                    getTimeLineForRefresh(mode);
                    init = true;
                }
                break;
            case EXEU_GET_MORE_TIMELINE:
                getMoreTimeLine(page, mode);
                break;
            case EXEU_REFRESH_TIMELINE:
                getSingleBottle(btId);
                break;
            // A menu-driven reload posts the same EXEU_GET_TIMELINE reply as the other page-1
            // paths, so the adapter is rebuilt the same way.
            case EXEU_GET_MENU_TIMELINE:
                getTimeLine(mode);
                break;
            // As a task code this fetches btId; getSingleBottle then posts the same code as its
            // reply, and handleMessage puts the entry at position.
            case EXEU_GET_SINGLE_BOTTLE_SUCCESS:
                getSingleBottle(btId);
                break;
            case refresh_bottle_fragment:
                getTimeLineForRefresh(mode);
                break;
            case throw_bottle_init_location:
                // Relays obj to the handler with no request involved.
                Object id = obj;
                Message message = Message.obtain(handler, throw_bottle_init_location, id);
                handler.sendMessage(message);
                break;
            case EXEU_SET_BTPIC_PAINT:
                // obj is the Integer optype boxed by doPicPaint; it is unboxed here.
                int optype = (Integer) obj;
                setBtpicPaint(btId, optype);
                break;
            case EXEU_FAVOR_OPERATION:
                favorBottleOperation(btId, 1);
                break;
            case EXEU_UNFAVOR_OPERATION:
                favorBottleOperation(btId, 0);
                break;
            case EXEU_DELETE_BOTTLE_OPERATION:
                deleteBottle(btId);
                break;
            case EXEU_REPORT_BOTTLE_SUCCESS:
                // obj is the reporttypeid chosen in chooseReportAction; reportObjtype was stored
                // earlier by doReportBottle.
                int report_type = (Integer) obj;
                reportBottle(btId, report_type, reportObjtype);
                break;
            case EXEU_BTPIC_PERSONAL_OPERATION:
                // The pair packed by doBtPicPersonal: index 0 is commentid and index 1 is optype.
                int[] data = (int[]) obj;
                set_btpic_personal(btId, data[0], data[1]);
                break;
            case EXEU_GOTO_EXCHANGE:
                getHasExs(exsType, ouid);
                break;
            default:
                break;
        }

    }

    // 日志中隐藏login_token
    private static String maskToken(String url) {
        // Hides the token value before a URL is logged by replacing everything after login_token=
        // up to the next ampersand. For example "&login_token=abc&btid=7" becomes
        // "&login_token=***&btid=7".
        return url.replaceAll("login_token=[^&]*", "login_token=***");
    }

    /**
     * 从服务器获取LoginUserInfo，保存到数据库
     */
    private void getLoginUserInfo() {
        // Fetches the logged-in user's profile and sticker-directory list and writes both to local
        // tables; the header panels and doExchange later read the profile from LoginUserInfoTable.
        StringBuffer url = new StringBuffer(OPENAPI_URL + "get_loginuser_info.json");
        url.append("?clitype=2");// 客户端类型
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        ServiceUtils.dout("login url:" + maskToken(url.toString()));
        try {
            String result = HttpUtils.doGet(url.toString());
            Gson gson = new Gson();
            // Gson maps the whole reply onto LoginUserInfo, which holds both the profile and the
            // sticker-directory list.
            LoginUserInfo loginUserInfo = gson.fromJson(result, LoginUserInfo.class);
            LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
            StickersPackTable stickPackTable = new StickersPackTable();
            // An existing row for this uid is deleted before the save, so the table keeps one
            // profile per user; both branches then save the profile only when the reply has one.
            if (loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid()) != null) {
                loginUserInfoTable.deleteLoginUserInfoById(AppContext.getInstance().getLogin_uid());
                if (loginUserInfo.getLoginuser_info() != null) {
                    loginUserInfoTable
                            .saveLoginUserInfo(loginUserInfo.getLoginuser_info(), AppContext.getInstance().getLogin_uid());
                }
                List<PasterDirConfigEntry> pasterdir_config = loginUserInfo.getPasterdir_privs_list();
                // The sticker table is emptied and refilled from the reply, so it mirrors the
                // latest server list rather than merging with older entries.
                stickPackTable.clearTalbe(); // 清空
                for (PasterDirConfigEntry mPasterDirEntry : pasterdir_config) {
                    stickPackTable.saveStickDir(mPasterDirEntry);
                }
            } else {
                if (loginUserInfo.getLoginuser_info() != null) {
                    loginUserInfoTable
                            .saveLoginUserInfo(loginUserInfo.getLoginuser_info(), AppContext.getInstance().getLogin_uid());
                }
                List<PasterDirConfigEntry> pasterdir_config = loginUserInfo.getPasterdir_privs_list();
                stickPackTable.clearTalbe(); // 清空
                for (PasterDirConfigEntry mPasterDirEntry : pasterdir_config) {
                    stickPackTable.saveStickDir(mPasterDirEntry);
                }
            }
        } catch (Exception e) {
            // Failures only print a stack trace; no message is posted, so the screen is not told.
            e.printStackTrace();
        }
    }

    /**
     * 获取PUSH接口
     */
    private void getPushNotice() {
        // Fetches the badge counters and latest notice text, stores them in PushNoticeInfoTable
        // and asks HomeActivity to redraw them.
        StringBuffer url = new StringBuffer(OPENAPI_URL + "push_notice.json");
        url.append("?clitype=2");// 客户端类型
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        try {
            String result = HttpUtils.doGet(url.toString());
            if (result != null) {
                JSONObject obj = new JSONObject(result);
                JSONObject results = obj.getJSONObject("results");
                // Only authok 1 leads to storing and posting; any other value leaves the stored
                // notice as it was.
                int success = results.getInt("authok");
                if (success == 1) {
                    JSONObject pushObj = obj.getJSONObject("push_notice");
                    PushNoticeInfoTable table = new PushNoticeInfoTable();
                    PushNoticeInfo pushInfo = new PushNoticeInfo();
                    // The table is cleared before the single new row is saved for the current uid.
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
                    
                    // The handler reacts by calling HomeActivity.pushNoticeUpdateUI, which reads
                    // the row saved above.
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
     * Pull-refresh path: resets the page, then does the page-1 request on a new thread, since it
     * does network I/O.
     */
    private void refresh() {
        page = 1;
        new Thread() {

            @Override
            public void run() {
                getTimeLineForRefresh(mode);
                // On success getTimeLineForRefresh has already posted this code, so this second
                // post makes handleMessage run twice. On failure, this post is the one that still
                // reaches listView.onRefreshComplete and ends the pull animation.
                handler.sendEmptyMessage(EXEU_GET_TIMELINE);
            }
        }.start();
    }

    /**
     * Stores the chosen type and bottle in fields, then schedules the throw-permission check; the
     * type id later reaches chooseAction.
     */
    public void doSendSingleBtPri(int btTypeId, int btId) {
        this.btId = btId;
        this.btTypeId = btTypeId;
        UICore.eventTask(this, activity, EXEU_GET_BOTTLE_PRIV_OPERATION, "", null);
    }

    /**
     * 获取扔瓶子权限
     * 
     * @param btTypeId
     *            瓶子类型ID
     */
    public void getSendSingleBtPriv(int btTypeId, int btId) {
        // Asks the server whether the user may throw a bottle of btTypeId. One of three replies is
        // posted: allowed with a bundle, refused with a reason, or an auth error with errmsg.
        StringBuffer url = new StringBuffer(OPENAPI_URL + "get_sendsinglebt_priv.json");
        url.append("?clitype=2");// 客户端类型
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&bttypeid=" + btTypeId);

        ServiceUtils.dout("sendsingleBT private url:" + maskToken(url.toString()));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("getsendsinglebt_priv result:" + results);
            if (results != null) {
                JSONObject obj = new JSONObject(results);
                JSONObject resultObj = obj.getJSONObject("results");
                int authok = resultObj.getInt("authok");
                // errmsg is read before authok is checked, so a reply without it throws and lands
                // in the catch block with nothing posted.
                String errmsg = resultObj.getString("errmsg");
                if (authok == 1) {
                    JSONObject privObj = obj.getJSONObject("sendsinglebt_priv");
                    int enable = privObj.getInt("enable");
                    String reason = privObj.getString("reason");
                    // enable 1 sends the type, btid and reason in a Bundle for the location
                    // dialog; any other value shows the reason as a toast.
                    if (enable == 1) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", btTypeId);
                        bundle.putInt("btid", btId);
                        bundle.putString("reason", reason);
                        Message message = handler.obtainMessage(EXEU_SEND_BOTTLE_PRIV_SUCCESS);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        Message message = handler.obtainMessage(EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE, reason);
                        handler.sendMessage(message);
                    }

                } else {
                    Message message = handler.obtainMessage(EXEU_SEND_BOTTLE_PRIV_FAILED, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除地点
    private void deleteLocation(int objtype, int objid) {
        // Sends delete_location for an object type and id; the reply is only logged and no message
        // is posted.
        StringBuffer url = new StringBuffer(OPENAPI_URL + "delete_location.json");
        url.append("?clitype=2");// 客户端类型
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&objtype=" + objtype);
        url.append("&objid=" + objid);
        ServiceUtils.dout("deleteLocation url:" + maskToken(url.toString()));
        try {
            String result = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("deleteLocation result:" + result);
            Gson gson = new Gson();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param btid
     *            瓶子ID
     * @param optype
     *            操作类型
     */
    public void doPicPaint(int btid, int optype) {
        // The optype travels as the task's obj and is unboxed back to int in execute.
        this.btId = btid;
        UICore.eventTask(this, activity, EXEU_SET_BTPIC_PAINT, "", optype);
    }

    // 图片点赞
    private void setBtpicPaint(int btid, int optype) {
        // Sets btId again, so a call that did not come through doPicPaint also updates the field
        // that the later single-bottle refresh reads.
        this.btId = btid;
        StringBuffer url = new StringBuffer(OPENAPI_URL + "set_btpic_paint.json");
        url.append("?clitype=2");// 客户端类型
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&btid=" + btid);
        url.append("&optype=" + optype);
        ServiceUtils.dout("setBtpicPaint url:" + maskToken(url.toString()));
        try {
            String result = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("setBtpicPaint result:" + result);
            if (result != null) {
                JSONObject obj = new JSONObject(result);
                JSONObject resultObj = obj.getJSONObject("results");
                // This endpoint reports its outcome under "success" instead of "authok". Zero
                // sends errmsg under EXEU_GET_TIMELINE_FAILED, which only toasts; any other value
                // sends successmsg under EXEU_SET_BTPIC_PAINT, which toasts and re-fetches the
                // bottle.
                int authok = resultObj.getInt("success");
                if (authok == 0) {
                    String errmsg = resultObj.getString("errmsg");
                    Message msg = Message.obtain(handler, EXEU_GET_TIMELINE_FAILED, errmsg);
                    handler.sendMessage(msg);
                } else {
                    String successmsg = resultObj.getString("successmsg");
                    Message msg = Message.obtain(handler, EXEU_SET_BTPIC_PAINT, successmsg);
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page-1 reload for the current mode, used after a menu selection; on success the parsed list
     * replaces mBottleList.
     */
    private void getTimeLine(int mode) {
        int mode_type = 0;
        // With no uid or token in memory, initConfig reloads them from preferences or sends the
        // user back to the splash screen.
        if (AppContext.getInstance().getLogin_uid() == 0 || AppContext.getInstance().getLogin_token() == null) {
            initConfig();
        }
        // The local mode is turned into the API's mode: 0 becomes 6, 5 stays 5, and any other
        // value drops by one. For example mode 1 sends mode=0 and mode 3 sends mode=2.
        if (mode == 0) {
            mode_type = 6;
        } else {
            if (mode == 5) {
                mode_type = 5;
            } else {
                mode_type = (mode - 1);
            }
        }
        StringBuffer url = new StringBuffer(OPENAPI_URL + "get_bt_timeline.json");
        url.append("?clitype=2");// 客户端类型
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&mode=" + mode_type);
        // Always page 1 with ten bottles, five likes and five feeds per bottle.
        url.append("&count=" + "10");
        url.append("&page=" + "1");
        url.append("&likescount=" + "5");
        url.append("&feedscount=" + "5");
        ServiceUtils.dout("timeline url:" + maskToken(url.toString()));
        try {
            String result = HttpUtils.doGet(url.toString());
            if (result != null) {
                System.out.println("result:" + result);
                Gson gson = new Gson();
                bottlelist = gson.fromJson(result, BottleTimelineInfo.class);
                // authok 1 swaps in the new list and asks the handler to rebuild the adapter; any
                // other value toasts errmsg. A null reply posts nothing.
                if (bottlelist.getResults().getAuthok() == 1) {
                    mBottleList = bottlelist.getBts_list();
                    Message message = Message.obtain(handler);
                    message.what = EXEU_GET_TIMELINE;
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(EXEU_GET_TIMELINE_FAILED, bottlelist.getResults().getErrmsg());
                    handler.sendMessage(message);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same page-1 request as getTimeLine and posts the same replies; it is used by the
     * first load, refresh_bottle_fragment and pull-to-refresh.
     */
    private void getTimeLineForRefresh(int mode) {
        int mode_type = 0;
        if (AppContext.getInstance().getLogin_uid() == 0 || AppContext.getInstance().getLogin_token() == null) {
            initConfig();
        }
        if (mode == 0) {
            mode_type = 6;
        } else {
            if (mode == 5) {
                mode_type = 5;
            } else {
                mode_type = (mode - 1);
            }
        }
        StringBuffer url = new StringBuffer(OPENAPI_URL + "get_bt_timeline.json");
        url.append("?clitype=2");// 客户端类型
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&mode=" + mode_type);
        url.append("&count=" + "10");
        url.append("&page=" + "1");
        url.append("&likescount=" + "5");
        url.append("&feedscount=" + "5");
        ServiceUtils.dout("timeline url:" + maskToken(url.toString()));
        try {
            String result = HttpUtils.doGet(url.toString());
            if (result != null) {
                System.out.println("result:" + result);
                Gson gson = new Gson();
                bottlelist = gson.fromJson(result, BottleTimelineInfo.class);
                if (bottlelist.getResults().getAuthok() == 1) {
                    mBottleList = bottlelist.getBts_list();
                    handler.sendEmptyMessage(EXEU_GET_TIMELINE);
                } else {
                    Message message = handler.obtainMessage(EXEU_GET_TIMELINE_FAILED, bottlelist.getResults().getErrmsg());
                    handler.sendMessage(message);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取更多时间线
     * 
     * @param page
     *            页面
     */
    private void getMoreTimeLine(int page, int mode) {
        // Unlike the page-1 methods, this one does not check credentials; it relies on an earlier
        // load having set them. The mode is mapped the same way.
        int mode_type = 0;
        if (mode == 0) {
            mode_type = 6;
        } else {
            if (mode == 5) {
                mode_type = 5;
            } else {
                mode_type = (mode - 1);
            }
        }
        StringBuffer url = new StringBuffer(OPENAPI_URL + "get_bt_timeline.json");
        url.append("?clitype=2");// 客户端类型
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&mode=" + mode_type);
        url.append("&count=" + "10");
        // The page comes from the field, which onScrollStateChanged increased just before
        // scheduling this task.
        url.append("&page=" + page);
        // Later pages ask for ten likes per bottle, where the page-1 requests ask for five.
        url.append("&likescount=" + "10");
        url.append("&feedscount=" + "5");
        ServiceUtils.dout("timeline url:" + maskToken(url.toString()));
        try {
            String result = HttpUtils.doGet(url.toString());
            if (result != null) {
                System.out.println("result:" + result);
                Gson gson = new Gson();
                bottlelist = null;
                bottlelist = gson.fromJson(result, BottleTimelineInfo.class);
                if (bottlelist.getResults().getAuthok() == 1) {
                    // A non-empty list is passed in the message obj and appended by the handler;
                    // an empty or missing list posts EXEU_GET_MORE_TIMELINE_NOTHING.
                    if (bottlelist.getBts_list() != null && bottlelist.getBts_list().size() > 0) {
                        Message message1 = Message.obtain(handler, EXEU_GET_MORE_TIMELINE, bottlelist.getBts_list());
                        handler.sendMessage(message1);
                    } else {
                        Message message = Message.obtain(handler);
                        message.what = EXEU_GET_MORE_TIMELINE_NOTHING;
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = handler.obtainMessage(EXEU_GET_TIMELINE_FAILED, bottlelist.getResults().getErrmsg());
                    handler.sendMessage(message);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置adapter
     */
    private void setAdapterForThis() {
        // Runs on the main thread from handleMessage: it sets up the three header panels from
        // stored profile data, the language config and the reply's showtips, then installs a new
        // adapter over mBottleList.
        if (bottlelist != null) {
            try {
                LanguageConfigTable languageConfigTable = new LanguageConfigTable();
                LanguageConfig languageCon = languageConfigTable.getBottleLanguageConfig();
                RelativeLayout mProfileInfo = (RelativeLayout) mheaderView
                        .findViewById(R.id.rl_tlime_profile_bottle);
                View line_profile_bottle = mheaderView.findViewById(R.id.line_profile_bottle);

                RelativeLayout mThrowBottle = (RelativeLayout) mheaderView
                        .findViewById(R.id.rl_tlime_throw_bottle);
                View line_throw_bottle = mheaderView.findViewById(R.id.line_throw_bottle);

                RelativeLayout mGainBottle = (RelativeLayout) mheaderView.findViewById(R.id.rl_tlime_gain_bottle);
                View line_gain_bottle = mheaderView.findViewById(R.id.line_gain_bottle);

                LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
                LoginUserInfoEntry loginUserInfoEntry = loginUserInfoTable
                        .getLoginUserInfo(AppContext.getInstance().getLogin_uid());
                // The profile panel shows only when a stored profile has basicinfo_fullfill 0;
                // with no stored row it stays hidden.
                if (loginUserInfoEntry != null && loginUserInfoEntry.getBasicinfo_fullfill() == 0) {
                    mProfileInfo.setVisibility(View.VISIBLE);
                    line_profile_bottle.setVisibility(View.VISIBLE);
                    ImageView img_head = (ImageView) mheaderView.findViewById(R.id.iv_author_photo);
                    LoginUserInfoTable userInfoTable = new LoginUserInfoTable();
                    if (userInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid()) != null) {
                        String avatar = userInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid())
                                .getAvatar();
                        if (!TextUtils.isEmpty(avatar)) {
                            activity.imageLoader.displayImage(avatar, img_head, Utility.getOptions_avatar(),
                                    Utility.getImageLoadingListenerInstance());
                        }
                    }
                    ImageView img_Profile = (ImageView) mheaderView.findViewById(R.id.iv_profile_info);
                    img_Profile.setOnClickListener(this);
                    TextView tvProfileTips = (TextView) mheaderView.findViewById(R.id.tv_bottle_profile_tips_2);
                    // The tip text comes from the stored profile, the same field the
                    // user_baseinfo_notfull dialog shows.
                    tvProfileTips.setText(loginUserInfoEntry.getBasicinfo_tip());

                    Button bt_profile = (Button) mheaderView.findViewById(R.id.bt_bottle_profile_try);
                    bt_profile.setOnClickListener(this);
                } else {
                    mProfileInfo.setVisibility(View.GONE);
                    line_profile_bottle.setVisibility(View.GONE);

                }
                // The throw and gain panels follow the flags in the last reply's showtips. An
                // exception anywhere in this block skips the remaining panels, but the adapter
                // below is still installed.
                if (bottlelist.getShowtips().getShow_sendbt_tips() == 1) {
                    mThrowBottle.setVisibility(View.VISIBLE);
                    line_throw_bottle.setVisibility(View.VISIBLE);
                    ImageView img_head = (ImageView) mheaderView.findViewById(R.id.iv_throw_author_photo);
                    // The inner try keeps a database or image failure from stopping the tip texts
                    // and buttons of this panel from being set.
                    try {
                        if (loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid()) != null) {
                            String avatar = loginUserInfoTable
                                    .getLoginUserInfo(AppContext.getInstance().getLogin_uid()).getAvatar();
                            if (!TextUtils.isEmpty(avatar)) {
                                activity.imageLoader.displayImage(avatar, img_head, Utility.getOptions_avatar(),
                                        Utility.getImageLoadingListenerInstance());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // With no language config row, both tip lines fall back to empty text.
                    String bottleThrowTips1 = (languageCon == null) ? "" : languageCon.getBottle_throw_tips();
                    String bottleThrowTips2 = (languageCon == null) ? "" : languageCon.getBottle_throw_tips_2();

                    TextView tvThrowTips = (TextView) mheaderView.findViewById(R.id.tv_bottle_throw_tips);
                    tvThrowTips.setText((TextUtils.isEmpty(bottleThrowTips1)) ? "" : bottleThrowTips1);

                    TextView tvThrowTip2 = (TextView) mheaderView.findViewById(R.id.tv_bottle_throw_tips_2);
                    tvThrowTip2.setText((TextUtils.isEmpty(bottleThrowTips2)) ? "" : bottleThrowTips2);

                    ImageView img_Throw = (ImageView) mheaderView.findViewById(R.id.iv_send_bottle);
                    img_Throw.setOnClickListener(this);
                    Button bt_throw = (Button) mheaderView.findViewById(R.id.bt_bottle_throw_try);
                    bt_throw.setOnClickListener(this);
                } else {
                    mThrowBottle.setVisibility(View.GONE);
                    line_throw_bottle.setVisibility(View.GONE);
                }

                // Same layout as the throw panel, driven by show_gainbt_tips; here the avatar
                // lookup has no inner try.
                if (bottlelist.getShowtips().getShow_gainbt_tips() == 1) {
                    mGainBottle.setVisibility(View.VISIBLE);
                    line_gain_bottle.setVisibility(View.VISIBLE);
                    ImageView img_head = (ImageView) mheaderView.findViewById(R.id.iv_gain_author_photo);
                    if (loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid()) != null) {
                        String avatar = loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid())
                                .getAvatar();
                        if (!TextUtils.isEmpty(avatar)) {
                            activity.imageLoader.displayImage(avatar, img_head, Utility.getOptions_avatar(),
                                    Utility.getImageLoadingListenerInstance());
                        }
                    }
                    String bottleGainTips1 = (languageCon == null) ? "" : languageCon.getBottle_gain_tips();
                    String bottleGainTips2 = (languageCon == null) ? "" : languageCon.getBottle_gain_tips_2();

                    TextView tvGainTips = (TextView) mheaderView.findViewById(R.id.tv_bottle_gain_tips);
                    tvGainTips.setText(bottleGainTips1);
                    TextView tvGainTip2 = (TextView) mheaderView.findViewById(R.id.tv_bottle_gain_tips_2);
                    tvGainTip2.setText(bottleGainTips2);

                    ImageView img_Gain = (ImageView) mheaderView.findViewById(R.id.iv_gain_bottle);
                    img_Gain.setOnClickListener(this);
                    Button bt_gain = (Button) mheaderView.findViewById(R.id.bt_bottle_gain_try);
                    bt_gain.setOnClickListener(this);
                } else {
                    mGainBottle.setVisibility(View.GONE);
                    line_gain_bottle.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter over the current mBottleList is built on every timeline reply.
            mTimeLineAdapter = new PublicActivityAdapter(activity, this, mBottleList, false);
            listView.setAdapter(mTimeLineAdapter);
            mTimeLineAdapter.notifyDataSetChanged();

            // Detaches listView from a previous call: ViewGroup.addView throws
            // IllegalStateException for a child that already has a parent.
            if (mContentView != null) {
                mContentView.removeAllViews();
            }
            mContentView.addView(listView);

        }
    }

    /**
     * Builds the like/unlike popup; both icons call onClick, which dismisses the popup and
     * schedules the matching task for the stored btId.
     */
    private void initLikePopupWindow() {
        mLikeView = LayoutInflater.from(activity).inflate(R.layout.pop_bottle_like, null);
        ImageView iv_unlike = (ImageView) mLikeView.findViewById(R.id.iv_unlike);
        ImageView iv_like = (ImageView) mLikeView.findViewById(R.id.iv_like);
        iv_unlike.setOnClickListener(this);
        iv_like.setOnClickListener(this);

        mLikePopview = new CustomPopupWindow(mLikeView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable plus outside-touchable lets a touch outside the popup close it;
        // focusable lets it take focus while shown.
        mLikePopview.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_frame_right));
        mLikePopview.setOutsideTouchable(true);
        mLikePopview.update();
        mLikePopview.setTouchable(true);
        mLikePopview.setFocusable(true);
    }

    /**
     * Stores the bottle, position and view holder for the like/unlike that may follow, then
     * toggles the popup: a second tap while it is showing closes it.
     */
    public void showInfoPopupWindow(View achorView, int btId, PublicActivityAdapter.ViewHolder holder, int position) {
        this.btId = btId;
        this.position = position;
        this.holder = holder;
        if (mLikePopview.isShowing()) {
            mLikePopview.dismiss();
        } else {
            // The offsets are in pixels from the anchor's bottom-left corner, so the popup appears
            // 150 to the left and 70 up.
            mLikePopview.showAsDropDown(achorView, -150, -70);
        }
    }

    /**
     * Likes without the popup; the reply's success message re-fetches this row at position.
     */
    public void doLikeBottle(int btId, int position) {
        this.btId = btId;
        this.position = position;
        UICore.eventTask(this, activity, EXEU_LIKE_OPERATION, "", null);
    }

    /**
     * On success openBottle replaces the row at position itself before posting, so position must
     * match btId.
     */
    public void doOpenBottle(int btId, int position) {
        this.btId = btId;
        this.position = position;

        UICore.eventTask(this, activity, EXEU_OPEN_BOTTLE_OPERATION, "", null);
    }

    /**
     * 丢弃瓶子
     * 
     * @param btId
     */
    public void doDropBottle(int btId, int position) {
        // Both fields are stored before the confirmation dialog opens; the drop is scheduled only
        // when the user taps yes.
        this.btId = btId;
        this.position = position;
        
        MenuDialog.Builder alert = new MenuDialog.Builder(activity);
        MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
                .setMessage(activity.getString(R.string.bottle_txt_drop_bottle_tips))
                .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        UICore.eventTask(BottleFragment.this, activity, EXEU_DROP_BOTTLE_OPERATION, "", null);
                    }
                })
                .setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * 丢弃瓶子
     * 
     * @param btId
     */
    private void dropBottle(int btId) {
        // Calls discard_bt; on success the handler removes the row at position and toasts
        // successmsg, and on failure it toasts errmsg.
        StringBuffer url = new StringBuffer(OPENAPI_URL + "discard_bt.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&btid=" + btId);

        ServiceUtils.dout("dropBottle url:" + maskToken(url.toString()));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("dropBottle result:" + results);
            if (results != null) {
                JSONObject obj = new JSONObject(results);
                JSONObject resultObj = obj.getJSONObject("results");
                int success = resultObj.getInt("success");
                // errmsg and successmsg are both read whatever the outcome, so a reply missing
                // either throws and nothing is posted.
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(EXEU_DROP_BOTTLE_SUCCESS, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(EXEU_DROP_BOTTLE_FAILED, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 捞起瓶子
     * 
     * @param btId
     */
    private void openBottle(int btId) {
        // Opens a bottle in two requests: open_bt and then, on success, a single-bottle timeline
        // fetch whose first entry replaces the row at position.
        StringBuffer url = new StringBuffer(OPENAPI_URL + "open_bt.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&btid=" + btId);

        ServiceUtils.dout("openBottle url:" + maskToken(url.toString()));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("openBottle result:" + results);
            if (results != null) {
                JSONObject obj = new JSONObject(results);
                JSONObject resultObj = obj.getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    StringBuffer mSingleBottleUrl = new StringBuffer(OPENAPI_URL + "get_bt_timeline.json");
                    mSingleBottleUrl.append("?clitype=2");
                    mSingleBottleUrl.append("&language=" + AppContext.language);
                    mSingleBottleUrl.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
                    mSingleBottleUrl.append("&login_token=" + AppContext.getInstance().getLogin_token());
                    // mode=4 with btid asks the timeline endpoint for just this bottle; both
                    // parameters go in one append.
                    mSingleBottleUrl.append("&mode=4" + "&btid=" + btId);
                    mSingleBottleUrl.append("&feedscount=" + "5");

                    ServiceUtils.dout("get open bottle url:" + maskToken(mSingleBottleUrl.toString()));

                    String singleResult = HttpUtils.doGet(mSingleBottleUrl.toString());
                    ServiceUtils.dout("get open bottle results :" + singleResult.toString());
                    Gson gson = new Gson();
                    BottleTimelineInfo singleBottleInfo = gson.fromJson(singleResult, BottleTimelineInfo.class);
                    // The list is updated here, before the post, so the success case in
                    // handleMessage only needs notifyDataSetChanged. An empty bts_list throws,
                    // lands in the catch block, and no toast appears.
                    mBottleList.set(position, singleBottleInfo.getBts_list().get(0));
                    Message message = handler.obtainMessage(EXEU_OPEN_BOTTLE_SUCCESS, successmsg);
                    handler.sendMessage(message);

                } else {
                    Message message = handler.obtainMessage(EXEU_OPEN_BOTTLE_FAILED, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-fetches one bottle with mode=4 and keeps it in mBottleEntry; on success the handler puts
     * it at position. It runs after like, unlike, favour, picture ops and on return from a quick
     * throw.
     */
    private void getSingleBottle(int btId) {
        StringBuffer mSingleBottleUrl = new StringBuffer(OPENAPI_URL + "get_bt_timeline.json");
        mSingleBottleUrl.append("?clitype=2");
        mSingleBottleUrl.append("&language=" + AppContext.language);
        mSingleBottleUrl.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        mSingleBottleUrl.append("&login_token=" + AppContext.getInstance().getLogin_token());
        mSingleBottleUrl.append("&mode=4" + "&btid=" + btId);
        mSingleBottleUrl.append("&likescount=" + "5");
        mSingleBottleUrl.append("&feedscount=" + "5");

        ServiceUtils.dout("getSingleBottle url:" + maskToken(mSingleBottleUrl.toString()));

        try {
            String singleResult = HttpUtils.doGet(mSingleBottleUrl.toString());
            ServiceUtils.dout("getSingleBottle results :" + singleResult.toString());
            Gson gson = new Gson();
            BottleTimelineInfo singleBottleInfo = gson.fromJson(singleResult, BottleTimelineInfo.class);
            if (singleBottleInfo.getResults().getAuthok() == 1) {
                // Only the first entry is used; an empty list throws and ends in the catch block
                // with nothing posted.
                mBottleEntry = singleBottleInfo.getBts_list().get(0);
                Message message = handler.obtainMessage(EXEU_GET_SINGLE_BOTTLE_SUCCESS);
                handler.sendMessage(message);
            } else {
                Message message = handler.obtainMessage(EXEU_GET_TIMELINE_FAILED, singleBottleInfo.getResults()
                        .getErrmsg());
                handler.sendMessage(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * likeType 1 likes and 2 unlikes. On success the reply reuses the task code as its message
     * code, so the handler toasts and re-fetches the row; any other likeType posts nothing on
     * success.
     */
    private void likeOperation(int btId, int likeType) {
        StringBuffer url = new StringBuffer(OPENAPI_URL + "likeop_bt.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&btid=" + btId);
        url.append("&liketype=" + likeType);

        ServiceUtils.dout("likeOperation url:" + maskToken(url.toString()));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("likeOperation result:" + results);
            if (results != null) {
                JSONObject obj = new JSONObject(results);
                JSONObject resultObj = obj.getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    switch (likeType) {
                        case 1:
                            Message message1 = handler.obtainMessage(EXEU_LIKE_OPERATION, successmsg);
                            handler.sendMessage(message1);
                            break;
                        case 2:
                            Message message = handler.obtainMessage(EXEU_UNLIKE_OPERATION, successmsg);
                            handler.sendMessage(message);
                            break;
                        default:
                            break;
                    }

                } else {
                    Message message = handler.obtainMessage(EXEU_LIKE_OPERATION_FAILED, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 时间线左侧按钮点击功能
     */
    public void doMenuItemSelect(int mode) {
        // Writes the static mode shared by all instances, resets paging and reloads page 1 with
        // the new mode.
        BottleFragment.mode = mode;
        page = 1;
        UICore.eventTask(this, activity, EXEU_GET_MENU_TIMELINE, "", null);
    }

    /**
     * Runs on the main thread. It returns false, so Handler's own handleMessage also runs for each
     * message; the base version does nothing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EXEU_GET_TIMELINE:
                // The adapter is installed before onRefreshComplete so that the pull-refresh
                // header closes over the new rows.
                setAdapterForThis();

                listView.onRefreshComplete();
                // The push counters are fetched on a new thread because getPushNotice does network
                // I/O; its own reply comes back as EXEU_PUSH_NOTICE.
                new Thread() {

                    @Override
                    public void run() {
                        getPushNotice();
                    }
                }.start();

                new Thread() {

                    @Override
                    public void run() {
                        // After each timeline load, the host activity is asked to geocode the
                        // logged-in user.
                        HomeActivity homeActivity = (HomeActivity) getActivity();
                        homeActivity.loginuser_geocode();
                    }

                }.start();
                break;
            case EXEU_GET_TIMELINE_FAILED:
                String tipStr7 = (String) msg.obj;
                activity.onToast(tipStr7);
                break;
            case EXEU_REFRESH_TIMELINE:
                new Thread() {

                    @Override
                    public void run() {
                        getPushNotice();
                    }
                }.start();
                break;
            // openBottle has already replaced the row, so only a redraw and the server's message
            // remain.
            case EXEU_OPEN_BOTTLE_SUCCESS:
                mTimeLineAdapter.notifyDataSetChanged();
                String tipStr = (String) msg.obj;
                activity.onToast(tipStr);
                break;
            // Favour, unfavour and picture-personal successes all land here: toast, then re-fetch
            // the bottle at btId and place it at position.
            case EXEU_FAVOR_OP_SUCCESS:
                String tipStr8 = (String) msg.obj;
                activity.onToast(tipStr8);
                UICore.eventTask(this, activity, EXEU_GET_SINGLE_BOTTLE_SUCCESS, "", null); // 更新单条Item
                break;
            case EXEU_GET_MORE_TIMELINE:
                // Appends the page that getMoreTimeLine put in msg.obj; the cast is unchecked.
                mBottleList.addAll((List<BottleEntry>) msg.obj); // 追加下一页的数据
                mTimeLineAdapter.notifyDataSetChanged();
                break;
            case EXEU_GET_MORE_TIMELINE_NOTHING:
                String tip = TextUtil.R("no_more_data");
                activity.onToast(tip);
                // With nothing more to load, the footer is hidden again.
                loadMoreView.setVisibility(View.GONE);
                mTimeLineAdapter.notifyDataSetChanged();
                break;
            case EXEU_OPEN_BOTTLE_FAILED:
                String tipStr2 = (String) msg.obj;
                activity.onToast(tipStr2);
                break;
            // Shared by drop and delete successes: removes the row at position, so position must
            // still name that bottle.
            case EXEU_DROP_BOTTLE_SUCCESS:
                mBottleList.remove(position);
                mTimeLineAdapter.notifyDataSetChanged();
                String tipStr3 = (String) msg.obj;
                activity.onToast(tipStr3);
                break;
            // Also reached from report and picture-personal failures; it only shows the server's
            // message.
            case EXEU_DROP_BOTTLE_FAILED:
                String tipStr4 = (String) msg.obj;
                activity.onToast(tipStr4);
                break;
            case EXEU_LIKE_OPERATION:
                String tipStr5 = (String) msg.obj;
                activity.onToast(tipStr5);
                UICore.eventTask(this, activity, EXEU_GET_SINGLE_BOTTLE_SUCCESS, "", null); // 更新单条Item
                break;
            case EXEU_UNLIKE_OPERATION:
                String tipStr6 = (String) msg.obj;

                activity.onToast(tipStr6);
                UICore.eventTask(this, activity, EXEU_GET_SINGLE_BOTTLE_SUCCESS, "", null); // 更新单条Item
                break;
            case EXEU_LIKE_OPERATION_FAILED:
                String tipStr9 = (String) msg.obj;
                activity.onToast(tipStr9);
                break;
            // Permission granted: the bottle type's location_select decides the dialog. A value
            // above 1 adds the search choice, so 2 gives three choices and 1 gives two.
            case EXEU_SEND_BOTTLE_PRIV_SUCCESS:
                Bundle bundle = msg.getData();
                try {
                    BottleTypeTable table = new BottleTypeTable();
                    int locationSelect = table.getBottleType(bundle.getInt("type")).getBttype_location_select();
                    String[] choices;
                    if (locationSelect > 1) {
                        choices = new String[] {getString(R.string.choose_location_quick_throw),
                                getString(R.string.choose_location_here_throw),
                                getString(R.string.choose_location_search_throw)};
                    } else {
                        choices = new String[] {getString(R.string.choose_location_quick_throw),
                                getString(R.string.choose_location_here_throw)};
                    }
                    // The bundle's type goes to chooseAction as bottleId and reaches the throw
                    // screens under that name.
                    chooseAction(choices, locationSelect, bundle.getInt("type"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE:
                String msgString = (String) msg.obj;
                activity.onToast(msgString);
                break;
            case EXEU_SEND_BOTTLE_PRIV_FAILED:
                String tipStr10 = (String) msg.obj;
                activity.onToast(tipStr10);
                break;
            // Puts the entry fetched by getSingleBottle at the stored position and redraws.
            case EXEU_GET_SINGLE_BOTTLE_SUCCESS:
                mBottleList.set(position, mBottleEntry);
                mTimeLineAdapter.notifyDataSetChanged();
                break;
            case EXEU_SET_BTPIC_PAINT:
                activity.onToast((String) msg.obj);
                UICore.eventTask(this, activity, EXEU_GET_SINGLE_BOTTLE_SUCCESS, "", null); // 更新单条Item
                break;
            case EXEU_PASTERDIR_PAY:
                String strMsg = (String) msg.obj;
                activity.onToast(strMsg);
                break;
            case EXEU_PUSH_NOTICE:
                HomeActivity homeActivity = (HomeActivity) getActivity();
                homeActivity.pushNoticeUpdateUI();
                break;
            // The dialog text is the stored profile tip; yes opens SettingActivity so the user can
            // complete the profile before exchanging.
            case user_baseinfo_notfull:
                LoginUserInfoTable userTable = new LoginUserInfoTable();
                String basicinfo_tip = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid())
                        .getBasicinfo_tip();
                MenuDialog.Builder alert = new MenuDialog.Builder(activity);
                MenuDialog dialog = alert.setTitle(getString(R.string.system_info)).setMessage(basicinfo_tip)
                        .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(activity, SettingActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
                break;
            case INIT_HAS_EXS_ERROR:
                String error = (String) msg.obj;
                activity.onToast(error);
                break;
            // No info exchange exists yet, so the apply form opens with from_type reply_infoex and
            // reply_infoex_type apply.
            case INIT_HAS_EXS_PROFILE:
                Intent intentProfile = new Intent(activity, ExpandEditActivity.class);
                Bundle bundleProfile = new Bundle();
                bundleProfile.putString("from_type", "reply_infoex");
                bundleProfile.putInt("ouid", ouid);
                bundleProfile.putString("reply_infoex_type", "apply");
                intentProfile.putExtras(bundleProfile);
                startActivity(intentProfile);
                break;
            // No photo exchange exists yet, so the form opens with from_type apply_picex.
            case INIT_HAS_EXS_PHOTO:
                Intent intentPhoto = new Intent(activity, ExpandEditActivity.class);
                Bundle bundlePhoto = new Bundle();
                bundlePhoto.putString("from_type", "apply_picex");
                bundlePhoto.putInt("ouid", ouid);
                intentPhoto.putExtras(bundlePhoto);
                startActivity(intentPhoto);
                break;
            // An info exchange already exists, so its detail screen opens at page 1.
            case EXEU_GOTO_PROFILE:
                Intent intentExchangePro = new Intent(activity, ExchangeInfoDetailActivity.class);
                intentExchangePro.putExtra("ouid", ouid);
                intentExchangePro.putExtra("page", 1);
                startActivity(intentExchangePro);
                break;
            // A photo exchange already exists, so its detail screen opens at page 1.
            case EXEU_GOTO_PHOTO:
                Intent intentExchangePic = new Intent(activity, ExchangePicDetailActivity.class);
                intentExchangePic.putExtra("ouid", ouid);
                intentExchangePic.putExtra("page", 1);
                startActivity(intentExchangePic);
                break;
            // After a successful report, page 1 is reloaded.
            case EXEU_REPORT_SUCCESS:
                doGetBottleTimeline_Refresh();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // One listener serves the header panels, whose image and button go to the same screen, and
        // the two popup icons.
        int id = v.getId();
        switch (id) {
            case R.id.iv_profile_info:
            case R.id.bt_bottle_profile_try:
                Intent settingIntent = new Intent(activity, SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.bt_bottle_throw_try:
            case R.id.iv_send_bottle:
                // The throw and gain panels open the same chooser and tell it apart with the
                // "type" extra.
                Intent throwIntent = new Intent(activity, ChooseBottleActivity.class);
                throwIntent.putExtra("type", "throw");
                startActivity(throwIntent);
                break;
            case R.id.bt_bottle_gain_try:
            case R.id.iv_gain_bottle:
                Intent tryIntent = new Intent(activity, ChooseBottleActivity.class);
                tryIntent.putExtra("type", "try");
                startActivity(tryIntent);
                break;
            case R.id.iv_unlike:
                // The popup is dismissed first; the task then uses the btId stored by
                // showInfoPopupWindow.
                mLikePopview.dismiss();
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

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        try {
            if (mTimeLineAdapter != null) {
                // The index past the footer is the adapter count plus 3. With 10 bottles,
                // lastIndex is 13; if row 6 is first and 7 rows are visible, visibleLastIndex is
                // 6+7=13, so stopping there loads the next page.
                int itemsLastIndex = mTimeLineAdapter.getCount() + 2; // 数据集最后一项的索引
                int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项
                ServiceUtils.dout(TAG + " lastIndex:       " + lastIndex);
                ServiceUtils.dout(TAG + " visibleLastIndex:" + visibleLastIndex);
                // 滚动到最后一行时自动加载

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex) {
                    // page is increased before the task runs, so getMoreTimeLine asks for the new
                    // page, starting from 2 after a page-1 load.
                    page++;
                    loadMoreView.setVisibility(View.VISIBLE);

                    UICore.eventTask(this, activity, EXEU_GET_MORE_TIMELINE, null, null);
                    Log.i("LOADMORE", "loading...");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Reports the first visible row to CustomListView, then records where the visible range
        // ends for onScrollStateChanged.
        listView.setFirstVisiableItem(firstVisibleItem);
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount;
    }

    /**
     * Schedules EXEU_GET_BOTTLE_INFO through UICore.eventTask.
     */
    public void doGetBottleInfo() {
        UICore.eventTask(this, activity, EXEU_GET_BOTTLE_INFO, "", null);

    }

    /**
     * Restores the language and login credentials when they are missing from memory; timeline
     * loads call it before building their URL.
     */
    public void initConfig() {
        String country = getResources().getConfiguration().locale.getCountry();
        // The locale's country sets the language: CN gives 1, TW gives 2, and anything else gives
        // 0.
        if (country.equals("CN")) {
            AppContext.setLanguage(1);
        } else if (country.equals("TW")) {
            AppContext.setLanguage(2);
        } else {
            AppContext.setLanguage(0);
        }
        SharedPreferences preferences = getActivity().getSharedPreferences("Preferences_userinfo",
                Context.MODE_APPEND);
        // Reads uid and token from "Preferences_userinfo", with 0 and null as the defaults when
        // absent.
        int login_uid = preferences.getInt("login_uid", 0);
        String login_token = preferences.getString("login_token", null);
        AppContext.getInstance().setLogin_uid(login_uid);
        AppContext.getInstance().setLogin_token(login_token);
        // Without saved credentials, the user is sent to SplashActivity and the host activity is
        // finished.
        if (login_uid == 0 || login_token == null) {
            Intent intent = new Intent(getActivity(), SplashActivity.class);
            getActivity().startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * 地点选择
     * 
     * @param choices
     * @param locationSelected
     */
    private void chooseAction(String[] choices, int locationSelected, int bottleId) {
        // Location choice for a permitted throw. Item 0 is a quick throw at the current
        // coordinates, item 1 opens throw settings at the current coordinates, and any later item
        // opens the location search tabs.
        Context dialogContext = new ContextThemeWrapper(activity, android.R.style.Theme_Light);// 获取当前的样式，再次基础上改变
        MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).
                setItems(choices, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Items map by index: 0 and 1 always exist, and the search entry is
                        // present only when locationSelected is above 1.
                        if (which == 0) {
                            // 快速抛瓶
                            AppContext.getInstance().setFromBottleTime(true);
                            // The quick throw passes the btTypeId field rather than the bottleId
                            // argument; both hold the type id from doSendSingleBtPri. The flag set
                            // just before makes onResume re-fetch the row on return.
                            Intent intent = new Intent(activity, ExpandEditActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("from_type", "send_bt_quick");
                            bundle.putInt("bttype_id", btTypeId);// 几类瓶子选择
                            bundle.putDouble("bt_geo_lng", AppContext.getInstance().getLongitude());
                            bundle.putDouble("bt_geo_lat", AppContext.getInstance().getLatitude());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (which == 1) {
                            // 我的当前位置
                            Intent intent = new Intent(activity, ThrowBottleSettingActivity.class);
                            // The current position comes from AppContext's stored longitude and
                            // latitude.
                            intent.putExtra("bttype_id", bottleId);// 几类瓶子选择
                            intent.putExtra("bt_geo_lng", AppContext.getInstance().getLongitude());
                            intent.putExtra("bt_geo_lat", AppContext.getInstance().getLatitude());
                            startActivity(intent);

                        } else {
                            // Passes locationSelect on so the search screen knows which location
                            // choices the bottle type allows.
                            Intent intent = new Intent(activity, ChooseLocationTabsActivity.class);
                            intent.putExtra("type", "throw");
                            intent.putExtra("bottleId", bottleId);
                            intent.putExtra("locationSelect", locationSelected);
                            startActivity(intent);
                        }
                    }
                }).create();

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Sends favor_op with type 0 and the bottle as objid; optype 1 favours and 0 removes the
     * favour. Success re-fetches the row; failure uses the like-failure toast.
     */
    private void favorBottleOperation(int btId, int optype) {
        StringBuffer url = new StringBuffer(OPENAPI_URL + "favor_op.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&type=" + "0");
        url.append("&optype=" + optype);
        url.append("&objid=" + btId);

        ServiceUtils.dout("favorBottleOperation url:" + maskToken(url.toString()));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("favorBottleOperation result:" + results);
            if (results != null) {
                JSONObject obj = new JSONObject(results);
                JSONObject resultObj = obj.getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(EXEU_FAVOR_OP_SUCCESS, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(EXEU_LIKE_OPERATION_FAILED, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 收藏瓶子
     * 
     * @param btId
     */
    public void doFaveBottle(int btId, int position) {
        // Both fields are stored for execute and for the row refresh that follows success.
        this.btId = btId;
        this.position = position;
        UICore.eventTask(this, activity, EXEU_FAVOR_OPERATION, "", null);
    }

    /**
     * 取消收藏瓶子
     * 
     * @param btId
     */
    public void doUnFaveBottle(int btId, int position) {
        // Same flow as favouring, but with optype 0.
        this.btId = btId;
        this.position = position;
        UICore.eventTask(this, activity, EXEU_UNFAVOR_OPERATION, "", null);
    }

    /**
     * 删除瓶子
     * 
     * @param btId
     */
    public void doDeleteBottle(int btId, int position) {
        // Stores the target, then asks for confirmation; the delete is scheduled only on yes.
        this.btId = btId;
        this.position = position;
        
        MenuDialog.Builder alert = new MenuDialog.Builder(activity);
        MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
                .setMessage(activity.getString(R.string.bottle_txt_delete_bottle_tips))
                .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        UICore.eventTask(BottleFragment.this, activity, EXEU_DELETE_BOTTLE_OPERATION, "", null);
                    }
                })
                .setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Calls delete_bt and reuses the drop message codes, so a success removes the row at position
     * just as a drop does.
     */
    private void deleteBottle(int btId) {
        StringBuffer url = new StringBuffer(OPENAPI_URL + "delete_bt.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&btid=" + btId);

        ServiceUtils.dout("dropBottle url:" + maskToken(url.toString()));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("dropBottle result:" + results);
            if (results != null) {
                JSONObject obj = new JSONObject(results);
                JSONObject resultObj = obj.getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(EXEU_DROP_BOTTLE_SUCCESS, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(EXEU_DROP_BOTTLE_FAILED, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 举报瓶子
     * 
     * @param btId
     */
    public void doReportBottle(int btId, int bt_uid, int position, int objtype) {
        // objtype 0 means the bottle itself and anything else means a comment; it is kept in
        // reportObjtype for the request that follows.
        this.btId = btId;
        this.position = position;
        this.reportObjtype = objtype;
        // Both branches confirm first and then open the report-type list with
        // chooseReportAction(0).
        if (objtype == 0) {
                MenuDialog.Builder alert = new MenuDialog.Builder(activity);
                MenuDialog dialog_drop = alert.setTitle(getString(R.string.system_info))
                        .setMessage(activity.getString(R.string.bottle_txt_report_bottle_tips))
                        .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                dialog.dismiss();
                                chooseReportAction(0);
                            }
                        })
                        .setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                dialog_drop.setCanceledOnTouchOutside(true);
                dialog_drop.show();

        } else { // 举报评论
            String messageString;
            // The prompt depends on whether bt_uid matches the logged-in user: others see "report
            // comment" and the owner sees "report and delete".
            if (bt_uid != AppContext.getInstance().getLogin_uid()) {
                // 举报评论
                messageString = activity.getString(R.string.bottle_txt_report_comment);
            } else {
                // 举报并删除评论
                messageString = activity.getString(R.string.bottle_txt_report_and_delete_comment);
            }
            
            MenuDialog.Builder alert = new MenuDialog.Builder(activity);
            MenuDialog dialog = alert.setTitle(getString(R.string.system_info))
                    .setMessage(messageString)
                    .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            dialog.dismiss();
                            chooseReportAction(0);
                        }
                    })
                    .setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            
        }

    }

    /**
     * Lists the report types stored in ReportTypeTable and, when objtype is 0, schedules the
     * report with the chosen type id.
     */
    private void chooseReportAction(int objtype) {
        ReportTypeTable reTable = new ReportTypeTable();
        final ArrayList<ReportTypes> reportlList = reTable.getBottleNetTypes();
        String[] choices = new String[reportlList.size()];
        // The labels are built in list order, so the dialog's which index picks the matching
        // ReportTypes entry.
        for (int i = 0; i < reportlList.size(); i++) {
            choices[i] = reportlList.get(i).getReporttype_name();
        }
        Context dialogContext = new ContextThemeWrapper(activity, android.R.style.Theme_Light);// 获取当前的样式，再次基础上改变
        MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info)
                .setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only objtype 0 schedules a report, and the shown callers pass 0.
                        if (objtype == 0) {
                            // 举报瓶子
                            UICore.eventTask(BottleFragment.this, activity, EXEU_REPORT_BOTTLE_SUCCESS, "",
                                    reportlList.get(which).getReporttypeid());
                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Sends report_op with the chosen type, the stored objtype and the bottle id. Success reloads
     * page 1 through EXEU_REPORT_SUCCESS; failure toasts errmsg under the drop-failure code.
     */
    private void reportBottle(int btId, int report_type, int objtype) {
        StringBuffer url = new StringBuffer(OPENAPI_URL + "report_op.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&report_type=" + report_type);
        url.append("&objtype=" + objtype);
        url.append("&objid=" + btId);

        ServiceUtils.dout("reportBottle url:" + maskToken(url.toString()));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("reportBottle result:" + results);
            if (results != null) {
                JSONObject obj = new JSONObject(results);
                JSONObject resultObj = obj.getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(EXEU_REPORT_SUCCESS, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(EXEU_DROP_BOTTLE_FAILED, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 直接分享网页类型到微信好友。
     */
    public void shareToWeixinFriend(byte[] image, String title, String description, String url, int scene) {
        try {
            // 初始化一个WXWebpageObject对象
            WXWebpageObject webpage = new WXWebpageObject();
            // Builds a web-page message with a title, a description and thumbnail bytes, and sends
            // it to WeChat with the given scene; exceptions are only printed.
            webpage.webpageUrl = url;
            // 用WXWebpageObject对象初始化一个WXMediaMessage对象
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;
            msg.description = description;
            msg.thumbData = image;
            // 构造一个Req
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Each request gets a distinct transaction tag from buildTransaction.
            req.transaction = buildTransaction("webpage"); // transaction字段用于唯一标识一个请求
            req.message = msg;
            req.scene = scene;
            // 调用api接口发送数据到微信
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildTransaction(final String type) {
        // Prefixes the current millisecond time with the type, such as "webpage" followed by the
        // millis; a null type gives only the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    public void shareToQQ(String title, String description, String url, String pic_url) {
        // The bundle keys are the ones the QQ share call reads: target URL, title, image URL,
        // summary and app name.
        Bundle bundle = new Bundle();
        bundle.putString("targetUrl", url);
        bundle.putString("title", title);
        bundle.putString("imageUrl", pic_url);
        bundle.putString("summary", description);
        bundle.putString("appName", QQ_APP_ID);
        // The result listener only logs cancel, complete and error, so the screen gets no
        // feedback.
        mTencent.shareToQQ(activity, bundle, new IUiListener() {

            @Override
            public void onCancel() {
                ServiceUtils.dout("tencent onCancel");

            }

            @Override
            public void onComplete(Object response) {
                ServiceUtils.dout("tencent onComplete");

            }

            @Override
            public void onError(UiError e) {
                ServiceUtils.dout("onError: " + e.errorMessage, "e");

            }
        });
    }

    public void doBtPicPersonal(int btId, int position, int commentid, int optype) {
        this.btId = btId;
        this.position = position;
        // Packs commentid and optype into one int[] because the task carries a single obj.
        int[] data = new int[] {commentid, optype};
        UICore.eventTask(BottleFragment.this, activity, EXEU_BTPIC_PERSONAL_OPERATION, "", data);

    }

    /**
     * Sends set_btpic_personal for a comment on the bottle. Success reuses the favour success
     * path, which toasts and re-fetches the row; failure toasts errmsg.
     */
    private void set_btpic_personal(int btid, int commentid, int optype) {
        StringBuffer url = new StringBuffer(OPENAPI_URL + "set_btpic_personal.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&btid=" + btid);
        url.append("&commentid=" + commentid);
        url.append("&optype=" + optype);

        ServiceUtils.dout("set_btpic_personal url:" + maskToken(url.toString()));
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("set_btpic_personal result:" + results);
            if (results != null) {
                JSONObject obj = new JSONObject(results);
                JSONObject resultObj = obj.getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(EXEU_FAVOR_OP_SUCCESS, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(EXEU_DROP_BOTTLE_FAILED, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取是否有交换或照片墙
     */
    private void getHasExs(int exsType, int ouid) {
        // Asks whether an info or photo exchange with ouid exists, then posts the code that opens
        // either its detail screen or the apply form.
        StringBuffer url = new StringBuffer(OPENAPI_URL + "get_has_exs.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        url.append("&login_token=" + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);

        ServiceUtils.dout(TAG + " getHasExs url:" + maskToken(url.toString()));
        try {
            String result = HttpUtils.doGet(url.toString());
            ServiceUtils.dout(TAG + " getHasExs result:" + result.toString());
            if (result != null) {
                JSONObject object = new JSONObject(result);
                JSONObject resultObj = object.getJSONObject("results");
                int authok = resultObj.getInt("authok");
                if (authok == 0) {
                    String errmsg = resultObj.getString("errmsg");
                    Message msg = Message.obtain(handler, INIT_HAS_EXS_ERROR, errmsg);
                    handler.sendMessage(msg);
                } else {
                    JSONObject hasExsObj = object.getJSONObject("has_exs");
                    // exsType 2 checks has_infoexs and 3 checks has_picexs; any other value posts
                    // nothing.
                    if (exsType == 2) { // 交换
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
     * Entry point for the exchange flow. A profile exchange (exsType 2) first needs a complete
     * profile; other types go straight to the server check.
     */
    public void doExchange(int exsType, int ouid) {
        // 先判断基本资料
        if (exsType == 2) {
            LoginUserInfoTable userTable = new LoginUserInfoTable();
            LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
            // With no stored profile the check passes; only a stored basicinfo_fullfill of 0 stops
            // the exchange and shows the dialog.
            if (userEntry != null && userEntry.getBasicinfo_fullfill() == 0) {
                handler.sendEmptyMessage(user_baseinfo_notfull);
            } else {
                this.ouid = ouid;
                this.exsType = exsType;
                UICore.eventTask(this, activity, EXEU_GOTO_EXCHANGE, "", null);
            }
        } else {
            this.ouid = ouid;
            this.exsType = exsType;
            UICore.eventTask(this, activity, EXEU_GOTO_EXCHANGE, "", null);
        }
    }

}
