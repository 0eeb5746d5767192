package com.veldatra.bottle.ui;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.db.PushNoticeInfoTable;
import com.veldatra.bottle.domain.ExFeedPicEntry;
import com.veldatra.bottle.domain.ExPicFeedEntry;
import com.veldatra.bottle.domain.ExchangePicInfo;
import com.veldatra.bottle.domain.LoginUserInfoEntry;
import com.veldatra.bottle.domain.PushNoticeInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.TextUtil;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.widget.CustomPopupWindow;
import com.veldatra.bottle.widget.TryRefreshableView;
import com.umeng.analytics.MobclickAgent;
import java.util.List;

import org.json.JSONObject;

public class ExchangePicDetailActivity extends BasicActivity implements BasicUIEvent,
        Handler.Callback, View.OnClickListener {

    private int ouid, picid;
    public int exsid;
    private String exfeed_id;
    private Handler handler;

    private CustomPopupWindow mLikePopview;
    private View mLikeView;

    private ExchangePicInfo mExPicInfo;

    private TryRefreshableView rv;
    private LinearLayout ll_content;
    private int page;

    private PushNoticeInfo pushInfo;
    private int newBottleFeedCount;
    private int newExchangeFeedCount;
    private int newMessageCount;
    private int newNoticeCount;
    private int newPicFeedCount;
    private String message_content;
    private String message_avatar;
    private int newMaybeKownCount;
    private int new_task_count;

    private void initLikePopupWindow() {
        mLikeView = LayoutInflater.from(this).inflate(R.layout.pop_bottle_like, null);
        ImageView iv_unlike = (ImageView) mLikeView.findViewById(R.id.iv_unlike);
        ImageView iv_like = (ImageView) mLikeView.findViewById(R.id.iv_like);
        iv_unlike.setOnClickListener(this);
        iv_like.setOnClickListener(this);
        mLikePopview = new CustomPopupWindow(mLikeView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        mLikePopview.setBackgroundDrawable(getResources().getDrawable(R.drawable.like_frame_right));
        mLikePopview.setOutsideTouchable(true);
        mLikePopview.update();
        mLikePopview.setTouchable(true);//设置PopuWindow可以触屏
        mLikePopview.setFocusable(true);
    }

    public void showInfoPopupWindow(View achorView, int picid, int ouid, int exsid) {
        this.ouid = ouid;
        this.picid = picid;
        this.exsid = exsid;
        if (mLikePopview.isShowing()) {
            mLikePopview.dismiss();
        } else {
            mLikePopview.showAsDropDown(achorView, -160, -70);
        }
    }

    /**
     * 拒绝换图片
     */
    public void doRejectPicex(int ouid, int exsid) {
        this.ouid = ouid;
        this.exsid = exsid;
        UICore.eventTask(this, this, 4, "", null);
    }

    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case 9: {
                likeIOperationPicex(ouid, picid, 1);
                break;
            }
            case 10: {
                likeIOperationPicex(ouid, picid, 0);
                break;
            }
            case 2: {
                invisiblePicex(ouid);
                break;
            }
            case 6: {
                visiblePicex(ouid);
                break;
            }
            case 4: {
                rejectPicex(ouid);
                break;
            }
            case 17: {
                getHasExs(ouid);
                break;
            }
            case 0: {
                getExchangePic(ouid, page);
                break;
            }
            case 13: {
                getMoreExchangePic(ouid, page);
                break;
            }
            case 8: {
                refreshExchangePic(ouid, page);
                break;
            }
            case 23: {
                favorEXOperation(exsid, 1);
                break;
            }
            case 24: {
                favorEXOperation(exsid, 0);
                break;
            }
            case 26: {
                reportEx(exsid, (Integer) obj);
                break;
            }
            case 27: {
                deleteExpicUpload(exfeed_id);
                break;
            }
            case 21: {
                ExFeedPicEntry objid2 = (ExFeedPicEntry) obj;
                deleteLocation(String.valueOf(objid2.getLocation_objtype()), String.valueOf(objid2.getLocation_objid()));
                break;
            }
            case 18: {
                ExPicFeedEntry mExPicFeedEntry = (ExPicFeedEntry) obj;
                deleteLocation(String.valueOf(mExPicFeedEntry.getLocation_objtype_2()), String.valueOf(mExPicFeedEntry.getLocation_objid_2()));
                break;
            }
            case 22: {
                int optype = (Integer) obj;
                setExpicPaint(ouid, picid, optype);
                break;
            }
            case 29: {
                set_expic_personal(ouid, (Integer) obj);
                break;
            }
            default:
                break;
        }
    }

    /**
     * GET /openapi/set_expic_paint.json   设置换图的封面
     *
     * @param ouid
     * @param picid
     * @param optype
     */
    private void setExpicPaint(int ouid, int picid, int optype) {
        StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/");
        url.append("set_expic_paint.json");

        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);
        url.append("&picid=" + picid);
        url.append("&optype=" + optype);
        try {
            String result = HttpUtils.doGet(url.toString());
            if (result != null) {
                JSONObject object = new JSONObject(result);
                JSONObject resultObj = object.getJSONObject("results");
                int authok = resultObj.getInt("success");
                if (authok == 0) {
                    String errmsg = resultObj.getString("errmsg");
                    Message msg = Message.obtain(handler, 1,
                            errmsg);
                    handler.sendMessage(msg);
                } else {
                    String successmsg = resultObj.getString("successmsg");
                    Message msg = Message.obtain(handler, 22,
                            successmsg);
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void deleteLocation(String objtype, String objid) {
        StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/");
        url.append("delete_location.json");

        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&objtype=" + objtype);
        url.append("&objid=" + objid);

        ServiceUtils.dout("deleteLocation url:" + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String result = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("deleteLocation result:" + result);

            JSONObject object = new JSONObject(result);
            JSONObject resultObj = object.getJSONObject("results");
            int success = resultObj.getInt("success");
            String errmsg = resultObj.getString("errmsg");
            String successmsg = resultObj.getString("successmsg");
            if (success == 1) {
                Message message = handler.obtainMessage(19, successmsg);
                handler.sendMessage(message);
            } else {
                Message message = handler.obtainMessage(20, errmsg);
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * GET  /openapi/likeop_picex.json     喜欢(取消)换图人
     *
     * @param ouid
     * @param picid
     * @param liketype
     */
    private void likeIOperationPicex(int ouid, int picid, int liketype) {
        StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/");
        url.append("likeop_picex.json");

        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);
        url.append("&picid=" + picid);
        url.append("&liketype=" + liketype);

        ServiceUtils.dout("likeIOperationPicex url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("likeIOperationPicex result:" + results);

            if (results != null) {
                JSONObject object = new JSONObject(results);
                JSONObject resultObj = object.getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(11, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(12, errmsg);
                    handler.sendMessage(message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 显示换图
     *
     * @param ouid
     */
    private void visiblePicex(int ouid) {
        StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/");
        url.append("visible_picex.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);

        ServiceUtils.dout("visiblePicex url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("visiblePicex result:" + results);

            if (results != null) {
                JSONObject object = new JSONObject(results);
                JSONObject resultObj = object.getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(6, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(7, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拒绝换图
     *
     * @param ouid
     */
    private void rejectPicex(int ouid) {
        StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/");
        url.append("reject_picex.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);

        ServiceUtils.dout("rejectPicex url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String results = HttpUtils.doGet(url.toString());
            ServiceUtils.dout("rejectPicex result:" + results);

            if (results != null) {
                JSONObject object = new JSONObject(results);
                JSONObject resultObj = object.getJSONObject("results");
                int success = resultObj.getInt("success");
                String errmsg = resultObj.getString("errmsg");
                String successmsg = resultObj.getString("successmsg");
                if (success == 1) {
                    Message message = handler.obtainMessage(4, successmsg);
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(5, errmsg);
                    handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示换图
     */
    public void doVisiblePicex(int ouid, int exsid) {
        this.ouid = ouid;
        this.exsid = exsid;
        UICore.eventTask(this, this, 6, "", null);
    }

    /**
     * 列表进入资料换资料页面
     */
    public void doExchange(int ouid) {
        this.ouid = ouid;
        UICore.eventTask(this, this, 17, "", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppContext.getInstance().isFromExchangePicSession()) {
            AppContext.getInstance().setFromExchangePicSession(false);
            page = 1;
            UICore.eventTask(this, this, 0, "", null);
        }
        MobclickAgent.onResume(this);
    }

    /**
     * 是否有过资料
     *
     * @param ouid
     */
    private void getHasExs(int ouid) {
        StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/");
        url.append("get_has_exs.json");
        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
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
                    Message msg = Message.obtain(handler, 14,
                            errmsg);
                    handler.sendMessage(msg);
                } else {
                    JSONObject hasObject = object.getJSONObject("has_exs");
                    int has_infoexs = hasObject.getInt("has_infoexs");
                    if (has_infoexs == 1) {
                        handler.sendEmptyMessage(15);
                    } else {
                        handler.sendEmptyMessage(16);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取列表
     *
     * @param ouid
     * @param page
     */
    private void getExchangePic(int ouid, int page) {
        StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/");
        url.append("get_picex.json");

        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);
        url.append("&count=10");
        url.append("&page=" + page);
        url.append("&picfeedscount=5");
        ServiceUtils.dout("getExchangePic url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String results = HttpUtils.doGet(url.toString());
            if (results != null) {
                ServiceUtils.dout("getExchangePic results:" + results);

                Gson gson = new Gson();
                mExPicInfo = gson.fromJson(results, ExchangePicInfo.class);
                if (mExPicInfo.getResults().getAuthok() == 1) {
                    PushNoticeInfoTable table = new PushNoticeInfoTable();
                    pushInfo = table.getPushNoticeInfo(AppContext.getInstance().getLogin_uid());
                    if (pushInfo != null) {
                        newBottleFeedCount = pushInfo.getNew_btfeed_count();
                        newExchangeFeedCount = pushInfo.getNew_exfeed_count();
                        newMessageCount = pushInfo.getNew_message_count();
                        newNoticeCount = pushInfo.getNew_notice_count();
                        newPicFeedCount = pushInfo.getNew_picfeed_count();
                        message_content = pushInfo.getMessage_content();
                        message_avatar = pushInfo.getMessage_avatar();
                        newMaybeKownCount = pushInfo.getNew_maybeknow_count();
                        new_task_count = pushInfo.getNew_task_count();
                    }
                    Message message = handler.obtainMessage(0, mExPicInfo.getResults()
                            .getErrmsg());
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(1, mExPicInfo.getResults()
                            .getErrmsg());
                    handler.sendMessage(message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getMoreExchangePic(int ouid, int page) {
        StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/");
        url.append("get_picex.json");

        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);
        url.append("&count=10");
        url.append("&page=" + page);
        url.append("&picfeedscount=5");
        ServiceUtils.dout("getExchangePic url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String results = HttpUtils.doGet(url.toString());
            if (results != null) {
                ServiceUtils.dout("getExchangePic results:" + results);

                Gson gson = new Gson();
                mExPicInfo = gson.fromJson(results, ExchangePicInfo.class);
                if (mExPicInfo.getResults().getAuthok() == 1) {
                    Message message = handler.obtainMessage(13, mExPicInfo.getResults()
                            .getErrmsg());
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(1, mExPicInfo.getResults()
                            .getErrmsg());
                    handler.sendMessage(message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshExchangePic(int ouid, int page) {
        StringBuffer url = new StringBuffer("http://203.0.113.10/openapi/");
        url.append("get_picex.json");

        url.append("?clitype=2");
        url.append("&language=" + AppContext.language);
        url.append("&login_uid="
                + AppContext.getInstance().getLogin_uid());
        url.append("&login_token="
                + AppContext.getInstance().getLogin_token());
        url.append("&ouid=" + ouid);
        url.append("&count=20");
        url.append("&page=" + page);
        url.append("&picfeedscount=5");
        ServiceUtils.dout("getExchangePic url: " + url.toString().replaceAll("login_token=[^&]*", "login_token=***"));

        try {
            String results = HttpUtils.doGet(url.toString());
            if (results != null) {
                ServiceUtils.dout("getExchangePic results:" + results);

                Gson gson = new Gson();
                mExPicInfo = gson.fromJson(results, ExchangePicInfo.class);
                if (mExPicInfo.getResults().getAuthok() == 1) {
                    Message message = handler.obtainMessage(8, mExPicInfo.getResults()
                            .getErrmsg());
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage(1, mExPicInfo.getResults()
                            .getErrmsg());
                    handler.sendMessage(message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private PushBroadcastReceiver receiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (receiver != null) {
                unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0: {
                ll_content.removeAllViews();
                setViewValue();
                pushNoticeUpdateUI();

                // only one push receiver is kept registered; onDestroy unregisters it
                if (receiver == null) {
                    receiver = new PushBroadcastReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("push");
                    registerReceiver(receiver, filter);
                }
                break;
            }
            case 13: {
                List<ExFeedPicEntry> mExFeedPicEntries = mExPicInfo.getExfeeds_list();
                if (mExFeedPicEntries != null && mExFeedPicEntries.size() > 0) {
                    setMoreFeed(mExFeedPicEntries);
                } else {
                    onToast(TextUtil.R("no_more_data"));
                }
                rv.finishRefresh();
                break;
            }
            case 8: {
                ServiceUtils.dout("refresh");
                ll_content.removeAllViews();
                setViewValue();
                // 刷新完成恢复状态
                rv.finishRefresh();
                break;
            }
            case 16: {
                Intent intentProfile = new Intent(this, ExpandEditActivity.class);
                Bundle bundleProfile = new Bundle();
                bundleProfile.putString("from_type", "reply_infoex");
                bundleProfile.putInt("ouid", ouid);
                bundleProfile.putString("reply_infoex_type", "apply");
                intentProfile.putExtras(bundleProfile);
                startActivity(intentProfile);
                break;
            }
            case 15: {
                Intent intentExchangePro = new Intent(this, ExchangeInfoDetailActivity.class);
                intentExchangePro.putExtra("ouid", ouid);
                intentExchangePro.putExtra("page", 1);
                startActivity(intentExchangePro);
                break;
            }
            case 14: {
                onToast((String) msg.obj);
                break;
            }
            case 1:
                onToast((String) msg.obj);
                break;
            case 2: {
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            }
            case 3: {
                onToast((String) msg.obj);
                break;
            }
            case 4: {
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            }
            case 5: {
                onToast((String) msg.obj);
                break;
            }
            case 6: {
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            }
            case 7: {
                onToast((String) msg.obj);
                break;
            }
            case 11: {
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            }
            case 12: {
                onToast((String) msg.obj);
                break;
            }
            case 19:
                onToast((String) msg.obj);
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            case 20:
                onToast((String) msg.obj);
                break;
            case 22:
                onToast((String) msg.obj);
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            case 25:
                onToast((String) msg.obj);
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            case 28:
                onToast((String) msg.obj);
                page = 1;
                UICore.eventTask(this, this, 0, "", null);
                break;
            case 26: {
                Intent intent = new Intent(this, HomeActivity.class);
                AppContext.getInstance().setFromExchangeTimeToChangeFriend(true);
                intent.putExtra("currentItem", 1);
                startActivity(intent);
                finish();
                break;
            }
            case 100: {
                LoginUserInfoTable userTable = new LoginUserInfoTable();
                LoginUserInfoEntry userEntry = userTable.getLoginUserInfo(AppContext.getInstance().getLogin_uid());
                showChoseMes(userEntry.getBasicinfo_tip(), 1);
                break;
            }
            default:
                break;
        }
        return false;
    }

    @Override
    public void sysMesPositiveButtonEvent(int what) {
        if (what == 1) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        }
    }

}
