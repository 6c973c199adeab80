/*
 * Shows the user's invite code and lets them copy it, share an invite link, or enter another
 * person's code. onCreate builds the views and the progress dialog before getData runs, because
 * getData shows that dialog and writes into tvCode and tvCopy. Each request runs on a
 * ThreadPoolManager thread and its result is handled on the UI thread through DataUtils.checkData.
 * The fetched code is kept as tvCopy's tag, which the copy click reads. Entering a code goes from
 * the header's action through showDialog to postCode. Sharing opens the Umeng ShareAction, whose
 * outcome is reported to umShareListener.
 */
package net.bellevik.www.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import net.bellevik.www.R;
import net.bellevik.www.bean.InviteCodeBean;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.HeadLayout;

import okhttp3.FormBody;

/**
 * 我的邀请码页面
 */

public class MyInviteCodeActivity extends BaseActivity implements View.OnClickListener{

    private HeadLayout headMain;
    private TextView tvCode;
    private TextView tvCopy;
    private TextView tvShare;
    private ImageView ivMain;

    /**
     * One dialog shared by getData and postCode; it is shown before each request and dismissed
     * when the reply reaches the UI thread.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_invite_code_layout);
        // initView must run first, since getData uses the progress dialog and text views it sets
        // up.
        initView();
        getData();
    }

    /**
     * 获取邀请码
     */
    private void getData() {
        // Skipped once the activity is finishing, when the dialog could no longer be attached to
        // its window.
        if (progressDialog != null && !isFinishing()){
            progressDialog.show();
        }

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final String post = MyOkhttp.get(Contast.getInviteCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed before the reply is checked, so it closes on success, failure
                        // and empty replies alike.
                        if (progressDialog!=null){
                            progressDialog.dismiss();
                        }
                        DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String json, String msg) {
                                InviteCodeBean inviteCodeBean = new Gson().fromJson(json, InviteCodeBean.class);
                                // With no data the code text stays blank and the tag stays null,
                                // so the copy click does nothing.
                                if (inviteCodeBean.data != null) {
                                    tvCode.setText(inviteCodeBean.data.code);
                                    // Kept as the copy button's tag; onClick reads it back for the
                                    // clipboard.
                                    tvCopy.setTag(inviteCodeBean.data.code);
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

    /**
     * 控件初始化
     */
    private void initView() {
        progressDialog=new ProgressDialog(this);
        // Only the dismiss calls after each request close it, not a tap outside.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("加载中...");
        headMain = findViewById(R.id.head_main);
        ivMain = findViewById(R.id.iv_main);
        tvCode = findViewById(R.id.tv_code);
        tvCopy = findViewById(R.id.tv_copy);
        tvShare = findViewById(R.id.tv_share);

        headMain.setTitle("邀请好友");
        // The header action opens the code entry dialog through onClick's tv_caozuo case.
        headMain.setCaozuo("输入邀请码");
        headMain.caozuoClick(this);
        tvCopy.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        ImageUtils.loadImage(this, Contast.downloadUrlImage,ivMain);
        // The header's back click is also routed to this activity's onClick.
        headMain.ivClick(this);
    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id; the two header controls arrive here with their own ids alongside
        // tv_copy and tv_share.
        switch (v.getId()) {
            case R.id.tv_copy:
                // The tag is null until getData has stored a code.
                if (tvCopy.getTag()!=null){
                    String code= (String) tvCopy.getTag();
                    copy(code);
                }
                break;
            case R.id.tv_share:
                share();
                break;
            case R.id.tv_caozuo:
                showDialog();
                break;
            case R.id.ll_back:
                onBackPressed();
                break;
        }
    }

    /**
     * 弹框
     */
    private void showDialog() {
        // 自定义一个Dialog
        final Dialog dialog = new Dialog(this);
        // The dialog closes only through its cancel button or a valid submission.
        dialog.setCanceledOnTouchOutside(false);
        // 让其弹出一个自定义布局
        View view = LayoutInflater.from(this).inflate(R.layout.input_code_page, null, false);
        final EditText etCode = view.findViewById(R.id.et_code);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvOk = view.findViewById(R.id.tv_ok);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so input of only spaces counts as empty and is refused with a prompt.
                String code = etCode.getText().toString().trim();

                if (TextUtils.isEmpty(code)) {
                    ToastUtils.toast("请输入邀请码");

                } else {
                    // The dialog is closed before the request so the progress dialog shows on its
                    // own.
                    dialog.dismiss();
                    postCode(code);
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Sends the entered code to Contast.postIds as a form field named "code"; the result is only
     * reported by a toast, and nothing on screen is reloaded.
     */
    private void postCode(final String code) {
        if (progressDialog!=null && !isFinishing()){
            progressDialog.show();
        }

        ThreadPoolManager.getInstance().execute(()->{
            FormBody.Builder build = HttpUtils.getBuild()
                    .add("code", code);
            final String post = MyOkhttp.post(Contast.postIds, build.build());
            runOnUiThread(()->
            {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                DataUtils.checkData(post, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String json, String msg) {

                        ToastUtils.toast("操作成功");
                    }

                    @Override
                    public void fail(String msg) {

                        ToastUtils.toast(msg);
                    }

                    @Override
                    public void nul() {

                    }
                });
            });
        });
    }

    /**
     * 复制
     */
    private void copy(String code) {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        ClipData cd = ClipData.newPlainText("Label", code);
        if (cm!=null){
            cm.setPrimaryClip(cd);
        }
        ToastUtils.toast("邀请码已复制到剪切板");
    }

    /**
     * 分享
     */
    private void share() {
        // The link is Contast.inviteCode with the current user id appended.
        UMWeb web = new UMWeb(Contast.inviteCode+ShareUtils.getUserId());
        web.setTitle("悦龙湾客户端");//标题
        web.setThumb(new UMImage(this, R.mipmap.icon));  //缩略图
        web.setDescription("点击进入");//描述

        // The share panel offers three targets; the outcome goes to umShareListener.
        new ShareAction(this)
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.DINGTALK)
                .setCallback(umShareListener).open();
    }

    UMShareListener umShareListener=new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //分享开始的回调
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // An error message containing "没有安装" (not installed) is taken to mean the chosen app
            // is missing; DINGTALK gets its own message and the other targets share one.
            if (t.getMessage().contains("没有安装")){
                if (platform== SHARE_MEDIA.DINGTALK){

                    ToastUtils.toast("很抱歉，您尚未安装钉钉应用");
                }else {
                    ToastUtils.toast("很抱歉，您尚未安装微信");

                }
            }else {
                // Any other error shows the library's message as it is.
                ToastUtils.toast(t.getMessage());

            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.toast( "取消分享");
        }
    };
}
