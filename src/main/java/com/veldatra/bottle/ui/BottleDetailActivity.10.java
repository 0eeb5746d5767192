package com.veldatra.bottle.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ext.SatelliteMenu;
import android.view.ext.SatelliteMenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.ui.fragment.BottleFragment;
import com.veldatra.bottle.ui.fragment.ExchangeFragment;
import com.veldatra.bottle.ui.fragment.PhotoTimelineFragment;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 瓶子详情界面
 * 
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class BottleDetailActivity extends BasicActivity implements BasicUIEvent,
        View.OnClickListener, Handler.Callback {
    
    private final int menu_wematch; // 一触即发
    
    private final int menu_uploadphoto; // 上传照片
    
    private final int menu_exphoto; // 换照片
    
    private final int menu_gainbt; // 捞取瓶子
    
    private final int menu_sendbt; // 发送瓶子
    
    private LinearLayout bottomLayout;// 网络提醒Layout
    private TextView contentView;// 提醒内容
    private TextView btnCount;// 提醒次数
    private ImageView avatarView;// 头像
    
    private int new_task_count;// 新任务数
    private int newMessageCount;// 新消息数
    private int newNoticeCount;// 新通知数
    private int newBottleFeedCount;// 新瓶子feed数
    private int newPicFeedCount;// 新晒图feed数
    private int newExchangeFeedCount;// 新交换请求
    private int newMaybeKownCount;// 新可能认识数
    
    private String message_content;// 提醒的系统消息内容
    
    private String message_avatar;// 消息用户头像
    
    /**
     * 初始化星球菜单
     */
    private void initSateMenu() {
        // 初始化星球菜单
        SatelliteMenu menu = (SatelliteMenu) findViewById(R.id.menu);
        menu.setVisibility(View.VISIBLE);
        // 按屏幕宽度设置菜单项展开距离
        if (CanvasWidth >= 1080) {
            menu.setSatelliteDistance(380);
        } else if (CanvasWidth >= 720) {
            menu.setSatelliteDistance(280);
        } else if (CanvasWidth >= 480) {
            menu.setSatelliteDistance(200);
        } else {
            menu.setSatelliteDistance(100);
        }
        List<SatelliteMenuItem> items = new ArrayList<SatelliteMenuItem>();
        
        items.add(new SatelliteMenuItem(105,// 上传照片
                R.drawable.menu_uploadphoto));
        items.add(new SatelliteMenuItem(103, // 换照片
                R.drawable.menu_exphoto));
        items.add(new SatelliteMenuItem(102, // 捞取瓶子
                R.drawable.menu_gainbt));
        items.add(new SatelliteMenuItem(101, // 发送瓶子
                R.drawable.menu_sendbt));
        items.add(new SatelliteMenuItem(106, // 一触即发
                R.drawable.menu_wematch));
        menu.addItems(items);
        menu.setOnItemClickedListener(new SatelliteMenu.SateliteClickedListener() {
            @Override
            public void eventOccured(int id) {
                switch (id) {
                    case 101:// 发送瓶子
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    Intent intent = new Intent(
                                            BottleDetailActivity.this,
                                            ChooseBottleActivity.class);
                                    intent.putExtra("type", "throw");// 发送瓶子
                                    startActivity(intent);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case 102:// 捞取瓶子
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    Intent intent = new Intent(
                                            BottleDetailActivity.this,
                                            ChooseBottleActivity.class);
                                    intent.putExtra("type", "try");// 捞瓶子
                                    startActivity(intent);
                                    
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case 105:// 上传照片
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    handler.post(runnable);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                
                            }
                        }.start();
                        
                        break;
                    case 103:// 换照片
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    handler.post(runnableExchange);
                                    
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                        break;
                    case 104:// 找朋友聊瓶子
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
                                    LoginUserInfoEntry loginUserInfoEntry = loginUserInfoTable
                                            .getLoginUserInfo(AppContext
                                                    .getInstance()
                                                    .getLogin_uid());
                                    if (loginUserInfoEntry
                                            .getBasicinfo_fullfill() == 0) {// 用户个人信息没填写
                                        handler.sendEmptyMessage(100);
                                    } else {
                                        Intent intent = new Intent(
                                                BottleDetailActivity.this,
                                                ChooseFriendActivity.class);
                                        intent.putExtra(
                                                "choose_friend_type",
                                                2);
                                        startActivity(intent);
                                    }
                                    
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                
                            }
                        }.start();
                        break;
                    case 106:// 一触即发
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(500);
                                    Intent intent = new Intent(
                                            BottleDetailActivity.this,
                                            ChooseBottleActivity.class);
                                    intent.putExtra("type", "match");// 匹配
                                    startActivity(intent);
                                    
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
    
    private Handler handler;
    
    private Runnable runnable;// 上传照片
    
    private Runnable runnableExchange;// 换照片
    
    /**
     * 消息菜单
     */
    public void doMessageAction() {
        
        Context dialogContext = new ContextThemeWrapper(this,
                android.R.style.Theme_Light);
        // 列表显示值
        String[] item = new String[2];
        if (newNoticeCount > 0) {
            item[0] = newNoticeCount + getString(R.string.bottle_txt_notice_list);
        }else{
            item[0] = getString(R.string.bottle_txt_notice_list); 
        }
        if (newMessageCount > 0) {
            item[1] = newMessageCount + getString(R.string.bottle_txt_message_list);
        }else{
            item[1] = getString(R.string.bottle_txt_message_list);
        }
        MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext)
                .setTitle(R.string.system_info);
        builder.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {// 系统消息
                    Intent i = new Intent(BottleDetailActivity.this,
                            NoticeListActivity.class);
                    startActivity(i);
                } else {// 瓶子消息
                    Intent i = new Intent(BottleDetailActivity.this,
                            MessageListActivity.class);
                    startActivity(i);
                }
            }
        });
        MenuDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        
    }

    /**
     * 发现菜单
     */
    public void doFeedsAction(){
        Context dialogContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        
        List<String> choices = new ArrayList<String>();
        if(newBottleFeedCount>0){
            choices.add(newBottleFeedCount + getString(R.string.bottle_txt_new_bottle_feed));
        }
        if(newExchangeFeedCount>0){
            choices.add(newExchangeFeedCount + getString(R.string.bottle_txt_new_exchange_feed));
        }
        if(newNoticeCount>0){
            choices.add(newNoticeCount + getString(R.string.bottle_txt_notice_list));
        }
        if(newPicFeedCount>0){
            choices.add(newPicFeedCount + getString(R.string.photo_txt_new_picfeed));
        }
        if(newMessageCount>0){
            choices.add(newMessageCount + getString(R.string.bottle_txt_message_list));
        }
        if(newMaybeKownCount>0){
            choices.add(newMaybeKownCount + getString(R.string.bottle_txt_new_maybe_kown));
        }
        if(new_task_count>0){
            choices.add(new_task_count + getString(R.string.task_txt_new));
        }
        
        final String[] items = choices.toArray(new String[choices.size()]);
        MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext).setTitle(R.string.system_info);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (items[which].indexOf(getString(R.string.bottle_txt_new_bottle_feed))!=-1){//瓶子新动态
                    Intent intent = new Intent(BottleDetailActivity.this, HomeActivity.class);
                    BottleFragment.mode = 1;
                    AppContext.getInstance().setRefreshBottleTimeline(true);
                    AppContext.getInstance().setCurrentItem(1);
                    startActivity(intent);
                }else if (items[which].indexOf(getString(R.string.bottle_txt_new_exchange_feed))!=-1){//换友新请求
                    Intent intent = new Intent(BottleDetailActivity.this, HomeActivity.class);
                    ExchangeFragment.mode = 0;
                    AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
                    AppContext.getInstance().setCurrentItem(0);
                    startActivity(intent);
                }else if (items[which].indexOf(getString(R.string.bottle_txt_notice_list))!=-1){//系统消息
                    Intent i = new Intent(BottleDetailActivity.this, NoticeListActivity.class);
                    startActivity(i);
                }else if (items[which].indexOf(getString(R.string.bottle_txt_message_list))!=-1){//瓶子消息
                    Intent i = new Intent(BottleDetailActivity.this, MessageListActivity.class);
                    startActivity(i);
                }else if (items[which].indexOf(getString(R.string.bottle_txt_new_maybe_kown))!=-1){//发现新朋友
                    Intent intent = new Intent(BottleDetailActivity.this, BottleFriendActivity.class);
                    intent.putExtra("from_type", 2);
                    startActivity(intent);
                }else if (choices.get(which).indexOf(getString(R.string.photo_txt_new_picfeed))!=-1){//发现新的晒照
                    Intent intent = new Intent(BottleDetailActivity.this, HomeActivity.class);
                    AppContext.getInstance().setCurrentItem(2);
                    PhotoTimelineFragment.mode = 0;
                    AppContext.getInstance().setPhotoTimelineAllRefresh(true);
                    startActivity(intent);
                }else if (choices.get(which).indexOf(getString(R.string.task_txt_new))!=-1){//新任务
                    Intent intent = new Intent(BottleDetailActivity.this, TaskActivity.class);
                    startActivity(intent);
                }
            }
        });
        MenuDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
    }

    /**
     * 更新系统消息提醒
     */
    public void pushNoticeUpdateUI() {
        
        if (newBottleFeedCount+newExchangeFeedCount+newMessageCount+newNoticeCount+newMaybeKownCount+newPicFeedCount+new_task_count > 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            contentView.setText(message_content);
            btnCount.setText(String.valueOf(newBottleFeedCount+newExchangeFeedCount+newMessageCount+newNoticeCount+newMaybeKownCount+newPicFeedCount+new_task_count));
            imageLoader.displayImage(message_avatar, avatarView,
                    Utility.getOptions_big_avatar(),
                    Utility.getImageLoadingListenerInstance());
            
        } else {
            bottomLayout.setVisibility(View.GONE);
            
        }
    }
    
    /**
     * 选择瓶子行为
     * @param items
     * @param locationSelected
     * @param bottleId
     */
    private void chooseAction(String[] items,
            final int locationSelected,// 位置选择定位id
            final int bottleId) {
        
        Context dialogContext = new ContextThemeWrapper(this,
                android.R.style.Theme_Light);
        MenuDialog.Builder builder = new MenuDialog.Builder(dialogContext).setTitle(
                R.string.system_info);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                
                // 快速编辑
                if (which == 0) {
                    Intent intent = new Intent(BottleDetailActivity.this,
                            ExpandEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from_type", "send_bt_quick");
                    bundle.putInt("bttype_id", bottleId);
                    bundle.putDouble("bt_geo_lng", AppContext.getInstance()
                            .getLongitude());
                    bundle.putDouble("bt_geo_lat", AppContext.getInstance()
                            .getLatitude());
                    
                    bundle.putString("return_type", BottleDetailActivity.class.getSimpleName());
                    
                    intent.putExtras(bundle);
                    
                    startActivity(intent);
                } else if (which == 1) {// 扔瓶子设置界面
                    
                    Intent i = new Intent(BottleDetailActivity.this,
                            ThrowBottleSettingActivity.class);
                    i.putExtra("bttype_id", bottleId);
                    i.putExtra("bt_geo_lng", AppContext.getInstance()
                            .getLongitude());
                    i.putExtra("bt_geo_lat", AppContext.getInstance()
                            .getLatitude());
                    startActivity(i);
                    
                } else {// 地址信息编辑界面 选择地点
                    
                    Intent intent = new Intent(BottleDetailActivity.this,
                            ChooseLocationTabsActivity.class);
                    intent.putExtra("type", "throw");
                    intent.putExtra("bottleId", bottleId);
                    intent.putExtra("locationSelect", locationSelected);// 位置选择定位id
                    
                    startActivity(intent);
                }
            }
        });
        MenuDialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.show();
        
    }
    
    /**
     * 根据位置id删除位置信息
     * 
     * @param objtype
     * @param objid
     */
    private void deleteLocation(String objtype, String objid) {
        StringBuffer sb = new StringBuffer("http://203.0.113.10/openapi/delete_location.json");
        sb.append("?clitype=2");
        sb.append("&language=" + AppContext.language);
        sb.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        sb.append("&login_token=" + AppContext.getInstance().getLogin_token());
        sb.append("&objtype=" + objtype);
        sb.append("&objid=" + objid);
        ServiceUtils.dout("deleteLocation objtype:" + objtype + " objid:" + objid);
        try {
            String result = HttpUtils.doGet(sb.toString());
            ServiceUtils.dout("deleteLocation result:" + result);
            JSONObject body = (new JSONObject(result))
                    .getJSONObject("results");
            
            int success = body.getInt("success");
            String errmsg = body.getString("errmsg");
            String successmsg = body.getString("successmsg");
            if (success == 1) {
                Message msg = handler.obtainMessage(102, successmsg);
                handler.sendMessage(msg);
            } else {
                Message msg = handler.obtainMessage(103, errmsg);
                handler.sendMessage(msg);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
