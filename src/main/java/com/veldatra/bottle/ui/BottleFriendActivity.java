/*
 * Shows one of three friend lists, chosen by the from_type extra: bottle friends, people the user
 * may know, or the user's own friends filtered by group. The user can page, refresh and switch
 * between the lists. Each load is queued through UICore.eventTask with a task code; execute maps
 * that code to a blocking HTTP GET, parses the JSON with Gson or JSONObject, and posts the outcome
 * as a message code to handler, whose handleMessage swaps adapters, fills empty-list tips or opens
 * other screens. The state field records which list is showing and steers refresh, scroll paging
 * and the type selector, while page counts server pages and returns to 1 on each fresh load. After
 * most list results a separate thread fetches new-item counts, which the bottom bar and a
 * registered broadcast receiver then keep on screen.
 */
package com.veldatra.bottle.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.adapter.BTFriendListAdapter;
import com.veldatra.bottle.adapter.MaybeKnowFriendListAdapter;
import com.veldatra.bottle.adapter.MyFriendListAdapter;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.db.LanguageConfigTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.BottleFriendEntry;
import com.veldatra.bottle.domain.BottleFriendInfo;
import com.veldatra.bottle.domain.GroupFriendEntry;
import com.veldatra.bottle.domain.LanguageConfig;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.MaybeFriendEntry;
import com.veldatra.bottle.domain.MaybeKnowFriendInfo;
import com.veldatra.bottle.domain.MyFriendEntry;
import com.veldatra.bottle.domain.MyFriendInfo;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.FriendFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.CustomListView;
import com.veldatra.bottle.widget.MenuDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 好友分组界面（me_chats->bottle friend）
 */
public class BottleFriendActivity extends BasicActivity implements Handler.Callback, View.OnClickListener, AbsListView.OnScrollListener {
    /**
     * Log tag taken from FriendFragment's simple name, prefixed to the dout messages written by
     * this activity.
     */
    private static final String TAG = FriendFragment.class.getSimpleName();
    
    /**
     * Task codes and message codes share one int space. The same value can be queued through
     * UICore.eventTask as a task for execute and posted to handler as that task's success result;
     * for example EXEU_GET_BTFRIEND_LIST (0) is both the bottle-friend fetch and its success
     * message. Values that handleMessage switches on must therefore stay distinct. The public
     * codes 0, 2 and 4 are also the from_type values that onCreate passes straight through as the
     * first task.
     */
    public static final int EXEU_GET_BTFRIEND_LIST = 0;
    private static final int EXEU_GET_BTFRIEND_LIST_FAILED = 1;
    /**
     * The NO_DATA codes sit out of sequence (36 to 38). They are posted when a first page comes
     * back with no entries, and handleMessage answers with the tips panel instead of an adapter.
     */
    private static final int EXEU_GET_BTFRIEND_LIST_NO_DATA = 37;
    public static final int EXEU_GET_MAYBEKONW_LIST = 2;
    private static final int EXEU_GET_MAYBEKONW_LIST_FAILED = 3;
    private static final int EXEU_GET_MAYBEKONW_LIST_NODATA = 36;
    public static final int EXEU_GET_MYFRIEND_LIST = 4;
    private static final int EXEU_GET_MYFRIEND_LIST_FAILED = 5;
    private static final int EXEU_GET_MYFRIEND_LIST_NO_DATA = 38;
    private static final int EXEU_GET_BOTTLE_PRIV_OPERATION = 6;
    private static final int EXEU_SEND_BOTTLE_PRIV_SUCCESS = 7;
    private static final int EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE = 8;
    private static final int EXEU_SEND_BOTTLE_PRIV_FAILED = 9;
    /**
     * Serves both as the task that appends the next bottle-friend page and as its success message.
     * state takes this value afterwards, and refresh, paging and the scroll adapter choice treat
     * it the same as EXEU_GET_BTFRIEND_LIST.
     */
    private static final int EXEU_GET_BTFRIEND_TIMELINE_MORE = 10;
    private static final int EXEU_GOTO_TA_ALBUM = 11;
    private static final int EXEU_GOTO_EXCHANGE = 12;
    private static final int INIT_HAS_EXS_ERROR = 13;
    private static final int INIT_HAS_EXS_PROFILE = 14;
    private static final int INIT_HAS_EXS_PHOTO = 15;
    private static final int EXEU_GOTO_PROFILE = 16;
    private static final int EXEU_GOTO_PHOTO = 17;
    /**
     * Posted by all three append-page fetches (bottle, may-know and my friends) when a later page
     * is empty or null; handleMessage then hides the footer and keeps the scroll position.
     */
    private static final int EXEU_GET_BTFRIEND_TIMELINE_NOTHING = 18;
    public static final int EXEU_GET_MAYBEKONW_LIST_MORE = 19;
    public static final int EXEU_GET_MYFRIEND_LIST_MORE = 20;
    private static final int EXEU_CHECK_FRIEND_FAILED = 21;
    private static final int EXEU_CAN_NOT_ADD_FRIEND = 22;
    private static final int EXEU_CHECK_FRIEND_SUCCESS = 23;
    private static final int EXEU_CHECK_FRIEND = 24;
    private static final int EXEU_ALLOW_ADD_FRIEND = 25;
    /**
     * Ids of the satellite menu items, compared only inside the menu's click listener. Because
     * that switch is separate from handleMessage, menu_wematch sharing the value 16 with
     * EXEU_GOTO_PROFILE does not mix the two.
     */
    private final int menu_wematch = 16;
    private final int menu_uploadphoto = 105;
    private final int menu_exprofile = 104;
    private final int menu_exphoto = 103;
    private final int menu_gainbt = 102;
    private final int menu_sendbt = 101;
    /**
     * Handler message code posted when the stored login user has basicinfo_fullfill 0;
     * handleMessage then calls showChoseMes with that user's basicinfo tip and complete_info.
     */
    private final int user_baseinfo_notfull = 100;
    private final int complete_info = 1;
    /**
     * Task code that execute does not handle itself: it re-posts the code to handler with the
     * task's obj attached.
     */
    private final int throw_bottle_init_location = 26;
    /**
     * Posted by getPushNotice after it has written the count fields, so that the bottom bar is
     * redrawn on the handler's thread rather than on the fetch thread.
     */
    private static final int EXEU_PUSH_NOTICE = 35;
    
    /**
     * Index last picked in the group dialog: 0 means all friends, the last index opens group
     * management, and any other index maps to groups_list at that index minus one.
     */
    public int groupItem;   
    
    /**
     * Created in onCreate with this activity as its callback, so it is bound to the thread running
     * onCreate and each message reaches handleMessage there. Worker code reports by posting here
     * rather than by touching views.
     */
    private Handler handler = null; 
    /**
     * Last parsed first-page bottle-friend response. myfriendInfo likewise holds the last
     * my-friend response, from either a first page or an appended page.
     */
    private BottleFriendInfo bottleFriendInfo = null;
    private MyFriendInfo myfriendInfo = null;
    
    /**
     * Target user id. The do* entry points set it before queuing a task; execute reads it later,
     * and so does handleMessage when it opens profile, album, exchange or user-space screens.
     * exsType is set only by doExchange; getHasExs acts on 2 (profile) and 3 (photo).
     */
    private int ouid;
    private int exsType;
    
    /**
     * Stored by doSendSingleBtPri, because a task code alone carries no arguments; execute reads
     * them back for getSendSingleBtPriv.
     */
    private int btId;
    private int btTypeId;
    
    /**
     * Refreshable list that holds one of the three adapters at a time, with mheaderView as its
     * header and loadMoreView as its footer.
     */
    private CustomListView listView = null;    
    private View loadMoreView = null;
    private View mheaderView = null;
    /**
     * Server page number for the list in view. Refresh and the type switches set it back to 1;
     * onScrollStateChanged adds one before each append fetch, and every request asks for 20
     * entries per page.
     */
    private int page = 1;
    
    private BTFriendListAdapter mBtfriendAdapter = null;
    /**
     * Backing list for mBtfriendAdapter. getBottleFriendList replaces the whole list, and
     * getMoreBottleFriendList appends later pages to the same object, so the existing adapter
     * needs only notifyDataSetChanged.
     */
    private List<BottleFriendEntry> mBtFriendList = null;
    
    private MaybeKnowFriendListAdapter maybeFriendAdapter;
    /**
     * Backing list for maybeFriendAdapter, replaced by a first-page load and extended by
     * getMoreMaybeknowFriendsList.
     */
    private List<MaybeFriendEntry> maybeFriendEntries;

    private MyFriendListAdapter myFriendAdapter;
    /**
     * Backing list for myFriendAdapter, replaced by getFriendsList and extended by
     * getMoreFriendsList. groups_list is set only by a first-page friends response and is the
     * source of groupNames.
     */
    private List<MyFriendEntry> myFriendEntries;
    private List<GroupFriendEntry> groups_list = null;
    
    /**
     * Labels for the group dialog: "all friends", then each group name in order, then "manage
     * groups", so the array length is the group count plus two.
     */
    public String[] groupNames;
    /**
     * Labels of the type dialog now on screen, kept in a field so that its click handler can copy
     * the picked label into tv_friend_type.
     */
    public String[] friend_choices;
    
    /**
     * Launch mode from the intent extra, 0 when the extra is absent: 0 is bottle friends, 2 is
     * may-know and 4 is my friends. It decides the title, whether the type selector shows, which
     * top-right menu opens and which task runs first.
     */
    private int from_type;
    
    /**
     * Holds the list code or MORE code of the last list shown. Refresh, paging, the scroll adapter
     * choice and the type selector all branch on this value.
     */
    private int state;
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
    
    private int visibleItemCount;       // 当前窗口可见项总数  
    /**
     * onScroll sets it to firstVisibleItem plus visibleItemCount, which is one past the last
     * visible row rather than that row's own index.
     */
    private int visibleLastIndex = 0;   // 最后的可视项索引  
    /**
     * Set to true when the bottle-friend fetch runs and again when its list is shown.
     */
    public boolean init = false;
    
    /**
     * Views of the empty-list panel inside mheaderView. Each NO_DATA case fills both texts and
     * rebinds the button to its own target.
     */
    private TextView mNoDataTipsButton;
    private RelativeLayout mNoDataTipsLayout;
    private TextView mNoDataTipsText1;
    private TextView mNoDataTipsText2;
    private ImageView backView;
    private ImageView moreView;
    /**
     * Last code seen: execute sets it for every task, and handleMessage sets it for each list it
     * shows.
     */
    private int adapter_type;
    private LinearLayout ll_type_friend;
    public TextView tv_friend_type;
    /**
     * Group filter sent as groupid to get_friends_list. -1 stands for all friends; it is the
     * initial value and is restored when the first group entry is picked.
     */
    private int groupid = -1;
    
    /**
     * Bottom notice bar made of an avatar, the latest message text and the total number of new
     * items. pushNoticeUpdateUI shows it only when that total is positive.
     */
    private LinearLayout bottomLayout;
    private ImageView avatarView;
    private TextView contentView;
    private TextView btnCount;
    /**
     * Latest message text and avatar plus the task count, filled by getPushNotice and by
     * PushBroadcastReceiver.
     */
    private String message_avatar;
    private String message_content;
    private int new_task_count;
    
    private int newBottleFeedCount;       // 最新瓶子圈Feed数量
    private int newExchangeFeedCount;     // 最新交友圈Feed数量
    /**
     * Filled only by PushBroadcastReceiver; getPushNotice never sets it, so it stays 0 until a
     * broadcast arrives.
     */
    private int newPicFeedCount;
    private int newMessageCount;          // 最新消息数量
    private int newNoticeCount;           // 最新通知数量
    private int newMaybeKownCount;
    /**
     * Receiver for the "push" broadcast, created and registered each time EXEU_PUSH_NOTICE is
     * handled.
     */
    private PushBroadcastReceiver receiver;
    private PopupWindow popupWindow;
    
    
    /**
     * The order of steps matters. handler must exist before any task can report back, and
     * initWidget must bind the views before the first result reaches handleMessage. The first task
     * code is from_type itself; for example, from_type 4 starts EXEU_GET_MYFRIEND_LIST.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottle_friend_list);        
        handler=new Handler(this);
        
        from_type = getIntent().getIntExtra("from_type", 0);
        
        initWidget();
        
        initSateMenu();
        
        UICore.eventTask(this, this, from_type, "", null);
        
    }
    
    /**
     * Binds the title, top-bar buttons, type selector, list with its header and footer,
     * pull-to-refresh and bottom bar. A from_type other than 0, 2 or 4 leaves the title empty.
     */
    private void initWidget() {
        String titleString = "";
        if(from_type == 4)
            titleString = getString(R.string.more_myfriend);
        else if(from_type == 2)
            titleString = getString(R.string.more_mybekown);
        else if(from_type == 0)
            titleString = getString(R.string.more_my_bt_friend);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titleString);
        
        backView = (ImageView) findViewById(R.id.topbar_back);
        backView.setOnClickListener(this);
        
        moreView = (ImageView) findViewById(R.id.topbar_menu);
        moreView.setOnClickListener(this);

        
        ll_type_friend = (LinearLayout) findViewById(R.id.ll_type_friend);
        ll_type_friend.setOnClickListener(this);
        tv_friend_type = (TextView) findViewById(R.id.tv_friend_type);
        tv_friend_type.setOnClickListener(this);
        
        // The type selector appears only in my-friend mode (from_type 4). The other modes hide it,
        // so its dialogs are reachable only from that mode.
        if(from_type != 4) 
        	ll_type_friend.setVisibility(View.GONE);
        else
        	ll_type_friend.setVisibility(View.VISIBLE);
        
        listView = (CustomListView) findViewById(R.id.notice_list);
        // The footer starts hidden. onScrollStateChanged shows it while a next page loads, and the
        // result cases hide it again.
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.refreshable_list_footer, null);
        loadMoreView.setVisibility(View.GONE);
        listView.addFooterView(loadMoreView);
        listView.setOnScrollListener(this);
        
        // One header holds both the empty-list tips and the profile-completion row. It is added
        // once and stays while adapters are swapped, so list positions run ahead of adapter
        // positions.
        mheaderView = LayoutInflater.from(this).inflate(R.layout.friend_list_header,null);
        mNoDataTipsLayout = (RelativeLayout) mheaderView.findViewById(R.id.rl_nodata_tip);
        mNoDataTipsText1 = (TextView) mheaderView.findViewById(R.id.tv_nodata_tips);
        mNoDataTipsText2=(TextView) mheaderView.findViewById(R.id.tv_nodata_tips_2);
        mNoDataTipsButton = (TextView) mheaderView.findViewById(R.id.bt_nodata_try);
        
        listView.addHeaderView(mheaderView);
        
        
        listView.setonRefreshListener(new CustomListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull resets paging and reloads the first page of the list that state names.
                // After pages have been appended (a MORE state), the refresh therefore starts
                // again from page 1 instead of appending.
                page = 1;
                if(state == EXEU_GET_BTFRIEND_LIST || state == EXEU_GET_BTFRIEND_TIMELINE_MORE) {
                    UICore.eventTask(BottleFriendActivity.this, BottleFriendActivity.this, EXEU_GET_BTFRIEND_LIST, null, null);
                }
                if(state == EXEU_GET_MAYBEKONW_LIST || state == EXEU_GET_MAYBEKONW_LIST_MORE) {
                    UICore.eventTask(BottleFriendActivity.this, BottleFriendActivity.this, EXEU_GET_MAYBEKONW_LIST, null, null);
                }
                if(state == EXEU_GET_MYFRIEND_LIST || state == EXEU_GET_MYFRIEND_LIST_MORE) {
                    UICore.eventTask(BottleFriendActivity.this, BottleFriendActivity.this, EXEU_GET_MYFRIEND_LIST, null, null);
                }
            }
        });
        
        bottomLayout=(LinearLayout) findViewById(R.id.notice_bottom_layout);
        bottomLayout.setOnClickListener(this);
        avatarView=(ImageView) findViewById(R.id.notice_avatar);
        contentView=(TextView) findViewById(R.id.notice_text);
        btnCount=(TextView) findViewById(R.id.notice_number);
        
        
    }

    /**
     * Finds the tapped view by identity against the stored views. The type selector opens the
     * group dialog when my friends are shown, the my-friends/bottle-friends choice when may-know
     * is shown, and the my-friends/may-know choice in all other states.
     */
    @Override
    public void onClick(View v) {
        
        if(v == backView) {
            finish();
        }else if(v == moreView) {
            // Modes 4 and 2 offer the same two entries: entry 0 opens the invite screen and entry
            // 1 starts ChooseBottleActivity in "match" mode. Mode 0 offers the "try" and "throw"
            // bottle flows instead.
            if(from_type == 4) {
                String[] choices = new String[] { getString(R.string.more_invite), getString(R.string.bottle_txt_area_match) };
                MenuDialog.Builder builder = new MenuDialog.Builder(this);
                MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(choices,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == 0) { 
                                    Intent intent = new Intent(BottleFriendActivity.this,BindInviteActivity.class);
                                    startActivity(intent);
                                }else if(which ==1){
                                    Intent throwIntent = new Intent(BottleFriendActivity.this,ChooseBottleActivity.class);
                                    throwIntent.putExtra("type", "match");
                                    startActivity(throwIntent);
                                }
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();  
            }else if(from_type == 2) {
                String[] choices = new String[] { getString(R.string.more_invite), getString(R.string.bottle_txt_area_match) };
                MenuDialog.Builder builder = new MenuDialog.Builder(this);
                MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(choices,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == 0) { 
                                    Intent intent = new Intent(BottleFriendActivity.this,BindInviteActivity.class);
                                    startActivity(intent);
                                }else if(which ==1){
                                    Intent throwIntent = new Intent(BottleFriendActivity.this,ChooseBottleActivity.class);
                                    throwIntent.putExtra("type", "match");
                                    startActivity(throwIntent);
                                }
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();  
            }else if(from_type == 0) {
                String[] choices = new String[] { getString(R.string.choose_bchoose_try), getString(R.string.choose_bottle_throw) };
                MenuDialog.Builder builder = new MenuDialog.Builder(this);
                MenuDialog dialog = builder.setTitle(R.string.system_info).setItems(choices,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == 0) { 
                                    Intent tryIntent = new Intent(BottleFriendActivity.this,ChooseBottleActivity.class);
                                    tryIntent.putExtra("type", "try");
                                    startActivity(tryIntent);
                                }else if(which ==1) {
                                    Intent throwIntent = new Intent(BottleFriendActivity.this,ChooseBottleActivity.class);
                                    throwIntent.putExtra("type", "throw");
                                    startActivity(throwIntent);
                                }
                            }
                        }).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();  
            }
        }else if(v == ll_type_friend) {
            
            if(getState() == EXEU_GET_MYFRIEND_LIST || getState() == EXEU_GET_MYFRIEND_LIST_MORE)
                doSelectGroupAction();
            else if(getState() == EXEU_GET_MAYBEKONW_LIST || getState() == EXEU_GET_MAYBEKONW_LIST_MORE)
                doBTFriendMenuAction2();
            else
                doBTFriendMenuAction();
        }else if(v == bottomLayout) {
            doFeedsAction();
        }
    }

    
    /**
     * Shows the friend_menu_item choices. The picked label goes into tv_friend_type and its index
     * goes to doMenuItemSelect, where 0 loads my friends and 1 loads may-know.
     */
    public void doBTFriendMenuAction() {
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        friend_choices = getResources().getStringArray(R.array.friend_menu_item);
        MenuDialog dialog = new MenuDialog.Builder(dialogContext)
                                                .setTitle(R.string.system_info)
                                                .setItems(friend_choices,
                                                          new DialogInterface.OnClickListener() {
                                                              public void onClick(DialogInterface dialog, int which) {
                                                                  dialog.dismiss();
                                                                  tv_friend_type.setText(friend_choices[which]);
                                                                  doMenuItemSelect(which);
                                                              }
                                                          }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    
    /**
     * Same as doBTFriendMenuAction, but it reads friend_menu_item2 and passes the index to
     * doMenuItemSelect2, where 0 loads my friends and 1 loads bottle friends.
     */
    public void doBTFriendMenuAction2() {
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        friend_choices = getResources().getStringArray(R.array.friend_menu_item2);
        MenuDialog dialog = new MenuDialog.Builder(dialogContext)
                                                .setTitle(R.string.system_info)
                                                .setItems(friend_choices,
                                                          new DialogInterface.OnClickListener() {
                                                              public void onClick(DialogInterface dialog, int which) {
                                                                  dialog.dismiss();
                                                                  tv_friend_type.setText(friend_choices[which]);
                                                                  doMenuItemSelect2(which);
                                                              }
                                                          }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
        
    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceUtils.dout(TAG + " onDestory");
    }
    
    /**
     * Runs on the thread handler was created on. A single try wraps every case, so an exception in
     * any branch is printed and swallowed and the screen stays as it was. Returning false lets
     * Handler.handleMessage run as well, and a plain Handler leaves that method empty.
     */
    @Override
    public boolean handleMessage(Message msg) {
    	
        try {
            // Redraws the profile-completion header row before every message, including non-list
            // ones, so that the row follows the stored login-user state.
            setHeaderVisible();
            switch (msg.what) {
                case EXEU_GET_BTFRIEND_LIST:
                    adapter_type = EXEU_GET_BTFRIEND_LIST;
                    mNoDataTipsLayout.setVisibility(View.GONE);
                    setState(EXEU_GET_BTFRIEND_LIST);
                    // With fewer than 10 entries on screen the footer stays hidden; a full page is
                    // 20 entries, because every request sends count=20.
                    if(mBtFriendList != null && mBtFriendList.size() < 10)
                    {
                        loadMoreView.setVisibility(View.GONE);
                    }
                    // A new adapter is built over the current list object each time. A list
                    // replaced by a refresh is therefore picked up here, not through
                    // notifyDataSetChanged.
                    mBtfriendAdapter = new BTFriendListAdapter(this, mBtFriendList);
                    listView.setAdapter(mBtfriendAdapter);
                    listView.onRefreshComplete();
                    init = true;
                    // Push counts are fetched on a new thread because getPushNotice blocks on
                    // HTTP; that thread reports back by posting EXEU_PUSH_NOTICE. The same step
                    // follows the other first-page and no-data results.
                    new Thread(){
                        public void run(){
                            getPushNotice();
                            
                        }
                    }.start();
                    
                    break;
                case EXEU_GET_MAYBEKONW_LIST:
                    adapter_type = EXEU_GET_MAYBEKONW_LIST;
                    mNoDataTipsLayout.setVisibility(View.GONE);
                    setState(EXEU_GET_MAYBEKONW_LIST);
                    maybeFriendAdapter = new MaybeKnowFriendListAdapter(this, maybeFriendEntries);
                    listView.setAdapter(maybeFriendAdapter);
                    // This code is posted only with a non-empty list: getMaybeknowFriendsList and
                    // doMenuItemSelect both test the size before they post it.
                    if(maybeFriendEntries.size() < 10)
                    {
                        listView.onRefreshComplete();
                        loadMoreView.setVisibility(View.GONE);
                    }
                    listView.onRefreshComplete();
                    new Thread(){
                        public void run(){
                            getPushNotice();
                            
                        }
                    }.start();
                    
                    break;
                // Each failure message carries the server errmsg as obj. The list keeps its old
                // adapter, and only the refresh indicator and the footer are reset.
                case EXEU_GET_BTFRIEND_LIST_FAILED:
                    onToast((String)msg.obj);
                    listView.onRefreshComplete();
                    loadMoreView.setVisibility(View.GONE);
                    break;
                case EXEU_GET_MAYBEKONW_LIST_FAILED:
                    onToast((String)msg.obj);
                    listView.onRefreshComplete();
                    loadMoreView.setVisibility(View.GONE);
                    break;
                // Group switches also end here, because doSelectGroupAction reloads through
                // EXEU_GET_MYFRIEND_LIST. The list is non-empty, since getFriendsList posts
                // NO_DATA for an empty one.
                case EXEU_GET_MYFRIEND_LIST:
                    adapter_type = EXEU_GET_MYFRIEND_LIST;
                    mNoDataTipsLayout.setVisibility(View.GONE);
                    setState(EXEU_GET_MYFRIEND_LIST);
                    myFriendAdapter = new MyFriendListAdapter(this, myFriendEntries);
                    if(myFriendEntries.size() < 10)
                    {
                        listView.onRefreshComplete();
                        loadMoreView.setVisibility(View.GONE);
                    }
                    // Detaches the previous adapter and asks for layout and redraw, so the old
                    // group's rows are dropped before the new adapter is attached.
                    listView.setAdapter(null);
                    listView.requestLayout();
                    listView.invalidate();
                    listView.setAdapter(myFriendAdapter);
                    listView.onRefreshComplete();
                    new Thread(){
                        public void run(){
                            getPushNotice();
                            
                        }
                    }.start();
                    break;
                case EXEU_GET_MYFRIEND_LIST_FAILED:
                    onToast((String)msg.obj);
                    listView.onRefreshComplete();
                    loadMoreView.setVisibility(View.GONE);
                    break;
                // visibleLastIndex minus visibleItemCount is the first visible row, so selecting
                // it keeps the view where it was. For example, 8 rows visible from row 12 gives
                // visibleLastIndex 20 and a selection of 12.
                case EXEU_GET_BTFRIEND_TIMELINE_NOTHING:
                    loadMoreView.setVisibility(View.GONE);
                    listView.setSelection(visibleLastIndex - visibleItemCount);
                    break;
                // state still takes the list code, so refresh and the selector keep working on an
                // empty list. Without an adapter only the header shows; its tips come from the
                // stored language config, and its button starts the "try" bottle flow.
                case EXEU_GET_BTFRIEND_LIST_NO_DATA:
                    setState(EXEU_GET_BTFRIEND_LIST);
                    listView.setAdapter(null);
                    LanguageConfigTable con=new LanguageConfigTable();
                    LanguageConfig languageCon=con.getBottleLanguageConfig();
                    mNoDataTipsLayout.setVisibility(View.VISIBLE);
                    String bottlefriendTips1 = languageCon.getWithout_btfriend_tip();
                    String bottlefriendTips2 = languageCon.getWithout_btfriend_tip_2();
                    mNoDataTipsText1.setText(bottlefriendTips1);
                    mNoDataTipsText2.setText(bottlefriendTips2);
                    mNoDataTipsButton.setText(TextUtil.R("bottle_txt_title_gain"));
                    mNoDataTipsButton.setOnClickListener(
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    Intent tryIntent = new Intent(BottleFriendActivity.this,ChooseBottleActivity.class);
                                    tryIntent.putExtra("type", "try");
                                    startActivity(tryIntent);
                                    
                                }
                                
                            }
                    );
                    new Thread(){
                        public void run(){
                            getPushNotice();
                            
                        }
                    }.start();
                    break;
                // The new rows were already appended to mBtFriendList, so notifying the existing
                // adapter is enough. Selecting visibleLastIndex − visibleItemCount + 1 places the
                // view one row below its old top; for example, top row 12 with 8 visible gives 13.
                case EXEU_GET_BTFRIEND_TIMELINE_MORE:
                    setState(EXEU_GET_BTFRIEND_TIMELINE_MORE);
                    mBtfriendAdapter.notifyDataSetChanged();
                    listView.setSelection(visibleLastIndex - visibleItemCount + 1);
                    break;
                case EXEU_SEND_BOTTLE_PRIV_FAILED:
                    onToast((String)msg.obj);
                    break;
                // The bundle's "type" is the bottle type id, and its stored bttype_location_select
                // decides the choices. Values above 1 add search-throw as a third entry, so 2
                // gives three entries and 1 gives two. The inner try means a failed type lookup
                // prints the error and shows no dialog.
                case EXEU_SEND_BOTTLE_PRIV_SUCCESS:
                    Bundle bundle = msg.getData();
                    try {
                        BottleTypeTable table = new BottleTypeTable();
                        int locationSelect=table.getBottleType(bundle.getInt("type")).getBttype_location_select();
                        String[] choices = null;
                        if(locationSelect>1){
                            choices = new String[] { getString(R.string.choose_location_quick_throw), getString(R.string.choose_location_here_throw),getString(R.string.choose_location_search_throw) };
                        }else{
                            choices = new String[] { getString(R.string.choose_location_quick_throw), getString(R.string.choose_location_here_throw) };
                        }
                        chooseAction(choices, locationSelect,bundle.getInt("type"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE:
                    onToast((String)msg.obj);
                    break;
                // Appended rows are already in maybeFriendEntries; the footer is hidden and the
                // view moves one row past the old top, as in the bottle-friend case.
                case EXEU_GET_MAYBEKONW_LIST_MORE:
                    setState(EXEU_GET_MAYBEKONW_LIST_MORE);
                    loadMoreView.setVisibility(View.GONE);
                    maybeFriendAdapter.notifyDataSetChanged();
                    listView.setSelection(visibleLastIndex - visibleItemCount + 1);
                    break;
                // Appended rows are already in myFriendEntries; the footer is hidden and the view
                // moves one row past the old top.
                case EXEU_GET_MYFRIEND_LIST_MORE:
                    setState(EXEU_GET_MYFRIEND_LIST_MORE);
                    loadMoreView.setVisibility(View.GONE);
                    myFriendAdapter.notifyDataSetChanged();
                    listView.setSelection(visibleLastIndex - visibleItemCount + 1);
                    break;
                case INIT_HAS_EXS_ERROR:
                    onToast((String)msg.obj);
                    break;
                // No profile exchange with ouid exists yet, so the compose screen opens in
                // "reply_infoex" mode with type "apply". EXEU_GOTO_PROFILE is the case where an
                // exchange already exists, and it opens the exchange detail instead.
                case INIT_HAS_EXS_PROFILE:
                    Intent intentProfile = new Intent(this, ExpandEditActivity.class);
                    Bundle bundleProfile = new Bundle();
                    bundleProfile.putString("from_type", "reply_infoex");
                    bundleProfile.putInt("ouid", ouid);
                    bundleProfile.putString("reply_infoex_type", "apply");
                    intentProfile.putExtras(bundleProfile);
                    startActivity(intentProfile);
                    break;
                // No photo exchange with ouid exists yet, so the compose screen opens in
                // "apply_picex" mode. EXEU_GOTO_PHOTO opens the existing photo exchange detail at
                // page 1.
                case INIT_HAS_EXS_PHOTO:
                    Intent intentPhoto = new Intent(this, ExpandEditActivity.class);
                    Bundle bundlePhoto = new Bundle();
                    bundlePhoto.putString("from_type", "apply_picex");
                    bundlePhoto.putInt("ouid", ouid);
                    intentPhoto.putExtras(bundlePhoto);
                    startActivity(intentPhoto);
                    break;
                case EXEU_GOTO_PROFILE:
                    Intent intentExchangePro = new Intent(this, ExchangeInfoDetailActivity.class);
                    intentExchangePro.putExtra("ouid", ouid);
                    intentExchangePro.putExtra("page", 1);
                    startActivity(intentExchangePro);
                    break;
                case EXEU_GOTO_PHOTO:
                    Intent intentExchangePic = new Intent(this, ExchangePicDetailActivity.class);
                    intentExchangePic.putExtra("ouid", ouid);
                    intentExchangePic.putExtra("page", 1);
                    startActivity(intentExchangePic);
                    break;
                // Empty my-friend list: the panel takes the friend tips from the language config,
                // and its button opens BindInviteActivity.
                case EXEU_GET_MYFRIEND_LIST_NO_DATA:
                    setState(EXEU_GET_MYFRIEND_LIST);
                    listView.setAdapter(null);
                    LanguageConfigTable con1=new LanguageConfigTable();
                    LanguageConfig languageCon1=con1.getBottleLanguageConfig();
                    mNoDataTipsLayout.setVisibility(View.VISIBLE);
                    String myfriendTips1 = languageCon1.getWithout_friend_tip();
                    String myfriendTips2 = languageCon1.getWithout_friend_tip_2();
                    mNoDataTipsText1.setText(myfriendTips1);
                    mNoDataTipsText2.setText(myfriendTips2);
                    mNoDataTipsButton.setText(TextUtil.R("friend_nodata_tip_bt_maybeknow"));
                    mNoDataTipsButton.setOnClickListener(
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(BottleFriendActivity.this,BindInviteActivity.class);
                                    startActivity(intent);
                                    
                                }
                            }
                    );
                    new Thread(){
                        public void run(){
                            getPushNotice();
                            
                        }
                    }.start();
                    break;
                // Repeats the profile-completion block of setHeaderVisible, but fills the title
                // and second line with the may-know tips from the language config. This overwrites
                // the basicinfo tip that setHeaderVisible wrote at the start of this call.
                case EXEU_GET_MAYBEKONW_LIST_NODATA:
                    setState(EXEU_GET_MAYBEKONW_LIST);
                    listView.setAdapter(null);
                    LanguageConfigTable con2=new LanguageConfigTable();
                    LanguageConfig languageCon2=con2.getBottleLanguageConfig();
                    
                    RelativeLayout mProfileInfo = (RelativeLayout) mheaderView.findViewById(R.id.rl_friend_profile);
                    View line_profile_bottle=(View)mheaderView.findViewById(R.id.line_profile_bottle);
                    LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
                    LoginUserInfoEntry loginUserInfoEntry = loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
                    // The row shows only when a stored login user exists with basicinfo_fullfill
                    // 0; otherwise it is hidden together with its divider.
                    if(loginUserInfoEntry!=null&&loginUserInfoEntry.getBasicinfo_fullfill()==0){
                        mProfileInfo.setVisibility(View.VISIBLE);
                        line_profile_bottle.setVisibility(View.VISIBLE);
                        ImageView img_head = (ImageView) mheaderView.findViewById(R.id.iv_author_photo);
                        LoginUserInfoTable userInfoTable = new LoginUserInfoTable();
                        if(userInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid())!=null){
                            String avatar = userInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid()).getAvatar();
                            // The avatar is loaded only when the stored URL is non-empty;
                            // otherwise the image view keeps whatever it showed before.
                            if (!TextUtils.isEmpty(avatar)) {
                                imageLoader.displayImage(avatar, img_head,Utility.getOptions_avatar(),
                                        Utility.getImageLoadingListenerInstance());
                            }
                        }
                        
                        ImageView img_Profile = (ImageView) mheaderView.findViewById(R.id.iv_profile_info);
                        img_Profile.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent settingIntent = new Intent(BottleFriendActivity.this, SettingActivity.class);
                                startActivity(settingIntent);
                            }
                        });
                        
                        String setUpTips1 = languageCon2.getWithout_maybeknow_tip();
                        String setUpTips2 = languageCon2.getWithout_maybeknow_tip_setup(); 
                        TextView tvProfileTipTitle = (TextView) mheaderView.findViewById(R.id.tv_friend_profile_tips);
                        tvProfileTipTitle.setText(setUpTips1);
                        TextView tvProfileTips = (TextView) mheaderView.findViewById(R.id.tv_friend_profile_tips_2);
                        tvProfileTips.setText(setUpTips2);
                        Button bt_profile = (Button) mheaderView.findViewById(R.id.bt_friend_profile_try);
                        bt_profile.setOnClickListener(
                                new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        Intent settingIntent = new Intent(BottleFriendActivity.this, SettingActivity.class);
                                        startActivity(settingIntent);
                                    }
                                }
                        );
                    }else{
                        mProfileInfo.setVisibility(View.GONE);
                        line_profile_bottle.setVisibility(View.GONE);
                    }
                    // The lower tips panel shows in both branches. Its second line is the may-know
                    // invite tip, and its button opens BindInviteActivity.
                    mNoDataTipsLayout.setVisibility(View.VISIBLE);
                    String maybeKnowTips1 = languageCon2.getWithout_maybeknow_tip();
                    String maybeknowTips2 = languageCon2.getWithout_maybeknow_tip_invite(); 
                    mNoDataTipsText1.setText(maybeKnowTips1);
                    mNoDataTipsText2.setText(maybeknowTips2);
                    mNoDataTipsButton.setText(TextUtil.R("friend_nodata_tip_bt_maybeknow"));
                    mNoDataTipsButton.setOnClickListener(
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    Intent intent = new Intent(BottleFriendActivity.this,BindInviteActivity.class);
                                    startActivity(intent);
                                }
                            }
                    );
                    new Thread(){
                        public void run(){
                            getPushNotice();
                            
                        }
                    }.start();
                    break;
                case EXEU_CAN_NOT_ADD_FRIEND:
                    onToast((String)msg.obj);
                    break;
                case EXEU_CHECK_FRIEND_FAILED:
                    onToast((String)msg.obj);
                    break;
                // Shows the server message, then opens the user space of ouid; CheckFriendApply
                // posts this for check_result 1.
                case EXEU_CHECK_FRIEND_SUCCESS:
                    onToast((String)msg.obj);
                    Intent userIntent = new Intent(this, UserSpaceActivity.class); 
                    userIntent.putExtra("ouid", ouid);
                    startActivity(userIntent);
                    break;
                // Posted for check_result 2. It opens the compose screen in "apply_friend" mode
                // for ouid, without showing any text first.
                case EXEU_ALLOW_ADD_FRIEND:    
                    //填写留言-申请加朋友
                    Intent applyIntent = new Intent(this, ExpandEditActivity.class);
                    Bundle bundleFriend = new Bundle();
                    bundleFriend.putString("from_type", "apply_friend");
                    bundleFriend.putInt("ouid", ouid);
                    applyIntent.putExtras(bundleFriend);
                    startActivity(applyIntent);
                    break;
                // Redraws the bottom bar from the count fields that getPushNotice just wrote, then
                // registers a receiver for the "push" action so that later broadcasts update the
                // same fields. The receiver field keeps the most recent registration.
                case EXEU_PUSH_NOTICE:
                    pushNoticeUpdateUI();
                    receiver=new PushBroadcastReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("push");
                    registerReceiver(receiver, filter);
                    break;
                // Reached from the profile-exchange paths when basicinfo_fullfill is 0. The tip
                // text is read from the stored login user at the moment the message is handled.
                case user_baseinfo_notfull: //用户资料信息不齐全
                    LoginUserInfoTable userTable = new LoginUserInfoTable();
                    showChoseMes(userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid())
                            .getBasicinfo_tip(), complete_info);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets a larger satellite distance on wider canvases: CanvasWidth of 1080 or more gives 380,
     * 720 or more gives 280, 480 or more gives 200, and anything else gives 100. For example, a
     * width of 800 falls in the 720 band and gets 280.
     */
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

        // Adds five items, ordered upload photo, exchange photo, gain bottle, send bottle, match;
        // menu_exprofile is handled by the listener but is not among them.
        List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
        items.add(new SatelliteMenuItem(menu_uploadphoto, R.drawable.menu_uploadphoto));
        items.add(new SatelliteMenuItem(menu_exphoto, R.drawable.menu_exphoto));
        items.add(new SatelliteMenuItem(menu_gainbt, R.drawable.menu_gainbt));
        items.add(new SatelliteMenuItem(menu_sendbt, R.drawable.menu_sendbt));
        items.add(new SatelliteMenuItem(menu_wematch, R.drawable.menu_wematch));
        menu.addItems(items);

        menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
            public void eventOccured(int id) {
                switch (id) {
                    case menu_wematch:
                        // Each click waits 500 ms on a new thread before acting. Items that only
                        // start an activity call startActivity from that thread; the exchange and
                        // upload items post a Runnable to handler instead, because those Runnables
                        // build dialogs.
                        new Thread(){
                            @Override
                            public void run(){
                                try {
                                    Thread.sleep(500);
                                    Intent throwIntent = new Intent(BottleFriendActivity.this,ChooseBottleActivity.class);
                                    throwIntent.putExtra("type", "match");
                                    startActivity(throwIntent);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    
                    case menu_sendbt:
                        new Thread(){
                            @Override
                            public void run(){
                                try {
                                    Thread.sleep(500);
                                    Intent throwIntent = new Intent(BottleFriendActivity.this,ChooseBottleActivity.class);
                                    throwIntent.putExtra("type", "throw");
                                    startActivity(throwIntent);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case menu_gainbt:
                        new Thread(){
                            @Override
                            public void run(){
                                try {
                                    Thread.sleep(500);
                                    Intent tryIntent = new Intent(BottleFriendActivity.this,ChooseBottleActivity.class);
                                    tryIntent.putExtra("type", "try");
                                    startActivity(tryIntent);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case menu_exphoto:
                        new Thread(){
                            @Override
                            public void run(){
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
                        new Thread(){
                            @Override
                            public void run(){
                                try {
                                    Thread.sleep(500);
                                    // Reads the stored login user: basicinfo_fullfill 0 posts
                                    // user_baseinfo_notfull, and any other value opens
                                    // ChooseFriendActivity with choose_friend_type 2 for a profile
                                    // exchange.
                                    LoginUserInfoTable userTable = new LoginUserInfoTable();
                                    LoginUserInfoEntry userEntry=userTable.getLoginUserInfo(AppContext.getInstance()
                                            .getLogin_uid());
                                    if (userEntry.getBasicinfo_fullfill()==0) {
                                        handler.sendEmptyMessage(user_baseinfo_notfull);
                                    } else {
                                        // 发起个人资料交流
                                        Intent exchangeFileIntent = new Intent(BottleFriendActivity.this,
                                                ChooseFriendActivity.class);
                                        exchangeFileIntent.putExtra("choose_friend_type", 2);
                                        startActivity(exchangeFileIntent);
                                    }
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case menu_uploadphoto:
                        new Thread(){
                            @Override
                            public void run(){
                                try {
                                    Thread.sleep(500);
                                    handler.post(runnable);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    
    /**
     * Shows the profile-completion row (avatar, tip and two shortcuts to SettingActivity) only
     * when a login user entry exists with basicinfo_fullfill 0, and hides the row and its divider
     * otherwise. handleMessage calls this before every message.
     */
    private void setHeaderVisible(){
    	RelativeLayout mProfileInfo = (RelativeLayout) mheaderView.findViewById(R.id.rl_friend_profile);
    	View line_profile_bottle=(View)mheaderView.findViewById(R.id.line_profile_bottle);
        LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
        LoginUserInfoEntry loginUserInfoEntry = loginUserInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
        if(loginUserInfoEntry!=null&&loginUserInfoEntry.getBasicinfo_fullfill()==0){
            mProfileInfo.setVisibility(View.VISIBLE);
            line_profile_bottle.setVisibility(View.VISIBLE);
            ImageView img_head = (ImageView) mheaderView.findViewById(R.id.iv_author_photo);
            LoginUserInfoTable userInfoTable = new LoginUserInfoTable();
            if(userInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid())!=null){
                String avatar = userInfoTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid()).getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    imageLoader.displayImage(avatar, img_head,Utility.getOptions_avatar(),
                            Utility.getImageLoadingListenerInstance());
                }
            }
            
            ImageView img_Profile = (ImageView) mheaderView.findViewById(R.id.iv_profile_info);
            img_Profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent settingIntent = new Intent(BottleFriendActivity.this, SettingActivity.class);
                    startActivity(settingIntent);
                }
            });
            
            TextView tvProfileTips = (TextView) mheaderView.findViewById(R.id.tv_friend_profile_tips_2);
            // In this path the second tip line is the user's own basicinfo tip; the may-know empty
            // case replaces it with language-config text.
            tvProfileTips.setText(loginUserInfoEntry.getBasicinfo_tip());
            Button bt_profile = (Button) mheaderView.findViewById(R.id.bt_friend_profile_try);
            bt_profile.setOnClickListener(
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent settingIntent = new Intent(BottleFriendActivity.this, SettingActivity.class);
                            startActivity(settingIntent);
                        }
                    }
            );
        }else{
            mProfileInfo.setVisibility(View.GONE);
            line_profile_bottle.setVisibility(View.GONE);
        }
    }
    /**
	 * 弹出上传照片方式（公开/私密）选择窗口
	 */
	private Runnable runnable = new Runnable()
	{
		// Posted to handler after the menu delay because it shows a dialog. Entry 0 sends sendType
		// "1" and the other entry "0", together with albumid 0 and the logged-in uid as ouid, to
		// the "upload_photo" compose screen.
		@Override
		public void run()
		{
			String[] choices;
                choices = new String[2];
                choices[0] = getString(R.string.menu_upload_photo_public);
                choices[1] = getString(R.string.menu_upload_photo_private);
            final String[] items = choices;
			MenuDialog dialog = new MenuDialog.Builder(BottleFriendActivity.this).setTitle(R.string.system_info).setItems(items,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
		                    String sendType;
		                    if(which == 0)
		                        sendType="1";
		                    else
		                        sendType="0";
		                    Intent intent=new Intent(BottleFriendActivity.this,ExpandEditActivity.class);
		                    Bundle bundle=new Bundle();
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

    /**
     * 弹出交换方式（照片/资料）选择窗口
     */
	private Runnable runnableExchange = new Runnable()
	{
		// Entry 0 picks a friend for a photo exchange (choose_friend_type 3). Entry 1 first needs
		// a complete basic profile: with basicinfo_fullfill 0 it posts user_baseinfo_notfull,
		// otherwise it picks a friend for a profile exchange (type 2).
		@Override
		public void run()
		{
			String[] choices = new String[2];
			choices[0] = getString(R.string.exchange_bt_ex_photo);
			choices[1] = getString(R.string.exchange_bt_ex_profile);
			MenuDialog dialog = new MenuDialog.Builder(BottleFriendActivity.this).setTitle(R.string.system_info).setItems(choices,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							if (which == 0) {
								Intent exchangeInfoIntent = new Intent(BottleFriendActivity.this, ChooseFriendActivity.class);
								exchangeInfoIntent.putExtra("choose_friend_type", 3);
								startActivity(exchangeInfoIntent);
							} else if (which == 1) {
								LoginUserInfoTable userTable = new LoginUserInfoTable();
								LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance()
										.getLogin_uid());
								if (userEntry.getBasicinfo_fullfill() == 0) {
									handler.sendEmptyMessage(user_baseinfo_notfull);
								} else {
									Intent exchangeFileIntent = new Intent(BottleFriendActivity.this,
											ChooseFriendActivity.class);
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
    
    /**
     * Public entry. It stores both ids in fields because the task code passed to UICore.eventTask
     * carries no arguments, and execute later hands them to getSendSingleBtPriv.
     */
    public void doSendSingleBtPri(int btTypeId, int btId){
        this.btId = btId;
        this.btTypeId = btTypeId;
        UICore.eventTask(this, this, EXEU_GET_BOTTLE_PRIV_OPERATION, "", null);
    }
    


    /**
     * Stores ouid for the album-visibility task, which checkVisible then runs through execute.
     */
    public void doVisitAlbum(int ouid){
        this.ouid = ouid;
        UICore.eventTask(this, this, EXEU_GOTO_TA_ALBUM, "", null);
    }
    
    /**
     * Stores ouid for the friend-apply check, which CheckFriendApply then runs through execute.
     */
    public void doCheckApplyFriend(int ouid) {
        this.ouid = ouid;
        UICore.eventTask(this, this, EXEU_CHECK_FRIEND, "", null);
    }
    
    /**
     * A profile exchange (exsType 2) first needs a complete basic profile: without one the user
     * gets the tip and no request is made, and ouid and exsType stay unchanged. Other types go
     * straight to getHasExs.
     */
    public void doExchange(int exsType, int ouid) {
    	
        if (exsType == 2) {
        	LoginUserInfoTable userTable = new LoginUserInfoTable();
            LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
            if (userEntry.getBasicinfo_fullfill() == 0) {
                handler.sendEmptyMessage(user_baseinfo_notfull);
            } else {
                this.ouid = ouid;
                this.exsType = exsType;
                UICore.eventTask(this, this, EXEU_GOTO_EXCHANGE, "", null);
            }
            
        }else{
            this.ouid = ouid;
            this.exsType = exsType;
            UICore.eventTask(this, this, EXEU_GOTO_EXCHANGE, "", null);
        }
        
    }

    /**
     * Maps a task code to its fetch; adapter_type records every code received, including the MORE
     * codes. The fetches report only through handler, except checkVisible, which opens the album
     * screen or shows a toast itself. Unknown codes do nothing.
     */
    @Override
    public void execute(int mes, Object obj) {
        adapter_type = mes;
        switch (mes) {
            case EXEU_GET_BTFRIEND_LIST:
                // The list fetches receive the page field. For my friends they also receive the
                // current groupid and the login uid, so a group switch has to set groupid before
                // queuing this task.
                getBottleFriendList(page);
                init = true;
                break;
            case EXEU_GET_MAYBEKONW_LIST:                
                getMaybeknowFriendsList(page);               
                break;
            case EXEU_GET_MYFRIEND_LIST:
                getFriendsList(page,groupid,AppContext.getInstance().getLogin_uid());
                break;
            case EXEU_GET_BTFRIEND_TIMELINE_MORE:
                getMoreBottleFriendList(page);
                break;
            case EXEU_GET_BOTTLE_PRIV_OPERATION:
                getSendSingleBtPriv(btTypeId, btId);
                break;
            case EXEU_GOTO_TA_ALBUM:
                checkVisible(ouid);
                break;
            case EXEU_GOTO_EXCHANGE:
                getHasExs(exsType,ouid);
                break;
            case EXEU_GET_MAYBEKONW_LIST_MORE:
                getMoreMaybeknowFriendsList(page);
                break;
            case EXEU_GET_MYFRIEND_LIST_MORE:
                getMoreFriendsList(page,groupid,AppContext.getInstance().getLogin_uid());
                break;
            case EXEU_CHECK_FRIEND:
                CheckFriendApply(ouid);
                break;
            // Wraps obj into a handler message with the same code, handing it to the handler's
            // thread.
            case throw_bottle_init_location:
                Message message = Message.obtain(handler, throw_bottle_init_location, obj);
                handler.sendMessage(message);
                break;
            default:
                break;
        }
       
    }
    
    /**
     * Asks the server whether ouid's album is visible. album_visible 1 opens PhotoSingleActivity
     * with pic_uid set to ouid; any other value, or authok other than 1, shows the invisible-feed
     * tip. A null response or a parse error does nothing.
     */
    private void checkVisible(int ouid) {
        // Every request in this activity carries clitype=2, the app language, the login uid and
        // the login token as query parameters, and then adds its own ones.
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/check_ouser_visible.json");
        url.append("?clitype=2");
        url.append("&language="+AppContext.language);
        url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
        url.append("&login_token="+AppContext.getInstance().getLogin_token());
        url.append("&ouid="+ouid);
        try {
            String result = HttpUtils.doGet(url.toString());
            if(result!=null){
                JSONObject object =new JSONObject(result);
                if (object.getJSONObject("results").getInt("authok")==1) {
                    int album_visible = object.getJSONObject("visible_info").getInt("album_visible");
                    if(album_visible == 1) {
                        Intent intent = new Intent(this, PhotoSingleActivity.class);
                        intent.putExtra("pic_uid", ouid);
                        startActivity(intent);
                    }else{
                        onToast(getString(R.string.exchange_feed_invisible_tips));
                    }
                }else{
                    onToast(getString(R.string.exchange_feed_invisible_tips));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Checks whether an exchange with ouid already exists. authok 0 posts the server errmsg.
     * Otherwise exsType 2 reads has_infoexs and exsType 3 reads has_picexs: 1 opens the existing
     * exchange detail, and any other value opens the apply screen. Other exsType values post
     * nothing.
     */
    private void getHasExs(int exsType,int ouid) {
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_has_exs.json");
        url.append("?clitype=2");
        url.append("&language="+AppContext.language);
        url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
        url.append("&login_token="+AppContext.getInstance().getLogin_token());
        url.append("&ouid="+ouid);
        ServiceUtils.dout(TAG + " getHasExs url:" + url.toString());
        try {
            String result = HttpUtils.doGet(url.toString());
            ServiceUtils.dout(TAG + " getHasExs result:" + result.toString());
            if(result!=null)
            {
                JSONObject object=new JSONObject(result);
                JSONObject resultObj = object.getJSONObject("results");
                int authok=resultObj.getInt("authok");
                if(authok == 0)
                {
                    String errmsg=resultObj.getString("errmsg");
                    Message msg = Message.obtain(handler, INIT_HAS_EXS_ERROR, errmsg);
                    handler.sendMessage(msg);
                }else
                {
                    JSONObject hasExsObj = object.getJSONObject("has_exs");
                    if(exsType == 2) {
                        if(hasExsObj.getInt("has_infoexs") == 1)
                            handler.sendEmptyMessage(EXEU_GOTO_PROFILE);
                        else
                            handler.sendEmptyMessage(INIT_HAS_EXS_PROFILE);
                    }else if (exsType == 3){
                        if(hasExsObj.getInt("has_picexs") == 1)
                            handler.sendEmptyMessage(EXEU_GOTO_PHOTO);
                        else
                            handler.sendEmptyMessage(INIT_HAS_EXS_PHOTO);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    
    /**
     * Fetches one more page of 20 and appends it to mBtFriendList, the list the current adapter is
     * built over. An empty or null page posts the NOTHING code, and authok other than 1 posts the
     * failure with errmsg. The query's page comes from the field, which onScrollStateChanged has
     * already advanced.
     */
    private void getMoreBottleFriendList(int pageNum) {
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_btfs_list.json");
        url.append("?clitype=2");
        url.append("&language="+AppContext.language);
        url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
        url.append("&login_token="+AppContext.getInstance().getLogin_token());
        url.append("&count=20");
        url.append("&page="+page);
        ServiceUtils.dout("getMoreBottleFriendList url: " + url.toString());
        try {
            String results = HttpUtils.doGet(url.toString());
            if (results != null) {
                ServiceUtils.dout("getMoreBottleFriendList results:" + results.toString());
                Gson gson = new Gson();
                BottleFriendInfo bottleFriendInfo = gson.fromJson(results, BottleFriendInfo.class);
                if (bottleFriendInfo.getResults().getAuthok() == 1) {
                    List<BottleFriendEntry> mMoreBtFriendList = bottleFriendInfo.getBtfs_list();
                    if (mMoreBtFriendList != null && mMoreBtFriendList.size()>0) {
                        mBtFriendList.addAll(mMoreBtFriendList);
                        Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_TIMELINE_MORE);
                        handler.sendMessage(message);
                    }else{
                        Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_TIMELINE_NOTHING);
                        handler.sendMessage(message);
                    }
                }else{
                    Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_LIST_FAILED, bottleFriendInfo.getResults().getErrmsg());
                    handler.sendMessage(message);               
                }    
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Asks whether one bottle of btTypeId may be sent. authok 1 with enable 1 posts success with a
     * bundle of type, btid and reason; enable other than 1 posts the reason for a toast; authok
     * other than 1 posts errmsg. errmsg is read before authok is checked, so a response without
     * that key ends in the catch and nothing is posted.
     */
    public void getSendSingleBtPriv(int btTypeId, int btId){
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_sendsinglebt_priv.json");
        url.append("?clitype=2");
        url.append("&language="+AppContext.language);
        url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
        url.append("&login_token="+AppContext.getInstance().getLogin_token());
        url.append("&bttypeid="+btTypeId);
        ServiceUtils.dout("sendsingleBT private url:" + url.toString());
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("getsendsinglebt_priv result:" + results);
            if(results!=null)
            {
                JSONObject obj = new JSONObject(results);
                JSONObject resultObj = obj.getJSONObject("results");
                int authok=resultObj.getInt("authok");
                String errmsg=resultObj.getString("errmsg");
                if(authok == 1){
                    JSONObject privObj = obj.getJSONObject("sendsinglebt_priv");
                    int enable = privObj.getInt("enable");
                    String reason=privObj.getString("reason");
                    if(enable == 1){
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", btTypeId);
                        bundle.putInt("btid", btId);
                        bundle.putString("reason", reason);
                        Message message = handler.obtainMessage(EXEU_SEND_BOTTLE_PRIV_SUCCESS);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    }else{
                        Message message = handler.obtainMessage(EXEU_SEND_BOTTLE_PRIV_SUCCESS_NOT_ENABLE, reason);
                        handler.sendMessage(message); 
                    }
                }else{
                    Message message = handler.obtainMessage(EXEU_SEND_BOTTLE_PRIV_FAILED, errmsg);
                    handler.sendMessage(message);
                }                
            }
         } catch (Exception e) {
             e.printStackTrace();
         }
    }
    /**
     * Public entry that reloads bottle friends using whatever value page currently holds; it does
     * not reset page.
     */
    public void doGetBTfriendList_Refresh(){
        UICore.eventTask(this, this, EXEU_GET_BTFRIEND_LIST, "", null);
    }

    /**
     * Switches lists after a type choice. A cached non-empty list is shown at once by posting its
     * success code, with no network call; otherwise the first page is fetched. Indices other than
     * 0 and 1 only reset page.
     */
    public void doMenuItemSelect(int whitch){
    	page = 1;
        switch(whitch){
            case 0:
                if (myFriendEntries != null && myFriendEntries.size() > 0) {
                    Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST);
                    handler.sendMessage(message);
                }else {
                    UICore.eventTask(this, this, EXEU_GET_MYFRIEND_LIST, "", null);
                }
                break;
            case 1:
                if (maybeFriendEntries != null && maybeFriendEntries.size() > 0) {
                    Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST);
                    handler.sendMessage(message);
                }else {
                    UICore.eventTask(this, this, EXEU_GET_MAYBEKONW_LIST, "", null);
                }
                break;
        }
    }
    

    /**
     * Same as doMenuItemSelect, except that index 1 selects bottle friends instead of may-know.
     */
    public void doMenuItemSelect2(int whitch){
        page = 1;
        switch(whitch){
            case 0:
                if (myFriendEntries != null && myFriendEntries.size() > 0) {
                    Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST);
                    handler.sendMessage(message);
                }else {
                    UICore.eventTask(this, this, EXEU_GET_MYFRIEND_LIST, "", null);
                }
                break;
            case 1:
                if (mBtFriendList != null && mBtFriendList.size() > 0) {
                    Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_LIST);
                    handler.sendMessage(message);
                }else {
                    UICore.eventTask(this, this, EXEU_GET_BTFRIEND_LIST, "", null);
                }
                break;
        }
    }

    /**
     * Loads the first page into bottleFriendInfo and mBtFriendList. A non-empty list posts
     * EXEU_GET_BTFRIEND_LIST, an empty or missing list posts the NO_DATA code, and authok other
     * than 1 posts the failure with errmsg. A null response or a parse error posts nothing.
     */
    private void getBottleFriendList(int page){
        //对异常情况下出现Login_uid为0或login_token为null做处理，达到异常情况下自愈功能
        if(AppContext.getInstance().getLogin_uid()==0||AppContext.getInstance().getLogin_token()==null){
            initConfig();
        }
        StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/get_btfs_list.json");
        url.append("?clitype=2");
        url.append("&language="+AppContext.language);
        url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
        url.append("&login_token="+AppContext.getInstance().getLogin_token());
        url.append("&count=20");
        url.append("&page="+page);
        ServiceUtils.dout("getBottleFriendList url: " + url.toString());
        try {
            String results = HttpUtils.doGet(url.toString());
            if(results!=null)
            {            
                ServiceUtils.dout("getFeedLocationList results:" + results.toString());
                Gson gson = new Gson();
                bottleFriendInfo = gson.fromJson(results, BottleFriendInfo.class);
                if(bottleFriendInfo.getResults().getAuthok() == 1){
                    mBtFriendList =bottleFriendInfo.getBtfs_list(); 
                    if(mBtFriendList!=null&&mBtFriendList.size()>0){
	                    Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_LIST);
	                    handler.sendMessage(message);
                    }else{
                    	Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_LIST_NO_DATA);
	                    handler.sendMessage(message);
                    }
                }else{
                    Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_LIST_FAILED, bottleFriendInfo.getResults().getErrmsg());
                    handler.sendMessage(message);           
                } 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Runs on its own thread after a list result. On authok 1 it clears the push-notice table,
     * saves the new counts under the login uid, reads them back into the count fields and posts
     * EXEU_PUSH_NOTICE. The table is cleared before the JSON fields are read, so a push_notice
     * missing any key leaves the table empty and posts nothing.
     */
    private void getPushNotice() {
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/push_notice.json");
        url.append("?clitype=2");
        url.append("&language="+AppContext.language);
        url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
        url.append("&login_token="+AppContext.getInstance().getLogin_token());
        try {
            String result = HttpUtils.doGet(url.toString());
            if(result!=null){
                JSONObject obj=new JSONObject(result);
                if(obj.getJSONObject("results").getInt("authok") == 1){
                    JSONObject pushObj=obj.getJSONObject("push_notice");
                    PushNoticeInfoTable table = new PushNoticeInfoTable();
                    PushNoticeInfo pushInfo = new PushNoticeInfo();
                    table.clearTable();
                    pushInfo.setMessage_avatar(pushObj.getString("message_avatar"));
                    pushInfo.setMessage_content(pushObj.getString("message_content"));
                    pushInfo.setNew_btfeed_count(pushObj.getInt("new_btfeed_count"));
                    pushInfo.setNew_picfeed_count(pushObj.getInt("new_picfeed_count"));
                    pushInfo.setNew_exfeed_count(pushObj.getInt("new_exfeed_count"));
                    pushInfo.setNew_message_count(pushObj.getInt("new_message_count"));
                    pushInfo.setNew_notice_count(pushObj.getInt("new_notice_count"));
                    pushInfo.setNew_maybeknow_count(pushObj.getInt("new_maybeknow_count"));
                    pushInfo.setNew_task_count(pushObj.getInt("new_task_count"));
                    table.savePushNoticeInfo(pushInfo,AppContext.getInstance().getLogin_uid());
                    // The fields take the row read back from the table, not the parsed JSON. If
                    // that read returns null, the fields keep their previous values and the
                    // message is still posted.
                    pushInfo = table.getPushNoticeInfo(AppContext.getInstance().getLogin_uid());
                    if (pushInfo != null) {
                        newBottleFeedCount = pushInfo.getNew_btfeed_count();
                        newExchangeFeedCount = pushInfo.getNew_exfeed_count();
                        newMessageCount = pushInfo.getNew_message_count();
                        newNoticeCount = pushInfo.getNew_notice_count();
                        newMaybeKownCount = pushInfo.getNew_maybeknow_count();
                        message_content = pushInfo.getMessage_content();
                        message_avatar = pushInfo.getMessage_avatar();
                        new_task_count = pushInfo.getNew_task_count();
                    }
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
     * Loads the first page for groupid (-1 for all friends), sending the login uid as ouid. On
     * authok 1 it rebuilds groupNames when groups_list is present, then posts NO_DATA for an empty
     * friends list and the list code otherwise. A null friends_list throws into the catch and
     * posts nothing.
     */
    private void getFriendsList(int page,int groupid,int ouid){
        StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/get_friends_list.json");
        url.append("?clitype=2");
        url.append("&language="+AppContext.language);
        url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
        url.append("&login_token="+AppContext.getInstance().getLogin_token());
        url.append("&groupid="+groupid);
        url.append("&ouid="+ouid);
        url.append("&count=20");
        url.append("&page="+page);
        ServiceUtils.dout("getFriendsList url: " + url.toString());
        try {
            String results = HttpUtils.doGet(url.toString());
            if(results!=null)
            {            
                ServiceUtils.dout("getFriendsList results:" + results.toString());
                Gson gson = new Gson();
                myfriendInfo = gson.fromJson(results, MyFriendInfo.class);
                if(myfriendInfo.getResults().getAuthok() == 1){
                    groups_list = myfriendInfo.getGroups_list();
                    if(groups_list!=null){
                        // "all friends", every group, then "manage groups"
                        groupNames = new String[groups_list.size()+2];
				        groupNames [0] = getString(R.string.friend_all_friend);
                        // Group i−1 goes into slot i, between the two fixed entries. For example,
                        // groups A and B give [all friends, A, B, manage groups], length 4.
                        for (int i = 1; i < groups_list.size()+1; i++) {
                            groupNames[i] = groups_list.get(i-1).getGroupname();
                        }
                        groupNames[groups_list.size()+1]=getString(R.string.friend_mangager_group);
                    }
                    myFriendEntries = myfriendInfo.getFriends_list();
                    if(myFriendEntries.isEmpty()){
                        Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST_NO_DATA);
                        handler.sendMessage(message);
                    }else{
                        Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST);
                        handler.sendMessage(message);
                    }
                }else{
                    Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST_FAILED, myfriendInfo.getResults().getErrmsg());
                    handler.sendMessage(message);           
                } 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Appends the next page for the same groupid to myFriendEntries. It also replaces myfriendInfo
     * but leaves groupNames and groups_list as they are. An empty page posts the shared NOTHING
     * code.
     */
    private void getMoreFriendsList(int page,int groupid,int ouid) {
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_friends_list.json");
        url.append("?clitype=2");
        url.append("&language="+AppContext.language);
        url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
        url.append("&login_token="+AppContext.getInstance().getLogin_token());
        url.append("&groupid="+groupid);
        url.append("&ouid="+ouid);
        url.append("&count=20");
        url.append("&page="+page);
        ServiceUtils.dout("getMoreFriendsList url: " + url.toString());
        try {
            String results = HttpUtils.doGet(url.toString());
            if (results != null) {
                ServiceUtils.dout("getMoreFriendsList results:" + results.toString());
                Gson gson = new Gson();
                myfriendInfo = gson.fromJson(results, MyFriendInfo.class);
                if (myfriendInfo.getResults().getAuthok() == 1) {
                    List<MyFriendEntry> moreEntries = myfriendInfo.getFriends_list();
                    if (moreEntries != null && moreEntries.size() >0) {
                        myFriendEntries.addAll(moreEntries);
                        Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST_MORE);
                        handler.sendMessage(message);
                    }else{
                        Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_TIMELINE_NOTHING);
                        handler.sendMessage(message);
                    }
                }else{
                    Message message = handler.obtainMessage(EXEU_GET_MYFRIEND_LIST_FAILED, myfriendInfo.getResults().getErrmsg());
                    handler.sendMessage(message);               
                }    
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reports the resume to MobclickAgent, which must be paired with the onPause call below for
     * each visit.
     */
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
    
    /**
     * Loads the first may-know page into maybeFriendEntries. A non-empty list posts the list code,
     * an empty or null list posts NODATA, and authok other than 1 posts the failure with errmsg.
     */
    private void getMaybeknowFriendsList(int page) {
        StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/get_maybeknows_list.json");
        url.append("?clitype=2");
        url.append("&language="+AppContext.language);
        url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
        url.append("&login_token="+AppContext.getInstance().getLogin_token());
        url.append("&count=20");
        url.append("&page="+page);
        ServiceUtils.dout("getMaybeknowFriendsList url: " + url.toString());
        try {
            String results = HttpUtils.doGet(url.toString());
            if(results!=null)
            {            
                ServiceUtils.dout("getMaybeknowFriendsList results:" + results.toString());
                Gson gson = new Gson();
                MaybeKnowFriendInfo maybefriendInfo = gson.fromJson(results, MaybeKnowFriendInfo.class);
                if(maybefriendInfo.getResults().getAuthok() == 1){
                    maybeFriendEntries = maybefriendInfo.getMaybeknows_list();
                    if(maybeFriendEntries!=null&&maybeFriendEntries.size()>0){
                        Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST);
                        handler.sendMessage(message);
                    }else{
                        Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST_NODATA);
                        handler.sendMessage(message);
                    }
                }else{
                    Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST_FAILED, maybefriendInfo.getResults().getErrmsg());
                    handler.sendMessage(message);           
                } 
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Appends the next may-know page to maybeFriendEntries, which maybeFriendAdapter is built
     * over. An empty page posts the shared NOTHING code, and an auth failure reuses the may-know
     * failure code.
     */
    private void getMoreMaybeknowFriendsList(int page) {
        StringBuffer url = new StringBuffer("https://203.0.113.10/openapi/get_maybeknows_list.json");
        url.append("?clitype=2");
        url.append("&language="+AppContext.language);
        url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
        url.append("&login_token="+AppContext.getInstance().getLogin_token());
        url.append("&count=20");
        url.append("&page="+page);
        ServiceUtils.dout("getMoreMaybeknowFriendsList url: " + url.toString());
        try {
            String results = HttpUtils.doGet(url.toString());
            if (results != null) {
                ServiceUtils.dout("getMoreMaybeknowFriendsList results:" + results.toString());
                Gson gson = new Gson();
                MaybeKnowFriendInfo maybefriendInfo = gson.fromJson(results, MaybeKnowFriendInfo.class);
                if (maybefriendInfo.getResults().getAuthok() == 1) {
                    List<MaybeFriendEntry> moreMaybeFriendEntries = maybefriendInfo.getMaybeknows_list();
                    if (moreMaybeFriendEntries != null && moreMaybeFriendEntries.size() > 0) {
                        maybeFriendEntries.addAll(moreMaybeFriendEntries);
                        Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST_MORE);
                        handler.sendMessage(message);
                    }else{
                        Message message = handler.obtainMessage(EXEU_GET_BTFRIEND_TIMELINE_NOTHING);
                        handler.sendMessage(message);
                    }
                }else{
                    Message message = handler.obtainMessage(EXEU_GET_MAYBEKONW_LIST_FAILED, maybefriendInfo.getResults().getErrmsg());
                    handler.sendMessage(message);               
                }    
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the group dialog from groupNames, so a my-friends response with groups must have
     * arrived first. Index 0 resets groupid to -1 and reloads. The last index clears the label and
     * opens ManagerGroupActivity without reloading. Any other index takes the group at index minus
     * one; for example, which 2 with [all, A, B, manage] selects B.
     */
    public void doSelectGroupAction()
    {
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        MenuDialog dialog = new MenuDialog.Builder(dialogContext)
                                                .setTitle(R.string.system_info)
                                                .setItems(groupNames,
                                                          new DialogInterface.OnClickListener() {
                                                              public void onClick(DialogInterface dialog, int which) {
                                                                  dialog.dismiss();

                                                                  groupItem = which;
                                                                  tv_friend_type.setText(groupNames[groupItem]);
                                                                  if(groupItem == 0){
                                                                      groupid = -1;
                                                                      UICore.eventTask(BottleFriendActivity.this, BottleFriendActivity.this, EXEU_GET_MYFRIEND_LIST, "", null);
                                                                  }else if(groupItem == groupNames.length-1){
                                                                      tv_friend_type.setText("");
                                                                      Intent intent = new Intent(BottleFriendActivity.this, ManagerGroupActivity.class);
                                                                      startActivity(intent);
                                                                  }else{
                                                                      groupid = groups_list.get(which-1).getGroupid();
                                                                      UICore.eventTask(BottleFriendActivity.this, BottleFriendActivity.this, EXEU_GET_MYFRIEND_LIST, "", null);
                                                                  }
                                                              }
                                                          }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
    /**
     * Asks whether ouid can be added as a friend. authok, errmsg, check_result and msg are all
     * read before authok is checked, so a response missing any of them ends in the catch. With
     * authok 1, check_result 0, 1 and 2 post the three outcomes named inline; other values post
     * nothing.
     */
    private void CheckFriendApply(int ouid) {
        StringBuffer url=new StringBuffer("https://203.0.113.10/openapi/check_friendapply.json");
        url.append("?clitype=2");
        url.append("&language="+AppContext.language);
        url.append("&login_uid="+AppContext.getInstance().getLogin_uid());
        url.append("&login_token="+AppContext.getInstance().getLogin_token());
        url.append("&ouid="+ouid);
        ServiceUtils.dout("CheckFriendApply url: " + url.toString());
        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("CheckFriendApply results:" + results.toString());
            if(results!=null)
            {            
                JSONObject obj = new JSONObject(results);
                JSONObject resultObj = obj.getJSONObject("results");
                int authok=resultObj.getInt("authok");
                String errmsg=resultObj.getString("errmsg");
                int check_result=resultObj.getInt("check_result");
                String msg=resultObj.getString("msg");
                if(authok == 1){
                    switch(check_result){
                        case 0://不能添加为朋友
                            Message message = handler.obtainMessage(EXEU_CAN_NOT_ADD_FRIEND, msg);
                            handler.sendMessage(message); 
                            break;
                        case 1://能添加为朋友或已经是朋友
                            message = handler.obtainMessage(EXEU_CHECK_FRIEND_SUCCESS, msg);
                            handler.sendMessage(message);
                            break;
                        case 2://还没法朋友申请，可以申请加朋友
                            message = handler.obtainMessage(EXEU_ALLOW_ADD_FRIEND);
                            handler.sendMessage(message);
                        default: break;
                    }
                }else{
                    Message message = handler.obtainMessage(EXEU_CHECK_FRIEND_FAILED, errmsg);
                    handler.sendMessage(message);
                }                
            }
         } catch (Exception e) {
             e.printStackTrace();
         }
    }
    
    /**
     * Records the visible window for paging and scroll restore. visibleLastIndex is one past the
     * last visible row; for example, first row 5 with 10 visible gives 15.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
    {
        listView.setFirstVisiableItem(firstVisibleItem);
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) 
    {
        try {
            BaseAdapter adapter = null;
            // state, not adapter_type: execute sets adapter_type to every task, a page added included
            if(state==EXEU_GET_BTFRIEND_LIST || state==EXEU_GET_BTFRIEND_TIMELINE_MORE)
                adapter = mBtfriendAdapter;
            else if(state==EXEU_GET_MAYBEKONW_LIST || state==EXEU_GET_MAYBEKONW_LIST_MORE)
                adapter = maybeFriendAdapter;
            else if(state==EXEU_GET_MYFRIEND_LIST || state==EXEU_GET_MYFRIEND_LIST_MORE)
                adapter = myFriendAdapter;
            if(adapter!=null){
                // Compares the adapter count plus three with visibleLastIndex. The rows beyond the
                // adapter data include the header and footer added in initWidget. With 20 entries
                // loaded, lastIndex is 23, so a fetch starts when scrolling stops with
                // firstVisibleItem + visibleItemCount equal to 23.
                int itemsLastIndex = adapter.getCount()+2;
                int lastIndex = itemsLastIndex + 1;
                ServiceUtils.dout(TAG + " lastIndex:       " + lastIndex);
                ServiceUtils.dout(TAG + " visibleLastIndex:" + visibleLastIndex);
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex){
                    // page moves forward before the task is queued, because the MORE fetches read
                    // the field rather than a passed value. The footer shows until the result case
                    // hides it.
                    page++;
                    loadMoreView.setVisibility(View.VISIBLE);
                    // Both the first-page state and the MORE state of a list lead to that list's
                    // MORE task, so scrolling keeps appending page after page.
                    switch (state) {
                        case EXEU_GET_BTFRIEND_LIST:
                        case EXEU_GET_BTFRIEND_TIMELINE_MORE:
                            UICore.eventTask(this,this,EXEU_GET_BTFRIEND_TIMELINE_MORE,null,null);
                            break;
                        case EXEU_GET_MAYBEKONW_LIST:
                        case EXEU_GET_MAYBEKONW_LIST_MORE:
                            UICore.eventTask(this,this,EXEU_GET_MAYBEKONW_LIST_MORE,null,null);
                            break;
                        case EXEU_GET_MYFRIEND_LIST:
                        case EXEU_GET_MYFRIEND_LIST_MORE:
                            UICore.eventTask(this,this,EXEU_GET_MYFRIEND_LIST_MORE,null,null);
                            break;
                        default:break;
                    }
                    Log.i("LOADMORE", "loading...");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Restores the language and login from local settings. Country CN sets language 1, TW sets 2
     * and any other country sets 0. The uid defaults to 0 and the token to null when they are not
     * stored, which getBottleFriendList's check treats as still missing.
     */
    @Override
    public void initConfig() {
        String country = getResources().getConfiguration().locale.getCountry();
        if (country.equals("CN")) {
            AppContext.setLanguage(1);
        } else if (country.equals("TW")) {
            AppContext.setLanguage(2);
        } else {
            AppContext.setLanguage(0);
        }
        SharedPreferences preferences = getSharedPreferences("Preferences_userinfo", MODE_APPEND);
        int login_uid = preferences.getInt("login_uid", 0);
        String login_token = preferences.getString("login_token", null);
        AppContext.getInstance().setLogin_uid(login_uid);
        AppContext.getInstance().setLogin_token(login_token);
    }
    
    /**
     * 选择投瓶方式
     */
    private void chooseAction(String[] choices,final int locationSelected,final int bottleId){

        // Index 0 opens quick send with the current longitude and latitude, and index 1 opens
        // ThrowBottleSettingActivity with the same values. Any other index, offered only when
        // locationSelected is above 1, opens location search with the bottle id and
        // locationSelected.
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        final String[] items = choices;
        MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(which==0){   //一键投瓶
                    Intent intent =new Intent(BottleFriendActivity.this,ExpandEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from_type", "send_bt_quick");
                    bundle.putInt("bttype_id",bottleId);
                    bundle.putDouble("bt_geo_lng", AppContext.getInstance()
                            .getLongitude());
                    bundle.putDouble("bt_geo_lat", AppContext.getInstance()
                            .getLatitude());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }else if(which==1){
                    Intent intent =new Intent(BottleFriendActivity.this,ThrowBottleSettingActivity.class);
                    intent.putExtra("bttype_id", bottleId);
                    intent.putExtra("bt_geo_lng", AppContext.getInstance().getLongitude());
                    intent.putExtra("bt_geo_lat", AppContext.getInstance().getLatitude());
                    startActivity(intent);
                }else{ //搜索投瓶
                    Intent intent = new Intent(BottleFriendActivity.this, ChooseLocationTabsActivity.class);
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
	 * Lists one entry for each positive count, written as the number followed by its label; for
	 * example, 3 new notices become "3" followed by the notice-list label. When every count is 0
	 * the dialog has no entries. A click is routed by finding a label inside the chosen text,
	 * tested in a fixed order, so the first label found wins.
	 */
	public void doFeedsAction() {
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        List<String> choices = new ArrayList<String>();
        if (newBottleFeedCount > 0) {
            choices.add(newBottleFeedCount + getString(R.string.bottle_txt_new_bottle_feed));
        }
        if (newExchangeFeedCount > 0) {
            choices.add(newExchangeFeedCount + getString(R.string.bottle_txt_new_exchange_feed));
        }
        if (newNoticeCount > 0) {
            choices.add(newNoticeCount + getString(R.string.bottle_txt_notice_list));
        }
        if (newMessageCount > 0) {
            choices.add(newMessageCount + getString(R.string.bottle_txt_message_list));
        }
        if (newMaybeKownCount > 0) {
            choices.add(newMaybeKownCount + getString(R.string.bottle_txt_new_maybe_kown));
        }
        if (newPicFeedCount > 0) {
            choices.add(newPicFeedCount + getString(R.string.photo_txt_new_picfeed));
        }
        if (new_task_count > 0) {
            choices.add(new_task_count + getString(R.string.task_txt_new));
        }
        final String[] items = choices.toArray(new String[choices.size()]);
        MenuDialog dialog = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info).setItems(items,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        
                        if (items[which].indexOf(getString(R.string.bottle_txt_new_bottle_feed)) != -1) {
                        	Intent intent = new Intent(BottleFriendActivity.this, HomeActivity.class);
                        	// Sets the static mode field and the AppContext refresh flag and tab
                        	// before starting HomeActivity: tab 1 for bottle feeds, 0 for exchange
                        	// feeds and 2 for photo feeds.
                        	BottleFragment.mode = 1;
                        	AppContext.getInstance().setRefreshBottleTimeline(true);
                        	AppContext.getInstance().setCurrentItem(1);
                        	startActivity(intent);
                            
                        }else if (items[which].indexOf(getString(R.string.bottle_txt_new_exchange_feed)) != -1) {
                        	Intent intent = new Intent(BottleFriendActivity.this, HomeActivity.class);
                        	ExchangeFragment.mode = 0;
                        	AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
                        	AppContext.getInstance().setCurrentItem(0);
                        	startActivity(intent);
                            
                        }else if (items[which].indexOf(getString(R.string.bottle_txt_notice_list)) != -1) {
                            Intent intent = new Intent(BottleFriendActivity.this, NoticeListActivity.class);
                            startActivity(intent);
                            
                        }else if (items[which].indexOf(getString(R.string.bottle_txt_message_list)) != -1) {
                            Intent intent = new Intent(BottleFriendActivity.this, MessageListActivity.class);
                            startActivity(intent);
                            
                        }else if (items[which].indexOf(getString(R.string.bottle_txt_new_maybe_kown)) != -1) {
                            // May-know opens a new instance of this activity with from_type 2, the
                            // may-know list code, which onCreate uses as its first task.
                            Intent intent = new Intent(BottleFriendActivity.this, BottleFriendActivity.class);
                            intent.putExtra("from_type", EXEU_GET_MAYBEKONW_LIST);
                            startActivity(intent);
                            
                        }else if (choices.get(which).indexOf(getString(R.string.photo_txt_new_picfeed)) != -1) {
                            Intent intent = new Intent(BottleFriendActivity.this, HomeActivity.class);
                            AppContext.getInstance().setPhotoTimelineAllRefresh(true);
                            AppContext.getInstance().setCurrentItem(2);
                            PhotoTimelineFragment.mode = 0;
                            startActivity(intent);
                            
                        } else if (choices.get(which).indexOf(getString(R.string.task_txt_new)) != -1) {
                            Intent intent = new Intent(BottleFriendActivity.this, TaskActivity.class);
                            startActivity(intent);
                            
                        }
                    }
                }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
	/**
	 * Shows the bar only when the seven counts add up to more than zero. The ints are added left
	 * to right before the trailing empty string turns the total into text; for example, 2 bottle
	 * feeds and 3 messages give "5". An empty message_content is shown as an empty string.
	 */
	public void pushNoticeUpdateUI(){
        if(newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount + newMaybeKownCount + newPicFeedCount + new_task_count > 0){
            bottomLayout.setVisibility(View.VISIBLE);
            contentView.setText( TextUtils.isEmpty(message_content)?"":message_content);
            btnCount.setText(new_task_count + newBottleFeedCount + newExchangeFeedCount + newMessageCount + newNoticeCount + newMaybeKownCount + newPicFeedCount + "");
            imageLoader.displayImage(message_avatar, avatarView, Utility.getOptions_big_avatar(), Utility.getImageLoadingListenerInstance());
        }else{
            bottomLayout.setVisibility(View.GONE);
        }
        
    }
	/**
	 * An inner class, so it can write the activity's count fields directly. Keys missing from the
	 * extras read as 0 or null, and the bar is redrawn at once. It is registered without a
	 * handler, so onReceive runs on the main thread.
	 */
	public class PushBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle =intent.getExtras();
            if(bundle != null){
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
