/*
 * Edits either the real name or the nickname, chosen by the boolean extra "name". The field is
 * prefilled from ShareUtils, and emoji-like characters are stripped as they are typed. On commit
 * the trimmed value is posted as realName or nickName on a worker thread. On success it is stored
 * locally and returned to the caller with result code 101.
 */
package net.bellevik.www.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import net.bellevik.www.R;
import net.bellevik.www.utils.Contast;
import net.bellevik.www.utils.DataUtils;
import net.bellevik.www.utils.HttpUtils;
import net.bellevik.www.utils.MyOkhttp;
import net.bellevik.www.utils.ShareUtils;
import net.bellevik.www.utils.ThreadPoolManager;
import net.bellevik.www.utils.ToastUtils;
import net.bellevik.www.widget.HeadLayout;

import okhttp3.FormBody;

public class RenameActivity extends BaseActivity implements View.OnClickListener {

    private HeadLayout headMain;
    private EditText etContent;
    private Button btCommit;
    /**
     * True edits realName; a missing extra defaults to false, which edits nickName.
     */
    private boolean isRealName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rename_layout);
        // Read before initView, because initView picks the title, hint and prefill from it.
        isRealName = getIntent().getBooleanExtra("name", false);
        initView();
    }

    private void initView() {
        headMain = findViewById(R.id.head_main);
        etContent = findViewById(R.id.et_content);
        btCommit = findViewById(R.id.bt_commit);
        btCommit.setOnClickListener(this);
        if (isRealName) {
            headMain.setTitle("修改名称");
            etContent.setHint("输入名称");
            // Prefills only a non-empty stored value; otherwise the hint shows.
            if (!TextUtils.isEmpty(ShareUtils.getRealName())) {
                etContent.setText(ShareUtils.getRealName());
            }
        } else {
            headMain.setTitle("修改昵称");
            etContent.setHint("修改昵称");
            if (!TextUtils.isEmpty(ShareUtils.getMemberName())) {
                etContent.setText(ShareUtils.getMemberName());
            }
        }

        headMain.ivClick(v -> finish());

        etContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The index of the character just typed, taking the cursor to sit after it: typing
                // a third character puts the cursor at 3, so the index is 2.
                int selectEndIndex = etContent.getSelectionStart() - 1;
                // Requiring an index above 0 guarantees that selectEndIndex - 1 exists for the
                // surrogate check below.
                if(selectEndIndex>0&&isEmojiCharacter(s.charAt(selectEndIndex))){
                    // Removes the flagged character before the cursor, both chars of a surrogate-pair
                    // emoji.
                    int start = Character.isSurrogatePair(s.charAt(selectEndIndex - 1), s.charAt(selectEndIndex)) ? selectEndIndex - 1 : selectEndIndex;
                    // The delete fires afterTextChanged again, which then checks the character now
                    // before the cursor.
                    etContent.getText().delete(start, selectEndIndex + 1);
                    ToastUtils.toast("不支持输入表情符号");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_commit) {
            // Trimmed, so a name made only of spaces is rejected.
            final String content = etContent.getText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.toast("请输入名称");
                return;
            }
            commit(content);
        }
    }

    private void commit(final String content) {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                // HttpUtils.getBuild supplies the base form, and the field name follows
                // isRealName.
                FormBody.Builder build = HttpUtils.getBuild().add(isRealName ? "realName" : "nickName", content);

                String data = MyOkhttp.post(Contast.getUserInfo, build.build());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DataUtils.checkData(data, new DataUtils.CheckDataListener() {
                            @Override
                            public void success(String data, String message) {

                                // The local copy is updated so the next visit prefills the new
                                // value.
                                ToastUtils.toast("操作成功");
                                if (isRealName) {
                                    ShareUtils.setRealName(content);
                                } else {
                                    ShareUtils.setMemberName(content);
                                }
                                // The caller reads "name" to learn which field changed and
                                // "content" for the new value.
                                setResult(101,new Intent(RenameActivity.this,UserEditActivity.class)
                                        .putExtra("name",isRealName)
                                .putExtra("content",content));
                                finish();
                            }

                            @Override
                            public void fail(String message) {
                                ToastUtils.toast(message);
                            }

                            // An empty reply gives no feedback and leaves the screen open.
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
     * Returns true for chars outside the usual text ranges: controls below 0x20 other than 0, tab,
     * LF and CR, surrogate halves, and 0xFFFE and 0xFFFF. A high surrogate such as 0xD83D is above
     * 0xD7FF and below 0xE000, so it returns true; 'A' (0x41) lies between 0x20 and 0xD7FF, so it
     * returns false.
     */
    public boolean isEmojiCharacter(char codePoint) {
        return (codePoint != 0x0) && (codePoint != 0x9)
                && (codePoint != 0xA) && (codePoint != 0xD)
                && ((codePoint < 0x20) || (codePoint > 0xD7FF))
                && ((codePoint < 0xE000) || (codePoint > 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

}
