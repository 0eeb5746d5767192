/*
 * Shows the first-run screen: a five-page logo carousel with two login buttons, while it refreshes
 * the app's configuration from the server and decides whether to prompt for an update or go
 * straight to the home screen. On create, unless the intent carries a true "init" extra, it passes
 * the initData code to UICore.eventTask; execute handles that code by first running
 * initBottleData, which downloads the config JSON, stores each section in its local table and sets
 * ocEntry, and then initedConfig, which reads the stored login and compares versions. The two
 * outcomes reach the UI as new_version or login messages on systemHandler, which opens the update
 * dialog or HomeActivity.
 */
package com.veldatra.bottle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.veldatra.bottle.db.BottleNetTypeTable;
import com.veldatra.bottle.db.BottleTypeTable;
import com.veldatra.bottle.db.EmotionDirTable;
import com.veldatra.bottle.db.EmotionTable;
import com.veldatra.bottle.db.LanguageConfigTable;
import com.veldatra.bottle.db.MatchTypeTable;
import com.veldatra.bottle.db.OtherConfigTable;
import com.veldatra.bottle.db.PokeTable;
import com.veldatra.bottle.db.PokeTypesTable;
import com.veldatra.bottle.db.ReportTypeTable;
import com.veldatra.bottle.domain.BottleNetTypeEntry;
import com.veldatra.bottle.domain.BottleTypeEntry;
import com.veldatra.bottle.domain.EmotionTypes;
import com.veldatra.bottle.domain.InitBottleInfo;
import com.veldatra.bottle.domain.LanguageConfig;
import com.veldatra.bottle.domain.MatchTypeEntry;
import com.veldatra.bottle.domain.OtherConfigEntry;
import com.veldatra.bottle.domain.ReportTypes;
import com.veldatra.bottle.ui.HomeActivity;
import com.veldatra.bottle.ui.LoginActivity;
import com.veldatra.bottle.ui.LoginPlatformActivity;
import com.veldatra.bottle.ui.LogoFragment;
import com.veldatra.bottle.util.ActivityManager;
import com.veldatra.bottle.util.AppContext;
import com.veldatra.bottle.util.DeviceUuidFactory;
import com.veldatra.bottle.util.HttpUtils;
import com.veldatra.bottle.util.ServiceUtils;
import com.veldatra.bottle.util.UICore;
import com.veldatra.bottle.util.Utility;
import com.veldatra.bottle.widget.MenuDialog;
import com.rockerhieu.emojicon.FaceConversionUtil;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity whose background work and UI steps talk only through systemHandler messages and the
 * shared ocEntry, login_uid and login_token fields.
 */
public class SplashActivity extends BasicActivity implements View.OnClickListener {

    private Handler systemHandler;
    /**
     * Message codes: new_version and login are the what values on systemHandler, initData is the
     * code handed to UICore.eventTask and received by execute.
     */
    private final int new_version = 1;
    private final int initData = 2;
    private final int login = 3;
    /**
     * Taken from the launching intent's "init" extra; when true the config refresh is not started,
     * so no update prompt or automatic login comes from this screen.
     */
    private boolean init;
    private BottleTypeTable btt;
    private BottleNetTypeTable bntt;
    private OtherConfigTable ot;
    private LanguageConfigTable languageTablet;
    private ReportTypeTable reportTablet;
    /**
     * Set by initBottleData from the downloaded config and read afterwards by initedConfig and the
     * update dialog; stays null if the download or parse fails.
     */
    private OtherConfigEntry ocEntry;
    /**
     * Zero means no saved user; login_token stays null when none was saved.
     */
    private int login_uid;
    String login_token;
    /**
     * Poke version stored before this launch, read in onCreate before initBottleData replaces the
     * stored config, so the old and new values can be compared.
     */
    private String last_poke_version = null;
    MenuDialog newVersionDialog = null;

    ViewPager mPager;
    PageIndicator mIndicator;
    CirclePageFragmentAdapter mAdapter;

    private Button btnHasAccount, btnLoginWithOther;

    public SplashActivity() {
    }

    /**
     * Order matters here: initedConfig reads ocEntry, which only initBottleData sets.
     */
    @Override
    public void execute(int mes, Object obj) {
        switch (mes) {
            case initData:
                // 初始化瓶子配置数据
                initBottleData();
                initedConfig();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppContext.setContext(this);
        setContentView(R.layout.splash);
        btt = new BottleTypeTable();
        bntt = new BottleNetTypeTable();
        ot = new OtherConfigTable();
        if (ot.getBottleOtherConfig() != null) {
            last_poke_version = ot.getBottleOtherConfig().getLast_poke_version();
        }
        languageTablet = new LanguageConfigTable();
        reportTablet = new ReportTypeTable();
        // The handler must exist before the refresh starts, because initedConfig and the dialogs
        // post messages to it.
        registerSystemHandler();
        initViewpageFragment();
        initWidget();

        // 获取经纬度
        networkLocat();

        // 获取唯一标识
        AppContext.getInstance().setDeviceId(DeviceUuidFactory.getDeviceUuid(this));

        UICore.getInstance();

        // Default false, so a plain launch always starts the refresh.
        init = getIntent().getBooleanExtra("init", false);
        if (!init) {
            UICore.eventTask(this, this, initData, "", null);
        }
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
        btnHasAccount = (Button) findViewById(R.id.splash_has_account);
        btnHasAccount.setOnClickListener(this);

        btnLoginWithOther = (Button) findViewById(R.id.splash_login_with_other);
        btnLoginWithOther.setOnClickListener(this);
        
    }

    private void initViewpageFragment() {
        mAdapter = new CirclePageFragmentAdapter(getSupportFragmentManager(), this);
        Bundle bundle0 = new Bundle();
        bundle0.putInt("logo", 0);
        mAdapter.addFragment("", LogoFragment.class, bundle0);
        Bundle bundle1 = new Bundle();
        bundle1.putInt("logo", 1);
        mAdapter.addFragment("", LogoFragment.class, bundle1);
        Bundle bundle2 = new Bundle();
        bundle2.putInt("logo", 2);
        mAdapter.addFragment("", LogoFragment.class, bundle2);
        Bundle bundle3 = new Bundle();
        bundle3.putInt("logo", 3);
        mAdapter.addFragment("", LogoFragment.class, bundle3);
        Bundle bundle4 = new Bundle();
        bundle4.putInt("logo", 4);
        mAdapter.addFragment("", LogoFragment.class, bundle4);
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
    }

    /**
     * Sets the language, loads the saved login into AppContext, then either posts new_version (and
     * stops) or posts login when both a user id and token exist; an update prompt defers the login
     * until the dialog's back key.
     */
    private void initedConfig() {
        try {
            // Maps the locale country to a language code: "CN" gives 1, "TW" gives 2, any other
            // country gives 0, e.g. zh_TW yields 2.
            String country = getResources().getConfiguration().locale.getCountry();
            // 然后判断是属于哪种语言，中文简体，中文繁体还是英文。
            if (country.equals("CN")) {
                AppContext.setLanguage(1);
            } else if (country.equals("TW")) {
                AppContext.setLanguage(2);
            } else {
                // 英文
                AppContext.setLanguage(0);
            }
            SharedPreferences sp = getSharedPreferences("Preferences_userinfo",
                    Context.MODE_APPEND);
            // 读取用户ID,和Token
            login_uid = sp.getInt("login_uid", 0);
            login_token = sp.getString("login_token", null);
            AppContext.getInstance().setLogin_uid(login_uid);
            AppContext.getInstance().setLogin_token(login_token);

            // 检查是否有新版本
            if (ocEntry != null && ocEntry.getLast_android_version() != null) {
                String lastVersion = ocEntry.getLast_android_version();
                String localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                // 服务器最新版本号的double值
                double oldVc = Double.parseDouble(lastVersion);
                // 本地版本号的double值
                double newVc = Double.parseDouble(localVersion);
                if (oldVc > newVc) {
                    Message msg = Message.obtain(systemHandler, new_version, lastVersion);
                    systemHandler.sendMessage(msg);
                    return;
                }
            }
            // Reached when there is no newer version or no server version; both stored values are
            // needed to skip the login screens.
            if (login_uid != 0 && login_token != null) {
                systemHandler.sendEmptyMessage(login);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Handler is created without a Looper, so it binds to the thread running onCreate;
     * messages posted from the refresh work are therefore handled on that thread, where dialogs
     * and activities can be started.
     */
    private void registerSystemHandler() {
        this.systemHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case new_version:
                        // 新版本提示线程。
                        String featureTips = ocEntry.getAndroid_version_feature();
                        String versionNo = (String) msg.obj;
                        MenuDialog.Builder alertBuilder = new MenuDialog.Builder(SplashActivity.this);
                        newVersionDialog = alertBuilder
                                .setTitle(getString(R.string.new_version_tips) + versionNo)
                                .setMessage(featureTips)
                                .setPositiveButton(getString(R.string.public_txt_download),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Uri uri = Uri.parse("https://203.0.113.10/download/mobibottle.apk");
                                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(it);
                                            }
                                        }).create();
                        // Outside touches cannot close the prompt, so the only ways out are the
                        // download button or the back key.
                        newVersionDialog.setCanceledOnTouchOutside(false);
                        newVersionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Back closes the prompt and continues with the same login rule as
                                // initedConfig; download instead opens the package URL in a viewer
                                // and does not log in.
                                if (KeyEvent.KEYCODE_BACK == keyCode) {
                                    newVersionDialog.dismiss();
                                    if (login_uid != 0 && login_token != null) {
                                        systemHandler.sendEmptyMessage(login);
                                    }
                                }
                                // Returning true for every key means the dialog consumes all key
                                // events, not just back.
                                return true;
                            }
                        });
                        newVersionDialog.show();
                        break;
                    case login:
                        // 登陆线程
                        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        };
    }

    /**
     * Fetches the config JSON with a blocking GET and replaces each local table with the server's
     * data; an exception at any step ends the refresh there and is only printed, so tables cleared
     * before that point stay as they are then.
     */
    private void initBottleData() {
        String country = getResources().getConfiguration().locale.getCountry();
        // 然后判断是属于哪种语言，中文简体，中文繁体还是英文。
        if (country.equals("CN")) {
            AppContext.setLanguage(1);
        } else if (country.equals("TW")) {
            AppContext.setLanguage(2);
        } else {
            // 英文
            AppContext.setLanguage(0);
        }
        // The println calls below log elapsed milliseconds for download, parse and each save step.
        long time = System.currentTimeMillis();
        System.out.println("begin>>>>>>>>>>>>>>>>0");
        String url = "https://203.0.113.10/openapi/init_config.json";
        url += "?sitekey=YOUR_SITE_KEY";
        url += "&clitype=2";
        // The language code chosen above is sent so the server can return localized config.
        url += "&language=" + AppContext.language;
        try {
            // httpget 方式
            String json_result = HttpUtils.doGet(url);
            long time1 = System.currentTimeMillis();
            System.out.println("got data by http get>>>>>>>>>>>>>>>>" + (time1 - time));
            String jsonStr = json_result;
            ServiceUtils.dout(jsonStr);
            Gson gson = new Gson();
            InitBottleInfo initBottleInfo = gson.fromJson(jsonStr, InitBottleInfo.class);
            long time2 = System.currentTimeMillis();
            System.out.println("parse json data>>>>>>>>>>>>>>>>" + (time2 - time1));

            // A null result from Gson, such as for an empty response body, skips every table
            // update.
            if (null != initBottleInfo) {
                // 初始化各种类型的瓶子
                List<BottleTypeEntry> list1 = initBottleInfo.getBttypes_list();
                // Each table is cleared before saving so the stored rows match the latest response
                // exactly.
                btt.clearTable();
                btt.saveBottleType(list1);
                long time3 = System.currentTimeMillis();
                System.out.println("save bottle type>>>>>>>>>>>>>>>>" + (time3 - time1));
                // 初始化Net类型的瓶子
                bntt.clearTalbe();
                List<BottleNetTypeEntry> list2 = initBottleInfo.getNettypes_list();
                for (BottleNetTypeEntry bne : list2) {
                    bntt.saveBottleNetType(bne);
                }
                long time4 = System.currentTimeMillis();
                System.out.println("save bottle net type>>>>>>>>>>>>>>>>" + (time4 - time3));
                // 初始化配置项
                ocEntry = initBottleInfo.getOther_config();
                ot.clearTable();
                ot.saveBottleOtherConfig(ocEntry);
                LanguageConfig languageEntry = initBottleInfo.getLanguage_config();
                languageTablet.clearTable();
                languageTablet.saveBottleLanguageConfig(languageEntry);
                reportTablet.clearTalbe();
                List<ReportTypes> list4 = initBottleInfo.getReporttypes_list();
                for (ReportTypes rt : list4) {
                    reportTablet.saveReportType(rt);
                }
                long time5 = System.currentTimeMillis();
                System.out.println("total time>>>>>>>>>>>>>>>>" + (time5 - time));
                // 初始化表情数据
                EmotionDirTable emotypesTb = new EmotionDirTable();
                EmotionTable emotionTb = new EmotionTable();
                // 初始化表情目录
                emotypesTb.clearTalbe();
                emotionTb.clearTalbe();
                List<EmotionTypes> list5 = initBottleInfo.getEmotypes_list();
                for (EmotionTypes et : list5) {
                    // 初始化表情目录数据
                    emotypesTb.saveEmotionType(et);
                }
                // 初始化各个表情文件夹下小表情的信息
                initEmotionData();
                // 初始化匹配类型
                final MatchTypeTable matchTypeTB = new MatchTypeTable();
                // Match types are only replaced when the response has a non-empty list, so a
                // missing or empty list keeps the stored ones.
                if (initBottleInfo.getMatchtypes_list() != null
                        && initBottleInfo.getMatchtypes_list().size() > 0) {
                    matchTypeTB.clearTalbe();
                    for (MatchTypeEntry me : initBottleInfo.getMatchtypes_list()) {
                        matchTypeTB.saveMatchType(me);
                    }
                }
                // When Utility.compareTime returns true for the old and new poke versions, both
                // poke tables are emptied; nothing is reloaded into them here.
                if (Utility.compareTime(last_poke_version,
                        ocEntry.getLast_poke_version())) {
                    // 初始化戳戳箱数据
                    PokeTable pokeTab = new PokeTable();
                    pokeTab.clearTalbe();
                    PokeTypesTable pokeTypeTab = new PokeTypesTable();
                    pokeTypeTab.clearTalbe();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化本地表情数据。
     */
    public void initEmotionData() {
        FaceConversionUtil.getInstace().getFileText(this);
    }

    /**
     * 返回键弹出退出提示
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitTips();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    /**
     * 退出确认对话框
     */
    private void showExitTips() {
        final MenuDialog menuDialog = new MenuDialog.Builder(this)
                .setTitle(R.string.logout_home)
                .setPositiveButton(getString(R.string.confirm_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Closes all activities tracked by ActivityManager, then ends the
                                // process itself.
                                ActivityManager.finishAll();
                                // 完全退出应用，结束该进程
                                int pid = android.os.Process.myPid();
                                android.os.Process.killProcess(pid);
                                System.exit(0);
                            }
                        })
                .setNegativeButton(getString(R.string.confirm_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
        // Unlike the update prompt, this dialog can be dismissed by touching outside it.
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The account login needs a network connection and shows a toast without one; the
        // other-platform login opens with no check.
        if (v == btnHasAccount) {
            // 检查网络连接
            if (!ServiceUtils.isConnectInternet(SplashActivity.this)) {
                Toast.makeText(SplashActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                this.startActivity(intent);
            }
        } else if (v == btnLoginWithOther) {
            Intent intent = new Intent(this, LoginPlatformActivity.class);
            this.startActivity(intent);
        }

    }

    /**
     * Pager adapter built from a list of fragment class and argument pairs; list order is page
     * order, so the five logo pages appear as added, 0 through 4.
     */
    public static class CirclePageFragmentAdapter extends FragmentPagerAdapter {
        private final ArrayList<FragmentInfo> fragments = new ArrayList<CirclePageFragmentAdapter.FragmentInfo>();
        private Context mContext;

        public CirclePageFragmentAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        /**
         * Only records the class and arguments; no fragment is created until the pager asks for
         * that position.
         */
        public void addFragment(final String tag, final Class<?> clss, final Bundle args) {
            FragmentInfo info = new FragmentInfo(tag, clss, args);
            fragments.add(info);
        }

        @Override
        public Fragment getItem(int position) {
            FragmentInfo info = fragments.get(position);
            // Creates a new fragment instance by class name with the stored Bundle as its
            // arguments, so LogoFragment receives its "logo" index this way.
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        protected static final class FragmentInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            protected FragmentInfo(final String _tag, final Class<?> _class, final Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }
    }

    @Override
    public void sysMesPositiveButtonEvent(int what) {
        Uri uri = Uri.parse("https://203.0.113.10");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(it);
    }

    @Override
    public void sysMesNegativeButtonEvent(int what) {
        // Uses the values initedConfig stored in AppContext, so it only logs in once a saved user
        // and token were found.
        if (AppContext.getInstance().getLogin_uid() != 0
                && AppContext.getInstance().getLogin_token() != null) {
            systemHandler.sendEmptyMessage(login);
        }
    }
}
