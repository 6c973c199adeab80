/*
 * Shows the user's profile screen: name, avatar and rows that lead to other screens. Login state
 * comes from ShareUtils.getToken(); an empty token means logged out, which disables
 * pull-to-refresh and shows a login prompt. getData() fetches user info on a ThreadPoolManager
 * thread and returns to the UI thread to stop the spinner. It then caches the profile in
 * ShareUtils and updates the views. The "login"/"loginOut" broadcasts and result codes 105/107
 * from child screens switch between the two states, and onClick guards most personal entries
 * behind the same token check.
 */
package net.bellevik.www.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.leo.magic.screen.ScreenAspect;

import com.google.gson.Gson;

import net.bellevik.www.R;
import net.bellevik.www.bean.UserInfoBean;
import net.bellevik.www.glide.GlideApp;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.StatusBarUtil;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.view.CircularImage;
import net.bellevik.www.widget.HeadLayout;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
    private HeadLayout mMainHead;
    private CircularImage mHeadIv;
    private TextView mNameTv, mScoreTv;
    /**
     * Entry rows from the layout; each one wired in initView gets this activity as its click
     * listener, and onClick dispatches on the view id.
     */
    private LinearLayout llUser, mSignLl, mHistoryLl, mCollectionLl, mPriseLl, mCommentLl, mFeedLl, mGovernmentLl, mSendLl, mMessageLl, mActivityLl, mSetLl,llCon,ll_pro,llPrivate,llReport;
    /**
     * Pull-to-refresh container; enabled only while logged in, and its spinner also serves as the
     * loading indicator for getData().
     */
    private SwipeRefreshLayout sw_main;

    @Override
    @ScreenAspect.KtScreenChange(true)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_layout);
        StatusBarUtil.setTranslucentForImageView(this, 0, null);
        // The receiver is registered before the views are looked up and unregistered in onDestroy;
        // its handlers use sw_main, mNameTv and mHeadIv.
        registerBroadcast();
        initView();
        initData();

    }

    /**
     * Sets the starting state from the stored token. Logged out shows the login prompt with
     * refresh disabled. Logged in shows the cached name at once, then fetches fresh data that may
     * overwrite it.
     */
    protected void initData() {
        if (TextUtils.isEmpty(ShareUtils.getToken())) {
            sw_main.setEnabled(false);
            mNameTv.setText("立即登录");
        } else {
            sw_main.setEnabled(true);
            mNameTv.setText(ShareUtils.getMemberName());
            getData();
        }
    }

    private void initView() {
        sw_main = findViewById(R.id.sw_main);
        mMainHead = findViewById(R.id.head_main);
        mHeadIv = findViewById(R.id.iv_head);
        mNameTv = findViewById(R.id.tv_name);
        mScoreTv = findViewById(R.id.tv_score);
        llUser = findViewById(R.id.ll_user);
        mSignLl = findViewById(R.id.ll_sign);
        mSignLl.setOnClickListener(this);
        mHistoryLl = findViewById(R.id.ll_history);
        mHistoryLl.setOnClickListener(this);
        mCollectionLl = findViewById(R.id.ll_collection);
        mCollectionLl.setOnClickListener(this);
        mPriseLl = findViewById(R.id.ll_prise);
        mPriseLl.setOnClickListener(this);
        mCommentLl = findViewById(R.id.ll_comment);
        mCommentLl.setOnClickListener(this);
        mFeedLl = findViewById(R.id.ll_feed);
        mFeedLl.setOnClickListener(this);
        mSendLl = findViewById(R.id.ll_send);
        mSendLl.setOnClickListener(this);
        mGovernmentLl = findViewById(R.id.ll_government);
        mGovernmentLl.setOnClickListener(this);
        mMessageLl = findViewById(R.id.ll_message);
        mMessageLl.setOnClickListener(this);
        mActivityLl = findViewById(R.id.ll_activity);
        mActivityLl.setOnClickListener(this);
        mSetLl = findViewById(R.id.ll_set);
        llCon = findViewById(R.id.ll_con);
        ll_pro = findViewById(R.id.ll_pro);
        llPrivate = findViewById(R.id.ll_private);
        llReport = findViewById(R.id.ll_report);
        mSetLl.setOnClickListener(this);
        sw_main.setColorSchemeResources(R.color.main);
        sw_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        llUser.setOnClickListener(this);
        // The head layout receives this activity as its click listener through ivClick, so its
        // clicks also arrive in onClick.
        mMainHead.ivClick(this);
        llCon.setOnClickListener(this);
        ll_pro.setOnClickListener(this);
        llPrivate.setOnClickListener(this);
        llReport.setOnClickListener(this);
    }

    /**
     * Keeps the screen in step with login changes made elsewhere: "login" re-enables refresh and
     * reloads the profile, and "loginOut" restores the prompt and the default avatar. Other
     * actions are ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "login":
                        sw_main.setEnabled(true);
                        getData();
                        break;
                    case "loginOut":
                        mNameTv.setText("立即登录");
                        sw_main.setEnabled(false);
                        GlideApp.with(PersonalActivity.this).load(R.drawable.head_icon).into(mHeadIv);
                        break;
                }

            }
        }
    };

    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginOut");
        intentFilter.addAction("login");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * MyOkhttp.get returns the response body as a String, so it blocks until done and runs on a
     * pool thread; everything that touches views is posted back with runOnUiThread.
     */
    private void getData() {
        sw_main.setRefreshing(true);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String response = MyOkhttp.get(Contast.getUserInfo);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped before the response is checked, so it stops on
                        // success, failure and empty results alike.
                        sw_main.setRefreshing(false);
                        DataUtils.checkData(response, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String json, String msg) {
                                // Fields are copied only when data is present, so a null data
                                // leaves both the screen and the cache unchanged.
                                UserInfoBean userInfoBean = new Gson().fromJson(json, UserInfoBean.class);
                                if (userInfoBean.data != null) {
                                    // The profile is cached in ShareUtils so initData and other
                                    // screens can show it without a new request; id is turned into
                                    // a string by concatenation with "".
                                    ShareUtils.setMemberName(userInfoBean.data.nickName);
                                    ShareUtils.setSex(userInfoBean.data.sex);
                                    ShareUtils.setPhone(userInfoBean.data.mobile);
                                    ShareUtils.setAvatar(userInfoBean.data.avatar);
                                    ShareUtils.setRealName(userInfoBean.data.realName);
                                    ShareUtils.setUserId(userInfoBean.data.id + "");
                                    mNameTv.setText(userInfoBean.data.nickName);
                                    ImageUtils.loadImageNoBlack(PersonalActivity.this, userInfoBean.data.avatar, mHeadIv);
                                }
                            }

                            @Override
                            public void fail(String message) {
                                // Failures only show the message; the name and avatar already on
                                // screen stay.
                                ToastUtils.toast(message);
                            }

                            @Override
                            public void nul() {

                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each login-only entry sends a logged-out user to LoginActivity and returns instead of
        // opening its target. Entries without that check open for everyone, and ll_sign and
        // ll_send do nothing.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_sign:
                break;
            case R.id.ll_history:
                startActivity(new Intent(this, LocalHistoryActivity.class));
                break;
            case R.id.ll_collection:
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                // Collections, likes and comments share HistoryActivity and differ only in the
                // page extra: 0, 1 or 2.
                startActivity(new Intent(this, HistoryActivity.class).putExtra("page", 0));
                break;
            case R.id.ll_prise:
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, HistoryActivity.class).putExtra("page", 1));
                break;
            case R.id.ll_comment:
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, HistoryActivity.class).putExtra("page", 2));
                break;
            case R.id.ll_feed:
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, FeedActivity.class));
                break;
            case R.id.ll_send:
                break;
            case R.id.ll_government:
                // Uses the stored petition URL when there is one and falls back to
                // Contast.messageUrl when it is empty.
                startActivity(new Intent(this, SetWebViewActivity.class).putExtra("title", "我的问政").putExtra("url", TextUtils.isEmpty(ShareUtils.getMyPetitionUrl()) ? Contast.messageUrl : ShareUtils.getMyPetitionUrl()));

                break;
            case R.id.ll_message:
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, MyInviteCodeActivity.class));
                break;
            case R.id.ll_activity:
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivity(new Intent(this, MyActivityActivity.class));
                break;
            case R.id.ll_set:
                // Request codes 106 here and 104 for the user screen are passed, but
                // onActivityResult reacts only to the result code.
                startActivityForResult(new Intent(this, SetActivity.class), 106);
                break;
            case R.id.ll_user:
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }
                startActivityForResult(new Intent(this, UserEditActivity.class), 104);
                break;
            case R.id.ll_con:
                startActivity(new Intent(this,SetWebViewActivity.class).putExtra("title","联系我们").putExtra("url","http://cms.news.example/source/app/app_ashow.aspx?id=148467"));
                break;
            case R.id.ll_pro:
                startActivity(new Intent(this,UserProtocolActivity.class));
                break;
            case R.id.ll_private:
                startActivity(new Intent(this,SetWebViewActivity.class).putExtra("title","隐私政策").putExtra("url","http://cms.news.example/source/app/app_ashow.aspx?id=148473"));
                break;
            case R.id.ll_report:
                startActivity(new Intent(this,SetWebViewActivity.class).putExtra("title","举报中心").putExtra("url","http://12377.cn"));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts on the result code alone, whatever the request code. 105 reloads the profile, and
        // 107 shows the logged-out state the same way the loginOut broadcast does. Other codes
        // change nothing.
        if (resultCode == 105) {
            getData();
        } else if (resultCode == 107) {
            mNameTv.setText("立即登录");
            sw_main.setEnabled(false);
            GlideApp.with(this).load(R.drawable.head_icon).into(mHeadIv);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
