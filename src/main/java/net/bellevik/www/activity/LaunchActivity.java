/*
 * Runs the splash screen: onCreate starts two background fetches, one for a launch advert and one
 * for the server-chosen skin, and each parses its JSON on the UI thread. The advert branch
 * schedules toStart on handler after the ad's duration, or after 3000 ms with a bundled image when
 * there is no ad; toStart opens StartActivity and finishes. Taps on the ad or the skip text cancel
 * the pending toStart before navigating, and onDestroy cancels it too, so it cannot fire once the
 * activity is gone.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import net.bellevik.www.R;
import net.bellevik.www.bean.AdLaunchBean;
import net.bellevik.www.bean.DynamicTopicBean;
import net.bellevik.www.glide.GlideApp;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.StatusBarUtil;
import net.bellevik.www.utils.ThreadPoolManager;

import skin.support.SkinCompatManager;
import skin.support.utils.SkinPreference;

/**
 * 启动页
 */

public class LaunchActivity extends BaseActivity {

    private ImageView ivMain;
    private TextView tvJump;
    /**
     * Created during construction on the main thread, so the toStart posted here runs on the UI
     * thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_layout);

        StatusBarUtil.setTranslucentForCoordinatorLayout(this, 0);
        StatusBarUtil.setLightMode(this);
        initView();
        getPic();
        getSkinSet();
    }

    private void getSkinSet() {
        ThreadPoolManager.getInstance().execute(() -> {
            String skinSet = MyOkhttp.get(Contast.dynamicTopic);

            runOnUiThread(() -> {
                // A null bean or a missing or empty currentTheme falls back to the red skin
                // through toDefault.
                DynamicTopicBean dynamicTopicBean = new Gson().fromJson(skinSet, DynamicTopicBean.class);
                if (dynamicTopicBean == null || dynamicTopicBean.currentTheme == null) {
                    toDefault();
                    return;
                }

                if (TextUtils.isEmpty(dynamicTopicBean.currentTheme.currentTheme)) {
                    toDefault();
                    return;
                }

                String currentTheme = dynamicTopicBean.currentTheme.currentTheme;
                // themeRed, themeWhite and any unknown name all map to the red skin; blue and gray
                // load their built-in skin only when it is not already active, so the current skin
                // is not reloaded.
                switch (currentTheme) {
                    case "themeRed":
                        toDefault();
                        break;
                    case "themeWhite":
                        toDefault();
                        break;
                    case "themeBlue":
                        if (!SkinPreference.getInstance().getSkinName().equals("blue")) {
                            SkinCompatManager.getInstance().loadSkin("blue", SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN);
                        }
                        break;
                    case "themeGray":
                        if (!SkinPreference.getInstance().getSkinName().equals("gray")) {
                            SkinCompatManager.getInstance().loadSkin("gray", SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN);
                        }
                        break;
                    default:
                        toDefault();
                        break;
                }
            });
        });

    }

    public void toDefault() {
        // loadSkin runs only when red is not already the active skin.
        if (!SkinPreference.getInstance().getSkinName().equals("red")) {
            SkinCompatManager.getInstance().loadSkin("red", SkinCompatManager.SKIN_LOADER_STRATEGY_BUILD_IN);
        }
    }


    private void getPic() {

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                //获取广告链接
                String post = MyOkhttp.get(Contast.launchPic);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty response shows the bundled launch2 image and moves on after
                        // 3000 ms.
                        if (TextUtils.isEmpty(post)) {
                            ivMain.setBackgroundResource(R.drawable.launch2);
                            toMian(3000);
                            return;
                        }

                        AdLaunchBean bean = new Gson().fromJson(post, AdLaunchBean.class);
                        if (bean == null || TextUtils.isEmpty(bean.adurl)) {
                            ivMain.setBackgroundResource(R.drawable.launch2);
                            toMian(3000);
                        } else {
                            // Memory and disk caching are both skipped, so each launch fetches the
                            // advert image fresh from bean.adurl.
                            GlideApp.with(LaunchActivity.this)
                                    .load(bean.adurl)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(ivMain);
                            // The ad's own duration sets the delay, in milliseconds as postDelayed
                            // expects.
                            toMian(bean.duration);
                            // A tap on an ad with no link does nothing and lets the timer run;
                            // with a link, the timer is cancelled first so StartActivity is not
                            // opened twice.
                            ivMain.setOnClickListener(v -> {
                                if (TextUtils.isEmpty(bean.link)) {
                                    return;
                                }

                                handler.removeCallbacks(toStart);
                                // StartActivity is started beneath the web page, so leaving the
                                // web page returns to it rather than to the finished splash.
                                startActivity(new Intent(LaunchActivity.this, StartActivity.class));
                                startActivity(new Intent(LaunchActivity.this, FwWebViewActivity.class)
                                        .putExtra("url", bean.link)
                                        .putExtra("title", bean.title)
                                );
                                finish();
                            });

                            // The skip text is wired up only when an ad is shown; it cancels the
                            // timer and goes straight to StartActivity.
                            tvJump.setOnClickListener(v -> {
                                handler.removeCallbacks(toStart);
                                startActivity(new Intent(LaunchActivity.this, StartActivity.class));
                                finish();
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * toStart stays queued on handler until it runs or removeCallbacks drops it.
     */
    private void toMian(long duration) {
        handler.postDelayed(toStart, duration);
    }

    Runnable toStart = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(LaunchActivity.this, StartActivity.class));
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a still-pending toStart so it cannot start StartActivity after this activity is
        // destroyed, for example when the user leaves during the countdown.
        handler.removeCallbacks(toStart);
    }

    private void initView() {
        ivMain = findViewById(R.id.iv_main);
        tvJump = findViewById(R.id.tv_jump);

    }
}
