/*
 * Lists the logged-in user's photo albums, lets each album title be edited and saved, lets
 * non-default albums be deleted after a confirmation dialog, and opens ExpandEditActivity to add a
 * new album. Work is split by event code. onCreate, row buttons and onActivityResult queue a code
 * through UICore.eventTask, and execute runs the matching HTTP request and AlbumTitleTable update.
 * The outcome is posted to the Handler, whose handleMessage rebuilds the rows or shows a toast.
 * myAlbumList is the state shared between the fetch and the drawing of rows, and each successful
 * edit or delete is followed by a fresh list fetch.
 */
package com.veldatra.bottle.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.veldatra.bottle.BasicActivity;
import com.veldatra.bottle.R;
import com.veldatra.bottle.db.AlbumTitleTable;
import com.veldatra.bottle.db.LoginUserInfoTable;
import com.veldatra.bottle.domain.LoginUserInfo;
import com.veldatra.bottle.domain.MyAlbumEntry;
import com.veldatra.bottle.domain.MyAlbumInfo;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.BasicUIEvent;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.widget.MenuDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 照片分类设置
 */
public class SettingPhotoCategoryActivity extends BasicActivity implements BasicUIEvent, Handler.Callback ,View.OnClickListener {

    // 事件
    private final int init_myalbums_info = 1;
    /**
     * The event codes passed to UICore.eventTask are the same ones execute switches on, and
     * results are posted back under the same code to handleMessage. error is only ever posted as a
     * result and never requested as work.
     */
    private final int error = 2;
    private final int edit_title = 3;  //修改标题
    private final int delete_album = 4; //删除相册

    // 变量
    private ImageView backView, confirmView; // 顶部按钮
    private LinearLayout listView;

    /**
     * Written by initAlbumList just before it posts init_myalbums_info, then read in handleMessage
     * to build rows; it stays null until the first successful fetch, and in that case no rows are
     * drawn.
     */
    private List<MyAlbumEntry> myAlbumList; //相册列表
    private int ouid;
    /**
     * Never assigned, so it holds the default 0; that same value is used to launch
     * ExpandEditActivity and to match its result in onActivityResult.
     */
    private int add_album_requestcode; // 用于返回值处理

    // 消息处理接口
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_photo_category);
        // Built on the UI thread with this activity as its callback, so results posted from
        // execute are handled in handleMessage on this thread, where views may be changed.
        handler = new Handler(this);
        // Views must be bound before the first fetch result arrives, because handleMessage writes
        // rows into listView.
        initWidget();
        UICore.eventTask(SettingPhotoCategoryActivity.this,
                SettingPhotoCategoryActivity.this, init_myalbums_info, "", null); // 获取相册列表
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

    // 控件初始化
    private void initWidget(){
        backView = (ImageView) findViewById(R.id.topbar_back);
        backView.setOnClickListener(this);
        confirmView = (ImageView) findViewById(R.id.topbar_confirm);
        confirmView.setOnClickListener(this);
        listView = (LinearLayout) findViewById(R.id.setting_company_list);
    }

    @Override
    public void onClick(View v) {
        if(v == backView){
            finish();
        }else if(v == confirmView){
            // 打开新增相册界面
            Intent intent = new Intent(this, ExpandEditActivity.class);
            Bundle bundle = new Bundle();
            // Extras read by ExpandEditActivity; any reply comes back to onActivityResult under
            // add_album_requestcode.
            bundle.putString("from_type", "add_album");
            bundle.putString("return_type", SettingPhotoCategoryActivity.class.getSimpleName());  // 返回时进行刷新处理
            intent.putExtras(bundle);
            startActivityForResult(intent, add_album_requestcode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == add_album_requestcode){   // 分类编辑界面
            // A reload happens only when the returned Intent carries need_refresh set to true;
            // null data, such as a cancelled screen, leaves the list unchanged, and resultCode is
            // not checked.
            if(data != null && data.getBooleanExtra("need_refresh", false)){
                UICore.eventTask(SettingPhotoCategoryActivity.this,
                        SettingPhotoCategoryActivity.this, init_myalbums_info, "", null); // 获取相册列表
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            case init_myalbums_info:
                // Old rows are removed before new ones are added, so a refresh does not duplicate
                // them; a null or empty list skips the whole block, which leaves any previously
                // drawn rows on screen.
                if(myAlbumList != null && !myAlbumList.isEmpty()){
                    listView.removeAllViews();
                    for (int i = 0; i < myAlbumList.size(); i++) {
                        // Each row is inflated without a parent and appended at the end of the
                        // loop; the final locals are captured by the listeners below, so every
                        // row's buttons act on that row's own text field and entry.
                        final View ll_item = LayoutInflater.from(getApplicationContext()).inflate(
                                R.layout.setting_listitem_album, null);
                        final ImageView delete = (ImageView) ll_item.findViewById(R.id.setting_listitem_delete);
                        final EditText album_id = (EditText) ll_item.findViewById(R.id.setting_listitem_name);
                        final ImageView add = (ImageView) ll_item.findViewById(R.id.setting_listitem_image);
                        final MyAlbumEntry entry = myAlbumList.get(i);
                        album_id.setText(entry.getMyalbum_title());
                        album_id.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                                      int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        add.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String editTitle = album_id.getText().toString();
                                String alunmId = entry.getMyalbum_id() + "";
                                // Packs the text currently typed in this row together with the
                                // album id as {title, id}, the order in which execute unpacks them
                                // for editAlbum; for an id of 12 the array is {title, "12"}.
                                String[] temp = new String[]{
                                        editTitle, alunmId
                                };
                                UICore.eventTask(SettingPhotoCategoryActivity.this,
                                        SettingPhotoCategoryActivity.this, edit_title, "", temp);
                            }
                        });
                        // Only isdefault == 1 hides the delete button; INVISIBLE keeps its layout
                        // space, and the button gets no click listener. Any other value shows the
                        // button and wires it to the dialog.
                        if (entry.getMyalbum_isdefault() == 1) {
                            delete.setVisibility(View.INVISIBLE);
                        } else {
                            delete.setVisibility(View.VISIBLE);
                            delete.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    final int albumid = entry.getMyalbum_id();
                                    MenuDialog dialog = new MenuDialog.Builder(
                                            SettingPhotoCategoryActivity.this)
                                            .setTitle(R.string.photo_class_delete_tips)
                                            .setPositiveButton(SettingPhotoCategoryActivity.this.getString(R.string.confirm_yes),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            // The id is sent to execute as a decimal string, and
                                                            // deleteAlbum posts it unchanged as the albumid
                                                            // field.
                                                            UICore.eventTask(SettingPhotoCategoryActivity.this,
                                                                    SettingPhotoCategoryActivity.this, delete_album, "", String.valueOf(albumid)); // 删除相册
                                                        }
                                                    })
                                            .setNegativeButton(SettingPhotoCategoryActivity.this.getString(R.string.confirm_no),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }).create();
                                    // Touching outside the dialog dismisses it, which behaves like
                                    // the negative button: nothing is deleted.
                                    dialog.setCanceledOnTouchOutside(true);
                                    dialog.show();
                                }
                            });
                        }
                        listView.addView(ll_item);
                    }
                }
                break;
            case error:
                // Shows either the server's errmsg or the exception text; the list is not reloaded
                // on error.
                onToast((String) msg.obj);
                break;
            case edit_title:
                onToast((String) msg.obj);
                // After a confirmed title save, the list is fetched again so the rows show what
                // the server now holds.
                UICore.eventTask(SettingPhotoCategoryActivity.this,
                        SettingPhotoCategoryActivity.this, init_myalbums_info, "", null);
                break;
            case delete_album:// 删除相册
                onToast((String) msg.obj);
                UICore.eventTask(SettingPhotoCategoryActivity.this,
                        SettingPhotoCategoryActivity.this, init_myalbums_info, "", null);
                break;
            default:
                break;
        }
        // Returning false makes the Handler call its own handleMessage as well, which does nothing
        // for a plain Handler.
        return false;
    }



    /**
     * Finishes the screen in the same way as the top back button.
     */
    public void back(View v) {
        finish();
    }

    @Override
    public void execute(int mes, Object obj) {
        // init_myalbums_info ignores obj, edit_title expects a String[] of {title, id}, and
        // delete_album expects the id as a String; any other code does nothing.
        switch (mes){
            case init_myalbums_info: //获取用户可操作的相册列表
                initAlbumList();
                break;
            case edit_title: //更新相册名称
                String[] temp = (String[]) obj;
                editAlbum(temp[0], temp[1]);
                break;
            case delete_album: //删除所选的相册
                deleteAlbum((String) obj);
                break;
            default:
                break;
        }
    }

    private void initAlbumList(){
        // Builds a GET query from the client type, the language and the current login uid and
        // token.
        StringBuffer sb = new StringBuffer("https://203.0.113.10/openapi/get_myalbums_list.json");
        sb.append("?clitype=2");
        sb.append("&language=" + AppContext.language);
        sb.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        sb.append("&login_token=" + AppContext.getInstance().getLogin_token());
        String url = sb.toString();
        try {
            String result = HttpUtils.doGet(url);
            // A null response posts no message, so the screen neither refreshes nor shows an
            // error.
            if (result != null) {
                Gson gson = new Gson();
                MyAlbumInfo info = gson.fromJson(result, MyAlbumInfo.class);
                // Any nonzero authok counts as success.
                if(info.getResults().getAuthok() != 0){
                    myAlbumList = info.getMyalbums_list();
                    AlbumTitleTable albumTitleTable = new AlbumTitleTable();
                    // The local album table is emptied and refilled from the server list before
                    // the UI is notified, so after each successful fetch it mirrors that fetch
                    // exactly.
                    albumTitleTable.clearTalbe();//清除相册表，重新填入
                    for (MyAlbumEntry myAlbumEntry : myAlbumList) {
                        albumTitleTable.saveAlbum(myAlbumEntry);
                    }
                    handler.sendEmptyMessage(init_myalbums_info);
                } else {
                    Message msg = Message.obtain(handler, error, info.getResults().getErrmsg());
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, whether network, JSON parsing or a null field in the parsed info,
            // reaches the user as a toast with the exception text.
            handler.sendMessage(Message.obtain(handler, error, e.toString()));
        }
    }

    /**
     * 获取登录状态用户信息
     */
    private void getLoginUserInfo() {
        // Fetches the logged-in user's profile, and only authok == 1 is treated as success;
        // failures are only logged, and no message is posted to the handler.
        StringBuffer sb = new StringBuffer("https://203.0.113.10/openapi/get_loginuser_info.json");
        sb.append("?clitype=2");
        sb.append("&language=" + AppContext.language);
        sb.append("&login_uid=" + AppContext.getInstance().getLogin_uid());
        sb.append("&login_token=" + AppContext.getInstance().getLogin_token());
        String url = sb.toString();
        try {
            String result = HttpUtils.doGet(url);
            if (result != null) {
                Gson gson = new Gson();
                LoginUserInfo loginUserInfo = gson.fromJson(result,
                        LoginUserInfo.class);
                if (loginUserInfo.getResults().getAuthok() == 1) {//如果成功获取用户信息
                    LoginUserInfoTable loginUserInfoTable = new LoginUserInfoTable();
                    // An existing row for this uid is deleted before saving, so the table keeps
                    // one profile per login uid.
                    if (loginUserInfoTable.getLoginUserInfo(AppContext
                            .getInstance().getLogin_uid()) != null) {
                        loginUserInfoTable.deleteLoginUserInfoById(AppContext
                                .getInstance().getLogin_uid());
                        loginUserInfoTable.saveLoginUserInfo(
                                loginUserInfo.getLoginuser_info(), AppContext
                                        .getInstance().getLogin_uid());
                    } else {
                        loginUserInfoTable.saveLoginUserInfo(
                                loginUserInfo.getLoginuser_info(), AppContext
                                        .getInstance().getLogin_uid());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteAlbum(String albumId) {
        // The response must contain a results object with an integer success field: 0 means
        // failure, with errmsg, and any other value means success, with successmsg. A missing
        // field throws a JSONException, which is reported as an error.
        String url = "https://203.0.113.10/openapi/delete_album.json";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
        paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
        paramsMap.put("albumid", albumId);
        try {
            String result = HttpUtils.doPost(this, url, paramsMap);
            if (result != null) {
                //消息处理代码
                JSONObject obj = new JSONObject(result);
                JSONObject resultObj = obj.getJSONObject("results");
                int success = resultObj.getInt("success");
                if (success == 0) {
                    String errmsg = resultObj.getString("errmsg");
                    Message msg = Message.obtain(handler, error, errmsg);
                    handler.sendMessage(msg);
                } else {
                    //从数据库删除相册
                    AlbumTitleTable table = new AlbumTitleTable();
                    // The local row is removed only after the server confirms the delete, keeping
                    // AlbumTitleTable in step with the server.
                    table.deleteAlbumById(albumId);
                    String successmsg = resultObj.getString("successmsg");
                    Message msg = Message.obtain(handler, delete_album, successmsg);
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendMessage(Message.obtain(handler, error, e.toString()));
        }
    }

    private void editAlbum(String editTitle, String albumId) {
        // Sends the new title in the message field, with form_type set to edit_album, to the
        // form-submission endpoint; the success and errmsg handling matches deleteAlbum.
        String url = "https://203.0.113.10/openapi/submit_form.json";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("login_uid", String.valueOf(AppContext.getInstance().getLogin_uid()));
        paramsMap.put("login_token", AppContext.getInstance().getLogin_token());
        paramsMap.put("message", editTitle);
        paramsMap.put("albumid", String.valueOf(albumId));
        paramsMap.put("form_type", "edit_album");
        try {
            String result = HttpUtils.doPost(this, url, paramsMap);
            if (result != null) {
                JSONObject obj = new JSONObject(result);
                JSONObject resultObj = obj.getJSONObject("results");

                if (resultObj.getInt("success") == 0) {
                    Message msg = Message.obtain(handler, error,
                            resultObj.getString("errmsg"));
                    handler.sendMessage(msg);
                } else {
                    //保存数据到数据库
                    MyAlbumEntry entry = new MyAlbumEntry();
                    // The id string always comes from an int, for example "12" becomes 12. Only
                    // the id and title are set on this entry before updateAlbumTitle stores the
                    // new title locally.
                    entry.setMyalbum_id(Integer.valueOf(albumId));
                    entry.setMyalbum_title(editTitle);
                    AlbumTitleTable albumTitleTable = new AlbumTitleTable();
                    albumTitleTable.updateAlbumTitle(entry);
                    Message msg = Message.obtain(handler, edit_title,
                            resultObj.getString("successmsg"));
                    handler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendMessage(Message.obtain(handler, error, e.toString()));
        }
    }

}
