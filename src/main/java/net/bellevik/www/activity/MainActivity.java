/*
 * Hosts the app's five-tab home screen: a pager of fragments with swiping turned off, whose page
 * is chosen by bottom-bar clicks, OpenInstall wake-up data and toPublish, while changePosition
 * keeps the tab icons in step. On creation it fetches remote config into ShareUtils, builds the
 * views and pager, and registers a receiver for login broadcasts; a login broadcast reloads user
 * info, uploads the push registration id and notifies the publish page. Network calls run on
 * ThreadPoolManager workers, and results that touch views or toasts are posted back with
 * runOnUiThread. Back presses go first to the video player, then to any web view passed to
 * setWebView, and otherwise need a quick second press to leave.
 */
package net.bellevik.www.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPluginPlatformInterface;
import cn.jzvd.JZVideoPlayerStandard;

import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.bellevik.www.R;
import net.bellevik.www.bean.ConfigBean;
import net.bellevik.www.bean.TokenBean;
import net.bellevik.www.bean.UserInfoBean;
import net.bellevik.www.fragment.DynamicPage;
import net.bellevik.www.fragment.FxPage;
import net.bellevik.www.fragment.LocationPage;
import net.bellevik.www.fragment.LongServicePage;
import net.bellevik.www.fragment.SpecialPage;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.StatusBarUtil;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.view.CbWebView;
import net.bellevik.www.widget.CostomViewPager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import skin.support.widget.SkinCompatSupportable;

public class MainActivity extends BaseActivity implements View.OnClickListener, SkinCompatSupportable {

    private CostomViewPager vpMain;
    private LinearLayout llBottom;
    private CbWebView webView;
    public static boolean isRun = true;
    /**
     * Handles OpenInstall wake-up data by reading an optional jumpFlag from the JSON payload and
     * switching to that tab. Any value outside 0..4 falls back to tab 0, so a payload of
     * {"jumpFlag":7} opens the first page. A missing or empty payload leaves the current tab
     * alone. Malformed JSON is only logged.
     */
    AppWakeUpAdapter wakeUpAdapter = new AppWakeUpAdapter() {
        @Override
        public void onWakeUp(AppData appData) {
            Log.d("OpenInstall", "getWakeUp : wakeupData = " + appData.toString());
            String channelCode = appData.getChannel();
            String bindData = appData.getData();
            if (!TextUtils.isEmpty(bindData)) {
                try {
                    JSONObject jsonObject = new JSONObject(bindData);
                    int jumpFlag = jsonObject.optInt("jumpFlag", 0);
                    if (jumpFlag < 0 || jumpFlag > 4) {
                        jumpFlag = 0;
                    }
                    // The adapter is set in initView; this check keeps a wake-up that arrives
                    // before then from switching pages on an empty pager.
                    if (vpMain.getAdapter() != null) {
                        vpMain.setCurrentItem(jumpFlag, false);
                        changePosition(jumpFlag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private ImageView ivNews;
    private ImageView ivLocation;
    private ImageView ivPublish;
    private ImageView ivGove;
    private ImageView ivService;
    private ImageView ivDiscover;
    /**
     * Registered in onCreate and removed in onDestroy. On "login" it refreshes the stored profile,
     * uploads the device token and notifies the publish page through a synthetic result with
     * request and result code 111, then reports the registration to OpenInstall.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "login":
                        getData();
                        uploadIds();
                        if (vpMain.getAdapter() != null) {
                            // Index 2 must stay the DynamicPage slot in MyAdapter, or this cast
                            // fails. getItem returns the instance held in the adapter's list
                            // rather than building a new fragment.
                            DynamicPage dynamicPage = (DynamicPage) ((FragmentPagerAdapter) vpMain.getAdapter()).getItem(2);
                            dynamicPage.onActivityResult(111, 111, null);
                        }
                        OpenInstall.reportRegister();
                        break;
                    case "loginOut":
                        break;
                }
            }
        }
    };
    private JPluginPlatformInterface jPluginPlatformInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        // Runs in the background; the URLs it stores in ShareUtils become available only after the
        // request returns, not when onCreate finishes.
        getConfig();
        initView();
        registerBroadcast();
        OpenInstall.getInstall(new AppInstallAdapter() {

            @Override
            public void onInstall(@NonNull AppData appData) {
                Log.d("OpenInstall", "getInstall : installData = " + appData.toString());
                String channelCode = appData.getChannel();
                String bindData = appData.getData();
            }
        });
        // Created here so that onStart, which runs after onCreate, can forward to it without a
        // null check.
        jPluginPlatformInterface = new JPluginPlatformInterface(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        jPluginPlatformInterface.onStart(this);
    }

    @Override
    protected void onStop(){
        super.onStop();
        jPluginPlatformInterface.onStop(this);
    }

    private void getOpenData() {
        // Called at the end of initView, after the adapter exists, so wake-up data carried by the
        // launch intent can switch tabs straight away.
        OpenInstall.getWakeUp(getIntent(), wakeUpAdapter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Wake-up data from later intents is handled only once the pager has its adapter.
        if (vpMain.getAdapter() != null) {
            OpenInstall.getWakeUp(intent, wakeUpAdapter);
        }
    }

    /**
     * Selects the publish tab in code and, like a tap on that tab, forces the video player to stay
     * in portrait for both normal and full-screen playback.
     */
    public void toPublish(){
        vpMain.setCurrentItem(2, false);
        changePosition(2);
        // These orientation fields are static on the player class, so they keep their values
        // across tabs until the news tab or initView sets full-screen back to landscape.
        JZVideoPlayerStandard.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        JZVideoPlayerStandard.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    private void getConfig() {
        // The HTTP GET runs on a pool thread. Parsing and storing the result are posted to the UI
        // thread, and the fail and empty cases are ignored.
        ThreadPoolManager.getInstance().execute(() -> {
            String data = MyOkhttp.get(Contast.config);
            runOnUiThread(() -> DataUtils.checkData(data, new DataUtils.CheckDataListener() {
                @Override
                public void success(String json, String msg) {
                    ConfigBean configBean = new Gson().fromJson(json, ConfigBean.class);
                    if (configBean != null && configBean.getData() != null) {
                        ConfigBean.DataBean dataBean = configBean.getData();
                        ShareUtils.setPetitionUrl(dataBean.getPetitionUrl());
                        ShareUtils.setServicesUrl(dataBean.getServicesUrl());
                        ShareUtils.setDiscoveryUrl(dataBean.getDiscoveryUrl());
                        ShareUtils.setMyPetitionUrl(dataBean.getMyPetitionUrl());
                    }
                }

                @Override
                public void fail(String msg) {

                }

                @Override
                public void nul() {

                }
            }));
        });
    }

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginOut");
        intentFilter.addAction("login");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the activity and
        // firing after the views are gone.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
        wakeUpAdapter = null;
    }

    private void uploadIds() {
        // With no stored device token there is nothing to upload, so no request is sent.
        if (TextUtils.isEmpty(ShareUtils.getDeviceToken())) {
            return;
        }

        ThreadPoolManager.getInstance().execute(() -> {
            FormBody.Builder build = HttpUtils.getBuild().add("registrationId", ShareUtils.getDeviceToken());

            String post = MyOkhttp.put(Contast.uploadRegID, build.build());
            // The response is checked on the worker thread, not posted to the UI thread; that
            // works only while all three callbacks stay free of view work.
            DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                @Override
                public void success(String json, String msg) {

                }

                @Override
                public void fail(String msg) {

                }

                @Override
                public void nul() {

                }
            });
        });
    }

    private void getData() {
        ThreadPoolManager.getInstance().execute(() -> {
            // Fetches the logged-in user's profile. On success it copies name, sex, phone, avatar,
            // real name and id into ShareUtils; on failure it toasts the server message.
            String data = MyOkhttp.get(Contast.getUserInfo);
            runOnUiThread(() -> DataUtils.checkData(data, new DataUtils.CheckDataListener() {
                @Override
                public void success(String json, String msg) {
                    UserInfoBean userInfoBean = new Gson().fromJson(json, UserInfoBean.class);
                    // A success response without a data object changes nothing stored.
                    if (userInfoBean.data != null) {
                        ShareUtils.setMemberName(userInfoBean.data.nickName);
                        ShareUtils.setSex(userInfoBean.data.sex);
                        ShareUtils.setPhone(userInfoBean.data.mobile);
                        ShareUtils.setAvatar(userInfoBean.data.avatar);
                        ShareUtils.setRealName(userInfoBean.data.realName);
                        ShareUtils.setUserId(userInfoBean.data.id+"");
                    }
                }

                @Override
                public void fail(String msg) {
                    ToastUtils.toast(msg);
                }

                @Override
                public void nul() {

                }
            }));
        });
    }

    private void initView() {
        vpMain = findViewById(R.id.vp_home);
        findViewById(R.id.ll_news).setOnClickListener(this);
        ivNews = findViewById(R.id.iv_news);

        findViewById(R.id.ll_location).setOnClickListener(this);
        ivLocation = findViewById(R.id.iv_location);

        findViewById(R.id.ll_publish).setOnClickListener(this);
        ivPublish = findViewById(R.id.iv_publish);

        findViewById(R.id.ll_government).setOnClickListener(this);
        ivGove = findViewById(R.id.iv_gove);

        findViewById(R.id.ll_service).setOnClickListener(this);
        ivService = findViewById(R.id.iv_service);

        findViewById(R.id.ll_discover).setOnClickListener(this);
        ivDiscover = findViewById(R.id.iv_discover);

        vpMain.setAdapter(new MyAdapter(getSupportFragmentManager()));
        // A limit of 4 with five pages keeps every fragment attached, so switching tabs never
        // rebuilds a page and loses its state.
        vpMain.setOffscreenPageLimit(4);

        // Marks the first tab as selected to match the pager's initial page 0, since
        // onPageSelected does not fire for the starting page.
        ivNews.setSelected(true);
        vpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                changePosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Swiping is turned off, so pages change only through the tab bar, toPublish or wake-up
        // data.
        vpMain.setNoScroll(true);
        // Default video orientations: full screen in landscape, normal playback in portrait. The
        // news tab restores these; the publish tab overrides them.
        JZVideoPlayerStandard.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        JZVideoPlayerStandard.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        llBottom = findViewById(R.id.ll_bottom);
        getOpenData();
    }

    /**
     * Sets exactly one of the tab icons as selected for pager positions 0 to 4 (news, location,
     * publish, government, discover). Any other value changes nothing.
     */
    private void changePosition(int position) {
        switch (position) {
            case 0:
                ivNews.setSelected(true);
                ivLocation.setSelected(false);
                ivPublish.setSelected(false);
                ivGove.setSelected(false);
                ivDiscover.setSelected(false);
                break;
            case 1:
                ivNews.setSelected(false);
                ivLocation.setSelected(true);
                ivPublish.setSelected(false);
                ivGove.setSelected(false);
                ivDiscover.setSelected(false);
                break;
            case 2:
                ivNews.setSelected(false);
                ivLocation.setSelected(false);
                ivPublish.setSelected(true);
                ivGove.setSelected(false);
                ivDiscover.setSelected(false);
                break;
            case 3:
                ivNews.setSelected(false);
                ivLocation.setSelected(false);
                ivPublish.setSelected(false);
                ivGove.setSelected(true);
                ivDiscover.setSelected(false);
                break;
            case 4:
                ivNews.setSelected(false);
                ivLocation.setSelected(false);
                ivPublish.setSelected(false);
                ivGove.setSelected(false);
                ivDiscover.setSelected(true);
                break;
        }
    }

    /**
     * Posts to the token endpoint on a pool thread and stores the returned token in ShareUtils,
     * but only when the response has a non-empty token.
     */
    private static void refreshToken() {
        ThreadPoolManager.getInstance().execute(() -> {
            String post = MyOkhttp.post(Contast.refreshToken);

            DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                @Override
                public void success(String json, String msg) {
                    TokenBean tokenBean = new Gson().fromJson(json, TokenBean.class);
                    if (tokenBean.data != null && !TextUtils.isEmpty(tokenBean.data.token)) {
                        ShareUtils.setToken(tokenBean.data.token);
                    }
                }

                @Override
                public void fail(String msg) {

                }

                @Override
                public void nul() {

                }
            });
        });
    }


    @Override
    public void onClick(View v) {
        // Each tab sets the pager page without animation and then calls changePosition directly,
        // keeping the icon state in step with the page that was chosen.
        switch (v.getId()) {
            case R.id.ll_location:
                vpMain.setCurrentItem(1, false);
                changePosition(1);
                break;
            case R.id.ll_news:
                vpMain.setCurrentItem(0, false);
                changePosition(0);
                // Leaving the publish tab for news restores landscape full-screen video.
                JZVideoPlayerStandard.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                JZVideoPlayerStandard.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case R.id.ll_publish:
                vpMain.setCurrentItem(2, false);
                changePosition(2);
                JZVideoPlayerStandard.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                JZVideoPlayerStandard.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case R.id.ll_government:
                vpMain.setCurrentItem(3, false);
                changePosition(3);
                break;
            case R.id.ll_discover:
                vpMain.setCurrentItem(4, false);
                changePosition(4);
                break;
        }
    }

    /**
     * The web view registered here takes back presses first, so a page can step back through its
     * own history before the activity tries to exit.
     */
    public void setWebView(CbWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onBackPressed() {
        // A full-screen video consumes the back press before anything else is checked.
        if (JZVideoPlayerStandard.backPress()) {
            return;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        // Exit only when back is pressed twice within two seconds
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        // mHits keeps the times of the last two presses, with the newest last. If presses come at
        // 50000 and 51200 ms, the array becomes [50000, 51200]; the gap is 1200 ms, within 2000,
        // so the activity closes. A lone press after a long pause only shows the hint toast.
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (SystemClock.uptimeMillis() - mHits[0] <= 2000) {
            // The pending hint toast is cancelled so it does not stay on screen after the activity
            // has closed.
            if (ToastUtils.getmToast() != null) {
                ToastUtils.getmToast().cancel();
            }
            super.onBackPressed();
        } else {
            ToastUtils.toast("再按一次退出~");
        }
    }

    long[] mHits = new long[2];

    /**
     * Builds the five tab fragments once, in an order that tab indices, changePosition and the
     * getItem(2) casts depend on. getItem returns these stored instances rather than new ones.
     */
    static class MyAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList;

        public MyAdapter(@NonNull FragmentManager fm) {
            super(fm);
            fragmentList = new ArrayList<>();
            fragmentList.add(new SpecialPage());
            fragmentList.add(new LocationPage());
            fragmentList.add(new DynamicPage());
            fragmentList.add(new LongServicePage());
            fragmentList.add(new FxPage());
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    private static final int REQUEST_PERMISSION_GALLERY = 102;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only gallery results with RESULT_OK are forwarded, and only to the publish page at index
        // 2; the activity's own handling still runs afterwards.
        if (requestCode == REQUEST_PERMISSION_GALLERY && resultCode == RESULT_OK) {
            if (vpMain.getAdapter() != null) {
                ((FragmentPagerAdapter) vpMain.getAdapter()).getItem(2).onActivityResult(requestCode, resultCode, data);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void applySkin() {

    }
}
