/*
 * Implements a phone-binding screen: the user enters a mobile number, asks for a verification
 * code, and submits the number together with the code. Both requests run on a ThreadPoolManager
 * worker thread. Each hops back to the UI thread with runOnUiThread, then goes through
 * DataUtils.checkData, which calls success, fail or nul. A successful code request starts a
 * one-second countdown driven by the Handler and the shared secondsLeft counter. The code button
 * stays disabled until the countdown ends or the request fails. A successful bind stores the
 * number, returns result code 105 and closes the screen.
 */
package net.bellevik.www.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import net.bellevik.www.R;
import net.bellevik.www.app.App;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.RegexUtils;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.HeadLayout;

import okhttp3.FormBody;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvIntro;
    private HeadLayout headMain;
    private EditText etContent;
    private EditText etCode;
    private TextView tvGetCode;
    private Button btCommit;
    private ProgressDialog progressDialog;
    /**
     * Seconds still shown on the code button; the handler resets it to 60 when the countdown ends,
     * so the next request starts fresh.
     */
    private int secondsLeft = 60;
    /**
     * Each message 0 shows the current count and then decrements it, because the decrement is
     * postfix, and re-posts itself one second later. Starting from 60, the texts show 60 down to
     * 1. When the decrement reaches 0, the button is re-enabled, its text goes back to the request
     * prompt, and no further message is queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                tvGetCode.setText("剩余" + secondsLeft-- + "秒");
                if (secondsLeft == 0) {
                    tvGetCode.setEnabled(true);
                    tvGetCode.setText("获取验证码");
                    secondsLeft = 60;
                } else {
                    sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_phone_layout);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued countdown message so the handler does not touch views of a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

    private void initView() {
        progressDialog = new ProgressDialog(this, R.style.AlertsProgress);
        progressDialog.setCanceledOnTouchOutside(false);
        tvIntro = findViewById(R.id.tv_intro);
        headMain = findViewById(R.id.head_main);
        etContent = findViewById(R.id.et_content);
        etCode = findViewById(R.id.et_code);
        tvGetCode = findViewById(R.id.tv_getCode);
        btCommit = findViewById(R.id.bt_commit);
        btCommit.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        headMain.setTitle("联系方式");
        tvIntro.setText("请输入您要绑定的手机号");
        headMain.ivClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_commit:
                // Both checks must pass before anything is sent: the number must match
                // RegexUtils.isCellPhone and the code must be non-empty after trimming.
                String content = etContent.getText().toString().trim();
                if (!RegexUtils.isCellPhone(content)) {
                    ToastUtils.toast(this, "请输入正确的手机号码");
                    return;
                }
                String code = etCode.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.toast(this, "请输入验证码");
                    return;
                }
                commit(content, code);
                break;
            case R.id.tv_getCode:
                String phone = etContent.getText().toString().trim();
                if (RegexUtils.isCellPhone(phone)) {
                    // Disabling the button before the request stops repeated taps from sending
                    // duplicate code requests. It is enabled again by fail, by nul, or at the end
                    // of the countdown after success.
                    tvGetCode.setEnabled(false);
                    getCode(phone);
                } else {
                    ToastUtils.toast("请输入正确的手机号");
                }
                break;
        }
    }

    private void getCode(String phone) {
        // The dialog is shown only while the activity is not finishing, since showing a dialog for
        // a closing window is not possible.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage("发送中...");
            progressDialog.show();
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The worker thread does the blocking post. The form comes from
                // HttpUtils.getBuild() plus the mobile field, and appId is added as a URL query
                // parameter rather than a form field.
                FormBody.Builder build = HttpUtils.getBuild().add("mobile", phone);
                String url = Contast.sendCode + "?appId=" + App.appId;
                String post = MyOkhttp.post(url, build.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed before the response is checked, so it closes on
                        // success, fail and nul alike.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                ToastUtils.toast("验证码发送成功");
                                // Starts the countdown immediately; later ticks are scheduled by
                                // the handler itself.
                                handler.sendEmptyMessage(0);
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);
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
     * Posts the number and the code to the change-mobile endpoint. The caller has already
     * validated both values, so no check is repeated here.
     */
    private void commit(String content, String code) {
        if (progressDialog != null && !isFinishing()) {
            progressDialog.setMessage("修改中...");
            progressDialog.show();
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                FormBody.Builder build = HttpUtils.getBuild().add("mobile", content).add("code", code);
                String post = MyOkhttp.post(Contast.changeMobile, build.build());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String msg) {
                                ToastUtils.toast("绑定成功");
                                // Result code 105 tells the launching screen that binding
                                // succeeded. The new number is saved through ShareUtils before the
                                // screen finishes.
                                setResult(105);
                                ShareUtils.setPhone(content);
                                finish();
                            }

                            @Override
                            public void fail(String msg) {
                                ToastUtils.toast(msg);
                            }

                            // A nul response only closes the progress dialog, which already
                            // happened above; no message is shown.
                            @Override
                            public void nul() {

                            }
                        });
                    }
                });
            }
        });
    }
}
