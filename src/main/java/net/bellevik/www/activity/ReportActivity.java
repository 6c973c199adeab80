/*
 * Reports a post. The avatar, text and id of the post come from intent extras, and the reason
 * field gets focus and the keyboard after a delay. Sending posts userBlogId and description on a
 * worker thread behind a progress dialog. On success it shows a toast and finishes.
 */
package net.bellevik.www.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import net.bellevik.www.R;
import net.bellevik.www.glide.ImageUtils;
import net.bellevik.www.utils.CommonUtils;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.HeadLayout;

import okhttp3.FormBody;

public class ReportActivity extends BaseActivity {
    private EditText etContent;
    private Button btCommit;
    /**
     * Taken from the "id" extra and sent as userBlogId.
     */
    private String id;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_layout);
        initView();
    }

    private void initView() {
        progressDialog = new ProgressDialog(this, R.style.AlertsProgress);
        // Back cannot dismiss the dialog, so it stays up until the reply arrives.
        progressDialog.setCancelable(false);
        progressDialog.setMessage("提交中...");
        HeadLayout headLayout = findViewById(R.id.head_main);
        etContent = findViewById(R.id.et_reason);
        ImageView ivCover = findViewById(R.id.iv_cover);
        TextView tvContent2 = findViewById(R.id.tv_content2);
        headLayout.setTitle("举报");
        String avatar = getIntent().getStringExtra("avatar");
        String content = getIntent().getStringExtra("content");
        id = getIntent().getStringExtra("id");
        ImageUtils.loadImage(this, avatar, ivCover);
        tvContent2.setText(content);
        // Focus and the keyboard request run 500 ms after onCreate instead of immediately.
        etContent.postDelayed(() -> {
            etContent.requestFocus();
            CommonUtils.showSoftInput(ReportActivity.this, etContent);
        }, 500);
        headLayout.ivClick(v -> finish());
        btCommit = findViewById(R.id.bt_commit);
        btCommit.setOnClickListener(v -> send());
    }

    private void send() {
        String content = etContent.getText().toString();
        // The reason is not trimmed, so a reason made only of spaces is accepted.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.toast("请输入举报理由...");
            return;
        }
        send(content);
    }

    private void send(String content) {
        // Skips showing the dialog while the activity is finishing.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.show();
        }
        ThreadPoolManager.getInstance().execute(() -> {

            FormBody.Builder build = HttpUtils.getBuild()
                    .add("userBlogId", id).add("description", content);
            String data = MyOkhttp.post(Contast.reportDynamic, build.build());

            runOnUiThread(() -> {
                if (progressDialog != null) {
                    // Dismissed before the reply is checked, so the dialog closes on every branch.
                    progressDialog.dismiss();
                }
                DataUtils.checkData(data, new DataUtils.CheckDataListener() {
                    @Override
                    public void success(String data, String message) {
                        ToastUtils.toast("已举报");
                        finish();
                    }

                    @Override
                    public void fail(String message) {
                        ToastUtils.toast(message);
                    }

                    @Override
                    public void nul() {

                    }
                });
            });
        });
    }
}
