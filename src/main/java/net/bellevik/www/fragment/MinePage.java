/*
 * Shows the account tab, whose look depends on whether ShareUtils holds a login token: without
 * one, pull-to-refresh is off and the name label shows a login prompt; with one, the saved member
 * name is shown and fresh profile data is fetched. getData runs the blocking request on a pool
 * thread, then parses, stores and shows the result on the UI thread. The "login" and "loginOut"
 * broadcasts, and result codes from screens started for a result, lead to the same refresh or
 * reset. A single click handler routes every menu row, and most rows send users without a token to
 * LoginActivity first.
 */
package net.bellevik.www.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import net.bellevik.www.R;
import net.bellevik.www.activity.FeedActivity;
import net.bellevik.www.activity.HistoryActivity;
import net.bellevik.www.activity.LocalHistoryActivity;
import net.bellevik.www.activity.LoginActivity;
import net.bellevik.www.activity.MyActivityActivity;
import net.bellevik.www.activity.SetActivity;
import net.bellevik.www.activity.UserEditActivity;
import net.bellevik.www.activity.WebViewActivity;
import net.bellevik.www.bean.UserInfoBean;
import net.bellevik.www.glide.GlideApp;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.view.CircularImage;
import net.bellevik.www.widget.HeadLayout;

public class MinePage extends BaseFragment implements View.OnClickListener {
    /**
     * Pull-to-refresh container, enabled only while a token is held; the first-visible hook, the
     * broadcast receiver and onActivityResult all toggle it together with the name label.
     */
    private SwipeRefreshLayout sw_main;
    private HeadLayout mMainHead;
    private CircularImage mHeadIv;
    private TextView mNameTv;
    private TextView mScoreTv;
    private LinearLayout llUser;
    private LinearLayout mSignLl;
    private LinearLayout mHistoryLl;
    private LinearLayout mCollectionLl;
    private LinearLayout mPriseLl;
    private LinearLayout mCommentLl;
    private LinearLayout mFeedLl;
    private LinearLayout mSendLl;
    private LinearLayout mGovernmentLl;
    private LinearLayout mMessageLl;
    private LinearLayout mActivityLl;
    private LinearLayout mSetLl;

    @Override
    protected void onFragmentFirstVisible() {
        // TextUtils.isEmpty treats both null and "" as logged out.
        if (TextUtils.isEmpty(ShareUtils.getToken())) {
            sw_main.setEnabled(false);
            mNameTv.setText("立即登录");
        } else {
            sw_main.setEnabled(true);
            // The cached name shows at once, so the label is filled before the network reply
            // arrives and replaces it.
            mNameTv.setText(ShareUtils.getMemberName());
            getData();
        }
    }

    /**
     * Listens for the two action strings that broadcastReceiver handles; if the fragment is not
     * attached, nothing is registered.
     */
    private void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("loginOut");
        intentFilter.addAction("login");
        if (getActivity() == null)
            return;
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration made in onCreateView, so the receiver stops touching this
        // fragment's views once it is destroyed.
        if (getActivity() != null && broadcastReceiver != null)
            getActivity().unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mine_page, container, false);
        // Registering before initView is safe here because the receiver is called on the main
        // thread, which cannot run it until this method has returned and the views are bound.
        registerBroadcast();
        initView(view);
        return view;
    }

    /**
     * Binds the views and makes this fragment the click listener for the user row and each menu
     * row; onClick then tells them apart by view id.
     */
    private void initView(View view) {
        sw_main = view.findViewById(R.id.sw_main);
        mMainHead = view.findViewById(R.id.head_main);
        mHeadIv = view.findViewById(R.id.iv_head);
        mNameTv = view.findViewById(R.id.tv_name);
        mScoreTv = view.findViewById(R.id.tv_score);
        llUser = view.findViewById(R.id.ll_user);
        mSignLl = view.findViewById(R.id.ll_sign);
        mSignLl.setOnClickListener(this);
        mHistoryLl = view.findViewById(R.id.ll_history);
        mHistoryLl.setOnClickListener(this);
        mCollectionLl = view.findViewById(R.id.ll_collection);
        mCollectionLl.setOnClickListener(this);
        mPriseLl = view.findViewById(R.id.ll_prise);
        mPriseLl.setOnClickListener(this);
        mCommentLl = view.findViewById(R.id.ll_comment);
        mCommentLl.setOnClickListener(this);
        mFeedLl = view.findViewById(R.id.ll_feed);
        mFeedLl.setOnClickListener(this);
        mSendLl = view.findViewById(R.id.ll_send);
        mSendLl.setOnClickListener(this);
        mGovernmentLl = view.findViewById(R.id.ll_government);
        mGovernmentLl.setOnClickListener(this);
        mMessageLl = view.findViewById(R.id.ll_message);
        mMessageLl.setOnClickListener(this);
        mActivityLl = view.findViewById(R.id.ll_activity);
        mActivityLl.setOnClickListener(this);
        mSetLl = view.findViewById(R.id.ll_set);
        mSetLl.setOnClickListener(this);
        sw_main.setColorSchemeResources(R.color.main);
        // A pull gesture reloads the profile through the same path as the first load.
        sw_main.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        llUser.setOnClickListener(this);
    }

    /**
     * Turns the spinner on, runs MyOkhttp.get off the main thread because it returns the response
     * body synchronously, then hops back to the UI thread to stop the spinner and hand the body to
     * DataUtils.checkData.
     */
    private void getData() {
        sw_main.setRefreshing(true);
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String post = MyOkhttp.get(Contast.getUserInfo);
                Activity activity = getActivity();
                // If the fragment was detached while the request ran, the result is dropped and no
                // view is touched.
                if (activity == null)
                    return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is stopped before the body is checked, so it stops on
                        // success, fail and nul alike.
                        sw_main.setRefreshing(false);
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                // Only the nested data object is used; when it is null, nothing is
                                // saved and the screen keeps its current name and avatar.
                                UserInfoBean userInfoBean = new Gson().fromJson(data,UserInfoBean.class);
                                if (userInfoBean.data != null) {
                                    // Each profile field is copied into ShareUtils so other
                                    // screens and later launches can read it without another
                                    // request.
                                    ShareUtils.setMemberName(userInfoBean.data.nickName);
                                    ShareUtils.setSex(userInfoBean.data.sex);
                                    ShareUtils.setPhone(userInfoBean.data.mobile);
                                    ShareUtils.setAvatar(userInfoBean.data.avatar);
                                    ShareUtils.setRealName(userInfoBean.data.realName);
                                    // The id is joined with "" because ShareUtils stores it as a
                                    // string.
                                    ShareUtils.setUserId(userInfoBean.data.id + "");
                                    mNameTv.setText(userInfoBean.data.nickName);
                                    ImageUtils.loadImage(getActivity(),userInfoBean.data.avatar,mHeadIv);
                                }
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);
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
    public void onClick(View view) {
        // Rows for collection, likes, comments, feed, messages and activities need a token and go
        // to LoginActivity without one; the history, government and settings rows open directly.
        switch (view.getId()) {
            case R.id.ll_user://立即登录或者用户信息
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), UserEditActivity.class);
                    // Started for a result so that onActivityResult can reload the profile when
                    // the edit screen returns code 105.
                    startActivityForResult(intent, 104);
                }
                break;
            case R.id.ll_history://历史足迹
                startActivity(new Intent(getActivity(), LocalHistoryActivity.class));
                break;
            case R.id.ll_collection://我的收藏
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    // The same HistoryActivity serves three rows, which are told apart only by the
                    // page extra 0, 1 or 2.
                    startActivity(new Intent(getActivity(), HistoryActivity.class).putExtra("page",0));
                }
                break;
            case R.id.ll_prise://我赞过
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), HistoryActivity.class).putExtra("page",1));
                }
                break;
            case R.id.ll_comment://我评论的
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), HistoryActivity.class).putExtra("page",2));
                }
                break;
            case R.id.ll_feed:
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), FeedActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_government:
                // Opens a web page with a fixed title and a URL taken from Contast, with no login
                // check.
                startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("title", "我的问政").putExtra("url", Contast.wzUrl));
                break;
            case R.id.ll_message:
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), WebViewActivity.class).putExtra("title", "消息中心").putExtra("url", Contast.messageUrl));
                }
                break;
            case R.id.ll_activity:
                if (TextUtils.isEmpty(ShareUtils.getToken())) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), MyActivityActivity.class));
                }
                break;
            case R.id.ll_set://设置
                // Started for a result so that code 107 from the settings screen can reset the tab
                // to the logged-out look.
                Intent intent = new Intent(getActivity(), SetActivity.class);
                startActivityForResult(intent, 106);
                break;
            default:
                break;

        }
    }

    /**
     * Broadcasts that reach this fragment while it exists keep the tab in step with login changes
     * made on other screens; an intent with a null action is ignored, and other actions fall
     * through the switch.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "loginOut":
                        // Same reset as result code 107: login prompt, refresh off and the default
                        // head image through Glide.
                        mNameTv.setText("立即登录");
                        sw_main.setEnabled(false);
                        GlideApp.with(getActivity()).load(R.drawable.head_icon).into(mHeadIv);
                        break;
                    case "login":
                        sw_main.setEnabled(true);
                        // Refresh is enabled before getData, which then loads the new user's
                        // profile.
                        getData();
                        break;
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, not the request code, so any screen started for a
        // result can return 105 to reload or 107 to reset.
        if (resultCode == 105) {
            getData();
        } else if (resultCode == 107) {
            mNameTv.setText("立即登录");
            sw_main.setEnabled(false);
            GlideApp.with(getActivity()).load(R.drawable.head_icon).into(mHeadIv);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
