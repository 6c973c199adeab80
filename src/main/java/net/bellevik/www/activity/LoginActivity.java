/*
 * Signs a user in either by phone number and SMS code or through WeChat authorization via the
 * UMeng share SDK. Each network call runs on a pool thread, then switches to the UI thread,
 * dismisses the shared progress dialog and passes the raw reply to DataUtils.checkData. On success
 * both login paths store the returned token, send the "login" and "updateSele" broadcasts, set
 * result code 111 and finish. Requesting a code disables the get-code button, and once the code is
 * sent a Handler runs a 60-second countdown that re-enables it; onDestroy clears that Handler's
 * queue.
 */
package net.bellevik.www.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

import net.bellevik.www.R;
import net.bellevik.www.app.App;
import net.bellevik.www.bean.LoginBean;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.RegexUtils;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.StatusBarUtil;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;

import okhttp3.FormBody;

/**
 * 登录
 * 包括手机验证码登录和微信登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText etPhone, etCode;
    private Button btLogin;
    private TextView tvGetCode;
    /**
     * One dialog is shared by code sending, phone login and WeChat login; each caller swaps its
     * message before showing it.
     */
    private ProgressDialog progressDialog;
    private ImageView ivBack, ivWechat;
    private UMShareAPI umShareAPI;
    /**
     * Receives the outcome of the WeChat authorization started in onClick. onComplete leaves the
     * dialog open; loginWithWechat dismisses it once its own request returns.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Shows the dialog only while the activity is not finishing and the dialog is not
            // already visible, so a second start does not show it twice.
            if (progressDialog!=null&&!isFinishing()&&!progressDialog.isShowing()){
                progressDialog.setMessage("登录中...");
                progressDialog.show();
            }
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Takes the three WeChat credentials the server login needs from the SDK's result map
            // and hands them on to loginWithWechat.
            String access_token = map.get("access_token");
            String openid = map.get("openid");
            String unionid = map.get("unionid");
            loginWithWechat(access_token,openid,unionid);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            if (progressDialog!=null){
                progressDialog.dismiss();
            }
            Toast.makeText(getApplicationContext(), "登录取消", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout);
        StatusBarUtil.setTranslucentForImageView(LoginActivity.this, 0, null);
        String info = getIntent().getStringExtra("info");
        // A caller may pass an "info" extra, which is toasted once on open; an absent or empty
        // extra shows nothing.
        if (!TextUtils.isEmpty(info)){
            ToastUtils.toast(info);
        }
        // Sent on every creation of this screen, before any sign-in is attempted.
        sendBroadcast(new Intent("loginOut"));
        initView();
    }

    private void initView() {
        progressDialog = new ProgressDialog(this, R.style.AlertsProgress);
        // Only touches outside are blocked from closing the dialog; the back key can still cancel
        // it.
        progressDialog.setCanceledOnTouchOutside(false);
        etPhone = findViewById(R.id.et_phone);
		etCode = findViewById(R.id.et_code);
        tvGetCode = findViewById(R.id.tv_getCode);
        btLogin = findViewById(R.id.bt_login);
        ivBack = findViewById(R.id.iv_back);
        ivWechat = findViewById(R.id.iv_wechat);
        tvGetCode.setOnClickListener(this);
        btLogin.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivWechat.setOnClickListener(this);
        // umShareAPI is set up here, before any click can reach getPlatformInfo, and
        // onActivityResult also forwards to this same instance.
        umShareAPI = UMShareAPI.get(this);
        UMShareConfig umShareConfig = new UMShareConfig();
        umShareConfig.isNeedAuthOnGetUserInfo(true);
        umShareAPI.setShareConfig(umShareConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the share SDK receives the WeChat reply and can call
        // umAuthListener.
        umShareAPI.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
			case R.id.tv_getCode:
                String phone = etPhone.getText().toString().trim();
                // The button is disabled before the request so repeated taps cannot send several
                // codes; it is enabled again on failure or when the countdown reaches zero.
                if (RegexUtils.isCellPhone(phone)) {
                    tvGetCode.setEnabled(false);
                    getCode(phone);
                } else {
                    ToastUtils.toast("请输入正确的手机号");
                }
                break;
            case R.id.bt_login:
                String phoneLogin = etPhone.getText().toString().trim();
                // The phone number is checked first, then the code; any non-empty trimmed code is
                // sent, with no length or format check.
                if (RegexUtils.isCellPhone(phoneLogin)) {
                    String code = etCode.getText().toString().trim();
                    if (TextUtils.isEmpty(code)){
                        ToastUtils.toast(LoginActivity.this,"请输入验证码");
                    }else{
						login(phoneLogin,code);
                    }
                }else{
                    ToastUtils.toast(LoginActivity.this,"请输入正确的手机号码");
                }
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_wechat:
                // Starts WeChat authorization; the outcome arrives in umAuthListener rather than
                // here.
                umShareAPI.getPlatformInfo(this,SHARE_MEDIA.WEIXIN,umAuthListener);
                break;
        }
    }

    /**
     * 微信登录
     */
    private void loginWithWechat( final String access_token,final String openid,final String unionid){
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder build = HttpUtils.getBuild()
                        .add("unionid", unionid)
                        .add("access_token", access_token)
                        .add("openid", openid);
                // appId travels in the query string while the WeChat credentials go in the form
                // body.
                final String post = MyOkhttp.post(Contast.loginWithWechat + "?appId=" + App.appId, build.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the reply is checked, so the dialog closes on every
                        // outcome, including an empty reply.
                        if (progressDialog!=null)
                            progressDialog.dismiss();
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String info) {
                                ToastUtils.toast("登录成功");
                                LoginBean loginBean = new Gson().fromJson(data, LoginBean.class);
                                // The token is saved before the broadcasts are sent, so it is
                                // already stored when they go out.
                                ShareUtils.setToken(loginBean.data.token);
                                sendBroadcast(new Intent("login"));
                                sendBroadcast(new Intent("updateSele"));
                                // Result code 111 is what the starting activity receives in
                                // onActivityResult when sign-in succeeds.
                                setResult(111);
                                finish();
                            }

                            @Override
                            public void fail(String info) {
                                ToastUtils.toast(info);
                            }

                            @Override
                            public void nul() {
                                ToastUtils.toast("登录出错");
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Follows the same flow as loginWithWechat, but posts the mobile number and code and shows a
     * different text when the reply is empty.
     */
    private void login(String phoneLogin, final String code) {
        // The isFinishing check keeps the dialog from being shown on an activity that is already
        // closing.
        if (progressDialog!=null&&!isFinishing()){
            progressDialog.setMessage("登录中...");
            progressDialog.show();
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder build = HttpUtils.getBuild()
                        .add("mobile", phoneLogin)
                        .add("code", code);
                final String post = MyOkhttp.post(Contast.login + "?appId=" + App.appId, build.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog!=null)
                            progressDialog.dismiss();
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String info) {
                                ToastUtils.toast("登录成功");
                                LoginBean loginBean = new Gson().fromJson(data, LoginBean.class);
                                ShareUtils.setToken(loginBean.data.token);
                                sendBroadcast(new Intent("login"));
                                sendBroadcast(new Intent("updateSele"));
                                setResult(111);
                                finish();
                            }

                            @Override
                            public void fail(String info) {
                                ToastUtils.toast(info);
                            }

                            @Override
                            public void nul() {
                                // An empty reply gets a generic failure toast, while fail shows
                                // the server's own message.
                                ToastUtils.toast("登录失败");
                            }
                        });
                    }
                });
            }
        });
    }

    private void getCode(final String phone) {
        if (progressDialog!=null&&!isFinishing()){
            progressDialog.setMessage("发送中...");
            progressDialog.show();
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder build = HttpUtils.getBuild()
                        .add("mobile", phone);
                final String post = MyOkhttp.post(Contast.sendCode + "?appId=" + App.appId, build.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // progressDialog is created in initView before any click can lead here.
                        progressDialog.dismiss();
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String info) {
                                ToastUtils.toast("验证码发送成功");
                                // Starts the countdown: the first tick runs at once and each later
                                // tick is queued 1000 ms after the one before.
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void fail(String info) {
                                ToastUtils.toast(info);
                                // Enables the button disabled in onClick again so the user can
                                // retry; the same happens when the reply is empty.
                                tvGetCode.setEnabled(true);
                            }

                            @Override
                            public void nul() {
                                ToastUtils.toast("获取验证码失败");
                                tvGetCode.setEnabled(true);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Countdown state shared between ticks; it is put back to 60 on reaching zero, so the next
     * request counts from 60 again.
     */
    private int secondsLeft = 60;
    /**
     * Created during activity construction on the main thread, so its ticks run there and can
     * update tvGetCode directly.
     */
    private Handler handler = new Handler() {
        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Post-decrement shows the value before decrementing. Starting from 60 it shows 60
                // down to 1, then secondsLeft reaches 0 and the button resets, for 60 ticks about a
                // second apart.
                tvGetCode.setText("剩余" + secondsLeft-- + "秒");
                if (secondsLeft == 0) {
                    tvGetCode.setEnabled(true);
                    tvGetCode.setText("获取验证码");
                    secondsLeft = 60;
                } else {
                    handler.sendEmptyMessageDelayed(0, 1000L);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued countdown tick so none runs after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
